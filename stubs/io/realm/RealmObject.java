// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.util.Collections;

/**
 * Base class of stored models. An object becomes managed when it is stored (copyToRealm and
 * friends store the object itself); before that it is a plain, unmanaged object.
 */
public abstract class RealmObject implements RealmModel {
    transient Store realmStore;
    transient boolean realmRemoved;

    public final boolean isValid() { return isValid(this); }
    public final boolean isManaged() { return isManaged(this); }
    public final void deleteFromRealm() { deleteFromRealm(this); }

    /** True for unmanaged objects, and for stored ones not deleted while their Realm is open. */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (!(object instanceof RealmObject)) return object != null;
        RealmObject o = (RealmObject) object;
        return o.realmStore == null || (!o.realmRemoved && o.realmStore.openCount() > 0);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).realmStore != null;
    }

    /** Removes the object from the store and from the lists holding it; links to it become null. */
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!isManaged(object)) throw new IllegalArgumentException("Only stored objects can be deleted.");
        RealmObject o = (RealmObject) object;
        o.realmStore.checkWriting();
        if (!o.realmStore.holds(o)) throw new IllegalStateException("The object was deleted already.");
        o.realmStore.delete(Collections.singletonList(o));
    }
}
