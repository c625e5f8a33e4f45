// Stands in for com.google.firebase.database.Logger (Firebase Realtime Database): only the level constant used.
package com.google.firebase.database;

public interface Logger {
    enum Level { DEBUG }
}
