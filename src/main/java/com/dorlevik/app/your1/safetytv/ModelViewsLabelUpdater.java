/*
 * Sets one row's views label from the fetched model's view count, with a singular or plural
 * suffix.
 */
package com.dorlevik.app.your1.safetytv;

import android.widget.TextView;

 class ModelViewsLabelUpdater implements Runnable {
     final VideoDataListener listener;
     final STV_Home_Model model;

     ModelViewsLabelUpdater( final VideoDataListener listener, final STV_Home_Model model ) {
         this.listener = listener;
         this.model = model;
     }

     @Override
     public void run() {
         Double value = Double.valueOf( this.model.getViews() );
         // Counts below 1 are raised to 1, so a new video reads as 1 View rather than 0;
         // ViewsLabelUpdater floors to 0 instead.
         if ( value < 1.0 ) {
             value = 1.0;
         }

         final double doubleValue = value;
         STV_MyVideos_Activity activity;
         TextView fieldText;
         String suffix;
         // Only the suffix differs: "1" and "1.5" give " View", while 2 and above give " Views".
         if ( doubleValue < 2.0 ) {
             activity = this.listener.adapter.activity;
             fieldText = this.listener.holder.viewsCountText;
             suffix = " View";
         } else {
             activity = this.listener.adapter.activity;
             fieldText = this.listener.holder.viewsCountText;
             suffix = " Views";
         }

         activity.formatCount( doubleValue, fieldText, suffix );
     }
 }
