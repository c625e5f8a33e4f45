/*
 * Robolectric tests for the Safety TV "My Subscriptions" screen and what it can start: the
 * subscription and video lists, SOS from its bottom bar, the profile photo upload, the
 * removed-contact notice, recording a video, and the country defaults set from a location fix.
 * Geocoder is replaced for the whole class so every coordinate resolves to India. Each test seeds
 * the Realtime Database with put, builds an activity, and waits with until for background work to
 * post back to the main looper. It then checks database nodes, preferences, sent SMS, started
 * activities and dialogs.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.SmsManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.safetytv.STV_Home_Activity;
import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity;
import com.dorlevik.app.your1.safetytv.STV_PlaySingleVideo_Activity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** H1, H2, H4, the length check of H3's upload block and the country defaults of the My Subscriptions screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafetyTvSubsTest.InIndia.class)
public class SafetyTvSubsTest {

    /** The geocoding service: every place is in India. */
    @Implements(Geocoder.class)
    public static class InIndia {
        /**
         * Replaces Geocoder.getFromLocation: any coordinates yield a single address with country
         * India and code "IN", and maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address here = new Address(Locale.US);
            here.setCountryName("India");
            here.setCountryCode("IN");
            return Arrays.asList(here);
        }
    }

    /**
     * The application that every activity is built against and whose shadow records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // SOS needs SMS and contacts on top of location, so all four permissions are granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        // The SOS test expects "emergencyactive" to change from this "false" to "true".
        prefs().edit().putString("currentUserID", "me").putString("emergencyactive", "false").commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    /** Runs posted work until the condition holds (background tasks post back to the main looper). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after about 10 s (1000 rounds of 10 ms); the assertions that follow
        // report a failure. The sleep gives background threads time to post their results.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last drain runs whatever the final round posted before the check passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void put(String path, Object value) {
        // The local write raises its events on the main looper, so it is drained before the
        // activity under test reads the node.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataSnapshot read(String path) {
        // out[0] stays null if the read is cancelled or has not answered after one drain.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Takes key and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and a repeated key keeps the later value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Lays the list out at 720×1280 so rows get bound; returns null if that position has no
        // bound row.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void subscriptionsListTheirVideosOpenThePlayerAndUnsubscribe() throws Exception {
        // Seeds a subscription in both directions and two videos, only v1 of them uploaded by the
        // subscribed channel.
        put("Z_STV_Subscriptions/me/SubscribedTo/chan", map("name", "@chan", "type", "username", "image", "default", "uid", "chan"));
        put("Z_STV_Subscriptions/chan/SubscribedBy/me", "username");
        put("Z_STV_Main/v1", map("uid", "chan", "views", "5", "durationString", "00:12", "bitmap", ""));
        put("Z_STV_Main/v2", map("uid", "someoneelse", "views", "9", "durationString", "00:30", "bitmap", ""));

        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.FindContactsRecyclerList);
        // Waits until the channel row is bound and the video grid holds exactly one item, showing
        // that v2 from another uploader is left out.
        until(() -> row(activity, R.id.FindContactsRecyclerList1, 0) != null && grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder channel = row(activity, R.id.FindContactsRecyclerList1, 0);
        assertEquals("@chan", ((TextView) channel.itemView.findViewById(R.id.subText)).getText().toString());

        RecyclerView.ViewHolder video = row(activity, R.id.FindContactsRecyclerList, 0);
        TextView views = video.itemView.findViewById(R.id.viewsCountTxt);
        // The view count is filled in after binding, so the test waits for it.
        until(() -> views.getText().length() > 0);
        assertEquals("5 Views", views.getText().toString());
        assertEquals("00:12", ((TextView) video.itemView.findViewById(R.id.videoDurText)).getText().toString());

        video.itemView.findViewById(R.id.coverImage).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(STV_PlaySingleVideo_Activity.class.getName(), player.getComponent().getClassName());
        // The player receives the video's database key as "videotitle" and the screen it came from
        // as "comingfrom".
        assertEquals("v1", player.getStringExtra("videotitle"));
        assertEquals("mysubs", player.getStringExtra("comingfrom"));

        // A long press asks for confirmation; the confirm button removes both the SubscribedTo and
        // the SubscribedBy entries.
        channel.itemView.findViewById(R.id.users_display_linear_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unsubscribe @chan?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTV)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(read("Z_STV_Subscriptions/me/SubscribedTo/chan").exists());
        assertFalse(read("Z_STV_Subscriptions/chan/SubscribedBy/me").exists());
    }

    @Test
    public void sosFromTheBottomBarTracksTheAlertAndMessagesTheContact() throws Exception {
        prefs().edit().putString("autoSave", "+919800000001").putString("autoName1", "Pal").putString("randomID1", "pal")
                .putString("yourName", "Ann").commit();
        // One emergency contact, stored in the list format the app reads.
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",+919800000001")));

        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class).setup().get();
        activity.findViewById(R.id.layout_sos).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits for the SMS, the chat nodes on both sides (more than one message on the sender's
        // side) and the chat notification for the contact.
        until(() -> sms.getLastSentTextMessageParams() != null && read("SafetyAppMessages/pal/me").exists()
                && read("SafetyAppMessages/me/pal").getChildrenCount() > 1 && read("EAPPChatNotifications/pal").exists());

        assertEquals("true", prefs().getString("emergencyactive", ""));
        DataSnapshot track = read("EAPPUserDatabase/me/AlertTrack");
        assertEquals("On", track.child("alertStatus").getValue());
        assertEquals("me", track.child("uid").getValue());
        // The alert track is written under the user's record, not under the subscriptions tree.
        assertFalse(read("Z_STV_Subscriptions/me/AlertTrack").exists());

        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("+919800000001", sent.getDestinationAddress());
        // The SMS starts with the sender's name, the sosalertmsg string and a location link.
        assertTrue(sent.getText(), sent.getText().startsWith("Ann: " + app.getString(R.string.sosalertmsg) + " Location: https://sos.example/"));
        DataSnapshot chat = read("SafetyAppMessages/me/pal");
        boolean found = false;
        for (DataSnapshot m : chat.getChildren()) {
            // The same text must appear as one message in the sender's chat with the contact.
            found |= sent.getText().equals(m.child("message").getValue());
        }
        assertTrue(found);
        assertTrue(read("EAPPChatNotifications/pal").exists());
    }

    @Test
    public void pickedProfilePhotoIsUploadedAndItsUrlStored() throws Exception {
        // The picked photo is a small file in the cache directory, returned below as a file URI.
        File photo = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        STV_Home_Activity home = Robolectric.buildActivity(STV_Home_Activity.class).setup().get();
        home.findViewById(R.id.profilePhotoBtn).performClick();
        // The profile button opens the subscriptions screen with an intent, which is built here as
        // that activity.
        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 150 asks for both storage permissions before the picker opens.
        assertEquals(150, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(150, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the picked file as if the user had chosen it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        until(() -> read("EAPPUserDatabase/me/image").exists());

        String url = (String) read("EAPPUserDatabase/me/image").getValue();
        assertEquals(url, prefs().getString("profileImage", ""));
        // The stored URL ends with the profile image folder and "<uid>.jpg", with or without
        // percent-encoded spaces.
        assertTrue(url, url.endsWith("EAPP Profile Images/me.jpg") || url.endsWith("EAPP%20Profile%20Images/me.jpg"));
        // "ob2imgadded" records that a profile photo was set.
        assertEquals("true", prefs().getString("ob2imgadded", ""));
    }

    /** Every contact who removed you in one pass is named in the notice. */
    @Test
    public void theRemovalNoticeNamesEveryContactWhoRemovedYou() {
        prefs().edit().putString("autoSave", "+919800000001").putString("autoName1", "Pal")
                .putString("autoSave1", "+919800000002").putString("autoName2", "Sam").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",+919800000001", ",+919800000002")));
        // Both partners are flagged as having removed this user.
        put("EAPPUserDatabase/me/partner1", map("randomid", "r1", "removedcontact", "true"));
        put("EAPPUserDatabase/me/partner2", map("randomid", "r2", "removedcontact", "true"));
        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class).setup().get();
        activity.checkIfContactIsRemoved();
        shadowOf(Looper.getMainLooper()).idle();
        // The names from "autoName1" and "autoName2" are joined with ", " in a single notice.
        assertEquals("Pal, Sam have removed you as emergency contact",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bodyTxt)).getText().toString());
    }

    /** H3's upload block: a recorded clip of 5 s or less is refused; a longer one is re-encoded, its length kept. */
    @Test
    public void recordedVideoIsLengthCheckedBeforeItIsReEncoded() {
        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class,
                new Intent(app, STV_MySubs_Activity.class).putExtra("addvideo", "record")).setup().get();
        // 5000 ms is refused and 20500 ms is accepted; both clips go through the same permission
        // and camera round trip.
        for (String millis : new String[]{"5000", "20500"}) {
            // Request code 1072 is the record path's storage permission result, which opens the
            // camera.
            activity.onRequestPermissionsResult(1072,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The clip's metadata is registered for the file path the activity stored in
            // "videoSTVString".
            DataSource clip = DataSource.toDataSource(app, Uri.fromFile(new File(prefs().getString("videoSTVString", ""))));
            ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
            ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            // A refused clip leaves "stvDurationStr" empty; 20500 ms is shown as "00:20", the half
            // second dropped.
            assertEquals(millis.equals("5000") ? "" : "00:20", prefs().getString("stvDurationStr", ""));
        }
        assertTrue(prefs().getString("outputFileAbsolutePath", "").startsWith("/sdcard/safetyapp_stvp_"));
    }

    /** H3's record button: the camera gets a URI it may be handed from API 24 on, naming the file the clip is read back from. */
    @Test
    public void recordingAVideoOpensTheCameraOnTheStoredFileWithoutAFileUri() throws Exception {
        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class,
                new Intent(app, STV_MySubs_Activity.class).putExtra("addvideo", "record")).setup().get();
        activity.onRequestPermissionsResult(1072,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;

        // What the system does with an intent that leaves an app targeting API 24 or later.
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(camera, activity);
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI must resolve through the content resolver to a row whose display
        // name is the stored file's name.
        try (Cursor file = app.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(prefs().getString("videoSTVString", "")).getName(),
                    file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void aFixSetsTheCountryDefaultsAndTheTableKnowsNamesAndCodes() {
        STV_MySubs_Activity activity = Robolectric.buildActivity(STV_MySubs_Activity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // The shadowed geocoder turns this fix into India, which sets the dialling code, the
        // emergency numbers and the country name.
        activity.onLocationChanged(fix);
        assertEquals("91", prefs().getString("zipCode", ""));
        assertEquals("IN", prefs().getString("CCStr", ""));
        assertEquals("+91", prefs().getString("cCode", ""));
        assertEquals("tel:100", prefs().getString("defPolice", ""));
        assertEquals("tel:102", prefs().getString("defAmbu", ""));
        assertEquals("tel:101", prefs().getString("defFire", ""));
        assertEquals("India", prefs().getString("currentCountry", ""));
        assertNotNull(read("EAPPUserDatabase/me/mylat").getValue());

        // Each case gives the input, then the expected "cCode", "defPolice" and "defAmbu"; both
        // names and codes are accepted, and lowercase "us" is expected to give "+" and tel:999
        // instead of the US values.
        String[][] cases = {{"US", "+1", "tel:911", "tel:911"}, {"Germany", "+49", "tel:112", "tel:112"},
                {"AF", "+93", "tel:119", "tel:112"}, {"us", "+", "tel:999", "tel:999"}};
        for (String[] c : cases) {
            activity.loadCountryNumbers(c[0]);
            assertEquals(c[0], c[1], prefs().getString("cCode", ""));
            assertEquals(c[0], c[2], prefs().getString("defPolice", ""));
            assertEquals(c[0], c[3], prefs().getString("defAmbu", ""));
        }
    }
}
