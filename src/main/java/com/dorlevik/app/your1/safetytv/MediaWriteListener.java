package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

class MediaWriteListener implements f_2 {
    final ChatMessageSender sender;
    final Map sentMap;

    /**
     * Receives sentTimeMap from ChatMessageSender despite the field name.
     */
    MediaWriteListener(final ChatMessageSender sender,
                       final Map sentMap) {
        this.sender = sender;
        this.sentMap = sentMap;
    }

    /**
     * Mirrors it under toUid/fromUid whatever the first write's result; the second result is
     * ignored.
     */
    @Override
    public void onComplete(final l result) {
        this.sender.activity
                .contactsDbRef
                .w("SafetyAppMessages")
                .w(this.sender.toUid)
                .w(this.sender.fromUid)
                .D(this.sentMap)
                .d(new f_2() {
                    @Override
                    public void onComplete(final l result) {

                    }
                });
    }


}
