/*
 * Keeps a foreground notification up, tracks the device location, and texts up to six saved
 * contacts when an alert is raised. onStartCommand dispatches on the intent action: the start
 * action posts the notification and, once per instance, calls startTracking, whose client
 * connection reaches onConnected and registers for location updates. Each update arrives in
 * onLocationChanged, which stores lastLocation and writes the coordinates to the Firebase database
 * and to preferences. The next action swaps the notification title for a moment and raises the
 * alert through sendEmergencyWithMessage or sendEmergencySms, which send on a background thread.
 * The static prefs and the fields lastLocation, latitude, longitude and userId are shared between
 * the main-thread callbacks and those background runnables.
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
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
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

import java.util.HashMap;
import java.util.Locale;

/**
 * The service implements the play-services callbacks itself, so the same instance is passed as
 * connection listener, failure listener and location listener in startTracking and onConnected.
 */
public class MyService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener  {
    /**
     * Fallback coordinates that sendEmergencyWithMessage reads when lastLocation cannot be read.
     * As doubles they start at 0.0, and nothing shown assigns them.
     */
    double latitude,longitude;
    /**
     * The service offers no binding and is driven by intents through onStartCommand. A bind
     * attempt ends in this exception.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /** Sends text to one number, in parts when it does not fit one SMS. */
    public static void sendSms(SmsManager smsManager, String number, String text) {
        // Element 0 of calculateLength is the number of SMS parts the text needs, and false lets
        // the count use whatever encoding the text requires. For example, a 200-character plain
        // text gives 2, so it is split by divideMessage and sent as one multipart message, while a
        // 100-character text gives 1 and goes out as a single SMS. No sent or delivery intents are
        // passed, so a thrown exception is the only failure a caller sees.
        if (SmsMessage.calculateLength(text, false)[0] > 1) {
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
        } else {
            smsManager.sendTextMessage(number, null, text, null, null);
        }
    }
    /**
     * Built in onConnected and kept so the same request settings stay attached to the registered
     * listener.
     */
    private LocationRequest locationRequest;
    /**
     * Null until startTracking runs. onDestroy checks for null before removing updates and
     * disconnecting.
     */
    private GoogleApiClient apiClient;
    /**
     * Firebase user key read from the "currentUserID" preference. The empty default means no
     * signed-in user, and uploadLocation then skips the upload.
     */
    String userId;
    /**
     * Root database reference. uploadLocation writes each user's coordinates under
     * EAPPUserDatabase and then the user id.
     */
    public DatabaseReference database;
    /**
     * Latest non-null location from onLocationChanged. It stays null until the first update, and
     * onStartCommand checks it to choose between the link message and the plain "Emergency!" text.
     */
    Location lastLocation;
    /**
     * Static, so every instance and the AsyncTask runnables share one reference. It is assigned in
     * onCreate and again on every onStartCommand.
     */
    static SharedPreferences prefs;
    /**
     * Six emergency numbers, reloaded from the keys "autoSave" through "autoSave5" on every
     * sendEmergencySms call. A missing key yields an empty string.
     */
    String contact1, contact2, contact3, contact4, contact5, contact6;

    /**
     * The language is applied first so that strings loaded later, such as the notification title,
     * resolve in the saved locale. Firebase is initialised before FirebaseDatabase.getInstance is
     * called.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        loadLanguagePreference();

        FirebaseApp.initializeApp(this);
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        database = FirebaseDatabase.getInstance().getReference();
        database.child("EAPPUserDatabase");
        userId =   prefs.getString("currentUserID", "");
    }
    /**
     * Set after the first start intent begins tracking. Later start intents still refresh the
     * notification but return before startTracking, so each service instance builds a single
     * GoogleApiClient.
     */
    private boolean foregroundStarted = false;
    /**
     * Builds a play-services client for the location API and registers this service for its
     * connection and failure callbacks. connect() returns at once, and the location request is
     * made later in onConnected.
     */
    private void startTracking(){
        Log.d("LocationService", "startTracking");
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        if ( apiClient.isConnected() && apiClient.isConnecting() ) {
            return;
        } else {
            apiClient.connect();
        }
    }
    /**
     * Runs once the client connects. The request asks for high-accuracy updates after a move of at
     * least 50 m, at a preferred interval of 60*60*1000 = 3,600,000 ms (one hour) and no more
     * often than 30*60*1000 = 1,800,000 ms (30 minutes).
     */
    @Override
    public void onConnected(Bundle bundle)  {
        locationRequest = LocationRequest.create()
                .setSmallestDisplacement(50)
                .setInterval(60 * 60 * 1000)
                .setFastestInterval(30 * 60 * 1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // requestLocationUpdates throws SecurityException when the location permission has not
        // been granted. The service keeps running without updates, so lastLocation stays null and
        // alerts go out without coordinates.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        } catch (SecurityException e){
            Log.e("LocationService", "Go into settings and find Safety App and enable Location.");
        }


    }

