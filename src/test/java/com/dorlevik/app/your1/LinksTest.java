/*
 * Robolectric tests that open app links in the hub activity and check what each link leads to. The
 * open helper resolves each link through the package manager to prove the manifest sends it to the
 * hub, then starts the hub with that intent and drains the main looper. Results are checked in two
 * ways: as the intent the hub starts next, or as database values read back with ContactsTest's
 * read helper. ContactsTest's write helper seeds the invite state. The invite tests share three
 * fixed ids: ME is signed in, INVITER sent the invite, and RID is the pending id waiting in the
 * inviter's slot.
 */
package com.dorlevik.app.your1;

import static com.dorlevik.app.your1.ContactsTest.read;
import static com.dorlevik.app.your1.ContactsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.safetytv.STV_PlaySingleVideo_Activity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** A9: the hub opens app links: videos, track me, SOS alerts, shared-by and emergency-contact invites. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * In the links, INVITER's id sits directly in front of a session id or RID with no separator,
     * and the tests expect the hub to split the two apart again.
     */
    static final String ME = "bobxexamplexcom", INVITER = "annxexamplexcom", RID = "Rq7Zk2Pa";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // commit writes synchronously, so the hub sees a signed-in user as soon as it is created.
        prefs().edit().putString("currentUserID", ME).putString("yourName", "Bob Roy").commit();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the preferences file the tests use for the user id,
        // name, contacts and the ECSetup flags.
        return app.getSharedPreferences("My_numbers", 0);
    }

    /** A short link for the deep link, made by the dynamic-links replacement as the app makes them. */
    static Uri shortLink(String host, String deepLink) {
        // getResult is read without waiting, so the task must already be complete when
        // buildShortDynamicLink returns; the hub then has to expand the short link back to the
        // deep link.
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(deepLink))
                .setDomainUriPrefix("https://" + host).buildShortDynamicLink().getResult().getShortLink();
    }

    /** Opens the link the way the system does (the hub's VIEW filter) and returns the hub. */
    Activity_OneViewHome open(Uri link) {
        // BROWSABLE is added so the hub's filter has to accept the intent in the same form as a
        // link tapped in a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the first resolved match is the hub before setClass skips resolution, so a
        // manifest change that sends links elsewhere fails here.
        assertEquals(Activity_OneViewHome.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        // setClass keeps the link's data and category but makes the intent explicit for
        // buildActivity; setup runs create, start and resume.
        Activity_OneViewHome hub = Robolectric.buildActivity(Activity_OneViewHome.class,
                view.setClass(app, Activity_OneViewHome.class)).setup().get();
        // Runs callbacks posted during startup, such as database reads, so the link has been
        // handled by the time the hub is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    Intent started(Activity_OneViewHome hub) {
        // Pops one recorded start from the hub, or returns null if it started nothing, so each
        // start can be read only once.
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void eachLinkKindOpensItsScreenOrRecordsTheJoin() {
        Intent video = started(open(shortLink("safetytv.example", "https://safetytv.example/?stvlink=How to stay safe")));
        assertEquals(STV_PlaySingleVideo_Activity.class.getName(), video.getComponent().getClassName());
        assertEquals("How to stay safe", video.getStringExtra("videotitle"));
        assertEquals("stvhome", video.getStringExtra("comingfrom"));

        // "ab1C2" is appended straight after INVITER's id, and the assertions below expect the two
        // to come back as separate extras.
        Intent track = started(open(shortLink("sos-link.example", "https://sos-link.example/?trackme=" + INVITER + "ab1C2")));
        assertEquals(TrackMeMap.class.getName(), track.getComponent().getClassName());
        assertEquals(INVITER, track.getStringExtra("refTrackUid"));
        assertEquals("ab1C2", track.getStringExtra("sessionId"));

        Intent alert = started(open(shortLink("alertlink.example", "https://alertlink.example/?alerttrack=" + INVITER + "Zx9y8")));
        assertEquals(AlertTrackerMap.class.getName(), alert.getComponent().getClassName());
        assertEquals(INVITER, alert.getStringExtra("refTrackUid"));
        assertEquals("Zx9y8", alert.getStringExtra("sessionId"));

        // A sharedby link starts no screen that is checked here; its effect is the joinedbylink
        // entry under the inviter, keyed by ME.
        open(shortLink("safetyapp.example", "https://safetyapp.example/?sharedby=" + INVITER));
        assertEquals("joined", read("EAPPUserDatabase/" + INVITER + "/joinedbylink/" + ME).getValue());
    }

    @Test
    public void offlineSosLinkWithoutALocationOpensTheHub() {
        // bike's offline SOS text when no fix was known: a long link whose soslink is empty
        Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse("https://alertlink.example/?soslink="))
                .setDomainUriPrefix("https://alertlink.example").buildDynamicLink().getUri();
        // The long link built above goes in as-is, with an empty soslink value.
        Activity_OneViewHome hub = open(link);
        // With no location in the link, the hub must neither finish nor start another screen.
        assertFalse(hub.isFinishing());
        assertNull(started(hub));
    }

    /** The inviter's node as MyEmergencyContacts leaves it after an invite: slot 2 waits for RID. */
    void invited(String slotUid) {
        // An empty slotUid leaves partner2 unclaimed; any other value marks it as taken, which
        // usedInviteShowsLinkExpired relies on.
        Map<String, Object> slot = new HashMap<>();
        slot.put("number", "9800000002");
        slot.put("randomid", RID);
        slot.put("name", "Bob");
        slot.put("uid", slotUid);
        // This number must appear in the setup dialog's body after a successful claim.
        write("EAPPUserDatabase/" + INVITER + "/icePhoneNum", "+919800000001");
        write("EAPPUserDatabase/" + INVITER + "/partner2", slot);
        // A placeholder user node under RID: a successful claim removes it, while a full contact
        // list leaves it in place.
        write("EAPPUserDatabase/" + RID + "/name", "Bob");
        // The pending invite message is kept under INVITER/RID; a claim re-files it under
        // ME/INVITER, addressed to ME.
        write("SafetyAppMessages/" + INVITER + "/" + RID + "/m1/message", "Press the link to become my emergency contact");
        write("SafetyAppMessages/" + INVITER + "/" + RID + "/m1/touid", RID);
    }

    Uri invite() {
        // The firstmsg value is INVITER's id followed directly by RID.
        return shortLink("sos-links.example", "https://sos-links.example/?firstmsg=" + INVITER + RID);
    }

    @Test
    public void inviteWithAFreeSlotClaimsItNotifiesAndOffersTheSetup() {
        invited("");
        Activity_OneViewHome hub = open(invite());

        // The claim replaces the empty uid in slot 2 with ME.
        assertEquals(ME, read("EAPPUserDatabase/" + INVITER + "/partner2/uid").getValue());
        // Takes the first child only, since a single notification is expected under the inviter.
        DataSnapshot note = read("EAPPChatNotifications/" + INVITER).getChildren().iterator().next();
        assertEquals("Hey! We are now emergency contacts", note.child("msgBody").getValue());
        assertEquals(ME, note.child("from").getValue());
        assertFalse(read("EAPPUserDatabase/" + RID).exists());
        assertEquals(ME, read("SafetyAppMessages/" + ME + "/" + INVITER + "/m1/touid").getValue());
        assertFalse(read("SafetyAppMessages/" + INVITER + "/" + RID).exists());
        assertEquals("Your emergency contact opened your safety link",
                read("DT_Checkpoints/" + INVITER + "/Checkpoints/dtc_10").getValue());
        // Together with DownloadTracked, this records that ME arrived through the inviter's link.
        assertEquals("1", read("DownloadTracker/" + INVITER + "/" + ME).getValue());
        assertEquals("Yes", read("EAPPUserDatabase/" + ME + "/DownloadTracked").getValue());

        // the claim's own write does not bring the "link expired" dialog: the setup offer is the last dialog
        Dialog setup = ShadowDialog.getLatestDialog();
        // The body must quote the inviter's icePhoneNum seeded in invited.
        assertTrue(((TextView) setup.findViewById(R.id.bodyTV)).getText().toString().contains("+919800000001"));
        // The primary button stores the setup flags, and the assertions below expect it to open
        // MyEmergencyContacts.
        setup.findViewById(R.id.primaryActionBtn).performClick();
        assertEquals("true", prefs().getString("ECSetup", ""));
        assertEquals(INVITER, prefs().getString("ECSetupUID", ""));
        assertEquals(MyEmergencyContacts.class.getName(), started(hub).getComponent().getClassName());
    }

    @Test
    public void inviteWithSixContactsAsksToDeleteOne() {
        invited("");
        SharedPreferences.Editor e = prefs().edit();
        // Six filled autoSave keys, each with a distinct value, make the contact list full before
        // the invite is opened.
        for (String k : new String[]{"autoSave", "autoSave1", "autoSave2", "autoSave3", "autoSave4", "autoSave5"}) e.putString(k, "98000" + k);
        e.commit();
        open(invite());

        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals("Can't complete setup", ((TextView) full.findViewById(R.id.dialogTitle)).getText().toString());
        // With no room left the slot is not claimed: its uid stays "" and the RID node survives.
        assertEquals("", read("EAPPUserDatabase/" + INVITER + "/partner2/uid").getValue());
        assertTrue(read("EAPPUserDatabase/" + RID).exists());
    }

    @Test
    public void usedInviteShowsLinkExpired() {
        // A non-empty uid means another user already claimed the slot.
        invited("carlxexamplexcom");
        open(invite());

        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        // The dismiss button must close the expired dialog.
        expired.findViewById(R.id.dismissBtn).performClick();
        assertFalse(expired.isShowing());
        assertEquals("carlxexamplexcom", read("EAPPUserDatabase/" + INVITER + "/partner2/uid").getValue());
        // A null value means no notification node was written under the inviter.
        assertNull(read("EAPPChatNotifications/" + INVITER).getValue());
    }
}
