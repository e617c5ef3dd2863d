// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** One stored class inside a migration: its fields, primary key and rows. */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Store.Table table;

    RealmObjectSchema(Store.Table table) {
        this.table = table;
    }

    /** Adds the field to the class and to every row, as null (boxed types, String) or 0/false. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (table.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        table.fields.put(fieldName, fieldType.getName());
        Object initial = Store.convert(null, fieldType);
        for (Map<String, Object> row : table.raw) row.put(fieldName, initial);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!table.fields.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        table.fields.remove(fieldName);
        if (fieldName.equals(table.primaryKey)) table.primaryKey = null;
        for (Map<String, Object> row : table.raw) row.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!table.fields.containsKey(currentFieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + currentFieldName);
        }
        if (table.fields.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newFieldName);
        }
        Map<String, String> fields = new LinkedHashMap<>(table.fields);
        table.fields.clear();
        fields.forEach((name, type) -> table.fields.put(name.equals(currentFieldName) ? newFieldName : name, type));
        if (currentFieldName.equals(table.primaryKey)) table.primaryKey = newFieldName;
        for (Map<String, Object> row : table.raw) row.put(newFieldName, row.remove(currentFieldName));
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (table.primaryKey == null) {
            throw new IllegalStateException(table.name + " doesn't have a primary key.");
        }
        table.primaryKey = null;
        return this;
    }

    /** Runs the function on every row of the class. */
    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : table.raw) function.apply(new DynamicRealmObject(table, row));
        return this;
    }
}
