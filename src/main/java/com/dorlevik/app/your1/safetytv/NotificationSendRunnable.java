/*
 * Builds and stores an EAPPNotifications entry for both the receiver and the current user under
 * one pushed key. When the receiver's write succeeds, NotificationWriteCompleteListener triggers a
 * user chat notification. The key is generated under the receiver, saved in the activity's
 * contactsRef2 and alertMessage fields, and reused for every write. Each side first gets a
 * sentTime child and then a Details map with the same contents.
 */
package com.dorlevik.app.your1.safetytv;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class NotificationSendRunnable implements Runnable {
    final STV_MyLikedVideos_Activity activity;
    final String body;
    final String receiverId;
    final String title;
    final String type;

    NotificationSendRunnable(STV_MyLikedVideos_Activity activity, String body, String receiverId, String title, String type) {
        this.activity = activity;
        this.body = body;
        this.receiverId = receiverId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        // Capture details for the EAPP notification
        Calendar calendar = Calendar.getInstance();

        // Both formats use the device's default locale and time zone and read the same Calendar
        // instant.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String dateSaveString = dateFormat.format(calendar.getTime());

        // 24-hour clock, so a quarter past two in the afternoon becomes "14:15".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String timeSaveString = timeFormat.format(calendar.getTime());

        // An empty or null body writes nothing and sends no notification.
        if (!TextUtils.isEmpty(body)) {

            // The key is kept in activity.alertMessage. It is reused for both sides and as
            // "pushid", and the completion listener takes it from there when it is created.
            activity.contactsRef2 = activity.databaseRef.child("EAPPNotifications").child(receiverId).push();

            activity.alertMessage = activity.contactsRef2.getKey();

            // Sent time as epoch milliseconds
            final String sentTime = String.valueOf(System.currentTimeMillis());

            //  This is the map used to create the sentTime child under EAPPNotifications
            final Map<String, Object> saveSentTimeMap = new HashMap<>();
            // The same map object is sent to both sides.
            saveSentTimeMap.put("sentTime", sentTime);

            // Neither sentTime write is awaited; the empty listeners ignore their results, and the
            // Details writes below start without waiting for them.
            activity.databaseRef.child("EAPPNotifications")
                    .child(receiverId)
                    .child(activity.alertMessage)
                    .updateChildren(saveSentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {

                }
            });

            // Place the sentTime in the sender's node as well
            activity.databaseRef.child("EAPPNotifications")
                    .child(activity.userId)
                    .child(activity.alertMessage)
                    .updateChildren(saveSentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {

                }
            });

            // msgtype is always "text" while type carries the caller's value; senttime repeats the
            // millisecond string.
            Map<String, Object> notificationBody = new HashMap<>();
            notificationBody.put("title", title);
            notificationBody.put("body", body);
            notificationBody.put("from", activity.userId);
            notificationBody.put("to", receiverId);
            notificationBody.put("time", timeSaveString);
            notificationBody.put("date", dateSaveString);
            notificationBody.put("senttime", sentTime);
            notificationBody.put("pushid", activity.alertMessage);
            notificationBody.put("msgtype", "text");
            notificationBody.put("type", type);

            // The sender's copy has no completion listener, so only the receiver's write can lead
            // to a notification.
            activity.databaseRef.child("EAPPNotifications")
                    .child(activity.userId)
                    .child(activity.alertMessage)
                    .child("Details")
                    .updateChildren(notificationBody);

            // Constructing the listener here snapshots alertMessage together with this run's time
            // and date strings.
            activity.databaseRef.child("EAPPNotifications")
                    .child(receiverId)
                    .child(activity.alertMessage)
                    .child("Details")
                    .updateChildren(notificationBody)
                    .addOnCompleteListener(new NotificationWriteCompleteListener(this, timeSaveString, dateSaveString));

        }
    }
}
