// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

/**
 * Base class of the stored models. A model needs a public no-arg constructor; its non-static,
 * non-transient fields are stored, by field name.
 */
public abstract class RealmObject {
    /** The table holding this instance; null while unmanaged or after it was deleted. */
    transient Store.Table realmTable;

    /** Deletes this stored object; only inside a transaction. */
    public final void deleteFromRealm() {
        if (realmTable == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Store.checkInTransaction();
        Store.removeAll(java.util.Collections.singletonList(this));
    }
}
