package com.dorlevik.app.your1.safetytv;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.LocationUpdateService;
import com.dorlevik.app.your1.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen listing the user's subscriptions and videos. It also shows SOS status and keeps location
 * updates running.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    static SharedPreferences prefs;
    static SharedPreferences safetyPrefs;
    int videoPickRequestCode = 1705;

    String currentUserId;
    String alertText1, alertText2, alertText3, alertText4, alertText5, alertText6;

    DatabaseReference dbRef, alertDatabaseRef, alertQuery, databaseReference,
            contactsQuery, alertDatabaseRef2;

    SwipeRefreshLayout swipeRefresh;

    LinearLayoutManager linearLayoutManager;
    RecyclerView gridRecycler, listRecycler;
    RecyclerView.LayoutManager gridLayoutManager;

    String emergencyName, userName, countryIso, savedContact1, savedContact2, savedContact3, savedContact4,
            savedContact5, savedContact6, autoSaveName1, autoSaveName2, autoSaveName3, autoSaveName4,
            autoSaveName5, autoSaveName6, pendingText1, pendingText2;

    Location lastLocation;
    ArrayList<String> emergencyContacts= new ArrayList<>();

    Uri photoUri, downloadUri;
    AVLoadingIndicatorView loadingIndicator;

    TextView backText, countText, statusText;

    ImageView statusIcon, backImage, backgroundImage;
    LinearLayout noChatLayout, emergencyActiveLayout, buttonLayout, contactsLayout,
             bottomLayout, layoutTwo, emergencyLayout;
    Button actionButton;

    //INITIALIZE VIEWS
    public void setupViews(){
        // These are static fields, so each call replaces the preferences shared by every instance
        // of this activity.
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        getSharedPreferences("unsafeplace_prefs", MODE_PRIVATE);
        getSharedPreferences("nearbyusers_prefs", MODE_PRIVATE);
        getSharedPreferences("messenger_prefs", MODE_PRIVATE);

        // This has to be read before the references below are built, because the subscriptions
        // path is keyed by it.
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

        showLoading();
        gridRecycler = findViewById(R.id.FindContactsRecyclerList);
        gridLayoutManager = new GridLayoutManager(this,
                3);
        gridRecycler.setLayoutManager(gridLayoutManager);

        listRecycler = findViewById(R.id.FindContactsRecyclerList1);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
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
        // This path is fixed to the user id read above. If the id changes later, this reference
        // still points at the old path.
        dbRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions").child(currentUserId).child("SubscribedTo");
        alertDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("Z_STV_Subscriptions");

        FirebaseStorage.getInstance().getReference().child("Safety App Message Images");
        FirebaseStorage.getInstance().getReference().child("Safety App Message Videos");
        FirebaseStorage.getInstance().getReference().child("Safety App Message Audio");
        FirebaseStorage.getInstance().getReference().child("Safety App Message File");

        // These run last so that the views, preferences and references above are already assigned.
        toggleEmergencyService();
        stopIfAllInactive();
        updateStatusIcon();
    }
    //FORMAT COUNTER
    //This function also supports the multithreading using UI-Thread so it won't
    //disturb our ui as this function may run in the background thread
    public void formatCount(Double value, final TextView view, final String suffix) {
        final Runnable updateUIThread;

        // Every bound is strict, so exactly 1,000 falls through to the plain branch and shows as
        // "1000". Exactly 1,000,000 lands in the K branch as "1000K".
        if (value > 1_000_000_000) {//All b
            // A whole multiple drops the decimals, so 2,000,000,000 shows as "2B".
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
                // A value that is not a whole multiple is shown with two decimals, so
                // 1,500,000,000 becomes "1.50B". String.format uses the default locale, so the
                // decimal mark can be a comma.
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
        } else if (value > 1_000_000) {//All m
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

        } else if (value > 1_000) {//All k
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
            // The fraction is cut off rather than rounded, so 1.9 shows as "1".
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
                // Anything below 1, including zero and negative counts, is shown as "0".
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
     * Starts location updates once permission and Play services allow it, and schedules
     * LocationUpdateService to repeat.
     */
    public void startLocationTracking() {
        if (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            buildGoogleApiClient();
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            // Permission is requested only when neither fine nor coarse location is granted. The
            // result comes back with request code 7171, so the handler must match that number.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    7171);
        } else if (checkPlayServices()) {
            // Failures while starting location updates are ignored, so tracking can silently not
            // start.
            try {
                buildGoogleApiClient();
                startLocationUpdates();
            } catch (Exception e) {
            }
        }

        //Run the location update service now and then every three hours
        Calendar calendar = Calendar.getInstance();
        PendingIntent serviceIntent = PendingIntent.getService(this, 0,
                new Intent(this, LocationUpdateService.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), 10800000L, serviceIntent);
    }

    /**
     * Any failure while styling the system bars is ignored, leaving the default colors.
     */
    public void colorSystemBars() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#000000"));
            window.setNavigationBarColor(Color.parseColor("#121212"));
        } catch (Exception e) {
        }
    }

    /**
     * The task is queued only when a user id, primaryValue and secondaryValue are all non-empty;
     * extraValue may be empty. currentUserId is refreshed from preferences first, and any
     * exception is dropped.
     */
    public void startBackgroundTask(String primaryValue, String secondaryValue, String extraValue) {
        try {
            // This re-reads the id because the field can still hold an empty value captured in
            // setupViews.
            String userId = prefs.getString("currentUserID", "");
            currentUserId = userId;
            if (userId != null && !userId.equals("")
                    && primaryValue != null && !primaryValue.equals("")
                    && secondaryValue != null && !secondaryValue.equals("")) {
                AsyncTask.execute(new BackgroundTask(this, extraValue, primaryValue, secondaryValue));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Greets the user by the first word of the saved name, or with a bare "Hello" when no name is
     * saved. The dialog's only action moves on to choosing a contact slot.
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
     * Switches the SOS view to its red, active state and lists the contacts that were alerted.
     */
    public void showAlertSent(){
        backgroundImage.setImageResource(R.drawable.sos_red);
        countText.setTextColor(Color.parseColor("#ff0000"));
        emergencyActiveLayout.setVisibility(View.VISIBLE);

        // Contact numbers and names use offset keys: number slot n is stored under "autoSave" for
        // n = 1 and "autoSave" + (n - 1) after that, while its name is under "autoName" + n. For
        // example, slot 3 pairs "autoSave2" with "autoName3".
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

        // A slot counts only when its number is non-empty. Its saved name is shown in place of the
        // number when there is one, and a blank slot adds nothing but its separating space.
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

        // This replaces the generic message set earlier with the list of contact names or numbers.
        statusText.setText("Alert sent to " + alertText1 + " "
                + alertText2 + " " + alertText3 + " "
                + alertText4 + " " + alertText5 + " " + alertText6);
    }

    /**
     * Pass "show" or "hide"; any other value builds the dialog without displaying it. The dialog
     * cannot be cancelled by the user.
     */
    public void toggleProcessingDialog(final String operation) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_stv_processingvid);

        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        } catch (Exception e) {
        }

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
     * Holds the cover image, view count and duration views for one video cell.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView viewsCountText, videoDurationText;

        public VideoViewHolder(View itemView) {
            super(itemView);

            viewsCountText = itemView.findViewById(R.id.viewsCountTxt);
            coverImage = itemView.findViewById(R.id.coverImage);
            videoDurationText = itemView.findViewById(R.id.videoDurText);

            LinearLayout usersLayout = itemView.findViewById(R.id.users_display_linear_layout);

            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Holds the avatar and label for one subscription entry.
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

            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Callback for a two-button dialog: one method for confirm and one for cancel.
     */
    interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Callback for a dialog that has a single action button.
     */
    interface ActionCallback {
        void onAction();
    }

}
