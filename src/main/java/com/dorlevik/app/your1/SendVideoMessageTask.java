/*
 * Saves one video chat message in Firebase Realtime Database. run stamps the conversation's
 * sentTime under the sender's path, and MessageSaveListener copies that stamp to the receiver's
 * path. It then writes the message body under both conversation paths in one update; if that
 * succeeds, NotifySuccessListener sends the notification. Both listeners read the ids, the video
 * URL and the activity's database and sendNotification through this object.
 */
package com.dorlevik.app.your1;

import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class SendVideoMessageTask implements Runnable {

    final VideoActivity2 activity;
    final String senderId;
    final String receiverId;
    final String videoUrl;

    SendVideoMessageTask(VideoActivity2 activity,
                         String senderId,
                         String receiverId,
                         String videoUrl) {
        this.activity = activity;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.videoUrl = videoUrl;
    }

    @Override
    public void run() {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String datetoStore =
                new SimpleDateFormat("dd MMM yyyy").format(c.getTime());
        // Twelve-hour time, two spaces, then day, short month and year, so the timestamp field
        // holds time and date in one string.
        final String timestamp =
                new SimpleDateFormat("hh:mm a").format(c.getTime())
                        + "  " + datetoStore;
        String dateStr =
                new SimpleDateFormat("dd MMM yyyy").format(date);
        // time uses 24-hour HH:mm while timestamp uses 12-hour hh:mm a; both come from the same
        // Calendar instant.
        String timeStr =
                new SimpleDateFormat("HH:mm").format(date);
        // Epoch milliseconds as a string, shared by the sentTime stamp and the message's senttime
        // field.
        final String senttime = String.valueOf(System.currentTimeMillis());
        final Map<String, Object> sentTime = new HashMap<>();
        sentTime.put("sentTime", senttime);


            // This write and the message write below are started back to back; neither waits for
            // the other.
            activity.database.child("EAPPVolunUserMsg").child(senderId).child(receiverId)
                .updateChildren(sentTime)
                .addOnCompleteListener(new MessageSaveListener(this, sentTime));


        String messageSenderRef = "EAPPVolunUserMsg/" + senderId + "/" + receiverId;
        String messageReciverRef = "EAPPVolunUserMsg/" + receiverId + "/" + senderId;
        // push() only creates a unique child key on the client; nothing is stored at it until the
        // update below.
        DatabaseReference userMessageKeyRef = activity.database.child("EAPPVolunUserMsg")
                .child(senderId).child(receiverId).push();

        final String messagePushID = userMessageKeyRef.getKey();


        Map messageTextBody = new HashMap();
        messageTextBody.put("message", videoUrl);
        messageTextBody.put("msgkey", messagePushID);
        messageTextBody.put("type", "video");
        messageTextBody.put("from", senderId);
        messageTextBody.put("timestamp", timestamp);
        messageTextBody.put("time", timeStr);
        messageTextBody.put("date", dateStr);
        messageTextBody.put("senttime", senttime);
        messageTextBody.put("touid", receiverId);

        Map messageBodyDetails = new HashMap();
        // Keys are root-relative paths, so one updateChildren call on the root writes the same
        // body, with the same msgkey, under both sender/receiver and receiver/sender.
        messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
        messageBodyDetails.put(messageReciverRef + "/" + messagePushID, messageTextBody);


        activity.database.updateChildren(messageBodyDetails)
                .addOnCompleteListener(new NotifySuccessListener(this,
                        messagePushID,
                        timeStr,
                        dateStr));

    }
}
