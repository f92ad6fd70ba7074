/*
 * Posts one auto-cancelling notification for a new status on the "statuses" channel. On Android O
 * and later, where channels are required, it creates that channel first.
 */
package workers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

/** Tells the user of a new status from the app's admin. */
public final class StatusNotifier {
    private static final String CHANNEL = "statuses";

    private StatusNotifier() {
    }

    public static void notifyAdminStatus(String adminId, String statusId) {
        Context context = MyApp.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists adds no second one, so this can run on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.statuses), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id comes from the status id's hash, so notifying twice for one status replaces the
        // earlier notification instead of stacking a second one.
        manager.notify(statusId.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.new_status))
                .setAutoCancel(true)
                .build());
    }
}
