// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

import android.app.Activity;
import java.util.concurrent.TimeUnit;

/** What {@link PhoneAuthProvider#verifyPhoneNumber(PhoneAuthOptions)} sends, and to whom it reports. */
public final class PhoneAuthOptions {
    final FirebaseAuth auth;
    final String phoneNumber;
    final long timeoutMillis;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder b) {
        auth = b.auth;
        phoneNumber = b.phoneNumber;
        timeoutMillis = b.timeoutMillis;
        callbacks = b.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static final class Builder {
        private final FirebaseAuth auth;
        private String phoneNumber;
        private long timeoutMillis;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        private Builder(FirebaseAuth auth) {
            this.auth = auth;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /**
         * The activity is ignored here; Firebase uses it for the reCAPTCHA fallback.
         */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            if (auth == null || phoneNumber == null || callbacks == null) {
                throw new IllegalArgumentException("auth, phone number and callbacks are required");
            }
            return new PhoneAuthOptions(this);
        }
    }
}
