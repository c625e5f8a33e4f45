/*
 * Stores a chat message of the given type between two users, then leads to a notification. run
 * stamps the current time, writes a sentTime marker under SafetyAppMessages/from/to, and
 * MediaMessageSaveCallback mirrors that marker to the other side. It then generates a push key and
 * writes one record under that key on both sides in a single multi-path update.
 * MediaMessagePushCallback handles the result of that update. Unlike SendSafetyMessage, an empty
 * message is not rejected.
 */
package com.dorlevik.app.your1;

import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMediaMessage implements Runnable {
    final MyNotificationsActivity activity;
    final String from;
    final String to;
    final String message;
    final String type;

    SendMediaMessage(MyNotificationsActivity activity, String from, String to, String message, String type) {
        this.activity = activity;
        this.from = from;
        this.to = to;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String saveCurrentDate = currentDate.format(calendar.getTime());

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String timeGoogle = dateFormat.format(calendar.getTime());
        // The timestamp is 12-hour time, two spaces, then the date. For 15:05, for example, it
        // starts "03:05 PM" followed by two spaces and "dd MMM yyyy".
        timeGoogle = timeGoogle + "  " + saveCurrentDate;

        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());

        // Epoch milliseconds as a decimal string. The same value feeds both the sentTime marker
        // and the record's senttime field, so the two always match.
        String unixsenttimeTime = String.valueOf(System.currentTimeMillis());

        Map<String, Object> senttimeTextDetails = new HashMap<>();
        senttimeTextDetails.put("sentTime", unixsenttimeTime);
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String saveCurrentTime = currentTime.format(calendar.getTime());


        activity.rootDatabaseRef.child("SafetyAppMessages").child(from).child(to).updateChildren(senttimeTextDetails).addOnCompleteListener(new MediaMessageSaveCallback(this, senttimeTextDetails));
        String senderRef = "SafetyAppMessages" + "/" + from + "/" + to;
        String receiverRef = "SafetyAppMessages" + "/" + to + "/" + from;
        // push() only creates a unique client-side key. The same key names the record on both
        // sides.
        DatabaseReference pushKey = activity.rootDatabaseRef.child("SafetyAppMessages").child(from).child(to).push();
        String msgKey = pushKey.getKey();

        Map messageText = new HashMap<>();
        messageText.put("message", message);
        messageText.put("msgkey", (msgKey));
        messageText.put("type", type);
        messageText.put("from", from);
        messageText.put("timestamp", timeGoogle);
        messageText.put("time", time);
        messageText.put("date", date);
        messageText.put("senttime", unixsenttimeTime);
        messageText.put("touid", to);

        // Same message written to both conversation sides in one update
        Map messageDetails = new HashMap<>();
        // Both keys are full paths from the root, so this single updateChildren applies both
        // copies together: either both are stored or neither is.
        messageDetails.put(senderRef + "/" + msgKey, messageText);
        messageDetails.put(receiverRef + "/" + msgKey, messageText);

        String yourName = activity.prefs.getString("yourName", "");

        activity.rootDatabaseRef.updateChildren(messageDetails).addOnCompleteListener(new MediaMessagePushCallback(this, messageDetails, messageText, msgKey, yourName, time, date));
    }
}
