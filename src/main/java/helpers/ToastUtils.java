package helpers;

import android.os.Build;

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
}
