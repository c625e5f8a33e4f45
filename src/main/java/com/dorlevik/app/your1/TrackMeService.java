/*
 * Runs a foreground service that keeps a tracking notification up, receives fused location updates
 * and sends emergency text messages to stored contacts. onStartCommand dispatches on the intent
 * action. The start action posts a notification whose buttons are PendingIntents back into this
 * same service, and on the first start it builds the location client; that client's callbacks feed
 * onLocationChanged, which keeps lastLocation and writes it to the Realtime Database under the
 * current user. The play action shows a "Sending Alert" notification for 2.5 seconds and calls
 * sendEmergencyWithMessage, which builds a location link (shortened when online) and passes the
 * text to sendEmergencySms for six stored numbers. The stop actions clear the "isTrack" flag, mark
 * tracking off in the database and stop the service, and the static "My_numbers" preferences set
 * in onCreate supply the user ID, name and numbers to every path.
 */
package com.dorlevik.app.your1;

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
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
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

import java.util.HashMap;
import java.util.Locale;

/**
 * A started service that is its own connection listener and location listener, so `this` is handed
 * both to the API client builder and to requestLocationUpdates.
 */
public class TrackMeService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Null until the first start action calls startTracking; onDestroy checks for null before
     * touching it.
     */
    private GoogleApiClient apiClient;
    /**
     * lastLocation is written by onLocationChanged on the main thread and read by the alert path,
     * partly from background tasks; latitude and longitude are read as the coordinate fallback
     * when lastLocation cannot be used.
     */
    double latitude, longitude; Location lastLocation;
    private LocationRequest locationRequest;
    /**
     * Both references are set in onCreate. userDatabase points at the EAPPUserDatabase node, which
     * uploadLocation reaches through rootDatabase instead. userId is reloaded from "currentUserID"
     * before each database write.
     */
    public DatabaseReference rootDatabase, userDatabase; String userId;
    /**
     * Static, so every instance shares one handle. It is assigned in onCreate and again in
     * onStartCommand, and sendEmergencySms, uploadLocation and the stop branches read it without a
     * null check, so those must run after onCreate.
     */
    static SharedPreferences numbersPrefs;
    /**
     * Per-instance guard: repeated start actions re-post the notification, but the location client
     * is built just once per instance.
     */
    private boolean foregroundStarted = false;
    /**
     * Set at the start of onDestroy so the delayed notification refresh posted by the play action
     * returns instead of re-posting a notification for a dead service.
     */
    private boolean destroyed = false;
    /**
     * Channel ID for Android O and later; the same string must go both to
     * createNotificationChannel and to each NotificationCompat.Builder, or the notification has no
     * channel.
     */
    public String CHANNEL_ID = "TKMEService";

    /**
     * Builds a client for the location API with this service as both connection listener and
     * failure listener. connect is asynchronous, and location updates start only once onConnected
     * runs.
     */
    private void startTracking() {
        Log.d("LocationService", "startTracking");
        GoogleApiClient.Builder s = new GoogleApiClient.Builder(this);
        s.addApi(LocationServices.API);
        s.addConnectionCallbacks(this);
        s.addOnConnectionFailedListener(this);
        apiClient = s.build();
        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    /**
     * Empty, so after a failed connection no updates are requested and lastLocation keeps whatever
     * value it had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for high-accuracy fixes at a one-hour target interval (60 * 60 * 1000 = 3,600,000
        // ms), no faster than every 30 minutes (1,800,000 ms), and only once the device has moved
        // at least 50 m since the last fix.
        locationRequest = LocationRequest.create();
        locationRequest.setSmallestDisplacement(50f);
        locationRequest.setInterval(60 * 60 * 1000) ;
        locationRequest.setFastestInterval(30 * 60 * 1000) ;
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without the location permission the request throws SecurityException, which is only
        // logged, so no fixes ever reach onLocationChanged.
        try {
            //provide location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }catch (SecurityException e){
            Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
        }
    }

    /**
     * This returns true only when the mobile or Wi-Fi network reports CONNECTED. getNetworkInfo
     * returns null for a network type the device lacks, and that type is then skipped.
     */
    public boolean isNetworkAvailable() {
        boolean haveConnectedWifi = false;
        // If any step throws, the empty catch falls through to the last return, so an error reads
        // as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED))
                return true;
            else
                return haveConnectedWifi;
        } catch (Exception e) {

        }
        return haveConnectedWifi;
    }

    /**
     * The action strings that onStartCommand matches: PREVIOUS opens the card screen, PLAY sends
     * the alert, NEXT stops with the full cleanup, START_FOREGROUND starts tracking and
     * STOP_FOREGROUND stops it. ACTION_MAIN is set on the activity intent built for the
     * notification.
     */
    public static String
            ACTION_MAIN = "tkmemain",
            ACTION_PREVIOUS = "tkmeprev",
            ACTION_PLAY = "tkmeplay",
            ACTION_NEXT = "tkmenext",
            ACTION_START_FOREGROUND = "tkmestartfg",
            ACTION_STOP_FOREGROUND = "tkmestopfg";

    public void clearMap(HashMap<String, Object> map) {
        map.clear();
    }

    /**
     * One ID for every startForeground and notify call, so each new notification replaces the one
     * on screen instead of adding a second.
     */
    public static int NOTIFICATION_ID = 1007;

    public void resetState() {
    }
    /**
     * Reapplies the saved language, falling back to "en" when none is stored. setLanguage writes
     * the same code back, so the stored value does not change.
     */
    public void loadLanguage(){
        SharedPreferences preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = preferences.getString("My_Lang", "en");
        setLanguage(language);
    }
    //region sendEmergencySmss

    String emergencyPhone1, emergencyPhone2, emergencyPhone3, emergencyPhone4, emergencyPhone5, emergencyPhone6;
    /**
     * All work runs on the AsyncTask pool, so callers, including Task listeners on the main
     * thread, return at once. A stored name prefixes the text: name N and message "Emergency!"
     * give "N: Emergency!", while an empty name leaves "Emergency!" unchanged.
     */
    public void sendEmergencySms(final String message) {
        Log.i("SOSService__", "sendEmergencySMS");
        AsyncTask.execute(new Runnable() {@Override public void run() {
            String emergencyMessage = message, yourName = numbersPrefs.getString("yourName", ""); yourName = yourName.equals("") ? "" : yourName + ": ";
            emergencyMessage = yourName + emergencyMessage ;

            try{
                // Six slots are read from keys "autoSave" through "autoSave5" into instance
                // fields, each defaulting to the empty string when unset.
                emergencyPhone1 = numbersPrefs.getString("autoSave","");
                emergencyPhone2 = numbersPrefs.getString("autoSave1","");
                emergencyPhone3 = numbersPrefs.getString("autoSave2","");
                emergencyPhone4 = numbersPrefs.getString("autoSave3","");
                emergencyPhone5 = numbersPrefs.getString("autoSave4","");
                emergencyPhone6 = numbersPrefs.getString("autoSave5","");
            }catch(NullPointerException ignored) { }
            // Each recipient has its own try. An unset number is read as "", and the send
            // rejects an empty destination with IllegalArgumentException. That failure skips only
            // that slot, and the remaining numbers are still tried.
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone1, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                // After a send returns, a row with the number and text is inserted into the
                // sent-message provider so the message is recorded as sent. If the insert throws,
                // the catch drops it and the next slot still runs.
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone1); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone2, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone2); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone3, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone3); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone4, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone4); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone5, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone5); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
            try {
                MyService.sendSms(SmsManager.getDefault(), emergencyPhone6, emergencyMessage);
                Log.i("Message: ", emergencyMessage);
                ContentValues sentSms = new ContentValues(); sentSms.put("address", emergencyPhone6); sentSms.put("body", emergencyMessage);
                getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms);
            } catch (Exception ignored) {}
        }});
    }


    //endregion
    //region sendEmergencyWithMessages
    public void sendEmergencyWithMessage() {
        // Builds the alert text from the last known position and passes it to sendEmergencySms.
        // Online, the coordinates go into a dynamic link that is shortened by a remote call;
        // offline, a plain maps query is sent instead.
        Log.i("SOSService__","Pressed sendEmergencyWithMsg");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("SOSService__","Entered Function");
                // The network is checked twice, here and again after the coordinates are
                // formatted, so a connection lost in between goes to the locally built long link.
                if(isNetworkAvailable()) {
                    String sosLinkText;
                    // A null lastLocation throws at getLatitude, and the catch uses the latitude
                    // and longitude fields instead. For 10.5 and -20.25, sosLinkText becomes
                    // "10.5,-20.25", which is then appended as the soslink query value.
                    try {
                        Location location = lastLocation;
                        sosLinkText = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
                        String mapText = "Emergency!   https://www.google.com/maps/?q=" + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) + "\n";
                    }catch (Exception e){
                        String mapText = "Emergency!   https://www.google.com/maps/?q=" + Double.toString(latitude) + "," + Double.toString(longitude) + "\n";
                        sosLinkText = Double.toString(latitude) + "," + Double.toString(longitude);
                    }
                    Log.i("SOSService__","Checking Internet");
                    if(isNetworkAvailable()) {
                        Log.i("SOSService__","Interner there");
                        String link = "https://sos-link.example/?soslink=" + sosLinkText;
                        // The deep link carries the coordinates, the domain prefix sets the host
                        // of the generated link, and the Android and iOS parameters name the app
                        // and the minimum version that should open it.
                        DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink();
                        dynamicLink
                                .setLink(Uri.parse(link))
                                .setDomainUriPrefix("https://sos-link.example");

                        DynamicLink.AndroidParameters.Builder android = new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                        android.setMinimumVersion(100143);
                        dynamicLink.setAndroidParameters(android.build());

                        DynamicLink.IosParameters.Builder ios = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                        ios.setAppStoreId("YOUR_APP_STORE_ID");
                        ios.setMinimumVersion("3.4");
                        dynamicLink.setIosParameters(ios.build());

                        // The short link is made by a network call, and the SMS is sent from
                        // onSuccess. If shortening fails, the long link is sent instead.
                        dynamicLink.buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                            @Override
                            public void onSuccess(ShortDynamicLink result) {
                                Uri dynamicLinkUri = result.getShortLink();
                                Log.i("DLUri_Tx",dynamicLinkUri.toString());
                                Log.i("SOSService__","Shortened SOS Link generated");
                                String emergencyText = dynamicLinkUri.toString();
                                emergencyText = "Emergency! " +  " My location: " + emergencyText + "";
                                Log.i("SOSService__",emergencyText);

                                // This listener runs after run has already returned, once the
                                // remote shortening call succeeds; sendEmergencySms then moves the
                                // sending back onto a background thread.
                                sendEmergencySms(emergencyText);
                                String myUserId = numbersPrefs.getString("currentUserID","");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.i("SOSService__","Short link failed, sending long link");
                                // buildDynamicLink assembles the long form locally, so this
                                // fallback needs no network; it reuses the builder captured from
                                // the enclosing scope.
                                sendEmergencySms("Emergency! My location: " + dynamicLink.buildDynamicLink().getUri().toString());
                            }
                        });
                    }else{
                        // Reached only when the first check saw a network and the second did not.
                        // The long link is built locally and sent without shortening.
                        Log.i("SOSService__","No Internet");
                        String link = "https://sos-link.example/?soslink=" + sosLinkText;
                        DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink();
                        dynamicLink
                                .setLink(Uri.parse(link))
                                .setDomainUriPrefix("https://sos-link.example");

                        DynamicLink.AndroidParameters.Builder android = new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                        android.setMinimumVersion(100143);
                        dynamicLink.setAndroidParameters(android.build());

                        DynamicLink.IosParameters.Builder ios = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                        ios.setAppStoreId("YOUR_APP_STORE_ID");
                        ios.setMinimumVersion("3.4");
                        dynamicLink.setIosParameters(ios.build());

                        String emergencyText_ = "Emergency! My location: " + dynamicLink.buildDynamicLink().getUri().toString() + "";
                        Log.i("SOSLINK__0", emergencyText_);
                        sendEmergencySms(emergencyText_);
                        String myUserId = numbersPrefs.getString("currentUserID","");

                    }
                }
                else {
                    // With no network no link is built. The text is a maps query ending in
                    // q=10.5,-20.25 for that same fix, followed by a newline, or just "Emergency!"
                    // when lastLocation is null and getLatitude throws.
                    Log.i("SOSService__","No Internet");
                    String emergencyText = "Emergency!";
                    try {
                        Location location = lastLocation;
                        emergencyText = "Emergency!   https://www.google.com/maps/?q=" + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) + "\n";
                    }catch(Exception e){}
                    sendEmergencySms(emergencyText);
                }

            }
        });

    }

    //endregion
