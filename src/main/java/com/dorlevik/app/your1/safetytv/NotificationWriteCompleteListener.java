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

    NotificationWriteCompleteListener(NotificationSendRunnable runnable, String timeSaveString, String dateSaveString) {
        this.runnable = runnable;
        this.timeSaveString = timeSaveString;
        this.dateSaveString = dateSaveString;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        // This listener is attached only to the receiver's entry

        if (task.isSuccessful()) {
            // If the user is sending a message to themselves there is no need to also send a notification
            if (!runnable.receiverId.equals(runnable.activity.userId)) {
                // The push carries the key held in activity.alertMessage at the moment the write
                // completes.
                runnable.activity.sendUserChatNotification(runnable.activity.userId, runnable.receiverId, runnable.activity.alertMessage, "text", runnable.title, runnable.body, timeSaveString, dateSaveString);
            }
        }
    }
}
