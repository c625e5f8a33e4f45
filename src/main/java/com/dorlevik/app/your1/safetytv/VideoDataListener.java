/*
 * Handles a one-time read of a single video node for a grid cell whose cache was incomplete. When
 * the node exists, it maps the node to STV_Home_Model and writes five of its fields into the
 * safetytv_prefs cache that MyVideosAdapter reads on later binds. It then updates the cell and the
 * running totals: thumbnail, likes total, views total, views label and duration. A missing node or
 * a cancelled read leaves the cell as bound.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.VideoViewHolder;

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

import com.bumptech.glide.Glide;

class VideoDataListener implements ValueEventListener {
    final MyVideosAdapter adapter;
    final String videoId;
    final VideoViewHolder holder;

    VideoDataListener(MyVideosAdapter adapter, String videoId, VideoViewHolder holder) {
        this.adapter = adapter;
        this.videoId = videoId;
        this.holder = holder;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Nothing happens unless exists() returns true.
        if (dataSnapshot.exists()) {
            // Fields absent from the node come back null in the model, and the checks below handle
            // each one.
            STV_Home_Model model = dataSnapshot.getValue(STV_Home_Model.class);

            Log.i("MSTVV_10", "model_likes: " + model.getLikes());
            Log.i("MSTVV_11", "model_views: " + model.getViews());
            Log.i("MSTVV_12", "model_durationString: " + model.getDurationString());
            Log.i("MSTVV_13", "model_bitmap: " + model.getBitmap());

            // Each entry is written in its own editor with commit(), which saves synchronously.
            // putString with a null value removes the key, so a field missing here stays missing
            // and the next bind fetches again.
            STV_MyVideos_Activity.safetyTvPrefs.edit().putString(videoId + "_likes",
                    model.getLikes()).commit();
            STV_MyVideos_Activity.safetyTvPrefs.edit().putString(videoId + "_bitmap",
                    model.getBitmap()).commit();
            STV_MyVideos_Activity.safetyTvPrefs.edit().putString(videoId + "_videourl",
                    model.getVideourl()).commit();
            STV_MyVideos_Activity.safetyTvPrefs.edit().putString(videoId + "_views",
                    model.getViews()).commit();
            STV_MyVideos_Activity.safetyTvPrefs.edit().putString(videoId + "_durationString",
                    model.getDurationString()).commit();

            // With no bitmap field, the congoshield drawable is shown; an empty string leaves the
            // cover unchanged.
            if (model.getBitmap() == null) {
                Glide.with(adapter.activity)
                        .load(R.drawable.congoshield)
                        .placeholder(R.drawable.congoshield)
                        .dontAnimate()
                        .into(holder.coverImage);
            } else if (!model.getBitmap().equalsIgnoreCase("")) {
                // Base64.URL_SAFE means the stored text uses '-' and '_'. Malformed input
                // throws IllegalArgumentException; bytes that aren't an image give a null bitmap.
                byte[] decodedString = Base64.decode(model.getBitmap(), Base64.URL_SAFE);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                // Posted to the UI thread, as the cache path in MyVideosAdapter does.
                adapter.activity.runOnUiThread(new ModelThumbnailSetter(this, decodedBitmap));
            }

            // Same likesCounted guard as MyVideosAdapter; likes are added only when add(videoId)
            // returns true.
            if (model.getLikes() != null && adapter.activity.likesCounted.add(videoId)) {
                AsyncTask.execute(new ModelLikesAccumulator(this, model));
            }
            // The first callback for a video adds the "viewedby" figure when present, otherwise 1,
            // to viewsTotal; later callbacks for the same video add nothing.
            final boolean firstCount = adapter.activity.viewsCounted.add(videoId);
            if (dataSnapshot.hasChild("viewedby")) {
                STV_MyVideos_Activity activity = adapter.activity;
                // getChildrenCount counts the entries under viewedby, so a node with three viewers
                // adds 3.
                if (firstCount) activity.viewsTotal += dataSnapshot.child("viewedby").getChildrenCount();
                // The total is redisplayed even when nothing was added.
                activity.formatCount((double) activity.viewsTotal, adapter.activity.viewsTotalText, "");
            } else {
                STV_MyVideos_Activity activity = adapter.activity;
                if (firstCount) activity.viewsTotal += 1;
                activity.formatCount((double) activity.viewsTotal, adapter.activity.viewsTotalText, "");
            }

            // The per-row label uses the model's views field, separate from the viewedby count
            // that feeds viewsTotal.
            if (model.getViews() != null) {
                AsyncTask.execute(new ModelViewsLabelUpdater(this, model));
            }

            if (model.getDurationString() == null) {
                // View.INVISIBLE keeps the label's space in the grid cell.
                holder.durationText.setVisibility(View.INVISIBLE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(model.getDurationString());
            }
        }


    }

    /**
     * Empty, so a failed or cancelled read leaves the cell as bound and the cache unchanged.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }
}
