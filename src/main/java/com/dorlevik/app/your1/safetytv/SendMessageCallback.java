/*
 * Completion listener for a chat message write made by SendMessageTask. On success it clears the
 * update and message maps it was given. It then asks the owning activity to send a chat
 * notification whose preview text depends on the message type. On failure it does nothing.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity.SendMessageTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class SendMessageCallback implements OnCompleteListener {

    final SendMessageTask sendMessageTask;
    /**
     * These hold the same map objects the caller passed in, not copies, so clearing them below
     * empties the caller's maps too.
     */
    final Map updateMap;
    final Map messageMap;
    final String msgkey;
    final String yourName;
    final String realtime;
    final String realdate;

    SendMessageCallback(SendMessageTask sendMessageTask, Map updateMap, Map messageMap,
                        String msgkey, String yourName, String realtime, String realdate) {
        this.sendMessageTask = sendMessageTask;
        this.updateMap = updateMap;
        this.messageMap = messageMap;
        this.msgkey = msgkey;
        this.yourName = yourName;
        this.realtime = realtime;
        this.realdate = realdate;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {

            // Runs only after a successful write, so the maps are emptied once their data is
            // stored.
            updateMap.clear();

            messageMap.clear();

            // Media types get a fixed label instead of content. For example, "image" sends "Photo"
            // as the preview.
            if (sendMessageTask.type.equals("audio")) {
                sendMessageTask.owner.sendChatNotification(sendMessageTask.fromUid,
                        sendMessageTask.toUid, msgkey, sendMessageTask.type, yourName,
                        "Audio Recording", realtime, realdate);
            } else if (sendMessageTask.type.equals("video")){
                sendMessageTask.owner.sendChatNotification(sendMessageTask.fromUid,
                        sendMessageTask.toUid, msgkey, sendMessageTask.type, yourName,
                        "Video", realtime, realdate);
            } else if (sendMessageTask.type.equals("image")){
                sendMessageTask.owner.sendChatNotification(sendMessageTask.fromUid,
                        sendMessageTask.toUid, msgkey, sendMessageTask.type, yourName,
                        "Photo", realtime, realdate);
            } else if (sendMessageTask.type.equals("text")){
                // Only text messages send their actual content as the preview. A type other than
                // the four checked here sends no notification.
                sendMessageTask.owner.sendChatNotification(sendMessageTask.fromUid,
                        sendMessageTask.toUid, msgkey, sendMessageTask.type, yourName,
                        sendMessageTask.message, realtime, realdate);
            }

        }
    }
}
