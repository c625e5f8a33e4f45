package com.dorlevik.app.your1.safetytv;

import e.f.a.c.k.f_2;
import e.f.a.c.k.l;

class UnsubscribeCompleteListener implements f_2<Void> {
    final UnsubscribeDataListener dataListener;

    UnsubscribeCompleteListener(UnsubscribeDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Runs whatever the task's outcome, since the result is never checked; rebuilds the
     * subscriptions list before reloading the home list.
     */
    @Override
    public void onComplete(l<Void> task) {
        dataListener.confirmCallback.dialogListener.longClick.adapter.activity.setupMySubsList();
        dataListener.confirmCallback.dialogListener.longClick.adapter.activity.loadHomeList("***", "***");
    }
}
