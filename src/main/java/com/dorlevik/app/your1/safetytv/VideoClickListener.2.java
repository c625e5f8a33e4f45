package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.view.View;

import com.dorlevik.app.your1.R;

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
        // Disabled before launching so further taps cannot start a second player.
        holder.coverImage.setEnabled(false);
        Intent intent = new Intent(adapter.activity, STV_PlaySingleVideo_Activity.class);
        // Holds the row key passed in by VideoAdapter; "comingfrom" is always "mysubs" for
        // launches from here.
        intent.putExtra("videotitle", title);
        intent.putExtra("comingfrom", "mysubs");
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
