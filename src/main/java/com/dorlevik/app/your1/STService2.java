/*
 * Runs a 30-second foreground countdown that asks the user whether they are safe, and shares the
 * user's location while it runs. A start intent posts a notification, plays a beep, saves the
 * start time through PrefUtils and lets restoreTimer derive the remaining seconds; the
 * CountDownTimer then redraws the notification every second through refreshNotification and
 * showTimerNotification. Notification buttons send action intents back to onStartCommand. Those
 * intents, or the timer running out, clear the saved start time, cancel the TimeReceiver alarm,
 * tell STService to stop and stop this service. While the service lives, a GoogleApiClient feeds
 * location fixes to uploadLocation, which merges them into the user's Firebase node.
 */
package com.dorlevik.app.your1;

import android.app.AlarmManager;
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
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class STService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

  /**
   * Intent actions that onStartCommand and showTimerNotification dispatch on; the notification's
   * buttons send them back to this service as PendingIntents.
   */
  public static String mainAction = "stmain";
  public static String prevAction = "stprev";
  public static String playAction = "stplay";
  public static String nextAction = "stnext";
  public static String startFgAction = "st2startfg";
  public static String stopFgAction = "st2stopfg";
  /**
   * Every startForeground call uses this one id, so each rebuild replaces the notification already
   * shown instead of adding another.
   */
  public static int notificationId = 1005;
  static {
    new SecureRandom();
  }
  MediaPlayer mediaPlayer;
  private LocationRequest locationRequest;
  private GoogleApiClient apiClient;
  public DatabaseReference database;
  /**
   * Reopened in both onCreate and onStartCommand, so any start of the service has it set before
   * use.
   */
  static SharedPreferences sharedPrefs;
  /**
   * Holds null until the first start sets it, so the first startFgAction check falls to the else
   * branch, which does the same work as the STOPPED branch.
   */
  private TimerState state;
  /**
   * Seconds shown in the notification; the timer decrements it on each tick, and each stop or
   * reset sets it back to 30.
   */
  private int remainingSeconds;
  CountDownTimer timer;
  Notification notification;
  NotificationManager notificationManager;
  public String channelId = "STService2";
  /**
   * Guards startTracking so one service instance builds only one GoogleApiClient, even across
   * repeated start intents.
   */
  private boolean started = false;
  /**
   * Content text of the first notification; it stays empty until showTimerNotification has
   * formatted a time at least once.
   */
  String displayTime = "";
  String timeString = "";

  private enum TimerState {
    STOPPED,RUNNING
  }

  /**
   * Binding always throws, so clients can only drive the service through startService with one of
   * the action intents.
   */
  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  String userId;
  PrefUtils prefUtils;

  /**
   * Epoch milliseconds divided by 1000 and truncated to whole seconds; the start time is saved and
   * compared in this unit.
   */
  private long nowSeconds () {
    return Calendar.getInstance().getTimeInMillis() / 1000L;
  }

  /**
   * Applies the saved language first, so that the getString calls used later in the notifications
   * resolve in the chosen locale.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    applySavedLanguage();
    sharedPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
    prefUtils = new PrefUtils(getApplicationContext());
    FirebaseApp.initializeApp(this);
    // Keeps the root reference; uploadLocation writes under its EAPPUserDatabase child.
    database = FirebaseDatabase.getInstance().getReference();
    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
    // Empty when no user is saved, which makes uploadLocation skip every fix.
    userId = sharedPrefs.getString("currentUserID", "");
  }

  public void resetPending() {
  }

  /**
   * Dispatches on the intent action. startFgAction posts the foreground notification, stores now
   * as the start time and starts the 30-second countdown. playAction stops STService and opens the
   * bike screen. nextAction and stopFgAction stop without opening anything. prevAction opens the
   * ICE card screen. A sticky restart can deliver a null intent, which is handled as startFgAction.
   */
  @Override
  public int onStartCommand(Intent intent, int i, int startId) {
    sharedPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
    prefUtils = new PrefUtils(getApplicationContext());
    userId = sharedPrefs.getString("currentUserID", "");
    // With START_STICKY the system may recreate the service and call this with a null intent,
    // which is treated as a fresh start.
    if (intent == null) {
      intent = new Intent(this, STService2.class).setAction(startFgAction);
    }
    AudioManager mAudioManager =
            (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    try {
      mAudioManager.setStreamVolume(
              AudioManager.STREAM_MUSIC,
              mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
              0);
      // Plays the raw beep once at each start command, whatever the action; the completion
      // listener releases the player. Any failure here is swallowed so that the notification logic
      // below still runs.
      mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.sosninebeep);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          mp.release();
        }
      });
      mediaPlayer.start();
      mediaPlayer.setLooping(false);
    } catch (Exception e) {
    }


    // Every branch below calls equals on getAction(), so an intent without an action throws; the
    // outer catch swallows that and the command does nothing.
    try {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        if (intent.getAction().equals(startFgAction)) {
          CharSequence name = "Concern Timer";
          int importance = NotificationManager.IMPORTANCE_HIGH;
          NotificationChannel channel = new NotificationChannel(channelId, name, importance);
          // The channel has no sound, so the only audible cue is the MediaPlayer beep above.
          channel.setSound(null, null);
          notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.createNotificationChannel(channel);
          Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
          notificationIntent.setAction(mainAction);
          notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                  notificationIntent, 0);
          Intent playIntent = new Intent(this, STService2.class);
          // The STOP action of this first notification sends nextAction, which stops the countdown
          // quietly without opening any screen.
          playIntent.setAction(nextAction);
          PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                  playIntent, 0);
          Intent prevIntent = new Intent(this, STService2.class);
          prevIntent.setAction(prevAction);
          PendingIntent.getService(this, 0,
                  prevIntent, 0);

          Bitmap icon = BitmapFactory.decodeResource(getResources(),
                  R.drawable.earth);

          NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
          builder.setContentTitle(getResources().getString(R.string.areyousafe));
          builder.setTicker(getResources().getString(R.string.areyousafe));
          builder.setContentText(displayTime);
          builder.setColor(Color.parseColor("#fcb70b"));
          builder.setSmallIcon(R.drawable.congoshield);
          builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
          builder.setContentIntent(pendingIntent);
          builder.setOngoing(true);
          builder.addAction(android.R.drawable.ic_media_pause, "STOP",
                  pplayIntent);
          notification = builder.build();
          // The service must be in the foreground before the timer starts, because the per-second
          // updates also call startForeground with the same id.
          startForeground(notificationId,
                  notification);

          if (state == TimerState.STOPPED) {
            // The start time is set to now just before restoreTimer, so restoreTimer computes 30 -
            // (now - now) = 30 and always starts a fresh countdown.
            prefUtils.setStartedTime((int) (nowSeconds()));
            restoreTimer(intent);
          } else {
            prefUtils.setStartedTime((int) (nowSeconds()));
            restoreTimer(intent);
          }
          state = TimerState.RUNNING;

          if(started){
          } else{
            started = true;
            startTracking();
          }
        } else if (intent.getAction().equals(
                prevAction)) {
          Log.i("ForegroundService",
                  "Clicked Previous");
          resetPending();
          launchIceCardActivity();
        } else if (intent.getAction().equals(
                playAction)) {
          Log.i("ForegroundService", "Clicked Play");
          resetPending();
          Log.i("SEND_SOS_", "HERE 4");
          // Tells STService to leave the foreground as well, before this service stops itself.
          Intent start = new Intent(STService2.this, STService.class);
          start.setAction("ststopfg");
          startService(start);
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          // A zero start time marks that no countdown is running; restoreTimer treats values of 0
          // or less as stopped.
          prefUtils.setStartedTime(0);
          launchBikeActivity();
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        } else if (intent.getAction().equals(
                nextAction)) {
          resetPending();
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          prefUtils.setStartedTime(0);
          remainingSeconds = Integer.parseInt("30");
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        } else if (intent.getAction().equals(
                stopFgAction)) {
          resetPending();
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          prefUtils.setStartedTime(0);
          remainingSeconds = Integer.parseInt("30");
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        }
      } else{
        // The pre-Oreo path posts the same notification without creating a channel, and with an
        // empty title and ticker.
        if (intent.getAction().equals(startFgAction)) {
          Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
          notificationIntent.setAction(mainAction);
          notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                  notificationIntent, 0);
          Intent playIntent = new Intent(this, STService2.class);
          playIntent.setAction(nextAction);
          PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                  playIntent, 0);
          Intent prevIntent = new Intent(this, STService2.class);
          prevIntent.setAction(prevAction);
          PendingIntent.getService(this, 0,
                  prevIntent, 0);

          Bitmap icon = BitmapFactory.decodeResource(getResources(),
                  R.drawable.earth);

          NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
          builder.setContentTitle("");
          builder.setTicker("");
          builder.setContentText(displayTime);
          builder.setColor(Color.parseColor("#fcb70b"));
          builder.setSmallIcon(R.drawable.congoshield);
          builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
          builder.setContentIntent(pendingIntent);
          builder.setOngoing(true);
          builder.addAction(android.R.drawable.ic_media_pause, "STOP",
                  pplayIntent);
          notification = builder.build();
          startForeground(notificationId,
                  notification);

          if (state == TimerState.STOPPED) {
            prefUtils.setStartedTime((int) (nowSeconds()));
            restoreTimer(intent);
          } else {
            Log.i("STSERVICE_", "HERE3");
            prefUtils.setStartedTime((int) (nowSeconds()));
            restoreTimer(intent);
          }
          state = TimerState.RUNNING;
          if(started){
          } else{
            started = true;
            startTracking();
          }
        } else if (intent.getAction().equals(
                prevAction)) {
          Log.i("ForegroundService",
                  "Clicked Previous");
          resetPending();
          launchIceCardActivity();
        } else if (intent.getAction().equals(
                playAction)) {
          Log.i("ForegroundService", "Clicked Play");
          resetPending();
          Log.i("SEND_SOS_", "HERE 4");
          Intent start = new Intent(STService2.this, STService.class);
          start.setAction("ststopfg");
          startService(start);
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          prefUtils.setStartedTime(0);
          launchBikeActivity();
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        } else if (intent.getAction().equals(
                nextAction)) {
          resetPending();
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          prefUtils.setStartedTime(0);
          remainingSeconds = Integer.parseInt("30");
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        } else if (intent.getAction().equals(
                stopFgAction)) {
          resetPending();
          state = TimerState.STOPPED;
          try {
            timer.cancel();
          } catch (Exception e) {
          }
          cancelTimeAlarm();
          prefUtils.setStartedTime(0);
          remainingSeconds = Integer.parseInt("30");
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        }

      }
    } catch (Exception ex){

    }

    // START_STICKY asks the system to restart the service after it is killed, which is why the
    // null-intent case above exists.
    return Service.START_STICKY;

  }

  /**
   * Formats the seconds as zero-padded HH:MM:SS. For example 3725 gives 1 hour, 2 minutes and 5
   * seconds, so "01:02:05", and 30 gives "00:00:30". It then rebuilds the notification for the
   * intent's action.
   */
  public void showTimerNotification(int remainingSeconds,Intent intent) {
    int hours = remainingSeconds / 3600,
            minutes = (remainingSeconds % 3600) / 60,
            seconds = remainingSeconds % 60;
    timeString = "";

    if (hours < 10) {timeString += "0"; }
    timeString += hours + ":";
    if (minutes < 10) { timeString += "0"; }
    timeString += minutes + ":";
    if (seconds < 10) { timeString += "0"; }
    timeString += seconds;
    displayTime = timeString;
    Log.i("STSERVICE_", timeString);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // The timer's intent carries startFgAction, because restoreTimer is called only from that
      // branch, so every tick takes this path and replaces the notification with the custom
      // layout.
      if(intent.getAction().equals(startFgAction)){
        CharSequence name = "Safety Timer";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setSound(null, null);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
        notificationIntent.setAction(mainAction);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Intent playIntent = new Intent(this, STService2.class);
        playIntent.setAction(playAction);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);
        Intent nextIntent = new Intent(this, STService2.class);
        nextIntent.setAction(nextAction);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);
        Intent prevIntent = new Intent(this, STService2.class);
        prevIntent.setAction(prevAction);
        PendingIntent.getService(this, 0,
                prevIntent, 0);

        BitmapFactory.decodeResource(getResources(),
                R.drawable.earth);
        Log.i("STSERVICE_", "HERE1");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_st2);
        remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.areyousafe));
        // The body reads the localized "sending alert in" text followed by the formatted time,
        // such as "00:00:17".
        remoteViews.setTextViewText(R.id.text, getResources().getString(R.string.sendingalertin) + timeString);
        // The no button sends playAction, which stops STService and opens the bike screen. The yes
        // button sends nextAction, which stops the countdown quietly.
        remoteViews.setOnClickPendingIntent(R.id.noBtn, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.yesBtn, pnextIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.congoshield);
        builder.setCustomContentView(remoteViews);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();   // starts foreground service and updates notification
        // Calling startForeground again with the same id updates the visible notification in place
        // instead of posting a second one.
        startForeground(notificationId, notification);
        Log.i("STSERVICE_", "Notify changes");
      } else if (intent.getAction().equals(
              prevAction)) {
        Log.i("ForegroundService",
                "Clicked Previous");
      } else if (intent.getAction().equals(
              playAction)) {
        resetPending();
        Log.i("SEND_SOS_", "HERE 4");
        Intent start = new Intent(STService2.this, STService.class);
        start.setAction("ststopfg");
        startService(start);
        state = TimerState.STOPPED;
        try {
          timer.cancel();
        } catch (Exception e) {
        }
        cancelTimeAlarm();
        prefUtils.setStartedTime(0);
        launchBikeActivity();
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
      } else if (intent.getAction().equals(
              nextAction)) {
        resetPending();
        state = TimerState.STOPPED;
        try {
          timer.cancel();
        } catch (Exception e) {
        }
        cancelTimeAlarm();
        prefUtils.setStartedTime(0);
        this.remainingSeconds = Integer.parseInt("30");
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
      }
    } else{
      if(intent.getAction().equals(startFgAction)){
        Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
        notificationIntent.setAction(mainAction);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Intent playIntent = new Intent(this, STService2.class);
        playIntent.setAction(playAction);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);
        Intent nextIntent = new Intent(this, STService2.class);
        nextIntent.setAction(nextAction);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);
        Intent prevIntent = new Intent(this, STService2.class);
        prevIntent.setAction(prevAction);
        PendingIntent.getService(this, 0,
                prevIntent, 0);

        BitmapFactory.decodeResource(getResources(),
                R.drawable.earth);
        Log.i("STSERVICE_", "HERE1");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_st2);
        remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.areyousafe));
        remoteViews.setTextViewText(R.id.text, getResources().getString(R.string.sendingalertin) + timeString);
        remoteViews.setOnClickPendingIntent(R.id.noBtn, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.yesBtn, pnextIntent);
        // Below Oreo the builder is created without a channel id, because channels do not exist
        // there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.congoshield);
        builder.setCustomContentView(remoteViews);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();   // starts foreground service and updates notification
        startForeground(notificationId, notification);
        Log.i("STSERVICE_", "Notify changes");
      } else if (intent.getAction().equals(
              prevAction)) {
        Log.i("ForegroundService",
                "Clicked Previous");
        resetPending();
      } else if (intent.getAction().equals(
              playAction)) {
        resetPending();
        Log.i("SEND_SOS_", "HERE 4");
        Intent start = new Intent(STService2.this, STService.class);
        start.setAction("ststopfg");
        startService(start);
        state = TimerState.STOPPED;
        try {
          timer.cancel();
        } catch (Exception e) {
        }
        cancelTimeAlarm();
        prefUtils.setStartedTime(0);
        launchBikeActivity();
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
      } else if (intent.getAction().equals(
              nextAction)) {
        resetPending();
        state = TimerState.STOPPED;
        try {
          timer.cancel();
        } catch (Exception e) {
        }
        cancelTimeAlarm();
        prefUtils.setStartedTime(0);
        this.remainingSeconds = Integer.parseInt("30");
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
      }
    }

  }

  /**
   * Redraws using the field value, so whatever onTick has just decremented is what the user sees.
   */
  private void refreshNotification(Intent intent) {
    showTimerNotification(remainingSeconds,intent);
  }

  /**
   * The timer always spans 30 seconds with 1-second ticks. Any earlier timer is cancelled first,
   * so at most one countdown drives the notification.
   */
  private void startTimer(final Intent intent) {
    final long millis = Long.parseLong("30") * 1000;
    Log.i("STSERVICE_0", "Start Timer");
    if (timer != null) {
      timer.cancel();
    }
    timer = new CountDownTimer(millis, 1000L) {
      @Override
      public void onFinish() {
        Log.i("STSERVICE_0", "onFinish");
        finishTimer(intent);
        state = TimerState.STOPPED;
        refreshNotification(intent);
      }

      @Override
      public void onTick(long millisUntilFinished) {
        // Another path set the state to STOPPED, so the timer cancels itself, clears the alarm,
        // stores "300" under timerSeekBar and resets the display to 30 instead of counting down.
        if(state == TimerState.STOPPED){
          timer.cancel();
          cancelTimeAlarm();
          sharedPrefs.edit().putString("timerSeekBar", String.valueOf(300)).commit();
          remainingSeconds = Integer.parseInt("30");
        } else{
          long seconds = millisUntilFinished / 1000;
          Log.i("STSERVICE_10", String.valueOf(seconds));
          Log.i("STSERVICE_11", String.valueOf(((millis / 2) / 1000)));

          if (seconds == (millis / 2) / 1000) {
          }
          else if (seconds == (millis * 2 / 3) / 1000) {

          } else if (seconds <= (millis / 3) / 1000) {
          }
          // The display counts with its own counter, not with millisUntilFinished, so it starts
          // from whatever restoreTimer computed.
          remainingSeconds-- ;
          Log.i("STSERVICE_", String.valueOf(remainingSeconds));
        }

        refreshNotification(intent);
      }
    }.start();
  }

  /**
   * Derives the remaining seconds from the start time saved in PrefUtils. For example, a start
   * saved 12 seconds ago gives 30 - 12 = 18, and the timer starts. A start saved 40 seconds ago
   * gives -10, which is 1 or less, so the countdown is finished at once. A saved value of 0 leaves
   * the state STOPPED with 30 shown.
   */
  private void restoreTimer(final Intent intent) {
    Log.i("STSERVICE_0", "initTimer");

    Log.i("STSERVICE_0", "initTimer");
    long secs = prefUtils.getStartedTime();
    Log.i("STSERVICE_0", String.valueOf(secs));

    if (secs > 0L) {
      remainingSeconds = (int) (Long.parseLong("30") - (nowSeconds() - secs));
      Log.i("STSERVICE_0", String.valueOf(remainingSeconds));
      if (remainingSeconds <= 1) {
        remainingSeconds = Integer.parseInt("30");
        state = TimerState.STOPPED;
        finishTimer(intent);
      } else {
        startTimer(intent);
        state = TimerState.RUNNING;
      }
    } else {
      remainingSeconds = Integer.parseInt("30");
      state = TimerState.STOPPED;
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context. Any
   * failure to start the activity is swallowed.
   */
  public void launchIceCardActivity(){
    try{
      Intent startActivityIntent = new Intent(Intent.CATEGORY_LAUNCHER);
      startActivityIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.ShowICECardActivity");
      startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(startActivityIntent);
    } catch (Exception ex){
    }
  }

  public void launchBikeActivity(){
    try{
      Log.i("STSERVICE_00", "startActivity");
      Intent startActivityIntent = new Intent(Intent.CATEGORY_LAUNCHER);
      // The TriggeredBy extra with the value "timer" tells the bike screen which path opened it.
      startActivityIntent.putExtra("TriggeredBy","timer");
      startActivityIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
      startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(startActivityIntent);
    } catch (Exception ex){
    }
  }

  /**
   * AlarmManager.cancel matches on an equal intent with the same request code, so this removes any
   * TimeReceiver alarm that was scheduled with request code 59. FLAG_CANCEL_CURRENT also cancels
   * any existing PendingIntent of that form.
   */
  public void cancelTimeAlarm() {
    AlarmManager alarmManager = (AlarmManager) getSystemService(
            Context.ALARM_SERVICE);
    Intent intentAlarm = new Intent(this, TimeReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 59,
            intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Ends the countdown. It writes the safetytimer flag as "false", using a synchronous commit,
   * stops the timer and the alarm, and zeroes the start time so a later restoreTimer sees no
   * running countdown. It then stops STService, opens the bike screen and stops this service.
   */
  private void finishTimer( Intent intent) {
    Log.i("STSERVICE_00", "onTimerFinish");
    sharedPrefs.edit().putString("safetytimer", "false").commit();
    sharedPrefs.getString("safetytimer", "false");
    state = TimerState.STOPPED;
    try {
      timer.cancel();
    } catch (Exception e) {
    }
    cancelTimeAlarm();
    prefUtils.setStartedTime(0);
    remainingSeconds = Integer.parseInt("30");
    Intent stopIntent = new Intent(this, STService.class);
    stopIntent.setAction("ststopfg");
    startService(stopIntent);
    launchBikeActivity();
    Log.i("ForegroundService", "Received Stop Foreground Intent");
    stopForeground(true);
    stopSelf();
  }



  /**
   * Changes the default locale and the base context's resources, then persists the language under
   * My_Lang in the Settings preferences so that applySavedLanguage can restore it.
   */
  public void setAppLocale(String lang) {
    Locale locale = new Locale(lang);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
    editor.putString("My_Lang", lang);
    editor.apply();
  }

  //load language saved in shared preferences
  public void applySavedLanguage() {
    SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
    // Falls back to "en" when no language has been saved yet.
    String language = prefs.getString("My_Lang", "en");
    setAppLocale(language);
  }


  @Override
  public void onDestroy() {
    // Location updates must be removed while the client is still connected, which is why removal
    // comes before disconnect.
    super.onDestroy();
    if (apiClient != null) {
      if (apiClient.isConnected()) {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
      }
      apiClient.disconnect();
    }
    Log.i("ForegroundService", "In onDestroy");
  }

  /**
   * Builds a client for the fused location API with this service as the connection and failure
   * callback, then connects; onConnected runs once the connection is ready.
   */
  private void startTracking() {
    Log.d("LocationService", "startTracking");

    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
    builder.addApi(LocationServices.API);
    builder.addConnectionCallbacks(this);
    builder.addOnConnectionFailedListener(this);
    apiClient = builder.build();
    if (apiClient.isConnected() && apiClient.isConnecting()) {
    } else {
      apiClient.connect();
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Asks for high-accuracy fixes at most once an hour (3600000 ms), at most every 30 minutes
    // (1800000 ms) when another app requests location, and only after a move of 50 metres or more.
    locationRequest = LocationRequest.create();
    locationRequest.setSmallestDisplacement(50);
    locationRequest.setInterval(3600000);
    locationRequest.setFastestInterval(1800000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    try {
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    } catch (SecurityException e) {
      Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
    }
  }

  /**
   * Re-reads the user id on each fix, so a login after the service started still takes effect. An
   * empty id skips the upload.
   */
  public void uploadLocation(Location location){
    userId = sharedPrefs.getString("currentUserID","");
    if (!TextUtils.isEmpty(userId) && !userId.equals("") && !userId.equals(null)) {
      final HashMap<String, Object> userHash = new HashMap<>();
      userHash.put("uid", userId);
      try { //add current latitude and longitude
        // Coordinates are stored as strings both in Firebase and in the local preferences. If
        // reading the location throws, only the uid is written.
        userHash.put("mylat", String.valueOf(location.getLatitude()));
        userHash.put("mylng", String.valueOf(location.getLongitude()));
        sharedPrefs.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
        sharedPrefs.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();
      } catch (Exception ex) {
      }
      Log.i("MYAPP", sharedPrefs.getString("mylat", "0.0"));
      Log.i("MYAPP", sharedPrefs.getString("mylng", "0.0"));
      // updateChildren merges only the uid, mylat and mylng keys, so other children under the
      // user's node are left unchanged.
      database.child("EAPPUserDatabase").child(userId).updateChildren(userHash).addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
          task.isSuccessful();
        }
      });
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // A null fix is logged and not uploaded.
    if (location != null) {
      Log.e("LocationService", "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());
      uploadLocation(location);
    } else {
      Log.e("LocationService", "Location null");
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override
  public void onConnectionSuspended(int i) {

  }
}
