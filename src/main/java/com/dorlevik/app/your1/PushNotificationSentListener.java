package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Skips the notification when the receiver is the current user. The key is taken from
 * contacts.spareLabel when this callback is created.
 */
class PushNotificationSentListener implements OnCompleteListener {
    final String time;
    final String date;

    final PushNotificationSender sender;
    final String spareLabel;

    PushNotificationSentListener(PushNotificationSender sender, String time, String date) {
        this.sender = sender;
        this.time = time;
        this.date = date;
        this.spareLabel = sender.contacts.spareLabel;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful() && !sender.receiverId.equals(sender.contacts.userId)) {
            sender.contacts.sendUserNotification(sender.contacts.userId, sender.receiverId,
                    spareLabel, "text", sender.title, sender.body, time, date);
        }
    }
}
