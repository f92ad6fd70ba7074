// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Case sensitivity of string conditions. */
public enum Case {
    SENSITIVE, INSENSITIVE
}
