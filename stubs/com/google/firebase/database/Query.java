// Stands in for com.google.firebase.database.Query (Firebase Realtime Database): a location plus ordering,
// range and limit, read and listened to through the in-process database (Repo).
package com.google.firebase.database;

/**
 * Without orderByChild, children here are ordered and filtered by their keys, so startAt and endAt
 * on such a query compare keys; Firebase instead orders by priority until an orderBy call is made.
 */
public class Query {
    final Repo repo;
    final String path;          // "" for the root, else "a/b/c"
    final String orderChild;    // null: children ordered by key
    final boolean hasStart, hasEnd;
    final Object start, end;
    final int limitLast;        // 0: no limit

    Query(Repo repo, String path, String orderChild, boolean hasStart, Object start, boolean hasEnd, Object end, int limitLast) {
        this.repo = repo;
        this.path = path;
        this.orderChild = orderChild;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limitLast = limitLast;
    }

    /** True when the query only narrows or orders the children of its location. */
    boolean isFiltered() {
        return orderChild != null || hasStart || hasEnd || limitLast > 0;
    }

    DatabaseReference ref() {
        return new DatabaseReference(repo, path);
    }

    public Query orderByChild(String childPath) {
        if (childPath == null) throw new NullPointerException("Key can't be null");
        if (orderChild != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        return new Query(repo, path, Repo.normalize(childPath), hasStart, start, hasEnd, end, limitLast);
    }

    public Query startAt(String value) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        return new Query(repo, path, orderChild, true, value, hasEnd, end, limitLast);
    }

    public Query endAt(String value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        return new Query(repo, path, orderChild, hasStart, start, true, value, limitLast);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limitLast > 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        return new Query(repo, path, orderChild, hasStart, start, hasEnd, end, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unlisten(path, listener);
    }
}
