package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * Pushes only after a successful write, and never when the recipient is the current user.
 */
class PushDetailsCallback implements f_2 {

    final PushNotificationTask pushTask;
    final String time;
    final String date;

    PushDetailsCallback(PushNotificationTask pushTask, String time, String date) {
        this.pushTask = pushTask;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(l task) {
        if (task.u()) {

            if (!pushTask.toUid.equals(pushTask.owner.currentUserId)) {

                pushTask.owner.sendUserNotification(pushTask.owner.currentUserId, pushTask.toUid,
                        pushTask.owner.fileName, "text",
                        pushTask.title, pushTask.text, time, date);
            }
        }
    }
}
