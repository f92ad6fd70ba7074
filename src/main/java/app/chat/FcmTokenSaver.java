/*
 * Uploads the device's push token to tokens/{uid}. When no token is given, it fetches one from
 * Firebase Messaging first. It reports the outcome through the callback.
 */
package app.chat;

import com.google.firebase.messaging.FirebaseMessaging;

import app.status.AuthSession;

/** Saves the device's push token under the user on the server. */
public class FcmTokenSaver {
    public interface Callback {
        void onSaved(boolean success);
    }

    private final Callback callback;

    public FcmTokenSaver(Callback callback) {
        this.callback = callback;
    }

    /** Saves the token; with none given, the one the push service has for this device. */
    public void saveToken(String token) {
        if (token == null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                // On a successful fetch the method calls itself with the fetched token, so the
                // upload below runs. A failed fetch reports false without touching AppPrefs.
                if (task.isSuccessful()) saveToken(task.getResult());
                else callback.onSaved(false);
            });
            return;
        }
        DatabasePaths.tokensRef.child(AuthSession.getUid()).setValue(token).addOnCompleteListener(task -> {
            // The saved flag is written before the callback runs, so the callback already sees the
            // new value.
            AppPrefs.setTokenSaved(task.isSuccessful());
            callback.onSaved(task.isSuccessful());
        });
    }
}
