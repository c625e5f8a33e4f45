/*
 * After an earlier task finishes, writes a message map into the Firebase node
 * SafetyAppMessages/fromUid/toUid, using the ids held by the SendMessageTask.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity.SendMessageTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageSaveListener implements OnCompleteListener {
    final SendMessageTask sendTask;
    final Map sentData;

    MessageSaveListener(SendMessageTask sendTask, Map sentData) {
        this.sendTask = sendTask;
        this.sentData = sentData;
    }

    @Override
    public void onComplete(Task task) {
        // The earlier task's success is not checked, so this write runs after a failure too;
        // updateChildren merges sentData's keys without deleting the node's other children, and
        // the empty listener ignores the result.
        sendTask.owner.databaseReference.child("SafetyAppMessages").child(sendTask.fromUid).child(sendTask.toUid).updateChildren(sentData).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task l) {
            }
        });
    }
}
