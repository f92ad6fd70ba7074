/*
 * Looks up a MIME type from the extension at the end of a URL using the platform MimeTypeMap,
 * returning null when none is mapped.
 */
package app.chat;

import android.webkit.MimeTypeMap;

public class MimeTypes {

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
