/*
 * Runs a countdown in a foreground notification and, when it reaches zero, opens an activity with
 * TriggeredBy=timer. A start action stores the current epoch second through PrefUtils, posts the
 * notification and calls initTimer, which subtracts the elapsed time from the stored timerValue
 * (seconds, default 300) and either starts a CountDownTimer or finishes at once. Each tick
 * decrements remainingSeconds and rebuilds the notification in updateTimerDisplay; onFinish calls
 * onTimerFinish, which cancels the countdown and the TimeReceiver alarm, clears the stored start
 * time, launches the activity and stops the service. The stop action does the same cleanup without
 * launching anything. The stored start time is what lets a restart with a null intent resume the
 * time that is left.
 */
package com.dorlevik.app.your1.foregroundservices;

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
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.PrefUtils;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.TimeReceiver;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.util.Calendar;
import java.util.Locale;

public class SafetyTimerService extends Service {
    /**
     * Only the start and stop values are handled in onStartCommand and updateTimerDisplay;
     * mainAction marks the intent opened from the notification.
     */
    public static String mainAction    = "fg_st_main";
    public static String startForegroundAction = "fg_st_startfg";
    public static String stopForegroundAction = "fg_st_stopfg";
    /**
     * Differs from the loud sound service's ID, so the two notifications do not replace each
     * other.
     */
    public static int notificationId = 1004;

    PrefUtils prefUtils;
    /**
     * Static, so every instance shares it; onCreate and each onStartCommand point it at the
     * My_numbers preferences, which hold timerValue and the safetytimer flag.
     */
    static SharedPreferences userPrefs;

    private CountDownTimer countDownTimer;
    /**
     * Seconds left on the countdown; the stop and finish paths reset it to the stored timerValue.
     */
    private int remainingSeconds;
    /**
     * Null until initTimer or onStartCommand first sets it, so a check against STOPPED is false on
     * a fresh instance.
     */
    private TimerState state;
    public String channelId = "SafetyTimerService";

    NotificationManager notificationManager;
    Notification notification;

    private enum TimerState {
        STOPPED, RUNNING
    }
    /**
     * formattedTime holds the last HH:MM:SS text built by updateTimerDisplay and becomes the
     * content text of the notification posted on start; it is empty until the first tick.
     */
    String formattedTime = "",timeText = "";
    /**
     * Wall-clock time in whole seconds since the epoch; callers cast it to int before storing it
     * as the start time.
     */
    private long nowSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Works out how much of the countdown is left from the stored start time. With timerValue 300
     * and a stored start of 1000, a call at 1100 gives 300 - 100 = 200 and starts a 200-second
     * countdown; a call at 1300 gives 0 and finishes at once. A start time of 0 means no timer is
     * active, so only the duration is loaded. A non-numeric timerValue throws
     * NumberFormatException, which reaches the try blocks in onStartCommand.
     */
    private void initTimer(Intent intent) {
        Log.i("STSERVICE_0","initTimer");

        long startedTime = 0;

        Log.i("STSERVICE_0","initTimer");
        startedTime = prefUtils.getStartedTime();
        Log.i("STSERVICE_0",String.valueOf(startedTime));
        if (startedTime > 0) {
            // If there is a stored time, calculate the remaining seconds based on the current time
            String strtimervalue =  userPrefs.getString("timerValue", "300");
            remainingSeconds = (int)(Long.parseLong(strtimervalue) - (nowSeconds() - startedTime));
            Log.i("STSERVICE_0",String.valueOf(remainingSeconds));
            // One second or less counts as expired, so a nearly finished timer fires now instead
            // of running a last one-second countdown.
            if (remainingSeconds <= 1) {
                remainingSeconds = Integer.parseInt(strtimervalue);
                state = TimerState.STOPPED;
                onTimerFinish(intent);

            }else{
                // CountDownTimer posts its first tick to a Handler, so that tick runs after this
                // method returns and sees RUNNING.
                startCountdown(intent);
                state = TimerState.RUNNING;
            }

        } else {
            String strtimervalue =  userPrefs.getString("timerValue", "300");
            remainingSeconds = Integer.parseInt(strtimervalue);
            state = TimerState.STOPPED;
        }

    }
    /**
     * countDownTimer is still null when initTimer finishes before any countdown started; the empty
     * catch covers that. Setting the start time to 0 makes a later restart with a null intent take
     * the idle branch of initTimer instead of firing again.
     */
    private void onTimerFinish(Intent intent) {
        Log.i("STSERVICE_00","onTimerFinish");
        state = TimerState.STOPPED;
        try{
            countDownTimer.cancel();
        }catch(Exception e){}
        cancelAlarm();
        prefUtils.setStartedTime(0);
        String strtimervalue =  userPrefs.getString("timerValue", "300");
        remainingSeconds = Integer.parseInt(strtimervalue);

        launchMainActivity();
        stopForeground(true);
        stopSelf();
    }
    private void startCountdown(Intent intent) {
        Log.i("STSERVICE_0","Start Timer");
        // The countdown runs for remainingSeconds, the full timerValue after a start and what is
        // left after a sticky restart. For example, 300 gives 300000 ms, ticking every 1000 ms.
        long milliseconds = remainingSeconds * 1000L;
        // Cancelling the previous timer keeps two countdowns from decrementing remainingSeconds
        // together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees STOPPED cancels the countdown and the alarm, writes 300 into
                // timerValue with commit(), which saves synchronously, and reloads it, so
                // remainingSeconds becomes 300 whatever was stored before.
                if(state==TimerState.STOPPED){
                    countDownTimer.cancel();
                    cancelAlarm();
                    userPrefs.edit().putString("timerValue", String.valueOf(300)).commit();
                    String strtimervalue =  userPrefs.getString("timerValue", "300");
                    remainingSeconds = Integer.parseInt(strtimervalue);
                }else{
                    Log.i("STSERVICE_10",String.valueOf(millisUntilFinished/1000));
                    // remainingSeconds counts down on its own rather than being read from
                    // millisUntilFinished. CountDownTimer delivers a tick right at start, so a
                    // 300-second timer first shows 00:04:59.
                    remainingSeconds--;
                    Log.i("STSERVICE_",String.valueOf(remainingSeconds));
                }

                // The intent captured by startCountdown is reused, so its action picks the branch
                // of updateTimerDisplay.
                updateNotification(intent);
            }

