// Stands in for com.google.firebase.database.Transaction (Firebase Realtime Database): the handler that
// DatabaseReference.runTransaction runs against the location's current value, and its result.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    /** Commits the whole value that the handler was given, as the handler left it. */
    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
