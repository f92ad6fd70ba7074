// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm.exceptions;

/** Thrown when a stored schema does not match the model classes (never by this stand-in). */
public class RealmMigrationNeededException extends RuntimeException {
}
