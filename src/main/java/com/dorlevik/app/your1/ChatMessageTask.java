/*
 * Builds one chat message of a caller-given type and stores it under SafetyAppMessages for both
 * sender and receiver, using one push key. First it stamps sentTime on the fromId/toId node, and
 * ChatMessageWriteListener copies that stamp to the toId/fromId node once the first stamp
 * finishes. The message record then goes to both paths in a single updateChildren call, and
 * ChatMessageSentListener reacts when that call completes. The task relies on
 * outer.rootDatabaseRef and outer.prefs already being set.
 */
package com.dorlevik.app.your1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class ChatMessageTask implements Runnable {
    final SelectContactMessenger outer;
    final String fromId;
    final String toId;
    final String message;
    final String type;

    ChatMessageTask(SelectContactMessenger messenger, String fromId, String toId, String message, String type) {
        this.outer = messenger;
        this.fromId = fromId;
        this.toId = toId;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        // All values come from one Calendar reading. The timestamp uses 12-hour time with a
        // marker, two spaces, then the date, while time is 24-hour, so the same moment gives
        // "03:07 PM" in timestamp and "15:07" in time.
        String currentDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String timestamp = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + currentDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        // sentTime is epoch milliseconds as a string, and the same value goes into both the stamp
        // map and the message record.
        String sentTime = String.valueOf(System.currentTimeMillis());
        final Map sentTimeMap = new HashMap();
        sentTimeMap.put("sentTime", sentTime);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());
        this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).updateChildren(sentTimeMap).addOnCompleteListener(new ChatMessageWriteListener(this, sentTimeMap));
        String senderRef = "SafetyAppMessages/" + this.fromId + "/" + this.toId;
        String receiverRef = "SafetyAppMessages/" + this.toId + "/" + this.fromId;
        // push().getKey() only generates a key on the client; nothing is written at this path
        // until the update below runs.
        String msgKey = this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).push().getKey();
        Map messageData = new HashMap();
        messageData.put("message", this.message);
        messageData.put("msgkey", msgKey);
        messageData.put("type", this.type);
        messageData.put("from", this.fromId);
        messageData.put("timestamp", timestamp);
        messageData.put("time", time);
        messageData.put("date", date);
        messageData.put("senttime", sentTime);
        messageData.put("touid", this.toId);
        // messageData is the value under both keys, so it is one shared object inside this map.
        final Map updates = new HashMap();
        // The keys are paths relative to the root reference, so one updateChildren call writes
        // both copies together.
        updates.put(senderRef + "/" + msgKey, messageData);
        updates.put(receiverRef + "/" + msgKey, messageData);
        // The sender's display name is read from prefs under "yourName" and is an empty string
        // when that key is absent.
        this.outer.rootDatabaseRef.updateChildren(updates).addOnCompleteListener(new ChatMessageSentListener(this, updates, messageData, msgKey, this.outer.prefs.getString("yourName", ""), time, date));
    }
}
