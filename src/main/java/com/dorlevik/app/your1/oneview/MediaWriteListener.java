package com.dorlevik.app.your1.oneview;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * Copies the sentTime map to the receiver's conversation node once the sender's node write
 * completes.
 */
class MediaWriteListener implements OnCompleteListener {
    final SendMediaMessageTask val$task;
    final Map val$updates;

    MediaWriteListener(SendMediaMessageTask task, Map map) {
        this.val$task = task;
        this.val$updates = map;
    }

    /**
     * There is no isSuccessful check, so the receiver's copy is written even when the sender's
     * write failed.
     */
    @Override
    public void onComplete(Task task) {
        // Mirror the sent time on the receiver's side of the conversation
        this.val$task.val$activity.chatRef.child("SafetyAppMessages").child(this.val$task.val$toUid).child(this.val$task.val$fromUid).updateChildren(this.val$updates).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
            }
        });
    }
}
