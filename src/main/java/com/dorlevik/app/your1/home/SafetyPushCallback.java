package com.dorlevik.app.your1.home;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * Sends the chat notification for a text message once the two-path message write completes.
 */
class SafetyPushCallback implements f_2<Void> {

    final String messageKey;
    final String yourName;
    final String timeText;
    final String dateText;
    final SafetyMessageSender sender;

    SafetyPushCallback(SafetyMessageSender safetyMessageSender, String pushKey, String senderName, String time, String date) {
        this.sender = safetyMessageSender;
        this.messageKey = pushKey;
        this.yourName = senderName;
        this.timeText = time;
        this.dateText = date;
    }

    @Override
    public void onComplete(final l<Void> task) {
        // Only when task.u() is true. The body is the raw message text, and yourName may be empty
        // when no name was saved.
        if (task.u()) {
            sender.messenger.sendChatNotification(
                    sender.senderId,
                    sender.recipientId,
                    messageKey,
                    "text",
                    yourName,
                    sender.message,
                    timeText,
                    dateText
            );
        }
    }
}
