// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query on one model class. Conditions are joined by "and"; or() starts another group, so
 * a.b.or().c means (a and b) or c. Field values are read from the stored instances by field name.
 */
public class RealmQuery<E extends RealmObject> {
    final Class<E> clazz;
    private final Realm realm;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field f = field(fieldName, "string");
        return add(o -> Objects.equals(Store.get(f, o), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field f = field(fieldName, "integer");
        return add(o -> {
            Object v = Store.get(f, o);
            return v == null || value == null ? v == value : ((Number) v).longValue() == value;
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field f = field(fieldName, "boolean");
        return add(o -> Objects.equals(Store.get(f, o), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        Field f = field(fieldName, "boolean");
        return add(o -> !Objects.equals(Store.get(f, o), value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field f = field(fieldName, "string");
        boolean insensitive = casing == Case.INSENSITIVE;
        String needle = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(o -> {
            String v = (String) Store.get(f, o);
            return v != null && (insensitive ? v.toLowerCase(Locale.ROOT) : v).contains(needle);
        });
    }

    /** Realm's rule: only "" is empty, a null string is not. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        Field f = field(fieldName, "string");
        return add(o -> !"".equals(Store.get(f, o)));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = field(fieldName, null);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    /** A live result: it runs the query again whenever the store changed. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, this);
    }

    /** The first match in the query's order, or null. */
    public E findFirst() {
        realm.checkOpen();
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The largest value of a numeric field among the matches (Long or Double), or null when none. */
    public Number max(String fieldName) {
        Field f = field(fieldName, null);
        boolean integral = Store.kind(f.getType()).equals("integer");
        if (!integral && !Store.kind(f.getType()).equals("float")) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch - not a number.");
        }
        Number max = null;
        for (E o : matches()) {
            Number v = (Number) Store.get(f, o);
            if (v != null && (max == null || (integral ? v.longValue() > max.longValue() : v.doubleValue() > max.doubleValue()))) {
                max = integral ? (Number) v.longValue() : (Number) v.doubleValue();
            }
        }
        return max;
    }

    /** The matches now, sorted and limited. */
    List<E> run() {
        List<E> out = matches();
        if (sortField != null) {
            Comparator<Object> values = (a, b) -> {
                int c = a instanceof String ? ((String) a).compareToIgnoreCase((String) b) : 0;
                return c != 0 ? c : compare(a, b);
            };
            Comparator<E> order = Comparator.comparing(o -> Store.get(sortField, o), Comparator.nullsFirst(values));
            out.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    private List<E> matches() {
        List<E> out = new ArrayList<>();
        synchronized (Store.LOCK) {
            for (RealmObject o : Store.table(clazz).rows) {
                if (groups.stream().anyMatch(g -> g.stream().allMatch(p -> p.test(o)))) out.add(clazz.cast(o));
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    /** The model field, checked against the kind of value the condition compares it with. */
    private Field field(String fieldName, String kind) {
        Field f = Store.field(clazz, fieldName);
        if (kind != null && !kind.equals(Store.kind(f.getType()))) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was "
                    + Store.kind(f.getType()).toUpperCase(Locale.ROOT) + ", expected " + kind.toUpperCase(Locale.ROOT) + ".");
        }
        return f;
    }
}
