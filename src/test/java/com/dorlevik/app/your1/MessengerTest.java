package com.dorlevik.app.your1;

import static com.dorlevik.app.your1.ContactsTest.idleUntil;
import static com.dorlevik.app.your1.ContactsTest.read;
import static com.dorlevik.app.your1.ContactsTest.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.home.Messenger_Activity;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** D9 and the messenger's part of D6: the conversation list, compose, presence, SOS and the add-contact invite. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    /** divideMessage needs the phone's SMS service, which the host lacks: parts of 153 characters here. */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager {
        /**
         * Splits text into chunks of 153 characters: a 400-character text gives three parts, of
         * 153, 153 and 94 characters. An empty text gives an empty list because the loop never
         * runs.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // Math.min stops the last chunk at the end of the text instead of running past it.
            for (int i = 0; i < text.length(); i += 153) parts.add(text.substring(i, Math.min(text.length(), i + 153)));
            return parts;
        }
    }

    /**
     * Id of the signed-in user, stored as currentUserID and used as a path segment in every
     * database path the tests build.
     */
    static final String ME = "annxexamplexcom";
    /**
     * The application whose preferences, content resolver and files directory every assertion
     * reads.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Slot numbering is offset: the number under autoSave pairs with autoName1, and autoSave1
        // pairs with autoName2 and randomID2, as the add-contact test confirms with autoSave2,
        // autoName3 and randomID3. commit writes synchronously, so the values are in place before
        // any screen is built.
        prefs().edit().putString("currentUserID", ME).putString("yourName", "Ann Lee")
                .putString("autoSave", "9800000001").putString("autoName1", "Bob Roy")
                .putString("autoSave1", "9800000002").putString("autoName2", "Cara").putString("randomID2", "Rid00002").commit();
        // Entries are "uid,number". The second has an empty uid, so that contact is reached
        // through its random id Rid00002 rather than an account id.
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        Robolectric.setupContentProvider(ContactsTest.Phones.class, "com.android.contacts");
    }

    /**
     * The app's preferences file; mode 0 is MODE_PRIVATE.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    /** The screen as the hub's tabTo=messenger opens it. */
    ActivityController<Messenger_Activity> openFromHub() {
        // The hub only forwards: it starts Messenger_Activity. The test catches that intent and
        // builds the screen from it, so the screen receives exactly the extras the hub passes.
        Activity_OneViewHome hub = Robolectric.buildActivity(Activity_OneViewHome.class,
                new Intent(app, Activity_OneViewHome.class).putExtra("tabTo", "messenger")).setup().get();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(Messenger_Activity.class.getName(), opened.getComponent().getClassName());
        ActivityController<Messenger_Activity> screen = Robolectric.buildActivity(Messenger_Activity.class, opened).setup();
        // Lets database callbacks queued during setup reach the adapter before the test reads any
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * keyValues alternate key and value; an odd count throws on keyValues[i + 1]. updateChildren
     * merges, so repeated writes to one path add fields instead of replacing the node.
     */
    static void write(String path, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        FirebaseDatabase.getInstance().getReference().child(path).updateChildren(map);
    }

    /**
     * The time field is "10:0" plus whole seconds: sent = 2000 gives "10:02", which the list test
     * expects. The form only holds below 10000 ms. The date is always today's.
     */
    static void message(String owner, String peer, String key, String from, String to, String type, String text, long sent) {
        write("SafetyAppMessages/" + owner + "/" + peer + "/" + key, "message", text, "msgkey", key, "type", type, "from", from,
                "touid", to, "senttime", String.valueOf(sent), "time", "10:0" + (sent / 1000),
                "date", new SimpleDateFormat("dd MMM yyyy").format(new Date()));
        // Stamps the conversation node itself with a sentTime leaf next to the message children;
        // messages() has to skip this leaf.
        write("SafetyAppMessages/" + owner + "/" + peer, "sentTime", String.valueOf(sent));
    }

    /**
     * Measuring and laying out at 720x1280 makes the RecyclerView bind and attach its rows, so
     * getChildAt can find them. Rows are matched by their profile-name text.
     */
    View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.user_profile_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachConversationWithUnreadCountAndTicksAndOpensItsChat() throws Exception {
        // Bob's two incoming messages, at 1000 and 2000, are both later than the user's open time
        // of 500, so both count as unread: "2".
        message(ME, "bobuid", "-m1", "bobuid", ME, "text", "Hi", 1000);
        message(ME, "bobuid", "-m2", "bobuid", ME, "text", "Are you home?", 2000);
        write("EAPPUserDatabase/" + ME + "/MsgOpenTime/bobuid", "timemillis", "500");
        // Cara's outgoing photo is written to both sides. Her open time of 4000 is after the send
        // at 3000, so the row shows the read tick and no unread count.
        message(ME, "Rid00002", "-m3", ME, "Rid00002", "image", "file:photo", 3000);
        message("Rid00002", ME, "-m3", ME, "Rid00002", "image", "file:photo", 3000);
        write("EAPPUserDatabase/Rid00002/MsgOpenTime/" + ME, "timemillis", "4000");

        ActivityController<Messenger_Activity> screen = openFromHub();
        Messenger_Activity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.chats_list);
        // One row per peer node: Bob's and Cara's.
        assertEquals(2, list.getAdapter().getItemCount());

        View bob = row(list, "Bob Roy");
        assertEquals("Are you home?", text(bob, R.id.user_status));
        assertEquals("10:02", text(bob, R.id.user_time));
        assertEquals("2", text(bob, R.id.unreadCountTxt));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.unreadCountTxt).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.checkImgLay).getVisibility());

        View cara = row(list, "Cara");
        assertEquals("Photo", text(cara, R.id.user_status));
        assertEquals(View.INVISIBLE, cara.findViewById(R.id.unreadCountTxt).getVisibility());
        assertEquals(View.VISIBLE, cara.findViewById(R.id.checkImgLay).getVisibility());
        assertEquals(R.drawable.msgread, shadowOf(((ImageView) cara.findViewById(R.id.checkImg)).getDrawable()).getCreatedFromResId());

        // A plain tap opens ChatActivity with the peer's id and name. The profile image falls back
        // to "default_image" because none was written.
        bob.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bobuid", chat.getStringExtra("visit_user_id"));
        assertEquals("Bob Roy", chat.getStringExtra("visit_user_name"));
        assertEquals("default_image", chat.getStringExtra("visit_image"));

        activity.findViewById(R.id.composeMsgBtn).performClick();
        assertEquals(SelectContactMessenger.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Pausing and stopping the screen must set the user's presence to offline. The node is
        // polled because the write lands asynchronously.
        screen.pause().stop();
        idleUntil(() -> read("EAPPUserDatabase/" + ME + "/userState/state").exists());
        assertEquals("offline", read("EAPPUserDatabase/" + ME + "/userState/state").getValue());
    }

    @Test
    public void aSentMessageTurnsReadOnTheListWhenThePeerOpensTheChat() throws Exception {
        message(ME, "Rid00002", "-m3", ME, "Rid00002", "text", "On my way", 3000);
        message("Rid00002", ME, "-m3", ME, "Rid00002", "text", "On my way", 3000);
        // Cara opened the chat at 2000, before the message was sent at 3000, so the tick starts as
        // delivered (msgrece).
        write("EAPPUserDatabase/Rid00002/MsgOpenTime/" + ME, "timemillis", "2000");
        RecyclerView list = openFromHub().get().findViewById(R.id.chats_list);
        ImageView tick = row(list, "Cara").findViewById(R.id.checkImg);
        assertEquals(R.drawable.msgrece, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // Moving her open time to 4000 and idling flips the same ImageView to read, which shows
        // that the list keeps listening to MsgOpenTime.
        write("EAPPUserDatabase/Rid00002/MsgOpenTime/" + ME, "timemillis", "4000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.msgread, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressingAChatAsksToDeleteItWithoutOpeningIt() throws Exception {
        message(ME, "bobuid", "-m1", "bobuid", ME, "text", "Hi", 1000);
        Messenger_Activity activity = openFromHub().get();
        View bob = row(activity.findViewById(R.id.chats_list), "Bob Roy");
        // A down event, a one-second idle that passes the long-press timeout, then an up event at
        // the same point: a long press, not a tap.
        long down = SystemClock.uptimeMillis();
        bob.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bob.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Delete Chat", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Every SMS the app sent, as "number: text", read from the copies it files in the sent box. */
    List<String> smsSent() {
        List<String> sent = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues v = s.getContentValues();
            if (s.getUri().toString().equals("content://sms/sent")) sent.add(v.getAsString("address") + ": " + v.getAsString("body"));
        }
        return sent;
    }

    /**
     * Takes the node's first child; throws NoSuchElementException when the node has no children.
     */
    static String firstMessage(String path) {
        return (String) read(path).getChildren().iterator().next().child("message").getValue();
    }

    static List<Object> messages(String path) {
        List<Object> texts = new ArrayList<>();
        // The hasChild check skips leaves such as the sentTime stamp written next to the messages.
        for (DataSnapshot m : read(path).getChildren()) if (m.hasChild("message")) texts.add(m.child("message").getValue());
        return texts;
    }

    @Test
    public void sosAlertsEveryContactByChatAndSmsThenStopSaysIAmSafe() throws Exception {
        Messenger_Activity activity = openFromHub().get();
        activity.findViewById(R.id.sosBtn).performClick();
        assertEquals("true", prefs().getString("emergencyactive", ""));
        // Several services may start. The loop drains them all and keeps the last, whose action
        // must be sosstartfg.
        Intent service = shadowOf(app).getNextStartedService();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) service = next;
        assertEquals("sosstartfg", service.getAction());
        idleUntil(() -> smsSent().size() >= 2 && read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        DataSnapshot alert = read("EAPPUserDatabase/" + ME + "/AlertTrack");
        assertEquals("On", alert.child("alertStatus").getValue());
        // The SMS text is "name: alert text Location: link". The link must resolve to alerttrack
        // followed by the user id and the alert's sessionID.
        String text = smsSent().get(0).substring("9800000001: ".length());
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        assertEquals("https://safetyapp.example/?alerttrack=" + ME + alert.child("sessionID").getValue(),
                resolve(text.substring(prefix.length())));
        // Both contacts get the identical text, in slot order. Bob's copy is checked under the
        // user's own conversation and Cara's under her random id's side.
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
        assertEquals(text, firstMessage("SafetyAppMessages/" + ME + "/bobuid"));
        assertEquals(text, firstMessage("SafetyAppMessages/Rid00002/" + ME));
        DataSnapshot notice = read("EAPPNotifications/" + ME).getChildren().iterator().next();
        assertEquals(app.getString(R.string.emealertsent), notice.child("Details/body").getValue());
        assertTrue(Activity_OneViewHome.getBooleanPref(app, "isEmergency", false));

        // Picking the first emergency type sends a follow-up to both numbers, which become SMS
        // three and four.
        ShadowDialog.getLatestDialog().findViewById(R.id.type1L).performClick();
        idleUntil(() -> smsSent().size() >= 4);
        assertEquals(Arrays.asList("9800000001: Emergency Type: Accident", "9800000002: Emergency Type: Accident"),
                smsSent().subList(2, 4));

        activity.findViewById(R.id.stopSOSBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        idleUntil(() -> smsSent().size() >= 6);
        assertEquals("false", prefs().getString("emergencyactive", ""));
        assertEquals("sosstopfg", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Off", read("EAPPUserDatabase/" + ME + "/AlertTrack/alertStatus").getValue());
        assertEquals(Arrays.asList("9800000001: I am safe", "9800000002: I am safe"), smsSent().subList(4, 6));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sosBtn).getVisibility());
    }

    @Test
    public void sosSendsTheLongLinkOnceToEachContactWhenNoShortLinkComes() throws Exception {
        assertTrue(new File(app.getFilesDir(), "dynamiclinks.properties").mkdirs()); // the link service cannot store a short link
        openFromHub().get().findViewById(R.id.sosBtn).performClick();
        idleUntil(() -> smsSent().size() >= 2 && read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        String text = smsSent().get(0).substring("9800000001: ".length());
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
        // Without a short link each contact still gets exactly one chat message carrying the long
        // link, not a second one when a short link fails to come.
        assertEquals(Arrays.asList(text), messages("SafetyAppMessages/" + ME + "/bobuid"));
        assertEquals(Arrays.asList(text), messages("SafetyAppMessages/" + ME + "/Rid00002"));
    }

    @Test
    public void addedContactGetsAPlaceholderAccountAndTheInviteLinkByChatAndSms() throws Exception {
        // READ_CONTACTS for the picker lookup, SEND_SMS for the invite, and both location
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Messenger_Activity activity = openFromHub().get();
        activity.findViewById(R.id.addContactLayout).performClick();
        // The row is added after the tap but before the result arrives; the lookup only happens
        // when the result is delivered.
        ContactsTest.Phones.rows.put("7", new String[]{"Dan Das", "+91 980-000-0003", null});
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // "+91 980-000-0003" is stored without spaces or dashes in the next free slot: number
        // under autoSave2, name under autoName3.
        assertEquals("+919800000003", prefs().getString("autoSave2", ""));
        assertEquals("Dan Das", prefs().getString("autoName3", ""));
        idleUntil(() -> !smsSent().isEmpty() && read("EAPPChatNotifications").exists());

        String rid = prefs().getString("randomID3", "");
        // The placeholder account's random id is eight characters. It keys both the new user node
        // and the invite link, which is firstmsg followed by the user id and that id.
        assertEquals(8, rid.length());
        DataSnapshot account = read("EAPPUserDatabase/" + rid);
        assertEquals("Dan Das", account.child("name").getValue());
        assertEquals("offline", account.child("userState/state").getValue());
        DataSnapshot partner = read("EAPPUserDatabase/" + ME + "/partner3");
        assertEquals(rid, partner.child("randomid").getValue());
        assertEquals("+919800000003", partner.child("number").getValue());
        String invite = "Press the link to become my emergency contact on Safety App: ";
        String sms = smsSent().get(0);
        assertTrue(sms, sms.startsWith("+919800000003: Ann Lee: " + invite));
        String link = sms.substring(("+919800000003: Ann Lee: " + invite).length());
        assertEquals("https://safetyapp.example/?firstmsg=" + ME + rid, resolve(link));
        DataSnapshot chat = read("SafetyAppMessages/" + rid + "/" + ME).getChildren().iterator().next();
        assertEquals(invite + link, chat.child("message").getValue());
        // The invite chat message also raises a chat notification of type "normal" for the new
        // account.
        assertEquals("normal", read("EAPPChatNotifications/" + rid + "/" + chat.getKey() + "/type").getValue());
        assertFalse(Activity_OneViewHome.getBooleanPref(app, "invitec", true));
        // The new number is appended with an empty uid, leaving the two seeded entries in place.
        assertEquals(Arrays.asList("bobuid,9800000001", ",9800000002", ",+919800000003"),
                new ContactStorage(app).getStringList("myEmergencyContacts"));
    }

    /**
     * Same permission set as the add-contact test, shared by the contact-screen tests.
     */
    void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void sosFromTheContactScreenSendsTheLongLinkWhenNoShortLinkComes() throws Exception {
        grantAll();
        assertTrue(new File(app.getFilesDir(), "dynamiclinks.properties").mkdirs()); // the link service cannot store a short link
        SelectContactMessenger activity = Robolectric.buildActivity(SelectContactMessenger.class).setup().get();
        activity.findViewById(R.id.sosBtn).performClick();
        idleUntil(() -> smsSent().size() >= 2 && read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        String text = smsSent().get(0).substring("9800000001: ".length());
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        // The contact screen builds its long link on a different host from the messenger screen's.
        assertEquals("https://alerts.example/?alerttrack=" + ME + read("EAPPUserDatabase/" + ME + "/AlertTrack/sessionID").getValue(),
                resolve(text.substring(prefix.length())));
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
        // Joining the parts of the last multipart send rebuilds the whole text, so splitting into
        // 153-character parts lost nothing.
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
        assertEquals(text, firstMessage("SafetyAppMessages/" + ME + "/bobuid"));
        assertEquals(text, firstMessage("SafetyAppMessages/" + ME + "/Rid00002"));
    }

    /**
     * As on a phone without the SEND_SMS permission, no SMS can go out. The refusal comes from getDefault rather than
     * the send: the default manager keeps the shadow of the test that first used it.
     */
    @Implements(SmsManager.class)
    public static class NoSmsPermission extends SmsParts {
        @Implementation
        protected static SmsManager getDefault() {
            throw new SecurityException("no SEND_SMS permission");
        }
    }

    @Test
    @Config(shadows = NoSmsPermission.class)
    public void sosWithoutSmsPermissionSaysOnTheBannerThatNoSmsWentToEachContact() throws Exception {
        SelectContactMessenger activity = Robolectric.buildActivity(SelectContactMessenger.class).setup().get();
        activity.findViewById(R.id.sosBtn).performClick();
        // Only the chat side is awaited, since no SMS can ever arrive.
        idleUntil(() -> read("SafetyAppMessages/" + ME + "/Rid00002").exists());

        assertTrue(smsSent().isEmpty());
        // The banner names the contacts the alert reached, then adds one "SMS not sent to" line
        // per number, in slot order.
        assertEquals("Alert sent to Bob Roy. Cara.    \nSMS not sent to 9800000001.\nSMS not sent to 9800000002.",
                ((TextView) activity.findViewById(R.id.alertSentToTV)).getText().toString());
    }

    @Test
    public void aSlotDroppedAsADuplicateLeavesItsNumberInTheAlertList() throws Exception {
        grantAll();
        // A second slot holding the same number as the first, with a database partner1 also
        // pointing at that number, sets up the duplicate.
        prefs().edit().putString("autoSave2", "9800000001").putString("autoName3", "Bob").commit();
        write("EAPPUserDatabase/" + ME + "/partner1", "uid", "bobuid", "number", "9800000001", "randomid", "Rid00001");
        SelectContactMessenger activity = Robolectric.buildActivity(SelectContactMessenger.class).setup().get();
        activity.findViewById(R.id.addContactLayout).performClick();
        ContactsTest.Phones.rows.put("7", new String[]{"Dan Das", "9800000004", null});
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // Picking a new contact makes the app drop the duplicate slot, emptying autoSave2; the
        // test polls until that happens.
        idleUntil(() -> prefs().getString("autoSave2", "").isEmpty());

        assertEquals("", prefs().getString("autoSave2", ""));
        assertEquals("9800000001", prefs().getString("autoSave", ""));
        // The first slot keeps 9800000001 and the list keeps Bob's entry, so dropping the slot did
        // not remove its number from the alert list. The picked number is appended.
        assertEquals(Arrays.asList("bobuid,9800000001", ",9800000002", ",9800000004"),
                new ContactStorage(app).getStringList("myEmergencyContacts"));
    }
}
