/*
 * Saves a text chat message to both participants' conversation nodes under SafetyAppMessages. run
 * first writes a sentTime to the sender's node, and TextMessageSaveListener then mirrors it to the
 * receiver's node. Next it builds the message map and writes it under one push key to both nodes
 * in a single root-level update. When that update succeeds, TextMessageSentListener sends a chat
 * notification using the name stored under "yourName".
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class TextMessageSender implements Runnable {
    final String message;
    final String senderId;
    final String receiverId;
    final MyEmergencyContacts contacts;

    TextMessageSender(MyEmergencyContacts contacts, String message, String senderId, String receiverId) {
        this.contacts = contacts;
        this.message = message;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    @Override
    public void run() {
        Calendar calForDate = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate = currentDate.format(calForDate.getTime());
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String curTime = currentTime.format(calForDate.getTime());

        // hh:mm a is 12-hour with a marker, so 9:05 in the evening gives curTime "09:05 PM".
        // timestamp is then that text, two spaces, and the date.
        String timestamp = curTime + "  " + saveCurrentDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calForDate.getTime());

        // A null or empty message stops here, so nothing is written and no listener is attached.
        if (!TextUtils.isEmpty(message)) {
            final String millis = String.valueOf(System.currentTimeMillis());
            final Map<String,Object> usersMessageMap = new HashMap<>();
            usersMessageMap.put("sentTime", millis);

            String pattern = "HH:mm MMM dd, yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String date2 = simpleDateFormat.format(calForDate.getTime());
            contacts.rootDbRef.child("SafetyAppMessages")
                    .child(senderId)
                    .child(receiverId)
                    .updateChildren(usersMessageMap)
                    .addOnCompleteListener(new TextMessageSaveListener(this, usersMessageMap));

            // These are slash-separated paths from the root, used below as keys in
            // messageBodyDetails.
            String messageSenderRef = "SafetyAppMessages/" + senderId + "/" + receiverId;
            String messageReceiverRef = "SafetyAppMessages/" + receiverId + "/" + senderId;

            // New push key for this message
            String messagePushID = contacts.rootDbRef.child("SafetyAppMessages")
                    .child(senderId)
                    .child(receiverId).push().getKey();

            Map<String,Object> messageTextBody = new HashMap<>();
            messageTextBody.put("message", message);
            messageTextBody.put("msgkey", messagePushID);
            messageTextBody.put("type", "text");
            messageTextBody.put("from", senderId);
            messageTextBody.put("timestamp", timestamp);
            messageTextBody.put("time", time);
            messageTextBody.put("date", date);
            messageTextBody.put("senttime", millis);
            messageTextBody.put("touid", receiverId);

            // Keying by full paths lets one updateChildren call on the root write the same message
            // map to both conversation copies, which the Realtime Database applies as one update.
            Map<String,Object> messageBodyDetails = new HashMap<>();
            messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
            messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);

            // If no name is stored, this falls back to "" and that empty name is passed on to the
            // notification.
            String yourName = contacts.prefs.getString("yourName", "");

            contacts.rootDbRef.updateChildren(messageBodyDetails)
                    .addOnCompleteListener(new TextMessageSentListener(this, messagePushID, yourName, time, date));
        }
    }
}
