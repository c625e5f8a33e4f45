/*
 * Runs after the receiver's notification Details write. If it succeeded and the receiver is not
 * the current user, it sends a "text" user chat notification. The notification carries the
 * sender's title and body, the pushId copied at construction, and the time and date from the same
 * run. A failed write sends nothing.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class TextNotifyCallback implements OnCompleteListener {
    final SendTextNotification sender;
    final String time;
    final String date;
    final String pushId;

    TextNotifyCallback(SendTextNotification sender, String time, String date) {
        this.sender = sender;
        this.time = time;
        this.date = date;
        this.pushId = sender.activity.pushId;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // No push notification when a user notifies himself
            if (!sender.receiverId.equals(sender.activity.currentUserId)) {
                sender.activity.sendUserChatNotification(sender.activity.currentUserId, sender.receiverId, pushId, "text", sender.title, sender.body, time, date);
            }

        }

    }
}
