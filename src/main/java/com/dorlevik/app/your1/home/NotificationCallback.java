package com.dorlevik.app.your1.home;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * After the recipient's copy is written, notifies the recipient unless they are the current user.
 */
class NotificationCallback implements OnCompleteListener<Void> {

    final String timeText;
    final String dateText;
    final NotificationSaver saver;
    final String entryKey;

    NotificationCallback(NotificationSaver saver, String time, String date) {
        this.saver = saver;
        this.timeText = time;
        this.dateText = date;
        this.entryKey = saver.messenger.alertText7;
    }

    @Override
    public void onComplete(final Task<Void> task) {
        // Sends nothing when task.isSuccessful() is false or when recipient and current user are the same.
        // Time and date come from when the entry was built, not from completion.
        if (task.isSuccessful() && !saver.recipientId.equals(saver.messenger.currentUserId)) {
            saver.messenger.sendUserNotification(
                    saver.messenger.currentUserId,
                    saver.recipientId,
                    entryKey,
                    "text",
                    saver.title,
                    saver.message,
                    timeText,
                    dateText
            );
        }
    }
}
