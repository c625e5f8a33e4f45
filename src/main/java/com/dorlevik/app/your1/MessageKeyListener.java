/*
 * Runs when VolunteerMessageTask's two-path message write completes. Only if that write succeeded,
 * it sends the peer a chat notification through sendChatMessage. The notification uses the same
 * message key, the time and date the task captured, and the volunteer string as title.
 */
package com.dorlevik.app.your1;

class MessageKeyListener implements com.google.android.gms.tasks.OnCompleteListener {

    final VolunteerMessageTask volunteerTask;
    final String msgKey;
    final String timeAtClick;
    final String date2;

    MessageKeyListener(VolunteerMessageTask volunteerTask, String msgKey, String timeAtClick, String date2) {
        this.volunteerTask = volunteerTask;
        this.msgKey = msgKey;
        this.timeAtClick = timeAtClick;
        this.date2 = date2;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            HistoryNotification n = volunteerTask.notification;
            n.sendChatMessage(volunteerTask.senderId, volunteerTask.peerId, msgKey, "text",
                    n.getResources().getString(R.string.volunteer), "I am coming to help you",
                    timeAtClick, date2);
        }
    }

}
