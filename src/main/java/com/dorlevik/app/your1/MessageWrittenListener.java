package com.dorlevik.app.your1;

import java.util.Map;

/**
 * Copies the sentTime stamp to the peer's thread once the sender's stamp completes, whether or not
 * that write succeeded.
 */
class MessageWrittenListener implements e.f.a.c.k.f_2 {

    final VolunteerMessageTask volunteerTask;
    final Map messageMap;

    MessageWrittenListener(VolunteerMessageTask volunteerTask, Map messageMap) {
        this.volunteerTask = volunteerTask;
        this.messageMap = messageMap;
    }

    @Override
    public void onComplete(e.f.a.c.k.l task) {
        volunteerTask.notification.rootRef.w("EAPPVolunUserMsg").w(volunteerTask.peerId).w(volunteerTask.senderId).D(messageMap)
                .d(new e.f.a.c.k.f_2() {
                    @Override
                    public void onComplete(e.f.a.c.k.l task2) {
                    }
                });
    }

}
