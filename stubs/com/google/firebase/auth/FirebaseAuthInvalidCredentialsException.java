// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

/** A wrong or expired code, an unknown verification id, or a malformed phone number. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
