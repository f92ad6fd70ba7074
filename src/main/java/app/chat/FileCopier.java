package app.chat;

import java.io.File;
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
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video");
    }
}
