// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Sort order. */
public enum Sort {
    ASCENDING, DESCENDING
}
