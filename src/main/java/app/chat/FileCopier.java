/*
 * Small path-based file helpers: an existence check, deletion, a video check by file name, and a
 * byte-for-byte copy.
 */
package app.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public final class FileCopier {
    private FileCopier() {
    }

    /** Whether a file is at the path. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file at the path, if there is one; a null path is ignored. */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Whether the file's name is that of a video. */
    public static boolean isVideo(String path) {
        // The type is guessed from the file name's extension alone. A null result means the
        // extension is unknown, and that counts as not a video.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video");
    }

    /** Copies the file at src to dst, replacing what is there. */
    public static void copy(String src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8 KB per read until read returns -1 at end of file. FileOutputStream
            // truncates dst on opening, so existing content is replaced rather than appended to.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
