/*
 * Builds File objects inside the app's private files directory, with one subfolder per kind of
 * media. New files are named by the current time in ms. Every path goes through file(), which
 * creates the folder if needed but never creates the file itself.
 */
package app.chat;

import android.content.Context;

import com.info.mymessenger.utils.MyApp;

import java.io.File;

/** The app's own media files. */
public final class FileUtils {
    private FileUtils() {
    }

    /** A new file for media of a message type: an image (2) or a voice note (11). */
    public static File createFile(int type, Context context) {
        // Type 11 gives voice/<ms>.wav, and every other type gives images/<ms>.jpg. Two calls in
        // the same millisecond get the same name.
        return file(context, type == 11 ? "voice" : "images", System.currentTimeMillis() + (type == 11 ? ".wav" : ".jpg"));
    }

    /** Where a downloaded status of a type (2 video, else image) is kept. */
    public static File getStatusFile(String statusId, int type) {
        // Type 2 gives statuses/{statusId}.mp4 and any other type gives statuses/{statusId}.jpg,
        // so one status id always maps to the same file.
        return file(MyApp.getContext(), "statuses", statusId + (type == 2 ? ".mp4" : ".jpg"));
    }

    private static File file(Context context, String folder, String name) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The user's own profile photo as uploaded last (files/profile/profile.jpg). */
    public static File getProfileCacheFile(Context context) {
        return file(context, "profile", "profile.jpg");
    }

    /** A new file for a chat wallpaper. */
    public static File createWallpaperFile() {
        return file(MyApp.getContext(), "wallpapers", System.currentTimeMillis() + ".jpg");
    }

    /** A new file for an image of the app's own (files/images/IMG_<time>.jpg). */
    public static File createImageFile() {
        return file(MyApp.getContext(), "images", "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
