/*
 * Runs a foreground service that tracks the device's location during a journey and ends the
 * journey once the device comes within 30 m of a saved destination. onStartCommand posts the
 * ongoing notification for the start action and, on the first start only, connects a
 * GoogleApiClient. onConnected then requests fused location updates once a minute, and each fix
 * reaches onLocationChanged. That method saves the fix, uploads it to Firebase under the current
 * user id, and compares it to the stored lastdest coordinates while the three sheet flags read
 * false, false, true. Within 30 m, onDestinationReached sends stop actions to this and three other
 * services, resets the flags, opens the home screen and posts an arrival notification.
 */
package com.dorlevik.app.your1.foregroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.R;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own Play services connection callback, failure listener and location listener, so
 * the same instance is passed to the client builder, to requestLocationUpdates and to
 * removeLocationUpdates.
 */
public class StartedJourneyService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    /**
     * Set on the first start action, so a repeated start action re-posts the notification but does
     * not build a second API client; the catch in onStartCommand also reads it to decide whether a
     * failed command stops the service.
     */
    private boolean foregroundStarted = false;

    /**
     * Points at the "My_numbers" preferences and is static, so every instance shares it; onCreate,
     * onStartCommand and openBike assign it before the flag, user id and destination reads use it.
     */
    static SharedPreferences prefs;

    /**
     * Actions that onStartCommand dispatches on: play and next come back from the notification's
     * buttons, and stop is also sent by onDestinationReached.
     */
    static public String MAIN_ACTION = "fg_syj_main";
    static public String PLAY_ACTION = "fg_syj_play";
    static public String NEXT_ACTION = "fg_syj_next";
    static public String START_FOREGROUND_ACTION = "fg_syj_startfg";
    static public String STOP_FOREGROUND_ACTION = "fg_syj_stopfg";
    /**
     * Id of the ongoing notification that startForeground posts and the stop action removes.
     */
    static public int NOTIFICATION_ID = 1007;
    /**
     * Channel created in onStartCommand on API 26 and later; the arrival notification in
     * onDestinationReached is posted on it too.
     */
    public String channelId = "SafetyAppService";

    /**
     * Latest non-null fix and its coordinates, overwritten by each onLocationChanged.
     */
    Location lastLocation;
    double latitude, longitude;

    Location originLocation;
    Location destinationLocation;
    /**
     * Set by computeDistance and tested against 30 right after it in onLocationChanged.
     */
    float distanceInMeters;

    /**
     * The sheet flags are stored as the strings "true" and "false" and compared with equals, not
     * parsed as booleans.
     */
    String sheetDefault;
    String sheetSetYourPrefs;
    String sheetStartedYourJourney;

    /**
     * Destination as stored strings and as parsed doubles; an empty string in either key means no
     * destination, and the distance check is skipped.
     */
    String lastDestLat;
    String lastDestLng;
    Double destLat;
    Double destLng;

    /**
     * Root reference set in onCreate; uploadLocation writes under EAPPUserDatabase and then the
     * user id.
     */
    public DatabaseReference database;
    String userId;

    /**
     * Builds two Location objects with an empty provider only to call distanceTo, which returns
     * metres. For example, points 0.0003 degrees of latitude apart come out near 33 m, just
     * outside the 30 m arrival check.
     */
    private void computeDistance(Double myLat, Double myLng, Double destLat, Double destLng) {
        originLocation = new Location("");
        originLocation.setLatitude(myLat);
        originLocation.setLongitude(myLng);

        destinationLocation = new Location("");
        destinationLocation.setLatitude(destLat);
        destinationLocation.setLongitude(destLng);

        distanceInMeters = originLocation.distanceTo(destinationLocation);
        float distanceInMiles = originLocation.distanceTo(destinationLocation);
        Log.i("onLocationChanged_1", "distanceInMeters: " + distanceInMeters);

        // "#.#" keeps at most one decimal: 1234 m gives "1.2", and 2000 m gives "2" because the
        // optional digit drops a trailing zero.
        DecimalFormat df = new DecimalFormat("#.#");
        String formatedKm = df.format(distanceInMeters / 1000);
        String distance = formatedKm + getResources().getString(R.string.kms);
    }

    //Here Location Tracking
    private void startLocationTracking() {
        Log.d("LocationService", "startTracking");

        // Each call builds a new client. A successful connect leads to onConnected. On failure the
        // empty onConnectionFailed runs, so the service stays in the foreground with no fixes.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();

        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    /**
     * The stop requests go through startService, so each target service handles them later in its
     * own onStartCommand; this method runs to its end first.
     */
    public void onDestinationReached() {

        //Stop this service
        Intent intent = new Intent(getApplicationContext(), StartedJourneyService.class);
        intent.setAction(STOP_FOREGROUND_ACTION);
        startService(intent);

        //Stop timer service
        Intent intentTimer = new Intent(getApplicationContext(), SafetyTimerService.class);
        intentTimer.setAction("fg_st_stopfg");
        startService(intentTimer);

        //Stop volume btn service
        Intent intentVolume = new Intent(getApplicationContext(), VolumeBtnService.class);
        intentVolume.setAction("fg_vbs_stopfg");
        startService(intentVolume);

        //Stop accident detection service
        int accidentDetectionInt = Integer.parseInt(prefs.getString("threshold", "12"));
        Intent intentAccident = new Intent(getApplicationContext(), AccidentDetectionService.class);
        intentAccident.putExtra("THRESHOLD", accidentDetectionInt);
        intentAccident.setAction("fg_ads_stopfg");
        startService(intentAccident);

        //Change the sheets visibility
        setSheetDefaults("true", "false", "false");
        openHome();

        //Send local Notification
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle("You have reached your destination")
                .setContentText("")
                .setSmallIcon(R.drawable.congoshield)
                .setAutoCancel(true)
                .build();
        // Auto-cancel dismisses it on tap, and id 999 keeps it apart from the foreground
        // notification that the stop action removes.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(999, notification);
    }

    /**
     * Reads the code from the separate "Settings" preferences, default "en"; the local prefs here
     * hides the static field of the same name.
     */
    public void applySavedLanguage() {
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        String data = prefs.getString("My_Lang", "en");
        setLanguage(data);
    }

    /**
     * Each put uses its own editor and commit, so the three flags are written synchronously, one
     * after another.
     */
    public void setSheetDefaults(String one, String two, String three) {
        prefs.edit().putString("sheet_default", one).commit();
        prefs.edit().putString("sheet_setyourprefs", two).commit();
        prefs.edit().putString("sheet_startedyourjour", three).commit();
    }

    /**
     * Sets the default locale and updates the base context's resources, so later getString calls
     * in this service, such as R.string.kms, resolve in that language; the code is then written
     * back to "Settings".
     */
    public void setLanguage(String langCode) {

        Locale myLocale = new Locale(langCode);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", langCode);
        editor.apply();
    }

    /**
     * Handles PLAY_ACTION from the notification's card button; FLAG_ACTIVITY_NEW_TASK is needed
     * because a service has no task to start an activity into.
     */
    public void showIceCard() {
        Intent LaunchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        LaunchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.ShowICECardActivity");
        LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(LaunchIntent);
    }

    /**
     * Any exception from startActivity is swallowed, so onDestinationReached still goes on to post
     * its notification.
     */
    public void openHome() {
        try {
            Intent LaunchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
            LaunchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneViewHome");
            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(LaunchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Handles NEXT_ACTION from the notification's sos button with TriggeredBy "normal";
     * TravelService opens the same screen with "volume".
     */
    public void openBike() {
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        Intent LaunchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        LaunchIntent.putExtra("TriggeredBy", "normal");
        LaunchIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
        LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(LaunchIntent);
    }

    /**
     * With an empty user id nothing is stored or sent. Otherwise updateChildren changes only the
     * uid, mylat and mylng children of the user's node, leaving its other children as they are.
     */
    public void uploadLocation(Location location) {
        userId = prefs.getString("currentUserID", "");

        if(!TextUtils.isEmpty(userId))
        if (!userId.equals("") && !userId.equals(null)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("uid", userId);
            // If reading the location throws, the map holds only uid, and that is still uploaded.
            try {
                hashMap.put("mylat", String.valueOf(location.getLatitude()));
                hashMap.put("mylng", String.valueOf(location.getLongitude()));
                prefs.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
                prefs.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();
            } catch (Exception ex) {
            }
            Log.i("MYAPP", prefs.getString("mylat", "0.0"));
            Log.i("MYAPP", prefs.getString("mylng", "0.0"));
            database
                    .child("EAPPUserDatabase")
                    .child(userId)
                    .updateChildren(hashMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The request uses balanced power accuracy, so fixes may come from network sources rather
        // than GPS.
        locationRequest = LocationRequest.create();
        // No smallest displacement, so a device that stops within 30 m of the destination still
        // gets fixes for the 30 m arrival check, however little it moved since the last one.
        locationRequest.setSmallestDisplacement(0);
        // 1000 * 60 = 60000, a fix a minute.
        locationRequest.setInterval(1000 * 60);
        // The fastest interval equals the interval, so fixes requested by other apps are not
        // delivered here more often than once a minute.
        locationRequest.setFastestInterval(1000 * 60);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try {
            // Without location permission this throws SecurityException, which is only logged; the
            // service then keeps running with no fixes.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }catch (SecurityException securityException) {
            Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The upload comes before the journey check, so every non-null fix is sent even when no
     * journey is active.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();

            uploadLocation(location);

            Log.i("onLocationChanged_0", "my latitude: " + latitude);
            Log.i("onLocationChanged_0", "my longitude: " + longitude);

            // Check if started journey
            sheetDefault = prefs.getString("sheet_default", "true");
            // The defaults give the pattern true, false, false, so if none of the keys have been
            // saved the journey check is skipped.
            sheetSetYourPrefs = prefs.getString("sheet_setyourprefs", "false");
            sheetStartedYourJourney = prefs.getString("sheet_startedyourjour", "false");

            //If started your journey
            if (sheetDefault.equals("false") && sheetSetYourPrefs.equals("false") && sheetStartedYourJourney.equals("true")) {

                lastDestLat = prefs.getString("lastdest_lat", "");
                lastDestLng = prefs.getString("lastdest_lng", "");

                // parseDouble throws on non-numeric text, which would end this callback before the
                // distance check.
                if (!lastDestLat.equals("") && !lastDestLng.equals("")) {
                    destLat = Double.parseDouble(lastDestLat);
                    destLng = Double.parseDouble(lastDestLng);
                    Log.i("onLocationChanged_0", "destLat: " + destLat);
                    Log.i("onLocationChanged_0", "destLng: " + destLng);

                    //Compute distance between source and destination
                    computeDistance(latitude, longitude, destLat, destLng);
                    // The test is inclusive: 25.4 m and exactly 30.0 m both trigger arrival, while
                    // 30.1 m does not.
                    if(distanceInMeters <= 30){
                        onDestinationReached();
                    }
                }

            }
        } else {
            Log.e("LocationService", "Location null");
        }
    }

    /**
     * Throws, so the service can only be used by starting it, never by binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs before the first onStartCommand, so prefs and database are set before tracking can
     * start; the language is applied first so resources read later use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        applySavedLanguage();
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        FirebaseApp.initializeApp(this);
        database = FirebaseDatabase.getInstance().getReference();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        userId = prefs.getString("currentUserID", "");
    }

    /**
     * Updates are removed only while connected, then the client is disconnected; the stop action's
     * stopSelf leads here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ForegroundService", "In onDestroy");
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
    }

    /**
     * Every path returns START_STICKY. A null intent, which the system passes when restarting a
     * sticky service, is taken as the start action: the journey is still on. A null action makes
     * getAction() throw inside the try. The catch logs the error and, if tracking has not started,
     * stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reassigned on every command; uploadLocation rereads the user id on each fix anyway.
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        userId = prefs.getString("currentUserID", "");
        if (intent == null) {
            intent = new Intent(START_FOREGROUND_ACTION);
        }

        try {
            // From API 26 a channel must exist before posting on it; creating one whose id already
            // exists does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (intent.getAction().equals(START_FOREGROUND_ACTION)) {

                    //Create Notification Channel
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(channelId, "Safety App", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(MAIN_ACTION);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    //Play PendingIntent
                    Intent playIntent = new Intent(this, StartedJourneyService.class);
                    playIntent.setAction(PLAY_ACTION);
                    // Play and next share request code 0 but differ in action, so they stay two
                    // distinct pending intents.
                    PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    //Next PendingIntent
                    Intent nextIntent = new Intent(this, StartedJourneyService.class);
                    nextIntent.setAction(NEXT_ACTION);
                    PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    // In the custom layout, cardBtn sends PLAY_ACTION and sosBtn sends NEXT_ACTION
                    // back to this service.
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.service_startedjourney);
                    notificationView.setOnClickPendingIntent(R.id.cardBtn, pendingPlayIntent);
                    notificationView.setOnClickPendingIntent(R.id.sosBtn, pendingNextIntent);

                    //Build the notification
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this, channelId);

                    notificationBuilder
                            .setSmallIcon(R.drawable.congoshield);

                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setCustomContentView(notificationView);

                    Notification notification =
                            notificationBuilder
                                    .build();

                    // Called on every start action, so the notification is posted again each time;
                    // only the first start goes on to start tracking.
                    startForeground(NOTIFICATION_ID, notification);
                    if (foregroundStarted) {
                        return START_STICKY;
                    } else {
                        foregroundStarted = true;
                        startLocationTracking();
                        return START_STICKY;
                    }
                } else if (intent.getAction().equals(PLAY_ACTION)) {
                    showIceCard();
                    return START_STICKY;
                } else if (intent.getAction().equals(NEXT_ACTION)) {
                    openBike();
                    return START_STICKY;
                } else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
                    userId = prefs.getString("currentUserID", "");
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    // Removes the ongoing notification; stopSelf then leads to onDestroy, which
                    // stops location updates.
                    stopForeground(true);
                    stopSelf();
                    return START_STICKY;
                }
            } else {
                // Below API 26 there are no channels, so the builder takes no channel id;
                // otherwise this branch posts the same notification and handles the same actions
                // as the one above.
                if (intent.getAction().equals(START_FOREGROUND_ACTION)) {
                    Log.i("ForegroundService", "Received Start Foreground Intent ");

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(MAIN_ACTION);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    //Next PendingIntent
                    Intent nextIntent = new Intent(this, StartedJourneyService.class);
                    nextIntent.setAction(NEXT_ACTION);
                    PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    //Play PendingIntent
                    Intent playIntent = new Intent(this, StartedJourneyService.class);
                    playIntent.setAction(PLAY_ACTION);
                    PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.service_startedjourney);
                    notificationView.setOnClickPendingIntent(R.id.cardBtn, pendingPlayIntent);
                    notificationView.setOnClickPendingIntent(R.id.sosBtn, pendingNextIntent);

                    //Build the notification
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this);

                    notificationBuilder
                            .setSmallIcon(R.drawable.congoshield);

                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setCustomContentView(notificationView);

                    Notification notification =
                            notificationBuilder
                                    .build();

                    startForeground(NOTIFICATION_ID, notification);
                    if (foregroundStarted) {
                        return START_STICKY;
                    } else {
                        foregroundStarted = true;
                        startLocationTracking();
                        return START_STICKY;
                    }
                } else if (intent.getAction().equals(PLAY_ACTION)) {
                    showIceCard();
                    return START_STICKY;
                } else if (intent.getAction().equals(NEXT_ACTION)) {
                    openBike();
                    return START_STICKY;
                } else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
                    userId = prefs.getString("currentUserID", "");
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                    return START_STICKY;
                }
            }
        }catch(Exception ex){
            Log.e("ForegroundService", "onStartCommand failed", ex);
            if (!foregroundStarted) {
                stopSelf();
            }
        }
        // Reached when the action matches none of the four, or after the catch.
        return START_STICKY;
    }
}
