// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import java.util.Map;

/** One stored row inside a migration, read and written by field name. */
public class DynamicRealmObject {
    private final Store.Table table;
    private final Map<String, Object> row;

    DynamicRealmObject(Store.Table table, Map<String, Object> row) {
        this.table = table;
        this.row = row;
    }

    public String getString(String fieldName) {
        if (type(fieldName) != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String");
        }
        return (String) row.get(fieldName);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value);
    }

    private Class<?> type(String fieldName) {
        String type = table.fields.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field not found in '" + table.name + "': " + fieldName);
        }
        return Store.typeOf(type);
    }

    private void set(String fieldName, Object value) {
        Class<?> type = type(fieldName);
        if (value != null && !Store.kind(value.getClass()).equals(Store.kind(type))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not of type " + value.getClass().getSimpleName());
        }
        row.put(fieldName, Store.convert(value, type));
    }
}
