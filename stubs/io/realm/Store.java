// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.RealmClass;

/**
 * The open store: its classes by stored name, kept in the configured file as JSON:
 * {"schemaVersion": 8, "classes": {"Orders": {"fields": {"pedido": "int", ...},
 * "primaryKey": null, "rows": [{"pedido": 1, ...}, ...]}, ...}}. Field types are Java type names
 * ("int", "java.lang.String", "java.lang.Integer", ...); schemaVersion -1 means not yet versioned.
 * A class keeps its rows as field maps until its model class is first used; from then on its rows
 * are the model instances themselves, so setters change the stored data.
 */
final class Store {
    /** Held from beginTransaction to commitTransaction: one writer at a time. */
    static final ReentrantLock WRITE = new ReentrantLock();
    /** Guards the tables and their row lists, so reads on other threads see whole lists. */
    static final Object LOCK = new Object();
    /** Bumped on every change; RealmResults run their query again when it moved. */
    static volatile long version;
    static volatile File file;
    static volatile List<Object> stamp;
    static volatile long schemaVersion = -1;
    static Map<String, Table> tables = new LinkedHashMap<>();

    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put(int.class, 0);
        DEFAULTS.put(long.class, 0L);
        DEFAULTS.put(short.class, (short) 0);
        DEFAULTS.put(byte.class, (byte) 0);
        DEFAULTS.put(double.class, 0d);
        DEFAULTS.put(float.class, 0f);
        DEFAULTS.put(boolean.class, false);
        DEFAULTS.put(char.class, '\0');
    }

    static final class Table {
        final String name;
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        String primaryKey;
        List<Map<String, Object>> raw = new ArrayList<>();
        Class<?> model;
        List<Field> modelFields;
        List<RealmObject> rows;
        /** The rows and their values at the last commit, to put back on a cancelled transaction. */
        List<RealmObject> committed = new ArrayList<>();
        JsonArray saved = new JsonArray();

        Table(String name) {
            this.name = name;
        }
    }

    private Store() {
    }

    // ---- opening ----

    /** Makes the configuration's file the open store, reading it when it is new or was replaced. */
    static void open(RealmConfiguration config) {
        File f = config.file();
        // An unversioned configuration (the one Realm.init sets) passes here at whatever schema
        // version the file has, unlike Realm, whose default configuration has schema version 0 and
        // throws when the file was written at a higher one.
        if (f.equals(file) && Objects.equals(stamp(f), stamp)
                && (!config.versioned || schemaVersion == config.schemaVersion)) return;
        // Inside this thread's own transaction or migration the open store stays as it is.
        if (WRITE.isHeldByCurrentThread()) return;
        WRITE.lock();
        try {
            if (!f.equals(file) || !Objects.equals(stamp(f), stamp)) load(f);
            if (!config.versioned || schemaVersion == config.schemaVersion) return;
            if (schemaVersion > config.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + schemaVersion + ".");
            }
            if (schemaVersion >= 0) {
                // A missing migration ends in an IllegalStateException in this stub, unlike Realm,
                // which throws its own RealmMigrationNeededException when the stored schema
                // version is older and no migration is set.
                if (config.migration == null) {
                    throw new IllegalStateException("Migration is required: the store has schema version "
                            + schemaVersion + ", the configuration " + config.schemaVersion + ".");
                }
                synchronized (LOCK) {
                    for (Table t : tables.values()) unbind(t);
                    try {
                        config.migration.migrate(new DynamicRealm(), schemaVersion, config.schemaVersion);
                    } catch (RuntimeException | Error e) {
                        file = null; // read the file again next time
                        throw e;
                    }
                }
            }
            schemaVersion = config.schemaVersion;
            save();
        } finally {
            WRITE.unlock();
        }
    }

    private static void load(File f) {
        Map<String, Table> loaded = new LinkedHashMap<>();
        long storedVersion = -1;
        if (f.exists()) {
            JsonObject root;
            try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                root = new JsonParser().parse(in).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read the Realm file " + f + ": " + e, e);
            }
            if (root.has("schemaVersion")) storedVersion = root.get("schemaVersion").getAsLong();
            JsonObject classes = root.has("classes") ? root.getAsJsonObject("classes") : new JsonObject();
            for (Map.Entry<String, JsonElement> c : classes.entrySet()) {
                JsonObject cls = c.getValue().getAsJsonObject();
                Table t = new Table(c.getKey());
                if (cls.has("fields")) {
                    for (Map.Entry<String, JsonElement> fe : cls.getAsJsonObject("fields").entrySet()) {
                        t.fields.put(fe.getKey(), fe.getValue().getAsString());
                    }
                }
                JsonElement pk = cls.get("primaryKey");
                t.primaryKey = pk == null || pk.isJsonNull() ? null : pk.getAsString();
                if (cls.has("rows")) t.saved = cls.getAsJsonArray("rows");
                for (JsonElement r : t.saved) {
                    JsonObject row = r.getAsJsonObject();
                    Map<String, Object> values = new LinkedHashMap<>();
                    t.fields.forEach((name, type) -> values.put(name, fromJson(row.get(name), typeOf(type))));
                    t.raw.add(values);
                }
                loaded.put(t.name, t);
            }
        }
        synchronized (LOCK) {
            tables = loaded;
        }
        schemaVersion = storedVersion;
        file = f;
        stamp = stamp(f);
        version++;
    }

    private static List<Object> stamp(File f) {
        try {
            BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
            return Arrays.asList(a.fileKey(), a.lastModifiedTime(), a.size());
        } catch (IOException e) {
            return null;
        }
    }

    // ---- writing ----

    /** Writes the store to its file and returns the names of the classes whose rows changed. */
    static Set<String> save() {
        Set<String> changed = new HashSet<>();
        write(file, snapshot(changed));
        stamp = stamp(file);
        version++;
        return changed;
    }

    /** Writes the current data to another file, which must not exist yet. */
    static void writeCopy(File destination) {
        if (destination.exists()) {
            throw new IllegalArgumentException("File at path '" + destination + "' already exists.");
        }
        write(destination, snapshot(null));
    }

    /** The store as JSON. With a set given, this is a commit: the changed classes go in the set. */
    private static JsonObject snapshot(Set<String> changed) {
        JsonObject classes = new JsonObject();
        synchronized (LOCK) {
            for (Table t : tables.values()) {
                JsonArray rows = new JsonArray();
                if (t.rows != null) {
                    for (RealmObject o : t.rows) rows.add(toJson(o, t));
                } else {
                    for (Map<String, Object> r : t.raw) {
                        JsonObject row = new JsonObject();
                        r.forEach((name, value) -> row.add(name, toJson(value)));
                        rows.add(row);
                    }
                }
                if (changed != null) {
                    if (!rows.equals(t.saved)) changed.add(t.name);
                    t.saved = rows;
                    if (t.rows != null) t.committed = new ArrayList<>(t.rows);
                }
                JsonObject fields = new JsonObject();
                t.fields.forEach(fields::addProperty);
                JsonObject cls = new JsonObject();
                cls.add("fields", fields);
                cls.addProperty("primaryKey", t.primaryKey);
                cls.add("rows", rows);
                classes.add(t.name, cls);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        root.add("classes", classes);
        return root;
    }

    private static void write(File f, JsonObject root) {
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            out.write(root.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the Realm file " + f + ": " + e, e);
        }
        try {
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the Realm file " + f + ": " + e, e);
        }
    }

    /** Puts back the rows and values of the last commit (a cancelled transaction). */
    static void cancel() {
        synchronized (LOCK) {
            for (Table t : tables.values()) {
                if (t.rows == null) continue;
                for (RealmObject o : t.rows) o.realmTable = null;
                t.rows = new ArrayList<>(t.committed);
                for (int i = 0; i < t.rows.size(); i++) {
                    RealmObject o = t.rows.get(i);
                    o.realmTable = t;
                    JsonObject row = t.saved.get(i).getAsJsonObject();
                    for (Field f : t.modelFields) set(f, o, fromJson(row.get(f.getName()), f.getType()));
                }
            }
        }
        version++;
    }

    // ---- classes and rows ----

    /** The table of a model class, turning its stored rows into instances of it on first use. */
    static Table table(Class<?> model) {
        synchronized (LOCK) {
            String name = storedName(model);
            Table t = tables.get(name);
            if (t == null) tables.put(name, t = new Table(name));
            if (t.model == model) return t;
            unbind(t);
            List<Field> fields = fields(model);
            t.rows = new ArrayList<>();
            for (Map<String, Object> values : t.raw) {
                RealmObject o = newInstance(model);
                for (Field f : fields) set(f, o, convert(values.get(f.getName()), f.getType()));
                o.realmTable = t;
                t.rows.add(o);
            }
            t.raw = null;
            t.model = model;
            t.modelFields = fields;
            t.fields.clear();
            for (Field f : fields) t.fields.put(f.getName(), f.getType().getName());
            t.committed = new ArrayList<>(t.rows);
            return t;
        }
    }

    /** Back from instances to field maps (before a migration). */
    private static void unbind(Table t) {
        if (t.rows == null) return;
        t.raw = new ArrayList<>();
        for (RealmObject o : t.rows) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Field f : t.modelFields) values.put(f.getName(), get(f, o));
            t.raw.add(values);
            o.realmTable = null;
        }
        t.rows = null;
        t.model = null;
        t.modelFields = null;
    }

    /** Stores a copy of an unmanaged object and returns the copy. */
    static <E extends RealmObject> E insert(E object) {
        synchronized (LOCK) {
            Table t = table(object.getClass());
            if (object.realmTable == t) return object;
            @SuppressWarnings("unchecked")
            E copy = (E) newInstance(object.getClass());
            for (Field f : t.modelFields) set(f, copy, get(f, object));
            copy.realmTable = t;
            // No primary key is checked before the copy is added: an object whose key matches a
            // stored row becomes one more row, unlike Realm, whose copyToRealm throws on a
            // duplicate primary key.
            t.rows.add(copy);
            version++;
            return copy;
        }
    }

    static void removeAll(Collection<? extends RealmObject> objects) {
        synchronized (LOCK) {
            Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RealmObject o : objects) {
                if (o.realmTable == null || tables.get(o.realmTable.name) != o.realmTable) {
                    throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
                }
                gone.add(o);
            }
            Set<Table> touched = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RealmObject o : gone) touched.add(o.realmTable);
            for (Table t : touched) t.rows.removeIf(gone::contains);
            for (RealmObject o : gone) o.realmTable = null;
            version++;
        }
    }

    static void clear(Class<?> model) {
        synchronized (LOCK) {
            Table t = table(model);
            for (RealmObject o : t.rows) o.realmTable = null;
            t.rows = new ArrayList<>();
            version++;
        }
    }

    static void checkInTransaction() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static String storedName(Class<?> model) {
        RealmClass a = model.getAnnotation(RealmClass.class);
        return a != null && !a.name().isEmpty() ? a.name() : model.getSimpleName();
    }

    /** The stored fields of a model class: its own and inherited ones, not static or transient. */
    static List<Field> fields(Class<?> model) {
        return FIELDS.computeIfAbsent(model, m -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = m; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only static, transient and synthetic fields are skipped, so a field marked
                    // @Ignore is still stored in this stub, unlike Realm, which leaves such fields
                    // out of the schema.
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    static Field field(Class<?> model, String name) {
        for (Field f : fields(model)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + storedName(model) + "'.");
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, convert(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> model) {
        try {
            return (RealmObject) model.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + model.getName() + " needs a public no-arg constructor.", e);
        }
    }

    // ---- values ----

    /** "string", "integer", "float", "boolean" or "other": the kinds a query or a setter must match. */
    static String kind(Class<?> type) {
        if (type == String.class) return "string";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) return "integer";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "float";
        if (type == boolean.class || type == Boolean.class) return "boolean";
        return "other";
    }

    static Class<?> typeOf(String name) {
        for (Class<?> primitive : DEFAULTS.keySet()) if (primitive.getName().equals(name)) return primitive;
        try {
            return Class.forName(name.contains(".") ? name : "java.lang." + name);
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    /** The value as the given type: numbers converted, null as the type's default. */
    static Object convert(Object value, Class<?> type) {
        if (value == null) return DEFAULTS.get(type);
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        return value;
    }

    private static JsonObject toJson(RealmObject o, Table t) {
        JsonObject row = new JsonObject();
        for (Field f : t.modelFields) row.add(f.getName(), toJson(get(f, o)));
        return row;
    }

    private static JsonElement toJson(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof String) return new JsonPrimitive((String) value);
        return GSON.toJsonTree(value);
    }

    private static Object fromJson(JsonElement e, Class<?> type) {
        if (e == null || e.isJsonNull()) return convert(null, type);
        if (type == String.class) return e.getAsString();
        if (type == boolean.class || type == Boolean.class) return e.getAsBoolean();
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) return convert(type == Object.class ? (Object) p.getAsDouble() : p.getAsNumber(), type);
            return p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
        }
        return GSON.fromJson(e, type);
    }
}
