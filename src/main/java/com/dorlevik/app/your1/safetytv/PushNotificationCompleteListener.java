package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_Home_Activity.PushNotificationSender;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * When task.isSuccessful() is true, pushes to the recipient unless it is currentUid itself. pushId is taken
 * from the activity when this listener is created, so a later send replacing it does not change it.
 */
class PushNotificationCompleteListener implements OnCompleteListener {
    final PushNotificationSender sender;
    final String time, date;
    final String pushId;

    PushNotificationCompleteListener(PushNotificationSender sender, String time, String date) {
        this.sender = sender;
        this.time = time;
        this.date = date;
        this.pushId = sender.activity.pushId;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            if (!sender.toId.equals(sender.activity.currentUid)) {
                sender.activity.sendPush(sender.activity.currentUid, sender.toId, pushId, "text", sender.title, sender.message, time, date);
            }
        }
    }
}
