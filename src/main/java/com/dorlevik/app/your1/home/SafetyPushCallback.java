/*
 * Sends the chat notification for a text message after its two-sided write finishes. It uses the
 * push key, sender name, time and date captured by SafetyMessageSender, with the fixed type
 * "text".
 */
package com.dorlevik.app.your1.home;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SafetyPushCallback implements OnCompleteListener<Void> {

    /**
     * The push key shared by both conversation copies of the message.
     */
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
    public void onComplete(final Task<Void> task) {
        // Only when task.isSuccessful() is true. The body is the raw message text, and yourName may be empty
        // when no name was saved.
        if (task.isSuccessful()) {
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
