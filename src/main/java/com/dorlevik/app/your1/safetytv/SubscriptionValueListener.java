package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SubscriptionValueListener implements ValueEventListener {
    final SubscriptionAdapter adapter;

    SubscriptionValueListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // When snapshot.exists() is false nothing changes: the home list keeps its content and no
        // refresh listener is set.
        if (snapshot.exists()) {
            adapter.activity.loadHomeList("uid", snapshot.getKey());
            adapter.activity.swipeRefresh.setOnRefreshListener(new RefreshListener(this, snapshot));
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
