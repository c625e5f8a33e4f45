/*
 * Saves a chat message whose type the caller chooses to both participants' conversation nodes. run
 * writes sentTime to the sender's node, and TypedMessageSaveListener mirrors it to the receiver's
 * node. Then run writes the message under one push key to both nodes in one root-level update.
 * TypedMessageSentListener receives the two maps built here and acts only if that update succeeds.
 * Unlike the text sender, run has no empty-message check.
 */
package com.dorlevik.app.your1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class TypedMessageSender implements Runnable {
    final String receiverId;
    final String message;
    final String type;
    final String senderId;
    final MyEmergencyContacts contacts;

    TypedMessageSender(MyEmergencyContacts contacts, String senderId, String receiverId, String message, String type) {
        this.contacts = contacts;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.type = type;

    }

    @Override
    public void run() {
        Calendar calForDate = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate = currentDate.format(calForDate.getTime());
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String curTime = currentTime.format(calForDate.getTime());
        // In 12-hour form, 9:05 in the evening gives "09:05 PM", then two spaces and the date,
        // while time below is the 24-hour "21:05".
        String timestamp = curTime + "  " + saveCurrentDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calForDate.getTime());

        // With no emptiness check, run always writes, even when message is null or empty.
        final String millis = String.valueOf(System.currentTimeMillis());
        final Map<String, Object> usersMessageMap1 = new HashMap<>();
        usersMessageMap1.put("sentTime", millis);

        String pattern = "HH:mm MMM dd, yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date2 = simpleDateFormat.format(calForDate.getTime());
        // This write is not awaited, so the message write below is issued without waiting for it
        // or for its mirrored copy.
        contacts.rootDbRef.child("SafetyAppMessages")
                .child(senderId)
                .child(receiverId)
                .updateChildren(usersMessageMap1)
                .addOnCompleteListener(new TypedMessageSaveListener(this, usersMessageMap1));

        String messageSenderRef = "SafetyAppMessages/" + senderId + "/" + receiverId;
        String messageReceiverRef = "SafetyAppMessages/" + receiverId + "/" + senderId;

        // New push key for this message
        String messagePushID = contacts.rootDbRef.child("SafetyAppMessages")
                .child(senderId)
                .child(receiverId).push().getKey();

        // This map and messageBodyDetails are handed to the listener, which empties both after a
        // successful write.
        Map<String, Object> messageTextBody = new HashMap<>();
        messageTextBody.put("message", message);
        messageTextBody.put("msgkey", messagePushID);
        messageTextBody.put("type", type);
        messageTextBody.put("from", senderId);
        messageTextBody.put("timestamp", timestamp);
        messageTextBody.put("time", time);
        messageTextBody.put("date", date);
        messageTextBody.put("senttime", millis);
        messageTextBody.put("touid", receiverId);

        // Both path keys point at the same messageTextBody instance.
        final Map<String, Object> messageBodyDetails = new HashMap<>();
        messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
        messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);

        String yourName = contacts.prefs.getString("yourName", "");

        contacts.rootDbRef.updateChildren(messageBodyDetails)
                .addOnCompleteListener(new TypedMessageSentListener(this, messageBodyDetails, messageTextBody, messagePushID, yourName, time, date));

    }
}
