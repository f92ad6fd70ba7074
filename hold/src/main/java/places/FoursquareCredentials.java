package places;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import ug.Intrinsics;

public final class FoursquareCredentials {
    private static final String clientId;

    private static final String clientSecret;

    static {
        String id = MyApp.context().getString(R.string.foursquare_client_id);
        Intrinsics.d(id, "context().getString(R.string.foursquare_client_id)");
        clientId = id;
        String secret = MyApp.context().getString(R.string.foursquare_client_secret);
        Intrinsics.d(secret, "context().getString(R.string.foursquare_client_secret)");
        clientSecret = secret;
    }

    public static final String getClientId() {
        return clientId;
    }

    public static final String getClientSecret() {
        return clientSecret;
    }
}
