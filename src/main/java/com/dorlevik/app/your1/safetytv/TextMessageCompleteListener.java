package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Calls storeMessage only when task.isSuccessful() is true, with type "text" and the sender's own message as
 * the stored text.
 */
class TextMessageCompleteListener implements OnCompleteListener {
    final TextMessageSender sender;
    final String msgKey, yourName, time, date;

    TextMessageCompleteListener(TextMessageSender sender, String msgKey, String yourName, String time, String date) {
        this.sender = sender;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, "text", yourName, sender.message, time, date);
        }
    }
}
