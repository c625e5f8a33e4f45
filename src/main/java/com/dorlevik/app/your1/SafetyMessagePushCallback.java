/*
 * Runs when SendSafetyMessage's two-sided write succeeds. It asks the activity to send a chat
 * notification of type "text", with the message itself as the body and the key, display name, time
 * and date captured at send time. A failed write sends no notification.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SafetyMessagePushCallback implements OnCompleteListener {
    final SendSafetyMessage sender;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;

    SafetyMessagePushCallback(SendSafetyMessage sender, String msgKey, String yourName, String time, String date) {
        this.sender = sender;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            sender.activity.sendNormalChatNotification(sender.from, sender.to, msgKey, "text", yourName, sender.message, time, date);
        }
    }
}
