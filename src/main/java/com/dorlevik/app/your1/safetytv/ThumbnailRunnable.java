/*
 * Sets a bitmap decoded by ThumbnailLoadListener as the cover image of that listener's cell; the
 * listener posts it to the UI thread with runOnUiThread.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

class ThumbnailRunnable implements Runnable {
    final ThumbnailLoadListener thumbnailLoad;
    final Bitmap bitmap;

    ThumbnailRunnable(ThumbnailLoadListener thumbnailLoad, Bitmap bitmap) {
        this.thumbnailLoad = thumbnailLoad;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Glide.with(thumbnailLoad.adapter.activity).load(bitmap).placeholder(R.drawable.fakeuser).dontAnimate().into(thumbnailLoad.holder.coverImage);
    }
}
