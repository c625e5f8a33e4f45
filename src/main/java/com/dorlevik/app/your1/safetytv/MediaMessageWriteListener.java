/*
 * Finishes the sentTime stamp by writing the same map under the reverse conversation path, toId
 * then fromId, of the one MediaMessageSender wrote first.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MediaMessageWriteListener implements OnCompleteListener {
    final MediaMessageSender sender;
    final Map data;

    MediaMessageWriteListener(MediaMessageSender sender, Map data) {
        this.sender = sender;
        this.data = data;
    }

    @Override
    public void onComplete(Task task) {
        // Runs whenever the first write completes, because task is not checked; the nested
        // listener does nothing with its result.
        sender.activity.database
                .child("SafetyAppMessages")
                .child(sender.toId)
                .child(sender.fromId)
                .updateChildren(data)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                    }
                });
    }
}
