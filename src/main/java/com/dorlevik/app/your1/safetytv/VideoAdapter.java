/*
 * Binds each video from a FirebaseUI query to a grid cell with a cover image, view count and
 * duration. Details come first from a shared-preferences cache keyed by video id; if any of the
 * three is missing, a single read through contactsQuery lets ThumbnailLoadListener fetch them,
 * refill the cell and refresh the cache. Decoded bitmaps reach the UI thread through
 * BitmapSetRunnable, and a tap on the cover opens the single-video screen.
 */
package com.dorlevik.app.your1.safetytv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class VideoAdapter extends FirebaseRecyclerAdapter<STV_Home_Model, STV_MySubs_Activity.VideoViewHolder> {

    final STV_MySubs_Activity activity;

    VideoAdapter(final STV_MySubs_Activity activity, FirebaseRecyclerOptions<STV_Home_Model> options) {
        super(options);
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull STV_MySubs_Activity.VideoViewHolder holder, int position, @NonNull STV_Home_Model model) {
        String videoId = getRef(position).getKey();
        activity.hideLoading();
        // Assigning the static field here ensures it is set before ThumbnailLoadListener, created
        // later in this method, writes to it.
        STV_MySubs_Activity.safetyPrefs = activity.getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);
        // For a video key abc the entries are abc_bitmap, abc_views and abc_durationString; a
        // missing entry reads back as the empty default.
        String _bitmap = STV_MySubs_Activity.safetyPrefs.getString(videoId + "_bitmap", "");
        String _views = STV_MySubs_Activity.safetyPrefs.getString(videoId + "_views", "");
        String _durationString = STV_MySubs_Activity.safetyPrefs.getString(videoId + "_durationString", "");
        Log.i("SSTVV_000", "usersIDs: " + videoId);
        Log.i("SSTVV_00", "_views: " + _views);
        Log.i("SSTVV_01", "_durationString: " + _durationString);
        Log.i("SSTVV_02", "_bitmap: " + _bitmap);

        if (!_bitmap.equals("") && !_bitmap.equalsIgnoreCase("")) {
            byte[] decodeString = Base64.decode(_bitmap, Base64.URL_SAFE);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
            activity.runOnUiThread(new BitmapSetRunnable(this, decodedBitmap, holder));
        }
        // Parsing and formatting the count run on AsyncTask's default executor through
        // ViewsTextRunnable.
        if (!_views.equals("")) {
            AsyncTask.execute(new ViewsTextRunnable(this, _views, holder));
        }
        // With no cached duration, the label's visibility stays as it was until the listener below
        // sets it.
        if (!_durationString.equals("")) {
            holder.videoDurationText.setVisibility(View.VISIBLE);
            holder.videoDurationText.setText(_durationString);
        }

        // One missing value is enough to re-read the whole node; values already shown from the
        // cache are then set again from the fresh data.
        if (_bitmap.equals("") || _views.equals("") || _durationString.equals("")) {
            activity.contactsQuery.child(videoId).addListenerForSingleValueEvent(new ThumbnailLoadListener(this, videoId, holder));
        }

        // Re-enables the cover, which the click listener disables, so a rebound cell accepts taps
        // again.
        holder.coverImage.setEnabled(true);
        holder.coverImage.setOnClickListener(new VideoClickListener(this, holder, videoId));
    }

    @NonNull
    @Override
    public STV_MySubs_Activity.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_display_layout_stv_3grid, viewGroup, false);
        return new STV_MySubs_Activity.VideoViewHolder(view);
    }

    class VideoClickListener implements View.OnClickListener{
        final VideoAdapter adapter;
        final STV_MySubs_Activity.VideoViewHolder holder;
        final String title;

        VideoClickListener(VideoAdapter adapter, STV_MySubs_Activity.VideoViewHolder holder, String title) {
            this.adapter = adapter;
            this.holder = holder;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            adapter.activity.vibrateShort();
            // Disabling the cover stops further taps from starting the activity again until the
            // cell is bound anew.
            holder.coverImage.setEnabled(false);
            Intent intent = new Intent(adapter.activity, STV_PlaySingleVideo_Activity.class);
            // title holds the video's database key, not a display title.
            intent.putExtra("videotitle", title);
            intent.putExtra("comingfrom", "mysubs");
            adapter.activity.startActivity(intent);
            adapter.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
