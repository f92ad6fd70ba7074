// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.io.File;

/** Where a Realm lives. Instances with the same path share one in-memory store. */
public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;
    private final long schemaVersion;
    private final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder b) {
        path = new File(b.directory, b.name).getAbsolutePath();
        schemaVersion = b.schemaVersion;
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
    }

    public String getPath() { return path; }
    public long getSchemaVersion() { return schemaVersion; }
    public boolean shouldDeleteRealmIfMigrationNeeded() { return deleteIfMigrationNeeded; }

    public static class Builder {
        private final File directory = Realm.filesDir(); // of the context given to Realm.init
        private String name = DEFAULT_REALM_NAME;
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("The file name must not be empty.");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long version) {
            if (version < 0) throw new IllegalArgumentException("Negative schema version: " + version);
            schemaVersion = version;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() { deleteIfMigrationNeeded = true; return this; }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
