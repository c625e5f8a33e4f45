/*
 * Runs after the sentTime update on the sender-to-receiver EAPPVolunUserMsg node finishes, then
 * writes the same sentTime map to the receiver-to-sender node so both sides carry it.
 */
package com.dorlevik.app.your1;

import com.dorlevik.app.your1.VideoActivity1.ChatMessageTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class VolunMsgSaveListener implements OnCompleteListener {
    final ChatMessageTask chatTask;
    final Map sentTimeMap;

    VolunMsgSaveListener(ChatMessageTask chatTask, Map sentTimeMap) {
        this.chatTask= chatTask;
        this.sentTimeMap= sentTimeMap;
    }
    @Override
    public void onComplete(Task task) {
        // Runs whether or not the first update succeeded, and the nested listener ignores its
        // result.
        chatTask.activity.databaseRef.child("EAPPVolunUserMsg").child(chatTask.receiverId).child(chatTask.senderId).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {

            }
        });
    }
}
