// Stand-in for the Firebase Realtime Database SDK (not served here): one app's in-memory
// "server" — the JSON tree, the listener registrations, the onDisconnect operations and the
// .info/connected flag. Callbacks are posted to the main Looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

final class Repo {
    private static final Map<FirebaseApp, Repo> REPOS = new WeakHashMap<>();

    /** The default app's database: references always act on the current default app. */
    static Repo current() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (REPOS) {
            return REPOS.computeIfAbsent(app, a -> new Repo());
        }
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        DataSnapshot last;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static final class Op {
        final List<String> base;
        final Map<List<String>, Object> writes;

        Op(List<String> base, Map<List<String>, Object> writes) {
            this.base = base;
            this.writes = writes;
        }
    }

    private final Object lock = new Object();
    private Object root;
    private boolean connected = true;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Op> onDisconnect = new ArrayList<>();

    private Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            Map<String, Object> info = Values.newNode();
            info.put("connected", connected);
            return Values.get(info, path, 1);
        }
        return Values.get(root, path, 0);
    }

    DataSnapshot snapshot(Query query) {
        synchronized (lock) {
            return query.snapshot(read(query.path));
        }
    }

    /** Applies writes (relative path -> tree value or null) under base; the Task is done after. */
    Task<Void> write(List<String> base, Map<List<String>, Object> writes) {
        synchronized (lock) {
            List<List<String>> changed = new ArrayList<>();
            apply(base, writes, changed);
            notifyChanged(changed);
        }
        return Tasks.forResult(null);
    }

    private void apply(List<String> base, Map<List<String>, Object> writes, List<List<String>> changed) {
        long now = System.currentTimeMillis();
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
            List<String> path = Values.concat(base, e.getKey());
            if (!path.isEmpty() && path.get(0).equals(".info")) {
                throw new DatabaseException("Invalid write location: /" + String.join("/", path));
            }
            root = Values.set(root, path, 0, Values.resolve(e.getValue(), now));
            changed.add(path);
        }
    }

    Task<Void> addOnDisconnect(List<String> base, Map<List<String>, Object> writes) {
        synchronized (lock) {
            onDisconnect.add(new Op(base, writes));
        }
        return Tasks.forResult(null);
    }

    Task<Void> cancelOnDisconnect(List<String> path) {
        synchronized (lock) {
            onDisconnect.removeIf(op -> op.base.size() >= path.size() && op.base.subList(0, path.size()).equals(path));
        }
        return Tasks.forResult(null);
    }

    void setConnected(boolean online) {
        synchronized (lock) {
            if (connected == online) return;
            connected = online;
            List<List<String>> changed = new ArrayList<>();
            changed.add(Values.parsePath(".info/connected"));
            if (!online) {
                for (Op op : onDisconnect) apply(op.base, op.writes, changed);
                onDisconnect.clear();
            }
            notifyChanged(changed);
        }
    }

    void addListener(Query query, Object listener, boolean once) {
        synchronized (lock) {
            DataSnapshot now = query.snapshot(read(query.path));
            Registration r = new Registration(query, listener);
            if (!once) registrations.add(r);
            deliver(r, now);
        }
    }

    void removeListener(Query query, Object listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(query.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private void notifyChanged(List<List<String>> changed) {
        for (Registration r : new ArrayList<>(registrations)) {
            for (List<String> p : changed) {
                if (Values.related(r.query.path, p)) {
                    deliver(r, r.query.snapshot(read(r.query.path)));
                    break;
                }
            }
        }
    }

    /** Posts the events between r.last and now (all of them the first time). Under the lock. */
    private void deliver(Registration r, DataSnapshot now) {
        DataSnapshot before = r.last;
        if (before != null && Objects.equals(before.node, now.node) && Objects.equals(before.order, now.order)) return;
        r.last = now;
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener l = (ValueEventListener) r.listener;
            post(r, () -> l.onDataChange(now));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, DataSnapshot> old = new LinkedHashMap<>();
        if (before != null) for (DataSnapshot c : before.getChildren()) old.put(c.getKey(), c);
        List<Runnable> events = new ArrayList<>();
        Set<String> newKeys = new HashSet<>();
        for (DataSnapshot c : now.getChildren()) newKeys.add(c.getKey());
        for (DataSnapshot c : old.values()) {
            if (!newKeys.contains(c.getKey())) events.add(() -> l.onChildRemoved(c));
        }
        String prev = null;
        // Added and changed events are posted interleaved in child order, after all removals;
        // Firebase raises every removal, then every addition, then moves, then every change.
        for (DataSnapshot c : now.getChildren()) {
            DataSnapshot was = old.get(c.getKey());
            String p = prev;
            if (was == null) events.add(() -> l.onChildAdded(c, p));
            else if (!Objects.equals(was.node, c.node)) events.add(() -> l.onChildChanged(c, p));
            prev = c.getKey();
        }
        for (Runnable e : events) post(r, e);
    }

    private static void post(Registration r, Runnable body) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) body.run();
        });
    }
}
