/*
 * Runs as a foreground service that counts volume-key presses through a media session and uploads
 * the device location to the user's database entry. A start intent posts the notification, builds
 * the location client once per instance and rebuilds the media session through startVolumeMonitor.
 * A stop intent drops the session and stops the service. Each adjustment routed to the session
 * raises volumeCount, which resetVolumeCount zeroes through a chain of 3-second posts on
 * resetHandler while volumeActive is true; six presses between resets start the alert activity.
 * Location fixes requested in onConnected flow through onLocationChanged into uploadLocation, and
 * onDestroy tears down the reset chain, the session and the location updates.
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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The service registers itself as the location client's connection callbacks and as its location
 * listener, so buildApiClient and onConnected both pass this.
 */
public class VolumeBtnService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private MediaSessionCompat mediaSession;
    /**
     * Static, so every instance shares it; onCreate, onStartCommand and openMainActivity each
     * reassign it from the same "My_numbers" file, and uploadLocation reads it.
     */
    static SharedPreferences preferences;
    /**
     * Holds "currentUserID", or "" when none is stored; uploadLocation reads it again before each
     * upload.
     */
    String userId;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Set on the first start intent so buildApiClient runs once per service instance, even when
     * start intents repeat.
     */
    private boolean foregroundStarted = false;
    public String channelId = "VolumeBtnService";

    public static String activityAction = "fg_vbs_main";
    public static String startAction = "fg_vbs_startfg";
    public static String stopAction = "fg_vbs_stopfg";
    /**
     * The same id is used on every startForeground call, so a repeated start replaces the
     * notification instead of adding a second one.
     */
    public static int notificationId = 1008;
    /**
     * Presses since the last reset; the volume callback raises it and resetVolumeCount sets it
     * back to 0.
     */
    int volumeCount = 0;
    /**
     * While true, the reset runnable posts itself again; onDestroy, the stop action and a
     * triggered alert set it to false.
     */
    Boolean volumeActive = false;
    /**
     * All reset posts go through this one handler, so a single removeCallbacksAndMessages(null)
     * cancels the whole chain.
     */
    private final Handler resetHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: a bind request reaches this throw, so the service is driven
        // through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any resource lookup, so the locale saved in "Settings" is already in force
        // when onStartCommand loads the channel name.
        applyStoredLanguage();
        // Firebase has to be initialised in this process before FirebaseDatabase.getInstance() is
        // used here and in uploadLocation.
        FirebaseApp.initializeApp(this);
        preferences = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        userId = preferences.getString("currentUserID", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the pending posts are removed, so a reset runnable that is
        // already running does not post itself again.
        volumeActive = false;
        resetHandler.removeCallbacksAndMessages(null);
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        // Updates are removed only while the client is connected, because FusedLocationApi needs a
        // connected client; disconnect is called in either case.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        Log.i("ForegroundService", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences and userId are loaded again on every start command, because the stored user
        // may have changed since onCreate.
        userId = (preferences = getSharedPreferences("My_numbers", Context.MODE_PRIVATE)).getString("currentUserID", "");
        if (intent == null) {
            intent = new Intent(startAction);
        }
        try {
            // Android O and later need a notification channel before startForeground. Below O the
            // builder without a channel is used; otherwise both branches do the same work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With START_STICKY the system may restart the service with a null intent, which
                // is handled as a start action.
                if (intent.getAction().equals(startAction)) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel whose id already exists does not add a second channel, so
                    // repeated start intents reuse it.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.volumetoalert), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);

                    RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.service_volumebtn);

                    Intent i = new Intent(this, Activity_OneView_BlackBg.class);
                    i.setAction(activityAction);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
                    androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, channelId);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setCustomContentView(mContentView);
                    Notification notification = notificationBuilder.build();
                    // Called on every start intent, so the service is in the foreground before the
                    // location client and the media session are set up.
                    startForeground(notificationId, notification);

                    if (!foregroundStarted) {
                        foregroundStarted = true;
                        buildApiClient();
                    }
                    // Runs on every start intent, so a repeated start rebuilds the media session
                    // and restarts the 3-second reset chain.
                    startVolumeMonitor();
                } else if (intent.getAction().equals(stopAction)) {
                    try {
                        // Clearing the flag stops the reset chain from posting again. The catch
                        // also absorbs the NullPointerException when no session exists, for
                        // example after a triggered alert has already dropped it.
                        volumeActive = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    } catch (Exception e) { }

                    // "volumeState" is the hub's volume-key SOS switch (VolumeAlertService), not
                    // this service's: stopping the journey's watch leaves it as it is.
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    // stopForeground(true) removes the notification, then stopSelf ends the
                    // service, which leads to onDestroy.
                    stopForeground(true);
                    stopSelf();
                }
            }else {
                if (intent.getAction().equals(startAction)) {
                    Log.i("ForegroundService", "Received Start Foreground Intent ");

                    Intent i = new Intent(this, Activity_OneView_BlackBg.class);
                    i.setAction(activityAction);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

                    RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.service_volumebtn);

                    // Builder without a channel id, for versions before Android O.
                    androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this);
                    notificationBuilder.setSmallIcon(R.drawable.congoshield);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setCustomContentView(mContentView);

                    Notification notification = notificationBuilder.build();

                    startForeground(notificationId, notification);

                    Log.i("VOLUME_", "startForeground");

                    if (!foregroundStarted) {
                        foregroundStarted = true;
                        buildApiClient();
                    }
                    startVolumeMonitor();
                } else if (intent.getAction().equals(stopAction)) {
                    try {
                        volumeActive = false;
                        mediaSession.setActive(false);
                        mediaSession.release();
                        mediaSession = null;
                    } catch (Exception e) { }

                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception e) {}

        // START_STICKY asks the system to recreate the service after it is killed. It is returned
        // even when the outer catch has swallowed an exception, such as the NullPointerException
        // from an intent that has no action.
        return START_STICKY;
    }

    /**
     * Builds a location-services client with this service as its listeners and connects it; the
     * location request itself is made later, in onConnected.
     */
    private void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();

        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for a fix normally every hour (3,600,000 ms) and at most every 30 minutes (30 * 60
        // * 1000 = 1,800,000 ms), delivered only after the device has moved at least 50 m.
        locationRequest = LocationRequest.create();
        locationRequest.setSmallestDisplacement(50.0F);
        locationRequest.setInterval(3600000L);
        locationRequest.setFastestInterval(30 * 60 * 1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without location permission the request throws SecurityException, which is swallowed, so
        // the service keeps running but uploads nothing.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped; each non-null fix goes straight to uploadLocation.
        if(location != null) {
            uploadLocation(location);
        }
    }

    /**
     * Cancels any old reset chain before starting a new one, so only one chain runs. Then it
     * releases the previous session and installs a remote volume provider whose onAdjustVolume
     * counts presses.
     */
    public void startVolumeMonitor() {
        volumeActive = true;
        resetHandler.removeCallbacksAndMessages(null);
        resetVolumeCount();

        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setFlags(3);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(3, 0L, 0.0F);
        mediaSession.setPlaybackState(stateBuilder.build());

        // With remote playback, volume keys call onAdjustVolume instead of changing a stream
        // volume. direction is never read, so up and down presses count the same.
        androidx.media.VolumeProviderCompat volumeProvider = new androidx.media.VolumeProviderCompat(1, 100, 50) {
            @Override
            public void onAdjustVolume(int direction) {
                try {
                    Log.i("VOLUMEE_0", String.valueOf(++volumeCount));
                    // The count has to reach 6 before the next reset clears it. Resets fall every
                    // 3 s from the moment startVolumeMonitor ran, not 3 s after the first press,
                    // so 4 presses just before a reset and 3 just after leave the count at 3 and
                    // trigger nothing.
                    if (volumeCount >= 6) {
                        // enough presses within the window: launch the alert screen
                        openMainActivity();

                        // After the alert the session is made inactive and dropped, and the reset
                        // chain stops posting itself; counting resumes only with another start
                        // intent.
                        volumeActive = false;
                        volumeCount = 0;
                        mediaSession.setActive(false);
                        mediaSession = null;
                    }
                } catch (Exception e) {
                    // Any exception in the callback just starts the count again from 0.
                    volumeCount = 0;
                }
            }
        };
        mediaSession.setPlaybackToRemote(volumeProvider);
        mediaSession.setActive(true);
    }

    public void applyStoredLanguage() {
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Defaults to "en" when nothing is saved; setLanguage then writes the same value back.
        String language = prefs.getString("My_Lang", "en");
        setLanguage(language);
    }

    public void uploadLocation(Location location) {
        // userId is read from preferences again on every fix, so when no id is stored the upload
        // is skipped.
        if (!TextUtils.isEmpty(userId = preferences.getString("currentUserID", ""))) {
            if(!userId.equals("") && !userId.equals(null)) {
                // updateChildren merges uid, mylat and mylng into EAPPUserDatabase/<userId> and
                // leaves the entry's other children as they are. Coordinates are sent as strings,
                // so a latitude of 12.5 becomes "12.5".
                Map<String, Object> locationUpdates = new HashMap<>();
                locationUpdates.put("uid", userId);

                try {
                    locationUpdates.put("mylat", String.valueOf(location.getLatitude()));
                    locationUpdates.put("mylng", String.valueOf(location.getLongitude()));

                    // The last fix is also cached locally under the same keys; the log lines below
                    // fall back to "0.0" when nothing has been cached.
                    preferences.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
                    preferences.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();
                } catch (Exception e ) {}

                Log.i("MYAPP", preferences.getString("mylat", "0.0"));
                Log.i("MYAPP", preferences.getString("mylng", "0.0"));

                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).updateChildren(locationUpdates).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                    }
                });
            }
        }
    }

    // Clears the press counter every 3 seconds while monitoring is active
    public void resetVolumeCount() {
        Log.i("VOLUMEE_1", "countVolume 0");

        // Each call zeroes the count at once and schedules the next call, so the first reset
        // happens as soon as startVolumeMonitor runs.
        volumeCount = 0;
        final Handler handler = resetHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.removeMessages(0);
                } catch (Exception e) {}
                if (volumeActive) {
                    // Re-arms itself on resetHandler, so the counter is zeroed about every
                    // 3000 ms until volumeActive is false.
                    resetVolumeCount();
                }
            }
        }, 3000);
    }

    public void setLanguage(String lang) {
        // Sets the process-wide default locale and pushes it into the base context's resources, so
        // later getString calls use it. The code is then saved in "Settings" under "My_Lang" for
        // applyStoredLanguage; for example, "de" becomes Locale("de").
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    public void openMainActivity() {
        preferences = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        // Starts the activity named by its class, with the extra TriggeredBy=volume.
        // FLAG_ACTIVITY_NEW_TASK is required because a service is not an activity context.
        Intent intent = new Intent("android.intent.category.LAUNCHER");
        intent.putExtra("TriggeredBy", "volume");
        intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
