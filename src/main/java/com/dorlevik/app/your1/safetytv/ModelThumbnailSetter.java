/*
 * Shows a thumbnail decoded from fetched video data in the row's cover image. VideoDataListener
 * posts it with runOnUiThread, and Glide shows the fakeuser drawable until the bitmap is in place,
 * with no fade.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import com.bumptech.glide.Glide;

 class ModelThumbnailSetter implements Runnable {
     final VideoDataListener listener;
     final Bitmap thumbnail;

     ModelThumbnailSetter( final VideoDataListener listener, final Bitmap thumbnail ) {
         this.listener = listener;
         this.thumbnail = thumbnail;
     }

     @Override
     public void run() {
         Glide.with( this.listener.adapter.activity ).load( this.thumbnail )
                 .placeholder( R.drawable.fakeuser ).dontAnimate().into( this.listener.holder.coverImage );
     }
 }
