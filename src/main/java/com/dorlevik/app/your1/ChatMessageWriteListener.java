package com.dorlevik.app.your1;

import java.util.Map;

/**
 * Copies the sentTime map onto toId/fromId after the first write completes, whatever its result.
 */
class ChatMessageWriteListener implements e.f.a.c.k.f_2 {
    final ChatMessageTask task;
    final Map sentTimeMap;

    ChatMessageWriteListener(ChatMessageTask task, Map map) {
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
