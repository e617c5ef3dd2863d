// Stands in for the tables of the company's SQL Server and web APIs: the rows both stand-in
// servers read and write, seeded from the class path resource /stubserver/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory tables (name -> rows, each row column -> value) shared by SqlServerStub and
 * ApiServerStub. Callers that read or change rows synchronize on this object.
 */
public class StubData {

    private static final StubData SHARED = new StubData();

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** Port of the running SqlServerStub (0 when none), for the connection data of the API. */
    volatile int sqlPort;

    private StubData() {
        reset();
    }

    public static StubData get() {
        return SHARED;
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        try (Reader reader = new InputStreamReader(StubData.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            Map<String, Object> seed = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> entry : seed.entrySet()) {
                if (!(entry.getValue() instanceof List)) continue;
                List<Map<String, Object>> rows = table(entry.getKey());
                for (Object row : (List<?>) entry.getValue()) rows.add(row((Map<?, ?>) row));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("No se pudo leer /stubserver/seed.json", ex);
        }
    }

    /** A row read by Gson, whose numbers are all doubles: whole numbers become ints. */
    static Map<String, Object> row(Map<?, ?> json) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<?, ?> col : json.entrySet()) {
            Object v = col.getValue();
            if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < Integer.MAX_VALUE) {
                v = ((Double) v).intValue();
            }
            row.put((String) col.getKey(), v);
        }
        return row;
    }

    /** The live rows of a table (an empty table when it does not exist yet). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose column equals the value (numbers compared by value). */
    public synchronized List<Map<String, Object>> rows(String name, String column, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(name)) {
            if (same(row.get(column), value)) found.add(row);
        }
        return found;
    }

    /** The highest value of an int column plus one (1 for an empty table). */
    public synchronized int nextId(String name, String column) {
        int max = 0;
        for (Map<String, Object> row : table(name)) max = Math.max(max, toInt(row.get(column)));
        return max + 1;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : String.valueOf(a).equals(String.valueOf(b));
    }

    static int toInt(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        if (v == null || v.toString().trim().isEmpty()) return 0;
        return (int) Double.parseDouble(v.toString().trim());
    }

    static double toDouble(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        if (v == null || v.toString().trim().isEmpty()) return 0;
        return Double.parseDouble(v.toString().trim());
    }
}
