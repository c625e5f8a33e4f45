/*
 * Records one notification in the Realtime Database under EAPPNotifications, with a copy for the
 * recipient and a copy for the sender. Both copies share one push key. run stamps the current date
 * and time and creates the key on the recipient's branch. It then writes a sentTime entry to both
 * copies, followed by the full details map to both. The key also goes onto the shared contacts
 * object. Only the recipient's details write has a completion listener,
 * PushNotificationSentListener, which gets this sender and the formatted time and date.
 */
package com.dorlevik.app.your1;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class PushNotificationSender implements Runnable {
    final String title;
    final String body;
    final String receiverId;
    final String type;
    final MyEmergencyContacts contacts;

    PushNotificationSender(MyEmergencyContacts contacts, String body, String receiverId, String title, String type) {
        this.contacts = contacts;
        this.body = body;
        this.receiverId = receiverId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar calForDate = Calendar.getInstance();
        // Both formats use the device default locale, and time is 24-hour, so 9:05 in the evening
        // gives "21:05".
        final String date = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
        final String time = new SimpleDateFormat("HH:mm").format(calForDate.getTime());

        // TextUtils.isEmpty is true for null as well as "", so a missing body writes nothing and
        // no listener ever runs.
        if (!TextUtils.isEmpty(body)) {
            // The reference and key are kept on contacts, not locally. The sent listener takes
            // contacts.spareLabel when it is created below, so a later run may replace it.
            contacts.notifyDbRef = contacts.rootDbRef.child("EAPPNotifications")
                    .child(receiverId).push();

            // push() only creates a unique key on the client, and this one key names the entry in
            // both the recipient's and the sender's branches.
            contacts.spareLabel = contacts.notifyDbRef.getKey();

            // The same millisecond string is used for sentTime here and for senttime in the
            // details, so the two fields always match.
            String millis = String.valueOf(System.currentTimeMillis());
            final Map<String,Object> usersMessageMap1 = new HashMap<>();
            usersMessageMap1.put("sentTime", millis);
            //SET THE SENT TIME IN RECIPIENT ================
            contacts.rootDbRef.child("EAPPNotifications")
                    .child(receiverId)
                    .child(contacts.spareLabel)
                    .updateChildren(usersMessageMap1)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                        }
                    });
            //SET THE SENT TIME IN SENDER ===================
            contacts.rootDbRef.child("EAPPNotifications")
                    .child(contacts.userId)
                    .child(contacts.spareLabel)
                    .updateChildren(usersMessageMap1)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                        }
                    });

            // pushid repeats the key that names the parent entry, and msgtype is fixed to "text"
            // while type is whatever the caller passed. The four writes that follow are issued one
            // after another without waiting for each other. Only the last one, the recipient's
            // Details write, has a listener.
            final Map<String, Object> pushNotifyBody = new HashMap<>();
            pushNotifyBody.put("title", title);
            pushNotifyBody.put("body", body);
            pushNotifyBody.put("from", contacts.userId);
            pushNotifyBody.put("to", receiverId);
            pushNotifyBody.put("time", time);
            pushNotifyBody.put("date", date);
            pushNotifyBody.put("senttime", millis);
            pushNotifyBody.put("pushid", contacts.spareLabel);
            pushNotifyBody.put("msgtype", "text");
            pushNotifyBody.put("type", type);

            //SET NOTIFICATION DETAILS IN SENDER =====================
            contacts.rootDbRef.child("EAPPNotifications")
                    .child(contacts.userId)
                    .child(contacts.spareLabel)
                    .child("Details")
                    .updateChildren(pushNotifyBody);

            //SET NOTIFICATION DETAILS IN RECIPIENT ====================
            contacts.rootDbRef.child("EAPPNotifications")
                    .child(receiverId)
                    .child(contacts.spareLabel)
                    .child("Details")
                    .updateChildren(pushNotifyBody)
                    .addOnCompleteListener(new PushNotificationSentListener(this, time, date));
        }
    }

}
