/*
 * Handles the result of the two-path file message write started by FileMessageTask. It keeps that
 * task's maps, key, time and date so they can be used once the write completes.
 */
package com.dorlevik.app.your1;

import android.util.Log;

import java.util.Map;

class FileUpdateListener implements com.google.android.gms.tasks.OnCompleteListener {
    final FileMessageTask parent;
    final Map updates;
    final Map messageMap;
    final String msgKey;
    final String time;
    final String date;

    FileUpdateListener(FileMessageTask parent, Map updates, Map messageMap, String msgKey, String time, String date) {
        this.parent = parent;
        this.updates = updates;
        this.messageMap = messageMap;
        this.msgKey = msgKey;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // Only a true task.isSuccessful() leads to the refresh, the map clearing and the reply record.
        // Otherwise nothing happens.
        if (task.isSuccessful()) {
            parent.activity.refreshMessageList();
            parent.activity.clearMap(updates);
            parent.activity.clearMap(messageMap);
            // The time and date passed here are the ones formatted when the task ran, so a slow
            // write does not shift them.
            parent.activity.sendNotificationsWTU(parent.fromUid, parent.toUid, msgKey, "file", parent.message, time, date);
        } else {
            // On failure the key is logged with the exception and a short notice is shown. The
            // maps are not cleared and no notification call is made.
            Log.e("FileUpdateListener", "File message write failed for key " + msgKey, task.getException());
            parent.activity.showToast("File not sent", 1000);
        }
    }
}
