// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

import java.util.*;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions on the stored fields of one class, evaluated by reflection. Conditions are ANDed;
 * or() starts an alternative (AND binds tighter than OR); not() negates the next condition.
 * Field names are Java field names; dots follow links, and a path through a list matches when
 * any element matches. Unknown names and mismatched types throw IllegalArgumentException.
 */
public class RealmQuery<E> {
    private enum Kind { STRING, INTEGER, BOOLEAN, FLOAT, DATE, OBJECT, LIST, OTHER }

    private final Realm realm;
    private final Class<E> type;
    private final Supplier<List<E>> base;
    private final List<List<Predicate<Object>>> ors = new ArrayList<>(Collections.singletonList(new ArrayList<>()));
    private boolean not;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> type, Supplier<List<E>> base) {
        this.realm = realm;
        this.type = type;
        this.base = base;
    }

    public boolean isValid() { return realm.refs > 0; }

    private static Kind kind(Class<?> t) {
        if (t == String.class) return Kind.STRING;
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == Integer.class
                || t == Long.class || t == Short.class || t == Byte.class) return Kind.INTEGER;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOLEAN;
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return Kind.FLOAT;
        if (Date.class.isAssignableFrom(t)) return Kind.DATE;
        if (RealmModel.class.isAssignableFrom(t)) return Kind.OBJECT;
        return RealmList.class.isAssignableFrom(t) ? Kind.LIST : Kind.OTHER;
    }

    private Store.Path path(String field, Kind... allowed) {
        realm.check();
        if (type == null) throw new IllegalArgumentException("Invalid field name: '" + field + "' (the list holds no model objects)");
        Store.Path p = Store.path(type, field);
        Kind k = kind(p.leaf());
        if (allowed.length > 0 && !Arrays.asList(allowed).contains(k))
            throw new IllegalArgumentException("Field '" + field + "': type mismatch. Was " + k + ", expected " + Arrays.toString(allowed) + ".");
        return p;
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        ors.get(ors.size() - 1).add(not ? p.negate() : p);
        not = false;
        return this;
    }

    /** Adds a condition true when any value reached by the path passes the test. */
    private RealmQuery<E> any(Store.Path p, Predicate<Object> test) {
        return add(o -> p.values(o).stream().anyMatch(test));
    }

    public RealmQuery<E> or() { realm.check(); ors.add(new ArrayList<>()); return this; }
    public RealmQuery<E> not() { realm.check(); not = true; return this; }

    // ---- conditions --------------------------------------------------------------------------

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a.equals(b);
    }

    /** Nulls first; numbers numerically; otherwise natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            boolean fa = a instanceof Double || a instanceof Float, fb = b instanceof Double || b instanceof Float;
            return fa || fb ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                    : Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : 0;
    }

    private RealmQuery<E> eq(String field, Object value, boolean equal) {
        Store.Path p = value == null ? path(field) : path(field, kind(value.getClass()));
        if (value == null && p.leaf().isPrimitive()) throw new IllegalArgumentException("Field '" + field + "' is not nullable.");
        return any(p, v -> same(v, value) == equal);
    }

    private RealmQuery<E> cmp(String field, long value, IntPredicate test) {
        return any(path(field, Kind.INTEGER, Kind.FLOAT), v -> v != null && test.test(compare(v, value)));
    }

    private static String fold(String s, Case c) { return s == null || c != Case.INSENSITIVE ? s : s.toLowerCase(Locale.ROOT); }

    /** mode: 0 equals, 1 contains, 2 begins with, 3 not equal. */
    private RealmQuery<E> text(String field, String value, Case c, int mode) {
        Store.Path p = path(field, Kind.STRING);
        if (value == null) return mode == 0 || mode == 3 ? eq(field, null, mode == 0) : any(p, v -> false);
        String want = fold(value, c);
        return any(p, v -> {
            String s = fold((String) v, c);
            if (mode == 3) return !want.equals(s);
            return s != null && (mode == 0 ? s.equals(want) : s.contains(want));
        });
    }

    public RealmQuery<E> equalTo(String field, String value) { return text(field, value, Case.SENSITIVE, 0); }
    public RealmQuery<E> equalTo(String field, String value, Case casing) { return text(field, value, casing, 0); }
    public RealmQuery<E> equalTo(String field, Integer value) { return eq(field, value, true); }
    public RealmQuery<E> equalTo(String field, Long value) { return eq(field, value, true); }
    public RealmQuery<E> equalTo(String field, Boolean value) { return eq(field, value, true); }
    public RealmQuery<E> notEqualTo(String field, String value) { return text(field, value, Case.SENSITIVE, 3); }
    public RealmQuery<E> notEqualTo(String field, String value, Case casing) { return text(field, value, casing, 3); }
    public RealmQuery<E> notEqualTo(String field, Integer value) { return eq(field, value, false); }
    public RealmQuery<E> notEqualTo(String field, Long value) { return eq(field, value, false); }
    public RealmQuery<E> notEqualTo(String field, Boolean value) { return eq(field, value, false); }
    public RealmQuery<E> in(String field, String[] values) { return in(field, values, Case.SENSITIVE); }

    public RealmQuery<E> in(String field, String[] values, Case casing) {
        Store.Path p = path(field, Kind.STRING);
        List<String> want = new ArrayList<>();
        // A null array throws NullPointerException here and an empty one matches nothing, whereas
        // Realm throws IllegalArgumentException for either.
        for (String s : values) want.add(fold(s, casing));
        return any(p, v -> want.contains(fold((String) v, casing)));
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return any(path(field, Kind.INTEGER, Kind.FLOAT), v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> greaterThan(String field, int value) { return cmp(field, value, c -> c > 0); }
    public RealmQuery<E> greaterThan(String field, long value) { return cmp(field, value, c -> c > 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, int value) { return cmp(field, value, c -> c >= 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) { return cmp(field, value, c -> c >= 0); }
    public RealmQuery<E> contains(String field, String value) { return text(field, value, Case.SENSITIVE, 1); }
    public RealmQuery<E> contains(String field, String value, Case casing) { return text(field, value, casing, 1); }
    /** Strings and lists that are not empty; null is not empty. */
    public RealmQuery<E> isNotEmpty(String field) {
        return any(path(field, Kind.STRING, Kind.LIST), v -> !(v instanceof String ? ((String) v).isEmpty()
                : v instanceof List && ((List<?>) v).isEmpty()));
    }

    // ---- sorting, results, aggregates ---------------------------------------------------------

    /** Comparator over the given fields; sort fields may follow links but not lists. */
    static Comparator<Object> comparator(Class<?> type, String[] fields, Sort[] orders) {
        if (fields == null || orders == null || fields.length == 0 || fields.length != orders.length)
            throw new IllegalArgumentException("Sort fields and sort orders must be non-empty and of the same length.");
        if (type == null) throw new IllegalArgumentException("Invalid field name: '" + fields[0] + "' (the list holds no model objects)");
        Comparator<Object> c = null;
        for (int i = 0; i < fields.length; i++) {
            Store.Path p = Store.path(type, fields[i]);
            Kind k = kind(p.leaf());
            if (p.throughList || k == Kind.LIST || k == Kind.OBJECT)
                throw new IllegalArgumentException("Field '" + fields[i] + "' cannot be used for sorting (" + k + ").");
            Comparator<Object> one = (a, b) -> compare(p.first(a), p.first(b));
            if (orders[i] == Sort.DESCENDING) one = one.reversed();
            c = c == null ? one : c.thenComparing(one);
        }
        return c;
    }

    public RealmQuery<E> sort(String field) { return sort(new String[]{field}, new Sort[]{Sort.ASCENDING}); }
    public RealmQuery<E> sort(String field, Sort order) { return sort(new String[]{field}, new Sort[]{order}); }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    /** A later sort takes precedence; earlier ones break its ties. */
    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        realm.check();
        Comparator<Object> c = comparator(type, fields, orders);
        order = order == null ? c : c.thenComparing(order);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.check();
        List<List<Predicate<Object>>> alts = new ArrayList<>();
        for (List<Predicate<Object>> a : ors) if (!a.isEmpty() || ors.size() == 1) alts.add(new ArrayList<>(a));
        return new RealmResults<>(realm, type, base, o -> alts.stream().anyMatch(a -> a.stream().allMatch(p -> p.test(o))), order);
    }

    public E findFirst() {
        List<E> l = findAll().snapshot();
        return l.isEmpty() ? null : l.get(0);
    }

    public long count() { return findAll().snapshot().size(); }

    private List<Number> numbers(String field) {
        Store.Path p = path(field, Kind.INTEGER, Kind.FLOAT);
        List<Number> out = new ArrayList<>();
        for (E e : findAll().snapshot()) for (Object v : p.values(e)) if (v != null) out.add((Number) v);
        return out;
    }

    private boolean integral(String field) { return kind(Store.path(type, field).leaf()) == Kind.INTEGER; }

    /** Largest value (a Long for integer fields, else a Double), or null when nothing matches. */
    public Number max(String field) {
        Number best = null;
        for (Number v : numbers(field)) if (best == null || compare(v, best) > 0) best = v;
        if (best == null) return null;
        return integral(field) ? (Number) best.longValue() : (Number) best.doubleValue();
    }

    /** Sum as a Long for integer fields, else a Double; 0 when nothing matches. */
    public Number sum(String field) {
        List<Number> vs = numbers(field);
        if (integral(field)) return vs.stream().mapToLong(Number::longValue).sum();
        return vs.stream().mapToDouble(Number::doubleValue).sum();
    }
}
