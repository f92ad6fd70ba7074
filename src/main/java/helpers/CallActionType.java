package helpers;

import android.content.Intent;
import android.net.Uri;

/** Intents the app sends to other apps. */
public final class CallActionType {
    private CallActionType() {
    }

    /** Opens the link in a browser. */
    public static Intent urlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