            @Override
            public void onFinish() {
                Log.i("STSERVICE_0","onFinish");
                onTimerFinish(intent);
                state = TimerState.STOPPED;
                updateNotification(intent);
            }
        }.start();
    }

    private void updateNotification(Intent intent) {
       updateTimerDisplay(remainingSeconds,intent);
    }


    /**
     * Reads the language code stored under My_Lang in Settings, default en, and applies it.
     */
    public void applySavedLanguage(){
        SharedPreferences sp= getSharedPreferences("Settings", Context.MODE_PRIVATE);      // Retriving saved language
        String lang = sp.getString("My_Lang", "en");
        setLanguage(lang);    // Setting Saved language
    }
    /**
     * Cancels the TimeReceiver broadcast alarm; the PendingIntent uses the same component and
     * request code 59 so AlarmManager can match an alarm scheduled with an equal intent, and
     * FLAG_CANCEL_CURRENT also cancels any existing matching PendingIntent.
     */
    public void cancelAlarm() {

        Intent myIntent = new Intent(this, TimeReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 59, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);


    }
    /**
     * Changes the default locale and the base context's resources so this service's strings and
     * layouts use the language, then saves the code back asynchronously.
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
     * Opens the component named by class name with TriggeredBy=timer; NEW_TASK is required from a
     * Service context, and failures are swallowed.
     */
    public void launchMainActivity() {
        try {
            Log.i("STSERVICE_00","startActivity");
            // The launcher category string is used as the intent action
            Intent launchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
            launchIntent.putExtra("TriggeredBy","timer");
            launchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception e) {
        }
    }
    /**
     * Opens Activity_OneViewHome; the stop branch of updateTimerDisplay calls it after stopping
     * the service.
     */
    public void openHome() {
        try {
            Intent launchIntent = new Intent(Intent.CATEGORY_LAUNCHER);

            launchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneViewHome");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is controlled only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applySavedLanguage();
        // My_numbers holds timerValue and the safetytimer flag, while PrefUtils holds the start
        // time.
        userPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        prefUtils = new PrefUtils(getApplicationContext());
        String currentUserId = "";
         currentUserId = userPrefs.getString("currentUserID", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

         // Reassigned on every command, before any path that reads timerValue or the start time.
         userPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        prefUtils = new PrefUtils(getApplicationContext());
        String currentUserId = "";
        currentUserId = userPrefs.getString("currentUserID", "");

        // The synthetic intent carries the start action, so every later tick takes the start
        // branch of updateTimerDisplay. No startForeground call happens here; the notification
        // reappears with the first tick. The stored start time is kept, letting initTimer resume
        // or finish.
        if (intent == null) {
            // Restarted by the system without an intent: resume from the stored start time.
            try {
                initTimer(new Intent(startForegroundAction));
            } catch (Exception e) {}
            return Service.START_STICKY;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (intent.getAction().equals(startForegroundAction)) {

                    NotificationChannel channel = new NotificationChannel(channelId, "Safety Timer", NotificationManager.IMPORTANCE_DEFAULT);
                    // A silent channel keeps the once-per-second updates, which reuse this
                    // channel, from playing a sound.
                    channel.setSound(null, null);
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            2131231322);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,channelId);
                    mBuilder.setContentTitle(getResources().getString(R.string.timertotriggersosactive));
                    mBuilder.setTicker(getResources().getString(R.string.timertotriggersosactive));
                    // Empty on the first start, and the last rendered time on later starts.
                    mBuilder.setContentText(formattedTime);
                    mBuilder.setColor(Color.parseColor("#fcb70b"));
                    mBuilder.setSmallIcon(R.drawable.congoshield);
                    mBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
                    mBuilder.setContentIntent(pendingIntent);
                    // Ongoing keeps the notification from being swiped away while the timer runs.
                    mBuilder.setOngoing(true);
                    notification = mBuilder.build();

                    // Entering the foreground before initTimer means the countdown only starts
                    // once the service is in the foreground.
                    startForeground(notificationId,
                            notification);

                    // Both branches store the current second as the start time, so initTimer sees
                    // zero elapsed and starts a full countdown: with timerValue 600 the timer runs
                    // 600 seconds even if one was already running, since startCountdown cancels
                    // the old one.
                    if(state==TimerState.STOPPED){
                        prefUtils.setStartedTime((int) nowSeconds());
                        initTimer(intent);
                    }else{

                        prefUtils.setStartedTime((int) nowSeconds());
                        initTimer(intent);
                    }
                    // Set after initTimer, overriding the STOPPED it sets when timerValue is one
                    // second or less.
                    state = TimerState.RUNNING;

                } else if (intent.getAction().equals(
                        stopForegroundAction)) {

                    // commit() writes the safetytimer flag synchronously before teardown; only the
                    // stop action writes it.
                    userPrefs.edit().putString("safetytimer", "false").commit();
                    state = TimerState.STOPPED;
                    try{
                        // countDownTimer is null when stop arrives before any countdown started;
                        // the empty catch covers that.
                        countDownTimer.cancel();
                       }catch(Exception e){}
                    cancelAlarm();
                    // A zero start time keeps a later sticky restart from resuming the cancelled
                    // timer.
                    prefUtils.setStartedTime(0);
                    String strtimervalue =  userPrefs.getString("timerValue", "300");
                    remainingSeconds = Integer.parseInt(strtimervalue);
                    stopForeground(true);
                    stopSelf();

                }
            } else {
                // Before Android O there is no channel to create; otherwise the notification is
                // built as above.
                if (intent.getAction().equals(startForegroundAction)) {


                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            2131231322);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
                    mBuilder.setContentTitle(getResources().getString(R.string.timertotriggersosactive));
                    mBuilder.setTicker(getResources().getString(R.string.timertotriggersosactive));
                    mBuilder.setContentText(formattedTime);
                    mBuilder.setColor(Color.parseColor("#fcb70b"));
                    mBuilder.setSmallIcon(R.drawable.congoshield);
                    mBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setOngoing(true);
                    notification = mBuilder.build();


                    startForeground(notificationId,
                            notification);

                    if(state==TimerState.STOPPED){
                        prefUtils.setStartedTime((int) nowSeconds());
                        initTimer(intent);
                    }else{
                        Log.i("STSERVICE_","HERE3");
                        prefUtils.setStartedTime((int) nowSeconds());
                        initTimer(intent);
                    }
                    state = TimerState.RUNNING;

                } else if (intent.getAction().equals(
                        stopForegroundAction)) {
                    userPrefs.edit().putString("safetytimer", "false").commit();
                    state = TimerState.STOPPED;
                    try{
                        countDownTimer.cancel();
                    }catch(Exception e){}
                    cancelAlarm();
                    prefUtils.setStartedTime(0);
                    String strtimervalue =  userPrefs.getString("timerValue", "300");
                    remainingSeconds = Integer.parseInt(strtimervalue);
                    stopForeground(true);
                    stopSelf();

                }
            }
        }catch(Exception e){}

        // START_STICKY lets the system recreate the service after it is killed; that restart
        // arrives with a null intent and resumes through initTimer.
        return Service.START_STICKY;
    }


    /**
     * Formats remainingTimeSeconds as HH:MM:SS, padding each part to two digits, then refreshes or
     * ends the service by the intent's action. For 3725 seconds: hours 1, minutes (3725 - 3600) /
     * 60 = 2, seconds 3725 - 3600 - 120 = 5, giving 01:02:05. Hours of 100 or more print with
     * three digits.
     */
    public void updateTimerDisplay(int remainingTimeSeconds,Intent intent) {
        int hours = remainingTimeSeconds / 3600;
        int minutes = (remainingTimeSeconds - hours * 3600) / 60;
        int seconds = remainingTimeSeconds - hours * 3600 - minutes * 60;
         timeText = "";

        if (hours < 10) {
            // Appending the int 0 to a String adds the character 0.
            timeText += 0;
        }
        timeText += hours + ":";
        if (minutes < 10) {
            timeText += 0;
        }
        timeText += minutes + ":";
        if (seconds < 10) {
            timeText += 0;
        }
        timeText += seconds;
        this.formattedTime = timeText;
        Log.i("STSERVICE_",timeText);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The start branch rebuilds the notification with the new time and posts it again
            // under the same ID through startForeground, replacing the shown one.
            if (intent.getAction().equals(startForegroundAction)) {

                NotificationChannel channel = new NotificationChannel(channelId, "Safety Timer", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(mainAction);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                // The time text goes into R.id.text of the custom layout, and tapping the
                // notification opens Activity_OneView_BlackBg.
                RemoteViews mNotificationView = new RemoteViews(this.getPackageName(), R.layout.service_safetytimer);

                mNotificationView.setTextViewText(R.id.text, timeText);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, channelId);
                mBuilder.setSmallIcon(R.drawable.congoshield);
                mBuilder.setCustomContentView(mNotificationView);
                mBuilder.setContentIntent(pendingIntent);

                notification = mBuilder.build();
                startForeground(notificationId,
                        notification);
                Log.i("STSERVICE_", "Notify changes");

            } else if (intent.getAction().equals(
                    SafetyTimerService.stopForegroundAction)) {

                // Repeats the stop-action cleanup, then opens the home activity.
                state = TimerState.STOPPED;
                try{
                    countDownTimer.cancel();
                }catch(Exception e){}
                cancelAlarm();
                prefUtils.setStartedTime(0);
                String strtimervalue =  userPrefs.getString("timerValue", "300");
                remainingSeconds = Integer.parseInt(strtimervalue);
                stopForeground(true);
                stopSelf();

                // Only this path, not the stop action in onStartCommand, opens the home screen.
                openHome();

            }
        }else{
            // Before Android O the builder gets no channel ID and no channel is created.
            if (intent.getAction().equals(startForegroundAction)) {


                Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                notificationIntent.setAction(mainAction);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                RemoteViews mNotificationView = new RemoteViews(this.getPackageName(), R.layout.service_safetytimer);

                mNotificationView.setTextViewText(R.id.text, timeText);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.congoshield);
                mBuilder.setCustomContentView(mNotificationView);
                mBuilder.setContentIntent(pendingIntent);


                notification = mBuilder.build();
                startForeground(notificationId,
                        notification);

            } else if (intent.getAction().equals(
                    SafetyTimerService.stopForegroundAction)) {

                state = TimerState.STOPPED;
                try{
                    countDownTimer.cancel();
                }catch(Exception e){}
                cancelAlarm();
                prefUtils.setStartedTime(0);
                String strtimervalue =  userPrefs.getString("timerValue", "300");
                remainingSeconds = Integer.parseInt(strtimervalue);
                stopForeground(true);
                stopSelf();

                openHome();

            }
        }

    }
}
