package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.view.View;

import com.dorlevik.app.your1.R;

/**
 * Opens the single-video player for this row's ID.
 */
class VideoClickListener implements View.OnClickListener {
    final LikedVideoSnapshotListener listener;

    VideoClickListener(LikedVideoSnapshotListener watcher) {
        this.listener = watcher;
    }

    @Override
    public void onClick(View v) {

        listener.adapter.activity.vibrateTap();

        // The cover is disabled before the activity starts, so further taps on it cannot launch a
        // second player.
        listener.holder.coverImage.setEnabled(false);

        Intent vidIntent = new Intent(listener.adapter.activity, STV_PlaySingleVideo_Activity.class);
        // The ID travels as "videotitle". The "comingfrom" extra marks the liked-videos screen as
        // the origin.
        vidIntent.putExtra("videotitle",listener.userId);
        vidIntent.putExtra("comingfrom","likedvideos");

        listener.adapter.activity.startActivity(vidIntent);
        listener.adapter.activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
