package com.dorlevik.app.your1.safetytv;

import com.google.firebase.database.FirebaseDatabase;

 class DeleteConfirmListener implements TwoChoiceCallback {
     final VideoLongClickListener longClick;

     DeleteConfirmListener( final VideoLongClickListener longClick ) {
         this.longClick = longClick;
     }

     /**
      * Runs on "Yes" in the delete prompt. removeValue() is called for the video id under the user's node,
      * Z_STV_Main and Z_STV_MainView, without awaiting any of them.
      */
     @Override
     public void onConfirm() {
         final STV_MyVideos_Activity activity = this.longClick.adapter.activity;
         activity.alertsDbRef.child( activity.currentUserId ).child( this.longClick.videoId ).removeValue();
         FirebaseDatabase.getInstance().getReference().child( "Z_STV_Main" ).child( this.longClick.videoId ).removeValue();
         FirebaseDatabase.getInstance().getReference().child( "Z_STV_MainView" ).child( this.longClick.videoId ).removeValue();
     }

     @Override
     public void onCancel() {
     }
 }
