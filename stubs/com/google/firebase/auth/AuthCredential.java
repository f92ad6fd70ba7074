// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

/** A proof of identity handed to {@link FirebaseAuth#signInWithCredential}. */
public abstract class AuthCredential {
    /**
     * Unlike Firebase's AuthCredential, declares no getProvider or getSignInMethod.
     */
    AuthCredential() {}
}
