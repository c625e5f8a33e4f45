// Stands in for the Firebase Realtime Database's value conversion: app objects (maps, lists, strings,
// numbers, booleans, model beans) to tree nodes and back, and the database's key and value ordering.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class ClassMapper {
    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer intKey(String k) {
        if (!k.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEYS);
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> castNode(Object o) {
        return (TreeMap<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    static boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Query order of child values: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** A snapshot copy: nodes become LinkedHashMaps in key order, leaves are immutable and shared. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : castMap(node).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            TreeMap<String, Object> n = newNode();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                n.put(k, fromJson(o.get(k)));
            }
            return n;
        }
        return json instanceof Number ? number((Number) json) : json;
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid value " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        return n.longValue();
    }

    /** What a write stores: null (remove), String, Boolean, Long, Double or a TreeMap node. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) return number((Number) v);
        TreeMap<String, Object> n = newNode();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                String k = (String) e.getKey();
                if (k.isEmpty() || !Repo.normalize(k).equals(k)) throw new DatabaseException("Invalid key: " + k);
                putChild(n, k, e.getValue());
            }
        } else if (v instanceof Collection || v.getClass().isArray()) {
            // Arrays are accepted here and written like lists, but the database client throws a
            // DatabaseException for arrays and asks for Lists instead.
            List<Object> list = new ArrayList<>();
            if (v instanceof Collection) list.addAll((Collection<?>) v);
            else for (int i = 0; i < Array.getLength(v); i++) list.add(Array.get(v, i));
            for (int i = 0; i < list.size(); i++) putChild(n, String.valueOf(i), list.get(i));
        } else {
            try {
                // No annotations are read here, so @Exclude, @PropertyName, @IgnoreExtraProperties
                // and @ThrowOnExtraProperties have no effect, though the database client honours
                // them. An enum also goes down this getter path here, while the client writes its
                // name() as a string.
                for (Method m : v.getClass().getMethods()) {
                    String name = m.getName();
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || name.equals("getClass")) continue;
                    if (name.startsWith("get") && name.length() > 3) putChild(n, property(name.substring(3)), m.invoke(v));
                    else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class)
                        putChild(n, property(name.substring(2)), m.invoke(v));
                }
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !n.containsKey(f.getName()))
                        putChild(n, f.getName(), f.get(v));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't serialize " + v.getClass().getName() + ": " + e);
            }
        }
        return n.isEmpty() ? null : n;
    }

    private static void putChild(TreeMap<String, Object> n, String key, Object value) {
        Object t = toTree(value);
        if (t != null) n.put(key, t);
    }

    /** "MapVisibility" -> "mapVisibility", "URL" -> "url", "uNum1" stays. */
    private static String property(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** DataSnapshot.getValue(): HashMaps, and ArrayLists for nodes keyed densely by 0..n. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = castMap(v);
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(m.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    /** DataSnapshot.getValue(Class): converts as the database client does, failing on type mismatches. */
    static Object convert(Object v, Type type) {
        Class<?> c = type instanceof Class ? (Class<?>) type : (Class<?>) ((ParameterizedType) type).getRawType();
        if (v == null) return null;
        if (c == Object.class) return plain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
        } else if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
        } else if (c == Integer.class || c == int.class) {
            if (v instanceof Number && ((Number) v).doubleValue() >= Integer.MIN_VALUE && ((Number) v).doubleValue() <= Integer.MAX_VALUE)
                return ((Number) v).intValue();
        } else if (c == Long.class || c == long.class) {
            // A Double outside the long range is clamped by longValue here, while the client
            // throws a DatabaseException for it.
            if (v instanceof Number) return ((Number) v).longValue();
        } else if (c == Double.class || c == double.class) {
            if (v instanceof Number) return ((Number) v).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (v instanceof Number) return ((Number) v).floatValue();
        } else if (List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            Object p = plain(v);
            Type arg = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[List.class.isAssignableFrom(c) ? 0 : 1] : Object.class;
            if (p instanceof List && List.class.isAssignableFrom(c)) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) p) out.add(convert(o, arg));
                return out;
            }
            if (v instanceof Map && Map.class.isAssignableFrom(c)) {
                HashMap<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : castMap(v).entrySet()) out.put(e.getKey(), convert(e.getValue(), arg));
                return out;
            }
        } else if (v instanceof Map) {
            return bean(castMap(v), c);
        }
        // Reading a String into an enum class ends in this exception here, while the client
        // returns the constant with that name.
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }

    private static Object bean(Map<String, Object> m, Class<?> c) {
        try {
            Object o;
            try {
                // Only a public no-argument constructor is found here, while the client also uses
                // a non-public one by making it accessible.
                o = c.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
            }
            Map<String, Method> setters = new HashMap<>();
            for (Method s : c.getMethods())
                if (s.getName().startsWith("set") && s.getName().length() > 3 && s.getParameterCount() == 1 && !Modifier.isStatic(s.getModifiers()))
                    setters.put(property(s.getName().substring(3)), s);
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Method s = setters.get(e.getKey());
                if (s != null) {
                    s.invoke(o, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = c.getField(e.getKey());
                    if (!Modifier.isStatic(f.getModifiers())) f.set(o, convert(e.getValue(), f.getGenericType()));
                } catch (NoSuchFieldException ignored) {
                    // the client only logs a warning for data without a matching property
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create " + c.getName() + ": " + e);
        }
    }
}
