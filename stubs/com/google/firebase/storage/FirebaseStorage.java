// Stand-in for the Firebase Storage SDK (not served here): files are kept in a local folder,
// one fresh folder per FirebaseApp (<app data dir>/firebase-storage-server, or a new folder
// under java.io.tmpdir for an app without a context). References act on the current default app.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final Map<FirebaseApp, File> ROOTS = new WeakHashMap<>();
    private static int counter;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(Arrays.asList());
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    /** The current default app's storage folder, emptied when first used for that app. */
    static File root() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (ROOTS) {
            File dir = ROOTS.get(app);
            if (dir == null) {
                Context context = app.getApplicationContext();
                dir = context != null
                        ? new File(context.getFilesDir().getParentFile(), "firebase-storage-server")
                        : new File(System.getProperty("java.io.tmpdir"),
                                "firebase-storage-server-" + System.nanoTime() + "-" + (++counter));
                // Deletes what an earlier run left on the first use for each app, so stored files
                // never outlive the process, unlike a real bucket, which keeps them.
                deleteTree(dir);
                dir.mkdirs();
                ROOTS.put(app, dir);
            }
            return dir;
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
