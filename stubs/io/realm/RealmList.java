// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list field of a model. Unmanaged it is a plain list. Once its owner is stored it is managed:
 * it is read on threads with an open Realm, changed only inside a write transaction, and model
 * objects added to it are stored too (upserted by primary key).
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<E> items = new CopyOnWriteArrayList<>(); // readers on other threads never see a half-made change
    private Store store;
    Object owner;
    private Class<?> elementType;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) throw new IllegalArgumentException("objects is null");
        for (E o : objects) items.add(o);
    }

    static <T> RealmList<T> copyOf(RealmList<T> other) {
        RealmList<T> l = new RealmList<>();
        l.items.addAll(other.items);
        return l;
    }

    void attach(Store store, Object owner, Class<?> elementType) {
        this.store = store;
        this.owner = owner;
        this.elementType = elementType;
    }

    private void read() { if (store != null) store.local(); }

    /** Checks a change of a managed list: right thread, in a transaction, owner still stored. */
    private void mutate() {
        modCount++;
        if (store == null) return;
        store.checkWriting();
        if (!store.holds(owner)) throw new IllegalStateException("The object holding this list was deleted.");
        store.version++;
    }

    /** Stores a model element added to a managed list; returns the stored object. */
    @SuppressWarnings("unchecked")
    private E adopt(E element) {
        if (store == null) return element;
        if (element == null && modelType() != null) throw new IllegalArgumentException("A list of model objects cannot hold null.");
        return element instanceof RealmModel ? (E) store.upsert(element, true, false, new IdentityHashMap<>()) : element;
    }

    @Override public E get(int location) { read(); return items.get(location); }
    @Override public int size() { read(); return items.size(); }
    @Override public void add(int location, E element) { mutate(); items.add(location, adopt(element)); }
    @Override public E set(int location, E element) { mutate(); return items.set(location, adopt(element)); }
    @Override public E remove(int location) { mutate(); return items.remove(location); }
    @Override public void clear() { mutate(); items.clear(); }
    @Override public E first() { return edge(true, null, true); }
    @Override public E first(E defaultValue) { return edge(true, defaultValue, false); }
    @Override public E last() { return edge(false, null, true); }
    @Override public E last(E defaultValue) { return edge(false, defaultValue, false); }

    private E edge(boolean first, E defaultValue, boolean required) {
        if (size() == 0 && required) throw new IndexOutOfBoundsException("The list is empty.");
        return items.isEmpty() ? defaultValue : items.get(first ? 0 : items.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Class<E> modelType() {
        return elementType != null && RealmModel.class.isAssignableFrom(elementType) ? (Class<E>) elementType : null;
    }

    /** Live results over this managed list's elements. */
    private RealmResults<E> results(Comparator<Object> order) {
        if (store == null) throw new UnsupportedOperationException("Only a managed RealmList supports this.");
        return new RealmResults<>(store.local(), modelType(), () -> new ArrayList<>(items), null, order);
    }

    @Override public RealmResults<E> sort(String field) { return sort(new String[]{field}, new Sort[]{Sort.ASCENDING}); }
    @Override public RealmResults<E> sort(String field, Sort order) { return sort(new String[]{field}, new Sort[]{order}); }

    @Override
    public RealmResults<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    /** Live results holding this (managed) list's elements in the given order. */
    @Override
    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        if (store == null) throw new UnsupportedOperationException("Only a managed RealmList supports this.");
        return results(RealmQuery.comparator(modelType(), fields, orders));
    }

    /** A query over this (managed) list's elements. */
    @Override
    public RealmQuery<E> where() {
        RealmResults<E> all = results(null);
        return new RealmQuery<>(all.realm, modelType(), all::snapshot);
    }

    /**
     * An empty unmanaged list returns false from these three, whereas Realm's RealmList throws
     * UnsupportedOperationException for any unmanaged list; a non-empty unmanaged one throws here
     * too, from results().
     */
    @Override public boolean deleteFirstFromRealm() { return size() > 0 && delete(items.subList(0, 1)); }
    @Override public boolean deleteLastFromRealm() { return size() > 0 && delete(items.subList(items.size() - 1, items.size())); }
    @Override public boolean deleteAllFromRealm() { return size() > 0 && delete(items); }

    private boolean delete(List<E> victims) {
        results(null).realm.checkWrite();
        store.delete(new ArrayList<>(victims));
        return true;
    }

    /** True when unmanaged, or when the owner is still stored and its Realm open. */
    @Override public boolean isValid() { return store == null || (store.holds(owner) && store.openCount() > 0); }
    @Override public boolean isManaged() { return store != null; }
}
