// Stand-in for Play services auth's phone-number hint picker (the Credentials API): the picker
// answers with the device's own number when the phone knows it, else it is cancelled.
package com.google.android.gms.auth.api.credentials;

/** What the picker offers; only phone numbers are offered here. */
public final class HintRequest {
    private HintRequest() {
    }

    public static final class Builder {
        /**
         * The flag is ignored; the real builder records it in the request.
         */
        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
