/*
 * Sends one chat message of a given type between two users. First it stamps sentTime, epoch
 * milliseconds as a string, on the sender's conversation node, and MediaMessageCallback copies
 * that stamp to the recipient's node. Without waiting for that, it writes the message under one
 * push key to both conversation paths in a single updateChildren call, and MediaPushCallback
 * handles the result. All text times come from one Calendar snapshot taken at the start of run.
 */
package com.dorlevik.app.your1.home;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class MediaMessageSender implements Runnable {

    final String message;
    final String senderId;
    final String recipientId;
    final String type;
    final Messenger_Activity messenger;

    MediaMessageSender(Messenger_Activity activity, String fromId, String toId, String message, String type) {
        this.messenger = activity;
        this.senderId = fromId;
        this.recipientId = toId;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar currentCalendar = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(currentCalendar.getTime());
        // This is a 12-hour time, two spaces, then the date, for example "03:07 PM" plus the date.
        // timeText below is the 24-hour form, "15:07".
        String timestamp = new SimpleDateFormat("hh:mm a").format(currentCalendar.getTime()) + "  " + date;
        String dateText = new SimpleDateFormat("dd MMM yyyy").format(currentCalendar.getTime());
        String timeText = new SimpleDateFormat("HH:mm").format(currentCalendar.getTime());
        final String currentTime = String.valueOf(System.currentTimeMillis());
        final Map<String, Object> sentTimestamp = new HashMap();
        sentTimestamp.put("sentTime", currentTime);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(currentCalendar.getTime());
        messenger.rootRef.child("SafetyAppMessages")
                .child(senderId).child(recipientId)
                .updateChildren(sentTimestamp)
                .addOnCompleteListener(new MediaMessageCallback(this, sentTimestamp)
                );
        final String conversationPath1 = "SafetyAppMessages" + "/" + senderId + "/" + recipientId;
        final String conversationPath2 = "SafetyAppMessages" + "/" + recipientId + "/" + senderId;

        // push().getKey() only generates a new time-ordered key on the client; nothing is written
        // at that path until the update below.
        final String pushKey = messenger.rootRef.child("SafetyAppMessages")
                .child(senderId)
                .child(recipientId)
                .push().getKey();

        final Map<String, Object> messageData = new HashMap();
        messageData.put("message", message);
        messageData.put("msgkey", pushKey);
        messageData.put("type", type);
        messageData.put("from", senderId);
        messageData.put("timestamp", timestamp);
        messageData.put("time", timeText);
        messageData.put("date", dateText);
        messageData.put("senttime", currentTime);
        messageData.put("touid", recipientId);

        final Map<String, Object> messageUpdate = new HashMap();
        // Both keys are full paths from the root, so one updateChildren on rootRef writes both
        // copies together and both users see the same msgkey.
        messageUpdate.put(conversationPath1 + "/" + pushKey, messageData);
        messageUpdate.put(conversationPath2 + "/" + pushKey, messageData);

        // Empty when no name is saved; it becomes the sender name in the chat notification.
        final String senderName = messenger.numbersPrefs.getString("yourName", "");
        messenger.rootRef.updateChildren(messageUpdate).addOnCompleteListener(
                new MediaPushCallback(
                        this,
                        messageUpdate,
                        messageData,
                        pushKey,
                        senderName,
                        timeText,
                        dateText
                )
        );
    }
}
