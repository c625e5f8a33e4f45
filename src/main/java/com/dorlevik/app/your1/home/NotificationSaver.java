/*
 * Stores a notification entry for a recipient and a copy for the current user, then notifies the
 * recipient. Nothing is written when the message is empty or null. One push key, generated under
 * the recipient's EAPPNotifications node, names both users' entries. Each entry gets a sentTime
 * stamp and a Details child with title, body, sender, recipient, time, date and type. Only the
 * recipient's Details write has a listener, NotificationCallback, which sends the user
 * notification.
 */
package com.dorlevik.app.your1.home;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class NotificationSaver implements Runnable {

    final String message;
    final String recipientId;
    final String title;
    final String type;
    final Messenger_Activity messenger;

    NotificationSaver(Messenger_Activity messenger, String message, String recipientId,
                      String title, String type) {
        this.messenger = messenger;
        this.message = message;
        this.recipientId = recipientId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void run() {
        Calendar currentCalendar = Calendar.getInstance();
        String date = new SimpleDateFormat("dd MMM yyyy").format(currentCalendar.getTime());
        // The 24-hour time and the date come from one snapshot, for example "15:07". The same
        // strings go into Details and on to NotificationCallback.
        String time = new SimpleDateFormat("HH:mm").format(currentCalendar.getTime());

        if (!TextUtils.isEmpty(message)) {
            // push() only generates the key on the client; the writes below create the data.
            messenger.databaseRef = messenger.rootRef.child("EAPPNotifications")
                    .child(recipientId).push();
            // This key is kept on the messenger, not locally. NotificationCallback takes
            // alertText7 from there when it is created below, so a later run may replace it.
            messenger.alertText7 = messenger.databaseRef.getKey();
            // Epoch milliseconds as a string, written both as sentTime and as the senttime field
            // in Details.
            String timestamp = String.valueOf(System.currentTimeMillis());
            Map<String, Object> sentTimestamp = new HashMap();
            sentTimestamp.put("sentTime", timestamp);

            messenger.rootRef.child("EAPPNotifications").child(recipientId)
                    .child(messenger.alertText7)
                    .updateChildren(sentTimestamp)
                    .addOnCompleteListener(
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(final Task task) {
                                }
                            }
                    );
            // The sender's copy reuses the key generated under the recipient, so both entries
            // share one pushid.
            messenger.rootRef.child("EAPPNotifications").child(messenger.currentUserId)
                    .child(messenger.alertText7)
                    .updateChildren(sentTimestamp)
                    .addOnCompleteListener(
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(final Task task) {
                                }
                            }
                    );

            Map details = new HashMap();
            details.put("title", title);
            details.put("body", message);
            details.put("from", messenger.currentUserId);
            details.put("to", recipientId);
            details.put("time", time);
            details.put("date", date);
            details.put("senttime", timestamp);
            details.put("pushid", messenger.alertText7);
            // msgtype is always "text"; type carries the caller's value.
            details.put("msgtype", "text");
            details.put("type", type);
            // The sender's Details write has no listener, so its outcome does not affect whether
            // the notification is sent.
            messenger.rootRef.child("EAPPNotifications").child(messenger.currentUserId)
                    .child(messenger.alertText7).child("Details")
                    .updateChildren(details);
            messenger.rootRef.child("EAPPNotifications").child(recipientId)
                    .child(messenger.alertText7).child("Details")
                    .updateChildren(details)
                    .addOnCompleteListener(new NotificationCallback(this, time, date)
                    );
        }
    }
}
