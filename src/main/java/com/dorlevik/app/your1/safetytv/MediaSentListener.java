/*
 * Handles completion of the two-path message write started by ChatMessageSender. On success it
 * empties the message maps and asks the activity to send a chat notification whose preview text
 * depends on the message type; on failure it does nothing.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * msgMap is the per-message map, and sentMap holds it twice, once per user path.
 */
class MediaSentListener implements OnCompleteListener {
    /**
     * Source of type, message, activity and both user ids when the write completes.
     */
    final ChatMessageSender sender;
    final Map sentMap;
    final Map msgMap;

    /**
     * Key of the stored record, passed on so the notification refers to the same entry on both
     * sides.
     */
    final String msgKey;
    /**
     * time and date are the same strings written into the record, so the notification shows
     * matching values.
     */
    final String time;
    final String date;
    /**
     * Sender display name read from preferences when the message was sent; may be "".
     */
    final String yourName;

    MediaSentListener(ChatMessageSender sender,
                      Map sentMap,
                      Map msgMap,
                      String msgKey,
                      String yourName,
                      String time,
                      String date) {
        this.sender = sender;
        this.sentMap = sentMap;
        this.msgMap = msgMap;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    @Override
    public void onComplete(Task result) {
        // Nothing happens unless isSuccessful() returns true.
        if (result.isSuccessful()) {
            // Both maps are emptied only after the updateChildren call they were passed to has completed, so
            // nothing may reuse them afterwards.
            sentMap.clear();
            msgMap.clear();

            // Preview text by type: "audio" gives "Audio Recording", "video" gives "Video",
            // "image" gives "Photo", and "text" gives the message body. Any other type sends no
            // notification.
            if (this.sender.type.equals("audio")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Audio Recording"
                                , this.time
                                , this.date);
            } else if (this.sender.type.equals("video")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Video"
                                , this.time
                                , this.date);
            } else if (this.sender.type.equals("image")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Photo"
                                , this.time
                                , this.date);
            } else if (this.sender.type.equals("text")) {
                // The body comes from the sender's message field, not from msgMap, so clearing the
                // map above does not empty the preview.
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , this.sender.message
                                , this.time
                                , this.date);
            }
        }
    }
}
