/*
 * Drives a record-then-send flow on a camera preview screen. onCreate applies the saved language,
 * then opens and unlocks the camera and hands it to a MediaRecorder with sources, profile and
 * output path set. The button's first click starts recording. The second click stops it, frees the
 * recorder and camera, and opens the chat screen. The output path is left in the "My_numbers"
 * preferences under "videoPathString" for the next screen.
 */
package com.dorlevik.app.your1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Records a low-quality clip into a timestamped file, then opens WriteToUs (for the team, the
 * user's thread in ReplyToQueriesChatActivity) with uploadVideoIntent set. The recorder is
 * configured in onCreate but prepared only in surfaceCreated, once the preview surface exists.
 */
@SuppressWarnings("deprecation")
@SuppressLint("Registered")
public class VideoActivityWriteToUs extends Activity implements SurfaceHolder.Callback{

    /**
     * Opened in onCreate before prepareRecorder, which writes the output path into it.
     */
    SharedPreferences prefs = null;
    SurfaceHolder surfaceHolder;
    /**
     * Chooses the click branch: false starts recording, true stops it and leaves the screen.
     */
    boolean isRecording;
    Camera camera;
    MediaRecorder mediaRecorder;
    Button recordButton;
    String videoPath;
    WaveLoadingView waveLoadingView;
    CardView loadingLayout;

    private View.OnClickListener recordClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            onRecordStarted();

            recordButton.setBackgroundResource(R.drawable.roundrect_edge_red);
            recordButton.setText("Stop");  // the button now shows the stop label

            if (isRecording){
                //stop recording and release the recorder
                mediaRecorder.stop();  // stop the recording
                mediaRecorder.release();
                mediaRecorder = null;
                camera.release();
                camera = null;
                // Disabling the button keeps a further click from calling stop on the recorder
                // just set to null.
                recordButton.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
                // When the sender extra equals WriteToUs.TEAM the reply screen opens, otherwise
                // WriteToUs. Either way the receiver extra is passed on as "visit_user_id".
                Intent i = new Intent(VideoActivityWriteToUs.this, WriteToUs.TEAM.equals(getIntent().getStringExtra("messageSenderID"))
                        ? ReplyToQueriesChatActivity.class : WriteToUs.class).putExtra("visit_user_id", getIntent().getStringExtra("messageReceiverID"));
                i.putExtra("uploadVideoIntent","true");
                startActivity(i);

            } else {

                // Requires the recorder to be prepared, which happens only after surfaceCreated
                // has run.
                mediaRecorder.start();
                isRecording = true;

            }
        }
    };

    // Hook run before each record button action; nothing to do yet.
    public void onRecordStarted(){


    }

    /**
     * The file is named from the current time to the second, so two recordings in the same second
     * share a file. The path is committed synchronously so it is stored before recording starts.
     * Sources are set before setProfile, and the output file after it, as MediaRecorder's call
     * order requires.
     */
    private void prepareRecorder(){
        videoPath = "/sdcard/safetyapp_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        prefs.edit().putString("videoPathString",videoPath).commit();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        // Rotates playback by 90 degrees to match the preview rotation set with
        // setDisplayOrientation(90) in onCreate.
        mediaRecorder.setOrientationHint(90);

        CamcorderProfile cpLow = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        mediaRecorder.setProfile(cpLow);

        mediaRecorder.setOutputFile(videoPath);
        // 300000 ms caps the clip at five minutes.
        mediaRecorder.setMaxDuration(300000);
    }

    /**
     * A failed prepare is only logged, which leaves the recorder unprepared for the start call.
     */
    private void startPreview(){

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadLanguage() {
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "en");
        setLanguage(language);
    }

    /**
     * Sets the process default locale and the base context's configuration, then stores the code
     * so loadLanguage reads it next time. onCreate runs this before setContentView so the layout
     * is inflated in that language.
     */
    public void setLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    /**
     * stop is wrapped because MediaRecorder throws a RuntimeException when stopped before any data
     * was recorded. The camera is locked back from the recorder before it is released.
     */
    @Override
    public void onBackPressed() {
        if (mediaRecorder != null) {
            if (isRecording) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
            camera.release();
            camera = null;
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs only on API 21 and above; any failure while setting the bar colors is ignored.
     */
    public void setStatusBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Build.VERSION_CODES.LOLLIPOP = 21
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception ex) {
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadLanguage();
        setStatusBarBlack();
        setContentView(R.layout.activity_video1);

        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);

        loadingLayout = (CardView) findViewById(R.id.loadingLayout);
        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveLoadingView.setVisibility(View.INVISIBLE);

        com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");
        com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Video");
        isRecording = false;

        // Static Camera.open is reached through the field. It opens the first back-facing camera
        // and throws if the camera is unavailable.
        camera = camera.open();  // open camera
        mediaRecorder = new MediaRecorder();

        camera.setDisplayOrientation(90);

        // The camera must be unlocked before setCamera so the recorder can take it over.
        camera.unlock();  //camera available
        mediaRecorder.setCamera(camera);

        prepareRecorder();

        SurfaceView myVideoView = (SurfaceView) findViewById(R.id.videoview);
        surfaceHolder = myVideoView.getHolder();
        surfaceHolder.addCallback(this);
        // Needed for camera preview on older platforms; newer ones set the surface type
        // themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        recordButton = (Button) findViewById(R.id.mybutton);
        recordButton.setOnClickListener(recordClickListener);

        try{
            getIntent().getStringExtra("messageSenderID");
            getIntent().getStringExtra("messageReceiverID");
        }
        catch (Exception e){}

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // setPreviewDisplay needs a live surface, so preparing waits for this callback.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing is released here; the recorder and camera are freed only by the stop branch and
     * onBackPressed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
