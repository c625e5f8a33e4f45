package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Sends the message notification once the message is stored under both participants. A failed
 * multi-path update sends nothing.
 */
class NotifyAfterSaveListener implements OnCompleteListener {
    final SendTextMessageTask val$task;
    final String val$msgKey;
    final String val$yourName;
    final String val$time;
    final String val$date;

    NotifyAfterSaveListener(SendTextMessageTask task, String msgKey, String yourName, String time, String date) {
        this.val$task = task;
        this.val$msgKey = msgKey;
        this.val$yourName = yourName;
        this.val$time = time;
        this.val$date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            SendTextMessageTask textTask = this.val$task;
            // The notification body is the message text itself. yourName is an empty string when
            // no name is saved.
            textTask.val$activity.sendNormalNotification(textTask.val$fromUid, textTask.val$toUid, this.val$msgKey, "text", this.val$yourName, textTask.val$body, this.val$time, this.val$date);
        }
    }
}
