/*
 * Sends one text message between two users. It first stamps sentTime, epoch milliseconds as a
 * string, on the sender's conversation node, and SafetyMessageCallback copies that stamp to the
 * recipient's node. Without waiting for that, it writes the message under one push key to both
 * conversation paths in a single updateChildren call, and SafetyPushCallback sends the chat
 * notification. All text times come from one Calendar snapshot taken at the start of run.
 */
package com.dorlevik.app.your1.home;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SafetyMessageSender implements Runnable {

    final String senderId;
    final String recipientId;
    final String message;
    final Messenger_Activity messenger;

    SafetyMessageSender(Messenger_Activity activity, String message, String fromId, String toId) {
        this.messenger = activity;
        this.message = message;
        this.senderId = fromId;
        this.recipientId = toId;
    }

    @Override
    public void run() {
        Calendar currentCalendar = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(currentCalendar.getTime());
        String timestamp = new SimpleDateFormat("hh:mm a").format(currentCalendar.getTime()) + "  " + date;
        String dateText = new SimpleDateFormat("dd MMM yyyy").format(currentCalendar.getTime());
        String timeText = new SimpleDateFormat("HH:mm").format(currentCalendar.getTime());

        // TextUtils.isEmpty is true for both null and "", so such a message writes nothing at all.
        if (!TextUtils.isEmpty(message)) {
            final String currentTime = String.valueOf(System.currentTimeMillis());
            final Map<String, Object> sentTimestamp = new HashMap();
            sentTimestamp.put("sentTime", currentTime);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(currentCalendar.getTime());
            messenger.rootRef.child("SafetyAppMessages")
                    .child(senderId).child(recipientId)
                    .updateChildren(sentTimestamp)
                    .addOnCompleteListener(new SafetyMessageCallback(this, sentTimestamp)
                    );
            final String conversationPath1 = "SafetyAppMessages" + "/" + senderId + "/" + recipientId;
            final String conversationPath2 = "SafetyAppMessages" + "/" + recipientId + "/" + senderId;
            // getKey() only generates a new time-ordered key on the client; nothing is stored at
            // that path until the update below.
            final String pushKey = messenger.rootRef.child("SafetyAppMessages")
                    .child(senderId)
                    .child(recipientId)
                    .push().getKey();

            final Map<String, Object> messageData = new HashMap();
            messageData.put("message", message);
            messageData.put("msgkey", pushKey);
            messageData.put("type", "text");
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

            // Empty when no name is saved; it becomes the sender name in the notification.
            final String senderName = messenger.numbersPrefs.getString("yourName", "");
            messenger.rootRef.updateChildren(messageUpdate).addOnCompleteListener(
                    new SafetyPushCallback(this, pushKey, senderName, timeText, dateText)
            );
        }
    }
}
