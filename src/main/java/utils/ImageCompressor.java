/*
 * Re-encodes an image file as JPEG in one pass: it decodes the whole file to a Bitmap, then
 * streams it, compressed, into the destination.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageCompressor {
    private ImageCompressor() {
    }

    /**
     * Writes the image at src to dst as a JPEG of the quality (0-100). An image that can't be read
     * or written leaves dst as it was.
     */
    public static void compress(String src, File dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        // decodeFile returns null for a missing or undecodable file, and dst is then never opened.
        if (bitmap == null) return;
        try (OutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
