/*
 * Completion callback for writing a coming-to-help chat message. Once that write succeeds, it asks
 * the owning fragment to push a chat notification that reuses the message's key, time and date.
 */
package com.dorlevik.app.your1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ChatNotifyListener implements OnCompleteListener<Void> {
    final ComingMessageTask task;
    final String msgKey;
    final String time;
    final String date;
    ChatNotifyListener(ComingMessageTask task, String msgKey, String time, String date) {
        this.task = task;
        this.msgKey = msgKey;
        this.time = time;
        this.date = date;
    }
    @Override
    public void onComplete(Task task_) {
        // A failed write pushes no notification, so the recipient gets no alert for that message.
        if (task_.isSuccessful()) {
            task.owner.pushChatNotification(task.fromId, task.toId, msgKey, "text",
                    task.owner.getResources().getString(R.string.volunteer),
                    "I am coming to help you", time, date);
        }
    }
}
