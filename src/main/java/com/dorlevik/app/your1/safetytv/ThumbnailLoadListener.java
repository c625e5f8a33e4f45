/*
 * Handles the one-time read of a video node that VideoAdapter makes when its cached details are
 * incomplete. It stores the thumbnail, view count and duration string in the shared preferences
 * under the video's key, then fills the cell: the cover image, the view-count text through
 * ViewsCountRunnable, and the duration label.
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

class ThumbnailLoadListener implements ValueEventListener {
	final VideoAdapter adapter;
	final String key;
	final STV_MySubs_Activity.VideoViewHolder holder;

	ThumbnailLoadListener(VideoAdapter adapter, String key, STV_MySubs_Activity.VideoViewHolder holder) {
		this.adapter = adapter;
		this.key = key;
		this.holder = holder;
	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {
		if (snapshot.exists()) {
			STV_Home_Model model = snapshot.getValue(STV_Home_Model.class);
			Log.i("MSTVV_10", "model_views: " + model.getViews());
			Log.i("MSTVV_11", "model_durationString: " + model.getDurationString());
			Log.i("MSTVV_12", "model_bitmap: " + model.getBitmap());
			// safetyPrefs is assigned in VideoAdapter.onBindViewHolder before this listener is
			// created. Passing a null field to putString removes that key, so the next bind still
			// finds it missing and reads the node again.
			STV_MySubs_Activity.safetyPrefs.edit().putString(this.key + "_bitmap", model.getBitmap()).commit();
			STV_MySubs_Activity.safetyPrefs.edit().putString(this.key + "_views", model.getViews()).commit();
			STV_MySubs_Activity.safetyPrefs.edit().putString(this.key + "_durationString", model.getDurationString()).commit();
			if (model.getBitmap() == null) {
				com.bumptech.glide.Glide.with(this.adapter.activity).load(R.drawable.congoshield).placeholder(R.drawable.congoshield).dontAnimate().into(this.holder.coverImage);
			} else if (!model.getBitmap().equalsIgnoreCase("")) {
				// URL_SAFE decoding expects '-' and '_' in place of '+' and '/'.
				byte[] decodedByteArray = Base64.decode(model.getBitmap(), Base64.URL_SAFE);
				Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
				this.adapter.activity.runOnUiThread(new ThumbnailRunnable(this, decodedBitmap));
			}
			if (model.getViews() != null) {
				AsyncTask.execute(new ViewsCountRunnable(this, model));
			}
			// A null duration hides the label and returns early; INVISIBLE keeps the label's space
			// in the layout.
			if (model.getDurationString() == null) {
				this.holder.videoDurationText.setVisibility(View.INVISIBLE);
				return;
			}
			this.holder.videoDurationText.setVisibility(View.VISIBLE);
			this.holder.videoDurationText.setText(model.getDurationString());
		}
	}

	@Override
	public void onCancelled(DatabaseError error) {
	}
}
