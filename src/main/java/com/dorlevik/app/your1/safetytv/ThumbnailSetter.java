/*
 * Loads a thumbnail decoded from the preferences cache into a row's cover image; MyVideosAdapter
 * posts it with runOnUiThread from onBindViewHolder. Glide shows the fakeuser drawable until the
 * bitmap is set and skips the fade animation.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.VideoViewHolder;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

 class ThumbnailSetter implements Runnable {
     final MyVideosAdapter adapter;
     final Bitmap thumbnail;
     final VideoViewHolder holder;

     ThumbnailSetter( final MyVideosAdapter adapter, final Bitmap thumbnail, final VideoViewHolder holder ) {
         this.adapter = adapter;
         this.thumbnail = thumbnail;
         this.holder = holder;
     }

     @Override
     public void run() {
         Glide.with( this.adapter.activity ).load( this.thumbnail )
                 .placeholder( R.drawable.fakeuser ).dontAnimate().into( this.holder.coverImage );
     }
 }
