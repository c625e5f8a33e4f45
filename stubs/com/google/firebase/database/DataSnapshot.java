// Stands in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): an immutable copy
// of a location's data (or of a query's matching children, in query order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;     // null, a leaf, or a LinkedHashMap of children in order

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object v = value;
        String p = Repo.normalize(path);
        if (!p.isEmpty()) {
            for (String seg : p.split("/")) v = v instanceof Map ? ((Map<?, ?>) v).get(seg) : null;
        }
        return new DataSnapshot(ref.child(path), v);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return ClassMapper.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ClassMapper.convert(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ClassMapper.castMap(value).entrySet())
                out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** Used by the FirebaseUI adapter stand-in for getRef(position). */
    public DatabaseReference getRef() {
        return ref;
    }
}
