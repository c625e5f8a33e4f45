package com.dorlevik.app.your1;

import java.util.Map;

/**
 * Copies the sentTime map onto the receiver-to-sender path after the sender-side write completes.
 */
class VideoWriteListener implements e.f.a.c.k.f_2 {
    final VideoMessageTask parent;
    final Map sentMap;

    VideoWriteListener(VideoMessageTask parent, Map sentMap) {
        this.parent = parent;
        this.sentMap = sentMap;
    }

    @Override
    public void onComplete(e.f.a.c.k.l task) {
        parent.activity.rootDbRef.w("EAPPWriteToUs").w(parent.toUid).w(parent.fromUid).D(sentMap).d(new e.f.a.c.k.f_2() {
            @Override
            public void onComplete(e.f.a.c.k.l task) {
            }
        });
    }
}
