package com.dorlevik.app.your1.safetytv;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs once the receiver's Details entry is written. It sends the push only on success and only
 * when the receiver is not the current user.
 */
class NotificationWriteCompleteListener implements OnCompleteListener {
    final NotificationSendRunnable runnable;
    final String timeSaveString;
    final String dateSaveString;
    final String alertMessage;

    NotificationWriteCompleteListener(NotificationSendRunnable runnable, String timeSaveString, String dateSaveString) {
        this.runnable = runnable;
        this.timeSaveString = timeSaveString;
        this.dateSaveString = dateSaveString;
        this.alertMessage = runnable.activity.alertMessage;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        // This listener is attached only to the receiver's entry

        if (task.isSuccessful()) {
            // If the user is sending a message to themselves there is no need to also send a notification
            if (!runnable.receiverId.equals(runnable.activity.userId)) {
                // The push carries the key held in activity.alertMessage when this listener was
                // created, so a later send replacing it does not change it.
                runnable.activity.sendUserChatNotification(runnable.activity.userId, runnable.receiverId, alertMessage, "text", runnable.title, runnable.body, timeSaveString, dateSaveString);
            }
        }
    }
}
