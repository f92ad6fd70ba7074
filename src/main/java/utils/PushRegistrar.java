/*
 * Starts FCMRegistrationService with an explicit intent; the service, not this class, does the
 * registration work.
 */
package utils;

import android.content.Context;
import android.content.Intent;

import com.info.mymessenger.services.FCMRegistrationService;

/** Registers the device for push messages: its push token is saved on the server unless it is. */
public final class PushRegistrar {
    private PushRegistrar() {
    }

    public static void register(Context context) {
        context.startService(new Intent(context, FCMRegistrationService.class));
    }
}
