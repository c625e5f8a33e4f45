// Stands in for com.google.firebase.database.FirebaseDatabase: entry point to the in-process database
// (see Repo) that replaces the Firebase Realtime Database server.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Repo repo;

    private FirebaseDatabase(Repo repo) {
        this.repo = repo;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Repo repo = Repo.get();
        if (instance == null || instance.repo != repo) instance = new FirebaseDatabase(repo);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, "");
    }

    /** Accepted; the tree is always kept on disk. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Accepted; the stand-in does not log. */
    public void setLogLevel(Logger.Level level) {
    }
}
