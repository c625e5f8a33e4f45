package com.dorlevik.app.your1;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes one notification entry under both the recipient and the current user, then notifies the
 * recipient. A null or empty body writes nothing.
 */
class PushNotificationTask implements Runnable {
    final SelectContactMessenger outer;
    final String body;
    final String recipientId;
    final String title;
    final String type;

    PushNotificationTask(SelectContactMessenger messenger, String str, String str2, String str3, String str4) {
        this.outer = messenger;
        this.body = str;
        this.recipientId = str2;
        this.title = str3;
        this.type = str4;
    }

    @Override
    public void run() {
        // Both strings come from one Calendar reading, so date and time describe the same instant.
        // MMM month names follow the default locale, which SetLanguageActivity can change.
        Calendar instance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        String format2 = new SimpleDateFormat("HH:mm").format(instance.getTime());
        if (!TextUtils.isEmpty(this.body)) {
            // inviteLabel lives on outer. It becomes the entry id under both users and the
            // "pushid" field, and each later run replaces it.
            this.outer.alertDatabaseRef = this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).push();
            this.outer.inviteLabel = this.outer.alertDatabaseRef.getKey();
            String valueOf = String.valueOf(System.currentTimeMillis());
            final Map hashMap = new HashMap();
            hashMap.put("sentTime", valueOf);
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).child(this.outer.inviteLabel).updateChildren(hashMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task task) {
                }
            });
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.outer.currentUserId).child(this.outer.inviteLabel).updateChildren(hashMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task task) {
                }
            });
            Map hashMap2 = new HashMap();
            hashMap2.put("title", this.title);
            hashMap2.put("body", this.body);
            hashMap2.put("from", this.outer.currentUserId);
            hashMap2.put("to", this.recipientId);
            hashMap2.put("time", format2);
            hashMap2.put("date", format);
            hashMap2.put("senttime", valueOf);
            hashMap2.put("pushid", this.outer.inviteLabel);
            hashMap2.put("msgtype", "text");
            hashMap2.put("type", this.type);
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.outer.currentUserId).child(this.outer.inviteLabel).child("Details").updateChildren(hashMap2);
            // PushCompleteListener is given only the recipient's Details write. The sender's copy
            // gets no follow-up.
            this.outer.rootDatabaseRef.child("EAPPNotifications").child(this.recipientId).child(this.outer.inviteLabel).child("Details").updateChildren(hashMap2).addOnCompleteListener(new PushCompleteListener(this, format2, format));
        }
    }
}
