// Stands in for com.google.firebase.database.MutableData (Firebase Realtime Database): a location in the
// copy of the value that a transaction reads and changes before it is written back.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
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
        String[] segs = path.split("/");
        if (!(root[0] instanceof TreeMap)) {
            if (v == null) return;
            root[0] = ClassMapper.newNode();
        }
        TreeMap<String, Object> n = ClassMapper.castNode(root[0]);
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        for (int i = 0; i < segs.length - 1; i++) {
            chain.add(n);
            Object next = n.get(segs[i]);
            if (!(next instanceof TreeMap)) {
                if (v == null) return;
                next = ClassMapper.newNode();
                n.put(segs[i], next);
            }
            n = ClassMapper.castNode(next);
        }
        if (v == null) n.remove(segs[segs.length - 1]);
        else n.put(segs[segs.length - 1], v);
        for (int i = chain.size() - 1; i >= 0 && n.isEmpty(); i--) {   // a removal leaves no empty nodes
            chain.get(i).remove(segs[i]);
            n = chain.get(i);
        }
        if (n.isEmpty()) root[0] = null;
    }
}
