package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.view.View;

import com.dorlevik.app.your1.R;

 class VideoClickListener implements View.OnClickListener {
     final MyVideosAdapter adapter;
     final VideoViewHolder holder;
     final String videoTitle;

     VideoClickListener( final MyVideosAdapter adapter, final VideoViewHolder holder, final String videoTitle ) {
         this.adapter = adapter;
         this.holder = holder;
         this.videoTitle = videoTitle;
     }

     @Override
     public void onClick( final View view ) {
         this.adapter.activity.vibrateShort();
         // Disabled so further taps on this cover don't reach this listener; nothing here enables
         // it again.
         this.holder.coverImage.setEnabled( false );
         final Intent intent = new Intent( this.adapter.activity,
                 STV_PlaySingleVideo_Activity.class );
         // The adapter passes the video id as videoTitle, so this extra carries the id.
         intent.putExtra( "videotitle", this.videoTitle );
         intent.putExtra( "comingfrom", "myvideos" );
         this.adapter.activity.startActivity( intent );
         this.adapter.activity.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
     }
 }
