/*
 * Robolectric tests that drive the hub activity's switches and the foreground services they start,
 * checking that volume presses, accelerometer readings, microphone peaks, torch flashing, shortcut
 * notification buttons and the start-up sync each lead to the expected SOS activity, preferences
 * or database state. The @Before method stores a user id, builds Activity_OneViewHome and keeps
 * the sync intent it starts. toggle clicks a switch and runs the next started-service intent;
 * triggeredBy takes the next started activity, checks that it is bike and returns its TriggeredBy
 * extra. Time moves on the paused main looper through idle and later, and until polls for database
 * writes made off the main thread. Microphone swaps MediaRecorder's amplitude reading for a static
 * peak the tests set.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dorlevik.app.your1.foregroundservices.AccidentDetectionService;
import com.dorlevik.app.your1.foregroundservices.HooterService;
import com.dorlevik.app.your1.foregroundservices.LoudSoundDetectionService;
import com.dorlevik.app.your1.foregroundservices.SafetyAppShortcutService;
import com.dorlevik.app.your1.foregroundservices.VolumeBtnService;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** E6-E11: volume-key SOS, fall and accident detection, loud sound, hooter, shortcut notification, start-up sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertServicesTest.Microphone.class)
public class AlertServicesTest {

    /** The microphone's loudest peak since the last reading, as the device reports it. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so it persists across tests; aLoudSoundOpensSos sets it before each stage it
         * checks.
         */
        static int peak;

        @Implementation
        protected int getMaxAmplitude() {
            return peak;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity hub;
    private Intent sync;

    @Before
    public void signedInAtTheHub() {
        // The id is stored before the hub is built because the hub's setup reads it.
        prefs().edit().putString("currentUserID", "u1").commit();
        hub = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        sync = shadowOf(app).getNextStartedService(); // the hub starts the sync for a signed-in user
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("My_numbers", 0);
    }

    /**
     * Runs only tasks already due on the main looper; later also advances the clock, so delayed
     * tasks such as the three-second count reset fire.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Turns a hub switch and runs the service intent it sends, as the system would. */
    private <T extends Service> T toggle(int switchId, Class<T> type) {
        hub.findViewById(switchId).performClick();
        return run(type, shadowOf(app).getNextStartedService());
    }

    /**
     * Asserts that the intent targets the expected class, then creates the service and delivers
     * the intent with flags 0 and start id 1.
     */
    private static <T extends Service> T run(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * Each call consumes one started-activity intent and returns null when none is queued, so
     * assertions must follow start order.
     */
    private String triggeredBy() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(bike.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("TriggeredBy");
    }

    /** The volume keys reach the service through the remote-playback provider on its media session. */
    private static VolumeProvider volumeKeys(Service service) throws Exception {
        // The provider is reached by reflection through the service's private mediaSession field
        // and the framework session's mVolumeProvider, since no public call returns it.
        Field session = service.getClass().getDeclaredField("mediaSession");
        session.setAccessible(true);
        Object framework = ((MediaSessionCompat) session.get(service)).getMediaSession();
        Field provider = MediaSession.class.getDeclaredField("mVolumeProvider");
        provider.setAccessible(true);
        return (VolumeProvider) provider.get(framework);
    }

    @Test
    public void sixVolumePressesInOneWindowOpenSos() throws Exception {
        Service service = toggle(R.id.volumeSosSwitch, VolumeAlertService.class);
        assertEquals("true", prefs().getString("volumeState", ""));
        VolumeProvider keys = volumeKeys(service);
        for (int i = 0; i < 5; i++) keys.onAdjustVolume(i % 2 == 0 ? 1 : -1);
        later(3000); // the count starts again every three seconds
        keys.onAdjustVolume(1);
        assertNull(triggeredBy());
        for (int i = 0; i < 5; i++) keys.onAdjustVolume(1);
        assertEquals("volume", triggeredBy());
        assertEquals("false", prefs().getString("volumeState", ""));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void volumeSosAndFallDetectionRestartedByTheSystemStillWatch() throws Exception {
        Service volume = Robolectric.buildService(VolumeAlertService.class).create().get();
        volume.onStartCommand(null, 0, 1); // a sticky restart after the process was killed
        assertEquals(VolumeAlertService.NOTIFICATION_ID, shadowOf(volume).getLastForegroundNotificationId());
        VolumeProvider keys = volumeKeys(volume);
        for (int i = 0; i < 6; i++) keys.onAdjustVolume(1);
        assertEquals("volume", triggeredBy());

        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        prefs().edit().putString("threshold", "15").commit();
        Service fall = Robolectric.buildService(fdsService.class).create().get();
        fall.onStartCommand(null, 0, 1);
        assertEquals(fdsService.notificationId, shadowOf(fall).getLastForegroundNotificationId());
        float g = SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, g + 14}).build());
        assertNull(triggeredBy());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, g + 16, 0}).build());
        assertEquals("fall", triggeredBy());
    }

    @Test
    public void sixPressesStillOpenSosAfterTheJourneysVolumeSosIsStartedAgain() throws Exception {
        Service service = toggle(R.id.volumeSosJourneySwitch, VolumeBtnService.class);
        later(1500);
        service.onStartCommand(new Intent(app, VolumeBtnService.class).setAction(VolumeBtnService.startAction), 0, 2);
        later(3100); // the count started again at 4.5 s, three seconds after the second start
        VolumeProvider keys = volumeKeys(service);
        for (int i = 0; i < 3; i++) keys.onAdjustVolume(1);
        later(1500); // 6.1 s, still inside that window
        for (int i = 0; i < 3; i++) keys.onAdjustVolume(1);
        assertEquals("volume", triggeredBy());
    }

    @Test
    public void theJourneyAndAccidentSwitchesLeaveTheVolumeAndFallSwitchesOffOnTheNextLaunch() {
        hub.findViewById(R.id.volumeSosJourneySwitch).performClick();
        hub.findViewById(R.id.accidentSwitch).performClick();
        Activity next = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        assertFalse(((CompoundButton) next.findViewById(R.id.volumeSosSwitch)).isChecked());
        assertFalse(((CompoundButton) next.findViewById(R.id.fallSwitch)).isChecked());
    }

    @Test
    public void accelerationOverTheSensitivityOpensSosAsAFall() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ((EditText) hub.findViewById(R.id.sensitivityET)).setText("15");
        int[] switches = {R.id.fallSwitch, R.id.accidentSwitch};
        Class<?>[] services = {fdsService.class, AccidentDetectionService.class};
        for (int i = 0; i < 2; i++) {
            Service service = toggle(switches[i], services[i].asSubclass(Service.class));
            assertEquals("true", prefs().getString("accidentStatus", ""));
            float g = SensorManager.GRAVITY_EARTH;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, g + 14}).build());
            assertNull(triggeredBy());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, g + 16, 0}).build());
            assertEquals("fall", triggeredBy());
            assertFalse(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) service));
        }
        assertEquals("15", prefs().getString("threshold", ""));
    }

    @Test
    public void aLoudSoundOpensSos() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Microphone.peak = 20000; // 61 % of full scale
        toggle(R.id.loudSoundSwitch, LoudSoundDetectionService.class);
        later(3000);
        assertNull(triggeredBy());
        Microphone.peak = 30000; // 92 %
        later(2000);
        assertEquals("loudsound", triggeredBy());
    }

    @Test
    public void theHooterFlashesTheTorchUntilStopped() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Service hooter = toggle(R.id.hooterSwitch, HooterService.class);
        assertEquals("true", prefs().getString("hooteractive", ""));
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 4; i++) {
            seen[i] = shadowOf(cameras).getTorchMode("0");
            later(200);
        }
        assertTrue(Arrays.toString(seen), Arrays.equals(new boolean[]{true, false, true, false}, seen));

        hub.findViewById(R.id.hooterSwitch).performClick();
        assertEquals("false", prefs().getString("hooteractive", ""));
        hooter.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        later(1000);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(shadowOf(hooter).isStoppedBySelf());
    }

    @Test
    public void servicesRecreatedWithoutAnIntentDoNotCrash() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        hub.findViewById(R.id.hooterSwitch).performClick();
        // the process was killed; the system recreates the sticky services and passes no intent
        HooterService hooter = Robolectric.buildService(HooterService.class).create().get();
        hooter.onStartCommand(null, 0, 1);
        assertEquals(HooterService.notificationId, shadowOf(hooter).getLastForegroundNotificationId());
        assertTrue(shadowOf(cameras).getTorchMode("0")); // the hooter the switch shows on flashes again
        LoudSoundDetectionService sound = Robolectric.buildService(LoudSoundDetectionService.class).create().get();
        sound.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(sound).isStoppedBySelf());
    }

    @Test
    public void theShortcutNotificationsButtonsOpenSosTheCallerAndTheMessenger() {
        SafetyAppShortcutService service = toggle(R.id.shortcutSwitch, SafetyAppShortcutService.class);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        View buttons = shown.contentView.apply(app, new FrameLayout(app));
        String[][] expected = {{"sosBtn", null}, {"callerBtn", "caller"}, {"messengerBtn", "messenger"}};
        for (String[] row : expected) {
            buttons.findViewById(app.getResources().getIdentifier(row[0], "id", app.getPackageName())).performClick();
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (row[1] == null) {
                assertEquals(bike.class.getName(), opened.getComponent().getClassName());
                assertEquals("shortcut", opened.getStringExtra("TriggeredBy"));
            } else {
                assertEquals("com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg", opened.getComponent().getClassName());
                assertEquals(row[1], opened.getStringExtra("tabTo"));
                assertEquals(row[1], prefs().getString("lastopenedtab", ""));
            }
        }

        // Switching off, delivering the stop intent and destroying the service must leave no
        // further service start queued.
        hub.findViewById(R.id.shortcutSwitch).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        service.onDestroy();
        assertNull(shadowOf(app).getNextStartedService()); // stopped for good, not restarted
    }

    private DataSnapshot read(String path) {
        // A single-value read whose result is filled only when idle runs the callback; it returns
        // null if no callback arrived during that idle.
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
        idle();
        return out[0];
    }

    /** Lets the main looper and the background work run until the condition holds (at most 5 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with a 20 ms sleep after each idle, about 20 s of sleeping in
        // all, then asserts the condition so a timeout fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theStartUpSyncResetsTheSessionAndWelcomesTheUser() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase/u1/partner1/uid").setValue("p7");
        FirebaseDatabase.getInstance().getReference().child("EAPPNotifications/u1/n1/title").setValue("old");
        idle();
        prefs().edit().putString("autoSave", "5550100").putString("yourName", "Asha Rao").commit();
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList(",5550100", ",5550199")));
        app.getSharedPreferences("messenger_prefs", 0).edit().putString("cached", "x").commit();

        run(DataSyncingFGService.class, sync);
        until(() -> read("EAPPWriteToUs/u1/emergencyapp").getChildrenCount() == 2);

        DataSnapshot chat = read("EAPPWriteToUs/u1/emergencyapp");
        assertTrue(chat.hasChild("sentTime"));
        DataSnapshot welcome = null;
        // The welcome message is the only child with children of its own; sentTime is a leaf.
        for (DataSnapshot child : chat.getChildren()) if (child.getChildrenCount() > 0) welcome = child;
        assertEquals("Hi Asha, please share your experience with us", welcome.child("message").getValue());
        assertEquals("emergencyapp", welcome.child("from").getValue());
        assertEquals(welcome.getKey(), welcome.child("msgkey").getValue());
        assertTrue(read("EAPPWriteToUs/emergencyapp/u1").hasChild(welcome.getKey()));
        until(() -> !read("EAPPNotifications/u1").exists());

        assertFalse(read("EAPPUserDatabase/u1").hasChild("partner1"));
        // The default "-" makes the check fail if installedDate was never stored.
        assertEquals(prefs().getString("installedDate", "-"), read("EAPPUserDatabase/u1/DownloadedOn/date").getValue());
        // The contact matching the stored autoSave number gains the partner uid before its comma
        // and ends up last in the list.
        assertEquals(Arrays.asList(",5550199", "p7,5550100"), new ContactStorage(app).getStringList("myEmergencyContacts"));
        assertTrue(app.getSharedPreferences("messenger_prefs", 0).getAll().isEmpty());
        assertTrue(Activity_OneViewHome.getBooleanPref(app, "isFirstTimeMap", false)); // later starts keep the data
    }
}
