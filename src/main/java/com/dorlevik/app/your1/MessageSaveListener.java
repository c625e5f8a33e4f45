/*
 * Mirrors the conversation's sentTime stamp. When the sender-side write under
 * EAPPVolunUserMsg/senderId/receiverId finishes, whether or not it succeeded, onComplete writes
 * the same map under receiverId/senderId. It takes the ids and the database reference from the
 * SendVideoMessageTask it holds.
 */
package com.dorlevik.app.your1;

import androidx.annotation.NonNull;

import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class MessageSaveListener implements OnCompleteListener<Void> {
    final SendVideoMessageTask task;
    final Map sentTimeMap;

    MessageSaveListener(SendVideoMessageTask task, Map sentTimeMap){
        this.task = task;
        this.sentTimeMap = sentTimeMap;
    }
    public void onComplete(@NonNull Task<Void> task1) {
        task.activity.database.child("EAPPVolunUserMsg").child(task.receiverId).child(task.senderId)
                .updateChildren(sentTimeMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // The result of the mirrored write is not checked.
                    public void onComplete(@NonNull Task<Void> task) {


                    }
                });
    }
}
