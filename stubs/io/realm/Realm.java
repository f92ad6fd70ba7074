// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.*;

/**
 * A thread-confined handle on the store of one configuration. A thread has at most one open
 * instance per configuration: getInstance on that thread returns it again and counts a
 * reference; close() releases one. Everything stored lives in memory only.
 */
public class Realm implements Closeable {

    /** Work run by executeTransaction inside a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;

    final Store store;
    private final Thread thread = Thread.currentThread();
    private final Looper looper = Looper.myLooper();
    int refs;
    boolean inTx;
    private final List<RealmResults<?>> listened = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();

    private Realm(Store store) {
        this.store = store;
    }

    /** Sets the default configuration: "default.realm" in the context's files directory. */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        filesDir = app.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static File filesDir() {
        if (filesDir == null) throw new IllegalStateException("Realm.init(Context) must be called first");
        return filesDir;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = defaultConfiguration;
        if (c == null) throw new IllegalStateException("Realm.init(Context) must be called first");
        return getInstance(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Store s = Store.get(configuration.getPath());
        synchronized (s) {
            Realm r = s.instances.get(Thread.currentThread());
            if (r == null) s.instances.put(Thread.currentThread(), r = new Realm(s));
            r.refs++;
            return r;
        }
    }

    /** Releases one reference; the last one closes the instance (cancelling an open transaction). */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) throw new IllegalStateException(Store.WRONG_THREAD);
        if (refs <= 0) return;
        if (refs == 1 && inTx) cancelTransaction();
        synchronized (store) {
            if (--refs > 0) return;
            store.instances.remove(thread);
        }
        synchronized (listened) { listened.clear(); }
    }

    /** Throws unless called on the instance's thread while it is open. */
    void check() {
        if (Thread.currentThread() != thread) throw new IllegalStateException(Store.WRONG_THREAD);
        if (refs <= 0) throw new IllegalStateException("This Realm instance is closed.");
        if (!inTx && !pending.isEmpty()) {
            List<Runnable> run;
            synchronized (pending) { run = new ArrayList<>(pending); pending.clear(); }
            run.forEach(Runnable::run);
        }
    }

    void checkWrite() {
        check();
        if (!inTx) throw new IllegalStateException(Store.NO_TRANSACTION);
    }

    // ---- transactions ----------------------------------------------------------------------

    /** Waits while another thread writes to the same store; a nested call throws. */
    public void beginTransaction() {
        check();
        if (inTx) throw new IllegalStateException("Nested transaction: this Realm is already in a write transaction.");
        store.writeLock.lock();
        inTx = true;
        store.writer = thread;
        store.snapshot = store.snap();
    }

    public void commitTransaction() {
        check();
        if (!inTx) throw new IllegalStateException("commitTransaction() without beginTransaction()");
        Set<Object> modified;
        try {
            store.sweep();
            modified = store.modifiedSince(store.snapshot);
            store.version++;
        } finally {
            endTransaction();
        }
        store.notifyListeners(modified);
    }

    /** Rolls back every change made since beginTransaction. */
    public void cancelTransaction() {
        check();
        if (!inTx) throw new IllegalStateException("cancelTransaction() without beginTransaction()");
        try {
            store.restore(store.snapshot);
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        inTx = false;
        store.snapshot = null;
        store.writer = null;
        store.writeLock.unlock();
    }

    /** Runs the work in a transaction and commits it; on an exception it cancels and rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("transaction is null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (inTx) cancelTransaction();
            throw e;
        }
        if (inTx) commitTransaction();
    }

    // ---- writes and reads ------------------------------------------------------------------

    /** Stores the object itself (and what it links to) and returns it; a stored primary key throws. */
    public <E extends RealmModel> E copyToRealm(E object) { return store(object, false); }

    /** Stores the object, or copies its fields onto the stored object with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && Store.meta(object.getClass()).pk == null)
            throw new IllegalArgumentException("copyToRealmOrUpdate needs a @PrimaryKey field in " + object.getClass().getName());
        return store(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E store(E object, boolean update) {
        checkWrite();
        if (object == null) throw new IllegalArgumentException("Cannot store null.");
        // This stub stores the given object itself, so the caller's object becomes managed; Realm
        // instead stores a copy, returns that managed copy and leaves the argument unmanaged.
        E out = (E) store.upsert(object, update, true, new IdentityHashMap<>());
        store.version++;
        return out;
    }

    public void deleteAll() {
        checkWrite();
        store.delete(store.allRows());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        check();
        return new RealmQuery<>(this, clazz, () -> (List<E>) (List<?>) store.rows(clazz));
    }

    /** A deep, unmanaged copy of a stored object. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(Collections.singletonList(object)).get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        check();
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        for (E o : objects) {
            if (o == null) throw new IllegalArgumentException("Cannot copy null.");
            if (!store.holds(o)) throw new IllegalArgumentException("copyFromRealm needs a stored object that is not deleted.");
            out.add((E) Store.detach(o, seen));
        }
        return out;
    }

    // ---- change notification ---------------------------------------------------------------

    void listen(RealmResults<?> results, boolean on) {
        synchronized (listened) {
            listened.removeIf(r -> r == results);
            if (on) listened.add(results);
        }
    }

    List<RealmResults<?>> listenedResults() {
        synchronized (listened) { return new ArrayList<>(listened); }
    }

    /** Runs a notification on this instance's thread: via its Looper, else now or at its next use. */
    void deliver(Runnable notice) {
        // Realm refuses change listeners on a thread without a Looper; this stub still delivers,
        // running the notice at once on the owning thread or queueing it until check() runs there.
        Runnable guarded = () -> { if (refs > 0) notice.run(); };
        if (looper != null) new Handler(looper).post(guarded);
        else if (Thread.currentThread() == thread) guarded.run();
        else synchronized (pending) { pending.add(guarded); }
    }
}
