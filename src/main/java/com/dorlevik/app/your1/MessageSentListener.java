/*
 * Completion step of the two-sided message write in SendMessageTask. On success it clears both
 * maps it was handed and writes a chat notification under the message's push key through the
 * task's activity, with "Audio Recording", "Photo" or "Video" as the body for those types and the
 * message text for any other; a failed write ends with no notification. The time and date are the
 * HH:mm time and dd MMM yyyy date stored with the message, so the notification shows the same
 * moment as the message.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageSentListener implements OnCompleteListener<Void> {

    final SendMessageTask sendMessageTask;
    final Map messageBodyDetails;
    final Map messageTextBody;
    final String messagePushID;
    final String senderName;

    final String time;
    final String date;

    MessageSentListener(SendMessageTask sendMessageTask, Map messageBodyDetails , Map messageTextBody ,
                        String messagePushID, String senderName,
                        String time,
                        String date) {

        this.sendMessageTask = sendMessageTask;
        this.messageBodyDetails = messageBodyDetails;
        this.messageTextBody = messageTextBody;
        this.messagePushID = messagePushID;
        this.senderName = senderName;

        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task<Void> task) {


        if (task.isSuccessful()) {

            // The notification below reads the task's own fields and this listener's strings, not
            // the cleared maps, so clearing first does not change what is sent.
            messageBodyDetails.clear();
            messageTextBody.clear();



            if(sendMessageTask.type.equals("audio"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Audio Recording", time, date);
            }
            else  if(sendMessageTask.type.equals("image"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Photo", time, date);
            }

            else  if(sendMessageTask.type.equals("video"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Video", time, date);
            }
            else
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, sendMessageTask.message, time, date);

            }

        }
    }
}
