package com.dorlevik.app.your1;

/**
 * Sends a chat notification only when isSuccessful() on the finished update is true.
 */
class SafetyMessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
    final SafetyMessageTask task;
    final String msgKey;
    final String myName;
    final String time;
    final String date;

    SafetyMessageSentListener(SafetyMessageTask task, String msgKey, String myName, String time, String date) {
        this.task = task;
        this.msgKey = msgKey;
        this.myName = myName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // The order differs from the fields: the sender name myName goes before the message text
            // task.message.
            this.task.outer.sendNormalChatNotification(this.task.fromId, this.task.toId, this.msgKey, "text", this.myName, this.task.message, this.time, this.date);
        }
    }
}
