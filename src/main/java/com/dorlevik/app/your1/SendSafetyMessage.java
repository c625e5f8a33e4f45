/*
 * Stores a text chat message between two users, then leads to a notification. When message is
 * non-empty, run writes a sentTime marker under SafetyAppMessages/from/to, and
 * SafetyMessageSaveCallback copies that marker to to/from. It then generates a push key and writes
 * one record with type "text" to both conversation sides in a single multi-path update.
 * SafetyMessagePushCallback sends the notification only if that update succeeded.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendSafetyMessage implements Runnable {
    final String message;
    final String from;
    final String to;
    final MyNotificationsActivity activity;

    SendSafetyMessage(MyNotificationsActivity activity, String message, String from, String to) {
        this.activity = activity;
        this.message = message;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate = currentDate.format(calendar.getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String timeGoogle = dateFormat.format(calendar.getTime());
        timeGoogle = timeGoogle + "  " + saveCurrentDate;

        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());

        // TextUtils.isEmpty is true for both null and "", so neither case touches the database or
        // sends a notification. The formatted times above are still computed in that case.
        if (TextUtils.isEmpty(message)) {
        } else {

            String unixsenttimeTime = String.valueOf(System.currentTimeMillis());

            Map<String, Object> senttimeTextDetails = new HashMap<>();
            senttimeTextDetails.put("sentTime", unixsenttimeTime);
            SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm MMM dd, yyyy");
            String saveCurrentTime = currentTime.format(calendar.getTime());


            // This marker write and the message write below start independently, so their
            // completion order is not fixed.
            activity.rootDatabaseRef.child("SafetyAppMessages").child(from).child(to).updateChildren(senttimeTextDetails).addOnCompleteListener(new SafetyMessageSaveCallback(this, senttimeTextDetails));
            String senderRef = "SafetyAppMessages" + "/" + from + "/" + to;
            String receiverRef = "SafetyAppMessages" + "/" + to + "/" + from;
            // push() generates a unique key without writing anything. That key names the message
            // on both the sender's and the receiver's side.
            DatabaseReference pushKey = activity.rootDatabaseRef.child("SafetyAppMessages").child(from).child(to).push();
            String msgKey = pushKey.getKey();

            Map messageText = new HashMap<>();
            messageText.put("message", message);
            messageText.put("msgkey", (msgKey));
            messageText.put("type", "text");
            messageText.put("from", from);
            messageText.put("timestamp", timeGoogle);
            messageText.put("time", time);
            messageText.put("date", date);
            messageText.put("senttime", unixsenttimeTime);
            messageText.put("touid", to);

            // Same message written to both conversation sides in one update
            Map messageDetails = new HashMap<>();
            // Both map keys are root-relative paths, so one updateChildren stores both copies
            // atomically.
            messageDetails.put(senderRef + "/" + msgKey, messageText);
            messageDetails.put(receiverRef + "/" + msgKey, messageText);

            // The display name comes from the activity's preferences and is "" if none was saved.
            String yourName = activity.prefs.getString("yourName", "");

            activity.rootDatabaseRef.updateChildren(messageDetails).addOnCompleteListener(new SafetyMessagePushCallback(this, msgKey, yourName, time, date));

        }
    }
}
