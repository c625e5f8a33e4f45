/*
 * Runs as a foreground service that blinks the camera flash until told to stop. A start command
 * posts a notification, sets keepFlashing and calls toggleFlash. turnOnFlash and turnOffFlash each
 * switch the torch, then post a 200 ms delayed task on a main-thread Handler that toggles again
 * while keepFlashing is true, so the light alternates about every 200 ms. A stop command clears
 * keepFlashing, releases any legacy Camera and stops the service. From API 23 the torch is driven
 * through CameraManager on the first camera id; earlier versions open a Camera with
 * FLASH_MODE_TORCH and a running preview. onCreate applies the language saved under "My_Lang".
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.util.Locale;

public class HooterService extends Service
{
  static SharedPreferences prefs;
  public static String mainAction = "hootermain";
  public static String startAction = "hooterstartfg";
  public static String stopAction = "hooterstopfg";
  public static int notificationId = 1002;
  public String channelId = "HooterService";
  /**
   * What this service last set the torch to. Both switch methods check it so each acts only on a
   * real change, and toggleFlash picks the direction from it.
   */
  private boolean flashOn = false;
  /**
   * Read by each delayed task; clearing it ends the blink chain at the next 200 ms tick.
   */
  private boolean keepFlashing = true;
  /**
   * Legacy camera kept open while the torch is lit before API 23. It is stopped and released when
   * the flash turns off.
   */
  private Camera camera;
  
  /**
   * Does nothing when flashOn is already false.
   */
  private void turnOffFlash()
  {
    if (flashOn)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try
        {
          // Uses the first camera id the system reports.
          String camera = mCameraManager.getCameraIdList()[0];
          // Turn off the flash
          mCameraManager.setTorchMode(camera, false);
          flashOn = false;
          final Handler handler = new Handler();
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                handler.removeMessages(0);
              }
              catch (Exception e)
              {
              }
              // After the off phase, the chain continues only while keepFlashing is set; otherwise
              // it ends with the torch off.
              if (keepFlashing)
              {
                toggleFlash();
              }
            }
          }, 200);
        }
        catch (CameraAccessException cae)
        {
        }
      }
      else
      {
        try
        {
          if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
          {
            // Releasing the camera lets the next turnOnFlash call Camera.open again.
            camera.stopPreview();
            camera.release();
            camera = null;
            flashOn = false;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  handler.removeMessages(0);
                }
                catch (Exception e)
                {
                }
                if (keepFlashing)
                {
                  toggleFlash();
                }
              }
            }, 200);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  private void turnOnFlash()
  {
    Log.i("HOOTER_", "turnOnFlash 1");
    // Does nothing when flashOn is already true.
    if (!flashOn)
    {
      Log.i("HOOTER_", "turnOnFlash 2");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        Log.i("HOOTER_", "turnOnFlash 3");
        try
        {
          String camera = mCameraManager.getCameraIdList()[0];
          // Turn on the flash
          mCameraManager.setTorchMode(camera, true);
          flashOn = true;
          Log.i("HOOTER_", "turnOnFlash 4");
          // Handler() binds to the calling thread's looper. Here that is the main thread, since
          // the first call comes from onStartCommand and later ones from tasks on this same
          // looper.
          final Handler handler = new Handler();
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                handler.removeMessages(0);
              }
              catch (Exception e)
              {
              }
              Log.i("HOOTER_", "turnOnFlash 5");
              if (keepFlashing)
              {
                toggleFlash();
              }
              else
              {
                // If a stop came during the on phase, the torch is switched off here. That call's
                // own delayed task then ends the chain, so the light is not left on.
                turnOffFlash();
              }
            }
          }, 200);
        }
        catch (Exception e)
        {
          Log.i("HOOTER_", e.toString());
        }
      }
      else
      {
        try
        {
          if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
          {
            // Camera.open opens the first back-facing camera, and torch mode is set through its
            // parameters.
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            camera.startPreview();
            flashOn = true;
            Log.i("HOOTER_", "turnOnFlash 4");
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  handler.removeMessages(0);
                }
                catch (Exception e)
                {
                }
                Log.i("HOOTER_", "turnOnFlash 5");
                if (keepFlashing)
                {
                  toggleFlash();
                }
                else
                {
                  turnOffFlash();
                }
              }
            }, 200);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Reads the "Settings" preferences file, which is separate from "My_numbers", and falls back to
   * "en" when no language is saved.
   */
  public void applySavedLocale()
  {
    setLocale(getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Lang", "en"));
  }
  
  /**
   * Sets the JVM default locale and this service's resource configuration, so strings loaded
   * afterwards come in that language. It then saves the code for later starts.
   */
  public void setLocale(String lang)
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
  
  public void toggleFlash()
  {
    Log.i("HOOTER_", "startFlasher");
    if (flashOn)
    {
      turnOffFlash();
    }
    else
    {
      turnOnFlash();
    }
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
    // Applied before any start command, so resources read for the notification use the saved
    // language.
    applySavedLocale();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Log.i("ForegroundService", "In onDestroy");
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
    prefs.getString("currentUserID", "");
    if (intent == null)
    {
      // A sticky restart passes no intent; the hooter was on, as "hooteractive" still says.
      intent = new Intent(startAction);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      if (intent.getAction().equals(startAction))
      {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, "Hooter", NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
        
        Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
        notificationIntent.setAction(
                mainAction);  // A string containing the action name | Anything
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The same tap target as the accident service's notification: Activity_OneView_BlackBg in
        // a new, cleared task with mainAction.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this, 0, notificationIntent, 0);
        // Expanded Layout
        RemoteViews expandedRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_hooter);
        // A tap anywhere on the custom layout's root opens the pending intent; no separate content
        // intent is set on the builder.
        expandedRemoteViews.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(
                        this, channelId);
        notificationCompatBuilder.setSmallIcon(R.drawable.congoshield);
        notificationCompatBuilder.setCustomContentView(expandedRemoteViews);
        Notification notification = notificationCompatBuilder.build();
        startForeground(notificationId, notification);
        // Set before toggleFlash so the first delayed task keeps the cycle going. With flashOn
        // false, the first toggle turns the torch on.
        keepFlashing = true;
        Log.i("HOOTER_", "startForeground");
        toggleFlash();
      }
      else if (intent.getAction().equals(stopAction))
      {
        // The torch is not touched here; the blink chain sees this flag at its next tick.
        keepFlashing = false;
        if (camera != null)
        {
          camera.release();
          camera = null;
        }
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        // stopForeground(true) also removes the notification.
        stopForeground(true);
        stopSelf();
      }
    }
    else
    {
      if (intent.getAction().equals(startAction))
      {
        Log.i("ForegroundService", "Received Start Foreground Intent ");
        Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
        notificationIntent.setAction(
                mainAction);  // A string containing the action name | Anything
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this, 0, notificationIntent, 0);
        // Expanded Layout
        RemoteViews expandedRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_hooter);
        expandedRemoteViews.setOnClickPendingIntent(R.id.notificationLayout, pendingIntent);
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(
                        this);
        notificationCompatBuilder.setSmallIcon(R.drawable.congoshield);
        notificationCompatBuilder.setCustomContentView(expandedRemoteViews);
        Notification notification = notificationCompatBuilder.build();
        startForeground(notificationId, notification);
        Log.i("HOOTER_", "startForeground");
        keepFlashing = true;
        toggleFlash();
      }
      else if (intent.getAction().equals(stopAction))
      {
        keepFlashing = false;
        if (camera != null)
        {
          camera.release();
          camera = null;
        }
        Log.i("ForegroundService", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
      }
    }
    // Returned on every path, including after a stop.
    return START_STICKY;
  }
}
