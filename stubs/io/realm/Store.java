// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
// One Store per configuration path; it keeps the managed objects themselves, per class.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    static final String WRONG_THREAD = "Realm access from incorrect thread: this Realm, or its objects, results or lists, belong to another thread (or it is closed there).";
    static final String NO_TRANSACTION = "Stored objects can only be changed inside a write transaction.";
    static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Meta> META = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    final Map<Thread, Realm> instances = new HashMap<>();            // guarded by this
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>(); // guarded by this
    volatile Thread writer;
    volatile long version;
    Snapshot snapshot;

    static Store get(String path) {
        synchronized (STORES) {
            Store s = STORES.get(path);
            if (s == null) STORES.put(path, s = new Store());
            return s;
        }
    }

    synchronized int openCount() { return instances.values().stream().mapToInt(r -> r.refs).sum(); }

    /** The calling thread's open instance; throws when there is none. */
    Realm local() {
        Realm r;
        synchronized (this) { r = instances.get(Thread.currentThread()); }
        if (r == null || r.refs <= 0) throw new IllegalStateException(WRONG_THREAD);
        return r;
    }

    void checkWriting() { if (!local().inTx) throw new IllegalStateException(NO_TRANSACTION); }

    synchronized List<Object> rows(Class<?> type) { return new ArrayList<>(tables.getOrDefault(type, Collections.emptyList())); }

    synchronized List<Object> allRows() {
        List<Object> all = new ArrayList<>();
        tables.values().forEach(all::addAll);
        return all;
    }

    boolean holds(Object o) { return obj(o).realmStore == this && !obj(o).realmRemoved; }

    // ---- reflection ------------------------------------------------------------------------

    /** Stored fields of a model class: not static, transient or @Ignore; and its primary key. */
    static final class Meta {
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final Map<String, Path> paths = new ConcurrentHashMap<>();
        Field pk;

        Meta(Class<?> c) {
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || byName.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    fields.add(f);
                    byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) pk = f;
                }
            }
        }
    }

    static Meta meta(Class<?> c) { return META.computeIfAbsent(c, Meta::new); }

    static RealmObject obj(Object o) {
        // Realm also stores classes that implement RealmModel under @RealmClass, whereas here
        // anything that does not extend RealmObject is refused with IllegalArgumentException.
        if (o instanceof RealmObject) return (RealmObject) o;
        throw new IllegalArgumentException("This stand-in stores only classes extending RealmObject: " + o.getClass().getName());
    }

    static Object get(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static void set(Field f, Object o, Object v) {
        try { f.set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static boolean isList(Field f) { return RealmList.class.isAssignableFrom(f.getType()); }

    /** The class a link field points to, or the element class of a RealmList field. */
    static Class<?> target(Field f) {
        if (RealmModel.class.isAssignableFrom(f.getType())) return f.getType();
        Type t = f.getGenericType();
        if (isList(f) && t instanceof ParameterizedType) {
            Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (a instanceof Class) return (Class<?>) a;
        }
        return null;
    }

    /** A field name resolved against a class; dots follow links and lists. */
    static final class Path {
        final Field[] chain;
        final boolean throughList;

        Path(Field[] chain, boolean throughList) { this.chain = chain; this.throughList = throughList; }

        Class<?> leaf() { return chain[chain.length - 1].getType(); }

        /** The values reached from o (several through lists; null past a null link). */
        List<Object> values(Object o) { return collect(o, 0, new ArrayList<>(1)); }

        private List<Object> collect(Object o, int i, List<Object> out) {
            Object v = get(chain[i], o);
            if (i == chain.length - 1 || v == null) out.add(v);
            else if (v instanceof RealmList) { for (Object e : ((RealmList<?>) v).items) if (e != null) collect(e, i + 1, out); }
            else collect(v, i + 1, out);
            return out;
        }

        Object first(Object o) { return values(o).get(0); }
    }

    static Path path(Class<?> type, String name) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Invalid field name: empty");
        return meta(type).paths.computeIfAbsent(name, n -> {
            String[] parts = n.split("\\.", -1);
            Field[] chain = new Field[parts.length];
            Class<?> cur = type;
            boolean list = false;
            for (int i = 0; i < parts.length; i++) {
                Field f = cur == null ? null : meta(cur).byName.get(parts[i]);
                if (f == null) throw new IllegalArgumentException("Invalid field name: '" + n + "' ('" + parts[i]
                        + "' is not a stored field of " + (cur == null ? "a value" : cur.getSimpleName()) + ")");
                chain[i] = f;
                cur = target(f);
                if (cur != null && !RealmModel.class.isAssignableFrom(cur)) cur = null;
                if (i < parts.length - 1) list |= isList(f);
            }
            return new Path(chain, list);
        });
    }

    // ---- writes ----------------------------------------------------------------------------

    synchronized Object findByPk(Class<?> c, Object key) {
        Field pk = meta(c).pk;
        if (pk != null) for (Object o : tables.getOrDefault(c, Collections.emptyList())) if (RealmQuery.same(get(pk, o), key)) return o;
        return null;
    }

    private synchronized void insert(Object o) {
        tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
        obj(o).realmStore = this;
        obj(o).realmRemoved = false;
    }

    /**
     * Stores o itself, or copies its fields onto the stored object with the same primary key
     * (top-level copyToRealm throws instead), cascading into links and list elements.
     */
    Object upsert(Object o, boolean update, boolean top, IdentityHashMap<Object, Object> seen) {
        if (o == null) return null;
        Object done = seen.get(o);
        if (done != null) return done;
        RealmObject ro = obj(o);
        if (holds(o)) {
            seen.put(o, o);
            adopt(o, seen);
            return o;
        }
        if (ro.realmStore != null) throw new IllegalArgumentException("Cannot store an object that was deleted or belongs to another Realm.");
        Field pk = meta(o.getClass()).pk;
        Object existing = pk == null ? null : findByPk(o.getClass(), get(pk, o));
        if (existing != null) {
            if (top && !update) throw new RealmPrimaryKeyConstraintException(
                    "Primary key value already exists: " + get(pk, o) + " (" + o.getClass().getSimpleName() + ")");
            seen.put(o, existing);
            copyFields(o, existing, seen);
            return existing;
        }
        // The given object itself becomes the stored one and is returned, whereas Realm's
        // copyToRealm returns a separate managed copy and leaves its argument unmanaged.
        seen.put(o, o);
        insert(o);
        adopt(o, seen);
        return o;
    }

    /** Makes the links and lists of a stored object hold stored objects only. */
    @SuppressWarnings("unchecked")
    private void adopt(Object o, IdentityHashMap<Object, Object> seen) {
        for (Field f : meta(o.getClass()).fields) {
            Object v = get(f, o);
            if (isList(f)) {
                RealmList<Object> l = (RealmList<Object>) v;
                if (l == null || (l.owner != null && l.owner != o)) l = l == null ? new RealmList<>() : RealmList.copyOf(l);
                l.attach(this, o, target(f));
                for (int i = 0; i < l.items.size(); i++) {
                    Object e = l.items.get(i), m = e instanceof RealmModel ? upsert(e, true, false, seen) : e;
                    if (m != e) l.items.set(i, m);
                }
                if (l != v) set(f, o, l);
            } else if (v instanceof RealmModel) {
                Object m = upsert(v, true, false, seen);
                if (m != v) set(f, o, m);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void copyFields(Object src, Object dst, IdentityHashMap<Object, Object> seen) {
        for (Field f : meta(src.getClass()).fields) {
            Object v = get(f, src);
            if (isList(f)) {
                List<Object> content = new ArrayList<>();
                if (v != null) for (Object e : ((RealmList<?>) v).items) content.add(e instanceof RealmModel ? upsert(e, true, false, seen) : e);
                RealmList<Object> l = (RealmList<Object>) get(f, dst);
                if (l == null) set(f, dst, l = new RealmList<>());
                l.attach(this, dst, target(f));
                l.items.clear();
                l.items.addAll(content);
            } else {
                set(f, dst, v instanceof RealmModel ? upsert(v, true, false, seen) : v);
            }
        }
    }

    /** Stores what stored objects were given by setters during the transaction. */
    void sweep() {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        for (Object o : allRows()) if (holds(o)) upsert(o, true, false, seen);
    }

    /** A deep unmanaged copy (copyFromRealm), made with the no-argument constructor. */
    static Object detach(Object o, IdentityHashMap<Object, Object> seen) {
        if (o == null || seen.containsKey(o)) return o == null ? null : seen.get(o);
        Object c;
        try {
            Constructor<?> k = o.getClass().getDeclaredConstructor();
            k.setAccessible(true);
            c = k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a no-argument constructor: " + o.getClass(), e);
        }
        seen.put(o, c);
        for (Field f : meta(o.getClass()).fields) {
            Object v = get(f, o);
            if (v instanceof RealmList) {
                RealmList<Object> l = new RealmList<>();
                for (Object e : ((RealmList<?>) v).items) l.items.add(e instanceof RealmModel ? detach(e, seen) : e);
                v = l;
            } else if (v instanceof RealmModel) {
                v = detach(v, seen);
            }
            set(f, c, v);
        }
        return c;
    }

    /** Removes objects from their tables and from lists; links to them become null. */
    void delete(Collection<?> victims) {
        Map<Object, Boolean> gone = new IdentityHashMap<>();
        for (Object v : victims) if (v != null && holds(v)) gone.put(v, Boolean.TRUE);
        if (gone.isEmpty()) return;
        synchronized (this) { tables.values().forEach(t -> t.removeIf(gone::containsKey)); }
        for (Object v : gone.keySet()) obj(v).realmRemoved = true;
        for (Object o : allRows()) {
            for (Field f : meta(o.getClass()).fields) {
                Object v = get(f, o);
                if (v instanceof RealmList) ((RealmList<?>) v).items.removeIf(gone::containsKey);
                else if (v != null && gone.containsKey(v)) set(f, o, null);
            }
        }
        version++;
    }

    // ---- transactions: a snapshot taken at begin, for rollback and change detection ---------

    static final class Snapshot {
        final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        final IdentityHashMap<Object, Object[]> values = new IdentityHashMap<>();
    }

    /** A list field's list object and its elements at snapshot time. */
    private static final class ListState {
        final RealmList<?> list;
        final List<Object> items;

        ListState(RealmList<?> list) { this.list = list; this.items = new ArrayList<>(list.items); }
    }

    synchronized Snapshot snap() {
        Snapshot s = new Snapshot();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            s.tables.put(e.getKey(), new ArrayList<>(e.getValue()));
            for (Object o : e.getValue()) {
                List<Field> fs = meta(o.getClass()).fields;
                Object[] vals = new Object[fs.size()];
                for (int i = 0; i < vals.length; i++) {
                    Object v = get(fs.get(i), o);
                    vals[i] = v instanceof RealmList ? new ListState((RealmList<?>) v) : v;
                }
                s.values.put(o, vals);
            }
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Snapshot s) {
        for (Object o : allRows()) if (!s.values.containsKey(o)) obj(o).realmRemoved = true;
        tables.clear();
        for (Map.Entry<Class<?>, List<Object>> e : s.tables.entrySet()) tables.put(e.getKey(), new ArrayList<>(e.getValue()));
        for (Map.Entry<Object, Object[]> e : s.values.entrySet()) {
            obj(e.getKey()).realmRemoved = false;
            List<Field> fs = meta(e.getKey().getClass()).fields;
            for (int i = 0; i < fs.size(); i++) {
                Object v = e.getValue()[i];
                if (v instanceof ListState) {
                    ListState ls = (ListState) v;
                    ((List<Object>) ls.list.items).clear();
                    ((List<Object>) ls.list.items).addAll(ls.items);
                    v = ls.list;
                }
                set(fs.get(i), e.getKey(), v);
            }
        }
        version++;
    }

    /** Objects kept since the snapshot whose stored fields changed. */
    Set<Object> modifiedSince(Snapshot s) {
        Set<Object> out = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map.Entry<Object, Object[]> e : s.values.entrySet()) {
            Object o = e.getKey();
            if (!holds(o)) continue;
            List<Field> fs = meta(o.getClass()).fields;
            for (int i = 0; i < fs.size() && !out.contains(o); i++) {
                Object was = e.getValue()[i], now = get(fs.get(i), o);
                boolean same = was instanceof ListState ? ((ListState) was).list == now && sameItems(((ListState) was).items, ((ListState) was).list.items)
                        : was instanceof RealmModel ? was == now : Objects.deepEquals(was, now);
                if (!same) out.add(o);
            }
        }
        return out;
    }

    private static boolean sameItems(List<?> a, List<?> b) {
        if (a.size() != b.size()) return false;
        for (int j = 0; j < a.size(); j++) if (a.get(j) instanceof RealmModel ? a.get(j) != b.get(j) : !Objects.equals(a.get(j), b.get(j))) return false;
        return true;
    }

    /** True when o, or an object it links to directly, was modified. */
    static boolean touched(Object o, Set<Object> modified) {
        if (modified.contains(o)) return true;
        for (Field f : meta(o.getClass()).fields) {
            Object v = get(f, o);
            if (v instanceof RealmList) { for (Object e : ((RealmList<?>) v).items) if (e != null && modified.contains(e)) return true; }
            else if (v instanceof RealmModel && modified.contains(v)) return true;
        }
        return false;
    }

    /** After a commit, each listened results object of each open instance checks for changes. */
    void notifyListeners(Set<Object> modified) {
        List<Realm> open;
        synchronized (this) { open = new ArrayList<>(instances.values()); }
        for (Realm r : open) for (RealmResults<?> res : r.listenedResults()) {
            Runnable n = res.changeNotice(modified);
            if (n != null) r.deliver(n);
        }
    }
}
