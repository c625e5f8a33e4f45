// Stands in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a location
// in the in-process tree (Repo); writes return play-services Tasks completed on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(Repo repo, String path) {
        super(repo, path, null, false, null, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        String p = Repo.normalize(pathString);
        return new DatabaseReference(repo, path.isEmpty() ? p : p.isEmpty() ? path : path + "/" + p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A child with a fresh key: 8 characters of time then 12 random ones, so keys sort by creation. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put(path, ClassMapper.toTree(value));
        return repo.write(one);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path relative to this location ("a/b/c"); all are written together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String p = Repo.normalize(e.getKey());
            writes.put(path.isEmpty() ? p : path + "/" + p, ClassMapper.toTree(e.getValue()));
        }
        return repo.write(writes);
    }

    /** Runs the handler on the current value and writes what it returns, all in one step of the tree. */
    public void runTransaction(Transaction.Handler handler) {
        repo.transact(this, handler);
    }
}
