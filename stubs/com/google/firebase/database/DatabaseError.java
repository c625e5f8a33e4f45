// Stands in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The in-process
// database never cancels a listener and the app reads no member, so it has none.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
