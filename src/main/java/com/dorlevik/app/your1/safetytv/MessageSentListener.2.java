package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class MessageSentListener implements OnCompleteListener {

    final SendMessageTask task;

    final String msgKey;
    final String time2;
    final String date;
    final String yourName;

    /**
     * yourName comes before time2 in the arguments; keep this in step with SendMessageTask's call.
     */
    MessageSentListener(SendMessageTask task,
                        String msgKey,
                        String yourName,
                        String time2,
                        String date) {
        this.task = task;
        this.msgKey = msgKey;
        this.time2 = time2;
        this.date = date;
        this.yourName = yourName;
    }

    @Override
    public void onComplete(Task result) {
        // Notifies only when u() returns true. Type is always "text" and the body is the raw
        // message.
        if (result.isSuccessful()) {
            this.task.activity.sendChatNotification(this.task.fromUid
                    , this.task.toUid
                    , this.msgKey
                    , "text"
                    , this.yourName
                    , this.task.message
                    , this.time2
                    , this.date
            );
        }
    }
}
