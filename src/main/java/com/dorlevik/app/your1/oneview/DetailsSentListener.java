package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs when the Details write under the recipient's notification entry finishes. Only a successful
 * write leads to a push notification.
 */
class DetailsSentListener implements OnCompleteListener {
    final SendChatNotificationTask val$task;
    final String val$time;
    final String val$date;
    private final String pushKey;

    DetailsSentListener(SendChatNotificationTask task, String time, String date) {
        this.val$task = task;
        this.pushKey = task.val$activity.pendingBody;
        this.val$time = time;
        this.val$date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            SendChatNotificationTask chatTask = this.val$task;
            // No push notification when sending to oneself
            if (!chatTask.val$toUid.equals(chatTask.val$activity.currentUserId)) {
                Activity_SafetyManual activity = chatTask.val$activity;
                // Passes the entry's push key taken from pendingBody when this listener was
                // created, and the time and date captured when the task ran.
                activity.sendUserNotification(activity.currentUserId, chatTask.val$toUid, this.pushKey, "text", chatTask.val$title, chatTask.val$body, this.val$time, this.val$date);
            }
        }
    }
}
