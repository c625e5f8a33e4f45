package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import e.b.a.c_2;
import e.b.a.i_2;

 /**
  * MyVideosAdapter posts this with runOnUiThread, so the chain below, which takes the bitmap and
  * ends at coverImage, runs on the UI thread.
  */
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
         ( ( i_2 ) ( ( i_2 ) c_2.v( this.adapter.activity ).s( this.thumbnail )
                 .V( R.drawable.fakeuser ) ).d() ).z0( this.holder.coverImage );
     }
 }
