// Stand-in for the Firebase Realtime Database SDK (not served here). TIMESTAMP, anywhere in a
// written value, is replaced by System.currentTimeMillis() when the write is applied.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
