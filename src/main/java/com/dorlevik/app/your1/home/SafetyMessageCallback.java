/*
 * Copies the sender's sentTime stamp for a text message to the recipient's side. When the write
 * under the sender's conversation node completes, the same map is written under
 * SafetyAppMessages/<recipient>/<sender>.
 */
package com.dorlevik.app.your1.home;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class SafetyMessageCallback implements OnCompleteListener<Void> {

    final SafetyMessageSender sender;
    final Map sentTimeMap;

    SafetyMessageCallback(SafetyMessageSender safetyMessageSender, Map sentTimestamp) {
        this.sender = safetyMessageSender;
        this.sentTimeMap = sentTimestamp;
    }

    @Override
    public void onComplete(final Task<Void> task) {
        // The first task's result is not checked, so the copy is attempted even after a failed
        // write; the inner listener ignores the outcome.
        sender.messenger.rootRef.child("SafetyAppMessages").child(sender.recipientId)
                .child(sender.senderId)
                .updateChildren(sentTimeMap)
                .addOnCompleteListener(new OnCompleteListener() {
                          @Override
                          public void onComplete(final Task task) {
                          }
                      }
                );
    }
}
