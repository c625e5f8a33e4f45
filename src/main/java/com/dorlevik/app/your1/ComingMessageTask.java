/*
 * Background job that posts a fixed coming-to-help text from one user to another in the realtime
 * database. It first stamps the sender's thread under EAPPVolunUserMsg with a sentTime, and
 * SentMarkerListener copies that stamp to the reverse thread. It then writes one message record
 * into both users' copies of the thread with a single multi-path update. ChatNotifyListener pushes
 * the chat notification once that update succeeds.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class ComingMessageTask implements Runnable {
    final RecentNotification owner;
    final String fromId;
    final String toId;
    ComingMessageTask(RecentNotification owner, String fromId, String toId) {
        this.owner = owner;
        this.fromId = fromId;
        this.toId = toId;
    }
    @Override
    public void run() {
        final String message = "I am coming to help you";
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        final String currentDate = dateFormat.format(c.getTime());

        SimpleDateFormat timeFormat_ = new SimpleDateFormat("hh:mm a");
        final String time_ = timeFormat_.format(c.getTime());
        // Display timestamp: the 12-hour clock with AM/PM, two spaces, then the day-month-year
        // string, all in the default locale.
        String date_time = time_ + "  " + currentDate;

        SimpleDateFormat dateFormat_ = new SimpleDateFormat("dd MMM yyyy");
        final String date = dateFormat_.format(c.getTime());

        // The 24-hour time goes into the message's time field and the notification. The 12-hour
        // form is used only in timestamp.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        final String time = timeFormat.format(c.getTime());

        if (!TextUtils.isEmpty(message)) {
            final String sentTime = String.valueOf(System.currentTimeMillis());
            Map<String,Object> updateTime = new HashMap<>();
            updateTime.put("sentTime", sentTime);
            owner.dbRoot.child("EAPPVolunUserMsg")
                    .child(fromId).child(toId).updateChildren(updateTime)
                    .addOnCompleteListener(new SentMarkerListener(this, updateTime));

            String fromMessage_ = "EAPPVolunUserMsg/" + fromId + "/" + toId;
            String toMessage_ = "EAPPVolunUserMsg/" + toId + "/" + fromId;

            DatabaseReference user_from_child_ = owner.dbRoot.child("EAPPVolunUserMsg").child(fromId)
                    .child(toId);
            // push() only makes a new unique key locally and writes nothing. The same key names
            // both copies, so the two threads hold matching message ids.
            String msgKey = user_from_child_.push().getKey();

            Map messageMap_ = new HashMap();
            messageMap_.put("message", message);
            messageMap_.put("msgkey", msgKey);
            messageMap_.put("type", "text");
            messageMap_.put("from", fromId);
            messageMap_.put("timestamp", date_time);
            messageMap_.put("time",time);
            messageMap_.put("date",date);
            messageMap_.put("senttime",sentTime);
            messageMap_.put("touid",toId);

            Map messageUserMap_ = new HashMap();
            // The keys are full paths from the root, so one updateChildren call writes both copies
            // together.
            messageUserMap_.put(fromMessage_ + "/" + msgKey, messageMap_);
            messageUserMap_.put(toMessage_ + "/" + msgKey, messageMap_);

            owner.dbRoot.updateChildren(messageUserMap_)
                    .addOnCompleteListener(new ChatNotifyListener(this, msgKey, time, date));
        }
    }
}
