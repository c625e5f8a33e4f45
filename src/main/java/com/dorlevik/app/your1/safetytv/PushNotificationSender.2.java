package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Records one notification under both the recipient and the current user, keyed by one shared key.
 */
class PushNotificationSender implements Runnable {
    final STV_MyVideos_Activity activity;
    final String body;
    final String toId;
    final String title;
    final String type;

    PushNotificationSender(STV_MyVideos_Activity activity, String str, String str2, String str3, String str4) {
        this.activity = activity;
        this.body = str;
        this.toId = str2;
        this.title = str3;
        this.type = str4;
    }

    @Override
    public void run() {
        Calendar instance = Calendar.getInstance();
        String format = new SimpleDateFormat("dd MMM yyyy").format(instance.getTime());
        String format2 = new SimpleDateFormat("HH:mm").format(instance.getTime());
        // A null or empty body writes nothing and triggers no follow-up.
        if (!TextUtils.isEmpty(this.body)) {
            this.activity.emergencyDbRef =this.activity.contactsDbRef.w("EAPPNotifications").w(this.toId).z();
            // Kept on the activity, not locally; PushSendCompleteListener reads it from there when
            // it fires.
            this.activity.notificationKey =this.activity.emergencyDbRef.x();
            String sentTime = String.valueOf(System.currentTimeMillis());
            final Map sentTimeMap = new HashMap();
            sentTimeMap.put("sentTime", sentTime);
            this.activity.contactsDbRef.w("EAPPNotifications").w(this.toId).w(this.activity.notificationKey).D(sentTimeMap).d(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            this.activity.contactsDbRef.w("EAPPNotifications").w(this.activity.currentUserId).w(this.activity.notificationKey).D(sentTimeMap).d(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            Map hashMap = new HashMap();
            hashMap.put("title", this.title);
            hashMap.put("body", this.body);
            hashMap.put("from", this.activity.currentUserId);
            hashMap.put("to", this.toId);
            hashMap.put("time", format2);
            hashMap.put("date", format);
            // Matches the sentTime value written under both keys above.
            hashMap.put("senttime", sentTime);
            hashMap.put("pushid", this.activity.notificationKey);
            hashMap.put("msgtype", "text");
            hashMap.put("type", this.type);
            // The sender's copy has no listener; only the recipient's write below can trigger the
            // follow-up.
            this.activity.contactsDbRef.w("EAPPNotifications").w(this.activity.currentUserId).w(this.activity.notificationKey).w("Details").D(hashMap);
            this.activity.contactsDbRef.w("EAPPNotifications").w(this.toId).w(this.activity.notificationKey).w("Details").D(hashMap).d(new PushSendCompleteListener(this, format2, format));
        }
    }
}
