package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * After the sender-side sentTime call, sends the same map to the mirrored recipient/sender path
 * whether or not the first call succeeded.
 */
class MessageSentListener implements f_2 {
    final SendMessageRunnable sendRunnable;
    final Map sentData;

    MessageSentListener(SendMessageRunnable sendRunnable, Map sentData) {
        this.sendRunnable = sendRunnable;
        this.sentData = sentData;
    }

    @Override
    public void onComplete(l task) {
        sendRunnable.activity.databaseReference.w("SafetyAppMessages").w(sendRunnable.recipientUid).w(sendRunnable.senderUid).D(sentData).d(new f_2() {
            @Override
            public void onComplete(l l) {
            }
        });
    }
}
