/*
 * Robolectric tests that drive the app's foreground services the way the system and the user
 * would: the safety timer and its "Are you safe?" prompt, the SOS timer, track me, the journey
 * watch, travel mode and the three-hourly location upload. Each test signs in as "u1", starts a
 * service through a ServiceController, advances the main looper's clock to let countdowns run, and
 * feeds GPS fixes through the shadowed LocationManager. It then checks the intents started, the
 * notifications shown, the preferences written and the Realtime Database nodes read back. The
 * shadow application queues every started service and activity, and nextService and nextActivity
 * pop those queues in start order, so the assertions must follow that order.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.foregroundservices.SafetyTimerService;
import com.dorlevik.app.your1.foregroundservices.StartedJourneyService;
import com.dorlevik.app.your1.foregroundservices.TravelService;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.safetytv.STV_MySubs_Activity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Locale;

/** E1-E5, E12: safety timers, track me, journey watch, travel mode, background location. */
@RunWith(RobolectricTestRunner.class)
public class SafetyServicesTest {

    /**
     * The application that services and activities are built against; its shadow records every
     * service and activity they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Grants the location permissions so that the location requests made by the services and
        // the hub are allowed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The services write under EAPPUserDatabase/<currentUserID>, which is why the read paths
        // below all start with "u1".
        prefs().edit().putString("currentUserID", "u1").commit();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; "My_numbers" is the preferences file the tests seed and read
        // back for each service.
        return app.getSharedPreferences("My_numbers", 0);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock; database
        // callbacks and location deliveries are posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at the given place, fed through LocationManager as the device would. */
    private void fix(double lat, double lng) {
        // Both timestamps are set to the current time so the fix is valid and current, as a real
        // provider's fix would be.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to each listener registered with the shadowed
        // LocationManager, and idle then runs anything those listeners posted.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    private DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand the snapshot back; out[0] stays
        // null if the read has not answered once idle returns or if the read is cancelled.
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
        // The single-value callback is delivered on the main looper, so the looper must be drained
        // before the result is returned.
        idle();
        return out[0];
    }

