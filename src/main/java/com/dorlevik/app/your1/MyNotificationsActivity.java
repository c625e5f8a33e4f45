/*
 * Runs a screen with Recent and History tabs, a menu bar and an SOS control, and holds the contact
 * and alert logic behind them. Up to six contacts live in three places: numbered SharedPreferences
 * slots, a "uid,phone" list kept through ContactStorage, and partner1 to partner6 nodes in the
 * user's Firebase record. Adding one writes all three, then checkRemovedContacts reconciles them.
 * SOS commits the emergencyactive flag, starts MyService and sends each slot a location link by
 * in-app message and SMS; stopping sends an all-clear text. initViews must run first, since it
 * loads the preferences, user id and database references the rest reads.
 */
package com.dorlevik.app.your1;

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
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Editable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.dorlevik.app.your1.safetytv.STV_Home_Activity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Per-screen state lives in plain fields with no locking. Pool-thread tasks and main-thread
 * Firebase or Tasks callbacks both overwrite the contact, message and link fields, so a field read
 * after an asynchronous step may hold a value written by a later call.
 */
public class MyNotificationsActivity extends AppCompatActivity {

    /**
     * Opened on the "My_numbers" file by initViews. Slot n (1 to 6) keeps its number under
     * "autoSave" for slot 1 and "autoSave1" to "autoSave5" for slots 2 to 6. Its name, image and
     * random id use "autoNameN", "autoImageN" and "randomIDN", where N is the slot itself. The
     * database node is "partnerN" and the invite flag uses the letters a to f. Example: slot 3 is
     * autoSave2, autoName3, autoImage3, randomID3, partner3 and invitec.
     */
    SharedPreferences prefs;
    /**
     * Signed-in user id, first read from prefs key "currentUserID" in initViews and reread by
     * several senders. It is empty when no user is stored, and it names the user's record under
     * EAPPUserDatabase.
     */
    String currentUserId;

    /**
     * Root layout that shakeParentView animates when SwipeGestureListener sees a leftward fling.
     */
    RelativeLayout parentView;
    /**
     * Receives every touch that reaches the activity's own onTouchEvent and reports flings to
     * SwipeGestureListener.
     */
    androidx.core.view.GestureDetectorCompat gestureDetector;

    ImageView backImageView;
    TextView backTextView;
    TabLayout tabLayout;
    /**
     * Paged by NotificationPagerAdapter. initViews links it both ways with tabLayout, so swipes
     * move the tab indicator and tab taps move the page.
     */
    ViewPager viewPager;

    // Menu Bar
    ImageView toolsIcon;
    /**
     * Menu bar entries. The tools, call and messenger entries first require at least one saved
     * contact and then open the black-background screen on a named tab; the TV entry opens
     * STV_Home_Activity.
     */
    LinearLayout toolsLayout;
    LinearLayout callLayout;
    LinearLayout messengerLayout;
    LinearLayout tvLayout;
    LinearLayout sosLayout;
    /**
     * sosTextView, sosImageView and emergencyActiveLayout switch together. In showSosActiveState
     * they become a red icon, red text and a visible banner; in showSosInactiveState they become a
     * black icon, grey text and a hidden banner.
     */
    TextView sosTextView;
    ImageView sosImageView;
    LinearLayout emergencyActiveLayout;
    Button stopSosButton;
    /**
     * Banner line listing the contacts an alert went to, rebuilt by showSosActiveState from the
     * slot names and numbers.
     */
    TextView alertSentToText;
    /**
     * Database root, set in initViews. Other methods build the EAPPUserDatabase and
     * SAPP_Exceptions paths from it, so it must be set before any of them runs.
     */
    com.google.firebase.database.DatabaseReference rootDatabaseRef;
    /**
     * Points at EAPPUserDatabase itself, so child(uid) reaches one user's record. The AlertTrack
     * writes and the partner lookups in sendMessageToPartner go through it.
     */
    com.google.firebase.database.DatabaseReference userDatabaseRef;
    com.google.firebase.database.DatabaseReference backupDatabaseRef;
    /** Key of the app notice SendTextNotification is writing; TextNotifyCallback takes it when created. */
    String pushId;
    /**
     * Answer cached by the last isContactListEmpty call. Callers use that method's return value,
     * which is recomputed from prefs on every call.
     */
    Boolean contactListEmpty;

    /**
     * Scratch fields reused across methods. The contactNNumber fields are reloaded from the
     * autoSave keys at the start of most methods that need them. alertMessage, shortLink,
     * yourName, senderPrefix and alertType are overwritten by each send, including from pool
     * threads and link callbacks.
     */
    String alertMessage, yourName, senderPrefix, contact1Number, contact2Number, contact3Number, contact4Number, contact5Number, contact6Number, shortLink, sosMessage, alertType;
    /**
     * randomIdN cache the randomIDN prefs for sendMessageToPartner. contactRemovedFlag ("true" or
     * "") and removedContactName collect the outcome inside checkRemovedContacts, and the
     * contactNDisplay fields hold the pieces of the alert-sent line.
     */
    String randomId1, randomId2, randomId3, randomId4, randomId5, randomId6, contactRemovedFlag, removedContactName, contact1Name, contact2Name, contact3Name, contact4Name, contact5Name, contact6Name, contact1Display, contact2Display, contact3Display, contact4Display, contact5Display, contact6Display;
    /**
     * Entries are "uid,phone" strings split at the first comma, loaded from ContactStorage key
     * "myEmergencyContacts" and written back with putStringList after edits. The uid part is empty
     * when none was known at add time. Every entry needs a comma, since the split code calls
     * substring with indexOf(",") and a -1 index throws StringIndexOutOfBoundsException.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();
    /**
     * 63 symbols: ten digits, 26 capitals, 26 small letters and an underscore. generateRandomId
     * picks each character from it uniformly.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "_";
    /**
     * Shared generator for generateRandomId; SecureRandom output cannot be predicted from earlier
     * ids.
     */
    SecureRandom secureRandom = new SecureRandom();
    /**
     * Last short link returned by a Dynamic Links build; each invite or alert overwrites it.
     */
    Uri dynamicLinkUri;
    Vibrator vibrator;
    /**
     * Deep-link target before shortening. Its query value is the user id joined directly to a
     * random or session id, or the saved coordinates on the offline path.
     */
    String shareLink;
    /**
     * Number of non-empty autoSave slots found by the last isContactListEmpty call, from 0 to 6.
     */
    int contactCount = 0;



    // Function to generate random message id
    String generateRandomId(int length){
        // Fills length characters, each drawn on its own with SecureRandom.nextInt(63) from
        // alphabet. With length 8 there are 63^8, about 2.5 × 10^14, possible ids; with length 5
        // there are 63^5, about 9.9 × 10^8. Length 0 yields an empty string, and a negative length
        // throws NegativeArraySizeException at the array allocation.
        char[] buf = new char[length];
        for(int idx = 0; idx < buf.length; ++idx)
            buf[idx] = alphabet.charAt(secureRandom.nextInt(alphabet.length()));
        return new String(buf);
    }

    /**
     * Reloads the six number and name fields from prefs, then starts one asynchronous duplicate
     * check per slot. Each check reads the database on its own and may finish in any order. This
     * method returns before any of them completes, so callers cannot rely on duplicates being gone
     * yet.
     */
    public void checkDuplicatePartners(){
        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        contact1Name = prefs.getString("autoName1", "");
        contact2Name = prefs.getString("autoName2", "");
        contact3Name = prefs.getString("autoName3", "");
        contact4Name = prefs.getString("autoName4", "");
        contact5Name = prefs.getString("autoName5", "");
        contact6Name = prefs.getString("autoName6", "");

        // Empty slots are checked too. In that case findDuplicatePartner compares against an empty
        // phone, which matches only a partner node whose uid is non-empty and whose number is also
        // empty.
        findDuplicatePartner(contact1Number, 1);
        findDuplicatePartner(contact2Number, 2);
        findDuplicatePartner(contact3Number, 3);
        findDuplicatePartner(contact4Number, 4);
        findDuplicatePartner(contact5Number, 5);
        findDuplicatePartner(contact6Number, 6);
    }

    /**
     * Slot ids 1 to 6 map to the key sets below. An id outside that range touches no slot but
     * still edits the list. The list loses every entry whose phone equals phoneNumber exactly,
     * unless another slot still holds that number.
     */
    public void removePartner(String phoneNumber, int contactID){

        // Clearing a slot deletes its partner node in the database and blanks its number, image
        // and name prefs. Each commit writes synchronously before the next starts, so
        // numberStillHeld below already sees the slot as empty.
        if (contactID == 1){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();
            prefs.edit().putString("autoSave", "").commit();
            prefs.edit().putString("autoImage1", "").commit();
            prefs.edit().putString("autoName1", "").commit();
        }
        else if (contactID == 2){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();
            prefs.edit().putString("autoSave1", "").commit();
            prefs.edit().putString("autoImage2", "").commit();
            prefs.edit().putString("autoName2", "").commit();
        }
        else if (contactID == 3){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();
            prefs.edit().putString("autoSave2", "").commit();
            prefs.edit().putString("autoImage3", "").commit();
            prefs.edit().putString("autoName3", "").commit();
        }
        else if (contactID == 4){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();
            prefs.edit().putString("autoSave3", "").commit();
            prefs.edit().putString("autoImage4", "").commit();
            prefs.edit().putString("autoName4", "").commit();
        }
        else if (contactID == 5){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();
            prefs.edit().putString("autoSave4", "").commit();
            prefs.edit().putString("autoImage5", "").commit();
            prefs.edit().putString("autoName5", "").commit();
        }
        else if (contactID == 6){
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();
            prefs.edit().putString("autoSave5", "").commit();
            prefs.edit().putString("autoImage6", "").commit();
            prefs.edit().putString("autoName6", "").commit();
        }

        // Reads the stored list rather than using the in-memory field, then filters it in place
        // and saves it back entry by entry.
        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
        emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
        // The entry stays while another slot still holds the same number.
        boolean numberStillHeld = phoneNumber.equals(prefs.getString("autoSave", "")) || phoneNumber.equals(prefs.getString("autoSave1", "")) ||
                phoneNumber.equals(prefs.getString("autoSave2", "")) || phoneNumber.equals(prefs.getString("autoSave3", "")) ||
                phoneNumber.equals(prefs.getString("autoSave4", "")) || phoneNumber.equals(prefs.getString("autoSave5", ""));

        // Stepping i back after remove keeps the loop from skipping the entry that slid into
        // position i. Example: list [",A", ",B", ",A"] with phone A held by no slot. i=0 removes
        // the first entry, i drops to -1, and the loop's increment rechecks index 0 (",B"). i=1
        // then removes the last ",A". The list is saved after each removal.
        for(int i=0; i<emergencyContacts.size(); i++) {
            String mListItemWithUID = emergencyContacts.get(i);
            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
            if (myPhoneFromList.equals(phoneNumber) && !numberStillHeld){
                emergencyContacts.remove(i);
                i--;
                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
            }
        }

    }

