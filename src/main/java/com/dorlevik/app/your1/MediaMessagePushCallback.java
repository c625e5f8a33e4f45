/*
 * Runs when SendMediaMessage's two-sided message write finishes, and only if that write succeeded.
 * On success it empties the update map and the message map it was given, then asks the activity to
 * send a chat notification. The notification uses the sender's from, to and type, plus the key,
 * display name, time and date captured when the write began. A failed write sends nothing and
 * leaves both maps untouched.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaMessagePushCallback implements OnCompleteListener {
    final SendMediaMessage sender;
    final Map updates;
    final Map messageMap;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;

    MediaMessagePushCallback(SendMediaMessage sender, Map updates, Map messageMap, String msgKey, String yourName, String time, String date) {
        this.sender = sender;
        this.updates = updates;
        this.messageMap = messageMap;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            updates.clear();
            messageMap.clear();

            // Media messages are announced with a fixed label instead of their content
            if (sender.type.equals("audio")) {
                sender.activity.sendNormalChatNotification(sender.from, sender.to, msgKey, sender.type, yourName, "Audio Recording", time, date);
            } else if (sender.type.equals("video")) {
                sender.activity.sendNormalChatNotification(sender.from, sender.to, msgKey, sender.type, yourName, "Video", time, date);
            } else if (sender.type.equals("image")) {
                sender.activity.sendNormalChatNotification(sender.from, sender.to, msgKey, sender.type, yourName, "Photo", time, date);
            } else if (sender.type.equals("text")) {
                // Only "text" passes the message content itself as the notification body. Any type
                // other than these four strings sends no notification.
                sender.activity.sendNormalChatNotification(sender.from, sender.to, msgKey, sender.type, yourName, sender.message, time, date);
            }
        }
    }
}
