/*
 * Sends the chat notification for a text message once the two-copy message write completes,
 * passing "text" as the type and the message itself as the body.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class TextMessageSentListener implements OnCompleteListener {
    final String yourName;
    final String time;
    final String date;
    final TextMessageSender sender;
    final String msgKey;

    TextMessageSentListener(TextMessageSender sender, String msgKey, String yourName, String time, String date) {
        this.sender = sender;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        // When the write fails, no notification is sent and nothing else happens.
        if (task.isSuccessful()) {
            sender.contacts.sendChatNotification(sender.senderId, sender.receiverId, msgKey,
                    "text", yourName, sender.message, time, date);
        }
    }
}
