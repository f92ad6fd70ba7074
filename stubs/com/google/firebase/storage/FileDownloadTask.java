// Stand-in for the Firebase Storage SDK (not served here): a copy from the local storage folder
// to a file; it is finished by the time getFile returns.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask() {
    }

    /**
     * Holds no byte counts, unlike the SDK's snapshot.
     */
    public static class TaskSnapshot {
    }
}