    private Intent nextService() {
        // Each call consumes one intent, the oldest not yet taken, and returns null when none is
        // left; that null is how the tests assert that nothing was started.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs a started-service intent the way the system would, on the given (or a new) service. */
    private static <T extends Service> ServiceController<T> run(Class<T> type, Intent intent) {
        // Flags 0 and start id 1 form the first command; later commands to the same instance go
        // through withIntent(...).startCommand with start ids 2 and 3.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** A notification's custom layout as the shade shows it. */
    private View shown(Notification notification) {
        // Inflates the notification's RemoteViews into a fresh FrameLayout parent, so its views
        // can be read and clicked outside the shade.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a view of a notification's custom layout, as the user would in the shade. */
    private void tap(Notification notification, int viewId) {
        // A click on a RemoteViews view fires that view's PendingIntent; here it appears as a
        // started service intent, which the tests pop and feed back to the service.
        shown(notification).findViewById(viewId).performClick();
        idle();
    }

    private String text(Notification notification, int viewId) {
        // Reads the text on a fresh inflation each time, so it reflects the notification object
        // that was passed in, not earlier views.
        return ((TextView) shown(notification).findViewById(viewId)).getText().toString();
    }

    private Intent nextActivity() {
        // Pops the oldest started activity intent, or null if none was started since the last
        // call.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void wait(int seconds) {
        // idleFor moves the main looper's clock forward by the given seconds and runs each task
        // that falls due on the way, so countdown ticks and delayed posts fire in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void safetyTimerAsksAtAThirdLeftAndOpensSosAtZero() {
        // A 120 s timer; its prompts are expected at 80 s left (two thirds) and at 40 s left (a
        // third).
        prefs().edit().putString("timerSeekBar", "120").commit();
        // "ststartfg" is the start action; the test waits for the same instance to stop itself at
        // zero.
        ServiceController<STService> timer = run(STService.class, new Intent(app, STService.class).setAction("ststartfg"));
        // 1004 is the foreground notification id this timer is expected to post under.
        assertEquals(1004, shadowOf(timer.get()).getLastForegroundNotificationId());
        Notification countdown = shadowOf(timer.get()).getLastForegroundNotification();
        assertEquals("Safety timer is on", text(countdown, R.id.title));
        assertTrue(text(countdown, R.id.text).matches("Sending alert in 00:01:5[89]")); // the start time is kept in wall-clock seconds
        // After 41 s, 79 s remain, which is at or below two thirds of 120 (80 s), so the first
        // prompt is started.
        wait(41); // 80 s left: two thirds
        Intent prompt = nextService();
        assertEquals(STService2.class.getName(), prompt.getComponent().getClassName());
        assertEquals("st2startfg", prompt.getAction());
        wait(40); // 40 s left: a third
        assertEquals("st2startfg", nextService().getAction());
        // Total elapsed is 121 s, just past the 120 s end.
        wait(40);
        // At zero the timer's intents are expected in this order: "sosstopfg", then the prompt's
        // stop, then the SOS activity.
        assertEquals("sosstopfg", nextService().getAction());
        assertEquals("st2stopfg", nextService().getAction()); // the prompt is told to stop
        Intent sos = nextActivity();
        assertEquals("com.dorlevik.app.your1.bike", sos.getComponent().getClassName());
        assertEquals("timer", sos.getStringExtra("TriggeredBy"));
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());
        // The "safetytimer" flag is reset so the hub no longer shows the timer as running.
        assertEquals("false", prefs().getString("safetytimer", ""));
    }

    @Test
    public void startingTheSafetyTimerAgainCountsFromTheNewStartOnly() {
        // A 600 s timer, already flagged as running, as the hub leaves it.
        prefs().edit().putString("timerSeekBar", "600").putString("safetytimer", "true").commit();
        ServiceController<STService> timer = run(STService.class, new Intent(app, STService.class).setAction("ststartfg"));
        wait(100);
        // A second start at 100 s on the same instance with start id 2, which moves the end to 700
        // s on the test clock.
        timer.withIntent(new Intent(app, STService.class).setAction("ststartfg")).startCommand(0, 2);
        // Test clock at 660 s: past the first start's 600 s end but before the new 700 s end, so
        // no SOS and no self-stop.
        wait(560); // the first start's 600 s are over
        assertNull(nextActivity());
        assertFalse(shadowOf(timer.get()).isStoppedBySelf());
        // Test clock at 705 s, just past the restart's end, so the SOS activity opens.
        wait(45);
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
    }

    @Test
    public void aSafetyTimerRecreatedWithoutAnIntentAsksAndOpensSosWhenItsTimeIsUp() {
        prefs().edit().putString("timerSeekBar", "120").putString("safetytimer", "true").commit();
        // started 30 s before the process was killed; the system recreates the service with no intent
        new PrefUtils(app).setStartedTime((int) (System.currentTimeMillis() / 1000) - 30);
        // buildService without an intent and onStartCommand(null) reproduce a sticky restart, so
        // the service must rebuild its countdown from the stored start time alone.
        STService timer = Robolectric.buildService(STService.class).create().get();
        timer.onStartCommand(null, 0, 1);
        wait(2);
        assertEquals(STService.notificationId, shadowOf(timer).getLastForegroundNotificationId());
        // 120 − 30 − 2 leaves about 88 s; the range 85–88 allows for whole-second rounding of the
        // stored start.
        assertTrue(text(shadowOf(timer).getLastForegroundNotification(), R.id.text).matches("Sending alert in 00:01:2[5-8]"));
        // 42 s since the stored start leaves 78 s, below the 80 s two-thirds mark.
        wait(10); // 80 s left: two thirds
        assertEquals("st2startfg", nextService().getAction());
        wait(40); // 40 s left: a third
        assertEquals("st2startfg", nextService().getAction());
        // 116 s since the stored start, 4 s short of the end, so no SOS yet.
        wait(34);
        assertNull(nextActivity());
        wait(6); // about 90 s left at the restart
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
    }

    /**
     * Starts a fresh prompt and checks its title before handing the controller back for tapping or
     * waiting.
     */
    private ServiceController<STService2> areYouSafe() {
        ServiceController<STService2> prompt = run(STService2.class, new Intent(app, STService2.class).setAction("st2startfg"));
        assertEquals("Are you safe?", text(shadowOf(prompt.get()).getLastForegroundNotification(), R.id.title));
        return prompt;
    }

    @Test
    public void areYouSafeYesStopsThePromptNoOrSilenceOpensSos() {
        ServiceController<STService2> prompt = areYouSafe();
        // Yes fires a service intent, which is then delivered to the same prompt instance as start
        // id 2.
        tap(shadowOf(prompt.get()).getLastForegroundNotification(), R.id.yesBtn);
        prompt.withIntent(nextService()).startCommand(0, 2);
        assertTrue(shadowOf(prompt.get()).isStoppedBySelf());
        // Answering yes must not open the SOS screen.
        assertNull(nextActivity());

        prompt = areYouSafe();
        tap(shadowOf(prompt.get()).getLastForegroundNotification(), R.id.noBtn);
        // No is delivered the same way; it stops the timer and opens SOS with "timer" as its
        // trigger.
        prompt.withIntent(nextService()).startCommand(0, 2);
        assertEquals("ststopfg", nextService().getAction()); // the safety timer stops
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));

        prompt = areYouSafe();
        // Leaving the prompt unanswered for 30 s acts like answering no.
        wait(30);
        assertEquals("ststopfg", nextService().getAction());
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
        assertTrue(shadowOf(prompt.get()).isStoppedBySelf());
    }

