/*
 * Bitmap helpers for sending and showing media. They shrink a photo into a JPEG file, make a cheap
 * blur, and produce tiny base64 thumbnails that encodeThumb writes and decodeThumb reads back. All
 * decoding and encoding runs on the calling thread.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Writes the image at path into file as a JPEG no larger than 1280 px a side. */
    public static void compressImage(String path, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1; // halved until both sides fit (decoders take powers of 2)
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An image the decoder can't read leaves the target file untouched. MessageBuilder relies
        // on this by checking the file's length.
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A blurred copy (shrunk and stretched back), or null for no bitmap. */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        // Scaling down to an eighth and back up with filtering smooths away detail. Math.max keeps
        // each side at least 1 px for images under 8 px.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** A small JPEG of the bitmap as a data URL (which Glide loads too), or null for no bitmap. */
    public static String encodeThumb(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The longer side is scaled to 64 px; for example, 1280x960 gives a scale of 0.05 and a
        // 64x48 thumbnail.
        float scale = 64f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true)
                .compress(Bitmap.CompressFormat.JPEG, 60, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The picture of an {@link #encodeThumb} data URL (or plain base64), or null. */
    public static Bitmap decodeThumb(String thumb) {
        if (thumb == null) return null;
        // Everything after the first comma is decoded. With no comma, indexOf gives -1 and
        // substring(0) keeps the whole string, which is why plain base64 works too.
        byte[] bytes = Base64.decode(thumb.substring(thumb.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
