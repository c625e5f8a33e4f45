/*
 * Loads an already decoded bitmap into one video cell's cover image; VideoAdapter posts it with
 * runOnUiThread after decoding the cached Base64 thumbnail.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

class BitmapSetRunnable implements Runnable {
    final VideoAdapter adapter;
    final Bitmap bitmap;
    final STV_MySubs_Activity.VideoViewHolder holder;

    BitmapSetRunnable(VideoAdapter adapter, Bitmap bitmap, STV_MySubs_Activity.VideoViewHolder holder) {
        this.adapter = adapter;
        this.bitmap = bitmap;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The fakeuser drawable shows until the bitmap is set, and dontAnimate skips Glide's
        // fade-in.
        Glide.with(adapter.activity).load(bitmap).placeholder(R.drawable.fakeuser).dontAnimate().into(holder.coverImage);
    }
}
