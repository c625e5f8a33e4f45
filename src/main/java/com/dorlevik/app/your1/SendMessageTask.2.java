package com.dorlevik.app.your1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes one chat message to both directions of a conversation: SafetyAppMessages/sender/recipient
 * and SafetyAppMessages/recipient/sender.
 */
class SendMessageTask implements Runnable {
    final String senderId;
    final String recipientId;
    final String message;
    final String type;
    final bike activity;

    SendMessageTask(bike activity, String senderId, String recipientId, String message, String type) {
        this.activity = activity;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar cal = Calendar.getInstance();
        String msgTimeStamp = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        // A 12-hour "hh:mm a" time, two spaces, then "dd MMM yyyy". All formats use the default
        // locale.
        String messagetimestamp = new SimpleDateFormat("hh:mm a").format(cal.getTime()) + "  " + msgTimeStamp;
        String timeDate = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        // A 24-hour "HH:mm" time, stored as "time" and used in the notification.
        String timeDate2 = new SimpleDateFormat("HH:mm").format(cal.getTime());

        // Epoch milliseconds as a string. The same value goes in sentTimeMap and in the message's
        // "senttime" field.
        String sentTimeString = String.valueOf(System.currentTimeMillis());
        final Map sentTimeMap = new HashMap<String, String>();
        sentTimeMap.put("sentTime", sentTimeString);

        String DateToString = new SimpleDateFormat("HH:mm MMM dd, yyyy").format(cal.getTime());
        // sentTimeMap goes to the sender's side first. MessageSentListener repeats it on the
        // recipient's side.
        activity.database.child("SafetyAppMessages").child(senderId).child(recipientId).updateChildren(sentTimeMap).addOnCompleteListener(new MessageSentListener(this, sentTimeMap));
        String nodePath1 = "SafetyAppMessages" + "/" + senderId + "/" + recipientId;
        String nodePath2 = "SafetyAppMessages" + "/" + recipientId + "/" + senderId;
        //insert in DB

        final String chatMessageKey = activity.database.child("SafetyAppMessages").child(senderId).child(recipientId).push().getKey();

        HashMap<String, Object> data1 = new HashMap<>();

        final HashMap<String, String> data2 = new HashMap<>();
        data2.put("message", message);
        data2.put("msgkey", chatMessageKey);
        data2.put("type", type);
        data2.put("from", senderId);
        data2.put("timestamp", messagetimestamp);
        data2.put("time", timeDate2);
        data2.put("date", timeDate);
        data2.put("senttime", sentTimeString);
        data2.put("touid", recipientId);

        // Both mirrored paths end in the same key and point to the same data2 map, so the two
        // copies match.
        data1.put(nodePath1 + "/" + chatMessageKey, data2);
        data1.put(nodePath2 + "/" + chatMessageKey, data2);
        // Reads the static prefs, which bike.onCreate sets before any message is sent.
        String currentUserName = bike.prefs.getString("yourName", "");

        final String fcurrentUserName = currentUserName;
        final String ftimeDate2 = timeDate2;
        final String ftimeDate = timeDate;
        activity.database.updateChildren(data1).addOnCompleteListener(new ChatNotifyListener(this, data1, data2, chatMessageKey, fcurrentUserName, ftimeDate2, ftimeDate));
    }
}
