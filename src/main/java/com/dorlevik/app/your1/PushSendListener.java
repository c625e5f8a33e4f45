/*
 * Completion callback for the chat message write made by ChatMessageTask: it carries that task
 * plus the message key, sender name and time strings, and hands them to sendVideoMessage.
 */
package com.dorlevik.app.your1;

import com.dorlevik.app.your1.VideoActivity1.ChatMessageTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PushSendListener implements OnCompleteListener {
    final ChatMessageTask chatTask;
    final String msgKey;
    final String senderName;
    final String timeText;
    final String dateText;

    PushSendListener(ChatMessageTask chatTask, String msgKey, String senderName, String timeText, String dateText) {
        this.chatTask= chatTask;
        this.msgKey= msgKey;
        this.senderName= senderName;
        this.timeText= timeText;
        this.dateText= dateText;
    }

    @Override
    public void onComplete(Task task) {
        // A failed write posts no notification and reports nothing.
        if (task.isSuccessful()) {
            chatTask.activity.sendVideoMessage(chatTask.senderId,chatTask.receiverId,msgKey,"video",senderName,chatTask.videoUrl,timeText,dateText);

        }
    }
}
