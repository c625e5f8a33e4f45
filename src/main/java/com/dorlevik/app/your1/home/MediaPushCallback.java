/*
 * Handles the result of the two-sided message write. On success it empties the update maps,
 * refreshes the contact list and sends a chat notification whose body depends on the message type.
 * Audio, video and image get the fixed labels "Audio Recording", "Video" and "Photo", while text
 * sends the message itself. Any other type sends no notification. Time and date are the ones
 * captured when the message was built.
 */
package com.dorlevik.app.your1.home;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaPushCallback implements OnCompleteListener<Void> {

    /**
     * These are the same map objects MediaMessageSender built; they are cleared only after the
     * write has finished with them.
     */
    final Map messageMap;
    /**
     * The push key shared by both conversation copies; it is passed on as the notification's
     * message key.
     */
    final String messageKey;
    final String yourName;
    final String timeText;
    final String dateLabel;
    final Map updates;
    final MediaMessageSender sender;

    MediaPushCallback(MediaMessageSender sender, Map updates, Map messageMap,
                      String messageKey, String yourName, String timeText, String dateLabel) {
        this.sender = sender;
        this.updates = updates;
        this.messageMap = messageMap;
        this.messageKey = messageKey;
        this.yourName = yourName;
        this.timeText = timeText;
        this.dateLabel = dateLabel;
    }

    @Override
    public void onComplete(final Task<Void> task) {
        // When task.isSuccessful() is false nothing happens, not even the list refresh.
        if (task.isSuccessful()) {
            updates.clear();
            messageMap.clear();
            sender.messenger.updateContactList();
            // The type is compared exactly as given, so "Audio" or any other value outside the
            // four matches nothing and no notification is sent.
            if (sender.type.equals("audio")) {
                sender.messenger.sendChatNotification(
                        sender.senderId,
                        sender.recipientId,
                        messageKey,
                        sender.type,
                        yourName,
                        "Audio Recording",
                        timeText,
                        dateLabel
                );
            } else if (sender.type.equals("video")) {
                sender.messenger.sendChatNotification(
                        sender.senderId,
                        sender.recipientId,
                        messageKey,
                        sender.type,
                        yourName,
                        "Video",
                        timeText,
                        dateLabel
                );
            } else if (sender.type.equals("image")) {
                sender.messenger.sendChatNotification(
                        sender.senderId,
                        sender.recipientId,
                        messageKey,
                        sender.type,
                        yourName,
                        "Photo",
                        timeText,
                        dateLabel
                );
            } else if (sender.type.equals("text")) {
                sender.messenger.sendChatNotification(
                        sender.senderId,
                        sender.recipientId,
                        messageKey,
                        sender.type,
                        yourName,
                        sender.message,
                        timeText,
                        dateLabel
                );
            }
        }
    }
}
