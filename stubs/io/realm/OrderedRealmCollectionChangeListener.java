// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Called after a commit that changed the observed collection, with what changed. */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
