// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The live, read-only answer to a query: it is evaluated again whenever its store changed, so it
 * reflects the latest commit (and, on the writing thread, the open transaction). Iterators walk
 * the content as it was when they were made. List mutators throw UnsupportedOperationException.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final Realm realm;
    private final Class<E> type;
    private final Supplier<List<E>> base;
    private final Predicate<Object> filter;
    private final Comparator<Object> order;
    private List<E> cache;
    private long cacheVersion = -1;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private List<E> lastSeen;

    RealmResults(Realm realm, Class<E> type, Supplier<List<E>> base, Predicate<Object> filter, Comparator<Object> order) {
        this.realm = realm;
        this.type = type;
        this.base = base;
        this.filter = filter;
        this.order = order;
    }

    /** The current content, without the thread check. */
    synchronized List<E> snapshot() {
        Store s = realm.store;
        if (cache == null || cacheVersion != s.version || s.writer != null) {
            if (s.writer == Thread.currentThread()) s.sweep();
            long v = s.version;
            List<E> out = new ArrayList<>();
            for (E e : base.get())
                if (e != null && (!(e instanceof RealmObject) || s.holds(e)) && (filter == null || filter.test(e))) out.add(e);
            if (order != null) out.sort(order);
            cache = Collections.unmodifiableList(out);
            cacheVersion = v;
        }
        return cache;
    }

    private List<E> current() { realm.check(); return snapshot(); }

    @Override public E get(int location) { return current().get(location); }
    @Override public int size() { return current().size(); }
    @Override public Iterator<E> iterator() { return current().iterator(); }
    @Override public E first() { return edge(true, null, true); }
    @Override public E first(E defaultValue) { return edge(true, defaultValue, false); }
    @Override public E last() { return edge(false, null, true); }
    @Override public E last(E defaultValue) { return edge(false, defaultValue, false); }

    private E edge(boolean first, E defaultValue, boolean required) {
        List<E> l = current();
        if (l.isEmpty() && required) throw new IndexOutOfBoundsException("The results are empty.");
        return l.isEmpty() ? defaultValue : l.get(first ? 0 : l.size() - 1);
    }

    @Override public RealmResults<E> sort(String field) { return sort(new String[]{field}, new Sort[]{Sort.ASCENDING}); }
    @Override public RealmResults<E> sort(String field, Sort order) { return sort(new String[]{field}, new Sort[]{order}); }

    @Override
    public RealmResults<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    /** A new results object ordered by the given fields (the previous order breaks ties). */
    @Override
    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        realm.check();
        Comparator<Object> c = RealmQuery.comparator(type, fields, orders);
        return new RealmResults<>(realm, type, base, filter, order == null ? c : c.thenComparing(order));
    }

    /** A query over the objects of these results. */
    @Override
    public RealmQuery<E> where() { realm.check(); return new RealmQuery<>(realm, type, this::snapshot); }

    @Override public boolean deleteFirstFromRealm() { return delete(0, 1); }
    @Override public boolean deleteLastFromRealm() { return delete(-1, 1); }
    @Override public boolean deleteAllFromRealm() { return delete(0, Integer.MAX_VALUE); }

    /** Deletes up to count objects from index from (-1: the last one), in a transaction. */
    private boolean delete(int from, int count) {
        realm.checkWrite();
        List<E> l = snapshot();
        if (l.isEmpty()) return false;
        if (from < 0) from = l.size() - 1;
        realm.store.delete(new ArrayList<>(l.subList(from, (int) Math.min(l.size(), (long) from + count))));
        return true;
    }

    @Override public boolean isValid() { return realm.refs > 0; }
    @Override public boolean isManaged() { return true; }

    // ---- change listeners: called after a commit that changed these results ----------------

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) { addListener(listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { addListener(listener); }
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) { removeListener(listener); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { removeListener(listener); }

    public void removeAllChangeListeners() {
        realm.check();
        listeners.clear();
        realm.listen(this, false);
    }

    private synchronized void addListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("listener is null");
        realm.check();
        if (listeners.isEmpty()) lastSeen = snapshot();
        if (!listeners.contains(listener)) listeners.add(listener);
        realm.listen(this, true);
    }

    private void removeListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("listener is null");
        realm.check();
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.listen(this, false);
    }

    /** After a commit: the notification to deliver, or null when these results did not change. */
    @SuppressWarnings("unchecked")
    Runnable changeNotice(Set<Object> modified) {
        List<E> before, now;
        synchronized (this) {
            if (listeners.isEmpty()) return null;
            before = lastSeen == null ? Collections.emptyList() : lastSeen;
            lastSeen = now = snapshot();
        }
        ChangeSet cs = new ChangeSet(before, now, modified);
        if (cs.deletions.length + cs.insertions.length + cs.changes.length == 0) return null;
        return () -> {
            for (Object l : listeners) {
                if (l instanceof RealmChangeListener) ((RealmChangeListener<RealmResults<E>>) l).onChange(this);
                else ((OrderedRealmCollectionChangeListener<RealmResults<E>>) l).onChange(this, cs);
            }
        };
    }

    /** Deletions index the old content; insertions and changes index the new one. */
    static final class ChangeSet implements OrderedCollectionChangeSet {
        final int[] deletions, insertions, changes;

        ChangeSet(List<?> before, List<?> now, Set<Object> modified) {
            Map<Object, Integer> old = new IdentityHashMap<>(), cur = new IdentityHashMap<>();
            for (int i = 0; i < before.size(); i++) old.put(before.get(i), i);
            for (int i = 0; i < now.size(); i++) cur.put(now.get(i), i);
            List<Integer> del = new ArrayList<>(), ins = new ArrayList<>(), chg = new ArrayList<>();
            for (int i = 0; i < before.size(); i++) if (!cur.containsKey(before.get(i))) del.add(i);
            // An object that stays in the results is reported as changed whenever a different
            // object held its index before, so an insertion or deletion ahead of it marks it
            // changed; Realm marks only objects whose own fields or links changed, and reports a
            // move as a deletion plus an insertion.
            for (int i = 0; i < now.size(); i++) {
                Object o = now.get(i);
                if (!old.containsKey(o)) ins.add(i);
                else if (Store.touched(o, modified) || (i < before.size() && before.get(i) != o)) chg.add(i);
            }
            deletions = del.stream().mapToInt(Integer::intValue).toArray();
            insertions = ins.stream().mapToInt(Integer::intValue).toArray();
            changes = chg.stream().mapToInt(Integer::intValue).toArray();
        }

        @Override public int[] getDeletions() { return deletions.clone(); }
        @Override public int[] getInsertions() { return insertions.clone(); }
        @Override public int[] getChanges() { return changes.clone(); }
    }
}
