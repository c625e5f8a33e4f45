package com.dorlevik.app.your1.safetytv;

import androidx.annotation.NonNull;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * Runs after the sender-side sentTime write completes, whether or not it succeeded. It writes the
 * same map under the receiver's node, so both sides hold one sentTime.
 */
class FirstWriteCompleteListener implements f_2 {
    final SendMessageRunnable runnable;
    final Map saveSentTimeMap;

    FirstWriteCompleteListener(SendMessageRunnable runnable, Map saveSentTimeMap) {
        this.runnable = runnable;
        this.saveSentTimeMap = saveSentTimeMap;
    }

    @Override
    public void onComplete(@NonNull l task) {
        // Now write the same sentTime child under the receiver's node
        runnable.activity.databaseRef.w("SafetyAppMessages").w(runnable.receiverId).w(runnable.senderId)
                .D(saveSentTimeMap).d(new f_2() {
            @Override
            public void onComplete(@NonNull l task) {
            }
        });
    }
}
