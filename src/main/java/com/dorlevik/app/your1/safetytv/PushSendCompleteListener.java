package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * Carries the time and date captured by the sender, so the follow-up notification reuses them.
 */
class PushSendCompleteListener implements f_2 {
    final PushNotificationSender sender;
    final String time;
    final String date;

    PushSendCompleteListener(PushNotificationSender pushNotificationSender, String str, String str2) {
        this.sender = pushNotificationSender;
        this.time = str;
        this.date = str2;
    }

    @Override
    public void onComplete(l task) {
        // No follow-up is sent when the recipient is the current user.
        if (task.u() && !this.sender.toId.equals(this.sender.activity.currentUserId)) {
            this.sender.activity.sendChatNotification2(this.sender.activity.currentUserId, this.sender.toId, this.sender.activity.notificationKey, "text", this.sender.title, this.sender.body, this.time, this.date);
        }
    }
}
