/*
 * Second step of the sentTime update that SendMessageTask starts: when the write to the sender's
 * conversation node completes, successful or not, it writes the same map to
 * SafetyAppMessages/<receiverId>/<senderId>, reaching the database root through the task's
 * activity. The second write's result is ignored.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageSavedListener implements OnCompleteListener<Void> {

    final SendMessageTask sendMessageTask;
    final Map timeMap;

    MessageSavedListener(SendMessageTask sendMessageTask, Map timeMap) {

        this.sendMessageTask = sendMessageTask;
        this.timeMap = timeMap;
    }

    @Override
    public void onComplete(Task<Void> task) {

            sendMessageTask.chatActivity.rootDatabase.child("SafetyAppMessages")
                    .child(sendMessageTask.receiverId).child(sendMessageTask.senderId).updateChildren(timeMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {


                }
            });




    }
}