    @Test
    public void stopResetsTheSafetyTimerAndStopsItsCheckIn() {
        prefs().edit().putString("timerSeekBar", "600").putString("safetytimer", "true").commit();
        ServiceController<STService> timer = run(STService.class, new Intent(app, STService.class).setAction("ststartfg"));
        wait(2);
        // Once started, the timer has stored a positive start time.
        assertTrue(new PrefUtils(app).getStartedTime() > 0);
        tap(shadowOf(timer.get()).getLastForegroundNotification(), R.id.stopBtn);
        timer.withIntent(nextService()).startCommand(0, 2);
        // Stopping resets the chosen duration to "300" and clears the running flag and the start
        // time.
        assertEquals("300", prefs().getString("timerSeekBar", ""));
        assertEquals("false", prefs().getString("safetytimer", ""));
        assertEquals(0, new PrefUtils(app).getStartedTime());
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());
        // After stopping, the intents are expected in this order: the hub activity, then
        // "sosstopfg", then the prompt's stop.
        assertEquals(Activity_OneViewHome.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("sosstopfg", nextService().getAction());
        assertEquals("st2stopfg", nextService().getAction()); // a showing "Are you safe?" stops too
        timer = run(STService.class, new Intent(app, STService.class).setAction("ststartfg"));
        timer.withIntent(new Intent(app, STService.class).setAction("ststopfg")).startCommand(0, 3); // the hub's switch off
        assertEquals("st2stopfg", nextService().getAction());
        // 700 s exceeds the 600 s duration, so any countdown still running would have started a
        // prompt or SOS by now.
        wait(700);
        assertNull(nextService()); // no prompt, no SOS
    }

