/*
 * After ChatMessageSender writes sentTime under SafetyAppMessages/from/to, copies the same map to
 * SafetyAppMessages/to/from so both sides of the conversation carry it. Its sentMap field holds
 * that sentTime map, not the message map.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaWriteListener implements OnCompleteListener {
    final ChatMessageSender sender;
    final Map sentMap;

    MediaWriteListener(final ChatMessageSender sender,
                       final Map sentMap) {
        this.sender = sender;
        this.sentMap = sentMap;
    }

    @Override
    public void onComplete(final Task result) {
        // Runs whether or not the first write succeeded; the second write's outcome is ignored.
        this.sender.activity
                .contactsDbRef
                .child("SafetyAppMessages")
                .child(this.sender.toUid)
                .child(this.sender.fromUid)
                .updateChildren(this.sentMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(final Task result) {

                    }
                });
    }


}
