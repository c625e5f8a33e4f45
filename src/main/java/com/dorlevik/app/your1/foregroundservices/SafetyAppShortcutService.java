/*
 * Runs a sticky foreground service that keeps a notification with caller, messenger and SOS
 * buttons. Taps on those buttons come back into this same service as start commands, which open
 * the matching screen. Each start also connects a Play services location client, and every
 * location update re-registers a home geofence and writes the coordinates to Firebase Realtime
 * Database and to preferences. The first foreground start, judged by the isFirstTimeMap flag,
 * clears several of the user's nodes, removes partner entries, records the install date and posts
 * a welcome message; later starts only fill a missing install date. onCreate must run before any
 * method here, because they all read the static preference handles it assigns.
 */
package com.dorlevik.app.your1.foregroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafetyAppShortcutService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * These action strings are compared with intent.getAction() in onStartCommand. restartService
     * sends the literal "safetyapp_startfg" rather than this field, so changing the value here
     * also means changing that literal.
     */
    public static String startForegroundAction = "safetyapp_startfg";
    public static String stopForegroundAction = "safetyapp_stopfg";

    /**
     * Both API paths pass this id to startForeground, so each start replaces the one notification
     * instead of adding another.
     */
    public static int notificationId = 1012;

    /**
     * The channel is created under this id on API 26 and above, and the same id is handed to the
     * notification builder. Calling createNotificationChannel again with an id that already exists
     * does not make a second channel.
     */
    public String notificationChannelId = "SafetyAppService";

    /**
     * Root reference set in onCreate. Only uploadLocation writes through it; the other methods
     * call FirebaseDatabase.getInstance() directly.
     */
    public DatabaseReference databaseRef;
    /**
     * mainAction marks the content intent that opens the activity. callAction, messengerAction and
     * sosAction are set on PendingIntents that target this service, so a button tap arrives as a
     * new onStartCommand and is routed by its action.
     */
    public static String mainAction = "safetyapp_main";
    public static String callAction = "call_action";
    public static String messengerAction = "messenger_action";
    public static String sosAction = "sos_action";

    /**
     * Most methods read this again from "My_numbers" before using it, so it follows the latest
     * login. An empty string means no user, and every database method skips its work in that case.
     */
    String currentUserId;
    /** Set by the stop action, so that onDestroy does not start the service again. */
    boolean stopRequested;

    /**
     * Phone numbers read from the preference keys autoSave, autoSave1 … autoSave5 in
     * updatePartnerUids. Each is paired with partner1 … partner6 in that order, so autoSave goes
     * with partner1 and autoSave5 with partner6.
     */
    String autoSaveNumber;
    /**
     * Loaded again from ContactStorage before each partner is handled. Every entry has the form
     * "uid,number", and the uid part is empty when the contact has none yet.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();
    String autoSaveNumber1;
    String autoSaveNumber2;
    String autoSaveNumber3;
    String autoSaveNumber4;
    String autoSaveNumber5;

    public SafetyAppShortcutService() {
    }

    /**
     * Returns the text before the first space, trimmed, or the whole string when it has no space.
     * For example, "Ana Maria" gives "Ana". A leading space gives an empty string, because indexOf
     * returns 0.
     */
    private String firstWord(String s) {
        int endIndex = s.indexOf(' ');
        if (endIndex > -1)
            s = s.substring(0, endIndex).trim();
        return s;
    }
    /**
     * Built in connectGoogleClient and disconnected in onDestroy. Its connection callbacks are
     * this service.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Left empty, so a failed connection gives no location updates. The next onStartCommand tries
     * again, since the client is then neither connected nor connecting.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Called from every onStartCommand, including the notification button taps, so a client that
     * is already connected or connecting is kept and no new one is built.
     */
    private void connectGoogleClient() {
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            return;
        }
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
        // Only the location API is added. The client exists to feed onConnected and then
        // onLocationChanged.
        googleApiClientBuilder.addApi(LocationServices.API);

        googleApiClientBuilder.addConnectionCallbacks(this);
        googleApiClientBuilder.addOnConnectionFailedListener(this);
        googleApiClient = googleApiClientBuilder.build();
        boolean isLocationRunning = googleApiClient.isConnected() && googleApiClient.isConnecting();
        // A client that was just built is not connected yet, so connect() runs here. It starts an
        // asynchronous connection that ends in onConnected or onConnectionFailed.
        if (!isLocationRunning) {
            googleApiClient.connect();
        }
    }

    /**
     * Kept only so that onConnected can hand the request to requestLocationUpdates. Nothing else
     * reads it.
     */
    private LocationRequest locationRequest;
    @Override
    public void onConnected(Bundle bundle) {
        // Start receiving location updates...
        locationRequest = LocationRequest.create();
        // An update is delivered only after the device has moved at least 100 metres.
        locationRequest.setSmallestDisplacement(100);
        // 15 * 60 * 1000 = 900000 ms, so updates are asked for every 15 minutes. The fastest
        // interval, 2 * 60 * 1000 = 120000 ms, lets updates requested by other apps reach this
        // listener as often as every 2 minutes.
        locationRequest.setInterval(15 * 60 * 1000);
        locationRequest.setFastestInterval(2 * 60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try {
            // This throws SecurityException when location permission is missing. The exception is
            // swallowed, so onLocationChanged never fires, and neither geofencing nor the location
            // upload happens until a later connection succeeds.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException e) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    /**
     * Removes the user's EAPPNotifications, SafetyAppMessages and DT_Checkpoints subtrees. The
     * removals are fire-and-forget: only exceptions thrown at once are caught, and failures
     * reported later through the returned tasks are never observed. The only caller is the
     * first-start branch of onStartCommand.
     */
    public void deleteUserNodes() {
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        if(!(currentUserId == null) && !currentUserId.equals("")) {
            // The runnable only queues the three removals. The database client carries out the
            // writes on its own, so this background hop just keeps the calls off the caller's
            // thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(currentUserId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("DT_Checkpoints").child(currentUserId).removeValue();


                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }



    /**
     * These are static, so every instance of the service shares them, and they keep their values
     * until the process dies. onCreate assigns them. Any method that reads them before onCreate
     * has run would dereference null.
     */
    static SharedPreferences unsafePlacePrefs;
    static SharedPreferences nearbyUsersPrefs;
    static SharedPreferences messengerPrefs;
    static SharedPreferences myNumbersPrefs;
    /**
     * On a first start, stores the install date and time, then reads the user node once and
     * removes every partner1 … partner6 child it finds. The date part is the same as
     * saveInstallDate. The flag that selects this path is set by the caller before this runs.
     */
    public void onLoginComplete() {
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        if(!(currentUserId == null) && !currentUserId.equals("")) {
            Log.i("LOGINCOMP_1", "SUCCESS");
            Calendar cal = Calendar.getInstance();
            // "HH:mm" is a 24-hour time such as "14:05". "dd MMM yyyy" is a two-digit day, a short
            // month name and a four-digit year. With no locale given, SimpleDateFormat uses the
            // device default, so the month name follows the device language.
            String myCurrentTime = new SimpleDateFormat("HH:mm").format(cal.getTime());
            String myCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());

            final Map<String, Object> downloadedOn = new HashMap<String, Object>();
            downloadedOn.put("date", myCurrentDate);
            downloadedOn.put("time", myCurrentTime);

            // commit() writes to disk synchronously. The keys installedDate and installedTime are
            // what the later-start branch checks to decide whether saveInstallDate is needed.
            myNumbersPrefs.edit().putString("installedDate", myCurrentDate).commit();
            myNumbersPrefs.edit().putString("installedTime", myCurrentTime).commit();

            final Map<String, Object> finalDownloadedOn = downloadedOn;
            // updateChildren merges date and time under DownloadedOn and leaves that node's other
            // children alone. The completion listener only empties the local map; the stored data
            // is not affected.
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("DownloadedOn").updateChildren(downloadedOn).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    finalDownloadedOn.clear();
                }
            });


            // Remove any stored partner nodes of this user
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot keyDataSnapshot) {
                    if (keyDataSnapshot.hasChild("partner1")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
                    }
                    if (keyDataSnapshot.hasChild("partner2")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
                    }
                    if (keyDataSnapshot.hasChild("partner3")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
                    }
                    if (keyDataSnapshot.hasChild("partner4")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
                    }
                    if (keyDataSnapshot.hasChild("partner5")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
                    }
                    if (keyDataSnapshot.hasChild("partner6")) {
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
                    }
                }

                // If the read is cancelled, for example because it is denied, nothing is removed
                // and the partner nodes stay.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });



        }
        else {
            Log.i("LOGINCOMP_1", "FAILED");
        }



    }
    /**
     * The welcome message is sent from the completion listener of the removal, so it is written
     * only after the old emergencyapp conversation under this user has been cleared. onComplete
     * fires on failure too, so the message is sent even when the removal fails.
     */
    public void writeWelcomeRequest() {
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        if(!(currentUserId == null) && !currentUserId.equals("")) {
            FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child(currentUserId).child("emergencyapp").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    sendWelcomeMessage();

                }
            });
        }
    }
    /**
     * Cached so that every addGeofences call uses the same PendingIntent. The system identifies a
     * geofence's target by this intent.
     */
    PendingIntent geofencePendingIntent;
    public PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        // The constructor takes an action string, so the action here is the text of
        // CATEGORY_LAUNCHER. setClassName then makes the intent explicit, pointing at the receiver
        // inside this app. Request code 0 together with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent slot and updates its extras.
        Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.broadcastreceivers.GeofenceBroadcastReceiver");
        geofencePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }
    /**
     * startGeofencing rebuilds this list, and buildGeofencingRequest reads it. If the list is
     * empty, GeofencingRequest.Builder.build() throws IllegalArgumentException; the try block in
     * startGeofencing catches it.
     */
    List<Geofence> geofenceList;
    GeofencingClient geofencingClient;
    /**
     * Must be called after geofenceList has been filled. It wraps the list into one request for
     * geofencingClient.addGeofences.
     */
    public GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Trigger enter, exit and dwell right away if the device already matches when the
        // geofence is added.
        builder.setInitialTrigger(7);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Posts one text message from "emergencyapp" to the user in three chained writes. First it
     * stamps sentTime on both conversation nodes, then it writes the message to both mirror paths
     * in a single update. Each step starts in the previous step's onComplete, which fires on
     * success or failure, so a failed step does not stop the chain.
     */
    public void sendWelcomeMessage() {
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        if(!(currentUserId == null) && !currentUserId.equals("")) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Read again inside the runnable because it runs later on another thread, and
                    // the login may have changed in the meantime.
                    currentUserId = myNumbersPrefs.getString("currentUserID","");
                    Calendar cal = Calendar.getInstance();
                    String myCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
                    // A 12-hour time with an AM/PM marker, two spaces, then the date. For example,
                    // a 14:05 send gives "02:05 PM" followed by two spaces and the formatted date.
                    String timestamp = new SimpleDateFormat("hh:mm a").format(cal.getTime()) + "  " + myCurrentDate;
                    String dateOnMyced = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
                    String timeOnMyced = new SimpleDateFormat("HH:mm").format(cal.getTime());
                    String messageToTyped = myNumbersPrefs.getString("yourName", "");
                    // With no stored name the greeting has no name. A stored name of "Ana Maria"
                    // gives "Hi Ana, please share your experience with us".
                    if (messageToTyped.equals("")) {
                        messageToTyped = "Hi, please share your experience with us";
                    } else {
                        messageToTyped = "Hi " + firstWord(messageToTyped) + ", please share your experience with us";
                    }
                    // Milliseconds since the epoch, as a string. The same value is written as
                    // sentTime on both conversation nodes and as senttime in the message.
                    final String timeStampInMillis = String.valueOf(System.currentTimeMillis());
                    Map<String, Object> timeMap = new HashMap<String, Object>();
                    timeMap.put("sentTime", timeStampInMillis);
                    String curDateTime =new SimpleDateFormat("HH:mm MMM dd, yyyy").format(cal.getTime());
                    // Two mirror paths, one per side of the conversation. The sender path is
                    // emergencyapp/<uid> and the receiver path is <uid>/emergencyapp.
                    String sendermsgPath = "EAPPWriteToUs" + "/" + "emergencyapp" + "/" + currentUserId;
                    String receivermsgPath = "EAPPWriteToUs" + "/" + currentUserId + "/" + "emergencyapp";
                    // push().getKey() makes a unique, time-ordered key on the device and writes
                    // nothing. The same key is used under both paths, so the two copies share one
                    // msgkey.
                    String receivermsgKey = FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child("emergencyapp").child(currentUserId).push().getKey();
                    // Write the message to both conversation paths at once
                    Map<String, Object> messageMap = new HashMap<>();
                    messageMap.put("message", messageToTyped);
                    messageMap.put("msgkey", receivermsgKey);
                    messageMap.put("type", "text");
                    messageMap.put("from", "emergencyapp");
                    messageMap.put("timestamp", timestamp);
                    messageMap.put("time", timeOnMyced);
                    messageMap.put("date", dateOnMyced);
                    messageMap.put("senttime", timeStampInMillis);
                    messageMap.put("touid", currentUserId);
                    final Map<String, Object> finalTimeMap = timeMap;
                    final Map<String, Object> messageDetailMap = new HashMap<>();
                    // Keys containing slashes are paths relative to the node updated. Because
                    // updateChildren is called on the root, one call writes both copies, and they
                    // succeed or fail together.
                    messageDetailMap.put(sendermsgPath + "/" + receivermsgKey, messageMap);
                    messageDetailMap.put(receivermsgPath + "/" + receivermsgKey, messageMap);
                    // Sets sentTime on the sender-side conversation node, merging it with the
                    // node's other children. The nested listeners then do the receiver side,
                    // followed by the message itself.
                    FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child("emergencyapp").child(currentUserId).updateChildren(timeMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child(currentUserId).child("emergencyapp").updateChildren(finalTimeMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    FirebaseDatabase.getInstance().getReference().updateChildren(messageDetailMap).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(Task task) {


                                        }
                                    });

                                }
                            });

                        }
                    });

                }
            });
        }

    }
    /**
     * Writes the install date and time to preferences and to the user's DownloadedOn node. The
     * later-start branch calls this only while installedDate is empty; once the commit below has
     * run, later starts skip it.
     */
    public void saveInstallDate() {
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        if(!(currentUserId == null) && !currentUserId.equals("")) {
            Calendar cal = Calendar.getInstance();
            String myCurrentTime = new SimpleDateFormat("HH:mm").format(cal.getTime());
            String myCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());




            final Map<String, Object> downloadedOn = new HashMap<String, Object>();
            downloadedOn.put("date", myCurrentDate);
            downloadedOn.put("time", myCurrentTime);


            myNumbersPrefs.edit().putString("installedDate", myCurrentDate).commit();
            myNumbersPrefs.edit().putString("installedTime", myCurrentTime).commit();

            final Map<String, Object> finalDownloadedOn = downloadedOn;
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("DownloadedOn").updateChildren(downloadedOn).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    finalDownloadedOn.clear();
                }
            });
        }
    }
    /**
     * Saves "caller" as the last opened tab, then opens the activity with that tab as an extra. A
     * Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity
     * from it. Any exception is swallowed, and the tap then has no effect.
     */
    public void openCallerTab() {
        try {
            myNumbersPrefs.edit().putString("lastopenedtab", "caller").commit();
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("tabTo", "caller");
            intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }
    /**
     * Runs on every location update. It registers a single 100-metre geofence with request id
     * "geofence1" around the stored home coordinates. Adding a geofence whose request id is
     * already registered replaces the old one, so repeated calls keep one fence rather than piling
     * them up.
     */
    public void startGeofencing() {
        try {
            geofencingClient = LocationServices.getGeofencingClient(getApplicationContext());
            Log.i("GFBR__", "home_area: " + myNumbersPrefs.getString("home_area", ""));
            Log.i("GFBR__", "home_address: " + myNumbersPrefs.getString("home_address", ""));
            Log.i("GFBR__", "home_lat: " + myNumbersPrefs.getString("home_lat", ""));
            Log.i("GFBR__", "home_lng: " + myNumbersPrefs.getString("home_lng", ""));
            // Both home_lat and home_lng must be non-empty, or nothing is registered. A value that
            // fails Double.parseDouble is caught below and leaves geofenceList empty.
            // buildGeofencingRequest then throws, and the second catch logs that.
            if (!myNumbersPrefs.getString("home_lat", "").equals("") && !myNumbersPrefs.getString("home_lng", "").equals("")) {
                try {
                    geofenceList = new ArrayList<>();
                    Geofence.Builder homeGeofenceBuilder = new Geofence.Builder();
                    homeGeofenceBuilder.setRequestId("geofence1");
                    homeGeofenceBuilder.setCircularRegion(Double.parseDouble(myNumbersPrefs.getString("home_lat", "")), Double.parseDouble(myNumbersPrefs.getString("home_lng", "")), 100);
                    // -1 is the value of Geofence.NEVER_EXPIRE, so the fence stays until it is
                    // replaced or removed.
                    homeGeofenceBuilder.setExpirationDuration(-1);
                    // Enter and exit transitions
                    homeGeofenceBuilder.setTransitionTypes(3);
                    geofenceList.add(homeGeofenceBuilder.build());
                } catch (Exception e) {
                    Log.i("GFBR__", "startGeofencingBC Exception x1: " + e);
                }


                try {
                    // Without fine location permission the method returns before adding, and no
                    // geofence is registered on this update.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The Task returned by addGeofences is not observed. A registration that fails
                    // asynchronously therefore goes unnoticed, and the next location update tries
                    // again.
                    geofencingClient.addGeofences(buildGeofencingRequest(), getGeofencePendingIntent());
                } catch (Exception e) {

                    Log.i("GFBR__", "startGeofencingBC Exception x2: " + e);

                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * The same steps as openCallerTab, with "messenger" stored as lastopenedtab and passed as
     * tabTo.
     */
    public void openMessengerTab() {
        try {
            myNumbersPrefs.edit().putString("lastopenedtab", "messenger").commit();
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("tabTo", "messenger");
            intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }
    /**
     * Sends the start action to this service through an explicit intent. onStartCommand then
     * rebuilds the notification. Any exception from startService is logged and dropped, such as
     * the IllegalStateException Android 8.0 and later throws when a background app starts a
     * service.
     */
    public void restartService() {
        try {
            Intent restartServiceIntent = new Intent(Intent.CATEGORY_LAUNCHER);
            restartServiceIntent.setAction("safetyapp_startfg");
            restartServiceIntent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.foregroundservices.SafetyAppShortcutService");
            startService(restartServiceIntent);

        } catch (Exception e) {
            Log.i("GFBR__", "startSASS Exception x: " + e);
        }
    }
    /**
     * Target of the SOS button. Opens com.dorlevik.app.your1.bike marked as triggered by the
     * shortcut, and any failure is dropped.
     */
    public void openBikeActivity() {
        try {
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("TriggeredBy", "shortcut");
            intent.setClassName("com.dorlevik.app.your1", "com.dorlevik.app.your1.bike");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     * The service is used only through start commands. A bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs once for each service instance, before its first onStartCommand. It sets up Firebase
     * and the static preference handles that the other methods read.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        myNumbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        unsafePlacePrefs = getSharedPreferences("unsafeplace_prefs", MODE_PRIVATE);
        nearbyUsersPrefs = getSharedPreferences("nearbyusers_prefs", MODE_PRIVATE);
        messengerPrefs = getSharedPreferences("messenger_prefs", MODE_PRIVATE);
        databaseRef = FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        // Primes the user id; onStartCommand and each database method read it again.
        currentUserId = myNumbersPrefs.getString("currentUserID","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unless its stop action ended it, a destroyed service at once asks for a new start.
        Log.i("GFBR__", "SafetyAppShortcutService onDestroy");
        // Location updates can be removed only on a connected client. disconnect() is called
        // either way, so a connection still in progress is dropped too.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        // Bring the service back up when it is destroyed
        if (!stopRequested)
            restartService();
    }

    /**
     * Every start command lands here: the first start, restarts after a kill, restartService, and
     * the notification buttons. The start action builds the notification and does the startup
     * work, and the other actions are dispatched by their strings. The SDK branches differ only in
     * the channel creation, the builder constructor and setPriority.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system restart the service with a null intent after a kill.
        // Treating that null intent as the start action brings the notification back.
        if (intent == null) {
            intent = new Intent(startForegroundAction);
        }
        // Reassigned here as well as in onCreate, so the handle is set even if a start command
        // runs on a process whose static field was left null.
        myNumbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUserId = myNumbersPrefs.getString("currentUserID","");
        // Called on every command, button taps included. It returns early while a client is
        // already connected or connecting.
        connectGoogleClient();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.getAction().equals(startForegroundAction)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String channelName = "Safety App Shortcut";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);
                // Clears the channel's sound, so the notification is silent on API 26 and above,
                // where the channel decides the sound.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);


                Intent mainIntent = new Intent(this, Activity_OneView_BlackBg.class);
                mainIntent.setAction(mainAction);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 is shared by all four PendingIntents. The three service intents
                // still stay separate because each has its own action, and intents with different
                // actions are not equal for PendingIntent matching.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

                Intent callIntent = new Intent(this, SafetyAppShortcutService.class);
                callIntent.setAction(callAction);
                PendingIntent callPendingIntent = null;
                callPendingIntent = PendingIntent.getService(this, 0, callIntent, 0);

                Intent messengerIntent = new Intent(this, SafetyAppShortcutService.class);
                messengerIntent.setAction(messengerAction);
                PendingIntent messengerPendingIntent = null;
                messengerPendingIntent = PendingIntent.getService(this, 0, messengerIntent, 0);

                Intent sosIntent = new Intent(this, SafetyAppShortcutService.class);
                sosIntent.setAction(sosAction);
                PendingIntent sosPendingIntent = null;
                sosPendingIntent = PendingIntent.getService(this, 0, sosIntent, 0);


                // The custom layout holds the three buttons. Each button's PendingIntent restarts
                // this service with its action.
                RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_safetyappservice);
                notificationLayout.setOnClickPendingIntent(R.id.callerBtn, callPendingIntent);
                notificationLayout.setOnClickPendingIntent(R.id.messengerBtn, messengerPendingIntent);
                notificationLayout.setOnClickPendingIntent(R.id.sosBtn, sosPendingIntent);

                android.app.Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                        .setSmallIcon(R.drawable.congoshield)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(notificationLayout)
                        .setSound(null)
                        .setPriority(4).build();
                // On API 26 and above, a service started with startForegroundService must call
                // startForeground soon after starting. Here it runs before the startup work below.
                startForeground(notificationId, notification);
                try {
                    // Each start empties the unsafe-place, nearby-users and messenger preference
                    // files, so their contents only last until the next start action.
                    unsafePlacePrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    nearbyUsersPrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    messengerPrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    // Starts an asynchronous read and returns at once. Its callback can finish
                    // before or after the partner removals that onLoginComplete starts on a first
                    // start.
                    updatePartnerUids();
                } catch (Exception e) {

                }
                try {
                    // While isFirstTimeMap is false, the else branch runs the first-start work.
                    // Setting the flag right after deleteUserNodes makes later starts take this
                    // branch, even if the network calls fail.
                    if (Activity_OneViewHome.getBooleanPref(getApplicationContext(), "isFirstTimeMap", false)) {
                        String installdDate = myNumbersPrefs.getString("installedDate", "");
                        // Fills in the install date on later starts only when it was never stored,
                        // for example when onLoginComplete found no user id on the first start.
                        if (installdDate.equals("")) {
                            try {
                                saveInstallDate();
                            } catch (Exception e) {

                            }
                        }
                    } else {

                        deleteUserNodes();
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isFirstTimeMap", true);
                        // writeWelcomeRequest and onLoginComplete both skip their work when no
                        // user id is stored. Once the flag is true, the first-start work does not
                        // run again for this user.
                        writeWelcomeRequest();
                        try {
                            onLoginComplete();
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
            } else {
                if (intent.getAction().equals(stopForegroundAction)) {
                    // Set before stopSelf so that the onDestroy which follows skips
                    // restartService, and the service stays stopped.
                    stopRequested = true;
                    // true removes the notification together with the foreground state.
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals(callAction)) {
                    openCallerTab();
                } else if (intent.getAction().equals(messengerAction)) {
                    openMessengerTab();
                } else if (intent.getAction().equals(sosAction)) {
                    openBikeActivity();
                }
            }
        } else {
            // Below API 26 there are no channels. Apart from that and the priority call, this
            // branch matches the one above, so a change to either branch must be made in both.
            if (intent.getAction().equals(startForegroundAction)) {

                Intent mainIntent = new Intent(this, Activity_OneView_BlackBg.class);
                mainIntent.setAction(mainAction);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

                Intent callIntent = new Intent(this, SafetyAppShortcutService.class);
                callIntent.setAction(callAction);
                PendingIntent callPendingIntent = null;
                callPendingIntent = PendingIntent.getService(this, 0, callIntent, 0);

                Intent messengerIntent = new Intent(this, SafetyAppShortcutService.class);
                messengerIntent.setAction(messengerAction);
                PendingIntent messengerPendingIntent = null;
                messengerPendingIntent = PendingIntent.getService(this, 0, messengerIntent, 0);

                Intent sosIntent = new Intent(this, SafetyAppShortcutService.class);
                sosIntent.setAction(sosAction);
                PendingIntent sosPendingIntent = null;
                sosPendingIntent = PendingIntent.getService(this, 0, sosIntent, 0);

                RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_safetyappservice);
                notificationLayout.setOnClickPendingIntent(R.id.callerBtn, callPendingIntent);
                notificationLayout.setOnClickPendingIntent(R.id.messengerBtn, messengerPendingIntent);
                notificationLayout.setOnClickPendingIntent(R.id.sosBtn, sosPendingIntent);

                // The builder constructor without a channel id is the form used before channels
                // existed. Sound is turned off on the notification itself.
                android.app.Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.congoshield)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(notificationLayout)
                        .setSound(null).build();
                startForeground(notificationId, notification);
                try {
                    unsafePlacePrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    nearbyUsersPrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    messengerPrefs.edit().clear().commit();
                } catch (Exception e) {

                }
                try {
                    updatePartnerUids();
                } catch (Exception e) {

                }
                try {
                    if (Activity_OneViewHome.getBooleanPref(getApplicationContext(), "isFirstTimeMap", false)) {
                        String installdDate = myNumbersPrefs.getString("installedDate", "");
                        if (installdDate.equals("")) {
                            try {
                                saveInstallDate();
                            } catch (Exception e) {

                            }
                        }
                    } else {

                        deleteUserNodes();
                        Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isFirstTimeMap", true);
                        writeWelcomeRequest();
                        try {
                            onLoginComplete();
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
            } else {
                if (intent.getAction().equals(stopForegroundAction)) {
                    stopRequested = true;
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals(callAction)) {
                    openCallerTab();
                } else if (intent.getAction().equals(messengerAction)) {
                    openMessengerTab();
                } else if (intent.getAction().equals(sosAction)) {
                    openBikeActivity();
                }
            }
        }

        // Asks the system to recreate the service after it is killed. The recreated service gets a
        // null intent, which the top of this method handles.
        return START_STICKY;
    }
    @Override
    public void onLocationChanged(Location location) {
        Log.i("GFBR__", "onLocationChanged");
        startGeofencing();
        if (location != null) {
            uploadLocation(location);
        }
    }
    // Stores the partners' uids in the saved emergency contacts that have none yet
    public void updatePartnerUids() {
        // Reads the user node once, then for each partner node that has a uid it fills that uid
        // into the matching stored contact. The match is a contact whose uid is empty and whose
        // number equals the paired autoSave number. The outer try covers only registering the
        // listener, not the work done later in its callback.
        try {
            currentUserId = myNumbersPrefs.getString("currentUserID", "");
            if (!(currentUserId == null) && !currentUserId.equals("")) {
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot keyDataSnapshot) {
                        if (keyDataSnapshot.hasChild("partner1")) {
                            if (keyDataSnapshot.child("partner1").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    // A uid child whose value is null makes toString throw. The
                                    // catch leaves keyUid empty, and this partner is skipped.
                                    keyUid = keyDataSnapshot.child("partner1").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }

                                if (!keyUid.equals("")) {
                                    autoSaveNumber = myNumbersPrefs.getString("autoSave", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    // Loaded again for every partner, so each block sees the
                                    // updates saved by the blocks before it.
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        // Splits the entry at its first comma. For example,
                                        // ",5551234" gives an empty uid and the number "5551234".
                                        // If that number equals autoSave, the entry becomes
                                        // "<keyUid>,5551234".
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber)) {
                                            Log.i("MYECA__21", "UID: " + keyUid);
                                            Log.i("MYECA__21", autoSaveNumber);
                                            // The old entry is removed and the new one is appended
                                            // at the end, so a matched contact moves to the end of
                                            // the list. The whole list is saved each time a match
                                            // is found. The new entry has a uid, so it cannot
                                            // match again.
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__21", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }
                        if (keyDataSnapshot.hasChild("partner2")) {
                            if (keyDataSnapshot.child("partner2").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    keyUid = keyDataSnapshot.child("partner2").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }
                                if (!keyUid.equals("")) {
                                    // partner2 is paired with autoSave1. The index in the
                                    // preference key is always one lower than the partner number.
                                    autoSaveNumber1 = myNumbersPrefs.getString("autoSave1", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber1)) {
                                            Log.i("MYECA__22", "UID: " + keyUid);
                                            Log.i("MYECA__22", autoSaveNumber1);
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber1);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__22", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }
                        if (keyDataSnapshot.hasChild("partner3")) {

                            if (keyDataSnapshot.child("partner3").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    keyUid = keyDataSnapshot.child("partner3").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }
                                if (!keyUid.equals("")) {
                                    // partner3 is paired with autoSave2, and it follows the same
                                    // match-and-replace steps as partner1.
                                    autoSaveNumber2 = myNumbersPrefs.getString("autoSave2", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber2)) {
                                            Log.i("MYECA__23", "UID: " + keyUid);
                                            Log.i("MYECA__23", autoSaveNumber2);
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber2);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__23", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }
                        if (keyDataSnapshot.hasChild("partner4")) {

                            if (keyDataSnapshot.child("partner4").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    keyUid = keyDataSnapshot.child("partner4").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }
                                if (!keyUid.equals("")) {
                                    // partner4 is paired with autoSave3.
                                    autoSaveNumber3 = myNumbersPrefs.getString("autoSave3", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber3)) {
                                            Log.i("MYECA__24", "UID: " + keyUid);
                                            Log.i("MYECA__24", autoSaveNumber3);
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber3);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__24", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }
                        if (keyDataSnapshot.hasChild("partner5")) {

                            if (keyDataSnapshot.child("partner5").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    keyUid = keyDataSnapshot.child("partner5").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }
                                if (!keyUid.equals("")) {
                                    // partner5 is paired with autoSave4.
                                    autoSaveNumber4 = myNumbersPrefs.getString("autoSave4", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber4)) {
                                            Log.i("MYECA__25", "UID: " + keyUid);
                                            Log.i("MYECA__25", autoSaveNumber4);
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber4);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__25", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }
                        if (keyDataSnapshot.hasChild("partner6")) {

                            if (keyDataSnapshot.child("partner6").hasChild("uid")) {
                                String keyUid = "";
                                try {
                                    keyUid = keyDataSnapshot.child("partner6").child("uid").getValue().toString();
                                } catch (Exception ignored) {

                                }
                                if (!keyUid.equals("")) {
                                    // partner6 is paired with autoSave5, the last pair.
                                    autoSaveNumber5 = myNumbersPrefs.getString("autoSave5", "");
                                    ContactStorage contactStorage = new ContactStorage(getApplicationContext());
                                    emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < emergencyContacts.size(); i++) {
                                        String contact = emergencyContacts.get(i);
                                        String userIdPrevious = contact.substring(0, contact.indexOf(","));
                                        String contactNumber = contact.substring(contact.indexOf(",") + 1, contact.length());

                                        if (userIdPrevious.equals("") && contactNumber.equals(autoSaveNumber5)) {
                                            Log.i("MYECA__25", "UID: " + keyUid);
                                            Log.i("MYECA__26", autoSaveNumber5);
                                            emergencyContacts.remove(contact);
                                            emergencyContacts.add(keyUid + "," + autoSaveNumber5);
                                            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                                            Log.i("MYECA__26", emergencyContacts.toString());
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // If the read is cancelled, the contact list is left as it is.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception ignored) {

        }
    }
    /**
     * Writes latitude and longitude as strings to mylat and mylng, both in the user's database
     * node and in "My_numbers". It does nothing while no user id is stored.
     */
    public void uploadLocation(Location location) {

        currentUserId = myNumbersPrefs.getString("currentUserID", "");
        if (!TextUtils.isEmpty(currentUserId)) {
            if (!(currentUserId.equals("") || currentUserId.equals(null))) {
                Map<String, Object> locationValue = new HashMap<>();
                try {
                    locationValue.put("mylat", String.valueOf(location.getLatitude()));
                    locationValue.put("mylng", String.valueOf(location.getLongitude()));
                    // apply() writes asynchronously, but the in-memory preference values change at
                    // once, so the log lines below already show the new values.
                    myNumbersPrefs.edit().putString("mylat", String.valueOf(location.getLatitude())).apply();
                    myNumbersPrefs.edit().putString("mylng", String.valueOf(location.getLongitude())).apply();
                } catch (Exception e) {
                }
                // "0.0" appears only when no value was ever stored, for example when both puts
                // above failed.
                Log.i("MYAPP", myNumbersPrefs.getString("mylat", "0.0"));
                Log.i("MYAPP", myNumbersPrefs.getString("mylng", "0.0"));

                // updateChildren merges only mylat and mylng into the user node, leaving its other
                // children untouched. If both puts failed, the map is empty and nothing is
                // changed.
                databaseRef.child("EAPPUserDatabase").child(currentUserId).updateChildren(locationValue).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                    }
                });
            }
        }
    }
}
