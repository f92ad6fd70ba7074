/*
 * Turns a failed Firebase phone-authentication exception into text for the user. map reads the
 * exception's error code and picks a string resource for each known code, with several codes
 * sharing one message. It wraps the resolved text in an AuthError. Codes it does not know fall
 * back to the exception's own message, or to a generic error string when that is null.
 */
package com.info.mymessenger.activities.authentication;

import com.google.firebase.auth.FirebaseAuthException;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

/** The message shown to the user for a failed phone verification. */
public final class ErrorMessageMapper {
    private ErrorMessageMapper() {
    }

    public static AuthError map(FirebaseAuthException e) {
        // A null code becomes empty because a switch on a null String throws a
        // NullPointerException; the empty code then takes the default branch.
        String code = e.getErrorCode() == null ? "" : e.getErrorCode();
        int message;
        switch (code) {
            case "ERROR_INVALID_PHONE_NUMBER":
                message = R.string.enter_correct_number;
                break;
            case "ERROR_INVALID_VERIFICATION_CODE":
            case "ERROR_INVALID_VERIFICATION_ID":
                message = R.string.invalid_verification_code;
                break;
            case "ERROR_SESSION_EXPIRED":
                message = R.string.verification_code_expired;
                break;
            case "ERROR_TOO_MANY_REQUESTS":
            case "ERROR_QUOTA_EXCEEDED":
                message = R.string.too_many_verification_requests;
                break;
            case "ERROR_NETWORK_REQUEST_FAILED":
                message = R.string.no_internet_connection;
                break;
            default:
                // Unknown codes, including the empty one, return here at once and skip the
                // resource lookup below.
                return new AuthError(e.getMessage() != null ? e.getMessage() : MyApp.getContext().getString(R.string.error));
        }
        // The string is resolved through the app-wide context, so map can be called without an
        // Activity.
        return new AuthError(MyApp.getContext().getString(message));
    }

    /** A failure as the user reads it. */
    public static final class AuthError {
        private final CharSequence message;

        AuthError(CharSequence message) {
            this.message = message;
        }

        public CharSequence message() {
            return message;
        }
    }
}