    /**
     * Reads the user's record once. For every other slot whose partner node has both a uid and a
     * number, where the uid is non-empty and the number equals phoneNumber, it clears slot
     * contactID through removePartner. The slot being checked is dropped in favour of the slot
     * whose node carries a uid. Example: contactID 2 holding "+15550100", with partner4 holding
     * uid "X" and the same number, clears slot 2.
     */
    public void findDuplicatePartner(String phoneNumber, int contactID){

        com.google.firebase.database.DatabaseReference dbRefUID = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId);
        // onCancelled does nothing, so a failed or denied read leaves every slot as it is.
        ValueEventListener dbListenerUID = new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {                    }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // Each block skips the slot's own node. If several other nodes match,
                // removePartner runs once per match, and the later runs find the slot already
                // blank.
                if (contactID != 1){
                    if (snapshot.hasChild("partner1")){
                        if (snapshot.child("partner1").hasChild("uid")){
                            if (snapshot.child("partner1").hasChild("number")) {
                                String myUID = snapshot.child("partner1").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner1").child("number").getValue().toString();
                                if (!myUID.equals("")) {
                                    if (myPhone.equals(phoneNumber)) {
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
                if (contactID != 2){
                    if (snapshot.hasChild("partner2")){
                        if (snapshot.child("partner2").hasChild("uid")){
                            if (snapshot.child("partner2").hasChild("number")){
                                String myUID = snapshot.child("partner2").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner2").child("number").getValue().toString();
                                if (!myUID.equals("")){
                                    if (myPhone.equals(phoneNumber)){
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
                if (contactID != 3){
                    if (snapshot.hasChild("partner3")){
                        if (snapshot.child("partner3").hasChild("uid")){
                            if (snapshot.child("partner3").hasChild("number")){
                                String myUID = snapshot.child("partner3").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner3").child("number").getValue().toString();
                                if (!myUID.equals("")){
                                    if (myPhone.equals(phoneNumber)){
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
                if (contactID != 4){
                    if (snapshot.hasChild("partner4")){
                        if (snapshot.child("partner4").hasChild("uid")){
                            if (snapshot.child("partner4").hasChild("number")){
                                String myUID = snapshot.child("partner4").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner4").child("number").getValue().toString();
                                if (!myUID.equals("")){
                                    if (myPhone.equals(phoneNumber)){
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
                if (contactID != 5){
                    if (snapshot.hasChild("partner5")){
                        if (snapshot.child("partner5").hasChild("uid")){
                            if (snapshot.child("partner5").hasChild("number")){
                                String myUID = snapshot.child("partner5").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner5").child("number").getValue().toString();
                                if (!myUID.equals("")){
                                    if (myPhone.equals(phoneNumber)){
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
                if (contactID != 6){
                    if (snapshot.hasChild("partner6")){
                        if (snapshot.child("partner6").hasChild("uid")){
                            if (snapshot.child("partner6").hasChild("number")){
                                String myUID = snapshot.child("partner6").child("uid").getValue().toString();
                                String myPhone = snapshot.child("partner6").child("number").getValue().toString();
                                if (!myUID.equals("")){
                                    if (myPhone.equals(phoneNumber)){
                                        removePartner(phoneNumber, contactID);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // The listener fires once, on the main thread, after the read completes; it is not kept
        // for later changes.
        dbRefUID.addListenerForSingleValueEvent(dbListenerUID);
    }

    /**
     * Finds the first slot whose stored number equals number and saves randomId under that slot's
     * randomIDN key. Slots are reread from prefs because notifyNewContact calls this on the pool
     * thread, right after addEmergencyContact committed the number.
     */
    public void storeRandomId(String randomId, String number){

        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        // Order decides ties. Example: "+15550100" stored in autoSave2 and autoSave4 matches slot
        // 3 first, so only randomID3 is written. A number held by no slot stores nothing. An empty
        // number would match the first blank slot, but notifyNewContact only calls this with a
        // non-empty phone.
        if (number.equals(contact1Number)){
            prefs.edit().putString("randomID1", randomId).commit();
        }
        else if (number.equals(contact2Number)){
            prefs.edit().putString("randomID2", randomId).commit();
        }
        else if (number.equals(contact3Number)){
            prefs.edit().putString("randomID3", randomId).commit();
        }
        else if (number.equals(contact4Number)){
            prefs.edit().putString("randomID4", randomId).commit();
        }
        else if (number.equals(contact5Number)){
            prefs.edit().putString("randomID5", randomId).commit();
        }
        else if (number.equals(contact6Number)){
            prefs.edit().putString("randomID6", randomId).commit();
        }
    }

    /**
     * True when READ_CONTACTS is granted. startContactPicker checks this one permission, even
     * though the request it makes asks for four.
     */
    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the black-background screen with a fade. This activity is not finished here, so it
     * stays on the back stack.
     */
    public void openBlackBgScreen(){
        // Open OneView Screen
        Intent intent = new Intent(this, Activity_OneView_BlackBg.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    // Function to change status bar style
    public void setStatusBarStyle(){
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added for the window to paint the bar colours
        // set below; without it setStatusBarColor and setNavigationBarColor have no visible
        // effect.
        try{
            // Set status bar color, light icons
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // This call clears the light-status-bar flag (dark icons) and keeps the other system UI
            // visibility flags of the decor view. Any failure in this block is ignored so that the
            // screen still opens.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));
        }
        catch (Exception e){}
    }


    /**
     * CycleInterpolator(7) maps progress t to sin(14πt). The view therefore swings seven times
     * between +20 and -20 pixels around its start, and ends at its start because sin(14π) is 0.
     * The ViewPropertyAnimator starts by itself, and a new call replaces a running translationX
     * animation.
     */
    public void shakeParentView(){
        // Shake
        parentView.animate().translationX(20).setInterpolator(new CycleInterpolator(7));
    }

    /**
     * Activity.onTouchEvent only sees touches that no child view consumed, so flings over
     * touch-handling views never reach the detector. Detector errors are ignored, and the
     * detector's own result is dropped in favour of super's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try{
            gestureDetector.onTouchEvent(event);
        }
        catch (Exception e){

        }

        return super.onTouchEvent(event);
    }

    /**
     * Stores one millisecond timestamp twice: as a number under EAPPNotiOpen in the user's record,
     * and as a decimal string under prefs "lastOpenNoti". The user id comes from prefs here, not
     * from the currentUserId field.
     */
    public void recordNotificationOpen(){

        com.google.firebase.database.DatabaseReference rootRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        // A single clock read feeds both writes, so the database and prefs hold the same value.
        long currentMillis = System.currentTimeMillis();
        rootRef.child(prefs.getString("currentUserID", "")).child("EAPPNotiOpen").setValue(currentMillis);

        // commit() writes synchronously on the calling thread, which for the back buttons and
        // onBackPressed is the main thread.
        prefs.edit().putString("lastOpenNoti", String.valueOf(currentMillis)).commit();
        Log.i("CURRENT_TIME", String.valueOf(currentMillis));
    }

    /**
     * Sends the message to each of the six slots, first as an in-app message through
     * sendMessageToPartner and then as an SMS. All six in-app sends are started before any SMS
     * goes out. Blank slots are passed through as well and left to those methods.
     */
    public void sendToAllContacts(String message){

        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        // "text" is passed on as the message type that sendMessageToPartner hands to
        // sendMessageToContact.
        sendMessageToPartner(contact1Number, message, "partner1", "text");
        sendMessageToPartner(contact2Number, message, "partner2", "text");
        sendMessageToPartner(contact3Number, message, "partner3", "text");
        sendMessageToPartner(contact4Number, message, "partner4", "text");
        sendMessageToPartner(contact5Number, message, "partner5", "text");
        sendMessageToPartner(contact6Number, message, "partner6", "text");

        sendSmsMessage(contact1Number, message);
        sendSmsMessage(contact2Number, message);
        sendSmsMessage(contact3Number, message);
        sendSmsMessage(contact4Number, message);
        sendSmsMessage(contact5Number, message);
        sendSmsMessage(contact6Number, message);

    }

    /**
     * Called per slot by sendToAllContacts and sendLocationAlert, including blank slots, so an
     * empty phone is an expected input. Nothing is returned and every failure stays inside this
     * method.
     */
    public void sendSmsMessage(String phone, String message){
        // Sending Normal Message
        try {
            // sendTextMessage throws IllegalArgumentException for an empty number or empty text.
            // The catch turns that into a silent skip. A text too long for one SMS goes in parts.
            SmsManager smsManager = SmsManager.getDefault();
            MyService.sendSms(smsManager, phone, message);
            // The copy is added to the sent box only after the send returned without
            // throwing. No sent or delivery intent is passed, so this method never learns whether
            // the message actually went out.
            ContentValues values = new ContentValues();
            values.put("address", phone);
            values.put("body", message);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        }
        catch (Exception e){

        }
    }

    /**
     * Picks the lowest slot whose number is blank and opens the picker for it. Permission request
     * code 200+n is paired with picker result code n. When slots 1 to 5 are all filled, slot 6 is
     * targeted whether or not it is blank.
     */
    public void pickNextContactSlot() {
        // Check Contact IDs
        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        //Contact 1
        if (contact1Number.equals("")){
            // Example: autoSave and autoSave1 filled, autoSave2 blank leads to
            // startContactPicker(203, 3). Permission answers then come back under 203, and the
            // pick comes back under 3.
            startContactPicker(201,1);
        }
        //Contact 2
        else if (contact2Number.equals("")){
            startContactPicker(202,2);
        }
        //Contact 3
        else if (contact3Number.equals("")){
            startContactPicker(203,3);
        }
        //Contact 4
        else if (contact4Number.equals("")){
            startContactPicker(204,4);
        }
        //Contact 5
        else if (contact5Number.equals("")){
            startContactPicker(205,5);
        }
        //Contact 6
        else {
            contact6Number.equals("");
            startContactPicker(206,6);
        }
    }

    /**
     * Greets with the first word of the stored name when there is one: "first second" gives
     * "Hello, first", and an empty yourName gives plain "Hello". The dialog's button runs
     * pickNextContactSlot, so the lowest blank slot is offered.
     */
    public void showAddFirstContactDialog(){

        yourName = prefs.getString("yourName", "");
        String message = "Please add your first emergency contact to continue";
        String title = "Hello";
        if (!yourName.equals("")){
            title = "Hello, " + firstWord(yourName);
        }

        // Show Dialog
        showSingleActionDialog(title, message, "Add Emergency Contact", new SingleActionListener() {
            @Override
            public void onAction() {
                pickNextContactSlot();
            }
        });
    }

    /**
     * Manual-entry dialog for slot contactID. Ids 1 to 6 and 9001 to 9003 set the title; any other
     * id keeps the layout's title. Saving checks name, phone and format in that order, rejects a
     * number already in a slot, and writes through addEmergencyContact.
     */
    public void showAddContactDialog(int contactID){

        // Open Dialog
        final Dialog dialog = new Dialog(this);
        try{
            // NOT_TOUCH_MODAL lets touches outside the dialog pass to the window behind, and
            // WATCH_OUTSIDE_TOUCH still reports them to the dialog as ACTION_OUTSIDE. A null
            // window is ignored.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        catch (Exception e){}
        // The layout must provide dismissBtn, nameET, phoneET, addFromContactsBtn, orTxt and
        // dialogTitleTV. A missing id yields null, and the listener setup below would then throw.
        dialog.setContentView(R.layout.dialog_add_contact);
        try{
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch (Exception e){

        }
        dialog.setCancelable(true);


        dialog.show();

        Button dismissButton = dialog.findViewById(R.id.dismissBtn);
        EditText nameET = dialog.findViewById(R.id.nameET);
        EditText phoneET = dialog.findViewById(R.id.phoneET);
        Button addFromContactsButton = dialog.findViewById(R.id.addFromContactsBtn);
        TextView orText = dialog.findViewById(R.id.orTxt);
        TextView titleText = dialog.findViewById(R.id.dialogTitleTV);

        if (contactID == 1 || contactID == 2 || contactID == 3 || contactID == 4 || contactID == 5 || contactID == 6){
            String title = "Add Emergency Contact";
            titleText.setText(title);
        }
        else if (contactID == 9001){
            String title = "Add Security Officer";
            titleText.setText(title);
        }
        else if (contactID == 9002){
            String title = "Add Doctor On Call";
            titleText.setText(title);
        }
        else if (contactID == 9003){
            String title = "Add Fire Officer";
            titleText.setText(title);
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Returning false lets the back key go on to the dialog's default handling after
                // the explicit dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Dismiss Dialog
                    dialog.dismiss();
                }
                return false;
            }
        });

        // The dismiss button closes the dialog without saving; typed text is discarded with it.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Dismiss Dialog
                dialog.dismiss();

            }
        });

        // Name Edit Text
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows whether anything is typed. Both fields empty shows "Add from
                // contacts" with the "or" hint visible; anything else shows "Save" and hides the
                // hint. The background is green either way.
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")){
                    orText.setVisibility(View.VISIBLE);
                    addFromContactsButton.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsButton.setText("Add from contacts");
                }
                else{
                    orText.setVisibility(View.INVISIBLE);
                    addFromContactsButton.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsButton.setText("Save");
                }
            }
        });

        // Phone Edit Text
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name watcher, so typing into or clearing either field updates
                // the button.
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")){
                    orText.setVisibility(View.VISIBLE);
                    addFromContactsButton.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsButton.setText("Add from contacts");
                }
                else{
                    orText.setVisibility(View.INVISIBLE);
                    addFromContactsButton.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsButton.setText("Save");
                }
            }
        });

        // Add From Contacts Button Click
        addFromContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click action uses the same emptiness test as the label. With both fields
                // empty it shows a rationale dialog whose button opens this app's settings page;
                // it does not launch the contact picker itself.
                vibrateShort();

                // Both fields empty: explain the contacts permission
                if (nameET.getText().toString().equals("") && phoneET.getText().toString().equals("")){

                    // Show Permission Dialog
                    final Dialog dialog = new Dialog(MyNotificationsActivity.this);
                    // This local dialog shadows the outer one. Inside this branch, dialog means
                    // the rationale dialog, and the entry dialog stays open beneath it.
                    dialog.setContentView(R.layout.dialogpermissiondenied);
                    try{
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    catch (Exception e){
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    // Not cancelable, so the back key does not close it; only the allow button
                    // dismisses it.
                    dialog.setCancelable(false);
                    TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);

                    // Allow Button
                    Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);
                    allowBtn.setBackgroundResource(R.drawable.back);
                    allowBtn.setText("Allow Permission");

                    String rationale = "Safety App needs Contacts permission to add your emergency contact\n\n";
                    rationale = rationale + "To continue, press ALLOW, go to \"Permissions\" and allow Contact permission";

                    bodyTxt.setText(rationale);

                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Open Settings
                            dialog.dismiss();
                            // Opens the application-details settings page for this package so
                            // permissions can be changed there; nothing waits for the user to
                            // return.
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1"));
                            startActivity(settingsIntent);
                        }
                    });

                    dialog.show();
                }
                else if (nameET.getText().toString().equals("")){
                    // Validation order is empty name, then empty phone, then format. Each failure
                    // vibrates for 250 ms, shows a toast and keeps the dialog open.
                    vibrateLong();
                    String message = "Please enter emergency contact's name";
                    showToast(message);
                }
                else if (phoneET.getText().toString().equals("")){
                    vibrateLong();
                    String message = "Please enter emergency contact's phone";
                    showToast(message);
                }
                else if (!isValidPhoneNumber(phoneET.getText().toString())){
                    vibrateLong();
                    String message = "Please enter valid phone number";
                    showToast(message);
                }
                else{

                    // The typed number is stripped like picked numbers in onActivityResult.
                    String savePhone = phoneET.getText().toString().replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                    // The name is kept exactly as typed. Stripping of the phone above, for
                    // example: "+1 (555) 010-0000" becomes "+15550100000". The first pass drops
                    // brackets, dashes and whitespace; the second drops anything that is not a
                    // plus sign or a digit.
                    String saveName = nameET.getText().toString();

                    // Saved Contacts
                    contact1Number = prefs.getString("autoSave", "");
                    contact2Number = prefs.getString("autoSave1", "");
                    contact3Number = prefs.getString("autoSave2", "");
                    contact4Number = prefs.getString("autoSave3", "");
                    contact5Number = prefs.getString("autoSave4", "");
                    contact6Number = prefs.getString("autoSave5", "");

                    // Each slot is compared in both directions, which amounts to plain equality on
                    // the stripped number. A match only shows a toast and keeps the dialog open.
                    // Example: typed "555-0100" strips to "5550100" and collides with a slot
                    // holding "5550100".
                    if (contact1Number.equals(savePhone) || savePhone.equals(contact1Number) ||
                            contact2Number.equals(savePhone) || savePhone.equals(contact2Number) ||
                            contact3Number.equals(savePhone) || savePhone.equals(contact3Number) ||
                            contact4Number.equals(savePhone) || savePhone.equals(contact4Number) ||
                            contact5Number.equals(savePhone) || savePhone.equals(contact5Number) ||
                            contact6Number.equals(savePhone) || savePhone.equals(contact6Number)){

                        Log.i("ADD_CON0", savePhone);
                        Log.i("ADD_CON1", contact1Number);
                        Log.i("ADD_CON2", contact2Number);
                        Log.i("ADD_CON3", contact3Number);
                        Log.i("ADD_CON4", contact4Number);
                        Log.i("ADD_CON5", contact5Number);
                        Log.i("ADD_CON6", contact6Number);

                        String message = "Emergency contact already added";
                        showToast(message);

                    }
                    else{
                        // Only ids 1 to 6 write a slot. For any other id nothing is stored, yet
                        // the entry dialog still closes below.
                        if (contactID == 1){
                            addEmergencyContact("autoSave", savePhone, "autoName1", saveName, "autoImage1", "", "invitea", "partner1");
                        }
                        else if (contactID == 2){
                            addEmergencyContact("autoSave1", savePhone, "autoName2", saveName, "autoImage2", "", "inviteb", "partner2");
                        }
                        else if (contactID == 3){
                            addEmergencyContact("autoSave2", savePhone, "autoName3", saveName, "autoImage3", "", "invitec", "partner3");
                        }
                        else if (contactID == 4){
                            addEmergencyContact("autoSave3", savePhone, "autoName4", saveName, "autoImage4", "", "invited", "partner4");
                        }
                        else if (contactID == 5){
                            addEmergencyContact("autoSave4", savePhone, "autoName5", saveName, "autoImage5", "", "invitee", "partner5");
                        }
                        else if (contactID == 6){
                            addEmergencyContact("autoSave5", savePhone, "autoName6", saveName, "autoImage6", "", "invitef", "partner6");
                        }
                        // Dismiss Dialog
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Runs on AsyncTask's pool thread. addEmergencyContact must already have committed the number
     * under numberRef and the invite flag under invitePref. Online, the slot gets a fresh
     * 8-character random id; a pending invite then creates a profile under that id, uploads the
     * partner node and texts a short link. Offline, a pending invite becomes a plain SMS with no
     * link.
     */
    public void notifyNewContact(String numberRef, String nameRef, String invitePref, String partnerRef){

        try{
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    String newContactPhone = prefs.getString(numberRef, "");
                    // A missing invite flag counts as true, so a slot with no flag stored still
                    // gets an invite.
                    Boolean shouldInvite = Activity_OneViewHome.getBooleanPref(getApplicationContext(), invitePref, Boolean.TRUE);

                    if (isNetworkConnected()) {
                        // Eight symbols from alphabet, about 2.5 × 10^14 possible values. The same
                        // id goes to prefs, the partner node, the profile path and the link.
                        String randomMessageID = generateRandomId(8);

                        // New Contact Name
                        String contactName = prefs.getString(nameRef, "");

                        // With no stored number the online path does nothing, not even assign the
                        // random id. storeRandomId runs before the invite steps, so later in-app
                        // messages to a slot without a uid go to this new id.
                        if (!newContactPhone.equals("")) {

                            // Update Contact Random ID
                            storeRandomId(randomMessageID, newContactPhone);

                            // The random id doubles as the new contact's user key. saveUserProfile
                            // writes EAPPUserDatabase/<randomMessageID>, and the partner node
                            // records the same value as randomid.
                            if (shouldInvite) {

                                // Save User Profile
                                saveUserProfile(contactName, randomMessageID);

                                // Upload Emergency Contact
                                uploadEmergencyContact(partnerRef, newContactPhone, randomMessageID, contactName);

                                // Generate Dynamic Link Tx
                                shareLink = "https://sos-links.example/?firstmsg=" + currentUserId + randomMessageID;

                                // Generate Dynamic Link
                                com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                // The link's query value is the user id joined directly to the
                                // random id, with no separator. Example: user id "u1" and random
                                // id "Ab3_x9Qz" give "u1Ab3_x9Qz".
                                linkBuilder.setLink(Uri.parse(shareLink));
                                linkBuilder.setDomainUriPrefix("https://sos-links.example");
                                com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                androidParams.setMinimumVersion(100143);
                                linkBuilder.setAndroidParameters(androidParams.build());
                                com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID");
                                iosParams.setAppStoreId("APP_STORE_ID");
                                iosParams.setMinimumVersion("3.4");
                                linkBuilder.setIosParameters(iosParams.build());

                                // Short link ready: send the invite
                                linkBuilder.buildShortDynamicLink().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                    @Override
                                    public void onSuccess(com.google.firebase.dynamiclinks.ShortDynamicLink result) {
                                        dynamicLinkUri = result.getShortLink();
                                        Log.i("DynamicLinkUri_", dynamicLinkUri.toString());

                                        // Intent to SMS
                                        yourName = prefs.getString("yourName", "");
                                        shortLink = dynamicLinkUri.toString();
                                        alertMessage = "Press the link to become my emergency contact on Safety App: " + shortLink;
                                        // sendShareLink receives the text before the sender name
                                        // is prefixed. The SMS below carries "name: " in front
                                        // when a name is stored.
                                        sendShareLink(currentUserId, randomMessageID, alertMessage);
                                        Log.i("ESMS_1", alertMessage);
                                        // The pending-invite flag is cleared before the SMS is
                                        // attempted, so a failed send is not retried by this path.
                                        Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, false);

                                        try {
                                            yourName = prefs.getString("yourName", "");
                                            String namePrefix = !yourName.equals("") ? yourName + ": " : "";
                                            alertMessage = namePrefix + alertMessage;
                                            // Send SMS
                                            SmsManager smsManager = SmsManager.getDefault();
                                            // Unlike sendSmsMessage, this calls SmsManager
                                            // directly as a single message and passes no sent or
                                            // delivery intents. Any failure, including the
                                            // sent-box insert, is swallowed.
                                            smsManager.sendTextMessage(newContactPhone, null, alertMessage, null, null);
                                            Log.i("ESMS_1_send", alertMessage);
                                            ContentValues values = new ContentValues();
                                            values.put("address", newContactPhone);
                                            values.put("body", alertMessage);
                                            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Offline, the flag is also cleared before sending, so a slot gets at most
                        // one plain-text invite this way. The random id, profile and database
                        // upload are skipped here and are not queued for later.
                        alertMessage = "Hi, I added you as my friend in Safety App\n";
                        if (shouldInvite) {
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), invitePref, false);
                            try {
                                yourName = prefs.getString("yourName", "");
                                senderPrefix = "";
                                if (!yourName.equals("")) {
                                    senderPrefix = yourName + ": ";
                                }
                                alertMessage = senderPrefix + alertMessage;
                                SmsManager smsManager = SmsManager.getDefault();
                                smsManager.sendTextMessage(newContactPhone, null, alertMessage, null, null);
                                Log.i("Message: ", alertMessage);
                                ContentValues values = new ContentValues();
                                values.put("address", newContactPhone);
                                values.put("body", alertMessage);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
        catch (Exception e){}

    }

    /**
     * Writes number, randomid, name and uid into the partner node with updateChildren, which keeps
     * any other children of that node. When prefs "ECSetup" is "true", the uid is "ECSetupUID" and
     * both keys are reset before the write; otherwise the uid is empty. Reached through
     * addEmergencyContact's invite path, ECSetup was not "true" at that moment.
     */
    public void uploadEmergencyContact(String partnerRef, String phone, String randomID, String contactName) {

        try{
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null) {
                if (!currentUserId.equals("")) {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            // Read on the pool thread when the task runs, not when this method was
                            // called.
                            String ecSetup = prefs.getString("ECSetup", "false");
                            String contactUID = prefs.getString("ECSetupUID", "");

                            // Update Emergency Contact
                            if (ecSetup.equals("true")) {
                                prefs.edit().putString("ECSetup", "false").commit();
                                prefs.edit().putString("ECSetupUID", "").commit();

                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("number", phone);
                                    map.put("randomid", randomID);
                                    map.put("name", contactName);
                                    map.put("uid", contactUID);
                                    rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(partnerRef).updateChildren(map)
                                            .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                                    // onComplete fires on failure as well as success, so
                                                    // reconciliation runs even when the node was not
                                                    // updated.
                                                    checkRemovedContacts();
                                                }
                                            });


                            } else {

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("number", phone);
                                map.put("randomid", randomID);
                                map.put("name", contactName);
                                map.put("uid", "");
                                rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(partnerRef).updateChildren(map)
                                        .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                                checkRemovedContacts();
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            // Exceptions from reading prefs or scheduling the task reach here; exceptions inside
            // run() do not. The text goes under SAPP_Exceptions, in a per-user child when a user
            // id exists.
            try{
                currentUserId = prefs.getString("currentUserID", "");
                com.google.firebase.database.DatabaseReference excepRef;
                if (currentUserId != null && !currentUserId.equals("")) {
                    excepRef = rootDatabaseRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager");
                }
                else{
                    excepRef = rootDatabaseRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager");
                }
                excepRef.setValue(e.toString());
            }
            catch (Exception ignored){}
        }
    }

    /**
     * Uses the application context and LENGTH_LONG. It needs a thread with a Looper, which the
     * callers here provide by running on the main thread.
     */
    public void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Commits the slot, then branches on prefs "ECSetup". If it is "true", a uid is waiting in
     * "ECSetupUID": no invite is queued and the partner node is written at once with that uid.
     * Otherwise the invite flag is set and notifyNewContact handles the id, invite and upload. The
     * pair is then added to the list unless a similar phone is there, the setup keys are reset,
     * and checkRemovedContacts reconciles with the database.
     */
    public void addEmergencyContact(String contactRef, String phone, String nameRef, String name, String imageRef, String image, String inviteRef, String partnerRef) {

        // Add Contact
        prefs.edit().putString(contactRef, phone).commit();
        // The number, name and image are committed before notifyNewContact starts, because that
        // task rereads the number from prefs by key.
        prefs.edit().putString(nameRef, name).commit();
        prefs.edit().putString(imageRef, image).commit();

        // Check pending contact setup
        String ecSetup = prefs.getString("ECSetup", "false");
        // Read before the reset at the end, so the list entry below gets this uid, or an empty one
        // when no setup is pending.
        String contactUID = prefs.getString("ECSetupUID", "");

        if (ecSetup.equals("true")) {

            // No invite needed
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteRef, false);

            // Generate Random Message ID
            String randomMsgID = generateRandomId(8);

            // Upload Emergency Contact Online
            HashMap<String, Object> map = new HashMap<>();
            map.put("number", phone);
            map.put("randomid", randomMsgID);
            map.put("name", name);
            map.put("uid", contactUID);
            // No completion listener, and this random id is not copied into randomIDN here.
            // checkRemovedContacts copies each node's randomid into prefs when it reads the
            // record.
            rootDatabaseRef.child("EAPPUserDatabase").child(currentUserId).child(partnerRef).updateChildren(map);
        }
        else{

            // Invite pending
            Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteRef, true);
            notifyNewContact(contactRef, nameRef, inviteRef, partnerRef);
        }

        // Update Emergency Contacts
        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
        // Reloaded from storage so the duplicate test sees entries written by other methods.
        emergencyContacts = contactStorage.getStringList("myEmergencyContacts");

        int phoneLength = emergencyContacts.size();
        Log.i("MYECA__0", String.valueOf(phoneLength));
        // An empty list takes the new pair without any check.
        if (phoneLength == 0){
            Log.i("MYECA__", phone);
            emergencyContacts.add(contactUID+","+phone);
            contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
        }
        else{
            int existingContactCount = 0;
            for(int i=0; i<emergencyContacts.size(); i++) {
                String mListItemWithUID = emergencyContacts.get(i);
                String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                // Substring match in either direction, not equality. Example: stored ",5550100"
                // and new "+15550100": the new number contains the stored one, so it counts as
                // present and is not added.
                if (myPhoneFromList.contains(phone) || phone.contains(myPhoneFromList)){
                    existingContactCount = existingContactCount + 1;
                }
                else{
                    existingContactCount = existingContactCount + 0;
                }
            }
            if (existingContactCount < 1){
                emergencyContacts.add(contactUID+","+phone);
                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
            }
        }

        // Reset after its uid was used, so the next added contact does not inherit it.
        prefs.edit().putString("ECSetup", "false").commit();
        prefs.edit().putString("ECSetupUID", "").commit();

        // Runs on both paths. On the invite path, the upload started by notifyNewContact calls it
        // again once its write completes.
        checkRemovedContacts();
    }

    /**
     * code is the permission request code (201 to 206) and requestCode the picker result code (1
     * to 6).
     */
    public void startContactPicker(int code, int requestCode){

        // On Android M and above, check runtime permission
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasContactsPermission()) {
                // Requesting Runtime permission
                requestContactsPermissions(code);
            } else {
                // Open Contact
                try {
                    // using native contacts selection
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // setType clears the data URI given to the constructor, so the picker is
                    // chosen by the phone-item MIME type alone. It returns a phone row URI, which
                    // onActivityResult relies on to read NUMBER and DISPLAY_NAME. Only
                    // NullPointerException is caught around the launch.
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                    startActivityForResult(intent, requestCode);
                } catch (NullPointerException e){
                }
            }
        } else {
            // Open Contact
            try {
                // using native contacts selection
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                startActivityForResult(intent, requestCode);
            } catch (NullPointerException e){
            }
        }

    }

    /**
     * Counts how many of five feature flags equal "true" and shows the matching badge on the tools
     * icon. A missing key or any other value counts as inactive. Example: safetytimer and
     * trackerStatus "true", the rest "false", gives a count of 2 and unreadnoti2. With these five
     * flags the count runs from 0 to 5.
     */
    public void updateSosIcon(){

        // Check which emergency is active
        String safetyTimerActive = prefs.getString("safetytimer", "false");
        String accidentActive = prefs.getString("accidentStatus", "false");
        String trackerActive = prefs.getString("trackerStatus", "false");
        String fakecallActive = prefs.getString("fakecallactive", "false");
        String hooterActive = prefs.getString("hooteractive", "false");

        int activeCount = 0;

        if (safetyTimerActive.equals("true")){
            activeCount = activeCount + 1;
        }
        else{
            activeCount = activeCount + 0;
        }

        if (accidentActive.equals("true")){
            activeCount = activeCount + 1;
        }
        else{
            activeCount = activeCount + 0;
        }

        if (trackerActive.equals("true")){
            activeCount = activeCount + 1;
        }
        else{
            activeCount = activeCount + 0;
        }

        if (fakecallActive.equals("true")){
            activeCount = activeCount + 1;
        }
        else{
            activeCount = activeCount + 0;
        }

        if (hooterActive.equals("true")){
            activeCount = activeCount + 1;
        }
        else{
            activeCount = activeCount + 0;
        }

        if (safetyTimerActive.equals("true") || accidentActive.equals("true") || trackerActive.equals("true") || fakecallActive.equals("true") || hooterActive.equals("true")){

            if (activeCount != 0){
                // Set tools icon badge
                if (activeCount == 1){
                    toolsIcon.setImageResource(R.drawable.unreadnoti1);
                }
                else if (activeCount == 2){
                    toolsIcon.setImageResource(R.drawable.unreadnoti2);
                }
                else if (activeCount == 3){
                    toolsIcon.setImageResource(R.drawable.unreadnoti3);
                }
                else if (activeCount == 4){
                    toolsIcon.setImageResource(R.drawable.unreadnoti4);
                }
                else if (activeCount == 5){
                    toolsIcon.setImageResource(R.drawable.unreadnoti5);
                }
                else if (activeCount == 6){
                    toolsIcon.setImageResource(R.drawable.unreadnoti6);
                }
            }
        }
        else{
            // With no feature active, the plain drawable replaces any badge left from an earlier
            // call.
            toolsIcon.setImageResource(R.drawable.back);
        }
    }

    // Function apply language
    public void applyLanguageFromPrefs() {
        // This local prefs is the "Settings" file and shadows the "My_numbers" field. The language
        // code defaults to "en" when none was saved.
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "en"); // Default is English
        setAppLanguage(language);
    }

    /**
     * Sets the JVM default locale and updates the base context's resources, so strings and layouts
     * loaded after this use languageCode; views already inflated keep their text. An unknown code
     * still builds a Locale and falls back to default resources.
     */
    public void setAppLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Stores the code back with apply(), which writes in the background. Called from
        // applyLanguageFromPrefs, it rewrites the value just read.
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", languageCode);
        editor.apply();
    }

    /**
     * Cuts at the first space and trims the head. Examples: "first second" gives "first"; " lead"
     * gives "" because the space is at index 0; a string without a space is returned whole.
     */
    private String firstWord(String input) {
        int spaceIndex = input.indexOf(' ');
        return spaceIndex > -1 ? input.substring(0, spaceIndex).trim() : input;
    }

    /**
     * Accepts a string that is not made only of ASCII letters, when its length is 5 to 15 or
     * exactly 0. Examples: "+15550100000" (12) passes; "1234" (4) fails; "abcde" fails as all
     * letters. "" passes, because the letter pattern needs at least one character and length 0 is
     * allowed.
     */
    private boolean isValidPhoneNumber(String phNumber){
        boolean gotName;
        gotName = Pattern.matches("[a-zA-Z]+", phNumber);
        if (gotName == false && ((phNumber.length() > 4 && phNumber.length() < 16) || phNumber.length() == 0)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Writes "On" or "Off" to alertStatus under the user's AlertTrack. updateChildren keeps the
     * sessionID and alertType that sendLocationAlert stored there. Nothing happens without a
     * stored user id, and a null activate throws on unboxing.
     */
    public void setAlertStatus(Boolean activate){
        currentUserId = prefs.getString("currentUserID", "");
        if (!currentUserId.equals("")){
            if (activate){
                HashMap<String, Object> map = new HashMap<>();
                map.put("alertStatus", "On");
                // Same node and key that sendLocationAlert sets to "On" when it opens a session.
                userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(map);
                clearMap(map);
            }
            else{
                HashMap<String, Object> map = new HashMap<>();
                map.put("alertStatus", "Off");
                userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(map);
                clearMap(map);
            }
        }
    }

    /**
     * Empties the map in place; callers invoke it right after handing the map to updateChildren.
     */
    public void clearMap(HashMap<String, Object> map){
        map.clear();
    }

    /**
     * Switches the SOS controls to red and shows the banner, then lists each filled slot by name,
     * or by number when the name is blank. Example: slot 1 "+15550100" with no name, slot 3 named
     * "Home", the rest blank, gives "Alert sent to +15550100.  Home.   ". Each blank slot still
     * adds its separator space.
     */
    public void showSosActiveState(){
        sosImageView.setImageResource(R.drawable.sos_red);
        sosTextView.setTextColor(Color.parseColor("#ff0000"));
        emergencyActiveLayout.setVisibility(View.VISIBLE);

        // Saved Contacts
        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        contact1Name = prefs.getString("autoName1", "");
        contact2Name = prefs.getString("autoName2", "");
        contact3Name = prefs.getString("autoName3", "");
        contact4Name = prefs.getString("autoName4", "");
        contact5Name = prefs.getString("autoName5", "");
        contact6Name = prefs.getString("autoName6", "");

        alertSentToText.setText("Alert sent to emergency contacts");

        contact1Display = "";
        contact2Display = "";
        contact3Display = "";
        contact4Display = "";
        contact5Display = "";
        contact6Display = "";

        // A slot counts only when its number is set; a name stored without a number is ignored.
        if (!contact1Number.equals("")){
            contact1Display = (contact1Name.equals("") ? contact1Number : contact1Name) + ".";
        }
        if (!contact2Number.equals("")){
            contact2Display = (contact2Name.equals("") ? contact2Number : contact2Name) + ".";
        }
        if (!contact3Number.equals("")){
            contact3Display = (contact3Name.equals("") ? contact3Number : contact3Name) + ".";
        }
        if (!contact4Number.equals("")){
            contact4Display = (contact4Name.equals("") ? contact4Number : contact4Name) + ".";
        }
        if (!contact5Number.equals("")){
            contact5Display = (contact5Name.equals("") ? contact5Number : contact5Name) + ".";
        }
        if (!contact6Number.equals("")){
            contact6Display = (contact6Name.equals("") ? contact6Number : contact6Name) + ".";
        }

        String alertSentMsg = "Alert sent to " + contact1Display + " " + contact2Display + " " + contact3Display + " " + contact4Display + " " + contact5Display + " " + contact6Display;
        alertSentToText.setText(alertSentMsg);
    }

    /**
     * Grey text, black icon and hidden banner. The alert-sent text is left as it was and is
     * rebuilt on the next activation.
     */
    public void showSosInactiveState(){
        sosImageView.setImageResource(R.drawable.sos_black);
        sosTextView.setTextColor(Color.parseColor("#7f7f7f"));
        emergencyActiveLayout.setVisibility(View.GONE);

    }

    /**
     * Cancelable two-button dialog. Each button vibrates, dismisses, and only then calls its
     * listener, so a listener runs with the dialog already closed. The back key closes it without
     * calling either listener.
     */
    public void showDoubleActionDialog(String title, String body, String primaryActionText, String primaryActionColor, String secondaryActionText, String secondaryActionStyle, DoubleActionListener doubleActionListener){
        final Dialog dialog = new Dialog(MyNotificationsActivity.this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        try{
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch (Exception e){
        }
        dialog.setCancelable(true);
        dialog.show();

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        TextView bodyTV = dialog.findViewById(R.id.bodyTV);
        Button primaryActionBtn = dialog.findViewById(R.id.primaryActionBtn);
        Button secondaryActionBtn = dialog.findViewById(R.id.secondaryActionBtn);

        titleTV.setText(title);
        bodyTV.setText(body);
        primaryActionBtn.setText(primaryActionText);
        secondaryActionBtn.setText(secondaryActionText);

        // primaryActionColor "default" or "red" gives a red primary button, "green" a green one,
        // and any other value keeps the layout's background.
        if (primaryActionColor.equals("default") || primaryActionColor.equals("red")){
            primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);
        }
        else if (primaryActionColor.equals("green")){
            primaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
        }

        // secondaryActionStyle "default" gives a silver outline with silver text. Any other style
        // copies the primary colour for "green" or "red" with white text, and otherwise leaves the
        // layout's look.
        if (secondaryActionStyle.equals("default")){
            secondaryActionBtn.setTextColor(Color.parseColor("#c0c0c0"));
            secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        }
        else{
            if (primaryActionColor.equals("green")){
                secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
                secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
            }
            else if (primaryActionColor.equals("red")){
                secondaryActionBtn.setTextColor(Color.parseColor("#ffffff"));
                secondaryActionBtn.setBackgroundResource(R.drawable.roundrect_edge_red);

            }
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Dismiss Dialog
                    dialog.dismiss();
                }
                return false;
            }
        });

        primaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Dismiss Dialog
                dialog.dismiss();

                // Called after dismiss, so the listener can open another dialog without this one
                // still showing.
                doubleActionListener.onPrimaryAction();

            }
        });

        secondaryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Dismiss Dialog
                dialog.dismiss();

                doubleActionListener.onSecondaryAction();

            }
        });

    }

    /**
     * One-button dialog. The button vibrates, dismisses and then calls onAction; the back key
     * dismisses without calling it. Several callers pass an empty onAction, so the button only
     * closes the dialog.
     */
    public void showSingleActionDialog(String title, String body, String actionText, SingleActionListener singleActionListener){
        final Dialog dialog = new Dialog(MyNotificationsActivity.this);
        dialog.setContentView(R.layout.dialog_singleactionbtn);
        try{
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch (Exception e){
        }
        dialog.setCancelable(true);
        dialog.show();

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        TextView bodyTV = dialog.findViewById(R.id.bodyTV);
        Button actionBtn = dialog.findViewById(R.id.actionBtn);

        titleTV.setText(title);
        bodyTV.setText(body);
        actionBtn.setText(actionText);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Dismiss Dialog
                    dialog.dismiss();
                }
                return false;
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Dismiss Dialog
                dialog.dismiss();

                singleActionListener.onAction();

            }
        });

    }

    /**
     * 10 ms pulse at the default amplitude: VibrationEffect on API 26 and later, the older
     * vibrate(long) below. A missing vibrator does nothing, and any exception, such as a
     * SecurityException without the VIBRATE permission, is swallowed.
     */
    public void vibrateShort(){
        try{
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            }
            else {
                if (vibrator != null) {
                    vibrator.vibrate(10);
                }
            }

        }
        catch (Exception e){

        }
    }

    /**
     * Same as vibrateShort with a 250 ms pulse; the add-contact dialog uses it for rejected input.
     */
    public void vibrateLong(){
        try{
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            }
            else {
                if (vibrator != null) {
                    vibrator.vibrate(250);
                }
            }

        }
        catch (Exception e){

        }
    }

    /**
     * Starts the duplicate checks, then reads the user's record once. Each present partnerN node
     * has its randomid copied into randomIDN. If the node also has a removedcontact child, the
     * slot is dropped: node deleted, prefs blanked, matching list entries removed. If any slot was
     * dropped, a dialog names them, and closing it asks for a first contact when none remain.
     */
    public void checkRemovedContacts(){
        checkDuplicatePartners();
        Log.i("CICIR_0", "checkIfContactIsRemoved");
        // Reset on the calling thread before the read; the callback below fills them in.
        contactRemovedFlag = "";
        removedContactName = "";

        // Read now, before the callback, so the list cleanup below compares against the numbers as
        // they were, even after the callback blanks a slot's prefs.
        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        contact1Name = prefs.getString("autoName1", "");
        contact2Name = prefs.getString("autoName2", "");
        contact3Name = prefs.getString("autoName3", "");
        contact4Name = prefs.getString("autoName4", "");
        contact5Name = prefs.getString("autoName5", "");
        contact6Name = prefs.getString("autoName6", "");

        // onCancelled does nothing, so a failed read changes nothing and shows no dialog.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {

                /* Partner 1 */
                if (snapshot.hasChild("partner1")){
                    // Each present partner node is expected to carry a randomid child. A missing
                    // one makes getValue() return null, and toString then throws inside this
                    // callback.
                    String randomId = snapshot.child("partner1").child("randomid").getValue().toString();
                    // Copying every present randomid refreshes the values sendMessageToPartner
                    // uses for contacts whose list entry has no uid.
                    prefs.edit().putString("randomID1", randomId).commit();
                    Log.i("CICIR_01", "checkIfContactIsRemoved hasChild partner1");
                    if (snapshot.child("partner1").hasChild("removedcontact")){
                        Log.i("CICIR_01", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        // Later removed slots are appended, so the dialog names them all.
                        removedContactName = contact1Name;

                        // Delete Partner 1
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner1").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave", "").commit();
                        // Number, image and name keys are blanked; randomIDN keeps the value
                        // written just above.
                        prefs.edit().putString("autoImage1", "").commit();
                        prefs.edit().putString("autoName1", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        // Iterates the in-memory list as other methods last loaded it; it is not
                        // reloaded from storage here. The stored copy is overwritten with this
                        // list after each removal.
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact1Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                /* Partner 2 */
                if (snapshot.hasChild("partner2")){
                    String randomId = snapshot.child("partner2").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID2", randomId).commit();
                    Log.i("CICIR_02", "checkIfContactIsRemoved hasChild partner2");
                    if (snapshot.child("partner2").hasChild("removedcontact")){
                        Log.i("CICIR_02", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        // Names are joined in slot order. Example: slot 1 kept, slots 2 and 5
                        // removed with names "A" and "B": slot 2 appends " " + "A" to the empty
                        // string, giving " A"; slot 5 appends ", B", giving " A, B". If slot 1
                        // named "C" is removed too, the result is "C, A, B".
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contact2Name;

                        // Delete Partner 2
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner2").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave1", "").commit();
                        prefs.edit().putString("autoImage2", "").commit();
                        prefs.edit().putString("autoName2", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact2Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                /* Partner 3 */
                if (snapshot.hasChild("partner3")){
                    String randomId = snapshot.child("partner3").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID3", randomId).commit();
                    Log.i("CICIR_03", "checkIfContactIsRemoved hasChild partner3");
                    if (snapshot.child("partner3").hasChild("removedcontact")){
                        Log.i("CICIR_03", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contact3Name;

                        // Delete Partner 3
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner3").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave2", "").commit();
                        prefs.edit().putString("autoImage3", "").commit();
                        prefs.edit().putString("autoName3", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact3Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                /* Partner 4 */
                if (snapshot.hasChild("partner4")){
                    String randomId = snapshot.child("partner4").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID4", randomId).commit();
                    Log.i("CICIR_04", "checkIfContactIsRemoved hasChild partner4");
                    if (snapshot.child("partner4").hasChild("removedcontact")){
                        Log.i("CICIR_04", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contact4Name;

                        // Delete Partner 4
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner4").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave3", "").commit();
                        prefs.edit().putString("autoImage4", "").commit();
                        prefs.edit().putString("autoName4", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact4Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                /* Partner 5 */
                if (snapshot.hasChild("partner5")){
                    String randomId = snapshot.child("partner5").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID5", randomId).commit();
                    Log.i("CICIR_05", "checkIfContactIsRemoved hasChild partner5");
                    if (snapshot.child("partner5").hasChild("removedcontact")){
                        Log.i("CICIR_05", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contact5Name;

                        // Delete Partner 5
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner5").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave4", "").commit();
                        prefs.edit().putString("autoImage5", "").commit();
                        prefs.edit().putString("autoName5", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact5Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                /* Partner 6 */
                if (snapshot.hasChild("partner6")){
                    String randomId = snapshot.child("partner6").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID6", randomId).commit();
                    Log.i("CICIR_06", "checkIfContactIsRemoved hasChild partner6");
                    if (snapshot.child("partner6").hasChild("removedcontact")){
                        Log.i("CICIR_06", "checkIfContactIsRemoved partner1 removedcontact");

                        contactRemovedFlag = "true";
                        removedContactName += (removedContactName.equals("") ? " " : ", ") + contact6Name;

                        // Delete Partner 6
                        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).child("partner6").removeValue();

                        // Clear saved contact and remove it from the list
                        prefs.edit().putString("autoSave5", "").commit();
                        prefs.edit().putString("autoImage6", "").commit();
                        prefs.edit().putString("autoName6", "").commit();

                        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
                        for(int i=0; i<emergencyContacts.size(); i++) {
                            String mListItemWithUID = emergencyContacts.get(i);
                            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
                            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
                            if (myPhoneFromList.equals(contact6Number)){
                                emergencyContacts.remove(i);
                                i--;
                                contactStorage.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }

                    }
                }

                Log.i("CICIR_00", "checkIfContactIsRemoved hasRemovedContact: " + contactRemovedFlag);
                // Show Dialog
                if (contactRemovedFlag.equals("true")){

                    final Dialog dialog = new Dialog(MyNotificationsActivity.this);
                    dialog.setContentView(R.layout.dialogpermissiondenied);
                    try{
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    catch (Exception e){
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }
                    // Unlike the permission dialogs this one is cancelable, so the back key closes
                    // it and triggers the dismiss check below.
                    dialog.setCancelable(true);
                    dialog.show();

                    TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                    TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                    Button yesBtn = (Button) dialog.findViewById(R.id.allowBtn);
                    // The layout's allow button is hidden because this dialog only informs.
                    yesBtn.setVisibility(View.GONE);

                    tvTitle.setText("Emergency Contact Removed");
                    bodyTxt.setText(removedContactName + " have removed you as emergency contact");


                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Rechecks all six slots at dismiss time, after this callback's
                            // deletions. Losing the last contact therefore leads straight to the
                            // add-first dialog.
                            if (isContactListEmpty()){
                                // Show Add Contact Dialog
                                showAddFirstContactDialog();
                            }

                        }
                    });

                }
            }
        });

    }

    /**
     * Sends only when a stored user id exists and both ids are non-empty. fromuid and touid must
     * be non-null, because equals is called on them.
     */
    public void sendMessageToContact(String fromuid, String touid, String messagetext, String messageType) {
        currentUserId = prefs.getString("currentUserID", "");
        if (!currentUserId.equals("")) {
            if (!fromuid.equals("")) {
                if (!touid.equals("")) {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // run() is called directly on the pool thread, so the SendMediaMessage
                            // work happens there, not on a new thread.
                            new SendMediaMessage(MyNotificationsActivity.this, fromuid, touid, messagetext, messageType).run();
                        }
                    });

                }
            }
        }
    }

    // Creates the contact's user profile
    public void saveUserProfile(String name, String uid) {

        // notifyNewContact passes the contact's 8-character random id as uid, so the profile lands
        // at EAPPUserDatabase/<randomId>. The formats use the default locale that setAppLanguage
        // set, so AM/PM markers and month names follow the app language. Example: at 14:05 "hh:mm
        // a" gives "02:05 PM" in English and "HH:mm" gives "14:05".
        try{
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    try {

                        // One Calendar instant feeds all five strings, so they describe the same
                        // moment.
                        Calendar calForTime = Calendar.getInstance();

                        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
                        String saveCurrentTime = currentTime.format(calForTime.getTime());

                        SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM");
                        String saveCurrentDate = currentDate.format(calForTime.getTime());

                        SimpleDateFormat currentDateTime = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");
                        String saveCurrentDateTime = currentDateTime.format(calForTime.getTime());

                        SimpleDateFormat currentDateTime1 = new SimpleDateFormat("MM/dd/yy");
                        String saveCurrentDateTime1 = currentDateTime1.format(calForTime.getTime());

                        SimpleDateFormat currentDateTime2 = new SimpleDateFormat("HH:mm");
                        String saveCurrentDateTime2 = currentDateTime2.format(calForTime.getTime());

                        // Upload User To User Database
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("uid", uid);
                        map.put("name", name);
                        map.put("status", "SAFE");
                        Log.i("DLUri_randomMsgID", uid);

                        HashMap<String, Object> mapState = new HashMap<>();
                        mapState.put("lastseentime", saveCurrentTime);
                        mapState.put("lastseendate", saveCurrentDate);
                        mapState.put("dateandtime", saveCurrentDateTime);
                        mapState.put("time", saveCurrentDateTime2);
                        mapState.put("date", saveCurrentDateTime1);
                        mapState.put("state", "offline");

                        HashMap<String, Object> chatMap = new HashMap<>();
                        chatMap.put("name", name);
                        chatMap.put("image", "");
                        chatMap.put("status", "SAFE");
                        chatMap.put("sendSOS", "selected");

                        currentUserId = prefs.getString("currentUserID", "");

                        // userState is written only after the profile write succeeds. The two
                        // writes are separate, so a later failure can leave a profile without a
                        // state.
                        rootDatabaseRef.child("EAPPUserDatabase").child(uid).updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                if (task.isSuccessful()) {
                                    rootDatabaseRef.child("EAPPUserDatabase").child(uid).child("userState").updateChildren(mapState);
                                } else {
                                    String message = task.getException().toString();
                                }
                            }
                        });



                        // Relocate to sign in activity
                        if (currentUserId == null) {
                            // The sign-in redirect runs on the pool thread, after the write above
                            // was already started. It does not affect that write, which uses uid,
                            // not the signed-in id.
                            startActivity(new Intent(MyNotificationsActivity.this, SignInActivity.class));
                        }
                        else if (currentUserId.equals("")) {
                            startActivity(new Intent(MyNotificationsActivity.this, SignInActivity.class));
                        }
                        else if (currentUserId.equals(null)) {
                            startActivity(new Intent(MyNotificationsActivity.this, SignInActivity.class));
                        }

                    } catch (Exception e) {
                    }


                }
            });
        }
        catch (Exception e){
            // Reached only if reading prefs or scheduling the task throws. The text goes under
            // SAPP_Exceptions, per user when an id exists, as in uploadEmergencyContact.
            try{
                currentUserId = prefs.getString("currentUserID", "");
                com.google.firebase.database.DatabaseReference excepRef;
                if (currentUserId != null && !currentUserId.equals("")) {
                    excepRef = rootDatabaseRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-createDumAcc");
                }
                else{
                    excepRef = rootDatabaseRef.child("SAPP_Exceptions").child("restclass-createDumAcc");
                }
                excepRef.setValue(e.toString());
            }
            catch (Exception ignored){}
        }
    }

    /**
     * Order matters. The flag is committed first, so syncSosService and the SOS click handler see
     * an active emergency. The user's own id then gets an app notification and sendSosAlert queues
     * the location alert. MyService receives the start action, and the UI switches last. Sending
     * is asynchronous, so this returns before any message leaves.
     */
    public void activateEmergency(){
        // Set Status
        prefs.edit().putString("emergencyactive", "true").commit();

        // Send Alerts
        sosMessage = getResources().getString(R.string.emealertsent);
        sendPushNotification("Safety App",sosMessage, currentUserId, "appnotification");
        alertType = getResources().getString(R.string.sosalertmsg);
        sendSosAlert(alertType);

        // Start Service
        Intent sosintent = new Intent(this, MyService.class);
        // "sosstartfg" is the same action syncSosService sends when the screen opens during an
        // emergency.
        sosintent.setAction("sosstartfg");
        startService(sosintent);

        showSosActiveState();
    }

    /**
     * Commits "false" before syncSosService, so it sends MyService the stop action and shows the
     * inactive state. AlertTrack is then set to Off and the all-clear text goes to every slot, by
     * in-app message and SMS, from the main thread. The user's own notification is sent last.
     */
    public void stopEmergency(){
        // Set Status
        prefs.edit().putString("emergencyactive", "false").commit();

        // Stop Service
        syncSosService();

        setAlertStatus(false);
        // Six in-app sends followed by six SMS, all started from the main thread.
        sendToAllContacts("I am safe");
        // Send Alerts
        sosMessage = "I am safe message sent to emergency contacts";
        sendPushNotification("Safety App", sosMessage, currentUserId, "appnotification");

    }

    /**
     * Makes MyService and the SOS controls match prefs "emergencyactive". "true" sends the start
     * action and shows the active state; any other value, including a missing key, sends the stop
     * action and shows the inactive state. initViews calls it so the screen reflects an emergency
     * as soon as it opens.
     */
    public void syncSosService(){
        String serviceStatus = prefs.getString("emergencyactive", "false");
        if (serviceStatus.equals("true")){

            // Start Service
            Intent sosintent = new Intent(this, MyService.class);
            sosintent.setAction("sosstartfg");
            startService(sosintent);

            showSosActiveState();

        }
        else{
            // Stop Service
            Intent sosintent = new Intent(this, MyService.class);
            sosintent.setAction("sosstopfg");
            startService(sosintent);

            showSosInactiveState();

        }

    }

    /**
     * Runs on the pool thread when a user id is stored. Online, it opens an AlertTrack session and
     * texts each slot a short tracking link, using the unshortened link if shortening fails.
     * Offline, it builds a long link from the last saved coordinates without network. The type
     * string opens every message, and a stored name is prefixed as "name: ".
     */
    public void sendLocationAlert(String type){
        try{
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        String namePrefix = "";
                        alertType = type;

                        // Get Emergency Contacts
                        try {
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            if (ContextCompat.checkSelfPermission(MyNotificationsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ContextCompat.checkSelfPermission(MyNotificationsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } catch (NullPointerException ex) {
                            return;
                        }

                        try {
                            // Network state decides the branch once. A drop after this point still
                            // takes the online path, and shortening then fails into the long-link
                            // listener.
                            if (isNetworkConnected()) {
                                prefs.getString("yourName", "");
                                currentUserId = prefs.getString("currentUserID", "");

                                // Generate Session ID
                                String sessionID = generateRandomId(5);

                                // Upload To User Database
                                HashMap<String, Object> map = new HashMap<>();
                                // The session id has five symbols from alphabet, about 9.9 × 10^8
                                // values. It is stored in AlertTrack and appended directly to the
                                // user id in the link.
                                map.put("uid", currentUserId);
                                map.put("sessionID", sessionID);
                                map.put("alertStatus", "On");
                                map.put("alertType", alertType);

                                // updateChildren keeps other AlertTrack children; alertStatus "On"
                                // here matches what setAlertStatus(true) writes.
                                userDatabaseRef.child(currentUserId).child("AlertTrack").updateChildren(map);
                                clearMap(map);

                                // Generate Dynamic Link Tx
                                shareLink = "https://sos-links.example/?alerttrack=" + currentUserId + sessionID;

                                // Generate Dynamic Link
                                com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                                linkBuilder.setLink(Uri.parse(shareLink));
                                linkBuilder.setDomainUriPrefix("https://sos-links.example");
                                com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                androidParams.setMinimumVersion(100143);
                                linkBuilder.setAndroidParameters(androidParams.build());
                                com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID");
                                iosParams.setAppStoreId("APP_STORE_ID");
                                iosParams.setMinimumVersion("3.4");
                                linkBuilder.setIosParameters(iosParams.build());

                                // Both listeners run on the main thread, so the in-app and SMS
                                // sends inside them run there, not on the pool thread.
                                linkBuilder.buildShortDynamicLink().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                    @Override
                                    public void onSuccess(com.google.firebase.dynamiclinks.ShortDynamicLink result) {
                                        dynamicLinkUri = result.getShortLink();
                                        Log.i("DLUri_Tx", dynamicLinkUri.toString());

                                        shortLink = dynamicLinkUri.toString();

                                        String locationMessage = alertType + " Location: " + shortLink;
                                        String senderName = prefs.getString("yourName", "");
                                        // Example: alertType "Help" and stored name "N" give "N:
                                        // Help Location: " followed by the short link; with no
                                        // name the prefix is dropped.
                                        String message = (!senderName.equals("") ? senderName + ": " : "") + locationMessage;

                                        // --Call Function
                                        sendMessageToPartner(contact1Number, message, "partner1", "text");
                                        sendMessageToPartner(contact2Number, message, "partner2", "text");
                                        sendMessageToPartner(contact3Number, message, "partner3", "text");
                                        sendMessageToPartner(contact4Number, message, "partner4", "text");
                                        sendMessageToPartner(contact5Number, message, "partner5", "text");
                                        sendMessageToPartner(contact6Number, message, "partner6", "text");

                                        // --Call SMS
                                        sendSmsMessage(contact1Number, message);
                                        sendSmsMessage(contact2Number, message);
                                        sendSmsMessage(contact3Number, message);
                                        sendSmsMessage(contact4Number, message);
                                        sendSmsMessage(contact5Number, message);
                                        sendSmsMessage(contact6Number, message);

                                    }
                                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // No short link: send the long link instead
                                        String senderName = prefs.getString("yourName", "");
                                        // buildDynamicLink assembles the long link locally, so the
                                        // failure path still sends a link. sendToAllContacts
                                        // rereads the slots from prefs.
                                        String locationMessage = alertType + " Location: " + linkBuilder.buildDynamicLink().getUri().toString();
                                        sendToAllContacts((!senderName.equals("") ? senderName + ": " : "") + locationMessage);
                                    }
                                });
                                // Returns before the offline branch; the link result arrives later
                                // through the listeners above.
                                return;
                            }

                            Log.i("SOSLINK__I", "No Internet");

                            // Coordinates are the last values stored under prefs "mylat" and
                            // "mylng". When both are missing, the query value is just ",".
                            String SOSLat = prefs.getString("mylat", "");
                            String SOSLng = prefs.getString("mylng", "");
                            shareLink = "https://sos-links.example/?soslink=" + SOSLat + "," + SOSLng;

                            // Generate Dynamic Link
                            com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
                            linkBuilder.setLink(Uri.parse(shareLink));
                            linkBuilder.setDomainUriPrefix("https://sos-links.example");
                            com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                            androidParams.setMinimumVersion(100143);
                            linkBuilder.setAndroidParameters(androidParams.build());
                            com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID");
                            iosParams.setAppStoreId("APP_STORE_ID");
                            iosParams.setMinimumVersion("3.4");
                            linkBuilder.setIosParameters(iosParams.build());

                            // Long link, built without network
                            String longLink = linkBuilder.buildDynamicLink().getUri().toString();

                            // Send Alert Offline
                            String locationMessage = alertType + " Tap the link to see my location " + longLink;
                            // The wording differs from the online path ("Tap the link to see my
                            // location"), and the link is the long form.
                            String senderName = prefs.getString("yourName", "");
                            // namePrefix is empty, so without a stored name the message is the
                            // location text alone, as on the online path.
                            String message = (!senderName.equals("") ? senderName + ": " : namePrefix) + locationMessage;

                            // --Call Function
                            sendMessageToPartner(contact1Number, message, "partner1", "text");
                            sendMessageToPartner(contact2Number, message, "partner2", "text");
                            sendMessageToPartner(contact3Number, message, "partner3", "text");
                            sendMessageToPartner(contact4Number, message, "partner4", "text");
                            sendMessageToPartner(contact5Number, message, "partner5", "text");
                            sendMessageToPartner(contact6Number, message, "partner6", "text");

                            // --Call SMS
                            sendSmsMessage(contact1Number, message);
                            sendSmsMessage(contact2Number, message);
                            sendSmsMessage(contact3Number, message);
                            sendSmsMessage(contact4Number, message);
                            sendSmsMessage(contact5Number, message);
                            sendSmsMessage(contact6Number, message);
                            return;

                        }
                        catch (NullPointerException ex){
                        }

                        // Fall back to a plain SMS with the alert text
                        try {
                            // Reached only when a NullPointerException escaped the branches above,
                            // since both return. The alert type alone then goes out by SMS.
                            sendSmsMessage(contact1Number, alertType);
                            sendSmsMessage(contact2Number, alertType);
                            sendSmsMessage(contact3Number, alertType);
                            sendSmsMessage(contact4Number, alertType);
                            sendSmsMessage(contact5Number, alertType);
                            sendSmsMessage(contact6Number, alertType);
                        }
                        catch (NullPointerException ex){
                        }

                    }
                });
            }
        }
        catch (Exception e){}


    }


    /**
     * Hops to the pool thread, where sendLocationAlert queues its own task.
     */
    public void sendSosAlert(String type){
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    Log.i("SOSLINK__I", "Entered Function");

                    alertType = type;

                    sendLocationAlert(alertType);

                    // "isEmergency" is set through Activity_OneViewHome's preference helper as
                    // soon as the alert task is queued, before any message has been sent.
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);
                }
            });
        }
        catch (Exception e){

        }
    }

    /**
     * For each list entry whose phone equals partnerphone exactly, sends one in-app message. It
     * goes to the entry's uid when set, else to the random id of the first slot holding that
     * phone, else to the partnernumber node's randomid if its number matches. Duplicate entries
     * send duplicates, and a phone absent from the list sends nothing. The last parameter is the
     * message type and hides the alertType field here.
     */
    public void sendMessageToPartner(String partnerphone, String message, String partnernumber, String alertType){

        // Get my partner uid
        contact1Number = prefs.getString("autoSave", "");
        contact2Number = prefs.getString("autoSave1", "");
        contact3Number = prefs.getString("autoSave2", "");
        contact4Number = prefs.getString("autoSave3", "");
        contact5Number = prefs.getString("autoSave4", "");
        contact6Number = prefs.getString("autoSave5", "");

        // Get partners' random id
        randomId1 = prefs.getString("randomID1", "");
        randomId2 = prefs.getString("randomID2", "");
        randomId3 = prefs.getString("randomID3", "");
        randomId4 = prefs.getString("randomID4", "");
        randomId5 = prefs.getString("randomID5", "");
        randomId6 = prefs.getString("randomID6", "");

        ContactStorage contactStorage = new ContactStorage(MyNotificationsActivity.this);
        // Reloaded from storage on each call, replacing the in-memory list.
        emergencyContacts = contactStorage.getStringList("myEmergencyContacts");

        for(int i=0; i<emergencyContacts.size(); i++) {
            String mListItemWithUID = emergencyContacts.get(i);
            String myUIDFromList = mListItemWithUID.substring(0, mListItemWithUID.indexOf(","));
            String myPhoneFromList = mListItemWithUID.substring(mListItemWithUID.indexOf(",")+1, mListItemWithUID.length());
            Log.i("SENDMSG_0", myPhoneFromList);
            Log.i("SENDMSG_1", myUIDFromList);

            // Exact equality: a phone written differently in the list and in partnerphone finds no
            // match and sends nothing.
            if (partnerphone.equals(myPhoneFromList)){
                if (myUIDFromList != null && !myUIDFromList.equals("")) {
                    // currentUserId is the field as last set, not reread from prefs here.
                    // sendMessageToContact rereads prefs only for its guard and sends with the id
                    // passed to it.
                    sendMessageToContact(currentUserId, myUIDFromList, message, alertType);
                }
                else{
                    String contactPhone = partnerphone;

                    String myUID;
                    String partnerRandomID;

                    if (contactPhone.equals(contact1Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId1;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else if (contactPhone.equals(contact2Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId2;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else if (contactPhone.equals(contact3Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId3;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else if (contactPhone.equals(contact4Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId4;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else if (contactPhone.equals(contact5Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId5;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else if (contactPhone.equals(contact6Number)){
                        myUID = currentUserId;
                        partnerRandomID = randomId6;
                        sendMessageToContact(myUID, partnerRandomID, message, alertType);
                    }
                    else{
                        // Get myUID
                        com.google.firebase.database.DatabaseReference myUIDRef = userDatabaseRef.child(currentUserId);

                        // Get Receiver Random ID
                        ValueEventListener randomIdLister = new ValueEventListener() {
                            // A cancelled read does nothing; any exception while reading the
                            // snapshot is swallowed, and no message is sent.
                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                            }

                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                                try {
                                    if (dataSnapshot.hasChild(partnernumber)) {
                                        String partnerRandomIDFromDB = dataSnapshot.child(partnernumber).child("randomid").getValue().toString();
                                        String partnerPhoneFromDB = dataSnapshot.child(partnernumber).child("number").getValue().toString();
                                        // Compared with the list phone; it equals partnerphone
                                        // here because of the outer match.
                                        if (partnerPhoneFromDB.equals(myPhoneFromList)){
                                            sendMessageToContact(currentUserId, partnerRandomIDFromDB, message, alertType);
                                        }
                                    }
                                }
                                catch (Exception e){

                                }
                            }
                        };
                        myUIDRef.addListenerForSingleValueEvent(randomIdLister);
                    }
                }
            }
        }

    }

    /**
     * Runs a SendTextNotification on the pool thread with no checks on its arguments.
     * activateEmergency and stopEmergency pass the user's own id as partnerUID.
     */
    public void sendPushNotification(String title, String message, String partnerUID, String pushType){

        // Sending Push Notification to receiver
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // run() is called directly on the pool thread rather than starting another thread.
                new SendTextNotification(MyNotificationsActivity.this, message, partnerUID, title, pushType).run();
            }
        });

    }

    /**
     * Writes seven fields to EAPPChatNotifications/<receiverUid>/<notificationKey> from the pool
     * thread. setValue replaces anything already at that key, and a repeated key overwrites the
     * earlier notification.
     */
    public void sendNormalChatNotification(String from, String receiverUid, String notificationKey, String msgType, String msgTitle, String msgBody, String timeStr, String dateStr){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> chatNotificationMap = new HashMap<>();
                chatNotificationMap.put("from", from);
                chatNotificationMap.put("type", "normal");
                chatNotificationMap.put("msgType", msgType);
                chatNotificationMap.put("msgTitle", msgTitle);
                chatNotificationMap.put("msgBody", msgBody);
                chatNotificationMap.put("timeStr", timeStr);
                chatNotificationMap.put("dateStr", dateStr);
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(receiverUid).child(notificationKey).setValue(chatNotificationMap);
            }
        });
    }

    /**
     * Same write as sendNormalChatNotification except that type is "user", so readers of the node
     * can tell the two kinds apart by that field.
     */
    public void sendUserChatNotification(String from, String receiverUid, String notificationKey, String msgType, String msgTitle, String msgBody, String timeStr, String dateStr){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> chatNotificationMap = new HashMap<>();
                chatNotificationMap.put("from", from);
                chatNotificationMap.put("type", "user");
                chatNotificationMap.put("msgType", msgType);
                chatNotificationMap.put("msgTitle", msgTitle);
                chatNotificationMap.put("msgBody", msgBody);
                chatNotificationMap.put("timeStr", timeStr);
                chatNotificationMap.put("dateStr", dateStr);
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(receiverUid).child(notificationKey).setValue(chatNotificationMap);
            }
        });
    }

    // Function to share application link
    public void sendShareLink(String fromUid, String messageId, String message){
        // Requires a stored user id and non-empty fromUid and messageId, then runs
        // SendSafetyMessage on the pool thread. notifyNewContact passes the user id and the
        // contact's random id.
        try{
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                if (fromUid != null && !fromUid.equals("")) {
                    if (messageId != null && !messageId.equals("")) {

                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                new SendSafetyMessage(MyNotificationsActivity.this, message, fromUid, messageId).run();
                            }
                        });
                    }
                }
            }
        }
        catch(Exception e){}
    }

    /**
     * Checks only network types 0 and 1 (mobile and Wi-Fi); other transports are not looked at.
     * A missing NetworkInfo counts as not connected for that type, and any exception counts as
     * offline.
     */
    public boolean isNetworkConnected(){
        try{
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(0);
            NetworkInfo wifiInfo = cm.getNetworkInfo(1);
            return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Callbacks for showDoubleActionDialog, each run after the dialog has been dismissed; the back
     * key dismisses without calling either.
     */
    interface DoubleActionListener {
        void onPrimaryAction();
        void onSecondaryAction();
    }

    /**
     * Callback for showSingleActionDialog, run after the dialog has been dismissed.
     */
    interface SingleActionListener {
        void onAction();
    }

    /**
     * Default back handling runs first. The open time is then recorded and the black-background
     * screen started with a fade, the same steps the back icon and back text take.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        recordNotificationOpen();

        // Open OneView Screen
        Intent intent = new Intent(this, Activity_OneView_BlackBg.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * The language is applied before setContentView, so the layout inflates with the chosen
     * locale's resources. initViews must follow setContentView, since it looks up views and sets
     * prefs and the database references every listener below uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyLanguageFromPrefs();

        setStatusBarStyle();

        setContentView(R.layout.activity_my_notifications);

        initViews();

        /* Back Click */
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back icon and back text do the same thing: record the open time and show the
                // black-background screen. These taps do not finish this activity.
                vibrateShort();

                recordNotificationOpen();

                // Open OneView Screen
                Intent intent = new Intent(MyNotificationsActivity.this, Activity_OneView_BlackBg.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });


        /* Back Click */
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                recordNotificationOpen();

                // Open OneView Screen
                Intent intent = new Intent(MyNotificationsActivity.this, Activity_OneView_BlackBg.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        /* SOS Click */
        sosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no saved contact, an SOS press only asks for one. Otherwise it activates
                // when "emergencyactive" is "false". Any other value asks for confirmation, and
                // stopping happens only on "Yes".
                vibrateShort();

                // Check Contact List
                if (isContactListEmpty()){
                    // Show Add Contact Dialog
                    showAddFirstContactDialog();
                }
                else {

                    // Check Status
                    if (prefs.getString("emergencyactive", "false").equals("false")){

                        // Activate Emergency
                        activateEmergency();

                    }
                    else{

                        showDoubleActionDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                            @Override
                            public void onPrimaryAction() {
                                stopEmergency();
                            }

                            @Override
                            public void onSecondaryAction() {

                            }
                        });

                    }
                }

            }
        });

        /* Stop SOS Click */
        stopSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // The banner button always asks before stopping; it checks neither the contact
                // list nor the flag.
                showDoubleActionDialog("Stop Emergency?", "Your emergency contacts would be informed that you are safe", "Yes", "red", "No", "default", new DoubleActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        stopEmergency();
                    }

                    @Override
                    public void onSecondaryAction() {

                    }
                });

            }
        });

        /* Tools Tab Click */
        toolsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Like the SOS button, tools, call and messenger require at least one saved
                // contact before leaving this screen.
                vibrateShort();

                // Check Contact List
                if (isContactListEmpty()){
                    // Show Add Contact Dialog
                    showAddFirstContactDialog();
                }
                else {
                    // Open OneView
                    Intent intent = new Intent(MyNotificationsActivity.this, Activity_OneView_BlackBg.class);
                    // "tabTo" names the tab the black-background screen should open; this screen
                    // sends "tools", "caller" or "messenger".
                    intent.putExtra("tabTo", "tools");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
            }
        });

        /* Call Tab Click */
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Check Contact List
                if (isContactListEmpty()){
                    // Show Add Contact Dialog
                    showAddFirstContactDialog();
                }
                else {
                    // Open OneView
                    Intent intent = new Intent(MyNotificationsActivity.this, Activity_OneView_BlackBg.class);
                    intent.putExtra("tabTo", "caller");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        /* Messenger Tab Click */
        messengerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Check Contact List
                if (isContactListEmpty()){
                    // Show Add Contact Dialog
                    showAddFirstContactDialog();
                }
                else {
                    // Open OneView
                    Intent intent = new Intent(MyNotificationsActivity.this, Activity_OneView_BlackBg.class);
                    intent.putExtra("tabTo", "messenger");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        /* TV Tab Click */
        tvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateShort();

                // Open Safety TV
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // STV_Home_Activity needs API 24 (Nougat); older systems get an explanatory
                    // dialog whose button only closes it.
                    Intent intent = new Intent(MyNotificationsActivity.this, STV_Home_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                else{
                    String dialogTitle = "Update Android Version";
                    String dialogBody = "Please update your android version to Nougat or above to use this feature";
                    showSingleActionDialog(dialogTitle, dialogBody, "Got It", new SingleActionListener() {
                        @Override
                        public void onAction() {

                        }
                    });
                }
            }
        });

    }

    /**
     * Codes 201 to 206 come from startContactPicker for slots 1 to 6 and relaunch the picker with
     * result codes 1 to 6; 2011 maps to slot 1. All four permissions from
     * requestContactsPermissions must be granted, checked by index 0 to 3 in request order. On
     * denial, if a rationale for SEND_SMS can still be shown, the same code is requested again;
     * otherwise the manual-entry dialog for that slot opens. Other codes go to super, which hands
     * the Recent and History tabs their CALL_PHONE answers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request returns an empty grantResults array, which fails the length test
        // and takes the denial branch. The picker cases assume four results once length is above
        // 0.
        switch (requestCode) {
            case 201:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 1);
                    } catch (java.lang.NullPointerException e) {
                    }
                }
                else{
                    // Only SEND_SMS is consulted for the rationale, whichever of the four
                    // permissions was denied. Re-requesting with the same code brings the answer
                    // back to this same case.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        201);
                            }
                        });
                    }
                    else{
                        // When the system will no longer show a prompt for SEND_SMS, manual entry
                        // for slot 1 takes the place of the picker.
                        showAddContactDialog(1);
                    }
                }

                break;

            case 202:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        202);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(2);
                    }
                }

                break;

            case 203:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED &&  grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        203);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(3);
                    }
                }

                break;

            case 204:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        204);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(4);
                    }
                }

                break;

            case 205:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        205);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(5);
                    }
                }

                break;

            case 206:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        206);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(6);
                    }
                }

                break;

            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 1001);
                    } catch (java.lang.NullPointerException e) {
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1001);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(1001);
                    }
                }

                break;

            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 1002);
                    } catch (java.lang.NullPointerException e) {
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1002);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(1002);
                    }
                }

                break;

            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        startActivityForResult(intent, 1003);
                    } catch (java.lang.NullPointerException e) {
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your safety services", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        1003);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(1003);
                    }
                }
                break;

            case 150:
                // Code 150 needs both storage permissions. On grant, the image picker opens
                // gallery-only with cropping, a compress limit of 1024 and results no larger than
                // 1080 × 1080 pixels.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Open Image Picker
                    com.github.dhaval2404.imagepicker.ImagePicker.Builder imagePickerBuilder = com.github.dhaval2404.imagepicker.ImagePicker.Companion.with(this);
                    imagePickerBuilder.galleryOnly();
                    imagePickerBuilder.crop();
                    imagePickerBuilder.compress(1024);
                    imagePickerBuilder.maxResultSize(1080, 1080);
                    imagePickerBuilder.start();
                } else {
                    // If a rationale can still be shown, the allow button asks again with code
                    // 150. Otherwise the button opens this app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MyNotificationsActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE))  {

                        // Show Permission Dialog
                        final Dialog dialog = new Dialog(MyNotificationsActivity.this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);
                        try{
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e){
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);
                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);

                        // Allow Button
                        Button yesBtn = (Button) dialog.findViewById(R.id.allowBtn);

                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });

                        // Allow Button Click
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Dismiss Dialog
                                dialog.dismiss();
                                // Request For Permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        150);

                            }
                        });

                        dialog.show();
                    }
                    else {
                        // Show Permission Dialog
                        final Dialog dialog = new Dialog(MyNotificationsActivity.this);
                        dialog.setContentView(R.layout.dialogpermissiondenied);
                        try{
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e){
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }
                        dialog.setCancelable(true);
                        TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);

                        // Allow Button
                        Button yesBtn = (Button) dialog.findViewById(R.id.allowBtn);
                        yesBtn.setBackgroundResource(R.drawable.back);

                        String rationale = "Safety App needs Storage permission to select your profile photo\n\n";
                        rationale = rationale + "To continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission";

                        bodyTxt.setText(rationale);

                        // Allow Button Click
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Dismiss Dialog
                                dialog.dismiss();

                                // Open Settings
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1"));
                                startActivity(settingsIntent);

                            }
                        });

                        dialog.show();
                    }
                }

                break;

            case 2011: // Phone Contact Permission Request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // Open Contact
                    try {
                        // using native contacts selection
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);// Show user only contacts w/ phone numbers
                        // 2011 is handled like 201: the pick comes back under result code 1 and
                        // fills slot 1.
                        startActivityForResult(intent, 1);
                    } catch (java.lang.NullPointerException e) {
                    }
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                        2011);
                            }
                        });
                    }
                    else{
                        showAddContactDialog(1);
                    }
                }

                break;

            case 300:
                // Codes 300 and 301 only react to denial. A rationale-capable denial asks again
                // with the same code; otherwise the user is sent to the app's settings page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera Permission Granted
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        300);
                            }
                        });
                    }
                    else{
                        String dialogTitle = "Your Permission Needed";
                        String dialogBody = "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission";
                        showSingleActionDialog(dialogTitle, dialogBody, "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Open Settings
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1"));
                                startActivity(settingsIntent);
                            }
                        });
                    }
                }

                break;

            case 301:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera Permission Granted
                }
                else{
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Request for permission
                                ActivityCompat.requestPermissions(MyNotificationsActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        301);
                            }
                        });
                    }
                    else{
                        String dialogTitle = "Your Permission Needed";
                        String dialogBody = "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission";
                        showSingleActionDialog(dialogTitle, dialogBody, "Allow Permission", new SingleActionListener() {
                            @Override
                            public void onAction() {
                                // Open Settings
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.dorlevik.app.your1"));
                                startActivity(settingsIntent);
                            }
                        });
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Codes 1 to 6 are picker results for slots 1 to 6, and resultCode is not examined. A
     * cancelled pick arrives with a null intent; the NullPointerException from getData is caught
     * and nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case  1: {

                Cursor cursor1 = null;
                try {
                    Uri uri = intent.getData();
                    // The URI names one phone row, so the cursor holds that row's NUMBER,
                    // DISPLAY_NAME and PHOTO_URI.
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        // Same stripping as typed numbers. Example: "555.010.0000" keeps its dots
                        // after the first pass and loses them in the second, giving "5550100000".
                        String num = cursor1.getString(phoneIdx).replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                        String nam = cursor1.getString(nameIdx);

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {
                            // Only valid numbers reach this point; an invalid one is dropped
                            // silently, with no toast.
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            Log.i("ADDContacts_10", num);
                            Log.i("ADDContacts_11", contact1Number);
                            Log.i("ADDContacts_12", contact2Number);
                            Log.i("ADDContacts_13", contact3Number);
                            Log.i("ADDContacts_14", contact4Number);
                            Log.i("ADDContacts_15", contact5Number);
                            Log.i("ADDContacts_16", contact6Number);

                            // Exact match against the normalised number.
                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)) {
                                // A duplicate only shows a toast. Otherwise the contact is written
                                // to slot 1 with the picked photo URI as its image.
                                showToast(getResources().getString(R.string.ecalreadyadded));
                            } else {

                                // Add Contact
                                addEmergencyContact("autoSave", num, "autoName1", nam, "autoImage1", img, "invitea", "partner1");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        // finally closes the cursor when it exists. A null cursor's
                        // NullPointerException is caught, so the finally block cannot throw.
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }

                break;
            }

            case  2: {

                Cursor cursor1 = null;
                try {
                    Uri uri = intent.getData();
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        String num = cursor1.getString(phoneIdx).replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");
                        String nam = cursor1.getString(nameIdx);

                        Log.i("OAR_ec20", "n: " + num);
                        Log.i("OAR_ec21", "nam: " + nam);

                        Log.i("OAR_ec21", "nam: HERE");

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {

                            Log.i("OAR_ec21", "isValidMobile: yes");

                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            Log.i("ADDContacts_20", num);
                            Log.i("ADDContacts_21", contact1Number);
                            Log.i("ADDContacts_22", contact2Number);
                            Log.i("ADDContacts_23", contact3Number);
                            Log.i("ADDContacts_24", contact4Number);
                            Log.i("ADDContacts_25", contact5Number);
                            Log.i("ADDContacts_26", contact6Number);

                            Log.i("OAR_ec21", "isValidMobile: yes");

                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)) {
                                Log.i("ADDContacts_27", "show toast");
                                showToast(getResources().getString(R.string.ecalreadyadded));
                                Log.i("OAR_ec21", "show toast");
                            } else {

                                // Otherwise the contact goes to slot 2: number under autoSave1,
                                // name autoName2, image autoImage2, invite inviteb, node partner2.
                                Log.i("OAR_ec21", "new number");

                                // Add Contact
                                addEmergencyContact("autoSave1", num, "autoName2", nam, "autoImage2", img, "inviteb", "partner2");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }

                break;
            }

            case  3: {

                Cursor cursor1 = null;
                try {
                    Log.i("INNERCIRCLEHERE", "here3");
                    Uri uri = intent.getData();
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        // Case 3 reads the raw number first and strips it after logging; the
                        // stored result is the same as in cases 1 and 2.
                        String num = cursor1.getString(phoneIdx);
                        String nam = cursor1.getString(nameIdx);

                        Log.i("INNERCIRCLEHERE", num);

                        // Stripped before the validity and duplicate checks, so both see the same
                        // form that the slots store.
                        num = num.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)){

                                String isFirst = prefs.getString("onboardDone", "false");
                                showToast(getResources().getString(R.string.ecalreadyadded));

                            }
                            else{

                                // Slot 3 keys: autoSave2, autoName3, autoImage3, invitec,
                                // partner3.
                                addEmergencyContact("autoSave2", num, "autoName3",nam, "autoImage3", img, "invitec", "partner3");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }
                break;
            }

            case  4: {

                Cursor cursor1 = null;
                try {
                    Log.i("INNERCIRCLEHERE", "here4");
                    Uri uri = intent.getData();
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        String num = cursor1.getString(phoneIdx);
                        String nam = cursor1.getString(nameIdx);

                        Log.i("INNERCIRCLEHERE", num);

                        num = num.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)){

                                showToast(getResources().getString(R.string.ecalreadyadded));

                            }
                            else{

                                // Slot 4 keys: autoSave3, autoName4, autoImage4, invited,
                                // partner4.
                                addEmergencyContact("autoSave3", num, "autoName4",nam, "autoImage4", img, "invited", "partner4");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }
                break;
            }

            case  5: {

                Cursor cursor1 = null;
                try {
                    Log.i("INNERCIRCLEHERE", "here4");
                    Uri uri = intent.getData();
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        String num = cursor1.getString(phoneIdx);
                        String nam = cursor1.getString(nameIdx);

                        Log.i("INNERCIRCLEHERE", num);

                        num = num.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)){

                                showToast(getResources().getString(R.string.ecalreadyadded));

                            }
                            else{

                                // Slot 5 keys: autoSave4, autoName5, autoImage5, invitee,
                                // partner5.
                                addEmergencyContact("autoSave4", num, "autoName5",nam, "autoImage5", img, "invitee", "partner5");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }
                break;
            }

            case  6: {
                Cursor cursor1 = null;
                try {
                    Log.i("INNERCIRCLEHERE", "here4");
                    Uri uri = intent.getData();
                    cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String img = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        String num = cursor1.getString(phoneIdx);
                        String nam = cursor1.getString(nameIdx);

                        Log.i("INNERCIRCLEHERE", num);

                        num = num.replaceAll("[()\\-\\s]", "").replaceAll("[^+0-9]", "");

                        // Check For Valid Phone Number
                        if (isValidPhoneNumber(num)) {
                            contact1Number = prefs.getString("autoSave", "");
                            contact2Number = prefs.getString("autoSave1", "");
                            contact3Number = prefs.getString("autoSave2", "");
                            contact4Number = prefs.getString("autoSave3", "");
                            contact5Number = prefs.getString("autoSave4", "");
                            contact6Number = prefs.getString("autoSave5", "");

                            if (num.equals(contact1Number) || num.equals(contact2Number) || num.equals(contact3Number) || num.equals(contact4Number) || num.equals(contact5Number) || num.equals(contact6Number)){

                                showToast(getResources().getString(R.string.ecalreadyadded));

                            }
                            else{

                                // Slot 6 keys: autoSave5, autoName6, autoImage6, invitef,
                                // partner6.
                                addEmergencyContact("autoSave5", num, "autoName6",nam, "autoImage6", img, "invitef", "partner6");

                            }
                        }
                    }
                } catch (NullPointerException ex) {
                } finally {
                    try {
                        cursor1.close();
                    } catch (NullPointerException e) {
                    }
                }
                break;
            }

            case  1000: {

                if (resultCode == RESULT_OK) {
                    String result = intent.getStringExtra("result");
                }

                break;
            }

            default:

                break;
        }
    }

    /**
     * Sets up, in order, the state the rest of the class relies on: prefs and user id, gestures,
     * tabs and pager, database references, the menu views, and finally the SOS sync and badge that
     * need those views.
     */
    public void initViews(){

        // Every contact, flag and id key the class reads lives in this "My_numbers" file; the
        // language setting is kept apart in "Settings".
        prefs = getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");

        parentView = (RelativeLayout) findViewById(R.id.parentView);

        // SwipeGestureListener is an inner class, so its fling handling can call this activity's
        // methods directly.
        gestureDetector = new androidx.core.view.GestureDetectorCompat(this, new SwipeGestureListener());

        // build() runs before detectFileUriExposure, so the installed VmPolicy has no checks
        // enabled and replaces the VM policy that was active. The later builder call does not
        // change the installed policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backImageView = (ImageView) findViewById(R.id.imgview_back);
        backTextView = (TextView) findViewById(R.id.txtview_back);

        // Pager
        TabLayout.Tab recentTab = tabLayout.newTab();
        recentTab.setText("Recent");
        tabLayout.addTab(recentTab);
        TabLayout.Tab historyTab = tabLayout.newTab();
        historyTab.setText("History");
        tabLayout.addTab(historyTab);
        // 0 is TabLayout.GRAVITY_FILL, so the two tabs share the bar's width.
        tabLayout.setTabGravity(0);

        // The adapter is told there are two pages, taken from the tab count just built.
        final NotificationPagerAdapter adapter = new NotificationPagerAdapter(MyNotificationsActivity.this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Two-way sync: this listener moves the tab indicator on swipes, and the tab listener
        // below moves the pager on taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 is Recent and 1 is History, matching the order in which they were
                // added.
                viewPager.setCurrentItem(tab.getPosition());

            }

        });

        // Firebase
        rootDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId);
        // setAlertStatus, sendLocationAlert and sendMessageToPartner append the user id to this
        // reference.
        userDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");

        toolsIcon = (ImageView) findViewById(R.id.imgview_tools);
        toolsLayout = (LinearLayout) findViewById(R.id.layout_tools);
        callLayout = (LinearLayout) findViewById(R.id.layout_call);
        messengerLayout = (LinearLayout) findViewById(R.id.layout_messenger);
        tvLayout = (LinearLayout) findViewById(R.id.layout_tv);
        sosLayout = (LinearLayout) findViewById(R.id.layout_sos);
        sosTextView = (TextView) findViewById(R.id.txtview_sos);
        sosImageView = (ImageView) findViewById(R.id.imgview_sos);
        emergencyActiveLayout = (LinearLayout) findViewById(R.id.emergencyActiveLay);
        stopSosButton = (Button) findViewById(R.id.stopSOSBtn);
        alertSentToText = (TextView) findViewById(R.id.alertSentToTV);

        // Sync Service
        syncSosService();

        // syncSosService just above needs the SOS views found here, and updateSosIcon needs
        // toolsIcon; both must stay after the lookups.
        updateSosIcon();

    }

    /**
     * The order is fixed: READ_CONTACTS, SEND_SMS, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION.
     * onRequestPermissionsResult reads the four results by this order, and the answer returns
     * under code.
     */
    public void requestContactsPermissions(int code) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, code);
    }

    /**
     * Classifies flings only by start and end x. Velocity and vertical motion are ignored, and an
     * equal x does nothing.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // End x beyond start x is a rightward fling and opens the black-background screen; the
            // reverse shakes the root layout.
            if (e2.getX() > e1.getX()) {
                // SWIPE TO RIGHT
                // Open Black Screen
                openBlackBgScreen();
            }
            if (e1.getX() > e2.getX()) {
                // SWIPE TO LEFT
                shakeParentView();
            }

            // super returns false, so the fling is reported as not consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);
        }
    }

    /**
     * Counts non-empty autoSave slots into contactCount and returns true only when all six are
     * blank, also caching the answer in contactListEmpty. Example: only autoSave3 set gives a
     * count of 1 and false.
     */
    public boolean isContactListEmpty(){

        Log.i("isEmptyCheck", "Called");

        contactCount = 0;

        if (!prefs.getString("autoSave", "").equals("")){
            contactCount = contactCount + 1;
        }

        if (!prefs.getString("autoSave1", "").equals("")){
            contactCount = contactCount + 1;
        }

        if (!prefs.getString("autoSave2", "").equals("")){
            contactCount = contactCount + 1;
        }

        if (!prefs.getString("autoSave3", "").equals("")){
            contactCount = contactCount + 1;
        }

        if (!prefs.getString("autoSave4", "").equals("")){
            contactCount = contactCount + 1;
        }

        if (!prefs.getString("autoSave5", "").equals("")){
            contactCount = contactCount + 1;
        }

        // Any count from 1 to 6 means a contact exists; only 0 opens the add-first paths in the
        // click handlers and the removal dialog.
        if (contactCount < 1){
            contactListEmpty = true;
            Log.i("isEmptyCheck", "true");
        }
        else{
            contactListEmpty = false;
            Log.i("isEmptyCheck", "false");
        }

        return contactListEmpty;
    }
}
