package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendMessageRunnable implements Runnable {
    final STV_MySubs_Activity activity;
    final String message;
    final String senderUid;
    final String recipientUid;

    SendMessageRunnable(STV_MySubs_Activity activity, String message, String senderUid, String recipientUid) {
        this.activity = activity;
        this.message = message;
        this.senderUid = senderUid;
        this.recipientUid = recipientUid;
    }

    @Override
    public void run() {
        // Every format reads one Calendar instant with the default locale, so month names and the
        // AM/PM marker follow the device.
        Calendar calForDate = Calendar.getInstance();
        String saveCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
        // 12-hour time with AM/PM marker, two spaces, then the day-month-year date; stored under
        // "timestamp".
        String saveCurrentTime = new SimpleDateFormat("hh:mm a").format(calForDate.getTime()) + "  " + saveCurrentDate;
        String statusSaveCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
        String statusSaveCurrentTime = new SimpleDateFormat("HH:mm").format(calForDate.getTime());
        // An empty or null message writes nothing and sends no notification.
        if (!TextUtils.isEmpty(message)) {
            String senttime = String.valueOf(System.currentTimeMillis());
            Map timeStampMap = new HashMap();
            timeStampMap.put("sentTime", senttime);
            new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calForDate.getTime());
            // The reverse-direction copy of timeStampMap is sent by MessageSentListener once this
            // completes.
            activity.databaseReference.child("SafetyAppMessages").child(senderUid).child(recipientUid).updateChildren(timeStampMap).addOnCompleteListener(new MessageSentListener(this, timeStampMap));
            String senderRef = "SafetyAppMessages/" + senderUid + "/" + recipientUid;
            String receiverRef = "SafetyAppMessages/" + recipientUid + "/" + senderUid;
            // One key serves both copies, so the sender's and receiver's entries share it and the
            // notification refers to it.
            String messageKey = activity.databaseReference.child("SafetyAppMessages").child(senderUid).child(recipientUid).push().getKey();
            Map<String, Object> messageTextBody = new HashMap<>();
            messageTextBody.put("message", message);
            messageTextBody.put("msgkey", messageKey);
            messageTextBody.put("type", "text");
            messageTextBody.put("from", senderUid);
            messageTextBody.put("timestamp", saveCurrentTime);
            messageTextBody.put("time", statusSaveCurrentTime);
            messageTextBody.put("date", statusSaveCurrentDate);
            messageTextBody.put("senttime", senttime);
            messageTextBody.put("touid", recipientUid);
            Map messageBodyDetails = new HashMap();
            // Both copies go into one map keyed by full paths, so they are passed in a single D
            // call on databaseReference.
            messageBodyDetails.put(senderRef + '/' + messageKey, messageTextBody);
            messageBodyDetails.put(receiverRef + '/' + messageKey, messageTextBody);
            // Empty when no name is saved; it is passed to the notification as is.
            String yourName = STV_MySubs_Activity.prefs.getString("yourName", "");
            activity.databaseReference.updateChildren(messageBodyDetails).addOnCompleteListener(new MessageStoreListener(this, messageKey, yourName, statusSaveCurrentTime, statusSaveCurrentDate));
        }
    }
}
