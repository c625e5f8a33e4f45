/*
 * Runs when SendMediaMessage's sender-side sentTime write completes, whether it succeeded or
 * failed. It writes the same sentTime map under SafetyAppMessages/to/from, so the receiver's side
 * holds it too. The nested listener ignores the result.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaMessageSaveCallback implements OnCompleteListener {
    final SendMediaMessage sender;
    final Map sentTimeMap;

    MediaMessageSaveCallback(SendMediaMessage sender, Map sentTimeMap) {
        this.sender = sender;
        this.sentTimeMap = sentTimeMap;
    }

    @Override
    public void onComplete(Task task) {
        sender.activity.rootDatabaseRef.child("SafetyAppMessages").child(sender.to).child(sender.from).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
            }

        });

    }
}
