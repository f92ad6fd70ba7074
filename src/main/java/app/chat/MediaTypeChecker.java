/*
 * Classifies a file path as a document when its name maps to a non-media MIME type.
 */
package app.chat;

import java.net.URLConnection;

public class MediaTypeChecker {

    public static boolean isDocumentType(String fileFsPath) {
        String type = URLConnection.guessContentTypeFromName(fileFsPath);
        // An unknown extension yields null, so it counts as not a document.
        return type != null
                && !type.startsWith("image")
                && !type.startsWith("video")
                && !type.startsWith("audio");
    }
}
