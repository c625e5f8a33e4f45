/*
 * RecyclerView adapter fed by FirebaseRecyclerOptions that inflates grid cells and, for each bound
 * position, starts a single-value read of contactsRef under that row's key, leaving all filling of
 * the row to LikedVideoSnapshotListener.
 */
package com.dorlevik.app.your1.safetytv;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorlevik.app.your1.Messenger_Model;
import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class LikedVideosAdapter extends FirebaseRecyclerAdapter<Messenger_Model, STV_MyLikedVideos_Activity.VideoViewHolder> {
    LikedVideosAdapter(STV_MyLikedVideos_Activity mActivity, FirebaseRecyclerOptions<Messenger_Model> options) {
        super(options);
        this.activity = mActivity;
    }

    final STV_MyLikedVideos_Activity activity;

    @Override
    protected void onBindViewHolder(@NonNull STV_MyLikedVideos_Activity.VideoViewHolder holder, int position, @NonNull Messenger_Model messenger_model) {
        // The ID comes from getRef(position).getKey(). The messenger_model argument is never read here.
        final String usersIDs = getRef(position).getKey();
        // hideLoading runs on every bind, so it happens as soon as the first row is bound.
        activity.hideLoading();
        Log.i("STV_LIKED__000","onBindViewHolder usersIDs "+ usersIDs);

        // The read completes asynchronously; the listener keeps this holder and writes into it
        // when the snapshot arrives.
        activity.contactsRef.child(usersIDs).addListenerForSingleValueEvent(new LikedVideoSnapshotListener(this,usersIDs,holder));
    }

    @NonNull
    @Override
    public STV_MyLikedVideos_Activity.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_display_layout_stv_3grid, viewGroup,false);
        return new STV_MyLikedVideos_Activity.VideoViewHolder(view);
    }

}
