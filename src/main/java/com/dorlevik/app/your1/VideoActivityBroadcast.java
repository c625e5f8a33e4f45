/*
 * Records a video for a separate upload screen. onCreate opens and unlocks the camera, hands it to
 * a MediaRecorder and configures an output file whose path is also stored in prefs. surfaceCreated
 * prepares the recorder and sets prepared, and taps are ignored until then. The first tap starts
 * recording. The second stops it, gives the camera back to this activity, drops the recorder and
 * opens Activity_OneViewHome with uploadVideoIntent. When the user comes back, onRestart builds
 * and configures a new recorder.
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

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.itangqi.waveloadingview.WaveLoadingView;

public class VideoActivityBroadcast extends Activity implements SurfaceHolder.Callback {
    CardView loadingLayout;
    MediaRecorder recorder;
    SurfaceHolder surfaceHolder;
    boolean recording;
    /**
     * True only between a successful prepare and the next stop, which lets taps act only when the
     * recorder is ready.
     */
    boolean prepared;
    Button button;
    WaveLoadingView loadingView;
    Camera camera;
    String videoPath;
    SharedPreferences prefs;
    List<String> urls= new ArrayList<String>();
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
        loadingView=(WaveLoadingView) findViewById(R.id.waveLoadingView);
        loadingView.setVisibility(View.INVISIBLE);
        com.google.firebase.database.FirebaseDatabase firebaseDatabase = com.google.firebase.database.FirebaseDatabase.getInstance();
        firebaseDatabase.getReference();
        DatabaseReference notificationsRef=com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Video");


        recording=false;
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can drive it.
        camera = Camera.open();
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



    }




    private View.OnClickListener recordClickListener = new View.OnClickListener() {


        public void onClick(View view) {
            // Ignores taps before a successful prepare, and after a stop until a new recorder is
            // prepared.
            if(!prepared)
            {
                return;
            }
            onRecordStart();
            boolean recordingBefore = recording;
            // Every accepted tap, including the stopping one, turns the button into the red Stop
            // button.
            button.setBackgroundResource(R.drawable.roundrect_edge_red);
            button.setText("Stop");
            if(recordingBefore)
            {
                recorder.stop();
                recorder.release();
                // lock takes the camera back from the recorder; onRestart unlocks it again before
                // giving it to the new recorder.
                camera.lock();
                // Setting the recorder to null lets onRestart know to rebuild it and onDestroy
                // know to skip releasing it.
                recorder = null;
                recording = false;
                prepared = false;
                loadingLayout.setVisibility(View.VISIBLE);
                // The recorded file's path stays in prefs under videoPathString; the next screen
                // gets only the uploadVideoIntent flag.
                Intent in = new Intent(VideoActivityBroadcast.this,  Activity_OneViewHome
                        .class);
                in.putExtra("uploadVideoIntent","true");
                startActivity(in);
            }
            else
            {
                // Reached only when prepared is true, so the recorder is in the prepared state.
                recorder.start();
                recording= true;
            }
        }
    };

    private void configureRecorder() {


        // A per-second timestamp keeps each recording's file name distinct.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        videoPath = "/sdcard/safetyapp_" + timeStamp + ".mp4";

        // commit writes synchronously, so the path is stored before the next screen opens.
        prefs.edit().putString("videoPathString", videoPath).commit();
        // Sources must be set before setProfile, and setOutputFile must follow setProfile.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        recorder.setOrientationHint(90); // set the angle

        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        recorder.setProfile(profile);

        recorder.setOutputFile(videoPath);
        // 600000 ms.
        recorder.setMaxDuration(600000); // 600 seconds


    }

    /**
     * Run from surfaceCreated because the Surface exists only from then on. Failures are logged,
     * and taps are ignored until a prepare succeeds.
     */
    private void prepareRecorder() {
        // The preview display must be attached before prepare.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            recorder.prepare();
            // Reached only if prepare did not throw.
            prepared = true;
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
        String language=sharedPreferences.getString("My_Lang","en");
        // Defaults to en when no language was saved; setLanguage then writes the value back.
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
    protected void onRestart() {
        super.onRestart();
        // The recorder is null only after a completed stop. Rebuilding gives a new file with a new
        // timestamp, but prepared stays false until the next surfaceCreated prepares it.
        if (recorder == null) {
            recorder = new MediaRecorder();
            camera.unlock();
            recorder.setCamera(camera);
            configureRecorder();
            // Hides the loading card shown when the previous recording stopped.
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder may be null after a stop if onRestart has not rebuilt it.
        if (recorder != null) {
            recorder.release();
        }
        camera.release();
        super.onDestroy();
    }

}
