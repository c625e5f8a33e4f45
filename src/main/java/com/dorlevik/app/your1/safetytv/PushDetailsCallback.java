/*
 * Handles completion of the recipient-side Details write started by PushNotificationTask. On
 * success it asks the owning activity to send a user notification, with msgtype "text" and the
 * time and date computed in that task. Nothing happens on failure.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PushDetailsCallback implements OnCompleteListener {

    final PushNotificationTask pushTask;
    final String time;
    final String date;
    final String fileName;

    PushDetailsCallback(PushNotificationTask pushTask, String time, String date) {
        this.pushTask = pushTask;
        this.time = time;
        this.date = date;
        // Read once, here, so a later change to owner.fileName does not alter what this callback
        // sends.
        this.fileName = pushTask.owner.fileName;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {

            // Skips the notification when the recipient is the current user.
            if (!pushTask.toUid.equals(pushTask.owner.currentUserId)) {

                pushTask.owner.sendUserNotification(pushTask.owner.currentUserId, pushTask.toUid,
                        fileName, "text",
                        pushTask.title, pushTask.text, time, date);
            }
        }
    }
}
