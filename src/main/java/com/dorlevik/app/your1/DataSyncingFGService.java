/*
 * Runs a started service that, on its start action, puts itself in the foreground with a custom
 * notification, clears some local caches, asks for location updates and runs a batch of Firebase
 * Realtime Database reads and writes for the user id stored under "currentUserID" in the
 * "My_numbers" preferences. onStartCommand drives everything: it assigns the five static
 * SharedPreferences that the helper methods read, so it must run before any of them, and it posts
 * a stop 60 seconds later. updatePartnerContactIds and cacheSafetyTvVideos run on each start. The
 * "isFirstTimeMap" flag chooses between a one-time reset and a later path. The reset clears
 * notification nodes, recreates the chat greeting, rewrites the install date, drops partner nodes
 * and then sets the flag; the later path only records the install date when none is stored.
 * Database calls are asynchronous, their results are mostly ignored, and many exceptions are
 * caught and dropped, so a failed step shows at most in the log.
 */
package com.dorlevik.app.your1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.dorlevik.app.your1.safetytv.STV_Home_Model;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The service passes itself as the connection callback, the connection-failure listener and the
 * location listener, so all Play services events for this client come back to the methods below.
 * The location callback has an empty body, so fixes that arrive are dropped.
 */
public class DataSyncingFGService extends Service implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * These are static and are assigned only in onStartCommand. clearNotifications,
     * syncUserDatabase and the other helpers dereference numbersPrefs directly, so calling them
     * before a start command reaches this service would throw. Being static, they stay set for
     * later instances in the same process.
     */
    static SharedPreferences numbersPrefs,safetyTvPrefs, unsafePlacePrefs, nearbyUsersPrefs, messengerPrefs;

    /**
     * userId is reloaded from numbersPrefs at the top of most helpers. Anonymous callbacks read
     * this field when they fire, not when they were created. savedContact1 to savedContact6 are
     * filled one by one from the "autoSave" keys inside updatePartnerContactIds.
     */
    String userId, savedContact1,savedContact2,savedContact3,savedContact4,savedContact5,savedContact6;

    /**
     * Built in onConnected and handed to the fused location provider in the same call.
     */
    private LocationRequest locationRequest;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Set to true before connectApiClient runs, so within one service instance the client is built
     * at most once, even if that connection later fails.
     */
    private boolean apiStarted = false;

    /**
     * The same id names the channel created on API 26 and later and is passed to the notification
     * builder there; if the two differed, the notification would have no channel to post to.
     */
    public String channelId = "DataSyncingFGService";
    /**
     * Holds entries of the form "uid,contact". It is replaced wholesale from ContactStorage in
     * each partner block of updatePartnerContactIds.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();

    /**
     * onStartCommand compares the incoming action with these strings. A null intent or missing
     * action is treated as ACTION_START_FG. ACTION_MAIN is only set on the activity intent.
     */
    public static String ACTION_START_FG = "DSFGS_startfg",
            ACTION_STOP_FG = "DSFGS_stopfg",
            ACTION_MAIN = "DSFGS_main",
            ACTION_PREV = "DSFGS_prev",
            ACTION_PLAY = "DSFGS_play",
            ACTION_NEXT = "DSFGS_next";

    /**
     * Passed to startForeground on both API paths, so repeated starts update the same notification
     * slot.
     */
    public static int NOTIFICATION_ID = 1010;

    /**
     * The platform creates services through a public no-argument constructor, so this one must
     * stay.
     */
    public DataSyncingFGService() {
    }

    /**
     * Returns the text before the first space, trimmed, or the whole string when there is no
     * space. "First Last" gives "First", "Solo" gives "Solo", and " First" (leading space, pos 0)
     * gives "". A null argument would throw on indexOf; the only caller passes a preference read
     * with a "" default.
     */
    private String firstWord(String yy) {
        String name = yy;
        String firstWord;
        int pos = name.indexOf(' ');
        if(pos > -1) {
            firstWord = name.substring(0, pos);
            firstWord = firstWord.trim();
        }
        else {
            firstWord = name;
        }
        return firstWord;
    }

    /**
     * Builds a client for the location services API, registers this service for its callbacks and
     * starts an asynchronous connect; onConnected or onConnectionFailed reports the outcome later.
     * Any exception is dropped, leaving apiClient null or unconnected, which onDestroy checks
     * before cleaning up.
     */
    private void connectApiClient() {
        try{
            com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            apiClient = builder.build();
            // A client that has just been built is neither connected nor connecting, so this
            // condition is true here and connect() is called.
            if(!apiClient.isConnected() || !apiClient.isConnecting())
                apiClient.connect();
        }catch(Exception e){
        }
    }
    /**
     * A failed connection is not retried. apiStarted stays true, so further start commands to this
     * instance do not build a new client.
     */
    @Override
    public void onConnectionFailed( com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Runs once the client connects. It builds the request and registers this service as the
     * listener, so the location provider starts delivering fixes to onLocationChanged.
     */
    @Override
    public void onConnected( Bundle bundle) {
        try {
            locationRequest = LocationRequest.create();
            // The displacement is in metres, so no fix is delivered until the device has moved at
            // least 5000 m, however much time has passed.
            locationRequest.setSmallestDisplacement(5000);
            // 5 * 60 * 1000 = 300000 ms, a desired update rate of five minutes.
            locationRequest.setInterval(5 * 60 * 1000);
            // 60 * 1000 = 60000 ms caps delivery at one fix per minute even when other apps
            // request faster updates.
            locationRequest.setFastestInterval(60 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }catch (SecurityException e) {
        }
        // requestLocationUpdates throws SecurityException when the location permission is not
        // granted. The catch lets the service go on without updates in that case.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,locationRequest,this);
        }catch (SecurityException e) {
        }
    }

    /**
     * Fixes are delivered here because of the request in onConnected, but the body is empty, so
     * nothing is stored or sent.
     */
    @Override
    public void onLocationChanged( Location location) {
    }

    /**
     * A suspended connection is not handled here.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Deletes three per-user nodes: EAPPNotifications/<uid>, SafetyAppMessages/<uid> and
     * DT_Checkpoints/<uid>. Nothing happens when no id is stored. The deletions are started from a
     * background runnable and their results are not awaited.
     */
    public void clearNotifications() {
        userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")){
            // AsyncTask.execute queues the runnable on AsyncTask's shared serial executor. The
            // runnable reads the userId field when it runs, which at that point still holds the
            // same preference value.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications").child(userId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(userId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("DT_Checkpoints").child(userId).removeValue();
                    }catch (Exception ww){}
                }});
        }
    }

    /**
     * Stores the current date and time locally as "installedDate"/"installedTime" and remotely
     * under EAPPUserDatabase/<uid>/DownloadedOn, then reads the user node once and deletes
     * whichever partner entries it has. Because it overwrites "installedDate", a later first-start
     * check in onStartCommand finds a value and skips recordInstallDate.
     */
    public void syncUserDatabase(){

        userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")){
            Log.i("LOGINCOMP_1","SUCCESS");
                        Calendar c = Calendar.getInstance();
                        // Both formatters use the default locale, which applyStoredLanguage set in
                        // onCreate. The month abbreviation in "dd MMM yyyy" is therefore written
                        // in the chosen language, while "HH:mm" is a 24-hour time such as "14:05".
                        String time =  new SimpleDateFormat("HH:mm").format(c.getTime());
                        String date =  new SimpleDateFormat("dd MMM yyyy").format(c.getTime());

                        // The map is emptied in the completion callback, which fires whether the
                        // write succeeded or not.
                        final HashMap dateMap = new HashMap<>();
                        dateMap.put("date",date);
                        dateMap.put("time",time);

                        // Each commit() writes to disk synchronously on the calling thread, here
                        // the main thread. The two keys are written in two separate commits.
                        numbersPrefs.edit().putString("installedDate",date).commit();
                        numbersPrefs.edit().putString("installedTime",time).commit();

                        // updateChildren sets only the "date" and "time" children and leaves any
                        // other children of DownloadedOn as they are.
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("DownloadedOn").updateChildren(dateMap)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        dateMap.clear();
                                    }});

                        // Removes every stored partner entry of this user
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange( com.google.firebase.database.DataSnapshot dataSnapshot) {

                                // Only the keys partner1 to partner6 are checked. Each present key
                                // is deleted by its own removeValue call, so these are separate
                                // writes and one can succeed while another does not.
                                if(dataSnapshot.hasChild("partner1"))
                                    if(dataSnapshot.hasChild("partner1"))
                                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner1").removeValue();
                                if(dataSnapshot.hasChild("partner2"))
                                    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner2").removeValue();
                                if(dataSnapshot.hasChild("partner3"))
                                    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner3").removeValue();
                                if(dataSnapshot.hasChild("partner4"))
                                    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner4").removeValue();
                                if(dataSnapshot.hasChild("partner5"))
                                    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner5").removeValue();
                                if(dataSnapshot.hasChild("partner6"))
                                    FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner6").removeValue();


                            }
                            // If the read is cancelled, for example when it is denied, no partner
                            // entry is removed and nothing is reported.
                            @Override
                            public void onCancelled( com.google.firebase.database.DatabaseError databaseError) {

                            }});

                    }else {
            // Reached when "currentUserID" is empty, so neither the install date nor the partner
            // cleanup happens.
            Log.i("LOGINCOMP_1","FAILED");
        }

    }

    /**
     * Deletes EAPPWriteToUs/<uid>/emergencyapp and sends the greeting only after that delete
     * completes. The order matters because sendExperienceMessage writes one copy of the new
     * message under that same node; starting both at once could let the delete remove the fresh
     * message. The completion listener fires on failure too, so the greeting is sent either way.
     */
    public void resetEmergencyAppChat() {
            userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")){
            FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child(userId).child("emergencyapp").removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                        sendExperienceMessage();
                            }});
        }

    }

    /**
     * Reads "My_Lang" from the "Settings" preferences, defaulting to "en", and passes it to
     * setLanguage, which applies the locale and writes the same value back.
     */
    public void applyStoredLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        String myLanguagePref = sharedPreferences.getString("My_Lang", "en");

            setLanguage(myLanguagePref);
    }
    /**
     * Reads Z_STV_Main once and, for each child key, starts another one-time read of
     * Z_STV_Main/<key>/Details. When that read returns, fields taken from datasnapshot (the child
     * captured by the loop) are written to safetyTvPrefs under "<key>_<field>", for example
     * "abc_views" for key "abc". Each put is its own synchronous commit on the callback thread, so
     * one video costs about sixteen disk writes.
     */
    public void cacheSafetyTvVideos() {
        FirebaseDatabase.getInstance().getReference().child("Z_STV_Main").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( com.google.firebase.database.DataSnapshot dataSnapshot) {
                    for (com.google.firebase.database.DataSnapshot datasnapshot: dataSnapshot.getChildren()) {

                        // The key becomes the prefix for every cached field of this video and is
                        // captured by the inner callback.
                        final String placeId = datasnapshot.getKey().toString();

                        FirebaseDatabase.getInstance().getReference().child("Z_STV_Main").child(placeId).child("Details").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange( com.google.firebase.database.DataSnapshot dataSnapshot) {


                                // getValue maps the child's fields onto STV_Home_Model by name.
                                // The getters below copy those values as they are, including
                                // nulls.
                                final STV_Home_Model modelItem = datasnapshot.getValue(STV_Home_Model.class);

                                safetyTvPrefs.edit().putString(placeId + "_" + "bitmap", modelItem.getBitmap()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "cmtcount", modelItem.getCmtcount()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "durationString", modelItem.getDurationString()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "likes", modelItem.getLikes()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "name", modelItem.getName()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "reports", modelItem.getReports()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "captiontext", modelItem.getCaptiontext()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "uid", modelItem.getUid()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "userimage", modelItem.getUserimage()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "username", modelItem.getUsername()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "videoid", modelItem.getVideoid()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "videourl", modelItem.getVideourl()).commit();
                                safetyTvPrefs.edit().putString(placeId + "_" + "views", modelItem.getViews()).commit();

                                // A missing comment status is cached as "enabled", so readers of
                                // "<key>_cmtstatus" get a value either way.
                                if (modelItem.getCmtstatus()==null) {
                                    safetyTvPrefs.edit().putString(placeId + "_" + "cmtstatus", "enabled").commit();
                                } else {
                                    safetyTvPrefs.edit().putString(placeId + "_" + "cmtstatus", modelItem.getCmtstatus()).commit();
                                }

                                // The flag is "true" only when a likedby child exists and has a
                                // child named by the current userId. A missing likedby node and a
                                // missing user both give "false".
                                if (datasnapshot.hasChild("likedby")) {
                                    if (datasnapshot.child("likedby").hasChild(userId)) {
                                        safetyTvPrefs.edit().putString(placeId + "_" + "likedbyme", "true").commit();
                                    } else {
                                        safetyTvPrefs.edit().putString(placeId + "_" + "likedbyme", "false").commit();
                                    }
                                } else {
                                    safetyTvPrefs.edit().putString(placeId + "_" + "likedbyme", "false").commit();
                                }

                                // Same rule as the liked flag, stored under "<key>_reportedby" and
                                // based on the reportedby child.
                                if (datasnapshot.hasChild("reportedby")) {
                                    if (datasnapshot.child("reportedby").hasChild(userId)) {
                                        safetyTvPrefs.edit().putString(placeId + "_" + "reportedby", "true").commit();
                                    } else {
                                        safetyTvPrefs.edit().putString(placeId + "_" + "reportedby", "false").commit();
                                    }
                                } else {
                                    safetyTvPrefs.edit().putString(placeId + "_" + "reportedby", "false").commit();
                                }
                            }
                            @Override
                            public void onCancelled( com.google.firebase.database.DatabaseError databaseError) {
                            }
                        });
                    }

            }
            @Override
            public void onCancelled( com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds a greeting and writes it to two mirrored chat locations in three chained steps. It
     * sets sentTime under EAPPWriteToUs/emergencyapp/<uid>, then under
     * EAPPWriteToUs/<uid>/emergencyapp, and then writes the message to both paths in one root
     * update. Each step starts when the previous one completes, whether it succeeded or not.
     */
    public void sendExperienceMessage() {
        userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")) {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // The id is read again on the background thread, so the paths below use the
                    // value stored when the runnable runs.
                    userId = numbersPrefs.getString("currentUserID", "");
                    Calendar c = Calendar.getInstance();

                    String timestampp = new SimpleDateFormat("dd MMM yyyy").format(c.getTime());

                    String timestamp = "";
                    String dateMonthYear = "";
                    dateMonthYear = new SimpleDateFormat("dd MMM yyyy").format(c.getTime());
                    // "hh:mm a" is a 12-hour time with an AM/PM marker from the default locale.
                    // Two spaces and the "dd MMM yyyy" date are appended at 297, giving the
                    // displayed "timestamp" field.
                    timestamp = new SimpleDateFormat("hh:mm a").format(c.getTime());

                    timestamp += "  " + timestampp;

                    // The "date" field holds the same "dd MMM yyyy" text on its own.
                    final String timestamp_1 = dateMonthYear;
                    // The "time" field uses a 24-hour "HH:mm" clock, unlike the 12-hour text in
                    // "timestamp".
                    String strTime = new SimpleDateFormat("HH:mm").format(c.getTime());

                    final String timeStamp = timestamp;

                    final String time = strTime;

                    String yourName = numbersPrefs.getString("yourName", "");
                    String firstWord =firstWord(yourName);
                    final String message;
                    // With a stored name "First Last", firstWord gives "First" and the message
                    // reads "Hi First, please share your experience with us". With no stored name,
                    // the generic form is used.
                    if(yourName.equals("")){
                        message = "Hi, please share your experience with us";
                    }else {
                        message = "Hi " + firstWord + ", please share your experience with us";
                    }
                    // Epoch milliseconds as a decimal string. The same value goes into sentTimeMap
                    // and into the message's "senttime" field.
                    final String senttime = String.valueOf(System.currentTimeMillis());
                    final Map sentTimeMap = new HashMap<>();
                    sentTimeMap.put("sentTime", senttime);

                    String timeFor = new SimpleDateFormat("HH:mm MMM dd, yyyy").format(c.getTime());
                    final String timeFor_1 = timeFor;

                    // The two paths mirror each other with the segments swapped: one is grouped by
                    // "emergencyapp" then user, the other by user then "emergencyapp". Each
                    // message is written to both.
                    final String path_1 = "EAPPWriteToUs/emergencyapp/"+ userId + "";
                    final String path_2 = "EAPPWriteToUs/"+ userId + "/emergencyapp";
                    // push().getKey() creates a new, time-ordered key on the client without
                    // writing anything. That one key is used in both paths and in "msgkey", so the
                    // two copies can be matched.
                    final String mkey = FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs")
                            .child("emergencyapp").child(userId).push().getKey();

                    Map msg = new HashMap<>();
                    msg.put("message", message);
                    msg.put("msgkey", mkey);
                    msg.put("type", "text");
                    msg.put("from", "emergencyapp");
                    msg.put("timestamp", timeStamp);
                    msg.put("time", time);
                    msg.put("date", timestamp_1);
                    msg.put("senttime", senttime);
                    msg.put("touid", userId);

                    // The keys are full paths from the database root, for example
                    // "EAPPWriteToUs/emergencyapp/<uid>/<mkey>", so one updateChildren at the root
                    // can write both copies.
                    final Map messageMap = new HashMap<>();
                    messageMap.put(path_1 + "/" + mkey, msg);
                    messageMap.put(path_2 + "/" + mkey, msg);

                    // The first sentTime write targets the emergencyapp-first path. The nested
                    // listeners enforce the order of the three writes.
                    FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child("emergencyapp").child(userId).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                            // The second sentTime write goes to the user-first path, which
                            // resetEmergencyAppChat emptied just before this method was called.
                            FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs").child(userId).child("emergencyapp").updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {


                                    // A multi-path root update applies both message copies
                                    // together. Its completion is ignored.
                                    FirebaseDatabase.getInstance().getReference().updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(Task task) { } });
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Stores the current date and time in "installedDate"/"installedTime" and under
     * EAPPUserDatabase/<uid>/DownloadedOn, using the same formats as syncUserDatabase but without
     * the partner cleanup. onStartCommand calls it only on the flag-set path when no
     * "installedDate" is stored yet.
     */
    public void recordInstallDate(){

                        userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")) {
                        Calendar c = Calendar.getInstance();
                        String time =  new SimpleDateFormat("HH:mm").format(c.getTime());
                        String date =  new SimpleDateFormat("dd MMM yyyy").format(c.getTime());

                        final HashMap dateMap = new HashMap<>();
                        dateMap.put("date",date);
                        dateMap.put("time",time);

                        // Local values are committed before the remote write starts, so the local
                        // copy exists even if the database write later fails.
                        numbersPrefs.edit().putString("installedDate",date).commit();
                        numbersPrefs.edit().putString("installedTime",time).commit();

                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("DownloadedOn").updateChildren(dateMap)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                dateMap.clear();
                            }});

                    }
    }


    /**
     * Applies a language code such as "en" in three places: the process default Locale, which
     * SimpleDateFormat here picks up; the base context's resource configuration, which affects
     * resource lookups such as the notification layout; and the "My_Lang" preference, which
     * onCreate reads.
     */
    public void setLanguage(String lng) {
        Locale locale = new Locale(lng);
        // Changing the default locale affects every formatter in the process that does not pass an
        // explicit locale, including the ones in this class.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lng);
        // apply() writes asynchronously, unlike the commit() calls elsewhere in this class.
        editor.apply();
    }

    // Stops the service one minute after it was started
    public void scheduleServiceStop() {
        // A Handler built without arguments uses the calling thread's Looper, here the main thread
        // that runs onStartCommand. Each start action posts its own stop, and stopSelf() stops the
        // service whatever starts came later. A start at 0 s and another at 30 s both end with the
        // service stopped at 60 s.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.removeMessages(0);
                }catch (Exception e){}
                // stopForeground(true) removes the notification before stopSelf ends the service,
                // so the notification does not stay on screen.
                stopForeground(true);
                stopSelf();
            }
        }, 60000);

    }

    // Fills in the partner uid for saved emergency contacts that have none yet
    public void updatePartnerContactIds() {
        // Looks at partner1 to partner6 under EAPPUserDatabase/<uid>. Each partner is paired with
        // a saved-contact key: partner1 with "autoSave" and partnerN with "autoSave(N-1)" for N
        // from 2 to 6. The outer try covers only starting the read; code inside the callback runs
        // later, outside it.
        try {
        userId = numbersPrefs.getString("currentUserID", "");
        if(userId!=null && !userId.equals("")) {
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange( com.google.firebase.database.DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild("partner1")) {
                    // A uid that is missing, or whose value cannot be read, leaves the id as ""
                    // through the empty catch, and the empty check below then skips this partner.
                    if(dataSnapshot.child("partner1").hasChild("uid")) {
                        String partner1Id = "";
                        try{
                            partner1Id = dataSnapshot.child("partner1").child("uid").getValue().toString();
                        }catch (Exception e){}
                    if(partner1Id.equals(""))
                    { }else{

                    savedContact1 = numbersPrefs.getString("autoSave", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            // The list is reloaded from storage at the start of each partner
                            // block, so a change saved by an earlier block is seen by the later
                            // ones.
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        // Every stored entry must contain a comma: indexOf would return -1 and
                        // substring(0, -1) throws. For ",X", left is "" and right is "X".
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        // Only an entry with no uid yet (empty left part) whose contact matches
                        // the saved value is rewritten. With partner uid "u1" and "autoSave" equal
                        // to "X", the entry ",X" is removed and "u1,X" is appended at the end of
                        // the list.
                        if (left.equals("") && fin.equals( savedContact1)) {
                            Log.i("MYECA__21", "UID: " + partner1Id);
                            Log.i("MYECA__21", savedContact1);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner1Id + "," + savedContact1);
                                    // The list is written back right after each replacement, under
                                    // the same "myEmergencyContacts" key it was read from.
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                     Log.i("MYECA__21", emergencyContacts.toString());
                        }
                    }
                }
            }
        }
                // Same steps for partner2, matched against the value stored under "autoSave1".
                if (dataSnapshot.hasChild("partner2")) {

                    if(dataSnapshot.child("partner2").hasChild("uid")) {
                        String partner2Id = "";
                        try{
                            partner2Id = dataSnapshot.child("partner2").child("uid").getValue().toString();
                        }catch (Exception e){}
                        if(partner2Id.equals(""))
                        { }else{

                    savedContact2 = numbersPrefs.getString("autoSave1", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        if (left.equals("") && fin.equals(savedContact2)) {
                            Log.i("MYECA__22", "UID: " + partner2Id);
                            Log.i("MYECA__22", savedContact2);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner2Id + "," + savedContact2);
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                    Log.i("MYECA__22", emergencyContacts.toString());
                        }
                    }
                }
                    }
                }

                // Same steps for partner3, matched against "autoSave2".
                if (dataSnapshot.hasChild("partner3")) {

                    if(dataSnapshot.child("partner3").hasChild("uid")) {
                        String partner3Id = "";
                        try{
                            partner3Id = dataSnapshot.child("partner3").child("uid").getValue().toString();
                        }catch (Exception e){}
                        if(partner3Id.equals(""))
                        { }else{

                    savedContact3 = numbersPrefs.getString("autoSave2", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        if (left.equals("") && fin.equals (savedContact3)) {
                            Log.i("MYECA__23", "UID: " + partner3Id);
                            Log.i("MYECA__23", savedContact3);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner3Id + "," + savedContact3);
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                    Log.i("MYECA__23", emergencyContacts.toString() );
                        }
                    }
                }
                            }
                }

                // Same steps for partner4, matched against "autoSave3".
                if (dataSnapshot.hasChild("partner4")) {

                    if(dataSnapshot.child("partner4").hasChild("uid")) {
                        String partner4Id = "";
                        try{
                            partner4Id = dataSnapshot.child("partner4").child("uid").getValue().toString();
                        }catch (Exception e){}
                        if(partner4Id.equals(""))
                        { }else{

                    savedContact4 = numbersPrefs.getString("autoSave3", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        if (left.equals("") && fin.equals(savedContact4)) {
                            Log.i("MYECA__24", "UID: " + partner4Id);
                            Log.i("MYECA__24", savedContact4);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner4Id + "," + savedContact4);
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                    Log.i("MYECA__24", emergencyContacts.toString());
                        }
                    }
                }
                    }
                }

                // Same steps for partner5, matched against "autoSave4".
                if (dataSnapshot.hasChild("partner5")) {
                    if(dataSnapshot.child("partner5").hasChild("uid")) {
                        String partner5Id = "";
                        try{
                            partner5Id = dataSnapshot.child("partner5").child("uid").getValue().toString();
                        }catch (Exception e){}
                        if(partner5Id.equals(""))
                        { }else{

                    savedContact5 = numbersPrefs.getString("autoSave4", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        if (left.equals("") && fin.equals(savedContact5)) {
                            Log.i("MYECA__25", "UID: " + partner5Id);
                            Log.i("MYECA__25", savedContact5);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner5Id + "," + savedContact5);
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                    Log.i("MYECA__25", emergencyContacts.toString());
                        }
                    }
                }
                    }
                }

                // Same steps for partner6, matched against "autoSave5".
                if (dataSnapshot.hasChild("partner6")) {
                    if(dataSnapshot.child("partner6").hasChild("uid")) {
                        String partner6Id = "";
                        try{
                            partner6Id = dataSnapshot.child("partner6").child("uid").getValue().toString();
                        }catch (Exception e){}
                        if(partner6Id.equals(""))
                        { }else{

                    savedContact6 = numbersPrefs.getString("autoSave5", "");
                            ContactStorage storage = new ContactStorage(getApplicationContext());
                            emergencyContacts = storage.getStringList("myEmergencyContacts");
                    for (int kyx = 0; kyx < emergencyContacts.size(); kyx++) {
                        String kyk = emergencyContacts.get(kyx);
                        String left = "";
                        String right = "";
                        left = kyk.substring(0, kyk.indexOf(","));
                        right = kyk.substring(kyk.indexOf(",") + 1, kyk.length());

                        String fin = right;

                        if (left.equals("") && fin.equals(savedContact6)) {
                            Log.i("MYECA__25", "UID: " + partner6Id);
                            Log.i("MYECA__26", savedContact6);
                            emergencyContacts.remove(kyk);
                            emergencyContacts.add(partner6Id + "," + savedContact6);
                                    storage.putStringList("myEmergencyContacts",emergencyContacts);
                                    Log.i("MYECA__26", emergencyContacts.toString());
                        }
                            }
                        }
                    }
                }


            }

                    @Override
                    public void onCancelled( com.google.firebase.database.DatabaseError databaseError) {
                    }
                });
        }
        }catch (Exception e){}
    }
    /**
     * Binding is not supported: a bind request that reaches here throws. The service is controlled
     * only through start intents and their actions.
     */
    @Override
    public IBinder onBind( Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stored language is applied before the first onStartCommand, so the dates formatted
        // and the notification layout inflated there already use it.
        applyStoredLanguage();
        Log.i("DSFGS_", "onCreate");
    }

    /**
     * Location updates can only be removed through a connected client, hence the check.
     * disconnect() runs either way. apiClient is null when connectApiClient was never reached or
     * threw before assigning it.
     */
    @Override
    public void onDestroy() {
        if (apiClient != null) {
            try {
                if (apiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            } catch (Exception e) {}
        }
        super.onDestroy();
        Log.i("DSFGS_", "onDestroy");
    }

    /**
     * After a START_STICKY restart the system can pass a null intent, and an intent may carry no
     * action. Either way the call is handled as ACTION_START_FG.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        Log.i("DSFGS_", "onStartCommand");
        if (intent == null || intent.getAction() == null)
            intent = new Intent(this, DataSyncingFGService.class).setAction(ACTION_START_FG);

        // The static preference fields are reassigned on every start command. This must happen
        // before any helper below runs, because each of them reads these fields.
        try {
            numbersPrefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
            safetyTvPrefs  =  getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
            unsafePlacePrefs  =  getSharedPreferences("unsafeplace_prefs", MODE_PRIVATE);
            nearbyUsersPrefs  =  getSharedPreferences("nearbyusers_prefs", MODE_PRIVATE);
            messengerPrefs  =  getSharedPreferences("messenger_prefs", MODE_PRIVATE);
            userId = numbersPrefs.getString("currentUserID", "");

            // From API 26 on, a notification needs a channel, so this path creates one before
            // building the notification; the pre-26 path at 779 builds it without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 if (intent.getAction().equals(ACTION_START_FG)) {
                     NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                     NotificationChannel channel = new NotificationChannel(
                             channelId, "Syncing Data", NotificationManager.IMPORTANCE_LOW);
                     // Creating a channel that already exists is allowed, so repeated start
                     // commands can run this line again. IMPORTANCE_LOW shows the notification
                     // without sound.
                     manager.createNotificationChannel(channel);

                     Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                     notificationIntent.setAction(ACTION_MAIN);
                     notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                             notificationIntent, 0);

                     Intent previousIntent = new Intent(this, DataSyncingFGService.class);
                     previousIntent.setAction(ACTION_PREV);
                     PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                             previousIntent, 0);

                     Intent playIntent = new Intent(this, DataSyncingFGService.class);
                     playIntent.setAction(ACTION_PLAY);
                     PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                             playIntent, 0);

                     Intent nextIntent = new Intent(this, DataSyncingFGService.class);
                     nextIntent.setAction(ACTION_NEXT);
                     PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                             nextIntent, 0);

                     Bitmap icon = BitmapFactory.decodeResource(getResources(),
                             R.mipmap.ic_launcher);

                     // The custom layout is used as the whole collapsed content; no title or text
                     // is set on the builder.
                     RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_noti_datasyncing);

                     // The builder gets channelId, so the notification posts to the channel
                     // created above.
                     androidx.core.app.NotificationCompat.Builder bb = new androidx.core.app.NotificationCompat.Builder(this, channelId);

                     bb.setSmallIcon(R.drawable.congoshield);
                     bb.setCustomContentView(views);
                     Notification notification = bb.build();

                     // startForeground puts the service in the foreground and shows the
                     // notification under NOTIFICATION_ID. A repeated start replaces that same
                     // notification.
                     startForeground(NOTIFICATION_ID,
                             notification);

                     Log.i("DSFGS_", "STARTFOREGROUND_ACTION");

                     // Each start action schedules its own stop 60 seconds later, even when the
                     // service is already running.
                     scheduleServiceStop();

                     // The three caches are wiped on each start action, each inside its own try,
                     // so a failure clearing one does not stop the others from being cleared.
                     try {
                         unsafePlacePrefs.edit().clear().commit();
                     }catch (Exception e){}
                     try {
                         nearbyUsersPrefs.edit().clear().commit();
                     }catch (Exception e){}
                     try {
                         messengerPrefs.edit().clear().commit();
                     }catch (Exception e){}
                     // The location client is created once per service instance. Later starts skip
                     // this block because apiStarted stays true.
                     try {
                         if(!apiStarted) {
                             apiStarted = true;
                             connectApiClient();
                         }
                     }catch (Exception e){}

                     // This call and cacheSafetyTvVideos run on every start action, whatever the
                     // first-start flag holds.
                     try {
                         updatePartnerContactIds();
                     } catch (Exception ee) {}

                     try {
                         cacheSafetyTvVideos();
                     } catch (Exception ww) {}

                         // The flag is read with a false default. On a fresh install the flag is
                         // unset, so the else branch runs the full reset: it clears notification
                         // nodes, deletes the chat and sends the greeting, rewrites the install
                         // date, removes the partner nodes and sets the flag to true. On later
                         // starts the flag is true, and recordInstallDate runs only if
                         // "installedDate" is still empty, which syncUserDatabase normally
                         // prevents.
                         Boolean firstStart = false;
                         firstStart = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "isFirstTimeMap", Boolean.FALSE);
                         if (firstStart){
                             String ddbb = numbersPrefs.getString("installedDate", "");

                             if (ddbb.equals(""))
                                 recordInstallDate();
                         }else{
                             clearNotifications();
                             resetEmergencyAppChat();
                             syncUserDatabase();
                             // The flag is set right after the three calls are issued, not when
                             // their asynchronous writes finish, so the reset is not repeated even
                             // if those writes fail.
                             Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isFirstTimeMap", true);
                         }

                     }else if (intent.getAction().equals(ACTION_PREV)) {
                    } else if (intent.getAction().equals(ACTION_PREV)) {
                    } else if (intent.getAction().equals(ACTION_NEXT)) {
                    } else if (intent.getAction().equals(ACTION_STOP_FG)) {
                        // A stop action removes the notification and ends the service at once,
                        // without waiting for the scheduled 60-second stop.
                        Log.i("DSFGS_", "STOPFOREGROUND_ACTION");

                        stopForeground(true);
                        stopSelf();
                    }
            }else {
                // Before API 26 there are no channels. Apart from building the notification
                // without a channel, this path repeats the same start steps: foreground
                // notification, scheduled stop, cache wipes, location client, contact and video
                // refresh, and the first-start split.
                if (intent.getAction().equals(ACTION_START_FG)) {
                    Log.i("DataSyncingFGService", "Received Start Foreground Intent ");

                    Intent notificationIntent = new Intent(this, Activity_OneView_BlackBg.class);
                    notificationIntent.setAction(ACTION_MAIN);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);

                    Intent previousIntent = new Intent(this, DataSyncingFGService.class);
                    previousIntent.setAction(ACTION_PREV);
                    PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                            previousIntent, 0);

                    Intent playIntent = new Intent(this, DataSyncingFGService.class);
                    playIntent.setAction(ACTION_PREV);
                    PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                            playIntent, 0);

                    Intent pplayIntent_1 = new Intent(this, DataSyncingFGService.class);
                    pplayIntent_1.setAction(ACTION_PLAY);
                    PendingIntent pplayIntent_2 = PendingIntent.getService(this, 0,
                            pplayIntent_1, 0);

                    Intent nextIntent = new Intent(this, DataSyncingFGService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                            nextIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_noti_datasyncing);

                    // This builder constructor takes no channel id, which is enough on releases
                    // without notification channels.
                    androidx.core.app.NotificationCompat.Builder b = new androidx.core.app.NotificationCompat.Builder(this);

                    b.setSmallIcon(R.drawable.congoshield);
                    b.setCustomContentView(views);
                    Notification notification = b.build();

                    startForeground(NOTIFICATION_ID,
                            notification);
                    Log.i("DSFGS_", "STARTFOREGROUND_ACTION");
                    scheduleServiceStop();

                    try {
                        unsafePlacePrefs.edit().clear().commit();
                    }catch (Exception e){}
                    try {
                        nearbyUsersPrefs.edit().clear().commit();
                    }catch (Exception e){}
                    try {
                        messengerPrefs.edit().clear().commit();
                    }catch (Exception e){}
                    try {
                        if(!apiStarted) {
                            apiStarted = true;
                            connectApiClient();
                        }
                    }catch (Exception e){}

                    try {
                        updatePartnerContactIds();
                    } catch (Exception ee) {}

                    try {
                        cacheSafetyTvVideos();
                    } catch (Exception ww) {}

                        Boolean firstStart = false;
                        firstStart = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "isFirstTimeMap", Boolean.FALSE);
                        // The first-start split works the same way as on the API 26 path: a false
                        // flag runs the full reset, and a true flag only fills in a missing
                        // install date.
                        if (firstStart) {
                            String ddbb = numbersPrefs.getString("installedDate", "");
                            if (ddbb.equals(""))
                                recordInstallDate();
                        }else{
                            clearNotifications();
                            resetEmergencyAppChat();
                            syncUserDatabase();
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isFirstTimeMap", true);
                        }

                } else if (intent.getAction().equals(ACTION_PREV)) {
                } else if (intent.getAction().equals(ACTION_PREV)) {
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                } else if (intent.getAction().equals(ACTION_NEXT)) {
                } else if (intent.getAction().equals(ACTION_STOP_FG)) {
                    // The stop action here ends the service immediately, as on the API 26 path.
                    Log.i("DSFGS_", "STOPFOREGROUND_ACTION");

                    stopForeground(true);
                    stopSelf();
                }
            }
        }catch (Exception ee){}

         // START_STICKY lets the system recreate the service after it is killed and call this
         // method again with a null intent. That intent is turned into ACTION_START_FG at the top,
         // so the whole start sequence runs again, including a new 60-second stop.
         return START_STICKY;
    }

}
