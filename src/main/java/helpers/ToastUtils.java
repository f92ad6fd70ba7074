package helpers;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.File;

public final class ToastUtils {
    private ToastUtils() {
    }

    /** Background work goes through the JobScheduler (API 21 and later). */
    public static boolean isJobSchedulingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Whether the text is null or empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Android 8 and later, where started services must run in the foreground. */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The last segment of a path, such as "clip.mp4" for "/sdcard/Movies/clip.mp4". */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on: 75 gives "1:15". */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
