/*
 * Sets a bitmap decoded from a remote record as a liked-video row's cover image via Glide,
 * reaching the activity and holder through the RemoteVideoModelListener and its
 * LikedVideoSnapshotListener.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

class RemoteThumbnailRunnable implements Runnable {
    final RemoteVideoModelListener remoteListener;
    final Bitmap bitmap;

    RemoteThumbnailRunnable(RemoteVideoModelListener remoteListener, Bitmap bitmap) {
        this.remoteListener = remoteListener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The caller posts this with runOnUiThread.
        Glide.with(remoteListener.listener.adapter.activity)
                .load(bitmap)
                .placeholder(R.drawable.fakeuser)
                .dontAnimate()
                .into(remoteListener.listener.holder.coverImage);
    }
}
