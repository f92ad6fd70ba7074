// Stand-in for the Firebase Realtime Database SDK (not served here): an immutable view of a
// node of the in-memory tree, as it was when the snapshot was taken.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object node;
    /** Child keys in query order, or null for key order. */
    final List<String> order;

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** Map (HashMap), List (keys exactly 0..n-1), Long, Double, Boolean, String, or null. */
    public Object getValue() {
        return Values.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) Values.fromTree(node, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return (T) Values.fromTree(node, Values.typeOf(indicator));
    }

    public DataSnapshot child(String path) {
        List<String> p = Values.parsePath(path);
        return new DataSnapshot(ref.child(p), Values.get(node, p, 0), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** The children in key order (in the query's order for a query result). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(node instanceof Map)) return out;
        Map<?, ?> m = (Map<?, ?>) node;
        List<String> keys = order;
        if (keys == null) {
            keys = new ArrayList<>();
            for (Object k : m.keySet()) keys.add((String) k);
        }
        for (String k : keys) {
            out.add(new DataSnapshot(ref.child(java.util.Collections.singletonList(k)), m.get(k), null));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
