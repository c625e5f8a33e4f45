package com.dorlevik.app.your1.safetytv;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bumptech.glide.Glide;
import com.dorlevik.app.your1.MyService;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.foregroundservices.VolumeBtnService;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    RecyclerView listRecycler, gridRecycler;
    ImageView backImage, backgroundImage;
    AVLoadingIndicatorView loadingIndicator;
    SwipeRefreshLayout swipeRefresh;
    TextView backText, statusText, countText;

    String currentUserId, timeStamp, fileName,alertLink;
    ValueEventListener databaseRef, contactsDbRef;
    DatabaseReference dbRef;
    LinearLayout contactsLayout, noChatLayout, buttonLayout, bottomLayout, emergencyLayout, layoutTwo, emergencyActiveLayout;
    String userKey, userId, userDp, shareMessage;

    Uri downloadUri,photoUri;

    Button actionButton;
    GoogleApiClient googleApiClient,locationApiClient;
    double latitude, longitude;
    ImageView statusIcon;

    /**
     * Static, so one instance is shared by every instance of this activity. The methods here
     * assume it has been assigned before they run.
     */
    static SharedPreferences prefs,safetyPrefs;

    String emergencyMessage, message, userName, countryName,emergencyName,pendingDisplayName;

    String alertTextI, locationText, addressText, cityName, stateName, mediaLink, deviceToken;

    /**
     * maxContacts is also used as the location displacement in createLocationRequest.
     */
    int updateIntervalMs = 5000, delayMillis = 3000, maxContacts = 10;

    Location lastLocation;

    FirebaseRecyclerAdapter<STV_MySubs_Model, SubViewHolder> subsAdapter;
    /**
     * Binds the avatar and name views of one listdisplay_mysubs row.
     */
    public static class SubViewHolder extends RecyclerView.ViewHolder {

        CircleImageView subImage;
        TextView subText;
        LinearLayout usersLayout;

        public SubViewHolder(View itemView) {
            super(itemView);

            subImage = itemView.findViewById(R.id.subImg);
            subText = itemView.findViewById(R.id.subText);
            usersLayout = itemView.findViewById(R.id.users_display_linear_layout);
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder> homeAdapter;
    /**
     * Binds the cover, view-count and duration views of one op_competition_list_display row.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView viewsCountText, videoDurationText;
        ImageView coverImage;

        public VideoViewHolder(View itemView) {
            super(itemView);

            viewsCountText = itemView.findViewById(R.id.viewsCountTxt);
            coverImage = itemView.findViewById(R.id.coverImage);
            videoDurationText = itemView.findViewById(R.id.videoDurText);

            LinearLayout usersLayout = itemView.findViewById(R.id.users_display_linear_layout);
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    LinearLayoutManager linearLayoutManager;
    RecyclerView.LayoutManager gridLayoutManager;


    String ecName,emergencyContactsList;
    DatabaseReference databaseReference, alertDatabaseRef, alertDatabaseRef2,alertQuery,contactsQuery;

    ArrayList<String> emergencyContacts = new ArrayList<>();

    SecureRandom secureRandom = new SecureRandom();
    String randomAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";

    String fireNumber, channelId, countryIso;
    boolean alertActive;

    String savedContact1, savedContact2, savedContact3, savedContact4, savedContact5, savedContact6;
    String autoSaveName1, autoSaveName2, autoSaveName3, autoSaveName4, autoSaveName5, autoSaveName6;
    int autoSaveCount=0;

    int videoPickRequestCode=1705;

    /**
     * Returns the text before the first space, trimmed. Input with no space comes back unchanged,
     * so "Fire" stays "Fire" and "Fire Station 3" becomes "Fire". A leading space gives an empty
     * result because indexOf returns 0. Null input throws.
     */
    private String firstWord(String input) {
        String word = input;
        int space = word.indexOf(' ');
        if (space > -1) {
            word = word.substring(0, space).trim();
        }

        return word;
    }

    /* Get Real Path From Uri */
    public static  String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String imagePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                imagePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        if(imagePath==null){
            imagePath = "Not found";
        }
        return imagePath;
    }

    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false whenever Play Services is unavailable. For a user-recoverable code, that code
     * and request code 7172 are passed on. Otherwise the activity finishes.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        7172);
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The three int fields are reused here. updateIntervalMs (5000) and delayMillis (3000) go to
     * the request, and maxContacts (10) becomes the smallest displacement in metres. Changing
     * maxContacts therefore also changes how far the device must move between updates.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(delayMillis);
        locationRequest.setSmallestDisplacement(maxContacts);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Only logs; nothing retries the connection or falls back.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("JaneDoe", "Failed");
    }

    LocationRequest locationRequest;

    public void showLoading() {
        loadingIndicator.show();
    }

    /**
     * The flag is written with commit(), which writes synchronously, so "emergencyactive" is
     * already stored as "true" before the service is started. It is a string, not a boolean, and
     * readers must compare against "true". emergencyMessage is assigned inside the argument list
     * and keeps that text afterwards.
     */
    public void sendEmergencyAlert(){

        prefs.edit().putString("emergencyactive","true").commit();

        dispatchMessage("Safety App", emergencyMessage = getResources().getString(R.string.emealertsent), currentUserId, "appnotification");

        alertTextI = getResources().getString(R.string.sosalertmsg);
        triggerEmergencyAlert(alertTextI);

        Intent intent = new Intent(this, MyService.class);
        intent.setAction("sosstartfg");
        // The "sosstartfg" action string must match what MyService checks for.
        startService(intent);

        showAlertSent();
        showEmergencyTypeDialog();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * The six phone slots use the keys "autoSave", "autoSave1" … "autoSave5", which map to request
     * codes 201–206 and slot numbers 1–6. The first empty slot wins. When all six are filled,
     * control still falls through to slot 6.
     */
    public void chooseNextContactSlot(){
        savedContact1=prefs.getString("autoSave","");
        savedContact2=prefs.getString("autoSave1","");
        savedContact3=prefs.getString("autoSave2","");
        savedContact4=prefs.getString("autoSave3","");
        savedContact5=prefs.getString("autoSave4","");
        savedContact6=prefs.getString("autoSave5","");

        if(savedContact1.equals("")){
            pickContact(201,1);
        }
        else if(savedContact2.equals("")){
            pickContact(202,2);
        }
        else if(savedContact3.equals("")){
            pickContact(203,3);
        }
        else if(savedContact4.equals("")){
            pickContact(204,4);
        }
        else if(savedContact5.equals("")){
            pickContact(205,5);
        }
        else {
            pickContact(206,6);
        }
    }

    String emergencyNumber;

    public void markSafe(){
        // Stored as the string "false", matching the string "true" written in sendEmergencyAlert.
        // It is committed before the service is toggled so the service can read the new value.
        prefs.edit().putString("emergencyactive","false").commit();
        toggleEmergencyService();
        setAlertStatus(false);

        sendEmergencyTypeAlert("I am safe");

        emergencyMessage = "I am safe message sent to emergency contacts";
        dispatchMessage("Safety App", emergencyMessage, currentUserId, "appnotification");
    }

    /**
     * Slots 1–6 are emergency-contact slots, and 9001–9003 change only the title. The save branch
     * below has a key mapping only for slots 1–6.
     */
    public void showAddContactDialog(final int slot) {
        final Dialog dialog = new Dialog(STV_MySubs_Activity.this);

        try {
            // Lets touches outside the dialog reach the activity and reports them to the dialog.
            // If setting either flag throws, the exception is ignored and the dialog still opens
            // without that flag.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        catch (Exception e) {}

        dialog.setContentView(R.layout.dialog_add_contact);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch (Exception e) {}

        dialog.setCancelable(true);
        dialog.show();

        Button dismissBtn = dialog.findViewById(R.id.dismissBtn);
        final EditText nameET = dialog.findViewById(R.id.nameET);
        final EditText phoneET = dialog.findViewById(R.id.phoneET);
        final Button addFromContactsBtn = dialog.findViewById(R.id.addFromContactsBtn);
        final TextView orTxt = dialog.findViewById(R.id.orTxt);
        final TextView dialogTitleTV = dialog.findViewById(R.id.dialogTitleTV);

        if(slot==1|| slot==2||slot==3||slot==4||slot==5||slot==6){
            dialogTitleTV.setText("Add Emergency Contact");
        }
        else if(slot==9001){
            dialogTitleTV.setText("Add Security Officer");
        }
        else if(slot==9002){
            dialogTitleTV.setText("Add Doctor On Call");
        }
        else if(slot==9003){
            dialogTitleTV.setText("Add Fire Officer");
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning false after dismissing leaves the back key to default handling as
                // well.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {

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

        // This watcher and the one on phoneET hold the same logic, so the button label always
        // reflects both fields. It reads "Add from contacts" only when both are empty and "Save"
        // otherwise. Editing one without the other makes the label depend on which field changed
        // last.
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(nameET.getText().toString().equals("")&&phoneET.getText().toString().equals("")){
                    orTxt.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");
                }
                else {
                    orTxt.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }
            }
        });

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(nameET.getText().toString().equals("")&&phoneET.getText().toString().equals("")){
                    orTxt.setVisibility(View.VISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Add from contacts");
                }
                else {
                    orTxt.setVisibility(View.INVISIBLE);
                    addFromContactsBtn.setBackgroundResource(R.drawable.roundrect_edge_green);
                    addFromContactsBtn.setText("Save");
                }

            }
        });

        addFromContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateShort();

                // With both fields empty, the button acts as "Add from contacts". This branch
                // opens this app's system settings page; it does not call hasContactsPermission.
                if(nameET.getText().toString().equals("")&&phoneET.getText().toString().equals("")){

                    final Dialog dialog1 = new Dialog(STV_MySubs_Activity.this);
                    dialog1.setContentView(R.layout.dialogpermissiondenied);

                    try {
                        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }

                    dialog1.setCancelable(false);

                    TextView bodyTxt = dialog1.findViewById(R.id.bodyTxt);
                    Button allowBtn = dialog1.findViewById(R.id.allowBtn);
                    allowBtn.setBackgroundResource(R.drawable.back);
                    allowBtn.setText("Allow Permission");

                    bodyTxt.setText("Safety App needs Contacts permission to add your emergency contact\n\n" +
                            "To continue, press ALLOW, go to \"Permissions\" and allow Contact permission");

                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package name is hard-coded and must equal the application id, or
                            // the settings screen opens for another package.
                            Uri uri = Uri.parse("package:com.dorlevik.app.your1");
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

                    dialog1.show();

                }
                else if(nameET.getText().toString().equals("")){
                    vibrateLong();
                    showToast("Please enter emergency contact's name");
                }
                else if(phoneET.getText().toString().equals("")){
                    vibrateLong();
                    showToast("Please enter emergency contact's phone");
                }
                else if(!isValidPhone(phoneET.getText().toString())){
                    vibrateLong();
                    showToast("Please enter valid phone number");
                }
                else{

                    String contactPhone=phoneET.getText().toString();
                    String contactName=nameET.getText().toString();

                    savedContact1=prefs.getString("autoSave","");
                    savedContact2=prefs.getString("autoSave1","");
                    savedContact3=prefs.getString("autoSave2","");
                    savedContact4=prefs.getString("autoSave3","");
                    savedContact5=prefs.getString("autoSave4","");
                    savedContact6=prefs.getString("autoSave5","");

                    // Duplicates are found by exact string equality. "0123 456" and "0123456"
                    // count as different numbers. Empty saved slots never match, because
                    // contactPhone is non-empty here.
                    if(savedContact1.equals(contactPhone)||contactPhone.equals(savedContact1)||
                            savedContact2.equals(contactPhone)||contactPhone.equals(savedContact2)||
                            savedContact3.equals(contactPhone)||contactPhone.equals(savedContact3)||
                            savedContact4.equals(contactPhone)||contactPhone.equals(savedContact4)||
                            savedContact5.equals(contactPhone)||contactPhone.equals(savedContact5)||
                            savedContact6.equals(contactPhone)||contactPhone.equals(savedContact6)){
                        Log.i("ADD_CON0",contactPhone);
                        Log.i("ADD_CON1",savedContact1);
                        Log.i("ADD_CON2",savedContact2);
                        Log.i("ADD_CON3",savedContact3);
                        Log.i("ADD_CON4",savedContact4);
                        Log.i("ADD_CON5",savedContact5);
                        Log.i("ADD_CON6",savedContact6);

                        showToast("Emergency contact already added");
                    }
                    else {
                        if(slot==1){
                            // For slot n, the phone key is "autoSave" with suffix n-1 (no suffix
                            // for slot 1), while the name and image keys use n and the invite key
                            // uses the letters a–f. The phone keys must stay in step with
                            // chooseNextContactSlot.
                            saveEmergencyContact("autoSave",contactPhone,"autoName1",contactName,"autoImage1","","invitea","partner1");
                        }
                        else if(slot==2){
                            saveEmergencyContact("autoSave1",contactPhone,"autoName2",contactName,"autoImage2","","inviteb","partner2");
                        }
                        else if(slot==3){
                            saveEmergencyContact("autoSave2",contactPhone,"autoName3",contactName,"autoImage3","","invitec","partner3");
                        }
                        else if(slot==4){
                            saveEmergencyContact("autoSave3",contactPhone,"autoName4",contactName,"autoImage4","","invited","partner4");
                        }
                        else if(slot==5){
                            saveEmergencyContact("autoSave4",contactPhone,"autoName5",contactName,"autoImage5","","invitee","partner5");
                        }
                        else if(slot==6){
                            saveEmergencyContact("autoSave5",contactPhone,"autoName6",contactName,"autoImage6","","invitef","partner6");
                        }
                        // Reached only after a slot branch. A duplicate number leaves the dialog
                        // open so the user can edit it.
                        dialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Rejects only input made entirely of ASCII letters. Mixed text such as "12ab5" passes on
     * length alone. && binds tighter than ||, so the rule is 5–15 characters inclusive, or empty.
     * For example, "abcde" is false and "+1 555" (6 chars) is true. The empty case never reaches
     * here from the dialog, which rejects empty phones first.
     */
    private boolean isValidPhone(String phone) {
        boolean check;
        if (Pattern.matches("[a-zA-Z]+", phone)) {
            check = false;

        } else {
            check = phone.length() >= 5 && phone.length() <= 15 || phone.length() == 0;
        }

        return check;
    }

    String ringPref;

    /**
     * Stopping goes through startService with the "fg_vbs_stopfg" action, which VolumeBtnService
     * must recognise. Any exception, such as startService being refused while the app is in the
     * background on newer Android versions, is swallowed.
     */
    public void stopVolumeService(){
        try {

        Intent myIntent = new Intent(STV_MySubs_Activity.this, VolumeBtnService.class);
        myIntent.setAction("fg_vbs_stopfg");
        STV_MySubs_Activity.this.startService(myIntent);

        }
        catch (Exception e){

        }
    }

    public void loadHomeList(String countryNodeName,String countryIso) {

        FirebaseRecyclerOptions<STV_Home_Model> homeOptions = new FirebaseRecyclerOptions.Builder<STV_Home_Model>()
                .setQuery(contactsQuery
                            .orderByChild(countryNodeName)
                            .startAt(countryIso)
                            .endAt(countryIso + "\uf8ff")
                , STV_Home_Model.class)
                .build();

        homeAdapter = new FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder>(homeOptions) {
            @NonNull
            @Override
            public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.op_competition_list_display, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position,
                                            @NonNull final STV_Home_Model model) {

                // getMedialink() must be a bare video id, because it is inserted into a thumbnail
                // URL path.
                Glide.with(STV_MySubs_Activity.this).load("http://img.youtube.com/vi/" + model.getMedialink() + "/0.jpg")
                        .into(holder.coverImage);

                holder.videoDurationText.setText(model.getExpress());

                // A missing info field shows "No subscribers". Any other value, including "0 View"
                // and "1 View", is shown as stored.
                if (model.getInfo() == null) {
                    holder.viewsCountText.setText("No subscribers");
                } else {
                    if (model.getInfo().equals("0 View") || model.getInfo().equals("1 View")) {
                        holder.viewsCountText.setText(model.getInfo());
                    } else {
                        holder.viewsCountText.setText(model.getInfo());
                    }
                }

                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Shared-element transitions need API 21. Older devices get the slide
                        // animation instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            Intent startOneYila_Activity = new Intent(STV_MySubs_Activity.this, STV_Home_ShapedActivity.class);
                            startOneYila_Activity.putExtra("clicked", model.getMedialink());
                            startOneYila_Activity.putExtra("haveData", "yes");

                            // Brings an existing STV_Home_ShapedActivity forward instead of
                            // stacking a new one. In that case the extras arrive through
                            // onNewIntent, not onCreate.
                            startOneYila_Activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            Pair[] pairs = new Pair[2];

                            // "coverImage" and "durationText" must equal the transition names on
                            // the matching views in STV_Home_ShapedActivity, or the shared-element
                            // animation does not run.
                            pairs[0] = new Pair<View, String>(holder.coverImage, "coverImage");
                            pairs[1] = new Pair<View, String>(holder.videoDurationText, "durationText");

                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(STV_MySubs_Activity.this, pairs);
                            startActivity(startOneYila_Activity, options.toBundle());

                        } else {

                            vibrateShort();
                            Intent startOneYila_Activity = new Intent(STV_MySubs_Activity.this, STV_Home_ShapedActivity.class);
                            startOneYila_Activity.putExtra("clicked", model.getMedialink());
                            startOneYila_Activity.putExtra("haveData", "yes");
                            startOneYila_Activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(startOneYila_Activity);

                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);

                        }

                    }
                });
            }

        };

        gridRecycler.setAdapter(homeAdapter);
        homeAdapter.startListening();
    }

    /**
     * Runs once per activity, because the null check on locationApiClient skips every later call.
     * It passes 30 s and 5 s values and the flag true to the settings builder. Results for request
     * code 1000 come back in onActivityResult.
     */
    public void requestLocationSettings(){

        if(locationApiClient==null) {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            locationApiClient = builder.build();

            locationApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);

            LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder();
            builder2.addLocationRequest(locationRequest);
            builder2.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(locationApiClient, builder2.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    final LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE both take no action. In the
                        // second case, location settings remain unchanged.
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            // SendIntentException is ignored, so when the resolution cannot start,
                            // settings stay as they are and nothing is shown.
                            try {
                                status.startResolutionForResult(STV_MySubs_Activity.this, 1000);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }

            });
        }
    }

    /**
     * The adapter loads data asynchronously, so the count check right after startListening usually
     * sees 0. That shows the empty layout first, and the observer below updates it once rows
     * arrive.
     */
    public void setupMySubsList(){

        FirebaseRecyclerOptions<STV_MySubs_Model> options = new FirebaseRecyclerOptions.Builder<STV_MySubs_Model>()
                .setQuery(dbRef.orderByChild("name"), STV_MySubs_Model.class)
                .build();

        subsAdapter = new FirebaseRecyclerAdapter<STV_MySubs_Model, SubViewHolder>(options) {
            @NonNull
            @Override
            public SubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listdisplay_mysubs, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final SubViewHolder subViewHolder, final int position, @NonNull final STV_MySubs_Model model) {

                // getDp() must be non-null because Uri.parse throws on null. The placeholder
                // covers only loading time and failed loads.
                Glide.with(STV_MySubs_Activity.this).load(Uri.parse(model.getDp())).placeholder(R.drawable.user).into(subViewHolder.subImage);

                subViewHolder.subText.setText(model.getName());

            }



        };

        listRecycler.setAdapter(subsAdapter);
        subsAdapter.startListening();

        if(subsAdapter.getItemCount() == 0) {
            hideLoading();
            noChatLayout.setVisibility(View.VISIBLE);
        }

        // Recomputes visibility from the whole item count rather than from positionStart or
        // itemCount, so the result does not depend on how rows were added.
        subsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if(subsAdapter.getItemCount() == 0) {
                    hideLoading();
                    noChatLayout.setVisibility(View.VISIBLE);
                } else{
                    noChatLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
