package com.dorlevik.app.your1;

import java.util.Map;

/**
 * After the sender-side sentTime write completes, repeats it for the recipient→sender path. task
 * is not inspected, so this runs whether or not the first write succeeded.
 */
class MessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
    final SendMessageTask sendTask;
    final Map sentMap;

    MessageSentListener(SendMessageTask sendTask, Map sentMap) {
        this.sendTask = sendTask;
        this.sentMap = sentMap;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        sendTask.activity.database.child("SafetyAppMessages").child(sendTask.recipientId).child(sendTask.senderId).updateChildren(sentMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task task) {
            }
        });
    }
}
