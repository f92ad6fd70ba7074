// Stand-in for the Firebase Realtime Database SDK (not served here): entry point to an
// in-memory database. Each FirebaseApp.initializeApp(Context) starts an empty one; this object
// and every reference act on the current default app's database.
package com.google.firebase.database;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    /** path is slash-separated; ".info/connected" reads the connection flag. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Values.parsePath(path));
    }

    /** Accepts the URL a reference's toString() gives (or any URL: only its path is used). */
    public DatabaseReference getReferenceFromUrl(String url) {
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String path = scheme < 0 ? rest : (slash < 0 ? "" : rest.substring(slash));
        List<String> segments = new ArrayList<>();
        try {
            for (String s : path.split("/")) if (!s.isEmpty()) segments.add(URLDecoder.decode(s, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return getReference().child(segments);
    }

    /** Sets .info/connected to false and applies the writes registered through onDisconnect(). */
    public void goOffline() {
        Repo.current().setConnected(false);
    }
}