    /**
     * Action strings that onStartCommand compares against. The notification buttons carry them
     * back to this service through PendingIntents.
     */
    public static String startForegroundAction = "sosstartfg";
    public static String stopForegroundAction = "sosstopfg";
    /**
     * One id serves startForeground and every notify call, so each rebuild replaces the single
     * notification instead of adding another.
     */
    public static int notificationId = 1003;
    /**
     * This must match the channel created on Android O and later, or the notification built with
     * it is not shown there.
     */
    public String channelId = "SOSService";

    public static String mainAction = "sosmain";
    public static String previousAction = "sosprev";
    public static String playAction = "sosplay";
    public static String nextAction = "sosnext";

    /**
     * Returns true as soon as either network type reports CONNECTED, and false otherwise.
     * Transports other than these two are not checked.
     */
    public boolean isNetworkAvailable() {
        // Checks the mobile (0) and Wi-Fi (1) networks
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network type the device does not support returns no info here and is skipped.
            NetworkInfo networkInfo = cm.getNetworkInfo(0);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
            networkInfo = cm.getNetworkInfo(1);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    //LANGUAGE CODE
    //This function loads the selected language from SP
    public void loadLanguagePreference() {
        //SETTINGS
        //Create SP for settings
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        //LANGUAGE
        //Set language from SP
        String language = preferences.getString("My_Lang", "en"); // Default = English
        //Finally put the value
        setLanguage(language);
    }

    public void resetAlertState() {
    }

    /**
     * AsyncTask.execute queues the runnable on AsyncTask's serial executor, so the SMS work runs
     * off the main thread and several alerts raised close together go out one after another.
     */
    public void sendEmergencySms(final String text) {
        Log.i("SOSService__", "sendEmergencySMS");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final String m = text;
                // The numbers are read at send time, so contacts saved after the service started
                // are used.
                try {
                    contact1= prefs.getString("autoSave", "");
                    contact2= prefs.getString("autoSave1", "");
                    contact3= prefs.getString("autoSave2", "");
                    contact4= prefs.getString("autoSave3", "");
                    contact5= prefs.getString("autoSave4", "");
                    contact6= prefs.getString("autoSave5", "");
                } catch (NullPointerException ignored) {}

                // Each contact has its own try block. An empty or bad number makes the send
                // throw for that contact only, and the others still get the message. The sent-box
                // insert follows only a send that did not throw.
                try {
                    sendSms(SmsManager.getDefault(), contact1, m);
                    Log.i("Message: ", m);
                    // A copy of the message is written to the sent folder of the SMS content
                    // provider, with the number in "address" and the text in "body", so it can
                    // show up in the messaging app.
                    ContentValues values = new ContentValues();
                    values.put("address", contact1);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 1 not sent", e); }
                try {
                    sendSms(SmsManager.getDefault(), contact2, m);
                    Log.i("Message: ", m);
                    ContentValues values = new ContentValues();
                    values.put("address", contact2);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 2 not sent", e); }
                try {
                    sendSms(SmsManager.getDefault(), contact3, m);
                    Log.i("Message: ", m);
                    ContentValues values = new ContentValues();
                    values.put("address", contact3);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 3 not sent", e); }
                try {
                    sendSms(SmsManager.getDefault(), contact4, m);
                    Log.i("Message: ", m);
                    ContentValues values = new ContentValues();
                    values.put("address", contact4);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 4 not sent", e); }
                try {
                    sendSms(SmsManager.getDefault(), contact5, m);
                    Log.i("Message: ", m);
                    ContentValues values = new ContentValues();
                    values.put("address", contact5);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 5 not sent", e); }
                try {
                    sendSms(SmsManager.getDefault(), contact6, m);
                    Log.i("Message: ", m);
                    ContentValues values = new ContentValues();
                    values.put("address", contact6);//phoneNo
                    values.put("body", m);
                    getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                } catch (Exception e) { Log.e("SOSService__", "SMS to contact 6 not sent", e); }
            }
        });
    }
    /**
     * Builds one of three messages before handing it to sendEmergencySms. With a network it sends
     * a short dynamic link, or a Maps link if shortening fails. If the network drops between the
     * two checks it sends a long link built on the device, and offline it sends a Maps link or
     * plain text.
     */
    public void sendEmergencyWithMessage(){
        Log.i("SOSService__", "Pressed sendEmergencyWithMsg");
        AsyncTask.execute(new Runnable() {
            public void run() {
                String coords;
                Log.i("SOSService__", "Entered Function");
                // The first network check decides whether to build a link at all.
                if (isNetworkAvailable()) {
                    String emergency;
                    try {
                        // When lastLocation is null, getLatitude throws and the catch falls back
                        // to the latitude and longitude fields. A location at 32.08, 34.78 gives
                        // coords "32.08,34.78" and a Maps query link ending in q=32.08,34.78
                        // followed by a newline.
                        Location location =lastLocation;
                        String lat = Double.toString(location.getLatitude());
                        String lon = Double.toString(location.getLongitude());
                        coords = (lat +","+ lon);
                        emergency = "Emergency!"+"   "+"https://www.google.com/maps/?q=" + lat + "," + lon + "\n";
                    } catch (Exception ing) {
                        emergency = "Emergency!"+"   "+"https://www.google.com/maps/?q=" + Double.toString(latitude) + "," + Double.toString(longitude) + "\n";
                        coords = (Double.toString(latitude) +","+ Double.toString(longitude));
                    }
                    Log.i("SOSService__", "Checking Internet");
                    // Copied into a final local so the failure listener below can still send a
                    // Maps link after this runnable has returned.
                    final String fallbackMessage = emergency;
                    // The network is checked again because it can drop after the first check. If
                    // it has, the else branch builds a long link locally instead of calling the
                    // shortening service.
                    if (isNetworkAvailable()) {
                        Log.i("SOSService__", "Interner there");
                        // The coordinates are appended as-is as the soslink query value, for
                        // example soslink=32.08,34.78.
                        String uriMainLink = "https://links.example"                //Main Domain name of Uri
                                + "/"
                                + "?soslink=" +coords;

                        // buildShortDynamicLink is a network request that returns a Task. The
                        // success and failure listeners run later on the main thread, after this
                        // runnable has finished, and each of them starts its own sendEmergencySms.
                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(uriMainLink))
                                .setDomainUriPrefix("https://links.example")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                .setIosParameters(new DynamicLink.IosParameters.Builder("ExampleVendor.ExampleClient").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("3.4").build())
                                .buildShortDynamicLink()
                                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                    @Override   //  Called when the shortened link has been generated
                                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                        // The SMS is sent from this success callback once the
                                        // short link is back, or with the Maps link on failure.
                                        Uri shortLink = shortDynamicLink.getShortLink();
                                        Log.i("DLUri_Tx", shortLink.toString());
                                        Log.i("SOSService__", "Shortened SOS Link generated");

                                        String shortenedLink;
                                        shortenedLink = shortLink.toString();
                                        // This message carries the short link in place of the Maps
                                        // link, with two spaces after "Emergency!".
                                        String cells = "Emergency!"+" "+ " "+"My location: " +shortenedLink;
                                        Log.i("SOSService__", cells);


                                        sendEmergencySms(cells);
                                        prefs.getString("currentUserID","");
                                    }

                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("SOSService__", "Short link not generated", e);
                                        sendEmergencySms(fallbackMessage);
                                    }
                                });
                    } else {
                        Log.i("SOSService__", "No Internet");
                        String uriMainLink = "https://links.example"                //Main Domain name of Uri
                                + "/"
                                + "?soslink=" + coords;

                        // Long (unshortened) link built locally
                        String longLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(uriMainLink))
                                .setDomainUriPrefix("https://links.example")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                .setIosParameters(new DynamicLink.IosParameters.Builder("ExampleVendor.ExampleClient").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("3.4").build())
                                .buildDynamicLink()
                                .getUri()
                                .toString();
                        final String cells = "Emergency!"+" "+"My location: " +longLink;
                        Log.i("SOSLINK__0", cells);

                        sendEmergencySms(cells);
                        prefs.getString("currentUserID","");
                    }
                } else {
                    // In the offline path the text stays plain "Emergency!" when lastLocation is
                    // null. Unlike the online path, it does not fall back to the latitude and
                    // longitude fields.
                    Log.i("SOSService__", "No Internet");
                    String emergency = "Emergency!";
                    try {
                        Location location = lastLocation;
                        String lat = Double.toString(location.getLatitude());
                        String lon = Double.toString(location.getLongitude());
                        emergency = "Emergency!"+"   "+"https://www.google.com/maps/?q=" + lat + "," + lon + "\n";
                    } catch (Exception ignored) {
                    }
                    sendEmergencySms(emergency);
                }

            }
        });
    }

    /**
     * The user id is re-read on every call, so a sign-in or sign-out is seen on the next location
     * update.
     */
    public void uploadLocation(Location location) {
        userId =   prefs.getString("currentUserID", "");
        // With an empty id nothing happens at all, not even the preference writes.
        if (!TextUtils.isEmpty(userId) && !userId.equals("") && !userId.equals(null)) {
            final HashMap<String, Object> justPress = new HashMap<>();
            justPress.put("uid", userId);
            // A null location throws on getLatitude. The map then holds only "uid", and the
            // database update below still runs with just that key.
            try {
                justPress.put("mylat", String.valueOf(location.getLatitude()));
                justPress.put("mylng", String.valueOf(location.getLongitude()));
                // Coordinates are stored as strings under "mylat" and "mylng". apply() updates the
                // in-memory preferences at once, so the log reads below already see the new
                // values. The "0.0" default shows only when the upload path never stored them.
                prefs.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
                prefs.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();
            } catch (Exception ignored){
            }
            Log.i("MYAPP",prefs.getString("mylat", "0.0"));
            Log.i("MYAPP",prefs.getString("mylng", "0.0"));
            // updateChildren merges the given keys into the user's node and leaves the node's
            // other children unchanged.
            database.child("EAPPUserDatabase").child(userId).updateChildren(justPress).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });

        }
    }

    /**
     * Sets the JVM default locale and the base context's resource configuration, then saves the
     * code under "My_Lang". loadLanguagePreference therefore writes back the value it just read.
     */
    public void setLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // After this, getString calls such as the emergencyactivated notification title resolve in
        // the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    /**
     * Starts the ICE card activity by explicit package and class name. FLAG_ACTIVITY_NEW_TASK is
     * required because a service has no activity task to start it in.
     */
    public void openIceCard(){
        Intent LaunchIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        LaunchIntent.setClassName("com.dorlevik.app.your1","com.dorlevik.app.your1.ShowICECardActivity");
        LaunchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(LaunchIntent);
    }
    /**
     * Every non-null location replaces lastLocation and is uploaded at once. Under the request in
     * onConnected this happens at most about every 30 minutes, and only after a move of at least
     * 50 m.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            Log.e("LocationService", "position: "+ location.getLatitude()+", "+ location.getLongitude()+" accuracy: "+ location.getAccuracy());

            uploadLocation(lastLocation);
        } else {
            Log.e("LocationService", "Location null");
        }
    }

    /**
     * The whole dispatch sits in one try block. Log.d throws on a null message, so an intent with
     * no action or a null intent reaches the catch at the end before any branch runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // prefs and userId are reloaded on every command so the background senders read the
            // current preference file.
            prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
            userId =   prefs.getString("currentUserID", "");
            Log.d("MYSERVICE__", "onStartCommand");
            Log.d("MYSERVICE__A", intent.getAction());
            // The code splits at Android O because NotificationChannel exists only from that
            // level. Below it, the channel id passed to NotificationCompat.Builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (intent.getAction().equals(startForegroundAction)) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "SOS Notification",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    // Creating a channel with an existing id does not fail, so repeated start or
                    // next intents can run this again.
                    manager.createNotificationChannel(channel);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // All three PendingIntents use request code 0. The service ones stay distinct
                    // because their intents carry different actions, and PendingIntent matching
                    // compares the action.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


                    Intent playIntent = new Intent(this, MyService.class);
                    playIntent.setAction(playAction);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction(nextAction);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                            R.layout.custom_noti_myservice);

                    notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                    notificationLayout.setTextViewText(R.id.title, getResources().getString(R.string.emergencyactivated));
                    // Tapping the notification body opens Activity_OneView_BlackBg. The siren
                    // button sends playAction back here, which opens the ICE card.
                    notificationLayout.setOnClickPendingIntent(R.id.notificationLayout,
                            pendingIntent);
                    notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                            pplayIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(notificationLayout);
                    Notification notification = builder.build();
                    // startForeground runs before the foregroundStarted check, so a repeated start
                    // intent still refreshes the notification without starting tracking again.
                    startForeground(notificationId,
                            notification);
                    if(foregroundStarted){ //Tracking already started
                        return START_STICKY;
                    }
                    foregroundStarted = true;

                    startTracking();
                } else if (intent.getAction().equals(previousAction)) {
                    Log.i("ForegroundService", "Clicked Previous");

                } else if (intent.getAction().equals(playAction)) {

                    resetAlertState();
                    openIceCard();

                } else if (intent.getAction().equals(nextAction)) {

                    resetAlertState();
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "SOS Notification",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    manager.createNotificationChannel(channel);

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Log.i("SOSService__", "Pressed");


                    Intent playIntent = new Intent(this, MyService.class);
                    playIntent.setAction(playAction);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction(nextAction);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                            R.layout.custom_noti_myservice);

                    notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                    notificationLayout.setTextViewText(R.id.title, "Sending alert");
                    notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                            pplayIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(notificationLayout);
                    Notification notification = builder.build();
                    // notify with the foreground notification's id replaces it in place, without
                    // another startForeground call.
                    manager.notify(notificationId,
                            notification);

                    final PendingIntent finalPendingIntent = pendingIntent;
                    final NotificationManager finalManager = manager;
                    final PendingIntent finalPplayIntent = pplayIntent;
                    Log.i("MyService_SOS","here");
                    // new Handler() binds to the looper of the calling thread, which here is the
                    // main thread that runs onStartCommand. The runnable therefore runs there
                    // after 2500 ms (2.5 s) and restores the emergencyactivated title and the body
                    // tap target.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MyService_SOS","here1");

                            RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                                    R.layout.custom_noti_myservice);

                            notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                            notificationLayout.setTextViewText(R.id.title, getResources().getString(R.string.emergencyactivated));
                            notificationLayout.setOnClickPendingIntent(R.id.notificationLayout,
                                    finalPendingIntent);
                            notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                                    finalPplayIntent);


                            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyService.this, channelId);
                            builder.setSmallIcon(R.drawable.congoshield);
                            builder.setCustomContentView(notificationLayout);
                            Notification notification = builder.build();
                            finalManager.notify(notificationId,
                                    notification);
                        }
                    }, 2500);

                    try {


                        // With no location yet, the plain "Emergency!" text goes straight to the
                        // contacts and no link is built. Otherwise sendEmergencyWithMessage
                        // chooses the message.
                        if (lastLocation != null){
                            sendEmergencyWithMessage();
                        } else {
                            sendEmergencySms("Emergency!");
                        }
                    } catch (Exception ingore){
                        sendEmergencySms("Emergency!");
                    }

                } else if (intent.getAction().equals(stopForegroundAction)) {
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    // Removing the notification and calling stopSelf leads to onDestroy, which
                    // releases the location updates.
                    stopForeground(true);
                    stopSelf();
                }
            } else {
                // Below Android O no channel is created. The remaining steps mirror the branch
                // above.
                if (intent.getAction().equals(startForegroundAction)) {
                    Log.i("ForegroundService", "Received Start Foreground Intent ");
                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent previousIntent = new Intent(this, MyService.class);
                    previousIntent.setAction(previousAction);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

                    Intent playIntent = new Intent(this, MyService.class);
                    playIntent.setAction(playAction);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction(nextAction);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                            R.layout.custom_noti_myservice);

                    notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                    notificationLayout.setTextViewText(R.id.title, getResources().getString(R.string.emergencyactivated));
                    notificationLayout.setOnClickPendingIntent(R.id.notificationLayout,
                            pendingIntent);
                    notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                            pplayIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(notificationLayout);
                    Notification notification = builder.build();
                    startForeground(notificationId,
                            notification);
                    if(foregroundStarted){ //Tracking already started
                        return START_STICKY;
                    }
                    foregroundStarted = true;

                    startTracking();
                } else if (intent.getAction().equals(previousAction)) {
                    Log.i("ForegroundService", "Clicked Previous");

                } else if (intent.getAction().equals(playAction)) {

                    resetAlertState();
                    openIceCard();

                } else if (intent.getAction().equals(nextAction)) {

                    resetAlertState();
                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(mainAction);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    Intent playIntent = new Intent(this, MyService.class);
                    playIntent.setAction(playAction);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

                    Intent nextIntent = new Intent(this, MyService.class);
                    nextIntent.setAction(nextAction);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                            R.layout.custom_noti_myservice);

                    notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                    notificationLayout.setTextViewText(R.id.title, "Sending alert");
                    notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                            pplayIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.congoshield);
                    builder.setCustomContentView(notificationLayout);
                    Notification notification = builder.build();
                    // The pre-O alert branch updates the notification through startForeground
                    // rather than notify. Both replace the notification that has the same id.
                    startForeground(notificationId,
                            notification);

                    final PendingIntent finalPendingIntent = pendingIntent;
                    final PendingIntent finalPplayIntent = pplayIntent;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RemoteViews notificationLayout = new RemoteViews(getPackageName(),
                                    R.layout.custom_noti_myservice);

                            notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
                            notificationLayout.setTextViewText(R.id.title, getResources().getString(R.string.emergencyactivated));
                            notificationLayout.setOnClickPendingIntent(R.id.notificationLayout,
                                    finalPendingIntent);
                            notificationLayout.setOnClickPendingIntent(R.id.sirenBtn,
                                    finalPplayIntent);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyService.this, channelId);
                            builder.setSmallIcon(R.drawable.congoshield);
                            builder.setCustomContentView(notificationLayout);
                            Notification notification = builder.build();
                            // After the 2.5 s delay, the normal emergencyactivated notification is
                            // put back, again through startForeground.
                            startForeground(notificationId,
                                    notification);
                        }
                    }, 2500);
                    Log.i("SOSService__", "Pressed");

                    try {


                        if (lastLocation != null){
                            sendEmergencyWithMessage();
                        } else {
                            sendEmergencySms("Emergency!");
                        }
                    } catch (Exception ingore){
                        sendEmergencySms("Emergency!");
                    }

                } else if (intent.getAction().equals(stopForegroundAction)) {
                    Log.i("ForegroundService", "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();
                }
            }
        }catch (Exception ignore){
            // Any failure (e.g. a missing intent or action) stops the service
            try {
                Log.i("ForegroundService", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            } catch (Exception ignored) {}
        }
        // START_STICKY asks the system to recreate the service after it is killed. Such a restart
        // can deliver a null intent, which ends in the catch above and stops the service.
        return START_STICKY;
    }
    /**
     * removeLocationUpdates needs a connected client, so it is called only when connected.
     * disconnect() runs in either case, which also ends a connection still in progress.
     */
    @Override
    public void onDestroy() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        super.onDestroy();
        Log.i("ForegroundService", "In onDestroy");
    }
    /**
     * A suspended or failed connection is ignored. No updates arrive, and lastLocation keeps its
     * last value or stays null.
     */
    @Override
    public void onConnectionSuspended(int i) {}
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}
}
