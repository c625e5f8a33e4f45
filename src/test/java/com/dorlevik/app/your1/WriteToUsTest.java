/*
 * Robolectric tests for the write-to-us thread between a user and the support id "emergencyapp",
 * the volunteer video recorders and the broadcast video handed to the home screen. Each test is
 * signed in through the "My_numbers" preferences and drives screens through clicks,
 * onActivityResult and onRequestPermissionsResult. It then reads Firebase paths back with read and
 * map, which idle the looper once after a single-value listener. Uploads are checked by opening
 * the stored message URL as a local file and comparing its bytes. ChatTest.Mic is installed as a
 * shadow for every test, and its CAPTURED bytes are what recorded audio and video files must hold.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** C6-C8: the write-to-us thread from both sides, the volunteer video recorders and the broadcast recorder's hand-over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.Mic.class)
public class WriteToUsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Picasso gets its context from this provider. Registering it under the app's authority
        // lets screens that load images through Picasso start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.dorlevik.app.your1.com.squareup.picasso");
        // Committed synchronously so the signed-in id "me" and the display name are visible to the
        // first screen built.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "me").putString("yourName", "Asha").commit();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms of real time and then idling the main looper, which
     * allows roughly 10 seconds for background threads. The closing assert makes a timeout fail
     * the test instead of returning quietly.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object read(String path) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final variable.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Returns null when the node is absent, when onCancelled fires, or when the listener has
        // not fired after this single idle.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static Map<?, ?> map(String path) {
        // Throws ClassCastException when the node holds a single value rather than children.
        return (Map<?, ?>) read(path);
    }

    /** Asserts the message is a Storage link under folder holding the given bytes. */
    private static void assertStored(Object url, String folder, byte[] bytes) throws Exception {
        // The stored message is parsed as a URI, and its path is opened as a local file. The
        // folder must appear as a directory between "/storage/" and the file name.
        File stored = new File(Uri.parse((String) url).getPath());
        assertTrue(stored.getPath(), stored.getPath().contains("/storage/" + folder + "/"));
        assertEquals(new String(bytes), new String(Files.readAllBytes(stored.toPath())));
    }

    private File file(String name, String content) throws Exception {
        // Writes into the root of external storage, replacing any earlier file with the same name.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void supportRepliesOfEveryKindLandOnBothSidesWithAWtuReplyNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera result sent later (request 23) carries no data, so the photo it sends must
        // come from the file named in imageFileName. The intimate flags enable the audio and video
        // buttons used below.
        app.getSharedPreferences("My_numbers", 0).edit().putString("intimateAudio", "true").putString("intimateVideo", "true")
                .putString("imageFileName", file("EP_1_photo.jpg", "photo").getName()).commit();
        ReplyToQueriesChatActivity reply = Robolectric.buildActivity(ReplyToQueriesChatActivity.class,
                new Intent(app, ReplyToQueriesChatActivity.class).putExtra("visit_user_id", "u1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The w360dp qualifier gives a real layout, and the input field must be laid out with a
        // positive width.
        assertTrue(reply.findViewById(R.id.input_message).getWidth() > 0);
        // The video button starts the write-to-us recorder. recordWith records a clip there, and
        // the screen that recorder starts next is set up, which sends the video into this thread.
        reply.findViewById(R.id.videoBtn).performClick();
        Robolectric.buildActivity(ReplyToQueriesChatActivity.class,
                shadowOf(recordWith(VideoActivityWriteToUs.class, shadowOf(reply).getNextStartedActivity())).getNextStartedActivity()).setup();
        ((EditText) reply.findViewById(R.id.input_message)).setText("We are on it");
        reply.findViewById(R.id.sendBtn).performClick();
        // The first send posts the typed text. The audio button starts a voice note, and the next
        // send click sends it as the audio message.
        reply.findViewById(R.id.audioappBtn).performClick();
        reply.findViewById(R.id.sendBtn).performClick();
        reply.onActivityResult(23, Activity.RESULT_OK, null);
        // 2287 is the file-picker result, and it carries a file: URI to the document to send.
        reply.onActivityResult(2287, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("report.pdf", "file"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Five notifications are expected, one for each kind: text, audio, image, video and file.
        idleUntil(() -> read("EAPPChatNotifications/u1") != null && map("EAPPChatNotifications/u1").size() == 5);

        // Maps each message type to {Storage folder, expected content}. A null folder means the
        // content is the message text itself rather than a stored file.
        Map<String, Object[]> kinds = new HashMap<>();
        kinds.put("text", new Object[]{null, "We are on it"});
        kinds.put("audio", new Object[]{"EAPP WRITE TO US Audio", ChatTest.Mic.CAPTURED});
        kinds.put("image", new Object[]{"EAPP WRITE TO US Images", "photo".getBytes()});
        kinds.put("video", new Object[]{"EAPP WRITE TO US Video", ChatTest.Mic.CAPTURED});
        kinds.put("file", new Object[]{"EAPP WRITE TO US File", "file".getBytes()});
        for (Map.Entry<?, ?> e : map("EAPPChatNotifications/u1").entrySet()) {
            Map<?, ?> note = (Map<?, ?>) e.getValue();
            assertEquals("emergencyapp", note.get("from"));
            assertEquals("wtureply", note.get("type"));
            Map<?, ?> m = map("EAPPWriteToUs/emergencyapp/u1/" + e.getKey());
            // The support side's copy must equal the user's copy, and the notification must repeat
            // its type and body.
            assertEquals(m, map("EAPPWriteToUs/u1/emergencyapp/" + e.getKey()));
            assertEquals(note.get("msgType"), m.get("type"));
            assertEquals(note.get("msgBody"), m.get("message"));
            // Removing each type as it is found, then checking the map is empty, proves every one
            // of the five kinds arrived.
            Object[] kind = kinds.remove(m.get("type"));
            if (kind[0] == null) assertEquals(kind[1], m.get("message"));
            else assertStored(m.get("message"), (String) kind[0], (byte[]) kind[1]);
        }
        assertTrue(kinds.isEmpty());
        assertTrue(read("EAPPWriteToUs/u1/emergencyapp/sentTime") != null);
    }

    @Test
    public void aReplyScreenOpenedWithoutAUserIdClosesAndGoesHome() {
        // create() only, with no "visit_user_id" extra. The screen must finish itself and start
        // the hub.
        ReplyToQueriesChatActivity reply = Robolectric.buildActivity(ReplyToQueriesChatActivity.class).create().get();
        assertTrue(reply.isFinishing());
        assertEquals(Activity_OneView_BlackBg.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMediaPermissionDeniedForGoodIsNotAskedForAgain() {
        app.getSharedPreferences("My_numbers", 0).edit().putString("intimateVideo", "true").commit();
        ReplyToQueriesChatActivity reply = Robolectric.buildActivity(ReplyToQueriesChatActivity.class,
                new Intent(app, ReplyToQueriesChatActivity.class).putExtra("visit_user_id", "u1")).setup().get();
        // Each button asks for its permissions. The first denial, with rationale allowed, must
        // trigger a new request with the same request code. The second denial, with rationale no
        // longer shown, is how a permanent refusal looks, and must leave the last request
        // unchanged.
        for (int button : new int[]{R.id.audioappBtn, R.id.cameraBtn, R.id.videoBtn}) {
            reply.findViewById(button).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(reply).getLastRequestedPermission();
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
            reply.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            ShadowActivity.PermissionsRequest again = shadowOf(reply).getLastRequestedPermission();
            assertNotSame(asked, again);
            assertEquals(asked.requestCode, again.requestCode);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
            reply.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
            assertSame(again, shadowOf(reply).getLastRequestedPermission());
        }
    }

    @Test
    public void aVoiceNoteStillRecordingWhenTheReplyScreenClosesStopsTheMicrophone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("My_numbers", 0).edit().putString("intimateAudio", "true").commit();
        ActivityController<ReplyToQueriesChatActivity> screen = Robolectric.buildActivity(ReplyToQueriesChatActivity.class,
                new Intent(app, ReplyToQueriesChatActivity.class).putExtra("visit_user_id", "u1")).setup();
        screen.get().findViewById(R.id.audioappBtn).performClick();
        // The recorder is a private field, read by reflection so its shadow state can be checked
        // before and after teardown.
        Field field = ReplyToQueriesChatActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        MediaRecorder mic = (MediaRecorder) field.get(screen.get());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
        // Runs the normal teardown order, so the screen must release a recorder that was still
        // recording.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        // The default passed is true, so a false result shows that teardown actually stored false
        // for audRecON.
        assertFalse(Activity_OneViewHome.getBooleanPref(app, "audRecON", true));
    }

    @Test
    public void twoFilesOrPhotosSentInOneMinuteEachKeepTheirOwnContent() throws Exception {
        ReplyToQueriesChatActivity reply = Robolectric.buildActivity(ReplyToQueriesChatActivity.class,
                new Intent(app, ReplyToQueriesChatActivity.class).putExtra("visit_user_id", "u1")).setup().get();
        reply.onActivityResult(2287, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("first.pdf", "first file"))));
        // Waits for the first file's notification before sending the second, so each send is
        // counted separately.
        idleUntil(() -> read("EAPPChatNotifications/u1") != null);
        reply.onActivityResult(2287, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("second.pdf", "second file"))));
        idleUntil(() -> map("EAPPChatNotifications/u1").size() == 2);
        for (String photo : new String[]{"first photo", "second photo"}) {
            int sent = map("EAPPChatNotifications/u1").size();
            // The photo name includes the current message count, e.g. EP_2_photo.jpg and then
            // EP_3_photo.jpg. Each photo therefore comes from a different file.
            app.getSharedPreferences("My_numbers", 0).edit().putString("imageFileName", file("EP_" + sent + "_photo.jpg", photo).getName()).commit();
            reply.onActivityResult(23, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            idleUntil(() -> map("EAPPChatNotifications/u1").size() > sent);
        }

        // Groups stored file contents by message type into sets, so the check does not depend on
        // key order.
        Map<Object, HashSet<String>> stored = new HashMap<>();
        for (Object key : map("EAPPChatNotifications/u1").keySet()) {
            Map<?, ?> m = map("EAPPWriteToUs/emergencyapp/u1/" + key);
            File file = new File(Uri.parse((String) m.get("message")).getPath());
            stored.computeIfAbsent(m.get("type"), type -> new HashSet<>()).add(new String(Files.readAllBytes(file.toPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList("first file", "second file")), stored.get("file"));
        assertEquals(new HashSet<>(Arrays.asList("first photo", "second photo")), stored.get("image"));
    }

    private static String text(RecyclerView list, int row, int id) {
        // measure(0, 0) measures unconstrained, and the 720×4000 layout gives the list room to
        // bind view holders for the rows read. The method returns null when the wanted view is not
        // shown.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        TextView view = list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void writeToUsShowsTheThreadAndSendsAQueryToTheTeam() throws Exception {
        Map<String, Object> answer = new HashMap<>();
        answer.put("from", "emergencyapp");
        answer.put("type", "text");
        answer.put("message", "How can we help?");
        // The support answer is seeded before the screen opens, so the thread starts with one
        // received row.
        FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs/me/emergencyapp/-a1").setValue(answer);
        WriteToUs screen = Robolectric.buildActivity(WriteToUs.class, fromHome(R.id.writeToUsBtn)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.private_messages_list_of_users);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("How can we help?", text(list, 0, R.id.receiver_message_text));
        assertFalse(screen.findViewById(R.id.noChatLay).isShown());

        ((EditText) screen.findViewById(R.id.input_message)).setText("My alerts stopped");
        screen.findViewById(R.id.sendBtn).performClick();
        idleUntil(() -> read("EAPPChatNotifications/emergencyapp") != null);
        Map<?, ?> notes = map("EAPPChatNotifications/emergencyapp");
        // Only one notification exists at this point, so the first key is the sent message's key.
        String key = (String) notes.keySet().iterator().next();
        Map<?, ?> note = (Map<?, ?>) notes.get(key);
        assertEquals(Arrays.asList("me", "wtuquery", "text", "My alerts stopped"),
                Arrays.asList(note.get("from"), note.get("type"), note.get("msgType"), note.get("msgBody")));
        Map<?, ?> m = map("EAPPWriteToUs/me/emergencyapp/" + key);
        assertEquals(m, map("EAPPWriteToUs/emergencyapp/me/" + key));
        // The message stores its own push key as msgkey, matching the notification key.
        assertEquals(Arrays.asList("My alerts stopped", "text", "me", "emergencyapp", key),
                Arrays.asList(m.get("message"), m.get("type"), m.get("from"), m.get("touid"), m.get("msgkey")));
        // After sending, the list holds the seeded answer at row 0 and the new message at row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("My alerts stopped", text(list, 1, R.id.sender_message_text));
    }

    /** The screen the home's button opens. */
    private Intent fromHome(int button) {
        // Builds the home screen and clicks the button. It returns the intent that click started,
        // so tests open screens the way the home does.
        Activity_OneViewHome home = Robolectric.buildActivity(Activity_OneViewHome.class).setup().get();
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts a recorder screen as the app does, records and stops; returns the screen. */
    private <T extends Activity & SurfaceHolder.Callback> T recordWith(Class<T> recorder, Intent intent) {
        // Registers a back-facing camera 0 and low and high camcorder profiles, so the recorder
        // can open a camera and pick a profile. The surface callback is then invoked directly, and
        // the two clicks on mybutton start and then stop a recording.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                    MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
        T screen = Robolectric.buildActivity(recorder, intent.setClass(app, recorder)).setup().get();
        SurfaceView view = screen.findViewById(R.id.videoview);
        screen.surfaceCreated(view.getHolder());
        screen.findViewById(R.id.mybutton).performClick();
        screen.findViewById(R.id.mybutton).performClick();
        return screen;
    }

    @Test
    public void videoRecordedForTheTeamIsSentFromWriteToUs() throws Exception {
        Activity recorder = recordWith(VideoActivityWriteToUs.class, new Intent()
                .putExtra("messageSenderID", "me").putExtra("messageReceiverID", "emergencyapp"));
        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(WriteToUs.class.getName(), next.getComponent().getClassName());
        // The flag is the string "true", not a boolean extra.
        assertEquals("true", next.getStringExtra("uploadVideoIntent"));

        // Setting up WriteToUs with the recorder's intent performs the upload. No further click is
        // needed.
        Robolectric.buildActivity(WriteToUs.class, next).setup();
        idleUntil(() -> read("EAPPChatNotifications/emergencyapp") != null);
        Map<?, ?> notes = map("EAPPChatNotifications/emergencyapp");
        String key = (String) notes.keySet().iterator().next();
        assertEquals("video", ((Map<?, ?>) notes.get(key)).get("msgType"));
        Map<?, ?> m = map("EAPPWriteToUs/emergencyapp/me/" + key);
        assertEquals("video", m.get("type"));
        // The stored path places the clip under the sender's id and "sdcard" inside the
        // write-to-us video folder.
        assertStored(m.get("message"), "EAPP WRITE TO US Video/me/sdcard", ChatTest.Mic.CAPTURED);
    }

    /** Signed in as vol, taps the button of the card p1 from me in the inbox; returns the recorder it starts. */
    private Intent volunteerReply(String type, int button, Class<?> recorder) {
        // Switches the signed-in id to "vol". The card is stored with 6000, later than
        // lastOpenNoti 5000.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "vol").putString("lastOpenNoti", "5000").commit();
        InboxTest.card("vol", "p1", type, "me", "vol", 6000, "status", "accepted");
        InboxTest inbox = new InboxTest();
        inbox.open();
        // Clicks the given button on card p1's row and returns the activity it started, after
        // checking it is the expected recorder.
        InboxTest.row(inbox.list(0), "p1").findViewById(button).performClick();
        Intent started = shadowOf(inbox.activity).getNextStartedActivity();
        assertEquals(recorder.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The one video message of the volunteer thread, checked on both sides: {key, url}. */
    private static String[] volunteerVideo(Activity recorder) throws Exception {
        // Lets posted upload work run, then waits for the chat notification to the user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> read("EAPPChatNotifications/me") != null);
        assertTrue(recorder.isFinishing());
        Map<?, ?> thread = map("EAPPVolunUserMsg/vol/me");
        idleUntil(() -> read("EAPPVolunUserMsg/me/vol/sentTime") != null);
        // The thread node keeps sentTime beside its messages. Removing it must leave exactly one
        // message.
        thread.remove("sentTime");
        assertEquals(1, thread.size());
        String key = (String) thread.keySet().iterator().next();
        Map<?, ?> m = (Map<?, ?>) thread.get(key);
        // Both sides of the volunteer thread hold identical copies of the video message.
        assertEquals(m, map("EAPPVolunUserMsg/me/vol/" + key));
        assertEquals(Arrays.asList("video", "vol", "me"), Arrays.asList(m.get("type"), m.get("from"), m.get("touid")));
        assertStored(m.get("message"), "EAPP VOLUN CHAT Videos/vol/sdcard", ChatTest.Mic.CAPTURED);
        return new String[]{key, (String) m.get("message")};
    }

    @Test
    public void volunteerVideoIsUploadedWithItsMessageInboxEntriesAndChatNotification() throws Exception {
        String[] sent = volunteerVideo(recordWith(VideoActivity1.class, volunteerReply("helprequest", R.id.HRacceptBtn, VideoActivity1.class)));
        Map<?, ?> note = map("EAPPChatNotifications/me/" + sent[0]);
        // msgTitle is the yourName preference left by @Before, even though the current id is now
        // "vol".
        assertEquals(Arrays.asList("vol", "normal", "video", "Asha", sent[1]),
                Arrays.asList(note.get("from"), note.get("type"), note.get("msgType"), note.get("msgTitle"), note.get("msgBody")));
        // Both users' inbox entries for p1 must record the video as the last message, from "vol",
        // with a sent time.
        for (String side : new String[]{"me", "vol"}) {
            idleUntil(() -> read("EAPPNotifications/" + side + "/p1/Details") != null);
            Map<?, ?> details = map("EAPPNotifications/" + side + "/p1/Details");
            assertEquals("Video Recorded", details.get("lastMsgSent"));
            assertEquals("vol", details.get("lastMsgFrom"));
            assertTrue(read("EAPPNotifications/" + side + "/p1/sentTime") != null);
        }
    }

    @Test
    public void volunteerVideoFromTheSecondRecorderIsSentAsARequestNotification() throws Exception {
        String[] sent = volunteerVideo(recordWith(VideoActivity2.class, volunteerReply("volunresponse", R.id.VRacceptBtn, VideoActivity2.class)));
        Map<?, ?> note = map("EAPPChatNotifications/me/" + sent[0]);
        // The second recorder sends a "request" notification with no title. It updates no inbox
        // details on either side.
        assertEquals(Arrays.asList("vol", "request", "video", sent[1]),
                Arrays.asList(note.get("from"), note.get("type"), note.get("msgType"), note.get("msgBody")));
        assertNull(note.get("msgTitle"));
        assertNull(read("EAPPNotifications/me"));
        assertNull(read("EAPPNotifications/vol/p1/Details/lastMsgSent"));
    }

    @Test
    public void broadcastRecordingIsHandedToTheHomeWhichSendsItToTheEmergencyContacts() throws Exception {
        // bob has a user id. The number-only contact 5550102 is matched by the seeded partner2
        // record, which maps that number to the id r2.
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bob,5550101", ",5550102")));
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase/me/partner2").setValue(Map.of("number", "5550102", "randomid", "r2"));
        Activity recorder = recordWith(VideoActivityBroadcast.class, fromHome(R.id.broadcastVideoBtn));
        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(Activity_OneViewHome.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("uploadVideoIntent"));

        Robolectric.buildActivity(Activity_OneViewHome.class, next).setup();
        idleUntil(() -> read("EAPPNotifications/me") != null);
        // The broadcast reaches the sender, bob and r2, so the number-only contact is reached
        // through partner2's randomid.
        assertEquals(new HashSet<>(Arrays.asList("me", "bob", "r2")), map("EAPPNotifications").keySet());
        String key = (String) map("EAPPNotifications/bob").keySet().iterator().next();
        Map<?, ?> card = map("EAPPNotifications/bob/" + key + "/Details");
        assertEquals(card, map("EAPPNotifications/me/" + key + "/Details"));
        // The card's pushid equals its own key, and the sender's copy of the card matches bob's.
        assertEquals(Arrays.asList("broadcast", "video", "me", "bob", "Asha", key),
                Arrays.asList(card.get("type"), card.get("msgtype"), card.get("from"), card.get("to"), card.get("title"), card.get("pushid")));
        assertStored(card.get("body"), "EAPP WRITE TO US Video/me/sdcard", ChatTest.Mic.CAPTURED);
    }

    @Test
    public void broadcastIsSentOnceWhenTheHomeIsRecreated() throws Exception {
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bob,5550101")));
        app.getSharedPreferences("My_numbers", 0).edit().putString("videoPathString", file("broadcast.mp4", "clip").getPath()).commit();
        Robolectric.buildActivity(Activity_OneViewHome.class, new Intent(app, Activity_OneViewHome.class)
                .putExtra("uploadVideoIntent", "true")).setup().recreate();
        idleUntil(() -> read("EAPPNotifications/bob") != null);
        // The extra wait and idle give a duplicate upload time to land before counting.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, map("EAPPNotifications/bob").size());
    }

    @Test
    public void broadcastWhoseVideoCannotBeUploadedSaysSo() {
        new ContactStorage(app).putStringList("myEmergencyContacts", new ArrayList<>(Arrays.asList("bob,5550101")));
        // The video path points to a file that does not exist, so the upload cannot start.
        app.getSharedPreferences("My_numbers", 0).edit().putString("videoPathString", "/sdcard/gone.mp4").commit();
        Robolectric.buildActivity(Activity_OneViewHome.class, new Intent(app, Activity_OneViewHome.class)
                .putExtra("uploadVideoIntent", "true")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video upload failed", ShadowToast.getTextOfLatestToast());
        // A failed upload must show the toast and write no notification cards at all.
        assertNull(read("EAPPNotifications"));
    }

    @Test
    public void aTapOnTheTeamRecorderAfterItsVideoWentDoesNothing() {
        Activity recorder = recordWith(VideoActivityWriteToUs.class, new Intent()
                .putExtra("messageSenderID", "me").putExtra("messageReceiverID", "emergencyapp"));
        // Recording has already finished and started WriteToUs, and that start is consumed here.
        assertEquals(WriteToUs.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        View button = recorder.findViewById(R.id.mybutton);
        long now = SystemClock.uptimeMillis();
        // Dispatching a raw down and up touch goes through the button's touch handling, as a real
        // tap does. No further activity may start afterward.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    @Test
    public void videoForTheTeamIsSentOnceWhenWriteToUsIsRecreated() throws Exception {
        app.getSharedPreferences("My_numbers", 0).edit().putString("videoPathString", file("safetyapp_clip.mp4", "clip").getPath()).commit();
        // The clip path is seeded in preferences, and recreate() rebuilds WriteToUs with the same
        // upload flag. Only one video notification may result.
        Robolectric.buildActivity(WriteToUs.class, new Intent(app, WriteToUs.class).putExtra("uploadVideoIntent", "true")).setup().recreate();
        idleUntil(() -> read("EAPPChatNotifications/emergencyapp") != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Map<?, ?> notes = map("EAPPChatNotifications/emergencyapp");
        assertEquals(1, notes.size());
        assertEquals("video", ((Map<?, ?>) notes.values().iterator().next()).get("msgType"));
    }
}
