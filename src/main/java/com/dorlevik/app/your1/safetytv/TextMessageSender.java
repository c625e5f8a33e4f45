/*
 * Sends one text message, building its date and time strings from a single Calendar snapshot. A
 * null or empty message sends nothing. Otherwise it starts two independent database updates. The
 * first stamps sentTime under the sender's conversation node, and TextMessageWriteListener copies
 * that stamp to the receiver's node. The second writes the message to both conversation paths at
 * once, and TextMessageCompleteListener then calls storeMessage.
 */
package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class TextMessageSender implements Runnable {
    final STV_Home_Activity activity;
    final String message, fromId, toId;

    TextMessageSender(STV_Home_Activity activity, String message, String fromId, String toId) {
        this.activity = activity;
        this.message = message;
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String chatDate = currentDate.format(calendar.getTime());

        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        // 12-hour time with its AM/PM marker, two spaces, then the date; 15:05 gives "03:05 PM"
        // before it.
        String timestamp = currentTime.format(calendar.getTime()) + "  " + chatDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());

        SimpleDateFormat msgTime = new SimpleDateFormat("HH:mm");
        // 24-hour form, so 15:05 stays "15:05".
        String time = msgTime.format(calendar.getTime());

        // TextUtils.isEmpty is true for null and for "", so neither starts a write; the strings
        // above are still computed.
        if (!TextUtils.isEmpty(message)) {
            // Epoch milliseconds, read apart from the Calendar snapshot.
            String sentTime = String.valueOf(System.currentTimeMillis());
            Map<String, Object> timeMap = new HashMap<>();
            timeMap.put("sentTime", sentTime);
            SimpleDateFormat currentdate = new SimpleDateFormat("HH:mm MMM dd, yyyy");
            String saveCurrentTime = currentdate.format(calendar.getTime());

            // Only the sentTime child is updated here.
            activity.database
                    .child("SafetyAppMessages")
                    .child(fromId)
                    .child(toId)
                    .updateChildren(timeMap)
                    .addOnCompleteListener(new TextMessageWriteListener(this, timeMap));

            String senderRef = "SafetyAppMessages/" + fromId + "/" + toId;
            String receiverRef = "SafetyAppMessages/" + toId + "/" + fromId;

            // A key from push() on the sender's path names both copies of the message.
            String msgKey = activity.database
                    .child("SafetyAppMessages")
                    .child(fromId)
                    .child(toId).push().getKey();

            Map msgMap = new HashMap();
            msgMap.put("message", message);
            msgMap.put("msgkey", msgKey);
            // Type is fixed to "text" here, unlike the media sender.
            msgMap.put("type", "text");
            msgMap.put("from", fromId);
            msgMap.put("timestamp", timestamp);
            msgMap.put("time", time);
            msgMap.put("date", date);
            msgMap.put("senttime", sentTime);
            msgMap.put("touid", toId);

            // Keyed by full paths, so one call writes both copies, and both entries share one
            // msgMap.
            Map composedMsgMap = new HashMap();
            composedMsgMap.put(senderRef + "/" + msgKey, msgMap);
            composedMsgMap.put(receiverRef + "/" + msgKey, msgMap);

            // Empty string when no name has been saved.
            String yourName = STV_Home_Activity.prefs.getString("yourName", "");

            activity.database
                    .updateChildren(composedMsgMap)
                    .addOnCompleteListener(new TextMessageCompleteListener(TextMessageSender.this, msgKey, yourName, time, date));
        }
    }
}
