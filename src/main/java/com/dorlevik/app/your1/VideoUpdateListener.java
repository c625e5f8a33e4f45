/*
 * Handles the result of the two-path video write started by VideoMessageTask. It holds that task's
 * maps, message key and formatted time and date until the write completes.
 */
package com.dorlevik.app.your1;

import android.util.Log;

import java.util.Map;

class VideoUpdateListener implements com.google.android.gms.tasks.OnCompleteListener {
    final VideoMessageTask parent;
    final Map updates;
    final Map messageMap;
    final String msgKey;
    final String time;
    final String date;

    VideoUpdateListener(VideoMessageTask parent, Map updates, Map messageMap, String msgKey, String time, String date) {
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
        // Otherwise none of these steps run.
        if (task.isSuccessful()) {
            parent.activity.refreshMessageList();
            parent.activity.clearMap(updates);
            parent.activity.clearMap(messageMap);
            // Passes the time and date formatted when the task ran, not the time at which the
            // write finished.
            parent.activity.sendNotificationsWTU(parent.fromUid, parent.toUid, msgKey, "video", parent.message, time, date);
        } else {
            // On failure the key is logged with the exception and a brief notice is shown. The
            // maps are left uncleared and no notification call is made.
            Log.e("VideoUpdateListener", "Video message write failed for key " + msgKey, task.getException());
            parent.activity.showToast("Video not sent", 1000);
        }
    }
}
