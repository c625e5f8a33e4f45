package com.dorlevik.app.your1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Same two-sided write as SafetyMessageTask, but for any message type and with no empty-message
 * check, so every run writes.
 */
class ChatMessageTask implements Runnable {
    final SelectContactMessenger outer;
    final String fromId;
    final String toId;
    final String message;
    final String type;

    ChatMessageTask(SelectContactMessenger messenger, String str, String str2, String str3, String str4) {
        this.outer = messenger;
        this.fromId = str;
        this.toId = str2;
        this.message = str3;
        this.type = str4;
    }

    @Override
    public void run() {
        Calendar instance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        // Same timestamp shape: "hh:mm a", two spaces, then "dd MMM yyyy", with locale-dependent
        // month names.
        String str = new SimpleDateFormat("hh:mm a").format(instance.getTime()) + "  " + format;
        String format2 = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        String format3 = new SimpleDateFormat("HH:mm").format(instance.getTime());
        String valueOf = String.valueOf(System.currentTimeMillis());
        final Map hashMap = new HashMap();
        hashMap.put("sentTime", valueOf);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(instance.getTime());
        this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).updateChildren(hashMap).addOnCompleteListener(new ChatMessageWriteListener(this, hashMap));
        String str2 = "SafetyAppMessages/" + this.fromId + "/" + this.toId;
        String str3 = "SafetyAppMessages/" + this.toId + "/" + this.fromId;
        // One key for both copies keeps msgkey equal on each side.
        String x = this.outer.rootDatabaseRef.child("SafetyAppMessages").child(this.fromId).child(this.toId).push().getKey();
        Map hashMap2 = new HashMap();
        hashMap2.put("message", this.message);
        hashMap2.put("msgkey", x);
        hashMap2.put("type", this.type);
        hashMap2.put("from", this.fromId);
        hashMap2.put("timestamp", str);
        hashMap2.put("time", format3);
        hashMap2.put("date", format2);
        hashMap2.put("senttime", valueOf);
        hashMap2.put("touid", this.toId);
        // hashMap2 is the value under both keys, so it is one shared object inside this map.
        final Map hashMap3 = new HashMap();
        hashMap3.put(str2 + "/" + x, hashMap2);
        hashMap3.put(str3 + "/" + x, hashMap2);
        // type later decides the notification text in ChatMessageSentListener.
        this.outer.rootDatabaseRef.updateChildren(hashMap3).addOnCompleteListener(new ChatMessageSentListener(this, hashMap3, hashMap2, x, this.outer.prefs.getString("yourName", ""), format3, format2));
    }
}
