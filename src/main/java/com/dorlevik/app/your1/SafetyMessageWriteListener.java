package com.dorlevik.app.your1;

import java.util.Map;

/**
 * Copies the sentTime map onto the reverse path toId/fromId. The result of the first write is not
 * checked.
 */
class SafetyMessageWriteListener implements e.f.a.c.k.f_2 {
    final SafetyMessageTask task;
    final Map sentTimeMap;

    SafetyMessageWriteListener(SafetyMessageTask task, Map map) {
        this.task = task;
        this.sentTimeMap = map;
    }

    @Override
    public void onComplete(e.f.a.c.k.l task) {
        this.task.outer.rootDatabaseRef.w("SafetyAppMessages").w(this.task.toId).w(this.task.fromId).D(this.sentTimeMap).d(new e.f.a.c.k.f_2() {
            @Override
            public void onComplete(e.f.a.c.k.l task) {
            }
        });
    }
}
