/*
 * Completion callback for the sentTime write on the sender's side of EAPPVolunUserMsg. Whether
 * that write succeeded or not, it writes the same map to EAPPVolunUserMsg/<peer>/<sender>, so both
 * conversation nodes get the same sentTime. The follow-up completion is ignored.
 */
package com.dorlevik.app.your1;

import java.util.Map;

class MessageWrittenListener implements com.google.android.gms.tasks.OnCompleteListener {

    final VolunteerMessageTask volunteerTask;
    final Map messageMap;

    MessageWrittenListener(VolunteerMessageTask volunteerTask, Map messageMap) {
        this.volunteerTask = volunteerTask;
        this.messageMap = messageMap;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        volunteerTask.notification.rootRef.child("EAPPVolunUserMsg").child(volunteerTask.peerId).child(volunteerTask.senderId).updateChildren(messageMap)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task task2) {
                    }
                });
    }

}
