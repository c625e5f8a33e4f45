/*
 * Robolectric tests for the safety manual screen opened from the hub's firstaidmanual tab: list
 * search, and messages sent to a contact from that contact's row. The @Before preferences sign in
 * Ann with one contact, Bob, who shows up as row 5 of the safety list. The tests type into the
 * search field or drive the row's message dialog, then check results in the Firebase database
 * through the local read helper. Sending is asynchronous, so the tests alternate main-looper idles
 * with sleeps, or with backgroundDone, which waits for work queued through AsyncTask.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_SafetyManual;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** I1: the safety manual's lists with search, and a message to a contact from its row. */
@RunWith(RobolectricTestRunner.class)
public class ManualTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that the photo test can recreate the activity and get the new
     * instance.
     */
    private ActivityController<Activity_SafetyManual> screen;

    @Before
    public void contacts() {
        // autoName1 and randomID1 make Bob a contact; his name and id are what the row dialog
        // sends to.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "annxexamplexcom")
                .putString("yourName", "Ann Lee").putString("autoName1", "Bob Roy").putString("randomID1", "bobxexamplexcom")
                .commit();
    }

    /** The manual as the hub opens it for tabTo=firstaidmanual. */
    private Activity_SafetyManual openFromHub() {
        // The hub is expected to start the manual rather than show it, so the manual is built from
        // the intent the hub recorded.
        Robolectric.buildActivity(Activity_OneViewHome.class, new Intent().putExtra("tabTo", "firstaidmanual")).setup();
        // The application's shadow records the start the hub made.
        Intent manual = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_SafetyManual.class.getName(), manual.getComponent().getClassName());
        // Building from the recorded intent gives the manual exactly the extras the hub passed.
        screen = Robolectric.buildActivity(Activity_SafetyManual.class, manual).setup();
        return screen.get();
    }

    /** Taps Bob's row, fills the message field and taps a button; the dialog acts when the main looper next runs. */
    private static void sendToBob(Activity_SafetyManual activity, String text, int button) {
        ((ListView) activity.findViewById(R.id.safetyLV)).performItemClick(null, 5, 5);
        // The latest dialog is the one opened by the row click; the cast to the appcompat
        // AlertDialog is needed for getButton.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.messageET)).setText(text);
        dialog.getButton(button).performClick();
    }

    /** Waits until the tasks AsyncTask.execute has queued so far have run (they run one at a time, in order). */
    private static void backgroundDone() throws InterruptedException {
        // The latch task is queued last, so its countdown means every task queued before it has
        // finished; the await fails the test after ten seconds instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // The adapter holds ManualContent items and reflects the current filter, so this returns
        // only the rows still shown.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((ManualContent) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void searchKeepsTheTopicsHoldingTheTextAndClearingRestoresThem() {
        Activity_SafetyManual activity = openFromHub();
        ListView firstAid = activity.findViewById(R.id.firstAidLV);
        ListView safety = activity.findViewById(R.id.safetyLV);
        // The full first-aid list has 23 topics, and Bob's row sits at index 5 of the safety list.
        assertEquals(23, names(firstAid).size());
        assertEquals("Bob Roy", names(safety).get(5));
        EditText search = activity.findViewById(R.id.searchET);
        // Uppercase "BLEED" matches "Bleeding..." and "Nosebleed", so the filter ignores case and
        // matches anywhere in a name; the matches keep list order.
        search.setText("BLEED");
        assertEquals(List.of("Bleeding from the mouth", "Bleeding, Cuts and Scrapes", "Nosebleed", "Non-Bleeding Wounds"),
                names(firstAid));
        // No safety row holds the text, so that list empties.
        assertEquals(0, names(safety).size());
        search.setText("bob");
        assertEquals(List.of("Bob Roy"), names(safety));
        // Clearing the field brings back all 23 topics and all 6 safety rows.
        search.setText("");
        assertEquals(23, names(firstAid).size());
        assertEquals(6, names(safety).size());
    }

    @Test
    public void contactRowMessageIsStoredOnBothSidesWithItsNotification() throws Exception {
        Activity_SafetyManual activity = openFromHub();
        ListView safety = activity.findViewById(R.id.safetyLV);
        safety.performItemClick(null, 5, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.messageET)).setText("Call me when you land");
        // The positive button sends the text as a message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DataSnapshot mine = null, theirs = null, notification = null;
        // Polls for up to 1000 rounds of 10 ms, about ten seconds; each round idles the looper so
        // database callbacks are delivered.
        for (int i = 0; i < 1000 && (notification == null || !notification.exists()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            mine = read("SafetyAppMessages/annxexamplexcom/bobxexamplexcom");
            theirs = read("SafetyAppMessages/bobxexamplexcom/annxexamplexcom");
            String key = null;
            // Only message nodes have a msgkey child; other children under the chat, such as
            // sentTime, are skipped.
            for (DataSnapshot child : mine.getChildren()) if (child.hasChild("msgkey")) key = child.getKey();
            // The notification is stored under the same key as the message it announces.
            if (key != null) notification = read("EAPPChatNotifications/bobxexamplexcom/" + key);
        }
        assertTrue(notification.exists());
        DataSnapshot message = mine.child(notification.getKey());
        assertEquals("Call me when you land", message.child("message").getValue());
        assertEquals("text", message.child("type").getValue());
        assertEquals("annxexamplexcom", message.child("from").getValue());
        assertEquals("bobxexamplexcom", message.child("touid").getValue());
        // Both sides must hold the same message under the same key.
        assertEquals(message.getValue(), theirs.child(notification.getKey()).getValue());
        assertTrue(mine.hasChild("sentTime") && theirs.hasChild("sentTime"));
        assertEquals("normal", notification.child("type").getValue());
        assertEquals("Ann Lee", notification.child("msgTitle").getValue());
        assertEquals("Call me when you land", notification.child("msgBody").getValue());
    }

    @Test
    public void twoNoticesSentBeforeEitherIsStoredEachNotifyWithTheirOwnEntry() throws Exception {
        Activity_SafetyManual activity = openFromHub();
        // The negative button is used for both sends, and both are queued before either one is
        // stored; each send needs its own notification entry.
        sendToBob(activity, "Leaving now", DialogInterface.BUTTON_NEGATIVE);
        sendToBob(activity, "Home safe", DialogInterface.BUTTON_NEGATIVE);
        // Each idle lets queued dialog work post background tasks, and each backgroundDone waits
        // for them; the second round covers work started by the first round's results.
        shadowOf(Looper.getMainLooper()).idle();
        backgroundDone();
        shadowOf(Looper.getMainLooper()).idle();
        backgroundDone();

        DataSnapshot entries = read("EAPPNotifications/bobxexamplexcom");
        DataSnapshot pushes = read("EAPPChatNotifications/bobxexamplexcom");
        // Two entries and two pushes; the loop below pairs them by key.
        assertEquals(2, entries.getChildrenCount());
        assertEquals(2, pushes.getChildrenCount());
        for (DataSnapshot entry : entries.getChildren()) {
            DataSnapshot push = pushes.child(entry.getKey());
            // Each push must be of type "user" and carry the same body as its entry's
            // Details/body.
            assertEquals("user", push.child("type").getValue());
            assertEquals(entry.child("Details/body").getValue(), push.child("msgBody").getValue());
        }
    }

    @Test
    public void photoPickedWhileTheManualWasRecreatedGoesToTheTappedContact() throws Exception {
        // A small four-byte file in the cache dir serves as the picked photo.
        File photo = new File(app.getCacheDir(), "bandage.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Activity_SafetyManual activity = openFromHub();
        // The neutral button with empty text opens the picker instead of sending text.
        sendToBob(activity, "", DialogInterface.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // recreate destroys the activity and builds a new one, so anything held only in the old
        // instance is lost; the result must still go to Bob.
        activity = screen.recreate().get();
        // The pick result, with the file's Uri as data, is delivered to the new instance.
        shadowOf(activity).callOnActivityResult(2404, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        DataSnapshot message = null;
        // Polls Bob's side for up to about ten seconds until a message node appears.
        for (int i = 0; i < 1000 && message == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (DataSnapshot child : read("SafetyAppMessages/bobxexamplexcom/annxexamplexcom").getChildren()) {
                if (child.hasChild("msgkey")) message = child;
            }
        }
        assertNotNull(message);
        assertEquals("image", message.child("type").getValue());
        assertEquals("bobxexamplexcom", message.child("touid").getValue());
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back the snapshot.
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
        // The idle is what delivers the single-value callback; if it doesn't arrive during this
        // idle, or the read is cancelled, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }
}
