/*
 * Records one video with the camera and sends it as a chat message. onCreate opens and unlocks the
 * camera, hands it to a MediaRecorder and configures an output file whose path is also stored in
 * prefs. surfaceCreated prepares the recorder once the preview surface exists. The first button
 * tap starts recording and the second stops it. Three seconds later the file is uploaded to
 * Firebase Storage with progress shown on the wave view, and its download URL goes to
 * saveVideoMessage, which runs SendVideoMessageTask; that task later calls back into
 * sendNotification.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import me.itangqi.waveloadingview.WaveLoadingView;

public class VideoActivity2 extends Activity implements SurfaceHolder.Callback   {
    CardView loadingLayout;
    MediaRecorder recorder;
    SurfaceHolder surfaceHolder;
    /**
     * Set true by the first tap; the second tap stops and releases the recorder and disables the
     * button, so this screen records at most once.
     */
    boolean recording;
    Button button;
    String senderId;
    String receiverId;
    WaveLoadingView waveLoadingView;
    Camera camera;
    /**
     * Assigned in configureRecorder, then read again from prefs just before the upload.
     */
    String videoPath;
    SharedPreferences prefs;
    private StorageReference storageRef ;
    /**
     * Public because SendVideoMessageTask and MessageSaveListener write through it via the
     * activity reference.
     */
    public DatabaseReference database;
    /**
     * Root for chat notifications, which sendNotification keys by receiver id and then by message
     * key.
     */
    public DatabaseReference notificationsRef;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The locale is applied before setContentView, so the layout's strings are resolved with
        // it.
        loadLanguage();
        //setting the status and toolbar colors to your preference
        setStatusBarColors();
        setContentView(R.layout.activity_video1);
        // videoPathString in this file carries the recording path from configureRecorder to the
        // upload.
        prefs = this.getSharedPreferences("My_numbers", MODE_PRIVATE);
        loadingLayout=(CardView) findViewById(R.id.loadingLayout);
        waveLoadingView=(WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveLoadingView.setVisibility(View.INVISIBLE);
        database=com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        notificationsRef=com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");
        storageRef = FirebaseStorage.getInstance().getReference().child("EAPP VOLUN CHAT Videos");
        DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications");

        recording=false;
        // Camera.open() takes the first back-facing camera. It must be unlocked before
        // MediaRecorder.setCamera so the recorder can drive it.
        camera = Camera.open();
        recorder = new MediaRecorder();
        camera.setDisplayOrientation(90);
        camera.unlock();

        recorder.setCamera(camera);

        // Must run after prefs is assigned, because configureRecorder writes the path into it.
        configureRecorder();

        SurfaceView cameraView = (SurfaceView) findViewById(R.id.videoview);
        surfaceHolder = cameraView.getHolder();
        // Registers this activity so surfaceCreated can call prepareRecorder once the Surface is
        // usable.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        button= (Button) findViewById(R.id.mybutton);

        button.setOnClickListener(recordClickListener);

        try{

            senderId =getIntent().getStringExtra("messageSenderID");
            // If pushid is absent, toString throws and the catch skips the next line, so
            // receiverId stays null.
            String pushid = getIntent().getExtras().get("pushid").toString();
            receiverId =getIntent().getStringExtra("messageReceiverID");
        }catch (Exception e){


        }


    }




    private View.OnClickListener recordClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            // Empty hook, called on every tap before the state check.
            onRecordStart();
            boolean recordingBefore = recording;
            // Every tap, including the stopping one, turns the button into the red Stop button.
            button.setBackgroundResource(R.drawable.roundrect_edge_red);
            button.setText("Stop");
            // recordingBefore is false on the first tap, which starts recording, and true on the
            // second, which stops it.
            if(recordingBefore)
            {
                // After release the recorder cannot be started again, which is why the button is
                // disabled next.
                recorder.stop();
                recorder.release();
                button.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);

                // upload the recording after three seconds
                new CountDownTimer(3000, 1000) {

                    // Only onFinish is used; the one-second ticks do nothing.
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // Reads the path committed by configureRecorder; if it is missing, the
                        // empty default makes the File point at no recording.
                        videoPath = prefs.getString("videoPathString","");
                        Uri file = Uri.fromFile(new File(videoPath));
                        // The object name is senderId followed by the full local path and another
                        // .mp4. For example, u1 with /sdcard/safetyapp_T.mp4 gives
                        // u1/sdcard/safetyapp_T.mp4.mp4, so the path's slashes become nested
                        // storage folders.
                        StorageReference riversRef = storageRef.child(senderId+videoPath+ ".mp4");
                        StorageTask uploadTask = riversRef.putFile(file);
                        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                                // For example, 2,500,000 of 10,000,000 bytes gives 25.0.
                                double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                        / taskSnapshot.getTotalByteCount();



                                System.out.println("Upload is " + progress + "% done");
                                // The cast truncates, so 99.9 shows as 99%.
                                int currentprogress = (int) progress;
                                // The whole wave style is set again and the animation restarted on
                                // every progress event.
                                waveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
                                waveLoadingView.setCenterTitle(String.valueOf(currentprogress)+"%");
                                waveLoadingView.setCenterTitleColor(
                                        Color.parseColor("#e0e0e0"));
                                waveLoadingView.setProgressValue(currentprogress);
                                waveLoadingView.setBorderWidth(10);
                                waveLoadingView.setAmplitudeRatio(60);
                                waveLoadingView.setWaveColor(Color.parseColor("#ca0b00"));
                                waveLoadingView.setBorderColor(Color.parseColor("#ca0b00"));
                                waveLoadingView.setAnimDuration(3000);
                                waveLoadingView.startAnimation();

                            }
                        });
                        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                if (task.isSuccessful()) {

                                    riversRef.getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(@NonNull Uri uri) {
                                            // The public download URL, not the local path, becomes
                                            // the message body.
                                            final String downloadUrl = uri.toString();
                                            // The save runs on an AsyncTask thread and is not
                                            // awaited; the activity finishes right after starting
                                            // it.
                                            saveVideoMessage(senderId, receiverId, downloadUrl);

                                            waveLoadingView.setProgressValue(10);
                                            loadingLayout.setVisibility(View.INVISIBLE);
                                            finish();


                                        }
                                    });

                                } else {
                                    // On failure the exception text is shown in a toast, and the
                                    // button stays disabled, so this screen offers no retry.
                                    String Failedprogress = task.getException().toString();
                                    loadingLayout.setVisibility(View.INVISIBLE);
                                    Toast.makeText(VideoActivity2.this, Failedprogress, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }.start();

            }
            else
            {
                // Only works if prepareRecorder's prepare succeeded in surfaceCreated.
                recorder.start();
                recording= true;
            }
        }
    };

    private void configureRecorder() {

        // A per-second timestamp keeps each recording's file name distinct.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        videoPath = "/sdcard/safetyapp_" + timeStamp + ".mp4";

        // commit writes synchronously, so the path is stored before any tap can lead to the upload
        // reading it.
        prefs.edit().putString("videoPathString", videoPath).commit();
        // MediaRecorder needs its sources set before setProfile, which sets the output format and
        // encoders. setOutputFile must follow setProfile.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        recorder.setOrientationHint(90);
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        recorder.setProfile(profile);

        recorder.setOutputFile(videoPath);
        // 600000 ms.
        recorder.setMaxDuration(600000); // 600 seconds


    }

    /**
     * Called from surfaceCreated, the earliest point where the holder has a usable Surface.
     * An IOException disables the button. Other failures are only logged and leave the recorder
     * unprepared, so a later start throws IllegalStateException.
     */
    private void prepareRecorder() {

        // The preview display must be attached before prepare.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            recorder.prepare();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            button.setEnabled(false);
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
     * Called from NotifySuccessListener after both message copies are written. The notification is
     * stored at EAPPChatNotifications/receiverId/msgKey, so it shares the message's push key. type
     * is always request, and msgType says what kind of message it is.
     */
    public void sendNotification(final String from, final String receiverId, final String msgKey, final String msgType, final String msgBody, final String timeStr, final String dateStr){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap chatNotificationMap=new HashMap();
                chatNotificationMap.put("from", from);
                chatNotificationMap.put("type", "request");
                chatNotificationMap.put("msgType", msgType);//message or video or img or record
                chatNotificationMap.put("msgBody", msgBody);
                chatNotificationMap.put("timeStr", timeStr);//time
                chatNotificationMap.put("dateStr", dateStr);//date
                // setValue replaces anything already stored at this node.
                notificationsRef.child(receiverId).child(msgKey).setValue(chatNotificationMap);

            }
        });
    }

    /**
     * Hands the three values to SendVideoMessageTask on AsyncTask's background executor; the
     * Firebase writes inside it are themselves asynchronous.
     */
    public void saveVideoMessage( final String senderId, final String receiverId, final String videoUrl){
        AsyncTask.execute(new SendVideoMessageTask(this,
                senderId,
                receiverId,
                videoUrl));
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
        // setStatusBarColor and setNavigationBarColor need API 21; older devices keep their
        // default bar colours.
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
        // Preparing here, rather than in onCreate, ensures the holder already has a Surface.
        prepareRecorder();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder and camera that onCreate acquired.
        recorder.release();
        camera.release();
    }


}
