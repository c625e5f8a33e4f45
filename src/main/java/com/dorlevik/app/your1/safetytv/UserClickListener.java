/*
 * Handles a tap on a subscription row: a short vibration, then the home list reloads filtered by
 * the tapped user's uid.
 */
package com.dorlevik.app.your1.safetytv;

import android.view.View;

class UserClickListener implements View.OnClickListener{
    final SubscriptionAdapter adapter;
    final STV_MySubs_Model model;

    UserClickListener(SubscriptionAdapter adapter, STV_MySubs_Model model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.vibrateShort();
        adapter.activity.loadHomeList("uid", model.getUid());
    }
}
