/*
 * Completion callback for stamping sentTime on the sender's thread. Whether that write succeeded
 * or failed, it writes the same map to the receiver's reverse thread under EAPPVolunUserMsg and
 * ignores the second result.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class SentMarkerListener implements OnCompleteListener<Void> {
    final ComingMessageTask task;
    final Map sentTimeMap;
    SentMarkerListener(ComingMessageTask task, Map sentTimeMap) {
        this.task = task;
        this.sentTimeMap = sentTimeMap;
    }
    @Override
    public void onComplete(Task task_) {
        task.owner.dbRoot.child("EAPPVolunUserMsg")
                .child(task.toId).child(task.fromId).updateChildren(sentTimeMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task task_) {

                    }
                });
    }
}
