/*
 * Shows one video from the realtime database and lets the signed-in user like, report, share,
 * comment on and follow its uploader. onCreate reads the video key and the calling screen from the
 * intent, then attaches two listeners. A persistent listener on the video node fills the uploader,
 * caption, count and icon views and mirrors each field into a per-video SharedPreferences cache. A
 * one-shot listener on a separate node fetches the stream address and builds the ExoPlayer. Like
 * and view counts change through markVideo, a transaction that keeps each user list and its
 * counter in step, followed by addToCount on the uploader's running total. The player is paused in
 * onPause and torn down in onStop, which also detaches the video listener; onRestart reattaches it
 * and rebuilds the player when releasePlayer has left it null.
 */
package com.dorlevik.app.your1.safetytv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class STV_PlaySingleVideo_Activity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the signed-in user's identity, read here under
     * the keys currentUserID, yourName and yourUserName.
     */
    static String prefsName = "My_numbers";
    /**
     * videoId and comingFrom start empty and are set from the intent in onCreate; the uploader and
     * video fields stay null until the video listener first fires.
     */
    String comingFrom = "", videoId = "", uploaderName, uploaderUsername, uploaderImage, uploaderUid, videoTitle, commentCount, videoUrl, description, currentUserId, yourName, channel;

    /**
     * The playback pieces below are built together each time the address listener runs, and
     * releasePlayer sets them all back to null, so a null player means no live playback instance.
     */
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    DefaultHttpDataSourceFactory dataSourceFactory;
    MediaSource mediaSource;
    ExtractorsFactory extractorsFactory;
    LoadControl loadControl;
    BandwidthMeter bandwidthMeter;
    TrackSelector trackSelector;
    /**
     * userPrefs supplies the user's id and names; stvPrefs is a cache keyed as the video key plus
     * an underscore and a field name, for example abc_likes, kept up to date by the video listener
     * and the click handlers.
     */
    SharedPreferences userPrefs, stvPrefs;
    Button backButton, moreButton, followButton;

    /**
     * Each reference points at a top-level node set in initViews: videos, the separate node
     * holding stream addresses, per-user liked videos, subscriptions in both directions, and the
     * user database holding uploader totals.
     */
    DatabaseReference mainVideosRef, userDatabaseRef, subscriptionsRef, mainViewRef, likedVideosRef;
    /**
     * Both listeners are kept in fields so onStop can detach the persistent one and onRestart can
     * attach it again and rerun the address fetch.
     */
    ValueEventListener videoDataListener, videoUrlListener;

    ImageView likeIcon, reportIcon;
    CircleImageView userImage;
    TextView usernameText, dotDotText, viewsText, likesText, commentCountText, captionShortText, captionLongText;
    LinearLayout captionShortLayout, captionLongLayout, likeLayout, commentLayout, shareLayout, reportLayout;


    /**
     * Spinner shown only while the player reports buffering.
     */
    ProgressBar bufferProgress;


    @Override
    public void onBackPressed() {
        // The default handling finishes this screen first; openPreviousScreen then releases the
        // player and starts a fresh instance of the screen named by comingFrom.
        super.onBackPressed();
        openPreviousScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window colours are set before the layout is inflated.
        applyWindowStyle();
        setContentView(R.layout.activity_s_t_v__play_single_video_);


        // initViews must run right after setContentView, because it binds every view and creates
        // the preference and database handles that all later steps use.
        initViews();


        // Both extras are required, and a missing extra or extras bundle stops onCreate with an
        // exception; the extra named videotitle carries the key of the video node.
        videoId = getIntent().getExtras().get("videotitle").toString();
        comingFrom = getIntent().getExtras().get("comingfrom").toString();

        // The warning only informs; the database listeners below are attached whether or not a
        // network is found.
        if (!isNetworkConnected()) {  //if there is no internet connection show snackbar
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("TURN ON", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the system screen for mobile network operator settings.
                            startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));

                        }
                    }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

            snackbar.show();

        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                // Same path as the system back key minus the finish call, so the started screen
                // stacks on top of this one.
                openPreviousScreen();
            }

        });


        // Persistent listener: it fires once with the current video node and again on every later
        // change, including the writes this screen makes through markVideo, so counts and icons
        // are redrawn from the server after each like or view.
        mainVideosRef.child(videoId).addValueEventListener(videoDataListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Each of these children must exist, because getValue returns null for an absent
                // child and toString is called on it directly.
                uploaderName = dataSnapshot.child("name")
                        .getValue()
                        .toString();

                uploaderUsername = dataSnapshot.child("username")
                        .getValue()
                        .toString();

                uploaderUid = dataSnapshot.child("uid")
                        .getValue()
                        .toString();

                uploaderImage = dataSnapshot.child("userimage")
                        .getValue()
                        .toString();

                commentCount = dataSnapshot.child("cmtcount")
                        .getValue()
                        .toString();

                videoTitle = dataSnapshot.child("titletext")
                        .getValue()
                        .toString();

                description = dataSnapshot.child("videodesc")
                        .getValue()
                        .toString();

                channel = dataSnapshot.child("channel")
                        .getValue()
                        .toString();

                // The same snapshot is also mapped onto STV_Home_Model, whose getters feed the
                // cache and the views below.
                STV_Home_Model videoModel = dataSnapshot.getValue(STV_Home_Model.class);

                // Each field goes through its own editor with commit, a synchronous write per key;
                // a null getter value removes that key from the cache instead of storing text.
                stvPrefs.edit().putString(videoId + "_bitmap", videoModel.getBitmap()).commit();
                stvPrefs.edit().putString(videoId + "_cmtcount", videoModel.getCmtcount()).commit();
                stvPrefs.edit().putString(videoId + "_durationString", videoModel.getDurationString()).commit();
                stvPrefs.edit().putString(videoId + "_likes", videoModel.getLikes()).commit();
                stvPrefs.edit().putString(videoId + "_name", videoModel.getName()).commit();
                stvPrefs.edit().putString(videoId + "_reports", videoModel.getReports()).commit();
                stvPrefs.edit().putString(videoId + "_captiontext", videoModel.getCaptiontext()).commit();
                stvPrefs.edit().putString(videoId + "_uid", videoModel.getUid()).commit();
                stvPrefs.edit().putString(videoId + "_userimage", videoModel.getUserimage()).commit();
                stvPrefs.edit().putString(videoId + "_username", videoModel.getUsername()).commit();
                stvPrefs.edit().putString(videoId + "_videoid", videoModel.getVideoid()).commit();
                stvPrefs.edit().putString(videoId + "_videourl", videoModel.getVideourl()).commit();
                stvPrefs.edit().putString(videoId + "_views", videoModel.getViews()).commit();


                // A video without a cmtstatus field is cached as enabled, so a missing field
                // counts as comments allowed.
                if (
                        videoModel.getCmtstatus() == null) {
                    stvPrefs.edit().putString(videoId + "_cmtstatus", "enabled").commit();
                } else {
                    stvPrefs.edit().putString(videoId + "_cmtstatus", videoModel.getCmtstatus()).commit();
                }


                // With no caption, the caption layouts keep whatever visibility they already had.
                if (videoModel.getCaptiontext() != null) {//if video caption is not null set it

                    captionShortText.setText(videoModel.getCaptiontext());
                    captionLongText.setText(videoModel.getCaptiontext());

                    //display short caption first
                    captionShortLayout.setVisibility(View.VISIBLE);
                    captionLongLayout.setVisibility(View.GONE); //hide longcaption first


                    //if caption is more than 40 chars show more button else hide more button
                    if (videoModel.getCaptiontext().length() > 40) {
                        moreButton.setVisibility(View.VISIBLE);
                        dotDotText.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                        dotDotText.setVisibility(View.GONE);
                    }

                }

                if (videoModel.getUsername() != null) { //if uploader username is not null set it
                    usernameText.setText(videoModel.getUsername());
                }


                if (videoModel.getUserimage() != null) { // if uploader userimage is not null set it
                    try {
                        // The placeholder shows while the remote image loads; if building the
                        // request throws, the catch loads the default avatar instead.
                        RequestCreator loader = Picasso.get().load(videoModel.getUserimage());

                        loader.placeholder(R.drawable.stv_user_unselected);
                        loader.into(userImage);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.stv_user_unselected).into(userImage);
                    }

                } else {
                    Picasso.get().load(R.drawable.stv_user_unselected).into(userImage);
                }


                if (videoModel.getViews() != null) { //if views field is not null
                    // The count is stored as text, and Double.valueOf throws on text that is not a
                    // number; a value such as 13.0 written by the transactions parses fine.
                    Double views = Double.valueOf(videoModel.getViews()); //convert to double

                    setCountText(views, viewsText, " Views");//set views count text

                    // The cached views value is rewritten in double form, so 13 is stored as 13.0.
                    stvPrefs.edit().putString(videoId + "_views", String.valueOf(views)).commit();


                }

                if (videoModel.getCmtcount() != null) {//if comment count field is not null
                    // Comment and like counts use the same compact formatting with no suffix.
                    Double cmts = Double.valueOf(videoModel.getCmtcount());//convert to double

                    setCountText(cmts, commentCountText, "");//set count text


                }

                if (videoModel.getLikes() != null) {//if like count field is not null
                    Double likes = Double.valueOf(videoModel.getLikes());//convert to double

                    setCountText(likes, likesText, "");//set count text

                }

                // Like state depends on whether the current user's id is a key under likedby; each
                // of the three branches sets the icon, the model flag and the cached likedbyme
                // value together.
                if (dataSnapshot.hasChild("likedby")) { // if likedby field exist
                    if (dataSnapshot.child("likedby").hasChild(currentUserId)) { //if curent user liked the video

                        likeIcon.setBackgroundResource(R.drawable.stv_like_select); //highlight green like icon
                        videoModel.setLikedbyme("true");


                        stvPrefs.edit().putString(videoId + "_likedbyme", "true").commit();



                    } else {//if current user has not liked the video
                        likeIcon.setBackgroundResource(R.drawable.stv_like_unselect); //unhighlight green like icon
                        videoModel.setLikedbyme("false");

                        stvPrefs.edit().putString(videoId + "_likedbyme", "false").commit();


                    }
                } else { //if no likedby field
                    likeIcon.setBackgroundResource(R.drawable.stv_like_unselect);
                    videoModel.setLikedbyme("false");

                    stvPrefs.edit().putString(videoId + "_likedbyme", "false").commit();


                }

                // Report state follows the same pattern under reportedby, caching true or false.
                if (dataSnapshot.hasChild("reportedby")) { // if reportedby field exist
                    if (dataSnapshot.child("reportedby").hasChild(currentUserId)) { //if this user reported the video
                        reportIcon.setBackgroundResource(R.drawable.stv_report_select); //highlight red repot icon


                        stvPrefs.edit().putString(videoId + "_reportedby", "true").commit();
                    } else {//if currentuser has not reported
                        reportIcon.setBackgroundResource(R.drawable.stv_report_unselect);//unhighlight red report icon

                        stvPrefs.edit().putString(videoId + "_reportedby", "false").commit();

                    }
                } else { //no reportedby field exist, meaning currentuser has not reported
                    reportIcon.setBackgroundResource(R.drawable.stv_report_unselect);//unhighlight red report icon

                    stvPrefs.edit().putString(videoId + "_reportedby", "false").commit();

                }

                videoModel.getViews();

                String views;
                if (videoModel.getViews() == null) {
                    views = "0";
                } else {
                    views = videoModel.getViews();
                }

                if (videoModel.getUid() != null && !dataSnapshot.child("viewedby").hasChild(currentUserId)) { //if uploader uid is not null and current user has not viewed yet

                    // The cache records the view as soon as it is sent, before the transaction's
                    // outcome is known.
                    stvPrefs.edit().putString(videoId + "_viewedby", "true").commit();

                    //current user viewing for the first time, should be counted

                    currentUserId = userPrefs.getString("currentUserID", "");

                    //update video views and the uploader's total views: viewedby, views and the total move in
                    //one transaction that skips a view already counted, as this listener fires again on each write
                    markVideo("viewedby", "viewed", "views", "stvViews");


                }

                // One-shot read of the user's subscriptions, checked against the uploader uid just
                // cached under the _uid key; being inside the persistent listener, it reruns on
                // every video change. If the user has no SubscribedTo node, the button keeps its
                // layout text.
                subscriptionsRef.child(currentUserId).child("SubscribedTo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {//if user channels are not null

                            if (dataSnapshot.hasChild(stvPrefs.getString(videoId + "_uid", ""))) { //if user already subscribed
                                //change text to Following

                                followButton.setText("\u2022 Following");
                            } else {
                                followButton.setText("\u2022 Follow");

                            }
                        }
                    }
                });


            }
        });

        // One-shot read of the stream address from the separate node; it is kept in
        // videoUrlListener so onRestart can run it again after releasePlayer has cleared the
        // player.
        mainViewRef.child(videoId).addListenerForSingleValueEvent(videoUrlListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The node must hold videourl; otherwise toString on the null value throws before
                // the player is built.
                videoUrl = dataSnapshot.child("videourl")
                        .getValue()
                        .toString();


                try {


                    // The track selector adapts between renditions by measured bandwidth, but
                    // never picks a video track above 500000 bits per second or 30 frames per
                    // second.
                    bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                    DefaultTrackSelector.ParametersBuilder parametersBuilder = defaultTrackSelector.getParameters().buildUpon();
                    parametersBuilder.setMaxVideoBitrate(500000);
                    parametersBuilder.setMaxVideoFrameRate(30);
                    defaultTrackSelector.setParameters(parametersBuilder.build());

                    trackSelector = defaultTrackSelector;

                    // Buffering is kept short: at least 500 ms and at most 10000 ms of media, with
                    // 500 ms needed both to start and to resume after a stall. Buffer size in
                    // bytes is left to the default calculation, and time thresholds win over size.
                    // The allocator trims on reset and hands out 16-byte chunks.
                    loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(500, 10000,
                            500, 500).setTargetBufferBytes(C.LENGTH_UNSET).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();


                    // A new player is created on each run; onRestart reruns this listener only
                    // when player is null, so a live player is not replaced.
                    player = ExoPlayerFactory.newSimpleInstance(STV_PlaySingleVideo_Activity.this, trackSelector, loadControl);

                    // HTTP source using the given user-agent string, with the default extractors
                    // picking the container format from the stream.
                    dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_view");
                    extractorsFactory = new DefaultExtractorsFactory();

                    Uri uri = Uri.parse(videoUrl);

                    mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

                    // Zoom mode fills the view and crops the edges rather than letterboxing.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

                    // The single video loops endlessly.
                    player.setRepeatMode(Player.REPEAT_MODE_ALL);

                    playerView.setPlayer(player);

                    player.addListener(new PlayerListener());
                    // The player is prepared without resetting position or state, then held at the
                    // start and paused, so nothing plays until playback is started from the view.
                    player.prepare(mediaSource, false, false);
                    player.seekTo(0, 0L);
                    player.setPlayWhenReady(false);

                } catch (Exception exc1) {

                    // A failure anywhere in the build is only logged under this tag.
                    Log.i("STVPlay_3", exc1.toString());

                }

            }
        });


        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();
                if (player != null) { //the player is built again only when the video's address comes back
                    player.setPlayWhenReady(false);
                }

                // The comments screen receives the video key, the calling screen and the uploader
                // uid.
                Intent intent = new Intent(STV_PlaySingleVideo_Activity.this, STV_PlaySingleVideo_Comments.class);
                intent.putExtra("videoid", videoId);
                intent.putExtra("comingfrom", comingFrom);
                intent.putExtra("uid", uploaderUid);
                startActivity(intent);
                STV_PlaySingleVideo_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice();

                //if videoId is not null, share a dynamic link to the video

                if (videoId != null) {


                    // The long link carries the video key as a query parameter; the short link
                    // built from it is what the user actually shares.
                    String link = "https://safetytv.example/?stvlink=" + videoId;

                    DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance()
                            .createDynamicLink();
                    dynamicLink.setLink(Uri.parse(link));
                    dynamicLink.setDomainUriPrefix("https://safetytv.example");

                    // Platform parameters tell the link service which installed app should open
                    // the link on each platform, and the minimum versions each needs.
                    DynamicLink.AndroidParameters.Builder androidParameters = new DynamicLink.AndroidParameters.Builder("com.partner.app.your1");
                    androidParameters.setMinimumVersion(1001);
                    dynamicLink.setAndroidParameters(androidParameters.build());

                    DynamicLink.IosParameters.Builder iosParameters = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                    iosParameters.setAppStoreId("YOUR_APP_STORE_ID");
                    iosParameters.setMinimumVersion("1.5");
                    dynamicLink.setIosParameters(iosParameters.build());

                    // Shortening runs asynchronously and only a success listener is attached, so
                    // when it fails no share sheet opens.
                    dynamicLink.buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                        @Override
                        public void onSuccess(ShortDynamicLink dynamicLinkResult) {


                            Uri dynamicLinkUri = dynamicLinkResult.getShortLink();

                            Log.i("DynamicLinkUri_", dynamicLinkUri.toString());


                            yourName = userPrefs.getString("yourName", "");
                            String senderName = yourName;
                            String shortLink = dynamicLinkUri.toString();
                            String message1 = "Watch this video on SafetyTV. Tap the link to watch " +
                                    shortLink;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // The subject line is the video title read by the video listener, and
                            // the message text ends with the short link.
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, videoTitle);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message1);
                            startActivity(Intent.createChooser(sendIntent, "Share video"));

                        }
                    });

                }


            }
        });


        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();

                // Report is a toggle decided on a fresh one-shot read rather than the cached flag,
                // so it follows the server's reportedby list at the time of the tap.
                mainVideosRef.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.child("reportedby").hasChild(currentUserId)) {
                            //if video has been reported by currentuser, remove it
                            stvPrefs.edit().putString(videoId + "_reportedby", "no").commit();

                            // Withdrawing a report updates the icon at once, before the server
                            // confirms the removal, and caches the flag as no.
                            reportIcon.setBackgroundResource(R.drawable.stv_report_unselect); // unselect report icon
                            mainVideosRef.child(videoId).child("reportedby").child(currentUserId).removeValue();
                        } else { //if user has not reported, display prompt to select spam type

                            // Otherwise a dialog offers two choices: a fixed reason written
                            // directly, or a free-text reason entered in a second dialog.
                            final Dialog reportDialog = new Dialog(STV_PlaySingleVideo_Activity.this);
                            reportDialog.setContentView(R.layout.dialog_stv_reportvideo);

                            try {
                                // A transparent window background lets the dialog layout's own
                                // shape show; failure to reach the window is ignored.
                                reportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {

                            }

                            Button spamBtn1, spamBtn2; //spambutton1 and spambutton2


                            spamBtn1 = (Button) reportDialog.findViewById(R.id.spamBtn1);
                            spamBtn2 = (Button) reportDialog.findViewById(R.id.spamBtn2);


                            spamBtn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    vibrateDevice();

                                    // The dialog closes before the write. The icon and the cached
                                    // yes flag change only after the server accepts the reason
                                    // text stored under the user's id.
                                    reportDialog.dismiss();
                                    //add currentuser to reportedlist, update report icon highlight


                                    mainVideosRef.child(videoId).child("reportedby").child(currentUserId).setValue("Inappropriate content").addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            stvPrefs.edit().putString(videoId + "_reportedby", "yes").commit();

                                            //highlight report icon
                                            reportIcon.setBackgroundResource(R.drawable.stv_report_select);

                                        }
                                    });

                                }
                            });


                            spamBtn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    vibrateDevice();

                                    reportDialog.dismiss(); //close current popup

                                    // The first dialog closes and a second one collects the reason
                                    // text.
                                    final Dialog otherDialog = new Dialog(STV_PlaySingleVideo_Activity.this); //open new popup asking for user input
                                    otherDialog.setContentView(R.layout.dialog_stv_reportvideo_other);


                                    try {
                                        otherDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {

                                    }

                                    Button sendBtn = otherDialog.findViewById(R.id.sendReport);
                                    final EditText yourText = otherDialog.findViewById(R.id.spamOtherTxt);


                                    sendBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            vibrateDevice();

                                            String spamOther = yourText.getText().toString();//take other spam text

                                            // Empty input does nothing and leaves the dialog open;
                                            // any non-empty text becomes the stored reason.
                                            if (!spamOther.equals("") && !spamOther.equals(null)) { //if text is not empty and not null
                                                otherDialog.dismiss();
                                                mainVideosRef.child(videoId).child("reportedby").child(currentUserId).setValue(spamOther).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        stvPrefs.edit().putString(videoId + "_reportedby", "yes").commit();

                                                        //highlight report icon
                                                        reportIcon.setBackgroundResource(R.drawable.stv_report_select);



                                                    }
                                                });

                                            }

                                        }

                                    });

                                    otherDialog.show();


                                }
                            });


                            // This dialog is shown only when the user has no report yet.
                            reportDialog.show();


                        }
                    }

                });


            }
        });


        //video like

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();


                // Like toggles on a fresh one-shot read of the video node, not on the icon state.
                mainVideosRef.child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        if (dataSnapshot.child("likedby").hasChild(currentUserId)) { //if video already liked by current user

                            //unlike the video
                            likeIcon.setBackgroundResource(R.drawable.stv_like_unselect); //unhighlight green like icon
                            // The cached like count is computed locally from the snapshot, so 7
                            // becomes 6.0. The likes child must exist. The server count is changed
                            // separately by markVideo, which skips the change if the user is
                            // already absent from likedby.
                            Double lkes = Double.valueOf(dataSnapshot.child("likes").getValue().toString()) - 1; //convert like data to double

                            //remove currentuser from likedlist, save update likes and update user database likes
                            markVideo("likedby", null, "likes", "stvLikes");

                            // The user's own liked list loses the entry whatever the transaction's
                            // result.
                            likedVideosRef.child(currentUserId).child(videoId).removeValue(); //remove video from current user likedvideos

                            stvPrefs.edit().putString(videoId + "_likedby", "no").commit();

                            stvPrefs.edit().putString(videoId + "_likes", String.valueOf(lkes)).commit();


                        } else { //if video has not been liked by current user

                            //like the video
                            likeIcon.setBackgroundResource(R.drawable.stv_like_select);//highlight green like icon

                            Calendar calenderX = Calendar.getInstance();
                            SimpleDateFormat currentTimeFormat = new SimpleDateFormat("hh:mm a");
                            String currentTime = currentTimeFormat.format(calenderX.getTime());

                            SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                            String currentDate = currentDateFormat.format(calenderX.getTime());

                            // Epoch milliseconds as text, stored as sentTime on the liked-list
                            // entry.
                            String currentMilliSeconds = String.valueOf(System.currentTimeMillis());



                            // The id is read again from preferences just before the writes that
                            // key on it.
                            currentUserId = userPrefs.getString("currentUserID", "");
                            final String userName = userPrefs.getString("yourUserName", "");


                            final HashMap<String, Object> hashMap = new HashMap<>();

                            hashMap.put("videoid", videoId);


                            Map<String, Object> timeMap = new HashMap<>();
                            timeMap.put("sentTime", currentMilliSeconds);


                            // The liked-list entry is written in two steps: sentTime first, then
                            // videoid once the first update completes, whether or not it
                            // succeeded.
                            likedVideosRef.child(currentUserId).child(videoId).updateChildren(timeMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    likedVideosRef.child(currentUserId).child(videoId).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                        }
                                    });
                                }
                            });


                            // As in the unlike branch, the cached count is the snapshot value plus
                            // one, so 7 becomes 8.0.
                            Double lkes = Double.valueOf(dataSnapshot.child("likes").getValue().toString()) + 1; //convert like data to double

                            //add currentuser to likedby list, save update likes and update user database likes
                            markVideo("likedby", "liked", "likes", "stvLikes");

                            stvPrefs.edit().putString(videoId + "_likedby", "yes").commit();

                            stvPrefs.edit().putString(videoId + "_likes", String.valueOf(lkes)).commit();


                        }

                    }
                });


            }
        });


        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();

                // The player is released because the profile screen is started on top; onRestart
                // rebuilds it when the user comes back.
                releasePlayer();
                Intent intent = new Intent(STV_PlaySingleVideo_Activity.this, STV_UserProfile_Activity.class);
                intent.putExtra("name", uploaderName);
                intent.putExtra("username", uploaderUsername);
                intent.putExtra("userimage", uploaderImage);
                intent.putExtra("uid", uploaderUid);
                startActivity(intent);
                STV_PlaySingleVideo_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();


                subscriptionsRef.child(currentUserId).child("SubscribedTo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // Follow toggles on a fresh read of the user's SubscribedTo list, keyed by
                        // uploader uid. Neither the removals nor the additions are awaited, so the
                        // button text changes before the writes are confirmed.
                        if (dataSnapshot.hasChild(uploaderUid)) { //if user already subscribed

                            if (dataSnapshot.hasChild(uploaderUid)) { //if user already subscribed

                                //unsubscribe the user by:
                                //1. removing the channel from the currentuser's subscribedlist
                                //2. removing the currentuser from the channel's subscribers
                                //3. changing text to Follow

                                subscriptionsRef.child(currentUserId).child("SubscribedTo").child(uploaderUid).removeValue();//removing the channel from the currentuser's subscribedlist

                                subscriptionsRef.child(uploaderUid).child("SubscribedBy").child(currentUserId).removeValue();//removing the currentuser from the channel's subscribers

                                followButton.setText("\u2022 Follow");//change text to Follow

                            }

                        } else {


                            //on follow button click
                            //1. adding the channel to the currentuser's subscribedlist
                            //2. adding currentuser to the channel's subscribers

                            final HashMap<String, Object> hashMap = new HashMap<>();
                            // The user's list stores the uploader's username, image and uid, while
                            // the reverse entry under the uploader's SubscribedBy holds only the
                            // string username.
                            hashMap.put("name", uploaderUsername);
                            hashMap.put("type", "username");
                            hashMap.put("image", uploaderImage);
                            hashMap.put("uid", uploaderUid);


                            subscriptionsRef.child(currentUserId).child("SubscribedTo").child(uploaderUid).updateChildren(hashMap); //adding the channel to the currentuser's subscribedlist

                            subscriptionsRef.child(uploaderUid).child("SubscribedBy").child(currentUserId).setValue("username");//adding currentuser to the channel's subscribers

                            followButton.setText("\u2022 Following"); //change text to Following


                        }

                    }
                });


            }
        });


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateDevice();

                captionShortLayout.setVisibility(View.GONE); //hide short caption text
                captionLongLayout.setVisibility(View.VISIBLE); //display full caption text

            }
        });


        // Tapping the full caption collapses it back to the short form.
        captionLongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captionShortLayout.setVisibility(View.VISIBLE); //show short text again
                captionLongLayout.setVisibility(View.GONE); //hide long caption text

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling this after onStop has already released the player does nothing, because
        // releasePlayer checks for a null player.
        releasePlayer();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing keeps the player and its buffer, so playback resumes from the same spot when
        // only partly covered; full teardown waits for onStop.
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } catch (Exception e1) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player is released before the listener is detached, and its fields end up null,
        // which onRestart takes as the signal to rebuild.
        releasePlayer();
        if (videoDataListener != null) { //the back button opens the previous screen without closing this one
            mainVideosRef.child(videoId).removeEventListener(videoDataListener);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reattaching makes the listener fire again with the current node, redrawing counts and
        // icons that may have changed while the screen was stopped.
        if (videoDataListener != null) {
            mainVideosRef.child(videoId).addValueEventListener(videoDataListener);
        }
        if (player == null && videoUrlListener != null) { //player was released when the screen stopped, build it again
            mainViewRef.child(videoId).addListenerForSingleValueEvent(videoUrlListener);
        }

    }


    /**
     * Drives the buffering spinner from player state changes.
     */
    private class PlayerListener implements Player.EventListener, ExtractorMediaSource.EventListener {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean value) {
        }

        @Override
        public void onLoadError(IOException error) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException exception) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // The spinner is visible only while buffering; ready, ended and idle all hide it.
            switch (playbackState) {
                case Player.STATE_BUFFERING:

                    Log.i("STVPLAYVIDEO_1", "BUFFERING");


                    bufferProgress.setVisibility(View.VISIBLE);

                    break;
                case Player.STATE_ENDED:
                    Log.i("STVPLAYVIDEO_2", "ENDED");

                    bufferProgress.setVisibility(View.INVISIBLE);
                    break;
                case Player.STATE_IDLE:
                    Log.i("STVPLAYVIDEO_3", "IDLE");
                    bufferProgress.setVisibility(View.INVISIBLE);
                    break;
                case Player.STATE_READY:
                    Log.i("STVPLAYVIDEO_4", "READY");
                    bufferProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean value) {
        }

        @Override
        public void onRepeatModeChanged(int value) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity(int value) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    public void initViews() {

        // Both preference files are private to the app; the user's id and name are read once here
        // and read again later before some writes.
        userPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        stvPrefs = getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);

        currentUserId = userPrefs.getString("currentUserID", "");
        yourName = userPrefs.getString("yourName", "");

        backButton = (Button) findViewById(R.id.backBtn);
        playerView = (SimpleExoPlayerView) findViewById(R.id.videoView);
        bufferProgress = (ProgressBar) findViewById(R.id.stv_bufferProgress);

        userImage = (CircleImageView) findViewById(R.id.stv_userIV);
        likeIcon = (ImageView) findViewById(R.id.stv_likeIV);
        reportIcon = (ImageView) findViewById(R.id.stv_reportIV);
        usernameText = (TextView) findViewById(R.id.stv_usernameTV);
        dotDotText = (TextView) findViewById(R.id.stv_dotdotTV);
        viewsText = (TextView) findViewById(R.id.stv_viewsCountTxt);
        likesText = (TextView) findViewById(R.id.stv_likesCountTxt);
        commentCountText = (TextView) findViewById(R.id.stv_commentCountTxt);
        captionShortText = (TextView) findViewById(R.id.stv_captionShortTV);
        captionLongText = (TextView) findViewById(R.id.stv_captionLongTV);

        followButton = (Button) findViewById(R.id.stv_followBtn);
        moreButton = (Button) findViewById(R.id.stv_moreBtn);


        captionShortLayout = (LinearLayout) findViewById(R.id.stv_captionShortLay);
        captionLongLayout = (LinearLayout) findViewById(R.id.stv_captionLongLay);
        likeLayout = (LinearLayout) findViewById(R.id.stv_likeLay);
        commentLayout = (LinearLayout) findViewById(R.id.stv_commentLay);
        shareLayout = (LinearLayout) findViewById(R.id.stv_shareLay);
        reportLayout = (LinearLayout) findViewById(R.id.stv_reportLay);

        // All references hang off the database root, and the handlers above use each node name
        // exactly as given here.
        userDatabaseRef = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        mainVideosRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_Main");
        mainViewRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_MainView");

        likedVideosRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_LikedVideos");

        subscriptionsRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions");

    }


    /**
     * Only mobile and wifi connections count, each taken as up when its state is CONNECTED; any
     * exception, such as a missing service, reads as offline.
     */
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
        } catch (Exception e) {
            return false;
        }

    }

    public void openPreviousScreen() {

        releasePlayer();

        // The calling screen is picked by an exact match on comingFrom. Any other value, including
        // the empty default, returns to the home screen. The started screen gets no extras.
        if (comingFrom.equals("likedvideos")) { //video view is from liked videos
            Intent intent = new Intent(this, STV_MyLikedVideos_Activity.class);
            startActivity(intent);

        } else  if (comingFrom.equals("mysubs")) { //video view is from subscribed videos
            Intent intent = new Intent(this, STV_MySubs_Activity.class);
            startActivity(intent);

        } else if (comingFrom.equals("myvideos")) { //video view is from my videos
            Intent intent = new Intent(this, STV_MyVideos_Activity.class);
            startActivity(intent);

        } else if (comingFrom.equals("profile")) { //video view is from profile page
            Intent intent = new Intent(this, STV_UserProfile_Activity.class);
            startActivity(intent);

        } else {  // video view is from home view
            Intent intent = new Intent(this, STV_Home_Activity.class);
            startActivity(intent);
        }


        // Applies the same fade used when this screen opens its other screens.
        STV_PlaySingleVideo_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Tears the player down and nulls every playback field so a new player can be built later. Any
     * exception during teardown is swallowed, which can leave the fields as they were.
     */
    public void releasePlayer() {

        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.stop();
                player.seekTo(0L);
                player.setPlayWhenReady(false);
                player.release();
                // The view holds the same instance attached in the address listener, which is
                // released once more through the view.
                playerView.getPlayer().release();
                // A null player is what onRestart and the click handlers check to tell whether a
                // player exists.
                player = null;
                mediaSource = null;
                extractorsFactory = null;
                dataSourceFactory = null;
                loadControl = null;
                trackSelector = null;
                bandwidthMeter = null;
            }
        } catch (Exception e) {

        }

    }

    // Adds (mark) or removes (null) the current user's entry under byKey of this video and moves countKey with it
    // in one transaction, so the count stays in step with the entries; the uploader's total (totalKey) follows
    // only when the count moved.
    private void markVideo(final String byKey, final String mark, final String countKey, final String totalKey) {
        // The handler may run more than once against newer server data, so delta is reset at the
        // start of each run and only the last run's value reaches onComplete.
        mainVideosRef.child(videoId).runTransaction(new Transaction.Handler() {
            double delta;

            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                delta = 0;
                Object count = currentData.child(countKey).getValue();
                // The change applies only to an existing video, one with a uid, and only when it
                // would alter state: adding needs the user absent, removing needs the user
                // present. Otherwise the data is returned unchanged and delta stays 0.
                if (currentData.child("uid").getValue() != null && currentData.child(byKey).hasChild(currentUserId) == (mark == null)) {
                    delta = mark == null ? -1 : 1;
                    currentData.child(byKey).child(currentUserId).setValue(mark);
                    // For example, liking with likes stored as 12 writes the mark under the user
                    // id and sets likes to 13.0; a later unlike writes null, which deletes the
                    // entry, and sets 12.0.
                    currentData.child(countKey).setValue(String.valueOf((count == null ? 0 : Double.valueOf(count.toString())) + delta));
                }
                // Success is returned even when nothing changed, so a run with no change still
                // commits with delta 0.
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The uploader's total moves only on a committed change, using the uid from the
                // committed snapshot, so a skipped or failed transaction leaves the total alone.
                if (committed && delta != 0) {
                    addToCount(userDatabaseRef.child(dataSnapshot.child("uid").getValue().toString()).child(totalKey), delta);
                }
            }
        });
    }

    /**
     * Adds delta to a single counter stored as text, in its own transaction; a missing value
     * counts as 0, so the first view for an uploader with no total writes 1.0.
     */
    private void addToCount(DatabaseReference countRef, final double delta) {
        countRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                Object value = currentData.getValue();
                double count = value == null ? 0 : Double.valueOf(value.toString());
                currentData.setValue(String.valueOf(count + delta));
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
    }

    /**
     * Formats a count into a short label with an optional suffix and posts the text update to the
     * UI thread. Whole thousands, millions and billions drop decimals: 2000 gives 2K, 1500 gives
     * 1.50K, 2500000 gives 2.50M and 3000000000 gives 3B.
     */
    public void setCountText(Double count, TextView textView, String type) {

        Runnable runable;

        if (count >= 1000000000) {

            // Exact multiples print as whole numbers; other values keep two decimals, rounded by
            // String.format in the device locale.
            if (count % 1000000000.0 == 0) {
                int viewT = Integer.valueOf(Double.valueOf(Double.valueOf(count / 1000000000.0)).intValue());


                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "B" + type);
                    }
                };

            } else {
                String viewT = String.format("%.2f", Double.valueOf(count / 1000000000.0));

                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "B" + type);
                    }
                };
            }

        } else if (count >= 1000000) {
            if (count % 1000000.0 == 0) {
                int viewT = Integer.valueOf(Double.valueOf(Double.valueOf(count / 1000000.0)).intValue());//convert to double, millions

                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "M" + type);
                    }
                };

            } else {
                String viewT = String.format("%.2f", Double.valueOf(count / 1000000.0));//convert to double, millions

                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "M" + type);
                    }
                };
            }

        } else if (count >= 1000) {

            if (count % 1000.0 == 0) {
                int viewT = Integer.valueOf(Double.valueOf(Double.valueOf(count / 1000.0)).intValue());

                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "K" + type);
                    }
                };

            } else {
                String viewT = String.format("%.2f", Double.valueOf(count / 1000.0));

                runable = new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(viewT + "K" + type);
                    }
                };

            }

        } else if (count > 1) {
            // Below 1000 the count is truncated to an int, so 999.9 shows 999; this branch and the
            // final one produce the same text, and 0.5 shows 0.
            int viewT = Integer.valueOf(Double.valueOf(count).intValue());

            runable = new Runnable() {
                @Override
                public void run() {
                    textView.setText(viewT + type);
                }
            };

        } else {
            int viewT = Integer.valueOf(Double.valueOf(count).intValue());

            runable = new Runnable() {
                @Override
                public void run() {
                    textView.setText(viewT + type);
                }
            };
        }


        // runOnUiThread runs the update at once when already on the main thread, which is where
        // the database callbacks that call this method run.
        runOnUiThread(runable);
    }


    /**
     * Styles the system bars for the dark player screen; any exception leaves the default bar
     * styling.
     */
    public void applyWindowStyle() {

        try {
            //Make sure that SystemUI and SystemNavBar dont hide views
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Clearing only the light-status-bar bit keeps the other visibility bits and makes the
            // status icons light against the black bar.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //set status text light

            window.setStatusBarColor(Color.parseColor("#000000")); //set status background black

            window.setNavigationBarColor(Color.parseColor("#121212")); //set bottom bar color dark

        } catch (Exception ex) {
        }

    }

    /**
     * A 10 ms pulse used as tap feedback. It uses VibrationEffect on Android 8.0 and later and the
     * older millisecond overload before that, and does nothing if the service is missing or the
     * call throws.
     */
    public void vibrateDevice(){

        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            //Vibrate device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v != null) {
                    v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v != null) {
                    v.vibrate(10);
                }
            }
        }catch (Exception e1){

        }

    }


}
