// Stand-in for the Firebase Realtime Database SDK (not served here). The in-memory database
// never cancels a listener itself; the class exists for callers' onCancelled handlers.
package com.google.firebase.database;

/**
 * Firebase's DatabaseError also has getCode, getMessage and getDetails; this one has neither.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
