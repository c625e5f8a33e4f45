/*
 * Completion callback that, once some earlier Task finishes, copies a sentTime map to
 * SafetyAppMessages/receiverId/senderId, reading the database reference and both IDs from the
 * SendMessageRunnable it holds.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity.SendMessageRunnable;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class FirstWriteCompleteListener implements OnCompleteListener {
    final SendMessageRunnable runnable;
    final Map saveSentTimeMap;

    FirstWriteCompleteListener(SendMessageRunnable runnable, Map saveSentTimeMap) {
        this.runnable = runnable;
        this.saveSentTimeMap = saveSentTimeMap;
    }

    /**
     * Runs whether or not the earlier task succeeded, and the empty inner listener means the
     * outcome of this second write is ignored.
     */
    @Override
    public void onComplete(@NonNull Task task) {
        // Now write the same sentTime child under the receiver's node
        runnable.activity.databaseRef.child("SafetyAppMessages").child(runnable.receiverId).child(runnable.senderId)
                .updateChildren(saveSentTimeMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
            }
        });
    }
}
