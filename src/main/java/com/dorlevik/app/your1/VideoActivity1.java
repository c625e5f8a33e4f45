/*
 * Records a video with the back camera through MediaRecorder, uploads it to Firebase Storage and
 * posts it as a video chat message between the sender and receiver passed in the intent. onCreate
 * opens and unlocks the camera and configures the recorder, surfaceCreated prepares it, and the
 * record button starts and then stops recording. After a stop, a three-second timer starts the
 * upload, whose progress drives the wave view. The download URL goes to ChatMessageTask on a
 * background thread, which writes the database records and chains PushSendListener and
 * VolunMsgSaveListener. The camera and recorder are released in onDestroy.
 */
package com.dorlevik.app.your1;

import android.app.Activity;
import android.content.Context;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.itangqi.waveloadingview.WaveLoadingView;

public class VideoActivity1 extends Activity implements SurfaceHolder.Callback
{
    /**
     * Root of the Realtime Database; ChatMessageTask and VolunMsgSaveListener write through it
     * from their own callbacks.
     */
    public DatabaseReference databaseRef;
    /**
     * Points at "EAPPChatNotifications"; sendVideoMessage stores one record per receiver and
     * message key under it.
     */
    public DatabaseReference notificationsRef;
    SharedPreferences prefs;
    String senderId;
    String receiverId;
    /**
     * Taken from the "pushid" extra; ChatMessageTask uses it as the child key of both notification
     * entries, and it stays null when that extra is missing.
     */
    String pushId;
    /**
     * Firebase Storage folder "EAPP VOLUN CHAT Videos", into which recordings are uploaded.
     */
    private StorageReference storageRef;
    CardView loadingLayout;
    WaveLoadingView waveLoadingView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The fade pair replaces the default exit animation; it has to be set right after finish
        // to apply to this exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * True between start and the next stop; the click listener branches on it.
     */
    boolean isRecording;
    /**
     * Created once in onCreate and released on the first stop, after which the button stays
     * disabled, so one activity instance records one clip.
     */
    MediaRecorder mediaRecorder;
    SurfaceHolder surfaceHolder;
    Camera camera;
    Button recordButton;


    /**
     * Timestamped output path; it is also saved under "videoPathString" so that the upload reads
     * the same path back.
     */
    String videoPath;

    /**
     * Must run after setCamera and before prepare. The sources have to be set before setProfile,
     * and setProfile must come before setOutputFile, following MediaRecorder's required call
     * order.
     */
    private void configureRecorder()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String s= simpleDateFormat.format(new Date());
        // The name is "safetyapp_" followed by the "yyyyMMdd_HHmmss" time and ".mp4", so
        // recordings started in different seconds get different files.
        videoPath= "/sdcard/safetyapp_" + s + ".mp4";

        // commit writes synchronously, so the path is stored before this method returns.
        prefs.edit().putString("videoPathString",videoPath).commit();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        // A 90-degree hint is stored in the file so players show it upright, matching
        // setDisplayOrientation(90) on the camera preview.
        mediaRecorder.setOrientationHint(90);

