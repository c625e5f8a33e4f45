/*
 * Runs a foreground countdown that, when it expires, clears the timer preferences, sends stop
 * actions to MyService and STService2, opens the bike activity and ends itself; the current step
 * is chosen by the action of each incoming intent. onStartCommand posts the ongoing notification
 * and calls initTimer, which resumes from the start time stored through PrefUtils or begins
 * afresh, and startTimer then drives a CountDownTimer whose ticks rebuild the notification through
 * updateTimerNotification. In parallel a GoogleApiClient requests fused location updates; each fix
 * is kept in lastLocation and written to the user's Firebase Realtime Database record. The play
 * action texts an emergency message, with a location link when a fix exists, to each of six stored
 * contact numbers. The SharedPreferences file "My_numbers" is the state shared by all of these
 * paths.
 */
package com.dorlevik.app.your1;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the Play services connection and location callbacks, so this service itself is the
 * listener registered with GAC in startLocationTracking and with the fused location API in
 * onConnected.
 */
public class STService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    static {
        new SecureRandom();
    }
    /**
     * Action strings matched with equals against the incoming action in onStartCommand and
     * updateTimerNotification; the notification sends actionNext (the STOP action and stopBtn) and
     * actionPrevious (cardBtn) back to this service.
     */
    public static String actionMain ="stmain";
    public static String actionPrevious ="stprev";
    public static String actionPlay ="stplay";
    public static String actionNext ="stnext";
    public static String actionStartForeground ="ststartfg";
    public static String actionStopForeground ="ststopfg";
    /**
     * Every startForeground call here uses this one id, so each call replaces the same ongoing
     * notification instead of posting another.
     */
    public static int notificationId =1004;

    /**
     * Only two states; timerState itself starts as null on a new instance and is set first by
     * initTimer.
     */
    private enum TimerState{
        STOPPED,RUNNING;
    }

    /**
     * Seconds shown in the notification: loaded from the "timerSeekBar" preference or from the
     * stored start time, decreased by one per tick and reset to the setting after any stop.
     */
    private TimerState timerState;
    private int remainingSeconds;

    /**
     * Wall-clock epoch seconds; the stored start time and the elapsed time in initTimer use this
     * unit, so a start stored at 1000 read back at 1120 means 120 s have passed.
     */
    private long currentTimeSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Null until the first startTimer call; the stop paths call cancel inside a try that swallows
     * the exception a null timer would raise.
     */
    CountDownTimer countDownTimer;

    /**
     * The same id names the channel created on Android O and later and is passed to every
     * notification builder, so both must stay equal.
     */
    public String channelId = "STService";

    Notification notification;
    NotificationManager notificationManager;
    /**
     * countdownText holds the HH:MM:SS text built by updateTimerNotification; timeLabel copies it
     * and is the content text of the notification built in onStartCommand, which therefore shows
     * an empty text before the first tick.
     */
    String timeLabel="";
    String countdownText ="";
    /**
     * Built in onConnected once GAC has connected.
     */
    private LocationRequest locationRequest;

    /**
     * Latest fix from onLocationChanged, null until the first one; the play action sends the plain
     * "Emergency!" text while it is null.
     */
    Location lastLocation;
    double latitude,longitude;

    /**
     * Id of the signed-in user from "currentUserID"; uploadLocation writes only when it is not
     * empty. database is the root reference that the upload path starts from.
     */
    String userId;
    public DatabaseReference database;

    /**
     * Created in startLocationTracking and released in onDestroy; null if tracking never started.
     */
    private GoogleApiClient GAC;
    /**
     * Set before tracking starts, so one service instance builds at most one GoogleApiClient.
     */
    private boolean locationStarted = false;
    /**
     * Holds the timer start time in seconds; 0 means no timer is running.
     */
    PrefUtils prefUtils;

    /**
     * Filled from the "autoSave" to "autoSave5" preferences each time sendSmsToContacts runs, on
     * its background thread; a missing key gives an empty string.
     */
    String emergencyContact1;
    String emergencyContact2;
    String emergencyContact3;
    String emergencyContact4;
    String emergencyContact5;
    String emergencyContact6;
    /**
     * Decides from the start time stored in PrefUtils whether a timer is already running; a value
     * above 0 means one is. A non-numeric "timerSeekBar" value makes Long.parseLong throw, which
     * in onStartCommand ends in its catch-all.
     */
    private void initTimer(final Intent baseIntent){
        Log.i("STSERVICE_0","initTimer");
        Log.i("STSERVICE_0","initTimer");
        long previouslyStarted = prefUtils.getStartedTime();
        Log.i("STSERVICE_0",String.valueOf(previouslyStarted));
        if (previouslyStarted > 0) {
            // Have previous timer time
            String timerSetting = prefs.getString("timerSeekBar","300");
            // Remaining time is the setting minus the seconds elapsed since the stored start:
            // setting 300, started at 1000, now 1120 gives 300 - 120 = 180 s, which startTimer
            // then counts down.
            int secondsRemaining =(int) (Long.parseLong(timerSetting) - (currentTimeSeconds() - (previouslyStarted)));
            Log.i("STSERVICE_0",String.valueOf(secondsRemaining));
            remainingSeconds = secondsRemaining;
            // A remainder of 1 s or less is treated as expired, e.g. now 1300 with the same start
            // gives 0; the timer is finished at once instead of started.
            if(secondsRemaining <= 1) {
                // the previous timer has already run out
                remainingSeconds = Integer.parseInt(timerSetting);
                timerState = TimerState.STOPPED;
                onTimerFinish(baseIntent);
            } else{
                startTimer(baseIntent);
                timerState= TimerState.RUNNING;
            }
        }
        else {
            // No stored start: load the full setting and mark the timer stopped, without starting
            // a countdown.
            remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));
            timerState=TimerState.STOPPED;
        }
    }

    /**
     * Runs when the countdown completes, or from initTimer when a stored timer has already run
     * out. It cancels the countdown and the TimeReceiver alarm, zeroes the stored start time,
     * restores the 300 s setting, sends stop actions to MyService and STService2, opens the bike
     * activity and finally ends this service.
     */
    private void onTimerFinish(Intent baseIntent) {
        Log.i("STSERVICE_00","onTimerFinish");
        prefs.edit().putString("safetytimer", "false").commit();
        prefs.getString("safetytimer", "false");
        timerState = TimerState.STOPPED;
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        cancelAlarm();
        // Zero makes initTimer see no running timer; a stale start time would make a sticky
        // restart compute an expired remainder and finish again at once.
        prefUtils.setStartedTime(0);

        // The stored setting itself returns to 300 s, so the next start counts 300 s unless the
        // setting is changed first.
        prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();


        remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));


        prefs.edit().putString("iceCardNoti", "false").commit();

        // The stop requests go out as ordinary startService calls that carry only an action
        // string.
        Intent intent4 = new Intent(this, MyService.class);
        intent4.setAction("sosstopfg");
        startService(intent4);

        Intent intent5 = new Intent(this, STService2.class);
        intent5.setAction("st2stopfg");
        startService(intent5);


        // The launch carries TriggeredBy="timer"; it is made before the service stops itself
        // below.
        openBikeActivity();

        Log.i("ForegroundService", "Received Stop Foreground Intent");
        // stopForeground(true) removes the ongoing notification before stopSelf ends the service;
        // onDestroy then removes the location updates.
        stopForeground(true);
        stopSelf();
    }
    /**
     * The countdown runs remainingSeconds at 1 s ticks: the full "timerSeekBar" value after a
     * start, the time left after a sticky restart. millisInFuture stays the full setting, so the
     * thirds below fall at the same points of the whole timer.
     */
    private void startTimer(final Intent baseIntent){
        Log.i("STSERVICE_0","Start Timer");
        // Full length of the setting in milliseconds, e.g. "300" gives 300000; only the third
        // marks below use it.
        final long millisInFuture = Long.parseLong(prefs.getString("timerSeekBar","300"))*1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counting from remainingSeconds makes a resumed timer end at its original deadline, e.g.
        // 180 s after a restart that found 120 s already elapsed.
        countDownTimer= new CountDownTimer(remainingSeconds * 1000L,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If timerState is STOPPED when a tick runs, the countdown and alarm are cancelled
                // and the 300 s setting is restored instead of counting; the notification is still
                // refreshed below.
                if(timerState == TimerState.STOPPED) {
                    countDownTimer.cancel();
                    cancelAlarm();
                    prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                    String timerSetting = prefs.getString("timerSeekBar","300");
                    remainingSeconds=Integer.parseInt(timerSetting);
                } else {
                    // Whole seconds left by integer division, e.g. 199999 ms gives 199. With a 300
                    // s setting the check below fires at 200 and 100 s left; a 60 s setting never
                    // fires it because 60 is not above 119.
                    long remainingSecs =  (millisUntilFinished / 1000);
                    Log.i("STSERVICE_10",String.valueOf(remainingSecs));
                    Log.i("STSERVICE_11",String.valueOf(millisInFuture/2/1000));
                    // on timers of two minutes or more, start STService2 when a third or two thirds of the time remain
                    if(millisInFuture/1000 > 119 && ((remainingSecs == (millisInFuture/3/1000)) || (remainingSecs == (millisInFuture*2/3/1000)))){
                        Log.i("STSERVICE_12","HERE");

                        Intent intent5 = new Intent(STService.this, STService2.class);
                        intent5.setAction("st2startfg");
                        startService(intent5);
                    }
                    // Here remainingSeconds drives only the notification text. The countdown itself is
                    // driven by millisUntilFinished.
                    remainingSeconds--;
                    Log.i("STSERVICE_",String.valueOf(remainingSeconds));

                }
                // Every tick, stopped or not, reposts the notification with the intent that
                // started the timer; that intent's start action selects the layout branch in
                // updateTimerNotification.
                refreshNotification(baseIntent);
            }

            @Override
            public void onFinish() {
                Log.i("STSERVICE_0","onFinish");
                onTimerFinish(baseIntent);
                timerState = TimerState.STOPPED;
                refreshNotification(baseIntent);
            }
        }.start();
    }
    /**
     * Builds a client for the location API with this service as both callback listeners. connect
     * returns at once and the result arrives later in onConnected, which is where the updates are
     * requested.
     */
    private void startLocationTracking() {
        Log.d("LocationService", "startTracking");

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        GAC = builder.build();

        if (!(GAC.isConnected() && GAC.isConnecting()))
            GAC.connect();
    }
    private void refreshNotification(Intent intent){
        updateTimerNotification(remainingSeconds,intent);
    }
    /**
     * A failed connection is ignored, so no updates arrive and lastLocation stays null for the
     * rest of the run.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Runs once GAC connects; from then on fixes arrive in onLocationChanged, and only after the
     * device has moved at least 50 m.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Create the location request
        locationRequest = LocationRequest.create()
                .setSmallestDisplacement(50)
                .setInterval(1000 * 60 * 60)  // 1 hour
                .setFastestInterval(1000 * 60 * 30) // 30 minutes
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // request location updates
        try {
            // Throws SecurityException when the location permission is not granted at run time; it
            // is logged and tracking stays off for this instance.
            LocationServices.FusedLocationApi.requestLocationUpdates(GAC, locationRequest, this);
        } catch (SecurityException se) {
            Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
        }
    }
    /**
     * True only when the mobile or Wi-Fi network reports CONNECTED; other transports count as
     * offline, and any exception, such as a null ConnectivityManager, yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            if((mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED) || (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED))
            {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Binding is refused, so the service is driven only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Static, so all instances and the anonymous timer and runnable classes share one reference;
     * it is assigned in onCreate and again in each onStartCommand.
     */
    static SharedPreferences prefs;
    @Override
    public void onCreate() {
        super.onCreate();
        // The stored language is applied before anything else, so the strings later loaded for the
        // notification come from that locale.
        loadLanguage();
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        prefUtils = new PrefUtils(this.getApplicationContext());
        // Firebase is initialised before the database reference is taken; uploadLocation writes
        // through that reference.
        FirebaseApp.initializeApp(this);
        database = FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        userId = prefs.getString("currentUserID","");
    }

    /**
     * Updates are removed only while connected, then the client is disconnected in either case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GAC != null) {
            if (GAC.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(GAC, this);
            }
            GAC.disconnect();
        }
        Log.i("ForegroundService", "In onDestroy");
    }

    /**
     * Dispatches on the intent action, in two copies of the same chain: one for Android O and
     * later, which also creates the notification channel, and one for older versions. Start posts
     * the notification, records the start time, runs initTimer and starts tracking once; stop and
     * next cancel everything and end the service; previous opens the ICE card activity; play sends
     * the emergency message. Every return is START_STICKY, so the system may restart the service
     * with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = this.getSharedPreferences("My_numbers", MODE_PRIVATE);
        prefUtils = new PrefUtils(this.getApplicationContext());
        userId = prefs.getString("currentUserID","");
        // A sticky restart hands this method a null intent; it resumes the timer with the time left
        // from the stored start time, or starts it afresh when none is stored.
        boolean resume = intent == null && prefUtils.getStartedTime() > 0;
        if (intent == null) {
            // The substitute intent also becomes the baseIntent used for every later tick refresh,
            // so its action must stay actionStartForeground.
            intent = new Intent(this, STService.class).setAction(actionStartForeground);
        }
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // An intent without an action makes getAction() return null and this equals call
                // throw; the catch at the end swallows it and START_STICKY is still returned.
                if (intent.getAction().equals(actionStartForeground)) {

                    // The channel's sound is removed, so notifications on it are silent; creating
                    // it again with the same id on later calls changes no more than its name.
                    NotificationChannel chan = new NotificationChannel( channelId, "Safety Timer", NotificationManager.IMPORTANCE_DEFAULT);
                    chan.setSound(null,null);
                    notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(chan);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(actionMain);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


                    Intent nextIntent = new Intent(this, STService.class);
                    nextIntent.setAction(actionNext);
                    // Next and previous share request code 0 but differ in action, so they remain
                    // two distinct PendingIntents.
                    PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Intent prevIntent = new Intent(this, STService.class);
                    prevIntent.setAction(actionPrevious);
                    PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher_background);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    // This first notification shows timeLabel, which holds the last formatted time
                    // or stays empty until a tick; the first tick replaces it with the custom
                    // layout under the same id.
                    builder.setContentTitle(getResources().getString(R.string.timertotriggersosactive)).setTicker(getResources().getString(R.string.timertotriggersosactive))
                            .setContentText(timeLabel)
                            .setColor(Color.parseColor("#fcb70b")) // Optional, to change a little dot inside notification icon near timestamp
                            .setSmallIcon(R.drawable.congoshield)  //foreground icon inside oval
                            .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false)) //circular background icon (largeIcon)
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .addAction(android.R.drawable.ic_media_pause, "STOP", nextPendingIntent);
                    notification = builder.build();
                    // Promotes the service to the foreground with this notification; each tick
                    // later replaces it through updateTimerNotification.
                    startForeground(notificationId, notification);
                    // Both branches record the current time and re-run initTimer, so the outcome
                    // does not depend on timerState. On a new instance timerState is still null,
                    // which never equals STOPPED. A sticky restart keeps the stored start time.
                    if(timerState==timerState.STOPPED) {
                        if (!resume) prefUtils.setStartedTime((int) currentTimeSeconds());
                        initTimer(intent);
                    } else {
                        if (!resume) prefUtils.setStartedTime((int) currentTimeSeconds());
                        initTimer(intent);
                    }
                    // Set after initTimer, so it overrides the STOPPED that initTimer leaves when
                    // the stored timer had already expired or no start time was stored.
                    timerState= TimerState.RUNNING;
                    // Later start commands return here, so tracking and its client are set up only
                    // on the first.
                    if(locationStarted)
                        return START_STICKY;
                    locationStarted = true;
                    startLocationTracking();
                    return START_STICKY;

                } else if (intent.getAction().equals(
                        actionPrevious)) {
                    // Opens the ICE card activity and leaves the countdown running.
                    Log.i("ForegroundService", "Clicked Previous");
                    resetState();
                    openIceCardActivity();
                    return START_STICKY;
                } else if (intent.getAction().equals(
                        actionPlay)) {
                    // Sends the emergency message without stopping the timer; this branch does not
                    // return, so control continues to openHomeActivity below.
                    Log.i("ForegroundService", "Clicked Play");
                    resetState();
                    Log.i("SEND_SOS_","HERE 1");
                    // Both send methods hand their work to a background thread, so this try
                    // catches only failures while scheduling it; any such failure falls back to
                    // the plain message.
                    try {
                        if (lastLocation != null) {
                            sendEmergencyWithLocation();
                        } else{
                            sendSmsToContacts("Emergency!");
                        }

                    } catch (Exception exce) {
                        sendSmsToContacts("Emergency!");
                    }
                } else if (intent.getAction().equals(
                        actionNext)) {
                    // Mirrors onTimerFinish, but also clears eOneActive and eTwoActive, and
                    // afterwards reaches openHomeActivity below instead of opening the bike
                    // activity.
                    resetState();
                    prefs.edit().putString("eOneActive", "false").commit();
                    prefs.edit().putString("eTwoActive", "false").commit();
                    prefs.edit().putString("safetytimer", "false").commit();
                    prefs.getString("safetytimer", "false");
                    timerState = TimerState.STOPPED;
                    try {
                        countDownTimer.cancel();
                    } catch (Exception e) {
                    }
                    cancelAlarm();
                    prefUtils.setStartedTime(0);
                    prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                    remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));


                    prefs.edit().putString("iceCardNoti", "false").commit();

                    Intent intent4 = new Intent(this, MyService.class);
                    intent4.setAction("sosstopfg");
                    startService(intent4);
                    startService(new Intent(this, STService2.class).setAction(STService2.stopFgAction));


                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals(
                        actionStopForeground)) {
                    prefs.edit().putString("safetytimer", "false").commit();
                    prefs.getString("safetytimer", "false");
                    timerState = TimerState.STOPPED;
                    try {
                        countDownTimer.cancel();
                    } catch (Exception e) {
                    }
                    cancelAlarm();
                    prefUtils.setStartedTime(0);
                    prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                    remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));
                    startService(new Intent(this, STService2.class).setAction(STService2.stopFgAction));


                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                    return START_STICKY;
                } else {
                    return START_STICKY;
                }
            } else {
                // Same start sequence as the O branch above, from building the notification to
                // starting tracking once.
                if (intent.getAction().equals(actionStartForeground)) {


                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(actionMain);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


                    Intent nextIntent = new Intent(this, STService.class);
                    nextIntent.setAction(actionNext);
                    PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Intent prevIntent = new Intent(this, STService.class);
                    prevIntent.setAction(actionPrevious);
                    PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher_background);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setContentTitle(getResources().getString(R.string.timertotriggersosactive)).setTicker(getResources().getString(R.string.timertotriggersosactive))
                            .setContentText(timeLabel)
                            .setColor(Color.parseColor("#fcb70b")) // Optional, to change a little dot inside notification icon near timestamp
                            .setSmallIcon(R.drawable.congoshield)  //foreground icon inside oval
                            .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false)) //circular background icon (largeIcon)
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .addAction(android.R.drawable.ic_media_pause, "STOP", nextPendingIntent);
                    notification = builder.build();
                    startForeground(notificationId, notification);
                    if(timerState==timerState.STOPPED) {
                        if (!resume) prefUtils.setStartedTime((int) currentTimeSeconds());
                        initTimer(intent);
                    } else {
                        Log.i("STSERVICE_","HERE3");
                        if (!resume) prefUtils.setStartedTime((int) currentTimeSeconds());
                        initTimer(intent);
                    }
                    timerState= TimerState.RUNNING;
                    if(locationStarted)
                        return START_STICKY;
                    locationStarted = true;
                    startLocationTracking();
                    return START_STICKY;

                } else if (intent.getAction().equals(
                        actionPrevious)) {
                    Log.i("ForegroundService", "Clicked Previous");
                    resetState();
                    openIceCardActivity();
                    return START_STICKY;
                } else if (intent.getAction().equals(
                        actionPlay)) {
                    Log.i("ForegroundService", "Clicked Play");
                    resetState();
                    Log.i("SEND_SOS_","HERE 2");
                    try {
                        if (lastLocation != null) {
                            sendEmergencyWithLocation();
                        } else{
                            sendSmsToContacts("Emergency!");
                        }

                    } catch (Exception exce) {
                        sendSmsToContacts("Emergency!");
                    }
                } else if (intent.getAction().equals(
                        actionNext)) {
                    resetState();
                    prefs.edit().putString("eOneActive", "false").commit();
                    prefs.edit().putString("eTwoActive", "false").commit();

                    prefs.edit().putString("safetytimer", "false").commit();
                    prefs.getString("safetytimer", "false");
                    timerState = TimerState.STOPPED;
                    try {
                        countDownTimer.cancel();
                    } catch (Exception e) {
                    }
                    cancelAlarm();
                    prefUtils.setStartedTime(0);
                    prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                    remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));


                    prefs.edit().putString("iceCardNoti", "false").commit();

                    Intent intent4 = new Intent(this, MyService.class);
                    intent4.setAction("sosstopfg");
                    startService(intent4);
                    startService(new Intent(this, STService2.class).setAction(STService2.stopFgAction));


                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals(
                        actionStopForeground)) {
                    prefs.edit().putString("safetytimer", "false").commit();
                    prefs.getString("safetytimer", "false");
                    timerState = TimerState.STOPPED;
                    try {
                        countDownTimer.cancel();
                    } catch (Exception e) {
                    }
                    cancelAlarm();
                    prefUtils.setStartedTime(0);
                    prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                    remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));
                    startService(new Intent(this, STService2.class).setAction(STService2.stopFgAction));

                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                    return START_STICKY;
                } else {
                    return START_STICKY;
                }
            }
            // Reached only from the play and next branches, because every other branch returns
            // first.
            openHomeActivity();
        } catch (Exception exce) {
        }
        return START_STICKY;
    }

    public void resetState() {
    }

    /**
     * AlarmManager matches alarms by PendingIntent equality, so request code 59 and this bare
     * TimeReceiver intent must equal the ones the alarm was set with. FLAG_CANCEL_CURRENT first
     * cancels any existing matching PendingIntent.
     */
    public void cancelAlarm(){

        Intent intent = new Intent(this, TimeReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 59, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }

    /**
     * Runs the whole batch on an AsyncTask background thread and sends through MyService.sendSms
     * to contacts 1 to 6 in that order. Each caller, the play action and every branch of
     * sendEmergencyWithLocation, passes in the finished message.
     */
    public void sendSmsToContacts(final String message){
        Log.i("SOSService__","sendEmergencySMS");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String msg = message;
                try {
                    // Numbers are read again on every call, so an edited contact list applies to
                    // the next alert.
                    emergencyContact1 = prefs.getString("autoSave", "");
                    emergencyContact2 = prefs.getString("autoSave1", "");
                    emergencyContact3 = prefs.getString("autoSave2", "");

                    emergencyContact4 = prefs.getString("autoSave3", "");
                    emergencyContact5 = prefs.getString("autoSave4", "");
                    emergencyContact6 = prefs.getString("autoSave5", "");

                }catch(NullPointerException ne){
                }
                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    // After a send, the message is also written to the sent-SMS provider. A
                    // failure in either step is logged and the next contact is tried.
                    MyService.sendSms(sendTextMessage, emergencyContact1, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact1);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 1 not sent", e);
                }

                // Contacts 2 to 6 repeat the same send-and-record step, each with its own number
                // and log text.
                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    MyService.sendSms(sendTextMessage, emergencyContact2, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact2);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 2 not sent", e);
                }

                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    MyService.sendSms(sendTextMessage, emergencyContact3, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact3);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 3 not sent", e);
                }

                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    MyService.sendSms(sendTextMessage, emergencyContact4, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact4);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 4 not sent", e);
                }

                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    MyService.sendSms(sendTextMessage, emergencyContact5, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact5);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 5 not sent", e);
                }

                try{
                    SmsManager sendTextMessage = SmsManager.getDefault();
                    MyService.sendSms(sendTextMessage, emergencyContact6, msg);
                    Log.i("Message: ", msg);
                    ContentValues sentSms = new ContentValues();
                    sentSms.put("address", emergencyContact6);
                    sentSms.put("body", msg);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);

                }catch (Exception e){
                    Log.e("SOSService__", "SMS to contact 6 not sent", e);
                }

            }
        });
    }

    /**
     * Builds the alert text on a background thread. Online, the coordinates go into a Firebase
     * dynamic link and the short link is sent, or the long one if shortening fails; offline, a
     * maps link from lastLocation is sent, or plain "Emergency!" if that fails. Each path ends in
     * sendSmsToContacts, which starts its own background thread.
     */
    public void sendEmergencyWithLocation(){
        Log.i("SOSService__","Pressed sendEmergencyWithMsg");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("SOSService__","Entered Function");
                // The network is checked twice: here to choose between a link and the offline maps
                // text, and below, where a loss in between still sends the long link without
                // asking for a short one.
                if(isNetworkAvailable()){

                    String LatLonVal;
                    try{

                        String coordinates;
                        // lastLocation is copied once so both coordinates come from the same fix;
                        // if it is null, getLatitude throws and the catch uses the latitude and
                        // longitude fields instead.
                        Location sosLocation = lastLocation;
                        LatLonVal = Double.toString(sosLocation.getLatitude())+","+Double.toString(sosLocation.getLongitude());

                        coordinates = "Emergency!   https://www.google.com/maps/?q="+Double.toString(sosLocation.getLatitude())+","+Double.toString(sosLocation.getLongitude())+"\n";
                    }
                    catch(Exception e){
                        String coordinates = "Emergency!   https://www.google.com/maps/?q="+Double.toString(latitude)+","+Double.toString(longitude)+"\n";
                        LatLonVal = Double.toString(latitude)+","+Double.toString(longitude);
                    }

                    Log.i("SOSService__","Checking Internet");
                    if(isNetworkAvailable()){
                        Log.i("SOSService__","Interner there");
                        String longDynamicLink= "https://links.example/?soslink="+LatLonVal;
                        // Kept in a local variable so the failure listener can still build the
                        // long link from the same builder.
                        DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(longDynamicLink))
                                .setDomainUriPrefix("https://links.example")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                .setIosParameters(new DynamicLink.IosParameters.Builder("EmergencyAppX.EmergencyApp").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("3.4").build());
                        // The SMS goes out from the success callback once shortening completes,
                        // or with the long link if shortening fails.
                        linkBuilder.buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                            @Override
                            public void onSuccess(ShortDynamicLink shortDynamicLinkResult) {
                                // The short URI returned by the service is what goes into the
                                // message text.
                                Uri mInvitationUrl = shortDynamicLinkResult.getShortLink();
                                Log.i("DLUri_Tx",mInvitationUrl.toString());
                                Log.i("SOSService__","Shortened SOS Link generated");
                                String sosLink = mInvitationUrl.toString();
                                String MessageTxt =  "Emergency! "+" My location: "+sosLink;
                                Log.i("SOSService__",MessageTxt);
                                sendSmsToContacts(MessageTxt);
                                String userId = prefs.getString("currentUserID","");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // buildDynamicLink assembles the long link locally, with no
                                // network request, so a message still goes out after shortening
                                // fails.
                                Uri sosLink = linkBuilder.buildDynamicLink().getUri();
                                sendSmsToContacts("Emergency! My location: "+sosLink.toString());
                            }
                        });
                    }else{
                        Log.i("SOSService__","No Internet");
                        String longDynamicLink= "https://links.example/?soslink="+LatLonVal;
                        DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(longDynamicLink))
                                .setDomainUriPrefix("https://links.example")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                .setIosParameters(new DynamicLink.IosParameters.Builder("EmergencyAppX.EmergencyApp").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("3.4").build());

                        // Offline no short link can be requested, so the long link is built
                        // locally and sent as it is.
                        DynamicLink dynamicLink = linkBuilder.buildDynamicLink();
                        Uri sosLink = dynamicLink.getUri();
                        String MessageTxt =  "Emergency! My location: "+sosLink.toString();
                        Log.i("SOSLINK__0",MessageTxt);
                        sendSmsToContacts(MessageTxt);

                        String userId = prefs.getString("currentUserID","");
                    }

                }else{
                    Log.i("SOSService__","No Internet");
                    // Default text: a null lastLocation throws inside the try, the catch keeps
                    // "Emergency!", and only that is sent.
                    String MessageTxt =  "Emergency!";
                    try{
                        Location sosLocation = lastLocation;
                        String coordinates = "https://www.google.com/maps/?q="+Double.toString(sosLocation.getLatitude())+","+Double.toString(sosLocation.getLongitude())+"\n";
                        MessageTxt =  "Emergency!   "+coordinates;
                    }
                    catch(Exception e){
                    }
                    sendSmsToContacts(MessageTxt);
                }

            }
        });
    }

    /**
     * Writes the fix to EAPPUserDatabase/<userId> with updateChildren, which changes only the uid,
     * mylat and mylng children and keeps the rest of the record; the coordinates are also cached
     * as strings in preferences. Nothing is written while no user id is stored.
     */
    public void uploadLocation(Location location) {
        userId = prefs.getString("currentUserID", "");
        if (!TextUtils.isEmpty(userId) && !userId.equals("") && !userId.equals(null)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("uid", userId);
            try{
                hashMap.put("mylat", String.valueOf(location.getLatitude()));
                hashMap.put("mylng", String.valueOf(location.getLongitude()));

                // apply writes in the background, while the getString calls below already read the
                // new values from memory.
                prefs.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
                prefs.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();

            }catch (Exception ex){
            }
            Log.i("MYAPP",prefs.getString("mylat","0.0"));
            Log.i("MYAPP",prefs.getString("mylng","0.0"));
            // Set data to the fields in the database
            database.child("EAPPUserDatabase").child(userId).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location loc) {

        if (loc != null) {
            lastLocation = loc;
            Log.e("LocationService", "position: " + loc.getLatitude() + ", " + loc.getLongitude() + " accuracy: " + loc.getAccuracy());
            uploadLocation(loc);
        } else {
            Log.e("LocationService", "Location null");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Switches the default Locale and the base context resources to lang, then stores lang under
     * "My_Lang" in the "Settings" file; loadLanguage calls it with that stored value, so each
     * start writes the same value back.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    public void loadLanguage() {
        // This local prefs shadows the static field and reads the "Settings" file, not
        // "My_numbers"; "en" is used when nothing is stored.
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "en");
        setLocale(language);
    }

    /**
     * Starts the bike activity of this package by explicit class name; FLAG_ACTIVITY_NEW_TASK is
     * needed because a service has no task of its own, and a failed launch is ignored.
     */
    public void openBikeActivity(){
        try {
            Log.i("STSERVICE_00","startActivity");
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("TriggeredBy", "timer");
            intent.setClassName("com.dorlevik.app.your1","com.dorlevik.app.your1.bike");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Same launch pattern for the ICE card activity, with no extras.
     */
    public void openIceCardActivity(){
        try {
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.ShowICECardActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Same launch pattern for the home activity; the play and next paths call it last.
     */
    public void openHomeActivity(){
        try {
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneViewHome");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Formats secondsRemaining as zero-padded HH:MM:SS and, for the start action, reposts the
     * foreground notification with a custom layout that shows the time and the STOP and card
     * buttons. startTimer always passes the start intent; the other branches repeat
     * onStartCommand's actions for any other caller.
     */
    public void updateTimerNotification(int secondsRemaining,Intent intent) {
        // Worked example: 3725 s gives 1 hour, leaving 125, then 2 minutes, leaving 5 seconds,
        // formatted "01:02:05".
        int hours = secondsRemaining / 3600;
        secondsRemaining = secondsRemaining - hours * 3600;
        int minutes = secondsRemaining / 60;
        secondsRemaining = secondsRemaining - minutes * 60;
        int seconds = secondsRemaining;
        countdownText = "";
        // Each part is padded only below 10, so 100 hours or more print in full.
        if (hours < 10) {
            countdownText += "0";
        }
        countdownText = countdownText + hours + ":";
        if (minutes < 10) {
            countdownText += "0";
        }
        countdownText = countdownText + minutes + ":";
        if (seconds < 10) {
            countdownText += "0";
        }
        countdownText = countdownText + seconds;
        timeLabel =countdownText;
        Log.i("STSERVICE_", countdownText);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.getAction().equals(actionStartForeground)) {

                // Runs on every tick; creating a channel that already exists with this id changes
                // nothing but its name.
                NotificationChannel chan = new NotificationChannel( channelId, "Safety Timer", NotificationManager.IMPORTANCE_DEFAULT);
                chan.setSound(null,null);
                notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(chan);

                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(actionMain);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


                Intent playIntent = new Intent(this, STService.class);
                playIntent.setAction(actionPlay);
                PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                Intent nextIntent = new Intent(this, STService.class);
                nextIntent.setAction(actionNext);
                PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                Intent prevIntent = new Intent(this, STService.class);
                prevIntent.setAction(actionPrevious);
                PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher_background);
                Log.i("STSERVICE_","HERE1");
                // The layout shows the title and the sendingalertin text followed by the time;
                // stopBtn sends actionNext and cardBtn sends actionPrevious back to
                // onStartCommand.
                RemoteViews contentView = new RemoteViews(getPackageName(),
                        R.layout.custom_noti_btn);
                contentView.setTextViewText(R.id.title,
                        getResources().getString(R.string.timertotriggersosactive));
                contentView.setTextViewText(R.id.text,
                        getResources().getString(R.string.sendingalertin)+countdownText);
                contentView.setOnClickPendingIntent(R.id.stopBtn,nextPendingIntent);
                contentView.setOnClickPendingIntent(R.id.cardBtn,prevPendingIntent);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                builder.setSmallIcon(R.drawable.congoshield)  //foreground icon inside oval
                        .setCustomContentView(contentView);
                notification = builder.build();
                // Calling startForeground again with the same id updates the existing notification
                // in place, once per tick.
                startForeground(notificationId, notification);
                Log.i("STSERVICE_","Notify changes");


            } else if (intent.getAction().equals(
                    actionPrevious)) {
                Log.i("ForegroundService", "Clicked Previous");
                resetState();
                openIceCardActivity();
            } else if (intent.getAction().equals(
                    actionPlay)) {
                resetState();
                Log.i("SEND_SOS_","HERE 3");
                try {
                    if (lastLocation != null) {
                        sendEmergencyWithLocation();
                    } else{
                        sendSmsToContacts("Emergency!");
                    }

                } catch (Exception exce) {
                    sendSmsToContacts("Emergency!");
                }
                // Unlike onStartCommand's play branch, this one opens the home activity itself.
                openHomeActivity();
            } else if (intent.getAction().equals(
                    actionNext)) {
                // Same as onStartCommand's next branch, except that MyService and STService2 get
                // no stop request and iceCardNoti is left unchanged.
                resetState();
                prefs.edit().putString("eOneActive", "false").commit();
                prefs.edit().putString("eTwoActive", "false").commit();
                prefs.edit().putString("safetytimer", "false").commit();
                prefs.getString("safetytimer", "false");
                timerState = TimerState.STOPPED;
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                }
                cancelAlarm();
                prefUtils.setStartedTime(0);
                prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));

                Log.i("ForegroundService", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
                openHomeActivity();
            }
        } else {
            if (intent.getAction().equals(actionStartForeground)) {


                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(actionMain);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


                Intent playIntent = new Intent(this, STService.class);
                playIntent.setAction(actionPlay);
                PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                Intent nextIntent = new Intent(this, STService.class);
                nextIntent.setAction(actionNext);
                PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                Intent prevIntent = new Intent(this, STService.class);
                prevIntent.setAction(actionPrevious);
                PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher_background);
                Log.i("STSERVICE_","HERE1");
                RemoteViews contentView = new RemoteViews(getPackageName(),
                        R.layout.custom_noti_btn);
                contentView.setTextViewText(R.id.title,
                        getResources().getString(R.string.timertotriggersosactive));
                contentView.setTextViewText(R.id.text,
                        getResources().getString(R.string.sendingalertin)+countdownText);
                contentView.setOnClickPendingIntent(R.id.stopBtn,nextPendingIntent);
                contentView.setOnClickPendingIntent(R.id.cardBtn,prevPendingIntent);
                // The constructor without a channel id, for versions before O.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.congoshield)  //foreground icon inside oval
                        .setCustomContentView(contentView);
                notification = builder.build();
                startForeground(notificationId, notification);
                Log.i("STSERVICE_","Notify changes");

            } else if (intent.getAction().equals(
                    actionPrevious)) {
                Log.i("ForegroundService", "Clicked Previous");
                resetState();
                openIceCardActivity();
            } else if (intent.getAction().equals(
                    actionPlay)) {
                resetState();
                Log.i("SEND_SOS_","HERE 4");
                try {
                    if (lastLocation != null) {
                        sendEmergencyWithLocation();
                    } else{
                        sendSmsToContacts("Emergency!");
                    }

                } catch (Exception exce) {
                    sendSmsToContacts("Emergency!");
                }
                // Opens the home activity after the message is scheduled, as in the O branch.
                openHomeActivity();
            } else if (intent.getAction().equals(
                    actionNext)) {
                // Same cancel sequence as the O branch above, ending with the home activity.
                resetState();
                prefs.edit().putString("eOneActive", "false").commit();
                prefs.edit().putString("eTwoActive", "false").commit();

                prefs.edit().putString("safetytimer", "false").commit();
                prefs.getString("safetytimer", "false");
                timerState = TimerState.STOPPED;
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                }
                cancelAlarm();
                prefUtils.setStartedTime(0);
                prefs.edit().putString("timerSeekBar",String.valueOf(300)).commit();
                remainingSeconds=Integer.parseInt(prefs.getString("timerSeekBar","300"));

                Log.i("ForegroundService", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
                openHomeActivity();
            }

        }

    }
}
