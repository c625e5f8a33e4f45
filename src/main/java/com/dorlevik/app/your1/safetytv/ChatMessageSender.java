package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * All sending happens in the constructor, so building an instance writes the message. type chooses
 * the notification text in MediaSentListener.
 */
class ChatMessageSender {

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
                    .w("SafetyAppMessages")
                    .w(fromUid)
                    .w(toUid)
                    .D(sentTimeMap)
                    .d(new MediaWriteListener(this, sentTimeMap));


            final String s2 = "SafetyAppMessages/" + fromUid + "/" + toUid;
            final String s3 = "SafetyAppMessages/" + toUid + "/" + fromUid;

            // One key names both copies of the message.
            final String msgKey = this.activity
                    .contactsDbRef
                    .w("SafetyAppMessages")
                    .w(fromUid)
                    .w(toUid)
                    .z()
                    .x();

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
                    .D(sentMap)
                    .d(new MediaSentListener(this, sentMap, map, msgKey
                            , yourName
                            , time2
                            , date));
        }
    }
}
