/*
 * Handles completion of the two-copy message write from TypedMessageSender and picks the
 * notification body according to the message type.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * After the write passes task.isSuccessful(), this listener empties the two maps built by the sender and
 * refreshes the contacts list, then sends a notification.
 */
class TypedMessageSentListener implements OnCompleteListener {
    final Map messageBodyDetails;
    final Map messageTextBody;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;
    final TypedMessageSender sender;

    TypedMessageSentListener(TypedMessageSender sender, Map messageBodyDetails, Map messageTextBody, String msgKey, String yourName, String time, String date) {
        this.sender = sender;
        this.messageBodyDetails = messageBodyDetails;
        this.messageTextBody = messageTextBody;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // These are the same map instances the sender built, and nothing here reads them after
            // they are cleared.
            messageBodyDetails.clear();
            messageTextBody.clear();
            // The contacts list is refreshed after every successful write, including types that
            // match none of the branches below.
            sender.contacts.setupContactsList();
            // type must be non-null because equals is called on it. "audio" sends "Audio
            // Recording" as the body, "video" sends "Video" and "image" sends "Photo". Only "text"
            // sends the message itself, and any other value, such as "file", sends no
            // notification.
            if (sender.type.equals("audio")) {
                sender.contacts.sendChatNotification(sender.senderId, sender.receiverId, msgKey,
                        sender.type, yourName, "Audio Recording", time, date);
            } else if (sender.type.equals("video")) {
                sender.contacts.sendChatNotification(sender.senderId, sender.receiverId, msgKey,
                        sender.type, yourName, "Video", time, date);
            } else if (sender.type.equals("image")) {
                sender.contacts.sendChatNotification(sender.senderId, sender.receiverId, msgKey,
                        sender.type, yourName, "Photo", time, date);
            } else if (sender.type.equals("text")) {
                sender.contacts.sendChatNotification(sender.senderId, sender.receiverId, msgKey,
                        sender.type, yourName, sender.message, time, date);
            }
        }
    }
}
