/*
 * Once the sender-side sentTime stamp finishes, copies the same map onto the receiver's
 * toId/fromId node. It does not check isSuccessful(), so the copy runs even if the first stamp
 * failed.
 */
package com.dorlevik.app.your1;

import java.util.Map;

class ChatMessageWriteListener implements com.google.android.gms.tasks.OnCompleteListener {
    final ChatMessageTask task;
    final Map sentTimeMap;

    ChatMessageWriteListener(ChatMessageTask task, Map map) {
        this.task = task;
        this.sentTimeMap = map;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // The completion listener is empty, so the result of this second write is ignored.
        this.task.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.task.toId).child(this.task.fromId).updateChildren(this.sentTimeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task task) {
            }
        });
    }
}
