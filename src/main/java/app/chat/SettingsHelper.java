/*
 * Reads two user preferences from the default shared preferences: whether read receipts are on,
 * and which media types of received messages download on arrival.
 */
package app.chat;

import android.preference.PreferenceManager;

import com.info.mymessenger.utils.MyApp;

import java.util.Collections;

public final class SettingsHelper {
    private SettingsHelper() {
    }

    /** Whether opening a chat marks its messages seen (read receipts; on unless turned off). */
    public static boolean shouldMarkMessagesSeen() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext())
                .getBoolean("read_receipts", true);
    }

    /**
     * Whether a received file of this type is downloaded on arrival: the media types ticked in
     * "auto_download_media" ("0" photos, "1" audio and voice notes, "2" videos, "3" files; none
     * unless set).
     */
    public static boolean shouldAutoDownload(int type) {
        // E.g. type 4 maps to "0", 10 or 12 to "1", 6 to "2", and 14 to "3". Any other type maps
        // to null, which matches no ticked value, so it does not auto-download.
        String media = type == 4 ? "0" : type == 10 || type == 12 ? "1" : type == 6 ? "2" : type == 14 ? "3" : null;
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext())
                .getStringSet("auto_download_media", Collections.emptySet()).contains(media);
    }
}
