// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Called after a commit that changed the observed collection. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
