// Stand-in for the Firebase Storage SDK (not served here): an upload into the local storage
// folder; it is finished by the time putFile/putBytes returns.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    /**
     * Holds only its reference; Firebase's snapshot also reports byte counts.
     */
    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
