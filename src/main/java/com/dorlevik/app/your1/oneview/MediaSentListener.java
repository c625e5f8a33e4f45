package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * Runs after the media message is stored for both participants. On success it empties the task's
 * maps and sends a notification whose body depends on the message type.
 */
class MediaSentListener implements OnCompleteListener {
    final SendMediaMessageTask val$task;
    final Map val$updates;
    final Map val$msgs;
    final String val$msgKey;
    final String val$yourName;
    final String val$time;
    final String val$date;

    MediaSentListener(SendMediaMessageTask task, Map map, Map map2, String msgKey, String yourName, String time, String date) {
        this.val$task = task;
        this.val$updates = map;
        this.val$msgs = map2;
        this.val$msgKey = msgKey;
        this.val$yourName = yourName;
        this.val$time = time;
        this.val$date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // The maps are emptied only after a successful store. A failed store leaves them
            // untouched and sends no notification.
            this.val$updates.clear();
            this.val$msgs.clear();
            SendMediaMessageTask mediaTask = this.val$task;
            // Audio, video and image show a fixed label instead of the message content, and text
            // shows the message itself. Any other type sends no notification.
            if (mediaTask.val$type.equals("audio")) {
                mediaTask.val$activity.sendNormalNotification(mediaTask.val$fromUid, mediaTask.val$toUid, this.val$msgKey, mediaTask.val$type, this.val$yourName, "Audio Recording", this.val$time, this.val$date);
            } else if (mediaTask.val$type.equals("video")) {
                mediaTask.val$activity.sendNormalNotification(mediaTask.val$fromUid, mediaTask.val$toUid, this.val$msgKey, mediaTask.val$type, this.val$yourName, "Video", this.val$time, this.val$date);
            } else if (mediaTask.val$type.equals("image")) {
                mediaTask.val$activity.sendNormalNotification(mediaTask.val$fromUid, mediaTask.val$toUid, this.val$msgKey, mediaTask.val$type, this.val$yourName, "Photo", this.val$time, this.val$date);
            } else if (mediaTask.val$type.equals("text")) {
                mediaTask.val$activity.sendNormalNotification(mediaTask.val$fromUid, mediaTask.val$toUid, this.val$msgKey, mediaTask.val$type, this.val$yourName, mediaTask.val$message, this.val$time, this.val$date);
            }
        }
    }
}
