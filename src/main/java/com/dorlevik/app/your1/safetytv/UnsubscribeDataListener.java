package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.b;
import com.google.firebase.database.c_2;
import com.google.firebase.database.r;

class UnsubscribeDataListener implements r {
    final UnsubscribeConfirmCallback confirmCallback;

    UnsubscribeDataListener(UnsubscribeConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override // com.google.firebase.database.r
    public void j(b snapshot) {
        // Only this call gets a completion listener, so the list refresh waits on it alone.
        this.confirmCallback.dialogListener.longClick.adapter.activity.dbRef.w(this.confirmCallback.dialogListener.longClick.key).A().d(new UnsubscribeCompleteListener(this));
        // The call under SubscribedBy for the current user runs alongside and is not awaited; its
        // outcome never reaches the UI.
        this.confirmCallback.dialogListener.longClick.adapter.activity.alertDatabaseRef.w(this.confirmCallback.dialogListener.longClick.key).w("SubscribedBy").w(this.confirmCallback.dialogListener.longClick.adapter.activity.currentUserId).A();
    }

    @Override // com.google.firebase.database.r
    public void b(c_2 error) {
    }
}
