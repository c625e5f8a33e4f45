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
        // goes out. u() on the finished task must also be true.
        if (task.isSuccessful() && !this.task.recipientId.equals(this.task.outer.currentUserId)) {
            SelectContactMessenger messenger = this.task.outer;
            String currentUserId = this.task.outer.currentUserId;
            String str = this.task.recipientId;
            // inviteLabel was taken when this listener was created, so a newer
            // PushNotificationTask run replacing it does not change this entry's key.
            String str2 = this.inviteLabel;
            String str3 = this.task.title;
            String str4 = this.task.body;
            String str5 = this.time;
            String str6 = this.date;
            messenger.sendUserChatNotification(currentUserId, str, str2, "text", str3, str4, str5, str6);
        }
    }
}
