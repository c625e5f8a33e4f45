package com.dorlevik.app.your1.safetytv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.MyService;
import com.dorlevik.app.your1.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class STV_MySubs_Activity extends AppCompatActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * prefs is static and shared across instances. It must be assigned before any method here
     * runs, since none of them check it for null.
     */
    static SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;
    String emergencyName;
    String currentUserId;
    ValueEventListener contactsDbRef;
    String fireNumber;
    String pendingText2;
    String contactRemovedFlag;
    LinearLayout contactsLayout;
    LinearLayout emergencyLayout;
    TextView statusText;
    String alertStatusText;
    String countryIso;
    Button actionButton;
    /**
     * Each element is "name,number" and the list is persisted through ContactStorage under
     * "myEmergencyContacts".
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();
    GoogleApiClient googleApiClient;
    GoogleApiClient locationApiClient;
    LocationRequest locationRequest;
    Location lastLocation;
    double latitude;
    double longitude;
    DatabaseReference dbRef;
    DatabaseReference databaseReference;
    DatabaseReference alertDatabaseRef;
    DatabaseReference alertDatabaseRef2;
    DatabaseReference alertQuery;
    String birthDate;

    String savedContact1;
    String savedContact2;
    String savedContact3;
    String savedContact4;
    String savedContact5;
    String savedContact6;

    String autoSaveName1;
    String autoSaveName2;
    String autoSaveName3;
    String autoSaveName4;
    String autoSaveName5;
    String autoSaveName6;

    String alertTextB;
    String alertTextC;
    String alertTextF;
    String alertTextI;

    String alertMessage;
    String message;

    LinearLayout buttonLayout;
    ImageView statusIcon;

    /**
     * connect() returns at once, so the log line does not mean the client is connected yet.
     * Location updates are requested only in onConnected, which this activity receives as the
     * callback.
     */
    protected synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        Log.d("SamRivera", "Connected");


    }


    public void uploadProfilePhoto(Uri contentURI){

        try {

            // The upload chain runs on a background executor: putFile, then getDownloadUrl, then
            // the pref commit, then the database write. The catch below sees only failures raised
            // while scheduling, not errors inside run() or the later callbacks.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // The user id is read when the task runs. An id of "u42" uploads to "EAPP
                    // Profile Images/u42.jpg".
                    currentUserId = prefs.getString("currentUserID", "");
                    StorageReference photoRef = FirebaseStorage.getInstance().getReference().child("EAPP Profile Images").child(currentUserId+".jpg");
                    photoRef.putFile(contentURI).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>()
                    {

                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                            if (task.isSuccessful()) {

                                photoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri downloadUrl)
                                    {

                                        String imagePath =  downloadUrl.toString();
                                        // The URL is committed locally before the database write
                                        // starts, so the pref is set even if that write fails.
                                        prefs.edit().putString("profileImage", imagePath).commit();
                                        databaseReference.child("EAPPUserDatabase").child(currentUserId).child("image").setValue(imagePath).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                task.isSuccessful();
                                            }
                                        });

                                    }
                                });

                            }

                        }
                    });

                }
            });

        } catch (Exception e) {

            try {
                currentUserId = prefs.getString("currentUserID", "");
                // The exception text goes under the user's id when one is stored. Otherwise it
                // goes to a shared node, so a later failure overwrites the earlier one.
                DatabaseReference getDbRef = currentUserId != null && !currentUserId.equals("") ?
                        databaseReference.child("SAPP_Exceptions").child(currentUserId).child("restclass-uploadPhotoDB")
                        :
                        databaseReference.child("SAPP_Exceptions").child("restclass-uploadPhotoDB");
                // Failures while recording the exception are swallowed so the error path itself
                // never throws.
                getDbRef.setValue(e.toString());
            }catch (Exception e1){

            }

        }


    }

    public void setAlertStatus(Boolean showAlert){

        // Nothing is written when no user id is stored.
        currentUserId = prefs.getString("currentUserID", "");
        if(!currentUserId.equals("")){
            HashMap<String , Object> updates;
            if(showAlert){
                updates = new HashMap<>();
                updates.put("alertStatus", "On");
                alertQuery.child(currentUserId).child("AlertTrack").updateChildren(updates);
            }else{
                updates = new HashMap<>();
                updates.put("alertStatus", "Off");
                alertQuery.child(currentUserId).child("AlertTrack").updateChildren(updates);
            }
            // The same map sent to AlertTrack is passed on, so the saved copy holds the same "On"
            // or "Off" value.
            saveAlertMap(updates);
        }
    }

    public void vibrateShort(){

        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // On API 26 and later VibrationEffect is required. Older versions use the
            // duration-only overload, which has the same 10 ms length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(10);
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        locationRequest = new LocationRequest();
        locationRequest.setInterval((long) 1000);
        locationRequest.setFastestInterval((long) 1000);
        locationRequest.setPriority(100);
        // Updates are requested only when fine location permission is granted (0 is
        // PackageManager.PERMISSION_GRANTED). Otherwise nothing is requested and no permission
        // prompt is raised here.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {

            try {
                // Any failure to register is swallowed, and the activity then gets no location
                // callbacks.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest,this);
            }catch (Exception e){

            }
        }

    }

    public void vibrateLong(){

        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Same pattern as vibrateShort, with a 250 ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(250);
                }
            }
        }catch (Exception e){

        }
    }

    public void updateStatusIcon(){

        String safetytimer = prefs.getString("safetytimer", "false");
        String accidentstatus = prefs.getString("accidentStatus", "false");
        String trackerstatus = prefs.getString("trackerStatus", "false");
        String fakecallactive = prefs.getString("fakecallactive", "false");
        String hooteractive = prefs.getString("hooteractive", "false");

        // countTrue counts how many of the five flags equal exactly "true", so it ranges from 0 to
        // 5. For example, with the timer and tracker on it is 2 and unreadnoti2 is shown.
        int countTrue = safetytimer.equals("true") ? 1 + 0 : 0 + 0;
        countTrue = accidentstatus.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = trackerstatus.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = fakecallactive.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = hooteractive.equals("true") ? countTrue + 1 : countTrue + 0;

        // Any flag equal to "true" makes countTrue at least 1, so this branch picks the numbered
        // badge. When no flag is "true", the back icon is shown.
        if((safetytimer.equals("true") || accidentstatus.equals("true") || trackerstatus.equals("true") ||
                fakecallactive.equals("true") || hooteractive.equals("true"))
                && countTrue!=0){

            if(countTrue==1){
                statusIcon.setImageResource(R.drawable.unreadnoti1);
            }else if(countTrue==2){
                statusIcon.setImageResource(R.drawable.unreadnoti2);
            }else if(countTrue==3){
                statusIcon.setImageResource(R.drawable.unreadnoti3);
            }else if(countTrue==4){
                statusIcon.setImageResource(R.drawable.unreadnoti4);
            }else if(countTrue==5){
                statusIcon.setImageResource(R.drawable.unreadnoti5);
            }else if(countTrue==6){
                statusIcon.setImageResource(R.drawable.unreadnoti6);
            }

        }else {

            statusIcon.setImageResource(R.drawable.back);
        }
    }

    public void stopIfAllInactive(){

        String safetytimer = prefs.getString("safetytimer", "false");
        String accidentstatus = prefs.getString("accidentStatus", "false");
        String trackerstatus = prefs.getString("trackerStatus", "false");
        String fakecallactive = prefs.getString("fakecallactive", "false");
        String hooteractive = prefs.getString("hooteractive", "false");

        // The volume service is stopped only when all five flags are exactly "false". Missing keys
        // default to "false", but any other stored string counts as active and keeps the service
        // running.
        if(safetytimer.equals("false") && accidentstatus.equals("false") && trackerstatus.equals("false") &&
                fakecallactive.equals("false") && hooteractive.equals("false")){
            stopVolumeService();
        }

    }

    public void checkIfContactIsRemoved(){

        loadPartners();

        Log.i("CICIR_0","checkIfContactIsRemoved");
        // These are reset on every call, so the dialog reports only removals found in this pass.
        pendingText2 = "";
        contactRemovedFlag = "";

        // The prefs keys are offset by one: slots 1 to 6 read "autoSave", "autoSave1" …
        // "autoSave5", while the matching names and images use "autoName1" … "autoName6" and
        // "autoImage1" … "autoImage6". Keep this pairing when adding or clearing a slot.
        savedContact1 = prefs.getString("autoSave","");
        savedContact2 = prefs.getString("autoSave1","");
        savedContact3 = prefs.getString("autoSave2","");
        savedContact4 = prefs.getString("autoSave3","");
        savedContact5 = prefs.getString("autoSave4","");
        savedContact6 = prefs.getString("autoSave5","");

        autoSaveName1 = prefs.getString("autoName1","");
        autoSaveName2 = prefs.getString("autoName2","");
        autoSaveName3 = prefs.getString("autoName3","");
        autoSaveName4 = prefs.getString("autoName4","");
        autoSaveName5 = prefs.getString("autoName5","");
        autoSaveName6 = prefs.getString("autoName6","");

        // This path uses the currentUserId field as it stands; this method does not reload it from
        // prefs. It must already hold the signed-in id.
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild("partner1") ) {

                    // Each partner node is expected to carry a randomid child. getValue() returns
                    // null when it is absent, and toString() would then throw inside the callback.
                    String randomID = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID1",randomID).commit();
                    Log.i("CICIR_01","checkIfContactIsRemoved hasChild partner1");
                    // A removedcontact child means this partner has dropped the user. The remote
                    // partner node is deleted, the local slot (number, image, name) is blanked,
                    // and the matching number is taken out of the stored contact list.
                    if(dataSnapshot.child("partner1").hasChild("removedcontact")){
                        Log.i("CICIR_01","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        // pendingText2 is overwritten by each removed slot, with slots 2 to 6
                        // adding a leading space. After the loop it holds only the name of the
                        // highest-numbered removed partner.
                        pendingText2 = autoSaveName1;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner1").removeValue();
                        prefs.edit().putString("autoSave","").commit();
                        prefs.edit().putString("autoImage1","").commit();
                        prefs.edit().putString("autoName1","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            // Entries in emergencyContacts are stored as "name,number" and split
                            // at the first comma, so "Ann,+15550100" gives the number "+15550100".
                            // Every entry must contain a comma, or substring(0, -1) throws.
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            // The comparison uses savedContact1, captured before the "autoSave"
                            // pref is cleared above, so the number is still known after the slot
                            // has been emptied. Each partner block must take its snapshot before
                            // it clears its own slot.
                            if(getnumber.equals(savedContact1)){

                                emergencyContacts.remove(i);
                                // The list is written back after each removal so that stored
                                // contacts match the in-memory list.
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                if (dataSnapshot.hasChild("partner2") ) {

                    String randomID = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID2",randomID).commit();
                    Log.i("CICIR_02","checkIfContactIsRemoved hasChild partner2");
                    if(dataSnapshot.child("partner2").hasChild("removedcontact")){
                        Log.i("CICIR_02","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 = " "+autoSaveName2;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner2").removeValue();
                        prefs.edit().putString("autoSave1","").commit();
                        prefs.edit().putString("autoImage2","").commit();
                        prefs.edit().putString("autoName2","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact2)){

                                emergencyContacts.remove(i);
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                if (dataSnapshot.hasChild("partner3") ) {

                    String randomID = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID3",randomID).commit();
                    Log.i("CICIR_03","checkIfContactIsRemoved hasChild partner3");
                    if(dataSnapshot.child("partner3").hasChild("removedcontact")){
                        Log.i("CICIR_03","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 = " "+autoSaveName3;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner3").removeValue();
                        prefs.edit().putString("autoSave2","").commit();
                        prefs.edit().putString("autoImage3","").commit();
                        prefs.edit().putString("autoName3","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact3)){

                                emergencyContacts.remove(i);
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                if (dataSnapshot.hasChild("partner4") ) {

                    String randomID = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID4",randomID).commit();
                    Log.i("CICIR_04","checkIfContactIsRemoved hasChild partner4");
                    if(dataSnapshot.child("partner4").hasChild("removedcontact")){
                        Log.i("CICIR_04","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 = " "+autoSaveName4;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner4").removeValue();
                        prefs.edit().putString("autoSave3","").commit();
                        prefs.edit().putString("autoImage4","").commit();
                        prefs.edit().putString("autoName4","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact4)){

                                emergencyContacts.remove(i);
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                if (dataSnapshot.hasChild("partner5") ) {

                    String randomID = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID5",randomID).commit();
                    Log.i("CICIR_05","checkIfContactIsRemoved hasChild partner5");
                    if(dataSnapshot.child("partner5").hasChild("removedcontact")){
                        Log.i("CICIR_05","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 = " "+autoSaveName5;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner5").removeValue();
                        prefs.edit().putString("autoSave4","").commit();
                        prefs.edit().putString("autoImage5","").commit();
                        prefs.edit().putString("autoName5","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact5)){

                                emergencyContacts.remove(i);
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                if (dataSnapshot.hasChild("partner6") ) {

                    String randomID = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID6",randomID).commit();
                    Log.i("CICIR_06","checkIfContactIsRemoved hasChild partner6");
                    if(dataSnapshot.child("partner6").hasChild("removedcontact")){
                        Log.i("CICIR_06","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 = " "+autoSaveName6;
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner6").removeValue();
                        prefs.edit().putString("autoSave5","").commit();
                        prefs.edit().putString("autoImage6","").commit();
                        prefs.edit().putString("autoName6","").commit();
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact6)){

                                emergencyContacts.remove(i);
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                Log.i("CICIR_00","checkIfContactIsRemoved hasRemovedContact: "+contactRemovedFlag);

                // The dialog is shown only when at least one partner node carried removedcontact
                // in this snapshot.
                if (contactRemovedFlag.equals("true")) {

                    Dialog dialog = new Dialog(STV_MySubs_Activity.this);
                    dialog.setContentView(R.layout.dialogpermissiondenied);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }catch (Exception e){
                        Log.i("BLUR_BACK","Error"+e.toString());
                    }
                    dialog.setCancelable(true);
                    dialog.show();

                    final TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                    final TextView bodyTxt = (TextView) dialog.findViewById(R.id.bodyTxt);
                    final Button allowBtn = (Button) dialog.findViewById(R.id.allowBtn);

                    // The allow button is hidden because the dialog is only informational here.
                    allowBtn.setVisibility(View.GONE);

                    dialogTitle.setText("Emergency Contact Removed");
                    bodyTxt.setText(pendingText2+" have removed you as emergency contact");

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // On dismissal, the user is prompted to add a contact only when
                            // checkAutoSavesEmpty() returns true.
                            if(checkAutoSavesEmpty()){
                                promptAddContact();
                            }
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public void toggleEmergencyService(){

        // Only the exact value "true" starts the foreground SOS action. Any other value, including
        // the "false" default, sends the stop action and resets the indicator.
        String emergencyactive = prefs.getString("emergencyactive","false");
        if(emergencyactive.equals("true")){

            Intent i = new Intent(this, MyService.class);
            i.setAction("sosstartfg");
            startService(i);
            showAlertSent();

        }else{

            Intent i = new Intent(this, MyService.class);
            i.setAction("sosstopfg");
            startService(i);
            resetStatusIndicator();
        }
    }

    public boolean isNetworkConnected(){

        boolean networkState = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi count as connected, with mobile checked first. Any exception
            // here is swallowed and reported as no network.
            if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){

                networkState = true;
            }
        }catch (Exception e){

        }

        return networkState;
    }
}
