package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import e.b.a.c_2;

/**
 * Loads the decoded cached thumbnail into the row's cover image. It is posted through
 * runOnUiThread because it touches a view.
 */
class LikedThumbnailRunnable implements Runnable {
    final LikedVideoSnapshotListener listener;
    final Bitmap bitmap;

    LikedThumbnailRunnable(LikedVideoSnapshotListener watcher, Bitmap bitmap) {
        this.listener = watcher;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        c_2.v(listener.adapter.activity)
                .s(bitmap)
                .V(R.drawable.fakeuser)
                .d()
                .z0(listener.holder.coverImage);
    }
}
