package com.dorlevik.app.your1.safetytv;

import android.view.View;

class UnsubscribeLongClickListener implements View.OnLongClickListener {
    final SubscriptionAdapter adapter;
    final String key;
    final STV_MySubs_Model model;

    UnsubscribeLongClickListener(SubscriptionAdapter adapter, String key, STV_MySubs_Model model) {
        this.adapter = adapter;
        this.key = key;
        this.model = model;
    }

    /**
     * Starts the unsubscribe chain: long click, then dialog, then confirmation, then the data
     * change.
     */
    @Override
    public boolean onLongClick(View v) {
        this.adapter.activity.dbRef.child(this.key).addListenerForSingleValueEvent(new UnsubscribeDialogListener(this));
        // The long press is consumed, so the row's click listener does not also fire on release.
        return true;
    }
}
