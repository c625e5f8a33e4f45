/*
 * Sends a plain text chat message. It stamps sentTime on the sender's conversation node, and
 * MessageWriteListener copies that stamp to the receiver's node. The message entry is then written
 * under both paths in one multi-path update, and NotifyAfterSaveListener sends the notification
 * once that update succeeds. A null or empty body stops everything after the clock is read, so
 * nothing is written.
 */
package com.dorlevik.app.your1.oneview;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendTextMessageTask implements Runnable {
    final Activity_SafetyManual activity;
    final String body;
    final String fromUid;
    final String toUid;

    SendTextMessageTask(Activity_SafetyManual activity, String body, String fromUid, String toUid) {
        this.activity = activity;
        this.body = body;
        this.fromUid = fromUid;
        this.toUid = toUid;
    }

    @Override
    public void run() {
        Calendar cal = Calendar.getInstance();
        String dateText = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        String timestamp = new SimpleDateFormat("hh:mm a").format(cal.getTime()) + "  " + dateText;
        String date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        String time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        // TextUtils.isEmpty treats null and an empty string alike, so either one skips all writes
        // and the notification.
        if (!TextUtils.isEmpty(this.body)) {
            String sendtime = String.valueOf(System.currentTimeMillis());
            Map<String, Object> sentTimeMap = new HashMap<>();
            sentTimeMap.put("sentTime", sendtime);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(cal.getTime());
            this.activity.chatRef.child("SafetyAppMessages").child(this.fromUid).child(this.toUid).updateChildren(sentTimeMap).addOnCompleteListener(new MessageWriteListener(this, sentTimeMap));
            String refchildUser = "SafetyAppMessages/" + this.fromUid + "/" + this.toUid;
            String refotherUser = "SafetyAppMessages/" + this.toUid + "/" + this.fromUid;
            // The key from push() is reused for both copies and as the msgkey field, so the
            // sender's and receiver's entries can be matched.
            String pushId = this.activity.chatRef.child("SafetyAppMessages").child(this.fromUid).child(this.toUid).push().getKey();
            Map infoMap = new HashMap<>();
            infoMap.put("message", this.body);
            infoMap.put("msgkey", pushId);
            infoMap.put("type", "text");
            infoMap.put("from", this.fromUid);
            infoMap.put("timestamp", timestamp);
            infoMap.put("time", time);
            infoMap.put("date", date);
            infoMap.put("senttime", sendtime);
            infoMap.put("touid", this.toUid);
            // Store the message under both participants in a single multi-path update
            Map userRefs = new HashMap<>();
            userRefs.put(refchildUser + "/" + pushId, infoMap);
            // Both paths point to the same map object, and a single updateChildren call applies
            // both paths or neither.
            userRefs.put(refotherUser + "/" + pushId, infoMap);
            String yourName = this.activity.prefs.getString("yourName", "");
            this.activity.chatRef.updateChildren(userRefs).addOnCompleteListener(new NotifyAfterSaveListener(this, pushId, yourName, time, date));
        }
    }
}
