/*
 * Adds the like count from a freshly fetched video model to the activity's likesTotal and shows
 * the new total. VideoDataListener runs it on a background thread, guarded by
 * likesCounted.add(videoId).
 */
package com.dorlevik.app.your1.safetytv;

 class ModelLikesAccumulator implements Runnable {
     final VideoDataListener listener;
     final STV_Home_Model model;

     ModelLikesAccumulator( final VideoDataListener listener, final STV_Home_Model model ) {
         this.listener = listener;
         this.model = model;
     }

     @Override
     public void run() {
         // Non-numeric likes throw NumberFormatException before likesTotal changes.
         final Double n = Double.valueOf( this.model.getLikes() );
         final STV_MyVideos_Activity activity = this.listener.adapter.activity;
         activity.likesTotal += n;
         activity.formatCount( activity.likesTotal, activity.likesTotalText, "" );
     }
 }