        // QUALITY_HIGH picks the highest quality the device offers; setProfile applies its format,
        // encoders, frame size and bit rates in one call.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setProfile(profile);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setMaxDuration(600000); // 10 mins
    }

    /**
     * Needs a live surface, so it is called only from surfaceCreated. Failures of prepare are
     * printed, and an IOException also disables the record button.
     */
    private void prepareRecorder()
    {
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        try
        {
            mediaRecorder.prepare();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            recordButton.setEnabled(false);
        }
    }

    /**
     * Reads the language code from "Settings" (default "en"); setLanguage then writes it back
     * unchanged.
     */
    public void applySavedLanguage() {
        SharedPreferences preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = preferences.getString("My_Lang", "en");
        setLanguage(language);
    }

    /**
     * Called at the start of every click on the record button.
     */
    public void onBeforeRecord() {
        // Does nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locale and bar colors go before setContentView so the layout inflates with them.
        applySavedLanguage();
        setBlackSystemBars();

          setContentView(R.layout.activity_video1);
         // Holds the saved video path and the "yourName" value that ChatMessageTask reads as the
         // sender name.
         prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);


        loadingLayout = findViewById(R.id.loadingLayout);
         waveLoadingView = findViewById(R.id.waveLoadingView);
        waveLoadingView.setVisibility(View.INVISIBLE);


        this.databaseRef = FirebaseDatabase.getInstance().getReference();
        this.notificationsRef = FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");

        storageRef = FirebaseStorage.getInstance().getReference().child("EAPP VOLUN CHAT Videos");

        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications");

        isRecording = false;

        // Camera.open() with no argument opens the first back-facing camera and returns null on
        // devices without one.
        camera = Camera.open();
        mediaRecorder = new MediaRecorder();
        camera.setDisplayOrientation(90);
        // The camera must be unlocked before it is handed to MediaRecorder, which takes control of
        // it for recording.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Step 1: Configure recorder
        configureRecorder();

        // Step 2: Obtain the surfaceHolder
        SurfaceView videoView =  this.<SurfaceView>findViewById(R.id.videoview);
        surfaceHolder = videoView.getHolder();
        // Registering this callback is what leads to prepareRecorder once the surface exists; the
        // PUSH_BUFFERS type is ignored on API 11 and later.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Step 3: Hook up the record button
        recordButton = findViewById(R.id.mybutton);
        recordButton.setOnClickListener(recordClickListener);



        // senderId and receiverId are read first. A missing "pushid" extra throws inside this
        // block, leaving them set and pushId null.
        try {
        senderId= getIntent().getStringExtra("messageSenderID");
        receiverId=  getIntent().getStringExtra("messageReceiverID");
        pushId=  getIntent().getExtras().get("pushid").toString();
        }
        catch(Exception e){}

    }

    /**
     * The first click starts recording. The second stops it, releases the recorder, disables the
     * button and uploads the file after three seconds. No third click is possible because the
     * button stays disabled.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            onBeforeRecord();
            // Captured before anything changes, so the branch reflects the state at the moment of
            // the click.
            boolean videoIsRecording = isRecording;
            // To change button text
            recordButton.setBackgroundResource(R.drawable.roundrect_edge_red);
            recordButton.setText("Stop");


            if (videoIsRecording)
            {
                // stop must come before release; once released, the recorder cannot be started
                // again.
                mediaRecorder.stop();
                mediaRecorder.release();
                isRecording = false;
                recordButton.setEnabled(false);


                loadingLayout.setVisibility(View.VISIBLE);
                // 3000 ms with 1000 ms ticks and an empty onTick, so this only delays the upload
                // by about three seconds while the loading layout is shown.
                new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");

                        // Re-read from preferences, so the upload uses the path that
                        // configureRecorder committed for this recording.
                        videoPath = prefs.getString("videoPathString","");




                        Uri file = Uri.fromFile(new File(videoPath));
                        // The object name is the sender id directly followed by the full local
                        // path and another ".mp4". The slashes become nested folders, e.g.
                        // "u1/sdcard/safetyapp_<time>.mp4.mp4" under the videos folder.
                        StorageReference fileRef = storageRef.child(senderId +  videoPath+".mp4");

                        StorageTask uploadTask = fileRef.putFile(file);
                        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                //calculating progress percentage
                                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                                //printing percentage
                                System.out.println("Upload is " + progress + "% done");
                                int currentProgress = (int) progress;

                                // Every progress event reapplies the same style and restarts the
                                // animation; only the title and progress value differ between
                                // calls.
                                waveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
                                waveLoadingView.setCenterTitle(String.valueOf(currentProgress) + "%");
                                waveLoadingView.setCenterTitleColor(Color.parseColor("#e0e0e0"));
                                waveLoadingView.setProgressValue(currentProgress);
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
                                // The download URL is requested only after a successful upload,
                                // since the object must exist to have one.
                                if (task.isSuccessful()) {    // Request was successful!
                                    // Get the download url for the file that was uploaded
                                    fileRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri)
                                        {    // Request for the direct link to the upload file was successful!
                                            // Get the link from the task
                                            String link = uri.toString();
                                            // Starts the chat writes in the background; the
                                            // activity finishes right after, without waiting for
                                            // them.
                                            saveVideoToChat(senderId, receiverId,link);
                                            waveLoadingView.setProgressValue(10);
                                            loadingLayout.setVisibility(View.INVISIBLE);
                                             finish();

                                        }
                                    });
                                }
                                else {       // Request failed
                                    // The button was disabled on stop and is not re-enabled here;
                                    // the error text is shown as a long toast.
                                    Exception exception = task.getException();
                                    String errorMessage = exception.toString();
                                    loadingLayout.setVisibility(View.INVISIBLE);
                                    Toast.makeText(VideoActivity1.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                }.start();






            }
            else {
                // Works only if prepareRecorder succeeded in surfaceCreated; MediaRecorder.start
                // throws IllegalStateException on an unprepared recorder.
                mediaRecorder.start();
                isRecording = true;
            }
        }
    };


    /**
     * ChatMessageTask takes the receiver id before the sender id; AsyncTask.execute runs it on
     * AsyncTask's default executor, off the main thread.
     */
    public void saveVideoToChat(final String senderId, final String receiverId, final String videoUrl){
            AsyncTask.execute(new ChatMessageTask(this, receiverId, senderId, videoUrl));
    }

    /**
     * Writes one record under EAPPChatNotifications/receiverId/msgKey on a background thread, and
     * setValue replaces anything already at that key. "type" is fixed to "normal" while msgType
     * carries the caller's kind, e.g. "video". The title and body are whatever the caller passes;
     * PushSendListener passes the sender name and the video URL.
     */
    public void sendVideoMessage(final String from, final String receiverId, final String msgKey, final String msgType, final String msgTitle, final String msgBody, final String timeStr, final String dateStr){

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    HashMap<String, String> msgMap = new HashMap();
                    msgMap.put("from", from);
                    msgMap.put("type", "normal");
                    msgMap.put("msgType", msgType);
                    msgMap.put("msgTitle", msgTitle);
                    msgMap.put("msgBody", msgBody);
                    msgMap.put("timeStr", timeStr);
                    msgMap.put("dateStr", dateStr);


                    notificationsRef.child(receiverId).child(msgKey).setValue(msgMap);

                }
            });



    }



    /**
     * Sets the default locale and this context's resources to langCode, then saves it as "My_Lang"
     * so applySavedLanguage finds it.
     */
    public void setLanguage(String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics()
        );

        // Save the language to SharedPreferences
        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", langCode);
        editor.apply();
    }

    /**
     * Runs only on API 21 and up; failures are ignored and the theme's bar colors remain.
     */
    public void setBlackSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            }catch (Exception e){}
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // Step 4: Prepare the recorder
        prepareRecorder();
    }

    /**
     * Nothing is stopped here; the recorder and camera are released only in onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
    }

    @Override
    protected void onDestroy()
    {
        // Releasing the camera here lets other apps open it once this screen is gone.
        mediaRecorder.release();
        camera.release();
        super.onDestroy();
    }


/**
 * Inner class run after the upload. It stamps the current time and updates both notification
 * entries for pushId. It writes the message under both users' EAPPVolunUserMsg paths with one
 * shared key, then chains the two completion listeners.
 */
