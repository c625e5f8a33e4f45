package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;

import com.dorlevik.app.your1.R;

import e.b.a.c_2;
import e.b.a.i_2;

 /**
  * Same as ThumbnailSetter, but posted by VideoDataListener and reaching the holder through it;
  * thumbnail may be null if decoding failed.
  */
 class ModelThumbnailSetter implements Runnable {
     final VideoDataListener listener;
     final Bitmap thumbnail;

     ModelThumbnailSetter( final VideoDataListener listener, final Bitmap thumbnail ) {
         this.listener = listener;
         this.thumbnail = thumbnail;
     }

     @Override
     public void run() {
         ( ( i_2 ) ( ( i_2 ) c_2.v( this.listener.adapter.activity ).s( this.thumbnail )
                 .V( R.drawable.fakeuser ) ).d() ).z0( this.listener.holder.coverImage );
     }
 }
