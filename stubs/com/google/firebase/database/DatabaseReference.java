// Stand-in for the Firebase Realtime Database SDK (not served here): a location in the
// in-memory tree. A reference holds only its path and always acts on the current default app's
// database, so references kept in static fields stay usable after a new FirebaseApp.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    static final String URL_BASE = "https://local-database.invalid";

    DatabaseReference(List<String> path) {
        super(path);
    }

    DatabaseReference child(List<String> segments) {
        List<String> p = new ArrayList<>(path);
        p.addAll(segments);
        return new DatabaseReference(p);
    }

    /** A location under this one; the path may have several segments ("a/b/c"). */
    public DatabaseReference child(String pathString) {
        return child(Values.parsePath(pathString));
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(Collections.singletonList(PushIds.next()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    /** Writes value (bean, Map, List, String, number, Boolean, enum; null deletes). */
    public Task<Void> setValue(Object value) {
        // The returned Task is already complete; Firebase's completes only once the server
        // confirms the write.
        return Repo.current().write(path, Collections.singletonMap(Collections.emptyList(), Values.toTree(value)));
    }

    /** Writes each value at its (possibly multi-segment) relative path; null deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return Repo.current().write(path, relativeWrites(update));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    static Map<List<String>, Object> relativeWrites(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Values.parsePath(e.getKey()), Values.toTree(e.getValue()));
        }
        return writes;
    }

    @Override
    public String toString() {
        // Firebase prints the database's own URL; here every reference starts with URL_BASE, which
        // getReferenceFromUrl accepts because it reads only the path.
        StringBuilder b = new StringBuilder(URL_BASE);
        try {
            for (String s : path) b.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** 20-character keys: 8 characters of time, then 12 random ones (incremented within a ms). */
    private static final class PushIds {
        private static final String ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final Random RANDOM = new Random();
        private static final int[] tail = new int[12];
        private static long lastTime = -1;

        static synchronized String next() {
            long now = Math.max(System.currentTimeMillis(), lastTime);
            if (now == lastTime) {
                int i = tail.length - 1;
                while (i >= 0 && tail[i] == ALPHABET.length() - 1) tail[i--] = 0;
                if (i < 0) {
                    now++; // all 12 characters overflowed: move on to the next millisecond
                } else {
                    tail[i]++;
                }
            }
            if (now != lastTime) {
                for (int i = 0; i < tail.length; i++) tail[i] = RANDOM.nextInt(ALPHABET.length());
            }
            lastTime = now;
            char[] out = new char[20];
            long t = now;
            for (int i = 7; i >= 0; i--) {
                out[i] = ALPHABET.charAt((int) (t % 64));
                t /= 64;
            }
            for (int i = 0; i < 12; i++) out[8 + i] = ALPHABET.charAt(tail[i]);
            return new String(out);
        }
    }
}
