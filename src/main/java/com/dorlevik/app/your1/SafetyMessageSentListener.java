package com.dorlevik.app.your1;

/**
 * Sends a chat notification only when u() on the finished update is true.
 */
class SafetyMessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
    final SafetyMessageTask task;
    final String msgKey;
    final String myName;
    final String time;
    final String date;

    SafetyMessageSentListener(SafetyMessageTask task, String str, String str2, String str3, String str4) {
        this.task = task;
        this.msgKey = str;
        this.myName = str2;
        this.time = str3;
        this.date = str4;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            SelectContactMessenger messenger = this.task.outer;
            String str = this.task.fromId;
            String str2 = this.task.toId;
            String str3 = this.msgKey;
            String str4 = this.task.message;
            String str5 = this.myName;
            String str6 = this.time;
            String str7 = this.date;
            // The order differs from the fields: the sender name str5 goes before the message text
            // str4.
            messenger.sendNormalChatNotification(str, str2, str3, "text", str5, str4, str6, str7);
        }
    }
}
