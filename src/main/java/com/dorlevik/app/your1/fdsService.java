/*
 * Runs accelerometer-based fall detection as a started foreground service. onStartCommand
 * dispatches on the intent action. startAction stores the sensitivity, registers this class as an
 * accelerometer listener on its own HandlerThread, and shows an ongoing notification whose stop
 * button sends nextAction back here. nextAction and stopAction clear the detection flags in the
 * "My_numbers" preferences, release the sensor and stop the service, while prevAction and
 * playAction only log. Each sensor event is reduced to acceleration magnitude minus gravity, and a
 * value above the threshold calls stopDetection, which does the same teardown and then opens the
 * alert activity.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

public class fdsService extends Service implements SensorEventListener {
    /**
     * Static, and reassigned from "My_numbers" in onCreate, onStartCommand and the stop paths;
     * every write here uses commit, so the value is saved before the next step runs.
     */
    static SharedPreferences prefs;
    private static Long oneDayMillis = 1000L * 60L * 60L * 24L;

    /**
     * Action strings that onStartCommand compares against the incoming intent; nextAction is the
     * one the notification's stop button sends.
     */
    public static String mainAction = "fdsmain";
    public static String prevAction = "fdsprev";
    public static String playAction = "fdsplay";
    public static String nextAction = "fdsnext";
    public static String startAction = "fdsstartforeground";
    public static String stopAction = "fdsstopforeground";
    /**
     * Fixed id passed to startForeground, so a repeated startAction replaces the same notification
     * instead of adding a new one.
     */
    public static int notificationId = 1009;
    /**
     * Used both as the notification channel id on Android O and later and by
     * NotificationCompat.Builder; the two must match for the notification to post there.
     */
    public String channelId = "FDService";

    // Called when a fall is detected: turns detection off and opens the alert screen.
    public void stopDetection(){

        // Marks detection off under the same keys the stop actions clear, so the rest of the app
        // sees detection as stopped before the alert screen opens.
        prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
        prefs.edit().putString("fdsState", "false").commit();
        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"testMode",false);
        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"isFDS",false);
        // sensorManager and sensorThread stay null until a startAction has run, so the try absorbs
        // the NullPointerException. When a fall triggers this, it runs on sensorThread itself, and
        // quitSafely lets the current event finish before the looper ends.
        try {
            sensorManager.unregisterListener(this);
            sensorThread.quitSafely();
        }catch (Exception e){

        }
        // stopForeground(true) removes the notification and stopSelf ends the service, but this
        // method keeps running, so the activity launch below still happens.
        stopForeground(true);
        stopSelf();

        // The explicit class name picks the target activity. FLAG_ACTIVITY_NEW_TASK is needed
        // because a service has no activity task to start into, and the extra tells that activity
        // a fall triggered it.
        Intent launchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        launchIntent.putExtra("TriggeredBy","fall");
        launchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    public fdsService() {
    }

    /**
     * Binding always throws, so the service is only usable through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Set by startAction and read by onSensorChanged and by every teardown path.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    private HandlerThread sensorThread;
    private Handler sensorHandler;
    private long lastSampleTime;
    /**
     * Sensitivity in m/s² above gravity. bundle.getInt returns 0 when "THRESHOLD" is missing,
     * which would make any b above 0 count as a fall.
     */
    private int threshold;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Runs on sensorThread, because of the Handler passed to registerListener, not on the main
     * thread.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            if(System.currentTimeMillis() - lastSampleTime > 1000){
                float valueX = sensorEvent.values[0];
                float valueY = sensorEvent.values[1];
                float valueZ = sensorEvent.values[2];
                // Magnitude of the three axes. At rest (0, 0, 9.81) gives a ≈ 9.81 and b ≈ 0. A
                // jolt of (20, 0, 9.81) gives a = sqrt(400 + 96.2) ≈ 22.28, so b ≈ 12.47.
                double a = Math.sqrt(Math.pow(valueX,2) +  Math.pow(valueY,2) + Math.pow(valueZ,2));
                // Acceleration with gravity removed
                double b = a - SensorManager.GRAVITY_EARTH;
                Log.i("mySensor", "Acceleration is " + b + "m/s^2");
                // The int threshold is widened to double. With the default of 12, the jolt above
                // (12.47) triggers and the resting reading does not. Free fall gives a near 0 and
                // b near -9.81, so on its own it never exceeds a positive threshold.
                if(b > threshold){
                    stopDetection();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);

        // A START_STICKY restart can deliver a null intent. It is handled as startAction with the
        // sensitivity the hub saved under "threshold".
        if (intent == null) {
            intent = new Intent(this, fdsService.class).setAction(startAction)
                    .putExtra("THRESHOLD", Integer.parseInt(prefs.getString("threshold", "12")));
        }
        // Any exception in the dispatch below is swallowed, and the method falls through to the
        // final START_STICKY.
        try {
            // Both branches do the same start and stop work; only this one creates the
            // notification channel, which Android O and later require before a channel-based
            // notification can post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (intent.getAction().equals(startAction)) {
                        Bundle bundle = intent.getExtras();
                        int multi = bundle.getInt("THRESHOLD");
                        Log.i("ADSValueTh_ser", String.valueOf(multi));
                        threshold = multi;
                        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        // A repeated startAction would otherwise leave the earlier listener
                        // registered and its thread running, so both are released before new ones
                        // are made.
                        if (sensorThread != null) {
                            sensorManager.unregisterListener(this);
                            sensorThread.quitSafely();
                        }
                        // A dedicated looper thread keeps sensor callbacks, and the stopDetection
                        // they can call, off the main thread.
                        sensorThread = new HandlerThread("Sensor thread", Thread.MAX_PRIORITY);
                        sensorThread.start();
                        sensorHandler = new Handler(sensorThread.getLooper());
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, sensorHandler);

                        NotificationChannel serviceChannel = new NotificationChannel(channelId, getResources().getString(R.string.shaketoalert), NotificationManager.IMPORTANCE_DEFAULT);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Creating a channel with an id that already exists doesn't add a second
                        // one, so this can run on every startAction.
                        manager.createNotificationChannel(serviceChannel);

                        Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                        notificationIntent.setAction(mainAction);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Tapping the notification body opens Activity_OneView_BlackBg and clears
                        // any existing task for it.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                        Intent nextIntent = new Intent(this, fdsService.class);
                        nextIntent.setAction(nextAction);
                        // The stop button delivers nextAction to this service's onStartCommand.
                        // Request code 0 is shared with other getService calls, and they stay
                        // distinct because intent matching compares actions.
                        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                                nextIntent, 0);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher);

                        RemoteViews remoteViews;
                        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_btn);
                        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                        remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.shaketoalertactive));
                        // Shows the current threshold, for example "Sensitivity: 12".
                        remoteViews.setTextViewText(R.id.text, "Sensitivity: "+String.valueOf(threshold));
                        remoteViews.setOnClickPendingIntent(R.id.stopBtn, pnextIntent);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

                        builder.setSmallIcon(R.drawable.congoshield);

                        builder.setCustomContentView(remoteViews);
                        builder.setContentIntent(pendingIntent);

                        Notification notification = builder.build();
                        // Promotes the service to foreground under notificationId; the listener
                        // registered above is already active by this point.
                        startForeground(notificationId, notification);
                        return START_STICKY;
                    } else if (intent.getAction().equals(prevAction)) {
                        Log.i("ForegroundService", "Clicked Previous");
                        return START_STICKY;
                    } else if (intent.getAction().equals(playAction)) {
                        Log.i("ForegroundService", "Clicked Play");
                        return START_STICKY;
                    } else if (intent.getAction().equals(nextAction)) {
                        // nextAction repeats stopDetection's teardown without opening an activity.
                        // It also sets "iceCardNoti" to "false", which stopAction does not.
                        prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
                        prefs.edit().putString("fdsState", "false").commit();
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"testMode",false);
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"isFDS",false);
                        try {
                            sensorManager.unregisterListener(this);
                            sensorThread.quitSafely();
                        }catch (Exception e){

                        }
                        prefs.edit().putString("iceCardNoti", "false").commit();
                        Log.i("ForegroundService", "Received Stop Foreground Intent");
                        stopForeground(true);
                        stopSelf();
                    } else if (intent.getAction().equals(stopAction)) {
                        prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
                        prefs.edit().putString("fdsState", "false").commit();
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"testMode",false);
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(),"isFDS",false);
                        try {
                            sensorManager.unregisterListener(this);
                            sensorThread.quitSafely();
                        }catch (Exception e){

                        }

                        Log.i("ForegroundService", "Received Stop Foreground Intent");
                        stopForeground(true);
                        stopSelf();
                    }

            } else {
                // Same start sequence without creating a channel; on these versions
                // NotificationCompat ignores the channel id.
                if (intent.getAction().equals(startAction)) {
                    Bundle bundle = intent.getExtras();
                    int multi = bundle.getInt("THRESHOLD");
                    Log.i("ADSValueTh_ser", String.valueOf(multi));
                    threshold = multi;
                    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensorThread != null) {
                        sensorManager.unregisterListener(this);
                        sensorThread.quitSafely();
                    }
                    sensorThread = new HandlerThread("Sensor thread", Thread.MAX_PRIORITY);
                    sensorThread.start();
                    sensorHandler = new Handler(sensorThread.getLooper());
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, sensorHandler);
                    Log.i("ForegroundService", "Received Start Foreground Intent ");

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, fdsService.class);
                    previousIntent.setAction(prevAction);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                            previousIntent, 0);

                    Intent playIntent = new Intent(this, fdsService.class);
                    playIntent.setAction(playAction);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                            playIntent, 0);

                    Intent nextIntent = new Intent(this, fdsService.class);
                    nextIntent.setAction(nextAction);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                            nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews remoteViews;
                    remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_btn);
                    remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                    remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.shaketoalertactive));
                    remoteViews.setTextViewText(R.id.text, "Sensitivity: "+String.valueOf(threshold));
                    // Only the nextAction intent is attached to a view, the stop button.
                    remoteViews.setOnClickPendingIntent(R.id.stopBtn, pnextIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

                    builder.setSmallIcon(R.drawable.congoshield);

                    builder.setCustomContentView(remoteViews);
                    builder.setContentIntent(pendingIntent);

                    Notification notification = builder.build();

                    startForeground(notificationId, notification);
                    return START_STICKY;
                } else if (intent.getAction().equals(prevAction)) {
                    Log.i("ForegroundService", "Clicked Previous");
                    return START_STICKY;
                } else if (intent.getAction().equals(playAction)) {
                    Log.i("ForegroundService", "Clicked Play");
                    return START_STICKY;
                } else if (intent.getAction().equals(nextAction)) {
                    // Mirrors the O+ nextAction teardown, including the "iceCardNoti" write.
                    prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
                    prefs.edit().putString("fdsState", "false").commit();
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(),"testMode",false);
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(),"isFDS",false);
                    try {
                        sensorManager.unregisterListener(this);
                        sensorThread.quitSafely();
                    }catch (Exception e){

                    }
                    prefs.edit().putString("iceCardNoti", "false").commit();
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals(stopAction)) {
                    // Mirrors the O+ stopAction teardown.
                    prefs = getSharedPreferences("My_numbers",Context.MODE_PRIVATE);
                    prefs.edit().putString("fdsState", "false").commit();
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(),"testMode",false);
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(),"isFDS",false);
                    try {
                        sensorManager.unregisterListener(this);
                        sensorThread.quitSafely();
                    }catch (Exception e){

                    }
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();

                }

            }
        }catch (Exception e){

        }
        // Reached after nextAction, stopAction, an unrecognized action or a swallowed exception.
        // For an unrecognized action, the service stays started and the system may restart it.
        return START_STICKY;
    }

}
