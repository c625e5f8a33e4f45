/*
 * Binds each subscription record from a FirebaseUI query to a row showing the subscribed user's
 * name and avatar. A tap loads that user's videos into the home list through UserClickListener,
 * and a long press starts the unsubscribe chain of single reads, a confirm dialog and deletions.
 * Every bind also reads the first subscription's node from dbRef, and SubscriptionValueListener
 * then loads the home list for it and installs the pull-to-refresh handler.
 */
package com.dorlevik.app.your1.safetytv;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import com.bumptech.glide.Glide;

class SubscriptionAdapter extends FirebaseRecyclerAdapter<STV_MySubs_Model, STV_MySubs_Activity.SubViewHolder> {

    final STV_MySubs_Activity activity;

    SubscriptionAdapter(final STV_MySubs_Activity activity, FirebaseRecyclerOptions<STV_MySubs_Model> options) {
        super(options);
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull STV_MySubs_Activity.SubViewHolder holder, int position, @NonNull STV_MySubs_Model model) {
        // The row's database key, passed to the long-press listener as the node to read and later
        // delete.
        String mySubsUsersRef = getRef(position).getKey();
        activity.hideLoading();
        Log.i("UserIdsSTVMySubs", String.valueOf(mySubsUsersRef));
        Log.i("UserIdsSTVMySubs", String.valueOf(model.getName()));
        Log.i("UserIdsSTVMySubs", String.valueOf(model.getImage()));
        Log.i("UserIdsSTVMySubs", String.valueOf(model.getUid()));
        // Rows whose uid is null get no name, image or click listener, though the long-press
        // listener below is still attached.
        if(model.getUid() != null){
            holder.subText.setText(model.getName());
            if(model.getImage() == null){
                Glide.with(activity).load(R.drawable.fakeuser).placeholder(R.drawable.fakeuser).dontTransform().into(holder.subImage);
            }else{
                Glide.with(activity).load(model.getImage()).placeholder(R.drawable.fakeuser).dontTransform().into(holder.subImage);
            }
            holder.usersLayout.setOnClickListener(new UserClickListener(this, model));
        }

        try{
            // This runs on every bind, not only at position 0, so each bound row issues another
            // single-value read of the first subscription.
            String firstContactInList = getRef(0).getKey();
            activity.dbRef.child(firstContactInList).addListenerForSingleValueEvent(new SubscriptionValueListener(this));
        }catch (Exception e){
            // the list may be empty; nothing to preload then
        }
        holder.usersLayout.setOnLongClickListener(new UnsubscribeLongClickListener(this, mySubsUsersRef, model));
    }

    @NonNull
    @Override
    public STV_MySubs_Activity.SubViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_display_layout_stv_mysubs, viewGroup, false);
        return new STV_MySubs_Activity.SubViewHolder(view);
    }
}
