/*
 * Robolectric tests drive two flows: the fake incoming call (schedule screen, alarm,
 * FakeCallReceiver, ringing screen, answered screen) and the internet call (ringing screen,
 * permission grant, CallActivity, a local RoomServer), with call state kept in the Firebase
 * database under "InternetCalling". setUp seeds the "My_numbers" preferences and the emergency
 * contact list, and it records every MediaPlayer the app creates. Tests can therefore check the
 * ringtone as players.get(0). The helpers palRings, ringingScreen and acceptedCall build on each
 * other in that order: the caller's and callee's nodes are written first so the ringing screen
 * finds them, and permissions are granted before accept so CallActivity starts directly. Each
 * database write or read is followed by idle() so listeners on the main looper run before the
 * assertions.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.dorlevik.app.your1.fakecall.FakeCallPickActivity;
import com.dorlevik.app.your1.fakecall.FakeCallReceiver;
import com.dorlevik.app.your1.fakecall.FakeCallScheduleActivity;
import com.dorlevik.app.your1.fakecall.FakeRingingActivity;
import com.dorlevik.app.your1.internetcalling.CallActivity;
import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.dorlevik.app.your1.voip.VOIP_Call_Ringing_Activity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.appspot.apprtc.RoomServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** F1-F3: the fake incoming call, the internet-call ringing screen and the in-call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Robolectric's application; it serves as the context for preferences, system services and
     * started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the create listener in setUp. JUnit makes a new instance per
     * test, so index 0 is the first player the app creates in that test, which the tests take to
     * be the ringtone.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives every data source a 2000 ms duration and no preparation delay, so players the app
        // sets up can be prepared and started without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The current user "me" matches the database node the tests write under. The ringing and
        // in-call screens are expected to show "Pal" for the id "pal", so the display name comes
        // from this stored data and not from the database id. commit() writes synchronously, so
        // the values are there before any activity starts.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "me")
                .putString("autoSave1", "5550001").putString("autoName2", "Pal").commit();
        // One emergency contact, stored as an id and a number joined by a comma.
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("pal,5550001")));
    }

    /**
     * Runs every task queued on the main looper up to the current time, including database
     * callbacks posted there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the room server's requests run until the condition holds (at most 10 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s. The loop returns quietly on timeout, so
        // callers assert the condition again afterwards. The sleep gives the room server's threads
        // time to answer.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Takes the next intent the app started. It throws if nothing was started, which fails the
     * test.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static DatabaseReference calls() {
        return FirebaseDatabase.getInstance().getReference().child("InternetCalling");
    }

    private static DataSnapshot read(String user) {
        // A one-slot array so the anonymous listener can hand the snapshot back. It stays null if
        // onCancelled fires instead.
        DataSnapshot[] node = new DataSnapshot[1];
        calls().child(user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback only runs once the looper is idled.
        idle();
        return node[0];
    }

    /** The caller's side as it stands when "pal" rings "me". */
    private static void palRings(String type) {
        // The callee's "Ringing" node as a caller leaves it: who calls, the call type and the room
        // to join.
        Map<String, Object> ringing = new HashMap<>();
        ringing.put("call_from", "pal");
        ringing.put("type", type);
        ringing.put("room_id", "room42");
        calls().child("me").child("Ringing").setValue(ringing);
        // The caller's side points back at the callee. Accept and decline both act on this node as
        // well as on the callee's.
        calls().child("pal").child("Calling").child("call_to").setValue("me");
        idle();
    }

    /** The ringing screen as the "VOIP CALL" push starts it. */
    private VOIP_Call_Ringing_Activity ringingScreen() {
        // Flags as when the screen is opened from outside an activity, here by the push.
        Intent push = new Intent(app, VOIP_Call_Ringing_Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setup() runs create, start and resume, so the screen reads the Ringing node and starts
        // the ringtone.
        VOIP_Call_Ringing_Activity screen = Robolectric.buildActivity(VOIP_Call_Ringing_Activity.class, push).setup().get();
        idle();
        return screen;
    }

    private Intent acceptedCall(String type) {
        palRings(type);
        // All five permissions are granted before accept, so the screen starts CallActivity at
        // once. Without them, accept only requests permissions (see
        // permissionsGrantedAfterTheCallerHungUpOpenNoCall).
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ringingScreen().findViewById(R.id.btn_accept).performClick();
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        // Checking here fails every caller early if accept did not open the call screen.
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        return call;
    }

    @Test
    public void fakeCallIsScheduledRingsAndIsAnswered() {
        // The "tabTo" extra with "caller" makes the home screen open the fake-call schedule
        // screen.
        Robolectric.buildActivity(Activity_OneViewHome.class,
                new Intent(app, Activity_OneViewHome.class).putExtra("tabTo", "caller")).setup();
        assertEquals(FakeCallScheduleActivity.class.getName(), nextStarted());
        FakeCallScheduleActivity pick = Robolectric.buildActivity(FakeCallScheduleActivity.class).setup().get();
        ((EditText) pick.findViewById(R.id.fakeNameEdit)).setText("Dad");
        ((Spinner) pick.findViewById(R.id.fakeDelaySpinner)).setSelection(1);
        TextView delay = (TextView) ((Spinner) pick.findViewById(R.id.fakeDelaySpinner)).getSelectedView();
        // 4.5 is the WCAG AA minimum contrast ratio for normal text, checked for the selected
        // delay text against the screen background.
        assertTrue(ColorUtils.calculateContrast(delay.getCurrentTextColor(), pick.getColor(R.color.screen_bg)) >= 4.5);
        // Taken just before the click, so the expected trigger is now + 30000 ms. A 2000 ms
        // tolerance covers the time the click itself takes.
        long now = System.currentTimeMillis();
        pick.findViewById(R.id.scheduleFakeCallBtn).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30_000) < 2_000);
        // "fakecallactive" is "true" while a call is pending. It is reset to "false" once the
        // ringing screen opens.
        assertEquals("true", app.getSharedPreferences("My_numbers", 0).getString("fakecallactive", ""));

        // the alarm's broadcast reaches the receiver, which opens the ringing screen
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The saved broadcast is delivered by hand, standing for the alarm firing.
        new FakeCallReceiver().onReceive(app, broadcast);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeRingingActivity.class.getName(), ring.getComponent().getClassName());
        FakeRingingActivity ringing = Robolectric.buildActivity(FakeRingingActivity.class, ring).setup().get();
        assertEquals("Dad", ((TextView) ringing.findViewById(R.id.chosenfakename)).getText().toString());
        assertEquals("false", app.getSharedPreferences("My_numbers", 0).getString("fakecallactive", ""));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringing screen raises the music stream to its maximum before playing the ringtone.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(players.get(0).isPlaying());

        ringing.findViewById(R.id.answercall).performClick();
        // Answering must stop the ringtone before the answered-call screen opens.
        assertFalse(players.get(0).isPlaying());
        Intent answered = shadowOf(app).getNextStartedActivity();
        FakeCallPickActivity call = Robolectric.buildActivity(FakeCallPickActivity.class, answered).setup().get();
        assertEquals("Dad", ((TextView) call.findViewById(R.id.chosenfakename)).getText().toString());
        call.findViewById(R.id.stopFakeCallBtn).performClick();
        // Ending the answered call leaves for the black-background home screen.
        assertEquals(Activity_OneView_BlackBg.class.getName(), nextStarted());
    }

    @Test
    public void declinedFakeCallStopsTheRingAndGoesHome() {
        FakeRingingActivity ringing = Robolectric.buildActivity(FakeRingingActivity.class,
                new Intent(app, FakeRingingActivity.class).putExtra("myfakename", "Boss")).setup().get();
        ringing.findViewById(R.id.rejectcall).performClick();
        assertFalse(players.get(0).isPlaying());
        // Rejecting stops the ringtone and goes to the same home screen as ending an answered
        // call.
        assertEquals(Activity_OneView_BlackBg.class.getName(), nextStarted());
    }

    @Test
    public void leavingTheFakeCallByBackEndsTheRing() {
        ActivityController<FakeRingingActivity> ringing = Robolectric.buildActivity(
                FakeRingingActivity.class, new Intent(app, FakeRingingActivity.class).putExtra("myfakename", "Boss")).setup();
        assertTrue(players.get(0).isPlaying());
        // Back followed by a full teardown must leave the player released, which ShadowMediaPlayer
        // reports as state END.
        ringing.get().onBackPressed();
        ringing.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void acceptedInternetCallConnectsBothSidesAndJoinsTheRoom() throws Exception {
        Intent call = acceptedCall("video");
        // The call intent points at the room server URL. Its port, 8080, is the one the test
        // server is started on.
        assertEquals("http://localhost:8080", call.getDataString());
        assertEquals("room42", call.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertTrue(call.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", false));
        // A video call asks for 256x144 at 30 fps.
        assertEquals(256, call.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0));
        assertEquals(144, call.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0));
        assertEquals(30, call.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0));
        // A video-type ring sets the default preference "videocall_preference" to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("videocall_preference", false));
        // Accepting replaces "Calling" and "Ringing" with a "Connected" child on each side that
        // names the other user.
        assertEquals("me", read("pal").child("Connected").getValue());
        assertEquals("pal", read("me").child("Connected").getValue());
        assertFalse(read("pal").hasChild("Calling"));
        assertFalse(read("me").hasChild("Ringing"));

        // try-with-resources closes the server even when an assertion fails.
        try (RoomServer rooms = RoomServer.start(Uri.parse(call.getDataString()).getPort())) {
            CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
            // The join is asynchronous, so the test waits until the room lists one member. The
            // disconnect below must then leave the room empty.
            until(() -> rooms.members("room42").size() == 1);
            assertEquals(1, rooms.members("room42").size());
            screen.findViewById(R.id.button_call_disconnect).performClick();
            until(() -> rooms.members("room42").isEmpty());
            assertTrue(rooms.members("room42").isEmpty());
        }
    }

    @Test
    public void ringingShowsTheCallerAndDeclineClearsTheCall() {
        palRings("voice");
        VOIP_Call_Ringing_Activity screen = ringingScreen();
        assertEquals("Pal", ((TextView) screen.findViewById(R.id.txtview_name)).getText().toString());
        // A "voice" type is shown as "Voice Call".
        assertEquals("Voice Call", ((TextView) screen.findViewById(R.id.txtview_calltype)).getText().toString());
        assertTrue(players.get(0).isPlaying());

        screen.findViewById(R.id.btn_reject).performClick();
        idle();
        // Declining removes both users' nodes entirely, not only the Ringing and Calling children.
        assertNull(read("me").getValue());
        assertNull(read("pal").getValue());
        assertTrue(screen.isFinishing());
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void permissionsGrantedAfterTheCallerHungUpOpenNoCall() {
        palRings("voice");
        VOIP_Call_Ringing_Activity screen = ringingScreen();
        screen.findViewById(R.id.btn_accept).performClick();
        // With no permissions granted, accept only starts the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        // The caller hangs up while the permission dialog is showing: both nodes are deleted.
        calls().child("pal").removeValue();
        calls().child("me").removeValue();
        idle();
        String[] asked = {Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 149 is the request code this screen is expected to use. Every permission is granted, but
        // with the nodes gone the screen must finish without starting a call.
        screen.onRequestPermissionsResult(149, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void inCallControlsToggleTheMicAndDisconnectEndsTheCall() {
        Intent call = acceptedCall("video");
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        idle();
        View mic = screen.findViewById(R.id.button_call_toggle_mic);
        assertEquals(View.VISIBLE, mic.getVisibility());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        mic.performClick();
        assertTrue(audio.isMicrophoneMute());
        // A muted mic is shown at alpha 0.3, and unmuting restores 1.0.
        assertEquals(0.3f, mic.getAlpha(), 0.01f);
        mic.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(1.0f, mic.getAlpha(), 0.01f);

        screen.findViewById(R.id.button_call_disconnect).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // Disconnecting clears both users' nodes, as declining does.
        assertNull(read("me").getValue());
        assertNull(read("pal").getValue());
    }

    @Test
    public void videoCallOnAPhoneWithACameraOpensTheCallScreenAndDisconnectEndsIt() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing, so the call screen has a camera to open and
        // shows the switch-camera button.
        ShadowCamera.addCameraInfo(0, front);
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, acceptedCall("video")).setup().get();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_call_switch_camera).getVisibility());

        screen.findViewById(R.id.button_call_disconnect).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceCallShowsTheContactAndEndsWhenThePartnerHangsUp() {
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, acceptedCall("voice")).setup().get();
        idle();
        assertEquals("Pal", ((TextView) screen.findViewById(R.id.txtview_name)).getText().toString());
        // Voice calls show the contact's name and a running chronometer.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chronometer).getVisibility());
        assertFalse(screen.isFinishing());

        // Deleting "me" is what the partner's hang-up looks like from this side, and the call
        // screen must finish on it.
        calls().child("me").removeValue();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void outgoingRingStopsWhenAnsweredAfterASecondUpdate() {
        // An outgoing call: "me" is calling "pal" before CallActivity starts, so the screen plays
        // an outgoing ring.
        calls().child("me").child("Calling").child("call_to").setValue("pal");
        Intent call = new Intent(app, CallActivity.class).setData(Uri.parse("http://localhost:8080"))
                .putExtra("org.appspot.apprtc.ROOMID", "room42").putExtra("org.appspot.apprtc.VIDEO_CALL", false);
        Robolectric.buildActivity(CallActivity.class, call).setup();
        idle();
        assertTrue(players.get(0).isPlaying());
        // A second change to the Calling node arrives before the answer. The ring must still stop
        // when "Connected" appears.
        calls().child("me").child("Calling").child("type").setValue("voice");
        idle();
        calls().child("me").child("Connected").setValue("pal");
        idle();
        // Every player is checked, since more than one may have been created by the time the call
        // connects.
        for (MediaPlayer player : players) assertFalse(player.isPlaying());
    }
}
