package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// Enviar mensaje de texto
class SendMessageTask implements Runnable {
    final STV_MyLikedVideos_Activity activity;
    final String message;
    final String senderId;
    final String receiverId;

    SendMessageTask(STV_MyLikedVideos_Activity activity, String message, String senderId, String receiverId) {
        this.activity = activity;
        this.message = message;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    @Override
    public void run() {
        // Every string is formatted from this one Calendar, so time, date and timestamp agree.
        // SimpleDateFormat without a Locale uses the device default, so month names and AM/PM vary
        // by locale.
        Calendar calendar = Calendar.getInstance();
        String currentDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        // Holds 12-hour time, two spaces, then the date. For 3:05 PM, this gives "03:05 PM" while
        // timeString gives "15:05".
        String timestamp = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + currentDate;
        String dateString = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String timeString = new SimpleDateFormat("HH:mm").format(calendar.getTime());

        // A null or empty message writes nothing and registers no listener.
        if (!TextUtils.isEmpty(message)) {
            // The same millisecond string goes into the metadata and the message body.
            String sentTimestamp = String.valueOf(System.currentTimeMillis());
            Map<String, Object> messageMetaData = new HashMap<>();
            messageMetaData.put("sentTime", sentTimestamp);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());

            activity.databaseRef.w("SafetyAppMessages")
                    .w(senderId)
                    .w(receiverId)
                    .D(messageMetaData)
                    .d(new ForwardFirstWriteCompleteListener(this, messageMetaData));

            String senderPath = "SafetyAppMessages/" + senderId + "/" + receiverId;
            String receiverPath = "SafetyAppMessages/" + receiverId + "/" + senderId;
            String messageKey = activity.databaseRef
                    .w("SafetyAppMessages")
                    .w(senderId)
                    .w(receiverId)
                    .z()
                    .x();
            Map messageBody = new HashMap();

            messageBody.put("message", message);
            messageBody.put("msgkey", messageKey);
            messageBody.put("type", "text");
            messageBody.put("from", senderId);
            messageBody.put("timestamp", timestamp);
            messageBody.put("time", timeString);
            messageBody.put("date", dateString);
            messageBody.put("senttime", sentTimestamp);
            messageBody.put("touid", receiverId);

            // One body and one key go under mirrored paths, so each user sees the message under
            // their own id first.
            Map messageUpdates = new HashMap();
            messageUpdates.put(senderPath + "/" + messageKey, messageBody);
            messageUpdates.put(receiverPath + "/" + messageKey, messageBody);

            // Falls back to an empty name when none is stored.
            String senderName = STV_MyLikedVideos_Activity.preferences.getString("yourName", "");
            activity.databaseRef
                    .D(messageUpdates)
                    .d(new ForwardWriteCompleteListener(this, messageKey, senderName, timeString, dateString));
        }
    }
}
