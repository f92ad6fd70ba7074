// Stand-in for the Firebase Storage SDK (not served here): a path in the local storage folder.
// Every operation runs at once, on the calling thread; the returned Task is already complete
// (its listeners still run on the main thread, as play-services-tasks does).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageReference {
    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    public StorageReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..")) throw new IllegalArgumentException("Invalid storage path: " + pathString);
            p.add(s);
        }
        return new StorageReference(p);
    }

    /** "/a/b" ("/" for the root). */
    public String getPath() {
        return "/" + String.join("/", path);
    }

    public String getName() {
        return path.isEmpty() ? "" : path.get(path.size() - 1);
    }

    private File file() {
        return new File(FirebaseStorage.root(), String.join(File.separator, path));
    }

    /** Copies a file: Uri, a path, or (with the app's context) a content: Uri into storage. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try (InputStream in = open(uri)) {
            store(in);
            task.succeed(new UploadTask.TaskSnapshot(this));
        } catch (Exception e) {
            task.fail(e instanceof StorageException ? e
                    : new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed: " + e, e));
        }
        return task;
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            store(new ByteArrayInputStream(bytes));
            task.succeed(new UploadTask.TaskSnapshot(this));
        } catch (IOException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed: " + e, e));
        }
        return task;
    }

    private InputStream open(Uri uri) throws IOException, StorageException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) {
            throw new StorageException(StorageException.ERROR_UNKNOWN, "No context to read " + uri, null);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    private void store(InputStream in) throws IOException {
        if (path.isEmpty()) throw new IOException("Cannot upload to the storage root");
        File dest = file();
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /** A file: Uri of the stored copy; fails with a StorageException if there is none. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(StorageException.notFound(this));
        // The SDK resolves to an https download URL, not to a file: Uri of a local copy.
        return Tasks.forResult(Uri.fromFile(f));
    }

    /** Copies the stored file to destination; fails with a StorageException if there is none. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        File f = file();
        if (!f.isFile()) {
            task.fail(StorageException.notFound(this));
            return task;
        }
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
            task.succeed(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Download failed: " + e, e));
        }
        return task;
    }

    @Override
    public String toString() {
        return "gs://local-bucket" + getPath();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
