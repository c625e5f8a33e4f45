package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.b;
import com.google.firebase.database.c_2;
import com.google.firebase.database.r;

class SubscriptionValueListener implements r {
    final SubscriptionAdapter adapter;

    SubscriptionValueListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void j(b snapshot) {
        // When snapshot.c() is false nothing changes: the home list keeps its content and no
        // refresh listener is set.
        if (snapshot.c()) {
            adapter.activity.loadHomeList("uid", snapshot.f());
            adapter.activity.swipeRefresh.setOnRefreshListener(new RefreshListener(this, snapshot));
        }
    }

    @Override
    public void b(c_2 error) {
    }
}
