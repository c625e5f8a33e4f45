// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real client reaches Google's servers and
// needs the Play services app). A start intent with the "gcm.new_token" extra (sent by FirebaseInstanceId when
// it makes the token) calls onNewToken; any other start intent's extras are a message for onMessageReceived.
// Both run on a background thread, as in the real service. The app's service declares an intent-filter for
// action com.google.firebase.MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        new Thread(() -> {
            String token = extras.getString("gcm.new_token");
            if (token != null) {
                onNewToken(token);
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
