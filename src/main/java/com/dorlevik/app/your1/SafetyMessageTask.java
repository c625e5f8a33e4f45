package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores a text message under both conversation paths, fromId/toId and toId/fromId, with one
 * shared key, then notifies. A null or empty message writes nothing.
 */
class SafetyMessageTask implements Runnable {
    final SelectContactMessenger outer;
    final String message;
    final String fromId;
    final String toId;

    SafetyMessageTask(SelectContactMessenger messenger, String str, String str2, String str3) {
        this.outer = messenger;
        this.message = str;
        this.fromId = str2;
        this.toId = str3;
    }

    @Override
    public void run() {
        Calendar instance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        // For example, 15:07 gives "03:07 PM", then two spaces, then the day-month-year string.
        // Month names follow the default locale.
        String str = new SimpleDateFormat("hh:mm a").format(instance.getTime()) + "  " + format;
        String format2 = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        String format3 = new SimpleDateFormat("HH:mm").format(instance.getTime());
        if (!TextUtils.isEmpty(this.message)) {
            String valueOf = String.valueOf(System.currentTimeMillis());
            final Map hashMap = new HashMap();
            hashMap.put("sentTime", valueOf);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(instance.getTime());
            this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).updateChildren(hashMap).addOnCompleteListener(new SafetyMessageWriteListener(this, hashMap));
            String str2 = "SafetyAppMessages/" + this.fromId + "/" + this.toId;
            String str3 = "SafetyAppMessages/" + this.toId + "/" + this.fromId;
            // The key x names the message in both copies, so msgkey matches on each side.
            String x = this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).push().getKey();
            Map hashMap2 = new HashMap();
            hashMap2.put("message", this.message);
            hashMap2.put("msgkey", x);
            hashMap2.put("type", "text");
            hashMap2.put("from", this.fromId);
            hashMap2.put("timestamp", str);
            hashMap2.put("time", format3);
            hashMap2.put("date", format2);
            hashMap2.put("senttime", valueOf);
            hashMap2.put("touid", this.toId);
            Map hashMap3 = new HashMap();
            // Both paths go into one update map on the root, so the two copies are written in a
            // single call.
            hashMap3.put(str2 + "/" + x, hashMap2);
            hashMap3.put(str3 + "/" + x, hashMap2);
            // If "yourName" is missing, the sender name in the notification is empty.
            this.outer.rootDatabaseRef.updateChildren(hashMap3).addOnCompleteListener(new SafetyMessageSentListener(this, x, this.outer.prefs.getString("yourName", ""), format3, format2));
        }
    }
}
