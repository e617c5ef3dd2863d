// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

/** The stored classes, by stored name. Used inside a migration. */
public class RealmSchema {
    RealmSchema() {
    }

    /** The class of that stored name, or null when the store has none. */
    public RealmObjectSchema get(String className) {
        Store.Table table = Store.tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }

    public RealmObjectSchema create(String className) {
        if (Store.tables.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        Store.Table table = new Store.Table(className);
        Store.tables.put(className, table);
        return new RealmObjectSchema(table);
    }
}
