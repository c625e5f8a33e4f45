/*
 * Mirrors a sentTime map to SafetyAppMessages/to/from once the SendMessageTask's write to the
 * sender side completes, so both participants' conversation nodes carry the stamp.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.SendMessageTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageWriteListener implements OnCompleteListener {
    final SendMessageTask task;
    final Map sentTimeMap;

    MessageWriteListener(final SendMessageTask task,
                         final Map sentTimeMap) {
        this.task = task;
        this.sentTimeMap = sentTimeMap;
    }

    @Override
    public void onComplete(final Task result) {
        // Not gated on result.isSuccessful(): the copy is attempted even when the first write
        // failed, and the inner listener ignores the copy's own outcome.
        this.task.activity
                .contactsDbRef
                .child("SafetyAppMessages")
                .child(this.task.toUid)
                .child(this.task.fromUid)
                .updateChildren(this.sentTimeMap)
                .addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(final Task result) {
            }
        });
    }
}
