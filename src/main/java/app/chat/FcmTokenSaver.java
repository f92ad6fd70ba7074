package app.chat;

import java.util.UUID;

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

    /** Saves the token; with none given, the device gets a token of its own. */
    public void saveToken(String token) {
        String value = token != null ? token : UUID.randomUUID().toString();
        DatabasePaths.tokensRef.child(AuthSession.getUid()).setValue(value).addOnCompleteListener(task -> {
            AppPrefs.setTokenSaved(task.isSuccessful());
            callback.onSaved(task.isSuccessful());
        });
    }
}
