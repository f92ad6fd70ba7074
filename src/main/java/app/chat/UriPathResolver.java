/*
 * Looks up a media URI's file path and duration through the content resolver, returning null when
 * there is no row or no path.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import helpers.ToastUtils;

public final class UriPathResolver {
    private UriPathResolver() {
    }

    /** The file path of a media URI and its duration as text ("m:ss"), or null when it has none. */
    public static String[] getPathAndDuration(Context context, Uri uri) {
        // Try-with-resources closes the cursor on every path, including the early null returns.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(0) == null) return null;
            // The duration column is in milliseconds and is cut to whole seconds before
            // formatting; e.g. 65400 becomes 65.
            return new String[]{cursor.getString(0), ToastUtils.formatDuration(cursor.getInt(1) / 1000)};
        }
    }
}
