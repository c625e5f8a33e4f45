package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * After the body write succeeds, sends one notification whose body depends on the type: "Audio
 * Recording", "Photo", "Video", or the message value itself for any other type. Nothing is sent
 * when the write fails.
 */
class MessageSentListener implements OnCompleteListener<Void> {

    final SendMessageTask sendMessageTask;
    final Map messageBodyDetails;
    final Map messageTextBody;
    final String messagePushID;
    final String senderName;

    final String saveCurrentTime23456;
    final String saveCurrentDate234;

    MessageSentListener(SendMessageTask sendMessageTask1, Map messageBodyDetails1 , Map messageTextBody1 ,
                        String messagePushID1, String senderName1,
                        String saveCurrentTime23456M,
                        String saveCurrentDate234M) {

        sendMessageTask = sendMessageTask1;
        messageBodyDetails = messageBodyDetails1;
        messageTextBody = messageTextBody1;
        messagePushID = messagePushID1;
        senderName = senderName1;

        saveCurrentTime23456 = saveCurrentTime23456M;
        saveCurrentDate234 = saveCurrentDate234M;
    }

    @Override
    public void onComplete(Task<Void> task) {


        if (task.isSuccessful()) {

            // Cleared only after the write has completed. The notification text comes from the
            // task's fields, not from these maps.
            messageBodyDetails.clear();
            messageTextBody.clear();



            if(sendMessageTask.type.equals("audio"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Audio Recording", saveCurrentTime23456, saveCurrentDate234);
            }
            else  if(sendMessageTask.type.equals("image"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Photo", saveCurrentTime23456, saveCurrentDate234);
            }

            else  if(sendMessageTask.type.equals("video"))
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, "Video", saveCurrentTime23456, saveCurrentDate234);
            }
            else
            {

                sendMessageTask.chatActivity.sendChatNotification(sendMessageTask.senderId, sendMessageTask.receiverId, messagePushID, sendMessageTask.type, senderName, sendMessageTask.message, saveCurrentTime23456, saveCurrentDate234);

            }

        }
    }
}
