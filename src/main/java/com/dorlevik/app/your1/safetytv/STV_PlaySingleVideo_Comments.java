/*
 * Shows, posts and moderates the comments for one video stored under the Z_STV_Main node of a
 * Firebase Realtime Database. onCreate reads the video id, origin and uid from the launching
 * intent, wires the views through initViews, and prefetches the user's profile image so that a new
 * comment can carry it. loadComments runs from onStart and from pull-to-refresh. It binds a
 * FirebaseRecyclerAdapter to the comments ordered by sentTime, and each bound row rereads its own
 * node to fill in text, time, vote icons and abbreviated counts. Vote and count changes go through
 * the transactions in setCommentVote and addToCommentCount, while a per-video counter in the
 * safetytv_prefs preferences moves with each send and delete. The back image, back text and system
 * back all reopen STV_PlaySingleVideo_Activity with the same video id and origin.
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
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.Messenger_Model;
import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.android.gms.tasks.OnCompleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * View references and user identity live in fields so that the nested Firebase callbacks and the
 * adapter can reach them after onCreate returns.
 */
public class STV_PlaySingleVideo_Comments extends AppCompatActivity {
    Button sendButton;
    EditText commentEditText;
    TextView backText;
    ImageView backImage;
    CardView loadingLayout;
    AVLoadingIndicatorView loadingIndicator;
    SwipeRefreshLayout refreshLayout;
    /**
     * The handle shown after "@" on each comment; it is read in initViews and read again from
     * preferences just before each send.
     */
    String userName;
    String yourName;
    String uid;
    /**
     * Holds a profile image URL or the literal "default". It is sent with each new comment, and
     * rows holding "default" show the local fakeuser drawable instead of loading a URL.
     */
    String userImage;
    private RecyclerView commentsList;
    DatabaseReference videoDatabase;
    DatabaseReference userDatabase;
    /**
     * The signed-in user's key in the user records and in every cmtlikedby and cmtdislikedby map.
     * It is read from the My_numbers preferences and is an empty string when absent.
     */
    String currentUserId;
    String videoId;
    /**
     * Replaced on every loadComments call; the previous adapter is stopped first so that only one
     * live query feeds the list.
     */
    FirebaseRecyclerAdapter<Messenger_Model, CommentHolder> adapter;
    SharedPreferences numbersPrefs;
    /**
     * Holds the per-video comment counter under the key videoId + "_commentString", stored as the
     * text of a double.
     */
    SharedPreferences safetyPrefs;
    LinearLayoutManager layoutManager;
    /**
     * Passed unchanged to the player activity whenever this screen navigates back; it stays empty
     * until onCreate reads the extra.
     */
    String comingFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage
        loadLanguage();
        // Status bar and navigation bar colors
        setWindowStyle();
        // Language and window style are applied before the layout is inflated, so the inflated
        // views pick up the chosen locale's resources.
        setContentView(R.layout.activity_s_t_v__play_single_video__comments);
        // The launching intent must carry the videoid, comingfrom and uid extras; each is turned
        // into text with toString.
        videoId = getIntent().getExtras().get("videoid").toString();
        comingFrom = getIntent().getExtras().get("comingfrom").toString();
        uid = getIntent().getExtras().get("uid").toString();
        Log.i("STVVIDEO_ID",videoId);
        Log.i("STVVIDEO_UID",uid);
        // An empty video id or uid closes the screen. finish only schedules the close, so the rest
        // of onCreate still runs after this check.
        if(videoId.equals("") || uid.equals("")){
            finish();
        }
        // initViews must run before the profile read below, because it sets userDatabase and
        // currentUserId.
        initViews();
        commentsList = (RecyclerView) findViewById(R.id.chats_list);
        commentsList.setNestedScrollingEnabled(false);
        commentsList.setLayoutManager(new LinearLayoutManager(this));
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout puts position 0, the oldest comment by sentTime, at the bottom, so the
        // newest comment appears at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        commentsList.setLayoutManager(layoutManager);
        // Until the profile read below returns, a comment sent now carries "default" as its image.
        userImage = "default";
        // One-shot read of the current user's record. A record without an image child keeps
        // "default", and a cancelled read leaves the value unchanged.
        userDatabase.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.hasChild("image")){
                    userImage = snapshot.child("image").getValue().toString();
                }else{
                    userImage = "default";
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Checked once at start. The snackbar action opens the system's network operator settings.
        if(!isNetworkConnected()){
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
        // Rebuilds the adapter and stops the refresh spinner at once, without waiting for the new
        // data to arrive.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
                refreshLayout.setRefreshing(false);
            }
        });
        // Starts a new player activity instead of finishing this one, and passes the video id
        // under the videotitle key.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                Intent intent = new Intent(STV_PlaySingleVideo_Comments.this, STV_PlaySingleVideo_Activity.class);
                intent.putExtra("videotitle", videoId);
                intent.putExtra("comingfrom", comingFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                Intent intent = new Intent(STV_PlaySingleVideo_Comments.this, STV_PlaySingleVideo_Activity.class);
                intent.putExtra("videotitle", videoId);
                intent.putExtra("comingfrom", comingFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateDevice();
                // Empty text is ignored, but text made only of spaces is still sent.
                final String commentString = commentEditText.getText().toString();
                if(!commentString.equals("")){
                    // The input is cleared and hidden while the write is in flight so the same
                    // text cannot be sent twice; every completion path below shows it again.
                    commentEditText.setText("");
                    commentEditText.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Date and time come from the device clock, for example 03/05/24 and 14:07.
                    // The row binder later compares uploaddate with today's date to choose what to
                    // show.
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat dateFormat123 = new SimpleDateFormat("MM/dd/yy");
                    final String saveCurrentDate123 = dateFormat123.format(c.getTime());
                    SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                    final String saveTime = currentTime.format(c.getTime());
                    // Epoch milliseconds as text; the list query orders comments by this value.
                    final String millis = String.valueOf(System.currentTimeMillis());
                    videoDatabase.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // cmtcount is only adjusted when the video already has one, and
                            // addToCommentCount also leaves a missing count alone.
                            if(snapshot.hasChild("cmtcount")){
                                addToCommentCount(videoDatabase.child(videoId).child("cmtcount"), 1);
                            }


                            // Identity is read again from preferences at send time, so changes
                            // made after onCreate are picked up.
                            currentUserId = numbersPrefs.getString("currentUserID", "");
                            yourName = numbersPrefs.getString("yourName", "");
                            userName = numbersPrefs.getString("yourUserName", "");
                            HashMap<String, Object> chatMap = new HashMap<>();
                            chatMap.put("commentdesc", commentString);
                            chatMap.put("commentusername", userName);
                            chatMap.put("commentuid", currentUserId);
                            chatMap.put("commentname", yourName);
                            chatMap.put("commentimage", userImage);
                            chatMap.put("uploadtime", saveTime);
                            chatMap.put("uploaddate", saveCurrentDate123);
                            // Vote counts start as the text "0". setCommentVote and the row
                            // formatter both parse them as doubles.
                            chatMap.put("cmtlikecount", "0");
                            chatMap.put("cmtdislikecount", "0");

                            Map messageTimeDetails = new HashMap();
                            messageTimeDetails.put("sentTime", millis);
                            // push creates a client-side key ordered by creation time, and both
                            // writes below target that same child.
                            final String pushId = videoDatabase.child(videoId).child("comments").push().getKey();
                            // Writes sentTime on its own. The row binder needs the other fields as
                            // well, and the next write adds them to the same child.
                            videoDatabase.child(videoId).child("comments").child(pushId).updateChildren(messageTimeDetails).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull com.google.android.gms.tasks.Task task) {
                                }
                            });
                            // On success the local per-video counter goes up; on failure the typed
                            // text is put back. In both cases the input is shown again and the
                            // spinner card hidden.
                            videoDatabase.child(videoId).child("comments").child(pushId).updateChildren(chatMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull com.google.android.gms.tasks.Task task) {
                                    if(task.isSuccessful()){
                                        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
                                        // This Double shadows the outer text only inside the
                                        // success branch, so the else branch below restores the
                                        // original String. The counter is stored as the text of a
                                        // double, so "0" becomes "1.0".
                                        Double commentString = Double.valueOf(safetyPrefs.getString(videoId+"_commentString","0"));
                                        Double updatedCount = commentString+1;
                                        safetyPrefs.edit().putString(videoId+"_commentString", String.valueOf(updatedCount)).commit();
                                    }else{
                                        commentEditText.setText(commentString);
                                    }
                                    commentEditText.setVisibility(View.VISIBLE);
                                    sendButton.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A cancelled read restores the text and the input without writing
                            // anything.
                            commentEditText.setText(commentString);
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
    public void onBackPressed() {
        // super finishes this screen, and then the player is reopened with the same id and origin.
        super.onBackPressed();
        Intent intent = new Intent(STV_PlaySingleVideo_Comments.this, STV_PlaySingleVideo_Activity.class);
        intent.putExtra("videotitle", videoId);
        intent.putExtra("comingfrom", comingFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start rebuilds the adapter, so returning to the screen gets a fresh listening
        // query.
        loadComments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the live query while the screen is not visible; the next onStart starts a new one.
        if(adapter != null) adapter.stopListening();
    }

    /**
     * Caches the views of one row from user_display_layout_stv_comments. The adapter's bind step
     * fills them in and attaches the vote and delete handlers.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder{

        TextView descText;
        TextView nameText;
        CircleImageView profileImage;
        TextView timeText;
        public ImageView likeIcon;
        public ImageView dislikeIcon;
        public TextView likeCountText;
        public TextView dislikeCountText;
        public LinearLayout likeLayout;
        public LinearLayout dislikeLayout;

        public CommentHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.users_profile_image);
            descText = (TextView) itemView.findViewById(R.id.commentDescTxt);
            nameText = (TextView) itemView.findViewById(R.id.user_profile_name);
            timeText = (TextView) itemView.findViewById(R.id.user_time);
            likeCountText = (TextView) itemView.findViewById(R.id.cmtLikeTxt);
            dislikeCountText = (TextView) itemView.findViewById(R.id.cmtDisLikeTxt);
            likeIcon = (ImageView) itemView.findViewById(R.id.stv_like_IV);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.stv_dislike_IV);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.stv_like_commentLay);
            dislikeLayout = (LinearLayout) itemView.findViewById(R.id.stv_dislike_commentLay);

            LinearLayout linearLayout = itemView.findViewById(R.id.users_display_linear_layout);
        }
    }

    /**
     * Rebuilds the comment list. The one-shot read hides the spinner when the video has no
     * comments, because no row would ever bind to hide it; otherwise the first row to bind hides
     * it.
     */
    public void loadComments(){
        videoDatabase.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.child("comments").exists()){
                    hideLoading();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // sentTime is stored as text of epoch milliseconds. While all values have the same number
        // of digits, string order matches time order.
        FirebaseRecyclerOptions<Messenger_Model> options =
                new FirebaseRecyclerOptions.Builder<Messenger_Model>()
                        .setQuery(videoDatabase.child(videoId).child("comments").orderByChild("sentTime"), Messenger_Model.class)
                        .build();
        // Stopping the old adapter first keeps a replaced query from still pushing rows into the
        // list.
        if(adapter != null) adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Messenger_Model, STV_PlaySingleVideo_Comments.CommentHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final CommentHolder commentHolder, int position, @NonNull Messenger_Model messengerViewModel) {
                // Every read, vote and delete below uses this row's database key, so the handlers
                // act on this exact comment.
                final String commentKey = getRef(position).getKey();
                Log.i("UserIds", commentKey);
                // Rereads the whole comment node once per bind instead of using the model. Later
                // changes reach the row only when the adapter binds it again.
                videoDatabase.child(videoId).child("comments").child(commentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        hideLoading();
                        // Expects all nine fields that the send path writes, and each one is
                        // turned into text with toString.
                        final String commentDesc = snapshot.child("commentdesc").getValue().toString();
                        final String commentUserName = snapshot.child("commentusername").getValue().toString();
                        final String commentUid = snapshot.child("commentuid").getValue().toString();
                        final String commentName = snapshot.child("commentname").getValue().toString();
                        String commentImage = snapshot.child("commentimage").getValue().toString();
                        final String uploadTime = snapshot.child("uploadtime").getValue().toString();
                        final String uploadDate = snapshot.child("uploaddate").getValue().toString();
                        String likeCount = snapshot.child("cmtlikecount").getValue().toString();
                        String dislikeCount = snapshot.child("cmtdislikecount").getValue().toString();

                        // The literal "default" means no uploaded image. Anything else is loaded
                        // as a URL by Glide, with the fakeuser drawable as the placeholder.
                        if(commentImage.equals("default")){
                            commentHolder.profileImage.setBackgroundResource(R.drawable.fakeuser);
                        }else{
                            com.bumptech.glide.Glide.with(STV_PlaySingleVideo_Comments.this)
                                    .load(commentImage)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontTransform()
                                    .into(commentHolder.profileImage);
                        }
                        commentHolder.descText.setText(commentDesc);
                        commentHolder.nameText.setText("@"+commentUserName);
                        // The like icon shows whether currentUserId has an entry under cmtlikedby;
                        // a missing map counts as not liked. The dislike icon below follows the
                        // same rule.
                        if(snapshot.child("cmtlikedby").exists()){
                            if(snapshot.child("cmtlikedby").child(currentUserId).exists()){
                                commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_yes);
                            }else if(!snapshot.child("cmtlikedby").child(currentUserId).exists()){
                                commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                            }
                        }else{
                            commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                        }
                        if(snapshot.child("cmtdislikedby").exists()){
                            if(snapshot.child("cmtdislikedby").child(currentUserId).exists()){
                                commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_yes);
                            }else if(!snapshot.child("cmtdislikedby").child(currentUserId).exists()){
                                commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                            }
                        }else{
                            commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                        }

                        // Today is formatted with the same MM/dd/yy pattern used when sending, and
                        // one parser then reads both strings. Both dates are therefore read the
                        // same way, and their gap in days is comparable.
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
                        String formattedDate = df.format(c.getTime());
                        Date date1  = null;
                        Date date2  = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        try {
                            date1 = sdf.parse(formattedDate);
                            date2 = sdf.parse(uploadDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Gives whole days between the two dates, rounded down. For 03/05/24
                        // against 03/04/24 the gap is 86,400,000 ms, so the result is 1 and the
                        // row shows "Yesterday". The same day gives 0 and shows the stored time,
                        // and any other gap shows the stored date. abs makes a date in the future
                        // count the same way.
                        long difference = Math.abs(date1.getTime() - date2.getTime());
                        long differenceDates = difference / (24 * 60 * 60 * 1000);
                        String dayDifference = Long.toString(differenceDates);
                        Log.i("DAYS11", formattedDate);
                        Log.i("DAYS22", uploadDate);
                        Log.i("DAYSS", dayDifference);
                        if(dayDifference.equals("0")){
                            commentHolder.timeText.setText(uploadTime);
                        }else if(dayDifference.equals("1")){
                            commentHolder.timeText.setText("Yesterday");
                        }else{
                            commentHolder.timeText.setText(uploadDate);
                        }



                        // Counts are stored as decimal text such as "3.0" and are abbreviated from
                        // 1,000 upward. An exact multiple shows as a whole number, so 2000 gives
                        // "2K", while 1500 becomes 1.5 and is formatted as "1.50K". String.format
                        // uses the default locale, so the decimal mark follows the language set at
                        // start.
                        Double like = Double.valueOf(likeCount);
                        if(like >= 1000000000){
                            Double rBillion = like / 1000000000;
                            String lcount = "";
                            if (like % 1000000000 == 0) {
                                lcount = String.valueOf(rBillion.intValue()).concat("B");
                            }else{
                                lcount = String.format("%.2f",rBillion).concat("B");
                            }

                            commentHolder.likeCountText.setText(lcount);
                        }
                        else if(like >= 1000000){
                            Double rMillion = like / 1000000;
                            String lcount = "";
                            if (like % 1000000 == 0) {
                                lcount = String.valueOf(rMillion.intValue()).concat("M");
                            }else{
                                lcount = String.format("%.2f",rMillion).concat("M");
                            }
                            commentHolder.likeCountText.setText(lcount);
                        }
                        else if(like >= 1000){
                            Double rThousand = like / 1000;
                            String lcount = "";
                            if (like % 1000 == 0) {
                                lcount = String.valueOf(rThousand.intValue()).concat("K");
                            }else{
                                lcount = String.format("%.2f",rThousand).concat("K");
                            }
                            commentHolder.likeCountText.setText(lcount);
                        }
                        else{
                            // Below 1,000 the count is cut to an int. Both branches produce the
                            // same text, so 3.0 shows as "3".
                            int rValue = Integer.valueOf(like.intValue());
                            String lcount = "";
                            if(like > 1){
                                lcount = String.valueOf(rValue).concat("");
                            }else{
                                lcount = String.valueOf(rValue).concat("");
                            }
                            commentHolder.likeCountText.setText(lcount);
                        }

                        // Dislike counts follow the same abbreviation rules, for example 2,500,000
                        // gives "2.50M".
                        Double dislike = Double.valueOf(dislikeCount);
                        if(dislike >= 1000000000){
                            Double rBillion = dislike / 1000000000;
                            String lcount = "";
                            if (dislike % 1000000000 == 0) {
                                lcount = String.valueOf(rBillion.intValue()).concat("B");
                            }else{
                                lcount = String.format("%.2f",rBillion).concat("B");
                            }
                            commentHolder.dislikeCountText.setText(lcount);
                        }
                        else if(dislike >= 1000000){
                            Double rMillion = dislike / 1000000;
                            String lcount = "";
                            if (dislike % 1000000 == 0) {
                                lcount = String.valueOf(rMillion.intValue()).concat("M");
                            }else{
                                lcount = String.format("%.2f",rMillion).concat("M");
                            }
                            commentHolder.dislikeCountText.setText(lcount);
                        }
                        else if(dislike >= 1000){
                            Double rThousand = dislike / 1000;
                            String lcount = "";
                            if (dislike % 1000 == 0) {
                                lcount = String.valueOf(rThousand.intValue()).concat("K");
                            }else{
                                lcount = String.format("%.2f",rThousand).concat("K");
                            }
                            commentHolder.dislikeCountText.setText(lcount);
                        }
                        else{
                            int rValue = Integer.valueOf(dislike.intValue());
                            String lcount = "";
                            if(dislike > 1){
                                lcount = String.valueOf(rValue).concat("");
                            }else{
                                lcount = String.valueOf(rValue).concat("");
                            }
                            commentHolder.dislikeCountText.setText(lcount);
                        }

                        // Reads the comment once to decide which way to go. If this user already
                        // likes it, the like is taken back; otherwise a like is put and any
                        // dislike by the same user removed. The icons change before the
                        // transaction runs.
                        commentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrateDevice();
                                videoDatabase.child(videoId).child("comments").child(commentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull final DataSnapshot snapshot) {
                                        if(snapshot.child("cmtlikedby").hasChild(currentUserId)){
                                            // The icon change is posted to the UI thread ahead of
                                            // the transaction's result.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                    commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                }
                                            });
                                            // A null vote takes the like back. The dislike keys
                                            // are only acted on when a vote is put.
                                            setCommentVote(videoDatabase.child(videoId).child("comments").child(commentKey), currentUserId, "cmtlikedby", "cmtlikecount", null, "cmtdislikedby", "cmtdislikecount");
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_yes);
                                                    commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                }
                                            });
                                            // Stores the string "liked" under cmtlikedby/<uid> and
                                            // raises cmtlikecount; setCommentVote also clears a
                                            // dislike by the same user in the same commit.
                                            setCommentVote(videoDatabase.child(videoId).child("comments").child(commentKey), currentUserId, "cmtlikedby", "cmtlikecount", "liked", "cmtdislikedby", "cmtdislikecount");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });

                        // Mirrors the like handler, with the liked-by and disliked-by key pairs
                        // swapped.
                        commentHolder.dislikeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrateDevice();
                                videoDatabase.child(videoId).child("comments").child(commentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull final DataSnapshot snapshot) {
                                        if(snapshot.child("cmtdislikedby").hasChild(currentUserId)){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                    commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_no);
                                                }
                                            });
                                            setCommentVote(videoDatabase.child(videoId).child("comments").child(commentKey), currentUserId, "cmtdislikedby", "cmtdislikecount", null, "cmtlikedby", "cmtlikecount");
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commentHolder.dislikeIcon.setBackgroundResource(R.drawable.stv_comment_dislike_yes);
                                                    commentHolder.likeIcon.setBackgroundResource(R.drawable.stv_comment_like_no);
                                                }
                                            });
                                            // Stores "disliked" and raises cmtdislikecount,
                                            // clearing this user's like in the same transaction
                                            // when one exists.
                                            setCommentVote(videoDatabase.child(videoId).child("comments").child(commentKey), currentUserId, "cmtdislikedby", "cmtdislikecount", "disliked", "cmtlikedby", "cmtlikecount");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });

                        // A long press gives a short buzz and then offers deletion, but only when
                        // the comment's commentuid equals currentUserId. It returns true, so the
                        // press is consumed either way.
                        commentHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if(vibe!=null) vibe.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        if(vibe!=null) vibe.vibrate(10);
                                    }
                                } catch (Exception ignored) {
                                }
                                if(commentUid.equals(currentUserId)){
                                    showConfirmDialog("Delete Comment?", "Are your sure you want to delete your comment?",
                                            "Yes", "red", "No", "default",
                                            new CommentDialogListener() {
                                                @Override
                                                public void onPrimaryAction() {
                                                    // Removes the comment node, lowers the local
                                                    // per-video counter (for example "1.0" to "0.0") and
                                                    // lowers cmtcount in the database when it exists.
                                                    // The three steps are started one after another
                                                    // without waiting on each other.
                                                    videoDatabase.child(videoId).child("comments").child(commentKey).removeValue();
                                                    Double comments = Double.valueOf(safetyPrefs.getString(videoId+"_commentString","0"));
                                                    Double reduced = comments-1;
                                                    safetyPrefs.edit().putString(videoId+"_commentString", String.valueOf(reduced)).commit();
                                                    addToCommentCount(videoDatabase.child(videoId).child("cmtcount"), -1);
                                                }

                                                @Override
                                                public void onSecondaryAction() {
                                                }
                                            });
                                }
                                return true;
                            }
                        });
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

            @NonNull
            @Override
            public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                // Rows are inflated without being attached to the parent; RecyclerView attaches
                // them itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_display_layout_stv_comments, parent, false);
                return new CommentHolder(view);
            }

        };

        // startListening begins the query, and rows appear as its data arrives.
        commentsList.setAdapter(adapter);
        adapter.startListening();
        adapter.notifyDataSetChanged();
    }


    // Moves a comment count (kept as text) by delta in one transaction; a count that is not there is left.
    static void addToCommentCount(DatabaseReference countRef, final double delta){
        // The handler may first run on a cached or empty value and is run again with the server
        // value if they differ; a null value is returned unchanged. For example, "5" with a delta
        // of -1 becomes "4.0".
        countRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                if(currentData.getValue() != null){
                    currentData.setValue(String.valueOf(Double.valueOf(currentData.getValue().toString()) + delta));
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }
        });
    }

    // Puts the user's vote under byKey of the comment (or takes it back when vote is null) and moves countKey with it,
    // taking back the user's opposite vote (otherByKey, otherCountKey) as a vote is put, all in one transaction, so
    // the counts stay in step with the liked-by and disliked-by entries; a vote already there or already gone is left.
    static void setCommentVote(DatabaseReference comment, final String userId, final String byKey, final String countKey, final String vote,
                               final String otherByKey, final String otherCountKey){
        comment.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // Both counts are read inside the transaction, so the committed values match the
                // liked-by and disliked-by maps the server holds at commit time.
                Object count = currentData.child(countKey).getValue();
                Object otherCount = currentData.child(otherCountKey).getValue();
                // The guard skips a missing count and any no-op. Putting a vote the user already
                // has (entry present and vote set) or taking back one already gone (entry absent
                // and vote null) changes nothing. For example, a comment this user likes, with
                // vote null, passes the guard: the entry is cleared and "3" becomes "2.0".
                if(count == null || currentData.child(byKey).hasChild(userId) == (vote != null)){
                    return Transaction.success(currentData);
                }
                // Setting null deletes the entry, so taking back a vote removes the user's key.
                currentData.child(byKey).child(userId).setValue(vote);
                currentData.child(countKey).setValue(String.valueOf(Double.valueOf(count.toString()) + (vote != null ? 1 : -1)));
                // Only putting a vote clears the opposite one. Switching a dislike to a like turns
                // cmtlikecount "0" into "1.0" and cmtdislikecount "1" into "0.0" in the same
                // commit.
                if(vote != null && otherCount != null && currentData.child(otherByKey).hasChild(userId)){
                    currentData.child(otherByKey).child(userId).setValue(null);
                    currentData.child(otherCountKey).setValue(String.valueOf(Double.valueOf(otherCount.toString()) - 1));
                }
                return Transaction.success(currentData);
            }

            // The outcome is not passed back, and the row shows new counts only after it is bound
            // again.
            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }
        });
    }

    /**
     * Callbacks for the two buttons of showConfirmDialog; the dialog is already dismissed when
     * either one runs.
     */
    interface CommentDialogListener{
        void onPrimaryAction();
        void onSecondaryAction();
    }

    /**
     * Gives a 10 ms buzz, using VibrationEffect from API 26 and the older millisecond call below
     * that. A missing vibrator or any exception is ignored.
     */
    public void vibrateDevice(){
        try {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(vibe!=null) vibe.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                if(vibe!=null) vibe.vibrate(10);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a two-button dialog from dialog_doubleactionbtn. An actionColor of "red" or "default"
     * gives the primary button the red style and "green" gives it the green one; any other value
     * keeps the layout's own style.
     */
    public void showConfirmDialog(String title, String body, String actionBtnText, String actionColor,
                                  String secondaryBtnText, String secondaryColor,
                                  final CommentDialogListener listener){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ignored) {
        }

        dialog.setCancelable(true);
        dialog.show();

        TextView tvTitle = dialog.findViewById(R.id.titleTV);
        TextView tvBody = dialog.findViewById(R.id.bodyTV);
        Button btnPrimaryAction = dialog.findViewById(R.id.primaryActionBtn);
        Button btnSecondaryAction = dialog.findViewById(R.id.secondaryActionBtn);

        tvTitle.setText(title);
        tvBody.setText(body);
        btnPrimaryAction.setText(actionBtnText);
        btnSecondaryAction.setText(secondaryBtnText);

        switch (actionColor){
            case "default":
            case "red":
                btnPrimaryAction.setBackgroundResource(R.drawable.roundrect_edge_red);
                break;
            case "green":
                btnPrimaryAction.setBackgroundResource(R.drawable.roundrect_edge_green);
                break;
        }

        // A secondaryColor of "default" gives a silver outline with grey text. Any other value
        // copies the primary's red or green with white text, and changes nothing when actionColor
        // is "default".
        switch (secondaryColor){
            case "default":
                btnSecondaryAction.setTextColor(Color.parseColor("#c0c0c0"));
                btnSecondaryAction.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
                break;
            default:
                // Any other secondary color follows the primary action's color
                if(actionColor.equals("green")){
                    btnSecondaryAction.setTextColor(Color.parseColor("#ffffff"));
                    btnSecondaryAction.setBackgroundResource(R.drawable.roundrect_edge_green);
                }else if(actionColor.equals("red")){
                    btnSecondaryAction.setTextColor(Color.parseColor("#ffffff"));
                    btnSecondaryAction.setBackgroundResource(R.drawable.roundrect_edge_red);
                }
                break;
        }

        // Back dismisses the dialog without calling either listener method. Returning false leaves
        // the key event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Each button dismisses the dialog before calling the listener, so the listener runs with
        // the dialog already closed.
        btnPrimaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                dialog.dismiss();
                listener.onPrimaryAction();
            }
        });
        btnSecondaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                dialog.dismiss();
                listener.onSecondaryAction();
            }
        });

    }

    /**
     * Loads identity from the My_numbers preferences, with empty strings when absent, finds the
     * views, colours the refresh spinner and sets the two database references the rest of the
     * class uses. It must run before anything touches userDatabase or videoDatabase.
     */
    public void initViews(){
        numbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        currentUserId = numbersPrefs.getString("currentUserID", "");
        yourName = numbersPrefs.getString("yourName", "");
        userName = numbersPrefs.getString("yourUserName", "");
        loadingLayout = findViewById(R.id.loadingLayout);
        backImage = findViewById(R.id.imgview_back);
        backText = findViewById(R.id.txtview_back);
        commentEditText = findViewById(R.id.cmtEdtTxt);
        sendButton = findViewById(R.id.sendBtn);
        loadingIndicator = findViewById(R.id.avi);
        refreshLayout = findViewById(R.id.pullToRefresh);
        int colorSpinner = Color.parseColor("#121212");
        int color1 = Color.parseColor("#ffbf00");  // Orange
        int color2 = Color.parseColor("#ffbf00");  // Orange
        int color3 = Color.parseColor("#ffbf00");  // Orange
        // Dark spinner background with one colour repeated across the three scheme slots.
        refreshLayout.setProgressBackgroundColorSchemeColor(colorSpinner);
        refreshLayout.setColorSchemeColors(color1, color2, color3);
        // EAPPUserDatabase holds the user records read for the profile image, and Z_STV_Main holds
        // each video with its comments and counts.
        userDatabase = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        videoDatabase = FirebaseDatabase.getInstance().getReference().child("Z_STV_Main");
        FirebaseDatabase.getInstance().getReference().child("Z_STV_MainView");
        FirebaseDatabase.getInstance().getReference().child("STV_ShowChannel");
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. Any exception,
     * such as an unavailable service, gives false.
     */
    public boolean isNetworkConnected() {
        boolean connectedStatus = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                //we are connected to a network
                connectedStatus = true;
            }
        } catch (Exception e) {
        }
        return connectedStatus;
    }

    /**
     * Reads My_Lang from the Settings preferences, defaults to "en", and applies it through
     * setAppLanguage.
     */
    public void loadLanguage(){
        SharedPreferences languagePrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        String language = languagePrefs.getString("My_Lang", "en");
        setAppLanguage(language);
    }

    /**
     * Sets the default Locale, which also changes String.format output elsewhere in this class,
     * updates the base resources' configuration and writes the code back to Settings.
     */
    public void setAppLanguage(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences languagePref = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor languageEdit = languagePref.edit();
        languageEdit.putString("My_Lang", lang);
        languageEdit.apply();
    }

    /**
     * Draws black system bars and clears the light-status-bar flag so the status icons are drawn
     * light; any exception is ignored.
     */
    public void setWindowStyle(){
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));
        }catch (Exception e){

        }
    }

    /**
     * Called when the video has no comments and whenever a row binds.
     */
    public void hideLoading(){
        loadingIndicator.hide();
    }
}
