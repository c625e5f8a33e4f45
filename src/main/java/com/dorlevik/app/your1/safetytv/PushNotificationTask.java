/*
 * Writes one notification record to the Firebase Realtime Database under "EAPPNotifications" for
 * both the recipient and the current user, using a single generated push key so both copies share
 * an id. It stamps a send time on each copy, then writes a "Details" map with title, body, sender,
 * receiver, time, date and type. Completion of the recipient's Details write hands off to
 * PushDetailsCallback. State is shared through the owner activity: alertDatabaseRef2 and fileName
 * are set here before any write that uses them.
 */
package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class PushNotificationTask implements Runnable {

    final STV_MySubs_Activity owner;
    final String text;
    final String toUid;
    final String title;
    final String type;

    PushNotificationTask(STV_MySubs_Activity owner, String text, String toUid, String title, String type) {
        this.owner = owner;
        this.text = text;
        this.toUid = toUid;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        // A single Calendar reading feeds both formatters, so the date and time strings describe
        // the same instant.
        Calendar cal = Calendar.getInstance();

        // No Locale is given, so the default locale decides the month abbreviation: "dd MMM yyyy"
        // gives a two-digit day, a short month name and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String date = dateFormat.format(cal.getTime());

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String time = timeFormat.format(cal.getTime());

        // TextUtils.isEmpty is true for both null and "", so a blank message writes nothing at
        // all.
        if (!TextUtils.isEmpty(text)) {

            // push() creates a new child with a unique key under the recipient's node; that key
            // then names the sender's copy too.
            owner.alertDatabaseRef2 = owner.databaseReference
                    .child("EAPPNotifications").child(toUid).push();

            // fileName is kept on owner, and PushDetailsCallback takes it from there when it is
            // created.
            owner.fileName = owner.alertDatabaseRef2.getKey();

            // Epoch milliseconds as a string. The same value is stored as "sentTime" on each node
            // and again as "senttime" inside Details.
            String sendtime = String.valueOf(System.currentTimeMillis());

            Map<String, Object> sendtimeMap = new HashMap<>();
            sendtimeMap.put("sentTime", sendtime);

            owner.databaseReference
                    .child("EAPPNotifications")
                    .child(toUid)
                    .child(owner.fileName)
                    .updateChildren(sendtimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });

            // The same sentTime map goes to the sender's copy, so both copies carry identical
            // timestamps.
            owner.databaseReference
                    .child("EAPPNotifications")
                    .child(owner.currentUserId)
                    .child(owner.fileName)
                    .updateChildren(sendtimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });

            // One map feeds both Details writes. "pushid" repeats the shared key, so a record can
            // find its counterpart.
            Map<String, Object> notificationMap = new HashMap<>();
            notificationMap.put("title", title);
            notificationMap.put("body", text);
            notificationMap.put("from", owner.currentUserId);
            notificationMap.put("to", toUid);
            notificationMap.put("time", time);
            notificationMap.put("date", date);
            notificationMap.put("senttime", sendtime);
            notificationMap.put("pushid", owner.fileName);
            notificationMap.put("msgtype", "text");
            notificationMap.put("type", type);

            // Sender's copy. It has no listener, so its result never gates the notification.
            owner.databaseReference
                    .child("EAPPNotifications")
                    .child(owner.currentUserId)
                    .child(owner.fileName)
                    .child("Details").updateChildren(notificationMap);

            // Only this recipient-side write triggers PushDetailsCallback. The time and date go
            // with it, so the notification matches the stored record.
            owner.databaseReference
                    .child("EAPPNotifications")
                    .child(toUid)
                    .child(owner.fileName)
                    .child("Details")
                    .updateChildren(notificationMap)
                    .addOnCompleteListener(new PushDetailsCallback(this, time, date));
        }
    }
}
