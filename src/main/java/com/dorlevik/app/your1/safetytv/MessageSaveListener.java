package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * Like MessageSentListener for SendMessageTask, but once the first task completes it sends
 * sentData to sender/receiverKey, not the mirrored path.
 */
class MessageSaveListener implements f_2 {
    final SendMessageTask sendTask;
    final Map sentData;

    MessageSaveListener(SendMessageTask sendTask, Map sentData) {
        this.sendTask = sendTask;
        this.sentData = sentData;
    }

    @Override
    public void onComplete(l task) {
        sendTask.activity.databaseReference.w("SafetyAppMessages").w(sendTask.senderUid).w(sendTask.receiverKey).D(sentData).d(new f_2() {
            @Override
            public void onComplete(l l) {
            }
        });
    }
}
