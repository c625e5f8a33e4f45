/*
 * Robolectric tests drive the emergency-contacts screen and the messenger contact screen through
 * clicks and permission results, then check what landed in the "My_numbers" preferences, the
 * stored contact list, the Firebase database, the sent-SMS copies and the started services or
 * activities. Before each test, signedIn stores the user id and name and registers Phones so that
 * a picked contact resolves to a single scripted row. Helpers idle the main looper so that queued
 * callbacks run before the asserts, and idleUntil polls for work done in the background, such as
 * sending SMS. pick must follow a click that opened the picker, because it consumes the next
 * activity started for a result.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** B1-B3: the emergency contacts screen: add, remove, invite, SOS and stop. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The contacts provider the picker's result points into: one phone row per id. */
    public static class Phones extends ContentProvider {
        /**
         * Maps the last path segment of the queried uri to one row. It is static because pick
         * fills it while the provider instance that Robolectric creates reads it. Entries stay for
         * the whole run, and pick always overwrites key "7".
         */
        static final Map<String, String[]> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are name, number and photo uri in that order, so every array put into rows
            // must follow the same order.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_URI});
            // Projection, selection, arguments and sort are all ignored, so every query answers
            // with just the row stored under the uri's last segment.
            c.addRow(rows.get(uri.getLastPathSegment()));
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful load; the tests only read from this provider, so
            // the write methods below do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * User id the tests sign in as. Database paths under EAPPUserDatabase, SafetyAppMessages and
     * EAPPNotifications, and the expected firstmsg and alerttrack link values, are all built from
     * it.
     */
    static final String ME = "annxexamplexcom";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // commit writes synchronously, so the id and name are already stored when a screen is
        // built in the test body.
        prefs().edit().putString("currentUserID", ME).putString("yourName", "Ann Lee").commit();
        // Registers Phones under the contacts authority, so the picker result uri used by pick
        // resolves to it.
        Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
    }

    SharedPreferences prefs() {
        // Mode 0 is private mode. The tests read slots (autoSave, autoSave1…), names (autoName1…),
        // randomID values and the emergencyactive flag from this file.
        return app.getSharedPreferences("My_numbers", 0);
    }

    /**
     * Runs at most 1000 rounds of a 10 ms sleep followed by a looper idle, so it waits about ten
     * seconds at most. It never fails by itself: on timeout the asserts that follow report the
     * problem.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last idle also runs callbacks posted by the final background step, and it still runs
        // when done is already true on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back, since it cannot
        // assign a local variable.
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Idling after setValue runs the queued write callbacks, so data seeded before open() is
        // visible when the screen loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every SMS the app sent, as "number: text", read from the copies it files in the sent box. */
    static List<String> smsSent() {
        // Scans every insert the shadow content resolver recorded and keeps only those into the
        // sent box, in the order they were made, so index 0 is the first SMS. For example, address
        // 9800000001 with body "Hi" gives "9800000001: Hi".
        List<String> sent = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (s.getUri().toString().equals("content://sms/sent")) {
                sent.add(s.getContentValues().getAsString("address") + ": " + s.getContentValues().getAsString("body"));
            }
        }
        return sent;
    }

    void offline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    true, NetworkInfo.State.DISCONNECTED));
        }
    }

    void grantAll() {
        // Grants the contacts, SMS and both location permissions. Tests that skip this instead see
        // the screen request permissions under code 201.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    MyEmergencyContacts open() {
        // setup takes the activity through create, start and resume, so its views and click
        // listeners are ready when this returns.
        return Robolectric.buildActivity(MyEmergencyContacts.class).setup().get();
    }

    /** Answers the contact picker the screen opened with the given phone row; returns the picker's request code. */
    int pick(Activity activity, String name, String number) {
        // Key "7" matches the last segment of the data uri returned below. Phones answers the
        // screen's query with this name and number, and a null photo uri.
        Phones.rows.put("7", new String[]{name, number, null});
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Delivers RESULT_OK to the same intent the screen started. The returned request code
        // tracks the slot being filled: a first add returns 1 and a second add returns 2, even
        // when that second number turns out to be a duplicate.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        return picker.requestCode;
    }

    List<String> storedList() {
        // Entries have the form "uid,number". The uid is empty before the comma for a contact not
        // yet linked to an account, as in ",9800000002" next to "bobuid,9800000001".
        return new ContactStorage(app).getStringList("myEmergencyContacts");
    }

    void saveSlots(String... numbers) {
        String[] keys = {"autoSave", "autoSave1", "autoSave2", "autoSave3", "autoSave4", "autoSave5"};
        SharedPreferences.Editor e = prefs().edit();
        // Slot keys start at autoSave, while names start at autoName1. saveSlots("a", "b") writes
        // autoSave=a, autoName1=Contact 1, autoSave1=b and autoName2=Contact 2. More than six
        // numbers would run past keys and throw.
        for (int i = 0; i < numbers.length; i++) e.putString(keys[i], numbers[i]).putString("autoName" + (i + 1), "Contact " + (i + 1));
        e.commit();
    }

    @Test
    public void pickedContactIsNormalisedSavedAndNotAddedTwice() {
        grantAll();
        offline();
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        assertEquals(1, pick(activity, "Bob Roy", "+91 (980) 000-0001"));
        // "+91 (980) 000-0001" is stored as "+919800000001": spaces, parentheses and hyphens are
        // dropped and the plus is kept. The stored list gets the same number with an empty uid.
        assertEquals("+919800000001", prefs().getString("autoSave", ""));
        assertEquals("Bob Roy", prefs().getString("autoName1", ""));
        assertEquals(Arrays.asList(",+919800000001"), storedList());
        // After a successful add, the screen starts itself again.
        assertEquals(MyEmergencyContacts.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.addContactLayout).performClick();
        assertEquals(2, pick(activity, "Bob again", "+91 980-000-0001"));
        // "+91 980-000-0001" reduces to the same digits as the first pick, so the screen shows the
        // already-added toast and leaves slot 2 and the list unchanged.
        assertEquals(app.getString(R.string.ecalreadyadded), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("autoSave1", ""));
        assertEquals(1, storedList().size());
    }

    @Test
    public void refusedContactsPermissionOffersEntryByHand() throws Exception {
        offline();
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        ShadowActivityPermissions asked = new ShadowActivityPermissions(activity);
        // With nothing granted, tapping add requests four permissions under code 201.
        assertEquals(201, asked.code);
        assertEquals(4, asked.permissions.length);
        // -1 is PERMISSION_DENIED for all four permissions, which makes the screen open the
        // manual-entry dialog instead of the picker.
        activity.onRequestPermissionsResult(201, asked.permissions, new int[]{-1, -1, -1, -1});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameET)).setText("Cara");
        ((EditText) dialog.findViewById(R.id.phoneET)).setText("12");
        dialog.findViewById(R.id.addFromContactsBtn).performClick();
        // "12" is rejected with a toast, and nothing is stored until the ten-digit number below.
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.phoneET)).setText("9800000003");
        dialog.findViewById(R.id.addFromContactsBtn).performClick();
        // A typed number is stored exactly as entered, with no country code added.
        assertEquals("9800000003", prefs().getString("autoSave", ""));
        assertEquals("Cara", prefs().getString("autoName1", ""));
        assertEquals(Arrays.asList(",9800000003"), storedList());
        idleUntil(() -> !smsSent().isEmpty());
        assertEquals(Arrays.asList("9800000003: Ann Lee: Hi, I added you as my friend in Safety App\n"), smsSent());
    }

    @Test
    public void onlineInviteMakesAPlaceholderAccountAndSendsTheLinkByChatAndSms() throws Exception {
        grantAll();
        // No offline() call here, so the screen follows its online invite path.
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        pick(activity, "Bob Roy", "9800000001");
        // Both the invite SMS and the chat notification are written in the background, so the test
        // waits for both before reading anything.
        idleUntil(() -> !smsSent().isEmpty() && read("EAPPChatNotifications") != null && read("EAPPChatNotifications").exists());
        String rid = prefs().getString("randomID1", "");
        // The random id of the placeholder account is eight characters long, and it also names
        // that account's node under EAPPUserDatabase.
        assertEquals(8, rid.length());
        DataSnapshot account = read("EAPPUserDatabase/" + rid);
        assertEquals(rid, account.child("uid").getValue());
        assertEquals("Bob Roy", account.child("name").getValue());
        assertEquals("SAFE", account.child("status").getValue());
        assertEquals("offline", account.child("userState/state").getValue());
        DataSnapshot partner = read("EAPPUserDatabase/" + ME + "/partner1");
        assertEquals(rid, partner.child("randomid").getValue());
        assertEquals("9800000001", partner.child("number").getValue());
        // The partner record links the slot to the placeholder through randomid. Its uid stays
        // empty until the invited person has an account.
        assertEquals("", partner.child("uid").getValue());

        String sms = smsSent().get(0);
        String prefix = "9800000001: Ann Lee: Press the link to become my emergency contact on Safety App: ";
        assertTrue(sms, sms.startsWith(prefix));
        String link = sms.substring(prefix.length());
        // The SMS carries a short link, and resolving it must give the long link whose firstmsg
        // value is ME followed by the random id.
        assertEquals("https://sos-links.example/?firstmsg=" + ME + rid, resolve(link));
        DataSnapshot chat = read("SafetyAppMessages/" + ME + "/" + rid).getChildren().iterator().next();
        assertEquals("Press the link to become my emergency contact on Safety App: " + link, chat.child("message").getValue());
        assertEquals("text", chat.child("type").getValue());
        assertEquals("normal", read("EAPPChatNotifications/" + rid + "/" + chat.getKey() + "/type").getValue());
        // Sending an invite turns the "invitea" flag off; the default of true makes an unwritten
        // flag fail the assert.
        assertFalse(com.dorlevik.app.your1.oneview.Activity_OneViewHome.getBooleanPref(app, "invitea", true));
    }

    static String resolve(String shortLink) {
        // Tasks.getResult throws if the task has not completed, so this relies on link lookup
        // finishing synchronously in the test environment.
        return FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent().setData(Uri.parse(shortLink)))
                .getResult().getLink().toString();
    }

    /** The actions MyService was started with, in order. */
    List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MyService.class.getName())) actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void sosAlertsEverySlotByChatAndSmsThenStopSaysIAmSafe() throws Exception {
        // Slot 1 is linked to account bobuid, while slot 2 is unlinked and reaches its chat
        // through randomID2 = Rid00002.
        saveSlots("9800000001", "9800000002");
        prefs().edit().putString("randomID2", "Rid00002").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.sosBtn).performClick();
        assertEquals("true", prefs().getString("emergencyactive", ""));
        // Starting SOS sends the service a stop action first and then a start action.
        assertEquals(Arrays.asList("sosstopfg", "sosstartfg"), serviceActions());
        idleUntil(() -> smsSent().size() >= 2 && read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        DataSnapshot alert = read("EAPPUserDatabase/" + ME + "/AlertTrack");
        assertEquals("On", alert.child("alertStatus").getValue());
        assertEquals(app.getString(R.string.sosalertmsg), alert.child("alertType").getValue());
        String session = (String) alert.child("sessionID").getValue();
        String text = smsSent().get(0).substring("9800000001: ".length());
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        assertEquals("https://sos-links.example/?alerttrack=" + ME + session, resolve(text.substring(prefix.length())));
        // Each slot gets the same alert text, in slot order.
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
        for (String to : new String[]{"bobuid", "Rid00002"}) {
            assertEquals(text, read("SafetyAppMessages/" + ME + "/" + to).getChildren().iterator().next().child("message").getValue());
        }
        DataSnapshot notice = read("EAPPNotifications/" + ME).getChildren().iterator().next();
        assertEquals(app.getString(R.string.emealertsent), notice.child("Details/body").getValue());
        assertTrue(com.dorlevik.app.your1.oneview.Activity_OneViewHome.getBooleanPref(app, "isEmergency", false));

        // The latest dialog after SOS offers emergency types. type2L sends "Emergency Type:
        // Medical" to each slot, as the third and fourth SMS.
        ShadowDialog.getLatestDialog().findViewById(R.id.type2L).performClick();
        assertEquals(Arrays.asList("9800000001: Emergency Type: Medical", "9800000002: Emergency Type: Medical"),
                smsSent().subList(2, 4));

        activity.findViewById(R.id.stopSOSBtn).performClick();
        // Stopping SOS needs confirmation in a dialog before anything changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", prefs().getString("emergencyactive", ""));
        assertEquals(Arrays.asList("sosstopfg"), serviceActions());
        assertEquals("Off", read("EAPPUserDatabase/" + ME + "/AlertTrack/alertStatus").getValue());
        assertEquals(Arrays.asList("9800000001: I am safe", "9800000002: I am safe"), smsSent().subList(4, 6));
    }

    @Test
    public void sosWithoutAShortLinkStillAlertsEverySlotWithTheLongLink() throws Exception {
        saveSlots("9800000001", "9800000002");
        prefs().edit().putString("randomID2", "Rid00002").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        // assertTrue makes sure the directory is newly created, so the test really runs with short
        // links unavailable.
        assertTrue(new java.io.File(app.getFilesDir(), "dynamiclinks.properties").mkdirs()); // the link service cannot store a short link
        open().findViewById(R.id.sosBtn).performClick();
        // Only the chat copies are awaited here, because this test checks the text through the
        // chat messages alone.
        idleUntil(() -> read("SafetyAppMessages/" + ME + "/bobuid").exists() && read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        String text = (String) read("SafetyAppMessages/" + ME + "/bobuid").getChildren().iterator().next().child("message").getValue();
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        // Without a short link, the message carries a link that still resolves to the alerttrack
        // value for this session.
        assertEquals("https://sos-links.example/?alerttrack=" + ME + read("EAPPUserDatabase/" + ME + "/AlertTrack/sessionID").getValue(),
                resolve(text.substring(prefix.length())));
        assertEquals(text, read("SafetyAppMessages/" + ME + "/Rid00002").getChildren().iterator().next().child("message").getValue());
    }

    @Test
    public void tappingTheOnlyContactAsksAllPermissionsAndRepicksItsSlot() throws Exception {
        saveSlots("9800000001");
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",9800000001")));
        offline();
        MyEmergencyContacts activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without a measure and layout pass, RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // Tapping the only row asks for every permission under code 201, even though the list
        // already has a contact.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivityPermissions asked = new ShadowActivityPermissions(activity);
        assertEquals(201, asked.code);
        grantAll();
        // An all-zero array means every permission was granted. grantAll runs first so the
        // screen's own permission checks agree with this result.
        activity.onRequestPermissionsResult(201, asked.permissions, new int[asked.permissions.length]);
        // The picker opens for slot 1, the tapped row's slot, and the new number replaces the old
        // one in autoSave.
        assertEquals(1, pick(activity, "Dan", "9800000009"));
        assertEquals("9800000009", prefs().getString("autoSave", ""));
        idleUntil(() -> !smsSent().isEmpty()); // the invite SMS goes in the background: let it go inside this test
    }

    @Test
    public void removingAContactAsksFirstThenFlagsThePartnersRecord() {
        saveSlots("9800000001", "9800000002");
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        Map<String, Object> partner = new HashMap<>();
        partner.put("uid", ME);
        partner.put("number", "9800000009");
        write("EAPPUserDatabase/bobuid/partner3", partner);
        write("EAPPUserDatabase/" + ME + "/partner1/randomid", "bobuid");
        MyEmergencyContacts activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeBtn).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Emergency Contact?", ((TextView) confirm.findViewById(R.id.titleTV)).getText().toString());
        // Until the dialog is confirmed, both entries stay listed.
        assertEquals(2, storedList().size());
        confirm.findViewById(R.id.primaryActionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(",9800000002"), storedList());
        assertEquals("", prefs().getString("autoSave", ""));
        // Slot 2 keeps its place after slot 1 is cleared: later slots are not moved up.
        assertEquals("9800000002", prefs().getString("autoSave1", ""));
        // Removing a contact deletes ME's partner1 record, whose randomid is bobuid.
        assertFalse(read("EAPPUserDatabase/" + ME).hasChild("partner1"));
        assertEquals("true", read("EAPPUserDatabase/bobuid/partner3/removedcontact").getValue());
    }

    /** Both entries an older version listed for a contact who removed you go with the slot. */
    @Test
    public void aContactWhoRemovedYouIsDroppedWithANotice() throws Exception {
        saveSlots("9800000001", "9800000002");
        // Slot 2's number is listed twice, before slot 1's number.
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",9800000002", ",9800000002", ",9800000001")));
        Map<String, Object> partner = new HashMap<>();
        partner.put("randomid", "Rid00002");
        partner.put("number", "9800000002");
        partner.put("removedcontact", "true");
        // This partner record, flagged removedcontact, is the only one seeded, and it backs slot 2
        // through the matching number and randomid.
        write("EAPPUserDatabase/" + ME + "/partner2", partner);
        grantAll();
        offline();
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        pick(activity, "Eve", "9800000005");
        // The dropped slot is cleaned up in the background after the add, so the test waits for
        // the cleared slot and the invite SMS together.
        idleUntil(() -> prefs().getString("autoSave1", "").isEmpty() && !smsSent().isEmpty());
        assertEquals("", prefs().getString("autoSave1", ""));
        // The slot is cleared, but its randomID2 value is kept.
        assertEquals("Rid00002", prefs().getString("randomID2", ""));
        assertFalse(read("EAPPUserDatabase/" + ME).hasChild("partner2"));
        assertEquals(Arrays.asList(",9800000001", ",9800000005"), storedList());
        // The notice uses the slot's stored name, "Contact 2", and starts with a space.
        assertEquals(" Contact 2 have removed you as emergency contact",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bodyTxt)).getText().toString());
    }

    /** The same person again, typed with hyphens or picked with the country code, gets no second slot or entry. */
    @Test
    public void aListedNumberInAnotherFormIsNotAddedTwice() throws Exception {
        saveSlots("9800000001", "9800000002");
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",9800000001", ",9800000002")));
        offline();
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        ShadowActivityPermissions asked = new ShadowActivityPermissions(activity);
        // Denying all permissions routes this first add to the manual-entry dialog.
        activity.onRequestPermissionsResult(asked.code, asked.permissions, new int[]{-1, -1, -1, -1});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameET)).setText("Bob again");
        ((EditText) dialog.findViewById(R.id.phoneET)).setText("98000-00001");
        dialog.findViewById(R.id.addFromContactsBtn).performClick();
        assertEquals("Emergency contact already added", ShadowToast.getTextOfLatestToast());
        // autoSave2 is the third slot, and it stays empty after the refusal.
        assertEquals("", prefs().getString("autoSave2", ""));

        grantAll();
        activity.findViewById(R.id.addContactLayout).performClick();
        // With permissions granted, the picker opens for slot 3, so the request code is 3.
        assertEquals(3, pick(activity, "Bob Roy", "+91 98000 00001"));
        // Slot 3 does receive the picked number in its "+91" form, while the stored list below
        // keeps just its two entries.
        assertEquals("+919800000001", prefs().getString("autoSave2", ""));
        assertEquals(Arrays.asList(",9800000001", ",9800000002"), storedList());
        idleUntil(() -> !smsSent().isEmpty());
    }

    /** A slot cleared because a linked slot holds the same number leaves that linked contact's entry listed. */
    @Test
    public void aDuplicateSlotClearedKeepsTheLinkedContactListed() throws Exception {
        // Slots 1 and 3 hold the same number. partner1 links it to bobuid and partner3 holds it
        // unlinked.
        saveSlots("9800000001", "9800000002", "9800000001");
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        for (String[] p : new String[][]{{"partner1", "bobuid", "Rid00001"}, {"partner3", "", "Rid00003"}}) {
            Map<String, Object> partner = new HashMap<>();
            partner.put("uid", p[1]);
            partner.put("randomid", p[2]);
            partner.put("number", "9800000001");
            write("EAPPUserDatabase/" + ME + "/" + p[0], partner);
        }
        grantAll();
        offline();
        MyEmergencyContacts activity = open();
        activity.findViewById(R.id.addContactLayout).performClick();
        pick(activity, "Eve", "9800000005");
        // The clearing of slot 3 runs in the background, so the test waits for it together with
        // the invite SMS.
        idleUntil(() -> prefs().getString("autoSave2", "").isEmpty() && !smsSent().isEmpty());
        assertEquals("", prefs().getString("autoSave2", ""));
        assertEquals("9800000001", prefs().getString("autoSave", ""));
        // bobuid's entry and slot 1 both remain, and the new contact is appended after the
        // existing entries.
        assertEquals(Arrays.asList("bobuid,9800000001", ",9800000002", ",9800000005"), storedList());
    }

    /**
     * The first contact was deleted, so its slot is empty: the second contact's row opens its chat once, under its
     * own name, though a leftover partner record has the same number; a row that no slot or account backs opens none.
     */
    @Test
    public void messengerContactRowOpensOneChatUnderItsOwnName() {
        saveSlots("", "9800000002");
        // Slot 1's number and name are both empty, as after a deletion.
        prefs().edit().putString("autoName1", "").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",9800000002", ",9800000009")));
        for (String[] p : new String[][]{{"partner2", "Rid00002"}, {"partner5", "Rid00005"}}) {
            Map<String, Object> partner = new HashMap<>();
            partner.put("randomid", p[1]);
            // Both partner records share slot 2's number but have different random ids. Only
            // Rid00002 should be chosen, through randomID2 / partner2 numbering.
            partner.put("number", "9800000002");
            write("EAPPUserDatabase/" + ME + "/" + p[0], partner);
        }
        offline();
        SelectContactMessenger activity = Robolectric.buildActivity(SelectContactMessenger.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains any activities started during setup, so the counts below see only what each click
        // starts.
        startedActivities();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> chats = startedActivities();
        // Exactly one chat starts, even though two partner records match the number.
        assertEquals(1, chats.size());
        assertEquals(ChatActivity.class.getName(), chats.get(0).getComponent().getClassName());
        assertEquals("Rid00002", chats.get(0).getStringExtra("visit_user_id"));
        assertEquals("Contact 2", chats.get(0).getStringExtra("visit_user_name"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second row's number is in no slot and has no uid, so tapping it starts nothing.
        assertEquals(0, startedActivities().size());
    }

    List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // Empties the queue of started activities, returning them in the order they were started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
        return started;
    }

    /** The last permission request an activity made. */
    static class ShadowActivityPermissions {
        final int code;
        final String[] permissions;

        ShadowActivityPermissions(Activity activity) {
            // Reads the last request the shadow recorded, so it must be built after the click that
            // asked for permissions.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            code = r.requestCode;
            permissions = r.requestedPermissions;
        }
    }

    @Test
    public void messengerContactScreenAddsInvitesAndOpensTheChat() throws Exception {
        grantAll();
        SelectContactMessenger activity = Robolectric.buildActivity(SelectContactMessenger.class).setup().get();
        activity.findViewById(R.id.addContactLayout).performClick();
        // The messenger screen keeps the same slots and list as the contacts screen, and it
        // normalises picked numbers the same way.
        assertEquals(1, pick(activity, "Bob Roy", "+91 98000 00001"));
        assertEquals("+919800000001", prefs().getString("autoSave", ""));
        assertEquals(Arrays.asList(",+919800000001"), storedList());
        idleUntil(() -> !smsSent().isEmpty() && read("EAPPChatNotifications").exists());
        String rid = prefs().getString("randomID1", "");
        assertEquals(rid, read("EAPPUserDatabase/" + ME + "/partner1/randomid").getValue());
        String sms = smsSent().get(0);
        String prefix = "+919800000001: Ann Lee: Press the link to become my emergency contact on Safety App: ";
        assertTrue(sms, sms.startsWith(prefix));
        // Links from this screen resolve to a different host from the one expected for the
        // contacts screen, with the same firstmsg value.
        assertEquals("https://alerts.example/?firstmsg=" + ME + rid, resolve(sms.substring(prefix.length())));
        DataSnapshot chat = read("SafetyAppMessages/" + ME + "/" + rid).getChildren().iterator().next();
        assertEquals("normal", read("EAPPChatNotifications/" + rid + "/" + chat.getKey() + "/type").getValue());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the contact opens its chat, keyed by the random id and titled with the picked
        // name.
        Intent chatScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatScreen.getComponent().getClassName());
        assertEquals(rid, chatScreen.getStringExtra("visit_user_id"));
        assertEquals("Bob Roy", chatScreen.getStringExtra("visit_user_name"));
        // The int stored under "URC_" plus the random id is written as 0 when the chat opens; the
        // default of -1 would show it was never written.
        assertEquals(0, prefs().getInt("URC_" + rid, -1));

        activity.findViewById(R.id.sosBtn).performClick();
        // SOS from this screen sends its alert after the invite, so the alert is the second SMS.
        idleUntil(() -> smsSent().size() >= 2 && read("EAPPNotifications/" + ME).exists());
        assertTrue(smsSent().get(1), smsSent().get(1).contains(" Location: https://alerts.example/"));
        DataSnapshot notice = read("EAPPNotifications/" + ME).getChildren().iterator().next().child("Details");
        assertEquals("Safety App", notice.child("title").getValue());
        assertEquals(ME, notice.child("to").getValue());
        // The notice is filed under the user's id, and nothing is written under the title text as
        // a key.
        assertFalse(read("EAPPNotifications/Safety App").exists());
    }
}
