/*
 * Robolectric tests for the notification inbox, which they open the way a user does, from the
 * notifications button of the home screen. Each test writes cards into the database under
 * EAPPNotifications/<owner>/<key> through ContactsTest.write, each card holding a sentTime and a
 * Details map. It then looks up the row bound to a key in the Recent or History list and checks
 * the sections it shows, the text it carries, and what its buttons write, delete or start. The
 * @Before stores the signed-in user, a name and a lastOpenNoti of 5000, and the very tall screen
 * qualifier keeps every row laid out so a view holder exists for each position.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** D1-D6: the notification inbox (MyNotificationsActivity with its Recent and History lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h8000dp")
public class InboxTest {

    /**
     * Shared with ContactsTest, so both write and read under the same signed-in user.
     */
    static final String ME = ContactsTest.ME;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and replaced when a test recreates the screen.
     */
    MyNotificationsActivity activity;
    /**
     * Kept so a test can recreate the same inbox activity.
     */
    ActivityController<MyNotificationsActivity> screen;

    /**
     * lastOpenNoti "5000" is the split the tests rely on: cards sent at 6000 and later appear in
     * Recent, cards sent at 4000 in History.
     */
    @Before
    public void signedIn() {
        prefs().edit().putString("currentUserID", ME).putString("yourName", "Ann Lee").putString("lastOpenNoti", "5000").commit();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    /** A card in owner's inbox as the senders write it: sentTime plus Details. */
    static void card(String owner, String key, String type, String from, String to, long sent, String... more) {
        // Details carries the type, sender, recipient, the key as pushid and the send time as a
        // string; time and date are fixed.
        Map<String, Object> d = new HashMap<>();
        d.put("type", type);
        d.put("from", from);
        d.put("to", to);
        d.put("pushid", key);
        d.put("senttime", String.valueOf(sent));
        d.put("time", "10:00");
        d.put("date", "01 Jan 2024");
        // Extra Details fields come as name/value pairs, so "body", "Body 0" sets body; an odd
        // count would read past the end of the array.
        for (int i = 0; i < more.length; i += 2) d.put(more[i], more[i + 1]);
        Map<String, Object> node = new HashMap<>();
        // The send time is stored twice, as sentTime on the node and as senttime inside Details,
        // both as strings.
        node.put("sentTime", String.valueOf(sent));
        node.put("Details", d);
        ContactsTest.write("EAPPNotifications/" + owner + "/" + key, node);
    }

    /** Opens the inbox from the hub's tools, as the user does. */
    void open() {
        // The home screen is built with no extras; clicking notifications queues the start intent,
        // and the inbox is then built from that same intent.
        Activity_OneViewHome hub = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        hub.findViewById(R.id.notificationsBtn).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        screen = Robolectric.buildActivity(MyNotificationsActivity.class, started);
        activity = screen.setup().get();
        // Idles so the fragments attach and their adapters start loading.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the Recent (0) or History (1) tab; the tall screen keeps every row bound. */
    RecyclerView list(int tab) {
        // Index 0 selects the RecentNotification fragment and any other index selects
        // HistoryNotification.
        Class<?> kind = tab == 0 ? RecentNotification.class : HistoryNotification.class;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                // Idles before reading the view so the fragment's list has bound its latest data.
                shadowOf(Looper.getMainLooper()).idle();
                return f.getView().findViewById(R.id.chats_list);
            }
        }
        // Reached only when no fragment of that class is attached.
        throw new AssertionError("no tab " + tab);
    }

    /** The row of the card with this key. */
    static View row(RecyclerView list, String key) {
        // Idles first so the adapter reflects database writes made just before.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        // Matches on the database key behind each position via getRef, so the test does not depend
        // on row order; the returned view exists because the tall screen lays out every row.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getRef(i).getKey().equals(key)) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + key);
    }

    /** The ids of the sections a row shows, e.g. "LEC_Layout". */
    static List<String> shown(View row) {
        // Looks only at the row's direct children, naming each visible one by its resource entry
        // name; an empty list means the card is hidden on this tab.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View section = ((android.view.ViewGroup) row).getChildAt(i);
            if (section.getVisibility() == View.VISIBLE) ids.add(row.getResources().getResourceEntryName(section.getId()));
        }
        return ids;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A path exists when the snapshot ContactsTest.read returns reports a value there.
     */
    static boolean exists(String path) {
        return ContactsTest.read(path).exists();
    }

    /**
     * Each of the six types gets a new card sent at 6000+i and an old one at 4000+i. Both lists
     * bind every card, but Recent shows only the new card's own section and History only the old
     * one's. For example, helprequest at index 1 sent at 6001 shows HRLayout in Recent and nothing
     * in History.
     */
    @Test
    public void cardsShowByTypeSplitIntoRecentAndHistoryByLastOpen() {
        String[] types = {"locaterequest", "helprequest", "volunresponse", "broadcast", "appnotification", "grpbroadcast"};
        String[] sections = {"LEC_Layout", "HRLayout", "VRLayout", "BCLayout", "ANLayout", "GBLayout"};
        for (int i = 0; i < types.length; i++) {
            card(ME, "new" + i, types[i], "bobuid", ME, 6000 + i, "body", "Body " + i, "title", "Title " + i, "groupid", "g1");
            card(ME, "old" + i, types[i], "bobuid", ME, 4000 + i, "body", "Old " + i, "title", "Old " + i, "groupid", "g1");
        }
        open();
        RecyclerView recent = list(0);
        RecyclerView history = list(1);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], Arrays.asList(sections[i]), shown(row(recent, "new" + i)));
            assertEquals(types[i], Arrays.asList(), shown(row(recent, "old" + i)));
            assertEquals(types[i], Arrays.asList(sections[i]), shown(row(history, "old" + i)));
            assertEquals(types[i], Arrays.asList(), shown(row(history, "new" + i)));
        }
        assertEquals("Body 0", text(row(recent, "new0"), R.id.LEC_Title));
        assertEquals("Body 4", text(row(recent, "new4"), R.id.ANnotificationBody));
        assertEquals("Old 1", text(row(history, "old1"), R.id.HRnotificationTitle));
    }

    /**
     * Accepting Bob's request deletes his card, marks his request and my share with him as "true"
     * and sends him a "volunteer" chat notice. Dismissing Cal's deletes his card and removes both
     * of the location entries seeded for him, without notifying him.
     */
    @Test
    public void locateRequestsAreAcceptedAndDismissedEachForItsOwnSender() throws Exception {
        card(ME, "k1", "locaterequest", "bobuid", ME, 6000, "body", "Bob wants to see your location");
        card(ME, "k2", "locaterequest", "caluid", ME, 6001, "body", "Cal wants to see your location");
        ContactsTest.write("LocateEC/caluid/RequestedTo/" + ME, "true");
        ContactsTest.write("LocateEC/" + ME + "/SharedWith/caluid", "true");
        open();
        RecyclerView recent = list(0);
        row(recent, "k1").findViewById(R.id.LEC_acceptBtn).performClick();
        row(recent, "k2").findViewById(R.id.LEC_dismissBtn).performClick();
        // Waits for the chat notice to Bob, written by the accept, before checking every result.
        ContactsTest.idleUntil(() -> exists("EAPPChatNotifications/bobuid"));
        assertFalse(exists("EAPPNotifications/" + ME + "/k1"));
        assertFalse(exists("EAPPNotifications/" + ME + "/k2"));
        assertEquals("true", ContactsTest.read("LocateEC/bobuid/RequestedTo/" + ME).getValue());
        assertEquals("true", ContactsTest.read("LocateEC/" + ME + "/SharedWith/bobuid").getValue());
        assertFalse(exists("LocateEC/caluid"));
        assertFalse(exists("LocateEC/" + ME + "/SharedWith/caluid"));
        DataSnapshot told = ContactsTest.read("EAPPChatNotifications/bobuid").getChildren().iterator().next();
        assertEquals("volunteer", told.child("type").getValue());
        assertEquals("Ann Lee", told.child("msgTitle").getValue());
        assertEquals("has shared their location", told.child("msgBody").getValue());
        assertFalse(exists("EAPPChatNotifications/caluid"));
    }

    /**
     * Accepted counts come from EAPPVolunMsgSent/<sender>: Bob has one accepted of two, so "1/2";
     * Cal has none accepted of two, so "0/2". Accepting h1 adds this user as accepted, making
     * "2/3", rewrites Bob's copy of the card as a volunresponse, marks this copy accepted, starts
     * the message thread both ways and relabels the button "Message".
     */
    @Test
    public void helpRequestsCountTheirOwnVolunteersAndAcceptOpensTheThread() throws Exception {
        card(ME, "h1", "helprequest", "bobuid", ME, 4000, "title", "Bob needs help");
        // The sender's own copy of the card under the same key; the accept rewrites it as the
        // response.
        card("bobuid", "h1", "helprequest", "bobuid", ME, 4000, "title", "Bob needs help");
        card(ME, "h2", "helprequest", "caluid", ME, 4001, "title", "Cal needs help");
        card("caluid", "h2", "helprequest", "caluid", ME, 4001, "title", "Cal needs help");
        ContactsTest.write("EAPPVolunMsgSent/bobuid/v1", "accepted");
        ContactsTest.write("EAPPVolunMsgSent/bobuid/v2", "pending");
        ContactsTest.write("EAPPVolunMsgSent/caluid/v3", "pending");
        // An entry and a message thread with Cal for this user, both of which dismissing h2 must
        // remove while leaving Cal's other volunteer v3.
        ContactsTest.write("EAPPVolunMsgSent/caluid/" + ME, "pending");
        ContactsTest.write("EAPPVolunUserMsg/caluid/" + ME + "/m", "hi");
        open();
        RecyclerView history = list(1);
        assertEquals("1/2 Nearby Users Accepted", text(row(history, "h1"), R.id.HRacceptedCountTxt));
        assertEquals("0/2 Nearby Users Accepted", text(row(history, "h2"), R.id.HRacceptedCountTxt));

        row(history, "h1").findViewById(R.id.HRacceptBtn).performClick();
        ContactsTest.idleUntil(() -> exists("EAPPChatNotifications/bobuid"));
        assertEquals("accepted", ContactsTest.read("EAPPVolunMsgSent/bobuid/" + ME).getValue());
        DataSnapshot theirs = ContactsTest.read("EAPPNotifications/bobuid/h1/Details");
        assertEquals("volunresponse", theirs.child("type").getValue());
        assertEquals(ME, theirs.child("from").getValue());
        assertEquals("bobuid", theirs.child("to").getValue());
        assertEquals("accepted", ContactsTest.read("EAPPNotifications/" + ME + "/h1/Details/status").getValue());
        for (String thread : new String[]{ME + "/bobuid", "bobuid/" + ME}) {
            DataSnapshot msg = ContactsTest.read("EAPPVolunUserMsg/" + thread).getChildren().iterator().next();
            assertEquals("I am coming to help you", msg.child("message").getValue());
        }
        DataSnapshot told = ContactsTest.read("EAPPChatNotifications/bobuid").getChildren().iterator().next();
        assertEquals(app.getString(R.string.volunteer), told.child("msgTitle").getValue());
        // Fetches the list again after the writes so the rows are bound anew.
        history = list(1);
        assertEquals("Message", text(row(history, "h1"), R.id.HRacceptBtn));
        assertEquals("2/3 Nearby Users Accepted", text(row(history, "h1"), R.id.HRacceptedCountTxt));

        row(history, "h2").findViewById(R.id.HRdismissBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exists("EAPPNotifications/" + ME + "/h2"));
        assertFalse(exists("EAPPNotifications/caluid/h2"));
        assertFalse(exists("EAPPVolunMsgSent/caluid/" + ME));
        assertTrue(exists("EAPPVolunMsgSent/caluid/v3"));
        assertFalse(exists("EAPPVolunUserMsg/caluid"));
        assertTrue(exists("EAPPNotifications/bobuid/h1"));
    }

    /**
     * The response card from volid shows its call button. The first tap asks for the call
     * permission, and a denial shows a dialog explaining it; once granted, the tap starts
     * ACTION_CALL to the number stored under EAPPUserDatabase/volid. Dismissing deletes both
     * copies of the card and this user's EAPPVolunMsgSent entry for volid.
     */
    @Test
    public void volunteerResponseExplainsARefusedCallThenCallsTheStoredNumberAndDismisses() {
        card(ME, "r1", "volunresponse", "volid", ME, 6000, "lastMsgSent", "I am coming to help you");
        card("volid", "r1", "helprequest", ME, "volid", 6000);
        ContactsTest.write("EAPPUserDatabase/volid/phonenumber", "9800000007");
        ContactsTest.write("EAPPVolunMsgSent/" + ME + "/volid", "accepted");
        open();
        RecyclerView recent = list(0);
        View response = row(recent, "r1");
        assertEquals("I am coming to help you", text(response, R.id.VRnotificationTitle));
        assertEquals(View.VISIBLE, response.findViewById(R.id.VRcallBtn).getVisibility());
        response.findViewById(R.id.VRcallBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Returns the denial with the same request code and permissions the activity asked for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        String told = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bodyTxt)).getText().toString();
        assertTrue(told, told.startsWith("Safety App needs Call permission to call the Safety App User"));
        // Granting up front lets the second tap call directly without another request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        response.findViewById(R.id.VRcallBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000007", call.getDataString());

        response.findViewById(R.id.VRdismissBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exists("EAPPNotifications/" + ME + "/r1"));
        assertFalse(exists("EAPPNotifications/volid/r1"));
        assertFalse(exists("EAPPVolunMsgSent/" + ME + "/volid"));
    }

    /**
     * Tapping a notice opens the home screen with a tabTo extra: the body equal to the
     * emealertsent string goes to "messenger", and the travel-mode body goes to "maps".
     */
    @Test
    public void noticeTapsOpenTheMessengerOrTheMapsTab() {
        card(ME, "n1", "appnotification", ME, ME, 6000, "body", app.getString(R.string.emealertsent));
        card(ME, "n2", "appnotification", ME, ME, 6001, "body", "Travel mode is on");
        open();
        RecyclerView recent = list(0);
        String[][] expect = {{"n1", "messenger"}, {"n2", "maps"}};
        for (String[] e : expect) {
            row(recent, e[0]).performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(Activity_OneViewHome.class.getName(), home.getComponent().getClassName());
            assertEquals(e[1], home.getStringExtra("tabTo"));
        }
    }

    @Test
    public void sosFromTheInboxWritesItsNoticeMessagesAndSmsThenIAmSafe() throws Exception {
        // Two contacts: an app user, bobuid, and a number-only entry with an empty uid; randomID2
        // gives the number-only contact the chat id Rid00002.
        prefs().edit().putString("autoSave", "9800000001").putString("autoSave1", "9800000002")
                .putString("randomID2", "Rid00002").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts",
                new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        open();
        activity.findViewById(R.id.layout_sos).performClick();
        assertEquals("true", prefs().getString("emergencyactive", ""));
        // Waits for both SOS texts, the chat to Rid00002 and the inbox notice before checking.
        ContactsTest.idleUntil(() -> ContactsTest.smsSent().size() >= 2 && exists("SafetyAppMessages/" + ME + "/Rid00002")
                && exists("EAPPNotifications/" + ME));
        // Each entry ContactsTest.smsSent returns reads "<number>: <text>", so the number prefix
        // is stripped to compare with the chat message, which is stored on both sides of each
        // chat.
        String sms = ContactsTest.smsSent().get(0);
        assertTrue(sms, sms.startsWith("9800000001: Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: "));
        String text = sms.substring("9800000001: ".length());
        for (String to : new String[]{"bobuid", "Rid00002"}) {
            assertEquals(text, ContactsTest.read("SafetyAppMessages/" + ME + "/" + to).getChildren().iterator().next().child("message").getValue());
            assertTrue(exists("SafetyAppMessages/" + to + "/" + ME));
        }
        DataSnapshot notice = ContactsTest.read("EAPPNotifications/" + ME).getChildren().iterator().next().child("Details");
        assertEquals(app.getString(R.string.emealertsent), notice.child("body").getValue());
        assertEquals("appnotification", notice.child("type").getValue());

        // Stop SOS opens a confirmation dialog and its primary button confirms. The wait then
        // needs two more texts and a second notice, giving 2 notices in all.
        activity.findViewById(R.id.stopSOSBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        ContactsTest.idleUntil(() -> ContactsTest.smsSent().size() >= 4 && ContactsTest.read("EAPPNotifications/" + ME).getChildrenCount() == 2);
        assertEquals("false", prefs().getString("emergencyactive", ""));
        assertEquals(Arrays.asList("9800000001: I am safe", "9800000002: I am safe"), ContactsTest.smsSent().subList(2, 4));
        List<Object> notices = new ArrayList<>();
        for (DataSnapshot n : ContactsTest.read("EAPPNotifications/" + ME).getChildren()) notices.add(n.child("Details/body").getValue());
        assertTrue(notices.toString(), notices.contains("I am safe message sent to emergency contacts"));
        // Stopping writes no chat notice for this user.
        assertNull(ContactsTest.read("EAPPChatNotifications/" + ME).getValue());
    }
    @Test
    public void sosWithoutAShortLinkStillMessagesTheContactsWithTheLongLink() throws Exception {
        prefs().edit().putString("autoSave", "9800000001").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001")));
        // The link table can't be written, so no short link can be made.
        assertTrue(new File(app.getFilesDir(), "dynamiclinks.properties").mkdirs());
        // The SOS message must still carry a link, and ContactsTest.resolve must map it to the
        // alert-tracking address carrying this user's id.
        open();
        activity.findViewById(R.id.layout_sos).performClick();
        ContactsTest.idleUntil(() -> exists("SafetyAppMessages/" + ME + "/bobuid"));
        String text = (String) ContactsTest.read("SafetyAppMessages/" + ME + "/bobuid").getChildren().iterator().next().child("message").getValue();
        String prefix = "Ann Lee: " + app.getString(R.string.sosalertmsg) + " Location: ";
        assertTrue(text, text.startsWith(prefix));
        assertTrue(ContactsTest.resolve(text.substring(prefix.length())).startsWith("https://sos-links.example/?alerttrack=" + ME));
    }

    /**
     * Recreating the inbox must reattach both fragments with their data: n1 sent at 6000 in Recent
     * and o1 sent at 4000 in History.
     */
    @Test
    public void bothListsComeBackWhenTheInboxIsRecreated() {
        card(ME, "n1", "appnotification", ME, ME, 6000, "body", "Travel mode is on");
        card(ME, "o1", "appnotification", ME, ME, 4000, "body", "Old notice");
        open();
        activity = screen.recreate().get();
        assertEquals("Travel mode is on", text(row(list(0), "n1"), R.id.ANnotificationBody));
        assertEquals("Old notice", text(row(list(1), "o1"), R.id.ANnotificationBody));
    }

    /**
     * With no contact stored, SOS shows a greeting dialog titled with the first name instead of
     * starting an emergency, and its action opens the contact picker. Picking one contact sends an
     * invite link by SMS and by chat to the id stored as randomID1.
     */
    @Test
    public void withNoContactSosAsksForOneAndItsInviteLinkGoesByChatAndSms() throws Exception {
        // A fake contacts provider for the picker; the permissions are granted first so no request
        // interrupts the flow.
        Robolectric.setupContentProvider(ContactsTest.Phones.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        activity.findViewById(R.id.layout_sos).performClick();
        android.app.Dialog hello = ShadowDialog.getLatestDialog();
        assertEquals("Hello, Ann", ((TextView) hello.findViewById(R.id.titleTV)).getText().toString());
        hello.findViewById(R.id.actionBtn).performClick();
        assertEquals(1, new ContactsTest().pick(activity, "Bob Roy", "9800000001"));
        ContactsTest.idleUntil(() -> !ContactsTest.smsSent().isEmpty() && exists("EAPPChatNotifications"));
        assertEquals("false", prefs().getString("emergencyactive", "false"));
        String rid = prefs().getString("randomID1", "");
        String sms = ContactsTest.smsSent().get(0);
        String prefix = "9800000001: Ann Lee: Press the link to become my emergency contact on Safety App: ";
        assertTrue(sms, sms.startsWith(prefix));
        // The resolved invite link ends with this user's id followed by randomID1.
        assertEquals("https://sos-links.example/?firstmsg=" + ME + rid, ContactsTest.resolve(sms.substring(prefix.length())));
        DataSnapshot chat = ContactsTest.read("SafetyAppMessages/" + ME + "/" + rid).getChildren().iterator().next();
        assertEquals(sms.substring("9800000001: Ann Lee: ".length()), chat.child("message").getValue());
        // The chat notice is stored under the same key as the chat message, with type "normal".
        assertEquals("normal", ContactsTest.read("EAPPChatNotifications/" + rid + "/" + chat.getKey() + "/type").getValue());
    }
}
