package com.dorlevik.app.your1.safetytv;

/**
 * The two buttons of a yes/no dialog.
 */
interface TwoChoiceCallback {
    void onConfirm();

    void onCancel();
}
