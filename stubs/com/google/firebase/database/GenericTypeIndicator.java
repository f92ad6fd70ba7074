// Stand-in for the Firebase Realtime Database SDK (not served here). Subclass it anonymously,
// e.g. new GenericTypeIndicator<Map<String, User>>() {}, to read a generic type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
