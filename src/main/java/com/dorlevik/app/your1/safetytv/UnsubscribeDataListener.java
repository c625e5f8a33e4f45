/*
 * Performs the deletions once the confirmed subscription node has been read; the snapshot's
 * contents are not used, so the deletes run even if the node no longer exists.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class UnsubscribeDataListener implements ValueEventListener {
    final UnsubscribeConfirmCallback confirmCallback;

    UnsubscribeDataListener(UnsubscribeConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Only this removal reports completion, so the list refresh waits on it and not on the
        // SubscribedBy delete below.
        this.confirmCallback.dialogListener.longClick.adapter.activity.dbRef.child(this.confirmCallback.dialogListener.longClick.key).removeValue().addOnCompleteListener(new UnsubscribeCompleteListener(this));
        this.confirmCallback.dialogListener.longClick.adapter.activity.alertDatabaseRef.child(this.confirmCallback.dialogListener.longClick.key).child("SubscribedBy").child(this.confirmCallback.dialogListener.longClick.adapter.activity.currentUserId).removeValue();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
