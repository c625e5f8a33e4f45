/*
 * Fills each grid cell of the user's videos from a Firebase-backed list, using values cached in
 * the safetytv_prefs preferences under the video id plus a suffix. Each cached value found is
 * shown at once: the thumbnail via ThumbnailSetter, likes via LikesAccumulator, views via
 * ViewsLabelUpdater and duration directly. If any of the four is missing, a single read of the
 * video node under mainRef hands off to VideoDataListener, which refills the cache and the cell.
 * Click and long-click listeners go on the cover; a long click asks whether to delete the video.
 */
package com.dorlevik.app.your1.safetytv;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.VideoClickListener;

import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity.VideoViewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class MyVideosAdapter extends FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder> {
    final STV_MyVideos_Activity activity;

    MyVideosAdapter(STV_MyVideos_Activity activity, FirebaseRecyclerOptions<STV_Home_Model> options) {
        super(options);
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(VideoViewHolder videoViewHolder, int position, STV_Home_Model model) {
        // The database key of this row's node serves as the video id for every cache key and
        // listener.
        String videoId = getRef(position).getKey();


        activity.hideLoading();
        // The static field is reassigned on every bind.
        STV_MyVideos_Activity.safetyTvPrefs = activity.getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);

        // "" is the default, and an empty value is treated as missing throughout.
        String bitmap = STV_MyVideos_Activity.safetyTvPrefs.getString(videoId + "_bitmap", "");
        String likes = STV_MyVideos_Activity.safetyTvPrefs.getString(videoId + "_likes", "");
        String views = STV_MyVideos_Activity.safetyTvPrefs.getString(videoId + "_views", "");
        String duration = STV_MyVideos_Activity.safetyTvPrefs.getString(videoId + "_durationString", "");


        Log.i("MSTVV_000", "usersIDs: " + videoId);
        Log.i("MSTVV_00", "_likes: " + likes);
        Log.i("MSTVV_01", "_views: " + views);
        Log.i("MSTVV_02", "_durationString: " + duration);
        Log.i("MSTVV_03", "_bitmap: " + bitmap);

        // Set the thumbnail.
        if (!bitmap.equals("") && !bitmap.equalsIgnoreCase("")) {
            // The cached text is URL-safe Base64 that VideoDataListener stored from the model's
            // bitmap field.
            byte[] decodedString = Base64.decode(bitmap, Base64.URL_SAFE);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            activity.runOnUiThread(new ThumbnailSetter(this, decodedByte, videoViewHolder));
        }

        // Shares the likesCounted guard with VideoDataListener; a rebind or fetch that finds
        // add(videoId) returning false adds nothing.
        if (!likes.equals("") && activity.likesCounted.add(videoId)) {
            AsyncTask.execute(new LikesAccumulator(this, likes));
        }
        if (!views.equals("")) {
            AsyncTask.execute(new ViewsLabelUpdater(this, views, videoViewHolder));
        }
        // A missing duration leaves the label as it was; VideoDataListener sets its visibility
        // after a fetch.
        if (!duration.equals("")) {
            videoViewHolder.durationText.setVisibility(View.VISIBLE);
            videoViewHolder.durationText.setText(duration);
        }

        // Anything missing from the cache is loaded from the database.
        if (bitmap.equals("") || likes.equals("") || views.equals("") || duration.equals("")) {
            activity.mainRef.child(videoId).addListenerForSingleValueEvent(new VideoDataListener(this, videoId, videoViewHolder));
        }

        videoViewHolder.coverImage.setOnClickListener(new VideoClickListener(this, videoViewHolder, videoId));
        videoViewHolder.coverImage.setOnLongClickListener(new VideoLongClickListener(this, videoId));
    }



    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_display_layout_stv_3grid, parent, false);
        return new VideoViewHolder(view);
    }


}
