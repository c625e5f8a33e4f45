package com.dorlevik.app.your1.safetytv;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;

/**
 * Keeps the snapshot from when it was set, so every pull reloads with that snapshot's getKey() value
 * until SubscriptionValueListener sets a new one.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final SubscriptionValueListener listener;
    final DataSnapshot snapshot;

    RefreshListener(SubscriptionValueListener listener, DataSnapshot snapshot) {
        this.listener = listener;
        this.snapshot = snapshot;
    }

    @Override
    public void onRefresh() {
        listener.adapter.activity.loadHomeList("uid", snapshot.getKey());
        listener.adapter.activity.swipeRefresh.setRefreshing(false);
    }
}
