/*
 * Runs a one-to-one chat with the user named by the visit_user_id, visit_user_name and visit_image
 * extras, on Firebase Realtime Database and Storage. Messages under
 * SafetyAppMessages/<sender>/<receiver> stream into the list between onStart and onStop, and the
 * receiver's EAPPUserDatabase node drives the status line. Text goes through sendTextMessage;
 * photos, audio and video are uploaded first and their download URLs passed to sendMediaMessage,
 * which runs a SendMessageTask off the main thread. Before a text send and before any capture,
 * EAPPBlockReports/<receiver> is read once and the action stops if it holds the sender's id. The
 * "audRecON" preference carries recording state across instances.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.itangqi.waveloadingview.WaveLoadingView;

public class ChatActivity extends AppCompatActivity implements RecyclerView.OnItemTouchListener {
    /**
     * The receiver fields come from the launching intent and are passed on unchanged to the video
     * screen and to the replacement ChatActivity started after a failed recording. senderId is
     * refreshed from the "currentUserID" preference on each button press; the anonymous listeners
     * and upload callbacks read this field when they fire, so they use the latest value rather
     * than the one at creation.
     */
    private String messageReceiverId, messageReceiverName, messageReceiverImage, senderId;
    private TextView profileName, lastSeenView;
    private CircleImageView profileImage;
    private Button sendButton;
    /**
     * Six name/image pairs loaded from the autoName1..6 and autoImage1..6 preferences in onCreate.
     * They are used only when the receiver's own image is empty or "default_image": the first name
     * equal to the receiver's name selects the image with the same number.
     */
    String autoName1, autoName2, autoName3, autoName4, autoName5, autoName6;
    String autoImage1, autoImage2, autoImage3, autoImage4, autoImage5, autoImage6;
    private EditText messageInput;

    private MessagesAdapter messageAdapter;
    private RecyclerView messagesList;
    /**
     * The single list shown by messageAdapter. loadMessages clears and refills it from every
     * snapshot, and onStop clears it and notifies the adapter, so the list is empty between onStop
     * and the next load.
     */
    private final List<Messages> messages = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    DatabaseReference rootDatabase;
    /**
     * The "My_numbers" preference file: the user id, the one-time dialog flags (showEncDialog,
     * intimatePhoto, intimateVideo, intimateAudio, stored as the strings "true" and "false"), the
     * last photo file name, the video path to upload and the auto name/image pairs. The language
     * lives in a separate "Settings" file.
     */
    SharedPreferences prefs;
    String currentUserId;
    private DatabaseReference userDatabaseRef;
    private DatabaseReference blockReportsRef;
    /**
     * Held so onStop can detach them. Each button's block check overwrites its own field, so only
     * the latest check per button is removed; those checks are single-value reads that detach once
     * they fire.
     */
    ValueEventListener userStateListener, messagesListener, blockListener, sendBlockListener, videoBlockListener, cameraBlockListener, audioBlockListener, spareListener;
    WaveLoadingView waveLoading;
    ImageView backImage;

    /**
     * Request codes: 23 is the camera-capture result handled in onActivityResult; 401, 404 and 403
     * are the camera, audio and camera-plus-audio permission requests handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 23;
    private static final int REQUEST_CODE_CAMERA = 401;
    /**
     * Set by createImageFile, which also commits it to preferences; onActivityResult reads the
     * preference copy, which is still there if the activity was recreated while the camera app was
     * in front.
     */
    String imageFileName;
    private StorageReference imageStorageRef;
    private StorageReference videoStorageRef;
    private StorageReference audioStorageRef;
    private Button audioButton, cameraButton, videoButton;
    private MediaRecorder mediaRecorder;
    /**
     * Mirrors the "audRecON" boolean preference. onCreate and toggleAudioRecording read the
     * preference, not this field; onDestroy clears it, as the recording ends with the screen.
     */
    public boolean recordingActive = false;
    /**
     * Path of the recording to upload. initViews sets a fixed name, and each recording start
     * replaces it with a timestamped one; the delayed upload reads the field when its timer ends,
     * three seconds after the stop.
     */
    private String audioFilePath;
    ProgressBar audioProgress, photoProgress, videoProgress;
    private Chronometer recordingChronometer;
    /**
     * elapsedOffset is only ever 0 in this class, so startRecordingTimer counts from the moment it
     * is called; chronometerRunning is set by the first start and is not cleared here.
     */
    private long elapsedOffset;
    private boolean chronometerRunning;

    Button cancelAudioButton;
    LinearLayout stopAudioLayout;
    LinearLayout chatLayout;

    CardView loadingCard;
    LinearLayout dimBackground;
    FrameLayout audioFrame, cameraFrame, videoFrame;
    RelativeLayout rootLayout;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Passes each touch on the message list to the gesture detector, so flings are detected over
     * the list as well, and returns false so the list keeps receiving the events and scrolling
     * still works. Exceptions from the detector are swallowed.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        try{gestureDetector.onTouchEvent(e);}
        catch (Exception e1) {}
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        try{gestureDetector.onTouchEvent(e);}
        catch (Exception e1) {}
    }

    /**
     * Listener for gestureDetector, which receives touches from the message list through
     * onInterceptTouchEvent and from the activity through onTouchEvent(MotionEvent).
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the start and end x decide the action, whatever the speed or vertical travel: a
            // fling from x=100 to x=400 opens the black background screen, one from 400 to 100
            // shakes the layout, and equal x does nothing.
            if(e2.getX() > e1.getX()) {
                goToBlackBg();
            }
            else if(e1.getX() > e2.getX()) {
                shakeRootLayout();
            }
            return super.onFling(e1,e2,velocityX,velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    /**
     * Created in initViews before the list registers this activity as its item touch listener.
     */
    GestureDetectorCompat gestureDetector;

    /**
     * Checks microphone plus external-storage write and read; all three must be granted.
     * requestAudioPermissions asks for the same three in the same order that
     * onRequestPermissionsResult indexes by position.
     */
    private boolean hasAudioPermissions() {
        int permissionState1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int permissionState2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionState3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionState1 == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED && permissionState3 == PackageManager.PERMISSION_GRANTED;
    }

    private static final int REQUEST_CODE_AUDIO  = 404;

    /** Whether the system would still show its dialog for a denied permission; the team reply screen asks too. */
    static boolean canAskAgain(Activity activity, String[] permissions, int[] grantResults) {
        // Stops at the shorter array, so an interrupted request that returns empty arrays yields
        // false and the caller does not ask again. For results of granted then
        // denied-with-rationale, this returns true at index 1.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                return true;
        }
        return false;
    }

    /**
     * The camera-plus-storage set for photos; requestCameraPermissions asks for it in this order.
     */
    private boolean hasCameraPermissions() {
        int permissionState1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionState2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionState3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionState1 == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED && permissionState3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The video set: camera, microphone and both storage permissions, in the order
     * requestCameraAudioPermissions uses and the REQUEST_CODE_CAMERA2 branch reads.
     */
    private boolean hasCameraAndAudioPermissions() {
        int permissionState1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionState2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int permissionState3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionState4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionState1 == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED && permissionState3 == PackageManager.PERMISSION_GRANTED && permissionState4 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the photo target in the external storage root, named EP_DIR_PREFIX + the local time
     * as yyyyMMdd_HHmmss + "_photo.jpg"; a shot at 09:30:05 gets a name containing 093005. Only
     * the File object is made here; the camera app writes the file.
     */
    private File createImageFile() throws IOException {


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        imageFileName = EP_DIR_PREFIX + timeStamp + "_" + "photo.jpg";

        // commit writes synchronously, so the name is stored before dispatchTakePictureIntent
        // launches the camera; the photo upload in onActivityResult rebuilds the path from this
        // stored name.
        prefs.edit().putString("imageFileName", imageFileName).commit();

        String root = getExternalStorageDir().getPath();

        File image = new File(root + File.separator + imageFileName);

        String storedImage = "file:" + image.getAbsolutePath();


        return image;
    }

    private File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    private static final String EP_DIR_PREFIX = "EP_";



    /**
     * The user's answer arrives later in onRequestPermissionsResult under REQUEST_CODE_AUDIO,
     * which resumes the audio flow only when all three are granted.
     */
    private void requestAudioPermissions() {

        String[] PERMISSIONS_REQUEST = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_AUDIO);
    }

    /**
     * Answered under REQUEST_CODE_CAMERA, which launches the camera once all three are granted.
     */
    private void requestCameraPermissions() {

        String[] PERMISSIONS_REQUEST = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_CAMERA);
    }

    private static final int REQUEST_CODE_CAMERA2  = 403;
    /**
     * Answered under REQUEST_CODE_CAMERA2, which opens the video screen once all four are granted.
     */
    private void requestCameraAudioPermissions() {

        String[] PERMISSIONS_REQUEST = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_CAMERA2);
    }


    public void onChatPaused() {


    }



    /**
     * Order matters here: the saved language is applied before setContentView so inflated text
     * uses it, and initViews binds every view before uploadVideo or the profile lookup touch them.
     * loadLastSeen starts inside initViews, before the extras are copied below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        applyLanguageSetting();

        setStatusBarStyle();

        setContentView(R.layout.activity_chat);


        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);

        initViews();


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Keeps the screen on and lets this screen turn the display on and show above, or dismiss,
        // the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        try{
            // A missing extra throws here; the empty catch swallows it, leaving this and the later
            // receiver fields null and skipping the video upload.
            messageReceiverId = getIntent().getExtras().get("visit_user_id").toString();
            messageReceiverName = getIntent().getExtras().get("visit_user_name").toString();
            messageReceiverImage = getIntent().getExtras().get("visit_image").toString();
            String uploadVideoIntent = getIntent().getStringExtra("uploadVideoIntent");

            // On first creation only, any non-empty "uploadVideoIntent" extra starts uploadVideo,
            // which sends the file whose path is stored under "videoPathString".
            if(savedInstanceState == null && !(uploadVideoIntent == null || uploadVideoIntent.equals(""))) {


                uploadVideo();

            }

        }catch(Exception e)
        {

        }



        // showEncryptionDialog commits "showEncDialog" as "true" before showing, so the notice
        // appears on the first chat opened and not again while that preference is kept.
        if (prefs.getString("showEncDialog", "false").equals("false")) {

            showEncryptionDialog();

        }

        profileName.setText(messageReceiverName);

        try{Log.i("IMAGECHECK_0","messageReceiverImage: " + messageReceiverImage);

            // A usable image string goes straight to Glide. An empty or "default_image" value
            // falls back to the auto pairs matched by receiver name, or, with no name, to Picasso
            // with the placeholder. Any exception in this block lands in the catch, which makes
            // the same request through Glide.
            if(messageReceiverImage == null || messageReceiverImage.equals("") || messageReceiverImage.equals("default_image"))
            {
                Log.i("IMAGECHECK_0","messageReceiverName: " + messageReceiverName);

                if(messageReceiverName == null || messageReceiverName.equals(""))
                {
                    RequestCreator requestCreator = Picasso.get().load(messageReceiverImage);
                    requestCreator.placeholder(R.drawable.fakeuser);
                    requestCreator.into(profileImage);
                }
                else{

                    autoName1 = prefs.getString("autoName1", "");
                    autoName2 = prefs.getString("autoName2", "");
                    autoName3 = prefs.getString("autoName3", "");
                    autoName4 = prefs.getString("autoName4", "");
                    autoName5 = prefs.getString("autoName5", "");
                    autoName6 = prefs.getString("autoName6", "");

                    autoImage1 = prefs.getString("autoImage1", "");
                    autoImage2 = prefs.getString("autoImage2", "");
                    autoImage3 = prefs.getString("autoImage3", "");
                    autoImage4 = prefs.getString("autoImage4", "");
                    autoImage5 = prefs.getString("autoImage5", "");
                    autoImage6 = prefs.getString("autoImage6", "");

                    Log.i("IMAGECHECK_0","autoName1: " + autoName1);
                    Log.i("IMAGECHECK_0","autoName2: " + autoName2);
                    Log.i("IMAGECHECK_0","autoName3: " + autoName3);
                    Log.i("IMAGECHECK_0","autoName4: " + autoName4);
                    Log.i("IMAGECHECK_0","autoName5: " + autoName5);
                    Log.i("IMAGECHECK_0","autoName6: " + autoName6);

                    // The first equal name among the six wins. Empty stored names cannot match,
                    // because this branch only runs with a non-empty receiver name; if none match,
                    // no image is requested and the view keeps its layout image.
                    if(messageReceiverName.equals(autoName1))
                    {
                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage1)
                                .placeholder(R.drawable.fakeuser);
                        // dontTransform stops Glide from applying its default transformation,
                        // leaving the circular view to do the cropping.
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }
                    else if(messageReceiverName.equals(autoName2))
                    {
                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage2)
                                .placeholder(R.drawable.fakeuser);
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }
                    else if(messageReceiverName.equals(autoName3))
                    {
                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage3)
                                .placeholder(R.drawable.fakeuser);
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }
                    else if(messageReceiverName.equals(autoName4))
                    {
                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage4)
                                .placeholder(R.drawable.fakeuser);
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }
                    else if(messageReceiverName.equals(autoName5)){
                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage5)
                                .placeholder(R.drawable.fakeuser);
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }
                    else if(messageReceiverName.equals(autoName6)){

                        RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                                .load(autoImage6)
                                .placeholder(R.drawable.fakeuser);
                        imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                        imageBuilder2.into(profileImage);
                    }

                }

            }
            else{
                RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                        .load(messageReceiverImage)
                        .placeholder(R.drawable.fakeuser);
                imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
                imageBuilder2.into(profileImage);
            }



        }
        catch(Exception e){
            RequestBuilder imageBuilder2 = (RequestBuilder) Glide.with(this)
                    .load(messageReceiverImage)
                    .placeholder(R.drawable.fakeuser);
            imageBuilder2 = (RequestBuilder) imageBuilder2.dontTransform();
            imageBuilder2.into(profileImage);
        }

        String currentUserID = prefs.getString("currentUserID", "");

        String autoSave = prefs.getString("autoSave", "");
        String autoSave1 = prefs.getString("autoSave1", "");
        String autoSave2 = prefs.getString("autoSave2", "");
        String autoSave3 = prefs.getString("autoSave3", "");
        String autoSave4 = prefs.getString("autoSave4", "");
        String autoSave5 = prefs.getString("autoSave5", "");


        waveLoading = (WaveLoadingView) findViewById(R.id.mWaveLoadingView);

        waveLoading.setVisibility(View.INVISIBLE);

        // Clicks and Firebase callbacks arrive on the main thread only after onCreate returns, so
        // every listener attached in this method already sees this value when it fires.
        senderId = prefs.getString("currentUserID", "");

        rootDatabase = FirebaseDatabase.getInstance().getReference();

        userDatabaseRef = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");

        FirebaseDatabase.getInstance().getReference().child("EAPPSpamReports");

        // The buttons read EAPPBlockReports/<receiverId> once per press and stop if it has a child
        // named by senderId.
        blockReportsRef = FirebaseDatabase.getInstance().getReference().child("EAPPBlockReports");



        // Only a warning: loading and sending still go ahead offline. The action opens the system
        // wireless settings.
        if (!isNetworkConnected()) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });


            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show(); }



        // loadMessages removes its previous listener before adding the new one, so repeated pulls
        // do not stack listeners. The spinner is stopped right away rather than when data arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadMessages();

                swipeRefresh.setRefreshing(false);

            }
        });

        // Saves the open time and opens Activity_OneView_BlackBg without finishing this activity,
        // so this chat stays on the back stack beneath it.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                onChatPaused();

                updateMsgOpenTime();

                Intent intent = new Intent(ChatActivity.this, Activity_OneView_BlackBg.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

            }
        });



        // Cancel throws the recording away: the flag and preference are cleared and the input row
        // restored before the recorder is stopped, no upload starts, and the file at audioFilePath
        // stays on storage.
        cancelAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                // Both the field and the shared preference are cleared, so a later instance does
                // not restore the recording bar in onCreate.
                recordingActive = false;
                Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);

                messageInput.setEnabled(true);
                cameraButton.setEnabled(true);
                videoButton.setEnabled(true);

                stopAudioLayout.setVisibility(View.INVISIBLE);

                messageInput.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.VISIBLE);
                audioFrame.setVisibility(View.VISIBLE);
                cameraFrame.setVisibility(View.VISIBLE);


                resetRecordingTimer();

                // stop throws a RuntimeException when no valid audio was captured, and a null
                // recorder throws too; either way the catch only hides the audio progress bar, and
                // the button keeps its recording image.
                try{
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;

                audioButton.setBackgroundResource(R.drawable.zaudio);}
                catch(Exception e1){
                    audioProgress.setVisibility(View.INVISIBLE);
                }



            }
        });



         // While recording, this button is the stop-and-send control: it stops the recorder and
         // uploads audioFilePath three seconds later. Otherwise it sends the typed text after the
         // block check.
         sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                // Uses the field, whereas toggleAudioRecording consults the "audRecON" preference;
                // onCreate copies the preference into the field, so the two agree after a restart.
                if(recordingActive) {
                    stopAudioLayout.setVisibility(View.INVISIBLE);

                    messageInput.setVisibility(View.VISIBLE);
                    videoFrame.setVisibility(View.VISIBLE);
                    audioFrame.setVisibility(View.VISIBLE);
                    cameraFrame.setVisibility(View.VISIBLE);

                    resetRecordingTimer();

                    recordingActive = false;

                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);

                     try{
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;

                        stopAudioLayout.setVisibility(View.INVISIBLE);

                        messageInput.setVisibility(View.VISIBLE);
                        videoFrame.setVisibility(View.VISIBLE);
                        audioFrame.setVisibility(View.VISIBLE);
                        cameraFrame.setVisibility(View.VISIBLE);


                        resetRecordingTimer();

                         audioButton.setBackgroundResource(R.drawable.zaudio);}
                    catch(Exception e1){

                        stopAudioLayout.setVisibility(View.INVISIBLE);

                        messageInput.setVisibility(View.VISIBLE);
                        videoFrame.setVisibility(View.VISIBLE);
                        audioFrame.setVisibility(View.VISIBLE);
                        cameraFrame.setVisibility(View.VISIBLE);


                        resetRecordingTimer();

                        audioProgress.setVisibility(View.INVISIBLE);
                    }

                    messageInput.setEnabled(true);
                    cameraButton.setEnabled(true);
                    videoButton.setEnabled(true);


                    // Stays visible until the upload and the message send succeed, or until the
                    // upload fails.
                    audioProgress.setVisibility(View.VISIBLE);

                    showToast("Sending Audio", 1000);
                    // The upload starts three seconds after the stop, with ticks ignored. The
                    // timer was created on the main thread, so onFinish runs there and only hands
                    // the upload to AsyncTask's shared executor.
                    CountDownTimer checkTFR = new CountDownTimer(3000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The id is read again when the timer ends; with no stored id nothing
                            // is uploaded.
                            currentUserId = prefs.getString("currentUserID", "");

                            if(!(currentUserId == null || currentUserId.equals(""))) {


                                try {
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("audio/*");

                                            String audioPath = audioFilePath;
                                            Uri audioUri = Uri.fromFile(new File(audioPath));



                                            // The object name is senderId + "_" + MMMddyyyy + "_"
                                            // + hhmma + "_" + epoch milliseconds + ".mp3", so two
                                            // recordings in the same minute get distinct names.
                                            // Month names and the AM/PM marker follow the default
                                            // locale that setLocale sets.
                                            Calendar calendar = Calendar.getInstance();
                                            SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
                                            String saveCurrentDate = currentDate.format(calendar.getTime());

                                            SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
                                            String saveCurrentTime = currentTime.format(calendar.getTime());

                                            final StorageReference imageReference = audioStorageRef.child
                                                    (senderId + "_" + saveCurrentDate + "_" + saveCurrentTime + "_" + System.currentTimeMillis() + ".mp3");

                                            // For a failed upload both the failure and the
                                            // complete listener fire; the failure listener hides
                                            // the bar and reports, and the complete listener acts
                                            // only on success.
                                            UploadTask uploadTask = imageReference.putFile(audioUri);

                                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    audioProgress.setVisibility(View.INVISIBLE);
                                                    showToast("Audio not sent", 1000);
                                                }
                                            });

                                            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                                    // Percentage of bytes sent, for example 250,000 of
                                                    // 1,000,000 bytes gives 25.0; it is only printed to
                                                    // standard output.
                                                    double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                                            / taskSnapshot.getTotalByteCount();
                                                    System.out.println("Upload is " + progress + "% done");
                                                }
                                            });

                                            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                                                    if (task.isSuccessful()) {
                                                        // The message stores the download URL as its text
                                                        // with type "audio"; the bar is hidden once the
                                                        // message write has been handed to sendMediaMessage,
                                                        // not when that write completes.
                                                        imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(Uri imageDownloadUri) {
                                                                String sdownload_url = imageDownloadUri.toString();
                                                                sendMediaMessage(senderId, messageReceiverId, sdownload_url, "audio");

                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        audioProgress.setVisibility(View.INVISIBLE);
                                                                        showToast("Audio sent", 1000);

                                                                    }
                                                                });

                                                            }
                                                        });

                                                    }

                                                    else
                                                    {
                                                        String errorString = task.getException().toString();


                                                    }
                                                }
                                            });

                                        }
                                    });


                                } catch (Exception e) {
                                    // If scheduling the upload throws, the error text is written
                                    // under SAPP_Exceptions, nested under the user id when one is
                                    // known, in a child named restclass-removeAlarmManager; each
                                    // new error overwrites the previous one.
                                    try {

                                        currentUserId = prefs.getString("currentUserID", "");

                                        if(!(currentUserId == null || currentUserId.equals("")))
                                            rootDatabase.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager").setValue(e.toString());
                                        else
                                            rootDatabase.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                                    } catch (Exception e1) {

                                    }

                                }

                            }
                        }
                    }.start();

                    }
                else{

                    // The open time is saved before the block check. sendTextMessage runs only
                    // when EAPPBlockReports/<receiverId> lacks a senderId child; a cancelled read
                    // sends nothing and shows no message.
                    updateMsgOpenTime();

                    senderId = prefs.getString("currentUserID", "");

                    Query checkBlock = blockReportsRef.child(messageReceiverId);
                    ValueEventListener go2 = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if (!snapshot.hasChild(senderId)) {

                                sendTextMessage();

                            }
                        }

                        @Override

                        public void onCancelled(DatabaseError databaseError) {

                        }
                    };
                    // A single-value listener detaches after its one callback; the field is kept
                    // so onStop can remove it if the read has not come back yet.
                    checkBlock.addListenerForSingleValueEvent(go2);
                    sendBlockListener = go2;

                }


            }
         });

        // Video follows the same block check; the first use shows the one-time video notice, whose
        // OK stores "intimateVideo" as "true" and calls vcapture, and later uses call vcapture
        // directly.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                updateMsgOpenTime();

                senderId = prefs.getString("currentUserID", "");

                Query checkBlock = blockReportsRef.child(messageReceiverId);
                ValueEventListener go2 = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (!snapshot.hasChild(senderId)) {

                            if (prefs.getString("intimateVideo", "false").equals("false")) {

                                showInitmatationVideo(v);
                            } else {

                                vcapture(v);
                            }

                        }
                    }

                    @Override

                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                checkBlock.addListenerForSingleValueEvent(go2);
                videoBlockListener = go2;

            }
        });

        // Photo follows the same pattern with "intimatePhoto", showInitmatationPhoto and capture.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateMsgOpenTime();

                senderId = prefs.getString("currentUserID", "");

                Query checkBlock = blockReportsRef.child(messageReceiverId);
                ValueEventListener go2 = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (!snapshot.hasChild(senderId)) {

                            if (prefs.getString("intimatePhoto", "false").equals("false")) {

                                showInitmatationPhoto(v);

                            } else {
                                capture(v);
                            }

                        }
                    }

                    @Override

                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                checkBlock.addListenerForSingleValueEvent(go2);
                cameraBlockListener = go2;

            }
        });




        // Restores the recording layout when the preference says a recording is active, for
        // example when the process ended mid-recording without onDestroy clearing it.
        recordingActive = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "audRecON", Boolean.FALSE);

        if(recordingActive) {

            audioButton.setBackgroundResource(R.drawable.zaudioon);

            stopAudioLayout.setVisibility(View.VISIBLE);

            messageInput.setVisibility(View.INVISIBLE);
            videoFrame.setVisibility(View.INVISIBLE);
            audioFrame.setVisibility(View.INVISIBLE);
            cameraFrame.setVisibility(View.INVISIBLE);
        }

        // Audio: after the block check, API 23 and up verify the three audio permissions at tap
        // time; a missing one pauses the flow until onRequestPermissionsResult resumes it. Older
        // versions grant permissions at install, so that check is skipped.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                senderId = prefs.getString("currentUserID", "");

                updateMsgOpenTime();

                Query checkBlock = blockReportsRef.child(messageReceiverId);
                ValueEventListener go2 = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (!snapshot.hasChild(senderId)) {


                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (!hasAudioPermissions()) {
                                    requestAudioPermissions();  //Wait for the user to grant or deny the permission

                                } else {
                                    // The first use shows the audio notice, whose OK records
                                    // "intimateAudio" and starts recording; later taps toggle
                                    // recording directly.
                                    if (prefs.getString("intimateAudio", "false").equals("false")) {
                                        showAudioBroadcastDialog();
                                    } else {
                                        toggleAudioRecording();
                                    }

                                }

                            } else {
                                if (prefs.getString("intimateAudio", "false").equals("false")) {
                                    showAudioBroadcastDialog();
                                } else {
                                    toggleAudioRecording();
                                }                                    }




                        }
                    }

                    @Override

                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                checkBlock.addListenerForSingleValueEvent(go2);
                audioBlockListener = go2;





            }
        });

        senderId = prefs.getString("currentUserID", "");


    }

    /**
     * ViewPropertyAnimator starts on the next frame without start(). CycleInterpolator(7) maps
     * progress t to sin(2π·7·t), so the layout swings up to 20 px each way seven times and
     * finishes at 0, ready to shake again.
     */
    public void shakeRootLayout() {

        rootLayout.animate().translationX(20).setInterpolator(new CycleInterpolator(7));

    }

    /**
     * Grant results are checked by index, in the order of the matching request array. A denial
     * re-issues the same request with the same code while the system can still ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The camera opens only when all three results are granted. A denial the system
                // will no longer ask about ends here with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else if (canAskAgain(this, permissions, grantResults)) {
                    String [] PERMISSIONS_REQUEST = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_CAMERA);
                }




            break;

            case 402:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) && canAskAgain(this, permissions, grantResults)) {

                    String [] PERMISSIONS_REQUEST = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, 402);
                }

                break;

            // After a grant the audio flow resumes where the tap left it: the one-time notice if
            // "intimateAudio" is still "false", otherwise recording starts or stops.
            case REQUEST_CODE_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    if (prefs.getString("intimateAudio", "false").equals("false")) {

                        showAudioBroadcastDialog();

                    } else {
                        toggleAudioRecording();

                    }

                } else if (canAskAgain(this, permissions, grantResults)) {

                    String [] PERMISSIONS_REQUEST = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_AUDIO);
                }

                break;

            // The video screen opens only when all four results are granted; otherwise the same
            // four are asked again while the system allows it.
            case REQUEST_CODE_CAMERA2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    openVideoActivity();

                } else if (canAskAgain(this, permissions, grantResults)) {

                    String [] PERMISSIONS_REQUEST = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUEST, REQUEST_CODE_CAMERA2);
                }

                break;

        }
    }

    /**
     * Launches the camera app to write a full-size photo into the file from createImageFile. With
     * no app able to handle the capture intent, or when the file cannot be prepared, nothing
     * happens apart from a log line.
     */
    public void dispatchTakePictureIntent() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;

            try {

                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.i("ContentValues", "IOException");
            }
            if (photoFile != null) {


                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE);

            }
        }
    }

    private static final int REQUEST_CODE_CAMERA_ACTIVITY  = 1000;

    /**
     * Hands the receiver's id, name and image to VideoActivityChatActivity under the same extra
     * keys this screen reads, and starts it without asking for a result.
     */
    public void openVideoActivity() {

        Intent intent = new Intent(ChatActivity.this, VideoActivityChatActivity.class);
        intent.putExtra("visit_user_id", messageReceiverId);
        intent.putExtra("visit_user_name", messageReceiverName);
        intent.putExtra("visit_image", messageReceiverImage);
        startActivity(intent);

    }

    /**
     * API 23 and up need runtime permissions; if any is missing, the launch waits for the
     * REQUEST_CODE_CAMERA answer.
     */
    public void capture(View view) {


        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            if(!hasCameraPermissions())
                requestCameraPermissions();  //Wait for the user to grant or deny the permission
            else
                dispatchTakePictureIntent();
        }
        else{
            dispatchTakePictureIntent();  }

    }

    /**
     * Same as capture for video, with the four-permission check and the REQUEST_CODE_CAMERA2
     * answer.
     */
    public void vcapture(View view) {

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            if(!hasCameraAndAudioPermissions())
                requestCameraAudioPermissions();  //Wait for the user to grant or deny the permission
            else
                openVideoActivity();
        }
        else{
            openVideoActivity();
        }

    }

    /**
     * Reads "My_Lang" from the separate "Settings" file, defaulting to "en", and applies it;
     * setLocale writes the same value back.
     */
    public void applyLanguageSetting()
    {

        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "en"); //Loading saved language

        setLocale(language);
    }

    /**
     * super finishes this activity first; the open time is then saved and Activity_OneView_BlackBg
     * started with a fade, so back leaves the chat for that screen.
     */
    @Override
    public void onBackPressed() {

    super.onBackPressed();

    updateMsgOpenTime();

    Intent intent = new Intent(ChatActivity.this, Activity_OneView_BlackBg.class);
    startActivity(intent);
    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

}

    /**
     * Records that this user has the conversation open or was just in it:
     * EAPPUserDatabase/<user>/MsgOpenTime/<receiver> gets timemillis and senttime as the same
     * epoch milliseconds plus local time and date strings. updateChildren leaves other fields
     * there untouched. It runs on the back arrow, the back key, onStop and each send.
     */
    public void updateMsgOpenTime()
    {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Calendar calForDate = Calendar.getInstance();
                SimpleDateFormat currentDate = new SimpleDateFormat("MM/dd/yy");
                String saveCurrentDate = currentDate.format(calForDate.getTime());

                SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                String saveCurrentTime = currentTime.format(calForDate.getTime());

                // At 14:05 this stores time "14:05" beside the millisecond value; date uses the
                // two-digit-year MM/dd/yy form.
                String saveCurrentDateTime = String.valueOf(System.currentTimeMillis());

                Map msgOpenUserMap = new HashMap();
                msgOpenUserMap.put("timemillis", saveCurrentDateTime);
                msgOpenUserMap.put("time", saveCurrentTime);
                msgOpenUserMap.put("date", saveCurrentDate);

                msgOpenUserMap.put("senttime", saveCurrentDateTime);
                msgOpenUserMap.put("touid", messageReceiverId);

                currentUserId = prefs.getString("currentUserID","");

                Log.i("MSG__0",currentUserId);

                Log.i("MSG__1",messageReceiverId);

                rootDatabase.child("EAPPUserDatabase").child(currentUserId).child("MsgOpenTime").child(messageReceiverId).updateChildren(msgOpenUserMap)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                                if (task.isSuccessful()) {

                                    return;

                                }
                            }
                        });


            }
        });

    }

    /**
     * Sets the process-wide default locale, which every SimpleDateFormat here uses since none is
     * given a locale, and updates the base context's resource configuration so later resource
     * lookups use the language. The choice is then saved to "Settings".
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        android.content.SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("My_Lang", lang);
        editor.apply();



    }







    /**
     * Pairs with onStop: each start attaches a fresh messages listener and reloads the list that
     * onStop emptied.
     */
    @Override
    protected void onStart() {
        super.onStart();

        loadMessages();


    }

    /**
     * Reached by a left-to-right fling; like the back arrow, it leaves this activity running
     * underneath.
     */
    public void goToBlackBg()
    {
        Intent intent = new Intent(ChatActivity.this, Activity_OneView_BlackBg.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    /**
     * Saves the open time, empties the list, and detaches the listeners the screen holds. The
     * messages path needs senderId and messageReceiverId; a failure while removing that listener
     * is swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();

        updateMsgOpenTime();


        // Notifying right after the clear keeps the adapter in step with the emptied list.
        messages.clear();
        messageAdapter.notifyDataSetChanged();


        try{

            if(messagesListener!=null)
                rootDatabase.child("SafetyAppMessages").child(senderId).child(messageReceiverId).removeEventListener(messagesListener);}
        catch(Exception e){

        }



        if(userDatabaseRef!=null && userStateListener!=null)
            userDatabaseRef.removeEventListener(userStateListener);

        if(blockReportsRef!=null && blockListener!=null)
            blockReportsRef.removeEventListener(blockListener);

        if(blockReportsRef!=null && sendBlockListener!=null)
            blockReportsRef.child(messageReceiverId).removeEventListener(sendBlockListener);

        if(blockReportsRef!=null && videoBlockListener!=null)
            blockReportsRef.child(messageReceiverId).removeEventListener(videoBlockListener);

        if(blockReportsRef!=null && cameraBlockListener!=null)
            blockReportsRef.child(messageReceiverId).removeEventListener(cameraBlockListener);

        if(blockReportsRef!=null && audioBlockListener!=null)
            blockReportsRef.child(messageReceiverId).removeEventListener(audioBlockListener);

        if(blockReportsRef!=null && spareListener!=null)
            blockReportsRef.removeEventListener(spareListener);


    }

    /**
     * A recording cannot outlive this screen: it is dropped as Cancel drops it and the recorder is
     * released, so the next instance starts with the input row instead of a recorder it never held.
     */
    @Override
    protected void onDestroy() {
        if(recordingActive)
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);
        if(mediaRecorder!=null) {
            // The recorder initViews configures is never started, so stop throws here for it or
            // for an unfinished recording; release still runs after the catch.
            try{mediaRecorder.stop();}
            catch(Exception e1){}
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * Touches that the activity's views leave unhandled also reach the detector, so flings work
     * outside the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{gestureDetector.onTouchEvent(event);}
        catch (Exception e1) {}

        return super.onTouchEvent(event);
    }

    /**
     * The "audRecON" preference, not the field, decides between start and stop. Starting records
     * to a new file and swaps the input row for the recording bar; stopping restores the row and
     * uploads the file three seconds later.
     */
    public void toggleAudioRecording()
    {
        recordingActive = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "audRecON", Boolean.FALSE);

        if(!recordingActive){ //start recording


            // The flag and preference are set before the recorder starts; the catch below clears
            // both again if setup fails.
            recordingActive = true;

            Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", true);

            try {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // Each recording gets its own file in the external storage root, for example
                // recording_12345.mp3 for a clock reading of 12345 ms. The output is 3GP with AAC,
                // set below.
                audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording_" + timeStamp + ".mp3";
                mediaRecorder = new MediaRecorder();
                // MediaRecorder needs this order: source, format, encoder, output file, prepare,
                // start. An out-of-order call throws IllegalStateException and a failed prepare
                // throws IOException, both caught below.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(audioFilePath);
                mediaRecorder.prepare();

                mediaRecorder.start();

                audioButton.setBackgroundResource(R.drawable.zaudioon);

                stopAudioLayout.setVisibility(View.VISIBLE);

                messageInput.setVisibility(View.INVISIBLE);
                videoFrame.setVisibility(View.INVISIBLE);
                audioFrame.setVisibility(View.INVISIBLE);
                cameraFrame.setVisibility(View.INVISIBLE);


                recordingChronometer.setFormat("%s");
                // Setting the base to now makes the display start at 00:00.
                recordingChronometer.setBase(SystemClock.elapsedRealtime());
                startRecordingTimer();

                recordingChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                    public void onChronometerTick(Chronometer arg0) {
                        // Once ten seconds have elapsed since the base, the base is moved to now,
                        // so the display restarts near zero about every ten seconds; this only
                        // changes the shown time and does not stop the recording.
                        if (SystemClock.elapsedRealtime() - arg0.getBase() >= 10000) {
                            arg0.setBase(SystemClock.elapsedRealtime());
                        }
                    }
                });






            } catch (IllegalStateException | IOException | NullPointerException ise) {

                // On failure the flag, layout, timer and preference are reset, and a new
                // ChatActivity is started for the same receiver with the same three extras; this
                // instance is not finished, so it stays below the new one.
                recordingActive = false;

                stopAudioLayout.setVisibility(View.INVISIBLE);

                messageInput.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.VISIBLE);
                audioFrame.setVisibility(View.VISIBLE);
                cameraFrame.setVisibility(View.VISIBLE);


                resetRecordingTimer();



                Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);

                startActivity(new Intent(ChatActivity.this, ChatActivity.class).putExtra("visit_user_id", messageReceiverId).putExtra("visit_user_name", messageReceiverName).putExtra("visit_image", messageReceiverImage));

            }

        }//end start recording
        else{ //stop recording

            // The stop path clears the flag and preference first; the layout is restored whether
            // stop succeeds or throws, and the upload below runs in both cases.
            recordingActive = false;

            Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);

            try{
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;

                stopAudioLayout.setVisibility(View.INVISIBLE);

                messageInput.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.VISIBLE);
                audioFrame.setVisibility(View.VISIBLE);
                cameraFrame.setVisibility(View.VISIBLE);


                resetRecordingTimer();


                audioButton.setBackgroundResource(R.drawable.zaudio);}
            catch(Exception e1){

                stopAudioLayout.setVisibility(View.INVISIBLE);

                messageInput.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.VISIBLE);
                audioFrame.setVisibility(View.VISIBLE);
                cameraFrame.setVisibility(View.VISIBLE);


                resetRecordingTimer();


                audioProgress.setVisibility(View.INVISIBLE);
            }

            messageInput.setEnabled(true);
            cameraButton.setEnabled(true);
            videoButton.setEnabled(true);


            audioProgress.setVisibility(View.VISIBLE);

            showToast("Sending audio", 1000);
            // Same delayed upload as the send button's recording branch: three seconds, then an
            // object named senderId_MMMddyyyy_hhmma_<millis>.mp3 under the audio root and a
            // message of type "audio".
            CountDownTimer checkTFR = new CountDownTimer(3000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {


                    currentUserId = prefs.getString("currentUserID", "");



                    if(!(currentUserId == null || currentUserId.equals(""))) {

                        try {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("audio/*");

                                    String audioPath = audioFilePath;
                                    Uri audioUri = Uri.fromFile(new File(audioPath));



                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
                                    String saveCurrentDate = currentDate.format(calendar.getTime());

                                    SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
                                    String saveCurrentTime = currentTime.format(calendar.getTime());

                                    final StorageReference imageReference = audioStorageRef.child
                                            (senderId + "_" + saveCurrentDate + "_" + saveCurrentTime + "_" + System.currentTimeMillis() + ".mp3");

                                    UploadTask uploadTask = imageReference.putFile(audioUri);

                                    uploadTask.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            audioProgress.setVisibility(View.INVISIBLE);
                                            showToast("Audio not sent", 1000);
                                        }
                                    });

                                    uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                            double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                                    / taskSnapshot.getTotalByteCount();
                                            System.out.println("Upload is " + progress + "% done");
                                        }
                                    });

                                    uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                                            if (task.isSuccessful()) {
                                                imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(Uri imageDownloadUri) {
                                                        String sdownload_url = imageDownloadUri.toString();
                                                        sendMediaMessage(senderId, messageReceiverId, sdownload_url, "audio");

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                audioProgress.setVisibility(View.INVISIBLE);
                                                                showToast("Audio sent", 1000);


                                                            }
                                                        });





                                                    }
                                                });

                                            }

                                            else
                                            {
                                                String errorString = task.getException().toString();


                                            }
                                        }
                                    });

                                }
                            });


                        } catch (Exception e) {
                            try {

                                currentUserId = prefs.getString("currentUserID", "");

                                if(!(currentUserId == null || currentUserId.equals("")))
                                    rootDatabase.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager").setValue(e.toString());
                                else
                                    rootDatabase.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                            } catch (Exception e1) {

                            }

                        }

                    }
                }
            }.start();



        }//end stop recording

    }

    /**
     * Starts the chronometer only on the first call in this activity; later recordings rely on
     * resetRecordingTimer moving the base of the chronometer that is still running.
     */
    public void startRecordingTimer() {
        if (!chronometerRunning) {
            recordingChronometer.setBase(SystemClock.elapsedRealtime() - elapsedOffset);
            recordingChronometer.start();
            chronometerRunning = true;
        }
    }

    /**
     * Moving the base to now makes the chronometer show 00:00 again; it keeps running, and
     * elapsedOffset returns to 0.
     */
    public void resetRecordingTimer(){
        recordingChronometer.setBase(SystemClock.elapsedRealtime());
        elapsedOffset=0;
    }

    /**
     * Writes one node at EAPPChatNotifications/<to>/<key>, keyed by the message's push key so each
     * message gets one notification entry. type is always "normal"; msgType carries "text",
     * "audio", "image" or "video", and msgBody the text or a label for media.
     */
    public void sendChatNotification(String from_user_id, String to_user_id, String newkey, String chatNotifType, String otherTitle, String chatNotifText, String chatNotifTime, String chatNotifDate) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> chatNotificationMap = new HashMap<>();
                chatNotificationMap.put("from", from_user_id);
                chatNotificationMap.put("type", "normal");
                chatNotificationMap.put("msgType", chatNotifType);
                chatNotificationMap.put("msgTitle", otherTitle);
                chatNotificationMap.put("msgBody", chatNotifText);
                chatNotificationMap.put("timeStr", chatNotifTime);
                chatNotificationMap.put("dateStr", chatNotifDate);





                // setValue replaces the whole node; its result is not observed.
                FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(to_user_id).child(newkey).setValue(chatNotificationMap);

            }
        });
    }

    /**
     * Three request codes: the photo capture starts a delayed upload, 9867 forwards the returned
     * image Uri, and REQUEST_CODE_CAMERA_ACTIVITY reads a "result" extra. A cancelled capture, or
     * any other result code, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {

            try{

                photoProgress.setVisibility(View.VISIBLE);



                showToast("Sending Photo", 1000);
                // Photo upload: after three seconds, if a user id is stored, the file named in
                // preferences is uploaded and sent as an "image" message.
                CountDownTimer checkTFR = new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        currentUserId = prefs.getString("currentUserID", "");



                        if(!(currentUserId == null || currentUserId.equals(""))) {

                            try {
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("image/*");
                                        // The name comes from the preference createImageFile
                                        // committed; the path rebuilt here from the external
                                        // storage root matches the one the camera was given.
                                        imageFileName = prefs.getString("imageFileName", "");


                                        Log.i("imageFileName",imageFileName);

                                        String imageUrl = Environment.getExternalStorageDirectory() + "/" + imageFileName;


                                        Log.i("imageFileName1",imageUrl);

                                        File imageFile = new File(imageUrl);



                                        Uri imageUri = Uri.fromFile(imageFile);

                                        Log.i("imageFileName2",imageUri.toString());





                                        try{

                                            Calendar calendar = Calendar.getInstance();
                                            SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
                                            String saveCurrentDate = currentDate.format(calendar.getTime());

                                            SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
                                            String saveCurrentTime = currentTime.format(calendar.getTime());

                                            // Photo objects are named
                                            // senderId_MMMddyyyy_hhmma.jpg, with no millisecond
                                            // part as the audio names have; the month name and
                                            // AM/PM follow the default locale.
                                            final StorageReference imageReference = imageStorageRef.child
                                                    (senderId + "_" + saveCurrentDate + "_" + saveCurrentTime + ".jpg");

                                            UploadTask uploadTask = imageReference.putFile(imageUri);

                                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    photoProgress.setVisibility(View.INVISIBLE);
                                                    showToast("Photo not sent", 1000);
                                                }
                                            });

                                            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                                    double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                                            / taskSnapshot.getTotalByteCount();
                                                    System.out.println("Upload is " + progress + "% done");
                                                }
                                            });

                                            // Only success is handled here; the failure listener
                                            // above hides the bar and toasts for a failed upload.
                                            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                                                    if (task.isSuccessful()) {
                                                        imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(Uri imageDownloadUri) {
                                                                String sdownload_url = imageDownloadUri.toString();
                                                                sendMediaMessage(senderId, messageReceiverId, sdownload_url, "image");

                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        photoProgress.setVisibility(View.INVISIBLE);
                                                                        showToast("Photo Sent", 1000);


                                                                    }
                                                                });





                                                            }
                                                        });

                                                    }

                                                    else
                                                    {
                                                        String errorString = task.getException().toString();


                                                    }
                                                }
                                            });

                                        }

                                        catch(Exception e){
                                            // A failure while setting up the upload hides the bar,
                                            // as does an upload that starts and then fails.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    photoProgress.setVisibility(View.INVISIBLE);
                                                }
                                            });



                                        }


                                    }
                                });


                            } catch (Exception e) {
                                try {

                                    currentUserId = prefs.getString("currentUserID", "");

                                    if(!(currentUserId == null || currentUserId.equals("")))
                                        rootDatabase.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager").setValue(e.toString());
                                    else
                                        rootDatabase.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                                } catch (Exception e1) {

                                }

                            }

                        }
                    }
                }.start();


            }catch(Exception e){
                // Reached only if the timer itself cannot be set up; failures of the upload are
                // handled inside it.
                e.printStackTrace();
                Log.i("imageFileName2",e.toString());
                photoProgress.setVisibility(View.INVISIBLE);
            }


        }


        else if (requestCode == 9867 && resultCode == RESULT_OK) {
            try{
                // After one second, sends the returned image Uri through ACTION_SEND restricted to
                // one fixed app package.
                CountDownTimer checkTFR = new CountDownTimer(1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");

                        Uri imageUri = data.getData();
                        intent.setPackage("com.whatsapp");

                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        startActivity(intent);
                    }
                }.start();


            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }

        else if (requestCode == REQUEST_CODE_CAMERA_ACTIVITY && resultCode == RESULT_OK) {

            String result=data.getStringExtra("result");


        }
    }



    /**
     * Sets the status and navigation bar colours; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for
     * those colours to apply, and clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status icons
     * light against the dark bar.
     */
    public void setStatusBarStyle()
    {
        try{
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));

        }
        catch(Exception e){}

    }

    /**
     * getNetworkInfo returns null for a network type the device lacks; such a type counts as not
     * connected.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;

        try{
            ConnectivityManager connec =
                    (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
            // connected over mobile data or wifi
            NetworkInfo mobileInfo = connec.getNetworkInfo(0);
            NetworkInfo wifiInfo = connec.getNetworkInfo(1);
            // 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; any other transport, such
            // as ethernet, counts as not connected.
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                connected = true;
            }}catch(Exception e)
        {}
        return connected;
    }

    /**
     * Every toast is LENGTH_LONG on the application context, whatever int is passed.
     */
    public void showToast(String messageToast, int i)
    {
        Toast.makeText(getApplicationContext(), messageToast, Toast.LENGTH_LONG)
                .show();
    }




    /**
     * Drops the message when the stored user id, the sender or the receiver is empty. Otherwise
     * SendMessageTask writes it on AsyncTask's thread pool, storing url as the message text and
     * mediaType as its type.
     */
    public void sendMediaMessage(String from , String to , String url, String mediaType) {


        currentUserId = prefs.getString("currentUserID","");

        if(!currentUserId.equals("")) {


            if (!(from.equals("") || to.equals(""))) {



                AsyncTask.execute(new SendMessageTask(ChatActivity.this, from , to , url, mediaType));



            }



        }
    }

    /**
     * Binds views, storage roots, the recorder and the message list, then starts loadLastSeen,
     * which reads the receiver id from the intent itself because onCreate copies the extras only
     * after this returns.
     */
    private void initViews(){



        rootLayout = (RelativeLayout)findViewById(R.id.parentView);

        gestureDetector = new GestureDetectorCompat(this, new GestureHandler());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        int color1 = Color.parseColor("#f1f1f1");
        int color2 = Color.parseColor("#e70127");
        int color3 = Color.parseColor("#fcb70b");

        int bg = Color.parseColor("#121212");

        swipeRefresh.setProgressBackgroundColorSchemeColor(bg);
        swipeRefresh.setColorSchemeColors(color1, color2, color3);

        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID","");

        loadingCard = findViewById(R.id.loadingLayoutmsg);
        chatLayout =  findViewById(R.id.chat_linear_layout);

        stopAudioLayout = findViewById(R.id.stopAudioLayout);
        cancelAudioButton =  findViewById(R.id.cancelAudioBtn);

        recordingChronometer = (Chronometer) findViewById(R.id.chronometer);

        audioProgress = findViewById(R.id.progressBarAudio);
        photoProgress = findViewById(R.id.progressBarPhoto);
        videoProgress = findViewById(R.id.progressBarVideo);

        LinearLayout loadingLayout = findViewById(R.id.loadingLayout);
        dimBackground = findViewById(R.id.dimBackground);

        TextView uploadTxt = findViewById(R.id.uploadTxt);


        profileImage = (CircleImageView) findViewById(R.id.custom_profile_image);

        profileName = (TextView) findViewById(R.id.custom_profile_name);
        lastSeenView = (TextView) findViewById(R.id.custom_user_last_seen);
        backImage = (ImageView) findViewById(R.id.imgview_back) ;
        sendButton = (Button) findViewById(R.id.sendBtn) ;

        messageInput = (EditText) findViewById(R.id.input_message) ;

        // Photos, videos and audio each upload under their own root here.
        imageStorageRef = FirebaseStorage.getInstance().getReference().child("Safety App Message Images");
        videoStorageRef = FirebaseStorage.getInstance().getReference().child("Safety App Message Videos");
        audioStorageRef = FirebaseStorage.getInstance().getReference().child("Safety App Message Audio");
        StorageReference fileStorageRef = FirebaseStorage.getInstance().getReference().child
                ("Safety App Message File");

        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);


        // Configured but not prepared or started; toggleAudioRecording builds a new recorder for
        // each recording, and the catch skips this setup on failure.
        try{

            audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording.mp3";
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFilePath);


        }
        catch(RuntimeException e) {

        }

        audioButton =  findViewById(R.id.audioappBtn);
        cameraButton = findViewById(R.id.cameraBtn);
        videoButton =  findViewById(R.id.videoBtn);

        audioFrame =  findViewById(R.id.audioFrame);
        cameraFrame = findViewById(R.id.cameraFrame);
        videoFrame =  findViewById(R.id.videoFrame);

        messageAdapter = new MessagesAdapter(messages);

        messagesList = (RecyclerView) findViewById(R.id.private_messages_list_of_users) ;

        layoutManager = new LinearLayoutManager(this);
        messagesList.setLayoutManager(layoutManager);



        messagesList.setAdapter(messageAdapter);

        // Registers this activity as the list's item touch listener, which feeds list touches to
        // gestureDetector.
        messagesList.addOnItemTouchListener(this);



        loadLastSeen();





        // Any typed text hides the audio, video and camera buttons, leaving send; an empty field
        // shows them again. sendTextMessage clearing the field triggers this too.
        messageInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {


                if (s.length() == 0) {


                    audioFrame.setVisibility(View.VISIBLE);
                    videoFrame.setVisibility(View.VISIBLE);
                    cameraFrame.setVisibility(View.VISIBLE);

                }
                else {

                    audioFrame.setVisibility(View.INVISIBLE);
                    videoFrame.setVisibility(View.INVISIBLE);
                    cameraFrame.setVisibility(View.INVISIBLE);


                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,

                                      int before, int count) {


            }
        });

    }



    /**
     * Hides the input row behind a loading card, then works on AsyncTask's executor: the text is
     * read, and the field is cleared and the row restored through runOnUiThread before the
     * database writes start, so the screen shows no sign of a failed write.
     */
    private void sendTextMessage(){

        videoFrame.setVisibility(View.INVISIBLE);
        cameraFrame.setVisibility(View.INVISIBLE);
        audioFrame.setVisibility(View.INVISIBLE);

        chatLayout.setVisibility(View.INVISIBLE);

        loadingCard.setVisibility(View.VISIBLE);



        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {



                Calendar calForDate2 = Calendar.getInstance();
                SimpleDateFormat currentDate234 = new SimpleDateFormat("dd MMM yyyy");
                String saveCurrentDate234 = currentDate234.format(calForDate2.getTime());

                SimpleDateFormat currentTime234 = new SimpleDateFormat("hh:mm a");
                String saveCurrentTime234 = currentTime234.format(calForDate2.getTime());

                // timestamp joins the 12-hour time and the dd MMM yyyy date with two spaces, while
                // "time" is 24-hour HH:mm; at 2:05 pm the first starts "02:05 PM" and the second
                // is "14:05".
                String timestamp234 = saveCurrentTime234 + "  " + saveCurrentDate234;

                Calendar calForDate234 = Calendar.getInstance();
                SimpleDateFormat currentDate2345 = new SimpleDateFormat("dd MMM yyyy");
                String saveCurrentDate2345 = currentDate2345.format(calForDate234.getTime());

                SimpleDateFormat currentTime23456 = new SimpleDateFormat("HH:mm");
                String saveCurrentTime23456 = currentTime23456.format(calForDate234.getTime());




                String saveCurrentDateTime2 = String.valueOf(System.currentTimeMillis());

                senderId = prefs.getString("currentUserID", "");



                String messageText2 = messageInput.getText().toString();

                // The reset is posted to the main thread because this block runs on a background
                // executor.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.setText("");
                        loadingCard.setVisibility(View.INVISIBLE);
                        videoFrame.setVisibility(View.VISIBLE);
                        cameraFrame.setVisibility(View.VISIBLE);
                        audioFrame.setVisibility(View.VISIBLE);

                        chatLayout.setVisibility(View.VISIBLE);
                    }
                });

                // An empty message, sender or receiver ends the send here, after the screen has
                // already been reset.
                if(TextUtils.isEmpty(messageText2) || senderId.equals("") || senderId==null || messageReceiverId.equals("") || messageReceiverId==null)
                {

                }

                else

                {





                    // sentTime goes to the sender's conversation node first and, when that
                    // completes, to the receiver's, whatever the first write's outcome.
                    Map timeMap = new HashMap();
                    timeMap.put("sentTime", saveCurrentDateTime2);


                    rootDatabase.child("SafetyAppMessages")
                            .child(senderId).child(messageReceiverId).updateChildren(timeMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                    rootDatabase.child("SafetyAppMessages")
                                            .child(messageReceiverId).child(senderId).updateChildren(timeMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {


                                        }
                                    });

                                }
                            });


                    // push() only makes a new key locally; nothing is written at that reference.
                    // Both map keys are full paths from the root, so one updateChildren writes the
                    // same body to both sides' conversations, and the two copies succeed or fail
                    // together.
                    String messageSenderRef = "SafetyAppMessages/" + senderId + "/" + messageReceiverId;
                    String messageReceiverRef = "SafetyAppMessages/" + messageReceiverId + "/" + senderId;

                    DatabaseReference userKeyRef = rootDatabase.child("SafetyAppMessages")
                            .child(senderId).child(messageReceiverId).push();
                    final String messagePushID = userKeyRef.getKey();

                    final Map messageTextBody = new HashMap();
                    messageTextBody.put("message", messageText2);
                    messageTextBody.put("msgkey", messagePushID);
                    messageTextBody.put("type", "text");
                    messageTextBody.put("from", senderId);
                    messageTextBody.put("timestamp", timestamp234);
                    messageTextBody.put("time", saveCurrentTime23456);
                    messageTextBody.put("date", saveCurrentDate234);

                    messageTextBody.put("senttime", saveCurrentDateTime2);
                    messageTextBody.put("touid", messageReceiverId);

                    Map messageBodyDetails = new HashMap();
                    messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
                    messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);

                    updateMsgOpenTime();

                    String senderName = prefs.getString("yourName", "");

                    // On success the open time is saved again and a "text" notification carrying
                    // the message is written under the same push key; a failed write ends with no
                    // notification and no message on screen.
                    rootDatabase.updateChildren(messageBodyDetails)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                    if (task.isSuccessful()) {
                                        updateMsgOpenTime();

                                        sendChatNotification(senderId, messageReceiverId, messagePushID, "text", senderName, messageText2, saveCurrentTime23456, saveCurrentDate234);



                                    }



                                }
                            });







                }
            }
        });

    }

    /**
     * Keeps a value listener on SafetyAppMessages/<senderId>/<receiverId> and rebuilds the list
     * from scratch on every change, in key order, which for push keys is creation order. The old
     * listener is removed first so a refresh does not add a second one.
     */
    public void loadMessages(){

        try{


            Query rootRefLoad = rootDatabase.child("SafetyAppMessages")
                    .child(senderId).child(messageReceiverId);

            if (messagesListener != null)
                rootRefLoad.removeEventListener(messagesListener);

            ValueEventListener messagevEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Clearing first means each snapshot replaces the list rather than appending
                    // to it.
                    messages.clear();

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {



                        if (snapshot.exists()) {





                            try {
                                Log.i("HELLO", "here");

                                // The sentTime entry beside the messages is a plain string;
                                // converting it to Messages throws and the catch skips it, as it
                                // does for any child that does not map.
                                final Messages message = snapshot.getValue(Messages.class);

                                messages.add(message);
                                // The adapter is notified and the list scrolled after every child
                                // rather than once per snapshot, so the view follows the list to
                                // its newest message.
                                messageAdapter.notifyDataSetChanged();
                                messagesList.smoothScrollToPosition(messagesList.getAdapter().getItemCount());
                            } catch (Exception e) {

                            }

                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            rootRefLoad.addValueEventListener(messagevEventListener);
            messagesListener = messagevEventListener; }

        catch(Exception e){

        }

    }

    /**
     * Keeps a listener on the receiver's EAPPUserDatabase node: no device_token, or a userState
     * without state, shows the not-yet-opened text; "online" shows online; "offline" shows a
     * last-seen line. Any other state leaves the text as it was, and missing fields throw into the
     * empty catch.
     */
    private void loadLastSeen() {


        try{
            userDatabaseRef = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

            // The id is read from the intent here because this runs from initViews, before
            // onCreate copies the extras.
            messageReceiverId = getIntent().getExtras().get("visit_user_id").toString();
            Log.i("DISPLAY_0", "DisplayLastSeen messageReceiverID: " + messageReceiverId);
            final Query rootRefLastSeen = userDatabaseRef.child(messageReceiverId);

            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    String last_seen_statusVal, last_seen_rdateVal, last_seen_rtimeVal, last_seen_dateVal, last_seen_timeVal;
                    try {

                        if (dataSnapshot.hasChild("device_token")) {


                            if(dataSnapshot.child("userState").hasChild("state")){
                                Log.i("DISPLAY_0", "DisplayLastSeen hasChild state");


                                last_seen_statusVal = dataSnapshot.child("userState").child("state").getValue().toString();

                                last_seen_rdateVal = dataSnapshot.child("userState").child("date").getValue().toString();
                                last_seen_rtimeVal = dataSnapshot.child("userState").child("time").getValue().toString();
                                last_seen_dateVal = dataSnapshot.child("userState").child("lastseentime").getValue().toString();
                                last_seen_timeVal = dataSnapshot.child("userState").child("lastseendate").getValue().toString();



                            if (last_seen_statusVal.equals("online")) {


                                lastSeenView.setText("online");


                            } else if (last_seen_statusVal.equals("offline")) {
                                java.util.Calendar calForDate3 = java.util.Calendar.getInstance();
                                SimpleDateFormat currentDate333 = new SimpleDateFormat("MM/dd/yy");
                                String saveCurrentDate3 = currentDate333.format(calForDate3.getTime());

                                SimpleDateFormat currentTime333 = new SimpleDateFormat("HH:mm");
                                String saveCurrentTime3 = currentTime333.format(calForDate3.getTime());

                                // userState/date is compared as a string with today's MM/dd/yy, so
                                // it matches only when stored in that exact form; a mismatch picks
                                // the "Last seen on" text, a match the "Last seen at" text.
                                if (!last_seen_rdateVal.equals(saveCurrentDate3)) {


                                    lastSeenView.setText("Last seen on " + last_seen_timeVal);

                                } else {


                                    lastSeenView.setText("Last seen at " + last_seen_dateVal);

                                }


                            }
                        }
                        else{
                                Log.i("DISPLAY_0", "DisplayLastSeen does not have Child state");


                                lastSeenView.setText("Did not open Safety App link you sent");


                            }

                        }
                        else{


                            lastSeenView.setText("Did not open Safety App link you sent");

                        }
                    } catch (Exception e) {

                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // Added once, from initViews; onStart does not add it again.
            rootRefLastSeen.addValueEventListener(eventListener);
            userStateListener = eventListener;}

        catch(Exception e){

        }
    }

    /**
     * One-time photo notice that dims the screen behind the dialog. Back and Dismiss close it and
     * remove the dim; OK also commits "intimatePhoto" as "true", so later camera taps skip it, and
     * then calls capture.
     */
    public void showInitmatationPhoto(View view1) {


        dimBackground.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(this);
        try{
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the dialog as ACTION_OUTSIDE.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }catch(Exception e){}



        dialog.setContentView(R.layout.dialogbroadcastphoto);


        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}
        catch(Exception e){}

        dialog.setCancelable(true);

        dialog.show();

        Button dismissButton = dialog.findViewById(R.id.dismissBtn);
        Button okButton = dialog.findViewById(R.id.startBtn);


        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();

                    dimBackground.setVisibility(View.INVISIBLE);

                }
                return false;
            }
        });


        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);

                // commit is synchronous, so the flag is stored before capture may start a
                // permission request.
                prefs.edit().putString("intimatePhoto", "true").commit();
                capture(view);
            }
        });

    }

    /**
     * A 10 ms buzz on taps; API 26 and up take a VibrationEffect, older versions the duration. Any
     * failure is ignored.
     */
    public void vibrateShort()
    {
        try{
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(v!=null) {
                v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            }

        }else{
            if(v!=null) {
                v.vibrate(10);
            }
        }}catch(Exception e){}
    }



    /**
     * One-time video notice, built like the photo one, with "intimateVideo" and vcapture.
     */
    public void showInitmatationVideo(View view1) {


        dimBackground.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(this);
        try{
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }catch(Exception e){}



        dialog.setContentView(R.layout.dialogbroadcastvideo);


        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}
        catch(Exception e){}

        dialog.setCancelable(true);

        dialog.show();

        Button dismissButton = dialog.findViewById(R.id.dismissBtn);
        Button okButton = dialog.findViewById(R.id.startBtn);


        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();

                    dimBackground.setVisibility(View.INVISIBLE);


                }
                return false;
            }
        });


        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);

                prefs.edit().putString("intimateVideo", "true").commit();

                vcapture(view);
            }
        });

    }

    /**
     * Uploads the file whose path is stored under "videoPathString" and sends it as a "video"
     * message. The object name is currentUserId followed by the whole local path and ".mp4",
     * slashes included, so user u1 and path /sdcard/v.mp4 give u1/sdcard/v.mp4.mp4, nested folders
     * under the video root. With no stored user id nothing happens.
     */
    public void uploadVideo()
    {
        currentUserId = prefs.getString("currentUserID","");

        if(!(currentUserId == null || currentUserId.equals(""))) {

            videoProgress.setVisibility(View.VISIBLE);



            showToast("Sending Video", 1000);

            try {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        String videoPath = prefs.getString("videoPathString","");


                        Uri videoUri = Uri.fromFile(new File(videoPath));

                        final StorageReference imageReference = videoStorageRef.child
                                (currentUserId + videoPath + ".mp4");


                        UploadTask uploadTask = imageReference.putFile(videoUri);

                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                videoProgress.setVisibility(View.INVISIBLE);
                                showToast("Video not sent", 1000);
                            }
                        });

                        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                        / taskSnapshot.getTotalByteCount();
                                System.out.println("Upload is " + progress + "% done");
                            }
                        });

                        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                                if (task.isSuccessful()) {
                                    imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri imageDownloadUri) {
                                            String sdownload_url = imageDownloadUri.toString();
                                            // senderId is set in onCreate after this upload
                                            // starts, but this callback runs on the main thread
                                            // after onCreate returns, so it sees the stored id.
                                            sendMediaMessage(senderId, messageReceiverId, sdownload_url, "video");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{

                                                        videoProgress.setVisibility(View.INVISIBLE);



                                                    }
                                                    catch(Exception e){

                                                    }

                                                }
                                            });


                                        }
                                    });

                                }

                                else
                                {
                                    String errorString = task.getException().toString();


                                }
                            }
                        });


                    }
                });


            } catch (Exception e) {
                // If scheduling fails, the bar is hidden and the error text is written under
                // SAPP_Exceptions in a child named WriteToUs-uploadVideoToDatabase, nested under
                // the user id when known.
                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{


                                videoProgress.setVisibility(View.INVISIBLE);



                            }
                            catch(Exception e){

                            }

                        }
                    });


                    currentUserId = prefs.getString("currentUserID","");

                    if(!(currentUserId == null || currentUserId.equals("")))
                        rootDatabase.child("SAPP_Exceptions").child(currentUserId).child("WriteToUs-uploadVideoToDatabase").setValue(e.toString());
                    else
                        rootDatabase.child("SAPP_Exceptions").child("WriteToUs-uploadVideoToDatabase").setValue(e.toString());
                } catch (Exception e1) {

                }

            }
        }
    }

    /**
     * Actions for showDoubleActionDialog's two buttons; each runs after the dialog is dismissed,
     * and the back key dismisses without calling either.
     */
    interface ActionCallback {

        public void onPrimaryAction();

        public void onSecondaryAction();
    }

    /**
     * Fills a two-button dialog from the given texts. The first button is red for "default" or
     * "red", green for "green", and keeps the layout background otherwise; the second gets grey
     * text on a silver outline when its colour is "default".
     */
    public void showDoubleActionDialog(String titleText, String bodyText, String titleButton, String titleButtonColorString, String bodyButton, String bodyButtonColorString,final ActionCallback actionCallback) {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_doubleactionbtn);

        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}
        catch(Exception e){}

        dialog.setCancelable(true);

        dialog.show();

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        TextView bodyTV = dialog.findViewById(R.id.bodyTV);
        Button titleButton1 = dialog.findViewById(R.id.primaryActionBtn);
        Button titleButton2 = dialog.findViewById(R.id.secondaryActionBtn);
        titleTV.setText(titleText);
        bodyTV.setText(bodyText);

        titleButton1.setText(titleButton);
        titleButton2.setText(bodyButton);

        if(titleButtonColorString.equals("default") || titleButtonColorString.equals("red"))
            titleButton1.setBackgroundResource(R.drawable.roundrect_edge_red);
        else if(titleButtonColorString.equals("green"))
            titleButton1.setBackgroundResource(R.drawable.roundrect_edge_green);


        if(bodyButtonColorString.equals("default")) {
            titleButton2.setTextColor(Color.parseColor("#c0c0c0"));

            titleButton2.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        }
        else if(titleButtonColorString.equals("green")) {

            titleButton2.setTextColor(Color.parseColor("#ffffff"));
            titleButton2.setBackgroundResource(R.drawable.roundrect_edge_green);
        }
        else if(titleButtonColorString.equals("red")) {

            titleButton2.setTextColor(Color.parseColor("#ffffff"));
            titleButton2.setBackgroundResource(R.drawable.roundrect_edge_red);
        }

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });


        titleButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                actionCallback.onPrimaryAction();
            }
        });

        titleButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                actionCallback.onSecondaryAction();
            }
        });



    }

    /**
     * Commits "showEncDialog" as "true" before showing, so closing the app with the dialog open
     * still counts as shown. The first button only closes the dialog; the second opens a fixed web
     * page through ACTION_VIEW.
     */
    public void showEncryptionDialog() {

        prefs.edit().putString("showEncDialog", "true").commit();

        showDoubleActionDialog("Safety App secures your messages with end-to-end encryption", "This means your messages stay between you and the people you choose only. Not even Safety App can read or listen to them", "Got It", "green", "Learn More", "default", new ActionCallback() {
            @Override
            public void onPrimaryAction() {

            }

            @Override
            public void onSecondaryAction() {

                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://privacy.example/policy"));
                startActivity(intent);


            }
        });


    }





    /**
     * One-time audio notice; OK commits "intimateAudio" as "true" and starts recording at once
     * through toggleAudioRecording.
     */
    public void showAudioBroadcastDialog() {


        dimBackground.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(this);
        try{
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }catch(Exception e){}



        dialog.setContentView(R.layout.dialogbroadcastaudio);

        try{dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}
        catch(Exception e){}

        dialog.setCancelable(true);

        dialog.show();

        Button dismissButton = dialog.findViewById(R.id.dismissBtn);
        Button okButton = dialog.findViewById(R.id.startBtn);


        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();

                    dimBackground.setVisibility(View.INVISIBLE);


                }
                return false;
            }
        });


        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                dialog.dismiss();

                dimBackground.setVisibility(View.INVISIBLE);

                prefs.edit().putString("intimateAudio", "true").commit();


                toggleAudioRecording();
            }
        });



    }


}
