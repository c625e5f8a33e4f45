/*
 * Handles the fallback read for a liked video. It maps the snapshot to STV_Home_Model, writes its
 * bitmap, views and duration into the shared preferences cache for later binds, and updates the
 * row's cover, view count and duration. It reaches the row through the LikedVideoSnapshotListener,
 * which also supplies the ID used as the cache key.
 */
package com.dorlevik.app.your1.safetytv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.dorlevik.app.your1.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class RemoteVideoModelListener implements ValueEventListener {
    final LikedVideoSnapshotListener listener;

    RemoteVideoModelListener(LikedVideoSnapshotListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // A missing record changes neither the cache nor the row.
        if (dataSnapshot.exists()) {

            STV_Home_Model model = dataSnapshot.getValue(STV_Home_Model.class);

            Log.i("MSTVV_10","model_views: "+ model.getViews());
            Log.i("MSTVV_11","model_durationString: "+ model.getDurationString());
            Log.i("MSTVV_12","model_bitmap: "+ model.getBitmap());

            // Each value commits separately and synchronously. putString with null removes the
            // key, so a null field reads back as "" and triggers another fetch on the next bind.
            STV_MyLikedVideos_Activity.safetyPrefs.edit().putString(listener.userId+"_bitmap",model.getBitmap()).commit();
            STV_MyLikedVideos_Activity.safetyPrefs.edit().putString(listener.userId+"_views",model.getViews()).commit();

            STV_MyLikedVideos_Activity.safetyPrefs.edit().putString(listener.userId+"_durationString",model.getDurationString()).commit();

            // A null thumbnail shows congoshield, while an empty string loads nothing and leaves
            // the cover as it was.
            if (model.getBitmap() == null) {

                /** No thumbnail stored, so show the default image */
                com.bumptech.glide.Glide.with(listener.adapter.activity)
                        .load(R.drawable.congoshield)
                        .placeholder(R.drawable.congoshield)
                        .dontAnimate()
                        .into(listener.holder.coverImage);

            }else if (!model.getBitmap().equalsIgnoreCase("")){

                byte[] imageBytes;
                imageBytes = Base64.decode(model.getBitmap(), Base64.URL_SAFE);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                listener.adapter.activity.runOnUiThread(new RemoteThumbnailRunnable(this,bitmap));
            }

            if (model.getViews() != null) {
                AsyncTask.execute(new RemoteViewsTextRunnable(this,model));
            }

            // INVISIBLE keeps the duration's space in the layout instead of collapsing it.
            if (model.getDurationString() == null) {
                listener.holder.durationText.setVisibility(View.INVISIBLE);
            }else {
                listener.holder.durationText.setVisibility(View.VISIBLE);
                listener.holder.durationText.setText(model.getDurationString());
            }
        }
    }

    /**
     * Cancellation leaves the row as it was already filled from the cache.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
