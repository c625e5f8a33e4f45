package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_Home_Activity.PushNotificationSender;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * When task.u() is true, pushes to the recipient unless it is currentUid itself. pushId is read
 * from the activity at callback time.
 */
class PushNotificationCompleteListener implements OnCompleteListener {
    final PushNotificationSender sender;
    final String time, date;

    PushNotificationCompleteListener(PushNotificationSender sender, String time, String date) {
        this.sender = sender;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            if (!sender.toId.equals(sender.activity.currentUid)) {
                sender.activity.sendPush(sender.activity.currentUid, sender.toId, sender.activity.pushId, "text", sender.title, sender.message, time, date);
            }
        }
    }
}
