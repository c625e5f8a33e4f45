package com.dorlevik.app.your1.safetytv;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one chat record and stores it under both the sender-to-recipient and recipient-to-sender
 * conversations.
 */
class ChatMessageSender implements Runnable {
    final STV_MyVideos_Activity activity;
    final String fromId;
    final String toId;
    final String message;
    final String type;

    ChatMessageSender(STV_MyVideos_Activity activity, String str, String str2, String str3, String str4) {
        this.activity = activity;
        this.fromId = str;
        this.toId = str2;
        this.message = str3;
        this.type = str4;
    }

    @Override
    public void run() {
        // Every date and time string below comes from this one instant, so they always agree.
        final Calendar instance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        // Twelve-hour time, two spaces, then the date, e.g. "07:05 PM" followed by dd MMM yyyy.
        String timeStamp = new SimpleDateFormat("hh:mm a").format(instance.getTime()) + "  " + format;
        final String format2 = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        final String format3 = new SimpleDateFormat("HH:mm").format(instance.getTime());
        String sentTime = String.valueOf(System.currentTimeMillis());
        final HashMap hashMap = new HashMap();
        hashMap.put("sentTime", sentTime);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(instance.getTime());
        Map<String, Object> finalSentTime = hashMap;
        activity.contactsDbRef.w("SafetyAppMessages").w(fromId).w(toId).D(finalSentTime).d(new MediaWriteListener(this, finalSentTime));
        String str2 = "SafetyAppMessages/" + fromId + "/" + toId;
        String str3 = "SafetyAppMessages/" + toId + "/" + fromId;
        // This key names the record in both conversations and is also stored inside it as msgkey.
        String x = activity.contactsDbRef.w("SafetyAppMessages").w(fromId).w(toId).z().x();
        final String finalkey = x;
        final HashMap hashMap2 = new HashMap();
        hashMap2.put("message", message);
        hashMap2.put("msgkey", x);
        hashMap2.put("type", type);
        hashMap2.put("from", fromId);
        hashMap2.put("timestamp", timeStamp);
        hashMap2.put("time", format3);
        hashMap2.put("date", format2);
        // Same epoch-millisecond string as the sentTime value written above.
        hashMap2.put("senttime", sentTime);
        hashMap2.put("touid", toId);
        // Write the message under both participants' conversation paths in one update
        Map<String, Object> hashMap3 = new HashMap<>();
        hashMap3.put(str2 + "/" + x, hashMap2);
        hashMap3.put(str3 + "/" + x, hashMap2);
        // Empty string when "yourName" was never stored.
        final String token = STV_MyVideos_Activity.prefs.getString("yourName", "");
        activity.contactsDbRef.D(hashMap3).d(new MediaSentListener(this, hashMap3, hashMap2, finalkey, token, format3, format2));
    }
}
