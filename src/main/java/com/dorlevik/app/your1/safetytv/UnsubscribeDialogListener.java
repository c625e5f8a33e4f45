/*
 * Shows the unsubscribe confirmation after a single read of the long-pressed subscription node,
 * naming the user from the row's model; the read's data is not used.
 */
package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class UnsubscribeDialogListener implements ValueEventListener {
    final UnsubscribeLongClickListener longClick;

    UnsubscribeDialogListener(UnsubscribeLongClickListener longClick) {
        this.longClick = longClick;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The Yes button is styled red; the callback gets this listener so the later steps can
        // reach the key, model and adapter.
        this.longClick.adapter.activity.showDoubleActionDialog("Unsubscribe " + this.longClick.model.getName() + "?", "Are your sure you want to unsubscribe?", "Yes", "red", "No", "default", new UnsubscribeConfirmCallback(this));
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
