package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity.SendMessageRunnable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class MessageStoreListener implements OnCompleteListener {
    final SendMessageRunnable sendRunnable;
    final String msgKey;
    final String yourName;
    final String time;
    final String date;

    MessageStoreListener(SendMessageRunnable sendRunnable, String msgKey, String yourName, String time, String date) {
        this.sendRunnable = sendRunnable;
        this.msgKey = msgKey;
        this.yourName = yourName;
        this.time = time;
        this.date = date;
    }

    /**
     * The notification goes out only when task.isSuccessful() is true. Its time is HH:mm and its date dd MMM
     * yyyy, as built in SendMessageRunnable.
     */
    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            sendRunnable.activity.sendChatNotification(sendRunnable.senderUid, sendRunnable.recipientUid, msgKey, "text", yourName, sendRunnable.message, time, date);
        }
    }
}
