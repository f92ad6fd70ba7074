// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm.exceptions;

/** Thrown when an object is created with a primary key value that is already stored. */
public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) { super(detailMessage); }
}
