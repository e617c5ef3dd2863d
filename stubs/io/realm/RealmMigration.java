// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

/** Called when a store of an older schema version is opened with a newer configuration. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
