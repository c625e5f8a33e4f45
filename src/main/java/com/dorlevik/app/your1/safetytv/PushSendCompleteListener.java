/*
 * On completion of a Play services task, passes the sender's title, body, time and date to the
 * activity's second chat-notification call.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.PushNotificationSender;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PushSendCompleteListener implements OnCompleteListener {
    final PushNotificationSender sender;
    final String time;
    final String date;
    final String notificationKey;

    PushSendCompleteListener(PushNotificationSender sender, String time, String date) {
        this.sender = sender;
        this.time = time;
        this.date = date;
        // Read once at construction, so later changes to the activity's key do not affect this
        // listener.
        this.notificationKey = sender.activity.notificationKey;
    }

    @Override
    public void onComplete(Task task) {
        // Skips failed tasks, and skips sending when the recipient is the current user.
        if (task.isSuccessful() && !this.sender.toId.equals(this.sender.activity.currentUserId)) {
            this.sender.activity.sendChatNotification2(this.sender.activity.currentUserId, this.sender.toId, this.notificationKey, "text", this.sender.title, this.sender.body, this.time, this.date);
        }
    }
}
