package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class VolunteerMessageTask implements Runnable {

    final HistoryNotification notification;
    final String senderId;
    final String peerId;

    VolunteerMessageTask(HistoryNotification notification, String senderId, String peerId) {
        this.notification = notification;
        this.senderId = senderId;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        // 12-hour time with AM/PM, two spaces, then the date, e.g. 02:30 PM and the date. The time
        // field holds the 24-hour form, 14:30.
        String cardTime = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + date;
        String date2 = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String timeAtClick = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        String messageText = "I am coming to help you";
        if (TextUtils.isEmpty(messageText)) return;
        String sentTime2 = String.valueOf(System.currentTimeMillis());
        Map<String, Object> senttimemap = new HashMap<>();
        senttimemap.put("sentTime", sentTime2);
        notification.rootRef.child("EAPPVolunUserMsg").child(senderId).child(peerId).updateChildren(senttimemap)
                .addOnCompleteListener(new MessageWrittenListener(this, senttimemap));
        String current_user_ref = "EAPPVolunUserMsg/" + senderId + "/" + peerId;
        String chat_user_ref = "EAPPVolunUserMsg/" + peerId + "/" + senderId;
        // push() only generates the key locally; the same key names the message in both copies.
        String msgKey = notification.rootRef.child("EAPPVolunUserMsg").child(senderId).child(peerId).push().getKey();
        HashMap<String, Object> messageTextBody = new HashMap<>();
        messageTextBody.put("message", messageText);
        messageTextBody.put("msgkey", msgKey);
        messageTextBody.put("type", "text");
        messageTextBody.put("from", senderId);
        messageTextBody.put("timestamp", cardTime);
        messageTextBody.put("time", timeAtClick);
        messageTextBody.put("date", date2);
        messageTextBody.put("senttime", sentTime2);
        messageTextBody.put("touid", peerId);
        HashMap<String, Object> messageInfo = new HashMap<>();
        // One multi-path update writes both copies together, so either both land or neither does.
        messageInfo.put(current_user_ref + "/" + msgKey, messageTextBody);
        messageInfo.put(chat_user_ref + "/" + msgKey, messageTextBody);
        notification.rootRef.updateChildren(messageInfo).addOnCompleteListener(new MessageKeyListener(this, msgKey, timeAtClick, date2));
    }
}
