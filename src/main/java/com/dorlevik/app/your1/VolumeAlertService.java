/*
 * Runs as a foreground service that turns repeated volume-key presses into an alert. A start
 * request, or the null intent the system delivers when it restarts this sticky service, posts a
 * custom notification with two buttons. The same request opens a media session whose remote volume
 * provider counts presses. Six presses between two counter resets, which scheduleCountReset
 * performs every three seconds, release the session, stop the service and launch the "bike"
 * activity with "TriggeredBy" set to "volume". The notification buttons send ACTION_PREV, which
 * opens the ICE card, and ACTION_NEXT, which stops the service and opens the home screen. Every
 * stop path writes "false" to "volumeState".
 */
package com.dorlevik.app.your1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.VolumeProviderCompat;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.util.Locale;

public class VolumeAlertService extends Service {
    /**
     * These actions select the branch in onStartCommand. ACTION_MAIN is set only on the
     * notification's content intent, and ACTION_PLAY has an empty branch.
     */
    public static String ACTION_MAIN = "volumemain";
    public static String ACTION_PREV = "volumeprev";
    public static String ACTION_PLAY = "volumeplay";
    public static String ACTION_NEXT = "volumenext";
    public static String ACTION_START_FG = "volumestartfg";
    public static String ACTION_STOP_FG= "volumestopfg";
    /**
     * A fixed id, so each start request replaces the same foreground notification.
     */
    public static int NOTIFICATION_ID = 1008;
    public String channelId = "VolumeAlertService";
    /**
     * Presses since the last reset; onAdjustVolume raises it and scheduleCountReset sets it back
     * to zero.
     */
    int volumePressCount = 0;
    /**
     * Keeps the three-second reset loop going; every stop path clears it so the loop ends at its
     * next tick.
     */
    Boolean isCounting = false;
    static SharedPreferences prefs = null;

    public VolumeAlertService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the stored language before any notification text is read from resources.
        loadLanguage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        Log.i("ForegroundService", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        String currentUserID = prefs.getString("currentUserID", "");
        // A START_STICKY restart comes with a null intent; treating it as a start request brings
        // back the notification and volume listening.
        if (intent == null) {
            intent = new Intent(this, VolumeAlertService.class).setAction(ACTION_START_FG);
        }

        // Any exception in the handlers below is swallowed, including the one thrown for an intent
        // without an action, and START_STICKY is still returned.
        try{
            // From API 26 a notification needs a channel, so this branch creates one first; the
            // older branch builds the notification without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (intent.getAction().equals(ACTION_START_FG)) {

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.volumetoalert), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                            0);

                    // All service PendingIntents share request code 0 but carry different actions,
                    // so the system keeps them as separate intents instead of reusing one.
                    Intent prevIntent = new Intent(this, VolumeAlertService.class);
                    prevIntent.setAction(ACTION_PREV);
                    PendingIntent prevPendingIntent = PendingIntent.getService(this, 0,
                            prevIntent, 0);

                    Intent playIntent = new Intent(this, VolumeAlertService.class);
                    playIntent.setAction(ACTION_PLAY);
                    PendingIntent playPendingIntent = PendingIntent.getService(this, 0,
                            playIntent, 0);

