package com.dorlevik.app.your1;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dorlevik.app.your1.broadcastreceivers.GeofenceBroadcastReceiver;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Started service that uploads each location fix to EAPPUserDatabase/<currentUserID> and registers
 * one geofence around the saved home point. Binding is not supported.
 */
public class LocationUpdateService extends Service implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    public DatabaseReference databaseReference;
    String currentUserId;
    static SharedPreferences sharedPreferences;
    private GoogleApiClient googleApiClient;

    List<Geofence> geofenceList;
    /**
     * onCreate and onStartCommand both run on the first start. This flag keeps startTracking to
     * one client per instance.
     */
    private boolean trackingStarted = false;

    private LocationRequest locationRequest;

    /**
     * Location updates begin in onConnected, once the client built here connects.
     */
    private void startTracking() {
        Log.d("LocationService", "startTracking");

        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
        googleApiClientBuilder.addApi(LocationServices.API);
        googleApiClientBuilder.addConnectionCallbacks(this);
        googleApiClientBuilder.addOnConnectionFailedListener(this);
        googleApiClient = googleApiClientBuilder.build();

        if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = LocationRequest.create();
        // Updates are limited to moves of at least 100 m, the same as the geofence radius.
        // 10800000 below is 3 h in ms (3 × 60 × 60 × 1000).
        locationRequest.setSmallestDisplacement(100.0F);
        locationRequest.setInterval(10800000);
        locationRequest.setFastestInterval(10800000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try {
            // Throws SecurityException when location permission is missing. It is only logged, and
            // nothing here retries.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException sE) {
            Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("LUS_", "onCreate");
        Log.i("GFBR__", "LocationUpdateService onCreate");
        // Initialised here because the service can be started by the system or by the alarm before
        // any activity has run.
        FirebaseApp.initializeApp(this);
        // Static and set only here. uploadLocation and addGeofences read it, so they need onCreate
        // to have run.
        sharedPreferences = this.getSharedPreferences("My_numbers", MODE_PRIVATE);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        // Empty string when no user is stored. uploadLocation rereads it on every fix, so a later
        // sign-in is picked up.
        currentUserId = sharedPreferences.getString("currentUserID", "");

        if (!trackingStarted) {
            trackingStarted = true;
            startTracking();
        }
    }

    @Override
    public void onDestroy() {

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }

        super.onDestroy();

        // The trigger time is now, so the first restart is due at once. The same intent and
        // request code 0 make a new alarm replace the old one.
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(getApplicationContext(), LocationUpdateService.class);
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);

        // Restart this service every three hours
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10800000L, pintent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LUS_", "onStartCommand");
        Log.i("GFBR__", "LocationUpdateService onStartCommand");
        // Runs on every start command. Re-adding request id "geofence1" replaces the earlier
        // geofence rather than duplicating it.
        addGeofences();

        if (!trackingStarted) {
            trackingStarted = true;
            startTracking();
        }
        return START_STICKY;
    }


    GeofencingClient fusedLocationClient;

    PendingIntent geofencePendingIntent;


    public PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(getApplicationContext(), GeofenceBroadcastReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    public GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // geofenceList stays null until addGeofences has passed its home-coordinate check.
        builder.addGeofences(geofenceList);
        return builder.build();
    }



    // Uploads the location and the last-seen time to the current user's database entry
    public void uploadLocation(Location locationBroadcast) {

        currentUserId = sharedPreferences.getString("currentUserID", "");

        // Without a stored user id, nothing is written: neither the location nor the last-seen
        // state.
        if (!TextUtils.isEmpty(currentUserId)) {
            if (!currentUserId.equals("") && !currentUserId.equals(null)) {

                Calendar calendarForDate = Calendar.getInstance();
                // Uses the default locale and time zone. At 15:05, "hh:mm a" gives "03:05 PM" in
                // English, while "HH:mm" below gives "15:05".
                String SavedCurrentTime = new SimpleDateFormat("hh:mm a").format(calendarForDate.getTime());
                String SavedCurrentDate = new SimpleDateFormat("dd MMM").format(calendarForDate.getTime());
                String SavedCurrentDateAndTime = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss").format(calendarForDate.getTime());
                String SavedOnlyCurrentDate = new SimpleDateFormat("MM/dd/yy").format(calendarForDate.getTime());
                String SavedOnlyCurrentTimeHour = new SimpleDateFormat("HH:mm").format(calendarForDate.getTime());


                HashMap<String, Object> userMap = new HashMap<>();
                userMap.put("lastseentime", SavedCurrentTime);
                userMap.put("lastseendate", SavedCurrentDate);
                userMap.put("dateandtime", SavedCurrentDateAndTime);
                userMap.put("time", SavedOnlyCurrentTimeHour);
                userMap.put("date", SavedOnlyCurrentDate);


                // With a null location this map holds only uid, so the stored coordinates keep
                // their previous values.
                HashMap<String, Object> postsMap = new HashMap<>();
                postsMap.put("uid", currentUserId);


                try {
                    Location mLastKnownLocation  = locationBroadcast;
                    if (mLastKnownLocation != null) {
                        postsMap.put("mylat", String.valueOf(mLastKnownLocation.getLatitude()));
                        postsMap.put("mylng", String.valueOf(mLastKnownLocation.getLongitude()));

                        // Also cached locally. The logs below fall back to "0.0" when nothing was
                        // ever cached.
                        sharedPreferences.edit().putString("mylat", String.valueOf(mLastKnownLocation.getLatitude())).apply();
                        sharedPreferences.edit().putString("mylng", String.valueOf(mLastKnownLocation.getLongitude())).apply();

                    }

                }
                catch (Exception e)
                {

                }
                Log.i("MYAPP", sharedPreferences.getString("mylat", "0.0"));
                Log.i("MYAPP", sharedPreferences.getString("mylng", "0.0"));
                // updateChildren merges only the listed keys and leaves the user's other fields
                // untouched.
                databaseReference
                        .child("EAPPUserDatabase")
                        .child(currentUserId)
                        .updateChildren(postsMap)
                        .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {

                                task.isSuccessful();


                            }
                        });
                // Last-seen state
                databaseReference
                        .child("EAPPUserDatabase")
                        .child(currentUserId)
                        .child("userState")
                        .updateChildren(userMap);


            }
        }
    }


    public void addGeofences() {

        fusedLocationClient = LocationServices.getGeofencingClient(getApplicationContext());


        Log.i("CHECK__", "home_area: " + sharedPreferences.getString("home_area", ""));
        Log.i("CHECK__", "home_address: " + sharedPreferences.getString("home_address", ""));
        Log.i("CHECK__", "home_lat: " + sharedPreferences.getString("home_lat", ""));
        Log.i("CHECK__", "home_lng: " + sharedPreferences.getString("home_lng", ""));
        // If either home coordinate is missing, no geofence is built or registered.
        if(sharedPreferences.getString("home_lat", "").equals("") || sharedPreferences.getString("home_lng", "").equals(""))
        {
            return;
        }

        geofenceList = new ArrayList<>();
        Geofence.Builder geofenceBuilder = new Geofence.Builder();
        geofenceBuilder
                .setRequestId("geofence1")
                .setCircularRegion(Double.parseDouble(sharedPreferences.getString("home_lat", "")), Double.parseDouble(sharedPreferences.getString("home_lng", "")), (float) 100.0 /* meters */)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT);
        geofenceList.add(geofenceBuilder.build());

        // The list is already built, but without fine location permission nothing is registered.
        // The next start command tries again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.addGeofences(
                getGeofencingRequest(),
                getGeofencePendingIntent());


    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.i("GFBR__", "LocationUpdateService onLocationChanged");
            Log.e("LocationService", "position: "
                    + location.getLatitude() + ", "
                    + location.getLongitude() + " accuracy: "
                    + location.getAccuracy());
            uploadLocation(location);
        } else {
            Log.e("LocationService", "Location null");
        }
    }
}
