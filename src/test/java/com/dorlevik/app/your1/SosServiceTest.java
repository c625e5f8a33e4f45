/*
 * Robolectric tests drive the bike countdown screen and MyService through intents and the main
 * looper's fake clock, then check what they leave in the "My_numbers" preferences, the Firebase
 * database and the sent-SMS list. Every test starts from the @Before state: a signed-in user, two
 * emergency contacts and granted location and SMS permissions. Countdown tests advance the looper
 * by whole seconds to land either side of the SOS deadline, then wait with idleUntil for the
 * asynchronous database writes and texts. Service tests start MyService with action strings and
 * feed GPS locations through the shadow LocationManager.
 */
package com.dorlevik.app.your1;

import static com.dorlevik.app.your1.ContactsTest.ME;
import static com.dorlevik.app.your1.ContactsTest.idleUntil;
import static com.dorlevik.app.your1.ContactsTest.read;
import static com.dorlevik.app.your1.ContactsTest.resolve;
import static com.dorlevik.app.your1.ContactsTest.smsSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dorlevik.app.your1.foregroundservices.SafetyTimerService;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** B5 the countdown SOS screen (bike) and B6 the emergency-active service (MyService). */
@RunWith(RobolectricTestRunner.class)
public class SosServiceTest {

    /**
     * The Robolectric application, used both for the app's preferences and for reading which
     * activities and services were started.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses commit() rather than apply() so the user id and name are already on disk when a screen
     * reads them. Each contact entry is "uid,number"; the second has nothing before the comma, so
     * it is a contact known only by phone number. That gives two SMS recipients but only one user
     * id, "bobuid", for the chat checks.
     */
    @Before
    public void signedInWithTwoContacts() {
        prefs().edit().putString("currentUserID", ME).putString("yourName", "Ann Lee").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bobuid,9800000001", ",9800000002")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS);
    }

    /**
     * The same preferences file the app code reads. Mode 0 is MODE_PRIVATE.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    /** bike as the timer service opens it: by class name, from outside an activity. */
    bike openBike(String triggeredBy) {
        // The launcher action and NEW_TASK flag reproduce a start from outside an activity.
        // TriggeredBy picks the screen's title: "timer" shows "Timer SOS" and "volume" shows
        // "Volume Button SOS", as the tests assert.
        Intent sos = new Intent("android.intent.category.LAUNCHER").setClassName(app, "com.dorlevik.app.your1.bike")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("TriggeredBy", triggeredBy);
        // setup() runs create, start and resume, so the countdown is already posted on the main
        // looper when the activity is returned.
        return Robolectric.buildActivity(bike.class, sos).setup().get();
    }

    /**
     * Returns the actions of the recorded service starts aimed at the given class. The starts are
     * consumed as they are read, so a second call sees only starts made after the first call.
     */
    List<String> started(Class<?> service) {
        List<String> actions = new ArrayList<>();
        // getNextStartedService returns null once the recorded queue is empty, which ends the
        // loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void countdownReachingZeroSendsTheSos() throws Exception {
        // Opening the countdown must, as its first effect, send the stop action to the safety
        // timer service, and nothing else to that service.
        bike activity = openBike("timer");
        assertEquals("Timer SOS", ((TextView) activity.findViewById(R.id.detectingFallText)).getText().toString());
        assertEquals(Arrays.asList("fg_st_stopfg"), started(SafetyTimerService.class));
        // At 9 seconds the deadline has not been reached and the flag is still unset. Two more
        // seconds, 11 in all, cross it, so the SOS fires between 9 and 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("", prefs().getString("emergencyactive", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("true", prefs().getString("emergencyactive", ""));
        // Exactly one start of MyService with the foreground-start action since the countdown
        // began.
        assertEquals(Arrays.asList("sosstartfg"), started(MyService.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sostriggeredLay).getVisibility());

        // The texts and the chat notification are written off the main thread, so the test waits
        // until both texts exist and the chat notification node exists.
        idleUntil(() -> smsSent().size() >= 2 && read("EAPPChatNotifications/bobuid") != null
                && read("EAPPChatNotifications/bobuid").exists());
        DataSnapshot alert = read("EAPPUserDatabase/" + ME + "/AlertTrack");
        assertEquals("On", alert.child("alertStatus").getValue());
        // Each smsSent entry is formatted "number: text". Stripping the first number's prefix
        // leaves the message body.
        String text = smsSent().get(0).substring("9800000001: ".length());
        String prefix = "Ann Lee: SOS Triggered.  Location: ";
        assertTrue(text, text.startsWith(prefix));
        // The link in the text must resolve to the alert-tracking address. That address is made
        // from the user id followed by the sessionID stored under AlertTrack.
        assertEquals("https://alertlink.example/?alerttrack=" + ME + alert.child("sessionID").getValue(),
                resolve(text.substring(prefix.length())));
        // Both contacts get the identical text, in the order they appear in the stored list.
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
        // Takes the first message in the sender-to-recipient thread. Its key is reused below to
        // find the matching notification and the recipient's mirror copy.
        DataSnapshot chat = read("SafetyAppMessages/" + ME + "/bobuid").getChildren().iterator().next();
        assertEquals(text, chat.child("message").getValue());
        assertEquals("normal", read("EAPPChatNotifications/bobuid/" + chat.getKey() + "/type").getValue());
        assertTrue(read("SafetyAppMessages/bobuid/" + ME + "/" + chat.getKey()).exists());
    }

