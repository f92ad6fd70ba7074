// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.io.File;

/** Where a Realm lives. Instances with the same path share one in-memory store. */
public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;

    private RealmConfiguration(Builder b) {
        path = new File(b.directory, b.name).getAbsolutePath();
    }

    public String getPath() { return path; }

    /**
     * No setters here, unlike Realm's Builder; name and directory stay fixed.
     */
    public static class Builder {
        private final File directory = Realm.filesDir(); // of the context given to Realm.init
        private final String name = DEFAULT_REALM_NAME;

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
