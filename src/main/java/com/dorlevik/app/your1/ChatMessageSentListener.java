/*
 * On a successful two-path message write, refreshes the contact list and sends a chat notification
 * whose preview text depends on the message type. A failed write does nothing. A type other than
 * "audio", "video", "image" or "text" sends no notification. The shared maps and the display
 * values come in through the constructor from ChatMessageTask.
 */
package com.dorlevik.app.your1;

import java.util.Map;

class ChatMessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
    final ChatMessageTask task;
    final Map updates;
    final Map messageData;
    final String msgKey;
    final String myName;
    final String time;
    final String date;

    ChatMessageSentListener(ChatMessageTask task, Map updates, Map messageData, String msgKey, String myName, String time, String date) {
        this.task = task;
        this.updates = updates;
        this.messageData = messageData;
        this.msgKey = msgKey;
        this.myName = myName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // Both maps are emptied only after the write has finished, so the database call has
            // already consumed them; messageData is the same object stored under both paths in
            // updates.
            this.updates.clear();
            this.messageData.clear();
            this.task.outer.setupContactList();
            // Media types get a fixed preview label ("audio" gives "Audio Recording", "video"
            // gives "Video", "image" gives "Photo"), while "text" passes the message body itself
            // as the preview.
            if (this.task.type.equals("audio")) {
                this.task.outer.sendNormalChatNotification(this.task.fromId, this.task.toId, this.msgKey, this.task.type, this.myName, "Audio Recording", this.time, this.date);
            } else if (this.task.type.equals("video")) {
                this.task.outer.sendNormalChatNotification(this.task.fromId, this.task.toId, this.msgKey, this.task.type, this.myName, "Video", this.time, this.date);
            } else if (this.task.type.equals("image")) {
                this.task.outer.sendNormalChatNotification(this.task.fromId, this.task.toId, this.msgKey, this.task.type, this.myName, "Photo", this.time, this.date);
            } else if (this.task.type.equals("text")) {
                this.task.outer.sendNormalChatNotification(this.task.fromId, this.task.toId, this.msgKey, this.task.type, this.myName, this.task.message, this.time, this.date);
            }
        }
    }
}
