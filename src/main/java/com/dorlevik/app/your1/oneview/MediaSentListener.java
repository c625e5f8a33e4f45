/*
 * Reacts to the multi-path message write made by SendMediaMessageTask. Once that write succeeds,
 * it empties the maps that were written and asks the activity for a normal notification to the
 * receiver, with preview text chosen by message type. A failed write sends no notification and
 * leaves both maps untouched.
 */
package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaSentListener implements OnCompleteListener {
    final SendMediaMessageTask task;
    /**
     * updates is the path-to-entry map passed to updateChildren and msgs is the entry map placed
     * under both paths; both are cleared only after a successful write.
     */
    final Map updates;
    final Map msgs;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;

    MediaSentListener(SendMediaMessageTask task, Map updates, Map msgs, String msgKey, String yourName, String time, String date) {
        this.task = task;
        this.updates = updates;
        this.msgs = msgs;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            this.updates.clear();
            this.msgs.clear();
            SendMediaMessageTask mediaTask = this.task;
            // Audio, video and image messages get a fixed label as their preview, while text shows
            // the message itself; any other type matches no branch and sends no notification.
            if (mediaTask.type.equals("audio")) {
                mediaTask.activity.sendNormalNotification(mediaTask.fromUid, mediaTask.toUid, this.msgKey, mediaTask.type, this.yourName, "Audio Recording", this.time, this.date);
            } else if (mediaTask.type.equals("video")) {
                mediaTask.activity.sendNormalNotification(mediaTask.fromUid, mediaTask.toUid, this.msgKey, mediaTask.type, this.yourName, "Video", this.time, this.date);
            } else if (mediaTask.type.equals("image")) {
                mediaTask.activity.sendNormalNotification(mediaTask.fromUid, mediaTask.toUid, this.msgKey, mediaTask.type, this.yourName, "Photo", this.time, this.date);
            } else if (mediaTask.type.equals("text")) {
                mediaTask.activity.sendNormalNotification(mediaTask.fromUid, mediaTask.toUid, this.msgKey, mediaTask.type, this.yourName, mediaTask.message, this.time, this.date);
            }
        }
    }
}
