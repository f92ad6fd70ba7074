// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.util.List;

/** A list of stored objects (RealmResults, RealmList). */
public interface OrderedRealmCollection<E> extends List<E> {
    E first();
    E first(E defaultValue);
    E last();
    E last(E defaultValue);
    RealmResults<E> sort(String fieldName);
    RealmResults<E> sort(String fieldName, Sort sortOrder);
    RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2);
    RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders);
    RealmQuery<E> where();
    boolean deleteFirstFromRealm();
    boolean deleteLastFromRealm();
    boolean deleteAllFromRealm();
    boolean isValid();
    boolean isManaged();
}
