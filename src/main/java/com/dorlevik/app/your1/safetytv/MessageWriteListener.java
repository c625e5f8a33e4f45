package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

class MessageWriteListener implements f_2 {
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
    public void onComplete(final l result) {
        this.task.activity
                .contactsDbRef
                .w("SafetyAppMessages")
                .w(this.task.toUid)
                .w(this.task.fromUid)
                .D(this.sentTimeMap)
                .d(new f_2() {
            @Override
            public void onComplete(final l result) {
            }
        });
    }
}
