/*
 * Loads an already-decoded thumbnail into a liked-video row's cover image through Glide;
 * LikedVideoSnapshotListener posts it with runOnUiThread, and it reads that listener's adapter and
 * holder.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

class LikedThumbnailRunnable implements Runnable {
    final LikedVideoSnapshotListener listener;
    final Bitmap bitmap;

    LikedThumbnailRunnable(LikedVideoSnapshotListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The fakeuser drawable shows until the bitmap is set.
        Glide.with(listener.adapter.activity)
                .load(bitmap)
                .placeholder(R.drawable.fakeuser)
                .dontAnimate()
                .into(listener.holder.coverImage);
    }
}
