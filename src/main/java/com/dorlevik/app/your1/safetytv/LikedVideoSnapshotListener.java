/*
 * Fills one liked-video row from a single-value database read. It first uses three
 * SharedPreferences strings keyed by the ID, then, for any that are empty, starts a second read
 * handled by RemoteVideoModelListener. Thumbnail loading is posted to the UI thread and view-count
 * formatting runs through AsyncTask, both via small Runnables that reach back through this
 * listener's adapter and holder. The static safetyPrefs field is set here before the remote read
 * starts, and RemoteVideoModelListener writes through it.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity.VideoClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Handles the lookup for one liked ID. If it still exists, the row is filled from the prefs cache,
 * with a database fallback. If not, the row is hidden, removeValue() is called on the alertRef entry for the
 * ID, and the list is reloaded.
 */
class LikedVideoSnapshotListener implements ValueEventListener {
    final LikedVideosAdapter adapter;
    final String userId;
    final STV_MyLikedVideos_Activity.VideoViewHolder holder;

    LikedVideoSnapshotListener(LikedVideosAdapter adapter, String userId, STV_MyLikedVideos_Activity.VideoViewHolder holder) {
        this.adapter = adapter;
        this.userId = userId;
        this.holder = holder;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()){

            Log.i("STV_LIKED__000","onBindViewHolder snapshot.exists()");
            // Assigned on every bind; RemoteVideoModelListener uses this static field, so it must
            // be set before that read is issued.
            STV_MyLikedVideos_Activity.safetyPrefs = adapter.activity.getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);

            // An empty string means the value is not in the cache.
            final String _bitmap = STV_MyLikedVideos_Activity.safetyPrefs.getString(userId+"_bitmap","");
            final String _views = STV_MyLikedVideos_Activity.safetyPrefs.getString(userId+"_views","");
            final String _durationString = STV_MyLikedVideos_Activity.safetyPrefs.getString(userId+"_durationString","");

            Log.i("LSTVV_000","usersIDs: "+ userId);
            Log.i("LSTVV_00","_views: "+ _views);
            Log.i("LSTVV_01","_durationString: "+ _durationString);
            Log.i("LSTVV_02","_bitmap: "+ _bitmap);

            if (!_bitmap.equals("") && !_bitmap.equalsIgnoreCase("")){
                byte[] imageBytes;
                // BitmapFactory returns null when the decoded bytes are not an image.
                imageBytes = Base64.decode(_bitmap, Base64.URL_SAFE);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                adapter.activity.runOnUiThread(new LikedThumbnailRunnable(this,bitmap));
            }
            if (!_views.equals("")) {
                AsyncTask.execute(new LikedViewsTextRunnable(this,_views));
            }

            if (!_durationString.equals("")) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(_durationString);
            }


            // Anything missing from the cache is fetched from the database
            if (_bitmap.equals("") || _views.equals("") || _durationString.equals("")) {

                // One empty cache entry is enough to re-read the whole record, and the remote
                // listener then rewrites all three entries.
                adapter.activity.contactsRef.child(userId).addListenerForSingleValueEvent(new RemoteVideoModelListener(this));
            }

            holder.coverImage.setOnClickListener(new VideoClickListener(this));

        }else {

            Log.i("STV_LIKED__000","onBindViewHolder !snapshot.exists()");
            holder.itemView.setVisibility(View.GONE);

            // The remove is not awaited, so the reload below may start before the entry is gone.
            adapter.activity.alertRef.child(adapter.activity.userId)
                    .child(userId)
                    .removeValue();

            adapter.activity.loadContactsList("***");
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
