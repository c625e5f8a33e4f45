/*
 * Runs a ten-second countdown screen after an SOS trigger and, unless it is cancelled, alerts the
 * user's stored emergency contacts by SMS and by in-app chat. onCreate sets up the window, plays
 * an alarm, labels the screen from the TriggeredBy extra and starts the countdown. The countdown's
 * onFinish calls sendEmergencySMS, which starts MyService and, on a background thread, builds a
 * location or tracking link and messages each stored contact. Chat messages go through
 * SendMessageTask, whose Realtime Database writes chain into MessageSentListener and
 * ChatNotifyListener, and the latter calls pushChatNotification. The static prefs, the
 * timerRunning flag and the shared messageText and contacts fields tie these steps together.
 */
package com.dorlevik.app.your1;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevik.app.your1.foregroundservices.SafetyTimerService;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields of this activity are written both on the main thread and from AsyncTask worker runnables
 * and Firebase callbacks, so values such as messageText and userId hold whatever the last writer
 * stored.
 */
public class bike extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Stays null until startCountdown runs, so every caller either null-checks it or wraps
     * resetTimer in a try.
     */
    CountDownTimer countDownTimer;
    TextView timerText;
    TextView titleText;
    /**
     * True only between startCountdown and either onFinish or a cancel; startCountdown reads it so
     * a second call cannot start a second timer.
     */
    Boolean timerRunning = false;
    Button cancelButton;
    LocationManager locationManager;
    /**
     * Chosen once in onCreate by getBestProvider and read later by sendEmergencySMS to get the
     * last known location.
     */
    String providerName;
    public com.google.firebase.database.DatabaseReference database;
    /**
     * Static so SendMessageTask can read bike.prefs; it points at the "My_numbers" preferences
     * file once onCreate or initViews has run.
     */
    static SharedPreferences prefs;
    /**
     * Replaced with a fresh list from ContactStorage on each send, so edits to stored contacts
     * take effect on the next alert.
     */
    ArrayList<String> contacts = new ArrayList<String>();
    String userId;
    LinearLayout sosLayout;
    MediaPlayer mediaPlayer;
    /**
     * Copied from the sendEmergencySMS argument inside the worker runnable so the later link
     * callback can still read it.
     */
    String alertType;
    /**
     * Rebuilt on each send, with an optional name prefix; the worker thread and the short-link
     * callback both write it before sending.
     */
    String messageText;
    /**
     * Set only by the online branch's link callback; the offline branch declares local variables
     * of the same names instead.
     */
    Uri shareUri;
    String shareUriString;
    /**
     * Long tracking URL for the current alert, later passed to the dynamic-link builder as its
     * target link.
     */
    String alertLink;

    /**
     * Starts an alert and messages every contact. The preference flag and the service start happen
     * on the calling thread; location lookup, link building and sending happen in a background
     * runnable. With a network, the message waits for a short dynamic link; without one, a long
     * link is built locally and sent at once.
     */
    public void sendEmergencySMS(final String alertType) {

        Log.i("sendEmergencySMS", "here");
        // commit() writes synchronously, so the flag is already stored when MyService starts
        // handling the action below.
        prefs.edit().putString("emergencyactive", "true").commit();
        Intent alertIntent = new Intent(bike.this, MyService.class);
        alertIntent.setAction("sosstartfg");
        // MyService receives the "sosstartfg" action; its reaction is defined in that class.
        startService(alertIntent);

        // AsyncTask.execute(Runnable) uses the shared serial executor, so this runnable,
        // sendTrackingSms and each SendMessageTask run one after another, off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                bike.this.alertType = alertType;
                Log.i("sendEmergencySMS", "here 1");
                Location location;
                String loc;
                try {
                    boolean locationGranted = true;
                    // The lookup is skipped only when both fine and coarse permissions are
                    // missing; either one is enough to read the last location.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(bike.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(bike.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locationGranted = false;
                    }
                    // getLastKnownLocation may return null, for example when the provider has
                    // never produced a fix; that case is handled in the next block.
                    location = locationGranted ? locationManager.getLastKnownLocation(providerName) : null;
                    Log.i("sendEmergencySMS", "here 2");
                    loc = "";
                } catch (NullPointerException e) {
                    // A NullPointerException here, for example from a null locationManager, ends
                    // the alert with no messages sent.
                    return;
                }
                // A NullPointerException thrown directly in either branch below falls back to
                // sendTrackingSms(). Code inside onComplete runs later, on the callback, so its
                // exceptions are not caught here.
                try {
                    try {
                        // With a fix at latitude 32.1 and longitude 34.8, loc becomes "32.1,34.8";
                        // a null location throws inside this try and leaves loc as the empty
                        // string.
                        loc = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
                        // Google Maps link; built but not used further
                        String mapsText = bike.this.alertType + "  https://www.google.com/maps/?q=" + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
                    } catch (Exception e) {

                    }
                    Log.i("sendEmergencySMS", "here 3");
                    // The branch picks how the link is made: online uses a tracking session and a
                    // shortened link, offline embeds raw coordinates in a locally built long link.
                    if (isNetworkAvailable()) {
                        Log.i("sendEmergencySMS", "checkInternet");
                        String yourName = prefs.getString("yourName", "");
                        // The stored user id keys both the AlertTrack record and the tracking
                        // link; this also overwrites the userId field.
                        userId = prefs.getString("currentUserID", "");

                        // Five characters from the 63-character alphabet, giving 992,436,543
                        // possible session ids.
                        final String sessionID = randomString(5);

                        final HashMap<String, Object> alertTrackingMap = new HashMap<>();
                        alertTrackingMap.put("uid", userId);
                        alertTrackingMap.put("sessionID", sessionID);
                        alertTrackingMap.put("alertStatus", "On");
                        alertTrackingMap.put("alertType", bike.this.alertType);
                        // updateChildren merges these four keys into the user's AlertTrack node;
                        // the write is not awaited before the link is built.
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("AlertTrack").updateChildren(alertTrackingMap);
                        alertTrackingMap.clear();

                        // User id and session id are joined with no separator, so uid "u1" and
                        // session "A9x_Q" give "?alerttrack=u1A9x_Q".
                        alertLink = "https://alertlink.example/?alerttrack=" + userId + sessionID;

                        //firebase dynamic link
                        com.google.firebase.dynamiclinks.DynamicLink.Builder builder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                        builder.setLink(Uri.parse(alertLink));
                        // Short links are created under this domain prefix, and the same prefix is
                        // used for the fallback long link.
                        builder.setDomainUriPrefix("https://alertlink.example");

                        // Build the link with all required parameters
                        com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidBuilder = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                        androidBuilder.setMinimumVersion(100143);
                        // Android parameters name this app's package, so the link opens it when
                        // installed.
                        builder.setAndroidParameters(androidBuilder.build());

                        com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosBuilder = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                        iosBuilder.setAppStoreId("YOUR_APP_STORE_ID");
                        iosBuilder.setMinimumVersion("3.4");
                        builder.setIosParameters(iosBuilder.build());

                        //hit api
                        builder.buildShortDynamicLink().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                // On this branch, SMS and chat messages go out only from this
                                // callback, with the short link or, if shortening failed, the long link.
                                shareUri = task.isSuccessful() ? task.getResult().getShortLink() : builder.buildDynamicLink().getUri();
                                Log.i("DLUri_Tx", shareUri.toString());
                                shareUriString = shareUri.toString();
                                // With alertType "SOS Triggered. " the message reads "SOS
                                // Triggered.  Location: <link>", with two spaces because alertType
                                // ends with one.
                                messageText = bike.this.alertType + " Location: " + shareUriString;


                                String yourName = prefs.getString("yourName", "");
                                // A stored name "Ann" gives the prefix "Ann: "; an empty name adds
                                // nothing.
                                if (yourName.equals(""))
                                    yourName = "";
                                else
                                    yourName += ": ";
                                messageText = yourName + messageText;

                                // The contact list is read inside the callback, so it reflects
                                // storage at the moment the link is ready.
                                ContactStorage cs = new ContactStorage(bike.this);
                                contacts = cs.getStringList("myEmergencyContacts");
                                for (int i = 0; i < contacts.size(); i++) {
                                    String scontact = contacts.get(i);
                                    // Each entry must be "name,number" and contain a comma:
                                    // "Ann,+15550100" gives name "Ann" and number "+15550100".
                                    // Without a comma, indexOf returns -1 and substring(0, -1)
                                    // throws.
                                    String contactName = scontact.substring(0, scontact.indexOf(","));
                                    String contactNumber = scontact.substring(scontact.indexOf(",") + 1, scontact.length());
                                    Log.i("sendEmergencySMS_0", scontact);
                                    Log.i("sendEmergencySMS_1", contactName);
                                    Log.i("sendEmergencySMS_2", contactNumber);
                                    try {
                                        if (contactNumber != null) {
                                            // An entry ending in a comma yields an empty number,
                                            // so SMS is skipped, but the chat step below still
                                            // runs for that contact.
                                            if (!contactNumber.equals("")) {
                                                try {
                                                    // After sending, the same text is inserted into the
                                                    // sent SMS provider; any failure in either call is
                                                    // logged and the loop moves on to the next contact.
                                                    MyService.sendSms(SmsManager.getDefault(), contactNumber, messageText);
                                                    Log.i("SENDSOS_22", messageText);
                                                    ContentValues values = new ContentValues();
                                                    values.put("address", contactNumber);
                                                    values.put("body", messageText);
                                                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                                } catch (Exception e) {
                                                    Log.i("SENDSOS_22", "ERROR");
                                                    Log.i("SENDSOS_22", e.toString());
                                                }

                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    try {
                                        if (contactName != null) {
                                            if (!contactName.equals("")) {
                                                // Chat needs both a non-empty contact name and a
                                                // stored user id; the part before the comma is
                                                // passed as the chat recipient id.
                                                userId = prefs.getString("currentUserID", "");
                                                if (userId != null) {
                                                    if (!userId.equals(""))
                                                        sendChatMessage(userId, contactName, messageText, "text");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        });

                    } else {
                        Log.i("SOSLINK__I", "No Internet");
                        Log.i("sendEmergencySMS", "No Internet");

                        // Raw coordinates go straight into the URL; with no location fix, loc is
                        // empty and the link ends in "soslink=".
                        String url = "https://alertlink.example/?soslink=" + loc;

                        //firebase dynamic link
                        com.google.firebase.dynamiclinks.DynamicLink.Builder builder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                        builder.setLink(Uri.parse(url));
                        builder.setDomainUriPrefix("https://alertlink.example");

                        // Build the link with all required parameters
                        com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidBuilder = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                        androidBuilder.setMinimumVersion(100143);
                        builder.setAndroidParameters(androidBuilder.build());

                        com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosBuilder = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                        iosBuilder.setAppStoreId("YOUR_APP_STORE_ID");
                        iosBuilder.setMinimumVersion("3.4");
                        builder.setIosParameters(iosBuilder.build());

                        // buildDynamicLink assembles the long link locally without a network call,
                        // which is why this branch can run offline.
                        com.google.firebase.dynamiclinks.DynamicLink dynamicLink = builder.buildDynamicLink();
                        // These locals shadow the fields of the same names, so the fields keep
                        // their values from the last online alert.
                        Uri shareUri = dynamicLink.getUri();
                        String shareUriString = shareUri.toString();

                        // The offline text uses " My location " where the online text uses "
                        // Location: ", for example "Ann: SOS Triggered.  My location <link>".
                        messageText = bike.this.alertType + " My location " + shareUriString;

                        String yourName = prefs.getString("yourName", "");
                        if (yourName.equals(""))
                            yourName = "";
                        else
                            yourName += ": ";
                        messageText = yourName + messageText;

                        ContactStorage cs = new ContactStorage(bike.this);
                        contacts = cs.getStringList("myEmergencyContacts");

                        // Same per-contact steps as the online callback, but run synchronously on
                        // the worker thread.
                        for (int i = 0; i < contacts.size(); i++) {
                            String scontact = contacts.get(i);
                            String contactName = scontact.substring(0, scontact.indexOf(","));
                            String contactNumber = scontact.substring(scontact.indexOf(",") + 1, scontact.length());
                            Log.i("sendEmergencySMS_0", scontact);
                            Log.i("sendEmergencySMS_1", contactName);
                            Log.i("sendEmergencySMS_2", contactNumber);
                            try {
                                if (contactNumber != null) {
                                    if (!contactNumber.equals("")) {
                                        try {
                                            Log.i("SENDSOS_21", contactNumber);
                                            MyService.sendSms(SmsManager.getDefault(), contactNumber, messageText);
                                            Log.i("SENDSOS_22", messageText);
                                            ContentValues values = new ContentValues();
                                            values.put("address", contactNumber);
                                            values.put("body", messageText);
                                            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                        } catch (Exception e) {
                                            Log.i("SENDSOS_22", "ERROR");
                                            Log.i("SENDSOS_22", e.toString());
                                        }

                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (contactName != null) {
                                    if (!contactName.equals("")) {
                                        userId = prefs.getString("currentUserID", "");
                                        if (userId != null) {
                                            if (!userId.equals(""))
                                                sendChatMessage(userId, contactName, messageText, "text");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // fall back to the plain SOS text
                    sendTrackingSms();
                }
            }
        });

    }

    /**
     * Queues one chat message. It returns early if the stored user id, the sender or the recipient
     * is empty. The type string later decides the notification body in ChatNotifyListener.
     */
    public void sendChatMessage(String theSenderId, String theRecipientId, String theMessage, String theType) {

        userId = prefs.getString("currentUserID", "");
        if (userId.equals("")) {
            return;
        }
        if (theSenderId.equals(""))
            return;
        if (theRecipientId.equals(""))
            return;

        //1) send message in background
        AsyncTask.execute(new SendMessageTask(this, theSenderId, theRecipientId, theMessage, theType));

    }

    /**
     * Writes a notification record for the recipient on a background runnable, with no completion
     * handling. It is called only from ChatNotifyListener once a message write has succeeded.
     */
    public void pushChatNotification(final String fromUid, final String toUid, final String notifyMsgKey, final String notifyMsgType, final String notifyTitle, final String notifyBody, final String notifyTimeStr, final String notifyDateStr) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> notifyMap = new HashMap<>();
                notifyMap.put("from", fromUid);
                notifyMap.put("type", "normal");
                notifyMap.put("msgType", notifyMsgType);
                notifyMap.put("msgTitle", notifyTitle);
                notifyMap.put("msgBody", notifyBody);
                notifyMap.put("timeStr", notifyTimeStr);
                notifyMap.put("dateStr", notifyDateStr);
                // Each record sits at EAPPChatNotifications/<toUid>/<msgKey>; setValue replaces
                // that node, and the push key from SendMessageTask keeps each message in its own
                // node.
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(toUid).child(notifyMsgKey).setValue(notifyMap);
            }
        });
    }

    /**
     * Sends a fixed text without a link to each contact's number, calling SmsManager directly and
     * sending no chat messages. sendEmergencySMS calls it when a NullPointerException escapes its
     * link-building code.
     */
    public void sendTrackingSms() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("Send SMS function: ", "successful");
                try {
                    // With a stored name "Ann" the final text is "Ann: SOS Triggered\n\nSafety
                    // App\n".
                    messageText = "SOS Triggered\n\nSafety App\n";
                    String yourName = prefs.getString("yourName", "");
                    if (yourName.equals(""))
                        yourName = "";
                    else
                        yourName += ": ";
                    messageText = yourName + messageText;

                    ContactStorage cs = new ContactStorage(bike.this);
                    contacts = cs.getStringList("myEmergencyContacts");
                    for (int i = 0; i < contacts.size(); i++) {
                        String scontact = contacts.get(i);
                        // Entries use the same "name,number" format as in sendEmergencySMS; only
                        // the number is used here.
                        String contactName = scontact.substring(0, scontact.indexOf(","));
                        String contactNumber = scontact.substring(scontact.indexOf(",") + 1, scontact.length());
                        try {
                            if (contactNumber != null) {
                                if (!contactNumber.equals("")) {
                                    try {
                                        Log.i("TRACKING_21", contactNumber);
                                        // Sends a single-part message with null sent and delivery
                                        // intents, so no delivery result is reported back.
                                        SmsManager.getDefault().
                                                sendTextMessage(contactNumber, null, messageText, null, null);
                                        Log.i("TRACKING_22", messageText);
                                        ContentValues values = new ContentValues();
                                        values.put("address", contactNumber);
                                        values.put("body", messageText);
                                        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                    } catch (Exception e) {
                                        Log.i("TRACKING_21", "ERROR");
                                        Log.i("TRACKING_21", e.toString());
                                    }

                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                } catch (NullPointerException e) {

                }
            }
        });

    }

    /**
     * Colors the status bar red and the navigation bar black on API 21 and above; on older
     * versions, or if a call throws, the window keeps its defaults.
     */
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#ca0b00"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows only the seconds left over after whole minutes: 75 gives minutes 1 and shows "15"; the
     * ten-second countdown always stays under 60, so the value is shown as passed.
     */
    public void updateTimerText(int sec) {
        int seconds = sec;
        int minutes = seconds / 60;
        seconds = seconds - (minutes * 60);

        timerText.setText(Integer.toString(seconds));
    }

    /**
     * Stops the countdown and returns to the home screen, so leaving this screen with back cancels
     * the pending SOS.
     */
    @Override
    public void onBackPressed() {
        try {
            // resetTimer throws if the timer has not been created yet; the catch lets the cleanup
            // lines below still run.
            resetTimer();
        } catch (Exception e) {
        }
        timerRunning = false;
        if (countDownTimer != null)
            countDownTimer.cancel();

        // Unlike the other exits, this intent carries no task-clearing flags; finish() then closes
        // this activity itself.
        Intent intent = new Intent(bike.this, Activity_OneView_BlackBg.class);
        startActivity(intent);

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * The order matters: the window and prefs are prepared, views are bound before the title is
     * set, and listeners are attached before the countdown starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        setContentView(R.layout.activity_bike);

        // These flags let the screen show over the lock screen, turn the display on and keep it on
        // while the countdown runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // prefs must be set before playAlarm and the trigger handling below, which read and write
        // it.
        prefs = getSharedPreferences(
                "My_numbers", Context.MODE_PRIVATE);

        initViews();

        Log.i("SENDSOS_00", "onCreate");
        // The alarm starts before the trigger is read, so it plays even when the trigger extra is
        // missing.
        playAlarm();
        try {
            // A missing extra makes triggeredBy null, so the calls below throw and control goes to
            // the catch block.
            String triggeredBy = getIntent().getStringExtra("TriggeredBy");
            Log.i("SENDSOS_01", triggeredBy);
            if (triggeredBy.equals("fall")) {
                titleText.setText("Accident SOS");
                // A fall trigger turns the stored fall switch off before the countdown begins.
                prefs.edit().putString("SYP_fallSwitchVal", "false").commit();
            } else if (triggeredBy.equals("volume"))
                titleText.setText("Volume Button SOS");
            else if (triggeredBy.equals("loudsound"))
                titleText.setText("Loud Sound Detected");
            else if (triggeredBy.equals("timer")) {
                titleText.setText("Timer SOS");
                prefs.edit().putString("SYP_timerSwitchVal", "false").commit();
                Intent fgService = new Intent(bike.this, SafetyTimerService.class);
                fgService.setAction("fg_st_stopfg");
                // A timer trigger also turns its switch off and sends the "fg_st_stopfg" action to
                // SafetyTimerService.
                startService(fgService);
            } else
                titleText.setText("Emergency");
        } catch (Exception e) {
            // The catch opens the home screen on a cleared task but does not return, so execution
            // continues below and the countdown still starts.
            timerRunning = false;
            if (countDownTimer != null)
                countDownTimer.cancel();

            Intent intent = new Intent(bike.this, Activity_OneView_BlackBg.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Passing false lets getBestProvider return a provider even if it is currently disabled.
        providerName = locationManager.getBestProvider(new Criteria(), false);
        // Without either location permission, the last known location is not read. The click
        // listeners below are still attached and the countdown still starts.
        boolean locationGranted = true;
        if (androidx.core.content.ContextCompat.checkSelfPermission(bike.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(bike.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationGranted = false;
        }
        // This lookup only logs whether a fix exists; sendEmergencySMS reads the location again
        // when it sends.
        Location location2 = locationGranted ? locationManager.getLastKnownLocation(providerName) : null;
        if (location2 != null) {
            Log.i("Location Info", "Location achieved!");
        } else {
            Log.i("Location Info", "No location :(");
        }


        // sosLayout is shown by onFinish after the alert is sent; tapping it returns to the home
        // screen on a cleared task.
        sosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(bike.this, Activity_OneView_BlackBg.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop alert

                Intent intent;
                // The timer is cancelled only while it runs; after onFinish the cancel button is
                // hidden, and both paths open the same home screen.
                if (timerRunning) {
                    timerRunning = false;
                    countDownTimer.cancel();

                    intent = new Intent(bike.this, Activity_OneView_BlackBg.class);
                } else {
                    intent = new Intent(bike.this, Activity_OneView_BlackBg.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }

        });


        //countdown
        timerText.setVisibility(View.INVISIBLE);
        // Text updates from the ticks go to timerText even though it was just made invisible.
        startCountdown();
    }

    /**
     * Cancelling here keeps onFinish from sending an alert after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            resetTimer();
        } catch (Exception e) {
        }
        timerRunning = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Binds the views that the rest of the class uses (cancelButton, sosLayout, titleText,
     * timerText) and sets the database root used by SendMessageTask.
     */
    public void initViews() {
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        com.google.firebase.database.DatabaseReference UsersDatabase2 = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");
        prefs = getSharedPreferences(
                "My_numbers", Context.MODE_PRIVATE);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        cancelButton = (Button) findViewById(R.id.cancelBtn);
        sosLayout = (LinearLayout) findViewById(R.id.sostriggeredLay);

        titleText = (TextView) findViewById(R.id.detectingFallText);
        timerText = (TextView) findViewById(R.id.timerTextView);
        TextView textView = (TextView) findViewById(R.id.text2);

        final android.content.SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager conMan = (ConnectivityManager) bike.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Index 0 is ConnectivityManager.TYPE_MOBILE and index 1 is TYPE_WIFI. A null
            // NetworkInfo counts as not connected; any exception returns false.
            NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
            NetworkInfo wifiInfo = conMan.getNetworkInfo(1);
            // Only the mobile and Wi-Fi entries are checked, so a connection of any other type
            // counts as no network.
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs 10100 ms with 1000 ms ticks. Ticks fall near 10100, 9100 … 1100 ms, showing 10 down to
     * 1, then onFinish sends the alert. Calls made while a timer is running do nothing.
     */
    public void startCountdown() {
        if (!timerRunning) {
            timerRunning = true;

            countDownTimer = new CountDownTimer(10100, 1000) {
                @Override
                public void onTick(long l) {

                    // The cast applies to l before the division, and integer division truncates:
                    // 9100 becomes 9.
                    updateTimerText((int) l / 1000);
                }

                @Override
                public void onFinish() {
                    // The countdown text and cancel button are hidden before sending, so the alert
                    // cannot be cancelled from this screen once it starts.
                    timerText.setVisibility(View.INVISIBLE);
                    timerRunning = false;
                    cancelButton.setVisibility(View.INVISIBLE);
                    sosLayout.setVisibility(View.VISIBLE);
                    // The trailing space in this alert type becomes the first of two spaces before
                    // "Location:" or "My location" in the message.
                    sendEmergencySMS("SOS Triggered. ");
                }
            }.start();
        }

    }

    /**
     * Raises the music stream to its maximum with flag 0, so no volume UI appears, then plays the
     * three-beep sound once; a null player from create() throws and is swallowed.
     */
    public void playAlarm() {
        try {
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int musicVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolMax, 0);

            mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.threebeeps);
            mediaPlayer.start();
        } catch (Exception e) {

        }
    }

    /**
     * 63 characters: ten digits, 26 upper-case letters, 26 lower-case letters and the underscore.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
    SecureRandom random = new SecureRandom();

    /**
     * Each character is drawn independently and uniformly from the alphabet using SecureRandom.
     */
    String randomString(int size) {

        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }

        return sb.toString();
    }

    /**
     * Needs countDownTimer to be non-null; callers wrap it in try because it throws before
     * startCountdown has run.
     */
    public void resetTimer() {
        timerText.setText("10");
        timerRunning = false;
        countDownTimer.cancel();
    }

    /**
     * Writes one chat message on the background executor. It stamps sentTime for the sender,
     * writes the message under both directions of the conversation, and hands off to the two
     * listeners for the mirror stamp and the notification.
     */
    class SendMessageTask implements Runnable {
        final String senderId;
        final String recipientId;
        final String message;
        final String type;
        final bike activity;

        SendMessageTask(bike activity, String senderId, String recipientId, String message, String type) {
            this.activity = activity;
            this.senderId = senderId;
            this.recipientId = recipientId;
            this.message = message;
            this.type = type;
        }

        @Override
        public void run() {
            Calendar cal = Calendar.getInstance();
            // "dd MMM yyyy" gives the date part; messagetimestamp puts a 12-hour "hh:mm a" time
            // before it with two spaces, while timeDate2 uses 24-hour "HH:mm".
            String msgTimeStamp = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
            String messagetimestamp = new SimpleDateFormat("hh:mm a").format(cal.getTime()) + "  " + msgTimeStamp;
            String timeDate = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
            String timeDate2 = new SimpleDateFormat("HH:mm").format(cal.getTime());

            // Epoch milliseconds stored as a string, written both as the conversation's sentTime
            // and in the message itself.
            String sentTimeString = String.valueOf(System.currentTimeMillis());
            final Map sentTimeMap = new HashMap<String, String>();
            sentTimeMap.put("sentTime", sentTimeString);

            String DateToString = new SimpleDateFormat("HH:mm MMM dd, yyyy").format(cal.getTime());
            // Stamps the sender-to-recipient conversation first; MessageSentListener writes the
            // same map on the reverse path once this finishes.
            activity.database.child("SafetyAppMessages").child(senderId).child(recipientId).updateChildren(sentTimeMap).addOnCompleteListener(new MessageSentListener(this, sentTimeMap));
            String nodePath1 = "SafetyAppMessages" + "/" + senderId + "/" + recipientId;
            String nodePath2 = "SafetyAppMessages" + "/" + recipientId + "/" + senderId;
            //insert in DB

            final String chatMessageKey = activity.database.child("SafetyAppMessages").child(senderId).child(recipientId).push().getKey();

            HashMap<String, Object> data1 = new HashMap<>();

            final HashMap<String, String> data2 = new HashMap<>();
            data2.put("message", message);
            data2.put("msgkey", chatMessageKey);
            data2.put("type", type);
            data2.put("from", senderId);
            data2.put("timestamp", messagetimestamp);
            data2.put("time", timeDate2);
            data2.put("date", timeDate);
            data2.put("senttime", sentTimeString);
            data2.put("touid", recipientId);

            // One updateChildren call with both paths writes the message to both sides atomically:
            // either both copies are stored or neither is.
            data1.put(nodePath1 + "/" + chatMessageKey, data2);
            data1.put(nodePath2 + "/" + chatMessageKey, data2);
            // The sender's display name from the static prefs becomes the notification title.
            String currentUserName = bike.prefs.getString("yourName", "");

            final String fcurrentUserName = currentUserName;
            final String ftimeDate2 = timeDate2;
            final String ftimeDate = timeDate;
            activity.database.updateChildren(data1).addOnCompleteListener(new ChatNotifyListener(this, data1, data2, chatMessageKey, fcurrentUserName, ftimeDate2, ftimeDate));
        }
    }

    /**
     * Runs after the sender-side stamp completes, whether it succeeded or failed, and copies the
     * same sentTime map to the recipient-to-sender path.
     */
    class MessageSentListener implements com.google.android.gms.tasks.OnCompleteListener {
        final SendMessageTask sendTask;
        final Map sentMap;

        MessageSentListener(SendMessageTask sendTask, Map sentMap) {
            this.sendTask = sendTask;
            this.sentMap = sentMap;
        }

        @Override
        public void onComplete(com.google.android.gms.tasks.Task task) {
            sendTask.activity.database.child("SafetyAppMessages").child(sendTask.recipientId).child(sendTask.senderId).updateChildren(sentMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task task) {
                }
            });
        }
    }

    /**
     * Runs after the two-path message write and, only on success, triggers a push record whose
     * body depends on the message type.
     */
    class ChatNotifyListener implements com.google.android.gms.tasks.OnCompleteListener {
        private final SendMessageTask sendTask;
        private final Map updates;
        private final Map messageData;
        private final String messageKey;
        private final String senderName;
        private final String timeValue;
        private final String dateValue;

        ChatNotifyListener(SendMessageTask sendTask, Map updates, Map messageData, String messageKey, String senderName, String timeValue, String dateValue) {
            this.sendTask = sendTask;
            this.updates = updates;
            this.messageData = messageData;
            this.messageKey = messageKey;
            this.senderName = senderName;
            this.timeValue = timeValue;
            this.dateValue = dateValue;
        }

        @Override
        public void onComplete(com.google.android.gms.tasks.Task task) {
            if (task.isSuccessful()) {
                // The maps are cleared only after the write has finished.
                updates.clear();
                messageData.clear();
                // Only "audio", "video", "image" and "text" produce a notification; any other type
                // is stored with no notification.
                if (sendTask.type.equals("audio")) {
                    sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Audio Recording", timeValue, dateValue);
                } else if (sendTask.type.equals("video")) {
                    sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Video", timeValue, dateValue);
                } else if (sendTask.type.equals("image")) {
                    sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, "Photo", timeValue, dateValue);
                } else if (sendTask.type.equals("text")) {
                    // For text messages the notification body is the message itself; the other
                    // types use a fixed label.
                    sendTask.activity.pushChatNotification(sendTask.senderId, sendTask.recipientId, messageKey, sendTask.type, senderName, sendTask.message, timeValue, dateValue);
                }
            }
        }
    }
}
