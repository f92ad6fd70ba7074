// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.firebase.FirebaseException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Sends a new random 6-digit code for a phone number by writing
 * "Verification code for <number>: <code>" to the Android log (tag "FirebaseAuth"), then reports
 * onCodeSent on the main thread. There is no automatic verification.
 */
public class PhoneAuthProvider {
    private static final Pattern E164 = Pattern.compile("\\+[0-9]{8,15}");

    private final FirebaseAuth auth;

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    /**
     * The activity is ignored here; Firebase uses it for the reCAPTCHA fallback.
     */
    @Deprecated
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks) {
        send(auth, phoneNumber, unit.toMillis(timeout), callbacks);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        send(options.auth, options.phoneNumber, options.timeoutMillis, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("verificationId and smsCode must not be empty");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    private static void send(FirebaseAuth auth, String number, long timeoutMillis,
            OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        // Firebase checks the number on its servers; here a local pattern decides, so "+12345678"
        // is accepted while "12345678" or "+1234567" fail at once, before any code is made.
        if (number == null || !E164.matcher(number).matches()) {
            FirebaseException error = new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER",
                    "The phone number is not in E.164 form ('+' and 8-15 digits): " + number);
            main.post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        String[] issued = auth.issueCode(number);
        Log.i("FirebaseAuth", "Verification code for " + number + ": " + issued[1]);
        ForceResendingToken token = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(issued[0], token));
        if (timeoutMillis > 0) {
            main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(issued[0]), timeoutMillis);
        }
    }

    /** Handed to onCodeSent; passing it back asks for a new code. */
    public static class ForceResendingToken {
        ForceResendingToken() {}
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        /** Never called by the stand-in (no automatic verification). */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public void onCodeAutoRetrievalTimeOut(String verificationId) {}
    }
}
