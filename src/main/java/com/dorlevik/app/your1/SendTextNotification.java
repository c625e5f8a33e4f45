/*
 * Records an in-app notification under EAPPNotifications for both the receiver and the current
 * user, then triggers a push notification. run does nothing when body is null or empty. Otherwise
 * it generates a key, writes a sentTime marker and a Details map under that key for both users,
 * and attaches TextNotifyCallback only to the receiver's Details write. The callback is built in
 * this same run, so a later run that replaces the activity's pushId does not change the key it
 * reports.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SendTextNotification implements Runnable {
    final MyNotificationsActivity activity;
    final String body;
    final String receiverId;
    final String title;
    final String type;

    SendTextNotification(MyNotificationsActivity activity, String body, String receiverId, String title, String type) {
        this.activity = activity;
        this.body = body;
        this.receiverId = receiverId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        String saveCurrentDate, saveCurrentTime;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        saveCurrentDate = currentDate.format(calendar.getTime());
        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
        saveCurrentTime = currentTime.format(calendar.getTime());


        if (!TextUtils.isEmpty(body)) {
            // push() only generates a new unique key here. The activity keeps it in pushId, and
            // TextNotifyCallback takes it from there when it is created below.
            activity.backupDatabaseRef = activity.rootDatabaseRef.child("EAPPNotifications").child(receiverId).push();
            activity.pushId = activity.backupDatabaseRef.getKey();

            // Epoch milliseconds as a string, used for both the sentTime marker and the senttime
            // detail.
            String unixsenttimeTime = String.valueOf(System.currentTimeMillis());

            Map<String, Object> senttimeTextDetails = new HashMap<>();
            senttimeTextDetails.put("sentTime", unixsenttimeTime);

            activity.rootDatabaseRef.child("EAPPNotifications").child(receiverId).child(activity.pushId).updateChildren(senttimeTextDetails).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });
            // Current user's copy of the marker. If receiverId equals currentUserId, this write
            // and the one above target the same path.
            activity.rootDatabaseRef.child("EAPPNotifications").child(activity.currentUserId).child(activity.pushId).updateChildren(senttimeTextDetails).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                }
            });

            Map<String, Object> textMessageBody = new HashMap<>();
            textMessageBody.put("title", title);
            textMessageBody.put("body", (body));
            textMessageBody.put("from", activity.currentUserId);
            textMessageBody.put("to", receiverId);
            // The time is 24-hour "HH:mm" and the date is "dd MMM yyyy", with the month name in
            // the default locale.
            textMessageBody.put("time", saveCurrentTime);
            textMessageBody.put("date", saveCurrentDate);
            textMessageBody.put("senttime", unixsenttimeTime);
            textMessageBody.put("pushid", activity.pushId);
            textMessageBody.put("msgtype", "text");
            textMessageBody.put("type", type);

            // Details are stored under both the sender's and the receiver's notification lists
            activity.rootDatabaseRef.child("EAPPNotifications").child(activity.currentUserId).child(activity.pushId).child("Details").updateChildren(textMessageBody);

            // Only the receiver's Details write has a listener, so the push notification depends
            // on that copy alone. The outcome of the sender's copy is never observed.
            activity.rootDatabaseRef.child("EAPPNotifications").child(receiverId).child(activity.pushId).child("Details").updateChildren(textMessageBody).addOnCompleteListener(new TextNotifyCallback(this, saveCurrentTime, saveCurrentDate));
        }

    }
}
