package com.dorlevik.app.your1.oneview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.MyEmergencyContacts;
import com.dorlevik.app.your1.OnboardingActivity;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.SetLanguageActivity;
import com.dorlevik.app.your1.ShowICECardActivity;
import com.dorlevik.app.your1.fakecall.FakeCallScheduleActivity;
import com.dorlevik.app.your1.home.Messenger_Activity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlevik.app.your1.safetytv.STV_Home_Activity;
import android.app.Dialog;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's home. The "tabTo" extra names the part to open: "tools" and "safemode" are the safety
 * tools on this screen. It also keeps the app's boolean flags (invite pending, isEmergency, isTrack,
 * audRecON, ...) in one preferences file.
 */
public class Activity_OneViewHome extends AppCompatActivity {

    private static SharedPreferences flags(Context context) {
        return context.getSharedPreferences("OneViewFlags", Context.MODE_PRIVATE);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        flags(context).edit().putBoolean(key, value).apply();
    }

    /** The stored flag, or defaultValue when the key was never set. */
    public static Boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = flags(context);
        return prefs.contains(key) ? prefs.getBoolean(key, false) : defaultValue;
    }

    View toolsLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_view_home);
        toolsLay = findViewById(R.id.toolsLay);
        opens(R.id.iceCardBtn, ShowICECardActivity.class);
        opens(R.id.emergencyContactsBtn, MyEmergencyContacts.class);
        opens(R.id.languageBtn, SetLanguageActivity.class);
        opens(R.id.onboardingBtn, OnboardingActivity.class);
        opens(R.id.manualBtn, Activity_SafetyManual.class);
        opens(R.id.fakeCallBtn, FakeCallScheduleActivity.class);
        opens(R.id.safetyTvBtn, STV_Home_Activity.class);
        opens(R.id.notificationsBtn, com.dorlevik.app.your1.MyNotificationsActivity.class);
        opens(R.id.writeToUsBtn, com.dorlevik.app.your1.WriteToUs.class);
        opens(R.id.broadcastVideoBtn, com.dorlevik.app.your1.VideoActivityBroadcast.class);
        new SafetyServiceSwitches(this);
        new AlertServiceSwitches(this);
        if (!getSharedPreferences("My_numbers", MODE_PRIVATE).getString("currentUserID", "").isEmpty())
            startService(new Intent(this, com.dorlevik.app.your1.DataSyncingFGService.class)
                    .setAction(com.dorlevik.app.your1.DataSyncingFGService.ACTION_START_FG));
        opens(R.id.messengerBtn, Messenger_Activity.class);
        showTab(getIntent().getStringExtra("tabTo"));
        if (savedInstanceState == null && "true".equals(getIntent().getStringExtra("uploadVideoIntent"))) uploadBroadcastVideo();
        openAppLink();
    }

    /** Reads the user's EAPPUserDatabase record (its partnerN nodes) for uploadBroadcastVideo(user). */
    void uploadBroadcastVideo() {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase")
                .child(getSharedPreferences("My_numbers", MODE_PRIVATE).getString("currentUserID", ""))
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    public void onDataChange(com.google.firebase.database.DataSnapshot user) {
                        uploadBroadcastVideo(user);
                    }

                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
    }

    /**
     * VideoActivityBroadcast's hand-over: uploads the video it recorded (pref "videoPathString") to
     * the Storage folder that screen names and leaves a "broadcast" card with the video's link
     * (msgtype "video") for each emergency contact, with the user's copy, as the inbox's broadcast
     * cards read them: EAPPNotifications/<uid>/<key>/{sentTime, Details}. A contact added by invite
     * has no uid in its entry: its id is the randomid of the user's partnerN record with its number.
     */
    void uploadBroadcastVideo(com.google.firebase.database.DataSnapshot user) {
        SharedPreferences prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        String me = prefs.getString("currentUserID", "");
        String path = prefs.getString("videoPathString", "");
        if (me.isEmpty() || path.isEmpty()) return;
        java.util.List<String> contacts = new com.dorlevik.app.your1.ContactStorage(this).getStringList("myEmergencyContacts");
        com.google.firebase.storage.StorageReference file = com.google.firebase.storage.FirebaseStorage.getInstance()
                .getReference().child("EAPP WRITE TO US Video").child(me + path + ".mp4");
        file.putFile(android.net.Uri.fromFile(new java.io.File(path))).addOnSuccessListener(upload -> file.getDownloadUrl()
                .addOnSuccessListener(url -> {
                    com.google.firebase.database.DatabaseReference inbox =
                            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPNotifications");
                    java.util.Date now = new java.util.Date();
                    for (String contact : contacts) {
                        String uid = contact.substring(0, contact.indexOf(','));
                        for (int n = 1; uid.isEmpty() && n <= 6; n++) {
                            if (contact.substring(contact.indexOf(',') + 1).equals(String.valueOf(user.child("partner" + n).child("number").getValue())))
                                uid = String.valueOf(user.child("partner" + n).child("randomid").getValue());
                        }
                        if (uid.isEmpty()) continue;
                        String key = inbox.child(uid).push().getKey();
                        java.util.Map<String, Object> card = new java.util.HashMap<>();
                        card.put("title", prefs.getString("yourName", ""));
                        card.put("body", url.toString());
                        card.put("from", me);
                        card.put("to", uid);
                        card.put("time", new java.text.SimpleDateFormat("HH:mm").format(now));
                        card.put("date", new java.text.SimpleDateFormat("dd MMM yyyy").format(now));
                        card.put("senttime", String.valueOf(now.getTime()));
                        card.put("pushid", key);
                        card.put("msgtype", "video");
                        card.put("type", "broadcast");
                        for (String owner : new String[]{uid, me}) {
                            inbox.child(owner).child(key).child("sentTime").setValue(card.get("senttime"));
                            inbox.child(owner).child(key).child("Details").setValue(card);
                        }
                    }
                }).addOnFailureListener(e -> showToast("Video upload failed")))
                .addOnFailureListener(e -> showToast("Video upload failed"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent.getStringExtra("tabTo"));
    }

    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /** Opens the part a "tabTo" value names; unknown or missing values leave the screen as it is. */
    void showTab(String tabTo) {
        if (tabTo == null) return;
        switch (tabTo) {
            case "tools":
            case "safemode":
                toolsLay.setVisibility(View.VISIBLE);
                break;
            case "firstaidmanual":
                startActivity(new Intent(this, Activity_SafetyManual.class));
                break;
            case "messenger":
                startActivity(new Intent(this, Messenger_Activity.class));
                break;
            case "caller":
                startActivity(new Intent(this, FakeCallScheduleActivity.class));
                break;
            case "maps":
                findViewById(R.id.homeMapLay).setVisibility(View.VISIBLE);
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.homeMap)).getMapAsync(this::showMyPlace);
                break;
        }
    }

    /** The home map: centred on the last location the location services saved (My_numbers mylat/mylng), one marker there. */
    private void showMyPlace(GoogleMap map) {
        SharedPreferences prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        try {
            LatLng me = new LatLng(Double.parseDouble(prefs.getString("mylat", "")), Double.parseDouble(prefs.getString("mylng", "")));
            map.clear();
            map.addMarker(new MarkerOptions().position(me).title(getString(R.string.you_are_here)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(me, 15));
        } catch (NumberFormatException e) {
            // no location saved yet: the map stays as it is
        }
    }

    // ---- App links (DynamicLinkListener, PartnerLinkListener and their dismiss/download listeners) ----
    static SharedPreferences prefs;
    String currentUserId;
    String autoSaveContact1, autoSaveContact2, autoSaveContact3, autoSaveContact4, autoSaveContact5, autoSaveContact6;
    DatabaseReference userDatabase, databaseRef;
    /** The invite listener on the inviter's node: one field, so the claim removes the listener it registered. */
    ValueEventListener contactListener;
    String callerName = "";
    ArrayList<String> emergencyContacts = new ArrayList<>();

    /** Hands the intent's link (a short or long dynamic link) to DynamicLinkListener. */
    private void openAppLink() {
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");
        databaseRef = FirebaseDatabase.getInstance().getReference();
        userDatabase = databaseRef.child("EAPPUserDatabase");
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new DynamicLinkListener(this));
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    void vibrateBriefly() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(10);
    }

    /** A user notification for toUid: EAPPChatNotifications/<toUid>/<new key>, titled with my name. */
    void sendNotification(String fromUid, String toUid, String body, String type) {
        Date now = new Date();
        HashMap<String, String> notification = new HashMap<>();
        notification.put("from", fromUid);
        notification.put("type", "user");
        notification.put("msgType", type);
        notification.put("msgTitle", prefs.getString("yourName", ""));
        notification.put("msgBody", body);
        notification.put("timeStr", new SimpleDateFormat("HH:mm").format(now));
        notification.put("dateStr", new SimpleDateFormat("dd MMM yyyy").format(now));
        databaseRef.child("EAPPChatNotifications").child(toUid).push().setValue(notification);
    }

    /**
     * Offers the invitee to make the inviter their own emergency contact: Add marks the setup
     * (ECSetup, ECSetupUID) that MyEmergencyContacts applies to the next contact saved, and opens it.
     */
    void showEmergencySetupDialog(final String contactUid, String callerName) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.titleTV)).setText(R.string.link_setup_title);
        ((TextView) dialog.findViewById(R.id.bodyTV)).setText(getString(R.string.link_setup_body, callerName));
        ((TextView) dialog.findViewById(R.id.primaryActionBtn)).setText(R.string.link_setup_add);
        ((TextView) dialog.findViewById(R.id.secondaryActionBtn)).setText(R.string.link_setup_later);
        dialog.findViewById(R.id.secondaryActionBtn).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.primaryActionBtn).setOnClickListener(v -> {
            prefs.edit().putString("ECSetup", "true").putString("ECSetupUID", contactUid).commit();
            dialog.dismiss();
            startActivity(new Intent(this, MyEmergencyContacts.class));
        });
        dialog.show();
    }
}
