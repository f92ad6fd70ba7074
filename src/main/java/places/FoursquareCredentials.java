/*
 * Reads the Foursquare client id and secret from string resources once, at class initialization,
 * and hands them to the places web service.
 */
package places;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

public final class FoursquareCredentials {
    private static final String clientId;

    private static final String clientSecret;

    static {
        // MyApp's context must already be available when this class is first touched, or
        // initialization fails.
        clientId = MyApp.getContext().getString(R.string.foursquare_client_id);
        clientSecret = MyApp.getContext().getString(R.string.foursquare_client_secret);
    }

    public static final String getClientId() {
        return clientId;
    }

    public static final String getClientSecret() {
        return clientSecret;
    }
}
