package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the receiver-side Details write. A failed write sends no push notification.
 */
class TextNotifyCallback implements OnCompleteListener {
    final SendTextNotification sender;
    final String time;
    final String date;
    final String pushId;

    TextNotifyCallback(SendTextNotification sender, String saveCurrentTime, String saveCurrentDate) {
        this.sender = sender;
        this.time = saveCurrentTime;
        this.date = saveCurrentDate;
        this.pushId = sender.activity.pushId;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // No push notification when a user notifies himself
            if (!sender.receiverId.equals(sender.activity.currentUserId)) {
                // The full body is used as the notification text.
                String shortname = sender.body;

                sender.activity.sendUserChatNotification(sender.activity.currentUserId, sender.receiverId, pushId, "text", sender.title, shortname, time, date);
            }

        }

    }
}
