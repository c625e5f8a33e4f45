package com.dorlevik.app.your1;

import androidx.annotation.NonNull;

import java.util.Map;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

/**
 * Mirrors the sentTime map onto the receiver-to-sender path after the sender write completes,
 * whatever its result. The second write's outcome is ignored.
 */
class MessageSaveListener implements f_2<Void> {
    final SendVideoMessageTask task;
    final Map map;

    MessageSaveListener(SendVideoMessageTask task, Map map){
        this.task = task;
        this.map = map;
    }
    public void onComplete(@NonNull l<Void> task1) {
        task.activity.database.w("EAPPVolunUserMsg").w(task.receiverId).w(task.senderId)
                .D(map)
                .d(new f_2<Void>() {
                    public void onComplete(@NonNull l<Void> task) {


                    }
                });
    }
}
