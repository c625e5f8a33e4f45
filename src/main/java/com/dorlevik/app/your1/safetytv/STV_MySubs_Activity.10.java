package com.dorlevik.app.your1.safetytv;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class STV_MySubs_Activity extends AppCompatActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    int delayMillis = 3000;
    LinearLayout layoutTwo;
    LinearLayout contactsLayout;
    LinearLayout emergencyLayout;
    LinearLayout optionsLayout;
    SecureRandom secureRandom = new SecureRandom();
    String currentUserId;
    ArrayList<String> emergencyContacts = new ArrayList<>();
    DatabaseReference myDB;
    /**
     * Static, so it is shared by every instance and must be assigned before any alert or send
     * method is called.
     */
    static SharedPreferences prefs;
    /**
     * randomAlphabet holds 63 symbols: 10 digits, 26 upper-case letters, 26 lower-case letters and
     * the underscore.
     */
    String alertTextI, alertTextB, alertTextC, alertTextF, alertStatusText, ecName, channelId,
            randomAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_",
            savedContact1,savedContact2,savedContact3,savedContact4,savedContact5,
            alertLink,savedContact6,pendingDisplayName,replyText,messageText;
    int autoSaveCount = 0;
    DatabaseReference alertDatabaseRef;
    boolean statusFlag;
    Location lastLocation;
    GoogleApiClient googleApiClient;
    GoogleApiClient locationApiClient;
    double latitude;
    double longitude;
    Uri downloadUri;

    interface ActionCallback {
        void onAction();
    }

    /**
     * Does nothing when currentUserID is empty. prefs is static and must be set before this runs;
     * otherwise the exception is swallowed by the outer catch and no alert is sent. The real work
     * runs on a background thread.
     */
    public void startAlert(String text){
        try {
        currentUserId = prefs.getString("currentUserID", "");
        if (currentUserId != null && !currentUserId.equals("")) {
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    alertTextI = text;
                    try {
                        savedContact1 = prefs.getString("autoSave", "");
                        savedContact2 = prefs.getString("autoSave1", "");
                        savedContact3 = prefs.getString("autoSave2", "");
                        savedContact4 = prefs.getString("autoSave3", "");
                        savedContact5 = prefs.getString("autoSave4", "");
                        savedContact6 = prefs.getString("autoSave5", "");
                        // The permission results are not used here
                        if (ContextCompat.checkSelfPermission(STV_MySubs_Activity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(STV_MySubs_Activity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        }
                        try {
                            if (isNetworkConnected()) {
                                prefs.getString("yourName", "");
                                currentUserId = prefs.getString("currentUserID", "");
                                String randNum = generateRandomString(5);
                                HashMap<String, Object> myTrack = new HashMap<>();
                                myTrack.put("uid", currentUserId);
                                myTrack.put("sessionID", randNum);
                                myTrack.put("alertStatus", "On");
                                myTrack.put("alertType",alertTextI);
                                alertDatabaseRef.child(currentUserId).
                                        child("AlertTrack").updateChildren(myTrack);
                                recordAlert(myTrack);
                                // The alerttrack value is the user id followed directly by the
                                // 5-character session id, with no separator. For example, uid "u9"
                                // and session "Ab3_z" give "u9Ab3_z".
                                alertLink = "https://sos.example/?alerttrack=" + currentUserId + randNum;
                                // On this branch contacts are messaged only from the success
                                // callback. Nothing goes out until the short link comes back.
                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(alertLink))
                                        .setDomainUriPrefix("https://sos.example")
                                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                        .setIosParameters(new DynamicLink.IosParameters.Builder("org.example.ios").setAppStoreId("APP_STORE_ID").setMinimumVersion("3.4").build())
                                        .buildShortDynamicLink().addOnSuccessListener( new OnSuccessListener<ShortDynamicLink>() {
                                    @Override
                                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                        downloadUri = shortDynamicLink.getShortLink();
                                        Log.i("DLUri_Tx", downloadUri.toString());
                                        alertStatusText = downloadUri.toString() ;
                                        String msgText = alertTextI + " Location: " + alertStatusText;
                                        String yourName = prefs.getString("yourName", "");
                                        // With a stored name the text becomes "name: alert
                                        // Location: link".
                                        if (!yourName.equals("")) {
                                            msgText = yourName + ": " + msgText;
                                        }
                                        // partnerN is passed with slot N, so this order must match
                                        // the autoSave key order used in sendMessageToContacts.
                                        // Every slot also gets an SMS below.
                                        sendMessageToContacts(savedContact1,msgText ,"partner1" ,"text");
                                        sendMessageToContacts(savedContact2,msgText ,"partner2" ,"text");
                                        sendMessageToContacts(savedContact3,msgText ,"partner3" ,"text");
                                        sendMessageToContacts(savedContact4,msgText ,"partner4" ,"text");
                                        sendMessageToContacts(savedContact5,msgText ,"partner5" ,"text");
                                        sendMessageToContacts(savedContact6,msgText ,"partner6" ,"text");
                                        // Empty slots reach SmsManager too. An empty address makes
                                        // sendTextMessage throw, and sendSmsMessage swallows that.
                                        sendSmsMessage(savedContact1, msgText);
                                        sendSmsMessage(savedContact2, msgText);
                                        sendSmsMessage(savedContact3, msgText);
                                        sendSmsMessage(savedContact4, msgText);
                                        sendSmsMessage(savedContact5, msgText);
                                        sendSmsMessage(savedContact6, msgText);
                                    }
                                });
                            } else {
                                Log.i("SOSLINK__I","No Internet");
                                // Uses the last coordinates stored in prefs, so the link shows
                                // where the user was last recorded. With none stored, the link
                                // carries only ",".
                                String mylat = prefs.getString("mylat","");
                                String mylng = prefs.getString("mylng","");
                                alertLink = "https://sos.example/?soslink=" + mylat + "," + mylng ;
                                // Built locally, as no network is available for a short link
                                String linkText = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(alertLink) )
                                        .setDomainUriPrefix("https://sos.example")
                                        .setAndroidParameters( new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                        .setIosParameters(new DynamicLink.IosParameters.Builder("org.example.ios").setAppStoreId("APP_STORE_ID").setMinimumVersion("3.4").build())
                                        .buildDynamicLink().getUri().toString();
                                // Offline wording differs from the online one ("Tap the link to
                                // see my location" instead of "Location:").
                                String msgText = alertTextI + " Tap the link to see my location " + linkText;
                                String yourName = prefs.getString("yourName", "");
                                if (!yourName.equals("")) {
                                    msgText = yourName + ": " + msgText;
                                }
                                sendMessageToContacts(savedContact1,msgText ,"partner1" ,"text");
                                sendMessageToContacts(savedContact2,msgText ,"partner2" ,"text");
                                sendMessageToContacts(savedContact3,msgText ,"partner3" ,"text");
                                sendMessageToContacts(savedContact4,msgText ,"partner4" ,"text");
                                sendMessageToContacts(savedContact5,msgText ,"partner5" ,"text");
                                sendMessageToContacts(savedContact6,msgText ,"partner6" ,"text");
                                sendSmsMessage(savedContact1, msgText);
                                sendSmsMessage(savedContact2, msgText);
                                sendSmsMessage(savedContact3, msgText);
                                sendSmsMessage(savedContact4, msgText);
                                sendSmsMessage(savedContact5, msgText);
                                sendSmsMessage(savedContact6, msgText);
                            }
                        } catch (NullPointerException e) {
                            try {
                                sendSmsMessage(savedContact1, alertTextI);
                                sendSmsMessage(savedContact2, alertTextI);
                                sendSmsMessage(savedContact3, alertTextI);
                                sendSmsMessage(savedContact4, alertTextI);
                                sendSmsMessage(savedContact5, alertTextI);
                                sendSmsMessage(savedContact6, alertTextI);
                            } catch(NullPointerException f){

                            }
                        }
                    } catch(NullPointerException e){

                    }
                }});
            }
        } catch(Exception e){

        }

    }

    /**
     * startAlert only queues another background task. isEmergency is therefore set right away,
     * before any message has gone out.
     */
    public void triggerEmergencyAlert(String title){
        try {
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    Log.i("SOSLINK__I", "Entered Function");
                    startAlert( alertTextI = title);
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);
                }});
        }catch(Exception e){

        }
    }



    @Override

    public void onConnectionSuspended(int i) {
        try {
            googleApiClient.connect(i);
        } catch(Exception e){

        }
    }

    //send message to contact


    public void sendMessageToContacts(String cntTwo,String msgToSend, String partner, String msgtype){
        // Slots and ids are re-read from prefs on every call, so changes saved between sends take
        // effect.
        savedContact1 = prefs.getString("autoSave","");
        savedContact2 = prefs.getString("autoSave1","");
        savedContact3 = prefs.getString("autoSave2","");
        savedContact4 = prefs.getString("autoSave3","");
        savedContact5 = prefs.getString("autoSave4","");
        savedContact6 = prefs.getString("autoSave5","");
        alertTextB = prefs.getString("randomID1","");
        alertTextC = prefs.getString("randomID2","");
        pendingDisplayName = prefs.getString("randomID3","");
        channelId = prefs.getString("randomID4","");
        alertTextF = prefs.getString("randomID5","");
        ecName = prefs.getString("randomID6","");
        ContactStorage cs = new ContactStorage(this);
        ArrayList<String> myContacts = cs.getStringList("myEmergencyContacts");
        emergencyContacts = myContacts;
        for(int j = 0; j < emergencyContacts.size(); j++){
            String myContact = emergencyContacts.get(j);
            String contactName = myContact.substring(0, myContact.indexOf(","));
            String contactNumber = myContact.substring(myContact.indexOf(",") + 1, myContact.length());
            String msgToForward = msgToSend;
            Log.i("SENDMSG_0",contactNumber);
            Log.i("SENDMSG_1",contactName);
            // Each entry whose number equals cntTwo gets its own send, so a number listed twice is
            // messaged twice. A null cntTwo throws here.
            if (cntTwo.equals(contactNumber)){
                if(contactName== null || contactName.equals("")) {
                    // Slot n (autoSave, then autoSave1 to autoSave5) pairs with randomID n. The
                    // field names do not follow that numbering, but the pairing does. If cntTwo
                    // matches several slots, the first in this chain wins.
                    if(cntTwo.equals(savedContact1)){
                        sendMessageAsync(currentUserId,alertTextB,msgToForward,msgtype);
                    }
                    else if(cntTwo.equals(savedContact2)){
                        sendMessageAsync(currentUserId,alertTextC,msgToForward,msgtype);
                    }
                    else if(cntTwo.equals(savedContact3)){
                        sendMessageAsync(currentUserId,pendingDisplayName,msgToForward,msgtype);
                    }
                    else if(cntTwo.equals(savedContact4)){
                        sendMessageAsync(currentUserId,channelId,msgToForward,msgtype);
                    }
                    else if(cntTwo.equals(savedContact5)){
                        sendMessageAsync(currentUserId,alertTextF,msgToForward,msgtype);
                    }
                    else if(cntTwo.equals(savedContact6)){
                        sendMessageAsync(currentUserId,ecName,msgToForward,msgtype);
                    }
                    else {
                        // Not a saved slot: look up the partner's random id and number online
                        alertDatabaseRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // Sends only when the partner node's stored number equals this
                                    // entry's number. Any exception while reading the node is
                                    // swallowed, and nothing is sent for that entry.
                                    if (dataSnapshot.hasChild(partner)) {
                                        String userRID = dataSnapshot.child(partner).child("randomid")
                                                .getValue().toString();
                                        String i_contactNumber = dataSnapshot.child(partner).child("number")
                                                .getValue().toString();
                                        if (i_contactNumber.equals(contactNumber)) {
                                            String msgToForward = msgToSend;
                                            sendMessageAsync(currentUserId, userRID, msgToForward, msgtype);
                                        }
                                    }
                                }
                                catch (Exception e){
                                }
                            }
                        });
                    }

                }
                else{
                    sendMessageAsync(currentUserId, contactName, msgToForward,msgtype);
                }
            }
        }// for loop emergency contacts loop ends



    }







    /**
     * Queues a send only when the stored user id, for_id and to_id are all non-empty. A null
     * for_id or to_id throws. This also refreshes the shared currentUserId field.
     */
    public void sendMessageAsync(String for_id, String to_id, String messageBody,String msgtype) {
        currentUserId = prefs.getString("currentUserID", "");
        if (!currentUserId.equals("")) {
            if (!for_id.equals("")) {
                if (!to_id.equals("")) {
                    AsyncTask.execute(new SendMessageTask(this,for_id,to_id,messageBody,msgtype));
                }
            }
        }
    }
    /**
     * Primary style: "default" or "red" gives red, "green" gives green, and anything else keeps
     * the layout's style.
     */
    public void showDoubleActionDialog(String titleText,String bodyText,String primaryBtnText,String btnPColor,String secondBtnText,String btnSColor,ConfirmListener listner){
        final Dialog dialog = new Dialog(STV_MySubs_Activity.this);
        dialog.setContentView(com.dorlevik.app.your1.R.layout.dialog_doubleactionbtn);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch(Exception e){

        }
        dialog.setCancelable(true);
        dialog.show();

        TextView title = dialog.findViewById(com.dorlevik.app.your1.R.id.titleTV);
        TextView body = dialog.findViewById(com.dorlevik.app.your1.R.id.bodyTV);
        Button primaryBtn = dialog.findViewById(com.dorlevik.app.your1.R.id.primaryActionBtn);
        Button secondaryBtn = dialog.findViewById(com.dorlevik.app.your1.R.id.secondaryActionBtn);

      title.setText(titleText);
        body.setText(bodyText);
        primaryBtn.setText(primaryBtnText);
        secondaryBtn.setText(secondBtnText);
        if (btnPColor.equals("default")||btnPColor.equals("red") ){
            primaryBtn.setBackgroundResource(com.dorlevik.app.your1.R.drawable.roundrect_edge_red);
        }
        else if(btnPColor.equals("green")){
            primaryBtn.setBackgroundResource(com.dorlevik.app.your1.R.drawable.roundrect_edge_green);
        }
        // Apart from "default", the secondary style is chosen from btnPColor, not btnSColor. A
        // green primary gives a green secondary and a red primary gives a red one. Any other
        // primary leaves the secondary unstyled.
        if(btnSColor.equals("default")){
            secondaryBtn.setTextColor(Color.parseColor("#c0c0c0"));
            secondaryBtn.setBackgroundResource(com.dorlevik.app.your1.R.drawable.roundrect_outline_edge_silver);
        }
        else if (btnPColor.equals("green") ){
            secondaryBtn.setTextColor(Color.parseColor("#ffffff"));
            secondaryBtn.setBackgroundResource(com.dorlevik.app.your1.R.drawable.roundrect_edge_green);
        }
        else if(btnPColor.equals("red")){
            secondaryBtn.setTextColor(Color.parseColor("#ffffff"));
            secondaryBtn.setBackgroundResource(com.dorlevik.app.your1.R.drawable.roundrect_edge_red);
        }
        // Returning false lets the back key carry on. Closing by back key or by an outside tap
        // (cancelable) calls neither onConfirm nor onCancel.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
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
                dialog.dismiss();
                listner.onConfirm();
            }
        });
        secondaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                listner.onCancel();
            }
        });
    }

    /**
     * The arguments are passed to PushNotificationTask in a different order from this method's
     * parameters.
     */
    public void dispatchMessage(String savedContact,String savedContactID,String partner,String alertLink) {
        AsyncTask.execute(new PushNotificationTask(this,savedContactID,partner,savedContact,alertLink));
    }


    interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Closing by back key or by an outside tap never calls onAction; only the button does.
     */
    public void showSingleActionDialog(String titleText,String bodyText,String actionBtnText,ActionCallback listner){
        final Dialog dialog = new Dialog(STV_MySubs_Activity.this);
        dialog.setContentView(com.dorlevik.app.your1.R.layout.dialog_singleactionbtn);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch(Exception e){

        }
        dialog.setCancelable(true);
        dialog.show();

        TextView title = dialog.findViewById(com.dorlevik.app.your1.R.id.titleTV);
        TextView body = dialog.findViewById(com.dorlevik.app.your1.R.id.bodyTV);
        Button primaryBtn = dialog.findViewById(com.dorlevik.app.your1.R.id.actionBtn);


        title.setText(titleText);
        body.setText(bodyText);
        primaryBtn.setText(actionBtnText);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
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
                dialog.dismiss();
                listner.onAction();
            }
        });
    }

    /**
     * Sends the text as a single SMS part; nothing here splits longer text. Any failure is
     * swallowed with no retry. The sent-box row is added only after sendTextMessage returns.
     */
    public void sendSmsMessage(String phoneNumber, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);

            // Add to sent box
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", message);
            // On Android 4.4 and later, only the default SMS app can write to this provider.
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);


        } catch(Exception e){

        }
    }





}
