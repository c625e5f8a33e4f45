// Stand-in for Firebase Instance ID (the real one needs the Play services app and Google's servers): the token is
// a UUID made once and kept in the app's prefs ("com.google.firebase.iid"); when it is made, it is handed to the
// app's messaging service (action com.google.firebase.MESSAGING_EVENT, extra "gcm.new_token") for onNewToken.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;
import com.google.firebase.RunningApplication;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = RunningApplication.get();
        // one instance per application: a new application (a new process) starts from its own files
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                    .setPackage(context.getPackageName()).putExtra("gcm.new_token", token));
        }
        return token;
    }
}
