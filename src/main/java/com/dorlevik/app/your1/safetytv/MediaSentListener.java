package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * pathMap is the per-message map, and sentMap holds it twice, once per user path.
 */
class MediaSentListener implements OnCompleteListener {
    final ChatMessageSender sender;
    final Map sentMap;
    final Map pathMap;

    final String msgKey;
    final String time2;
    final String date;
    final String yourName;

    MediaSentListener(ChatMessageSender sender,
                      Map sentMap,
                      Map pathMap,
                      String msgKey,
                      String yourName,
                      String time2,
                      String date) {
        this.sender = sender;
        this.sentMap = sentMap;
        this.pathMap = pathMap;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time2 = time2;
        this.date = date;
    }

    @Override
    public void onComplete(Task result) {
        // Nothing happens unless u() returns true.
        if (result.isSuccessful()) {
            // Both maps are emptied only after the D call they were passed to has completed, so
            // nothing may reuse them afterwards.
            sentMap.clear();
            pathMap.clear();

            // type must be non-null. audio, video and image send a fixed body ("Audio Recording",
            // "Video", "Photo"), text sends the message itself, and any other type sends no
            // notification.
            if (this.sender.type.equals("audio")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Audio Recording"
                                , this.time2
                                , this.date);
            } else if (this.sender.type.equals("video")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Video"
                                , this.time2
                                , this.date);
            } else if (this.sender.type.equals("image")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , "Photo"
                                , this.time2
                                , this.date);
            } else if (this.sender.type.equals("text")) {
                this.sender.activity
                        .sendChatNotification(this.sender.fromUid
                                , this.sender.toUid
                                , this.msgKey
                                , this.sender.type
                                , this.yourName
                                , this.sender.message
                                , this.time2
                                , this.date);
            }
        }
    }
}
