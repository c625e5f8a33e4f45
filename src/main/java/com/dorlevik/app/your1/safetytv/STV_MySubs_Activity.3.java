package com.dorlevik.app.your1.safetytv;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.dorlevik.app.your1.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity that keeps emergency contacts in numbered partner slots under
 * EAPPUserDatabase/<currentUserId> and creates placeholder user records keyed by a random id.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so every instance shares it. It must be assigned before createDummyAccount or
     * saveContactEntry runs, because both read the stored currentUserID from it.
     */
    static SharedPreferences prefs;
    ImageView backImage;
    DatabaseReference databaseReference;
    GoogleApiClient googleApiClient;
    String currentUserId;
    String message,emergencyMessage;
    Location lastLocation;
    GoogleApiClient locationApiClient;
    String savedNumber;
    String contactRemovedFlag;
    String savedContact1,savedContact4,savedContact5;
    LinearLayout emergencyLayout,contactsLayout,buttonLayout;
    String autoSaveName1,ecName;

    TextView statusText;

    double latitude,longitude;



    public void pickContact(int requestCode,int resultCode) {
        // From API 23 on, contacts access is a runtime permission. If it is missing, this call
        // only requests it and does not open the picker.
        if (Build.VERSION.SDK_INT > 22) {
            if (!hasContactsPermission()) {

                requestContactPermissions(requestCode);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    // Intent.setType clears the URI given to the constructor, so the picker is
                    // chosen by the phone-entry MIME type alone.
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // resultCode is passed as the request code, so onActivityResult receives this
                    // value, not requestCode.
                    startActivityForResult(intent,resultCode);
                } catch (NullPointerException npe) {
                }

            }

        } else {
            // Below API 23 the permission is granted at install, so the picker opens straight
            // away.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent,resultCode);
            } catch (NullPointerException npe) {
            }

        }

    }

    public void clearMap(HashMap<String, Object> map) {
        map.clear();
    }

    // Looks through the other partner slots for one that already holds the same number.
    public void findPartnerSlot(String number, int id) {

        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                String DBNumber;
                String DBUid;

                // The caller's own slot is skipped so the entry being edited never matches itself.
                if (id!=1) {
                    if (dataSnapshot.hasChild("partner1")) {
                        // A slot counts only when it has both a uid and a number child.
                        if (dataSnapshot.child("partner1").hasChild("uid") && dataSnapshot.child("partner1").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner1").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner1").child("number").getValue().toString();

                            // Slots with an empty uid are never matched. saveContactEntry writes
                            // an empty uid unless the ECSetup flag was set.
                            if (!DBUid.equals("")) {
                                // Numbers are compared as exact strings, so the same number
                                // written in another format does not match.
                                if (DBNumber.equals(number)) {
                                    // Each matching slot makes its own call, always with the
                                    // caller's id. Two matching slots mean two calls.
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                if (id!=2) {
                    if (dataSnapshot.hasChild("partner2")) {
                        if (dataSnapshot.child("partner2").hasChild("uid") && dataSnapshot.child("partner2").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner2").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner2").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                if (id!=3) {
                    if (dataSnapshot.hasChild("partner3")) {
                        if (dataSnapshot.child("partner3").hasChild("uid") && dataSnapshot.child("partner3").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner3").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner3").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                if (id!=4) {
                    if (dataSnapshot.hasChild("partner4")) {
                        if (dataSnapshot.child("partner4").hasChild("uid") && dataSnapshot.child("partner4").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner4").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner4").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                if (id!=5) {
                    if (dataSnapshot.hasChild("partner5")) {
                        if (dataSnapshot.child("partner5").hasChild("uid") && dataSnapshot.child("partner5").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner5").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner5").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                if (id!=6) {
                    if (dataSnapshot.hasChild("partner6")) {
                        if (dataSnapshot.child("partner6").hasChild("uid") && dataSnapshot.child("partner6").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner6").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner6").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }
            }


        });
    }

    /**
     * Writes a new user record under randomMsgID with status SAFE, then sends the user to sign-in
     * if no user id is stored.
     */
    public void createDummyAccount(final String name, final String randomMsgID) {

        try {
            // The work runs on AsyncTask's shared background executor. The outer catch only sees
            // failures to submit it, while errors inside run() are swallowed by the inner catch.
            AsyncTask.execute(new Runnable() {

                public void run() {

                    try {

                        // One Calendar snapshot, so every formatted field below describes the same
                        // instant.
                        final Calendar c = Calendar.getInstance();


                        // Formats use the device's default locale, so the AM/PM marker and month
                        // names follow it. "hh:mm a" turns 14:05 into 02:05 PM, and "HH:mm" gives
                        // 14:05.
                        SimpleDateFormat currentMilliTime1 = new SimpleDateFormat("hh:mm a");
                        String userCreationMS = currentMilliTime1.format(c.getTime());

                        SimpleDateFormat currentMilliTime2 = new SimpleDateFormat("dd MMM");
                        String userCreationmmerdd = currentMilliTime2.format(c.getTime());

                        SimpleDateFormat currentMilliTime3 = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");
                        String userCreationddmmyyyy = currentMilliTime3.format(c.getTime());

                        SimpleDateFormat currentMilliTime4 = new SimpleDateFormat("MM/dd/yy");
                        String DateForMessage = currentMilliTime4.format(c.getTime());

                        SimpleDateFormat currentMilliTime5 = new SimpleDateFormat("HH:mm");
                        String TimeForMessage = currentMilliTime5.format(c.getTime());


                        HashMap<String, Object> userDataMap = new HashMap<>();
                        userDataMap.put("uid", randomMsgID);
                        userDataMap.put("name", name);
                        userDataMap.put("status", "SAFE");

                        Log.i("DLUri_randomMsgID", randomMsgID);



                        HashMap<String, Object> userStateMap = new HashMap<>();
                        userStateMap.put("lastseentime", userCreationMS);
                        userStateMap.put("lastseendate", userCreationmmerdd);
                        userStateMap.put("dateandtime", userCreationddmmyyyy);
                        userStateMap.put("time", TimeForMessage);
                        userStateMap.put("date", DateForMessage);
                        userStateMap.put("state", "offline");



                        HashMap<String, Object> userProfileMap = new HashMap<>();
                        userProfileMap.put("name", name);
                        userProfileMap.put("image", "");
                        userProfileMap.put("status", "SAFE");
                        userProfileMap.put("sendSOS", "selected");

                        // Save user data
                        currentUserId = prefs.getString("currentUserID","");
                        // userState goes under the same randomMsgID key and is written only from
                        // the completion callback, after the record write has finished.
                        databaseReference.child("EAPPUserDatabase").child(randomMsgID).updateChildren(userDataMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                                if (task.isSuccessful()) {

                                    databaseReference.child("EAPPUserDatabase").child(randomMsgID).child("userState").updateChildren(userStateMap);

                                } else {

                                    String message = task.getException().toString();


                                }
                            }
                        });



                        // The record is written whether or not a user id is stored. Only after
                        // that does an empty id open SignInActivity.
                        if (TextUtils.isEmpty(currentUserId) || currentUserId.equals("") || currentUserId.equals(null)) {

                            Intent signinIntent = new Intent(STV_MySubs_Activity.this, SignInActivity.class);

                            startActivity(signinIntent);


                        }

                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex2) {
            // The error text goes under a per-user key when an id is stored and under a shared key
            // otherwise. Failures while logging are swallowed, so this path never throws.
            try {
                currentUserId = prefs.getString("currentUserID","");
                DatabaseReference rootRef;
                if (currentUserId != null && !currentUserId.equals("")) {

                    rootRef = databaseReference.child("SAPP_Exceptions").child(currentUserId).child("restclass-createDumAcc");
                } else {

                    rootRef = databaseReference.child("SAPP_Exceptions").child("restclass-createDumAcc");
                }

                rootRef.setValue(ex2.toString());


            } catch (Exception ex3) {
            }
        }
    }


    /**
     * Stores name, number and random id in the given slot of the current user's record. Nothing
     * happens when no currentUserID is stored.
     */
    public void saveContactEntry(final String slotNumber, final String contactNumber, final String randomMsgID, final String contactName) {

        try {
            currentUserId = prefs.getString("currentUserID","");
            if (currentUserId != null && !currentUserId.equals("")) {

                AsyncTask.execute(new Runnable() {

                    public void run() {


                        // ECSetup is one-shot. Only the first save after it is set carries
                        // ECSetupUID, and later saves write an empty uid.
                        String ecSetup = prefs.getString("ECSetup","false");
                        String ecSetUpUID = prefs.getString("ECSetupUID","");

                        if (ecSetup.equals("true")) {

                            // The flag is cleared before the database write, so it is consumed
                            // even if that write fails.
                            prefs.edit().putString("ECSetup","false").commit();
                            prefs.edit().putString("ECSetupUID","").commit();

                            HashMap<String, Object> userAMap = new HashMap<String, Object>();

                            userAMap.put("number", contactNumber);
                            userAMap.put("randomid", randomMsgID);
                            userAMap.put("name", contactName);
                            userAMap.put("uid", ecSetUpUID);


                            databaseReference.child("EAPPUserDatabase").child(currentUserId).child(slotNumber).updateChildren(userAMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {


                                        // Runs on every completion because the task outcome is not
                                        // checked.
                                        checkIfContactIsRemoved();

                                }
                            });


                        } else {
                            HashMap<String, Object> userAMap = new HashMap<String, Object>();


                            userAMap.put("number", contactNumber);
                            userAMap.put("randomid", randomMsgID);
                            userAMap.put("name", contactName);
                            userAMap.put("uid", "");
                            databaseReference.child("EAPPUserDatabase").child(currentUserId).child(slotNumber).updateChildren(userAMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {


                                        checkIfContactIsRemoved();

                                }
                            });

                        }
                    }
                });
            }
        } catch (Exception ex) {
            try {
                currentUserId = prefs.getString("currentUserID","");
                DatabaseReference rootRef;
                if (currentUserId != null && !currentUserId.equals("")) {

                    rootRef = databaseReference.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager");
                } else {

                    rootRef = databaseReference.child("SAPP_Exceptions").child("restclass-removeAlarmManager");
                }

                rootRef.setValue(ex.toString());


            } catch (Exception ex2) {
            }
        }
    }


}
