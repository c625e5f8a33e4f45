package com.dorlevik.app.your1.safetytv;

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

    /**
     * Runs after the fromUid/toUid write whatever its result, and writes the same sentTimeMap
     * under toUid/fromUid; that second result is ignored.
     */
    @Override
    public void onComplete(final Task result) {
        this.task.activity
                .contactsDbRef
                .w("SafetyAppMessages")
                .w(this.task.toUid)
                .w(this.task.fromUid)
                .D(this.sentTimeMap)
                .d(new OnCompleteListener() {
            @Override
            public void onComplete(final Task result) {
            }
        });
    }
}
