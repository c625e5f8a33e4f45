/*
 * Completion callback that, after some earlier Task finishes, copies a sentTime map to
 * SafetyAppMessages/senderId/receiverId, taking the reference and IDs from the SendMessageTask it
 * holds.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity.SendMessageTask;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class ForwardFirstWriteCompleteListener implements OnCompleteListener {
    final SendMessageTask sendTask;
    final Map saveSentTimeMap;

    ForwardFirstWriteCompleteListener(SendMessageTask sendTask, Map saveSentTimeMap) {
        this.sendTask = sendTask;
        this.saveSentTimeMap = saveSentTimeMap;
    }

    /**
     * The earlier task's result is not checked, so this write happens even after a failure, and
     * the empty listener discards this write's own result.
     */
    @Override
    public void onComplete(@NonNull Task task) {

        // Then write the same sentTime child under the sender's node
        sendTask.activity.databaseRef.child("SafetyAppMessages").child(sendTask.senderId).child(sendTask.receiverId)
                .updateChildren(saveSentTimeMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
            }
        });
    }
}
