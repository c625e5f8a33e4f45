/*
 * Sets one row's views label from the cached view count, choosing " View" or " Views";
 * MyVideosAdapter runs it through AsyncTask.execute.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.VideoViewHolder;

import android.widget.TextView;

 class ViewsLabelUpdater implements Runnable {
     final MyVideosAdapter adapter;
     final String views;
     final VideoViewHolder holder;

     ViewsLabelUpdater( final MyVideosAdapter adapter, final String views, final VideoViewHolder holder ) {
         this.adapter = adapter;
         this.views = views;
         this.holder = holder;
     }

     @Override
     public void run() {
         Double value = Double.valueOf( this.views );
         // Counts below 1 become 0, unlike ModelViewsLabelUpdater, which raises them to 1; for
         // example, "0.4" shows as 0 with " View".
         if ( value < 1.0 ) {
             value = 0.0;
         }

         final double doubleValue = value;
         STV_MyVideos_Activity activity;
         TextView fieldText;
         String suffix;
         // Both 0 and 1 take the singular suffix; 2 and above take " Views".
         if ( doubleValue < 2.0 ) {
             activity = this.adapter.activity;
             fieldText = this.holder.viewsCountText;
             suffix = " View";
         } else {
             activity = this.adapter.activity;
             fieldText = this.holder.viewsCountText;
             suffix = " Views";
         }

         activity.formatCount( doubleValue, fieldText, suffix );
     }
 }
