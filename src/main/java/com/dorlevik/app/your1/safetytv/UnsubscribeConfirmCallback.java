/*
 * Receives the answer from the unsubscribe dialog: Yes starts a single read of the long-pressed
 * subscription node, handled by UnsubscribeDataListener, while No does nothing.
 */
package com.dorlevik.app.your1.safetytv;

class UnsubscribeConfirmCallback implements STV_MySubs_Activity.ConfirmListener {
    final UnsubscribeDialogListener dialogListener;

    UnsubscribeConfirmCallback(UnsubscribeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onConfirm() {
        UnsubscribeLongClickListener unsubscribeLongClickListener = this.dialogListener.longClick;
        unsubscribeLongClickListener.adapter.activity.dbRef.child(unsubscribeLongClickListener.key).addListenerForSingleValueEvent(new UnsubscribeDataListener(this));
    }

    @Override
    public void onCancel() {
    }
}
