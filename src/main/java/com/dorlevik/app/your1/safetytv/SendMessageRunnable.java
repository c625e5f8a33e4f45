package com.dorlevik.app.your1.safetytv;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one chat message. First it writes a sentTime marker for both sides of the conversation.
 * Then it writes the message under both paths in one map, and sends a notification on success.
 */
class SendMessageRunnable implements Runnable {
    final STV_MyLikedVideos_Activity activity;
    final String senderId;
    final String receiverId;
    final String message;
    final String type;

    SendMessageRunnable(STV_MyLikedVideos_Activity activity, String senderId, String receiverId, String message, String type) {
        this.activity = activity;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {

        // All formatted strings come from one Calendar instant, so timestamp, time and date agree.
        Calendar calendar = Calendar.getInstance();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate = currentDate.format(calendar.getTime());

        // "hh:mm a" is the 12-hour clock, so 14:05 becomes "02:05 PM".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String saveCurrentTime = currentTime.format(calendar.getTime());

        // Two spaces separate the time from the date in timestamp.
        String timestamp = saveCurrentTime + "  " + saveCurrentDate;

        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDate1 = new SimpleDateFormat("dd MMM yyyy");
        String dateSaveString = currentDate1.format(calendar.getTime());

        // "HH:mm" is the 24-hour clock, so the same instant gives "14:05".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentTime2 = new SimpleDateFormat("HH:mm");
        String timeSaveString = currentTime2.format(calendar.getTime());

        // Sent time as epoch milliseconds
        final String sentTime = String.valueOf(System.currentTimeMillis());

        //  This is the map used to create the sentTime child under SafetyAppMessages
        final Map<String,Object>saveSentTimeMap = new HashMap<>();
        saveSentTimeMap.put("sentTime",sentTime);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDateTime = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String currentDateTime2 = currentDateTime.format(calendar.getTime());

        // Write the sentTime child under the sender's node; the listener then mirrors it for the receiver
        activity.databaseRef.w("SafetyAppMessages").w(senderId).w(receiverId)
                .D(saveSentTimeMap).d(new FirstWriteCompleteListener(this, saveSentTimeMap));

        // Message paths for both sides of the conversation
        String messageSenderRef = "SafetyAppMessages" + "/" + senderId + "/" + receiverId;
        String messageReceiverRef = "SafetyAppMessages" + "/" + receiverId + "/" + senderId;

        // The same messagePushId keys both copies and is also stored as "msgkey".
        final String messagePushId = activity.databaseRef
                .w("SafetyAppMessages").w(senderId).w(receiverId).z().x();

        Map messageTextBody = new HashMap<>();
        messageTextBody.put("message", message);
        messageTextBody.put("msgkey", messagePushId);
        messageTextBody.put("type", type);
        messageTextBody.put("from", senderId);
        messageTextBody.put("timestamp", timestamp);
        messageTextBody.put("time", timeSaveString);
        messageTextBody.put("date", dateSaveString);
        messageTextBody.put("senttime",sentTime);
        messageTextBody.put("touid",receiverId);

        // Both entries share one messageTextBody map, so the sender and receiver copies carry
        // identical fields.
        Map messageBodyDetails = new HashMap<>();
        messageBodyDetails.put(messageSenderRef + "/" + messagePushId, messageTextBody);
        messageBodyDetails.put(messageReceiverRef + "/" + messagePushId, messageTextBody);

        // This is the sender's display name for the notification. It is "" if it was never saved.
        String friendsShipSender = STV_MyLikedVideos_Activity.preferences.getString("yourName","");

        // This is the actual sending of the message being created above
        activity.databaseRef.D(messageBodyDetails).d(
                new MessageWriteCompleteListener(this, messageBodyDetails, messageTextBody,
                        messagePushId, friendsShipSender, timeSaveString, dateSaveString));
    }
}
