package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * When task.isSuccessful() is true, clears both maps, then stores a preview text by type: audio gives "Audio
 * Recording", video gives "Video", image gives "Photo", and text gives the message. Any other type
 * stores nothing.
 */
class MediaMessageCompleteListener implements OnCompleteListener {
    final MediaMessageSender sender;
    final Map updates, messageMap;
    final String msgKey, yourName, time, date;

    MediaMessageCompleteListener(MediaMessageSender sender, Map updates, Map messageMap, String msgKey, String yourName, String time, String date) {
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
            if (sender.type.equals("audio")) {
                sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, sender.type, yourName, "Audio Recording", time, date);
            } else if (sender.type.equals("video")) {
                sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, sender.type, yourName, "Video", time, date);
            } else if (sender.type.equals("image")) {
                sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, sender.type, yourName, "Photo", time, date);
            } else if (sender.type.equals("text")) {
                sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, sender.type, yourName, sender.message, time, date);
            }
        }
    }
}
