package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import e.b.a.c_2;

/**
 * This is the UI-thread thumbnail load for bitmaps decoded from freshly fetched data. It reaches
 * the row through remoteListener.listener.
 */
class RemoteThumbnailRunnable implements Runnable {
    final RemoteVideoModelListener remoteListener;
    final Bitmap bitmap;

    RemoteThumbnailRunnable(RemoteVideoModelListener remoteListener, Bitmap bitmap) {
        this.remoteListener = remoteListener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        c_2.v(remoteListener.listener.adapter.activity)
                .s(bitmap)
                .V(R.drawable.fakeuser)
                .d()
                .z0(remoteListener.listener.holder.coverImage);
    }
}
