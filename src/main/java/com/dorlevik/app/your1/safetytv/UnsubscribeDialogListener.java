package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.b;
import com.google.firebase.database.c_2;
import com.google.firebase.database.r;

class UnsubscribeDialogListener implements r {
    final UnsubscribeLongClickListener longClick;

    UnsubscribeDialogListener(UnsubscribeLongClickListener longClick) {
        this.longClick = longClick;
    }

    /**
     * Shows the dialog whatever the snapshot holds; a null model name appears as "null" through
     * the string concatenation.
     */
    @Override // com.google.firebase.database.r
    public void j(b snapshot) {
        this.longClick.adapter.activity.showDoubleActionDialog("Unsubscribe " + this.longClick.model.getName() + "?", "Are your sure you want to unsubscribe?", "Yes", "red", "No", "default", new UnsubscribeConfirmCallback(this));
    }

    @Override // com.google.firebase.database.r
    public void b(c_2 error) {
    }
}
