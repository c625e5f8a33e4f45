/*
 * Adds one video's cached like count to the activity's likesTotal and redisplays the total.
 * MyVideosAdapter runs it through AsyncTask.execute only when likesCounted.add(videoId) returns
 * true.
 */
package com.dorlevik.app.your1.safetytv;

 class LikesAccumulator implements Runnable {
     final MyVideosAdapter adapter;
     final String likes;

     LikesAccumulator( final MyVideosAdapter adapter, final String likes ) {
         this.adapter = adapter;
         this.likes = likes;
     }

     @Override
     public void run() {
         // Non-numeric likes make Double.valueOf throw NumberFormatException before likesTotal
         // changes.
         final Double n = Double.valueOf( this.likes );
         final STV_MyVideos_Activity activity = this.adapter.activity;
         activity.likesTotal += n;
         // Empty suffix, so the total shows as a bare number.
         activity.formatCount( activity.likesTotal, activity.likesTotalText, "" );
     }
 }
