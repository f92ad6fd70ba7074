/*
 * Collects unrelated stateless static helpers: API-level checks, a null-or-empty test, path and
 * video-length lookups, toasts, a tablet check and a duration formatter. getVideoDuration reads
 * the file synchronously on the calling thread.
 */
package helpers;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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

    /**
     * Android 8 and later, where a notification's sound is its channel's setting, so the settings
     * show no sound of their own.
     */
    public static boolean shouldHideSummary() {
        // Delegates to isOreoOrLater, so both answers change together.
        return isOreoOrLater();
    }

    /** The last segment of a path, such as "clip.mp4" for "/sdcard/Movies/clip.mp4". */
    public static String getFileName(String path) {
        // Only the string is parsed, so the file need not exist; a trailing slash is dropped, so
        // "/sdcard/Movies/" gives "Movies".
        return new File(path).getName();
    }

    /** A video file's length in ms, or 0 when it can't be read. */
    public static long getVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration tag gives 0; a non-numeric one throws NumberFormatException,
            // which is a RuntimeException, and so also ends as 0 through the catch.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path to free the retriever; its own failure is swallowed so
            // that the computed result still returns.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Whether the device is a tablet (its smaller side at least 600dp). */
    public static boolean isTablet() {
        // Reads the system configuration rather than this app's, so app-level configuration
        // overrides don't change the answer.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on: 75 gives "1:15". */
    public static String formatDuration(int seconds) {
        // 3725 gives h 1, m 2 and s 5, so "1:02:05"; below an hour m is already under 60, so the
        // modulo changes nothing there.
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
