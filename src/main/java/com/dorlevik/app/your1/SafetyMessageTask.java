/*
 * Sends a plain text message between fromId and toId through the same two-path layout as
 * ChatMessageTask, with the type fixed to "text" and no contact-list refresh. It stamps sentTime
 * on the sender's node, and SafetyMessageWriteListener mirrors that stamp to the receiver's node.
 * It then writes the message record to both paths in one updateChildren call.
 * SafetyMessageSentListener sends the notification only when that call succeeds.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SafetyMessageTask implements Runnable {
    final SelectContactMessenger outer;
    final String message;
    final String fromId;
    final String toId;

    SafetyMessageTask(SelectContactMessenger messenger, String message, String fromId, String toId) {
        this.outer = messenger;
        this.message = message;
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String timestamp = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + currentDate;
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        // A null or empty message skips every database write. The date strings above are still
        // computed, and they then go unused.
        if (!TextUtils.isEmpty(this.message)) {
            String sentTime = String.valueOf(System.currentTimeMillis());
            final Map sentTimeMap = new HashMap();
            sentTimeMap.put("sentTime", sentTime);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());
            // The receiver-side stamp is written only after this sender-side stamp completes,
            // because the write listener starts it.
            this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).updateChildren(sentTimeMap).addOnCompleteListener(new SafetyMessageWriteListener(this, sentTimeMap));
            String senderRef = "SafetyAppMessages/" + this.fromId + "/" + this.toId;
            String receiverRef = "SafetyAppMessages/" + this.toId + "/" + this.fromId;
            // The key msgKey names the message in both copies, so msgkey matches on each side.
            String msgKey = this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).push().getKey();
            Map messageData = new HashMap();
            messageData.put("message", this.message);
            messageData.put("msgkey", msgKey);
            messageData.put("type", "text");
            messageData.put("from", this.fromId);
            messageData.put("timestamp", timestamp);
            messageData.put("time", time);
            messageData.put("date", date);
            messageData.put("senttime", sentTime);
            messageData.put("touid", this.toId);
            // Both entries hold the same messageData object, so the two copies are identical.
            Map updates = new HashMap();
            updates.put(senderRef + "/" + msgKey, messageData);
            updates.put(receiverRef + "/" + msgKey, messageData);
            // The sender name is read from prefs under "yourName" and defaults to an empty string.
            // Unlike the chat path, these maps are not cleared afterwards.
            this.outer.rootDatabaseRef.updateChildren(updates).addOnCompleteListener(new SafetyMessageSentListener(this, msgKey, this.outer.prefs.getString("yourName", ""), time, date));
        }
    }
}
