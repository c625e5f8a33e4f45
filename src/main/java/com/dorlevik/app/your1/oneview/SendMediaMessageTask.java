/*
 * Sends a chat message of any type by writing it under both the sender-to-receiver and the
 * receiver-to-sender paths of SafetyAppMessages. A sentTime stamp goes to the sender path first,
 * and MediaWriteListener copies it to the receiver path. The full entry is then stored in one
 * multi-path update, whose MediaSentListener triggers the notification. Unlike the text task, no
 * empty-message check is made.
 */
package com.dorlevik.app.your1.oneview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMediaMessageTask implements Runnable {
    final Activity_SafetyManual activity;
    final String fromUid;
    final String toUid;
    final String message;
    final String type;

    SendMediaMessageTask(Activity_SafetyManual activity, String fromUid, String toUid, String message, String type) {
        this.activity = activity;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar cal = Calendar.getInstance();
        String dateText = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        // timestamp joins a 12-hour time and the date with two spaces, for example 02:15 PM
        // followed by two spaces and the dd MMM yyyy date.
        String timestamp = new SimpleDateFormat("hh:mm a").format(cal.getTime()) + "  " + dateText;
        String date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        String time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        String sendtime = String.valueOf(System.currentTimeMillis());
        Map<String, Object> sentTimeMap = new HashMap<>();
        sentTimeMap.put("sentTime", sendtime);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(cal.getTime());
        this.activity.chatRef.child("SafetyAppMessages").child(this.fromUid).child(this.toUid).updateChildren(sentTimeMap).addOnCompleteListener(new MediaWriteListener(this, sentTimeMap));
        String refchildUser = "SafetyAppMessages/" + this.fromUid + "/" + this.toUid;
        String refotherUser = "SafetyAppMessages/" + this.toUid + "/" + this.fromUid;
        // push() only generates a unique key here; the entry is written later under that key on
        // both paths, so both copies share one msgkey.
        String pushId = this.activity.chatRef.child("SafetyAppMessages").child(this.fromUid).child(this.toUid).push().getKey();
        Map infoMap = new HashMap<>();
        infoMap.put("message", this.message);
        infoMap.put("msgkey", pushId);
        infoMap.put("type", this.type);
        infoMap.put("from", this.fromUid);
        infoMap.put("timestamp", timestamp);
        infoMap.put("time", time);
        infoMap.put("date", date);
        infoMap.put("senttime", sendtime);
        infoMap.put("touid", this.toUid);
        // Store the message under both participants in a single multi-path update
        Map userRefs = new HashMap<>();
        userRefs.put(refchildUser + "/" + pushId, infoMap);
        userRefs.put(refotherUser + "/" + pushId, infoMap);
        // The sender's display name comes from shared preferences and defaults to an empty string
        // when none is stored.
        String yourName = this.activity.prefs.getString("yourName", "");
        this.activity.chatRef.updateChildren(userRefs).addOnCompleteListener(new MediaSentListener(this, userRefs, infoMap, pushId, yourName, time, date));
    }
}
