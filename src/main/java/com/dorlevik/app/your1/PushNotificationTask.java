/*
 * Records a notification for both the recipient and the current user under EAPPNotifications,
 * reusing one push key, and sets off a chat notification through PushCompleteListener. It writes
 * the new reference and key into outer.alertDatabaseRef and outer.inviteLabel. That is shared
 * state, and each later run overwrites it. The task needs outer.currentUserId and
 * outer.rootDatabaseRef to be set, and it does nothing when body is null or empty.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class PushNotificationTask implements Runnable {
    final SelectContactMessenger outer;
    final String body;
    final String recipientId;
    final String title;
    final String type;

    PushNotificationTask(SelectContactMessenger messenger, String body, String recipientId, String title, String type) {
        this.outer = messenger;
        this.body = body;
        this.recipientId = recipientId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        // TextUtils.isEmpty is true for both null and a zero-length string, so neither case writes
        // anything.
        if (!TextUtils.isEmpty(this.body)) {
            // The key is generated on the recipient's branch but is also used under currentUserId,
            // so both copies share the same push id.
            this.outer.alertDatabaseRef = this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).push();
            this.outer.inviteLabel = this.outer.alertDatabaseRef.getKey();
            String sentTime = String.valueOf(System.currentTimeMillis());
            final Map sentTimeMap = new HashMap();
            sentTimeMap.put("sentTime", sentTime);
            // The same sentTime stamp goes to both branches, and both completion listeners are
            // empty.
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).child(this.outer.inviteLabel).updateChildren(sentTimeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task task) {
                }
            });
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.outer.currentUserId).child(this.outer.inviteLabel).updateChildren(sentTimeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task task) {
                }
            });
            Map details = new HashMap();
            details.put("title", this.title);
            details.put("body", this.body);
            details.put("from", this.outer.currentUserId);
            details.put("to", this.recipientId);
            details.put("time", time);
            details.put("date", date);
            details.put("senttime", sentTime);
            details.put("pushid", this.outer.inviteLabel);
            // msgtype is always "text", while type carries the caller's value.
            details.put("msgtype", "text");
            details.put("type", this.type);
            // The sender's copy has no listener. Only completion of the recipient's copy below can
            // trigger the notification.
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.outer.currentUserId).child(this.outer.inviteLabel).child("Details").updateChildren(details);
            // The listener is built here, so it records inviteLabel before any later run can
            // replace it.
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).child(this.outer.inviteLabel).child("Details").updateChildren(details).addOnCompleteListener(new PushCompleteListener(this, time, date));
        }
    }
}
