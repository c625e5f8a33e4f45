/*
 * Shows one user's profile screen: name, handle, avatar, subscriber count, a follow toggle and a
 * three-column grid of that user's videos with running totals of likes and views. The profile
 * comes from the launching intent's extras and is cached in the "My_numbers" preferences, so a
 * launch without extras can restore the last profile. onCreate binds views, reads the subscriber
 * count and follow state once, and wires the listeners. onStart resets the totals and calls
 * loadVideos, which builds a FirebaseRecyclerAdapter over Z_STV_Main filtered by username; onStop
 * stops it. Follow links are written under both users' nodes in Z_STV_Subscriptions.
 */
package com.dorlevik.app.your1.safetytv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class STV_UserProfile_Activity extends AppCompatActivity {

    TextView nameText, usernameText, subscribersText, likesText, viewsText;

    DatabaseReference mainRef, subscriptionsRef;
    /**
     * Id of the signed-in user, read from "currentUserID" in My_numbers. It is an empty string
     * when that key was never saved, and it is the parent node for that user's SubscribedTo list.
     */
    String currentUserId;
    /**
     * Held as a Double because each video's likes string is parsed with Double.valueOf and passed
     * straight to setFormattedCount.
     */
    Double totalLikes = 0.0;
    /**
     * Sum of viewedby child counts across this user's videos. It is shown in viewsText, not the
     * per-cell views field.
     */
    long totalViews = 0;
    // Keys of the videos already added to totalLikes / totalViews.
    final java.util.Set<String> likesCounted = new java.util.HashSet<>();
    /**
     * Keeps a video's viewedby count out of totalViews after its first add, even when the cell is
     * rebound while scrolling.
     */
    final java.util.Set<String> viewsCounted = new java.util.HashSet<>();
    /**
     * The profile being shown. userId is the key for this user's SubscribedBy list and for the
     * child checked in the viewer's SubscribedTo list.
     */
    String displayName, username, userImageUrl, userId;
    CircleImageView profileImage;
    RecyclerView videosRecycler;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced on every loadVideos call. The previous instance is stopped first so only one
     * adapter listens at a time.
     */
    FirebaseRecyclerAdapter<STV_Home_Model, VideoGridHolder> videosAdapter;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * numbersPrefs holds the cached profile and signed-in ids; safetyPrefs receives a per-video
     * copy of every bound model's fields.
     */
    SharedPreferences numbersPrefs, safetyPrefs;
    SwipeRefreshLayout refreshLayout;
    Button followButton;
    ImageView backImage;
    TextView backText;

    /**
     * Sets the text to "0", then reads the profile user's SubscribedBy node once; the number of
     * children is the subscriber count. Because the read is single-shot, the text only changes
     * when this runs again, as it does after each follow toggle.
     */
    public void loadSubscriberCount() {
        subscribersText.setText("0");
        subscriptionsRef.child(userId).child("SubscribedBy").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Converted to Double so the threshold, modulo and division steps work in
                    // floating point. Example: 1,234 children, 1234 % 1000 = 234, so it takes the
                    // decimal branch and shows "1.23K".
                    Double subscribersCount = Double.valueOf(dataSnapshot.getChildrenCount());
                    // Whole multiples drop the decimals. 1,500 gives "1.50K", 2,000 gives "2K",
                    // exactly 1,000 gives "1K", and exactly 1,000,000 gives "1M". %.2f uses the
                    // default locale, so the decimal separator can vary.
                    if (subscribersCount >= 1E09) {
                        if (subscribersCount % 1E09 != 0) {
                            String count = String.format("%.2f",  (subscribersCount/ 1E09));
                            subscribersText.setText(count + "B");
                        } else {
                            Integer count = Integer.valueOf(Double.valueOf(subscribersCount / 1E09).intValue());
                            subscribersText.setText(count + "B");
                        }
                    } else if (subscribersCount >= 1E06) {
                        if (subscribersCount % 1E06 != 0) {
                            String count = String.format("%.2f", (subscribersCount / 1E06));
                            subscribersText.setText(count + "M");
                        } else {
                            Integer count = Integer.valueOf(Double.valueOf(subscribersCount / 1E06).intValue());
                            subscribersText.setText(count + "M");
                        }
                    } else if (subscribersCount >= 1000.0) {
                        if (subscribersCount % 1000.0 != 0) {
                            String count = String.format("%.2f", (subscribersCount / 1000.0));
                            subscribersText.setText(count + "K");
                        } else {
                            Integer count = Integer.valueOf(Double.valueOf(subscribersCount / 1000.0).intValue());
                            subscribersText.setText(count + "K");
                        }
                    } else if (subscribersCount > 1) {
                        Integer count = subscribersCount.intValue();
                        subscribersText.setText(count + "");
                    } else if (subscribersCount == 1) {
                        Integer count = subscribersCount.intValue();
                        subscribersText.setText(count + "");
                    } else {
                        subscribersText.setText("0");
                    }
                } else {
                    // The node is missing when nobody has subscribed yet.
                    subscribersText.setText("0");
                }
            }
        });
    }

    /**
     * Gives a 10 ms haptic tick. API 26 and newer use VibrationEffect, older versions use
     * vibrate(long). Any exception is swallowed, for example a SecurityException when the VIBRATE
     * permission is absent.
     */
    public void vibrate(){
        try {
            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (vib != null) {
                    vib.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            }else{
                if(vib != null) {
                    vib.vibrate(10);
                }
            }
        }catch(Exception e){}
    }

    @Override
    public void onBackPressed(){
        // super finishes this activity. The Home screen is then started explicitly with a fade,
        // instead of returning to whatever screen was below.
        super.onBackPressed();
        startActivity(new Intent(STV_UserProfile_Activity.this, STV_Home_Activity.class));
        STV_UserProfile_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and colours are applied before setContentView inflates the layout.
        setupWindow();
        setContentView(R.layout.activity_s_t_v__user_profile_);
        // Must run before showLoader, because loadingIndicator is only assigned inside bindViews.
        bindViews();
        showLoader();

        numbersPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        // commit() writes synchronously. "scrollTV" is set to "false" every time a profile opens.
        numbersPrefs.edit().putString("scrollTV", "false").commit();

        try{
            // With no extras, bundle is null and the first getString throws NullPointerException.
            // The catch block then restores the last profile saved below. Passing null to
            // putString removes the key, so a missing extra clears that saved value.
            Bundle bundle = getIntent().getExtras();
            displayName = bundle.getString("name");
            username = bundle.getString("username");
            userImageUrl = bundle.getString("userimage");
            userId = bundle.getString("uid");

            numbersPrefs.edit().putString("stv_upa_name", displayName).commit();
            numbersPrefs.edit().putString("stv_upa_username", username).commit();
            numbersPrefs.edit().putString("stv_upa_userimage", userImageUrl).commit();
            numbersPrefs.edit().putString("stv_upa_uid", userId).commit();

        }catch(Exception e){
            displayName = numbersPrefs.getString("stv_upa_name", "");
            username = numbersPrefs.getString("stv_upa_username", "");
            userImageUrl = numbersPrefs.getString("stv_upa_userimage", "");
            userId = numbersPrefs.getString("stv_upa_uid", "");
            // No profile has ever been saved, so Home is opened. This method keeps running
            // afterwards with the empty ids.
            if(userId.equals("")){
                startActivity(new Intent(STV_UserProfile_Activity.this, STV_Home_Activity.class));
                STV_UserProfile_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        safetyPrefs = getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);
        currentUserId = numbersPrefs.getString("currentUserID", "");
        String loggedInUsername = numbersPrefs.getString("yourName", "");
        // Video records live under Z_STV_Main, keyed by video key, and follow links live under
        // Z_STV_Subscriptions, keyed by user id.
        mainRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_Main");
        subscriptionsRef = FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions");
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        nameText.setText(displayName);
        usernameText.setText("@" + username);

        // Glide reports load failures through its own callbacks. This catch only covers exceptions
        // thrown while building the request, and then shows the fakeuser drawable.
        try {
            com.bumptech.glide.Glide
                    .with(STV_UserProfile_Activity.this)
                    .load(userImageUrl)
                    .placeholder(R.drawable.fakeuser)
                    .dontTransform()
                    .into(profileImage);
        }
        catch(Exception ex){
            com.bumptech.glide.Glide
                    .with(STV_UserProfile_Activity.this)
                    .load(R.drawable.fakeuser)
                    .placeholder(R.drawable.fakeuser)
                    .dontTransform()
                    .into(profileImage);
        }

        loadSubscriberCount();

        // Sets the button's starting state from one read of the signed-in user's SubscribedTo
        // list. A child keyed by the profile's userId means the viewer already follows this user.
        subscriptionsRef.child(currentUserId).child("SubscribedTo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(userId)) {
                    followButton.setText("Unfollow");
                    followButton.setBackgroundResource(R.drawable.roundrect_edge_red);
                } else {
                    followButton.setText("Follow");
                    followButton.setBackgroundResource(R.drawable.roundrect_edge_green);
                }
            }
        });

        // Shown only when isOnline finds neither mobile nor Wi-Fi connected. The action opens the
        // system network operator settings.
        if (!isOnline()) {
            Snackbar snackbar =  Snackbar.make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    STV_UserProfile_Activity.this.startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation. The method calls setRefreshing(false) when it's finished.
                        totalLikes = 0.0;
                        totalViews = 0;
                        likesCounted.clear();
                        viewsCounted.clear();

                        loadVideos(username);

                        refreshLayout.setRefreshing(false);
                    }
                }
        );

        // The back icon and the back label do the same thing: a vibration, then Home with a fade.
        backImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        startActivity(new Intent(STV_UserProfile_Activity.this, STV_Home_Activity.class));
                        STV_UserProfile_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
        );

        backText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        startActivity(new Intent(STV_UserProfile_Activity.this, STV_Home_Activity.class));
                        STV_UserProfile_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
        );

        followButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();

                        // Each tap reads SubscribedTo again instead of trusting the button text.
                        // The toggle therefore follows the stored state, even if another device
                        // changed it.
                        subscriptionsRef.child(currentUserId).child("SubscribedTo").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.hasChild(userId)){
                                    if (dataSnapshot.hasChild(userId)) {
                                        // Unfollowing removes both sides of the link: the profile
                                        // from the viewer's SubscribedTo list, and the viewer from
                                        // the profile's SubscribedBy list.
                                        subscriptionsRef
                                                .child(currentUserId)
                                                .child("SubscribedTo")
                                                .child(userId).removeValue();

                                        subscriptionsRef
                                                .child(userId)
                                                .child("SubscribedBy")
                                                .child(currentUserId).removeValue();

                                        followButton.setText("Follow");
                                        followButton.setBackgroundResource(R.drawable.roundrect_edge_green);

                                    }
                                } else{
                                    // The stored "name" is the on-screen handle text, so it
                                    // includes the "@" prefix set in onCreate. The uid and image
                                    // identify the followed user.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("name", usernameText.getText().toString());
                                    map.put("type", "username");
                                    map.put("image", userImageUrl);
                                    map.put("uid", userId);

                                    subscriptionsRef
                                            .child(currentUserId)
                                            .child("SubscribedTo")
                                            .child(userId)
                                            .updateChildren(map);

                                    // The SubscribedBy side stores only the string "username".
                                    // loadSubscriberCount counts these children, not their values.
                                    subscriptionsRef
                                            .child(userId)
                                            .child("SubscribedBy")
                                            .child(currentUserId)
                                            .setValue("username");

                                    followButton.setText("Unfollow");
                                    followButton.setBackgroundResource(R.drawable.roundrect_edge_red);
                                }

                                // Runs as soon as the writes are issued, without waiting for them
                                // to complete.
                                loadSubscriberCount();
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, for example when returning from the player,
        // because the adapter is rebuilt then. The dedup sets must be cleared along with the
        // totals. Otherwise a video with 5 likes would already be in likesCounted, would be
        // skipped, and the total would stay at 0.
        totalLikes = 0.0;
        totalViews = 0;
        likesCounted.clear();
        viewsCounted.clear();

        loadVideos(username);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops Firebase callbacks while the screen is hidden. A fresh adapter is created in
        // onStart.
        if (videosAdapter != null) {
            videosAdapter.stopListening();
        }
    }

    /**
     * Looks up every view the activity uses and sets up the grid and the pull-to-refresh colours.
     * Videos are laid out three per row by GridLayoutManager.
     */
    public void bindViews(){
        nameText = (TextView)findViewById(R.id.name);
        usernameText = (TextView)findViewById(R.id.user_name);
        profileImage = (CircleImageView) findViewById(R.id.userimage);

        subscribersText = (TextView) findViewById(R.id.subscribersCountTxt);
        likesText = (TextView)findViewById(R.id.likesCountTxt);
        viewsText = (TextView)findViewById(R.id.viewsCountTxt);

        followButton = (Button) findViewById(R.id.followBtn);

        backImage = findViewById(R.id.imgview_back);
        backText = findViewById(R.id.txtview_back);

        loadingIndicator = findViewById(R.id.avi);

        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        videosRecycler = findViewById(R.id.FindContactsRecyclerList);

        layoutManager = new GridLayoutManager(this, 3);

        videosRecycler.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // Dark spinner background; the spinner cycles through the three colours below.
        int spinnerBackgroundColor = Color.parseColor("#121212");
        refreshLayout.setProgressBackgroundColorSchemeColor(spinnerBackgroundColor);
        int spinnerColor1 = Color.parseColor("#f1f1f1");
        int spinnerColor2 = Color.parseColor("#e70127");
        int spinnerColor3 = Color.parseColor("#fcb70b");
        refreshLayout.setColorSchemeColors(spinnerColor1, spinnerColor2, spinnerColor3);
    }

    /**
     * Checks only the mobile and Wi-Fi network types through the legacy getNetworkInfo(int) call.
     * It returns true if either is CONNECTED. Other transports, or any exception such as a null
     * ConnectivityManager, give false.
     */
    public boolean isOnline() {
        boolean isConnected = false;

        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
        } catch (Exception e){
        }

        return isConnected;
    }

    // Shows the count with a B/M/K suffix on the UI thread.
    public void setFormattedCount(final Double formattedCount, final TextView countTV, final String append) {
        // Builds one Runnable per case, capturing the formatted value, and posts it with
        // runOnUiThread. This lets worker threads started by AsyncTask.execute call it. Examples:
        // 2,500,000 gives "2.50M", 3,000 gives "3K", 1.5 is truncated to "1", and 0.4 gives "0".
        // append is added after the suffix, e.g. " Views".
        Runnable myThread;
        if (formattedCount >= 1E09) {
            // Exact multiples drop the decimals; other values use %.2f in the default locale, so
            // the separator can differ.
            if (formattedCount % 1E09 == 0) {
                final Integer count = Integer.valueOf(Double.valueOf(formattedCount / 1E09).intValue());
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "B" + append);
                    }
                };
            } else {
                final String count = String.format("%.2f", formattedCount / 1E09);
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "B" + append);
                    }
                };
            }
        } else if (formattedCount >= 1E06) {
            if (formattedCount % 1E06 == 0) {
                final Integer count = Integer.valueOf(Double.valueOf(formattedCount / 1E06).intValue());
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "M" + append);
                    }
                };
            } else {
                final String count = String.format("%.2f", (formattedCount / 1E06));
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "M" + append);
                    }
                };
            }
        } else if (formattedCount >= 1000.0) {
            if (formattedCount % 1000.0 == 0) {
                final Integer count = Integer.valueOf(Double.valueOf(formattedCount / 1000.0).intValue());
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "K" + append);
                    }
                };
            } else {
                final String count = String.format("%.2f", (formattedCount / 1000.0));
                myThread = new Runnable(){
                    @Override
                    public void run(){
                        countTV.setText(count + "K" + append);
                    }
                };
            }
        } else if (formattedCount > 1) {
            final Integer count = formattedCount.intValue();
            myThread = new Runnable(){
                @Override
                public void run(){
                    countTV.setText(count + append);
                }
            };
        } else if (formattedCount == 1) {
            final Integer count = formattedCount.intValue();
            myThread = new Runnable(){
                @Override
                public void run(){
                    countTV.setText(count + append);
                }
            };
        } else {
            final Integer count =  formattedCount.intValue();
            myThread = new Runnable(){
                @Override
                public void run(){
                    countTV.setText("0" + append);
                }
            };
        }
        runOnUiThread(myThread);
    }

    /**
     * Forces a black status bar with light icons by clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. It
     * also sets a dark navigation bar. Exceptions, for example on platforms without these window
     * calls, are swallowed.
     */
    public void setupWindow(){
        try{
            Window window = STV_UserProfile_Activity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));
        } catch (Exception e){
        }
    }

    /**
     * Shown in onCreate and hidden only from onBindViewHolder, so it stays visible until at least
     * one video cell has been bound.
     */
    public void showLoader() {
        loadingIndicator.show();
    }

    public void hideLoader(){
        loadingIndicator.hide();
    }

    /**
     * Queries Z_STV_Main for records whose "username" child equals the argument. The argument
     * shadows the username field, and both call sites pass that field. startListening starts the
     * Firebase listener that fills the grid.
     */
    public void loadVideos(String username){
        FirebaseRecyclerOptions<STV_Home_Model> options = new FirebaseRecyclerOptions.Builder<STV_Home_Model>()
                .setQuery(mainRef.orderByChild("username").equalTo(username), STV_Home_Model.class)
                .build();

        if (videosAdapter != null) {
            videosAdapter.stopListening();
        }
        videosAdapter = new FirebaseRecyclerAdapter<STV_Home_Model, VideoGridHolder>(options) {

            @Override
            protected void onBindViewHolder(final VideoGridHolder holder, int i, final STV_Home_Model model) {
                // The video's key under Z_STV_Main. It prefixes the preference keys, keys both
                // dedup sets, and is passed to the player as "videotitle".
                String usersIDs = getRef(i).getKey();
                final String videoKey = usersIDs;

                hideLoader();

                // Each model field is written to safetytv_prefs as "<key>_<field>", and four of
                // them are read back. A null field removes its key, so the read returns the ""
                // default and the empty checks below skip that part.
                safetyPrefs = getSharedPreferences("safetytv_prefs", Context.MODE_PRIVATE);
                safetyPrefs.edit().putString(videoKey + "_bitmap", model.getBitmap()).commit();
                safetyPrefs.edit().putString(videoKey + "_cmtcount", model.getCmtcount()).commit();
                safetyPrefs.edit().putString(videoKey + "_durationString", model.getDurationString()).commit();
                safetyPrefs.edit().putString(videoKey + "_likes", model.getLikes()).commit();
                safetyPrefs.edit().putString(videoKey + "_name", model.getName()).commit();
                safetyPrefs.edit().putString(videoKey + "_reports", model.getReports()).commit();
                safetyPrefs.edit().putString(videoKey + "_captiontext", model.getCaptiontext()).commit();
                safetyPrefs.edit().putString(videoKey + "_uid", model.getUid()).commit();
                safetyPrefs.edit().putString(videoKey + "_userimage", model.getUserimage()).commit();
                safetyPrefs.edit().putString(videoKey + "_username", model.getUsername()).commit();
                safetyPrefs.edit().putString(videoKey + "_videoid", model.getVideoid()).commit();
                safetyPrefs.edit().putString(videoKey + "_videourl", model.getVideourl()).commit();
                safetyPrefs.edit().putString(videoKey + "_views", model.getViews()).commit();

                String bitmap = safetyPrefs.getString(videoKey + "_bitmap", "");
                final String likesStr = safetyPrefs.getString(videoKey + "_likes", "");
                final String viewsStr = safetyPrefs.getString(videoKey + "_views", "");
                final String duration = safetyPrefs.getString(videoKey + "_durationString", "");

                Log.i("MSTVV_000", "usersIDs: " + videoKey);
                Log.i("MSTVV_00", "_likes: " + likesStr);
                Log.i("MSTVV_01", "_views: " + viewsStr);
                Log.i("MSTVV_02", "_durationString: " + duration);
                Log.i("MSTVV_03", "_bitmap: " + bitmap);

                // No stored thumbnail shows the congoshield drawable. Otherwise the string is
                // decoded as URL-safe Base64 and then as an image. decodeByteArray returns null
                // when the bytes are not a valid image.
                if(bitmap.equals("")){
                    com.bumptech.glide.Glide
                            .with(STV_UserProfile_Activity.this)
                            .load(R.drawable.congoshield)
                            .placeholder(R.drawable.congoshield)
                            .dontAnimate()
                            .into(holder.coverImage);
                }else if(!bitmap.equalsIgnoreCase("")) {
                    final byte[] imageAsBytesFromMemory = Base64.decode(bitmap, Base64.URL_SAFE);
                    final Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytesFromMemory, 0, imageAsBytesFromMemory.length);
                    Runnable setImage = new Runnable() {

                        @Override
                        public void run() {
                            com.bumptech.glide.Glide
                                    .with(STV_UserProfile_Activity.this)
                                    .load(bmp)
                                    .placeholder(R.drawable.fakeuser)
                                    .dontAnimate()
                                    .into(holder.coverImage);
                        }
                    };
                    runOnUiThread(setImage);
                }

                // Set.add returns false for a key already counted, so rebinding a cell does not
                // add its likes again. Example: videos with 1,200 and 300 likes give totalLikes
                // 1,500, shown as "1.50K".
                if(!likesStr.equals("") && likesCounted.add(videoKey)) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Double likesCount = Double.valueOf(likesStr);

                            // totalLikes is a running sum over the items bound since the last
                            // reset in onStart or onRefresh, each video counted once. The update runs on a worker thread,
                            // and setFormattedCount posts the text back to the UI thread.
                            totalLikes += likesCount;
                            setFormattedCount(totalLikes, likesText,  "");
                        }
                    };
                    AsyncTask.execute(runnable);
                }

                // The per-cell label comes from the model's views string, not from viewedby.
                // Values below 1 are clamped to 0. Values below 2 take " View", so "1" gives "1
                // View" and "0" gives "0 View".
                if(!viewsStr.equals("")) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Double viewsCount = Double.valueOf(viewsStr);

                            if (viewsCount < 1) {
                                viewsCount = 0.0;
                            }

                            setFormattedCount(viewsCount, holder.viewsCountText, viewsCount < 2 ? " View" : " Views");
                        }
                    };
                    AsyncTask.execute(runnable);
                }

                // Duration is shown only when the stored string is non-empty.
                if(!duration.equals("")){
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(duration);
                }

                // The profile-wide views total comes from the live viewedby child count of each
                // video, and a video with no viewedby node counts as 1. Example: one video with 4
                // viewers and one with none give totalViews 5. viewsCounted ensures each key is
                // added only once.
                mainRef.child(videoKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            if (dataSnapshot.hasChild("viewedby")) {
                                long totalViewed = dataSnapshot.child("viewedby").getChildrenCount();
                                if (viewsCounted.add(videoKey)) totalViews += totalViewed;

                                setFormattedCount((double) totalViews, viewsText,  "");
                            } else {
                                long totalViewed = 1;
                                if (viewsCounted.add(videoKey)) totalViews += totalViewed;

                                setFormattedCount((double) totalViews, viewsText,  "");
                            }
                        }
                    }
                });

                holder.coverImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrate();
                                // Disabled right away so repeat taps do not start the player twice
                                // before the transition. The player receives the video key and
                                // "profile" as its origin.
                                holder.coverImage.setEnabled(false);
                                Intent detailsActivity = new Intent(STV_UserProfile_Activity.this, STV_PlaySingleVideo_Activity.class);
                                detailsActivity.putExtra("videotitle", videoKey);
                                detailsActivity.putExtra("comingfrom", "profile");
                                startActivity(detailsActivity);
                                STV_UserProfile_Activity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                );
            }

            @NonNull
            @Override
            public VideoGridHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflates one grid cell without attaching it; the RecyclerView attaches it later.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_display_layout_stv_3grid, viewGroup, false);
                return new VideoGridHolder(view);
            }
        };

        videosRecycler.setAdapter(videosAdapter);

        videosAdapter.startListening();
        videosAdapter.notifyDataSetChanged();
    }

    /**
     * Holds a grid cell's cover image, duration label and per-video views label so
     * onBindViewHolder can fill them without looking views up again.
     */
    public static class VideoGridHolder extends RecyclerView.ViewHolder {

        TextView viewsCountText;
        ImageView coverImage;
        TextView durationText;

        public VideoGridHolder(View view) {
            super(view);

            viewsCountText = (TextView) view.findViewById(R.id.viewsCountTxt);
            coverImage = (ImageView) view.findViewById(R.id.coverImage);
            durationText = (TextView) view.findViewById(R.id.videoDurText);

            LinearLayout root = (LinearLayout) view.findViewById(R.id.users_display_linear_layout);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

}
