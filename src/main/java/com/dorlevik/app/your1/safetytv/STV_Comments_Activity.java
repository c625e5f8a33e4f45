/*
 * Shows and edits the comment thread of one video in the Firebase Realtime Database, under
 * Z_STV_Main/<videoid>/comments. onCreate reads the video id from the intent, loads the signed-in
 * user's profile fields from SharedPreferences and wires the send, back and pull-to-refresh
 * controls. onStart and each refresh call loadComments, which rebuilds a FirebaseRecyclerAdapter
 * over the comments ordered by sentTime; onStop stops it. Each bound row re-reads its comment node
 * to fill in text, time, like and dislike counts and the user's own vote, and adds like, dislike
 * and delete handlers. New comments, votes and deletes also keep a per-video comment count in the
 * safetytv_prefs SharedPreferences file.
 */
package com.dorlevik.app.your1.safetytv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dorlevik.app.your1.Messenger_Model;
import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for one video's comments; it needs the "videoid" and "uid" intent extras and a signed-in
 * user id under "currentUserID" in the My_numbers preferences.
 */
public class STV_Comments_Activity extends AppCompatActivity {
    ImageView backImage;
    TextView backText;
    EditText commentEditText;
    Button sendButton;
    private RecyclerView chatsList;
    LinearLayoutManager layoutManager;
    /**
     * Profile fields of the signed-in user, read from My_numbers preferences in initViews and read
     * again on each send; userImage starts as "default" until the profile lookup in onCreate
     * returns an image.
     */
    String userName,currentUserId, displayName, userImage;
    /**
     * userDatabase points at EAPPUserDatabase for the profile image; mainDatabase points at
     * Z_STV_Main, where each video node holds its comments and cmtcount.
     */
    DatabaseReference userDatabase, mainDatabase;
    SharedPreferences numbersPrefs, safetyPrefs;
    /**
     * Both come from intent extras in onCreate; videoId picks the video node used by every
     * database path in this class.
     */
    String videoId, ownerUid;
    CardView loadingLayout;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Rebuilt by each loadComments call; the old instance is stopped first so only one live
     * listener runs on the comments query.
     */
    FirebaseRecyclerAdapter<Messenger_Model, CommentViewHolder> adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the views of one comment row so onBindViewHolder can fill them without looking them up
     * again.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, descriptionText, timeText, likeCountText, dislikeCountText;
        ImageView likeIcon, dislikeIcon;
        CircleImageView profileImage;
        LinearLayout likeLayout, dislikeLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.users_profile_image);
            descriptionText = (TextView) itemView.findViewById(R.id.commentDescTxt);
            nameText = (TextView) itemView.findViewById(R.id.user_profile_name);
            timeText = (TextView) itemView.findViewById(R.id.user_time);
            likeCountText = (TextView) itemView.findViewById(R.id.cmtLikeTxt);
            dislikeCountText = (TextView) itemView.findViewById(R.id.cmtDisLikeTxt);
            likeIcon = (ImageView) itemView.findViewById(R.id.stv_like_IV);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.stv_dislike_IV);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.stv_like_commentLay);
            dislikeLayout = (LinearLayout) itemView.findViewById(R.id.stv_dislike_commentLay);

            LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.users_display_linear_layout);


        }
    }

    /**
     * Hides the loading indicator at once when the video has no comments, since with no rows no
     * bind callback would ever hide it; otherwise the first row to finish loading hides it.
     */
    public void loadComments(){
        mainDatabase.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!dataSnapshot.child("comments").exists()){
                    hideLoading();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // on below line we are creating a firebase recycler options to fetch the data from firebase database.
        FirebaseRecyclerOptions.Builder<Messenger_Model> options =
                new FirebaseRecyclerOptions.Builder<Messenger_Model>();
        // sentTime is stored as a string of epoch milliseconds, so the query sorts text; this
        // matches time order while every timestamp has the same number of digits, such as the 13
        // digits of current millis.
        options.setQuery(mainDatabase.child(videoId).child("comments").orderByChild("sentTime"), Messenger_Model.class);

        // on below line we are building our options with our model class.
        FirebaseRecyclerOptions<Messenger_Model> options1 = options.build();
        // A swipe refresh calls this again while the earlier adapter is still listening, so that
        // adapter is stopped before it is replaced.
        if (adapter != null) {
            adapter.stopListening();
        }
        adapter = new FirebaseRecyclerAdapter<Messenger_Model, CommentViewHolder>(options1) {
            @Override
            public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_display_layout_stv_comments,
                        parent, false);
                return new CommentViewHolder(mView);
            }

            @Override
            protected void onBindViewHolder(final CommentViewHolder holder, final int position,
                             Messenger_Model model) {
                // userId holds the push key of the comment node at this position, which is then
                // used to re-read and update that one comment.
                final String userId = getRef(position).getKey();
                Log.i("UserIds",userId);

                // The model passed in is not used; the whole comment node is read once more so the
                // vote lists cmtlikedby and cmtdislikedby can be checked for the current user.
                mainDatabase.child(videoId).child("comments").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Any row that finishes loading hides the indicator; later calls change
                        // nothing visible.
                        hideLoading();

                        // Every field is read with getValue().toString(), so each comment node is
                        // expected to carry all of these children, as the send handler writes
                        // them.
                        String description = dataSnapshot.child("commentdesc").getValue().toString();
                        String uploadUsername = dataSnapshot.child("commentusername").getValue().toString();
                        String uploadUid = dataSnapshot.child("commentuid").getValue().toString();
                        String uploadName = dataSnapshot.child("commentname").getValue().toString();
                        String uploadImage = dataSnapshot.child("commentimage").getValue().toString();

                        String uploadTime = dataSnapshot.child("uploadtime").getValue().toString();
                        String uploadDate = dataSnapshot.child("uploaddate").getValue().toString();

                        String c_likeCount = dataSnapshot.child("cmtlikecount").getValue().toString();
                        String c_dislikeCount = dataSnapshot.child("cmtdislikecount").getValue().toString();

                        // "default" is the image value written when the author had no profile
                        // image, and it maps to the bundled fakeuser drawable instead of a Glide
                        // load.
                        if (uploadImage.equals("default")) {
                            holder.profileImage.setBackgroundResource(R.drawable.fakeuser);
                        } else {
                            Glide
                                    .with(STV_Comments_Activity.this)
                                    .load(uploadImage)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(holder.profileImage);
                        }

                        holder.descriptionText.setText(description);
                        holder.nameText.setText("@" + uploadUsername);

                        // The filled icon is shown only when the vote list exists and holds the
                        // current user's id; a missing list or a missing id both give the empty
                        // icon.
                        if(dataSnapshot.child("cmtlikedby").exists()){
                            if(dataSnapshot.child("cmtlikedby").child(currentUserId).exists()){
                                holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_yes);
                            }else{
                                holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                            }
                        }else{
                            holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                        }
                        if(dataSnapshot.child("cmtdislikedby").exists()){
                            if(dataSnapshot.child("cmtdislikedby").child(currentUserId).exists()){
                                holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_yes);
                            }else{
                                holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                            }
                        }else{
                            holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                        }


                        // Today's date is formatted and parsed again so that both dates fall on
                        // midnight and only whole days are compared.
                        Calendar cal = Calendar.getInstance();
                        String currentDate = new SimpleDateFormat("MM/dd/yy").format(cal.getTime());
                        SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy");
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            date1 = dates.parse(currentDate);
                            date2 = dates.parse(uploadDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //Comparing dates
                        long differenceDate = Math.abs(date1.getTime() - date2.getTime());
                        // Dividing by 86,400,000 ms gives whole days; for example today minus a
                        // comment from two days back is 172,800,000 ms, which gives 2, so the date
                        // string is shown.
                        long dayCount = differenceDate / (24 * 60 * 60 * 1000);

                        String days = Long.toString(dayCount);

                        Log.i("DAYS11", currentDate);
                        Log.i("DAYS22", uploadDate);
                        Log.i("DAYSS", days);

                        // 0 days shows the stored HH:mm time such as "14:05", 1 day shows
                        // "Yesterday", and anything larger shows the stored upload date; Math.abs
                        // makes a date after today count the same way.
                        if (days.equals("0")) {
                            holder.timeText.setText(uploadTime);
                        } else if (days.equals("1")) {
                            holder.timeText.setText("Yesterday");
                        } else {
                            holder.timeText.setText(uploadDate);
                        }

                        // The stored count is a string and is parsed as a Double so that it can be
                        // divided into B, M or K units; an exact multiple drops the decimals, so
                        // 2000 gives "2K" and 1500 gives "1.50K".
                        Double l_value = Double.valueOf(c_likeCount);
                        if (l_value >= 1000000000){
                            Double bResult = l_value /1000000000;
                            if (l_value % 1000000000 == 0) {
                                Integer bb = Integer.valueOf(bResult.intValue());
                                holder.likeCountText.setText(bb + "B");
                            } else {
                                // String.format here uses the default locale, which setLocale
                                // replaces, so the decimal separator follows the chosen app
                                // language.
                                String roundoff = String.format("%.2f", bResult);
                                holder.likeCountText.setText(roundoff + "B");
                            }

                        }else if (l_value >= 1000000){
                            Double mResult = l_value /1000000;
                            if (l_value % 1000000 == 0) {
                                Integer mm = Integer.valueOf(mResult.intValue());
                                holder.likeCountText.setText(mm + "M");
                            } else {
                                String roundoff = String.format("%.2f", mResult);
                                holder.likeCountText.setText(roundoff + "M");
                            }

                        }else if(l_value >= 1000){
                            Double kResult = l_value /1000;
                            if (l_value % 1000 == 0) {
                                Integer kk = Integer.valueOf(kResult.intValue());
                                holder.likeCountText.setText(kk + "K");
                            } else {
                                String roundoff = String.format("%.2f", kResult);
                                holder.likeCountText.setText(roundoff + "K");
                            }

                        }else{
                            // Counts below 1000 are shown as whole numbers, so 999 gives "999" and
                            // 0 gives "0"; both branches give the same text.
                            Integer other = Integer.valueOf(l_value.intValue());
                            if(l_value > 1){
                                holder.likeCountText.setText(other + "");
                            }else{
                                holder.likeCountText.setText(other + "");
                            }

                        }


                        // Same unit scaling as the like count, applied to cmtdislikecount; for
                        // example 2,500,000 gives "2.50M".
                        Double ld_value = Double.valueOf(c_dislikeCount);
                        if (ld_value >= 1000000000){
                            Double bResult = ld_value /1000000000;
                            if (ld_value % 1000000000 == 0) {
                                Integer bb = Integer.valueOf(bResult.intValue());
                                holder.dislikeCountText.setText(bb + "B");
                            } else {
                                String roundoff = String.format("%.2f", bResult);
                                holder.dislikeCountText.setText(roundoff + "B");
                            }

                        }else if (ld_value >= 1000000){
                            Double mResult = ld_value /1000000;
                            if (ld_value % 1000000 == 0) {
                                Integer mm = Integer.valueOf(mResult.intValue());
                                holder.dislikeCountText.setText(mm + "M");
                            } else {
                                String roundoff = String.format("%.2f", mResult);
                                holder.dislikeCountText.setText(roundoff + "M");
                            }

                        }else if(ld_value >= 1000){
                            Double kResult = ld_value /1000;
                            if (ld_value % 1000 == 0) {
                                Integer kk = Integer.valueOf(kResult.intValue());
                                holder.dislikeCountText.setText(kk + "K");
                            } else {
                                String roundoff = String.format("%.2f", kResult);
                                holder.dislikeCountText.setText(roundoff + "K");
                            }

                        }else{
                            Integer other = Integer.valueOf(ld_value.intValue());
                            if(ld_value > 1){
                                holder.dislikeCountText.setText(other + "");
                            }else{
                                holder.dislikeCountText.setText(other + "");
                            }

                        }





                        // Like toggles the user's vote: the node is read fresh at click time so
                        // the decision uses the current cmtlikedby list and not the state from
                        // when the row was bound.
                        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrate();
                                mainDatabase.child(videoId).child("comments").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Already liked, so the vote is withdrawn: both
                                                // icons go empty and setCommentVote gets null as the
                                                // vote value for the cmtlikedby list.
                                                if(dataSnapshot.child("cmtlikedby").hasChild(currentUserId)){
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                            holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                        }
                                                    });
                                                    // The last two arguments name the opposite vote list
                                                    // and counter, so setCommentVote is given both sides
                                                    // of the vote.
                                                    STV_PlaySingleVideo_Comments.setCommentVote(mainDatabase.child(videoId).child("comments").child(userId), currentUserId, "cmtlikedby", "cmtlikecount", null, "cmtdislikedby", "cmtdislikecount");
                                                }else{
                                                    // Not yet liked, so the like icon is set and the
                                                    // dislike icon cleared before the write, as a like
                                                    // and a dislike are shown as exclusive.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_yes);
                                                            holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                        }
                                                    });
                                                    STV_PlaySingleVideo_Comments.setCommentVote(mainDatabase.child(videoId).child("comments").child(userId), currentUserId, "cmtlikedby", "cmtlikecount", "liked", "cmtdislikedby", "cmtdislikecount");
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                            }
                        });
                        // Mirror of the like handler with the two lists swapped: dislike is
                        // withdrawn when present, otherwise set with the value "disliked" and the
                        // like icon cleared.
                        holder.dislikeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrate();
                                mainDatabase.child(videoId).child("comments").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.child("cmtdislikedby").hasChild(currentUserId)){
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                    holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                }
                                            });
                                            STV_PlaySingleVideo_Comments.setCommentVote(mainDatabase.child(videoId).child("comments").child(userId), currentUserId, "cmtdislikedby", "cmtdislikecount", null, "cmtlikedby", "cmtlikecount");
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    holder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_yes);
                                                    holder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                }
                                            });
                                            STV_PlaySingleVideo_Comments.setCommentVote(mainDatabase.child(videoId).child("comments").child(userId), currentUserId, "cmtdislikedby", "cmtdislikecount", "disliked", "cmtlikedby", "cmtlikecount");
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }
                        });

                        // A long press gives a short vibration for every comment, but only the
                        // comment's author, matched by commentuid, gets the delete dialog;
                        // returning true consumes the press either way.
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                try{
                                    Vibrator v = (Vibrator)  getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if(v!=null)
                                            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        if(v!=null)
                                            v.vibrate(10);
                                    }
                                }catch (Exception e){}
                                if(uploadUid.equals(currentUserId)) {
                                    showConfirmDialog("Delete Comment?", "Are your sure you want to delete your comment?",
                                            "Yes", "red", "No", "default",
                                            new DialogActionListener() {
                                                @Override
                                                public void onConfirm() {
                                                    // Removing the node makes the adapter drop the row
                                                    // through its live query.
                                                    mainDatabase.child(videoId).child("comments").child(userId).removeValue();

                                                    // The local count is stored as the string form of a
                                                    // Double, so "3.0" becomes "2.0"; a missing entry
                                                    // starts from "0" and would go to "-1.0".
                                                    final Double commentCountString = Double.valueOf(safetyPrefs.getString(videoId + "_commentString", "0"));
                                                    safetyPrefs.edit().putString(videoId + "_commentString", String.valueOf((commentCountString - 1))).commit();

                                                    // The shared cmtcount on the video node is changed
                                                    // by -1 to match the removed comment.
                                                    STV_PlaySingleVideo_Comments.addToCommentCount(mainDatabase.child(videoId).child("cmtcount"), -1);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });

            }
        };

        // below line is to set adapter to our recycler view.
        chatsList.setAdapter(adapter);

        // below line is to start listening for the data in adapter from firebase database.
        adapter.startListening();
        // below line is to notify data set change to our adapter.
        adapter.notifyDataSetChanged();

    }

    /**
     * Gives a 10 ms haptic tick, using VibrationEffect on API 26 and later and the older
     * millisecond call below it; any failure, such as a missing vibrator service, is ignored.
     */
    public void vibrate(){
        try{
            Vibrator v = (Vibrator)  getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(v!=null)
                    v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                if(v!=null)
                    v.vibrate(10);
            }
        }catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent a = new Intent(STV_Comments_Activity.this, STV_Home_Activity.class);
        startActivity(a);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /// LANGUAGE INITIALIZATION
        applyLanguage();
        /// window status and navigation bar style
        configureWindow();
        setContentView(R.layout.activity_s_t_v__comments_);

        // Both extras are read with toString(), so the intent must carry "videoid" and "uid"; an
        // empty value of either closes the screen.
        videoId = getIntent().getExtras().get("videoid").toString();
        ownerUid = getIntent().getExtras().get("uid").toString();
        Log.i("STVVIDEO_ID", videoId);
        Log.i("STVVIDEO_UID", ownerUid);

        if(videoId.equals("") || ownerUid.equals("")) {
            finish();
        }

        numbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);

        // initViews also fills currentUserId from preferences, so it must run before the profile
        // lookup below uses that id.
        initViews();

        userDatabase = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        mainDatabase = FirebaseDatabase.getInstance().getReference().child("Z_STV_Main");
        DatabaseReference mainViewsDatabase = FirebaseDatabase.getInstance().getReference().child("Z_STV_MainView");
        DatabaseReference channelDatabase = FirebaseDatabase.getInstance().getReference().child("STV_ShowChannel");

        chatsList = (RecyclerView) findViewById(R.id.chats_list);
        chatsList.setNestedScrollingEnabled(false);
        chatsList.setLayoutManager(new LinearLayoutManager(this));
        layoutManager = new LinearLayoutManager(this);
        // Reversed layout with the ascending sentTime query puts the comment with the latest
        // sentTime at the top of the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        chatsList.setLayoutManager(layoutManager);

        // Holds "default" until the profile read returns, so a comment sent before then is stored
        // with the default image.
        userImage = "default";
        userDatabase.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("image")) {
                    userImage = dataSnapshot.child("image").getValue().toString();
                }else{
                    userImage = "default";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Only warns; loading and sending still go ahead without a network, and the action opens
        // the system network operator settings.
        if (!isNetworkAvailable()) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }

        numbersPrefs.edit().putString("scrollTV", "false").commit();

        // The refresh spinner is turned off right away; loading continues in the new adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The back image and back text do the same thing: vibrate and open the home screen with a
        // fade.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                Intent a = new Intent(STV_Comments_Activity.this, STV_Home_Activity.class);
                startActivity(a);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                Intent a = new Intent(STV_Comments_Activity.this, STV_Home_Activity.class);
                startActivity(a);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                final String commentText = commentEditText.getText().toString();
                // An empty field does nothing; whitespace-only text is still sent.
                if(!commentText.equals("")){
                    commentEditText.setText("");
                    commentEditText.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    // The input and button are hidden and the loading card shown until the write
                    // completes or the read is cancelled, which blocks a second send meanwhile.
                    loadingLayout.setVisibility(View.VISIBLE);

                    // Date, time and timestamp are taken at the moment of the click, before the
                    // async read, so the stored time is when the user pressed send.
                    Calendar cal = Calendar.getInstance();
                    final String currentDate = new SimpleDateFormat("MM/dd/yy").format(cal.getTime());
                    final String currentTime = new SimpleDateFormat("HH:mm").format(cal.getTime());
                    final String timeStamp = String.valueOf(System.currentTimeMillis());

                    mainDatabase.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // cmtcount is changed only when the video node already has that child,
                            // so a video without it keeps no shared count.
                            if(dataSnapshot.hasChild("cmtcount")) {
                                STV_PlaySingleVideo_Comments.addToCommentCount(mainDatabase.child(videoId).child("cmtcount"), 1);
                            }

                            // Identity is re-read from preferences on each send so the stored
                            // author fields match what is saved at that moment.
                            currentUserId = numbersPrefs.getString("currentUserID", "");
                            displayName = numbersPrefs.getString("yourName", "");
                            userName = numbersPrefs.getString("yourUserName", "");


                            final HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("commentdesc", commentText);
                            dataMap.put("commentusername", userName);
                            dataMap.put("commentuid", currentUserId);
                            dataMap.put("commentname", displayName);
                            dataMap.put("commentimage", userImage);
                            dataMap.put("uploadtime", currentTime);
                            dataMap.put("uploaddate", currentDate);
                            dataMap.put("cmtlikecount", "0");
                            dataMap.put("cmtdislikecount", "0");

                            Map<String, Object> hh = new HashMap<>();
                            hh.put("sentTime", timeStamp);

                            final String shUserRef = "comments";
                            // push() creates a new time-ordered key; the id is taken from it and
                            // reused for both writes below so sentTime and the fields land in the
                            // same node.
                            DatabaseReference user_message_push = mainDatabase.child(videoId)
                                    .child(shUserRef).push();
                            final String push_id = user_message_push.getKey();


                            // sentTime is written by its own update, separate from the fields map,
                            // and its result is not checked.
                            mainDatabase.child(videoId).child(shUserRef).child(push_id).updateChildren(hh).addOnCompleteListener(
                                    new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                        }

                                    });

                            mainDatabase.child(videoId).child(shUserRef).child(push_id).updateChildren(dataMap).addOnCompleteListener(
                                    new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            // On success the local count goes up by one, for
                                            // example "2.0" to "3.0"; on failure the typed text is
                                            // put back so it can be sent again.
                                            if (task.isSuccessful()) {
                                                final Double commentCountString = Double.valueOf(safetyPrefs.getString(videoId+"_commentString", "0"));
                                                safetyPrefs.edit().putString(videoId+"_commentString", String.valueOf((commentCountString+1))).commit();
                                            } else {
                                                commentEditText.setText(commentText);
                                            }

                                            // The input controls come back whether the write
                                            // worked or not.
                                            commentEditText.setVisibility(View.VISIBLE);
                                            sendButton.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                            );
                        }
                        // If the read of the video node is cancelled nothing is written, and the
                        // text and controls are restored.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            commentEditText.setText(commentText);
                            commentEditText.setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is rebuilt on every start, which pairs with onStop stopping it so no
        // listener stays attached while the screen is hidden.
        loadComments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //----------------------- Two-action Dialog Box -----------------------//
    //// Customized Double or two-action Dialog
    /// confirmBtnColorString: red, green, default
    /// cancelBtnColorString: red, green, default

    interface DialogActionListener {
        /**
         * Called after the dialog is dismissed when the primary button is pressed.
         */
        void onConfirm();
        /**
         * Called after the dialog is dismissed when the secondary button is pressed; the back key
         * and outside taps close the dialog without calling either method.
         */
        void onCancel();
    }

    /**
     * Shows a two-button dialog from dialog_doubleactionbtn with the given texts and colours and
     * reports the choice to listener; the colour words are "red", "green" and "default".
     */
    public void showConfirmDialog(final String title, final String bodyText, final String confirmBtnText, String confirmBtnColorString,
                                  final String cancelBtnText, String cancelBtnColorString,DialogActionListener listener) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        try{
            // A transparent window background lets the layout's own shape show; failure is ignored
            // and the default background stays.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }catch(Exception e){}
        dialog.setCancelable(true);
        dialog.show();

        /////////////////////TextView//////////////////
        TextView confirmTitleTV = (TextView) dialog.findViewById(R.id.titleTV);
        TextView confirmBodyTV = (TextView) dialog.findViewById(R.id.bodyTV);
        Button confirmBtn = (Button) dialog.findViewById(R.id.primaryActionBtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.secondaryActionBtn);

        confirmTitleTV.setText(title);
        confirmBodyTV.setText(bodyText);
        confirmBtn.setText(confirmBtnText);
        cancelBtn.setText(cancelBtnText);

        // "default" and "red" both give the red primary button, "green" gives green, and any other
        // word leaves the layout's background.
        if(confirmBtnColorString.equals("default") || confirmBtnColorString.equals("red")) {
            confirmBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        }else if(confirmBtnColorString.equals("green")){
            confirmBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
        }

        // "default" gives the silver outline cancel button; any other cancel colour copies the
        // primary colour, so a red primary gives a red cancel button, while a "default" primary
        // leaves the cancel button unchanged.
        if (cancelBtnColorString.equals("default")) {
            cancelBtn.setTextColor(Color.parseColor("#c0c0c0"));
            cancelBtn.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        } else {
            if(confirmBtnColorString.equals("green")) {
                cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                cancelBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
            }else if(confirmBtnColorString.equals("red")) {
                cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                cancelBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
            }
        }

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The back key closes the dialog without calling onCancel; returning false leaves
                // the key event to the normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                dialog.dismiss();
                listener.onConfirm();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                dialog.dismiss();
                listener.onCancel();
            }
        });
    }
    //-----------------------End---------------------------------//

    public void initViews(){

        // Looks up the screen's views and loads the user's profile fields from preferences; the
        // swipe spinner is set to amber arrows on a near-black disc.
        loadingLayout = (CardView) findViewById(R.id.loadingLayout);
        backImage = (ImageView) findViewById(R.id.imgview_back);
        backText = (TextView) findViewById(R.id.txtview_back);
        commentEditText = (EditText) findViewById(R.id.cmtEdtTxt);
        sendButton = (Button) findViewById(R.id.sendBtn);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        numbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUserId = numbersPrefs.getString("currentUserID", "");
        displayName = numbersPrefs.getString("yourName", "");
        userName = numbersPrefs.getString("yourUserName", "");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        int swipeColor = Color.parseColor("#121212");
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(swipeColor);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ffbf00"),
                Color.parseColor("#ffbf00"), Color.parseColor("#ffbf00"));
    }

    /**
     * Counts only mobile or Wi-Fi in the CONNECTED state as online; other network types report
     * false, and any exception from the connectivity service also gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            boolean connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                //we are connected to a network
                connected = true;
            }
            return connected;
        }catch (Exception b){
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    ///////////// LANGUAGE TRANSLATION CUSTOMIZATION PART /////////////////////////
    public void applyLanguage(){
        // The language code saved under "My_Lang" in the Settings preferences is applied, with
        // "en" when none has been saved yet.
        SharedPreferences settingslanguage = getSharedPreferences("Settings", MODE_PRIVATE);
        String language = settingslanguage.getString("My_Lang", "en");
        setLocale(language);
    }
    public void setLocale(String lang) {
        // Sets the JVM default locale and the base context's resource configuration, then saves
        // the code back, so the first run stores "en".
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }
    ///////////////////////////////////////////////////////////////////
    /////////////////////// Window ////////////////////////////////////
    public void configureWindow(){
        ///Window status and navigation bar style
        try {
            Window window = this.getWindow();

            // The system bar background flag is needed for the bar colours set below to take
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Clearing the light status bar flag keeps light status icons on the black bar;
                // the colours are set only on API 23 and later, and any failure is ignored.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#121212"));
            }
        }catch (Exception e){}
    }

    /**
     * Hides only the spinning indicator; the loadingLayout card used while sending is shown and
     * hidden by the send handler.
     */
    public void hideLoading(){
        loadingIndicator.hide();
    }
}
