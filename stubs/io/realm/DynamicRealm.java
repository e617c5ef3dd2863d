// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

/** The store as a migration sees it: classes and fields by name. */
public class DynamicRealm {
    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
