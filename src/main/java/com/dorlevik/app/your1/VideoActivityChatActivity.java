/*
 * Records a short low-quality video for a chat conversation. onCreate opens camera 0, unlocks it
 * for a MediaRecorder, configures an output file whose path is also stored in prefs, and reads the
 * visited user's id, name and image from the intent. surfaceCreated prepares the recorder. The
 * first tap starts recording. The second stops it, releases the recorder and camera, and opens
 * ChatActivity with uploadVideoIntent and the three visit values. Pressing back while recording
 * stops and releases the recorder before the screen closes.
 */
package com.dorlevik.app.your1;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.itangqi.waveloadingview.WaveLoadingView;

public class VideoActivityChatActivity extends Activity implements SurfaceHolder.Callback {
    CardView loadingLayout;
    MediaRecorder recorder;
    SurfaceHolder surfaceHolder;
    boolean recording;
    Button button;
    /**
     * visitUserId, visitUserName and visitImage are read from the intent and passed unchanged to
     * ChatActivity.
     */
    String visitUserId;
    String visitUserName;
    String visitImage;
    WaveLoadingView waveLoadingView;
    Camera camera;
    String videoPath;
    SharedPreferences prefs;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        loadLanguage();
        //setting the status and toolbar colors to your preference
        setStatusBarColors();
        setContentView(R.layout.activity_video1);
        prefs = this.getSharedPreferences("My_numbers", MODE_PRIVATE);
        loadingLayout=(CardView) findViewById(R.id.loadingLayout);
        waveLoadingView=(WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveLoadingView.setVisibility(View.INVISIBLE);
        com.google.firebase.database.FirebaseDatabase firebaseDatabase =com.google.firebase.database.FirebaseDatabase.getInstance();
        firebaseDatabase.getReference();

        DatabaseReference notificationsRef=com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Video");


        recording=false;
        // Opens the camera with id 0; it must be unlocked before MediaRecorder.setCamera.
        camera = Camera.open(0);
        recorder = new MediaRecorder();
        camera.setDisplayOrientation(90);
        camera.unlock();

        recorder.setCamera(camera);

        // Must follow the prefs assignment, because configureRecorder writes the path into it.
        configureRecorder();

        SurfaceView cameraView = (SurfaceView) findViewById(R.id.videoview);
        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        button= (Button) findViewById(R.id.mybutton);

        button.setOnClickListener(recordClickListener);



        try{
            // Each read throws if its extra is missing, and the catch then skips the rest. For
            // example, without visit_user_name the id is set but the name and image stay null.
            visitUserId =getIntent().getExtras().get("visit_user_id").toString();
            visitUserName= getIntent().getExtras().get("visit_user_name").toString();
            visitImage = getIntent().getExtras().get("visit_image").toString();
        }catch (Exception e){


        }


    }


    private View.OnClickListener recordClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            onRecordStart();
            // Both branches sit in a try. A failed start is swallowed and the button still reads
            // "Stop"; a failed stop releases the recorder and closes this screen.
            if(recording)
            {
                try {
                    button.setBackgroundResource(R.drawable.roundrect_edge_red);
                    button.setText("Stop");
                    recorder.stop();
                    recorder.release();
                    // The camera is released and set to null here, so onDestroy skips releasing it
                    // again.
                    camera.release();
                    camera = null;
                    loadingLayout.setVisibility(View.VISIBLE);
                    // The visit values are sent back with uploadVideoIntent so ChatActivity
                    // receives the same user it was opened for.
                    Intent in = new Intent(VideoActivityChatActivity.this,  ChatActivity.class);
                    in.putExtra("uploadVideoIntent","true");
                    in.putExtra("visit_user_id", visitUserId);
                    in.putExtra("visit_user_name", visitUserName);
                    in.putExtra("visit_image", visitImage);
                    startActivity(in);
                }catch (Exception e){
                    // Any failure in the stop path releases the recorder, clears the flag and
                    // closes the screen.
                    recorder.release();
                    recording = false;
                    finish();
                }

            }
            else {
                try {

                    button.setBackgroundResource(R.drawable.roundrect_edge_red);
                    button.setText("Stop");
                    recorder.start();
                    // Set only if start returned normally, so after a failed start the next tap
                    // tries to start again.
                    recording = true;
                }
                catch (Exception e){

                }
            }
        }
    };

    private void configureRecorder() {


        // A per-second timestamp keeps each recording's file name distinct.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        videoPath = "/sdcard/safetyapp_" + timeStamp + ".mp4";

        // commit writes synchronously, so the path is stored before ChatActivity can be opened.
        prefs.edit().putString("videoPathString", videoPath).commit();
        // Sources must be set before setProfile, and setOutputFile must follow setProfile.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        recorder.setOrientationHint(90); // set the angle

        // QUALITY_LOW, unlike the QUALITY_HIGH used by the other recording screens, which keeps
        // files smaller.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

        recorder.setProfile(profile);

        recorder.setOutputFile(videoPath);
        // 300000 ms, half the limit used by the other recording screens.
        recorder.setMaxDuration(300000); // 300 seconds
    }

    /**
     * Both failures are only logged, and no flag or button changes. After a failed prepare, a
     * tap's start throws, and the click handler swallows the error.
     */
    private void prepareRecorder() {
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            // The preview display set above must already be attached when this runs.
            recorder.prepare();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void loadLanguage(){
        SharedPreferences sharedPreferences = getSharedPreferences("Settings",
                Activity.MODE_PRIVATE);
        // Defaults to en when no language was saved; setLanguage then writes the value back.
        String language=sharedPreferences.getString("My_Lang","en");
        setLanguage(language);
    }
    public void onRecordStart(){
        //do nothing
    }

    /**
     * Changes the process-wide default locale and this context's resources, then saves the choice
     * to Settings.
     */
    public void setLanguage(String language){
        Locale locale=new Locale(language);
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor= getSharedPreferences("Settings",
                Activity.MODE_PRIVATE).edit();
        editor.putString("My_Lang",language);
        editor.apply();

    }
    //Setting the status and toolbar colors
    public void setStatusBarColors() {
        // The bar colour APIs need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception e) {

            }

        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // The recorder is stopped only while recording, since stop on a recorder that never
            // started throws IllegalStateException; any failure is ignored.
            if (recording) {
                recorder.stop();
                recorder.release();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }


        finish();
        // Replaces the default exit transition with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preparing here ensures the holder already has a Surface.
        prepareRecorder();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks let onDestroy run after the stop path has already released the camera
        // and set it to null.
        if (recorder != null) {
            recorder.release();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

}
