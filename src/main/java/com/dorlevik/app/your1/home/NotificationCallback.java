package com.dorlevik.app.your1.home;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * After the recipient's copy is written, notifies the recipient unless they are the current user.
 */
class NotificationCallback implements f_2<Void> {

    final String timeText;
    final String dateText;
    final NotificationSaver saver;

    NotificationCallback(NotificationSaver saver, String time, String date) {
        this.saver = saver;
        this.timeText = time;
        this.dateText = date;
    }

    @Override
    public void onComplete(final l<Void> task) {
        // Sends nothing when task.u() is false or when recipient and current user are the same.
        // Time and date come from when the entry was built, not from completion.
        if (task.u() && !saver.recipientId.equals(saver.messenger.currentUserId)) {
            saver.messenger.sendUserNotification(
                    saver.messenger.currentUserId,
                    saver.recipientId,
                    saver.messenger.alertText7,
                    "text",
                    saver.title,
                    saver.message,
                    timeText,
                    dateText
            );
        }
    }
}
