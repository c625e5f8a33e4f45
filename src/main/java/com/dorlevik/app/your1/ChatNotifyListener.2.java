package com.dorlevik.app.your1;

import java.util.Map;

/**
 * After the two-path message write completes, sends a chat notification to the recipient, with
 * body text depending on the message type.
 */
class ChatNotifyListener implements com.google.android.gms.tasks.OnCompleteListener {
    private final SendMessageTask sendTask;
    private final Map updates;
    private final Map messageData;
    private final String messageKey;
    private final String senderName;
    private final String timeValue;
    private final String dateValue;

    ChatNotifyListener(SendMessageTask sendTask, Map updates, Map messageData, String messageKey, String senderName, String timeValue, String dateValue) {
        this.sendTask = sendTask;
        this.updates = updates;
        this.messageData = messageData;
        this.messageKey = messageKey;
        this.senderName = senderName;
        this.timeValue = timeValue;
        this.dateValue = dateValue;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // The push below does not read these cleared maps. It uses only the strings held in
            // this listener's fields.
            updates.clear();
            messageData.clear();
            // Only audio, video, image and text get a notification. Audio, video and image use
            // fixed labels, text uses the message itself, and any other type sends nothing.
            if (sendTask.type.equals("audio")) {
                sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Audio Recording", timeValue, dateValue);
            } else if (sendTask.type.equals("video")) {
                sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Video", timeValue, dateValue);
            } else if (sendTask.type.equals("image")) {
                sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Photo", timeValue, dateValue);
            } else if (sendTask.type.equals("text")) {
                sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, sendTask.message, timeValue, dateValue);
            }
        }
    }
}
