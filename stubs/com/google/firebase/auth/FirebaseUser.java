// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

/** The signed-in user: a uid that is stable per phone number, and that number (E.164). */
public class FirebaseUser {
    /**
     * Unlike Firebase's abstract FirebaseUser, only the uid and phone number exist.
     */
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
