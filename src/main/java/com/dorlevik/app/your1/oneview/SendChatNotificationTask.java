/*
 * Writes a notification entry into the EAPPNotifications tree for both the current user and the
 * recipient, then lets DetailsSentListener push a user notification once the recipient's copy is
 * stored. The run step takes a fresh push key and stores it in the activity's contactsRef and
 * pendingBody fields. The listener reads pendingBody when it is built, so the key must be set
 * before the listener is created. A null or empty body writes nothing.
 */
package com.dorlevik.app.your1.oneview;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendChatNotificationTask implements Runnable {
    final Activity_SafetyManual activity;
    final String body;
    final String toUid;
    final String title;
    final String type;

    SendChatNotificationTask(Activity_SafetyManual activity, String body, String toUid, String title, String type) {
        this.activity = activity;
        this.body = body;
        this.toUid = toUid;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar cal = Calendar.getInstance();
        // Date and time come from one Calendar snapshot, and HH:mm is a 24-hour clock, so a
        // quarter past two in the afternoon becomes 14:15.
        String date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        String time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        if (!TextUtils.isEmpty(this.body)) {
            this.activity.contactsRef = this.activity.chatRef.child("EAPPNotifications").child(this.toUid).push();
            this.activity.pendingBody = this.activity.contactsRef.getKey();
            String sendtime = String.valueOf(System.currentTimeMillis());
            Map<String, Object> sentTimeMap = new HashMap<>();
            sentTimeMap.put("sentTime", sendtime);
            // sentTime holds epoch milliseconds as a string, and the same value goes into the
            // details as senttime.
            this.activity.chatRef.child("EAPPNotifications").child(this.toUid).child(this.activity.pendingBody).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            this.activity.chatRef.child("EAPPNotifications").child(this.activity.currentUserId).child(this.activity.pendingBody).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("title", this.title);
            infoMap.put("body", this.body);
            infoMap.put("from", this.activity.currentUserId);
            infoMap.put("to", this.toUid);
            infoMap.put("time", time);
            infoMap.put("date", date);
            infoMap.put("senttime", sendtime);
            infoMap.put("pushid", this.activity.pendingBody);
            // msgtype is always text here, while type carries the caller's value.
            infoMap.put("msgtype", "text");
            infoMap.put("type", this.type);
            // Only the recipient's write has a listener, so the notification depends on that write
            // alone, not on the current user's copy.
            this.activity.chatRef.child("EAPPNotifications").child(this.activity.currentUserId).child(this.activity.pendingBody).child("Details").updateChildren(infoMap);
            this.activity.chatRef.child("EAPPNotifications").child(this.toUid).child(this.activity.pendingBody).child("Details").updateChildren(infoMap)
                    .addOnCompleteListener(new DetailsSentListener(this, time, date));
        }
    }
}
