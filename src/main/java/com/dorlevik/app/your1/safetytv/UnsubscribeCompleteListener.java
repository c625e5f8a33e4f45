/*
 * Last step of the unsubscribe chain: after the subscription node's removeValue task completes, it
 * rebuilds the subscriptions list and reloads the home list.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class UnsubscribeCompleteListener implements OnCompleteListener<Void> {
    final UnsubscribeDataListener dataListener;

    UnsubscribeCompleteListener(UnsubscribeDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Runs on failure as well as success, since the task's result is not checked.
        dataListener.confirmCallback.dialogListener.longClick.adapter.activity.setupMySubsList();
        dataListener.confirmCallback.dialogListener.longClick.adapter.activity.loadHomeList("***", "***");
    }
}
