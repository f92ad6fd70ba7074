// Stand-in for Play services auth's phone-number hint picker (the Credentials API): the picker
// answers with the device's own number when the phone knows it, else it is cancelled.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    /** Starts the picker; its result holds a {@link Credential} under {@link Credential#EXTRA_KEY}. */
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Context context = client.getContext();
        // The client and request are unused, and no chooser is ever shown to the user.
        return PendingIntent.getActivity(context, 0, new Intent(context, HintPickerActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
