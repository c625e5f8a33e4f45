/*
 * Waits for the multi-path message write from SendTextMessageTask. Only when that write succeeds
 * does it ask the activity for a normal text notification to the receiver, using the stored
 * message key, sender name, time and date.
 */
package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class NotifyAfterSaveListener implements OnCompleteListener {
    final SendTextMessageTask task;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;

    NotifyAfterSaveListener(SendTextMessageTask task, String msgKey, String yourName, String time, String date) {
        this.task = task;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            SendTextMessageTask textTask = this.task;
            // The preview text is the task's raw body, which the task has already checked is not
            // null or empty.
            textTask.activity.sendNormalNotification(textTask.fromUid, textTask.toUid, this.msgKey, "text", this.yourName, textTask.body, this.time, this.date);
        }
    }
}
