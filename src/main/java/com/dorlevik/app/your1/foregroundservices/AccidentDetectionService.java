/*
 * Runs accelerometer monitoring as a foreground service and treats a large jolt as a fall. A start
 * command reads the "THRESHOLD" extra, registers this class as the accelerometer listener on a
 * fresh HandlerThread, and shows a notification stating the sensitivity. A stop command clears the
 * "testMode" preference, unregisters, quits the thread and stops. onSensorChanged compares the
 * acceleration magnitude minus gravity with the threshold. When the threshold is exceeded,
 * onFallDetected tears the same listener and thread down and starts an activity with "TriggeredBy"
 * set to "fall". The API 26+ and older branches differ mainly in creating a notification channel
 * first.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

public class AccidentDetectionService extends Service implements SensorEventListener
{
  /**
   * Assigned in onCreate and again on every start command; this class reads nothing from it.
   */
  static SharedPreferences prefs;
  public static String mainAction = "fg_ads_main";
  public static String startAction = "fg_ads_startfg";
  public static String stopAction = "fg_ads_stopfg";
  /**
   * A fixed id, so a repeated start replaces the same notification rather than adding another.
   */
  public static int notificationId = 1009;
  public String channelId = "AccidentDetectionService";
  Sensor accelerometer;
  Handler sensorHandler;
  HandlerThread sensorThread;
  SensorManager sensorManager;
  /**
   * Acceleration above gravity, in m/s^2, that counts as a fall; set from the latest start intent.
   */
  int threshold;
  long lastEventTime;
  static Long oneDayMillis = (long) 24 * 60 * 60 * 1000;
  
  /**
   * Runs on the sensor thread. The listener is unregistered before anything else so readings stop
   * arriving. Failures in teardown are ignored so the screen is still launched.
   */
  public void onFallDetected()
  {
    try
    {
      sensorManager.unregisterListener(this);
      sensorThread.quitSafely();
    }
    catch (Exception e)
    {
    
    }
    stopForeground(true);
    stopSelf();
    // The action string is CATEGORY_LAUNCHER's value. setClassName makes the intent explicit, so
    // the named component is what starts. NEW_TASK is needed to start an activity from a service.
    Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
    intent.putExtra("TriggeredBy", "fall");
    intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
  }
  
  @Override
  public void onDestroy()
  {
    
  }
  
  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // Readings are handled only for the accelerometer, and only when more than 1000 ms have passed
    // since lastEventTime.
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
            && System.currentTimeMillis() - lastEventTime > 1000)
    {
      // All values are in SI units (m/s^2)
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];
      
      // A device at rest reads about (0, 0, 9.81), giving roughly 0. A reading of (12, 5, 9.81)
      // gives sqrt(144 + 25 + 96.2) = 16.29, minus 9.81 = 6.48, which fires with a threshold of 5
      // or 6. Readings below 1 g, as in free fall, give negative values.
      double g_force = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2))
              - SensorManager.GRAVITY_EARTH;

      Log.i("mySensor", "Acceleration is " + g_force + "m/s^2");
      if (g_force > threshold)
      {
        onFallDetected();
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        // A null intent, as on a sticky restart, or a null action throws here and the outer catch
        // stops the service, so nothing starts.
        if (intent.getAction().equals(startAction))
        {
          Bundle extras = intent.getExtras();
          // getInt yields 0 when the key is missing, and a threshold of 0 fires on any reading
          // above gravity. Null extras throw and reach the outer catch.
          int th = extras.getInt("THRESHOLD");
          Log.i("ADSValueTh_ser", String.valueOf(th));
          threshold = th;
          sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
          accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          // On a repeated start, the old registration and thread are removed before new ones are
          // made, so only one listener and one sensor thread are active.
          if (sensorThread != null)
          {
            sensorManager.unregisterListener(this);
            sensorThread.quitSafely();
          }
          // Create a new thread and handler
          sensorThread = new HandlerThread("Sensor thread", Process.THREAD_PRIORITY_FOREGROUND);
          sensorThread.start();
          // Create a new handler using the Looper from the new thread:
          sensorHandler = new Handler(sensorThread.getLooper());
          // Register the SensorListener with the SensorManager and provide it with the new handler:
          sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, sensorHandler);
          // Create the NotificationChannel, but only on API 26+ because
          // the NotificationChannel class is new and not in the support library
          NotificationManager mNotificationManager =
                  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // The channel name is the localized shaketoalert string. Creating the channel again on
          // every start with the same id is allowed.
          NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.shaketoalert), NotificationManager.IMPORTANCE_DEFAULT);
          mNotificationManager.createNotificationChannel(channel);
          Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
          notificationIntent.setAction(
                  mainAction);  // A string containing the action name | Anything
          notificationIntent.setFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          // Tapping the notification opens Activity_OneView_BlackBg in a new, cleared task
          // carrying mainAction.
          PendingIntent pendingIntent = PendingIntent.getActivity(
                  this, 0, notificationIntent, 0);
          // Expanded Layout
          RemoteViews expandedRemoteViews = new RemoteViews(getPackageName(), R.layout.service_accident);
          // Shows the threshold in use, e.g. "Sensitivity: 5".
          expandedRemoteViews.setTextViewText(R.id.text, "Sensitivity: " + threshold);
          NotificationCompat.Builder notificationCompatBuilder =
                  new NotificationCompat.Builder(
                          this, channelId);
          notificationCompatBuilder.setSmallIcon(R.drawable.congoshield);
          notificationCompatBuilder.setContentIntent(pendingIntent);
          notificationCompatBuilder.setCustomContentView(expandedRemoteViews);
          Notification notification = notificationCompatBuilder.build();
          // Promotes the service to the foreground under notificationId, so the monitoring keeps
          // running with the notification shown.
          startForeground(notificationId, notification);
        }
        else if (intent.getAction().equals(stopAction))
        {
          prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
          // Stopping resets the testMode flag. "fdsState" and isFDS are the fall switch's
          // (fdsService), which stays as it is.
          Activity_OneViewHome.setBooleanPref(
                  getApplicationContext(), "testMode", false);
          try
          {
            // If stop arrives before any start in this service instance, these fields are null and
            // the call throws. The catch lets the stop still complete.
            sensorManager.unregisterListener(this);
            sensorThread.quitSafely();
          }
          catch (Exception e)
          {
          }
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        }
      }
      else
      {
        // Below API 26 no channel is created; the channelId passed to the builder is ignored
        // there.
        if (intent.getAction().equals(startAction))
        {
          Bundle extras = intent.getExtras();
          int th = extras.getInt("THRESHOLD");
          Log.i("ADSValueTh_ser", String.valueOf(th));
          threshold = th;
          sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
          accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          if (sensorThread != null)
          {
            sensorManager.unregisterListener(this);
            sensorThread.quitSafely();
          }
          // Create a new thread and handler
          sensorThread = new HandlerThread("Sensor thread", Process.THREAD_PRIORITY_FOREGROUND);
          sensorThread.start();
          // Create a new handler using the Looper from the new thread:
          sensorHandler = new Handler(sensorThread.getLooper());
          // Register the SensorListener with the SensorManager and provide it with the new handler:
          sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, sensorHandler);
          
          Log.i("ForegroundService", "Received Start Foreground Intent ");
          Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
          notificationIntent.setAction(
                  mainAction);  // A string containing the action name | Anything
          notificationIntent.setFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          PendingIntent pendingIntent = PendingIntent.getActivity(
                  this, 0, notificationIntent, 0);
          // Expanded Layout
          RemoteViews expandedRemoteViews = new RemoteViews(getPackageName(), R.layout.service_accident);
          expandedRemoteViews.setTextViewText(R.id.text, "Sensitivity: " + threshold);
          NotificationCompat.Builder notificationCompatBuilder =
                  new NotificationCompat.Builder(
                          this, channelId);
          notificationCompatBuilder.setSmallIcon(R.drawable.congoshield);
          notificationCompatBuilder.setContentIntent(pendingIntent);
          notificationCompatBuilder.setCustomContentView(expandedRemoteViews);
          Notification notification = notificationCompatBuilder.build();
          startForeground(notificationId, notification);
        }
        else if (intent.getAction().equals(stopAction))
        {
          prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
          Activity_OneViewHome.setBooleanPref(
                  getApplicationContext(), "testMode", false);
          try
          {
            sensorManager.unregisterListener(this);
            sensorThread.quitSafely();
          }
          catch (Exception e)
          {
          }
          Log.i("ForegroundService", "Received Stop Foreground Intent");
          stopForeground(true);
          stopSelf();
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including a missing intent or action, releases whatever sensor resources
      // exist and stops the service.
      Log.e("ForegroundService", "Failed to handle start command", e);
      if (sensorManager != null) sensorManager.unregisterListener(this);
      if (sensorThread != null) sensorThread.quitSafely();
      stopForeground(true);
      stopSelf();
    }
    
    // START_STICKY is returned on every path, including stop and failure.
    return START_STICKY;
  }
}
