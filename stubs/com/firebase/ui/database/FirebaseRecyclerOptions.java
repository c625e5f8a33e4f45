// Stands in for com.firebase.ui.database.FirebaseRecyclerOptions (FirebaseUI Database): the query a
// FirebaseRecyclerAdapter lists and the model class each row is read into.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static final class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("Snapshot array must not be null. Call setQuery or setSnapshotArray.");
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
