// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A sign-in failure with an error code such as "ERROR_INVALID_VERIFICATION_CODE". */
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
