package com.dorlevik.app.your1.safetytv;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.b;

/**
 * Keeps the snapshot from when it was set, so every pull reloads with that snapshot's f() value
 * until SubscriptionValueListener sets a new one.
 */
class RefreshListener implements SwipeRefreshLayout.j_2{
    final SubscriptionValueListener listener;
    final b snapshot;

    RefreshListener(SubscriptionValueListener listener, b snapshot) {
        this.listener = listener;
        this.snapshot = snapshot;
    }

    @Override
    public void a() {
        listener.adapter.activity.loadHomeList("uid", snapshot.f());
        listener.adapter.activity.swipeRefresh.setRefreshing(false);
    }
}
