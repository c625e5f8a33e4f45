/*
 * Runs after SendMediaMessageTask writes the sentTime stamp on the sender-to-receiver node, then
 * writes the same map under the receiver-to-sender node so both sides carry one value.
 */
package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaWriteListener implements OnCompleteListener {
    final SendMediaMessageTask task;
    final Map updates;

    MediaWriteListener(SendMediaMessageTask task, Map updates) {
        this.task = task;
        this.updates = updates;
    }

    /**
     * This fires whether or not the first write succeeded, and the result of the second write is
     * ignored.
     */
    @Override
    public void onComplete(Task task) {
        // Mirror the sent time on the receiver's side of the conversation
        this.task.activity.chatRef.child("SafetyAppMessages").child(this.task.toUid).child(this.task.fromUid).updateChildren(this.updates).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
            }
        });
    }
}
