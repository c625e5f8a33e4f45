package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import e.b.a.c_2;

/**
 * Applies the freshly decoded bitmap on the main thread; ThumbnailLoadListener posts it through
 * runOnUiThread.
 */
class ThumbnailRunnable implements Runnable {
    final ThumbnailLoadListener thumbnailLoad;
    final Bitmap bitmap;

    ThumbnailRunnable(ThumbnailLoadListener thumbnailLoad, Bitmap bitmap) {
        this.thumbnailLoad = thumbnailLoad;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        c_2.v(thumbnailLoad.adapter.activity).s(bitmap).V(R.drawable.fakeuser).d().z0(thumbnailLoad.holder.coverImage);
    }
}
