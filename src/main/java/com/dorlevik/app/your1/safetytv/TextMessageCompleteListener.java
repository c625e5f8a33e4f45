package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * Calls storeMessage only when task.u() is true, with type "text" and the sender's own message as
 * the stored text.
 */
class TextMessageCompleteListener implements f_2 {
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
    public void onComplete(l task) {
        if (task.u()) {
            sender.activity.storeMessage(sender.fromId, sender.toId, msgKey, "text", yourName, sender.message, time, date);
        }
    }
}
