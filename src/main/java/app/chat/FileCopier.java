package app.chat;

import java.io.File;

public final class FileCopier {
    private FileCopier() {
    }

    /** Deletes the file at the path, if there is one; a null path is ignored. */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