class ChatMessageTask implements Runnable {
    final VideoActivity1 activity;
    final String receiverId;
    final String senderId;
    final String videoUrl;

    ChatMessageTask(VideoActivity1 activity,String receiverId, String senderId, String videoUrl) {
            this.activity= activity;
            this.receiverId= receiverId;
            this.senderId= senderId;
            this.videoUrl= videoUrl;
    }
    @Override
    public void run() {
        String time;    // "HH:mm"
        String date;    // "dd MMM yyyy"

        String date_req;    // full timestamp, stored in db


        // One Calendar snapshot feeds every format below, so all the strings describe the same
        // instant; month names and the AM/PM marker follow the default locale set by setLanguage.
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat sdfi = new SimpleDateFormat("dd MMM yyyy");        // Stores date
        date = sdfi.format(currentTime.getTime());
        SimpleDateFormat sdfi2 = new SimpleDateFormat("HH:mm");          // Stores time
        time = sdfi2.format(currentTime.getTime());
        SimpleDateFormat sdfi3 = new SimpleDateFormat("dd MMM yyyy");              // Stores date request
        date_req = sdfi3.format(currentTime.getTime());
        SimpleDateFormat sdfi4 = new SimpleDateFormat("hh:mm a");       // Stores full timestamp
        // Prepends the 12-hour time with its AM/PM marker and two spaces to the date from the line
        // above, giving the form "hh:mm a  dd MMM yyyy".
        date_req = sdfi4.format(currentTime.getTime()) +"  "+ date_req;

        // Milliseconds since the epoch as a string. The same value goes into both notification
        // entries, both sentTime nodes and the message body.
        String sentTime= String.valueOf(System.currentTimeMillis());
        Map sentTimeMap = new HashMap();
        sentTimeMap.put("sentTime",sentTime);

        // Update sentTime under the receiver's notification entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(receiverId).child(activity.pushId).updateChildren(sentTimeMap);
        // Update sentTime under the sender's notification entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(senderId).child(activity.pushId).updateChildren(sentTimeMap);


        SimpleDateFormat sds = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        String date42 = sds.format(currentTime.getTime());


        // Last message details for both notification entries
        HashMap<String, Object> lastMessage = new HashMap<String, Object>();
        lastMessage.put("lastMsgSent", "Video Recorded");           // storing last sent message
        lastMessage.put("lastMsgFrom", senderId); // storing the last message owner
        lastMessage.put("time", time); // storing the time when message was sent
        lastMessage.put("date", date); // storing the date when message was sent

        // Details for the receiver's entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(receiverId).child(activity.pushId).child("Details").updateChildren(lastMessage);
        // Details for the sender's entry
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(senderId).child(activity.pushId).child("Details").updateChildren(lastMessage);







        // Only the sender-to-receiver node is updated here; VolunMsgSaveListener writes the same
        // map to the reverse node once this finishes.
        activity.databaseRef.child("EAPPVolunUserMsg").child(senderId).child(receiverId).updateChildren(sentTimeMap).addOnCompleteListener(new VolunMsgSaveListener(this,sentTimeMap));


            // Slash-separated paths, used below as keys of a multi-path update.
            String sender = "EAPPVolunUserMsg/" + senderId + "/" + receiverId ;
            String receiver = "EAPPVolunUserMsg/" + receiverId + "/" + senderId;

            // Message key shared between the sender's and the receiver's copies

        String messageKey = activity.databaseRef.child("EAPPVolunUserMsg").child(senderId).child(receiverId).push().getKey();
        // The same map is stored under both paths, so the sender's and receiver's copies match,
        // including msgkey.
        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put("message", videoUrl);
        messageBodyDetails.put("msgkey", messageKey);
        messageBodyDetails.put("type", "video");
        messageBodyDetails.put("from", senderId);
        messageBodyDetails.put("timestamp", date_req);
        messageBodyDetails.put("time", time);
        messageBodyDetails.put("date", date);
        messageBodyDetails.put("senttime", sentTime);
        messageBodyDetails.put("touid", receiverId);

        Map messageBody2Details = new HashMap();
        // Both keys go into a single updateChildren call on the root, which Firebase applies
        // atomically: both copies are written or neither is.
        messageBody2Details.put(sender + "/" + messageKey, messageBodyDetails);
        messageBody2Details.put(receiver + "/" + messageKey, messageBodyDetails);

        // Empty when no name was saved; it becomes the notification title in sendVideoMessage.
        String senderName= activity.prefs.getString("yourName","");

            // PushSendListener posts the notification only if this two-copy write succeeds.
            activity.databaseRef.updateChildren(messageBody2Details).addOnCompleteListener(new PushSendListener(this,messageKey,senderName,time,date));



    }
}
}
