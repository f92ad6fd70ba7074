// Stand-in for Play services auth's phone-number hint picker (the Credentials API): the picker
// answers with the device's own number when the phone knows it, else it is cancelled.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<Void> CREDENTIALS_API = new Api<>();
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
