package com.dorlevik.app.your1.home;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

import java.util.Map;

/**
 * Mirrors the sentTime map onto the reverse conversation path once the sender-side write
 * completes.
 */
class SafetyMessageCallback implements f_2<Void> {

    final SafetyMessageSender sender;
    final Map sentTimeMap;

    SafetyMessageCallback(SafetyMessageSender safetyMessageSender, Map sentTimestamp) {
        this.sender = safetyMessageSender;
        this.sentTimeMap = sentTimestamp;
    }

    @Override
    public void onComplete(final l<Void> task) {
        // Runs regardless of the task's outcome, so the recipient's side always gets sentTime.
        sender.messenger.rootRef.w("SafetyAppMessages").w(sender.recipientId)
                .w(sender.senderId)
                .D(sentTimeMap)
                .d(new f_2() {
                          @Override
                          public void onComplete(final l task) {
                          }
                      }
                );
    }
}