    @Test
    public void sosTimerAtZeroOpensSos() {
        // The SOS timer reads its duration in seconds from "timerValue", not from "timerSeekBar".
        prefs().edit().putString("timerValue", "60").commit();
        ServiceController<SafetyTimerService> timer =
                run(SafetyTimerService.class, new Intent(app, SafetyTimerService.class).setAction("fg_st_startfg"));
        // the first notification's large icon decodes from the drawable with the fixed id
        assertEquals(SafetyTimerService.notificationId, shadowOf(timer.get()).getLastForegroundNotificationId());
        wait(29);
        // The notification text is the time remaining as hh:mm:ss.
        assertEquals("00:00:30", text(shadowOf(timer.get()).getLastForegroundNotification(), R.id.text));
        // At 59 s nothing has opened; by 61 s the 60 s countdown has run out.
        wait(30);
        assertNull(nextActivity());
        wait(2);
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());
    }

    @Test
    public void aSosTimerStartedAgainOpensSosOnlyAtItsNewEnd() {
        prefs().edit().putString("timerValue", "60").commit();
        Intent start = new Intent(app, SafetyTimerService.class).setAction("fg_st_startfg");
        ServiceController<SafetyTimerService> timer = run(SafetyTimerService.class, start);
        wait(30);
        // Restarting at 30 s on the same instance moves the end to 90 s on the test clock.
        timer.withIntent(start).startCommand(0, 2);
        wait(35);
        assertNull(nextActivity()); // the first countdown no longer runs out at 60 s
        // Test clock at 92 s, just past the restarted end.
        wait(27);
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
    }

    @Test
    public void aSosTimerRecreatedWithoutAnIntentRunsOutWhenItsTimeIsUp() {
        prefs().edit().putString("timerValue", "60").commit();
        // started 20 s before the process was killed; the system recreates the service with no intent
        new PrefUtils(app).setStartedTime((int) (System.currentTimeMillis() / 1000) - 20);
        SafetyTimerService timer = Robolectric.buildService(SafetyTimerService.class).create().get();
        timer.onStartCommand(null, 0, 1);
        wait(2);
        assertEquals(SafetyTimerService.notificationId, shadowOf(timer).getLastForegroundNotificationId());
        // 36 s after the restart, 4 s short of the remaining 40, so no SOS yet.
        wait(34);
        assertNull(nextActivity());
        wait(6); // about 40 s left at the restart
        assertEquals("timer", nextActivity().getStringExtra("TriggeredBy"));
    }

    @Test
    public void trackMeFromTheHubSharesTheSessionAndLocationUntilStopped() {
        // setup() runs the activity through create, start and resume, so the hub's switches are
        // live.
        Activity_OneViewHome hub = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        nextService(); // the start-up sync
        // The track-me switch writes the session under the user's TrackMe node, shares a link and
        // starts the tracker service.
        hub.findViewById(R.id.trackMeSwitch).performClick();
        idle();
        DataSnapshot session = read("EAPPUserDatabase/u1/TrackMe");
        assertEquals("u1", session.child("uid").getValue());
        assertEquals("On", session.child("trackMe").getValue());
        String sessionId = session.child("sessionID").getValue().toString();
        // The session id is expected to be five letters or digits.
        assertTrue(sessionId.matches("[A-Za-z0-9]{5}"));
        // The started activity is a chooser; the share intent it wraps sits in EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT); // the link for contacts
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://sos-links.example/"));

        // Runs the service intent the switch sent, as the system would.
        ServiceController<TrackMeService> tracker = run(TrackMeService.class, nextService());
        idle();
        Notification shown = shadowOf(tracker.get()).getLastForegroundNotification();
        assertEquals("Track me is on", text(shown, R.id.title));
        fix(28.6100, 77.2100);
        // Coordinates are stored as strings without trailing zeros: 77.2100 becomes "77.21", both
        // in preferences and in the database.
        assertEquals("77.21", prefs().getString("mylng", ""));
        assertEquals("28.61", read("EAPPUserDatabase/u1/mylat").getValue());

        tap(shown, R.id.stopBtn);
        // The stop button's intent is fed back to the same tracker as start id 2.
        tracker.withIntent(nextService()).startCommand(0, 2);
        idle();
        session = read("EAPPUserDatabase/u1/TrackMe");
        assertEquals("Off", session.child("trackMe").getValue());
        // Stopping sets the session to "Off" but keeps its id.
        assertEquals(sessionId, session.child("sessionID").getValue());
        // The default of true makes this check fail unless stopping wrote "isTrack" as false.
        assertEquals(false, Activity_OneViewHome.getBooleanPref(app, "isTrack", true));
        assertTrue(shadowOf(tracker.get()).isStoppedBySelf());
        assertEquals(Activity_OneViewHome.class.getName(), nextActivity().getComponent().getClassName());
        tracker.destroy();
        // Waits 61 minutes of test clock after destroy, so any periodic upload still scheduled
        // would have run.
        wait(61 * 60);
        fix(28.7000, 77.3000);
        assertEquals("28.61", read("EAPPUserDatabase/u1/mylat").getValue()); // a stopped tracker uploads no more
    }

    @Test
    public void trackMeRecreatedWithoutAnIntentKeepsSharingTheLocation() {
        // "isTrack" true is the only state the restarted tracker has to go on.
        Activity_OneViewHome.setBooleanPref(app, "isTrack", true);
        // tracking was on when the process was killed; the system recreates the service with no intent
        TrackMeService tracker = Robolectric.buildService(TrackMeService.class).create().get();
        tracker.onStartCommand(null, 0, 1);
        idle();
        assertEquals("Track me is on", text(shadowOf(tracker).getLastForegroundNotification(), R.id.title));
        fix(28.6100, 77.2100);
        assertEquals("28.61", read("EAPPUserDatabase/u1/mylat").getValue());
    }

    @Test
    public void arrivingWithin30mEndsTheJourney() {
        // what the hub's journey switch writes, with the destination picked in its place search
        prefs().edit().putString("lastdest_lat", "12.97160").putString("lastdest_lng", "77.59460").putString("sheet_default", "false")
                .putString("sheet_setyourprefs", "false").putString("sheet_startedyourjour", "true").commit();
        ServiceController<StartedJourneyService> journey = run(StartedJourneyService.class,
                new Intent(app, StartedJourneyService.class).setAction("fg_syj_startfg"));
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 0.0084° of latitude is about 930 m, far outside the 30 m arrival radius.
        fix(12.98000, 77.59460); // about 930 m short
        // 999 is the id the arrival notification is expected to post under.
        assertNull(shadowOf(notifications).getNotification(999));
        assertNull(nextService());
        // The test clock moves 16 minutes before the fix inside the radius.
        wait(16 * 60);
        // 0.0002° of latitude is about 22 m, inside 30 m, so arrival fires.
        fix(12.97180, 77.59460); // about 22 m
        Notification arrived = shadowOf(notifications).getNotification(999);
        assertEquals("You have reached your destination", arrived.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(journey.get().channelId, arrived.getChannelId());
        // On arrival four services are expected to be stopped, in this order, and the hub's sheets
        // go back to the default one.
        assertEquals("fg_syj_stopfg", nextService().getAction());
        assertEquals(SafetyTimerService.class.getName(), nextService().getComponent().getClassName());
        assertEquals("fg_vbs_stopfg", nextService().getAction());
        assertEquals("fg_ads_stopfg", nextService().getAction());
        assertEquals("true", prefs().getString("sheet_default", ""));
        assertEquals("false", prefs().getString("sheet_startedyourjour", ""));
    }

    @Test
    public void walkingTheLastMetresAndStoppingAtTheDestinationEndsTheJourney() {
        prefs().edit().putString("lastdest_lat", "12.97160").putString("lastdest_lng", "77.59460").putString("sheet_default", "false")
                .putString("sheet_setyourprefs", "false").putString("sheet_startedyourjour", "true").commit();
        run(StartedJourneyService.class, new Intent(app, StartedJourneyService.class).setAction("fg_syj_startfg"));
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 0.00036° of latitude is about 40 m, so this fix alone does not count as arrival.
        fix(12.97196, 77.59460); // parked about 40 m short
        assertNull(shadowOf(notifications).getNotification(999));
        wait(2 * 60);
        // 0.00005° of latitude is about 5 m; a fix this close ends the journey even though the
        // last stop was 40 m short.
        fix(12.97165, 77.59460); // walked about 35 m on, 5 m from the destination, and stays
        assertEquals("You have reached your destination",
                shadowOf(notifications).getNotification(999).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("fg_syj_stopfg", nextService().getAction());
    }

    @Test
    public void aStoppedJourneyUploadsNoMoreFixes() {
        prefs().edit().putString("lastdest_lat", "12.97160").putString("lastdest_lng", "77.59460").putString("sheet_default", "false")
                .putString("sheet_setyourprefs", "false").putString("sheet_startedyourjour", "true").commit();
        ServiceController<StartedJourneyService> journey = run(StartedJourneyService.class,
                new Intent(app, StartedJourneyService.class).setAction("fg_syj_startfg"));
        idle();
        fix(12.98000, 77.59460);
        // 12.98000 is uploaded as "12.98" while the journey runs.
        assertEquals("12.98", read("EAPPUserDatabase/u1/mylat").getValue());
        // The stop action makes the service stop itself; destroy then ends it the way the system
        // would.
        journey.withIntent(new Intent(app, StartedJourneyService.class).setAction("fg_syj_stopfg")).startCommand(0, 2);
        assertTrue(shadowOf(journey.get()).isStoppedBySelf());
        journey.destroy();
        wait(16 * 60);
        fix(12.99000, 77.59460);
        // After destroy, a new fix changes neither the database nor the stored "mylat".
        assertEquals("12.98", read("EAPPUserDatabase/u1/mylat").getValue());
        assertEquals("12.98", prefs().getString("mylat", ""));
    }

    @Test
    @Config(shadows = {HubTest.Gazetteer.class, HubTest.FilterOnItsThread.class})
    public void hubSwitchesWriteWhatTheServicesReadAndSendTheirActions() throws Exception {
        Activity_OneViewHome hub = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        nextService(); // the start-up sync
        ((EditText) hub.findViewById(R.id.timerMinutesET)).setText("2");
        hub.findViewById(R.id.safetyTimerSwitch).performClick();
        // The switch converts minutes to seconds: "2" becomes "120" in "timerSeekBar".
        assertEquals("120", prefs().getString("timerSeekBar", ""));
        assertEquals("ststartfg", nextService().getAction());
        hub.findViewById(R.id.safetyTimerSwitch).performClick();
        assertEquals("ststopfg", nextService().getAction());
        hub.findViewById(R.id.sosTimerSwitch).performClick();
        // The SOS timer switch takes the same minutes field and writes 120 s to "timerValue".
        assertEquals("120", prefs().getString("timerValue", ""));
        assertEquals("fg_st_startfg", nextService().getAction());

        CompoundButton journey = hub.findViewById(R.id.journeySwitch);
        journey.performClick(); // no destination yet
        // Without a stored destination the journey switch turns itself back off and starts
        // nothing.
        assertFalse(journey.isChecked());
        assertNull(nextService());
        HubTest.Gazetteer.places.clear();
        HubTest.Gazetteer.places.add(new Address(Locale.US));
        Address mall = HubTest.Gazetteer.places.get(0);
        mall.setFeatureName("Forum Mall");
        mall.setAddressLine(0, "Forum Mall, Koramangala, Bengaluru");
        mall.setCountryCode("IN");
        mall.setLatitude(12.9345);
        mall.setLongitude(77.6112);
        ((EditText) hub.findViewById(R.id.destinationET)).setText("forum");
        RecyclerView places = hub.findViewById(R.id.destinationRV);
        // Polls up to 1000 times at 10 ms for the search result to be posted back; the loop waits
        // for at least two rows in the list.
        for (int i = 0; i < 1000 && places.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        // The list must be measured and laid out before view holders exist to click.
        places.measure(0, 0);
        places.layout(0, 0, 720, 1280);
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick stores the destination off the main thread, so the test waits for
        // "lastdest_lat" to be written.
        for (int i = 0; i < 1000 && prefs().getString("lastdest_lat", "").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("12.9345", prefs().getString("lastdest_lat", ""));
        assertEquals("77.6112", prefs().getString("lastdest_lng", ""));
        journey.performClick();
        assertEquals("true", prefs().getString("sheet_startedyourjour", ""));
        assertEquals("false", prefs().getString("sheet_default", ""));
        assertEquals("fg_syj_startfg", nextService().getAction());

        // Travel mode counts as on unless "travelMode" is "false", so the first click turns it off
        // and sends the switch's intent to TravelService.
        hub.findViewById(R.id.travelModeSwitch).performClick(); // on unless set off
        assertEquals("false", prefs().getString("travelMode", ""));
        assertEquals(TravelService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void leavingHomeStartsTravelModeAndComingBackStopsIt() {
        // The home point the travel fence is built around.
        prefs().edit().putString("home_lat", "12.9300").putString("home_lng", "77.6200").commit();
        run(LocationUpdateService.class, new Intent(app, LocationUpdateService.class));
        idle();
        // The first fence report comes from home, so TravelService is told "stopfg".
        fix(12.9300, 77.6200); // at home: the fence's first report is an entry
        assertEquals("stopfg", nextService().getAction());
        // 0.01° of latitude is about 1.1 km, outside the fence, so travel mode starts.
        fix(12.9400, 77.6200); // about 1.1 km away
        Intent start = nextService();
        assertEquals(TravelService.class.getName(), start.getComponent().getClassName());
        assertEquals("startfg", start.getAction());

        ServiceController<TravelService> travel = run(TravelService.class, start);
        assertEquals(TravelService.NOTIFICATION_ID, shadowOf(travel.get()).getLastForegroundNotificationId());
        // 0.0001° of latitude, about 11 m, puts the device back home; the resulting stop intent
        // goes to the running travel service.
        fix(12.9301, 77.6200);
        travel.withIntent(nextService()).startCommand(0, 2);
        assertTrue(shadowOf(travel.get()).isStoppedBySelf());

        // With travel mode set off, leaving home starts nothing.
        prefs().edit().putString("travelMode", "false").commit();
        fix(12.9400, 77.6200);
        assertNull(nextService());
    }

    @Test
    public void safetyTvsThreeHourAlarmUploadsLocationAndLastSeen() {
        // Opening the subscriptions screen schedules the repeating location alarm.
        Robolectric.buildActivity(STV_MySubs_Activity.class).setup();
        ShadowAlarmManager.ScheduledAlarm set = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 10800000 ms is three hours.
        assertEquals(10800000L, set.getIntervalMs());
        ServiceController<LocationUpdateService> service =
                run(LocationUpdateService.class, shadowOf(set.operation).getSavedIntent());
        idle();
        fix(28.6100, 77.2100);
        assertEquals("28.61", prefs().getString("mylat", ""));
        DataSnapshot me = read("EAPPUserDatabase/u1");
        assertEquals("u1", me.child("uid").getValue());
        assertEquals("28.61", me.child("mylat").getValue());
        assertEquals("77.21", me.child("mylng").getValue());
        DataSnapshot seen = me.child("userState");
        // Last seen is stored as 12-hour time with AM/PM, the date as two-digit day, month and
        // year in some order, and a 24-hour-style hh:mm time.
        assertTrue(seen.child("lastseentime").getValue().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(seen.child("date").getValue().toString().matches("\\d\\d/\\d\\d/\\d\\d"));
        assertTrue(seen.child("time").getValue().toString().matches("\\d\\d:\\d\\d"));

        // Destroying the service leaves a three-hour repeating alarm scheduled.
        service.destroy(); // re-arms itself every three hours
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(10800000L, alarm.getIntervalMs());
        // Clears the last-seen node so any later upload would recreate it.
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase/u1/userState").removeValue();
        // Three hours and one minute pass, beyond one alarm interval.
        wait(3 * 60 * 60 + 60);
        fix(28.7000, 77.3000);
        assertFalse(read("EAPPUserDatabase/u1/userState").exists()); // the destroyed service uploads no more
    }
}
