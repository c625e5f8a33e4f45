/*
 * Sends one chat message of any type by building its date and time strings from a single Calendar
 * snapshot, then starting two independent database updates. The first stamps sentTime under the
 * sender's conversation node, and MediaMessageWriteListener copies that stamp to the receiver's
 * node. The second writes the full message to both conversation paths at once, and
 * MediaMessageCompleteListener then calls storeMessage on the activity. Neither update waits for
 * the other.
 */
package com.dorlevik.app.your1.safetytv;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class MediaMessageSender implements Runnable {
    final STV_Home_Activity activity;
    /**
     * type picks the preview text that MediaMessageCompleteListener stores, and is also written
     * into the message as given.
     */
    final String fromId, toId, message, type;

    MediaMessageSender(STV_Home_Activity activity, String fromId, String toId, String message, String type) {
        this.activity = activity;
        this.fromId = fromId;
        this.toId = toId;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String chatDate = currentDate.format(calendar.getTime());

        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        // 12-hour time with its AM/PM marker, two spaces, then the day-month-year date; 15:05
        // gives "03:05 PM" before the date.
        String timestamp = currentTime.format(calendar.getTime()) + "  " + chatDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());

        SimpleDateFormat msgTime = new SimpleDateFormat("HH:mm");
        // 24-hour form, so 15:05 stays "15:05" here while the timestamp above shows "03:05 PM".
        String time = msgTime.format(calendar.getTime());

        // Epoch milliseconds read separately from the Calendar snapshot; both the stamp and the
        // message carry it.
        String sentTime = String.valueOf(System.currentTimeMillis());
        Map<String, Object> timeMap = new HashMap<>();
        timeMap.put("sentTime", sentTime);
        SimpleDateFormat currentdate = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String saveCurrentTime = currentdate.format(calendar.getTime());

        // Only the sentTime child is updated here, so other children of the conversation node stay
        // as they are.
        activity.database
                .child("SafetyAppMessages")
                .child(fromId)
                .child(toId)
                .updateChildren(timeMap)
                .addOnCompleteListener(new MediaMessageWriteListener(MediaMessageSender.this, timeMap));

        String senderRef = "SafetyAppMessages/" + fromId + "/" + toId;
        String receiverRef = "SafetyAppMessages/" + toId + "/" + fromId;

        // The key comes from push() on the sender's path and is reused for the receiver's copy, so
        // both copies share one message key.
        String msgKey = activity.database
                .child("SafetyAppMessages")
                .child(fromId)
                .child(toId).push().getKey();

        Map msgMap = new HashMap();
        msgMap.put("message", message);
        msgMap.put("msgkey", msgKey);
        msgMap.put("type", type);
        msgMap.put("from", fromId);
        msgMap.put("timestamp", timestamp);
        msgMap.put("time", time);
        msgMap.put("date", date);
        msgMap.put("senttime", sentTime);
        msgMap.put("touid", toId);

        // Keys are full paths, so one updateChildren call writes both copies together.
        Map composedMsgMap = new HashMap();
        // Both entries hold the same msgMap object; the completion listener clears both maps after
        // success, so neither may be reused after this call.
        composedMsgMap.put(senderRef + "/" + msgKey, msgMap);
        composedMsgMap.put(receiverRef + "/" + msgKey, msgMap);

        // Empty string when no name has been saved.
        String yourName = STV_Home_Activity.prefs.getString("yourName", "");

        activity.database
                .updateChildren(composedMsgMap)
                .addOnCompleteListener(new MediaMessageCompleteListener(MediaMessageSender.this, composedMsgMap, msgMap, msgKey, yourName, time, date));
    }
}