    @Test
    public void countdownSosSendsTheLongLinkWhenNoShortLinkComes() throws Exception {
        // mkdirs must return true, which also shows the path did not already exist before this
        // test.
        assertTrue(new File(app.getFilesDir(), "dynamiclinks.properties").mkdirs()); // the link service cannot store a short link
        openBike("timer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Only the chat thread is waited for, because the message text is read from there rather
        // than from the SMS list.
        idleUntil(() -> read("SafetyAppMessages/" + ME + "/bobuid") != null && read("SafetyAppMessages/" + ME + "/bobuid").exists());

        String text = (String) read("SafetyAppMessages/" + ME + "/bobuid").getChildren().iterator().next().child("message").getValue();
        String prefix = "Ann Lee: SOS Triggered.  Location: ";
        assertTrue(text, text.startsWith(prefix));
        // Without a stored short link, the message still resolves to the same tracking address
        // built from the user id and session id.
        assertEquals("https://alertlink.example/?alerttrack=" + ME + read("EAPPUserDatabase/" + ME + "/AlertTrack/sessionID").getValue(),
                resolve(text.substring(prefix.length())));
    }

    /** As on a phone: reading the last known location without a location permission throws. */
    @Implements(LocationManager.class)
    public static class LocationNeedsPermission extends ShadowLocationManager {
        /**
         * Throws only when both fine and coarse location are denied. Either one granted falls
         * through to the normal shadow behaviour.
         */
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            Application app = RuntimeEnvironment.getApplication();
            if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            return super.getLastKnownLocation(provider);
        }
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void withoutLocationPermissionTheCountdownStillRunsAndSendsTheSos() throws Exception {
        // Denies both, so every getLastKnownLocation call through the custom shadow throws
        // SecurityException.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bike activity = openBike("volume");
        // 11 seconds crosses the deadline, just as in the first countdown test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sostriggeredLay).getVisibility());
        assertEquals("true", prefs().getString("emergencyactive", ""));

        idleUntil(() -> smsSent().size() >= 2);
        String text = smsSent().get(0).substring("9800000001: ".length());
        // Only the prefix is checked. What follows "Location:" when no location could be read is
        // left unasserted.
        assertTrue(text, text.startsWith("Ann Lee: SOS Triggered.  Location: "));
        assertEquals(Arrays.asList("9800000001: " + text, "9800000002: " + text), smsSent());
    }

    @Test
    public void cancelReturnsToTheHubAndSendsNothing() {
        bike activity = openBike("volume");
        assertEquals("Volume Button SOS", ((TextView) activity.findViewById(R.id.detectingFallText)).getText().toString());
        // Three seconds in, well before the deadline seen in the other tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.cancelBtn).performClick();
        Intent hub = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_OneView_BlackBg.class.getName(), hub.getComponent().getClassName());
        // CLEAR_TASK must be set, so the hub replaces the countdown's task instead of stacking on
        // it.
        assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Ten more seconds, 13 in all, passes the 11-second point where the SOS fired in the other
        // tests. An empty flag and no texts show that cancel stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("", prefs().getString("emergencyactive", ""));
        assertTrue(smsSent().isEmpty());
    }

    @Test
    public void emergencyServiceShowsItsNotificationAndMirrorsTheLocation() {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class, new Intent().setAction("sosstartfg"));
        // startCommand(0, 1) passes flags 0 and startId 1. Later commands use startIds 2 and 3 on
        // the same service instance.
        MyService service = controller.create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(R.layout.custom_noti_myservice, shown.contentView.getLayoutId());
        // With FLAG_NO_CREATE, getService returns null unless a matching PendingIntent already
        // exists. A non-null result shows the service built one for the "sosplay" action with
        // request code 0.
        assertNotNull(PendingIntent.getService(app, 0, new Intent(app, MyService.class).setAction("sosplay"), PendingIntent.FLAG_NO_CREATE));
        // Lets the service finish the work it posted to the main looper before a location is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are stored as strings, both in preferences and under the user's database
        // node next to the uid.
        assertEquals("12.97", prefs().getString("mylat", ""));
        assertEquals("77.59", prefs().getString("mylng", ""));
        DataSnapshot me = read("EAPPUserDatabase/" + ME);
        assertEquals(ME, me.child("uid").getValue());
        assertEquals("12.97", me.child("mylat").getValue());
        assertEquals("77.59", me.child("mylng").getValue());

        // The "sosplay" command must open the ICE card screen. "sosstopfg" must then remove the
        // notification and stop the service itself.
        controller.withIntent(new Intent().setAction("sosplay")).startCommand(0, 2);
        assertEquals(ShowICECardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.withIntent(new Intent().setAction("sosstopfg")).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    /**
     * Builds a GPS location stamped with both the wall clock and the elapsed-realtime clock. It
     * then delivers the location to the location manager's listeners and idles the main looper so
     * their callbacks run.
     */
    void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStoppedEmergencyServiceNoLongerUploadsTheLocation() {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class, new Intent().setAction("sosstartfg"));
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        fix(12.97, 77.59);
        controller.withIntent(new Intent().setAction("sosstopfg")).startCommand(0, 2);
        controller.destroy(); // as the system does after stopSelf
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61)); // past the request's interval
        // A second location with different coordinates arrives after the stop. Preferences and the
        // database must still hold the first latitude, 12.97.
        fix(13.10, 77.70);
        assertEquals("12.97", prefs().getString("mylat", ""));
        assertEquals("12.97", read("EAPPUserDatabase/" + ME + "/mylat").getValue());
    }
}
