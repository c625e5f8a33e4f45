package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs when the Details write under the recipient's notification entry finishes. Only a successful
 * write leads to a push notification.
 */
class DetailsSentListener implements OnCompleteListener {
    final SendChatNotificationTask task;
    final String time;
    final String date;
    private final String pushKey;

    DetailsSentListener(SendChatNotificationTask task, String time, String date) {
        this.task = task;
        this.pushKey = task.activity.pendingBody;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            SendChatNotificationTask chatTask = this.task;
            // No push notification when sending to oneself
            if (!chatTask.toUid.equals(chatTask.activity.currentUserId)) {
                Activity_SafetyManual activity = chatTask.activity;
                // Passes the entry's push key taken from pendingBody when this listener was
                // created, and the time and date captured when the task ran.
                activity.sendUserNotification(activity.currentUserId, chatTask.toUid, this.pushKey, "text", chatTask.title, chatTask.body, this.time, this.date);
            }
        }
    }
}
