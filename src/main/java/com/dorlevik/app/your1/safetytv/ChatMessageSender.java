package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * All sending happens in the constructor, so building an instance writes the message. type chooses
 * the notification text in MediaSentListener.
 */
class ChatMessageSender implements Runnable {

    final STV_MyVideos_Activity activity;

    final String fromUid;
    final String toUid;

    final String message;
    final String type;

    /**
     * touid comes before fromuid here, the reverse of SendMessageTask.
     */
    ChatMessageSender(final STV_MyVideos_Activity activity,
                      final String message,
                      final String type,
                      final String path,
                      final String tokenaddress,
                      final String touid,
                      final String fromuid) {
        this.activity = activity;

        this.message = message;
        this.type = type;

        this.fromUid = fromuid;
        this.toUid = touid;


        final Calendar instance = Calendar.getInstance();
        final String time = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        final String timestamp = new SimpleDateFormat("hh:mm a")
                .format(instance.getTime()) + "  " + time;
        final String date = new SimpleDateFormat("dd MMM yyyy")
                .format(instance.getTime());
        final String time2 = new SimpleDateFormat("HH:mm")
                .format(instance.getTime());


        // A null or empty message sends nothing, even for media types, so media callers must pass
        // some non-empty message.
        if (!TextUtils.isEmpty(message)) {
            final String sentTime = String.valueOf(System.currentTimeMillis());
            final HashMap sentTimeMap = new HashMap();
            sentTimeMap.put("sentTime", sentTime);

            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(instance.getTime());

            // Set the current timestamp on the last message sent.
            this.activity.contactsDbRef
                    .child("SafetyAppMessages")
                    .child(fromUid)
                    .child(toUid)
                    .updateChildren(sentTimeMap)
                    .addOnCompleteListener(new MediaWriteListener(this, sentTimeMap));


            final String s2 = "SafetyAppMessages/" + fromUid + "/" + toUid;
            final String s3 = "SafetyAppMessages/" + toUid + "/" + fromUid;

            // One key names both copies of the message.
            final String msgKey = this.activity
                    .contactsDbRef
                    .child("SafetyAppMessages")
                    .child(fromUid)
                    .child(toUid)
                    .push()
                    .getKey();

            final HashMap<String, String> map = new HashMap<>();
            map.put("message", message);
            map.put("msgkey", msgKey);
            map.put("type", type);
            map.put("from", fromUid);
            map.put("timestamp", timestamp);
            map.put("time", time2);
            map.put("date", date);
            // Only this sender adds "path" to the stored map; SendMessageTask does not.
            map.put("path", path);
            map.put("senttime", sentTime);
            map.put("touid", toUid);


            final HashMap<String, Object> sentMap = new HashMap<>();
            // Both entries share one map, which MediaSentListener clears after success.
            sentMap.put(s2 + "/" + msgKey, map);
            sentMap.put(s3 + "/" + msgKey, map);

            final String yourName = STV_MyVideos_Activity.prefs.getString("yourName", "");
            this.activity.contactsDbRef
                    .updateChildren(sentMap)
                    .addOnCompleteListener(new MediaSentListener(this, sentMap, map, msgKey
                            , yourName
                            , time2
                            , date));
        }
    }

    /**
     * Builds one chat record and stores it under both the sender-to-recipient and recipient-to-sender
     * conversations when run.
     */
    ChatMessageSender(STV_MyVideos_Activity activity, String str, String str2, String str3, String str4) {
        this.activity = activity;
        this.fromUid = str;
        this.toUid = str2;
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
        activity.contactsDbRef.child("SafetyAppMessages").child(fromUid).child(toUid).updateChildren(finalSentTime).addOnCompleteListener(new MediaWriteListener(this, finalSentTime));
        String str2 = "SafetyAppMessages/" + fromUid + "/" + toUid;
        String str3 = "SafetyAppMessages/" + toUid + "/" + fromUid;
        // This key names the record in both conversations and is also stored inside it as msgkey.
        String x = activity.contactsDbRef.child("SafetyAppMessages").child(fromUid).child(toUid).push().getKey();
        final String finalkey = x;
        final HashMap hashMap2 = new HashMap();
        hashMap2.put("message", message);
        hashMap2.put("msgkey", x);
        hashMap2.put("type", type);
        hashMap2.put("from", fromUid);
        hashMap2.put("timestamp", timeStamp);
        hashMap2.put("time", format3);
        hashMap2.put("date", format2);
        // Same epoch-millisecond string as the sentTime value written above.
        hashMap2.put("senttime", sentTime);
        hashMap2.put("touid", toUid);
        // Write the message under both participants' conversation paths in one update
        Map<String, Object> hashMap3 = new HashMap<>();
        hashMap3.put(str2 + "/" + x, hashMap2);
        hashMap3.put(str3 + "/" + x, hashMap2);
        // Empty string when "yourName" was never stored.
        final String token = STV_MyVideos_Activity.prefs.getString("yourName", "");
        activity.contactsDbRef.updateChildren(hashMap3).addOnCompleteListener(new MediaSentListener(this, hashMap3, hashMap2, finalkey, token, format3, format2));
    }
}
