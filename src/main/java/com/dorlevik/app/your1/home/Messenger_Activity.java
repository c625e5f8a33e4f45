package com.dorlevik.app.your1.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.ChatActivity;
import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.Messages;
import com.dorlevik.app.your1.Messenger_Model;
import com.dorlevik.app.your1.MyService;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.SelectContactMessenger;
import com.dorlevik.app.your1.SignInActivity;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.android.gms.tasks.OnCompleteListener;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Slot data is held twice: in numbersPrefs, which is authoritative, and in per-slot fields that
 * most methods reload from the preferences right before use. Background tasks and listener
 * callbacks assign the same fields, so a field's value reflects the last reload by any caller, not
 * a stable copy.
 */
public class Messenger_Activity extends AppCompatActivity {
    /**
     * Set to this activity in initViews; the adapter's binding code uses it for Glide requests and
     * dialogs, so those are tied to this activity's lifecycle and window.
     */
    Context appContext;
    /**
     * Name of the second preference store; the list binding looks up '<conversation id>_image'
     * there for a cached picture to show before any slot image.
     */
    String prefsName = "messenger_prefs";
    /**
     * 'My_numbers' holds the signed-in id, the six slots, the emergency and setup flags and
     * per-conversation unread counters. Slot k keeps its number under 'autoSave' for k = 1 and
     * under 'autoSave' followed by k−1 for k = 2 to 6, while its name, image and random id use
     * 'autoName', 'autoImage' and 'randomID' followed by k. Example: slot 3 is 'autoSave2',
     * 'autoName3', 'autoImage3' and 'randomID3'.
     */
    SharedPreferences numbersPrefs, messengerPrefs;
    /**
     * currentUserId mirrors the 'currentUserID' preference and is re-read by many methods, some on
     * background threads; an empty string is treated as no signed-in user. yourName is the user's
     * display name, used as a 'name: ' prefix on SMS and in the greeting.
     */
    String yourName, currentUserId;
    /**
     * Replaced on every updateContactList call; stopChatList stops the previous instance so it
     * stops listening before a new one takes the view.
     */
    FirebaseRecyclerAdapter<Messenger_Model, MessageViewHolder> messagesAdapter;
    /** The rows messagesAdapter made, whose tick listeners stopChatList removes. */
    ArrayList<MessageViewHolder> chatHolders = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * The manager the list keeps: reversed with stack-from-end, so adapter position 0 is drawn at
     * the bottom and the conversation that sorts last by 'sentTime' shows at the top.
     */
    LinearLayoutManager layoutManager;
    /**
     * rootRef is the database root; messagesRef is 'SafetyAppMessages/<user id>', whose children
     * are the user's conversations keyed by the other party's id; userDatabaseRef is the
     * 'EAPPUserDatabase' node holding user records, partner slots, open times and alert tracking.
     */
    DatabaseReference rootRef, messagesRef, userDatabaseRef;
    /**
     * Copies of the six slot numbers; an empty string marks a free slot. lastMessage keeps the
     * text of the last text-type message bound in the list.
     */
    String lastMessage, emergencyNumber1, emergencyNumber2, emergencyNumber3, emergencyNumber4, emergencyNumber5;
    AVLoadingIndicatorView loadingIndicator;
    TextView alertSentText;
    FloatingActionButton sosButton, composeButton;
    Button backButton, stopSosButton;
    LinearLayout emergencyActiveLayout, addContactLayout;
    RelativeLayout parentView;
    /**
     * Fed by onTouchEvent with the events that reach the activity itself; GestureListener turns
     * horizontal flings into navigation or a shake.
     */
    androidx.core.view.GestureDetectorCompat gestureDetector;
    /**
     * emergencyNumber6 completes the slot set. linkUrl, linkString and smsBody hold the latest
     * link, link text and SMS text built by the invite and alert tasks, which may run on
     * background threads at the same time.
     */
    String emergencyNumber6, linkUrl, linkString, smsBody;
    /**
     * Scratch result of hasNoContacts: the number of non-empty slot numbers, from 0 to 6.
     */
    int savedContactCount = 0;
    /**
     * Last answer of hasNoContacts; null until it first runs.
     */
    Boolean noContacts;
    /**
     * SecureRandom source for the ids randomString builds.
     */
    SecureRandom random = new SecureRandom();
    /**
     * 63 symbols (10 digits, 26 upper-case and 26 lower-case letters, and '_'); randomString draws
     * each character uniformly from them, so an 8-character id has 63^8, about 2.5×10^14, possible
     * values.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
    LinearLayout noChatLayout;
    /**
     * randomId1 to randomId6 mirror 'randomID1' to 'randomID6', the chat ids used for slot
     * contacts whose list entry has no uid. alertType is the text that starts an SOS message; the
     * alert tasks assign it from their argument before building the message.
     */
    String randomId1, randomId2, randomId3, randomId4, randomId5, randomId6, alertType;
    /**
     * Per-slot names; updateContactList, showEmergencyActiveView and checkRemovedContacts each
     * reload them from 'autoName1' to 'autoName6' before use.
     */
    String contactName1, contactName2, contactName3, contactName4, contactName5, contactName6;
    /**
     * Per-slot photo URIs as stored by saveContact: the picker's PHOTO_URI, or an empty string for
     * manual entries.
     */
    String contactImage1, contactImage2, contactImage3, contactImage4, contactImage5, contactImage6;
    /**
     * Slot numbers as loaded by updateContactList; the row binding compares list-entry numbers
     * against these rather than against emergencyNumber1 to 6.
     */
    String listedNumber1, listedNumber2, listedNumber3, listedNumber4, listedNumber5, listedNumber6;
    /**
     * In-memory copy of the 'myEmergencyContacts' list from ContactStorage. Entries read
     * '<id>,<number>' and are split at the first comma; the id is a partner uid, or empty for a
     * contact who was invited. Several methods reload it, and the removal loops in
     * checkRemovedContacts work on whichever copy was loaded last.
     */
    ArrayList<String> contactList = new ArrayList<>();
    /**
     * Latest link produced by the invite or alert task, short or long.
     */
    Uri dynamicLinkUri;
    /**
     * Most recent tick-check listener created while binding a row; onStop removes it from
     * messagesRef.
     */
    ValueEventListener valueListener;
    ChildEventListener childListener;
    /**
     * Per-slot pieces of the alert banner text, each the slot's name or, without a name, its
     * number, followed by a period; empty for a free slot.
     */
    String alertText1, alertText2, alertText3, alertText4, alertText5, alertText6;
    /** The app notice NotificationSaver is writing, and its key, which NotificationCallback takes when created. */
    DatabaseReference databaseRef;
    String alertText7;
    /**
     * notificationText is the body of the last app notice; namePrefix is the 'name: ' prefix of
     * the offline invite SMS; contactRemovedFlag becomes 'true' when checkRemovedContacts clears a
     * slot; removedName collects the names of the cleared slots for its dialog.
     */
    String notificationText, namePrefix, contactRemovedFlag, removedName;
    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so the inflated layout and later
        // string lookups use it.
        loadLanguage();
        setStatusBarStyle();
        setContentView(R.layout.activity_messenger_);

