/*
 * Mirrors the audio send-time stamp to the receiver's side once the sender-side stamp write has
 * finished.
 */
package com.dorlevik.app.your1;

import java.util.Map;

class AudioWriteListener implements com.google.android.gms.tasks.OnCompleteListener {
    final AudioMessageTask parent;
    final Map sentMap;

    AudioWriteListener(AudioMessageTask parent, Map sentMap) {
        this.parent = parent;
        this.sentMap = sentMap;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // The incoming task's result is not checked, so this mirror write also runs after a failed
        // sender write. Its own outcome is ignored.
        parent.activity.rootDbRef.child("EAPPWriteToUs").child(parent.toUid).child(parent.fromUid).updateChildren(sentMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task task) {
            }
        });
    }
}
