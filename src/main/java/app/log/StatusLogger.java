/*
 * Writes one info line per status under the tag StatusLogger, giving the status id and the user
 * id.
 */
package app.log;

import android.util.Log;

/** Records in the log each status fetched from a contact. */
public final class StatusLogger {
    private StatusLogger() {
    }

    public static void recordStatus(String userId, String statusId) {
        Log.i("StatusLogger", "status " + statusId + " of " + userId);
    }
}
