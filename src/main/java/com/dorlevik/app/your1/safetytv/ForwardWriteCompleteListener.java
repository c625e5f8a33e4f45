/*
 * Completion callback that, when a write succeeds, asks the activity to send a text chat
 * notification. The notification is built from the SendMessageTask's IDs and message, plus the
 * push ID, name and formatted time and date captured at construction.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity.SendMessageTask;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ForwardWriteCompleteListener implements OnCompleteListener {
    final SendMessageTask sendTask;
    final String messagePushId;
    final String yesname;
    final String timeSaveString;
    final String dateSaveString;

    ForwardWriteCompleteListener(SendMessageTask sendTask, String messagePushId, String yesname, String timeSaveString, String dateSaveString) {
        this.sendTask = sendTask;
        this.messagePushId = messagePushId;
        this.yesname = yesname;
        this.timeSaveString = timeSaveString;
        this.dateSaveString = dateSaveString;
    }

    @Override
    public void onComplete(@NonNull Task task) {

        // A failed write sends nothing; the receiver ID is passed first and the sender ID second.
        if (task.isSuccessful()) {
            sendTask.activity.sendNormalChatNotification(sendTask.receiverId, sendTask.senderId, messagePushId, "text", yesname, sendTask.message, timeSaveString, dateSaveString);
        }
    }
}