                    Intent nextIntent = new Intent(this, VolumeAlertService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
                            nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_btn);
                    remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.volumetoalert));
                    remoteViews.setTextViewText(R.id.text, getResources().getString(R.string.pressvolumebtn3));

                    // The stop button sends ACTION_NEXT and the card button sends ACTION_PREV.
                    remoteViews.setOnClickPendingIntent(R.id.stopBtn,nextPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.cardBtn,prevPendingIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                            channelId);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(remoteViews);

                    Notification notification = builder.build();
                    // Promotes the service to the foreground with this notification before volume
                    // listening starts.
                    startForeground(NOTIFICATION_ID, notification);

                    startVolumeListening();

                } else if (intent.getAction().equals(ACTION_PREV)) {
                    // Opens the ICE card without stopping the service or the session, so counting
                    // continues.
                    openIceCard();
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                    // The session is already null after a volume trigger; the catch lets the
                    // shutdown below go ahead anyway.
                    try{
                        isCounting = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    }
                    catch (Exception e){

                    }
                    // commit writes synchronously, so the off state is stored before the service
                    // stops.
                    prefs.edit().putString("volumeState", "false").commit();
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();

                    // Unlike ACTION_STOP_FG, this path also takes the user to the home screen.
                    openOneViewHome();
                } else if (intent.getAction().equals(ACTION_STOP_FG)) {
                    try{
                        isCounting = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    }
                    catch (Exception e){

                    }
                    prefs.edit().putString("volumeState", "false").commit();
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                }
            } else {
                if (intent.getAction().equals(ACTION_START_FG)) {
                    Log.i("ForegroundService", "Received Start Foreground Intent ");

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                            0);

                    Intent previntent = new Intent(this, VolumeAlertService.class);
                    previntent.setAction(ACTION_PREV);
                    PendingIntent sdfsdfPendingIntent = PendingIntent.getService(this, 0,
                            previntent, 0);

                    Intent prevIntent = new Intent(this, VolumeAlertService.class);
                    prevIntent.setAction(ACTION_PREV);
                    PendingIntent prevPendingIntent = PendingIntent.getService(this, 0,
                            prevIntent, 0);

                    Intent playIntent = new Intent(this, VolumeAlertService.class);
                    playIntent.setAction(ACTION_PLAY);
                    PendingIntent playPendingIntent = PendingIntent.getService(this, 0,
                            playIntent, 0);

                    Intent nextIntent = new Intent(this, VolumeAlertService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
                            nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_btn);
                    remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.volumetoalert));
                    remoteViews.setTextViewText(R.id.text, getResources().getString(R.string.pressvolumebtn3));


                    remoteViews.setOnClickPendingIntent(R.id.stopBtn,nextPendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.cardBtn,prevPendingIntent);

                    // The pre-O builder takes no channel id.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(remoteViews);

                    Notification notification = builder.build();
                    startForeground(NOTIFICATION_ID, notification);

                    Log.i("VOLUME_", "startForeground");

                    startVolumeListening();

                } else if (intent.getAction().equals(ACTION_PREV)) {
                    Log.i("ForegroundService", "Clicked Previous");

                    openIceCard();
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                    try{
                        isCounting = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    }
                    catch (Exception e){

                    }
                    prefs.edit().putString("volumeState", "false").commit();
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();

                    openOneViewHome();
                } else if (intent.getAction().equals(ACTION_STOP_FG)) {
                    try{
                        isCounting = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    }
                    catch (Exception e){

                    }
                    prefs.edit().putString("volumeState", "false").commit();
                    Log.i("ForegroundService", "Received Stop Foreground Intent");

                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception e){

        }
        // Asks the system to recreate the service after it is killed; the null intent it then
        // delivers is handled above.
        return START_STICKY;
    }

    public void loadLanguage() {
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "en");
        setLanguage(language);
    }

    /**
     * Updates the default locale and the base resources, then stores the code in "Settings" so
     * later loads read it back.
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
     * Non-null only while listening; it is released and set to null on a trigger and on each stop
     * action.
     */
    private MediaSessionCompat mediaSession;

    /**
     * isCounting is set before scheduleCountReset so the reset loop keeps rescheduling itself. The
     * session claims media buttons and reports STATE_PLAYING. Routing playback to a remote volume
     * provider sends volume-key adjustments to onAdjustVolume while the session is active.
     */
    public void startVolumeListening(){

        isCounting = true;
        scheduleCountReset();
        mediaSession = new MediaSessionCompat(this,"PlayerService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());

        // The press threshold. The direction argument is ignored, so up and down presses both
        // count.
        final int VOLUME_UP = 6;

        // Relative control reports each press as a direction rather than a level; the maximum of
        // 100 and the current value of 50 only set what the system reports as the volume.
        VolumeProviderCompat mVolumeProvider = new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 50) {
            @Override
            public void onAdjustVolume(int direction){
                ++volumePressCount;
                Log.i("VOLUMEE_0", String.valueOf(volumePressCount));
                // Example: if the counter was zeroed at t=0 and six presses land before t=3 s, the
                // sixth press reaches 6 and fires. If only five land before the reset, counting
                // starts again from zero.
                if (volumePressCount >= VOLUME_UP) {
                    isCounting = false;
                    volumePressCount = 0;
                    // The session is released before stopping so that volume keys return to normal
                    // control.
                    mediaSession.setActive(false);
                    mediaSession.release();
                    mediaSession = null;
                    stopAndLaunchApp();
                }
            }
        };

        mediaSession.setPlaybackToRemote(mVolumeProvider);
        mediaSession.setActive(true);
    }

    /**
     * Sets the counter to zero now and, after 3000 ms, calls itself again while isCounting is
     * true. The counter is therefore cleared every three seconds, on the thread that created the
     * Handler.
     */
    public void scheduleCountReset(){
        Log.i("VOLUMEE_1", "countVolume 0");
        volumePressCount = 0;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    handler.removeMessages(0);
                } catch (Exception e){

                }
                if(isCounting){
                    scheduleCountReset();
                }
            }
        }, 3000);  //the time is in miliseconds
    }

    /**
     * Clears the volume flag, stops the foreground service and starts the "bike" activity by class
     * name with "TriggeredBy" set to "volume". FLAG_ACTIVITY_NEW_TASK is required to start an
     * activity from a service context.
     */
    public void stopAndLaunchApp(){

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        prefs.edit().putString("volumeState","false").commit();

        Log.i("ForegroundService", "Received Stop Foreground Intent");
        // Stop the foreground service.
        stopForeground(true);
        stopSelf();

        Intent notificationIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("TriggeredBy", "volume");
        notificationIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent);

    }

    /**
     * Opens ShowICECardActivity by class name in a new task, as required when starting from a
     * service.
     */
    public void openIceCard(){
        Intent notificationIntent2 = new Intent(Intent.CATEGORY_LAUNCHER);
        notificationIntent2.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.ShowICECardActivity");
        notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent2);
    }

    /**
     * Same pattern as openIceCard, aimed at the OneView home activity.
     */
    public void openOneViewHome(){
        Intent notificationIntent2 = new Intent(Intent.CATEGORY_LAUNCHER);
        notificationIntent2.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneViewHome");
        notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent2);
    }
}
