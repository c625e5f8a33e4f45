/*
 * Completion callback for a chat message write. On success it clears the two message maps it was
 * given and asks the activity for a chat notification whose body text depends on the
 * SendMessageRunnable's type. Sender and receiver IDs, push ID, name and formatted time and date
 * are passed through unchanged.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity.SendMessageRunnable;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

class MessageWriteCompleteListener implements OnCompleteListener {
    final SendMessageRunnable runnable;
    final Map messageBodyDetails;
    final Map messageTextBody;
    final String messagePushId;
    final String friendsShipSender;
    final String timeSaveString;
    final String dateSaveString;

    MessageWriteCompleteListener(SendMessageRunnable runnable, Map messageBodyDetails, Map messageTextBody, String messagePushId, String friendsShipSender, String timeSaveString, String dateSaveString) {
        this.runnable = runnable;
        this.messageBodyDetails = messageBodyDetails;
        this.messageTextBody = messageTextBody;
        this.messagePushId = messagePushId;
        this.friendsShipSender = friendsShipSender;
        this.timeSaveString = timeSaveString;
        this.dateSaveString = dateSaveString;
    }

    @Override
    public void onComplete(@NonNull Task task) {

        // A failed write leaves the maps untouched and sends nothing.
        if (task.isSuccessful()) {

           // These are the caller's own map objects, so clearing them empties them for the caller
           // as well.
           messageBodyDetails.clear();
           messageTextBody.clear();

           // Media types get a fixed label, so an "image" message notifies with "Photo"; "text"
           // uses the message itself, and any other type sends nothing.
           if (runnable.type.equals("audio")) {
               runnable.activity.sendNormalChatNotification(runnable.senderId, runnable.receiverId, messagePushId, runnable.type, friendsShipSender, "Audio Recording", timeSaveString, dateSaveString);
           }else if (runnable.type.equals("video")) {
               runnable.activity.sendNormalChatNotification(runnable.senderId, runnable.receiverId, messagePushId, runnable.type, friendsShipSender, "Video", timeSaveString, dateSaveString);
           }else if (runnable.type.equals("image")) {
               runnable.activity.sendNormalChatNotification(runnable.senderId, runnable.receiverId, messagePushId, runnable.type, friendsShipSender,  "Photo", timeSaveString, dateSaveString);
           }else if (runnable.type.equals("text")) {
               runnable.activity.sendNormalChatNotification(runnable.senderId, runnable.receiverId, messagePushId, runnable.type, friendsShipSender, runnable.message, timeSaveString, dateSaveString);
           }
        }
    }

}
