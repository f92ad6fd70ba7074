package app.chat;

import android.preference.PreferenceManager;

import com.info.mymessenger.utils.MyApp;

public final class SettingsHelper {
    private SettingsHelper() {
    }

    /** Whether opening a chat marks its messages seen (read receipts; on unless turned off). */
    public static boolean shouldMarkMessagesSeen() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext())
                .getBoolean("read_receipts", true);
    }
}
