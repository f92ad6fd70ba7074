// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Marker for classes that can be stored. */
public interface RealmModel {
}
