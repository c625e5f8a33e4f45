package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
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
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MyEmergencyContacts extends AppCompatActivity {


    /**
     * Scratch strings shared across methods and callbacks. randomId1–6 mirror the preference keys
     * randomID1–6, which hold the chat ids of the six slots. contactName1–6 and displayName1–6 are
     * refilled from preferences or rebuilt before each use. removedFlag and removedContactName
     * collect the results of one pass of checkIfContactRemoved. emergencyType and sosLink are also
     * written from background runnables, so after a call their value depends on which runnable ran
     * last.
     */
    String emergencyType, lastAlertMessage, randomId1, randomId2, randomId3, randomId4, randomId5, randomId6, sosLink, removedFlag, removedContactName, contactName1, contactName2, contactName3, contactName4, contactName5, contactName6, displayName1, displayName2, displayName3, displayName4, displayName5, displayName6;
    /**
     * The 63 symbols that randomString draws from: ten digits, both letter cases and an
     * underscore. Five symbols give 63^5 = 992,436,543 possible session ids, and eight symbols
     * give about 2.48 × 10^14 invite ids.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
    /**
     * One generator serves every id that randomString draws on this screen.
     */
    SecureRandom secureRandom = new SecureRandom();
    /**
     * Set only by hasNoContacts, which resets it to 0 and then counts the non-empty slots, so it
     * ranges from 0 to 6.
     */
    int contactCount = 0;
    /**
     * Boxed result of the last hasNoContacts call; it stays null until that method runs.
     */
    Boolean isContactListEmpty;
    /**
     * In-memory copy of the ContactStorage list under "myEmergencyContacts". Each entry is split
     * at its first comma into an id and a number. Several methods replace this reference with a
     * fresh read, so changes made elsewhere show up only after the next read.
     */
    ArrayList<String> savedContacts = new ArrayList<>();

    /**
     * The short link returned by the latest successful short-link request, whether for an SOS
     * alert or for a contact invite.
     */
    Uri dynamicLink;
    /**
     * contactPhone1–6 hold the slot numbers read from keys "autoSave" and "autoSave1"–"autoSave5".
     * Slot k otherwise uses "autoName"k, "autoImage"k, "randomID"k, the "partner"k database node,
     * and the invite flag "invite" followed by the k-th letter a–f. An empty string marks an empty
     * slot. alertMessage and spareLabel are built up step by step inside invite code.
     */
    String shareLink, alertMessage, spareLabel, userName, userId, contactPhone1, contactPhone2, contactPhone3, contactPhone4, contactPhone5, contactPhone6;
    /**
     * Reassigned on every vibrate call rather than fetched once.
     */
    Vibrator vibrator;
    /**
     * Root view and target of shakeLayout's wobble.
     */
    RelativeLayout parentLayout;
    Button backButton;
    ScrollView scrollView;
    /**
     * The "My_numbers" preferences, private to the app, holding the slots, the flags and the
     * signed-in user id. bindViews assigns it, so every reader must run after bindViews.
     */
    SharedPreferences prefs;
    /**
     * addContactLayout is the row that starts adding a contact. bottomMenuLayout and
     * emergencyActiveLayout swap visibility between the idle state and the alert state.
     */
    LinearLayout addContactLayout, noChatLayout, bottomMenuLayout, emergencyActiveLayout;
    /**
     * sosFab starts or stops the alert. The other four buttons open Activity_OneViewHome on a
     * named tab.
     */
    FloatingActionButton safeModeFab, firstAidFab, callerFab, messengerFab, sosFab;
    /**
     * Lists who received the alert; showEmergencyActiveState fills it.
     */
    TextView alertSentText;
    /**
     * Sits inside the active-alert panel and asks for confirmation before it stops the alert.
     */
    Button stopSosButton;


    //region firebase
    DatabaseReference notifyDbRef, userDbRef, rootDbRef;
    //endregion

    //region gesture controls
    GestureDetectorCompat gestureDetector;

    /**
     * Handles the contact picker's return. Request codes 1–6 write the picked number into slots
     * 1–6, and code 11 behaves like code 1. Each branch reads the first row's number, display name
     * and photo URI, normalizes the number and validates it. The number is rejected if any of the
     * six slots already holds it; otherwise saveEmergencyContact is called with that slot's keys.
     * If data, its URI or the cursor is null, the NullPointerException is caught and nothing
     * changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 11) {
            try {
                Uri collegeData = data.getData();
                // The picker returns a URI to a single phone row, so the query uses no projection
                // or filter and only the first row is read.
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    // An empty cursor saves nothing and shows no message.
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        // Cursor.getString returns null when the contact has no photo, and that
                        // null is passed on to saveEmergencyContact as the image.
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));
                        // Normalizes in two passes. The first strips parentheses, hyphens and
                        // whitespace; the second drops anything that is not a digit or '+'. For
                        // example, "+1 (555) 010-9999" becomes "+15550109999", twelve characters,
                        // which isValidPhone accepts.
                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        // A number with no digits normalizes to "" and still passes, because
                        // isValidPhone accepts length 0. It then equals the "" of any empty slot,
                        // so the branch below shows the already-added toast.
                        if (isValidPhone(n5)) {

                            // Re-read just before comparing, so the duplicate check sees the slots
                            // as stored now and not as they were cached when the picker opened.
                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            Log.i("ADDContacts_10", n5);
                            Log.i("ADDContacts_11", contactPhone1);
                            Log.i("ADDContacts_12", contactPhone2);
                            Log.i("ADDContacts_13", contactPhone3);
                            Log.i("ADDContacts_14", contactPhone4);
                            Log.i("ADDContacts_15", contactPhone5);
                            Log.i("ADDContacts_16", contactPhone6);

                            // Exact string match only: "+15550109999" and "5550109999" count as
                            // different numbers here.
                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                // Writes slot 1 whether or not it already held a number, replacing
                                // that slot's number, name and image.
                                saveEmergencyContact("autoSave", n5, "autoName1", name, "autoImage1", image, "invitea", "partner1");
                            } else {
                                showToast(getResources().getString(R.string.ecalreadyadded));
                            }
                        }

                    }
                } finally {
                    // Closed in finally so the cursor is released even when a column read throws.
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 2) {
            // Same steps as codes 1 and 11, aimed at slot 2 (keys "autoSave1", "autoName2",
            // "autoImage2", "inviteb", "partner2").
            try {
                Uri collegeData = data.getData();
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));
                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        Log.i("OAR_ec20", "n: " + n5);
                        Log.i("OAR_ec21", "nam: " + name);
                        Log.i("OAR_ec21", "nam: " + "HERE");

                        if (isValidPhone(n5)) {

                            Log.i("OAR_ec21", "isValidMobile: " + "yes");


                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            Log.i("ADDContacts_20", n5);
                            Log.i("ADDContacts_21", contactPhone1);
                            Log.i("ADDContacts_22", contactPhone2);
                            Log.i("ADDContacts_23", contactPhone3);
                            Log.i("ADDContacts_24", contactPhone4);
                            Log.i("ADDContacts_25", contactPhone5);
                            Log.i("ADDContacts_26", contactPhone6);

                            Log.i("OAR_ec21", "isValidMobile: " + "yes");

                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                Log.i("OAR_ec21", "new number");

                                saveEmergencyContact("autoSave1", n5, "autoName2", name, "autoImage2", image, "inviteb", "partner2");

                            } else {
                                Log.i("ADDContacts_27", "show toast");

                                showToast(getResources().getString(R.string.ecalreadyadded));

                                Log.i("OAR_ec21", "show toast");
                            }
                        }

                    }
                } finally {
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 3) {
            // Same steps, aimed at slot 3 (keys "autoSave2", "autoName3", "autoImage3", "invitec",
            // "partner3").
            try {
                Log.i("INNERCIRCLEHERE", "here3");
                Uri collegeData = data.getData();
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));

                        Log.i("INNERCIRCLEHERE", n);

                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        if (isValidPhone(n5)) {
                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                saveEmergencyContact("autoSave2", n5, "autoName3", name, "autoImage3", image, "invitec", "partner3");

                            } else {
                                prefs.getString("onboardDone", "false");

                                showToast(getResources().getString(R.string.ecalreadyadded));
                            }
                        }
                    }
                } finally {
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 4) {
            // Same steps, aimed at slot 4 (keys "autoSave3", "autoName4", "autoImage4", "invited",
            // "partner4").
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri collegeData = data.getData();
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));

                        Log.i("INNERCIRCLEHERE", n);

                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        if (isValidPhone(n5)) {
                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                saveEmergencyContact("autoSave3", n5, "autoName4", name, "autoImage4", image, "invited", "partner4");

                            } else {
                                showToast(getResources().getString(R.string.ecalreadyadded));
                            }
                        }
                    }
                } finally {
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 5) {
            // Same steps, aimed at slot 5 (keys "autoSave4", "autoName5", "autoImage5", "invitee",
            // "partner5").
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri collegeData = data.getData();
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));

                        Log.i("INNERCIRCLEHERE", n);

                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        if (isValidPhone(n5)) {

                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                saveEmergencyContact("autoSave4", n5, "autoName5", name, "autoImage5", image, "invitee", "partner5");

                            } else {
                                showToast(getResources().getString(R.string.ecalreadyadded));
                            }
                        }
                    }
                } finally {
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 6) {
            // Same steps, aimed at slot 6 (keys "autoSave5", "autoName6", "autoImage6", "invitef",
            // "partner6").
            try {
                Log.i("INNERCIRCLEHERE", "here4");
                Uri collegeData = data.getData();
                Cursor phones = getContentResolver().query(collegeData, null, null, null, null);
                try {
                    if (phones.moveToFirst()) {
                        int phoneNumberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int imageColumn = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        String image = phones.getString(imageColumn);
                        String n = phones.getString(phoneNumberColumn);
                        String name = (phones.getString(nameColumn));

                        Log.i("INNERCIRCLEHERE", n);

                        String n2 = n.replaceAll("[()\\-\\s]", "");
                        String n5 = n2.replaceAll("[^+0-9]", "");

                        if (isValidPhone(n5)) {

                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            if (!n5.equals(contactPhone1) && !n5.equals(contactPhone2) && !n5.equals(contactPhone3) && !n5.equals(contactPhone4) && !n5.equals(contactPhone5) && !n5.equals(contactPhone6)) {
                                saveEmergencyContact("autoSave5", n5, "autoName6", name, "autoImage6", image, "invitef", "partner6");
                            } else {
                                showToast(getResources().getString(R.string.ecalreadyadded));
                            }
                        }
                    }
                } finally {
                    phones.close();
                }
            } catch (NullPointerException e) {
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
            }
        }
    }
    //endregion

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters here. The status bar is styled before the layout is inflated. bindViews
        // must run before any listener is attached, because it assigns every view and prefs and
        // restores the alert UI through syncServiceState.
        super.onCreate(savedInstanceState);

        //region setup status bar
        setupStatusBar();
        //endregion

        //region ui
        setContentView(R.layout.activity_my_emergency_contacts);
        //endregion

        //region Initialize
        bindViews();
        //endregion

        // on click listeners
        //region
        // back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every tap handler on this screen starts with a 10 ms vibration.
                vibrateShort();
                // Opens Activity_OneView_BlackBg with a fade. This screen is not finished, so it
                // stays on the back stack.
                startActivity(new Intent(MyEmergencyContacts.this, Activity_OneView_BlackBg.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Builds the contact list after bindViews has found addContactLayout and noChatLayout,
        // which setupContactsList shows or hides.
        setupContactsList();

        //add contact layout
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                // Starts the picker flow for the first empty slot, or for slot 6 when all six are
                // full.
                addEmergencyContact();
            }
        });

        //sos button
        sosFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                // With no slot filled, no SOS is sent; the user is asked to add a first contact
                // instead.
                if (hasNoContacts()) {
                    showFirstContactPrompt();
                } else {
                    // The persisted flag, not the visible layout, decides whether this tap starts
                    // or stops the alert. Any stored value other than "false" counts as active.
                    if (prefs.getString("emergencyactive", "false").equals("false")) {
                        startEmergency();
                    } else {
                        // Stopping needs confirmation. The No button does nothing and the alert
                        // stays active.
                        showConfirmDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                stopEmergency();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });


        //stop button
        stopSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();


                // The same confirmation as the SOS button's stop path, reached from the
                // active-alert panel.
                showConfirmDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopEmergency();

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

        //safe mode button
        safeModeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                // The four shortcut buttons differ only in the "tabTo" extra they pass to
                // Activity_OneViewHome.
                Intent intent = new Intent(MyEmergencyContacts.this, Activity_OneViewHome.class);
                intent.putExtra("tabTo", "safemode");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        //first aid manual
        firstAidFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                Intent intent = new Intent(MyEmergencyContacts.this, Activity_OneViewHome.class);
                intent.putExtra("tabTo", "firstaidmanual");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        //Caller
        callerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                Intent intent = new Intent(MyEmergencyContacts.this, Activity_OneViewHome.class);
                intent.putExtra("tabTo", "caller");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        //Messenger (Chat)
        messengerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                Intent intent = new Intent(MyEmergencyContacts.this, Activity_OneViewHome.class);
                intent.putExtra("tabTo", "messenger");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });


        //endregion
    }

    // back press
    @Override
    public void onBackPressed() {
        // super finishes this activity before the black-background screen starts, so Back leaves
        // this screen off the stack.
        super.onBackPressed();
        startActivity(new Intent(MyEmergencyContacts.this, Activity_OneView_BlackBg.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //region permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the code the request used. Codes 201–206, and 2011, which acts like 201,
        // add a contact to slots 1–6. When all four grants from requestAllPermissions arrive, the
        // contact picker opens under result code 1–6. If a grant is refused and the system would
        // still show a rationale for SEND_SMS, a dialog offers to ask again under the same code;
        // otherwise the manual entry dialog for that slot opens. Codes 1001–1003 follow the same
        // pattern, 300 and 301 handle camera refusals, and 150 handles storage grants.
        switch (requestCode) {

            case 150:
                // Storage was requested as two permissions, so both result indices must be granted
                // before the image picker opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // start image picker
                    com.github.dhaval2404.imagepicker.ImagePicker.Builder imagePicker = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(MyEmergencyContacts.this);
                    // Gallery only, with cropping and compression, and the result capped at 1080 ×
                    // 1080 pixels.
                    imagePicker.galleryOnly();
                    imagePicker.crop();
                    imagePicker.compress(1024);
                    imagePicker.maxResultSize(1080, 1080);
                    imagePicker.start();
                } else {
                    // If the system would show a rationale for fine location, the dialog asks for
                    // storage again under code 150. Otherwise the user is sent to this app's
                    // settings page, where a permanently refused grant can be changed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {

                        final Dialog dialogDenied = new Dialog(MyEmergencyContacts.this);
                        dialogDenied.setContentView(R.layout.dialogpermissiondenied);

                        try {
                            // A transparent window background removes the default dialog frame so
                            // only the layout shows; any failure is only logged.
                            dialogDenied.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialogDenied.setCancelable(true);


                        TextView bodyTxt = dialogDenied.findViewById(R.id.bodyTxt);
                        Button allowBtn = dialogDenied.findViewById(R.id.allowBtn);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");
                        dialogDenied.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {


                            }
                        });

                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialogDenied.dismiss();

                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 150);
                            }
                        });
                        dialogDenied.show();

                    } else {

                        final Dialog dialogDenied = new Dialog(MyEmergencyContacts.this);
                        dialogDenied.setContentView(R.layout.dialogpermissiondenied);

                        try {
                            dialogDenied.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialogDenied.setCancelable(true);


                        TextView bodyTxt = dialogDenied.findViewById(R.id.bodyTxt);
                        Button allowBtn = dialogDenied.findViewById(R.id.allowBtn);
                        // This variant's button leaves the app for system settings, so it gets its
                        // own background and a longer explanation.
                        allowBtn.setBackgroundResource(R.drawable.back);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo" +
                                "\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission");
                        allowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogDenied.dismiss();
                                // Opens this app's details page in system settings, found by
                                // package name, so the user can grant the permission by hand.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);


                            }
                        });
                        dialogDenied.show();

                    }
                }
                return;

            case 2011:
                // All four results are read by index, in the order READ_CONTACTS, SEND_SMS,
                // ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION that requestAllPermissions uses.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        // Code 2011 reaches the same slot-1 branch of onActivityResult as code
                        // 201.
                        startActivityForResult(pickContactIntent, 1);
                    } catch (NullPointerException e) {
                    }
                } else {

                    // The rationale is checked for SEND_SMS only, whichever of the four
                    // permissions was refused.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        2011);

                            }
                        });


                    } else {
                        // When asking again would have no effect, the user can still type a name
                        // and number for slot 1.
                        showAddContactDialog(1);
                    }
                }
                return;

            // 201 is the code addEmergencyContact uses for slot 1, and result code 1 selects slot
            // 1 in onActivityResult.
            case 201:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent1.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent1, 1);
                    } catch (NullPointerException e) {
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        201);

                            }
                        });


                    } else {
                        showAddContactDialog(1);
                    }
                }
                return;

            // Slot 2: permission code 202, picker result code 2, manual fallback
            // showAddContactDialog(2).
            case 202:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent, 2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        202);

                            }
                        });


                    } else {
                        showAddContactDialog(2);
                    }
                }
                return;

            // Slot 3: permission code 203, picker result code 3, manual fallback
            // showAddContactDialog(3).
            case 203:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent2, 3);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        203);

                            }
                        });


                    } else {
                        showAddContactDialog(3);
                    }
                }
                return;

            // Slot 4: permission code 204, picker result code 4, manual fallback
            // showAddContactDialog(4).
            case 204:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent3.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent3, 4);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        204);

                            }
                        });


                    } else {
                        showAddContactDialog(4);
                    }
                }
                return;

            // Slot 5: permission code 205, picker result code 5, manual fallback
            // showAddContactDialog(5).
            case 205:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent4 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent4.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent4, 5);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        205);

                            }
                        });


                    } else {
                        showAddContactDialog(5);
                    }
                }
                return;

            // Slot 6: permission code 206, picker result code 6, manual fallback
            // showAddContactDialog(6).
            case 206:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent pickContactIntent5 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent5.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(pickContactIntent5, 6);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of" +
                                " emergency", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        206);

                            }
                        });


                    } else {
                        showAddContactDialog(6);
                    }
                }
                return;

            // Codes 1001–1003 reuse the four-permission check and open the picker under the same
            // code as the request. The manual fallback passes that same number to
            // showAddContactDialog, which matches none of its title cases, so the layout's own
            // title stays.
            case 1001:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent serviceIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        serviceIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(serviceIntent, 1001);
                    } catch (NullPointerException e) {
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1001);
                            }
                        });


                    } else {
                        showAddContactDialog(1001);
                    }
                }
                return;

            //request camera profile
            case 300:
                // Only a refusal is handled; a granted camera permission needs no action here.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // With a rationale available, the dialog requests CAMERA again under 300;
                    // without one, it sends the user to the app settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.CAMERA}, 300);

                            }
                        });


                    } else {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);
                            }
                        });
                    }
                }
                return;

            // Repeats the handling of 300 under its own code, so a repeated request comes back
            // here.
            case 301:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.CAMERA}, 301);

                            }
                        });


                    } else {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos" + "\n\n" + "To continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);
                            }
                        });
                    }
                }
                return;

            // 1002 repeats the flow of 1001 with its own code.
            case 1002:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent doctorIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        doctorIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(doctorIntent, 1002);
                    } catch (NullPointerException e) {
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1002);
                            }
                        });


                    } else {
                        showAddContactDialog(1002);
                    }
                }
                return;

            // 1003 repeats the flow of 1001 with its own code.
            case 1003:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent fireIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        fireIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                        startActivityForResult(fireIntent, 1003);
                    } catch (NullPointerException e) {
                    }
                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyEmergencyContacts.this,
                            Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new ActionListener() {
                            @Override
                            public void onAction() {
                                ActivityCompat.requestPermissions(MyEmergencyContacts.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1003);
                            }
                        });


                    } else {
                        showAddContactDialog(1003);
                    }
                }
                return;

        }
    }
    //endregion

    //region On Touch Event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity goes to the detector first. Its result is ignored,
        // and any exception, including one thrown inside SwipeListener, is discarded, so a gesture
        // never blocks the normal touch handling below.
        try {
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }
    //endregion

    //region Swipe Listener
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        SwipeListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Direction comes only from the start and end x positions, not from velocity. A move
            // to the right opens the black screen, a move to the left shakes the layout, and equal
            // x does nothing. For example, a fling from x=100 to x=400 opens the black screen.
            if (e2.getX() > e1.getX()) {
                openBlackScreen();
            } else if (e1.getX() > e2.getX()) {
                shakeLayout();
            }
            // Returns the base class result, false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }
    }
    //endregion

    //region confirm dialog widget
    interface ConfirmListener {
        /**
         * Called after the primary button has closed the dialog.
         */
        void onConfirm();

        /**
         * Called after the secondary button has closed the dialog. Closing with Back or an outside
         * touch calls neither method.
         */
        void onCancel();
    }

    /**
     * Two-button dialog. style1 "default" and "red" both give a red primary button, and "green"
     * gives a green one. style2 "default" gives a silver outline, and "red" or "green" fills the
     * secondary button with that colour. Any other style2 leaves it as laid out.
     */
    public void showConfirmDialog(String title, String body, String btn1Title, String style1, String btn2Title, String style2, final ConfirmListener listener) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);

        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        // Cancelable, so Back or a touch outside closes it without calling the listener.
        dialog.setCancelable(true);
        dialog.show();

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        TextView bodyTV = dialog.findViewById(R.id.bodyTV);

        Button primaryBtn = dialog.findViewById(R.id.primaryActionBtn);
        Button secondaryBtn = dialog.findViewById(R.id.secondaryActionBtn);


        // data
        titleTV.setText(title);
        bodyTV.setText(body);
        primaryBtn.setText(btn1Title);
        secondaryBtn.setText(btn2Title);


        if (style1.equals("default") || style1.equals("red")) {
            primaryBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        } else if (style1.equals("green")) {
            primaryBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
        }

        if (style2.equals("default")) {
            secondaryBtn.setTextColor(Color.parseColor("#c0c0c0"));
            secondaryBtn.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        } else {
            if (style2.equals("green")) {
                secondaryBtn.setTextColor(Color.parseColor("#ffffff"));
                secondaryBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
            } else if (style2.equals("red")) {
                secondaryBtn.setTextColor(Color.parseColor("#ffffff"));
                secondaryBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
            }
        }


        // back button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dismisses on Back and returns false, so the dialog's own Back handling also
                // runs; in both cases the listener is not called.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        primaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                // Dismissed before the callback, so the listener runs with this dialog already
                // closed.
                dialog.dismiss();
                listener.onConfirm();
            }
        });

        secondaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Single-button version of showConfirmDialog: the button closes the dialog and then calls
     * onAction. Back or an outside touch closes it silently, so callers that depend on onAction,
     * such as permission re-requests, then get no callback.
     */
    public void showSingleActionDialog(String title, String body, String btnTitle, final ActionListener listener) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_singleactionbtn);

        try {
            // The transparent background removes the default dialog frame; any error is ignored.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        dialog.setCancelable(true);
        dialog.show();

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        TextView bodyTV = dialog.findViewById(R.id.bodyTV);
        Button actionBtn = dialog.findViewById(R.id.actionBtn);

        titleTV.setText(title);
        bodyTV.setText(body);
        actionBtn.setText(btnTitle);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                listener.onAction();
            }
        });
    }

    /**
     * Callback for the only button of showSingleActionDialog.
     */
    interface ActionListener {
        void onAction();
    }
    //endregion

    //region Methods
    public void openBlackScreen() {
        // Same transition as the back button: starts Activity_OneView_BlackBg with a fade and
        // keeps this screen on the stack.
        startActivity(new Intent(MyEmergencyContacts.this, Activity_OneView_BlackBg.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void shakeLayout() {
        // Animates the root view toward 20 px to the right through a CycleInterpolator with 7
        // cycles. The interpolated fraction swings between -1 and 1 and ends at 0, so a view that
        // starts at 0 moves between -20 and +20 px seven times and settles back where it started.
        parentLayout.animate().translationX(20).setInterpolator(new CycleInterpolator(7));
    }

    /**
     * A 10 ms buzz. From API 26 it uses a one-shot VibrationEffect at default amplitude; before
     * that it uses the millisecond call. A missing vibrator is skipped, and any exception, such as
     * a SecurityException without the VIBRATE permission, is swallowed.
     */
    public void vibrateShort() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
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
     * Same as vibrateShort but 250 ms; the manual entry dialog uses it to flag an input error.
     */
    public void vibrateLong() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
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
     * Finds the views, sets up the gesture detector, loads prefs and the user id, and builds the
     * database references. It ends with syncServiceState, which needs prefs and the bottom-menu
     * and active-alert views already assigned, so those lookups must stay above that call.
     */
    public void bindViews() {

        parentLayout = findViewById(R.id.parentView);

        ///Gesture Listener
        gestureDetector = new GestureDetectorCompat(this, new SwipeListener());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

        LinearLayout dimViewLay = findViewById(R.id.dimBackground);

        ImageView blurView = findViewById(R.id.blurView);
        //scroll
        scrollView = findViewById(R.id.scroll);
        scrollView.setEnabled(false);

        backButton = findViewById(R.id.backBtn);
        addContactLayout = findViewById(R.id.addContactLayout);
        noChatLayout = findViewById(R.id.noChatLay);

        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        // userId is read once here. Methods that send data read it again, so a sign-in after this
        // point still reaches them.
        userId = prefs.getString("currentUserID", "");

        //firebase database refs
        rootDbRef = FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(userId);
        // userDbRef points at the "EAPPUserDatabase" node, where users and their partner slots are
        // stored by user id.
        userDbRef = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");


        // init
        safeModeFab = findViewById(R.id.safeModeBtn);
        firstAidFab = findViewById(R.id.manualBtn);
        callerFab = findViewById(R.id.callerBtn);
        messengerFab = findViewById(R.id.messengerBtn);

        // views
        bottomMenuLayout = findViewById(R.id.bottomMenuLay);

        // sos view
        FrameLayout sosFramelay = findViewById(R.id.sosFrameLay);
        sosFab = findViewById(R.id.sosBtn);

        // emergency active
        emergencyActiveLayout = findViewById(R.id.emergencyActiveLay);
        alertSentText = findViewById(R.id.alertSentToTV);
        stopSosButton = findViewById(R.id.stopSOSBtn);

        // Runs on every creation, so reopening the screen during an alert sends the start action
        // to MyService again and restores the active panel.
        syncServiceState();

    }

    /**
     * Starts an alert. The flag is committed first and synchronously, so a screen recreated
     * partway through restores the active state. Then the user gets an in-app notice, the SOS text
     * goes out on a background thread, MyService starts in alert mode and the active panel is
     * shown. Finally the type dialog lets the user send a second, typed message.
     */
    public void startEmergency() {
        prefs.edit().putString("emergencyactive", "true").commit();

        lastAlertMessage = getResources().getString(R.string.emealertsent);

        // The notice is addressed to the user's own id.
        sendAppNotification("Safety App", lastAlertMessage, userId, "appnotification");
        emergencyType = getResources().getString(R.string.sosalertmsg);
        // Returns at once; the sending happens in a background runnable.
        startEmergencyAlert(emergencyType);

        Intent intent = new Intent(MyEmergencyContacts.this, MyService.class);
        intent.setAction("sosstartfg");
        // The "sosstartfg" action is the same one syncServiceState sends when the stored flag is
        // "true".
        startService(intent);

        //UI CHANGES
        showEmergencyActiveState();

        //show select emergency type dialog
        showEmergencyTypeDialog();

    }

    /**
     * Picks the first empty slot in the order 1–6 and requests it with permission code 200+k and
     * picker code k. When all six are full, the last branch targets slot 6, so its contact gets
     * replaced. For example, with slots 1 and 2 filled, codes 203 and 3 are used.
     */
    public void addEmergencyContact() {

        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");

        // fill the first empty slot
        if (contactPhone1.equals("")) {
            pickContactForResult(201, 1);
        } else if (contactPhone2.equals("")) {
            pickContactForResult(202, 2);
        } else if (contactPhone3.equals("")) {
            pickContactForResult(203, 3);
        } else if (contactPhone4.equals("")) {
            pickContactForResult(204, 4);
        } else if (contactPhone5.equals("")) {
            pickContactForResult(205, 5);
        } else {
            pickContactForResult(206, 6);
        }

    }

    public void stopEmergency() {
        prefs.edit().putString("emergencyactive", "false").commit();

        // Runs after the flag is committed, so it reads "false" and takes the stop branch.
        syncServiceState();

        //Send status to database
        setAlertStatus(false);

        // Plain text, with no location link.
        sendEmergencyType("I am safe");

        lastAlertMessage = "I am safe message sent to emergency contacts";
        sendAppNotification("Safety App", "I am safe message sent to emergency contacts", userId, "appnotification");
    }

    public void restartActivity() {

        // Starts a new instance of this screen with a fade, and the new instance rebuilds its list
        // from storage. The current instance is not finished.
        Intent intent = new Intent(MyEmergencyContacts.this, MyEmergencyContacts.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Manual entry for slot radioBtn, from 1 to 6. pvtNumber is bound to the name field (nameET)
     * and govtNumber to the phone field (phoneET). The single button reads "Add from contacts"
     * while both fields are empty and "Save" otherwise. On Save, the name and phone are checked,
     * the phone is normalized and compared with all six slots, and the contact is saved into the
     * chosen slot.
     */
    public void showAddContactDialog(final int radioBtn) {
        final Dialog dialog = new Dialog(this);

        try {
            // These flags let touches outside the dialog reach the screen behind it and report
            // outside touches to the dialog; they are set before the content view.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        } catch (Exception e) {

        }
        dialog.setContentView(R.layout.dialog_add_contact);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        dialog.setCancelable(true);
        dialog.show();

        Button dismissBtn = dialog.findViewById(R.id.dismissBtn);
        final EditText pvtNumber = dialog.findViewById(R.id.nameET);
        final EditText govtNumber = dialog.findViewById(R.id.phoneET);
        final Button addNumber = dialog.findViewById(R.id.addFromContactsBtn);
        final TextView orTV = dialog.findViewById(R.id.orTxt);


        final TextView dialogTitle = dialog.findViewById(R.id.dialogTitleTV);

        // Codes 9001–9003 choose other titles; any other value keeps the layout's own title.
        if (radioBtn == 1 || radioBtn == 2 || radioBtn == 3 || radioBtn == 4 || radioBtn == 5 || radioBtn == 6) {
            dialogTitle.setText("Add Emergency Contact");
        } else if (radioBtn == 9001) {
            dialogTitle.setText("Add Security Officer");
        } else if (radioBtn == 9002) {
            dialogTitle.setText("Add Doctor On Call");
        } else if (radioBtn == 9003) {
            dialogTitle.setText("Add Fire Officer");
        }


        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                dialog.dismiss();

            }
        });

        // Both watchers run the same check, so the button label reflects the two fields together,
        // whichever one changed.
        pvtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (pvtNumber.getText().toString().equals("") && govtNumber.getText().toString().equals("")) {
                    orTV.setVisibility(View.VISIBLE);
                    addNumber.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addNumber.setText("Add from contacts");
                } else {
                    orTV.setVisibility(View.INVISIBLE);
                    addNumber.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addNumber.setText("Save");
                }

            }
        });

        govtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (pvtNumber.getText().toString().equals("") && govtNumber.getText().toString().equals("")) {
                    orTV.setVisibility(View.VISIBLE);
                    addNumber.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addNumber.setText("Add from contacts");
                } else {
                    orTV.setVisibility(View.INVISIBLE);
                    addNumber.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addNumber.setText("Save");
                }

            }
        });

        addNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();

                // With both fields empty, the button does not open the picker. It shows a notice
                // whose only button opens this app's settings page.
                if (pvtNumber.getText().toString().equals("") && govtNumber.getText().toString().equals("")) {

                    final Dialog dialogDenied = new Dialog(MyEmergencyContacts.this);
                    dialogDenied.setContentView(R.layout.dialogpermissiondenied);

                    try {
                        dialogDenied.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    // Not cancelable, so the settings button is the only way out.
                    dialogDenied.setCancelable(false);


                    TextView bodyTxt = dialogDenied.findViewById(R.id.bodyTxt);
                    Button allowBtn = dialogDenied.findViewById(R.id.allowBtn);
                    allowBtn.setBackgroundResource(R.drawable.back);
                    allowBtn.setText("Allow Permission");
                    bodyTxt.setText("Safety App needs Contacts permission to add your emergency contact\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Contact permission");

                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDenied.dismiss();

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.dorlevik.app.your1"));
                            startActivity(intent);


                        }
                    });
                    dialogDenied.show();

                } else {

                    // Checks run in the order name, phone, validity. The first failure gives a
                    // long vibration and a toast and leaves the dialog open.
                    if (pvtNumber.getText().toString().equals("")) {
                        vibrateLong();
                        showToast("Please enter emergency contact's name");
                    } else if (govtNumber.getText().toString().equals("")) {
                        vibrateLong();
                        showToast("Please enter emergency contact's phone");
                    } else if (!isValidPhone(govtNumber.getText().toString())) {
                        vibrateLong();
                        showToast("Please enter valid phone number");
                    } else {

                        // The same two-pass normalization as the picker path, so both routes store
                        // numbers in one form.
                        String newContact = govtNumber.getText().toString().replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                        String newName = pvtNumber.getText().toString();

                        contactPhone1 = prefs.getString("autoSave", "");
                        contactPhone2 = prefs.getString("autoSave1", "");
                        contactPhone3 = prefs.getString("autoSave2", "");
                        contactPhone4 = prefs.getString("autoSave3", "");
                        contactPhone5 = prefs.getString("autoSave4", "");
                        contactPhone6 = prefs.getString("autoSave5", "");

                        // A match in any of the six slots, including the target slot itself,
                        // blocks the save and shows a toast.
                        if (!contactPhone1.equals(newContact) && !newContact.equals(contactPhone1) && !contactPhone2.equals(newContact) && !newContact.equals(contactPhone2) && !contactPhone3.equals(newContact) && !newContact.equals(contactPhone3)
                                && !contactPhone4.equals(newContact) && !newContact.equals(contactPhone4) && !contactPhone5.equals(newContact) && !newContact.equals(contactPhone5) && !contactPhone6.equals(newContact) && !newContact.equals(contactPhone6)) {

                            // Slot keys follow the same per-slot mapping as onActivityResult. The
                            // image is saved as empty because no picture is chosen here. Any other
                            // radioBtn saves nothing.
                            if (radioBtn == 1) {
                                saveEmergencyContact("autoSave", newContact, "autoName1", newName, "autoImage1", "", "invitea", "partner1");
                            } else if (radioBtn == 2) {
                                saveEmergencyContact("autoSave1", newContact, "autoName2", newName, "autoImage2", "", "inviteb", "partner2");
                            } else if (radioBtn == 3) {
                                saveEmergencyContact("autoSave2", newContact, "autoName3", newName, "autoImage3", "", "invitec", "partner3");
                            } else if (radioBtn == 4) {
                                saveEmergencyContact("autoSave3", newContact, "autoName4", newName, "autoImage4", "", "invited", "partner4");
                            } else if (radioBtn == 5) {
                                saveEmergencyContact("autoSave4", newContact, "autoName5", newName, "autoImage5", "", "invitee", "partner5");
                            } else if (radioBtn == 6) {
                                saveEmergencyContact("autoSave5", newContact, "autoName6", newName, "autoImage6", "", "invitef", "partner6");
                            }

                            // Reached only after the duplicate check passes; by then
                            // saveEmergencyContact has already started a new instance of this
                            // screen.
                            dialog.dismiss();

                        } else {
                            Log.i("ADD_CON0", newContact);
                            Log.i("ADD_CON1", contactPhone1);
                            Log.i("ADD_CON2", contactPhone2);
                            Log.i("ADD_CON3", contactPhone3);
                            Log.i("ADD_CON4", contactPhone4);
                            Log.i("ADD_CON5", contactPhone5);
                            Log.i("ADD_CON6", contactPhone6);


                            showToast("Emergency contact already added");
                        }

                    }
                }

            }
        });

    }

    /**
     * Only READ_CONTACTS decides whether to ask. Once it is granted, the picker opens directly,
     * even if SMS or location were refused.
     */
    private boolean hasContactsPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fills the slot of the tapped row: row position p is slot p + 1, asked for with all four
     * permissions under code 201 + p and picked under code p + 1. Runtime permissions exist from
     * API 23, hence the check for versions above 22.
     */
    public void pickContact(int requestCode) {

        Log.i("CHANGE__5", String.valueOf(requestCode));


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasContactsPermission()) {
                requestAllPermissions(201 + requestCode);
            } else {
                try {
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent, requestCode + 1);
                } catch (NullPointerException e) {
                }
            }
        } else {
            try {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, requestCode + 1);
            } catch (NullPointerException e) {
            }
        }


    }

    /**
     * Writes "On" or "Off" to AlertTrack/alertStatus under the user's node. updateChildren merges,
     * so the uid, sessionID and alertType written by sendEmergencyAlert stay in place. With no
     * stored user id, nothing is written.
     */
    public void setAlertStatus(Boolean newStatus) {
        userId = prefs.getString("currentUserID", "");
        if (!userId.equals("")) {
            HashMap<String, Object> userAlertSettings;
            if (newStatus) {
                userAlertSettings = new HashMap<>();
                userAlertSettings.put("alertStatus", "On");
            } else {
                userAlertSettings = new HashMap<>();
                userAlertSettings.put("alertStatus", "Off");
            }
            userDbRef.child(userId).child("AlertTrack").updateChildren(userAlertSettings);


            clearMap(userAlertSettings);
        }
    }

    /**
     * Requests READ_CONTACTS alone, under the caller's code.
     */
    public void requestContactsPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    /**
     * The order of this array sets the grantResults indices 0–3 that the 2xx and 100x cases in
     * onRequestPermissionsResult check.
     */
    public void requestAllPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                requestCode);
    }

    /**
     * Brings local slots in line with partner nodes in the database. It first starts the duplicate
     * checks of refreshContactStatus, then takes a snapshot of slot numbers and names and reads
     * the user's node once. For every partnerN present, it caches that node's randomid as
     * randomIDN. A node that also has a "removedcontact" child is deleted remotely, its slot is
     * emptied locally, and stored entries with the slot's old number are dropped. If any slot was
     * dropped, a dialog names those contacts.
     */
    public void checkIfContactRemoved() {


        refreshContactStatus();

        Log.i("CICIR_0", "checkIfContactIsRemoved");

        // Reset on each call so names from an earlier run are not shown again.
        removedContactName = "";
        removedFlag = "";

        // Snapshot taken before the read. The loops below compare against these old numbers after
        // the slot keys have already been cleared.
        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");

        // One read of the whole user node; partner1–6 are all examined from this single snapshot.
        DatabaseReference usrDbV = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId);
        usrDbV.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                if (snapshot.hasChild("partner1")) {
                    // Cached under randomID1 so sendMessageToContact can reach this partner by
                    // chat without another read.
                    String partnerRandomID1 = snapshot.child("partner1").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID1", partnerRandomID1).commit();

                    Log.i("CICIR_01", "checkIfContactIsRemoved hasChild partner1");

                    if (snapshot.child("partner1").hasChild("removedcontact")) {


                        Log.i("CICIR_01", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        // Later removed slots are appended, so the dialog names them all.
                        removedContactName = contactName1;

                        // Deleting the node also removes the "removedcontact" marker, so the same
                        // removal is not reported twice.
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner1").removeValue();

                        // The slot's randomID1 key is left in place; only the number, image and
                        // name are cleared.
                        prefs.edit().putString("autoSave", "").commit();
                        prefs.edit().putString("autoImage1", "").commit();
                        prefs.edit().putString("autoName1", "").commit();


                        // A removal shifts later entries down, so i steps back to test the entry
                        // that moved into place; storage is rewritten after each removal.
                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            // contactPhone1 still holds the number read before the slot was
                            // cleared, which is what lets the stored entry match.
                            if (ph.equals(contactPhone1)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                // Slots 2 to 6 repeat slot 1's steps with their own keys.
                if (snapshot.hasChild("partner2")) {
                    String partnerRandomID2 = snapshot.child("partner2").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID2", partnerRandomID2).commit();

                    Log.i("CICIR_02", "checkIfContactIsRemoved hasChild partner2");

                    if (snapshot.child("partner2").hasChild("removedcontact")) {

                        Log.i("CICIR_02", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        // The first appended name gets a leading space when nothing came before
                        // it; later ones get a comma separator. For example, removing slots 1 and
                        // 3, named A and C, gives "A, C", and removing only slot 2, named B, gives
                        // " B".
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName2;

                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner2").removeValue();

                        prefs.edit().putString("autoSave1", "").commit();
                        prefs.edit().putString("autoImage2", "").commit();
                        prefs.edit().putString("autoName2", "").commit();


                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            if (ph.equals(contactPhone2)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                if (snapshot.hasChild("partner3")) {
                    String partnerRandomID3 = snapshot.child("partner3").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID3", partnerRandomID3).commit();

                    Log.i("CICIR_03", "checkIfContactIsRemoved hasChild partner3");

                    if (snapshot.child("partner3").hasChild("removedcontact")) {

                        Log.i("CICIR_03", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName3;

                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner3").removeValue();


                        prefs.edit().putString("autoSave2", "").commit();
                        prefs.edit().putString("autoImage3", "").commit();
                        prefs.edit().putString("autoName3", "").commit();


                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            if (ph.equals(contactPhone3)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                if (snapshot.hasChild("partner4")) {
                    String partnerRandomID4 = snapshot.child("partner4").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID4", partnerRandomID4).commit();

                    Log.i("CICIR_04", "checkIfContactIsRemoved hasChild partner4");

                    if (snapshot.child("partner4").hasChild("removedcontact")) {

                        Log.i("CICIR_04", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName4;


                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner4").removeValue();


                        prefs.edit().putString("autoSave3", "").commit();
                        prefs.edit().putString("autoImage4", "").commit();
                        prefs.edit().putString("autoName4", "").commit();


                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            if (ph.equals(contactPhone4)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                if (snapshot.hasChild("partner5")) {
                    String partnerRandomID5 = snapshot.child("partner5").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID5", partnerRandomID5).commit();

                    Log.i("CICIR_05", "checkIfContactIsRemoved hasChild partner5");

                    if (snapshot.child("partner5").hasChild("removedcontact")) {

                        Log.i("CICIR_05", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName5;


                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner5").removeValue();


                        prefs.edit().putString("autoSave4", "").commit();
                        prefs.edit().putString("autoImage5", "").commit();
                        prefs.edit().putString("autoName5", "").commit();


                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            if (ph.equals(contactPhone5)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                if (snapshot.hasChild("partner6")) {
                    String partnerRandomID6 = snapshot.child("partner6").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID6", partnerRandomID6).commit();

                    Log.i("CICIR_06", "checkIfContactIsRemoved hasChild partner6");

                    if (snapshot.child("partner6").hasChild("removedcontact")) {

                        Log.i("CICIR_06", "checkIfContactIsRemoved partner1 removedcontact");

                        removedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contactName6;


                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner6").removeValue();


                        prefs.edit().putString("autoSave5", "").commit();
                        prefs.edit().putString("autoImage6", "").commit();
                        prefs.edit().putString("autoName6", "").commit();


                        for (int i = 0; i < savedContacts.size(); i++) {

                            String contact = savedContacts.get(i);

                            String randomID = contact.substring(0, contact.indexOf(","));
                            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


                            if (ph.equals(contactPhone6)) {
                                savedContacts.remove(i);
                                i--;
                                ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);

                                storage.putStringList("myEmergencyContacts", savedContacts);
                            }

                        }

                    }

                }

                Log.i("CICIR_00", "checkIfContactIsRemoved hasRemovedContact: " + removedFlag);

                // The dialog appears at most once per call, after all six slots have been
                // processed.
                if (removedFlag.equals("true")) {
                    // show dialog
                    final Dialog pinDialog = new Dialog(MyEmergencyContacts.this);
                    pinDialog.setContentView(R.layout.dialogpermissiondenied);

                    try {
                        pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    pinDialog.setCancelable(true);
                    pinDialog.show();
                    TextView dialogTitle = pinDialog.findViewById(R.id.dialogTitle);
                    TextView bodyTxt = pinDialog.findViewById(R.id.bodyTxt);
                    Button actionBtn = pinDialog.findViewById(R.id.allowBtn);


                    // The layout's action button is hidden; this notice only informs.
                    actionBtn.setVisibility(View.GONE);
                    dialogTitle.setText("Emergency Contact Removed");
                    bodyTxt.setText(removedContactName + " have removed you as emergency contact");

                    pinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // Closing the notice checks the slots again, and if none is left, the
                            // user is asked for a first contact.
                            if (hasNoContacts()) {
                                showFirstContactPrompt();
                            }
                        }
                    });

                }


            }

            // A failed read changes nothing.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Reloads the slot fields and starts one checkDuplicateContact per slot, including empty ones.
     * Each check reads the database on its own, so they finish in no fixed order, and each may
     * clear its own slot.
     */
    public void refreshContactStatus() {
        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");

        checkDuplicateContact(contactPhone1, 1);
        checkDuplicateContact(contactPhone2, 2);
        checkDuplicateContact(contactPhone3, 3);
        checkDuplicateContact(contactPhone4, 4);
        checkDuplicateContact(contactPhone5, 5);
        checkDuplicateContact(contactPhone6, 6);
    }

    // alert ops
    public void startEmergencyAlert(final String emType) {


        // Posts a background runnable that records the type, hands it to sendEmergencyAlert (which
        // posts its own runnable), and then sets the "isEmergency" preference through
        // Activity_OneViewHome. The caller returns before anything is sent.
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    Log.i("SOSLINK__I", "Entered Function");


                    emergencyType = emType;

                    sendEmergencyAlert(emergencyType);

                    // Set once sendEmergencyAlert has returned, which is before its runnable has
                    // sent the messages.
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Sends the SOS text with a location link to all six slots, by chat and by SMS. Nothing is
     * sent while no user id is stored. Without a network, the link is built on the device from the
     * last cached coordinates. With a network, a tracking session is written first and a short
     * link is requested; if that fails, the long link is sent.
     */
    public void sendEmergencyAlert(final String ett) {
        try {

            // The id is read again so a user who signed in after this screen opened is still used.
            String temp = prefs.getString("currentUserID", "");
            userId = temp;

            if (temp != null && !temp.equals("")) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        emergencyType = ett;

                        try {
                            contactPhone1 = prefs.getString("autoSave", "");
                            contactPhone2 = prefs.getString("autoSave1", "");
                            contactPhone3 = prefs.getString("autoSave2", "");
                            contactPhone4 = prefs.getString("autoSave3", "");
                            contactPhone5 = prefs.getString("autoSave4", "");
                            contactPhone6 = prefs.getString("autoSave5", "");

                            if (ContextCompat.checkSelfPermission(MyEmergencyContacts.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ContextCompat.checkSelfPermission(MyEmergencyContacts.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException here ends the runnable with nothing sent.
                            return;
                        }

                        try {
                            if (!isNetworkAvailable()) {
                                Log.i("SOSLINK__I", "No Internet");
                                // Last coordinates stored under "mylat" and "mylng". If none are
                                // stored, the parameter is just ",".
                                String mylat = prefs.getString("mylat", "");
                                String mylng = prefs.getString("mylng", "");

                                sosLink = "https://sos-links.example/?soslink=" + mylat + "," + mylng;

                                // Built locally with buildDynamicLink, which needs no network
                                // round trip, unlike the short link used when online.
                                DynamicLink dynamicLinkLong = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(sosLink))
                                        .setDomainUriPrefix("https://sos-links.example")
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1")
                                                        .setMinimumVersion(100143)
                                                        .build())
                                        .setIosParameters(
                                                new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                                        .setAppStoreId("YOUR_APP_STORE_ID")
                                                        .setMinimumVersion("3.4")
                                                        .build())
                                        .buildDynamicLink();

                                Uri dynamicLinkUri = dynamicLinkLong.getUri();
                                String dynamicLinkUriTx = dynamicLinkUri.toString();

                                // Offline format: "<name>: <type> Tap the link to see my location
                                // <link>", with the name part only when "yourName" is set.
                                String shtxMsg2 = emergencyType + " Tap the link to see my location " + dynamicLinkUriTx;

                                String name = prefs.getString("yourName", "");
                                if (!name.equals("")) {
                                    name = name + ": ";
                                }
                                shtxMsg2 = name + shtxMsg2;

                                // Each of the six slots gets a chat message and an SMS with the
                                // same text.
                                sendMessageToContact(contactPhone1, shtxMsg2, "partner1", "text");
                                sendMessageToContact(contactPhone2, shtxMsg2, "partner2", "text");
                                sendMessageToContact(contactPhone3, shtxMsg2, "partner3", "text");
                                sendMessageToContact(contactPhone4, shtxMsg2, "partner4", "text");
                                sendMessageToContact(contactPhone5, shtxMsg2, "partner5", "text");
                                sendMessageToContact(contactPhone6, shtxMsg2, "partner6", "text");
                                sendSms(contactPhone1, shtxMsg2);
                                sendSms(contactPhone2, shtxMsg2);
                                sendSms(contactPhone3, shtxMsg2);
                                sendSms(contactPhone4, shtxMsg2);
                                sendSms(contactPhone5, shtxMsg2);
                                sendSms(contactPhone6, shtxMsg2);

                            } else {
                                prefs.getString("yourName", "");
                                userId = prefs.getString("currentUserID", "");
                                // Five symbols from randomString, naming this alert's tracking
                                // session.
                                final String sessionID = randomString(5);

                                HashMap<String, Object> userAlertSettings = new HashMap<>();
                                userAlertSettings.put("uid", userId);
                                userAlertSettings.put("sessionID", sessionID);
                                userAlertSettings.put("alertStatus", "On");
                                userAlertSettings.put("alertType", emergencyType);
                                // The session is recorded under AlertTrack before the link that
                                // names it is built. updateChildren merges, so other AlertTrack
                                // children stay.
                                userDbRef.child(userId).child("AlertTrack").updateChildren(userAlertSettings);
                                clearMap(userAlertSettings);


                                // The parameter joins userId and sessionID with no separator, so a
                                // reader must take the last five characters as the session. For
                                // example, userId "u42" and session "aB3_x" give "u42aB3_x".
                                sosLink = "https://sos-links.example/?alerttrack=" + userId + sessionID;

                                final DynamicLink.Builder sosLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(sosLink))
                                        .setDomainUriPrefix("https://sos-links.example")
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1")
                                                        .setMinimumVersion(100143)
                                                        .build())
                                        .setIosParameters(
                                                new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                                        .setAppStoreId("YOUR_APP_STORE_ID")
                                                        .setMinimumVersion("3.4")
                                                        .build());
                                // Short-link creation is asynchronous. Its success and failure
                                // listeners run later and read the contact fields as they are at
                                // that time.
                                sosLinkBuilder.buildShortDynamicLink()
                                        .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                            @Override
                                            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                                dynamicLink = shortDynamicLink.getShortLink();
                                                Log.i("DLUri_Tx", dynamicLink.toString());
                                                shareLink = dynamicLink.toString();
                                                // The online format differs from the offline one:
                                                // "<name>: <type> Location: <link>".
                                                String shtxMsg = emergencyType + " Location: " + shareLink;

                                                String name = prefs.getString("yourName", "");
                                                if (!name.equals("")) {
                                                    name = name + ": ";
                                                }
                                                String shtxMsg2 = name + shtxMsg;

                                                sendMessageToContact(contactPhone1, shtxMsg2, "partner1", "text");
                                                sendMessageToContact(contactPhone2, shtxMsg2, "partner2", "text");
                                                sendMessageToContact(contactPhone3, shtxMsg2, "partner3", "text");
                                                sendMessageToContact(contactPhone4, shtxMsg2, "partner4", "text");
                                                sendMessageToContact(contactPhone5, shtxMsg2, "partner5", "text");
                                                sendMessageToContact(contactPhone6, shtxMsg2, "partner6", "text");
                                                sendSms(contactPhone1, shtxMsg2);
                                                sendSms(contactPhone2, shtxMsg2);
                                                sendSms(contactPhone3, shtxMsg2);
                                                sendSms(contactPhone4, shtxMsg2);
                                                sendSms(contactPhone5, shtxMsg2);
                                                sendSms(contactPhone6, shtxMsg2);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                // No short link: the long link goes out instead.
                                                String name = prefs.getString("yourName", "");
                                                // The name prefix is added as on success, then
                                                // sendEmergencyType re-reads the slots and sends by
                                                // chat and SMS to all six.
                                                sendEmergencyType((!name.equals("") ? name + ": " : "") + emergencyType + " Location: " + sosLinkBuilder.buildDynamicLink().getUri().toString());
                                            }
                                        });

                            }
                        } catch (NullPointerException e) {
                            // Fallback after a NullPointerException in either branch: the bare
                            // emergency type, with no link, sent by SMS only.
                            try {
                                sendSms(contactPhone1, emergencyType);
                                sendSms(contactPhone2, emergencyType);
                                sendSms(contactPhone3, emergencyType);
                                sendSms(contactPhone4, emergencyType);
                                sendSms(contactPhone5, emergencyType);
                                sendSms(contactPhone6, emergencyType);
                            } catch (NullPointerException e2) {
                            }
                        }


                    }
                });

            }

        } catch (Exception e) {
        }


    }

    /**
     * Sends the message, in parts when it does not fit one SMS, and records it in the SMS
     * provider's sent folder. On current Android
     * only the default SMS app's writes to that folder persist. Any exception, such as an empty
     * number or a missing SEND_SMS grant, is swallowed, so callers never see an error.
     */
    public void sendSms(String phone, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            String number = phone;
            MyService.sendSms(smsManager, number, message);

            ContentValues values = new ContentValues();
            values.put("address", number);
            values.put("body", message);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);

        } catch (Exception e) {
        }
    }

    /**
     * Stores rid under the randomID key of the first slot whose number equals number. Later slots
     * with the same number are left alone, and a number that is in no slot stores nothing. For
     * example, a number equal to slot 3's number is stored as randomID3.
     */
    public void storeRandomId(String rid, String number) {
        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");
        if (number.equals(contactPhone1)) {
            prefs.edit().putString("randomID1", rid).commit();
        } else if (number.equals(contactPhone2)) {
            prefs.edit().putString("randomID2", rid).commit();
        } else if (number.equals(contactPhone3)) {
            prefs.edit().putString("randomID3", rid).commit();
        } else if (number.equals(contactPhone4)) {
            prefs.edit().putString("randomID4", rid).commit();
        } else if (number.equals(contactPhone5)) {
            prefs.edit().putString("randomID5", rid).commit();
        } else if (number.equals(contactPhone6)) {
            prefs.edit().putString("randomID6", rid).commit();
        }
    }

    /**
     * Makes the service and the layout follow the persisted "emergencyactive" flag. "true" sends
     * the "sosstartfg" action and shows the active panel; any other value sends "sosstopfg" and
     * shows the idle menu. A start or stop is sent on every call, whether or not the state
     * changed.
     */
    public void syncServiceState() {

        if (prefs.getString("emergencyactive", "false").equals("true")) {

            Intent intent = new Intent(MyEmergencyContacts.this, MyService.class);
            intent.setAction("sosstartfg");
            startService(intent);

            //UI CHANGES
            showEmergencyActiveState();
        } else {

            Intent intent = new Intent(MyEmergencyContacts.this, MyService.class);
            intent.setAction("sosstopfg");
            startService(intent);

            //UI CHANGES
            showIdleLayout();
        }
    }

    /**
     * Hands the invite text to TextMessageSender on a background thread, but only when a user id
     * is stored and both uid and randomId are non-empty; otherwise the message is silently
     * dropped. sendContactInvite passes the user's own id as uid and the new invite id as
     * randomId.
     */
    public void sendInviteMessage(final String uid, final String randomId, final String smsBody) {

        try {
            final String temp = prefs.getString("currentUserID", "");
            userId = temp;

            if (temp != null && !temp.equals("")) {
                if (uid != null && !uid.equals("") && randomId != null && !randomId.equals("")) {
                    AsyncTask.execute(new TextMessageSender(MyEmergencyContacts.this, smsBody, uid, randomId));

                }
            }


        } catch (Exception e) {

        }

    }

    ///Interface Actions
    public void showFirstContactPrompt() {
        // Greets the user by the first word of "yourName", or with plain "Hello" when no name is
        // stored, and offers to start addEmergencyContact.
        userName = prefs.getString("yourName", "");
        String dialogTitle;
        if (userName.equals("")) {
            dialogTitle = "Hello";
        } else {
            String first = firstWord(userName);
            dialogTitle = "Hello, " + first;
        }

        showSingleActionDialog(dialogTitle, "Please add your first emergency contact to continue", "Add Emergency Contact", new ActionListener() {
            @Override
            public void onAction() {
                addEmergencyContact();
            }
        });

    }

    /**
     * Returns everything before the first space, or the whole text when there is no space. A
     * leading space gives "", so the greeting becomes "Hello, "; "A B" gives "A".
     */
    private String firstWord(String text) {
        String word = text;
        int spaceIndex = word.indexOf(' ');
        if (spaceIndex > -1) {
            word = word.substring(0, spaceIndex).trim();
        }
        return word;
    }

    /**
     * Rejects a string made only of ASCII letters, then accepts lengths from 5 to 15 inclusive, or
     * exactly 0. Length counts every character: "+15550109999" (12) passes, "1234" (4) fails, and
     * "12ab34" (6) passes because it is not letters only. In the picker path, an empty string
     * passes here and then meets the duplicate check.
     */
    private boolean isValidPhone(String number) {

        String number2 = number;


        // Pattern.matches tests the whole string, so a single non-letter anywhere skips this
        // rejection.
        if (Pattern.matches("[a-zA-Z]+", number2)) {
            return false;
        }


        // && binds tighter than ||, so this reads (5 ≤ length ≤ 15) or length == 0.
        return number2.length() >= 5 && number2.length() <= 15 || number2.length() == 0;
    }

    /**
     * Reads the user's node once and compares number with each other slot's partner node that has
     * both uid and number and a non-empty uid. On a match it clears slot contactNo, the slot being
     * checked, not the matching one; so a number already held by a linked partner in another slot
     * is removed from this slot. Nodes missing either child, or with an empty uid, never trigger a
     * clear.
     */
    public void checkDuplicateContact(final String number, final int contactNo) {

        // Uses the userId field set in bindViews, not a fresh read.
        DatabaseReference usrDb = FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId);
        usrDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // A slot is never compared with its own node.
                if (contactNo != 1) {

                    if (snapshot.hasChild("partner1")) {

                        if (snapshot.child("partner1").hasChild("uid") && snapshot.child("partner1").hasChild("number")) {


                            String uid = snapshot.child("partner1").child("uid").getValue().toString();
                            String n = snapshot.child("partner1").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

                if (contactNo != 2) {

                    if (snapshot.hasChild("partner2")) {

                        if (snapshot.child("partner2").hasChild("uid") && snapshot.child("partner2").hasChild("number")) {


                            String uid = snapshot.child("partner2").child("uid").getValue().toString();
                            String n = snapshot.child("partner2").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

                if (contactNo != 3) {

                    if (snapshot.hasChild("partner3")) {

                        if (snapshot.child("partner3").hasChild("uid") && snapshot.child("partner3").hasChild("number")) {


                            String uid = snapshot.child("partner3").child("uid").getValue().toString();
                            String n = snapshot.child("partner3").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

                if (contactNo != 4) {

                    if (snapshot.hasChild("partner4")) {

                        if (snapshot.child("partner4").hasChild("uid") && snapshot.child("partner4").hasChild("number")) {


                            String uid = snapshot.child("partner4").child("uid").getValue().toString();
                            String n = snapshot.child("partner4").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

                if (contactNo != 5) {

                    if (snapshot.hasChild("partner5")) {

                        if (snapshot.child("partner5").hasChild("uid") && snapshot.child("partner5").hasChild("number")) {


                            String uid = snapshot.child("partner5").child("uid").getValue().toString();
                            String n = snapshot.child("partner5").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

                if (contactNo != 6) {

                    if (snapshot.hasChild("partner6")) {

                        if (snapshot.child("partner6").hasChild("uid") && snapshot.child("partner6").hasChild("number")) {


                            String uid = snapshot.child("partner6").child("uid").getValue().toString();
                            String n = snapshot.child("partner6").child("number").getValue().toString();


                            if (!uid.equals("")) {
                                if (n.equals(number)) {
                                    clearContactSlot(number, contactNo);
                                }
                            }
                        }

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Draws len symbols independently and uniformly from alphabet using SecureRandom. A len of 0
     * gives "".
     */
    String randomString(int len) {
        final StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(alphabet.charAt(secureRandom.nextInt(alphabet.length())));
        return sb.toString();
    }

    /**
     * Counts filled slots into contactCount and stores the verdict in isContactListEmpty as side
     * effects. Returns true only when all six slot keys are empty or missing.
     */
    public boolean hasNoContacts() {

        Log.i("isEmptyCheck", "Called");

        contactCount = 0;
        if (!prefs.getString("autoSave", "").equals("")) {
            contactCount++;
        }

        if (!prefs.getString("autoSave1", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave2", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave3", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave4", "").equals("")) {
            contactCount++;
        }
        if (!prefs.getString("autoSave5", "").equals("")) {
            contactCount++;
        }

        // With six slots, contactCount runs from 0 to 6, and only 0 counts as empty.
        if (contactCount < 1) {
            isContactListEmpty = true;
            Log.i("isEmptyCheck", "true");
        } else {
            isContactListEmpty = false;
            Log.i("isEmptyCheck", "false");
        }

        return isContactListEmpty;
    }

    /**
     * Runs PushNotificationSender on a background thread. Its constructor takes msg before
     * partnerId and partnerName, unlike this method's parameter order. Both callers here pass the
     * user's own id, so the notice goes to the user.
     */
    public void sendAppNotification(String partnerName, String msg, String partnerId, String msgType) {
        AsyncTask.execute(new PushNotificationSender(MyEmergencyContacts.this, msg, partnerId, partnerName, msgType));

    }

    /**
     * Sends the text unchanged to all six slots: chat messages through sendMessageToContact first,
     * then SMS. Empty slots are still passed to both senders.
     */
    public void sendEmergencyType(final String et) {

        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");

        sendMessageToContact(contactPhone1, et, "partner1", "text");
        sendMessageToContact(contactPhone2, et, "partner2", "text");
        sendMessageToContact(contactPhone3, et, "partner3", "text");
        sendMessageToContact(contactPhone4, et, "partner4", "text");
        sendMessageToContact(contactPhone5, et, "partner5", "text");
        sendMessageToContact(contactPhone6, et, "partner6", "text");

        sendSms(contactPhone1, et);
        sendSms(contactPhone2, et);
        sendSms(contactPhone3, et);
        sendSms(contactPhone4, et);
        sendSms(contactPhone5, et);
        sendSms(contactPhone6, et);
    }

    /**
     * Writes a notification record under EAPPChatNotifications/receiverId/notificationId on a
     * background thread. setValue replaces any record already stored at that id. The record's
     * "type" is "user".
     */
    public void sendUserNotification(final String from, final String receiverId, final String notificationId, final String msgType, final String msgTitle, final String msgBody, final String timeStr, final String dateStr) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> notificationData = new HashMap<>();
                notificationData.put("from", from);
                notificationData.put("type", "user");

                notificationData.put("msgType", msgType);
                notificationData.put("msgTitle", msgTitle);
                notificationData.put("msgBody", msgBody);
                notificationData.put("timeStr", timeStr);
                notificationData.put("dateStr", dateStr);
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                rootRef.child("EAPPChatNotifications").child(receiverId).child(notificationId).setValue(notificationData);


            }
        });


    }

    /**
     * Same record as sendUserNotification, but with "type" set to "normal".
     */
    public void sendChatNotification(final String from, final String receiverId, final String notificationId, final String msgType, final String msgTitle, final String msgBody, final String timeStr, final String dateStr) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> notificationData = new HashMap<>();
                notificationData.put("from", from);
                notificationData.put("type", "normal");

                notificationData.put("msgType", msgType);
                notificationData.put("msgTitle", msgTitle);
                notificationData.put("msgBody", msgBody);
                notificationData.put("timeStr", timeStr);
                notificationData.put("dateStr", dateStr);
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                rootRef.child("EAPPChatNotifications").child(receiverId).child(notificationId).setValue(notificationData);


            }
        });


    }

    // messeging ops
    public void sendChatMessage(final String fromID, final String toID, final String text, final String msgType) {


        // Queues a TypedMessageSender only when a user id is stored and fromID and toID are both
        // non-empty. An empty toID, such as a slot whose randomID was never stored, drops the
        // message silently.
        String temp = prefs.getString("currentUserID", "");


        userId = temp;
        if (!userId.equals("")) {

            if (!fromID.equals("")) {

                if (!toID.equals("")) {

                    AsyncTask.execute(new TypedMessageSender(MyEmergencyContacts.this, fromID, toID, text, msgType));

                }
            }
        }

    }

    /**
     * Finds the chat id for number and sends text through sendChatMessage. It walks the stored
     * list, and for each entry whose number equals number it uses, in order: the entry's own id;
     * the randomID cached for the slot holding that number; or, last, the partnerName node read
     * from the database, if that node's number matches. A number with no stored entry gets no chat
     * message, and two entries with that number give two messages.
     */
    public void sendMessageToContact(final String number, final String text, final String partnerName, final String msgType) {

        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");

        randomId1 = prefs.getString("randomID1", "");
        randomId2 = prefs.getString("randomID2", "");
        randomId3 = prefs.getString("randomID3", "");
        randomId4 = prefs.getString("randomID4", "");
        randomId5 = prefs.getString("randomID5", "");
        randomId6 = prefs.getString("randomID6", "");


        // check for contacts
        ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);
        // Replaces the shared savedContacts with a fresh read.
        savedContacts = storage.getStringList("myEmergencyContacts");


        for (int i = 0; i < savedContacts.size(); i++) {

            String contact = savedContacts.get(i);


            // Split at the first comma: the part before it is the id, the part after it is the
            // number.
            String randomID = contact.substring(0, contact.indexOf(","));
            final String ph = contact.substring(contact.indexOf(",") + 1, contact.length());

            Log.i("SENDMSG_0", ph);

            Log.i("SENDMSG_1", randomID);

            // Exact match, unlike saveEmergencyContact's containment test.
            if (number.equals(ph)) {
                if (randomID != null && !randomID.equals("")) {
                    // the stored entry already carries the partner's id
                    sendChatMessage(userId, randomID, text, msgType);
                } else if (number.equals(contactPhone1)) {
                    // Slot order decides which cached id is used when several slots hold the
                    // number. An empty cached id is still passed on, and sendChatMessage drops it.
                    sendChatMessage(userId, randomId1, text, msgType);
                } else if (number.equals(contactPhone2)) {
                    sendChatMessage(userId, randomId2, text, msgType);
                } else if (number.equals(contactPhone3)) {
                    sendChatMessage(userId, randomId3, text, msgType);
                } else if (number.equals(contactPhone4)) {
                    sendChatMessage(userId, randomId4, text, msgType);
                } else if (number.equals(contactPhone5)) {
                    sendChatMessage(userId, randomId5, text, msgType);
                } else if (number.equals(contactPhone6)) {
                    sendChatMessage(userId, randomId6, text, msgType);
                } else {
                    //check cloud for partners
                    userDbRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            try {

                                // Only the node named partnerName is checked, the slot the caller
                                // named, not all six.
                                if (snapshot.hasChild(partnerName)) {

                                    // A missing child makes getValue() null; the resulting
                                    // exception is swallowed and nothing is sent.
                                    String partnerRandomID = snapshot.child(partnerName).child("randomid").getValue().toString();

                                    if (snapshot.child(partnerName).child("number").getValue().toString().equals(ph)) {
                                        sendChatMessage(userId, partnerRandomID, text, msgType);
                                    }
                                }


                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }

            }

        }

    }


    public void clearMap(HashMap<String, Object> store) {

        store.clear();

    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses two codes to separate the permission step from the pick. requestCode goes to
     * requestAllPermissions when READ_CONTACTS is missing and routes the answer to
     * onRequestPermissionsResult. reqForResult is the code the picker is launched with and selects
     * the slot in onActivityResult. Below API 23 the picker opens directly. For slot 3 the pair is
     * 203 and 3.
     */
    public void pickContactForResult(int requestCode, int reqForResult) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!hasContactsPermission()) {
                requestAllPermissions(requestCode);
            } else {
                try {
                    Intent pickContactIntent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    pickContactIntent1.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent1, reqForResult);
                } catch (NullPointerException e) {
                }
            }
        } else {
            try {
                Intent pickContactIntent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                pickContactIntent1.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent1, reqForResult);
            } catch (NullPointerException e) {
            }
        }


    }

    /**
     * Saves one contact into the slot named by the key arguments and passes it on. The number,
     * name and image are committed synchronously first. If "ECSetup" is "true", the partner node
     * is written at once with uid set to ECSetupUID and a fresh eight-symbol randomid, and the
     * invite flag is cleared. Otherwise the flag is set and sendContactInvite sends an invite. The
     * stored list then gets "<ECSetupUID>,<number>" unless an entry already matches. Finally the
     * ECSetup pair is reset, removals are checked and the screen restarts.
     */
    public void saveEmergencyContact(String phoneKey, String number, String nameKey, String name, String imageKey, String image, String inviteKey, String partnerKey) {
        prefs.edit().putString(phoneKey, number).commit();
        prefs.edit().putString(nameKey, name).commit();
        prefs.edit().putString(imageKey, image).commit();

        String ECSetup = prefs.getString("ECSetup", "false");
        // Read before the reset below, so the stored entry and the partner node use the value from
        // before this call.
        String ECSetupUID = prefs.getString("ECSetupUID", "");

        if (ECSetup.equals("true")) {
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);
            // Eight symbols, about 2.48 × 10^14 possibilities.
            String rID = randomString(8);

            HashMap<String, Object> sendInvite = new HashMap<>();
            sendInvite.put("number", number);
            sendInvite.put("randomid", rID);
            sendInvite.put("name", name);
            sendInvite.put("uid", ECSetupUID);
            // updateChildren merges into the partnerKey node and keeps any children not named
            // here.
            rootDbRef.child("EAPPUserDatabase").child(userId).child(partnerKey).updateChildren(sendInvite);
        } else {
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, true);
            // The flag is set to true first because sendContactInvite creates the account and
            // sends the link only while the flag reads true.
            sendContactInvite(phoneKey, nameKey, inviteKey, partnerKey);
        }

        // stored entries have the form "<uid>,<number>"
        ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);
        savedContacts = storage.getStringList("myEmergencyContacts");
        int size = savedContacts.size();
        Log.i("MYECA__0", String.valueOf(size));

        // An empty list gets the entry without any comparison.
        if (size == 0) {
            Log.i("MYECA__", number);
            savedContacts.add(ECSetupUID + "," + number);
            storage.putStringList("myEmergencyContacts", savedContacts);
        } else {
            int matchCount = 0;
            for (int i = 0; i < savedContacts.size(); i++) {

                String contact = savedContacts.get(i);

                String randomID = contact.substring(0, contact.indexOf(","));
                String ph = contact.substring(contact.indexOf(",") + 1, contact.length());

                // A match is containment, not equality, in either direction: "+15550109999"
                // matches a stored "5550109999". An entry whose number is "" matches every new
                // number, because every string contains the empty string.
                if (!ph.contains(number) && !number.contains(ph)) {
                    continue;
                } else {
                    matchCount++;
                }
            }
            // Added only if no entry matched; otherwise the slot is filled but the list stays as
            // it is.
            if (matchCount < 1) {
                savedContacts.add(ECSetupUID + "," + number);
                storage.putStringList("myEmergencyContacts", savedContacts);
            }
        }

        // Reset in every case, so the next save starts with no pending setup id.
        prefs.edit().putString("ECSetup", "false").commit();
        prefs.edit().putString("ECSetupUID", "").commit();

        // Starts the removal and duplicate checks against the database, then restartActivity opens
        // a fresh screen; both return before the database reads finish.
        checkIfContactRemoved();
        restartActivity();
    }

    /**
     * Sends an invite to the number now stored under phoneKey, on a background thread. Online,
     * with a number and the invite flag still true, it creates a placeholder account and a partner
     * record keyed by a new eight-symbol id. It then requests a short link carrying userId
     * followed by that id; when the link arrives, it goes out by chat and by SMS. Offline, it
     * sends a plain greeting SMS with no link. The flag is cleared once the link arrives or,
     * offline, before the SMS is tried.
     */
    public void sendContactInvite(final String phoneKey, final String nameKey, final String inviteKey, final String partnerKey) {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final String number = prefs.getString(phoneKey, "");
                    // Defaults to true when the flag was never written.
                    Boolean invitePending = Activity_OneViewHome.getBooleanPref(getApplicationContext(), inviteKey, Boolean.TRUE);

                    if (isNetworkAvailable()) {
                        final String rID = randomString(8);
                        String contactName = prefs.getString(nameKey, "");

                        if (!number.equals("")) {
                            // Cached in the matching slot's randomID key before any network write,
                            // so sendMessageToContact can find this id even if the link never
                            // arrives.
                            storeRandomId(rID, number);

                            if (invitePending) {
                                // createDummyAccount writes a user node keyed by rID, the same id
                                // the partner record and the link carry.
                                createDummyAccount(contactName, rID);
                                saveContactRecord(partnerKey, number, rID, contactName);

                                // The firstmsg parameter is userId with rID appended, so rID is
                                // its last eight characters.
                                sosLink = "https://sos-links.example/?firstmsg=" + userId + rID;

                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(sosLink))
                                        .setDomainUriPrefix("https://sos-links.example")
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1")
                                                        .setMinimumVersion(100143)
                                                        .build())
                                        .setIosParameters(
                                                new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                                        .setAppStoreId("YOUR_APP_STORE_ID")
                                                        .setMinimumVersion("3.4")
                                                        .build())
                                        .buildShortDynamicLink()
                                        .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                            @Override
                                            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                                dynamicLink = shortDynamicLink.getShortLink();
                                                Log.i("DynamicLinkUri_", dynamicLink.toString());
                                                userName = prefs.getString("yourName", "");
                                                shareLink = dynamicLink.toString();
                                                alertMessage = "Press the link to become my emergency contact on Safety App: " + shareLink;
                                                // The chat copy goes out before the name prefix is
                                                // added below, so only the SMS carries "<name>: ".
                                                sendInviteMessage(userId, rID, alertMessage);
                                                Log.i("ESMS_1", alertMessage);
                                                // Cleared only here, on success. A failed short-link
                                                // request leaves the flag true and sends nothing.
                                                Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);

                                                try {
                                                    userName = prefs.getString("yourName", "");
                                                    String prefix = !userName.equals("") ? userName + ": " : "";
                                                    alertMessage = prefix + alertMessage;
                                                    // A single-part send, not the multipart path that
                                                    // sendSms uses; the sent copy is then recorded in
                                                    // the SMS provider.
                                                    SmsManager.getDefault().sendTextMessage(number, null, alertMessage, null, null);
                                                    Log.i("ESMS_1_send", alertMessage);

                                                    ContentValues values = new ContentValues();
                                                    values.put("address", number);
                                                    values.put("body", alertMessage);
                                                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // Offline invite: a greeting only, with no link and no database records.
                        alertMessage = "Hi, I added you as my friend in Safety App\n";

                        if (invitePending) {
                            // Cleared before the send, so a failed SMS is swallowed and this
                            // method does not retry it.
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);

                            try {
                                userName = prefs.getString("yourName", "");
                                spareLabel = "";
                                if (!userName.equals("")) {
                                    spareLabel = userName + ": ";
                                }
                                alertMessage = spareLabel + alertMessage;
                                SmsManager.getDefault().sendTextMessage(number, null, alertMessage, null, null);
                                Log.i("Message: ", alertMessage);

                                ContentValues values = new ContentValues();
                                values.put("address", number);
                                values.put("body", alertMessage);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Creates a placeholder user record under EAPPUserDatabase/uid on a background thread, with
     * the name and status "SAFE". After that write succeeds, it adds a userState child that marks
     * the record offline with the current time and date. If no user id is stored, SignInActivity
     * is started.
     */
    public void createDummyAccount(final String name, final String uid) {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Formats use the device's default locale and time zone: "hh:mm a" is
                        // 12-hour time with a marker, "dd MMM" is day and short month, "yyyy.MM.dd
                        // G 'at' HH:mm:ss" is the full stamp with era, and "MM/dd/yy" and "HH:mm"
                        // are the short date and 24-hour time.
                        String lastSeenTime = new SimpleDateFormat("hh:mm a").format(calendar.getTime());
                        String lastSeenDate = new SimpleDateFormat("dd MMM").format(calendar.getTime());
                        String dateAndTime = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss").format(calendar.getTime());
                        String date = new SimpleDateFormat("MM/dd/yy").format(calendar.getTime());
                        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());

                        HashMap<String, Object> userInfo = new HashMap<>();
                        userInfo.put("uid", uid);
                        userInfo.put("name", name);
                        userInfo.put("status", "SAFE");

                        Log.i("DLUri_randomMsgID", uid);

                        final HashMap<String, Object> userState = new HashMap<>();
                        userState.put("lastseentime", lastSeenTime);
                        userState.put("lastseendate", lastSeenDate);
                        userState.put("dateandtime", dateAndTime);
                        userState.put("time", time);
                        userState.put("date", date);
                        userState.put("state", "offline");

                        HashMap<String, Object> contactInfo = new HashMap<>();
                        contactInfo.put("name", name);
                        contactInfo.put("image", "");
                        contactInfo.put("status", "SAFE");
                        contactInfo.put("sendSOS", "selected");

                        userId = prefs.getString("currentUserID", "");

                        // userState is written only from the success callback of the main write,
                        // so this method never writes it without its parent fields.
                        rootDbRef.child("EAPPUserDatabase").child(uid).updateChildren(userInfo).addOnCompleteListener(
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            rootDbRef.child("EAPPUserDatabase").child(uid).child("userState").updateChildren(userState);
                                        } else {
                                            task.getException().toString();
                                        }
                                    }
                                });

                        // Checked after the writes are requested, so the placeholder is written
                        // even when no one is signed in.
                        if (TextUtils.isEmpty(userId) || userId.equals("") || userId.equals(null)) {
                            startActivity(new Intent(MyEmergencyContacts.this, SignInActivity.class));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure to schedule the runnable reaches this catch. It is recorded under
            // "SAPP_Exceptions", under the user id when one is stored.
            try {
                final String temp = prefs.getString("currentUserID", "");
                userId = temp;

                if (temp != null && !temp.equals("")) {
                    rootDbRef.child("SAPP_Exceptions").child(userId).child("restclass-createDumAcc").setValue(e.toString());
                } else {
                    rootDbRef.child("SAPP_Exceptions").child("restclass-createDumAcc").setValue(e.toString());
                }
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Writes the partnerName node (number, randomid, name, uid) under the user's node on a
     * background thread, then runs checkIfContactRemoved when the write completes, whether it
     * succeeded or not. A stored "ECSetup" of "true" supplies ECSetupUID as the uid and is reset
     * first; otherwise uid is "". Nothing happens without a stored user id.
     */
    public void saveContactRecord(final String partnerName, final String n, final String rID, final String name) {

        try {
            final String temp = prefs.getString("currentUserID", "");
            userId = temp;

            if (temp != null && !temp.equals("")) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        String ECSetup = prefs.getString("ECSetup", "false");
                        final String ECSetupUID = prefs.getString("ECSetupUID", "");

                        if (ECSetup.equals("true")) {
                            // Reset before the write, so a second save does not reuse the same
                            // setup id.
                            prefs.edit().putString("ECSetup", "false").commit();
                            prefs.edit().putString("ECSetupUID", "").commit();


                            HashMap<String, Object> sendInvite = new HashMap<>();
                            sendInvite.put("number", n);
                            sendInvite.put("randomid", rID);
                            sendInvite.put("name", name);
                            sendInvite.put("uid", ECSetupUID);


                            rootDbRef.child("EAPPUserDatabase").child(userId).child(partnerName).updateChildren(sendInvite).addOnCompleteListener(
                                    new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            // Runs after the write so its read includes the new
                                            // node and caches the new randomid.
                                            checkIfContactRemoved();

                                        }
                                    });

                        } else {
                            HashMap<String, Object> sendInvite = new HashMap<>();
                            sendInvite.put("number", n);
                            sendInvite.put("randomid", rID);
                            sendInvite.put("name", name);
                            sendInvite.put("uid", "");

                            rootDbRef.child("EAPPUserDatabase").child(userId).child(partnerName).updateChildren(sendInvite).addOnCompleteListener(
                                    new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {

                                            checkIfContactRemoved();

                                        }
                                    });
                        }


                    }
                });
            }
        } catch (Exception e) {
            // Records the scheduling failure under "SAPP_Exceptions", keyed by user id when one is
            // stored.
            try {
                final String temp = prefs.getString("currentUserID", "");
                userId = temp;

                if (temp != null && !temp.equals("")) {
                    rootDbRef.child("SAPP_Exceptions").child(temp).child("restclass-removeAlarmManager").setValue(e.toString());
                } else {
                    rootDbRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager").setValue(e.toString());
                }
            } catch (Exception e2) {

            }
        }

    }

    /**
     * Empties slot contactSlot both remotely (the partnerN node) and locally (number, name,
     * image). Unless another slot still holds n, it then drops stored entries whose number equals
     * n. The slot's cached randomID is left as it is.
     */
    public void clearContactSlot(String n, int contactSlot) {
        if (contactSlot == 1) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner1").removeValue();
            prefs.edit().putString("autoSave", "").commit();
            prefs.edit().putString("autoImage1", "").commit();
            prefs.edit().putString("autoName1", "").commit();
        } else if (contactSlot == 2) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner2").removeValue();
            prefs.edit().putString("autoSave1", "").commit();
            prefs.edit().putString("autoImage2", "").commit();
            prefs.edit().putString("autoName2", "").commit();
        } else if (contactSlot == 3) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner3").removeValue();
            prefs.edit().putString("autoSave2", "").commit();
            prefs.edit().putString("autoImage3", "").commit();
            prefs.edit().putString("autoName3", "").commit();
        } else if (contactSlot == 4) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner4").removeValue();
            prefs.edit().putString("autoSave3", "").commit();
            prefs.edit().putString("autoImage4", "").commit();
            prefs.edit().putString("autoName4", "").commit();
        } else if (contactSlot == 5) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner5").removeValue();
            prefs.edit().putString("autoSave4", "").commit();
            prefs.edit().putString("autoImage5", "").commit();
            prefs.edit().putString("autoName5", "").commit();
        } else if (contactSlot == 6) {
            FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(userId).child("partner6").removeValue();
            prefs.edit().putString("autoSave5", "").commit();
            prefs.edit().putString("autoImage6", "").commit();
            prefs.edit().putString("autoName6", "").commit();
        }


        ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);
        savedContacts = storage.getStringList("myEmergencyContacts");
        // Computed once, after this slot's keys have been cleared, so only other slots count as
        // still holding n.
        boolean stillHeld = n.equals(prefs.getString("autoSave", "")) || n.equals(prefs.getString("autoSave1", "")) || n.equals(prefs.getString("autoSave2", "")) || n.equals(prefs.getString("autoSave3", "")) || n.equals(prefs.getString("autoSave4", "")) || n.equals(prefs.getString("autoSave5", ""));

        for (int i = 0; i < savedContacts.size(); i++) {

            String contact = savedContacts.get(i);

            String randomID = contact.substring(0, contact.indexOf(","));
            String ph = contact.substring(contact.indexOf(",") + 1, contact.length());


            // After each removal, i steps back so the entry shifted into place is also tested.
            if (ph.equals(n) && !stillHeld) {
                savedContacts.remove(i);
                i--;

                storage.putStringList("myEmergencyContacts", savedContacts);
            }

        }

    }

    /**
     * From API 21, colors the status bar #efb300 with dark icons and the navigation bar black. The
     * light-status-bar flag takes effect only from API 23. Any window error is ignored.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#efb300"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
            } catch (Exception e) {
            }
        }
    }

    //endregion

    // ui

    public void showEmergencyActiveState() {
        // set ui
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        // Swaps the idle menu for the alert panel and lists the recipients. Each filled slot
        // contributes its name, or its number if it has no name, followed by a period.
        emergencyActiveLayout.setVisibility(View.VISIBLE);

        contactPhone1 = prefs.getString("autoSave", "");
        contactPhone2 = prefs.getString("autoSave1", "");
        contactPhone3 = prefs.getString("autoSave2", "");
        contactPhone4 = prefs.getString("autoSave3", "");
        contactPhone5 = prefs.getString("autoSave4", "");
        contactPhone6 = prefs.getString("autoSave5", "");
        contactName1 = prefs.getString("autoName1", "");
        contactName2 = prefs.getString("autoName2", "");
        contactName3 = prefs.getString("autoName3", "");
        contactName4 = prefs.getString("autoName4", "");
        contactName5 = prefs.getString("autoName5", "");
        contactName6 = prefs.getString("autoName6", "");


        // Placeholder text, replaced below once the list is built.
        alertSentText.setText("Alert sent to emergency contacts");


        // Reset so slots emptied since the last call drop out of the list.
        displayName1 = "";
        displayName2 = "";
        displayName3 = "";
        displayName4 = "";
        displayName5 = "";
        displayName6 = "";

        if (!contactPhone1.equals("")) {

            if (contactName1.equals("")) {
                displayName1 = contactPhone1 + ".";
            } else {
                displayName1 = contactName1 + ".";
            }
        }

        if (!contactPhone2.equals("")) {

            if (contactName2.equals("")) {
                displayName2 = contactPhone2 + ".";
            } else {
                displayName2 = contactName2 + ".";
            }
        }

        if (!contactPhone3.equals("")) {

            if (contactName3.equals("")) {
                displayName3 = contactPhone3 + ".";
            } else {
                displayName3 = contactName3 + ".";
            }
        }

        if (!contactPhone4.equals("")) {

            if (contactName4.equals("")) {
                displayName4 = contactPhone4 + ".";
            } else {
                displayName4 = contactName4 + ".";
            }
        }

        if (!contactPhone5.equals("")) {

            if (contactName5.equals("")) {
                displayName5 = contactPhone5 + ".";
            } else {
                displayName5 = contactName5 + ".";
            }
        }

        if (!contactPhone6.equals("")) {

            if (contactName6.equals("")) {
                displayName6 = contactPhone6 + ".";
            } else {
                displayName6 = contactName6 + ".";
            }
        }


        // All six parts are joined with single spaces, empty ones included, so the gaps remain.
        // Slots 1 and 3, named A and C, give "Alert sent to A.  C.   ".
        String message = "Alert sent to " + displayName1 + " " + displayName2 + " " + displayName3 + " " + displayName4 + " " + displayName5 + " " + displayName6;

        alertSentText.setText(message);


    }

    /**
     * Reverses the panel swap of showEmergencyActiveState; the recipient text is left as it was.
     */
    public void showIdleLayout() {
        bottomMenuLayout.setVisibility(View.VISIBLE);
        emergencyActiveLayout.setVisibility(View.GONE);
    }

    //Recycler View

    private RecyclerView recyclerView;
    /**
     * Built by setupContactsList over the stored list; ContactListAdapter also receives this
     * activity.
     */
    private RecyclerView.Adapter contactsAdapter;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * Shows the stored entries in the recycler view. The add-contact row is hidden once the list
     * holds six or more entries, a count of stored entries, not of filled slots. noChatLayout is
     * made visible when the adapter reports exactly one item, and the observer updates it only
     * when items are inserted.
     */
    public void setupContactsList() {

        ContactStorage storage = new ContactStorage(MyEmergencyContacts.this);
        savedContacts = storage.getStringList("myEmergencyContacts");

        // For example, five stored entries keep the row visible even when all six slots are
        // filled.
        if (savedContacts.size() >= 6) {
            addContactLayout.setVisibility(View.GONE);
        } else {
            addContactLayout.setVisibility(View.VISIBLE);

        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(MyEmergencyContacts.this);
        recyclerView.setLayoutManager(layoutManager);

        contactsAdapter = new ContactListAdapter(savedContacts, MyEmergencyContacts.this);
        recyclerView.setAdapter(contactsAdapter);

        if (contactsAdapter.getItemCount() == 1) {
            noChatLayout.setVisibility(View.VISIBLE);

        }

        contactsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (contactsAdapter.getItemCount() == 1) {
                    noChatLayout.setVisibility(View.VISIBLE);

                } else {
                    noChatLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Checks only the mobile and Wi-Fi transports; either one being connected counts as online.
     * A null NetworkInfo, for a transport the device lacks, counts as not connected. Any exception
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if ((mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED)
                    && (wifiInfo == null || wifiInfo.getState() != NetworkInfo.State.CONNECTED)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Offers six emergency types after an alert starts. Tapping one closes the dialog and sends
     * "Emergency Type: <label>" to all six slots by chat and SMS. Closing the dialog any other way
     * sends nothing more; the first alert has already gone out.
     */
    public void showEmergencyTypeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_selectemergencytype);

        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        dialog.setCancelable(true);
        dialog.show();


        LinearLayout t1L = dialog.findViewById(R.id.type1L);
        LinearLayout t2L = dialog.findViewById(R.id.type2L);
        LinearLayout t3L = dialog.findViewById(R.id.type3L);
        LinearLayout t4L = dialog.findViewById(R.id.type4L);
        LinearLayout t5L = dialog.findViewById(R.id.type5L);
        LinearLayout t6L = dialog.findViewById(R.id.type6L);



        t1L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                // Each row differs only in its label; sendEmergencyType re-reads the slots, so
                // contacts added since the alert started also receive it.
                sendEmergencyType("Emergency Type: Accident");
            }
        });

        t2L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                sendEmergencyType("Emergency Type: Medical");
            }
        });

        t3L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                sendEmergencyType("Emergency Type: Personal Threat");
            }
        });

        t4L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                sendEmergencyType("Emergency Type: Stuck Somewhere");
            }
        });

        t5L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                sendEmergencyType("Emergency Type: SOS");
            }
        });

        t6L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                sendEmergencyType("Emergency Type: Vehicle Problem");
            }
        });


    }


}
