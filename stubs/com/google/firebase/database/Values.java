// Stand-in for the Firebase Realtime Database SDK (not served here): the in-memory database's
// JSON tree helpers and the mapping of Java values (beans, Maps, Lists, ...) to and from it.
// Tree values are String, Long, Double, Boolean or a non-empty TreeMap (children, in key order);
// a TreeMap is never changed once it is in the tree, so snapshots can share it.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Values {
    private Values() {
    }

    /** Key order: keys that are 32-bit integers first (numerically), then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    static Integer asInt(String s) {
        if (s.isEmpty() || s.length() > 11 || !s.matches("-?(0|[1-9][0-9]*)") || s.equals("-0")) return null;
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- paths

    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) throw new DatabaseException("Path must not be null");
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (!(out.isEmpty() && s.equals(".info"))) checkKey(s, path);
            out.add(s);
        }
        return out;
    }

    static void checkKey(String key, String context) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path or key: " + context
                        + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
            }
        }
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // ---- persistent tree

    static Object get(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Returns a new tree with value (already a tree value, or null to delete) at path. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = node instanceof TreeMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : newNode();
        Object child = set(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- Java value -> tree

    static Object toTree(Object v) {
        return toTree(v, 0);
    }

    private static Object toTree(Object v, int depth) {
        if (depth > 500) throw new DatabaseException("Maximum depth reached (a cycle in the written object?)");
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> out = newNode();
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.containsKey(".sv")) { // a ServerValue placeholder, resolved when written
                out.put(".sv", String.valueOf(m.get(".sv")));
                return out;
            }
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Only Maps with String keys can be written");
                String key = (String) e.getKey();
                checkKey(key, key);
                Object child = toTree(e.getValue(), depth + 1);
                if (child != null) out.put(key, child);
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) {
                Object child = toTree(item, depth + 1);
                if (child != null) out.put(String.valueOf(i), child);
                i++;
            }
        } else if (v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            Bean bean = bean(v.getClass());
            if (bean.getters.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + v.getClass().getName());
            }
            for (Map.Entry<String, Member> e : bean.getters.entrySet()) {
                Object child = toTree(read(e.getValue(), v), depth + 1);
                if (child != null) out.put(e.getKey(), child);
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Replaces ServerValue placeholders with the current time. */
    static Object resolve(Object node, long now) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> m = (TreeMap<?, ?>) node;
        if (m.containsKey(".sv")) {
            if ("timestamp".equals(m.get(".sv"))) return now;
            throw new DatabaseException("Unsupported server value: " + m.get(".sv"));
        }
        TreeMap<String, Object> out = newNode();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), resolve(e.getValue(), now));
        return out;
    }

    // ---- tree -> Java value

    /** The raw value: Map (HashMap), List (keys exactly 0..n-1), Long, Double, Boolean, String. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        // A map becomes a List only when its keys are exactly 0..n-1; the SDK also gives a List,
        // with nulls in the gaps, when all keys are integers and more than half the slots up to
        // the largest key are filled, e.g. keys 0, 1 and 3.
        boolean list = true;
        int i = 0;
        for (Object k : m.keySet()) {
            if (!String.valueOf(i++).equals(k)) {
                list = false;
                break;
            }
        }
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object child : m.values()) out.add(toPlain(child));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    static Type typeOf(GenericTypeIndicator<?> indicator) {
        for (Class<?> c = indicator.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == GenericTypeIndicator.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + indicator.getClass());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromTree(Object node, Type type) {
        if (node == null) return null;
        Type[] args = new Type[0];
        Class<?> raw;
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            args = ((ParameterizedType) type).getActualTypeArguments();
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else if (type instanceof WildcardType) {
            return fromTree(node, ((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable || type instanceof GenericArrayType) {
            raw = Object.class;
        } else {
            throw new DatabaseException("Unsupported type " + type);
        }
        if (raw == Object.class) return toPlain(node);
        if (raw == String.class) return expect(node, String.class, raw);
        if (raw == Boolean.class || raw == boolean.class) return expect(node, Boolean.class, raw);
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) return number(expect(node, Number.class, raw), raw);
        if (raw.isEnum()) {
            try {
                return Enum.valueOf((Class) raw, expect(node, String.class, raw));
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + raw.getName() + " for value \"" + node + "\"");
            }
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> out = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? (SortedMap.class.isAssignableFrom(raw) ? new TreeMap<>() : new HashMap<>())
                    : (Map<String, Object>) create(raw);
            Type valueType = args.length == 2 ? args[1] : Object.class;
            Map<?, ?> in = expect(node, Map.class, raw);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                out.put((String) e.getKey(), fromTree(e.getValue(), valueType));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> out = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? (Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>())
                    : (Collection<Object>) create(raw); // e.g. a RealmList, through its no-arg constructor
            Type itemType = args.length == 1 ? args[0] : Object.class;
            Map<?, ?> in = expect(node, Map.class, raw);
            for (Object child : in.values()) out.add(fromTree(child, itemType));
            return out;
        }
        if (raw.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        Map<?, ?> m = expect(node, Map.class, raw);
        Object target = create(raw);
        Bean bean = bean(raw);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            Member setter = bean.setters.get(e.getKey());
            if (setter == null) continue; // unknown properties are ignored
            try {
                if (setter instanceof Method) {
                    Method s = (Method) setter;
                    Object v = fromTree(e.getValue(), s.getGenericParameterTypes()[0]);
                    if (v != null || !s.getParameterTypes()[0].isPrimitive()) s.invoke(target, v);
                } else {
                    Field f = (Field) setter;
                    Object v = fromTree(e.getValue(), f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(target, v);
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + e.getKey() + " on " + raw.getName(), ex);
            }
        }
        return target;
    }

    private static <T> T expect(Object node, Class<T> kind, Class<?> target) {
        if (kind.isInstance(node)) return kind.cast(node);
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + target.getName());
    }

    private static Object number(Number n, Class<?> t) {
        if (t == int.class || t == Integer.class) return intOf(n, Integer.MIN_VALUE, Integer.MAX_VALUE, t).intValue();
        if (t == long.class || t == Long.class) return n instanceof Double ? (long) n.doubleValue() : n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == short.class || t == Short.class) return intOf(n, Short.MIN_VALUE, Short.MAX_VALUE, t).shortValue();
        if (t == byte.class || t == Byte.class) return intOf(n, Byte.MIN_VALUE, Byte.MAX_VALUE, t).byteValue();
        if (t == Number.class) return n;
        throw new DatabaseException("Failed to convert a number to " + t.getName());
    }

    private static Number intOf(Number n, long min, long max, Class<?> t) {
        double d = n.doubleValue();
        if (d < min || d > max) throw new DatabaseException("Numeric value out of range of " + t.getName() + ": " + n);
        return n instanceof Double ? (long) d : n.longValue();
    }

    private static Object create(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
    }

    private static Object read(Member m, Object target) {
        try {
            return m instanceof Method ? ((Method) m).invoke(target) : ((Field) m).get(target);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read " + m.getName() + " of " + target.getClass().getName(), e);
        }
    }

    // ---- bean properties

    private static final class Bean {
        final Map<String, Member> getters = new LinkedHashMap<>();
        final Map<String, Member> setters = new HashMap<>();
    }

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();
    private static final String[] LIBRARY = {"java.", "javax.", "android.", "androidx.", "kotlin.", "io.realm."};

    /** Members declared by library classes (RealmObject, Object, ...) are not properties. */
    private static boolean isLibrary(Class<?> c) {
        for (String p : LIBRARY) if (c.getName().startsWith(p)) return true;
        return false;
    }

    private static String decap(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static Bean bean(Class<?> c) {
        return BEANS.computeIfAbsent(c, Values::inspect);
    }

    private static Bean inspect(Class<?> c) {
        Bean b = new Bean();
        Set<String> excluded = new HashSet<>();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic() || isLibrary(m.getDeclaringClass())) continue;
            String n = m.getName();
            Class<?> r = m.getReturnType();
            String prop = null;
            Map<String, Member> into = null;
            if (m.getParameterCount() == 0 && r != void.class) {
                if (n.startsWith("get") && n.length() > 3) prop = decap(n.substring(3));
                else if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) prop = decap(n.substring(2));
                into = b.getters;
            } else if (m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3) {
                prop = decap(n.substring(3));
                into = b.setters;
            }
            if (prop == null) continue;
            if (m.isAnnotationPresent(Exclude.class)) excluded.add(prop);
            m.setAccessible(true);
            into.putIfAbsent(prop, m);
        }
        for (Class<?> k = c; k != null && !isLibrary(k); k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                String n = f.getName();
                // A Kotlin property "isSeen" has a field isSeen and accessors isSeen()/setSeen().
                String alias = n.length() > 2 && n.startsWith("is") && Character.isUpperCase(n.charAt(2)) ? decap(n.substring(2)) : null;
                if (f.isAnnotationPresent(Exclude.class)) {
                    excluded.add(n);
                    if (alias != null) excluded.add(alias);
                    continue;
                }
                f.setAccessible(true);
                if (Modifier.isPublic(mod)) b.getters.putIfAbsent(n, f);
                b.setters.putIfAbsent(n, f);
                if (alias != null) b.setters.putIfAbsent(alias, f);
            }
        }
        b.getters.keySet().removeAll(excluded);
        b.setters.keySet().removeAll(excluded);
        return b;
    }

    // ---- query ordering: null, false, true, numbers, strings, objects

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }
}
