// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import android.content.Context;

import java.io.File;

/** Where the store lives (default.realm in the app's files dir), its schema version and migration. */
public class RealmConfiguration {
    static final String DEFAULT_NAME = "default.realm";

    final File directory;
    final long schemaVersion;
    final RealmMigration migration;
    /** False only for the configuration Realm.init sets, which opens the file at whatever version it has. */
    final boolean versioned;

    RealmConfiguration(File directory, long schemaVersion, RealmMigration migration, boolean versioned) {
        this.directory = directory;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
        this.versioned = versioned;
    }

    File file() {
        return new File(directory, DEFAULT_NAME);
    }

    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            Context context = Realm.applicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, schemaVersion, migration, true);
        }
    }
}
