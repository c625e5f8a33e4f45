package com.dorlevik.app.your1.safetytv;

import android.view.View;

 class VideoLongClickListener implements View.OnLongClickListener {
     final MyVideosAdapter adapter;
     final String videoId;

     VideoLongClickListener( final MyVideosAdapter adapter, final String videoId ) {
         this.adapter = adapter;
         this.videoId = videoId;
     }

     @Override
     public boolean onLongClick( final View view ) {
         this.adapter.activity.vibrateLong();
         this.adapter.activity.showDoubleActionDialog( "Delete Video?", "Are you sure you want to delete this video", "Yes",
                 "red", "No", "default", new DeleteConfirmListener( this ) );
         // The long press is consumed, so lifting the finger does not also fire the cover's click
         // listener behind the dialog.
         return true;
     }
 }
