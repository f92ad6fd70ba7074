package app.chat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps every listener it attaches, keyed by the reference's URL, so removeAllListeners can detach
 * them all later. Each map holds at most one listener per URL.
 */
public class FirebaseListenerManager {
    HashMap<String, ValueEventListener> valueListeners = new HashMap<>();
    HashMap<String, ChildEventListener> childListeners = new HashMap<>();
    HashMap<String, ValueEventListener> onceValueListeners = new HashMap<>();
    FirebaseDatabase database;

    // Listener keys are the references' URLs
    private DatabaseReference getReference(String key) {
        return database.getReferenceFromUrl(key);
    }

    public FirebaseListenerManager() {
        this.database = FirebaseDatabase.getInstance();
    }

    public void addValueListener(final DatabaseReference ref, final ValueEventListener listener) {
        // toString() gives the reference's URL, which getReference turns back into a reference. A
        // second add for the same URL is ignored, even with a different listener.
        final String key = ref.toString();
        if (this.valueListeners.containsKey(key)) {
            return;
        }
        ref.addValueEventListener(listener);
        this.valueListeners.put(key, listener);
    }

    public void addOnceValueListener(final DatabaseReference ref, final ValueEventListener listener) {
        final String key = ref.toString();
        if (this.onceValueListeners.containsKey(key)) {
            return;
        }
        // This is attached as a continuous value listener. It is kept in its own map so
        // removeAllListeners detaches it too.
        ref.addValueEventListener(listener);
        this.onceValueListeners.put(key, listener);
    }

    public void removeAllListeners() {
        // Entries are removed through the iterator, because removing from the map inside the loop
        // would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, ValueEventListener>> valueIterator = this.valueListeners.entrySet().iterator();
        while (valueIterator.hasNext()) {
            final Map.Entry<String, ValueEventListener> row = valueIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            valueIterator.remove();
        }
        Iterator<Map.Entry<String, ValueEventListener>> valueOnceIterator = this.onceValueListeners.entrySet().iterator();
        while (valueOnceIterator.hasNext()) {
            final Map.Entry<String, ValueEventListener> row = valueOnceIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            valueOnceIterator.remove();
        }
        Iterator<Map.Entry<String, ChildEventListener>> childIterator = this.childListeners.entrySet().iterator();
        while (childIterator.hasNext()) {
            final Map.Entry<String, ChildEventListener> row = childIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            childIterator.remove();
        }
    }

    /**
     * This drops the map entry for this URL, whichever listener was stored under it.
     */
    public void removeValueListener(final DatabaseReference reference, final ValueEventListener listener) {
        reference.removeEventListener(listener);
        this.valueListeners.remove(reference.toString());
    }
}
