// Stand-in for the Firebase Realtime Database SDK (not served here): writes kept by the
// in-memory database and applied when FirebaseDatabase.goOffline() is called.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        // The Task is already complete; Firebase's completes once the server has queued the
        // operation.
        return Repo.current().addOnDisconnect(ref.path,
                Collections.singletonMap(Collections.emptyList(), Values.toTree(value)));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return Repo.current().addOnDisconnect(ref.path, DatabaseReference.relativeWrites(update));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Drops the operations kept for this location and the locations under it. */
    public Task<Void> cancel() {
        return Repo.current().cancelOnDisconnect(ref.path);
    }
}