        // Init views
        initViews();

        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                // Opens the OneView screen with a fade and leaves this activity on the back stack;
                // onBackPressed, by contrast, finishes it first.
                Intent i = new Intent(Messenger_Activity.this, Activity_OneView_BlackBg.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Send message
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                // New chats start from SelectContactMessenger; this screen only lists
                // conversations that already exist in the database.
                Intent i = new Intent(Messenger_Activity.this, SelectContactMessenger.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The add-contact bar lets chooseContactSlot choose the slot: the first free one, or slot
        // 6 when slots 1 to 5 are taken.
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                // Choose contact slot
                chooseContactSlot();
            }
        });

        // Send SOS
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decision order: with all six slots empty the alert would reach nobody, so the
                // first-contact prompt is shown; otherwise 'emergencyactive' decides, where
                // 'false' or a missing value starts an alert and any other value asks to stop the
                // running one.
                vibrateShort();

                // Check empty contacts
                if (hasNoContacts()) {
                    showAddFirstContactPrompt();
                } else {

                    // Check if emergency is active
                    if (numbersPrefs.getString("emergencyactive", "false").equals("false")) {
                        startSosEmergency();
                    } else {
                        // Only the red 'Yes' calls markSafe; 'No', Back or closing the dialog
                        // leave the emergency running and the flag unchanged.
                        showDoubleActionDialog2("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                            @Override
                            public void onPrimaryClick() {
                                markSafe();
                            }

                            @Override
                            public void onSecondaryClick() {
                            }
                        });
                    }
                }

            }
        });

        // The banner's stop button asks the same question the SOS button asks during an alert, and
        // ends the emergency the same way through markSafe.
        stopSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                showDoubleActionDialog2("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        markSafe();
                    }

                    @Override
                    public void onSecondaryClick() {
                    }
                });
            }
        });

    }

    /**
     * Gives a 10 ms buzz as touch feedback: VibrationEffect from API 26, the older millisecond
     * call below it. A missing vibrator service, or any exception, only skips the buzz.
     */
    public void vibrateShort() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            //deprecated in API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(10);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as vibrateShort but 250 ms; used for rejected input in the add dialog and for long
     * presses on a conversation.
     */
    public void vibrateLong() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            //deprecated in API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(250);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Must run before any listener or preference read: it binds the views, opens both preference
     * stores, reads the signed-in id and builds the database references from that id, then shows
     * the spinner, warns when offline, configures the list and applies the stored emergency state.
     */
    public void initViews() {
        appContext = Messenger_Activity.this;
        numbersPrefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        messengerPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The id read here fixes messagesRef's path for the activity's lifetime; later re-reads of
        // the preference change currentUserId but not the query the list uses.
        currentUserId = numbersPrefs.getString("currentUserID", "");
        backButton = findViewById(R.id.backBtn);
        composeButton = findViewById(R.id.composeMsgBtn);
        noChatLayout = findViewById(R.id.noChatLay);
        addContactLayout = findViewById(R.id.addContactLayout);
        loadingIndicator = findViewById(R.id.avi);
        rootRef = FirebaseDatabase.getInstance().getReference();
        messagesRef = FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId);
        userDatabaseRef = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        startLoading();

        // Internet connection (true = connected)
        if (!isNetworkConnected()) {
            // Runs once at creation; its action opens the system wireless settings, and the check
            // is not repeated when the connection comes back.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("TURN ON", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }

        // Checks, chats list
        recyclerView = findViewById(R.id.chats_list);
        // The plain manager set here is replaced a few steps below by the reversed one, which is
        // the one the list keeps.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        parentView = findViewById(R.id.parentView);
        // The detector sees only the events that reach the activity's onTouchEvent, meaning those
        // no view in the layout consumed.
        gestureDetector = new androidx.core.view.GestureDetectorCompat(this, new GestureListener());

        // Sos view
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        FrameLayout sosFrameLayout = findViewById(R.id.sosFrameLay);
        sosButton = findViewById(R.id.sosBtn);
        emergencyActiveLayout = findViewById(R.id.emergencyActiveLay);
        alertSentText = findViewById(R.id.alertSentToTV);
        // The SOS views are bound before refreshEmergencyState, which sets their visibility and
        // size from the stored flag.
        stopSosButton = findViewById(R.id.stopSOSBtn);

        // Refresh emergency state
        refreshEmergencyState();

    }


    /**
     * Reloads the six numbers and names, then queues one database read per slot that clears the
     * slot when a different slot with a registered partner uid holds the same number.
     * checkRemovedContacts calls it first, so it runs after every partner save and every added
     * contact.
     */
    public void refreshContactWatchers() {
        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        contactName1 = numbersPrefs.getString("autoName1", "");
        contactName2 = numbersPrefs.getString("autoName2", "");
        contactName3 = numbersPrefs.getString("autoName3", "");
        contactName4 = numbersPrefs.getString("autoName4", "");
        contactName5 = numbersPrefs.getString("autoName5", "");
        contactName6 = numbersPrefs.getString("autoName6", "");

        // Remove slots whose number another registered partner already holds
        watchContactMatch(emergencyNumber1,1);
        watchContactMatch(emergencyNumber2,2);
        watchContactMatch(emergencyNumber3,3);
        watchContactMatch(emergencyNumber4,4);
        watchContactMatch(emergencyNumber5,5);
        watchContactMatch(emergencyNumber6,6);

    }


    /**
     * Reads the user's node once. For every partnerK other than the given slot that has both 'uid'
     * and 'number', a non-empty uid and a number equal to contactNumber clear the given slot
     * through removePartnerContact. Example: slot 4 holds 12345 and partner2 has uid 'u2' and
     * number 12345, so slot 4's partner node, preferences and list entry are cleared while slot 2
     * stays. A partner whose uid is empty never causes a removal.
     */
    public void watchContactMatch(String contactNumber,int slot) {
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // Skipping the slot's own partner node keeps a slot from matching itself; the same
                // guard is repeated for each of the six partners.
                if (slot != 1){
                    if (dataSnapshot.hasChild("partner1") && dataSnapshot.child("partner1").hasChild("uid") && dataSnapshot.child("partner1").hasChild("number")){
                        // hasChild has already confirmed both keys, so getValue() returns a
                        // non-null value for toString here.
                        String userID = dataSnapshot.child("partner1").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner1").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){

                            // Several other partners may match; removePartnerContact then runs
                            // once per match on the same slot, and later runs find the preferences
                            // already empty and no list entry left to drop.
                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }

                if (slot != 2){
                    if (dataSnapshot.hasChild("partner2") && dataSnapshot.child("partner2").hasChild("uid") && dataSnapshot.child("partner2").hasChild("number")){
                        String userID = dataSnapshot.child("partner2").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner2").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){

                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }

                if (slot != 3){
                    if (dataSnapshot.hasChild("partner3") && dataSnapshot.child("partner3").hasChild("uid") && dataSnapshot.child("partner3").hasChild("number")){
                        String userID = dataSnapshot.child("partner3").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner3").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){

                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }

                if (slot != 4){
                    if (dataSnapshot.hasChild("partner4") && dataSnapshot.child("partner4").hasChild("uid") && dataSnapshot.child("partner4").hasChild("number")){
                        String userID = dataSnapshot.child("partner4").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner4").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){

                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }

                if (slot != 5){
                    if (dataSnapshot.hasChild("partner5") && dataSnapshot.child("partner5").hasChild("uid") && dataSnapshot.child("partner5").hasChild("number")){
                        String userID = dataSnapshot.child("partner5").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner5").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){
                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }

                if (slot != 6){
                    if (dataSnapshot.hasChild("partner6") && dataSnapshot.child("partner6").hasChild("uid") && dataSnapshot.child("partner6").hasChild("number")){
                        String userID = dataSnapshot.child("partner6").child("uid").getValue().toString();
                        String currentContactNumber = dataSnapshot.child("partner6").child("number").getValue().toString();
                        // Check if contact is on app
                        if (!userID.equals("")){
                            if (currentContactNumber.equals(contactNumber)){
                                removePartnerContact(contactNumber,slot);
                            }
                        }
                    }
                }


            }

        });
    }

    /**
     * Picks the first free slot from 1 to 5 and starts the contact picker for it. The first
     * argument is the permission request code, 200 plus the slot, and the second the picker's
     * request code, equal to the slot; onRequestPermissionsResult and onActivityResult map them
     * back to the slot. Example: slots 1 and 2 filled and slot 3 empty gives pickContact(203, 3).
     */
    public void chooseContactSlot() {
        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        if (emergencyNumber1.equals("")) {
            pickContact(201, 1);
        } else {

            if (emergencyNumber2.equals("")) {
                pickContact(202, 2);
            } else {

                if (emergencyNumber3.equals("")) {
                    pickContact(203, 3);
                } else {

                    if (emergencyNumber4.equals("")) {
                        pickContact(204, 4);
                    } else {

                        if (emergencyNumber5.equals("")) {
                            pickContact(205, 5);
                        } else {

                            // Reached when slots 1 to 5 are all filled, whether slot 6 is free or
                            // not; a valid, unused number picked here overwrites slot 6.
                            pickContact(206, 6);

                        }


                    }


                }


            }

        }
    }

    /**
     * Ends an emergency in a fixed order. The flag is committed first so refreshEmergencyState
     * reads 'false', sends the stop action and brings back the SOS button; then AlertTrack's
     * status goes to 'Off', 'I am safe' goes to every slot by chat and SMS, and an app notice is
     * queued.
     */
    public void markSafe() {
        // Set emergency stopped
        numbersPrefs.edit().putString("emergencyactive", "false").commit();

        // Reset emergency
        refreshEmergencyState();

        // Change alert status
        setAlertStatus(Boolean.FALSE);

        // Send I am safe message
        broadcastEmergencyMessage("I am safe");

        // notificationText is shared with startSosEmergency, which sets its own text inline in the
        // same field.
        notificationText = "I am safe message sent to emergency contacts";
        sendAppNotification("Safety App", notificationText, currentUserId, "appnotification");

    }

    /**
     * Starts an emergency. The flag is committed before anything else so other readers see the
     * alert at once. triggerSosAlert only queues the location alert on a background executor, so
     * the service start, the banner and the emergency-type dialog follow without waiting for links
     * or SMS.
     */
    public void startSosEmergency() {
        numbersPrefs.edit().putString("emergencyactive", "true").commit();
        // Start emergency
        sendAppNotification("Safety App", notificationText = getResources().getString(R.string.emealertsent), currentUserId, "appnotification");
        // The localized alert text becomes the first part of every SOS message, ahead of the
        // location link.
        alertType = getResources().getString(R.string.sosalertmsg);
        triggerSosAlert(alertType);
        // The service receives the 'sosstartfg' action; refreshEmergencyState sends the same
        // action again whenever the screen is recreated during an emergency.
        Intent intent = new Intent(Messenger_Activity.this, MyService.class);
        intent.setAction("sosstartfg");
        startService(intent);
        sosButton.setVisibility(View.INVISIBLE);
        showEmergencyActiveView();

        // Get emergency type
        showEmergencyTypeDialog();

    }

    /**
     * Maps the stored flag onto the service and the views: only 'true' counts as active, so a
     * missing key shows the SOS button. Both branches deliver their action through startService,
     * which creates the service if needed, so a stop is delivered even to a service that is not
     * running. Runs on every initViews and from markSafe.
     */
    public void refreshEmergencyState() {

        // Check if emergency is active
        if (numbersPrefs.getString("emergencyactive", "false").equals("true")) {
            Intent intent = new Intent(Messenger_Activity.this, MyService.class);
            intent.setAction("sosstartfg");
            startService(intent);
            sosButton.setVisibility(View.INVISIBLE);
            showEmergencyActiveView();
        } else {
            // Stop service if it's running
            Intent intent = new Intent(Messenger_Activity.this, MyService.class);
            intent.setAction("sosstopfg");
            startService(intent);
            sosButton.setVisibility(View.VISIBLE);
            showSosButton();
        }

    }


    /**
     * Counts the non-empty slot numbers into savedContactCount and returns true only when none of
     * the six is set; the answer is also kept in noContacts. Example: only 'autoSave3' set gives a
     * count of 1 and returns false.
     */
    public boolean hasNoContacts() {
        Log.i("isEmptyCheck", "Called");
        savedContactCount = 0;

        if (!numbersPrefs.getString("autoSave", "").equals("")) {
            savedContactCount++;
        }

        if (!numbersPrefs.getString("autoSave1", "").equals("")) {
            savedContactCount++;
        }

        if (!numbersPrefs.getString("autoSave2", "").equals("")) {
            savedContactCount++;
        }

        if (!numbersPrefs.getString("autoSave3", "").equals("")) {
            savedContactCount++;
        }

        if (!numbersPrefs.getString("autoSave4", "").equals("")) {
            savedContactCount++;
        }

        if (!numbersPrefs.getString("autoSave5", "").equals("")) {
            savedContactCount++;
        }

        if (savedContactCount < 1) {
            noContacts = Boolean.TRUE;
            Log.i("isEmptyCheck", "true");
        } else {
            noContacts = Boolean.FALSE;
            Log.i("isEmptyCheck", "false");
        }

        return noContacts;
    }



    /**
     * The detector's exceptions are swallowed, and the event is always passed on to the default
     * handling, whose return value is what this method returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        try {
            gestureDetector.onTouchEvent(motionevent);
        } catch (Exception e) {

        }
        return super.onTouchEvent(motionevent);
    }

    /**
     * Only the horizontal positions of the fling's first and last events matter; velocity is
     * ignored and the long press keeps the default behavior.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A finger ending to the right of where it started (e2.x greater than e1.x) opens the
            // OneView screen; ending to the left plays the shake; equal x does nothing. Example:
            // start x 100 and end x 400 opens OneView.
            if (e2.getX() > e1.getX()) {
                openOneView();
            } else {
                if (e1.getX() > e2.getX()) {
                    shakeLayout();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Same target and fade as the back button, reached here by a rightward fling.
     */
    public void openOneView() {

        Intent i = new Intent(this, Activity_OneView_BlackBg.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * CycleInterpolator(7) maps progress t to sin(2π·7·t), so the view swings between −20 and +20
     * px seven times and settles back on its starting translation of 0 when t reaches 1. A
     * ViewPropertyAnimator starts on its own, without a start() call.
     */
    public void shakeLayout() {
        parentView.animate()
                .translationX(20)
                .setInterpolator(new CycleInterpolator(7));
    }

    /**
     * Asks for contacts, SMS and both location levels in one request. The contact-slot cases of
     * onRequestPermissionsResult read the answers at indices 0 to 3, so the array's order and
     * length are part of that contract.
     */
    public void requestContactsPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    /**
     * Only READ_CONTACTS is checked; pickContact asks for the whole four-permission set when it is
     * missing.
     */
    private boolean hasContactsPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes answers by request code: 150 is the storage pair for a profile photo, 201 to 206 and
     * 2011 are contact slots, 300 and 301 the camera, 1001 to 1003 service contacts. On a full
     * grant the contact codes open the picker; on a denial they show a dialog that asks again
     * while the system still offers a rationale, and otherwise fall back to the manual add dialog,
     * which needs no contacts permission.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantedResults) {
        switch (requestCode) {

            case 150:
                // Both storage answers must be granted; the image picker then opens the gallery
                // only, crops, compresses to about 1024 KB and caps the result at 1080×1080
                // pixels.
                if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED) {
                    com.github.dhaval2404.imagepicker.ImagePicker.Builder imagePicker = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(this);
                    imagePicker.galleryOnly();
                    imagePicker.crop();
                    imagePicker.compress(1024);
                    imagePicker.maxResultSize(1080, 1080);
                    imagePicker.start();
                } else {
                    // When the system still offers a rationale the dialog's button repeats the
                    // storage request under code 150; otherwise the second dialog sends the user
                    // to this app's settings page, because a repeated request would not be shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        final Dialog permissionDialog = new Dialog(Messenger_Activity.this);
                        permissionDialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        permissionDialog.setCancelable(true);
                        TextView bodyTxt = (TextView) permissionDialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) permissionDialog.findViewById(R.id.allowBtn);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");
                        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionDialog.dismiss();
                                ActivityCompat.requestPermissions(Messenger_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 150);
                            }
                        });
                        permissionDialog.show();
                    } else {
                        final Dialog permissionDialog = new Dialog(Messenger_Activity.this);
                        permissionDialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        permissionDialog.setCancelable(true);
                        TextView bodyTxt = (TextView) permissionDialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) permissionDialog.findViewById(R.id.allowBtn);
                        allowBtn.setBackgroundResource(R.drawable.back);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission");
                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                permissionDialog.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1")));
                            }
                        });
                        permissionDialog.show();
                    }
                }
                break;

            // 2011 opens the same picker as 201 under picker code 1, so its pick also fills slot
            // 1.
            case 2011:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 1);
                    } catch (NullPointerException e) {

                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(2011);
                            }
                        });
                    } else {
                        showAddContactDialog(1);
                    }
                }
                break;

            case 300:
            case 301:
                // Only the first answer is checked and a grant needs nothing more here; a denial
                // leads either to a new CAMERA request under the same code or to the settings
                // page.
                if (grantedResults.length <= 0 || grantedResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                ActivityCompat.requestPermissions(Messenger_Activity.this, new String[]{Manifest.permission.CAMERA}, requestCode);
                            }
                        });
                    } else {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1")));
                            }
                        });
                    }
                }
                break;

            case 201:
                // All four answers must be granted; grantedResults holds one entry per permission
                // of requestContactsPermissions, in the same order.
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 1);
                    } catch (NullPointerException e) {

                    }
                } else {

                    // With a rationale available the dialog repeats the request with the same
                    // code; without one the manual entry dialog for the slot is offered instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(201);
                            }
                        });
                    } else {
                        showAddContactDialog(1);
                    }
                }
                break;

            case 202:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // We have the permission.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        // The picker's request code is the slot number; onActivityResult uses it
                        // to choose which slot's keys to write.
                        startActivityForResult(intent, 2);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(202);
                            }
                        });
                    } else {
                        showAddContactDialog(2);
                    }
                }
                break;

            case 203:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // We have the permission.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(203);
                            }
                        });
                    } else {
                        showAddContactDialog(3);
                    }
                }
                break;

            case 204:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // We have the permission.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(204);
                            }
                        });
                    } else {
                        showAddContactDialog(4);
                    }
                }
                break;

            case 205:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // We have the permission.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(205);
                            }
                        });
                    } else {
                        showAddContactDialog(5);
                    }
                }
                break;

            case 206:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(206);
                            }
                        });
                    } else {
                        showAddContactDialog(6);
                    }
                }
                break;

            // The service codes pass their own code on, as the picker's request code and as the
            // manual dialog's index, instead of a slot number.
            case 1001:
            case 1002:
            case 1003:
                if (grantedResults.length > 0  && grantedResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantedResults[3] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(Phone.CONTENT_TYPE);
                        startActivityForResult(intent, requestCode);
                    } catch (NullPointerException e) {

                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onActionClick() {
                                requestContactsPermissions(requestCode);
                            }
                        });
                    } else {
                        showAddContactDialog(requestCode);
                    }
                }
                break;

        }

    }

    /**
     * From API 23 runtime permissions apply: without READ_CONTACTS the four-permission request
     * goes out under staticVal and the picker waits for onRequestPermissionsResult; with it, or on
     * older versions, the picker opens at once under dynamicValue. The picker lists phone entries
     * (Phone.CONTENT_TYPE), so its result points at a row that carries a number.
     */
    public void pickContact(int staticVal, int dynamicValue) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasContactsPermission()) {
                requestContactsPermissions(staticVal);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(Phone.CONTENT_TYPE);
                    startActivityForResult(intent, dynamicValue);
                } catch (NullPointerException e) {

                }
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(Phone.CONTENT_TYPE);
                startActivityForResult(intent, dynamicValue);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Request codes 1 to 6 carry a picked phone entry for that slot. Each branch reads the first
     * row's number, name and photo URI, cleans the number, validates it, refuses it when any slot
     * already holds it, and otherwise saves it with the slot's keys through saveContact. A
     * cancelled pick delivers a null intent; the NullPointerException that raises lands in the
     * branch's outer catch and nothing is saved.
     */
    @Override
    protected void onActivityResult(final int val1, final int val2, final Intent intent) {
        super.onActivityResult(val1, val2, intent);


        if (val1 == 1) {
            try {
                Uri contactData = intent.getData();
                // A null cursor throws on moveToFirst; the finally block's close then throws too
                // and is absorbed, and the first exception reaches the outer catch, the same as a
                // cancelled pick.
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        // PHOTO_URI may be null for a contact without a picture; the value is
                        // stored as the slot image either way.
                        String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        String n = cursor.getString(phoneIndex);
                        String nam = cursor.getString(nameIndex);

                        // Brackets, dashes and whitespace go first, then every character other
                        // than '+' and digits. Example: '+1 (555) 010-9999' becomes
                        // '+15550109999'.
                        n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                        // An invalid cleaned number is dropped without any message to the user.
                        if (isValidMobile(n)) {
                            emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                            emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                            emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                            emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                            emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                            emergencyNumber6 = numbersPrefs.getString("autoSave5", "");
                            Log.i("ADDContacts_10", n);
                            Log.i("ADDContacts_11", emergencyNumber1);
                            Log.i("ADDContacts_12", emergencyNumber2);
                            Log.i("ADDContacts_13", emergencyNumber3);
                            Log.i("ADDContacts_14", emergencyNumber4);
                            Log.i("ADDContacts_15", emergencyNumber5);
                            Log.i("ADDContacts_16", emergencyNumber6);

                            // The cleaned number must differ from all six stored numbers, the
                            // target slot's own included, so picking the contact the slot already
                            // holds only shows the 'already added' toast.
                            if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                // New number

                                // Save phone number
                                saveContact("autoSave", n, "autoName1", nam, "autoImage1", image, "invitea","partner1");

                            } else {

                                // Already added message
                                showToast(getResources().getString(R.string.ecalreadyadded));

                            }

                        }
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (NullPointerException e) {

                    }
                }
            } catch (NullPointerException e) {

            }
        } else {
            // Slot 2 runs the same steps with its own keys; from slot 2 on, the number key's
            // suffix is one lower than the name and image suffix, as in 'autoSave1' with
            // 'autoName2'.
            if (val1 == 2) {
                try {
                    Uri contactData = intent.getData();
                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                            String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                            String n = cursor.getString(phoneIndex);
                            String nam = cursor.getString(nameIndex);
                            n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                            Log.i("OAR_ec20", "n: " + n);
                            Log.i("OAR_ec21", "nam: " + nam);
                            Log.i("OAR_ec21", "nam: " + "HERE");

                            if (isValidMobile(n)) {
                                Log.i("OAR_ec21", "isValidMobile: " + "yes");
                                emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                emergencyNumber6 = numbersPrefs.getString("autoSave5", "");
                                Log.i("ADDContacts_20", n);
                                Log.i("ADDContacts_21", emergencyNumber1);
                                Log.i("ADDContacts_22", emergencyNumber2);
                                Log.i("ADDContacts_23", emergencyNumber3);
                                Log.i("ADDContacts_24", emergencyNumber4);
                                Log.i("ADDContacts_25", emergencyNumber5);
                                Log.i("ADDContacts_26", emergencyNumber6);
                                Log.i("OAR_ec21", "isValidMobile: " + "yes");

                                if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                    // New number
                                    Log.i("OAR_ec21", "new number");
                                    saveContact("autoSave1", n, "autoName2", nam, "autoImage2", image, "inviteb","partner2");

                                } else {

                                    Log.i("ADDContacts_27", "show toast");

                                    // Already added message
                                    showToast(getResources().getString(R.string.ecalreadyadded));
                                    Log.i("OAR_ec21", "show toast");
                                }

                            }

                        }
                    } finally {
                        try {
                            cursor.close();
                        } catch (NullPointerException e) {

                        }
                    }
                } catch (NullPointerException e) {

                }
            } else {
                // Slot 3 branch: keys 'autoSave2', 'autoName3' and 'autoImage3', invite flag
                // 'invitec', database node 'partner3'.
                if (val1 == 3) {
                    try {
                        Log.i("INNERCIRCLEHERE", "here3");
                        Uri contactData = intent.getData();
                        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                        try {

                            if (cursor.moveToFirst()) {
                                int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                                int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                String n = cursor.getString(phoneIndex);
                                String nam = cursor.getString(nameIndex);
                                Log.i("INNERCIRCLEHERE", n);
                                n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                                if (isValidMobile(n)) {
                                    emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                    emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                    emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                    emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                    emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                    emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                                    if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                        // New number
                                         saveContact("autoSave2", n, "autoName3", nam, "autoImage3", image, "invitec","partner3");
                                    } else {

                                        // Already added message
                                        numbersPrefs.getString("onboardDone", "false");
                                        showToast(getResources().getString(R.string.ecalreadyadded));

                                    }

                                }

                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (NullPointerException e) {

                            }
                        }
                    } catch (NullPointerException e) {

                    }
                } else {
                    // Slot 4 branch: keys 'autoSave3', 'autoName4' and 'autoImage4', invite flag
                    // 'invited', database node 'partner4'.
                    if (val1 == 4) {
                        try {
                            Log.i("INNERCIRCLEHERE", "here4");
                            Uri contactData = intent.getData();
                            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                            try {

                                if (cursor.moveToFirst()) {
                                    int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                    String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                    String n = cursor.getString(phoneIndex);
                                    String nam = cursor.getString(nameIndex);
                                    Log.i("INNERCIRCLEHERE", n);
                                    n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                                    if (isValidMobile(n)) {
                                        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                                        if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                            // New number
                                            saveContact("autoSave3", n, "autoName4", nam, "autoImage4", image, "invited","partner4");

                                        } else {

                                            // Already added message
                                            showToast(getResources().getString(R.string.ecalreadyadded));
                                        }

                                    }

                                }
                            } finally {
                                try {
                                    cursor.close();
                                } catch (NullPointerException e) {

                                }
                            }
                        } catch (NullPointerException e) {

                        }
                    } else {
                        // Slot 5 branch: keys 'autoSave4', 'autoName5' and 'autoImage5', invite
                        // flag 'invitee', database node 'partner5'.
                        if (val1 == 5) {
                            try {
                                Log.i("INNERCIRCLEHERE", "here4");
                                Uri contactData = intent.getData();
                                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                                try {

                                    if (cursor.moveToFirst()) {
                                        int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                        String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                        String n = cursor.getString(phoneIndex);
                                        String nam = cursor.getString(nameIndex);
                                        Log.i("INNERCIRCLEHERE", n);
                                        n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                                        if (isValidMobile(n)) {
                                            emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                            emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                            emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                            emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                            emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                            emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                                            if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                                // New number
                                                saveContact("autoSave4", n, "autoName5", nam, "autoImage5", image, "invitee","partner5");
                                            } else {

                                                // Already added message
                                                showToast(getResources().getString(R.string.ecalreadyadded));
                                            }

                                        }

                                    }
                                } finally {
                                    try {
                                        cursor.close();
                                    } catch (NullPointerException e) {

                                    }
                                }
                            } catch (NullPointerException e) {

                            }
                        } else {
                            // Slot 6 branch: keys 'autoSave5', 'autoName6' and 'autoImage6',
                            // invite flag 'invitef', database node 'partner6'.
                            if (val1 == 6) {
                                try {
                                    Log.i("INNERCIRCLEHERE", "here4");
                                    Uri contactData = intent.getData();
                                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                                    try {

                                        if (cursor.moveToFirst()) {
                                            int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                                            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                            String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                            String n = cursor.getString(phoneIndex);
                                            String nam = cursor.getString(nameIndex);
                                            Log.i("INNERCIRCLEHERE", n);
                                            n = n.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                                            if (isValidMobile(n)) {
                                                emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                                emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                                emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                                emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                                emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                                emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                                                if (!n.equals(emergencyNumber1) && !n.equals(emergencyNumber2) && !n.equals(emergencyNumber3) && !n.equals(emergencyNumber4) && !n.equals(emergencyNumber5) && !n.equals(emergencyNumber6)) {
                                                    // New number
                                                     saveContact("autoSave5", n, "autoName6", nam, "autoImage6", image, "invitef","partner6");
                                                } else {

                                                    // Already added message
                                                    showToast(getResources().getString(R.string.ecalreadyadded));
                                                }

                                            }

                                        }
                                    } finally {
                                        try {
                                            cursor.close();
                                        } catch (NullPointerException e) {

                                        }
                                    }
                                } catch (NullPointerException e) {

                                }
                            } else {

                                if (val1 == 1000) {
                                    if (val2 == -1) {
                                        String result = intent.getStringExtra("result");
                                    }
                                }

                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * super finishes this activity first, then OneView is started with a fade, so Back leads to
     * OneView instead of the screen below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, Activity_OneView_BlackBg.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Manual entry dialog. Indices 1 to 6 name a slot; 9001 to 9003 only change the title. While
     * both fields are empty the main button reads 'Add from contacts' and opens a settings hint;
     * once either field has text it reads 'Save' and validates the name, the phone, its format and
     * duplicates before saving into the slot.
     */
    public void showAddContactDialog(int contactIndex) {
        final Dialog dialog = new Dialog(Messenger_Activity.this);
        try{
            // NOT_TOUCH_MODAL plus WATCH_OUTSIDE_TOUCH lets touches outside the dialog pass to the
            // activity behind it, while the dialog is told about them.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }catch (Exception e){

        }
        dialog.setContentView(R.layout.dialog_add_contact);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {

        }
        dialog.setCancelable(true);
        dialog.show();

        Button dismissBtn = dialog.findViewById(R.id.dismissBtn);
        EditText nameET = (EditText) dialog.findViewById(R.id.nameET);
        EditText phoneET = (EditText) dialog.findViewById(R.id.phoneET);
        Button addFromContactsBtn = (Button) dialog.findViewById(R.id.addFromContactsBtn);
        TextView orTV, titleTV;
        orTV = (TextView) dialog.findViewById(R.id.orTxt);
        titleTV = (TextView) dialog.findViewById(R.id.dialogTitleTV);


        // Any other index, such as 1001, leaves the layout's own title text.
        if (contactIndex == 1 || contactIndex == 2 || contactIndex == 3 || contactIndex == 4 || contactIndex == 5 || contactIndex == 6){
            titleTV.setText("Add Emergency Contact");
        }else{
            if (contactIndex == 9001){
                titleTV.setText("Add Security Officer");
            }else{
                if (contactIndex == 9002){
                    titleTV.setText("Add Doctor On Call");
                }else{
                    if (contactIndex == 9003){
                        titleTV.setText("Add Fire Officer");
                    }
                }
            }
        }

        // On Back the dialog is dismissed and false is returned, so the dialog's default key
        // handling still runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();

            }
        });


        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers apply one rule, so the button follows whichever field changed:
                // both empty shows 'Add from contacts' and the 'or' label; any text hides the
                // label and shows 'Save'.
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    orTV.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");

                } else {
                    orTV.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }
            }
        });

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    orTV.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");

                } else {
                    orTV.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }

            }
        });

        addFromContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                // With both fields empty the button opens a non-cancellable hint whose only action
                // opens this app's settings page; the picker itself is not started from this
                // dialog.
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")) {
                    final Dialog permissionDialog = new Dialog(Messenger_Activity.this);
                    permissionDialog.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    permissionDialog.setCancelable(false);
                    TextView bodyTxt = (TextView) permissionDialog.findViewById(R.id.bodyTxt);
                    Button allowBtn = (Button) permissionDialog.findViewById(R.id.allowBtn);
                    allowBtn.setBackgroundResource(R.drawable.back);
                    allowBtn.setText("Allow Permission");
                    bodyTxt.setText("Safety App needs Contacts permission to add your emergency contact\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Contact permission");
                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            permissionDialog.dismiss();
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1")));
                        }
                    });
                    permissionDialog.show();

                } else {
                    // Add contact to list
                    if (nameET.getText().toString().equals("")) {
                        // Checks run in order (name, then phone, then format), and each failure
                        // buzzes long, shows a toast and keeps the dialog open for correction.
                        vibrateLong();
                        showToast("Please enter emergency contact's name");
                    } else {

                        if (phoneET.getText().toString().equals("")) {
                            vibrateLong();
                            showToast("Please enter emergency contact's phone");

                        } else {

                            // Typed numbers are not cleaned the way picked ones are, so a number
                            // is validated and stored exactly as typed, spaces and dashes
                            // included.
                            if (!isValidMobile(phoneET.getText().toString())) {
                                vibrateLong();
                                showToast("Please enter valid phone number");

                            } else {

                                String newContactNumber = phoneET.getText().toString();
                                String newContactName = nameET.getText().toString();
                                emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                                emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                                emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                                emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                                emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                                emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                                // A typed number equal to any stored slot number, the target
                                // slot's own included, is refused with a toast and the dialog
                                // stays open.
                                if (emergencyNumber1.equals(newContactNumber) || newContactNumber.equals(emergencyNumber1) || emergencyNumber2.equals(newContactNumber) || newContactNumber.equals(emergencyNumber2) || emergencyNumber3.equals(newContactNumber) || newContactNumber.equals(emergencyNumber3) || emergencyNumber4.equals(newContactNumber) || newContactNumber.equals(emergencyNumber4) || emergencyNumber5.equals(newContactNumber) || newContactNumber.equals(emergencyNumber5) || emergencyNumber6.equals(newContactNumber) || newContactNumber.equals(emergencyNumber6)) {
                                    Log.i("ADD_CON0", newContactNumber);
                                    Log.i("ADD_CON1", emergencyNumber1);
                                    Log.i("ADD_CON2", emergencyNumber2);
                                    Log.i("ADD_CON3", emergencyNumber3);
                                    Log.i("ADD_CON4", emergencyNumber4);
                                    Log.i("ADD_CON5", emergencyNumber5);
                                    Log.i("ADD_CON6", emergencyNumber6);
                                    showToast("Emergency contact already added");
                                } else {
                                // The index picks the slot keys; an index outside 1 to 6 writes
                                // nothing, yet the dialog is still dismissed afterwards.
                                if (contactIndex == 1){
                                    saveContact("autoSave", newContactNumber, "autoName1", newContactName, "autoImage1", "", "invitea","partner1");
                                }else{
                                    if (contactIndex == 2){
                                        saveContact("autoSave1", newContactNumber, "autoName2", newContactName, "autoImage2", "", "inviteb","partner2");
                                    }else{
                                        if (contactIndex == 3){
                                            saveContact("autoSave2", newContactNumber, "autoName3", newContactName, "autoImage3", "", "invitec","partner3");
                                        }else{
                                            if (contactIndex == 4){
                                                saveContact("autoSave3", newContactNumber, "autoName4", newContactName, "autoImage4", "", "invited","partner4");
                                            }else{
                                                if (contactIndex == 5){
                                                    saveContact("autoSave4", newContactNumber, "autoName5", newContactName, "autoImage5", "", "invitee","partner5");
                                                }else{
                                                    if (contactIndex == 6){
                                                        saveContact("autoSave5", newContactNumber, "autoName6", newContactName, "autoImage6", "", "invitef","partner6");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                    dialog.dismiss();
                                }


                            }

                        }

                    }
                }
            }
        });
    }


    /**
     * Reloads the slot numbers, names, images and random ids that the row binding compares
     * against, then rebuilds the chat list: stops the old adapter and row listeners, builds a
     * FirebaseRecyclerAdapter over the user's conversation nodes ordered by 'sentTime', attaches
     * and starts it. Called from onStart and after each saved contact.
     */
    public void updateContactList() {
        Log.i("MessengerPrefs_ FRAG", "updateList");
        currentUserId = numbersPrefs.getString("currentUserID", "");
        listedNumber1 = numbersPrefs.getString("autoSave", "");
        listedNumber2 = numbersPrefs.getString("autoSave1", "");
        listedNumber3 = numbersPrefs.getString("autoSave2", "");
        listedNumber4 = numbersPrefs.getString("autoSave3", "");
        listedNumber5 = numbersPrefs.getString("autoSave4", "");
        listedNumber6 = numbersPrefs.getString("autoSave5", "");

        contactName1 = numbersPrefs.getString("autoName1", "");
        contactName2 = numbersPrefs.getString("autoName2", "");
        contactName3 = numbersPrefs.getString("autoName3", "");
        contactName4 = numbersPrefs.getString("autoName4", "");
        contactName5 = numbersPrefs.getString("autoName5", "");
        contactName6 = numbersPrefs.getString("autoName6", "");

        contactImage1 = numbersPrefs.getString("autoImage1", "");
        contactImage2 = numbersPrefs.getString("autoImage2", "");
        contactImage3 = numbersPrefs.getString("autoImage3", "");
        contactImage4 = numbersPrefs.getString("autoImage4", "");
        contactImage5 = numbersPrefs.getString("autoImage5", "");
        contactImage6 = numbersPrefs.getString("autoImage6", "");

        randomId1 = numbersPrefs.getString("randomID1", "");
        randomId2 = numbersPrefs.getString("randomID2", "");
        randomId3 = numbersPrefs.getString("randomID3", "");
        randomId4 = numbersPrefs.getString("randomID4", "");
        randomId5 = numbersPrefs.getString("randomID5", "");
        randomId6 = numbersPrefs.getString("randomID6", "");
        Log.i("MessengerPrefs_ FRAG", "currentUserID: " + currentUserId);
        // With no signed-in id nothing is stopped or built, and any list already shown keeps
        // running.
        if (currentUserId.equals("")) {
            //  Do nothing
        } else {

            // Stopping first keeps the previous adapter and its tick listeners from writing into
            // rows once the new adapter owns the view.
            stopChatList();
            try {
                // Each child of messagesRef is one conversation, parsed as Messenger_Model and
                // ordered by its 'sentTime' child.
                FirebaseRecyclerOptions<Messenger_Model> options = new FirebaseRecyclerOptions.Builder<Messenger_Model>().setQuery(messagesRef.orderByChild("sentTime"), Messenger_Model.class).build();
                messagesAdapter = new FirebaseRecyclerAdapter<Messenger_Model, MessageViewHolder>(options) {
                    @Override
                    protected void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position, @NonNull Messenger_Model model) {
                        // The conversation's key is the other party's id, a partner uid or a
                        // slot's random id, and every lookup below keys off it.
                        final String usersIDs = getRef(position).getKey();
                        Log.i("MessengerPrefs_ FRAG", "usersIDs: " + usersIDs);
                        currentUserId = numbersPrefs.getString("currentUserID", "");
                        final String[] defaultImage = {"default_image"};
                        // Rows are recycled, so the name, bold weight, picture and tick listeners
                        // left by an earlier conversation are reset before this one is bound.
                        holder.nameText.setText("");
                        holder.nameText.setTypeface(null, Typeface.NORMAL);
                        // Clearing the Glide request keeps a picture still loading for an earlier
                        // conversation from landing in this row.
                        com.bumptech.glide.Glide.with(appContext).clear(holder.profileImage);
                        holder.profileImage.setImageResource(R.drawable.fakeuser);
                        holder.stopTicks();

                        try{
                            if (usersIDs != null) {
                                if (!usersIDs.equals("")) {

                                    // Get saved userImage
                                    String currentImage = messengerPrefs.getString(usersIDs + "_image", "");

                                    // Compare usersIDs to id of contacts and display the corresponding name and image
                                    if (!currentImage.equals("")) {
                                        // dontTransform keeps the loaded image as is; the round
                                        // shape comes from the CircleImageView.
                                        com.bumptech.glide.Glide.with(appContext).load(currentImage)
                                                     .placeholder(R.drawable.fakeuser)
                                                             .dontTransform().into(holder.profileImage);
                                    }


                                    ContactStorage saver = new ContactStorage(appContext);
                                    // The list is reloaded on every bind. Entries whose id part
                                    // equals the row key are matched to a slot by number; for
                                    // entries with another id the row key is matched against the
                                    // six random ids, which covers invited contacts whose entry
                                    // has an empty id.
                                    contactList = saver.getStringList("myEmergencyContacts");
                                    for (int i = 0; i < contactList.size(); i++) {
                                        String activeUserInListNumber, activeUserInListNamePart;
                                        String activeData = contactList.get(i);
                                        // An entry without a comma makes indexOf return −1 and
                                        // substring throw, which ends this bind in the catch at
                                        // the bottom.
                                        activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                        activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                        // This lookup uses numbersPrefs, not messengerPrefs: the
                                        // slot picture is loaded only when numbersPrefs has no
                                        // '<id>_image' or holds 'default'.
                                        String myContacts = numbersPrefs.getString(usersIDs + "_image", "");
                                        Log.i("MessengerPrefs_ FRAG", "usersIDs: " + usersIDs);
                                        Log.i("MessengerPrefs_ FRAG", "olduserID: " + activeUserInListNamePart);

                                        if (usersIDs.equals(activeUserInListNamePart)) {

                                            // Example: entry 'u9,12345', row key 'u9' and
                                            // listedNumber2 '12345' show contactName2 and, when
                                            // allowed, contactImage2.
                                            if (activeUserInListNumber.equals(listedNumber1)) {
                                                holder.nameText.setText(contactName1);

                                                if (myContacts.equals("") || myContacts.equals("default")) {
                                                    com.bumptech.glide.Glide.with(appContext).load(contactImage1)
                                                            .placeholder(R.drawable.fakeuser)
                                                            .dontTransform().into(holder.profileImage);
                                                }
                                            } else {
                                                if (activeUserInListNumber.equals(listedNumber2)) {
                                                    holder.nameText.setText(contactName2);

                                                    if (myContacts.equals("") || myContacts.equals("default")) {

                                                        com.bumptech.glide.Glide.with(appContext).load(contactImage2)
                                                                .placeholder(R.drawable.fakeuser)
                                                                .dontTransform().into(holder.profileImage);

                                                    }
                                                } else {
                                                    if (activeUserInListNumber.equals(listedNumber3)) {
                                                        holder.nameText.setText(contactName3);

                                                        if (myContacts.equals("") || myContacts.equals("default")) {

                                                            com.bumptech.glide.Glide.with(appContext).load(contactImage3)
                                                                    .placeholder(R.drawable.fakeuser)
                                                                    .dontTransform().into(holder.profileImage);
                                                        }
                                                    } else {
                                                        if (activeUserInListNumber.equals(listedNumber4)) {
                                                            holder.nameText.setText(contactName4);

                                                            if (myContacts.equals("") || myContacts.equals("default")) {

                                                                com.bumptech.glide.Glide.with(appContext).load(contactImage4)
                                                                        .placeholder(R.drawable.fakeuser)
                                                                        .dontTransform().into(holder.profileImage);
                                                            }
                                                        } else {
                                                            if (activeUserInListNumber.equals(listedNumber5)) {
                                                                holder.nameText.setText(contactName5);

                                                                if (myContacts.equals("") || myContacts.equals("default")) {

                                                                    com.bumptech.glide.Glide.with(appContext).load(contactImage5)
                                                                            .placeholder(R.drawable.fakeuser)
                                                                            .dontTransform().into(holder.profileImage);
                                                                }
                                                            } else {
                                                                if (activeUserInListNumber.equals(listedNumber6)) {
                                                                    holder.nameText.setText(contactName6);

                                                                    if (myContacts.equals("") || myContacts.equals("default")) {

                                                                        com.bumptech.glide.Glide.with(appContext).load(contactImage6)
                                                                                .placeholder(R.drawable.fakeuser)
                                                                                .dontTransform().into(holder.profileImage);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }else{
                                            // Get user name and display it using the user ids
                                            Log.i("MessengerPrefs_ FRAG", "randomID1: " + randomId1);
                                            Log.i("MessengerPrefs_ FRAG", "randomID2: " + randomId2);
                                            Log.i("MessengerPrefs_ FRAG", "randomID3: " + randomId3);
                                            Log.i("MessengerPrefs_ FRAG", "randomID4: " + randomId4);
                                            Log.i("MessengerPrefs_ FRAG", "randomID5: " + randomId5);
                                            Log.i("MessengerPrefs_ FRAG", "randomID6: " + randomId6);
                                            // Runs once for each list entry whose id differs from
                                            // the row key; every run gives the same answer, so
                                            // repeats only rewrite the same name and picture.
                                            if (usersIDs.equals(randomId1)) {
                                                holder.nameText.setText(contactName1);

                                                if (myContacts.equals("") || myContacts.equals("default")) {

                                                    com.bumptech.glide.Glide.with(appContext).load(contactImage1).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                }
                                            } else {
                                                if (usersIDs.equals(randomId2)) {
                                                    holder.nameText.setText(contactName2);

                                                    if (myContacts.equals("") || myContacts.equals("default")) {

                                                        com.bumptech.glide.Glide.with(appContext).load(contactImage2).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                    }
                                                } else {
                                                    if (usersIDs.equals(randomId3)) {
                                                        holder.nameText.setText(contactName3);

                                                        if (myContacts.equals("") || myContacts.equals("default")) {

                                                            com.bumptech.glide.Glide.with(appContext).load(contactImage3).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                        }
                                                    } else {
                                                        if (usersIDs.equals(randomId4)) {
                                                            holder.nameText.setText(contactName4);

                                                            if (myContacts.equals("") || myContacts.equals("default")) {
                                                                com.bumptech.glide.Glide.with(appContext).load(contactImage4).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                            }
                                                        } else {
                                                            if (usersIDs.equals(randomId5)) {
                                                                holder.nameText.setText(contactName5);

                                                                if (myContacts.equals("") || myContacts.equals("default")) {
                                                                    com.bumptech.glide.Glide.with(appContext).load(contactImage5).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                                }
                                                            } else {

                                                                if (usersIDs.equals(randomId6)) {
                                                                    holder.nameText.setText(contactName6);

                                                                    if (myContacts.equals("") || myContacts.equals("default")) {
                                                                        com.bumptech.glide.Glide.with(appContext).load(contactImage6).placeholder(R.drawable.fakeuser).dontTransform().into(holder.profileImage);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }

                                        }


                                    }


                                    // Display last message
                                    Log.i("MESSENGER_03", "here");
                                    // The unread counter is zeroed before the asynchronous recount
                                    // further down, which adds to the stored value; without the
                                    // reset each bind would count on top of the previous total.
                                    numbersPrefs.edit().putInt("URC_" + usersIDs, 0).commit();
                                    Log.i("MESSENGER__ usersIDs", usersIDs);
                                    // limitToLast(2) on this unordered reference takes the last
                                    // two children by key. Each one rewrites the row, so the later
                                    // of the two decides the tick, the preview and the time.
                                    messagesRef.child(usersIDs).limitToLast(2).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }

                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            String messageText;


                                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                                                try {
                                                    Messages messages = dataSnapshot1.getValue(Messages.class);
                                                    Log.i("MESSENGER__ messages", messages.toString());
                                                    String messageType = messages.getType();
                                                    String lastMessageDay = messages.getTime();
                                                    String dateC = messages.getDate();
                                                    String fromUid = messages.getFrom();
                                                    String toUid = messages.getTouid();
                                                    Log.i("MESSENGER__ messageType", messageType);
                                                    Log.i("MESSENGER__ time", lastMessageDay);
                                                    Log.i("MESSENGER__ dateC", dateC);
                                                    Log.i("MESSENGER__ fromUid", fromUid);
                                                    Log.i("MESSENGER__ toUid", toUid);

                                                    // Ticks apply only to messages this user sent; for a
                                                    // received one the tick area is hidden.
                                                    if (fromUid.equals(currentUserId)) {
                                                        holder.showCheck();
                                                        // Check Tick Msg


                                                        valueListener = new ValueEventListener() {
                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }

                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                // Receiver id and message key come from the message
                                                                // captured when this listener was created, not from
                                                                // the snapshot.
                                                                String personToTextUid = messages.getTouid();
                                                                String msgkey = messages.getMsgkey();

                                                                // The message found in this user's own copy at
                                                                // '<receiver>/<key>' counts as sent; otherwise the
                                                                // msgscl icon is shown.
                                                                if (dataSnapshot.child(personToTextUid).child(msgkey).exists()){
                                                                    Log.i("TICKMSG_0", "SENT");
                                                                    holder.checkIcon.setImageResource(R.drawable.msgsent);

                                                                    // From here the watches stay live: the receiver's
                                                                    // copy of the message sets the received tick, and
                                                                    // the receiver's open time for this user sets the
                                                                    // read tick.
                                                                    holder.watchReceived(FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(personToTextUid), new ValueEventListener() {
                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                        }

                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                            // Received means the key also exists at '<this
                                                                            // user>/<key>' inside the receiver's messages; until
                                                                            // then the sent icon stays.
                                                                            if (dataSnapshot.child(currentUserId).child(msgkey).exists()){
                                                                                Log.i("TICKMSG_0", "RECEIVED");
                                                                                holder.checkIcon.setImageResource(R.drawable.msgrece);
                                                                                holder.watchRead(FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(personToTextUid), new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                        Log.i("TICKMSG_0", "CHECK HERE 1");
                                                                                        if (dataSnapshot.hasChild("MsgOpenTime")){
                                                                                            Log.i("TICKMSG_0", "HAS MsgOpenTime");
                                                                                            if (dataSnapshot.child("MsgOpenTime").hasChild(currentUserId)){
                                                                                                Log.i("TICKMSG_0", "CHECK HERE 1");
                                                                                                String lastMessageOpenTimeMilis = dataSnapshot.child("MsgOpenTime").child(currentUserId).child("timemillis").getValue().toString();
                                                                                                String currentMessageTimeMilis = messages.getSenttime();
                                                                                                Log.i("TICKMSG_2", lastMessageOpenTimeMilis);
                                                                                                Log.i("TICKMSG_2", currentMessageTimeMilis);

                                                                                                // Read when the message's senttime is not later than
                                                                                                // the receiver's last open time for this user.
                                                                                                // Example: senttime 500 and open time 400 keep
                                                                                                // msgrece; senttime 400 and open time 500 show
                                                                                                // msgread. Both strings are parsed as doubles.
                                                                                                if (Double.parseDouble(currentMessageTimeMilis) > Double.parseDouble(lastMessageOpenTimeMilis)){
                                                                                                    Log.i("TICKMSG_2", "NOT READ YET");
                                                                                                    holder.checkIcon.setImageResource(R.drawable.msgrece);
                                                                                                }else{
                                                                                                    Log.i("TICKMSG_2", "READ");
                                                                                                    holder.checkIcon.setImageResource(R.drawable.msgread);
                                                                                                }

                                                                                            }else{
                                                                                                Log.i("TICKMSG_0", "NO ID IN MSGOPENTIME");
                                                                                            }
                                                                                        }else{
                                                                                            Log.i("TICKMSG_0", "NO MsgOpenTime");
                                                                                        }

                                                                                    }
                                                                                });

                                                                            }else{
                                                                                Log.i("TICKMSG_0", "NOT RECEIVED YET");
                                                                            }
                                                                        }
                                                                    });

                                                                }else{
                                                                    Log.i("TICKMSG_0", "NOT SENT YET");
                                                                    holder.checkIcon.setImageResource(R.drawable.msgscl);
                                                                }

                                                            }
                                                        };

                                                        // Reads this user's messages node once; the listener
                                                        // above decides the first tick from that snapshot.
                                                        FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId).addListenerForSingleValueEvent(valueListener);

                                                    } else {
                                                        Log.i("CheckImg_", "Hide image");
                                                        holder.hideCheck();
                                                    }

                                                    // Only text messages show their content; image,
                                                    // video, audio and file show a fixed label, and any
                                                    // other type leaves the preview as it was.
                                                    if (messageType.equals("text")) {
                                                        Log.i("childEventListener12", "text");
                                                        messageText = messages.getMessage();
                                                        lastMessage = messageText;
                                                        Log.i("MESSENGER__ messageText", messageText);
                                                        holder.statusText.setText(messageText);

                                                    } else {

                                                        if (messageType.equals("image")) {
                                                            messageText = "Photo";
                                                            holder.statusText.setText(messageText);
                                                        } else {
                                                            if (messageType.equals("video")) {
                                                                messageText = "Video";
                                                                holder.statusText.setText(messageText);
                                                            } else {
                                                                if (messageType.equals("audio")) {
                                                                    messageText = "Audio";
                                                                    holder.statusText.setText(messageText);
                                                                } else {

                                                                    if (messageType.equals("file")) {
                                                                        messageText = "Download file";
                                                                        holder.statusText.setText(messageText);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }

                                                    Log.i("childEventListener13", "here");
                                                    Calendar calForDate = Calendar.getInstance();
                                                    // Today and the message's 'date' are both taken
                                                    // through 'dd MMM yyyy', so the time of day drops
                                                    // out and the difference is whole days: 0 shows the
                                                    // message's time, 1 'Yesterday', anything else the
                                                    // stored date. Example: a message dated two days
                                                    // back gives 172,800,000 ms / 86,400,000 = 2 and
                                                    // shows its date.
                                                    SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
                                                    String saveCurrentDate = currentDate.format(calForDate.getTime());
                                                    String diff = "";

                                                    SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy");
                                                    Date date1 = null;
                                                    Date date2 = null;
                                                    try {
                                                        date1 = myFormat.parse(saveCurrentDate);
                                                        date2 = myFormat.parse(dateC);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Math.abs makes a date after today count the same
                                                    // as one equally far in the past.
                                                    long difference = Math.abs(date1.getTime() - date2.getTime());
                                                    long differenceDates = difference / (24 * 60 * 60 * 1000);

                                                    diff = Long.toString(differenceDates);
                                                    Log.i("DAYS11", saveCurrentDate);
                                                    Log.i("DAYS22", dateC);
                                                    Log.i("DAYSS", diff);


                                                    Log.i("childEventListener14", diff);
                                                    if (diff.equals("0")) {
                                                        // Display message time
                                                        holder.timeText.setText(lastMessageDay);
                                                    } else {
                                                        if (diff.equals("1")) {
                                                            // Yesterday
                                                            holder.timeText.setText("Yesterday");
                                                        } else {
                                                            // Display date
                                                            holder.timeText.setText(dateC);
                                                        }
                                                    }
                                                    Log.i("childEventListener15", "here");
                                                } catch (Exception e) {
                                                    Log.i("MESSENGER__ messages", e.toString());
                                                }

                                            }

                                        }
                                    });

                                    // Display unread message count
                                    if (currentUserId != null && ! currentUserId.equals("")){
                                        // The unread badge compares each message's 'senttime' in
                                        // this conversation with this user's last open time stored
                                        // under 'MsgOpenTime/<row key>/timemillis'; without that
                                        // time the badge is left as it is.
                                        userDatabaseRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }

                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.hasChild("MsgOpenTime")){
                                                    if (dataSnapshot.child("MsgOpenTime").hasChild(usersIDs)){

                                                        if (dataSnapshot.child("MsgOpenTime").child(usersIDs).hasChild("timemillis")){
                                                            String openTime = dataSnapshot.child("MsgOpenTime").child(usersIDs).child("timemillis").getValue().toString();

                                                            messagesRef.child(usersIDs).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }

                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                    // msgCount is reloaded from the preference on each
                                                                    // message and saved when raised, so it accumulates
                                                                    // across the loop while the badge is redrawn after
                                                                    // every message. Example: open time 1000 and
                                                                    // senttimes 900, 1100 and 1200 give counts 0, 1 and
                                                                    // 2, so the badge ends on 2.
                                                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                                                        int msgCount=0;
                                                                        Log.i("MSGOPEN_IDs", "EXIST " + dataSnapshot1.getKey().toString());
                                                                        msgCount = numbersPrefs.getInt("URC_" + usersIDs, 0);
                                                                        // check time > timemillis, if yes increase count
                                                                        if (dataSnapshot1.hasChild("senttime")){
                                                                            String messageTimeMillis = dataSnapshot1.child("senttime").getValue().toString();
                                                                            if (Double.parseDouble(messageTimeMillis) > Double.parseDouble(openTime)){
                                                                                msgCount = msgCount + 1;
                                                                                numbersPrefs.edit().putInt("URC_" + usersIDs, msgCount).commit();
                                                                                Log.i("UNREAD_96", "Count here: " + String.valueOf(msgCount));
                                                                            }
                                                                        }

                                                                        Log.i("UNREAD_96", "Unread Msg: " + String.valueOf(msgCount));

                                                                        if (msgCount < 1) {
                                                                            Log.i("UNREAD_96", "Unread Msg show: " + String.valueOf(msgCount));

                                                                            holder.unreadIcon.setVisibility(View.INVISIBLE);
                                                                            holder.unreadCount.setVisibility(View.INVISIBLE);
                                                                            holder.timeText.setTextColor(Color.parseColor("#3c4043"));
                                                                            numbersPrefs.edit().putString("UR" + usersIDs, "yes").commit();
                                                                        } else {
                                                                            // Counts 1 to 9 are shown as the number, 10 and more
                                                                            // as '9+'. 'UR<id>' records 'yes' when nothing is
                                                                            // unread and 'no' otherwise.
                                                                            if (msgCount < 10) {
                                                                                Log.i("UNREAD_96", "Unread Msg show: " + String.valueOf(msgCount));

                                                                                holder.unreadIcon.setVisibility(View.VISIBLE);
                                                                                holder.unreadCount.setVisibility(View.VISIBLE);
                                                                                holder.nameText.setTypeface(null, Typeface.BOLD);
                                                                                holder.timeText.setTextColor(Color.parseColor("#00a11f"));
                                                                                holder.unreadCount.setText(String.valueOf(msgCount));
                                                                                numbersPrefs.edit().putString("UR" + usersIDs, "no").commit();
                                                                            } else {
                                                                                Log.i("UNREAD_96", "Unread Msg show: " + String.valueOf(msgCount));

                                                                                holder.unreadIcon.setVisibility(View.VISIBLE);
                                                                                holder.unreadCount.setVisibility(View.VISIBLE);
                                                                                holder.nameText.setTypeface(null, Typeface.BOLD);
                                                                                holder.timeText.setTextColor(Color.parseColor("#00a11f"));
                                                                                holder.unreadCount.setText("9+");

                                                                                numbersPrefs.edit().putString("UR" + usersIDs, "no").commit();
                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                            });
                                                        }

                                                    }else{
                                                        Log.i("MSGOPEN_0", "NOT EXIST " + usersIDs);
                                                    }
                                                }else{
                                                    Log.i("MSGOPEN_0", "NOT EXIST 0");
                                                }

                                            }
                                        });

                                    }


                                    // Opening a chat zeroes the unread counter and passes the row
                                    // key, the name currently shown (empty when no slot matched)
                                    // and the fixed 'default_image' marker.
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            vibrateShort();
                                            String receiverUserName = holder.nameText.getText().toString();
                                            Intent chatIntent = new Intent(Messenger_Activity.this, ChatActivity.class);
                                            Log.i("MESSAGESPAGE_NAME_", usersIDs);
                                            numbersPrefs.edit().putInt("URC_" + usersIDs, 0).commit();
                                            chatIntent.putExtra("visit_user_id", usersIDs);
                                            chatIntent.putExtra("visit_user_name", receiverUserName);
                                            chatIntent.putExtra("visit_image", defaultImage[0]);
                                            startActivity(chatIntent);

                                        }
                                    });



                                    // A confirmed long press removes this conversation's whole
                                    // node under the user's messages; the adapter, still
                                    // listening, then drops the row on its own.
                                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            vibrateLong();
                                            final Dialog dialog = new Dialog(appContext);
                                            try {
                                                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                                                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                                            } catch (Exception e) {

                                            }
                                            dialog.setContentView(R.layout.dialogdeleteec);
                                            try {
                                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            } catch (Exception e) {

                                            }
                                            dialog.setCancelable(true);
                                            dialog.show();
                                            final TextView titleTV, nameTV;
                                            Button deleteBtn = dialog.findViewById(R.id.deleteBtn);
                                            titleTV = dialog.findViewById(R.id.dialogTitle);
                                            nameTV = dialog.findViewById(R.id.dialogName);
                                            titleTV.setText("Delete Chat");
                                            nameTV.setText("Are you sure you want this delete chat?");

                                            deleteBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // delete  chat in database
                                                    FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId).child(usersIDs).removeValue();
                                                    dialog.dismiss();
                                                }
                                            });

                                            return true;
                                        }
                                    });
                                }
                            }
                        }catch (Exception e){
                            // A failure anywhere in the binding is written as text to the
                            // 'SAPP_Exceptions' log node, under the user's id when one is stored;
                            // a failure of that write is ignored.
                            try {
                                currentUserId = numbersPrefs.getString("currentUserID", "");
                                if (currentUserId != null && ! currentUserId.equals("")){
                                    rootRef.child("SAPP_Exceptions").child(currentUserId).child("MessengerActivity-updateList").setValue(e.toString());
                                }else{
                                    rootRef.child("SAPP_Exceptions").child("MessengerActivity-updateList").setValue(e.toString());
                                }
                            }catch (Exception e2){

                            }
                        }

                    }

                    @NonNull
                    @Override
                    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        // Every holder is also kept in chatHolders so stopChatList can detach its
                        // tick listeners, including holders currently off screen.
                        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_display_layout_messages, viewGroup, false);
                        MessageViewHolder holder = new MessageViewHolder(view);
                        chatHolders.add(holder);
                        return holder;
                    }
                };
            }catch (Exception e){
                // If building the adapter fails, the error text goes to the log node as in the
                // binding, and messagesAdapter keeps its earlier value for the steps below.
                try {
                    currentUserId = numbersPrefs.getString("currentUserID", "");
                    if (currentUserId != null && ! currentUserId.equals("")){
                        rootRef.child("SAPP_Exceptions").child(currentUserId).child("messenger-updatelist-z").setValue(e.toString());
                    }else{
                        rootRef.child("SAPP_Exceptions").child("messenger-updatelist-z").setValue(e.toString());
                    }
                }catch (Exception e2){

                }
            }

            recyclerView.setAdapter(messagesAdapter);

            // startListening starts the query; notifyDataSetChanged redraws with whatever rows the
            // adapter holds at this point.
            messagesAdapter.startListening();
            messagesAdapter.notifyDataSetChanged();


            // Read right after starting, so the count covers only rows already loaded; the
            // observer below updates the panels as rows arrive. These empty-list checks are the
            // only places that hide the spinner started in initViews.
            if (messagesAdapter.getItemCount() < 1) {
                stopLoading();
                noChatLayout.setVisibility(View.VISIBLE);
                addContactLayout.setVisibility(View.INVISIBLE);
            }

            // Runs on insertions only; once rows exist it hides the no-chat panel and shows the
            // add-contact bar.
            messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {

                    if (messagesAdapter.getItemCount() < 1) {
                        stopLoading();
                        noChatLayout.setVisibility(View.VISIBLE);
                        addContactLayout.setVisibility(View.INVISIBLE);
                    } else {
                        noChatLayout.setVisibility(View.INVISIBLE);
                        addContactLayout.setVisibility(View.VISIBLE);
                    }

                }

            });


        }


    }



    /**
     * Stops the list's adapter and the tick listeners of its rows; updateContactList builds and
     * starts a new list.
     */
    public void stopChatList() {
        if (messagesAdapter != null) {
            messagesAdapter.stopListening();
        }
        for (MessageViewHolder holder : chatHolders) {
            holder.stopTicks();
        }
        // Clearing lets the dropped holders go; the next adapter registers its own holders as it
        // creates them.
        chatHolders.clear();
    }

    /**
     * Pairs with onStop: the list and its tick listeners are rebuilt on each start and torn down
     * on each stop, so they only run while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Update contact view
        updateContactList();


    }

    /**
     * Marks the user offline, then detaches the adapter, the row listeners and the two shared
     * listeners; an exception skips the remaining steps without notice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            updateUserState("offline");
            // onStart builds and starts the list again.
            stopChatList();
            // childListener and valueListener are shared fields holding at most one listener each,
            // so only the latest registration of each is removed here.
            if (messagesRef != null && childListener != null) {
                messagesRef.removeEventListener(childListener);
                Log.i("RemoveListener_1", "listenerCheck");
            }
            if (messagesRef != null && valueListener != null) {
                messagesRef.removeEventListener(valueListener);
                Log.i("RemoveListener_1", "listenerCheck");
            }
            currentUserId = numbersPrefs.getString("currentUserID", "");
        } catch (Exception e) {

        }
    }

    /**
     * Writes a last-seen record under the user's 'userState': 12-hour time, day and month, a full
     * timestamp, 'MM/dd/yy' date, 24-hour time and the given state. updateChildren keeps any other
     * keys there. It runs on the background executor, and with no stored id nothing is written.
     */
    public void updateUserState(final String state) {
        try {
            currentUserId = numbersPrefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        Calendar calWhen = Calendar.getInstance();
                        String timeOfDay = new SimpleDateFormat("hh:mm a").format(calWhen.getTime());
                        String dateOfDay = new SimpleDateFormat("dd MMM").format(calWhen.getTime());
                        String dateAndTime = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss").format(calWhen.getTime());
                        String saveDate = new SimpleDateFormat("MM/dd/yy").format(calWhen.getTime());
                        String saveTime = new SimpleDateFormat("HH:mm").format(calWhen.getTime());

                        HashMap<String, Object> stateMap = new HashMap<>();
                        stateMap.put("lastseentime", timeOfDay);
                        stateMap.put("lastseendate", dateOfDay);
                        stateMap.put("dateandtime", dateAndTime);
                        stateMap.put("time", saveTime);
                        stateMap.put("date", saveDate);
                        stateMap.put("state", state);

                        // The id is read again inside the task, so the write goes to whoever is
                        // stored when the task runs.
                        currentUserId = numbersPrefs.getString("currentUserID", "");
                        rootRef.child("EAPPUserDatabase").child(currentUserId).child("userState").updateChildren(stateMap);
                    }
                });
            }
        } catch (Exception e) {

        }
    }



    //  message viewHolder class here
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView statusText;
        TextView nameText;
        ImageView unreadIcon, checkIcon;
        TextView unreadCount;
        TextView timeText;
        LinearLayout checkLayout;

        /**
         * Binds the row views of 'user_display_layout_messages'; checkLayout wraps the tick icon
         * so the tick can be hidden together with its space.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.users_profile_image);
            statusText = itemView.findViewById(R.id.user_status);
            nameText = itemView.findViewById(R.id.user_profile_name);
            unreadIcon = itemView.findViewById(R.id.unreadImg);
            unreadCount = itemView.findViewById(R.id.unreadCountTxt);
            timeText = itemView.findViewById(R.id.user_time);
            checkIcon = itemView.findViewById(R.id.checkImg);
            checkLayout = itemView.findViewById(R.id.checkImgLay);
            LinearLayout displayLinearLayout = itemView.findViewById(R.id.users_display_linear_layout);
        }

        /**
         * GONE also gives up the tick's space in the row, unlike INVISIBLE.
         */
        private void hideCheck() {
            checkLayout.setVisibility(View.GONE);
        }

        private void showCheck() {
            checkLayout.setVisibility(View.VISIBLE);
        }

        // The tick of the row's last sent message follows the receiver's copy of it and the
        // receiver's open times; each listener replaces the one before it, and a new bind or
        // stopChatList removes them.
        DatabaseReference receivedRef, readRef;
        ValueEventListener receivedListener, readListener;

        /**
         * stopTicks runs first, so a new received watch also drops the read watch that hung off
         * the previous one.
         */
        private void watchReceived(DatabaseReference ref, ValueEventListener listener) {
            stopTicks();
            receivedRef = ref;
            receivedListener = ref.addValueEventListener(listener);
        }

        /**
         * Replaces only the read watch and leaves the received watch that triggered it; each
         * received update therefore swaps in a fresh read listener.
         */
        private void watchRead(DatabaseReference ref, ValueEventListener listener) {
            if (readListener != null) {
                readRef.removeEventListener(readListener);
            }
            readRef = ref;
            readListener = ref.addValueEventListener(listener);
        }

        private void stopTicks() {
            if (receivedListener != null) {
                receivedRef.removeEventListener(receivedListener);
                receivedListener = null;
            }
            if (readListener != null) {
                readRef.removeEventListener(readListener);
                readListener = null;
            }
        }
    }

    /**
     * True when the mobile or the Wi-Fi network reports CONNECTED. When mobile is connected the
     * Wi-Fi lookup is skipped; any exception, such as a missing Wi-Fi entry, makes it return
     * false.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            connected = nInfo != null && nInfo.getState() == NetworkInfo.State.CONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {

        }
        return connected;
    }

    /**
     * Invites a newly saved contact on a background task. Online it makes an 8-character random
     * id, records it for the slot and, if the invite is still unsent, creates a user record and
     * partner node for that id, builds a short link carrying the user and random ids, posts the
     * link as a chat message and texts it. Offline it only texts a plain greeting when the invite
     * is unsent.
     */
    public void sendSmsInvite(final String contactPref,final String contactNamePref,final String invitePref,final String currentPartner) {
        try{
            AsyncTask.execute(new Runnable() {
                public void run() {

                    // contactPref is the slot's number key; saveContact committed the number there
                    // before starting this task.
                    String myContact = numbersPrefs.getString(contactPref, "");

                    // A missing invite flag counts as not yet sent.
                    Boolean inviteNotSent = Activity_OneViewHome.getBooleanPref(getApplicationContext(), invitePref, Boolean.TRUE);

                    if (isNetworkConnected()){
                        // Drawn from the 63-symbol alphabet; it serves as the slot's random id,
                        // the key of the new user record and the receiver of the link message.
                        String randomMsgID = randomString(8);

                        // Get name
                        String contactName = numbersPrefs.getString(contactNamePref, "");


                        if (!myContact.equals("")) {

                            // Stored whenever the device is online and the slot has a number, even
                            // if the invite was already sent, so each call gives the slot a new
                            // random id.
                            saveRandomId(randomMsgID,myContact);

                            if (inviteNotSent) {

                                // Create receiver account on firebase
                                createRecipientUser(contactName, randomMsgID);


                                savePartnerContact(currentPartner,myContact,randomMsgID,contactName);


                                // The link's query value is the user id followed straight by the
                                // 8-character random id, with no separator between them.
                                linkUrl = "https://safetyapp.example/?firstmsg=" + currentUserId + randomMsgID;

                                com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                linkBuilder.setLink(Uri.parse(linkUrl));
                                linkBuilder.setDomainUriPrefix("https://safetyapp.example");
                                com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                androidParams.setMinimumVersion(100143);
                                linkBuilder.setAndroidParameters(androidParams.build());
                                com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                iosParams.setAppStoreId("YOUR_APP_STORE_ID");
                                iosParams.setMinimumVersion("3.4");
                                linkBuilder.setIosParameters(iosParams.build());
                                // Only success is handled, and the invite flag is cleared inside
                                // it, so an invite counts as sent only once a short link exists.
                                linkBuilder.buildShortDynamicLink().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                            @Override
                                            public void onSuccess(com.google.firebase.dynamiclinks.ShortDynamicLink shortLink) {
                                                dynamicLinkUri = shortLink.getShortLink();
                                                Log.i("DynamicLinkUri_", dynamicLinkUri.toString());

                                                    yourName = numbersPrefs.getString("yourName", "");
                                                    linkString = dynamicLinkUri.toString();
                                                    smsBody = "Press the link to become my emergency contact on Safety App: " + linkString;
                                                    // The chat copy goes out before the sender prefix is
                                                    // added, so only the SMS carries 'name: '.
                                                    sendLinkMessage(currentUserId, randomMsgID, smsBody);
                                                    Log.i("ESMS_1", smsBody);

                                                    // The flag is cleared before the SMS attempt, so a
                                                    // failed send is not retried by a later call.
                                                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, false);
                                                try{
                                                    yourName = numbersPrefs.getString("yourName", "");

                                                    String namePrefix = "";
                                                    if (!yourName.equals("")){
                                                        namePrefix = yourName + ": ";
                                                    }
                                                    // Example: yourName 'A' gives 'A: Press the link…';
                                                    // with no stored name the text is sent unprefixed.
                                                    smsBody = namePrefix + smsBody;
                                                    SmsManager.getDefault().sendTextMessage(myContact, null, smsBody, null, null);

                                                    Log.i("ESMS_1_send", smsBody);

                                                    ContentValues values = new ContentValues();
                                                    values.put("address", myContact);
                                                    values.put("body", smsBody);
                                                    // The text is also written into the SMS provider's
                                                    // sent box; any failure while sending or filing is
                                                    // swallowed.
                                                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                                }catch (Exception e){

                                                }

                                            }
                                        });

                            }

                        }

                    }else{

                        // Offline path: no id, link or database write. A plain greeting goes out
                        // by SMS only while the invite is unsent, and the flag is cleared before
                        // sending.
                        smsBody = "Hi, I added you as my friend in Safety App\n";
                        if (inviteNotSent) {
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, false);
                            try {
                                yourName = numbersPrefs.getString("yourName", "");
                                namePrefix = "";
                                if (!yourName.equals("")){
                                    namePrefix = yourName + ": ";
                                }

                                smsBody = namePrefix + smsBody;

                                //Send sms message
                                SmsManager.getDefault().sendTextMessage(myContact, null, smsBody, null, null);

                                Log.i("Message: ", smsBody);

                                ContentValues values = new ContentValues();
                                values.put("address", myContact);
                                values.put("body", smsBody);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            });

        }catch (Exception e){

        }


    }

    /**
     * Queues a task that stores alertType, calls sendLocationAlert, which queues its own task, and
     * then sets 'isEmergency' to true; the flag is therefore set once the alert is queued, not
     * once it has been sent.
     */
    public void triggerSosAlert(final String alertNature) {
        try{
            AsyncTask.execute(new Runnable() {
                public void run() {
                    Log.i("SOSLINK__I", "Entered Function");
                    alertType = alertNature;
                    sendLocationAlert(alertType);

                    // Set isEmergency true
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);


                }
            });

        }catch (Exception e){

        }


    }

    /**
     * Builds the alert text around a location link and sends it to all six slots by chat and SMS.
     * Online it opens a new AlertTrack session in the database and links to it; offline it links
     * to the last cached coordinates. Nothing is sent without a signed-in id.
     */
    public void sendLocationAlert(final String alertNature) {
        try{
            currentUserId = numbersPrefs.getString("currentUserID", "");
            if (currentUserId != null && ! currentUserId.equals("")){
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        alertType = alertNature;
                        try {

                            emergencyNumber1 = numbersPrefs.getString("autoSave", "");
                            emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
                            emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
                            emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
                            emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
                            emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

                            if (ContextCompat.checkSelfPermission(Messenger_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ContextCompat.checkSelfPermission(Messenger_Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }

                            // A NullPointerException in the synchronous part of either branch
                            // falls to the catch below, which sends each slot an SMS with the bare
                            // alert text and no link.
                            try {
                                boolean isInternetAvailable = isNetworkConnected();
                                if (isInternetAvailable) {
                                    numbersPrefs.getString("yourName", "");

                                    // track ID
                                    currentUserId = numbersPrefs.getString("currentUserID", "");
                                    // A new 5-character session id per alert; the link carries the
                                    // user id followed by it, so every alert gets a different link
                                    // value.
                                    String trackIdRand = randomString(5);


                                    // Save alert track in db
                                    HashMap alertMap = new HashMap();
                                    alertMap.put("uid", currentUserId);
                                    alertMap.put("sessionID", trackIdRand);
                                    alertMap.put("alertStatus", "On");
                                    alertMap.put("alertType", alertType);

                                    // updateChildren leaves other AlertTrack keys in place;
                                    // setAlertStatus later changes only alertStatus.
                                    userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(alertMap);

                                    // Clear map
                                    clearMap(alertMap);


                                    linkUrl = "https://safetyapp.example/?alerttrack=" +
                                            currentUserId + trackIdRand;

                                    com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                    linkBuilder.setLink(Uri.parse(linkUrl));
                                    linkBuilder.setDomainUriPrefix("https://safetyapp.example");
                                    com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                    androidParams.setMinimumVersion(100143);
                                    linkBuilder.setAndroidParameters(androidParams.build());
                                    com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                    iosParams.setAppStoreId("YOUR_APP_STORE_ID");
                                    iosParams.setMinimumVersion("3.4");
                                    linkBuilder.setIosParameters(iosParams.build());
                                    // With the short link, or the long link if shortening fails
                                    linkBuilder.buildShortDynamicLink().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                                @Override
                                                public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                                    dynamicLinkUri = task.isSuccessful() ? task.getResult().getShortLink() : linkBuilder.buildDynamicLink().getUri();
                                                    Log.i("DLUri_Tx", dynamicLinkUri.toString());

                                                    linkString = dynamicLinkUri.toString();
                                                    // Example: alertType 'Help!' and yourName 'A' give
                                                    // 'A: Help! Location: ' followed by the link.
                                                    String message = alertType + " Location: " + linkString;
                                                    String senderName = numbersPrefs.getString("yourName", "");
                                                    String namePrefix = "";
                                                    if (!senderName.equals("")){
                                                        namePrefix = senderName + ": ";
                                                    }

                                                    String fullMessage = namePrefix + message;

                                                    // Each slot is tried through both channels; an empty
                                                    // slot matches no list entry, so only its SMS
                                                    // attempt runs for it.
                                                    sendToPartner(emergencyNumber1, fullMessage, "partner1","text");
                                                    sendToPartner(emergencyNumber2, fullMessage, "partner2","text");
                                                    sendToPartner(emergencyNumber3, fullMessage, "partner3","text");
                                                    sendToPartner(emergencyNumber4, fullMessage, "partner4","text");
                                                    sendToPartner(emergencyNumber5, fullMessage, "partner5","text");
                                                    sendToPartner(emergencyNumber6, fullMessage, "partner6","text");


                                                    // Send SMS
                                                    sendSmsMessage(emergencyNumber1,fullMessage);
                                                    sendSmsMessage(emergencyNumber2,fullMessage);
                                                    sendSmsMessage(emergencyNumber3,fullMessage);
                                                    sendSmsMessage(emergencyNumber4,fullMessage);
                                                    sendSmsMessage(emergencyNumber5,fullMessage);
                                                    sendSmsMessage(emergencyNumber6,fullMessage);


                                                }
                                            });
                                } else {
                                    Log.i("SOSLINK__I", "No Internet");
                                    // The cached coordinates are stored strings joined with a
                                    // comma; empty preferences leave just the comma in the link.
                                    String mylat = numbersPrefs.getString("mylat", "");
                                    String mylng = numbersPrefs.getString("mylng", "");
                                    linkUrl = "https://safetyapp.example/?soslink=" + mylat + "," + mylng;

                                    com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                    linkBuilder.setLink(Uri.parse(linkUrl));
                                    linkBuilder.setDomainUriPrefix("https://safetyapp.example");
                                    com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                    androidParams.setMinimumVersion(100143);
                                    linkBuilder.setAndroidParameters(androidParams.build());
                                    com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                    iosParams.setAppStoreId("YOUR_APP_STORE_ID");
                                    iosParams.setMinimumVersion("3.4");
                                    linkBuilder.setIosParameters(iosParams.build());

                                    // Long link, built locally without a network call
                                    String longLink = linkBuilder.buildDynamicLink().getUri().toString();
                                    // The offline wording differs from the online one: 'Tap the
                                    // link to see my location' instead of 'Location:'.
                                    String message = alertType + " Tap the link to see my location " + longLink;

                                    String senderName = numbersPrefs.getString("yourName", "");
                                    String namePrefix = "";
                                    if (!senderName.equals("")){
                                        namePrefix = senderName + ": ";
                                    }

                                    String fullMessage = namePrefix + message;

                                    sendToPartner(emergencyNumber1, fullMessage, "partner1","text");
                                    sendToPartner(emergencyNumber2, fullMessage, "partner2","text");
                                    sendToPartner(emergencyNumber3, fullMessage, "partner3","text");
                                    sendToPartner(emergencyNumber4, fullMessage, "partner4","text");
                                    sendToPartner(emergencyNumber5, fullMessage, "partner5","text");
                                    sendToPartner(emergencyNumber6, fullMessage, "partner6","text");


                                    // Send SMS
                                    sendSmsMessage(emergencyNumber1,fullMessage);
                                    sendSmsMessage(emergencyNumber2,fullMessage);
                                    sendSmsMessage(emergencyNumber3,fullMessage);
                                    sendSmsMessage(emergencyNumber4,fullMessage);
                                    sendSmsMessage(emergencyNumber5,fullMessage);
                                    sendSmsMessage(emergencyNumber6,fullMessage);
                                }
                            } catch (NullPointerException e) {

                                // Send SMS
                                sendSmsMessage(emergencyNumber1,alertType);
                                sendSmsMessage(emergencyNumber2,alertType);
                                sendSmsMessage(emergencyNumber3,alertType);
                                sendSmsMessage(emergencyNumber4,alertType);
                                sendSmsMessage(emergencyNumber5,alertType);
                                sendSmsMessage(emergencyNumber6,alertType);

                            }
                        } catch (NullPointerException e) {

                        }



                    }
                });
            }

        }catch (Exception e){

        }


    }

    /**
     * Writes the slot's partner node (number, random id, name, uid) with updateChildren and, once
     * the write completes, successfully or not, runs checkRemovedContacts. When 'ECSetup' is
     * 'true' the pending 'ECSetupUID' becomes the uid and both preferences are reset; otherwise
     * the uid is empty.
     */
    public void savePartnerContact(final String contactSlot, final String contactNumber3, final String randomIDPref, final String contactName3 ) {
        try{
            currentUserId = numbersPrefs.getString("currentUserID", "");
            if (currentUserId != null && ! currentUserId.equals("")){
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        String ECSetup = numbersPrefs.getString("ECSetup", "false");
                        String ECSetupUID = numbersPrefs.getString("ECSetupUID", "");
                        if (ECSetup.equals("true")){
                            numbersPrefs.edit().putString("ECSetup", "false").commit();
                            numbersPrefs.edit().putString("ECSetupUID", "").commit();
                            Map savContact3 = new HashMap();
                            savContact3.put("number", contactNumber3);
                            savContact3.put("randomid",randomIDPref);
                            savContact3.put("name",contactName3);
                            savContact3.put("uid",ECSetupUID);
                            rootRef.child("EAPPUserDatabase").child(currentUserId).child(contactSlot).updateChildren(savContact3)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                            checkRemovedContacts();
                                        }
                                    });
                        }else{

                            Map savContact3 = new HashMap();
                            savContact3.put("number", contactNumber3);
                            savContact3.put("randomid",randomIDPref);
                            savContact3.put("name",contactName3);
                            savContact3.put("uid","");
                            rootRef.child("EAPPUserDatabase").child(currentUserId).child(contactSlot).updateChildren(savContact3)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                            checkRemovedContacts();
                                        }
                                    });

                        }


                    }
                });
            }

        }catch (Exception e){
            try {
                currentUserId = numbersPrefs.getString("currentUserID", "");
                if (currentUserId != null && ! currentUserId.equals("")){
                    rootRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager").setValue(e.toString());
                }else{
                    rootRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                }
            }catch (Exception e2){

            }

        }


    }


    /**
     * Re-syncs slots with the user's node. It queues the duplicate watchers, reloads numbers and
     * names, and then on one read copies each partner's random id into its 'randomID' preference
     * and clears every slot whose partner node carries 'removedcontact': its node, its three
     * preferences and its contact-list entries. A dialog then names the cleared contacts.
     */
    public void checkRemovedContacts() {
        refreshContactWatchers();
        Log.i("CICIR_0", "checkIfContactIsRemoved");


            removedName = "";
            contactRemovedFlag = "";
            // Numbers and names are read before any slot is cleared, so the list cleanup and the
            // dialog text still see the removed contact's old values.
            emergencyNumber1 = numbersPrefs.getString("autoSave", "");
            emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
            emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
            emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
            emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
            emergencyNumber6 = numbersPrefs.getString("autoSave5", "");
            contactName1 = numbersPrefs.getString("autoName1", "");
            contactName2 = numbersPrefs.getString("autoName2", "");
            contactName3 = numbersPrefs.getString("autoName3", "");
            contactName4 = numbersPrefs.getString("autoName4", "");
            contactName5 = numbersPrefs.getString("autoName5", "");
            contactName6 = numbersPrefs.getString("autoName6", "");

            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild("partner1")) {
                        // These copies are the chat ids sendToPartner and the list binding use for
                        // contacts whose list entry has no uid.
                        String myRandomId1 = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID1", myRandomId1).commit();


                        Log.i("CICIR_01", "checkIfContactIsRemoved hasChild partner1");
                        if (dataSnapshot.child("partner1").hasChild("removedcontact")) {

                            Log.i("CICIR_01", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            // Later removed slots are appended, so the dialog names them all.
                            removedName = contactName1;
                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
                            numbersPrefs.edit().putString("autoSave", "").commit();
                            numbersPrefs.edit().putString("autoImage1", "").commit();
                            numbersPrefs.edit().putString("autoName1", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            // Uses the contactList field as it stands; i-- after a removal keeps
                            // the entry that moved into the freed index from being skipped, and
                            // the list is saved after every removal.
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber1)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }

                        }
                    }

                    if (dataSnapshot.hasChild("partner2")) {
                        String myRandomId2 = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID2", myRandomId2).commit();

                        Log.i("CICIR_02", "checkIfContactIsRemoved hasChild partner2");
                        if (dataSnapshot.child("partner2").hasChild("removedcontact")) {


                            Log.i("CICIR_02", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            // Names build up as a list: the first cleared slot starts it and later
                            // ones add ', ' and their name, while a list started after slot 1 gets
                            // a leading space. Example: slots 2 and 5 cleared with names A and B
                            // give ' A, B'.
                            removedName += (removedName.equals("") ? " " : ", ") + contactName2;
                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
                            numbersPrefs.edit().putString("autoSave1", "").commit();
                            numbersPrefs.edit().putString("autoImage2", "").commit();
                            numbersPrefs.edit().putString("autoName2", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber2)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }

                        }
                    }

                    if (dataSnapshot.hasChild("partner3")) {
                        String myRandomId3 = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID3", myRandomId3).commit();

                        Log.i("CICIR_03", "checkIfContactIsRemoved hasChild partner3");
                        if (dataSnapshot.child("partner3").hasChild("removedcontact")) {


                            Log.i("CICIR_03", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            removedName += (removedName.equals("") ? " " : ", ") + contactName3;
                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
                            numbersPrefs.edit().putString("autoSave2", "").commit();
                            numbersPrefs.edit().putString("autoImage3", "").commit();
                            numbersPrefs.edit().putString("autoName3", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber3)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }

                        }

                    }

                    if (dataSnapshot.hasChild("partner4")) {
                        String myRandomId4 = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID4", myRandomId4).commit();

                        Log.i("CICIR_04", "checkIfContactIsRemoved hasChild partner4");
                        if (dataSnapshot.child("partner4").hasChild("removedcontact")) {


                            Log.i("CICIR_04", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            removedName += (removedName.equals("") ? " " : ", ") + contactName4;

                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
                            numbersPrefs.edit().putString("autoSave3", "").commit();
                            numbersPrefs.edit().putString("autoImage4", "").commit();
                            numbersPrefs.edit().putString("autoName4", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber4)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }

                        }

                    }

                    if (dataSnapshot.hasChild("partner5")) {
                        String myRandomId5 = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID5", myRandomId5).commit();

                        Log.i("CICIR_05", "checkIfContactIsRemoved hasChild partner5");
                        if (dataSnapshot.child("partner5").hasChild("removedcontact")) {


                            Log.i("CICIR_05", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            removedName += (removedName.equals("") ? " " : ", ") + contactName5;

                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
                            numbersPrefs.edit().putString("autoSave4", "").commit();
                            numbersPrefs.edit().putString("autoImage5", "").commit();
                            numbersPrefs.edit().putString("autoName5", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber5)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }

                        }

                    }

                    if (dataSnapshot.hasChild("partner6")) {
                        String myRandomId6 = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                        numbersPrefs.edit().putString("randomID6", myRandomId6).commit();

                        Log.i("CICIR_06", "checkIfContactIsRemoved hasChild partner6");
                        if (dataSnapshot.child("partner6").hasChild("removedcontact")) {


                            Log.i("CICIR_06", "checkIfContactIsRemoved partner1 removedcontact");
                            contactRemovedFlag = "true";
                            removedName += (removedName.equals("") ? " " : ", ") + contactName6;

                            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
                            numbersPrefs.edit().putString("autoSave5", "").commit();
                            numbersPrefs.edit().putString("autoImage6", "").commit();
                            numbersPrefs.edit().putString("autoName6", "").commit();

                            ContactStorage saver = new ContactStorage(Messenger_Activity.this);
                            for (int i = 0; i < contactList.size(); i++) {
                                String activeUserInListNumber, activeUserInListNamePart;
                                String activeData = contactList.get(i);
                                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                                if (activeUserInListNumber.equals(emergencyNumber6)) {
                                    contactList.remove(i);
                                    i--;
                                    saver.putStringList("myEmergencyContacts", contactList);
                                }

                            }


                        }

                    }

                    Log.i("CICIR_00", "checkIfContactIsRemoved hasRemovedContact: " + contactRemovedFlag);
                    // The dialog appears only when at least one slot was cleared on this read, and
                    // its body lists the collected names.
                    if (contactRemovedFlag.equals("true")) {
                        final Dialog dialog = new Dialog(Messenger_Activity.this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);
                        dialog.show();
                        TextView titleTV = (TextView) dialog.findViewById(R.id.dialogTitle);
                        TextView bodyTV = (TextView) dialog.findViewById(R.id.bodyTxt);
                        Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);
                        allowBtn.setVisibility(View.GONE);

                        titleTV.setText("Emergency Contact Removed");
                        bodyTV.setText(removedName + " have removed you as emergency contact");

                        // Once the dialog closes, an empty slot set leads straight to the
                        // first-contact prompt.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                 // Check empty contacts
                                    if (hasNoContacts()) {
                                    showAddFirstContactPrompt();
                                    }

                            }
                        });



                    }


                }

            });

    }

    /**
     * Finds a chat id for a slot number through the contact list. Each entry with that number
     * pushes the text to its id part; an empty id part falls back to the random id of the slot
     * holding the number, and when no slot holds it, the node named by contactSlot is read and its
     * random id used if its number matches. One push is sent per matching entry; a number without
     * a list entry gets none.
     */
    public void sendToPartner(final String myContactNumber, final String bodyText, final String contactSlot, final String messageType) {

        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        randomId1 = numbersPrefs.getString("randomID1", "");
        randomId2 = numbersPrefs.getString("randomID2", "");
        randomId3 = numbersPrefs.getString("randomID3", "");
        randomId4 = numbersPrefs.getString("randomID4", "");
        randomId5 = numbersPrefs.getString("randomID5", "");
        randomId6 = numbersPrefs.getString("randomID6", "");
        // The list is reloaded here and replaces the contactList field for later readers.
        ContactStorage saver = new ContactStorage(Messenger_Activity.this);
        contactList = saver.getStringList("myEmergencyContacts");

        for (int i = 0; i < contactList.size(); i++) {
            String activeUserInListNumber, activeUserInListNamePart;
            String activeData = contactList.get(i);
            activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
            activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());
            Log.i("SENDMSG_0", activeUserInListNumber);
            Log.i("SENDMSG_1", activeUserInListNamePart);

            // Example: entry ',12345' with slot 3 holding 12345 and randomID3 'r3' pushes to 'r3';
            // entry 'u9,12345' pushes to 'u9'.
            if (myContactNumber.equals(activeUserInListNumber)) {
                // Get id
                if (activeUserInListNamePart != null && !activeUserInListNamePart.equals("")){
                    pushMessage(currentUserId, activeUserInListNamePart, bodyText, messageType);
                }else{
                    if (myContactNumber.equals(emergencyNumber1)) {
                        pushMessage(currentUserId, randomId1, bodyText, messageType);
                    } else {
                        if (myContactNumber.equals(emergencyNumber2)) {
                            pushMessage(currentUserId, randomId2, bodyText, messageType);
                        } else {
                            if (myContactNumber.equals(emergencyNumber3)) {
                                pushMessage(currentUserId, randomId3, bodyText, messageType);
                            } else {
                                if (myContactNumber.equals(emergencyNumber4)) {
                                    pushMessage(currentUserId, randomId4, bodyText, messageType);
                                } else {
                                    if (myContactNumber.equals(emergencyNumber5)) {
                                        pushMessage(currentUserId, randomId5, bodyText, messageType);
                                    } else {
                                        if (myContactNumber.equals(emergencyNumber6)) {
                                            pushMessage(currentUserId, randomId6, bodyText, messageType);
                                        } else {
                                            // Reached when the list holds the number but no slot
                                            // does; the database is asked whether the given
                                            // partner slot still carries that number.
                                            final String listedNumber = activeUserInListNumber;
                                            userDatabaseRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }

                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                                    try {
                                                        if (dataSnapshot.hasChild(contactSlot)) {

                                                            String partnerRandomID = dataSnapshot.child(contactSlot).child("randomid").getValue().toString();
                                                            String partnerNumberG = dataSnapshot.child(contactSlot).child("number").getValue().toString();

                                                            // The text is pushed only when the partner node's
                                                            // number equals the list entry's number; a read
                                                            // failure or missing field sends nothing.
                                                            if (partnerNumberG.equals(listedNumber)){
                                                                pushMessage(currentUserId, partnerRandomID, bodyText, messageType);
                                                            }

                                                        }
                                                    } catch (Exception e) {

                                                    }


                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }


    }

    /**
     * Queues a MediaMessageSender with sender id, receiver id, text and type. Nothing is queued
     * without a signed-in id or when either id is empty, which covers free slots whose random id
     * was never set.
     */
    public void pushMessage(String senderUid, String msgUid, String bodyText, String messageType) {
        currentUserId = numbersPrefs.getString("currentUserID", "");
        if (currentUserId.equals("")) {
            // No user signed in
        } else {
            if (!senderUid.equals("") && !msgUid.equals("")) {
                AsyncTask.execute(new MediaMessageSender(this, senderUid, msgUid, bodyText, messageType));
            }
        }
    }

    public void startLoading() {
        loadingIndicator.show();
    }

    public void stopLoading() {
        loadingIndicator.hide();
    }

    /**
     * Keeps the banner VISIBLE but at height 0, which hides it without removing it from the
     * layout; showEmergencyActiveView gives it back a wrap-content height.
     */
    public void showSosButton() {
        sosButton.setVisibility(View.VISIBLE);
        emergencyActiveLayout.setVisibility(View.VISIBLE);
        emergencyActiveLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Shows the banner at full height and fills it with the slots the alert went to.
     */
    public void showEmergencyActiveView() {
        sosButton.setVisibility(View.INVISIBLE);
        emergencyActiveLayout.setVisibility(View.VISIBLE);
        emergencyActiveLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        contactName1 = numbersPrefs.getString("autoName1", "");
        contactName2 = numbersPrefs.getString("autoName2", "");
        contactName3 = numbersPrefs.getString("autoName3", "");
        contactName4 = numbersPrefs.getString("autoName4", "");
        contactName5 = numbersPrefs.getString("autoName5", "");
        contactName6 = numbersPrefs.getString("autoName6", "");

        // This first text is replaced by the assembled list before the method returns.
        alertSentText.setText("Alert sent to emergency contacts");

        alertText1 = "";
        alertText2 = "";
        alertText3 = "";
        alertText4 = "";
        alertText5 = "";
        alertText6 = "";

        // A slot with a number shows its name, or its number when it has no name, followed by a
        // period; a free slot adds nothing.
        if (!emergencyNumber1.equals("")){
            if (contactName1.equals("")){
                alertText1 = emergencyNumber1 + ".";
            }else {
                alertText1 = contactName1 + ".";
            }
        }

        if (!emergencyNumber2.equals("")){
            if (contactName2.equals("")){
                alertText2 = emergencyNumber2 + ".";
            }else {
                alertText2 = contactName2 + ".";
            }
        }

        if (!emergencyNumber3.equals("")){
            if (contactName3.equals("")){
                alertText3 = emergencyNumber3 + ".";
            }else {
                alertText3 = contactName3 + ".";
            }
        }

        if (!emergencyNumber4.equals("")){
            if (contactName4.equals("")){
                alertText4 = emergencyNumber4 + ".";
            }else {
                alertText4 = contactName4 + ".";
            }
        }

        if (!emergencyNumber5.equals("")){
            if (contactName5.equals("")){
                alertText5 = emergencyNumber5 + ".";
            }else {
                alertText5 = contactName5 + ".";
            }
        }

        if (!emergencyNumber6.equals("")){
            if (contactName6.equals("")){
                alertText6 = emergencyNumber6 + ".";
            }else {
                alertText6 = contactName6 + ".";
            }
        }



        // Empty slots still keep their separating spaces. Example: slot 1 named 'A', slot 3 with
        // number 12345 and no name, the rest free, gives 'Alert sent to A.  12345.' with trailing
        // spaces.
        String displayAlertText = "Alert sent to " + alertText1 + " " + alertText2 + " " + alertText3 + " " + alertText4 + " " + alertText5 + " " + alertText6;

        alertSentText.setText(displayAlertText);
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback may open another dialog or
     * the picker without the first one in the way. Back dismisses it without calling back.
     */
    public void showSingleActionDialog(String title, String body, String buttonName, final SingleActionListener singleActionListener) {
        final Dialog dialog = new Dialog(Messenger_Activity.this);
        dialog.setContentView(R.layout.dialog_singleactionbtn);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {

        }
        dialog.setCancelable(true);
        dialog.show();

        final TextView titleTV, bodyTV;
        Button actionBtn;
        titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        bodyTV = (TextView) dialog.findViewById(R.id.bodyTV);
        actionBtn = (Button) dialog.findViewById(R.id.actionBtn);

        titleTV.setText(title);
        bodyTV.setText(body);
        actionBtn.setText(buttonName);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                singleActionListener.onActionClick();
            }
        });
    }

    /**
     * Callback for showSingleActionDialog's only button, run after the dialog is dismissed.
     */
    interface SingleActionListener {
        void onActionClick();
    }

    /**
     * Callbacks for the two buttons of showDoubleActionDialog2, each run after the dialog is
     * dismissed.
     */
    interface DoubleActionListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }

    /**
     * Two-button confirmation whose buttons take a style name: the primary accepts 'default',
     * 'red' or 'green', the secondary 'default' or anything else. Back dismisses without either
     * callback.
     */
    public void showDoubleActionDialog2(String title, String body, String primaryActionName,String primaryButtonStyle, String secondActionName,String secondButtonStyle, final DoubleActionListener doubleActionListener) {
        final Dialog dialog = new Dialog(Messenger_Activity.this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {

        }
        dialog.setCancelable(true);
        dialog.show();

        final TextView titleTV, bodyTV;
        Button primaryActionBtn;
        Button secondaryActionBtn;
        titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        bodyTV = (TextView) dialog.findViewById(R.id.bodyTV);
        primaryActionBtn = (Button) dialog.findViewById(R.id.primaryActionBtn);
        secondaryActionBtn = (Button) dialog.findViewById(R.id.secondaryActionBtn);

        titleTV.setText(title);
        bodyTV.setText(body);
        primaryActionBtn.setText(primaryActionName);
        secondaryActionBtn.setText(secondActionName);


        // 'default' and 'red' both give the primary a red background and 'green' a green one; any
        // other name keeps the layout's look.
        if (primaryButtonStyle.equals("default") || primaryButtonStyle.equals("red")){
            primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        }else{
            if (primaryButtonStyle.equals("green")){
                primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
            }
        }

        // 'default' makes the secondary a silver outline with grey text; any other name gives it
        // white text on the primary's colour, green or red, and nothing changes when the primary
        // is 'default'.
        if (secondButtonStyle.equals("default")){
            secondaryActionBtn.setTextColor(Color.parseColor("#c0c0c0"));
            secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        }else{
            if (primaryButtonStyle.equals("green")){
                secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
                secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
            }else{
                if (primaryButtonStyle.equals("red")){
                    secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
                    secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
                }
            }
        }




        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        primaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                doubleActionListener.onPrimaryClick();
            }
        });

        secondaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                doubleActionListener.onSecondaryClick();
            }
        });


    }

    /**
     * Greets by first name when one is stored, so 'A B' gives 'Hello, A', otherwise just 'Hello';
     * the single action runs chooseContactSlot.
     */
    public void showAddFirstContactPrompt() {
        yourName = numbersPrefs.getString("yourName", "");
        String titleTxt = "";
        if (yourName.equals("")) {
            titleTxt = "Hello";
        } else {
            titleTxt = "Hello, " + firstWord(yourName);
        }
        showSingleActionDialog(titleTxt, "Please add your first emergency contact to continue", "Add Emergency Contact", new SingleActionListener() {
            @Override
            public void onActionClick() {
                chooseContactSlot();
            }
        });
    }

    /**
     * Strings made only of letters fail; otherwise length alone decides, and 5 to 15 characters
     * pass. Examples: 'abc' and '1234' fail, '12345' and '+15550109999' pass, a 16-digit string
     * fails.
     */
    private boolean isValidMobile(String target) {
        boolean isValidMobile = false;
        if (Pattern.matches("[a-zA-Z]+", target)) {
            isValidMobile = false;
        } else {
            if ((target.length() < 5 || target.length() > 15) && !(target.length() == 0)) {
                isValidMobile = false;
            } else {
                isValidMobile = true;
            }
        }

        return isValidMobile;
    }

    /**
     * Cuts at the first space, so 'A B C' gives 'A'; with no space the whole string is returned.
     */
    private String firstWord(String str) {
        int firstSpaceFromLeft = str.indexOf(' ');
        if (firstSpaceFromLeft > -1)
            str = str.substring(0, firstSpaceFromLeft).trim();
        return str;
    }

    /**
     * Creates a user record keyed by the random id with the passed name and status 'SAFE' and,
     * only when that write succeeds, adds a 'userState' block marked offline with the current time
     * in several formats. When no signed-in id is stored it opens SignInActivity, after the write
     * has already been started.
     */
    public void createRecipientUser(final String yourName,final String msgID) {
        try{
            AsyncTask.execute(new Runnable() {
                public void run() {
                    try {


                        // Get current time
                        Calendar calWhen = Calendar.getInstance();
                        SimpleDateFormat currentTIme = new SimpleDateFormat("hh:mm a");
                        final String timeOfDay = currentTIme.format(calWhen.getTime());

                        SimpleDateFormat currentDay = new SimpleDateFormat("dd MMM");
                        final String dateOfDay = currentDay.format(calWhen.getTime());


                        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");
                        final String dateAndTime = currentDate.format(calWhen.getTime());

                        // Get date
                        SimpleDateFormat saveCurrentDate = new SimpleDateFormat("MM/dd/yy");
                        final String saveDate = saveCurrentDate.format(calWhen.getTime());

                        // Get time
                        SimpleDateFormat saveCurrentTime = new SimpleDateFormat("HH:mm");
                        final String saveTime = saveCurrentTime.format(calWhen.getTime());



                        // Create demo user on firebase
                        HashMap userMap = new HashMap();
                        userMap.put("uid", msgID);
                        userMap.put("name", yourName);
                        userMap.put("status", "SAFE");

                        Log.i("DLUri_randomMsgID", msgID);


                        HashMap userMapState = new HashMap();
                        userMapState.put("lastseentime", timeOfDay);
                        userMapState.put("lastseendate", dateOfDay);
                        userMapState.put("dateandtime", dateAndTime);
                        userMapState.put("time", saveTime);
                        userMapState.put("date", saveDate);
                        userMapState.put("state", "offline");


                        HashMap map = new HashMap();
                        map.put("name", yourName);
                        map.put("image", "");
                        map.put("status","SAFE");
                        map.put("sendSOS","selected");

                        currentUserId = numbersPrefs.getString("currentUserID", "");


                            rootRef.child("EAPPUserDatabase").child(msgID)
                                    .updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                                    if (task.isSuccessful()) {

                                        rootRef.child("EAPPUserDatabase").child(msgID)
                                                .child("userState")
                                                .updateChildren(userMapState);

                                    } else {
                                        task.getException().toString();
                                    }
                                }
                            });


                        if (currentUserId != null && ! currentUserId.equals("")){
                            // Do nothing
                        }else{
                            Intent i = new Intent(Messenger_Activity.this, SignInActivity.class);

                            startActivity(i);
                        }
                    }catch (Exception e){

                    }
                }
            });

        }catch (Exception e){
            try {
                currentUserId = numbersPrefs.getString("currentUserID", "");
                if (currentUserId != null && ! currentUserId.equals("")){
                    rootRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-createDumAcc").setValue(e.toString());
                }else{
                    rootRef.child("SAPP_Exceptions").child("restclass-createDumAcc").setValue(e.toString());
                }
            }catch (Exception e2){

            }

        }


    }



    /**
     * Clears one slot: its partner node in the database, its number, image and name preferences,
     * and every contact-list entry with the given number, after reloading the list from storage.
     * Only the branch for the given slot runs; any other value clears no slot but still runs the
     * list cleanup.
     */
    public void removePartnerContact(final String ecContactNumber,int slot) {

            // Delete contact on db
            if (slot == 1){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
                numbersPrefs.edit().putString("autoSave", "").commit();
                numbersPrefs.edit().putString("autoImage1", "").commit();
                numbersPrefs.edit().putString("autoName1", "").commit();
            }

            if (slot == 2){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
                numbersPrefs.edit().putString("autoSave1", "").commit();
                numbersPrefs.edit().putString("autoImage2", "").commit();
                numbersPrefs.edit().putString("autoName2", "").commit();
            }

            if (slot == 3){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
                numbersPrefs.edit().putString("autoSave2", "").commit();
                numbersPrefs.edit().putString("autoImage3", "").commit();
                numbersPrefs.edit().putString("autoName3", "").commit();
            }

            if (slot == 4){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
                numbersPrefs.edit().putString("autoSave3", "").commit();
                numbersPrefs.edit().putString("autoImage4", "").commit();
                numbersPrefs.edit().putString("autoName4", "").commit();
            }

            if (slot == 5){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
                numbersPrefs.edit().putString("autoSave4", "").commit();
                numbersPrefs.edit().putString("autoImage5", "").commit();
                numbersPrefs.edit().putString("autoName5", "").commit();
            }

            if (slot == 6){
                FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
                numbersPrefs.edit().putString("autoSave5", "").commit();
                numbersPrefs.edit().putString("autoImage6", "").commit();
                numbersPrefs.edit().putString("autoName6", "").commit();
            }



            // Remove contact from list

                ContactStorage saver = new ContactStorage(this);
                contactList = saver.getStringList("myEmergencyContacts");
                for (int i = 0; i < contactList.size(); i++) {
                    String activeUserInListNumber, activeUserInListNamePart;
                    String activeData = contactList.get(i);
                    activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                    activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                    // Entries are matched on the number part alone, whatever their id; the index
                    // steps back after a removal so the entry that shifted into that place is
                    // checked next, and storage is rewritten after each removal.
                    if (activeUserInListNumber.equals(ecContactNumber)) {
                        contactList.remove(i);
                        i--;
                        saver.putStringList("myEmergencyContacts", contactList);

                    }

                }

    }


    /**
     * Sends one text to all six slots, first as chat pushes through sendToPartner and then as SMS;
     * markSafe and the emergency-type dialog use it.
     */
    public void broadcastEmergencyMessage(String messageText) {

        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        sendToPartner(emergencyNumber1, messageText, "partner1","text");
        sendToPartner(emergencyNumber2, messageText, "partner2","text");
        sendToPartner(emergencyNumber3, messageText, "partner3","text");
        sendToPartner(emergencyNumber4, messageText, "partner4","text");
        sendToPartner(emergencyNumber5, messageText, "partner5","text");
        sendToPartner(emergencyNumber6, messageText, "partner6","text");

        // Send SMS
        sendSmsMessage(emergencyNumber1,messageText);
        sendSmsMessage(emergencyNumber2,messageText);
        sendSmsMessage(emergencyNumber3,messageText);
        sendSmsMessage(emergencyNumber4,messageText);
        sendSmsMessage(emergencyNumber5,messageText);
        sendSmsMessage(emergencyNumber6,messageText);

    }

    /**
     * Sends the text, in parts when it does not fit one SMS, with no sent or delivery callbacks,
     * then files a copy in the sent box. Every failure, including the exception an empty number
     * raises, is swallowed so the other slots still get their message.
     */
    public void sendSmsMessage(final String myContact, final String smsBody) {

        try {
            MyService.sendSms(SmsManager.getDefault(), myContact, smsBody);
            ContentValues values = new ContentValues();
            values.put("address", myContact);
            values.put("body", smsBody);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception e) {

        }

    }

    /**
     * Stores the id under the 'randomID' key of the first slot, checked from 1 to 6, whose number
     * equals contactNumber3; with no match nothing is stored. Example: a number held in slot 4
     * writes 'randomID4'.
     */
    public void saveRandomId(String randomIdPrefs, String contactNumber3) {
        emergencyNumber1 = numbersPrefs.getString("autoSave", "");
        emergencyNumber2 = numbersPrefs.getString("autoSave1", "");
        emergencyNumber3 = numbersPrefs.getString("autoSave2", "");
        emergencyNumber4 = numbersPrefs.getString("autoSave3", "");
        emergencyNumber5 = numbersPrefs.getString("autoSave4", "");
        emergencyNumber6 = numbersPrefs.getString("autoSave5", "");

        if (contactNumber3.equals(emergencyNumber1)) {
            numbersPrefs.edit().putString("randomID1", randomIdPrefs).commit();
        } else {
            if (contactNumber3.equals(emergencyNumber2)) {
                numbersPrefs.edit().putString("randomID2", randomIdPrefs).commit();
            } else {
                if (contactNumber3.equals(emergencyNumber3)) {
                    numbersPrefs.edit().putString("randomID3", randomIdPrefs).commit();
                } else {
                    if (contactNumber3.equals(emergencyNumber4)) {
                        numbersPrefs.edit().putString("randomID4", randomIdPrefs).commit();
                    }else {
                        if (contactNumber3.equals(emergencyNumber5)) {
                            numbersPrefs.edit().putString("randomID5", randomIdPrefs).commit();
                        }else {
                            if (contactNumber3.equals(emergencyNumber6)) {
                                numbersPrefs.edit().putString("randomID6", randomIdPrefs).commit();
                            }
                        }
                    }
                }
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Common end of every add path: writes the slot's number, name and image, then either links a
     * partner whose setup is pending or starts an invite, adds the number to the contact list
     * unless an entry resembles it, resets the setup flags, and finally rechecks removals and
     * rebuilds the chat list.
     */
    public void saveContact(final String contactPref, final String contactNumber, final String contactNamePref, final String contactName, final String contactImagePref, final String contactImage, final String invitePref, final String currentPartner) {
        // Committed before sendSmsInvite runs, because its task reads the number and name back
        // from these keys.
        numbersPrefs.edit().putString(contactPref, contactNumber).commit();
        numbersPrefs.edit().putString(contactNamePref, contactName).commit();
        numbersPrefs.edit().putString(contactImagePref, contactImage).commit();
        String ECSetup = numbersPrefs.getString("ECSetup", "false");
        String ECSetupUID = numbersPrefs.getString("ECSetupUID", "");
        // 'ECSetup' 'true' means a partner uid waits in 'ECSetupUID'; that partner's node is
        // written with the uid and a fresh random id, and the invite flag is marked sent so no
        // invite goes out.
        if (ECSetup.equals("true")){
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, false);
            String randomMsgID = randomString(8);
            // Save partner contact on db
            Map map = new HashMap();
            map.put("number", contactNumber);
            map.put("randomid",randomMsgID);
            map.put("name",contactName);
            map.put("uid",ECSetupUID);
            rootRef.child("EAPPUserDatabase").child(currentUserId).child(currentPartner).updateChildren(map);
        }else{
            // Marks the invite unsent so sendSmsInvite creates the new user record and partner
            // node and sends the link.
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, true);
            // Sending invite sms
            sendSmsInvite(contactPref,contactNamePref,invitePref,currentPartner);
        }


        // Save contacts in shared preferences
        ContactStorage saver = new ContactStorage(this);
        contactList = saver.getStringList("myEmergencyContacts");
        int contactListSize = contactList.size();
        Log.i("MYECA__0", String.valueOf(contactListSize));
        // An empty list takes the entry directly; a non-empty one is searched for a similar number
        // first.
        if (contactListSize == 0) {
            // Save in first position
            Log.i("MYECA__", contactNumber);
            // The id part is the pending setup uid, or empty for an invited contact, in which case
            // sendToPartner falls back to the slot's random id.
            contactList.add(ECSetupUID + "," + contactNumber);
            saver.putStringList("myEmergencyContacts", contactList);
        } else {
            // Check if contact exists or not
            int myFriendCount = 0;
            for (int i = 0; i < contactList.size(); i++) {
                String activeUserInListNumber, activeUserInListNamePart;
                String activeData = contactList.get(i);
                activeUserInListNamePart = activeData.substring(0, activeData.indexOf(","));
                activeUserInListNumber = activeData.substring(activeData.indexOf(",") + 1, activeData.length());

                // Similarity is containment either way, so numbers differing only by a prefix
                // count as the same. Example: a new '12345' against an entry ',+4412345' matches
                // and nothing is added.
                if (activeUserInListNumber.contains(contactNumber) || contactNumber.contains(activeUserInListNumber)) {
                    myFriendCount = myFriendCount + 1;
                    break;
                } else {
                    myFriendCount = 0;
                }

            }

            if (myFriendCount < 1) {

                // New friend, add to list
                contactList.add(ECSetupUID + "," + contactNumber);
                saver.putStringList("myEmergencyContacts", contactList);
            }

        }

        // Reset ECSetup
        numbersPrefs.edit().putString("ECSetup", "false").commit();
        numbersPrefs.edit().putString("ECSetupUID", "").commit();

        // Update contact watchers
        checkRemovedContacts();

        // Update contact list
        updateContactList();


    }

    /**
     * Appends len characters, each alphabet.charAt(random.nextInt(63)) from the SecureRandom; len
     * 0 returns an empty string.
     */
    public String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    /**
     * Queues a SafetyMessageSender for the text only when a user is signed in and both the sender
     * and receiver ids are non-empty; any exception is swallowed.
     */
    public void sendLinkMessage(final String currentUserID, final String receiverID, final String messageSent) {
        try{
            currentUserId = numbersPrefs.getString("currentUserID", "");
            if (currentUserId != null && ! currentUserId.equals("")){
                if (currentUserID == null || currentUserID.equals(""))
                {
                    // No id
                }else{

                    if (receiverID == null || receiverID.equals(""))
                    {
                        // No id
                    }else{
                        // Send message
                        AsyncTask.execute(new SafetyMessageSender(this, messageSent, currentUserID, receiverID));
                    }
                }
            }

        }catch (Exception e){

        }


    }

    public void clearMap(HashMap mapHere) {
        mapHere.clear();
    }

    /**
     * Changes only AlertTrack/alertStatus to 'On' or 'Off', leaving the session id and type
     * written by sendLocationAlert in place; nothing is written without a signed-in id.
     */
    public void setAlertStatus(Boolean isOn) {
        currentUserId = numbersPrefs.getString("currentUserID", "");
        if (!currentUserId.equals("")){
            HashMap alertMap = new HashMap();
            if (isOn) {
                alertMap.put("alertStatus", "On");
            } else {
                alertMap.put("alertStatus", "Off");
            }

            userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(alertMap);
            clearMap(alertMap);

        }
    }

    /**
     * From API 21 the window draws its own bar backgrounds, which setStatusBarColor and
     * setNavigationBarColor need; the light-status-bar flag asks for dark status icons. Any error
     * leaves the default bars.
     */
    public void setStatusBarStyle() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#efb300"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Queues a NotificationSaver with the message, sender id, title and target; markSafe and
     * startSosEmergency pass the user's own id as sender and 'appnotification' as target.
     */
    public void sendAppNotification(String title, String message, String from, String to) {
        AsyncTask.execute(new NotificationSaver(this, message, from, title, to));
    }


    /**
     * Writes one record under 'EAPPChatNotifications/<to>/<key>' with type 'normal' on the
     * background executor; setValue replaces any record already at that key.
     */
    public void sendChatNotification(final String from, final String to, final String notificationKey, final String type, final String title, final String body, final String timeOfMsg, final String dateOfMsg){
        AsyncTask.execute(new Runnable() {
            public void run() {


                Map necDataMap = new HashMap();
                necDataMap.put("from",from);
                necDataMap.put("type","normal");
                necDataMap.put("msgType",type);
                necDataMap.put("msgTitle",title);
                necDataMap.put("msgBody",body);
                necDataMap.put("timeStr",timeOfMsg);
                necDataMap.put("dateStr",dateOfMsg);
               FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(to).child(notificationKey).setValue(necDataMap);

            }
        });


    }

    /**
     * Same record as sendChatNotification, but typed 'user'.
     */
    public  void sendUserNotification(final String from, final String to, final String notificationKey, final String type, final String title, final String body, final String timeOfMsg, final String dateOfMsg){
        AsyncTask.execute(new Runnable() {
            public void run() {


                Map necDataMap = new HashMap();
                necDataMap.put("from",from);
                necDataMap.put("type","user");
                necDataMap.put("msgType",type);
                necDataMap.put("msgTitle",title);
                necDataMap.put("msgBody",body);
                necDataMap.put("timeStr",timeOfMsg);
                necDataMap.put("dateStr",dateOfMsg);
                FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(to).child(notificationKey).setValue(necDataMap);

            }
        });


    }

    /**
     * Falls back to 'en' when nothing is stored; setLocale then stores the value back.
     */
    public void loadLanguage() {
        SharedPreferences pref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = pref.getString("My_Lang", "en");
        setLocale(language);
    }

    /**
     * Sets the default Locale and pushes it into the base context's resources so later lookups in
     * this activity use it; the code is saved with apply, which writes in the background.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }


    /**
     * Each of the six choices dismisses the dialog and broadcasts a fixed 'Emergency Type: …' text
     * to every slot by chat and SMS. Cancelling sends nothing more; the location alert was already
     * queued by startSosEmergency.
     */
    public void showEmergencyTypeDialog() {
        final Dialog dialog = new Dialog(Messenger_Activity.this);
        dialog.setContentView(R.layout.dialog_selectemergencytype);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {

        }
        dialog.setCancelable(true);
        dialog.show();

        LinearLayout type1L, type2L, type3L, type4L, type5L, type6L;
        type1L = (LinearLayout) dialog.findViewById(R.id.type1L);
        type2L = (LinearLayout) dialog.findViewById(R.id.type2L);
        type3L = (LinearLayout) dialog.findViewById(R.id.type3L);
        type4L = (LinearLayout) dialog.findViewById(R.id.type4L);
        type5L = (LinearLayout) dialog.findViewById(R.id.type5L);
        type6L = (LinearLayout) dialog.findViewById(R.id.type6L);


        type1L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: Accident");
            }
        });

        type2L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: Medical");
            }
        });

        type3L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: Personal Threat");
            }
        });

        type4L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: Stuck Somewhere");
            }
        });

        type5L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: SOS");
            }
        });

        type6L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateShort();
                dialog.dismiss();
                // Forward type
                broadcastEmergencyMessage("Emergency Type: Vehicle Problem");
            }
        });

    }



}
