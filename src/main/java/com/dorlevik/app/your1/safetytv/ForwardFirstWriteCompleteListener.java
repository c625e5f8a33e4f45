package com.dorlevik.app.your1.safetytv;

import androidx.annotation.NonNull;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * Forward-path counterpart of FirstWriteCompleteListener. After the first sentTime write
 * completes, whether or not it succeeded, the same map is written under the sender's node.
 */
class ForwardFirstWriteCompleteListener implements f_2 {
    final SendMessageTask sendTask;
    final Map saveSentTimeMap;

    ForwardFirstWriteCompleteListener(SendMessageTask sendTask, Map saveSentTimeMap) {
        this.sendTask = sendTask;
        this.saveSentTimeMap = saveSentTimeMap;
    }

    @Override
    public void onComplete(@NonNull l task) {

        // Then write the same sentTime child under the sender's node
        sendTask.activity.databaseRef.w("SafetyAppMessages").w(sendTask.senderId).w(sendTask.receiverId)
                .D(saveSentTimeMap).d(new f_2() {
            @Override
            public void onComplete(@NonNull l task) {
            }
        });
    }
}
