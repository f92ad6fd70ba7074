// Stand-in for the Firebase Realtime Database SDK (not served here): a location plus an
// optional ordering and start, evaluated against the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1;

    final List<String> path;
    private boolean plain = true;
    private int orderBy = BY_KEY;
    private List<String> orderPath;
    private boolean hasStart;
    private Object start;

    Query(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(path);
        q.plain = false;
        q.orderBy = orderBy;
        q.orderPath = orderPath;
        q.hasStart = hasStart;
        q.start = start;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderPath = Values.parsePath(childPath);
        return q;
    }

    /**
     * Only the numeric form exists here; Firebase also has startAt for String and boolean values
     * and forms taking a key.
     */
    public Query startAt(double value) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Called on the main thread with the current value, then after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.current().addListener(this, listener, false);
        return listener;
    }

    /** Called once, on the main thread, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.current().addListener(this, listener, true);
    }

    /** onChildAdded for each existing child first, then added/changed/removed as data changes. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.current().addListener(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.current().removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.current().removeListener(this, listener);
    }

    /** The current value, as an already completed Task. */
    public Task<DataSnapshot> get() {
        // Read at once from the in-memory tree; Firebase's get() may wait for the server.
        return Tasks.forResult(Repo.current().snapshot(this));
    }

    // ---- evaluation

    private Object orderValue(String key, Object child) {
        return orderBy == BY_CHILD ? Values.get(child, orderPath, 0) : key;
    }

    private int compareToBound(String key, Object child, Object bound) {
        // Firebase orders by priority when no orderBy is chosen; this stub orders by key instead
        // and compares the bound as text, so startAt(3.0) compares each key against "3".
        if (orderBy == BY_KEY) {
            String b = bound instanceof Double && (Double) bound == Math.rint((Double) bound)
                    ? String.valueOf(((Double) bound).longValue()) : String.valueOf(bound);
            return Values.KEY_ORDER.compare(key, b);
        }
        return Values.compareValues(orderValue(key, child), bound);
    }

    /** The snapshot of this query given the node at its location. */
    DataSnapshot snapshot(Object node) {
        DatabaseReference ref = getRef();
        if (plain) return new DataSnapshot(ref, node, null);
        if (!(node instanceof Map)) return new DataSnapshot(ref, null, null);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (hasStart && compareToBound(entry.getKey(), entry.getValue(), start) < 0) continue;
            entries.add(entry);
        }
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Values.KEY_ORDER.compare(a.getKey(), b.getKey());
        if (orderBy != BY_KEY) {
            entries.sort(((Comparator<Map.Entry<String, Object>>) (a, b) -> Values.compareValues(
                    orderValue(a.getKey(), a.getValue()), orderValue(b.getKey(), b.getValue()))).thenComparing(byKey));
        }
        if (entries.isEmpty()) return new DataSnapshot(ref, null, null);
        TreeMap<String, Object> result = Values.newNode();
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            result.put(e.getKey(), e.getValue());
            order.add(e.getKey());
        }
        return new DataSnapshot(ref, result, order);
    }
}
