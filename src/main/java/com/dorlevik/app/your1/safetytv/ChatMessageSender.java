/*
 * Sends one chat message through Firebase Realtime Database under SafetyAppMessages, keeping a
 * copy in each participant's conversation. The seven-argument constructor does the whole send at
 * once, and only for a non-empty message. The five-argument constructor just stores its fields,
 * and run() does the send. Either way, a sentTime stamp is first written to the sender-side
 * conversation node, and MediaWriteListener copies it to the recipient side when that write
 * completes. The message record then goes to both sides in one update, and MediaSentListener
 * clears the maps and raises the notification, reading activity, the two ids, message and type
 * back from this object.
 */
package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class ChatMessageSender implements Runnable {

    /**
     * Supplies contactsDbRef for every write, and sendChatNotification, which MediaSentListener
     * reaches through this field.
     */
    final STV_MyVideos_Activity activity;

    final String fromUid;
    final String toUid;

    final String message;
    final String type;

    /**
     * toUid comes before fromUid here, the reverse of SendMessageTask.
     */
    ChatMessageSender(final STV_MyVideos_Activity activity,
                      final String message,
                      final String type,
                      final String path,
                      final String tokenaddress,
                      final String toUid,
                      final String fromUid) {
        this.activity = activity;

        this.message = message;
        this.type = type;

        this.fromUid = fromUid;
        this.toUid = toUid;


        // One Calendar read feeds every formatted string, so timestamp, date and time all describe
        // the same instant.
        final Calendar calendar = Calendar.getInstance();
        final String chatDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        // Twelve-hour clock with an AM/PM marker, then two spaces, then day, month name and year.
        // For example, 14:30 gives "02:30 PM" followed by the date, while time below holds
        // "14:30". SimpleDateFormat built this way uses the default locale.
        final String timestamp = new SimpleDateFormat("hh:mm a")
                .format(calendar.getTime()) + "  " + chatDate;
        final String date = new SimpleDateFormat("dd MMM yyyy")
                .format(calendar.getTime());
        final String time = new SimpleDateFormat("HH:mm")
                .format(calendar.getTime());


        // TextUtils.isEmpty is true for null as well as "", so in either case nothing is written
        // and no listener is attached.
        if (!TextUtils.isEmpty(message)) {
            // Milliseconds since the epoch, as text; the same value goes on the conversation node
            // as sentTime and into the record as senttime.
            final String sentTime = String.valueOf(System.currentTimeMillis());
            final HashMap sentTimeMap = new HashMap();
            sentTimeMap.put("sentTime", sentTime);

            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());

            // Set the current timestamp on the last message sent.
            this.activity.contactsDbRef
                    .child("SafetyAppMessages")
                    .child(fromUid)
                    .child(toUid)
                    .updateChildren(sentTimeMap)
                    .addOnCompleteListener(new MediaWriteListener(this, sentTimeMap));


            final String fromPath = "SafetyAppMessages/" + fromUid + "/" + toUid;
            final String toPath = "SafetyAppMessages/" + toUid + "/" + fromUid;

            // push().getKey() only generates a new unique key on the client and writes nothing.
            // The same key names both copies of the record, so each side's entry matches the
            // other's.
            final String msgKey = this.activity
                    .contactsDbRef
                    .child("SafetyAppMessages")
                    .child(fromUid)
                    .child(toUid)
                    .push()
                    .getKey();

            final HashMap<String, String> msgMap = new HashMap<>();
            msgMap.put("message", message);
            msgMap.put("msgkey", msgKey);
            msgMap.put("type", type);
            msgMap.put("from", fromUid);
            msgMap.put("timestamp", timestamp);
            msgMap.put("time", time);
            msgMap.put("date", date);
            // Only this constructor stores path; records sent through run() have no path entry.
            msgMap.put("path", path);
            msgMap.put("senttime", sentTime);
            msgMap.put("touid", toUid);


            final HashMap<String, Object> sentMap = new HashMap<>();
            // Keys are slash-separated paths relative to contactsDbRef, so one updateChildren call
            // writes the record at SafetyAppMessages/from/to/key and SafetyAppMessages/to/from/key
            // together.
            sentMap.put(fromPath + "/" + msgKey, msgMap);
            sentMap.put(toPath + "/" + msgKey, msgMap);

            // Sender's display name for the notification, or "" when none is saved.
            final String yourName = STV_MyVideos_Activity.prefs.getString("yourName", "");
            this.activity.contactsDbRef
                    .updateChildren(sentMap)
                    .addOnCompleteListener(new MediaSentListener(this, sentMap, msgMap, msgKey
                            , yourName
                            , time
                            , date));
        }
    }

    /**
     * Builds one chat record and stores it under both the sender-to-recipient and recipient-to-sender
     * conversations when run.
     */
    ChatMessageSender(STV_MyVideos_Activity activity, String fromUid, String toUid, String message, String type) {
        this.activity = activity;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        // Same steps as the seven-argument constructor, but with no empty-message check and no
        // path entry in the record.
        final Calendar calendar = Calendar.getInstance();
        String chatDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String timeStamp = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + chatDate;
        final String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        final String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        String sentTime = String.valueOf(System.currentTimeMillis());
        final HashMap sentTimeMap = new HashMap();
        sentTimeMap.put("sentTime", sentTime);
        new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());
        activity.contactsDbRef.child("SafetyAppMessages").child(fromUid).child(toUid).updateChildren(sentTimeMap).addOnCompleteListener(new MediaWriteListener(this, sentTimeMap));
        String fromPath = "SafetyAppMessages/" + fromUid + "/" + toUid;
        String toPath = "SafetyAppMessages/" + toUid + "/" + fromUid;
        // Key generated locally under the sender's side and reused for the recipient's copy.
        String msgKey = activity.contactsDbRef.child("SafetyAppMessages").child(fromUid).child(toUid).push().getKey();
        final HashMap msgMap = new HashMap();
        msgMap.put("message", message);
        msgMap.put("msgkey", msgKey);
        msgMap.put("type", type);
        msgMap.put("from", fromUid);
        msgMap.put("timestamp", timeStamp);
        msgMap.put("time", time);
        msgMap.put("date", date);
        msgMap.put("senttime", sentTime);
        msgMap.put("touid", toUid);
        // Write the message under both participants' conversation paths in one update
        Map<String, Object> sentMap = new HashMap<>();
        sentMap.put(fromPath + "/" + msgKey, msgMap);
        sentMap.put(toPath + "/" + msgKey, msgMap);
        final String yourName = STV_MyVideos_Activity.prefs.getString("yourName", "");
        // MediaSentListener receives both maps and empties them once this write succeeds.
        activity.contactsDbRef.updateChildren(sentMap).addOnCompleteListener(new MediaSentListener(this, sentMap, msgMap, msgKey, yourName, time, date));
    }
}
