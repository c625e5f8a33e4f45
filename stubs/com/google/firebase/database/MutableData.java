// Stands in for com.google.firebase.database.MutableData (Firebase Realtime Database): a location in the
// copy of the value that a transaction reads and changes before it is written back.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class MutableData {
    final Object[] root;        // the transaction's whole value, in the form that writes store
    private final String path;  // relative to that value

    MutableData(Object[] root, String path) {
        this.root = root;
        this.path = path;
    }

    public MutableData child(String path) {
        String p = Repo.normalize(path);
        return new MutableData(root, this.path.isEmpty() ? p : p.isEmpty() ? this.path : this.path + "/" + p);
    }

    public boolean hasChild(String path) {
        return child(path).getValue() != null;
    }

    public Object getValue() {
        Object n = root[0];
        if (!path.isEmpty()) {
            for (String seg : path.split("/")) n = n instanceof Map ? ((Map<?, ?>) n).get(seg) : null;
        }
        return ClassMapper.plain(n);
    }

    public void setValue(Object value) {
        Object v = ClassMapper.toTree(value);
        if (path.isEmpty()) {
            root[0] = v;
            return;
        }
        if (!(root[0] instanceof TreeMap)) {
            if (v == null) return;
            root[0] = ClassMapper.newNode();
        }
        Repo.put(ClassMapper.castNode(root[0]), path, v);
        if (ClassMapper.castNode(root[0]).isEmpty()) root[0] = null;   // a removal leaves no empty nodes
    }
}
