/*
 * Writes one message, text or a media download URL, to both sides of a conversation;
 * ChatActivity.sendMediaMessage runs it on AsyncTask's thread pool. It sets sentTime on the
 * sender's conversation node, and MessageSavedListener copies that to the receiver's; it then
 * writes the message body under a new push key to both conversation paths, and MessageSentListener
 * sends the notification on success. It reads the activity's rootDatabase and prefs fields
 * directly, so onCreate must have set them first.
 */
package com.dorlevik.app.your1;

import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMessageTask implements Runnable {

    final ChatActivity chatActivity;

    final String senderId;
    final String receiverId;
    final String message;
    final String type;

    /**
     * For media, message is the download URL; type is stored as the message's type field and picks
     * the notification body in MessageSentListener.
     */
    SendMessageTask(ChatActivity chatActivity, String senderId, String receiverId, String message, String type) {

        this.chatActivity = chatActivity;

        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.type = type;
    }

    public void run() {


        java.util.Calendar calForDate2 = Calendar.getInstance();
        SimpleDateFormat currentDate234 = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate234 = currentDate234.format(calForDate2.getTime());

        SimpleDateFormat currentTime234 = new SimpleDateFormat("hh:mm a");
        String saveCurrentTime234 = currentTime234.format(calForDate2.getTime());

        // timestamp joins the 12-hour time and the date with two spaces, while "time" is 24-hour,
        // so at 2:05 pm the first starts "02:05 PM" and the second is "14:05".
        String timestamp234 = saveCurrentTime234 + "  " + saveCurrentDate234;

        java.util.Calendar calForDate234 = Calendar.getInstance();
        SimpleDateFormat currentDate2345 = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate2345 = currentDate2345.format(calForDate234.getTime());

        SimpleDateFormat currentTime23456 = new SimpleDateFormat("HH:mm");
        String saveCurrentTime23456 = currentTime23456.format(calForDate234.getTime());


        java.util.Calendar calForDate2345678 = Calendar.getInstance();
        SimpleDateFormat currentDate23456789654 = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String saveCurrentDate23456789654 = currentDate23456789654.format(calForDate2345678.getTime());

        String saveCurrentDateTime2 = String.valueOf(System.currentTimeMillis());

        Map timeMap = new HashMap();
        timeMap.put("sentTime", saveCurrentDateTime2);


        chatActivity.rootDatabase.child("SafetyAppMessages")
                .child(senderId).child(receiverId).updateChildren(timeMap)
                .addOnCompleteListener(new MessageSavedListener(SendMessageTask.this,timeMap));

        String messageSenderRef = "SafetyAppMessages/" + senderId + "/" + receiverId;
        String messageReceiverRef = "SafetyAppMessages/" + receiverId + "/" + senderId;

        // push() only makes a new, time-ordered key locally; nothing is written at this reference.
        DatabaseReference userKeyRef = chatActivity.rootDatabase.child("SafetyAppMessages")
                .child(senderId).child(receiverId).push();
        final String messagePushID = userKeyRef.getKey();

        final Map messageTextBody = new HashMap();
        messageTextBody.put("message",message);
        messageTextBody.put("msgkey",messagePushID);
        messageTextBody.put("type",type);
        messageTextBody.put("from",senderId);
        messageTextBody.put("timestamp",timestamp234);
        messageTextBody.put("time",saveCurrentTime23456);
        messageTextBody.put("date",saveCurrentDate234);

        messageTextBody.put("senttime",saveCurrentDateTime2);
        messageTextBody.put("touid",receiverId);

        // Both keys are full paths from the root, so one updateChildren writes the same body to
        // both sides' conversations, and the two copies succeed or fail together.
        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put(messageSenderRef + "/" + messagePushID ,messageTextBody);
        messageBodyDetails.put(messageReceiverRef + "/" + messagePushID , messageTextBody);


        // An unset "yourName" gives the notification an empty title.
        String senderName = chatActivity.prefs.getString("yourName", "");


        chatActivity.rootDatabase.updateChildren(messageBodyDetails)
                .addOnCompleteListener(new MessageSentListener(SendMessageTask.this,messageBodyDetails,
                        messageTextBody, messagePushID, senderName, saveCurrentTime23456,
                        saveCurrentDate234));


    }
}
