package app.chat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/** The server's top-level nodes. */
public final class DatabasePaths {
    private static final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** users/{uid}: each user's profile. */
    public static final DatabaseReference usersRef = root.child("users");
    /** uidByPhone/{number}: the uid registered with a phone number. */
    public static final DatabaseReference uidByPhone = root.child("uidByPhone");

    private DatabasePaths() {
    }
}
