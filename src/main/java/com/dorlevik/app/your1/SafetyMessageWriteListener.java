/*
 * When the sender-side sentTime stamp completes, writes the same map to the receiver's toId/fromId
 * node. It does this whether or not the first write succeeded, and it ignores the result of the
 * copy.
 */
package com.dorlevik.app.your1;

import java.util.Map;

class SafetyMessageWriteListener implements com.google.android.gms.tasks.OnCompleteListener {
    final SafetyMessageTask task;
    final Map sentTimeMap;

    SafetyMessageWriteListener(SafetyMessageTask task, Map map) {
        this.task = task;
        this.sentTimeMap = map;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        this.task.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.task.toId).child(this.task.fromId).updateChildren(this.sentTimeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task task) {
            }
        });
    }
}
