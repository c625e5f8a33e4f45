/*
 * After an earlier task completes, writes the sent message map under SafetyAppMessages with the
 * recipient's uid first and the sender's uid second, both taken from the SendMessageRunnable.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity.SendMessageRunnable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageSentListener implements OnCompleteListener {
    final SendMessageRunnable sendRunnable;
    final Map sentData;

    MessageSentListener(SendMessageRunnable sendRunnable, Map sentData) {
        this.sendRunnable = sendRunnable;
        this.sentData = sentData;
    }

    @Override
    public void onComplete(Task task) {
        // task.isSuccessful() is not checked, so the write happens after a failed task as well;
        // updateChildren merges the map's keys into the node, and its own result is ignored.
        sendRunnable.activity.databaseReference.child("SafetyAppMessages").child(sendRunnable.recipientUid).child(sendRunnable.senderUid).updateChildren(sentData).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task l) {
            }
        });
    }
}
