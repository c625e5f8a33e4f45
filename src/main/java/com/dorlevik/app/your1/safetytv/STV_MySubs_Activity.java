/*
 * Runs a screen with a horizontal list of the user's subscriptions and a three-column video grid,
 * each bound to a live Firebase query, alongside an SOS panel. Emergency contacts sit in six
 * preference slots, mirrored as partner1 to partner6 under the user's EAPPUserDatabase record and
 * as "id,number" strings in ContactStorage; the contact methods keep these three stores in step.
 * An SOS runs from sendEmergencyAlert to startAlert, which builds a location link and sends it to
 * each slot by in-app chat and by SMS. Location updates store coordinates and reload the country's
 * emergency numbers. setupViews must run first, because it assigns the static prefs and the
 * database references that everything else reads.
 */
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
import androidx.core.content.FileProvider;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import com.dorlevik.app.your1.ContactStorage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import java.util.HashMap;
import android.provider.ContactsContract;
import android.text.TextUtils;
import com.dorlevik.app.your1.SignInActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.Manifest;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.content.ContentValues;
import android.telephony.SmsManager;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import android.media.MediaMetadataRetriever;
import java.util.Date;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import android.provider.Settings;
import com.github.dhaval2404.imagepicker.ImagePicker;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.view.Window;
import androidx.recyclerview.widget.GridLayoutManager;
import com.dorlevik.app.your1.LocationUpdateService;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Activity that keeps emergency contacts in numbered partner slots under
 * EAPPUserDatabase/<currentUserId> and creates placeholder user records keyed by a random id.
 *
 * Activity whose loadCountryNumbers method turns a country name or two-letter code into three
 * default emergency numbers and a dialling code, and saves them in shared preferences.
 *
 * Keeps up to six partner slots in shared preferences. Slot n's number is stored under "autoSave"
 * when n is 1 and under "autoSave" + (n - 1) otherwise. Its name, image and random id keys use n
 * itself, so slot 3 is "autoSave2", "autoName3", "autoImage3" and "randomID3".
 *
 * Handles the results of the screens this activity launches: request codes 1 to 6 fill one of six
 * emergency contact slots, and the media codes handle a profile photo or a recorded or picked
 * video.
 *
 * Emergency screen: the central button toggles the alert state, and the tiles open other screens.
 * Location and Google API client callbacks are implemented here too.
 *
 * Activity for the user's subscriptions list. It routes permission answers to the matching picker,
 * camera or explanation dialog. setupMySubsList runs on each start, and onStop detaches two
 * database listeners.
 *
 * Screen listing the user's subscriptions and videos. It also shows SOS status and keeps location
 * updates running.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * listRecycler ends up with the horizontal, reversed LinearLayoutManager from setupViews and
     * shows setupMySubsList's subscription rows. gridRecycler gets a three-column
     * GridLayoutManager and shows whatever adapter loadHomeList attached last.
     */
    RecyclerView listRecycler, gridRecycler;
    ImageView backImage, backgroundImage;
    /**
     * setupViews shows this indicator through showLoading. setupMySubsList hides it only when the
     * subscription adapter reports zero items.
     */
    AVLoadingIndicatorView loadingIndicator;
    SwipeRefreshLayout swipeRefresh;
    /**
     * countText is the label under the SOS image and statusText is the line naming who received
     * the alert. showAlertSent and resetStatusIndicator repaint both from the stored emergency
     * state.
     */
    TextView backText, statusText, countText;

    /**
     * Most writers re-read currentUserId from prefs under "currentUserID" just before they use it.
     * checkIfContactIsRemoved, findPartnerSlot, removePartner, saveEmergencyContact and
     * saveLocation use the field as it stands, so they rely on an earlier assignment, the first of
     * which is made in setupViews. alertLink holds the long link built last by sendInviteMessages
     * or startAlert.
     */
    String currentUserId, timeStamp, fileName,alertLink;
    /**
     * onStop detaches these listeners from alertQuery and contactsQuery. It does so only when both
     * the query and the listener are non-null, so a listener that was never set is skipped and
     * never passed to removeEventListener.
     */
    ValueEventListener databaseRef, contactsDbRef;
    /**
     * setupViews sets this to Z_STV_Subscriptions/<user id>/SubscribedTo, using the id it reads at
     * that moment. setupMySubsList orders the children by their name field.
     */
    DatabaseReference dbRef;
    /**
     * onCreate wires these views. buttonLayout is the SOS button. contactsLayout, bottomLayout and
     * layoutTwo open the tools, caller and messenger tabs, and emergencyLayout returns home.
     * emergencyActiveLayout is the panel shown while an alert is active.
     */
    LinearLayout contactsLayout, noChatLayout, buttonLayout, bottomLayout, emergencyLayout, layoutTwo, emergencyActiveLayout;
    String userKey, userId, userDp, shareMessage;

    /**
     * downloadUri keeps the last dynamic link built by sendInviteMessages or startAlert. photoUri
     * keeps the profile photo returned under TAKE_PHOTO_REQUEST until it is uploaded.
     */
    Uri downloadUri,photoUri;

    Button actionButton;
    /**
     * googleApiClient, built once by buildApiClient, carries the fused location updates.
     * locationApiClient, built once by requestLocationSettings, serves the location-settings
     * check. Both use this activity as their connection callback, and onDestroy disconnects both.
     */
    GoogleApiClient googleApiClient,locationApiClient;
    /**
     * Last fix from onLocationChanged. The same values are also committed as strings under "mylat"
     * and "mylng", and startAlert's offline branch reads those strings, so they outlive this
     * activity.
     */
    double latitude, longitude;
    /**
     * Tools icon. updateStatusIcon picks its image from how many of five feature flags are on.
     */
    ImageView statusIcon;

    /**
     * Static, so one instance is shared by every instance of this activity. The methods here
     * assume it has been assigned before they run.
     *
     * {@code prefs}:
     * prefs is static and shared across instances. It must be assigned before any method here
     * runs, since none of them check it for null.
     *
     * {@code prefs}:
     * Static, so every instance shares it. It must be assigned before createDummyAccount or
     * saveContactEntry runs, because both read the stored currentUserID from it.
     *
     * {@code prefs}:
     * Static, so every instance of this activity shares one SharedPreferences reference. It must
     * be assigned before loadCountryNumbers runs. Every branch calls prefs.edit(), so a null prefs
     * throws NullPointerException on the first write.
     *
     * {@code prefs}:
     * Static, so every instance of this activity shares it. It must be assigned before any method
     * here that reads it runs.
     *
     * {@code prefs}:
     * Static, so every instance shares it. Each result branch reads or writes it, so it must be
     * assigned before any result arrives.
     *
     * {@code prefs}:
     * Static, so one instance is shared by every instance of this activity. It must be assigned
     * before case 1072 writes to it.
     *
     * {@code prefs}:
     * Static, so it is shared by every instance and must be assigned before any alert or send
     * method is called.
     */
    static SharedPreferences prefs,safetyPrefs;

    /**
     * {@code emergencyName}:
     * Despite its name, this holds the police number as a "tel:" URI string and is saved under the
     * "defPolice" key. Every call overwrites it, so after a call it holds the last country loaded.
     */
    String emergencyMessage, message, userName, countryName,emergencyName,pendingDisplayName;

    /**
     * alertTextI holds the SOS text set last by sendEmergencyAlert, triggerEmergencyAlert or
     * startAlert. startAlert's link callback reads this field when it fires, not when the alert
     * began.
     */
    String alertTextI, locationText, addressText, cityName, stateName, mediaLink, deviceToken;

    /**
     * createLocationRequest uses these as a 5000 ms interval and a 3000 ms fastest interval.
     * maxContacts becomes a smallest displacement of 10 metres, so a fix is delivered only after
     * the device has moved at least 10 m.
     */
    int updateIntervalMs = 5000, delayMillis = 3000, maxContacts = 10;

    /**
     * Set by onLocationChanged before saveLocation writes the fix into the user's record.
     */
    Location lastLocation;

    /**
     * Every setupMySubsList call from onStart rebuilds this adapter, and onStop stops it, so each
     * start/stop pair owns one adapter's listener.
     */
    FirebaseRecyclerAdapter<STV_MySubs_Model, SubViewHolder> subsAdapter;
    /**
     * Binds the avatar and name views of one listdisplay_mysubs row.
     *
     * Holds the avatar and label for one subscription entry.
     */
    public static class SubViewHolder extends RecyclerView.ViewHolder {

        CircleImageView subImage;
        TextView subText;
        LinearLayout usersLayout;

        /**
         * Looks up the avatar, name and container views once when the row is created and keeps
         * them for the adapter to fill.
         */
        public SubViewHolder(View itemView) {
            super(itemView);

            subImage = itemView.findViewById(R.id.subImg);
            subText = itemView.findViewById(R.id.subText);
            usersLayout = itemView.findViewById(R.id.users_display_linear_layout);
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Each loadHomeList call replaces this adapter and stops the old one first, so only one query
     * feeds the grid at a time. onStop stops whichever adapter is current.
     */
    FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder> homeAdapter;
    /**
     * Binds the cover, view-count and duration views of one op_competition_list_display row.
     *
     * Holds the cover image, view count and duration views for one video cell.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView viewsCountText, videoDurationText;
        ImageView coverImage;

        /**
         * Looks up the cover, view-count and duration views once per grid cell and keeps them for
         * the adapter to fill.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            viewsCountText = itemView.findViewById(R.id.viewsCountTxt);
            coverImage = itemView.findViewById(R.id.coverImage);
            videoDurationText = itemView.findViewById(R.id.videoDurText);

            LinearLayout usersLayout = itemView.findViewById(R.id.users_display_linear_layout);
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * setupViews assigns both. linearLayoutManager is horizontal with reverseLayout and
     * stackFromEnd on, for listRecycler. gridLayoutManager spans three columns, for gridRecycler.
     */
    LinearLayoutManager linearLayoutManager;
    RecyclerView.LayoutManager gridLayoutManager;


    String ecName,emergencyContactsList;
    /**
     * Set in setupViews. databaseReference is the database root, alertQuery points at
     * EAPPUserDatabase, contactsQuery at Z_STV_Main and alertDatabaseRef at Z_STV_Subscriptions.
     * Callers build child paths from these, for example
     * alertQuery.child(userId).child("AlertTrack").
     */
    DatabaseReference databaseReference, alertDatabaseRef, alertDatabaseRef2,alertQuery,contactsQuery;

    /**
     * In-memory copy of ContactStorage's "myEmergencyContacts". Each entry is split at its first
     * comma into an id or name part and a number part, so every entry must contain a comma.
     * Several methods reload this list from storage, while checkIfContactIsRemoved edits whatever
     * copy is already loaded.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();

    /**
     * generateRandomString draws each character uniformly from these 63 symbols using
     * SecureRandom. An eight-character partner id can therefore take 63^8 values, about 2.5 ×
     * 10^14. startAlert's five-character session ids take 63^5 values, about 9.9 × 10^8.
     */
    SecureRandom secureRandom = new SecureRandom();
    String randomAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";

    /**
     * {@code fireNumber}:
     * Holds the fire number as a "tel:" URI string, saved under the "defFire" key.
     */
    String fireNumber, channelId, countryIso;
    /**
     * Only checkAutoSavesEmpty writes this flag: true when all six contact slots are empty, false
     * otherwise.
     */
    boolean alertActive;

    /**
     * Copies of the six slot numbers, reloaded from prefs at the start of most methods. startAlert
     * and sendInviteMessages reload or read them on background threads, so the fields can change
     * between a UI method's reload and its later use.
     */
    String savedContact1, savedContact2, savedContact3, savedContact4, savedContact5, savedContact6;
    String autoSaveName1, autoSaveName2, autoSaveName3, autoSaveName4, autoSaveName5, autoSaveName6;
    /**
     * Count of non-empty slots from the last checkAutoSavesEmpty call, from 0 to 6.
     */
    int autoSaveCount=0;

    /**
     * Request code for the video picker started from permission case 1071. onActivityResult
     * matches the result against PICK_VIDEO_REQUEST, so the two values must stay equal.
     */
    int videoPickRequestCode=1705;
    String pendingText2;
    String contactRemovedFlag;
    String alertStatusText;
    String birthDate;

    String alertTextB;
    String alertTextC;
    String alertTextF;

    String alertMessage;
    String savedNumber;
    String textValue;

  int updateInterval = 10;

  /**
   * Per-slot labels that showAlertSent joins into the status line. Each holds the contact's name
   * with a trailing period, the number when no name is stored, or an empty string for an empty
   * slot.
   */
  String alertText1, alertText2, alertText3, alertText4, alertText5, alertText6;
    /**
     * Request code under which onActivityResult handles a profile photo. ImagePicker.start() in
     * permission case 150 passes no code of its own, so the photo result arrives only if the
     * library's default request code equals this value.
     */
    private static final int TAKE_PHOTO_REQUEST = 2404;
    /**
     * Request code for video capture. Permission case 1072 passes the literal 1704 rather than
     * this constant, so changing the constant alone breaks the match.
     */
    private static final int TAKE_VIDEO_REQUEST = 1704;
    String cachedText;
    String pendingText;
    String selectedText;
    String extraText;
    LinearLayout contentLayout;
    DatabaseReference secondDatabaseRef;
    /**
     * onActivityResult matches picked videos against this value, and it must equal
     * videoPickRequestCode, which starts the picker.
     */
    int PICK_VIDEO_REQUEST = 1705;

    String resultText;
    LinearLayout optionsLayout;
    DatabaseReference myDB;
    String replyText, messageText;
    boolean statusFlag;

    String pendingText1;

    /**
     * Returns the text before the first space, trimmed, and returns input with no space unchanged.
     * "Night shift crew" gives "Night", while " night" gives an empty string because the space
     * sits at index 0. A null input throws NullPointerException. promptAddContact uses this for
     * its greeting.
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
        // Queries the content resolver for the file-path column of the given URI and returns the
        // first row's value. A null cursor, an empty result or a null value all give the text "Not
        // found". A provider without that column makes getColumnIndexOrThrow throw. The
        // picked-video branch hands the result straight to FFmpeg as its input path.
        String[] proj = { MediaStore.Images.Media.DATA};
        // Only the one path column is requested. A null cursor means the provider returned no
        // result at all.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String imagePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                imagePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        // "Not found" is returned as text, not null, so callers never have to check for null.
        if(imagePath==null){
            imagePath = "Not found";
        }
        return imagePath;
    }

    /**
     * Checks READ_CONTACTS alone, although requestContactPermissions asks for four permissions
     * together. pickContact opens the picker as soon as this one permission is granted.
     */
    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
     * platform's error dialog with request code 7172 and returns false. Any other problem finishes
     * this activity before returning false. startLocationTracking builds the client and starts
     * updates only on true.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        7172).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Fills the shared locationRequest field that startLocationUpdates passes on. onConnected
     * later replaces the field with its own one-second request.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(delayMillis);
        locationRequest.setSmallestDisplacement(maxContacts);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests fused location updates with createLocationRequest's settings. Until the client has
     * connected nothing is requested here; onConnected requests them then.
     */
    protected void startLocationUpdates() {
        // Rebuilding the request here lets startLocationUpdates work on its own. The request is
        // skipped without error when the client is missing, is not yet connected or lacks
        // fine-location permission.
        createLocationRequest();
        if (googleApiClient != null && googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Only logs the failure. No retry or resolution runs, so location updates stay off until a
     * later connect succeeds.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("JaneDoe", "Failed");
    }

    /**
     * Shared by createLocationRequest and onConnected. The request passed to
     * requestLocationUpdates is whatever the calling method has just assigned.
     */
    LocationRequest locationRequest;

    /**
     * showLoading and hideLoading wrap the indicator view so callers do not touch it directly.
     * setupViews shows it before the subscription list loads.
     */
    public void showLoading() {
        loadingIndicator.show();
    }

    /**
     * The steps run in a fixed order. "emergencyactive" is committed first, so the SOS button and
     * toggleEmergencyService see the active state. Then come the user's own notification, the
     * contact alert, the foreground service and the red status panel. The emergency-type dialog
     * comes last, and choosing a type there sends a second message to the same contacts.
     */
    public void sendEmergencyAlert(){

        // commit() writes synchronously, so every read after this line sees "true".
        prefs.edit().putString("emergencyactive","true").commit();

        // PushNotificationTask receives these arguments as (text, user id, title, kind). So the
        // title "Safety App" travels in dispatchMessage's first parameter and the kind
        // "appnotification" in its last.
        dispatchMessage("Safety App", emergencyMessage = getResources().getString(R.string.emealertsent), currentUserId, "appnotification");

        alertTextI = getResources().getString(R.string.sosalertmsg);
        // Returns at once, because the work runs on a background thread. The contacts are messaged
        // later from startAlert.
        triggerEmergencyAlert(alertTextI);

        // toggleEmergencyService sends the same "sosstartfg" action when it finds the stored flag
        // on, so reopening this screen during an alert sends it again.
        Intent intent = new Intent(this, MyService.class);
        intent.setAction("sosstartfg");
        startService(intent);

        showAlertSent();
        // The dialog is cancelable. Dismissing it without a choice sends nothing beyond the alert
        // already started.
        showEmergencyTypeDialog();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * Opens the contact picker for the first empty slot, checking slots 1 to 6 in order, and
     * targets slot 6 when every slot is filled. With slots 1 and 2 filled and slot 3 empty, it
     * calls pickContact(203, 3). Without contacts permission, code 203 returns to
     * onRequestPermissionsResult, which starts the picker under code 3, and onActivityResult then
     * saves the contact into "autoSave2".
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
        // Must come before toggleEmergencyService, which decides between starting and stopping by
        // reading this flag.
        prefs.edit().putString("emergencyactive","false").commit();
        toggleEmergencyService();
        setAlertStatus(false);

        sendEmergencyTypeAlert("I am safe");

        emergencyMessage = "I am safe message sent to emergency contacts";
        dispatchMessage("Safety App", emergencyMessage, currentUserId, "appnotification");
    }

    /**
     * Shows a form for adding a contact by hand. Slots 1 to 6 and 9001 to 9003 set the dialog
     * title, and any other value keeps the layout's own title. Saving writes to a preference slot
     * only for slots 1 to 6. While both fields are empty, the main button reads "Add from
     * contacts"; once either field has text, it reads "Save".
     */
    public void showAddContactDialog(final int slot) {
        final Dialog dialog = new Dialog(STV_MySubs_Activity.this);

        try {
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity, and
            // FLAG_WATCH_OUTSIDE_TOUCH reports those touches to the dialog as outside events. A
            // missing window is ignored.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        catch (Exception e) {}

        dialog.setContentView(R.layout.dialog_add_contact);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        catch (Exception e) {}

        // Cancelable, so back or a tap outside closes the form without saving.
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

        // Back dismisses the dialog. Returning false lets the default key handling run as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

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

        // Both fields carry the same watcher, so typing in either one switches the button to
        // "Save" and hides the "or" text, and clearing both restores them.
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

                // Both fields empty means the button is in its "Add from contacts" state. It does
                // not open the picker here. Instead it shows a non-cancelable explanation whose
                // button opens this app's details page in system settings, where contacts access
                // can be granted.
                if(nameET.getText().toString().equals("")&&phoneET.getText().toString().equals("")){

                    final Dialog dialog1 = new Dialog(STV_MySubs_Activity.this);
                    dialog1.setContentView(R.layout.dialogpermissiondenied);

                    try {
                        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        Log.i("BLUR_BACK", "Error" + e.toString());
                    }

                    // Non-cancelable, so only its button closes it.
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
                            // The package name is written out rather than read from the context,
                            // so it must match the installed application id for the settings page
                            // to open.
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

                    // The typed number is kept exactly as entered. Only the contact-picker path
                    // strips brackets, dashes, spaces and other symbols, so a typed "+1 555 0100"
                    // and a picked "+15550100" are different strings to the duplicate check below.
                    String contactPhone=phoneET.getText().toString();
                    String contactName=nameET.getText().toString();

                    // The slots are reloaded from prefs just before the check, because another
                    // flow may have filled or cleared one while the dialog was open.
                    savedContact1=prefs.getString("autoSave","");
                    savedContact2=prefs.getString("autoSave1","");
                    savedContact3=prefs.getString("autoSave2","");
                    savedContact4=prefs.getString("autoSave3","");
                    savedContact5=prefs.getString("autoSave4","");
                    savedContact6=prefs.getString("autoSave5","");

                    // Exact string match against all six slots. Each comparison is written in both
                    // directions, which gives the same result either way. An empty slot cannot
                    // match, because an empty phone was rejected above.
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
                        // Slot n stores its number under "autoSave" when n is 1 and under
                        // "autoSave" + (n - 1) otherwise. Its name, image, invite flag and partner
                        // node are keyed by n itself. The image is stored as an empty string for
                        // hand-typed contacts.
                        if(slot==1){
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
                        // The dialog closes only after a new contact is saved, so validation
                        // failures and duplicates leave it open for correction.
                        dialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * A string made only of letters fails. Any other string passes when its length is 0 or from 5
     * to 15. "+15550100" (9 characters) passes and "1234" fails. "12ab5" passes on length alone,
     * because only an all-letter string is rejected on content. An empty string passes, so callers
     * check for emptiness first.
     */
    private boolean isValidPhone(String phone) {
        boolean check;
        if (Pattern.matches("[a-zA-Z]+", phone)) {
            check = false;

        } else {
            // && binds tighter than ||, so this reads as a length from 5 to 15, or a length of 0.
            check = phone.length() >= 5 && phone.length() <= 15 || phone.length() == 0;
        }

        return check;
    }

    String ringPref;

    /**
     * Tells VolumeBtnService to leave the foreground by sending it the stop action through
     * startService. Any failure, such as the service not being startable, is dropped.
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

        // The old adapter stops listening before the new one starts, so two queries never feed the
        // grid at once.
        if (homeAdapter != null) {
            homeAdapter.stopListening();
        }
        homeAdapter = new VideoAdapter(this, homeOptions);

        gridRecycler.setAdapter(homeAdapter);
        homeAdapter.startListening();
    }

    /**
     * Acts only while locationApiClient is null, so it runs at most once per activity instance. It
     * asks Play services whether the device settings satisfy a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval, and setAlwaysShow makes the system prompt to turn
     * location on appear. Only RESOLUTION_REQUIRED leads to any action: the prompt returns under
     * request code 1000, which onActivityResult checks.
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
                        // The settings either already satisfy the request or cannot be fixed by
                        // the user. Nothing runs, and no message is shown for the case that cannot
                        // be fixed.
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // A failure to launch the prompt is dropped, leaving the location
                                // settings unchanged.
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
     * Binds listRecycler to SubscribedTo, ordered by each child's name, and starts listening. It
     * runs on every onStart, and onStop stops the adapter, so each visible period has one live
     * query.
     */
    public void setupMySubsList(){

        FirebaseRecyclerOptions<STV_MySubs_Model> options = new FirebaseRecyclerOptions.Builder<STV_MySubs_Model>()
                .setQuery(dbRef.orderByChild("name"), STV_MySubs_Model.class)
                .build();

        subsAdapter = new SubscriptionAdapter(this, options);

        listRecycler.setAdapter(subsAdapter);
        subsAdapter.startListening();

        // FirebaseRecyclerAdapter loads data asynchronously, so right after startListening the
        // count is normally still 0. The empty view therefore shows at first, and the observer
        // below hides it when rows arrive.
        if(subsAdapter.getItemCount() == 0) {
            hideLoading();
            noChatLayout.setVisibility(View.VISIBLE);
        }

        // Only insertions are observed. When rows arrive, the empty layout becomes invisible.
        // Removals are not observed, so emptying the list later does not bring the empty layout
        // back.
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

    /**
     * The synchronized early return means the client is built and connected only once, even though
     * onCreate and startLocationTracking both call this method. connect() returns before the
     * connection exists, and onConnected requests location updates once it does.
     */
    protected synchronized void buildApiClient() {
        if (googleApiClient != null) return;
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Asynchronous: the log below runs before the connection completes.
        googleApiClient.connect();
        Log.d("SamRivera", "Connected");


    }


    /**
     * Uploads the image to "EAPP Profile Images/<user id>.jpg", then stores the download URL in
     * prefs under "profileImage" and in the user's record under "image". The work is scheduled on
     * AsyncTask's executor, so the catch below sees only exceptions thrown while scheduling, not
     * those inside the runnable or its callbacks.
     */
    public void uploadProfilePhoto(Uri contentURI){

        try {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    currentUserId = prefs.getString("currentUserID", "");
                    // With no stored user id, the object name is just ".jpg".
                    StorageReference photoRef = FirebaseStorage.getInstance().getReference().child("EAPP Profile Images").child(currentUserId+".jpg");
                    photoRef.putFile(contentURI).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>()
                    {

                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                            // A failed upload ends here without any message. Neither the
                            // preference nor the record changes, so "profileImage" keeps the local
                            // URI that onActivityResult wrote.
                            if (task.isSuccessful()) {

                                photoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri downloadUrl)
                                    {

                                        String imagePath =  downloadUrl.toString();
                                        // The preference is updated before the record write, so
                                        // the local value changes even if the record write then
                                        // fails.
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
                DatabaseReference getDbRef = currentUserId != null && !currentUserId.equals("") ?
                        databaseReference.child("SAPP_Exceptions").child(currentUserId).child("restclass-uploadPhotoDB")
                        :
                        databaseReference.child("SAPP_Exceptions").child("restclass-uploadPhotoDB");
                getDbRef.setValue(e.toString());
            }catch (Exception e1){

            }

        }


    }

    /**
     * Writes "On" or "Off" to EAPPUserDatabase/<user id>/AlertTrack/alertStatus with
     * updateChildren, which leaves the other AlertTrack fields written by startAlert in place.
     * Nothing happens without a stored user id. A null argument throws when it is unboxed.
     */
    public void setAlertStatus(Boolean showAlert){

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
            // AlertTrack holds its own copy of the map once written, so the map is emptied.
            clearMap(updates);
        }
    }

    /**
     * 10 ms pulse used as tap feedback on every button here. API 26 and later need a
     * VibrationEffect, while older versions take the duration directly. Any failure is ignored, so
     * feedback never interrupts the click handler.
     */
    public void vibrateShort(){

        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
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

    /**
     * Requests one-second, high-accuracy updates on googleApiClient when fine location is granted
     * (0 equals PERMISSION_GRANTED). locationApiClient also has this activity as its callback, so
     * this method can run once per client. If that client connects while googleApiClient is still
     * connecting, the request throws and the catch drops it; googleApiClient's own callback then
     * makes the request.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {

            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest,this);
            }catch (Exception e){

            }
        }

    }

    /**
     * 250 ms pulse that signals an input error in the add-contact dialog. It works the same way as
     * vibrateShort.
     */
    public void vibrateLong(){

        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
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

    /**
     * Counts how many of five feature flags equal "true" and shows the matching numbered badge. A
     * count of 0 shows the plain icon. With "trackerStatus" and "hooteractive" true and the rest
     * false or missing, the count is 2 and unreadnoti2 is shown.
     */
    public void updateStatusIcon(){

        // The flags are stored as text. Only the exact value "true" counts as on; a missing key
        // defaults to "false".
        String safetytimer = prefs.getString("safetytimer", "false");
        String accidentstatus = prefs.getString("accidentStatus", "false");
        String trackerstatus = prefs.getString("trackerStatus", "false");
        String fakecallactive = prefs.getString("fakecallactive", "false");
        String hooteractive = prefs.getString("hooteractive", "false");

        int countTrue = safetytimer.equals("true") ? 1 + 0 : 0 + 0;
        countTrue = accidentstatus.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = trackerstatus.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = fakecallactive.equals("true") ? countTrue + 1 : countTrue + 0;
        countTrue = hooteractive.equals("true") ? countTrue + 1 : countTrue + 0;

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

    /**
     * Stops the volume-button service only when all five flags read exactly "false", with missing
     * keys counting as "false". A flag holding any other text, such as an empty string, keeps the
     * service running, whereas updateStatusIcon would count that same flag as off.
     */
    public void stopIfAllInactive(){

        String safetytimer = prefs.getString("safetytimer", "false");
        String accidentstatus = prefs.getString("accidentStatus", "false");
        String trackerstatus = prefs.getString("trackerStatus", "false");
        String fakecallactive = prefs.getString("fakecallactive", "false");
        String hooteractive = prefs.getString("hooteractive", "false");

        if(safetytimer.equals("false") && accidentstatus.equals("false") && trackerstatus.equals("false") &&
                fakecallactive.equals("false") && hooteractive.equals("false")){
            stopVolumeService();
        }

    }

    /**
     * Reconciles the six slots with the partner nodes in the user's record. loadPartners first
     * starts the duplicate check. A single read then copies each partner's randomid into
     * "randomID<n>". For a partner marked "removedcontact", it deletes the node, clears the slot's
     * number, name and image, and drops the number from the stored contact list. A dialog names
     * the removed partners, and closing it prompts for a contact if no slot is left.
     */
    public void checkIfContactIsRemoved(){

        loadPartners();

        Log.i("CICIR_0","checkIfContactIsRemoved");
        pendingText2 = "";
        contactRemovedFlag = "";

        // Numbers and names are captured before the read starts. The callback clears the
        // preferences but still needs the old number to find the matching stored entry and the old
        // name for the dialog.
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

        // A single-value read, so changes made after it are seen only on the next call.
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild("partner1") ) {

                    // Every partner node must have a randomid child. For a missing child,
                    // getValue() returns null and toString() throws inside the callback, which
                    // skips the remaining slots and the dialog.
                    String randomID = dataSnapshot.child("partner1").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID1",randomID).commit();
                    Log.i("CICIR_01","checkIfContactIsRemoved hasChild partner1");
                    if(dataSnapshot.child("partner1").hasChild("removedcontact")){
                        Log.i("CICIR_01","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        // pendingText2 collects the name of each removed slot, slots 2 to 6
                        // adding ", " after an earlier name (a leading space when first). After
                        // the loop it holds the names of all removed partners.
                        pendingText2 = autoSaveName1;
                        // The node delete and the preference clears do not wait for each other.
                        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                                .child(currentUserId)
                                .child("partner1").removeValue();
                        // Slot 1's number lives under "autoSave", not "autoSave1".
                        prefs.edit().putString("autoSave","").commit();
                        prefs.edit().putString("autoImage1","").commit();
                        prefs.edit().putString("autoName1","").commit();
                        // Removing inside a forward loop steps i back by one, so the entry that
                        // shifts into position i is also examined. The shortened list is saved
                        // after each removal. Entries match on the text after the first comma,
                        // compared exactly with the slot's former number.
                        for (int i = 0; i < emergencyContacts.size(); i++) {

                            String tempdata = emergencyContacts.get(i);
                            String getname = tempdata.substring(0, tempdata.indexOf(","));
                            String getnumber = tempdata.substring(tempdata.indexOf(",") + 1, tempdata.length());

                            if(getnumber.equals(savedContact1)){

                                emergencyContacts.remove(i);
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                // Slot 2 repeats slot 1's handling with "randomID2", "autoSave1", "autoImage2",
                // "autoName2" and the partner2 node.
                if (dataSnapshot.hasChild("partner2") ) {

                    String randomID = dataSnapshot.child("partner2").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID2",randomID).commit();
                    Log.i("CICIR_02","checkIfContactIsRemoved hasChild partner2");
                    if(dataSnapshot.child("partner2").hasChild("removedcontact")){
                        Log.i("CICIR_02","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        // With slot 1 kept and slots 2 and 4 removed under the names "Dad" and
                        // "Coach", the text becomes " Dad, Coach".
                        pendingText2 += (pendingText2.equals("") ? " " : ", ") + autoSaveName2;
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
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                // Slot 3: "randomID3", "autoSave2", "autoImage3", "autoName3" and the partner3
                // node.
                if (dataSnapshot.hasChild("partner3") ) {

                    String randomID = dataSnapshot.child("partner3").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID3",randomID).commit();
                    Log.i("CICIR_03","checkIfContactIsRemoved hasChild partner3");
                    if(dataSnapshot.child("partner3").hasChild("removedcontact")){
                        Log.i("CICIR_03","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 += (pendingText2.equals("") ? " " : ", ") + autoSaveName3;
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
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                // Slot 4: "randomID4", "autoSave3", "autoImage4", "autoName4" and the partner4
                // node.
                if (dataSnapshot.hasChild("partner4") ) {

                    String randomID = dataSnapshot.child("partner4").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID4",randomID).commit();
                    Log.i("CICIR_04","checkIfContactIsRemoved hasChild partner4");
                    if(dataSnapshot.child("partner4").hasChild("removedcontact")){
                        Log.i("CICIR_04","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 += (pendingText2.equals("") ? " " : ", ") + autoSaveName4;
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
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                // Slot 5: "randomID5", "autoSave4", "autoImage5", "autoName5" and the partner5
                // node.
                if (dataSnapshot.hasChild("partner5") ) {

                    String randomID = dataSnapshot.child("partner5").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID5",randomID).commit();
                    Log.i("CICIR_05","checkIfContactIsRemoved hasChild partner5");
                    if(dataSnapshot.child("partner5").hasChild("removedcontact")){
                        Log.i("CICIR_05","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 += (pendingText2.equals("") ? " " : ", ") + autoSaveName5;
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
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                // Slot 6: "randomID6", "autoSave5", "autoImage6", "autoName6" and the partner6
                // node.
                if (dataSnapshot.hasChild("partner6") ) {

                    String randomID = dataSnapshot.child("partner6").child("randomid").getValue().toString();
                    prefs.edit().putString("randomID6",randomID).commit();
                    Log.i("CICIR_06","checkIfContactIsRemoved hasChild partner6");
                    if(dataSnapshot.child("partner6").hasChild("removedcontact")){
                        Log.i("CICIR_06","checkIfContactIsRemoved partner1 removedcontact");
                        contactRemovedFlag = "true";
                        pendingText2 += (pendingText2.equals("") ? " " : ", ") + autoSaveName6;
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
                                i--;
                                ContactStorage cs = new ContactStorage(STV_MySubs_Activity.this);
                                cs.putStringList("myEmergencyContacts", emergencyContacts);
                            }
                        }
                    }
                }

                Log.i("CICIR_00","checkIfContactIsRemoved hasRemovedContact: "+contactRemovedFlag);

                // The flag was reset at the start of this call, so a result from an earlier run
                // does not carry over.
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

                    // The layout's action button is hidden, leaving a dialog that only informs.
                    allowBtn.setVisibility(View.GONE);

                    dialogTitle.setText("Emergency Contact Removed");
                    // For the example above, the body reads " Dad, Coach have removed you as
                    // emergency contact".
                    bodyTxt.setText(pendingText2+" have removed you as emergency contact");

                    // Waiting for dismissal keeps the add-contact prompt from opening over this
                    // dialog. The prompt appears only if every slot is now empty.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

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

    /**
     * Brings the SOS service and panel in line with the stored flag. Exactly "true" sends
     * "sosstartfg" and paints the active state. Any other value sends "sosstopfg" and paints the
     * idle state. setupViews calls this on every create, so the screen reflects an alert started
     * earlier.
     */
    public void toggleEmergencyService(){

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

    /**
     * Called both on the UI thread and inside the background runnables of sendInviteMessages and
     * startAlert. It only reads connectivity state.
     */
    public boolean isNetworkConnected(){

        boolean networkState = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi count as connected, with mobile checked first; a type without
            // info is not connected. Any exception here is swallowed and reported as no network.
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){

                networkState = true;
            }
        }catch (Exception e){

        }

        return networkState;
    }



    /**
     * requestCode is used only for the permission request, and resultCode is the code the picker's
     * result returns under. So chooseNextContactSlot's pair (203, 3) asks for permission under 203
     * and picks under 3. Above API 22 the picker opens only once READ_CONTACTS is granted. Older
     * versions grant permissions at install, so the picker opens directly. The picker lists
     * phone-number rows only.
     */
    public void pickContact(int requestCode,int resultCode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasContactsPermission()) {

                requestContactPermissions(requestCode);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent,resultCode);
                } catch (NullPointerException npe) {
                }

            }

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent,resultCode);
            } catch (NullPointerException npe) {
            }

        }

    }

    /**
     * Empties a map after its contents have been handed to the database. setAlertStatus and
     * startAlert use it.
     */
    public void clearMap(HashMap<String, Object> map) {
        map.clear();
    }

    // Looks through the other partner slots for one that already holds the same number.
    public void findPartnerSlot(String number, int id) {

        // Reads the user's record once. The checked slot (id) is removed when another slot's
        // partner has both uid and number, a non-empty uid, and the same number. The checked slot
        // is the one removed, not the matching one: if a number sits in slot 2 and also in
        // accepted partner5, slot 2 is cleared. Each match calls removePartner once.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                String DBNumber;
                String DBUid;

                // Skipping the slot's own index keeps a partner from matching itself. Only a
                // non-empty uid counts, and saveContactEntry writes an empty uid unless ECSetup
                // was "true".
                if (id!=1) {
                    if (dataSnapshot.hasChild("partner1")) {
                        if (dataSnapshot.child("partner1").hasChild("uid") && dataSnapshot.child("partner1").hasChild("number")) {
                            DBUid = dataSnapshot.child("partner1").child("uid").getValue().toString();
                            DBNumber = dataSnapshot.child("partner1").child("number").getValue().toString();

                            if (!DBUid.equals("")) {
                                if (DBNumber.equals(number)) {
                                    removePartner(number, id);
                                }
                            }
                        }
                    }
                }

                // The same test repeats for each of the other five partner nodes.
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
     * Creates a placeholder account under EAPPUserDatabase/<randomMsgID> with the contact's name
     * and the status "SAFE". Once that write succeeds, it adds a userState child stamped with the
     * current time in several formats and the state "offline". With no stored user id, the sign-in
     * screen is started after the writes are issued. The work runs on AsyncTask's executor, and
     * exceptions inside it are swallowed.
     */
    public void createDummyAccount(final String name, final String randomMsgID) {

        try {
            AsyncTask.execute(new Runnable() {

                public void run() {

                    try {

                        final Calendar c = Calendar.getInstance();


                        // Each SimpleDateFormat uses the default locale and time zone. The five
                        // strings give 12-hour time with AM/PM, the day and month name, a full
                        // stamp with the era, a numeric month/day/year date and 24-hour time.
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


                        // The account record holds uid, name and status only.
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
                        // The userState write is chained on success, so it never lands on a node
                        // whose first write failed. A failure's message is read into a local
                        // variable and goes nowhere else.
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



                        // TextUtils.isEmpty already covers null and empty. The sign-in screen is
                        // started from this background thread.
                        if (TextUtils.isEmpty(currentUserId) || currentUserId.equals("") || currentUserId.equals(null)) {

                            Intent signinIntent = new Intent(STV_MySubs_Activity.this, SignInActivity.class);

                            startActivity(signinIntent);


                        }

                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex2) {
            // Only a failure to schedule the runnable reaches here. Its text is saved under
            // SAPP_Exceptions, inside the user's node when an id is stored and at the top level
            // otherwise.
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
     * Writes the partner's details under EAPPUserDatabase/<user id>/<slotNumber>, where slotNumber
     * is a node name such as "partner3". With ECSetup "true", the uid comes from ECSetupUID and
     * both flags are reset first; otherwise the uid is empty. Either way, checkIfContactIsRemoved
     * runs once the write completes, whether or not it succeeded, and copies randomid back into
     * prefs. Nothing happens without a stored user id.
     */
    public void saveContactEntry(final String slotNumber, final String contactNumber, final String randomMsgID, final String contactName) {

        try {
            currentUserId = prefs.getString("currentUserID","");
            if (currentUserId != null && !currentUserId.equals("")) {

                AsyncTask.execute(new Runnable() {

                    public void run() {


                        String ecSetup = prefs.getString("ECSetup","false");
                        String ecSetUpUID = prefs.getString("ECSetupUID","");

                        if (ecSetup.equals("true")) {

                            // The flags are cleared before the write, so a second call made during
                            // this one takes the empty-uid path.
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


                                        // Runs without checking task.isSuccessful(), so a failed
                                        // write still triggers the reconciliation read.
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

    // Load default emergency service numbers and dialling code from a locally stored table,
    // keyed by country name or two-letter country code
    public void loadCountryNumbers(String country2Load) {

        // Matching is exact and case-sensitive. onLocationChanged passes either the geocoder's
        // country name, which follows the device locale, or an upper-cased network ISO code. "DE"
        // and "Germany" both reach the German case, while a localized name such as "Deutschland"
        // falls to default. A null argument makes the switch throw NullPointerException.
        Log.i("CountryServices", country2Load);

        switch (country2Load) {

            // Each case lists the English name and then the two-letter code, so either spelling
            // sets the same values. emergencyName ends up under "defPolice", alertMessage under
            // "defAmbu" and fireNumber under "defFire". The dialling code is committed inside each
            // case, and the three numbers are committed after the switch.
            case "Andorra":
            case "AD":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+376").commit();
                break;

            case "United Arab Emirates":
            case "AE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+971").commit();
                break;

            case "Afghanistan":
            case "AF":
                emergencyName = "tel:119";
                alertMessage = "tel:112";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+93").commit();
                break;

            case "Antigua and Barbuda":
            case "AG":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                // Many cases share "+1", so "cCode" alone cannot tell these places apart.
                // "currentCountry", written by onLocationChanged, holds the name or code that
                // chose them.
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Anguilla":
            case "AI":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Albania":
            case "AL":
                emergencyName = "tel:129";
                alertMessage = "tel:127";
                fireNumber = "tel:128";
                prefs.edit().putString("cCode", "+355").commit();
                break;

            case "Armenia":
            case "AM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+374").commit();
                break;

            case "Netherlands Antilles":
            case "AN":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+599").commit();
                break;

            case "Angola":
            case "AO":
                emergencyName = "tel:69";
                alertMessage = "tel:69";
                fireNumber = "tel:69";
                prefs.edit().putString("cCode", "+244").commit();
                break;

            case "Antarctica":
            case "AQ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+672").commit();
                break;

            case "Argentina":
            case "AR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+54").commit();
                break;

            case "American Samoa":
            case "AS":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Austria":
            case "AT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+43").commit();
                break;

            // Example: "Australia" or "AU" sets all three numbers to "tel:000" and "cCode" to
            // "+61". The Cocos Islands and Christmas Island cases store the same values.
            case "Australia":
            case "AU":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Aruba":
            case "AW":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+297").commit();
                break;

            case "Azerbaijan":
            case "AZ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+994").commit();
                break;

            case "Bosnia and Herzegovina":
            case "BA":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+387").commit();
                break;

            case "Barbados":
            case "BB":
                emergencyName = "tel:211";
                alertMessage = "tel:511";
                fireNumber = "tel:311";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Bangladesh":
            case "BD":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+880").commit();
                break;

            case "Belgium":
            case "BE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+32").commit();
                break;

            case "Burkina Faso":
            case "BF":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+226").commit();
                break;

            case "Bulgaria":
            case "BG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+359").commit();
                break;

            case "Bahrain":
            case "BH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+973").commit();
                break;

            case "Burundi":
            case "BI":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+257").commit();
                break;

            case "Benin":
            case "BJ":
                emergencyName = "tel:117";
                alertMessage = "tel:112";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+229").commit();
                break;

            case "Saint Barthelemy":
            case "BL":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+590").commit();
                break;

            case "Bermuda":
            case "BM":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Brunei":
            case "BN":
                emergencyName = "tel:993";
                alertMessage = "tel:991";
                fireNumber = "tel:995";
                prefs.edit().putString("cCode", "+673").commit();
                break;

            case "Bolivia":
            case "BO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+591").commit();
                break;

            case "Brazil":
            case "BR":
                emergencyName = "tel:190";
                alertMessage = "tel:192";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+55").commit();
                break;

            case "Bahamas":
            case "BS":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Bhutan":
            case "BT":
                emergencyName = "tel:113";
                alertMessage = "tel:112";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+975").commit();
                break;

            case "Botswana":
            case "BW":
                emergencyName = "tel:999";
                alertMessage = "tel:911";
                fireNumber = "tel:998";
                prefs.edit().putString("cCode", "+267").commit();
                break;

            case "Belarus":
            case "BY":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+375").commit();
                break;

            case "Belize":
            case "BZ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+501").commit();
                break;

            case "Canada":
            case "CA":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Cocos Islands":
            case "CC":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Democratic Republic of the Congo":
            case "CD":
                emergencyName = "tel:112";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+243").commit();
                break;

            case "Central African Republic":
            case "CF":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:1220";
                prefs.edit().putString("cCode", "+236").commit();
                break;

            case "Republic of the Congo":
            case "CG":
                emergencyName = "tel:112";
                alertMessage = "tel:118";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+242").commit();
                break;

            case "Switzerland":
            case "CH":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+41").commit();
                break;

            case "Ivory Coast":
            case "CI":
                emergencyName = "tel:170";
                alertMessage = "tel:180";
                fireNumber = "tel:185";
                prefs.edit().putString("cCode", "+225").commit();
                break;

            case "Cook Islands":
            case "CK":
                emergencyName = "tel:999";
                alertMessage = "tel:998";
                fireNumber = "tel:996";
                prefs.edit().putString("cCode", "+682").commit();
                break;

            case "Chile":
            case "CL":
                emergencyName = "tel:133";
                alertMessage = "tel:131";
                fireNumber = "tel:132";
                prefs.edit().putString("cCode", "+56").commit();
                break;

            case "Cameroon":
            case "CM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+237").commit();
                break;

            case "China":
            case "CN":
                emergencyName = "tel:110";
                alertMessage = "tel:120";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+86").commit();
                break;

            case "Colombia":
            case "CO":
                emergencyName = "tel:123";
                alertMessage = "tel:123";
                fireNumber = "tel:123";
                prefs.edit().putString("cCode", "+57").commit();
                break;

            case "Costa Rica":
            case "CR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+506").commit();
                break;

            case "Cuba":
            case "CU":
                emergencyName = "tel:106";
                alertMessage = "tel:104";
                fireNumber = "tel:105";
                prefs.edit().putString("cCode", "+53").commit();
                break;

            case "Cape Verde":
            case "CV":
                emergencyName = "tel:132";
                alertMessage = "tel:131";
                fireNumber = "tel:130";
                prefs.edit().putString("cCode", "+238").commit();
                break;

            case "Curacao":
            case "CW":
                emergencyName = "tel:911";
                alertMessage = "tel:912";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+599").commit();
                break;

            case "Christmas Island":
            case "CX":
                emergencyName = "tel:000";
                alertMessage = "tel:000";
                fireNumber = "tel:000";
                prefs.edit().putString("cCode", "+61").commit();
                break;

            case "Cyprus":
            case "CY":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+357").commit();
                break;

            case "Czech Republic":
            case "CZ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+420").commit();
                break;

            // "Germany" or "DE" stores "tel:112" for all three services and "+49".
            case "Germany":
            case "DE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+49").commit();
                break;

            case "Djibouti":
            case "DJ":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:19";
                prefs.edit().putString("cCode", "+253").commit();
                break;

            case "Denmark":
            case "DK":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+45").commit();
                break;

            case "Dominica":
            case "DM":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Dominican Republic":
            case "DO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Algeria":
            case "DZ":
                emergencyName = "tel:18";
                alertMessage = "tel:14";
                fireNumber = "tel:14";
                prefs.edit().putString("cCode", "+213").commit();
                break;

            case "Ecuador":
            case "EC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+593").commit();
                break;

            case "Estonia":
            case "EE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+372").commit();
                break;

            case "Egypt":
            case "EG":
                emergencyName = "tel:122";
                alertMessage = "tel:123";
                fireNumber = "tel:180";
                prefs.edit().putString("cCode", "+20").commit();
                break;

            // Western Sahara and Morocco both store "+212" but different service numbers.
            case "Western Sahara":
            case "EH":
                emergencyName = "tel:150";
                alertMessage = "tel:150";
                fireNumber = "tel:150";
                prefs.edit().putString("cCode", "+212").commit();
                break;

            case "Eritrea":
            case "ER":
                emergencyName = "tel:113";
                alertMessage = "tel:116";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+291").commit();
                break;

            case "Spain":
            case "ES":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+34").commit();
                break;

            case "Ethiopia":
            case "ET":
                emergencyName = "tel:991";
                alertMessage = "tel:907";
                fireNumber = "tel:939";
                prefs.edit().putString("cCode", "+251").commit();
                break;

            case "Finland":
            case "FI":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+358").commit();
                break;

            case "Fiji":
            case "FJ":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+679").commit();
                break;

            case "Falkland Islands":
            case "FK":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+500").commit();
                break;

            case "Micronesia":
            case "FM":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+691").commit();
                break;

            case "Faroe Islands":
            case "FO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+298").commit();
                break;

            case "France":
            case "FR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+33").commit();
                break;

            case "Gabon":
            case "GA":
                emergencyName = "tel:1730";
                alertMessage = "tel:300";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+241").commit();
                break;

            // The United Kingdom, Guernsey, the Isle of Man and Jersey all store "+44" and
            // "tel:112" for every service.
            case "United Kingdom":
            case "GB":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Grenada":
            case "GD":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Georgia":
            case "GE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+995").commit();
                break;

            case "Guernsey":
            case "GG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Ghana":
            case "GH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+233").commit();
                break;

            case "Gibraltar":
            case "GI":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+350").commit();
                break;

            case "Greenland":
            case "GL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+299").commit();
                break;

            case "Gambia":
            case "GM":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:116";
                prefs.edit().putString("cCode", "+220").commit();
                break;

            case "Guinea":
            case "GN":
                emergencyName = "tel:117";
                // Some values contain dashes, such as this one and the Comoros and Chad numbers.
                // They are stored exactly as written.
                alertMessage = "tel:442-020";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+224").commit();
                break;

            case "Equatorial Guinea":
            case "GQ":
                emergencyName = "tel:114";
                alertMessage = "tel:112";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+240").commit();
                break;

            case "Greece":
            case "GR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+30").commit();
                break;

            case "Guatemala":
            case "GT":
                emergencyName = "tel:110";
                alertMessage = "tel:128";
                fireNumber = "tel:122";
                prefs.edit().putString("cCode", "+502").commit();
                break;

            case "Guam":
            case "GU":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Guinea-Bissau":
            case "GW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+245").commit();
                break;

            case "Guyana":
            case "GY":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+592").commit();
                break;

            case "Hong Kong":
            case "HK":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+852").commit();
                break;

            case "Honduras":
            case "HN":
                emergencyName = "tel:911";
                alertMessage = "tel:195";
                fireNumber = "tel:198";
                prefs.edit().putString("cCode", "+504").commit();
                break;

            case "Croatia":
            case "HR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+385").commit();
                break;

            case "Haiti":
            case "HT":
                emergencyName = "tel:114";
                alertMessage = "tel:116";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+509").commit();
                break;

            case "Hungary":
            case "HU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+36").commit();
                break;

            case "Indonesia":
            case "ID":
                emergencyName = "tel:110";
                alertMessage = "tel:113";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+62").commit();
                break;

            case "Ireland":
            case "IE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+353").commit();
                break;

            case "Israel":
            case "IL":
                emergencyName = "tel:100";
                alertMessage = "tel:101";
                fireNumber = "tel:102";
                prefs.edit().putString("cCode", "+972").commit();
                break;

            case "Isle of Man":
            case "IM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            // Three distinct numbers, in the order police, ambulance, fire: India stores
            // "tel:100", "tel:102" and "tel:101".
            case "India":
            case "IN":
                emergencyName = "tel:100";
                alertMessage = "tel:102";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+91").commit();
                break;

            case "British Indian Ocean Territory":
            case "IO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+246").commit();
                break;

            case "Iraq":
            case "IQ":
                emergencyName = "tel:104";
                alertMessage = "tel:122";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+964").commit();
                break;

            case "Iran":
            case "IR":
                emergencyName = "tel:110";
                alertMessage = "tel:125";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+98").commit();
                break;

            case "Iceland":
            case "IS":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+354").commit();
                break;

            case "Italy":
            case "IT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+39").commit();
                break;

            case "Jersey":
            case "JE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+44").commit();
                break;

            case "Jamaica":
            case "JM":
                emergencyName = "tel:119";
                alertMessage = "tel:110";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Jordan":
            case "JO":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+962").commit();
                break;

            case "Japan":
            case "JP":
                emergencyName = "tel:110";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+81").commit();
                break;

            case "Kenya":
            case "KE":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+254").commit();
                break;

            case "Kyrgyzstan":
            case "KG":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+996").commit();
                break;

            case "Cambodia":
            case "KH":
                emergencyName = "tel:117";
                alertMessage = "tel:119";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+855").commit();
                break;

            case "Kiribati":
            case "KI":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+686").commit();
                break;

            case "Comoros":
            case "KM":
                emergencyName = "tel:17";
                alertMessage = "tel:773-26-04";
                fireNumber = "tel:772-03-73";
                prefs.edit().putString("cCode", "+269").commit();
                break;

            case "Saint Kitts and Nevis":
            case "KN":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "North Korea":
            case "KP":
                emergencyName = "tel:119";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+850").commit();
                break;

            case "South Korea":
            case "KR":
                emergencyName = "tel:119";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+82").commit();
                break;

            case "Kuwait":
            case "KW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+965").commit();
                break;

            case "Cayman Islands":
            case "KY":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Kazakhstan":
            case "KZ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+7").commit();
                break;

            case "Laos":
            case "LA":
                emergencyName = "tel:191";
                alertMessage = "tel:195";
                fireNumber = "tel:190";
                prefs.edit().putString("cCode", "+856").commit();
                break;

            case "Lebanon":
            case "LB":
                emergencyName = "tel:160";
                alertMessage = "tel:140";
                fireNumber = "tel:175";
                prefs.edit().putString("cCode", "+961").commit();
                break;

            case "Saint Lucia":
            case "LC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Liechtenstein":
            case "LI":
                emergencyName = "tel:117";
                alertMessage = "tel:144";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+423").commit();
                break;

            case "Sri Lanka":
            case "LK":
                emergencyName = "tel:119";
                alertMessage = "tel:110";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+94").commit();
                break;

            case "Liberia":
            case "LR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+231").commit();
                break;

            case "Lesotho":
            case "LS":
                emergencyName = "tel:123";
                alertMessage = "tel:122";
                fireNumber = "tel:121";
                prefs.edit().putString("cCode", "+266").commit();
                break;

            case "Lithuania":
            case "LT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+370").commit();
                break;

            case "Luxembourg":
            case "LU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+352").commit();
                break;

            case "Latvia":
            case "LV":
                emergencyName = "tel:110";
                alertMessage = "tel:113";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+371").commit();
                break;

            case "Libya":
            case "LY":
                emergencyName = "tel:1515";
                alertMessage = "tel:193";
                fireNumber = "tel:1515";
                prefs.edit().putString("cCode", "+218").commit();
                break;

            case "Morocco":
            case "MA":
                emergencyName = "tel:19";
                alertMessage = "tel:15";
                fireNumber = "tel:15";
                prefs.edit().putString("cCode", "+212").commit();
                break;

            case "Monaco":
            case "MC":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+377").commit();
                break;

            case "Moldova":
            case "MD":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+373").commit();
                break;

            case "Montenegro":
            case "ME":
                emergencyName = "tel:122";
                alertMessage = "tel:124";
                fireNumber = "tel:123";
                prefs.edit().putString("cCode", "+382").commit();
                break;

            case "Saint Martin":
            case "MF":
                emergencyName = "tel:17";
                alertMessage = "tel:17";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+590").commit();
                break;

            case "Madagascar":
            case "MG":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:124";
                prefs.edit().putString("cCode", "+261").commit();
                break;

            case "Marshall Islands":
            case "MH":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+692").commit();
                break;

            case "Macedonia":
            case "MK":
                emergencyName = "tel:192";
                alertMessage = "tel:194";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+389").commit();
                break;

            case "Mali":
            case "ML":
                emergencyName = "tel:17";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+223").commit();
                break;

            case "Myanmar":
            case "MM":
                emergencyName = "tel:199";
                alertMessage = "tel:192";
                fireNumber = "tel:191";
                prefs.edit().putString("cCode", "+95").commit();
                break;

            case "Mongolia":
            case "MN":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+976").commit();
                break;

            case "Macau":
            case "MO":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+853").commit();
                break;

            case "Northern Mariana Islands":
            case "MP":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Mauritania":
            case "MR":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+222").commit();
                break;

            case "Montserrat":
            case "MS":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Malta":
            case "MT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+356").commit();
                break;

            case "Mauritius":
            case "MU":
                emergencyName = "tel:112";
                alertMessage = "tel:115";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+230").commit();
                break;

            case "Maldives":
            case "MV":
                emergencyName = "tel:119";
                alertMessage = "tel:102";
                fireNumber = "tel:118";
                prefs.edit().putString("cCode", "+960").commit();
                break;

            case "Malawi":
            case "MW":
                emergencyName = "tel:990";
                alertMessage = "tel:999";
                fireNumber = "tel:998";
                prefs.edit().putString("cCode", "+265").commit();
                break;

            case "Mexico":
            case "MX":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+52").commit();
                break;

            case "Malaysia":
            case "MY":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+60").commit();
                break;

            case "Mozambique":
            case "MZ":
                emergencyName = "tel:119";
                alertMessage = "tel:198";
                fireNumber = "tel:117";
                prefs.edit().putString("cCode", "+258").commit();
                break;

            // Namibia and South Africa store numbers that contain a space, such as "tel:10 111".
            // The space is kept in the stored preference.
            case "Namibia":
            case "NA":
                emergencyName = "tel:10 111";
                alertMessage = "tel:10 111";
                fireNumber = "tel:10 111";
                prefs.edit().putString("cCode", "+264").commit();
                break;

            case "New Caledonia":
            case "NC":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+687").commit();
                break;

            case "Niger":
            case "NE":
                emergencyName = "tel:17";
                alertMessage = "tel:18";
                fireNumber = "tel:15";
                prefs.edit().putString("cCode", "+227").commit();
                break;

            case "Nigeria":
            case "NG":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+234").commit();
                break;

            case "Nicaragua":
            case "NI":
                emergencyName = "tel:118";
                alertMessage = "tel:128";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+505").commit();
                break;

            case "Netherlands":
            case "NL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+31").commit();
                break;

            // Norway gives each service its own number: police 112, ambulance 113, fire 110.
            case "Norway":
            case "NO":
                emergencyName = "tel:112";
                alertMessage = "tel:113";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+47").commit();
                break;

            case "Nepal":
            case "NP":
                emergencyName = "tel:100";
                alertMessage = "tel:102";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+977").commit();
                break;

            case "Nauru":
            case "NR":
                emergencyName = "tel:110";
                alertMessage = "tel:111";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+674").commit();
                break;

            case "Niue":
            case "NU":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+683").commit();
                break;

            case "New Zealand":
            case "NZ":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+64").commit();
                break;

            case "Oman":
            case "OM":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+968").commit();
                break;

            case "Panama":
            case "PA":
                emergencyName = "tel:104";
                alertMessage = "tel:911";
                fireNumber = "tel:103";
                prefs.edit().putString("cCode", "+507").commit();
                break;

            case "Peru":
            case "PE":
                emergencyName = "tel:105";
                alertMessage = "tel:106";
                fireNumber = "tel:116";
                prefs.edit().putString("cCode", "+51").commit();
                break;

            case "French Polynesia":
            case "PF":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+689").commit();
                break;

            case "Papua New Guinea":
            case "PG":
                emergencyName = "tel:112";
                alertMessage = "tel:111";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+675").commit();
                break;

            case "Philippines":
            case "PH":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+63").commit();
                break;

            case "Pakistan":
            case "PK":
                emergencyName = "tel:15";
                alertMessage = "tel:1122";
                fireNumber = "tel:16";
                prefs.edit().putString("cCode", "+92").commit();
                break;

            // Poland maps 997, 999 and 998 to police, ambulance and fire. Its 999 lands only under
            // ambulance, while default puts 999 in all three.
            case "Poland":
            case "PL":
                emergencyName = "tel:997";
                alertMessage = "tel:999";
                fireNumber = "tel:998";
                prefs.edit().putString("cCode", "+48").commit();
                break;

            case "Saint Pierre and Miquelon":
            case "PM":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+508").commit();
                break;

            case "Pitcairn":
            case "PN":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+64").commit();
                break;

            case "Puerto Rico":
            case "PR":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Palestine":
            case "PS":
                emergencyName = "tel:100";
                alertMessage = "tel:101";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+970").commit();
                break;

            case "Portugal":
            case "PT":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+351").commit();
                break;

            case "Palau":
            case "PW":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+680").commit();
                break;

            case "Paraguay":
            case "PY":
                emergencyName = "tel:912";
                alertMessage = "tel:141";
                fireNumber = "tel:132";
                prefs.edit().putString("cCode", "+595").commit();
                break;

            case "Qatar":
            case "QA":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+974").commit();
                break;

            case "Reunion":
            case "RE":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+262").commit();
                break;

            case "Romania":
            case "RO":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+40").commit();
                break;

            case "Serbia":
            case "RS":
                emergencyName = "tel:192";
                alertMessage = "tel:194";
                fireNumber = "tel:193";
                prefs.edit().putString("cCode", "+381").commit();
                break;

            case "Russia":
            case "RU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                // Russia and Kazakhstan both store "+7", and both use "tel:112" for every service.
                prefs.edit().putString("cCode", "+7").commit();
                break;

            case "Rwanda":
            case "RW":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:912";
                prefs.edit().putString("cCode", "+250").commit();
                break;

            case "Saudi Arabia":
            case "SA":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+966").commit();
                break;

            case "Solomon Islands":
            case "SB":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+677").commit();
                break;

            case "Seychelles":
            case "SC":
                emergencyName = "tel:133";
                alertMessage = "tel:151";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+248").commit();
                break;

            case "Sudan":
            case "SD":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+249").commit();
                break;

            case "Sweden":
            case "SE":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+46").commit();
                break;

            case "Singapore":
            case "SG":
                emergencyName = "tel:999";
                alertMessage = "tel:995";
                fireNumber = "tel:995";
                prefs.edit().putString("cCode", "+65").commit();
                break;

            case "Saint Helena":
            case "SH":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+290").commit();
                break;

            case "Slovenia":
            case "SI":
                emergencyName = "tel:113";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+386").commit();
                break;

            case "Svalbard and Jan Mayen":
            case "SJ":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+47").commit();
                break;

            case "Slovakia":
            case "SK":
                emergencyName = "tel:158";
                alertMessage = "tel:155";
                fireNumber = "tel:150";
                prefs.edit().putString("cCode", "+421").commit();
                break;

            case "Sierra Leone":
            case "SL":
                emergencyName = "tel:019";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+232").commit();
                break;

            case "San Marino":
            case "SM":
                emergencyName = "tel:113";
                alertMessage = "tel:118";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+378").commit();
                break;

            case "Senegal":
            case "SN":
                emergencyName = "tel:17";
                alertMessage = "tel:1515";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+221").commit();
                break;

            case "Somalia":
            case "SO":
                emergencyName = "tel:888";
                alertMessage = "tel:555";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+252").commit();
                break;

            case "Suriname":
            case "SR":
                emergencyName = "tel:115";
                alertMessage = "tel:113";
                fireNumber = "tel:110";
                prefs.edit().putString("cCode", "+597").commit();
                break;

            case "South Sudan":
            case "SS":
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+211").commit();
                break;

            case "Sao Tome and Principe":
            case "ST":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+239").commit();
                break;

            case "El Salvador":
            case "SV":
                emergencyName = "tel:911";
                alertMessage = "tel:132";
                fireNumber = "tel:913";
                prefs.edit().putString("cCode", "+503").commit();
                break;

            case "Sint Maarten":
            case "SX":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Syria":
            case "SY":
                emergencyName = "tel:112";
                alertMessage = "tel:110";
                fireNumber = "tel:113";
                prefs.edit().putString("cCode", "+963").commit();
                break;

            case "Swaziland":
            case "SZ":
                emergencyName = "tel:999";
                alertMessage = "tel:933";
                fireNumber = "tel:977";
                prefs.edit().putString("cCode", "+268").commit();
                break;

            case "Turks and Caicos Islands":
            case "TC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Chad":
            case "TD":
                emergencyName = "tel:17";
                alertMessage = "tel:2251-1237";
                fireNumber = "tel:2251-4242";
                prefs.edit().putString("cCode", "+235").commit();
                break;

            case "Togo":
            case "TG":
                emergencyName = "tel:117";
                alertMessage = "tel:118";
                fireNumber = "tel:8200";
                prefs.edit().putString("cCode", "+228").commit();
                break;

            case "Thailand":
            case "TH":
                emergencyName = "tel:911";
                alertMessage = "tel:199";
                fireNumber = "tel:1669";
                prefs.edit().putString("cCode", "+66").commit();
                break;

            case "Tajikistan":
            case "TJ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+992").commit();
                break;

            case "Tokelau":
            case "TK":
                emergencyName = "tel:111";
                alertMessage = "tel:111";
                fireNumber = "tel:111";
                prefs.edit().putString("cCode", "+690").commit();
                break;

            case "East Timor":
            case "TL":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+670").commit();
                break;

            case "Turkmenistan":
            case "TM":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+993").commit();
                break;

            case "Tunisia":
            case "TN":
                emergencyName = "tel:197";
                alertMessage = "tel:190";
                fireNumber = "tel:198";
                prefs.edit().putString("cCode", "+216").commit();
                break;

            case "Tonga":
            case "TO":
                emergencyName = "tel:922";
                alertMessage = "tel:933";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+676").commit();
                break;

            case "Turkey":
            case "TR":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+90").commit();
                break;

            case "Trinidad and Tobago":
            case "TT":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Tuvalu":
            case "TV":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+688").commit();
                break;

            case "Taiwan":
            case "TW":
                emergencyName = "tel:110";
                alertMessage = "tel:119";
                fireNumber = "tel:119";
                prefs.edit().putString("cCode", "+886").commit();
                break;

            case "Tanzania":
            case "TZ":
                emergencyName = "tel:999";
                alertMessage = "tel:114";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+255").commit();
                break;

            case "Ukraine":
            case "UA":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+380").commit();
                break;

            case "Uganda":
            case "UG":
                emergencyName = "tel:999";
                alertMessage = "tel:911";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+256").commit();
                break;

            case "United States":
            case "US":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Uruguay":
            case "UY":
                emergencyName = "tel:109";
                alertMessage = "tel:105";
                fireNumber = "tel:104";
                prefs.edit().putString("cCode", "+598").commit();
                break;

            case "Uzbekistan":
            case "UZ":
                emergencyName = "tel:102";
                alertMessage = "tel:103";
                fireNumber = "tel:101";
                prefs.edit().putString("cCode", "+998").commit();
                break;

            case "Vatican":
            case "VA":
                emergencyName = "tel:113";
                alertMessage = "tel:118";
                fireNumber = "tel:115";
                prefs.edit().putString("cCode", "+379").commit();
                break;

            case "Saint Vincent and the Grenadines":
            case "VC":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Venezuela":
            case "VE":
                emergencyName = "tel:171";
                alertMessage = "tel:171";
                fireNumber = "tel:171";
                prefs.edit().putString("cCode", "+58").commit();
                break;

            case "British Virgin Islands":
            case "VG":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                // This is the only dialling code with an area code after a dash, "+1-284".
                // Anything that joins "cCode" to a local number gets the dash too.
                prefs.edit().putString("cCode", "+1-284").commit();
                break;

            case "U.S. Virgin Islands":
            case "VI":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+1").commit();
                break;

            case "Vietnam":
            case "VN":
                emergencyName = "tel:113";
                alertMessage = "tel:115";
                fireNumber = "tel:114";
                prefs.edit().putString("cCode", "+84").commit();
                break;

            case "Vanuatu":
            case "VU":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+678").commit();
                break;

            case "Wallis and Futuna":
            case "WF":
                emergencyName = "tel:911";
                alertMessage = "tel:911";
                fireNumber = "tel:911";
                prefs.edit().putString("cCode", "+681").commit();
                break;

            case "Samoa":
            case "WS":
                emergencyName = "tel:995";
                alertMessage = "tel:996";
                fireNumber = "tel:994";
                prefs.edit().putString("cCode", "+685").commit();
                break;

            case "Kosovo":
            case "XK":
                emergencyName = "tel:112";
                alertMessage = "tel:112";
                fireNumber = "tel:112";
                prefs.edit().putString("cCode", "+383").commit();
                break;

            case "Yemen":
            case "YE":
                emergencyName = "tel:194";
                alertMessage = "tel:191";
                fireNumber = "tel:191";
                prefs.edit().putString("cCode", "+967").commit();
                break;

            case "Mayotte":
            case "YT":
                emergencyName = "tel:17";
                alertMessage = "tel:15";
                fireNumber = "tel:18";
                prefs.edit().putString("cCode", "+262").commit();
                break;

            case "South Africa":
            case "ZA":
                emergencyName = "tel:10 111";
                alertMessage = "tel:10 177";
                fireNumber = "tel:10 177";
                prefs.edit().putString("cCode", "+27").commit();
                break;

            case "Zambia":
            case "ZM":
                emergencyName = "tel:911";
                alertMessage = "tel:992";
                fireNumber = "tel:993";
                prefs.edit().putString("cCode", "+260").commit();
                break;

            case "Zimbabwe":
            case "ZW":
                emergencyName = "tel:995";
                alertMessage = "tel:994";
                fireNumber = "tel:993";
                prefs.edit().putString("cCode", "+263").commit();
                break;

            // Any unmatched input, including localized names and unlisted codes, stores "tel:999"
            // for all three services and a bare "+" as the dialling code.
            default:
                emergencyName = "tel:999";
                alertMessage = "tel:999";
                fireNumber = "tel:999";
                prefs.edit().putString("cCode", "+").commit();
        }

        // Written after the switch, so every path, default included, stores all three keys. Each
        // commit is a separate synchronous write.
        prefs.edit().putString("defPolice", emergencyName).commit();
        prefs.edit().putString("defAmbu", alertMessage).commit();
        prefs.edit().putString("defFire", fireNumber).commit();

        Log.i("CountryServices", emergencyName);
        Log.i("CountryServices", alertMessage);
        Log.i("CountryServices", fireNumber);

    }

  /**
   * Button action for showSingleActionDialog. The callbacks passed in this class have empty
   * bodies, so pressing the button runs no code of its own.
   *
   * Single-action hook passed to showSingleActionDialog. Each use either re-requests a
   * permission or opens this app's settings.
   *
   * Callback for a dialog that has a single action button.
   */
  interface ActionCallback {
    /**
     * showSingleActionDialog calls this after it dismisses the dialog. Back or a tap outside
     * closes the dialog without calling it.
     */
    void onAction();
  }

  /**
   * Uses the application context, so the toast is not tied to this activity's window. LENGTH_LONG
   * uses the longer of the two system durations.
   */
  public void showToast(String message) {
    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Runs the FFmpeg command asynchronously and reacts to its return code. On 0, it hides the
   * processing dialog and opens STV_AddVideo_PlaySelectedVideo with the output file's URI and the
   * duration text. onActivityResult commits both of those to prefs before starting the command, so
   * those writes must stay ahead of this call. Code 255 and every other code hide the dialog and
   * show the same error dialog.
   */
  public void runFfmpegCommand(String[] command) {
    FFmpeg.executeAsync(command, new ExecuteCallback() {

      @Override
      public void apply(long executionId, int returnCode) {

        // 0 = success, 255 = cancelled by user
        if (returnCode == 0) {

          Log.i("mobile-ffmpeg", "Async command execution completed successfully.");

          toggleProcessingDialog("hide");

          // Read back from prefs, where onActivityResult stored it just before the command
          // started.
          String outputFileAbsolutePath = prefs.getString("outputFileAbsolutePath", "");


          String durtionString = prefs.getString("stvDurationStr","");

          Log.i("FFMPEG_Path", outputFileAbsolutePath);


          Uri videoUri = Uri.fromFile(new File(outputFileAbsolutePath));

          String st = videoUri.toString();
          Log.i("FFMPEG_VideoStringUri", st);

          Intent playVid=new Intent(STV_MySubs_Activity.this, STV_AddVideo_PlaySelectedVideo.class);
          playVid.putExtra("videoUriString",st );
          playVid.putExtra("durationString",durtionString );
          startActivity(playVid);

        } else if (returnCode == 255) {

          Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
          // The processing dialog is hidden before the error dialog opens, so the two never stack.
          toggleProcessingDialog("hide");

          showSingleActionDialog(
              "Error Processing Video",
              "Oops. There was an error while processing your video. Please try again",
              "Got It",
              new ActionCallback() {
                @Override
                public void onAction() {}
              });
        } else {

          Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
          toggleProcessingDialog("hide");

          showSingleActionDialog(
              "Error Processing Video",
              "Oops. There was an error while processing your video. Please try again",
              "Got It",
              new ActionCallback() {
                @Override
                public void onAction() {}
              });
        }
      }
    });
  }

  /**
   * Idle look of the SOS panel: black SOS image, grey label, and the active-alert panel removed
   * from the layout. showAlertSent paints the opposite state.
   */
  public void resetStatusIndicator() {
    backgroundImage.setImageResource(com.dorlevik.app.your1.R.drawable.sos_black);
    countText.setTextColor(Color.parseColor("#7f7f7f"));
    emergencyActiveLayout.setVisibility(View.GONE);
  }

  /**
   * Counts the non-empty slots among the six number keys and returns true only when none is
   * filled, also storing the answer in alertActive. With only "autoSave3" set, the count is 1 and
   * the result is false. The SOS, tools, caller and messenger tiles use this to require a first
   * contact.
   */
  public boolean checkAutoSavesEmpty() {
    Log.i("isEmptyCheck", "Called");
    autoSaveCount = 0;
    if (!prefs.getString("autoSave", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave1", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave2", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave3", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave4", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }
    if (!prefs.getString("autoSave5", "").equals("")) {
      autoSaveCount = autoSaveCount + 1;
    }

    if (autoSaveCount < 1) {
      alertActive = true;
      Log.i("isEmptyCheck", "true");
    } else {
      alertActive = false;
      Log.i("isEmptyCheck", "false");
    }

    return alertActive;
  }

  /**
   * Builds a string of size characters drawn from randomAlphabet; size 0 gives an empty string. It
   * is called with size 8 for partner random ids and size 5 for alert session ids.
   */
  String generateRandomString(int size) {
    StringBuilder stringBuilder = new StringBuilder(size);

    for (int i = 0; i < size; i++) {
      stringBuilder.append(
          randomAlphabet.charAt(secureRandom.nextInt(randomAlphabet.length())));
    }

    return stringBuilder.toString();
  }

  /**
   * Refreshes the slot fields from prefs and starts one duplicate check per slot. Empty slots are
   * checked too, with an empty number. Each check is a separate asynchronous read of the user's
   * record.
   */
  public void loadPartners() {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    autoSaveName1 = prefs.getString("autoName1", "");
    autoSaveName2 = prefs.getString("autoName2", "");
    autoSaveName3 = prefs.getString("autoName3", "");
    autoSaveName4 = prefs.getString("autoName4", "");
    autoSaveName5 = prefs.getString("autoName5", "");
    autoSaveName6 = prefs.getString("autoName6", "");

    findPartnerSlot(savedContact1, 1);
    findPartnerSlot(savedContact2, 2);
    findPartnerSlot(savedContact3, 3);
    findPartnerSlot(savedContact4, 4);
    findPartnerSlot(savedContact5, 5);
    findPartnerSlot(savedContact6, 6);
  }

  /**
   * Deletes partner<partnerIndex> from the user's record, clears that slot's number, image and
   * name, and drops stored contact entries whose number part equals number exactly. An index
   * outside 1 to 6 changes no slot but still filters the list.
   */
  public void removePartner(String number, int partnerIndex) {
    if (partnerIndex == 1) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner1")
          .removeValue();

      prefs.edit().putString("autoSave", "").commit();
      prefs.edit().putString("autoImage1", "").commit();
      prefs.edit().putString("autoName1", "").commit();

    } else if (partnerIndex == 2) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner2")
          .removeValue();

      prefs.edit().putString("autoSave1", "").commit();
      prefs.edit().putString("autoImage2", "").commit();
      prefs.edit().putString("autoName2", "").commit();

    } else if (partnerIndex == 3) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner3")
          .removeValue();

      prefs.edit().putString("autoSave2", "").commit();
      prefs.edit().putString("autoImage3", "").commit();
      prefs.edit().putString("autoName3", "").commit();

    } else if (partnerIndex == 4) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner4")
          .removeValue();

      prefs.edit().putString("autoSave3", "").commit();
      prefs.edit().putString("autoImage4", "").commit();
      prefs.edit().putString("autoName4", "").commit();

    } else if (partnerIndex == 5) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner5")
          .removeValue();

      prefs.edit().putString("autoSave4", "").commit();
      prefs.edit().putString("autoImage5", "").commit();
      prefs.edit().putString("autoName5", "").commit();

    } else if (partnerIndex == 6) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("EAPPUserDatabase")
          .child(currentUserId)
          .child("partner6")
          .removeValue();

      prefs.edit().putString("autoSave5", "").commit();
      prefs.edit().putString("autoImage6", "").commit();
      prefs.edit().putString("autoName6", "").commit();

    }

    // stored entries have the form "uid,number"
    ContactStorage objectStorage = new ContactStorage(STV_MySubs_Activity.this);
    // The list is reloaded from storage rather than taken from the field, so the removal starts
    // from what is saved.
    emergencyContacts = objectStorage.getStringList("myEmergencyContacts");

    // Stepping i back after a removal also examines the entry that moved into the freed position,
    // and the list is saved after each removal. Matching here is exact, whereas
    // saveEmergencyContact counts one number containing the other as a match.
    for (int i=0; i<emergencyContacts.size(); i++){
      String s = emergencyContacts.get(i);
      int n = s.indexOf(",");
      String sendersId = s.substring(0, n);
      String n2 = s.substring(n+1, s.length());

      if (n2.equals(number)){
        emergencyContacts.remove(i);
        i--;
        objectStorage.putStringList("myEmergencyContacts", emergencyContacts);

      }
    }
  }

  /**
   * Asks for contacts, SMS, coarse location and fine location together. onRequestPermissionsResult
   * reads grantResults[0] to [3] in this order, and firstrun comes back as the request code, for
   * example 201 to 206 for slots 1 to 6.
   */
  public void requestContactPermissions(int firstrun) {

    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
        firstrun);

  }

  /**
   * phoneKey, nameKey and imageKey are the preference keys for the number, name and image, and
   * partnerKey names the child written under the user's record. When ECSetup is "true", a record
   * is written with the uid from ECSetupUID and a fresh 8-character random id. Otherwise invites are sent instead. The flag
   * passed to updateContactState is false on the first path and true on the second.
   */
  public void saveEmergencyContact(String phoneKey, final String number, final String nameKey, final String name, final String imageKey, final String profileImage, final String inviteKey, final String partnerKey) {

    // The three preference writes come first, because sendInviteMessages reads the number back
    // from phoneKey and the duplicate checks elsewhere read these keys.
    prefs.edit().putString(phoneKey, number).commit();
    prefs.edit().putString(nameKey, name).commit();
    prefs.edit().putString(imageKey, profileImage).commit();

    String setup = prefs.getString("ECSetup", "false");
    String sId = prefs.getString("ECSetupUID", "");
    // ECSetup "true" means a uid is waiting in ECSetupUID. The record is written at once with that
    // uid and a new random id, and the invite flag is turned off, so no SMS is sent. The random id
    // reaches "randomID<n>" only through the checkIfContactIsRemoved call at the end, which copies
    // it back from the record.
    if (setup.equals("true")) {

      Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, false);
      // Eight characters from the 63-symbol alphabet.
      final String randomId = generateRandomString(8);

      Map<String, Object> m = new HashMap<>();
      m.put("number", number);
      m.put("randomid", randomId);
      m.put("name", name);
      m.put("uid", sId);
      databaseReference.child("EAPPUserDatabase").child(currentUserId).child(partnerKey).updateChildren(m);

    } else {

      // Otherwise the invite flag is turned on and sendInviteMessages takes over on a background
      // thread. It creates the placeholder account, writes the partner record and texts the
      // invite, clearing the flag as it sends.
      Activity_OneViewHome.setBooleanPref(getApplicationContext(), inviteKey, true);
      sendInviteMessages(phoneKey, nameKey, inviteKey, partnerKey);
    }

    ContactStorage objectStorage = new ContactStorage(STV_MySubs_Activity.this);
    // Loaded fresh from storage, replacing whatever the field held.
    emergencyContacts = objectStorage.getStringList("myEmergencyContacts");

    int contactCounter = emergencyContacts.size();
    Log.i("MYECA__0", String.valueOf(contactCounter));
    // The stored entry is "<ECSetupUID>,<number>"; without a setup uid the id part is empty, as in
    // ",+15550100". sendMessageToContacts treats an empty id part as a signal to find the number's
    // slot and use that slot's random id.
    if (contactCounter == 0) {
      Log.i("MYECA__", number);
      emergencyContacts.add(sId + "," + number);
      objectStorage.putStringList("myEmergencyContacts", emergencyContacts);
    } else {

      int c = 0;
      for (int i = 0; i < emergencyContacts.size(); i++) {
        String contact = emergencyContacts.get(i);
        int n = contact.indexOf(",");
        String sendersId = contact.substring(0, n);
        String n2 = contact.substring(n + 1, contact.length());

        // A match in either direction counts, so "+15550100" and "5550100" are treated as one
        // contact and the second is not added. An entry whose number part is empty matches every
        // number, because every string contains the empty string.
        if (n2.contains(number) || number.contains(n2)) {
          c = c + 1;
        }

      }

      // only add the number if no stored entry matches it
      if (c < 1) {
        emergencyContacts.add(sId + "," + number);
        objectStorage.putStringList("myEmergencyContacts", emergencyContacts);
      }
    }

    // Both setup flags are cleared on every path, so a stored ECSetupUID is used by at most one
    // save.
    prefs.edit().putString("ECSetup", "false").commit();
    prefs.edit().putString("ECSetupUID", "").commit();
    checkIfContactIsRemoved();
  }


  /**
   * Stores randomid under "randomID<n>" for the first slot whose number equals number exactly; an
   * unmatched number stores nothing. sendInviteMessages passes the number it has just read from
   * its slot, so the write lands on that slot unless an earlier slot holds the same number.
   */
  public void saveRandomId(String randomid, String number) {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    if (number.equals(savedContact1)) {
      prefs.edit().putString("randomID1", randomid).commit();
    } else if (number.equals(savedContact2)) {
      prefs.edit().putString("randomID2", randomid).commit();
    } else if (number.equals(savedContact3)) {
      prefs.edit().putString("randomID3", randomid).commit();
    } else if (number.equals(savedContact4)) {
      prefs.edit().putString("randomID4", randomid).commit();
    } else if (number.equals(savedContact5)) {
      prefs.edit().putString("randomID5", randomid).commit();
    } else if (number.equals(savedContact6)) {
      prefs.edit().putString("randomID6", randomid).commit();
    }

  }

  /**
   * Offers six emergency types after an SOS. Each tile gives tap feedback, closes the dialog and
   * sends "Emergency Type: <type>" to every slot by chat and by SMS. Cancelling sends nothing.
   */
  public void showEmergencyTypeDialog() {
    final Dialog dialog = new Dialog(this);
    dialog.setContentView(com.dorlevik.app.your1.R.layout.dialog_selectemergencytype);

    try {
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    } catch (Exception ignored) {
    }
    // Cancelable, so back or a tap outside skips the follow-up message.
    dialog.setCancelable(true);
    dialog.show();

    final LinearLayout type1L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type1L);
    final LinearLayout type2L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type2L);
    final LinearLayout type3L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type3L);
    final LinearLayout type4L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type4L);
    final LinearLayout type5L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type5L);
    final LinearLayout type6L = (LinearLayout) dialog.findViewById(com.dorlevik.app.your1.R.id.type6L);

    type1L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Accident");
      }
    });

    type2L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Medical");
      }
    });

    type3L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Personal Threat");
      }
    });

    type4L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Stuck Somewhere");
      }
    });

    type5L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: SOS");
      }
    });

    type6L.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateShort();

        dialog.dismiss();

        sendEmergencyTypeAlert("Emergency Type: Vehicle Problem");
      }
    });
  }

  /**
   * On a background thread, replaces EAPPChatNotifications/<sId>/<chatId> with a notification
   * record of type "normal" whose "from" field is hisId. setValue overwrites any earlier record at
   * that chat id.
   */
  public void sendChatNotification(final String hisId, final String sId, final String chatId, final String msgTyp, final String msgTitle, final String msgBody, final String myTime, final String myDate) {

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        Map<String, Object> m = new HashMap<>();
        m.put("from", hisId);
        m.put("type", "normal");
        m.put("msgType", msgTyp);
        m.put("msgTitle", msgTitle);
        m.put("msgBody", msgBody);
        m.put("timeStr", myTime);
        m.put("dateStr", myDate);

        FirebaseDatabase.getInstance()
            .getReference()
            .child("EAPPChatNotifications")
            .child(sId)
            .child(chatId)
            .setValue(m);

      }
    });

  }

  /**
   * Sends msg to all six slots, first as in-app chat and then as SMS. Empty slots are passed too.
   * A chat message goes out only for a stored entry whose number part matches, and the SMS to an
   * empty address fails inside sendSmsMessage.
   */
  public void sendEmergencyTypeAlert(String msg) {
    savedContact1 = prefs.getString("autoSave", "");
    savedContact2 = prefs.getString("autoSave1", "");
    savedContact3 = prefs.getString("autoSave2", "");
    savedContact4 = prefs.getString("autoSave3", "");
    savedContact5 = prefs.getString("autoSave4", "");
    savedContact6 = prefs.getString("autoSave5", "");

    sendMessageToContacts(savedContact1, msg, "partner1", "text");
    sendMessageToContacts(savedContact2, msg, "partner2", "text");
    sendMessageToContacts(savedContact3, msg, "partner3", "text");
    sendMessageToContacts(savedContact4, msg, "partner4", "text");
    sendMessageToContacts(savedContact5, msg, "partner5", "text");
    sendMessageToContacts(savedContact6, msg, "partner6", "text");

    sendSmsMessage(savedContact1, msg);
    sendSmsMessage(savedContact2, msg);
    sendSmsMessage(savedContact3, msg);
    sendSmsMessage(savedContact4, msg);
    sendSmsMessage(savedContact5, msg);
    sendSmsMessage(savedContact6, msg);
  }

  /**
   * Writes the same record as sendChatNotification, except that its type is "user".
   */
  public void sendUserNotification(final String hisId, final String sId, final String chatId, final String msgTyp, final String msgTitle, final String msgBody, final String myTime, final String myDate) {

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        Map<String, Object> m = new HashMap<>();
        m.put("from", hisId);
        m.put("type", "user");
        m.put("msgType", msgTyp);
        m.put("msgTitle", msgTitle);
        m.put("msgBody", msgBody);
        m.put("timeStr", myTime);
        m.put("dateStr", myDate);

        FirebaseDatabase.getInstance()
            .getReference()
            .child("EAPPChatNotifications")
            .child(sId)
            .child(chatId)
            .setValue(m);

      }
    });

  }
  /**
   * Stores the fix in prefs and in the user's record, then resolves the country. The first
   * geocoder address gives the country name and ISO code, and the ISO code is looked up in the
   * CountryCodes resource to store "zipCode" and "CCStr". Any failure there switches countryName
   * to the network country ISO from TelephonyManager. The resulting name or code goes to
   * loadCountryNumbers and is saved as "currentCountry".
   */
  @Override
  public void onLocationChanged(Location location) {

    lastLocation = location;
    latitude = location.getLatitude();
    longitude = lastLocation.getLongitude();

    // These string copies outlive this activity, and startAlert's offline branch builds its
    // location link from them.
    prefs.edit().putString("mylat", String.valueOf(latitude)).commit();
    prefs.edit().putString("mylng", String.valueOf(longitude)).commit();

    saveLocation(lastLocation);

    try {

      Geocoder gcd = new Geocoder(STV_MySubs_Activity.this, Locale.getDefault());

      // Asks for one address. getFromLocation can throw IOException when the lookup service is
      // unavailable, which sends control to the TelephonyManager fallback.
      List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
      if (addresses.size() > 0) {

        String address = addresses.get(0).getLocality();

        countryName = addresses.get(0).getCountryName();
        // This local countryIso hides the field of the same name. The catch blocks below use the
        // field instead.
        String countryIso = addresses.get(0).getCountryCode();

        Log.i("zipCode_0", countryIso);

        // Each CountryCodes entry must have at least two comma-separated parts. The first part is
        // stored as "zipCode", and the second, trimmed, is compared with the geocoder's ISO code.
        // The first matching entry ends the loop.
        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++)

        {

          final String[] separated = arrrly[i].split(",");

          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            String zipCode = separated[0];
            countryIso = separated[1];
            prefs.edit().putString("zipCode", zipCode).commit();

            Log.i("PAFFlags_", countryIso);


            if (countryIso.equals("")) {
              break;
            }


            // "CCStr" keeps the two-letter code from the matched entry.
            prefs.edit().putString("CCStr", countryIso).commit();


            break;
          }


        }

      }

    } catch (Exception e) {

      try{
        TelephonyManager tm = (TelephonyManager) STV_MySubs_Activity.this.getSystemService(Context.TELEPHONY_SERVICE);
        // The network ISO code is lower-case, and upper-casing it lets loadCountryNumbers match
        // its two-letter case labels, so "de" becomes "DE". After a geocoder failure,
        // loadCountryNumbers therefore receives the code rather than a name.
        countryName = tm.getNetworkCountryIso().toUpperCase();

        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++) {
          final String[] separated = arrrly[i].split(",");
          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            countryIso = separated[0];

            prefs.edit().putString("zipCode", countryIso).commit();
            break;
          }

        }
      }catch(NullPointerException npe){}

    }

    try {

      // An address without a country gives a null name, which makes loadCountryNumbers throw. The
      // fallback then replaces countryName with the network ISO code but does not call
      // loadCountryNumbers again, so the "def" keys keep whatever an earlier call wrote.
      loadCountryNumbers(countryName);
      prefs.edit().putString("currentCountry", countryName).commit();
      Log.i("Maps_activity", countryName);

    } catch (Exception e) {

      try{
        TelephonyManager tm = (TelephonyManager) STV_MySubs_Activity.this.getSystemService(Context.TELEPHONY_SERVICE);
        countryName = tm.getNetworkCountryIso().toUpperCase();

        final String[] arrrly = getResources().getStringArray(com.dorlevik.app.your1.R.array.CountryCodes);
        for (int i = 0; i < arrrly.length; i++) {
          final String[] separated = arrrly[i].split(",");
          String isoCode = separated[1].trim();

          if (isoCode.trim().equals(countryIso.trim())) {
            countryIso = separated[0];

            prefs.edit().putString("zipCode", countryIso).commit();
            break;
          }

        }

        prefs.edit().putString("currentCountry", countryName).commit();

      }catch(Exception npe){}
    }
    Log.i("CURRENTCOUNTRY_", "currentCountry: " +countryName);


  }

    /**
     * Sends an invitation SMS to the contact stored under savedKey: with a network connection
     * a short dynamic link is built and sent, otherwise a plain greeting is sent.
     */
    public void sendInviteMessages(final String savedKey, final String nameKey, final String savedKey5, final String contactLabel) {
        // The work runs on AsyncTask's executor, because createDummyAccount, saveContactEntry and
        // link building all start network calls. The outer catch sees only scheduling failures.
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final String savedContact = prefs.getString(savedKey, "");
                    // The invite flag defaults to true when unset. saveEmergencyContact sets it
                    // before calling this method, and it is cleared once an SMS is attempted.
                    Boolean isMySubSet5 = Activity_OneViewHome.getBooleanPref(getApplicationContext(), savedKey5, Boolean.TRUE);
                    // With a network, the invite carries a link. Without one, a plain greeting is
                    // texted and neither a placeholder account nor a partner record is created.
                    if (isNetworkConnected())
                    {
                        final String randomString = generateRandomString(8);
                        String autoSaveName1 = prefs.getString(nameKey, "");
                        // An empty slot stops the online path entirely and leaves the invite flag
                        // set.
                        if (!savedContact.equals("")) {
                            // Records the new random id under the slot's "randomID<n>", so
                            // sendMessageToContacts can reach the placeholder account.
                            saveRandomId(randomString,savedContact);
                            if (isMySubSet5) {
                                // The placeholder account is keyed by the random id, and the
                                // partner record points to it through its randomid field.
                                createDummyAccount(autoSaveName1,randomString);
                                saveContactEntry(contactLabel,savedContact,randomString,autoSaveName1);
                                // The user id and random id are joined with no separator, so the
                                // random part is always the last eight characters of the query
                                // value.
                                alertLink = "https://safety-links.example/?firstmsg=" + currentUserId+randomString ;

                                DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                                builder.setLink(Uri.parse(alertLink));
                                builder.setDomainUriPrefix("https://safety-links.example");
                                DynamicLink.AndroidParameters.Builder builder1 = new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1");
                                builder1.setMinimumVersion(100143);
                                builder.setAndroidParameters(builder1.build());
                                DynamicLink.IosParameters.Builder builder2 = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
                                builder2.setAppStoreId("YOUR_APP_STORE_ID");
                                builder2.setMinimumVersion("3.4");
                                builder.setIosParameters(builder2.build());

                                builder.buildShortDynamicLink()
                                        .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                            @Override
                                            public void onSuccess(ShortDynamicLink dynamicLink) {
                                                // Runs once the short link is ready.
                                                // startBackgroundTask(currentUserId, randomString,
                                                // message) queues SendMessageRunnable with the
                                                // message, the user as sender and the placeholder id
                                                // as recipient, so the invite also appears in the
                                                // chat thread. The flag is cleared before the SMS is
                                                // attempted, so a failed send is not retried.
                                                downloadUri = dynamicLink.getShortLink();
                                                Log.i("DynamicLinkUri_",downloadUri.toString());
                                                userName = prefs.getString("yourName", "");
                                                alertStatusText = downloadUri.toString();
                                                message = "Press the link to become my emergency contact on Safety App: "+alertStatusText;
                                                startBackgroundTask(currentUserId,randomString,message);
                                                Log.i("ESMS_1",message);
                                                Activity_OneViewHome.setBooleanPref(getApplicationContext(), savedKey5, false);
                                                 try {
                                                     userName = prefs.getString("yourName", "");
                                                     // A stored name is added in front of the message as
                                                     // "<name>: ".
                                                     String namePrefix = !userName.equals("") ? userName + ": " : "";
                                                    message = namePrefix + message;
                                                    SmsManager smgr = SmsManager.getDefault();
                                                    smgr.sendTextMessage(savedContact, null, message, null, null);
                                                    Log.i("ESMS_1_send",message);
                                                    ContentValues values = new ContentValues();
                                                    values.put("address", savedContact);
                                                    values.put("body", message);
                                                    // Adds the sent text as a row in the SMS provider's
                                                    // sent box. A failure here is dropped along with the
                                                    // send.
                                                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                                                } catch (Exception m) {
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    else
                    {
                        // Offline invite: the same "<name>: " prefix is added when a name is
                        // stored, and the flag is cleared only if it was set.
                        message = "Hi, I added you as my friend in Safety App\n";
                        if (isMySubSet5) {
                            Activity_OneViewHome.setBooleanPref(getApplicationContext(), savedKey5, false);
                            try {
                                userName = prefs.getString("yourName", "");
                                birthDate = "";
                                if (!userName.equals("")) {
                                    birthDate = userName + ": ";
                                }
                                message = birthDate + message;
                                SmsManager smgr = SmsManager.getDefault();
                                smgr.sendTextMessage(savedContact, null, message, null, null);
                                Log.i("Message: ", message);
                                ContentValues values = new ContentValues();
                                values.put("address", savedContact);
                                values.put("body", message);
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            } catch (Exception m) {
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles codes 1 to 6 from the contact picker, then 1000 from the location-settings prompt,
     * 2404 for the profile photo, 1704 for a recorded video and 1705 for a picked video. A
     * cancelled picker delivers null data, and the NullPointerException that follows is caught and
     * returns.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                if (requestCode == 1) {

                    // Slot 1. The picked row's number, display name and photo URI are read by
                    // column name, so column order does not matter.
                    Uri uri = data.getData();

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {

                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            // Cleaning runs in two steps: brackets, dashes and whitespace go
                            // first, then anything other than digits and "+". "+1 (555) 010-0199"
                            // becomes "+15550100199", 12 characters, which passes isValidPhone.
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            // An invalid number is dropped without any message.
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");
                                Log.i("ADDContacts_10",t);
                                Log.i("ADDContacts_11",savedContact1);
                                Log.i("ADDContacts_12",savedContact2);
                                Log.i("ADDContacts_13",savedContact3);
                                Log.i("ADDContacts_14",savedContact4);
                                Log.i("ADDContacts_15",savedContact5);
                                Log.i("ADDContacts_16",savedContact6);

                                // Exact comparison with the six slots, so a picked number already
                                // saved in the same cleaned form gets the "already added" toast
                                // and does not overwrite slot 1.
                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));


                                } else {
                                    // Slot 1's keys. The contact's photo URI, which may be null,
                                    // is stored as the image.
                                    saveEmergencyContact("autoSave", t, "autoName1", nam, "autoImage1", picturePath, "invitea", "partner1");

                                }

                            }
                        }

                    }finally {
                        // finally closes the cursor on every path out of the try. A null cursor
                        // throws here too, and the NullPointerException handler below catches it.
                        cursor.close();
                    }
                } else if (requestCode == 2) {

                    // Same steps as code 1, saving to slot 2's keys: "autoSave1", "autoName2",
                    // "autoImage2", "inviteb" and partner2.
                    Uri uri = data.getData();

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {

                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            Log.i("OAR_ec20","n: "+t);
                            Log.i("OAR_ec21","nam: "+nam);
                            Log.i("OAR_ec21","nam: HERE");
                            if (isValidPhone(t)) {
                                Log.i("OAR_ec21", "isValidMobile: yes");
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");
                                Log.i("ADDContacts_20",t);
                                Log.i("ADDContacts_21",savedContact1);
                                Log.i("ADDContacts_22",savedContact2);
                                Log.i("ADDContacts_23",savedContact3);
                                Log.i("ADDContacts_24",savedContact4);
                                Log.i("ADDContacts_25",savedContact5);
                                Log.i("ADDContacts_26",savedContact6);
                                Log.i("OAR_ec21","isValidMobile: yes");
                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {
                                    Log.i("ADDContacts_27","show toast");
                                    showToast(getResources().getString(R.string.ecalreadyadded));
                                    Log.i("OAR_ec21","show toast");

                                } else {
                                    Log.i("OAR_ec21","new number");
                                    saveEmergencyContact("autoSave1", t, "autoName2", nam, "autoImage2", picturePath, "inviteb", "partner2");

                                }

                            }
                        }

                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 3) {
                    Log.i("INNERCIRCLEHERE","here3");

                    // Slot 3: saves under "autoSave2", "autoName3", "autoImage3", "invitec" and
                    // partner3.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {
                                    String onDone = prefs.getString("onboardDone","false");

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave2", t, "autoName3", nam, "autoImage3", picturePath,"invitec", "partner3");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 4) {
                    Log.i("INNERCIRCLEHERE","here4");

                    // Slot 4: saves under "autoSave3", "autoName4", "autoImage4", "invited" and
                    // partner4.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave3", t, "autoName4", nam, "autoImage4", picturePath, "invited", "partner4");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 5) {
                    Log.i("INNERCIRCLEHERE","here4");

                    // Slot 5: saves under "autoSave4", "autoName5", "autoImage5", "invitee" and
                    // partner5.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave4", t, "autoName5", nam, "autoImage5", picturePath, "invitee", "partner5");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 6) {
                    Log.i("INNERCIRCLEHERE","here4");

                    // Slot 6: saves under "autoSave5", "autoName6", "autoImage6", "invitef" and
                    // partner6.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave5", t, "autoName6", nam, "autoImage6", picturePath, "invitef", "partner6");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                }

                }catch(NullPointerException e){
                    // Only the contact branches sit inside this try, so this handler can be
                    // reached only from a result with code 1 to 6, and returning skips the checks
                    // below.
                    return;
                }


                // Result of the location-settings prompt started by requestLocationSettings.
                if (requestCode == 1000) {
                    if (resultCode == RESULT_OK) {
                        String result = data.getStringExtra("result");
                    }
                }else if (requestCode == TAKE_PHOTO_REQUEST) {
                    if (resultCode == RESULT_OK) {
                        // The local URI is stored first, along with the "ob2imgadded" flag.
                        // uploadProfilePhoto later replaces "profileImage" with the download URL
                        // if the upload succeeds.
                        photoUri = data.getData();
                        prefs.edit().putString("ob2imgadded","true").commit();
                        prefs.edit().putString("profileImage",photoUri.toString()).commit();

                        uploadProfilePhoto(photoUri);
                    }
                } else if (requestCode == TAKE_VIDEO_REQUEST) {
                    // Handle the result for taking a video
                    if (resultCode == RESULT_OK) {
                        // The video was successfully recorded
                        String stvp = prefs.getString("videoSTVString","");
                        Uri sourceUri = Uri.fromFile(new File(stvp));

                        String picturePath = new File(stvp).getAbsolutePath();
                        String formattedTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // The output name carries a timestamp to the second. Recordings themselves
                        // are named with "safetyapp_stv_", so this "safetyapp_stvp_" prefix keeps
                        // output and input distinct even within the same second.
                        String fName = "/sdcard/safetyapp_stvp_" + formattedTime + ".mp4";
                        String outputPath = new File(fName).getAbsolutePath();
                        // Committed before FFmpeg starts, because runFfmpegCommand's success
                        // branch reads it back.
                        prefs.edit().putString("outputFileAbsolutePath", outputPath).commit();

                        Log.i("SafetyTV_Home",sourceUri.toString());
                        Log.i("FFMPEG_selectedMediaUri",sourceUri.toString());
                        Log.i("FFMPEG_picturePath",picturePath);
                        Log.i("FFMPEG_outputPath",outputPath);
                        int height;
                        int width;
                        MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
                        timeRetriever.setDataSource(this, sourceUri);
                        // The duration comes back as text giving milliseconds. A file that reports
                        // no duration makes parseLong throw.
                        String time_a = timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long time_b = Long.parseLong(time_a);
                        Log.i("RETRIEVED_TIME", String.valueOf(time_b));
                        // Released once the duration is read. A second retriever is opened below
                        // only for videos of accepted length.
                        timeRetriever.release();

                        // Both bounds are strict: exactly 5000 ms counts as too short and exactly
                        // 60000 ms as too long.
                        if ((time_b > 5000) && (time_b < 60000)) {

                            MediaMetadataRetriever dimensionRetriever = new MediaMetadataRetriever();
                            dimensionRetriever.setDataSource(this, sourceUri);
                            // The size comes from a decoded frame. Taller than wide is treated as
                            // portrait, wider as landscape, and equal as square.
                            width = dimensionRetriever.getFrameAtTime().getWidth();
                            height = dimensionRetriever.getFrameAtTime().getHeight();

                            dimensionRetriever.release();

                            // Whole seconds, truncated, as mm:ss: 47,800 ms gives "00:47" and
                            // 59,999 ms gives "00:59". It is stored before the command starts, for
                            // the player screen to show.
                            int seconds = (int) (time_b / 1000);
                            String videoLength = String.format("%02d:%02d", seconds / 60, seconds % 60);
                            prefs.edit().putString("stvDurationStr",videoLength).commit();
                            // re-encode at a low resolution that keeps the video's orientation
                            try {

                                if (width < height) {
                                    // The processing dialog is shown before the asynchronous
                                    // command starts, and runFfmpegCommand hides it on every
                                    // return code.
                                    toggleProcessingDialog("show");

                                    Log.i("FFMPEG_videoFormat", "Potrait");
                                    // -y overwrites an existing output file, and -s sets the
                                    // output size, here the portrait one.
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x256", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else if (width > height) {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Landscape");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "256x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Square");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                }

                            } catch (Exception e) {
                                // Only a failure while starting the command lands here, because
                                // the encoding itself runs asynchronously.
                                showToast("Error. Try Again");
                                toggleProcessingDialog("hide");
                            }

                        } else if (time_b <= 5000) {
                            showSingleActionDialog("Video Too Short", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });

                        } else {
                            showSingleActionDialog("Video Too Long", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });
                        }
                    } else {
                        // The video recording was cancelled or failed
                        String message = (resultCode == RESULT_CANCELED) ? "Video recording cancelled" : "Failed to record video";
                        showToast(message);
                    }
                } else if (requestCode == PICK_VIDEO_REQUEST) {
                    if (resultCode == RESULT_OK) {
                        // Picked videos are read through their content URI for duration and size,
                        // but FFmpeg gets the file path from getRealPathFromUri. When that gives
                        // "Not found", FFmpeg cannot open the input, returns a non-zero code, and
                        // the error dialog appears.
                        Uri uri = data.getData();

                        String picturePath = getRealPathFromUri(getApplicationContext(), uri);
                        String formattedTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // Same timestamped naming as the record branch, with the "safetyapp_stv_"
                        // prefix.
                        String fName = "/sdcard/safetyapp_stv_" + formattedTime + ".mp4";
                        String outputPath = new File(fName).getAbsolutePath();
                        prefs.edit().putString("outputFileAbsolutePath", outputPath).commit();

                        Log.i("SafetyTV_Home",uri.toString());
                        int height;
                        int width;
                        MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
                        timeRetriever.setDataSource(this, uri);
                        String time_a = timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long time_b = Long.parseLong(time_a);
                        Log.i("RETRIEVED_TIME", String.valueOf(time_b));
                        timeRetriever.release();

                        // Same strict 5 to 60 second window as the record branch.
                        if ((time_b > 5000) && (time_b < 60000)) {

                            MediaMetadataRetriever dimensionRetriever = new MediaMetadataRetriever();
                            dimensionRetriever.setDataSource(this, uri);
                            width = dimensionRetriever.getFrameAtTime().getWidth();
                            height = dimensionRetriever.getFrameAtTime().getHeight();

                            dimensionRetriever.release();

                            int seconds = (int) (time_b / 1000);
                            String videoLength = String.format("%02d:%02d", seconds / 60, seconds % 60);
                            prefs.edit().putString("stvDurationStr",videoLength).commit();
                            // re-encode at a low resolution that keeps the video's orientation
                            try {

                                if (width < height) {
                                    toggleProcessingDialog("show");

                                    Log.i("FFMPEG_videoFormat", "Potrait");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x256", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else if (width > height) {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Landscape");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "256x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Square");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                }

                            } catch (Exception e) {
                                // As in the record branch, only a failure while starting the
                                // command reaches here.
                                showToast("Error. Try Again");
                                toggleProcessingDialog("hide");
                            }


                        } else if (time_b <= 5000) {
                            showSingleActionDialog("Video Too Short", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });

                        } else {
                            showSingleActionDialog("Video Too Long", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });
                        }


                    }
                }
        } catch (Throwable th) {
            // MediaMetadataRetriever.release() declares a checked IOException
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Lets onActivityResult rethrow what it caught without declaring it: unchecked throwables as
     * they are, checked ones wrapped.
     */
    private static RuntimeException rethrowUnchecked(Throwable th) {
        // Errors are thrown here directly, so the method returns only RuntimeExceptions, which the
        // caller then throws.
        if (th instanceof RuntimeException) {
            return (RuntimeException) th;
        }
        if (th instanceof Error) {
            throw (Error) th;
        }
        return new RuntimeException(th);
    }

    /**
     * super.onBackPressed() finishes this activity, and the home screen is then started with a
     * fade in place of the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,STV_Home_Activity.class));
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Two-button callback for showDoubleActionDialog: onConfirm for the primary button, onCancel
     * for the secondary. Back dismisses the dialog without calling either.
     */
    interface ConfirmListener { void onConfirm(); void onCancel(); }

    /**
     * Set-up order matters. Window flags and system-bar colours come before the layout, and
     * setupViews must run before anything reads prefs or the views. The location calls follow, and
     * startLocationUpdates here normally finds the client still connecting and does nothing,
     * leaving onConnected to start updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show over the lock screen and keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // ADJUST_PAN moves the window rather than resizing it when the keyboard opens over the
        // add-contact form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        colorSystemBars();
        setContentView(R.layout.activity_s_t_v__my_subs_);
        setupViews();

        requestLocationSettings();
        // buildApiClient already returns early when a client exists, so this null check only
        // avoids a redundant call.
        if (googleApiClient == null) { buildApiClient(); }
        startLocationUpdates();
        startLocationTracking();

        // SOS button. With no saved contact, it prompts for one and stops. A stored "false" starts
        // an alert. Any other value, "true" included, asks for confirmation before markSafe runs.
        buttonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); return; }

                String state = prefs.getString("emergencyactive","false");

                if (state.equals("false")) { sendEmergencyAlert(); }
                else
                {
                    showDoubleActionDialog("Stop Emergency?","Your emergency contacts would be informed that you are safe",
                            "Yes", "red","No","default", new ConfirmListener() { public void onConfirm() { markSafe(); }
                                public void onCancel() {} });
                }
            }
        });

        // The stop button on the active-alert panel always asks for confirmation. Confirming runs
        // markSafe, and "No" does nothing.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                showDoubleActionDialog("Stop Emergency?","Your emergency contacts would be informed that you are safe",
                        "Yes", "red","No","default", new ConfirmListener() { public void onConfirm() { markSafe(); }
                            public void onCancel() {} });
            }
        });

        // Tools tile: requires at least one contact, then opens the tools tab of
        // Activity_OneView_BlackBg through the "tabTo" extra.
        contactsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","tools");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        // Caller tile: the same contact check, opening the "caller" tab.
        bottomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","caller");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        // Messenger tile: the same contact check, opening the "messenger" tab.
        layoutTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                if (checkAutoSavesEmpty()) { promptAddContact(); }
                else
                {
                    Intent Inch = new Intent(STV_MySubs_Activity.this, Activity_OneView_BlackBg.class);
                    Inch.putExtra("tabTo","messenger");
                    startActivity(Inch);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        // Starts STV_Home_Activity without finishing this activity, so this activity stays on the
        // back stack. The back arrow and its label below do the same.
        emergencyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                vibrateShort();

                startActivity(new Intent(STV_MySubs_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        // Safety TV home's add-video buttons: "pick" asks for storage to pick a video (1071),
        // "record" to record one (1072); its Profile photo button ("photo") asks for storage to pick a profile photo
        // (150, WRITE then READ as the retry asks); onRequestPermissionsResult goes on from there.
        String addVideo = getIntent().getStringExtra("addvideo");
        if ("pick".equals(addVideo) || "record".equals(addVideo) || "photo".equals(addVideo)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    "pick".equals(addVideo) ? 1071 : "record".equals(addVideo) ? 1072 : 150);
        }
    }

    /**
     * Updates are removed only while connected, because the removal call needs a connected client.
     * Both clients are then disconnected before the framework's own teardown runs.
     */
    @Override
    protected void onDestroy()
    {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        if (locationApiClient != null) {
            locationApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Routes each permission answer by request code: 150 photo storage, 1071 and 1072 video
     * storage, 300 and 301 camera, 201 to 206 contact slots 1 to 6, 1001 to 1003 service contacts,
     * and 2011 an alternate slot-1 request. The storage cases read two results and the contact
     * cases four, in the order their requests listed them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Dialog smdDialog;
        Button button;

        switch (requestCode){
            // Both WRITE and READ must be granted, read from indexes 0 and 1 of the two-permission
            // request.
            case 150:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Opens the picker in gallery-only mode with cropping, a 1024 KB size limit
                    // and a 1080×1080 cap. Its result comes back under TAKE_PHOTO_REQUEST.
                    ImagePicker.Builder imagePicker = ImagePicker.Companion.with(STV_MySubs_Activity.this);
                    imagePicker.galleryOnly();
                    imagePicker.crop();
                    imagePicker.compress(1024);
                    imagePicker.maxResultSize(1080, 1080);
                    imagePicker.start();


                } else {

                    // When the system can still show its prompt, the dialog offers to ask again
                    // under code 150. After a permanent denial, it sends the user to this app's
                    // settings page instead. Both branches share the show call at the end.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        smdDialog = new Dialog(STV_MySubs_Activity.this);
                        smdDialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            smdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }

                        smdDialog.setCancelable(true);

                        // A final copy, so the click listener can close this particular dialog.
                        final Dialog fSmdDialog = smdDialog;

                        TextView bodyTxt = smdDialog.findViewById(R.id.bodyTxt);
                        button = smdDialog.findViewById(R.id.allowBtn);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo");

                        smdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fSmdDialog.dismiss();
                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        150);
                            }
                        });



                    } else {

                        smdDialog = new Dialog(STV_MySubs_Activity.this);
                        smdDialog.setContentView(R.layout.dialogpermissiondenied);
                        try {
                            smdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.i("BLUR_BACK", "Error" + e.toString());
                        }

                        smdDialog.setCancelable(true);

                        final Dialog fSmdDialog = smdDialog;

                        TextView bodyTxt = smdDialog.findViewById(R.id.bodyTxt);
                        button = smdDialog.findViewById(R.id.allowBtn);
                        button.setBackgroundResource(R.drawable.back);
                        bodyTxt.setText("Safety App needs Storage permission to select your profile photo\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Location and Storage permission");

                        // perform operation when allow button is clicked
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                fSmdDialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);
                            }
                        });

                    }

                    // Shown only after whichever branch ran has set up its text and button.
                    smdDialog.show();
                }

                break;


            // Storage request before picking a video. On denial it asks again with the same code
            // while the system can still prompt, so each answer comes back to this case.
            case 1071:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Starts the system video picker. Its result arrives under PICK_VIDEO_REQUEST
                    // in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");

                    startActivityForResult(intent, videoPickRequestCode);

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // After a permanent denial neither branch runs, so the user sees no message.
                    ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1071);
                }
                break;


            // Storage request before recording a video into a file this activity names itself. A
            // denial re-requests with the same code while the system can still prompt.
            case 1072:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // The grant opens the camera with an output file this method names itself.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date now = new Date();
                    // Timestamped to the second, under the storage root. The camera writes the
                    // recording to this path.
                    String fileNameSTV = "/sdcard/safetyapp_stv_" + formatter.format(now) + ".mp4";

                    // Committed before the camera starts, because onActivityResult reads the path
                    // back under TAKE_VIDEO_REQUEST.
                    prefs.edit().putString("videoSTVString", fileNameSTV).commit();

                    File videoFile = new File(fileNameSTV);
                    // A content URI: from API 24 a file:// URI leaving the app throws.
                    Uri videoUri = FileProvider.getUriForFile(STV_MySubs_Activity.this, "com.dorlevik.app.your1.fileprovider", videoFile);
                    Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    // The camera writes to the file through EXTRA_OUTPUT, and the result arrives
                    // under request code 1704.
                    startActivityForResult(videoCaptureIntent, 1704);

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1072);
                }
                break;


            // Camera permission. Only a denial is handled: with the rationale flag set, a dialog
            // asks again under 300; otherwise it opens this app's settings. A grant does nothing
            // here.
            case 300:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.CAMERA)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        300);

                            }
                        });

                    } else {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);

                            }
                        });
                    }



                }

                break;


            // Same handling as 300 under its own code, so each retry comes back to this case.
            case 301:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.CAMERA)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to access your camera to send photos", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        301);

                            }
                        });

                    } else {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs Camera permission to send photos\n\nTo continue, press ALLOW, go to \"Permissions\" and allow Camera permission", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dorlevik.app.your1"));
                                startActivity(intent);

                            }
                        });
                    }
                }

                break;


            // Slot 1 contacts. With all four permissions granted, the picker opens under code 1.
            // On denial, the SEND_SMS rationale flag decides: if the system can still ask, a
            // dialog repeats the request under 201; after a permanent denial, the hand-entry
            // dialog opens for slot 1 instead.
            case 201:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        // Code 1 sends the picked contact to slot 1's keys in onActivityResult.
                        startActivityForResult(contactPickerIntent, 1);

                    } catch (NullPointerException e) {
                    }

                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        201);

                            }
                        });

                    } else {

                        showAddContactDialog(1);

                    }

                }

                break;


            // Slot 2: the same flow, picking under code 2, retrying under 202, and falling back to
            // the hand-entry dialog for slot 2.
            case 202:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent2, 2);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        202);

                            }
                        });

                    } else {

                        showAddContactDialog(2);

                    }

                }

                break;


            // Slot 3: picks under code 3, retries under 203, and falls back to hand entry for slot
            // 3.
            case 203:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent3.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent3, 3);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        203);

                            }
                        });

                    } else {

                        showAddContactDialog(3);

                    }

                }

                break;


            // Slot 4: picks under code 4, retries under 204, and falls back to hand entry for slot
            // 4.
            case 204:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent4 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent4.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent4, 4);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        204);

                            }
                        });

                    } else {

                        showAddContactDialog(4);

                    }

                }

                break;


            // Slot 5: picks under code 5, retries under 205, and falls back to hand entry for slot
            // 5.
            case 205:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent5 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent5.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent5, 5);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        205);

                            }
                        });

                    } else {

                        showAddContactDialog(5);

                    }

                }

                break;


            // Slot 6: picks under code 6, retries under 206, and falls back to hand entry for slot
            // 6.
            case 206:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent6 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent6.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent6, 6);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        206);

                            }
                        });

                    } else {

                        showAddContactDialog(6);

                    }

                }

                break;


            // Service contact: the picker's request code is the permission code itself. The
            // hand-entry fallback receives that same code as its slot number.
            case 1001:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent7 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent7.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent7, 1001);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1001);

                            }
                        });

                    } else {

                        showAddContactDialog(1001);

                    }

                }

                break;


            // Same as 1001, under code 1002.
            case 1002:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent8 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent8.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent8, 1002);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1002);

                            }
                        });

                    } else {

                        showAddContactDialog(1002);

                    }

                }

                break;


            // Same as 1001, under code 1003.
            case 1003:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {


                    try {

                        Intent contactPickerIntent9 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent9.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent9, 1003);


                    } catch (NullPointerException e) {

                    }


                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed",  "Safety App needs permissions to add your safety services", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        1003);

                            }
                        });

                    } else {

                        showAddContactDialog(1003);

                    }

                }

                break;


            // Alternate request for slot 1. A grant opens the picker under code 1, as case 201
            // does, but retries come back under 2011.
            case 2011:




                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        Intent contactPickerIntent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        contactPickerIntent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent2, 1);

                    } catch (NullPointerException e) {

                    }

                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(STV_MySubs_Activity.this, Manifest.permission.SEND_SMS)) {

                        showSingleActionDialog("Your Permission Needed", "Safety App needs permissions to add your emergency contacts to alert them in case of emergency", "Allow Permission", new ActionCallback() {
                            @Override
                            public void onAction() {

                                ActivityCompat.requestPermissions(STV_MySubs_Activity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                ACCESS_FINE_LOCATION},
                                        2011);

                            }
                        });

                    } else {

                        showAddContactDialog(1);

                    }

                }

                break;


        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Each start builds a fresh subscription adapter, and onStop stops it, so the query listens
     * only while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setupMySubsList();

    }



    /**
     * Stops both adapters and removes the two stored value listeners. Each step is guarded,
     * because the adapters and listeners may never have been created.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (subsAdapter != null) {
            subsAdapter.stopListening();
        }
        if (homeAdapter != null) {
            homeAdapter.stopListening();
        }

        if (alertQuery != null && databaseRef != null) {
            alertQuery.removeEventListener(databaseRef);

            Log.i("RemoveListener_1","listener1");
        }

        if (contactsQuery != null && contactsDbRef != null) {
            contactsQuery.removeEventListener(contactsDbRef);

            Log.i("RemoveListener_2","listener2");
        }

    }

    /**
     * Sends an SOS with a location link to all six slots, on a background thread and only when a
     * user id is stored. Online, it writes an AlertTrack session (a random five-character id,
     * status "On" and the alert type) and messages contacts once a link to that session exists.
     * Offline, the link carries the last stored coordinates instead. A NullPointerException raised
     * while this runnable builds the alert falls back to texting the bare alert text.
     */
    public void startAlert(String text){
        try {
        currentUserId = prefs.getString("currentUserID", "");
        if (currentUserId != null && !currentUserId.equals("")) {
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    // Copied into the shared field, so that the link callback, which fires later,
                    // can read it.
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
                                // The session id is appended to the user id in the link with no
                                // separator, so its last five characters identify the session.
                                String randNum = generateRandomString(5);
                                HashMap<String, Object> myTrack = new HashMap<>();
                                myTrack.put("uid", currentUserId);
                                myTrack.put("sessionID", randNum);
                                myTrack.put("alertStatus", "On");
                                myTrack.put("alertType",alertTextI);
                                alertQuery.child(currentUserId).
                                        child("AlertTrack").updateChildren(myTrack);
                                clearMap(myTrack);
                                alertLink = "https://sos.example/?alerttrack=" + currentUserId + randNum;
                                // On this branch contacts are messaged only from the completion
                                // callback, with the short link or, if shortening fails, the long link.
                                final DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(alertLink))
                                        .setDomainUriPrefix("https://sos.example")
                                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                        .setIosParameters(new DynamicLink.IosParameters.Builder("org.example.ios").setAppStoreId("APP_STORE_ID").setMinimumVersion("3.4").build());
                                linkBuilder.buildShortDynamicLink().addOnCompleteListener( new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(Task<ShortDynamicLink> task) {
                                        // Falls back to the long link built locally when
                                        // shortening fails, so contacts are still messaged.
                                        downloadUri = task.isSuccessful() ? task.getResult().getShortLink() : linkBuilder.buildDynamicLink().getUri();
                                        Log.i("DLUri_Tx", downloadUri.toString());
                                        alertStatusText = downloadUri.toString() ;
                                        // A stored name is added in front as "<name>: ", giving
                                        // "<name>: <alert text> Location: <link>".
                                        String msgText = alertTextI + " Location: " + alertStatusText;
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
                                        // Empty slots reach SmsManager too. An empty address makes
                                        // the send throw, and sendSmsMessage swallows that.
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
                                String mylat = prefs.getString("mylat","");
                                String mylng = prefs.getString("mylng","");
                                // With no fix stored yet, both coordinates are empty and the
                                // link's coordinate value is just a comma.
                                alertLink = "https://sos.example/?soslink=" + mylat + "," + mylng ;
                                // Built locally, as no network is available for a short link
                                String linkText = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(alertLink) )
                                        .setDomainUriPrefix("https://sos.example")
                                        .setAndroidParameters( new DynamicLink.AndroidParameters.Builder("com.dorlevik.app.your1").setMinimumVersion(100143).build())
                                        .setIosParameters(new DynamicLink.IosParameters.Builder("org.example.ios").setAppStoreId("APP_STORE_ID").setMinimumVersion("3.4").build())
                                        .buildDynamicLink().getUri().toString();
                                // The offline text reads "<alert text> Tap the link to see my
                                // location <link>", worded differently from the online "Location:"
                                // form.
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
                            // Fallback texts carry no link and no name prefix.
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
     * Runs startAlert from a background task, and startAlert queues another task of its own. The
     * shared isEmergency preference is set to true after startAlert has queued its work.
     */
    public void triggerEmergencyAlert(String title){
        try {
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    Log.i("SOSLINK__I", "Entered Function");
                    // The assignment also stores the title in the shared field that startAlert
                    // reads.
                    startAlert( alertTextI = title);
                    Activity_OneViewHome.setBooleanPref(getApplicationContext(), "isEmergency", true);
                }});
        }catch(Exception e){

        }
    }



    /**
     * Reconnects googleApiClient, passing the suspension cause as the connect argument. Any
     * failure, such as a null client, is dropped.
     */
    @Override

    public void onConnectionSuspended(int i) {
        try {
            googleApiClient.connect(i);
        } catch(Exception e){

        }
    }

    //send message to contact


    public void sendMessageToContacts(String cntTwo,String msgToSend, String partner, String msgtype){
        // For each stored contact entry whose number equals cntTwo, picks a recipient. A non-empty
        // id part is used as the chat recipient. An empty id part is resolved through the slot
        // holding that number and its "randomID<n>". A number in no slot is looked up in the
        // partner node named by partner. Duplicate entries send one message each.
        savedContact1 = prefs.getString("autoSave","");
        savedContact2 = prefs.getString("autoSave1","");
        savedContact3 = prefs.getString("autoSave2","");
        savedContact4 = prefs.getString("autoSave3","");
        savedContact5 = prefs.getString("autoSave4","");
        savedContact6 = prefs.getString("autoSave5","");
        // The fields pendingDisplayName, channelId and ecName are reused here to hold the random
        // ids of slots 3, 4 and 6.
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
            // For the entry ",+15550100" with slot 3 holding "+15550100", the message goes from
            // the user to the value of "randomID3".
            if (cntTwo.equals(contactNumber)){
                if(contactName== null || contactName.equals("")) {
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
                        alertQuery.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // The online lookup accepts the partner only when its stored
                                    // number matches the entry's number, then sends to that
                                    // partner's randomid. A missing child makes the read throw,
                                    // and the catch drops it.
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
                    // A non-empty id part, which comes from a setup uid, is used directly as the
                    // recipient id.
                    sendMessageAsync(currentUserId, contactName, msgToForward,msgtype);
                }
            }
        }// for loop emergency contacts loop ends



    }







    /**
     * Queues a SendMessageTask only when the stored user id, the sender and the recipient are all
     * non-empty. An empty random id, such as one for a slot that was never given one, skips the
     * message without any notice.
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
     * Shows a two-button dialog. The primary button is red for "default" or "red" and green for
     * "green". The secondary button is a silver outline for "default"; for any other btnSColor its
     * style follows btnPColor, and nothing changes when btnPColor is neither "green" nor "red".
     * Each button closes the dialog before calling the listener, so the listener may open another
     * dialog.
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
     * Queues PushNotificationTask with the arguments reordered as (savedContactID, partner,
     * savedContact, alertLink). sendEmergencyAlert and markSafe pass the title, text, user id and
     * kind in that order, so the task receives text, user id, title, kind.
     */
    public void dispatchMessage(String savedContact,String savedContactID,String partner,String alertLink) {
        AsyncTask.execute(new PushNotificationTask(this,savedContactID,partner,savedContact,alertLink));
    }

    /**
     * Shows a one-button dialog. The button closes it and then calls the callback, while back or a
     * tap outside closes it without the callback.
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
     * Sends the text, in parts when it does not fit one SMS. Any failure is swallowed with no
     * retry. The sent-box row is added only after the send returns.
     */
    public void sendSmsMessage(String phoneNumber, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            MyService.sendSms(smsManager, phoneNumber, message);

            // Add to sent box
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", message);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);


        } catch(Exception e){

        }
    }

    //INITIALIZE VIEWS
    public void setupViews(){
        // Assigns the static prefs before anything else, since every other method reads it.
        // currentUserId is read right after, and dbRef below is built from it, so a user id stored
        // later reaches the subscription path only on the next setupViews run.
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        getSharedPreferences("unsafeplace_prefs", MODE_PRIVATE);
        getSharedPreferences("nearbyusers_prefs", MODE_PRIVATE);
        getSharedPreferences("messenger_prefs", MODE_PRIVATE);

        currentUserId = prefs.getString("currentUserID", "");

        noChatLayout = findViewById(R.id.noChatLay);
        loadingIndicator = findViewById(R.id.avi);
        swipeRefresh = findViewById(R.id.pullToRefresh);
        int backColor = Color.parseColor("#121212");
        swipeRefresh.setProgressBackgroundColorSchemeColor(backColor);
        swipeRefresh.setColorSchemeColors(
                Color.parseColor("#ffbf00"),
                Color.parseColor("#ffbf00"),
                Color.parseColor("#ffbf00"));

        // The indicator starts visible, and setupMySubsList hides it when the list is empty.
        showLoading();
        gridRecycler = findViewById(R.id.FindContactsRecyclerList);
        // Three columns for the video grid that loadHomeList fills.
        gridLayoutManager = new GridLayoutManager(this,
                3);
        gridRecycler.setLayoutManager(gridLayoutManager);

        listRecycler = findViewById(R.id.FindContactsRecyclerList1);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        // This horizontal manager replaces the vertical one set just above, so only the
        // horizontal, reversed layout takes effect.
        linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        listRecycler.setLayoutManager(linearLayoutManager);

        LinearLayout dimLayout = findViewById(R.id.dimBackground);
        backImage = findViewById(R.id.imgview_back);
        backText = findViewById(R.id.txtview_back);
        statusIcon = findViewById(R.id.imgview_tools);
        contactsLayout = findViewById(R.id.layout_tools);
        bottomLayout = findViewById(R.id.layout_call);
        layoutTwo = findViewById(R.id.layout_messenger);
        emergencyLayout = findViewById(R.id.layout_tv);
        buttonLayout = findViewById(R.id.layout_sos);
        countText = findViewById(R.id.txtview_sos);
        backgroundImage = findViewById(R.id.imgview_sos);
        emergencyActiveLayout = findViewById(R.id.emergencyActiveLay);
        actionButton = findViewById(R.id.stopSOSBtn);
        statusText = findViewById(R.id.alertSentToTV);

        //REFERENCE VARIABLES
        alertQuery = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("SafetyAppMessages").child(currentUserId);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_LikedVideos");
        contactsQuery = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_Main");
        // Built with the user id read above. An empty id here points the subscription list at a
        // different path.
        dbRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions").child(currentUserId).child("SubscribedTo");
        alertDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions");

        FirebaseStorage.getInstance().getReference().child("Safety App Message Images");
        FirebaseStorage.getInstance().getReference().child("Safety App Message Videos");
        FirebaseStorage.getInstance().getReference().child("Safety App Message Audio");
        FirebaseStorage.getInstance().getReference().child("Safety App Message File");

        // Restores the SOS panel, the volume-button service and the status badge from stored
        // flags. These calls need the views found above, so they come last.
        toggleEmergencyService();
        stopIfAllInactive();
        updateStatusIcon();
    }
    //FORMAT COUNTER
    //This function also supports the multithreading using UI-Thread so it won't
    //disturb our ui as this function may run in the background thread
    public void formatCount(Double value, final TextView view, final String suffix) {
        // Formats a count with B, M or K plus a suffix and sets it through runOnUiThread, which
        // runs at once when already on the UI thread. Whole multiples print without decimals, and
        // other values print two decimals. 1500 gives "1.50K", 2,000,000 gives "2M", 999 gives
        // "999", and 1 gives "1". 0.5 or any negative value gives "0". A null value throws when
        // unboxed.
        final Runnable updateUIThread;

        // Every bound is inclusive, so exactly 1,000 shows as "1K" and exactly 1,000,000 as "1M".
        if (value >= 1_000_000_000) {//All b
            if (value % 1_000_000_000 == 0) {
                int codeToBeInserted = Integer.valueOf((Double.valueOf((int) (value / 1_000_000_000)).intValue()));

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(codeToBeInserted + "B" + suffix);
                    }
                };
            } else {
                // %.2f rounds and uses the default locale, so 1,234,567,890 prints "1.23B", with a
                // decimal comma in locales that use one.
                double calc = (double) value / 1_000_000_000;
                String calcu = String.format("%.2f", calc);

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(calcu + "B" + suffix);
                    }
                };
            }
        } else if (value >= 1_000_000) {//All m
            if (value % 1_000_000 == 0) {
                int codeToBeInserted = Integer.valueOf((Double.valueOf((int) (value / 1_000_000)).intValue()));

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(codeToBeInserted + "M" + suffix);
                    }
                };
            } else {
                double calc = (value / 1_000_000);
                String calcu = String.format("%.2f", calc);

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(calcu + "M" + suffix);
                    }
                };
            }

        } else if (value >= 1_000) {//All k
            if (value % 1_000 == 0) {
                int codeToBeInserted = Integer.valueOf((Double.valueOf((int) (value / 1_000)).intValue()));

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(codeToBeInserted + "K" + suffix);
                    }
                };
            } else {
                // 1999 prints "2.00K", because %.2f rounds 1.999 up.
                double calc = (double) value / 1000;
                String calcu = String.format("%.2f", calc);

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        //create approx figure
                        view.setText(calcu + "K" + suffix);
                    }
                };
            }
        } else if (value > 1) {
            // Values between 1 and 1000 are truncated, so 12.9 shows as "12".
            int codeToBeInserted = Integer.valueOf((Double.valueOf(value).intValue()));

            updateUIThread = new Runnable() {
                @Override
                public void run() {
                    view.setText(codeToBeInserted + suffix);
                }
            };
        } else {
            if ((double) value == 1) {
                int codeToBeInserted = Integer.valueOf((Double.valueOf(value).intValue()));

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        view.setText(codeToBeInserted + suffix);
                    }
                };
            } else {
                int codeToBeInserted = Integer.valueOf((Double.valueOf(value).intValue()));

                updateUIThread = new Runnable() {
                    @Override
                    public void run() {
                        view.setText("0" + suffix);
                    }
                };
            }
        }
        //Post the text update to the UI thread
        runOnUiThread(updateUIThread);
    }

    /**
     * Builds the client when fine location is granted or on versions before API 23. When neither
     * fine nor coarse location is granted, it requests both under 7171; otherwise it checks Play
     * services and starts updates. It then schedules LocationUpdateService to run now and every
     * 10,800,000 ms (3 × 60 × 60 × 1000) with RTC_WAKEUP, so the alarm wakes the device.
     */
    public void startLocationTracking() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            buildApiClient();
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    7171);
        } else if (checkPlayServices()) {
            try {
                buildApiClient();
                startLocationUpdates();
            } catch (Exception e) {
            }
        }

        //Run the location update service now and then every three hours
        Calendar calendar = Calendar.getInstance();
        // Request code 0 with an equal intent yields the same PendingIntent on every call, so
        // repeated calls replace the alarm rather than adding another.
        PendingIntent serviceIntent = PendingIntent.getService(this, 0,
                new Intent(this, LocationUpdateService.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), 10800000L, serviceIntent);
    }

    /**
     * Black status bar with the light-status-bar flag cleared so its icons draw light, and a
     * near-black navigation bar. Failures are ignored.
     */
    public void colorSystemBars() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));
        } catch (Exception e) {
        }
    }

    /**
     * Queues SendMessageRunnable with extraValue as the message, primaryValue as sender and
     * secondaryValue as recipient, but only when the stored user id and both ids are non-empty.
     * sendInviteMessages uses it to put the invite text into the chat thread with the placeholder
     * account.
     */
    public void startBackgroundTask(String primaryValue, String secondaryValue, String extraValue) {
        try {
            String userId = prefs.getString("currentUserID", "");
            currentUserId = userId;
            if (userId != null && !userId.equals("")
                    && primaryValue != null && !primaryValue.equals("")
                    && secondaryValue != null && !secondaryValue.equals("")) {
                AsyncTask.execute(new SendMessageRunnable(this, extraValue, primaryValue, secondaryValue));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Greets the user by the first word of the stored name, or with a plain "Hello" when no name
     * is stored. The dialog's button runs chooseNextContactSlot to pick a contact for the first
     * empty slot.
     */
    public void promptAddContact(){
        userName = prefs.getString("yourName", "");
        String promptText;
        if(userName.equals("")){
            promptText = "Hello";

        }
        else{
            promptText = "Hello, " + firstWord(userName);
        }

        String subtext = "Please add your first emergency contact to continue";
        showSingleActionDialog(promptText, subtext,
                "Add Emergency Contact", new ActionCallback() {
            @Override
            public void onAction() {
                chooseNextContactSlot();
            }
        });

    }

    //Store the user's current coordinates in the user database
    public void saveLocation(Location location) {
        // Writes mylat and mylng as strings into the user's record with updateChildren, leaving
        // its other fields untouched. The result is read and ignored. A failure before the write,
        // such as a null location, is dropped.
        try {
            HashMap<String, Object> locationMap = new HashMap<>();
            locationMap.put("mylat", String.valueOf(location.getLatitude()));
            locationMap.put("mylng", String.valueOf(location.getLongitude()));
            databaseReference.child("EAPPUserDatabase").child(currentUserId).updateChildren(locationMap)
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Paints the active SOS state and lists the recipients. Each filled slot contributes its name,
     * or its number when no name is stored, followed by a period. Empty slots contribute nothing,
     * but their separating spaces remain. Slot 1 named "Mum" and slot 3 holding only "+15550100"
     * give "Alert sent to Mum.  +15550100.   ".
     */
    public void showAlertSent(){
        backgroundImage.setImageResource(R.drawable.sos_red);
        countText.setTextColor(Color.parseColor("#ff0000"));
        emergencyActiveLayout.setVisibility(View.VISIBLE);

        savedContact1 = prefs.getString("autoSave", "");
        savedContact2 = prefs.getString("autoSave1", "");
        savedContact3 = prefs.getString("autoSave2", "");
        savedContact4 = prefs.getString("autoSave3", "");
        savedContact5 = prefs.getString("autoSave4", "");
        savedContact6 = prefs.getString("autoSave5", "");
        autoSaveName1 = prefs.getString("autoName1", "");
        autoSaveName2 = prefs.getString("autoName2", "");
        autoSaveName3 = prefs.getString("autoName3", "");
        autoSaveName4 = prefs.getString("autoName4", "");
        autoSaveName5 = prefs.getString("autoName5", "");
        autoSaveName6 = prefs.getString("autoName6", "");

        statusText.setText("Alert sent to emergency contacts");
        alertText1 = ""; alertText2 = ""; alertText3 = "";
        alertText4 = ""; alertText5 = ""; alertText6 = "";

        if(!savedContact1.equals("")) {
            if (autoSaveName1.equals("")) {
                alertText1 = savedContact1 + ".";
            } else {
                alertText1 = autoSaveName1 + ".";
            }
        }
        if(!savedContact2.equals("")) {
            if (autoSaveName2.equals("")) {
                alertText2 = savedContact2 + ".";
            } else {
                alertText2 = autoSaveName2 + ".";
            }
        }
        if(!savedContact3.equals("")) {
            if (autoSaveName3.equals("")) {
                alertText3 = savedContact3 + ".";
            } else {
                alertText3 = autoSaveName3 + ".";
            }
        }
        if(!savedContact4.equals("")) {
            if (autoSaveName4.equals("")) {
                alertText4 = savedContact4 + ".";
            } else {
                alertText4 = autoSaveName4 + ".";
            }
        }
        if(!savedContact5.equals("")) {
            if (autoSaveName5.equals("")) {
                alertText5 = savedContact5 + ".";
            } else {
                alertText5 = autoSaveName5 + ".";
            }
        }
        if(!savedContact6.equals("")) {
            if (autoSaveName6.equals("")) {
                alertText6 = savedContact6 + ".";
            } else {
                alertText6 = autoSaveName6 + ".";
            }
        }

        statusText.setText("Alert sent to " + alertText1 + " "
                + alertText2 + " " + alertText3 + " "
                + alertText4 + " " + alertText5 + " " + alertText6);
    }

    /**
     * Dialog from the last "show". toggleProcessingDialog clears the field on "hide".
     */
    Dialog processingDialog;

    /**
     * On "show", builds a non-cancelable dialog showing the animated processing image, loaded
     * through Glide, and keeps it in processingDialog. On "hide" with no dialog stored, it builds
     * a dialog, stores it in the field and dismisses it without ever showing it.
     */
    public void toggleProcessingDialog(final String operation) {
        // "hide" closes the dialog that the last "show" opened.
        if (operation.equals("hide") && processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
            return;
        }
        Dialog dialog = new Dialog(this);
        processingDialog = dialog;
        dialog.setContentView(R.layout.dialog_stv_processingvid);

        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        } catch (Exception e) {
        }

        // Non-cancelable, so only a "hide" call closes it.
        dialog.setCancelable(false);

        ImageView vidProcessImg = dialog.findViewById(R.id.vidProcessGIF);
        com.bumptech.glide.Glide.with(this).load(R.drawable.videoprocess).into
                (new com.bumptech.glide.request.target.DrawableImageViewTarget(vidProcessImg));

        if (operation.equals("show")) {
            dialog.show();

        } else if (operation.equals("hide")) {
            dialog.dismiss();
        }
    }

    /**
     * Writes one chat message in both directions. It stamps sentTime on
     * SafetyAppMessages/<from>/<to> and takes a new push key there. It then writes the same
     * message map under <from>/<to>/<key> and <to>/<from>/<key> in one multi-path updateChildren,
     * which applies both paths together or neither.
     */
    class SendMessageTask implements Runnable {

        final STV_MySubs_Activity owner;
        final String fromUid;
        final String toUid;
        final String message;
        final String type;

        SendMessageTask(STV_MySubs_Activity owner, String fromUid, String toUid, String message, String type) {
            this.owner = owner;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.message = message;
            this.type = type;
        }

        @Override
        public void run() {
            // The text stamps come from a single Calendar reading, and senttime is a separate
            // millisecond reading.
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            String date = dateFormat.format(cal.getTime());

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");
            String time = dateFormat2.format(cal.getTime());

            // timestamp joins the "hh:mm a" time and the "dd MMM yyyy" date with two spaces.
            String timestamp = time + "  " + date;

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd MMM yyyy");
            String realdate = dateFormat3.format(cal.getTime());

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("HH:mm");
            String realtime = dateFormat4.format(cal.getTime());

            String sendtime = String.valueOf(System.currentTimeMillis());

            Map<String, Object> sentTimeMap = new HashMap<>();

            sentTimeMap.put("sentTime", sendtime);

            SimpleDateFormat dateFormat6 = new SimpleDateFormat("HH:mm MMM dd, yyyy");
            dateFormat6.format(cal.getTime());

            owner.databaseReference.child("SafetyAppMessages").child(fromUid)
                    .child(toUid).updateChildren(sentTimeMap).addOnCompleteListener(new MessageSaveListener(this, sentTimeMap));

            String msgOrderPathFrom = "SafetyAppMessages/" +
                    fromUid +
                    "/" +
                    toUid;

            String msgOrderPathTo = "SafetyAppMessages/" +
                    toUid +
                    "/" +
                    fromUid;

            // push() creates the key locally without a network round trip. The same key names the
            // message in both directions.
            String msgkey =
                    owner.databaseReference
                            .child("SafetyAppMessages").child(fromUid).child(toUid)
                            .push()
                            .getKey();

            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("message", message);
            messageMap.put("msgkey", msgkey);
            messageMap.put("type", type);
            messageMap.put("from", fromUid);
            messageMap.put("timestamp", timestamp);
            messageMap.put("time", realtime);
            messageMap.put("date", realdate);
            messageMap.put("senttime", sendtime);
            messageMap.put("touid", toUid);

            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(msgOrderPathFrom + "/" + msgkey, messageMap);
            updateMap.put(msgOrderPathTo + "/" + msgkey, messageMap);

            // The static prefs is read from this background thread, so setupViews must already
            // have assigned it.
            String yourName = STV_MySubs_Activity.prefs.getString("yourName", "");

            // The completion listener receives the maps, the key, the user's name and the time
            // strings.
            owner.databaseReference.updateChildren(updateMap).addOnCompleteListener(new SendMessageCallback(this, updateMap, messageMap,
                    msgkey, yourName, realtime, realdate));
        }
    }

    /**
     * Same two-way write as SendMessageTask, with the type fixed to "text" and nothing sent for a
     * null or empty message. startBackgroundTask uses it for invite messages.
     */
    class SendMessageRunnable implements Runnable {
        final STV_MySubs_Activity activity;
        final String message;
        final String senderUid;
        final String recipientUid;

        SendMessageRunnable(STV_MySubs_Activity activity, String message, String senderUid, String recipientUid) {
            this.activity = activity;
            this.message = message;
            this.senderUid = senderUid;
            this.recipientUid = recipientUid;
        }

        @Override
        public void run() {
            Calendar calForDate = Calendar.getInstance();
            // saveCurrentTime holds the "hh:mm a" time, two spaces and the date. The two status
            // strings hold the date and the 24-hour time, stored as date and time.
            String saveCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
            String saveCurrentTime = new SimpleDateFormat("hh:mm a").format(calForDate.getTime()) + "  " + saveCurrentDate;
            String statusSaveCurrentDate = new SimpleDateFormat("dd MMM yyyy").format(calForDate.getTime());
            String statusSaveCurrentTime = new SimpleDateFormat("HH:mm").format(calForDate.getTime());
            if (!TextUtils.isEmpty(message)) {
                String senttime = String.valueOf(System.currentTimeMillis());
                Map timeStampMap = new HashMap();
                timeStampMap.put("sentTime", senttime);
                new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calForDate.getTime());
                activity.databaseReference.child("SafetyAppMessages").child(senderUid).child(recipientUid).updateChildren(timeStampMap).addOnCompleteListener(new MessageSentListener(this, timeStampMap));
                String senderRef = "SafetyAppMessages/" + senderUid + "/" + recipientUid;
                String receiverRef = "SafetyAppMessages/" + recipientUid + "/" + senderUid;
                String messageKey = activity.databaseReference.child("SafetyAppMessages").child(senderUid).child(recipientUid).push().getKey();
                Map<String, Object> messageTextBody = new HashMap<>();
                messageTextBody.put("message", message);
                messageTextBody.put("msgkey", messageKey);
                messageTextBody.put("type", "text");
                messageTextBody.put("from", senderUid);
                messageTextBody.put("timestamp", saveCurrentTime);
                messageTextBody.put("time", statusSaveCurrentTime);
                messageTextBody.put("date", statusSaveCurrentDate);
                messageTextBody.put("senttime", senttime);
                messageTextBody.put("touid", recipientUid);
                Map messageBodyDetails = new HashMap();
                // The keys are full paths, so this single updateChildren on the root writes both
                // copies together.
                messageBodyDetails.put(senderRef + '/' + messageKey, messageTextBody);
                messageBodyDetails.put(receiverRef + '/' + messageKey, messageTextBody);
                String yourName = STV_MySubs_Activity.prefs.getString("yourName", "");
                activity.databaseReference.updateChildren(messageBodyDetails).addOnCompleteListener(new MessageStoreListener(this, messageKey, yourName, statusSaveCurrentTime, statusSaveCurrentDate));
            }
        }
    }
}
