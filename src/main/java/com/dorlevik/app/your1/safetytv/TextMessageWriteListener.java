package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * Mirrors the sender's chain with toId and fromId swapped, passing the same data map. No condition
 * on task is checked before doing so.
 */
class TextMessageWriteListener implements f_2 {
    final TextMessageSender sender;
    final Map data;

    TextMessageWriteListener(TextMessageSender sender, Map data) {
        this.sender = sender;
        this.data = data;
    }

    @Override
    public void onComplete(l task) {
        sender.activity.database
                .w("SafetyAppMessages")
                .w(sender.toId)
                .w(sender.fromId)
                .D(data)
                .d(new f_2() {
                    @Override
                    public void onComplete(l task) {

                    }
                });
    }
}
