package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Writes a text message into both users' SafetyAppMessages threads, then calls
 * sendChatNotification through MessageSentListener after the paired write.
 */
class SendMessageTask implements Runnable {
    final STV_MyVideos_Activity activity;
    final String message;
    final String toUid;
    final String fromUid;

    /**
     * Argument order is fromUid then toUid, the reverse of the field order and unlike
     * ChatMessageSender, which takes touid first.
     */
    SendMessageTask(final STV_MyVideos_Activity activity,
                    final String message,
                    final String fromUid, final String toUid) {
        this.activity = activity;
        this.message = message;
        this.toUid = toUid;
        this.fromUid = fromUid;
    }

    @Override
    public void run() {
        final Calendar instance = Calendar.getInstance();

        final String time = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());

        // 12-hour time, two spaces, then "dd MMM yyyy", e.g. "03:07 PM  " before the day. Text
        // follows the default locale.
        final String timestamp = new SimpleDateFormat("hh:mm a")
                .format(instance.getTime()) + "  " + time;
        final String date = new SimpleDateFormat("dd MMM yyyy")
                .format(instance.getTime());

        final String time2 = new SimpleDateFormat("HH:mm").format(instance.getTime());

        // A null or empty message sends nothing; whitespace-only text is still sent.
        if (!TextUtils.isEmpty(this.message)) {
            final String sentTime = String.valueOf(System.currentTimeMillis());

            final HashMap sentTimeMap = new HashMap();

            sentTimeMap.put("sentTime", sentTime);

            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(instance.getTime());

            // sentTimeMap goes under fromUid/toUid first, and MessageWriteListener then copies it
            // under toUid/fromUid.
            this.activity.contactsDbRef
                    .w("SafetyAppMessages")
                    .w(this.fromUid)
                    .w(this.toUid)
                    .D(sentTimeMap)
                    .d(new MessageWriteListener(this,
                            sentTimeMap));

            final String fromPath = "SafetyAppMessages/" + this.fromUid + "/" + this.toUid;

            final String toPath = "SafetyAppMessages/" + this.toUid + "/" + this.fromUid;

            // One key is used for both copies, so the message has the same key in each thread.
            final String msgKey = this.activity
                    .contactsDbRef
                    .w("SafetyAppMessages")
                    .w(this.fromUid)
                    .w(this.toUid)
                    .z()
                    .x();

            final HashMap<String, String> map = new HashMap<>();

            map.put("message", this.message);
            map.put("msgkey", msgKey);
            map.put("type", "text");

            map.put("from", this.fromUid);
            map.put("timestamp", timestamp);

            map.put("time", time2);
            map.put("date", date);
            map.put("senttime", sentTime);
            map.put("touid", this.toUid);


            final HashMap<String, Object> sentMap = new HashMap<>();

            // Both paths share one map instance and go out in a single D call on the root
            // reference.
            sentMap.put(fromPath + "/" + msgKey, map);
            sentMap.put(toPath + "/" + msgKey, map);

            final String yourName = STV_MyVideos_Activity.prefs.getString("yourName", "");


            // Send notification after message has been saved.
            this.activity.contactsDbRef
                    .D(sentMap)
                    .d(new MessageSentListener(this
                            , msgKey
                            , yourName
                            , time2
                            , date));
        }
    }
}
