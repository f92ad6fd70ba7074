/*
 * Defines the int codes a call intent carries, and builds the intents the app hands to other apps:
 * any link, a support mail, the Twitter page and a shareable invitation. The codes are plain
 * compile-time constants compared by value, and the class has no instances. The builders only
 * assemble Intents; starting them is left to the caller.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

/**
 * What a call intent asks of the calling screen or service (extra "call-action-type"), and the
 * intents the app sends to other apps.
 */
public final class CallActionType {
    public static final int NONE = 0;
    /** A new call: outgoing (call-direction 1), or incoming and ringing (4). */
    public static final int START = 1;
    public static final int RESUME = 2;
    public static final int HANG_UP = 3;
    /** Answers the incoming call. */
    public static final int INCOMING = 4;
    public static final int RETURN_TO_CALL = 5;
    public static final int REJECT = 6;

    private CallActionType() {
    }

    /** Opens the link in a browser. */
    public static Intent urlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** A mail to the app's support address. */
    public static Intent emailIntent(Context context) {
        // ACTION_SENDTO with a mailto URI is offered only to mail apps, and the subject is the app
        // name.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
    }

    /** The app's Twitter page. */
    public static Intent twitterIntent() {
        // Uses the application context, so it needs no Context argument.
        return urlIntent(MyApp.getContext().getString(R.string.twitter_url));
    }

    /** Shares an invitation to the app. */
    public static Intent getInviteIntent(Context context) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_text, context.getString(R.string.app_name)));
    }
}
