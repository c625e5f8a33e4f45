package com.dorlevik.app.your1.safetytv;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes one notification under a fresh pushId for both the recipient and currentUid, then hands
 * off to sendPush.
 */
class PushNotificationSender implements Runnable {
    final STV_Home_Activity activity;
    final String message, toId, title, type;

    PushNotificationSender(STV_Home_Activity activity, String message, String toId, String title, String type) {
        this.activity = activity;
        this.message = message;
        this.toId = toId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
        String date = currentDate.format(calendar.getTime());

        SimpleDateFormat msgTime = new SimpleDateFormat("HH:mm");
        String time = msgTime.format(calendar.getTime());

        // A null or empty message writes nothing and never reaches sendPush.
        if (!TextUtils.isEmpty(message)) {
            activity.pushRef = activity.database
                    .w("EAPPNotifications")
                    .w(toId)
                    .z();

            // pushRef and pushId live on the activity. PushNotificationCompleteListener reads
            // pushId later, so it must stay set until that callback.
            activity.pushId = activity.pushRef.x();
            String sentTime = String.valueOf(System.currentTimeMillis());
            Map<String, Object> timeMap = new HashMap<>();
            timeMap.put("sentTime", sentTime);

            activity.database
                    .w("EAPPNotifications")
                    .w(toId)
                    .w(activity.pushId)
                    .D(timeMap)
                    .d(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                        }
                    });

            // The same timeMap also goes under currentUid, so both users list this pushId.
            activity.database
                    .w("EAPPNotifications")
                    .w(activity.currentUid)
                    .w(activity.pushId)
                    .D(timeMap)
                    .d(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                        }
                    });

            Map msgMap = new HashMap();
            msgMap.put("title", title);
            msgMap.put("body", message);
            msgMap.put("from", activity.currentUid);
            msgMap.put("to", toId);
            msgMap.put("time", time);
            msgMap.put("date", date);
            msgMap.put("senttime", sentTime);
            msgMap.put("pushid", activity.pushId);
            // msgtype is always "text", while type is whatever the caller passed in.
            msgMap.put("msgtype", "text");
            msgMap.put("type", type);

            activity.database
                    .w("EAPPNotifications")
                    .w(activity.currentUid)
                    .w(activity.pushId)
                    .w("Details")
                    .D(msgMap);

            // Only the recipient's Details chain carries the listener that leads to sendPush.
            activity.database
                    .w("EAPPNotifications")
                    .w(toId)
                    .w(activity.pushId)
                    .w("Details")
                    .D(msgMap)
                    .d(new PushNotificationCompleteListener(PushNotificationSender.this, time, date));
        }
    }
}
