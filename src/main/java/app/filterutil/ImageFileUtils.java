/*
 * Saves bitmaps as JPEG files through one static helper; the private constructor prevents
 * instances.
 */
package app.filterutil;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** Writes the bitmap as a JPEG to the path; returns the path, or null when it can't be written. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        // try-with-resources closes the stream on success and on failure alike; 90 is the JPEG
        // quality on the 0 to 100 scale.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
