/*
 * Listens for a loud noise in the background: once started with the start action, it records from
 * the microphone into /dev/null and every second compares the recorder's peak amplitude with a
 * percentage threshold, launching an activity when the peak reaches it. onStartCommand posts the
 * foreground notification and then calls startRecording, which creates the recorder and makes the
 * first checkSoundLevel call. Each check either reschedules itself through a Handler or launches
 * the activity and schedules nothing more. The recorder field is the state they share: checks only
 * poll while it is non-null, so once the stop action releases and nulls it, the next scheduled
 * check does nothing and the loop ends.
 */
package com.dorlevik.app.your1.foregroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.io.IOException;
import java.util.Locale;

public class LoudSoundDetectionService extends Service {
    /**
     * Only the start and stop values are acted on in onStartCommand; any other action just returns
     * START_STICKY. mainAction is set on the intent the notification opens.
     */
    public static String mainAction    = "fg_loudsound_main";
    public static String startForegroundAction = "fg_loudsound_startfg";
    public static String stopForegroundAction = "fg_loudsound_stopfg";
    /**
     * Passed to startForeground; posting again with the same ID replaces the shown notification
     * instead of adding one.
     */
    public static int notificationId = 1011;
    public String channelId = "Loud Sound Detection";

    private MediaRecorder recorder = null;
    /**
     * Percentage of Short.MAX_VALUE, from 0 to 100, that the peak amplitude must reach to count as
     * loud.
     */
    double threshold = 75;


    /**
     * getMaxAmplitude gives the peak since its previous call, so each check measures about the
     * last second. A peak of 16384 gives about 50.0 percent, below 75, so another check is posted
     * in 1000 ms; a peak of 24576 gives about 75.002, so the activity is launched 1000 ms later.
     */
    public void checkSoundLevel(){

        try{
            if(recorder!=null){

                double maxAmplitude = recorder.getMaxAmplitude();
                double maxAmplitudeInPercentage =  ((float)maxAmplitude / (float)Short.MAX_VALUE)*100;

                Log.i("SOUND__1","maxAmplitudeInPercentage: "+maxAmplitudeInPercentage);

                if(maxAmplitudeInPercentage<threshold){
                    // Handler() binds to the calling thread's Looper; the first call comes from
                    // onStartCommand, so later checks run on that same thread instead of deepening
                    // the call stack.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.removeMessages(0);
                            }catch(Exception e){
                            }
                            checkSoundLevel();
                        }
                    }, 1000);
                }else{
                    // No further check is posted in this branch, so polling ends after a loud peak
                    // while the recorder keeps running.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handler.removeMessages(0);
                            }catch(Exception e){
                            }
                            launchMainActivity();
                        }
                    }, 1000);
                }
            }



        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Reads the language code stored under My_Lang in the Settings preferences, defaulting to en;
     * setLanguage then writes the same value back.
     */
    public void applySavedLanguage(){
        SharedPreferences sp= getSharedPreferences("Settings", Context.MODE_PRIVATE);      // Retriving saved language
        String lang = sp.getString("My_Lang", "en");
        setLanguage(lang);    // Setting Saved language
    }
    /**
     * Changes the default locale and the base context's resources, so later strings and layouts of
     * this service resolve in that language; apply() saves asynchronously.
     */
    public void setLanguage(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();

    }
    /**
     * Creates a recorder only when none exists, so a repeated start action does not open a second
     * microphone stream. MediaRecorder requires this order of source, format, encoder, output
     * file, prepare and start, and throws IllegalStateException otherwise; /dev/null discards the
     * audio because only the amplitude is read.
     */
    public void startRecording() {
        try{
            if (recorder == null) {
                try {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile("/dev/null");
                    recorder.prepare();
                    recorder.start();

                    checkSoundLevel();
                } catch (IOException e) {
                    // Handle IOException
                    e.printStackTrace();
                    // Releasing and nulling after a failed setup lets a later start action build a
                    // new recorder.
                    if (recorder != null) { recorder.release(); recorder = null; }
                } catch (Exception e) {
                    // Handle other exceptions
                    e.printStackTrace();
                    if (recorder != null) { recorder.release(); recorder = null; }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Starts the component named by class name with TriggeredBy=loudsound so the target can tell
     * what opened it; FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity
     * context. Failures are swallowed.
     */
    public void launchMainActivity() {
        try {
            Log.i("STSERVICE_00","startActivity");
            // The launcher category string is used as the intent action
            Intent launchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
            launchIntent.putExtra("TriggeredBy","loudsound");
            launchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent); 
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applySavedLanguage();
       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it recreates a sticky service; here detection is
        // not resumed and the service stops.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.getAction().equals(startForegroundAction)) {


                // Channels are required from Android O; creating one whose ID already exists keeps
                // the existing channel.
                NotificationChannel channel = new NotificationChannel(channelId, "Loud Sound Detection", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);

                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(mainAction);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                // The custom layout supplies the content; tapping its root view fires the
                // PendingIntent to Activity_OneView_BlackBg.
                RemoteViews mNotificationView = new RemoteViews(this.getPackageName(), R.layout.custom_notification_loudsound);

                mNotificationView.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, channelId);
                mBuilder.setSmallIcon(R.drawable.congoshield);
                mBuilder.setCustomContentView(mNotificationView);

                Notification notification = mBuilder.build();
                // The service enters the foreground before startRecording opens the microphone.
                startForeground(notificationId,
                        notification);

                try {
                    startRecording();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals(
                    stopForegroundAction)) {

                // stop() throws if nothing was captured yet; the finally block still releases the
                // recorder then.
                try {
                    if (recorder != null) {
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                    }
                } catch (Exception e) {
                    // Handle exceptions if any
                    e.printStackTrace();
                } finally {
                    if (recorder != null) { recorder.release(); recorder = null; }
                }

                stopForeground(true);
                stopSelf();

            }
        }else{
            // Before Android O no channel exists, so the builder is created without a channel ID;
            // otherwise this matches the branch above.
            if (intent.getAction().equals(startForegroundAction)) {

                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(mainAction);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                RemoteViews mNotificationView = new RemoteViews(this.getPackageName(), R.layout.custom_notification_loudsound);

                mNotificationView.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.congoshield);
                mBuilder.setCustomContentView(mNotificationView);
                Notification notification = mBuilder.build();
                startForeground(notificationId,
                        notification);

                try {
                    startRecording();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals(
                    stopForegroundAction)) {

                try {
                    if (recorder != null) {
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                    }
                } catch (Exception e) {
                    // Handle exceptions if any
                    e.printStackTrace();
                } finally {
                    if (recorder != null) { recorder.release(); recorder = null; }
                }

                stopForeground(true);
                stopSelf();

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // carries a null intent, handled at the top.
        return Service.START_STICKY;
    }

}
