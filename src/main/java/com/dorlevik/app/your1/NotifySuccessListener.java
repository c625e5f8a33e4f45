package com.dorlevik.app.your1;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Sends the chat notification after the two-sided message write, only when task1.isSuccessful() is true, with
 * "video" as the type and the video URL as the body.
 */
class NotifySuccessListener implements OnCompleteListener<Void> {
    final SendVideoMessageTask task;
    final String messagePushID;
    final String timeStr;
    final String dateStr;

    NotifySuccessListener(SendVideoMessageTask task, String messagePushID, String timeStr, String dateStr){
        this.task = task;
        this.messagePushID = messagePushID;
        this.timeStr = timeStr;
        this.dateStr = dateStr;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task1) {
        if (task1.isSuccessful()) {

            task.activity.sendNotification(task.senderId,
                    task.receiverId,
                    messagePushID,
                    "video",
                    task.videoUrl,
                    timeStr, dateStr);


        }
    }
}
