/*
 * Wraps unbindService so that unbinding twice, or unbinding a connection that was never bound,
 * raises no error for the caller.
 */
package util;

import android.content.Context;
import android.content.ServiceConnection;

public final class VolumeBindUtilApi {
    private VolumeBindUtilApi() {
    }

    /** Unbinds the connection; one that is not bound (any more) is ignored. */
    public static void unbindService(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException notBound) {
        }
    }
}
