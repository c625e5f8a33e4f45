package com.dorlevik.app.your1;

/**
 * Follows the recipient's Details write made in PushNotificationTask.
 */
class PushCompleteListener implements com.google.android.gms.tasks.OnCompleteListener {
    final PushNotificationTask task;
    final String time;
    final String date;
    final String inviteLabel;

    PushCompleteListener(PushNotificationTask task, String time, String date) {
        this.task = task;
        this.time = time;
        this.date = date;
        this.inviteLabel = task.outer.inviteLabel;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // When recipientId equals currentUserId, both copies share one path and no notification
        // goes out. isSuccessful() on the finished task must also be true.
        if (task.isSuccessful() && !this.task.recipientId.equals(this.task.outer.currentUserId)) {
            // inviteLabel was taken when this listener was created, so a newer
            // PushNotificationTask run replacing it does not change this entry's key.
            this.task.outer.sendUserChatNotification(this.task.outer.currentUserId, this.task.recipientId, this.inviteLabel, "text", this.task.title, this.task.body, this.time, this.date);
        }
    }
}