//region uploadLocations
    public void uploadLocation(Location location) {
        // Merges the fix into EAPPUserDatabase/<userId> through updateChildren, so only the uid,
        // mylat and mylng children change and the user's other fields remain. Nothing is written
        // while "currentUserID" is empty.
        userId = numbersPrefs.getString("currentUserID","");

        if(!TextUtils.isEmpty(userId)){
            if (!userId.equals("") && !userId.equals(null)) {
                HashMap<String, Object> myLocationMap = new HashMap<>();
                myLocationMap.put("uid", userId);
                // Coordinates are stored as strings both in the map and in the preferences. A null
                // location throws here, which leaves only uid in the map, and the update still
                // goes out.
                try{
                    myLocationMap.put("mylat", String.valueOf(location.getLatitude()));
                    myLocationMap.put("mylng", String.valueOf(location.getLongitude()));
                    // apply writes to disk later but updates the in-memory values at once, so the
                    // log lines below already show the new coordinates.
                    numbersPrefs.edit().putString("mylat",String.valueOf(location.getLatitude())).apply();
                    numbersPrefs.edit().putString("mylng",String.valueOf(location.getLongitude())).apply();
                }catch(Exception e){}
                Log.i("MYAPP", numbersPrefs.getString("mylat","0.0"));
                Log.i("MYAPP", numbersPrefs.getString("mylng","0.0"));

                rootDatabase.child("EAPPUserDatabase").child(userId).updateChildren(myLocationMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The completion result is read and discarded; a failed write is neither
                        // retried nor reported.
                        task.isSuccessful();
                    }
                });
            }
        }
    }
    //endregion

    public void setLanguage(String lang){
        // Sets the JVM default locale and the base context's resource configuration, so strings
        // this service loads later from its resources, such as the notification title, come out in
        // the new language. The code is also saved under "My_Lang" for loadLanguage.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor edt = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        edt.putString("My_Lang", lang);
        edt.apply();
    }

    public void openIceCardActivity() {
        // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it. The target is named by a class-name string rather than a class
        // literal.
        Intent openNotification = new Intent(android.content.Intent.CATEGORY_LAUNCHER);
        openNotification.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.ShowICECardActivity");
        openNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openNotification);
    }

    public void openOneViewActivity() {
        // Called at the end of the ACTION_NEXT branch, after stopSelf, so the home screen opens as
        // the service goes away.
        Intent openNotification = new Intent(android.content.Intent.CATEGORY_LAUNCHER);
        openNotification.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneViewHome");
        openNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openNotification);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix replaces lastLocation, which decides whether the play action builds a
        // location message, and is uploaded at once; a null fix is only logged.
        if(location != null) {
            lastLocation = location;
            Log.e("LocationService", "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());
            uploadLocation(location);
        } else {
            Log.e("LocationService", "Location null");
        }
    }

    /**
     * Binding always throws, so the service can be driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent){ throw new UnsupportedOperationException("Not yet implemented"); }

    @Override
    public void onCreate() {
        // The language is applied before anything else so that resources read later in this
        // instance use it.
        super.onCreate();
        loadLanguage();
        numbersPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE); // PRIVATE ensures only this app can read the data
        // FirebaseDatabase.getInstance needs a default FirebaseApp, so initialisation must come
        // before the two references below.
        FirebaseApp.initializeApp(this);
        rootDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        userId = numbersPrefs.getString("currentUserID", "");
    }

    @Override
    public void onDestroy(){
        // Set before teardown so a pending 2.5-second refresh from the play action sees it and
        // returns.
        destroyed = true;
        if (apiClient != null) {
            // removeLocationUpdates needs a connected client, so it is skipped while the client is
            // still connecting or has failed; disconnect runs either way.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        super.onDestroy();Log.i("ForegroundService", "In onDestroy"); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Reloaded here as well as in onCreate, so each start command reads the current user ID.
        numbersPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        userId = numbersPrefs.getString("currentUserID", "");
        if (intent == null) {
            // A sticky restart passes no intent; tracking was on, as "isTrack" still says.
            intent = new Intent(ACTION_START_FOREGROUND);
        }

        // Every branch below calls intent.getAction().equals(...), so a null action throws here.
        // The empty catch turns that into a no-op, and any other exception in a branch is dropped
        // the same way.
        try{
            // The two SDK branches differ in that O and later create a notification channel and
            // pass its ID to each builder, and their play action updates the notification with
            // notify instead of startForeground.
            if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                if (intent.getAction().equals(ACTION_START_FOREGROUND)) {
                    Log.i("ForegroundService", "Received Start Foreground Intent ");

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);  // A string containing the action name
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // These PendingIntents all use request code 0 but stay distinct when their
                    // intents carry different actions, because Intent.filterEquals compares the
                    // action.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, TrackMeService.class);
                    previousIntent.setAction(ACTION_PREVIOUS);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

                    Intent playIntent = new Intent(this, TrackMeService.class);
                    playIntent.setAction(ACTION_PREVIOUS);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, TrackMeService.class);
                    nextIntent.setAction(ACTION_PLAY);
                    PendingIntent npreviousIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Intent closeIntent = new Intent(this, TrackMeService.class);
                    closeIntent.setAction(ACTION_NEXT);
                    PendingIntent clpreviousIntent = PendingIntent.getService(this, 0, closeIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    RemoteViews customView_ = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                    customView_.setTextViewText(R.id.title, getResources().getString(R.string.safetytracker));
                    // In this pre-O start notification, the stop button fires the ACTION_NEXT
                    // intent and the card button fires an intent whose action is ACTION_PREVIOUS,
                    // which opens the card screen.
                    customView_.setOnClickPendingIntent(R.id.stopBtn, clpreviousIntent);
                    customView_.setOnClickPendingIntent(R.id.cardBtn, pplayIntent);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

                    notificationBuilder
                            .setSmallIcon(R.drawable.congoshield)
                            .setCustomContentView(customView_);
                    Notification notification = notificationBuilder.build();

                    // startForeground runs on every start action so the notification is refreshed,
                    // while the guard below builds the location client only once.
                    startForeground(NOTIFICATION_ID, notification);
                    if(!foregroundStarted) {
                        foregroundStarted = true;
                        startTracking();
                    }
                } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                    Log.i("ForegroundService", "Clicked Previous");
                    // Opens the card screen; the service stays in the foreground and tracking
                    // continues.
                    openIceCardActivity();
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                    // Play click: show the alert notification and send the emergency messages

                    Log.i("ForegroundService", "Clicked Play");
                    resetState();

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);  // A string containing the action name
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, TrackMeService.class);
                    previousIntent.setAction(ACTION_PREVIOUS);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

                    Intent playIntent = new Intent(this, TrackMeService.class);
                    playIntent.setAction(ACTION_PLAY);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, TrackMeService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent npreviousIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    RemoteViews customView_ = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                    // The title changes to "Sending Alert"; stop fires ACTION_NEXT and card fires
                    // ACTION_PREVIOUS, the same button wiring the O branch uses.
                    customView_.setTextViewText(R.id.title, "Sending Alert");
                    customView_.setOnClickPendingIntent(R.id.stopBtn, npreviousIntent);
                    customView_.setOnClickPendingIntent(R.id.cardBtn, ppreviousIntent);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

                    notificationBuilder
                            .setSmallIcon(R.drawable.congoshield)
                            .setCustomContentView(customView_);

                    Notification notification = notificationBuilder.build();

                    // On this path the alert notification replaces the tracking one through
                    // startForeground, under the same ID.
                    startForeground(NOTIFICATION_ID, notification);

                    Log.i("MyService_SOS","here");
                    // new Handler() binds to the current thread's looper; onStartCommand runs on
                    // the main thread, so the refresh runs there 2500 ms later.
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            Log.i("MyService_SOS","here1");
                            // After 2.5 seconds the title goes back to the tracker string with the
                            // same buttons. The flag check stops it from re-posting a notification
                            // after onDestroy.
                            if (destroyed) return;
                            RemoteViews customView_1 = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                            customView_1.setTextViewText(R.id.title, getResources().getString(R.string.safetytracker));
                            customView_1.setOnClickPendingIntent(R.id.stopBtn, npreviousIntent);
                            customView_1.setOnClickPendingIntent(R.id.cardBtn, ppreviousIntent);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TrackMeService.this);
                            notificationBuilder
                                    .setSmallIcon(R.drawable.congoshield)
                                    .setCustomContentView(customView_1);
                            Notification notification = notificationBuilder.build();
                            startForeground(NOTIFICATION_ID, notification);
                        }
                    }, 2500);

                    // With a fix, sendEmergencyWithMessage builds the location text; without one,
                    // a bare "Emergency!" goes out. The catch sends the bare text if the call
                    // itself throws. Errors inside the background tasks do not reach it.
                    try {
                        if (lastLocation != null) {
                            sendEmergencyWithMessage();
                        } else {
                            sendEmergencySms("Emergency!"); } }
                    catch (Exception e) {
                        sendEmergencySms("Emergency!"); }
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                    resetState();
                    // Full stop: clear "isTrack", write trackMe "Off" under
                    // EAPPUserDatabase/<userId>/TrackMe, reset "iceCardNoti", send "sosstopfg" to
                    // MyService, then leave the foreground, stop and open the home screen.
                    userId = numbersPrefs.getString("currentUserID","");
                    // ---------------------------------
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isTrack", false);
                    HashMap<String, Object> myTrackMeMap = new HashMap<>();
                    myTrackMeMap.put("uid", userId);
                    myTrackMeMap.put("trackMe", "Off");
                    userDatabase.child(userId).child("TrackMe").updateChildren(myTrackMeMap);
                    clearMap(myTrackMeMap);

                    // commit writes synchronously, so the value is on disk before stopSelf begins
                    // tearing the service down.
                    numbersPrefs.edit().putString("iceCardNoti", "false").commit();
                    //--------------------------------

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction("sosstopfg");
                    startService(nextIntent);

                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    // stopForeground(true) also removes the notification; stopSelf then leads to
                    // onDestroy, which removes the location updates and disconnects the client.
                    stopForeground(true);
                    stopSelf();
                    openOneViewActivity();
                } else if (intent.getAction().equals(ACTION_STOP_FOREGROUND)) {
                    //--------------------------------
                    userId = numbersPrefs.getString("currentUserID","");
                    // A lighter stop than ACTION_NEXT: the flag and the database are updated, but
                    // "iceCardNoti", MyService and the home screen are left alone.
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isTrack", false);
                    HashMap<String, Object> myTrackMeMap = new HashMap<>();
                    myTrackMeMap.put("uid", userId);
                    myTrackMeMap.put("trackMe", "Off");
                    userDatabase.child(userId).child("TrackMe").updateChildren(myTrackMeMap);
                    clearMap(myTrackMeMap);
                    //--------------------------------
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                }
            }
            else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (intent.getAction().equals(ACTION_START_FOREGROUND)) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    // Creating a channel whose ID already exists keeps the existing channel and
                    // its user settings, so repeating this on every start action does not reset
                    // them.
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(
                                    CHANNEL_ID,
                                    "Tracking",
                                    NotificationManager.IMPORTANCE_DEFAULT));

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);  // A string containing the action name
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, TrackMeService.class);
                    previousIntent.setAction(ACTION_PREVIOUS);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

                    Intent playIntent = new Intent(this, TrackMeService.class);
                    playIntent.setAction(ACTION_PLAY);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, TrackMeService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent npreviousIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    RemoteViews customView_ = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                    customView_.setTextViewText(R.id.title, getResources().getString(R.string.safetytracker));
                    // Stop fires ACTION_NEXT and card fires ACTION_PREVIOUS, which opens the card
                    // screen.
                    customView_.setOnClickPendingIntent(R.id.stopBtn, npreviousIntent);
                    customView_.setOnClickPendingIntent(R.id.cardBtn, ppreviousIntent);

                    // On O and later the builder must name the channel created above; otherwise
                    // the foreground notification has no channel to post to.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

                    notificationBuilder
                            .setSmallIcon(R.drawable.congoshield)
                            .setCustomContentView(customView_);
                    Notification notification = notificationBuilder.build();

                    startForeground(NOTIFICATION_ID, notification);
                    // Same once-per-instance guard as the pre-O branch.
                    if(!foregroundStarted) {
                        foregroundStarted = true;
                        startTracking();
                    }
                } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                    Log.i("ForegroundService", "Clicked Previous");
                    resetState();
                    openIceCardActivity();
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                    // Play click: show the alert notification and send the emergency messages

                    Log.i("ForegroundService", "Clicked Play");
                    resetState();

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    // Creating the channel here too gives the notify below a channel even when no
                    // start action ran earlier in this process.
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(
                                    CHANNEL_ID,
                                    "Tracking",
                                    NotificationManager.IMPORTANCE_DEFAULT));



                    //Custom Notifications
                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);  // A string containing the action name
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, TrackMeService.class);
                    previousIntent.setAction(ACTION_PREVIOUS);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

                    Intent playIntent = new Intent(this, TrackMeService.class);
                    playIntent.setAction(ACTION_PLAY);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, TrackMeService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent npreviousIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    RemoteViews customView_ = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                    customView_.setTextViewText(R.id.title, "Sending Alert");
                    customView_.setOnClickPendingIntent(R.id.stopBtn, npreviousIntent);
                    customView_.setOnClickPendingIntent(R.id.cardBtn, ppreviousIntent);

                    NotificationCompat.Builder notificationBuilder_ = new NotificationCompat.Builder(this, CHANNEL_ID);

                    notificationBuilder_
                            .setSmallIcon(R.drawable.congoshield)
                            .setCustomContentView(customView_);

                    Notification notification_ = notificationBuilder_.build();

                    // notify with NOTIFICATION_ID replaces the foreground notification in place,
                    // and the service stays in the foreground without another startForeground
                    // call.
                    notificationManager.notify(NOTIFICATION_ID, notification_);
                    Log.i("MyService_SOS","here");
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            Log.i("MyService_SOS","here1");
                            // Same 2500 ms revert as the pre-O branch, posted through notify. The
                            // destroyed check matters here because a notify after
                            // stopForeground(true) would put the notification back.
                            if (destroyed) return;
                            RemoteViews customView_ = new RemoteViews(getPackageName(), R.layout.custom_noti_btn_track);
                            customView_.setTextViewText(R.id.title, getResources().getString(R.string.safetytracker));
                            customView_.setOnClickPendingIntent(R.id.stopBtn, npreviousIntent);
                            customView_.setOnClickPendingIntent(R.id.cardBtn, ppreviousIntent);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TrackMeService.this, CHANNEL_ID);
                            notificationBuilder
                                    .setSmallIcon(R.drawable.congoshield)
                                    .setCustomContentView(customView_);
                            Notification notification = notificationBuilder.build();
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        }
                    }, 2500);

                    try {
                        if (lastLocation != null) {
                            sendEmergencyWithMessage();
                        } else {
                            sendEmergencySms("Emergency!"); } }
                    catch (Exception e) {
                        sendEmergencySms("Emergency!"); }
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                    resetState();
                    // Same full stop as the pre-O ACTION_NEXT branch, ending with the home screen
                    // opened after stopSelf.
                    userId = numbersPrefs.getString("currentUserID","");
                    // ---------------------------------
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isTrack", false);
                    HashMap<String, Object> myTrackMeMap = new HashMap<>();
                    myTrackMeMap.put("uid", userId);
                    myTrackMeMap.put("trackMe", "Off");
                    userDatabase.child(userId).child("TrackMe").updateChildren(myTrackMeMap);
                    clearMap(myTrackMeMap);

                    numbersPrefs.edit().putString("iceCardNoti", "false").commit();
                    //--------------------------------

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction("sosstopfg");
                    startService(nextIntent);

                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                    openOneViewActivity();
                } else if (intent.getAction().equals(ACTION_STOP_FOREGROUND)) {
                    //--------------------------------
                    userId = numbersPrefs.getString("currentUserID","");
                    // Same lighter stop as the pre-O branch: the flag and database are updated,
                    // and then the service leaves the foreground and stops.
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isTrack", false);
                    HashMap<String, Object> myTrackMeMap = new HashMap<>();
                    myTrackMeMap.put("uid", userId);
                    myTrackMeMap.put("trackMe", "Off");
                    userDatabase.child(userId).child("TrackMe").updateChildren(myTrackMeMap);
                    clearMap(myTrackMeMap);
                    //--------------------------------
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                }
            }
        }catch(Exception e){}
        // START_STICKY lets the system restart the service after its process is killed, with a
        // null Intent, which is handled as ACTION_START_FOREGROUND.
        return START_STICKY;
    }


    /**
     * Left empty, so this service does nothing about a suspended connection and does not request
     * updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
