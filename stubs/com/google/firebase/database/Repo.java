// Stands in for the Firebase Realtime Database server and client cache: one JSON tree per app process,
// kept in memory, saved to files/firebase_database.json after each write and read back at first use;
// listeners get their events posted on the main looper.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.RunningApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes never reach a server: each write Task is set to success on a later turn of the main
 * looper, after the tree is saved, and is never failed, whereas Firebase completes it only when
 * the server acknowledges and can fail it, for example when permission is denied.
 */
final class Repo {
    private static Repo current;

    private final Context app;
    private final File file;
    private TreeMap<String, Object> root = ClassMapper.newNode();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final Query query;
        final Object listener;      // ValueEventListener or ChildEventListener
        final boolean once;
        Object last;                // what the listener last saw
        boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    /** The tree of the running application; a new application (a new process) reads its own file. */
    static synchronized Repo get() {
        Context app = RunningApplication.get();
        if (current == null || current.app != app) current = new Repo(app);
        return current;
    }

    private Repo(Context app) {
        this.app = app;
        file = app == null ? null : new File(app.getFilesDir(), "firebase_database.json");
        if (file != null && file.exists()) {
            try {
                Object tree = ClassMapper.fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                if (tree instanceof TreeMap) root = ClassMapper.castNode(tree);
            } catch (Exception e) {
                throw new DatabaseException("Can't read " + file + ": " + e);
            }
        }
    }

    /** "/a//b/" becomes "a/b"; keys with characters the database refuses are rejected. */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            if (seg.matches(".*[.#$\\[\\]].*"))
                throw new DatabaseException("Invalid Firebase Database path: " + path + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return sb.toString();
    }

    private Object node(String path) {
        Object n = root;
        if (path.isEmpty()) return n;
        for (String seg : path.split("/")) {
            if (!(n instanceof Map)) return null;
            n = ((Map<?, ?>) n).get(seg);
        }
        return n;
    }

    private void put(String path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof TreeMap ? ClassMapper.castNode(value) : ClassMapper.newNode();
            return;
        }
        put(root, path, value);
    }

    /** Puts value (null removes) at the non-empty path under node, making the nodes on the way; no empty nodes are kept. */
    static void put(TreeMap<String, Object> node, String path, Object value) {
        String[] segs = path.split("/");
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> n = node;
        for (int i = 0; i < segs.length - 1; i++) {
            chain.add(n);
            Object next = n.get(segs[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = ClassMapper.newNode();
                n.put(segs[i], next);
            }
            n = ClassMapper.castNode(next);
        }
        if (value == null) n.remove(segs[segs.length - 1]);
        else n.put(segs[segs.length - 1], value);
        for (int i = chain.size() - 1; i >= 0 && n.isEmpty(); i--) {   // no empty nodes are kept
            chain.get(i).remove(segs[i]);
            n = chain.get(i);
        }
    }

    /** Writes every path, saves the tree, then serves the listeners whose view changed. */
    Task<Void> write(Map<String, Object> writes) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : writes.entrySet()) put(e.getKey(), e.getValue());
            save();
            for (Registration r : registrations) if (!r.once) deliver(r, view(r.query));
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        main.post(new Runnable() {
            public void run() {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    /**
     * The handler's doTransaction runs exactly once, on the calling thread, while this tree is
     * locked, and onComplete always gets a null error and committed true; Firebase may call
     * doTransaction several times and can report an aborted or failed transaction.
     */
    void transact(final DatabaseReference ref, final Transaction.Handler handler) {
        final Object now;
        synchronized (this) {
            MutableData data = new MutableData(new Object[]{ClassMapper.toTree(ClassMapper.copy(node(ref.path)))}, "");
            Transaction.Result result = handler.doTransaction(data);
            write(java.util.Collections.singletonMap(ref.path, result.data.root[0]));
            now = ClassMapper.copy(node(ref.path));
        }
        main.post(() -> handler.onComplete(null, true, new DataSnapshot(ref, now)));
    }

    private void save() {
        if (file == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new JSONObject(root).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new DatabaseException("Can't save " + file + ": " + e);
        }
    }

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        if (!once) registrations.add(r);
        r.last = listener instanceof ChildEventListener ? new LinkedHashMap<String, Object>() : new Object();
        deliver(r, view(query));
    }

    synchronized void unlisten(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** A copy of what the query sees: the node itself, or for a filtered query its matching children in order. */
    private Object view(Query q) {
        Object n = node(q.path);
        if (!q.isFiltered() && !(n instanceof Map)) return n;
        if (!(n instanceof Map)) return null;
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        for (Map.Entry<String, Object> e : ClassMapper.castNode(n).entrySet()) {
            Object v = q.orderChild == null ? e.getKey() : childAt(e.getValue(), q.orderChild);
            if (q.hasStart && ClassMapper.compareValues(v, q.start) < 0) continue;
            if (q.hasEnd && ClassMapper.compareValues(v, q.end) > 0) continue;
            kids.add(e);
        }
        if (q.orderChild != null) {
            java.util.Collections.sort(kids, (a, b) -> {
                int c = ClassMapper.compareValues(childAt(a.getValue(), q.orderChild), childAt(b.getValue(), q.orderChild));
                return c != 0 ? c : ClassMapper.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (q.limitLast > 0 && kids.size() > q.limitLast) kids = kids.subList(kids.size() - q.limitLast, kids.size());
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kids) out.put(e.getKey(), ClassMapper.copy(e.getValue()));
        return out.isEmpty() ? null : out;
    }

    private static Object childAt(Object node, String path) {
        for (String seg : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    /** Posts the events that bring the listener from what it last saw to {@code now}. */
    private void deliver(final Registration r, final Object now) {
        final DatabaseReference ref = r.query.ref();
        if (r.listener instanceof ValueEventListener) {
            if (ClassMapper.same(r.last, now)) return;
            r.last = now;
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(ref, now)));
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = ClassMapper.castMap(r.last);
        Map<String, Object> fresh = now instanceof Map ? ClassMapper.castMap(now) : new LinkedHashMap<String, Object>();
        r.last = fresh;
        List<String> order = new ArrayList<>();
        for (final String k : old.keySet()) {
            if (fresh.containsKey(k)) order.add(k);
            else post(r, () -> l.onChildRemoved(new DataSnapshot(ref.child(k), old.get(k))));
        }
        String prev = null;
        int i = 0;
        for (final Map.Entry<String, Object> e : fresh.entrySet()) {
            final String k = e.getKey(), p = prev;
            final DataSnapshot s = new DataSnapshot(ref.child(k), e.getValue());
            int at = order.indexOf(k);
            if (at < 0) {
                order.add(i, k);
                post(r, () -> l.onChildAdded(s, p));
            } else {
                if (!ClassMapper.same(old.get(k), e.getValue())) post(r, () -> l.onChildChanged(s, p));
                if (at != i) {
                    order.remove(at);
                    order.add(i, k);
                    post(r, () -> l.onChildMoved(s, p));
                }
            }
            prev = k;
            i++;
        }
    }

    private void post(final Registration r, final Runnable event) {
        main.post(() -> {
            if (!r.active) return;
            if (r.once) r.active = false;
            event.run();
        });
    }
}
