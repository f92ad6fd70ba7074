// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm.exceptions;

/** Thrown when a stored schema does not match the model classes (never by this stand-in). */
public class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() { return canonicalRealmPath; }
}
