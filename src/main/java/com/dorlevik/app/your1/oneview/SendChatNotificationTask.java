package com.dorlevik.app.your1.oneview;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates one notification entry under EAPPNotifications for both the recipient and the current
 * user, with the same push key for both. It notifies the recipient only after the recipient's
 * Details write succeeds.
 */
class SendChatNotificationTask implements Runnable {
    final Activity_SafetyManual val$activity;
    final String val$body;
    final String val$toUid;
    final String val$title;
    final String val$type;

    SendChatNotificationTask(Activity_SafetyManual activity, String body, String toUid, String title, String type) {
        this.val$activity = activity;
        this.val$body = body;
        this.val$toUid = toUid;
        this.val$title = title;
        this.val$type = type;
    }

    @Override
    public void run() {
        // One Calendar reading feeds both strings, so date and time describe the same instant. The
        // time uses a 24-hour clock, so 9:05 pm becomes "21:05".
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        String time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        // A null or empty body writes nothing and sends no notification.
        if (!TextUtils.isEmpty(this.val$body)) {
            // push() generates the key on the client. Storing it in pendingBody lets both users'
            // entries and the listener use that same key.
            this.val$activity.contactsRef = this.val$activity.chatRef.child("EAPPNotifications").child(this.val$toUid).push();
            this.val$activity.pendingBody = this.val$activity.contactsRef.getKey();
            // Epoch milliseconds as a string, written as sentTime and as senttime.
            String sendtime = String.valueOf(System.currentTimeMillis());
            Map<String, Object> map1 = new HashMap<>();
            map1.put("sentTime", sendtime);
            this.val$activity.chatRef.child("EAPPNotifications").child(this.val$toUid).child(this.val$activity.pendingBody).updateChildren(map1).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            this.val$activity.chatRef.child("EAPPNotifications").child(this.val$activity.currentUserId).child(this.val$activity.pendingBody).updateChildren(map1).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("title", this.val$title);
            infoMap.put("body", this.val$body);
            infoMap.put("from", this.val$activity.currentUserId);
            infoMap.put("to", this.val$toUid);
            infoMap.put("time", time);
            infoMap.put("date", date);
            infoMap.put("senttime", sendtime);
            infoMap.put("pushid", this.val$activity.pendingBody);
            infoMap.put("msgtype", "text");
            infoMap.put("type", this.val$type);
            // The sender's Details write has no listener. Only the recipient's write below can
            // trigger a notification.
            this.val$activity.chatRef.child("EAPPNotifications").child(this.val$activity.currentUserId).child(this.val$activity.pendingBody).child("Details").updateChildren(infoMap);
            this.val$activity.chatRef.child("EAPPNotifications").child(this.val$toUid).child(this.val$activity.pendingBody).child("Details").updateChildren(infoMap)
                    .addOnCompleteListener(new DetailsSentListener(this, time, date));
        }
    }
}
