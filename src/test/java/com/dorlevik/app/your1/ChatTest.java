/*
 * Robolectric tests open ChatActivity with the extras the app uses and check three things: the two
 * copies of each message under SafetyAppMessages (me/bob and bob/me), the receiver's entry under
 * EAPPChatNotifications, and the file stored for audio, photo and video messages. Mic makes
 * whatever a MediaRecorder recorded readable through the content resolver as fixed bytes.
 * MediaStoreHost answers media-store calls so the camera's output Uri maps back to a real file.
 * signedIn sets the current user "me" named "Asha" before each test. read and write run the main
 * looper after each database operation. sentMessage and assertStored check that exactly one
 * notification was written, that both message copies match, and that the stored file holds the
 * recorded bytes.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** C1-C5: the conversation, and text, voice, photo and video messages, through ChatActivity as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.Mic.class)
public class ChatTest {

    /** The device's recorder: what it recorded is the file at its output path once it stops. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * The bytes every recording, and the photo the test writes, is expected to hold.
         * assertStored compares stored files against them.
         */
        static final byte[] CAPTURED = "recorded media".getBytes();

        @Implementation
        protected void stop() {
            super.stop();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.fromFile(new File(getOutputPath())), () -> new ByteArrayInputStream(CAPTURED));
        }
    }

    /** The device's media store: an app targeting SDK 29 hands the camera a file:// output, which it indexes as content://. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Paths in call order. The list is only appended to, so an index handed out in a Uri stays
         * valid for file().
         */
        static final List<String> files = new ArrayList<>();

        public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
            return out;
        }

        /** The file behind an indexed Uri, where the camera writes. */
        static File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        /**
         * Returning true lets the provider load. The query, insert, update, delete and type
         * methods return null or 0, since only call() is used.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Registers Picasso's provider under the app's authority so Picasso can obtain a context
        // when the chat loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorlevik.app.your1.com.squareup.picasso");
        // "yourName" is the sender's name. The text test expects it as the notification's
        // msgTitle.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "me").putString("yourName", "Asha").commit();
    }

    /**
     * Sleeps and idles for up to 1000 rounds of 10 ms, about 10 s. Unlike a plain wait, it ends by
     * asserting the condition, so a timeout fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The value at a database path, as a client reads it once. */
    private static Object read(String path) {
        // A one-slot holder for the anonymous listener. null means either no value at the path or
        // a cancelled read.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Idling after setValue lets listeners in the activity see the write before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A text message as stored under SafetyAppMessages. The timestamp is a fixed display string.
     */
    private static Map<String, Object> msg(String from, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("from", from);
        m.put("message", text);
        m.put("type", "text");
        m.put("timestamp", "10:00 AM  01 Jan 2024");
        return m;
    }

    private static Intent chatWith(String uid, String name) {
        // The extras ChatActivity reads for the other user: id, display name and image.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("visit_user_id", uid).putExtra("visit_user_name", name).putExtra("visit_image", "default_image");
    }

    /**
     * The list must be measured and laid out before it binds view holders; otherwise
     * findViewHolderForAdapterPosition returns null. The 4000 px height leaves room for every row
     * here.
     */
    private static View row(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static String text(RecyclerView list, int row, int id) {
        TextView view = row(list, row).findViewById(id);
        // Each row holds both a sender and a receiver view, and only one is shown. A hidden view
        // yields null, so a test can tell which side a message is drawn on.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void conversationListsBothSidesInOrderAndRecordsTheOpenTime() throws Exception {
        write("SafetyAppMessages/me/bob/-k1", msg("me", "Are you home?"));
        write("SafetyAppMessages/me/bob/-k2", msg("bob", "On my way"));
        // "sentTime" sits beside the messages under the same conversation node. It is not a
        // message, so the list below holds only the two keyed entries.
        write("SafetyAppMessages/me/bob/sentTime", "1700000000000");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bob", ((TextView) chat.get().findViewById(R.id.custom_profile_name)).getText().toString());
        RecyclerView list = chat.get().findViewById(R.id.private_messages_list_of_users);
        // Two rows: the sentTime child is not counted as a message.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Are you home?", text(list, 0, R.id.sender_message_text));
        assertNull(text(list, 0, R.id.receiver_message_text));
        assertEquals("On my way", text(list, 1, R.id.receiver_message_text));
        assertNull(text(list, 1, R.id.sender_message_text));

        // Stopping the screen records when the conversation was last open. The write is
        // asynchronous, hence the wait.
        chat.pause().stop();
        idleUntil(() -> read("EAPPUserDatabase/me/MsgOpenTime/bob") != null);
        Map<?, ?> open = (Map<?, ?>) read("EAPPUserDatabase/me/MsgOpenTime/bob");
        assertEquals("bob", open.get("touid"));
        // timemillis is stored as a string of epoch milliseconds and must be under a minute old.
        assertTrue(System.currentTimeMillis() - Long.parseLong((String) open.get("timemillis")) < 60_000);
    }
    @Test
    public void receiverWhoReportedYouBlocksTheSend() {
        // bob has reported me. Sending to bob must then write nothing and leave the typed text and
        // input bar in place.
        write("EAPPBlockReports/bob/me", "spam");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup().get();
        ((EditText) chat.findViewById(R.id.input_message)).setText("Hello");
        chat.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
        assertTrue(chat.findViewById(R.id.chat_linear_layout).isShown());
        assertNull(read("SafetyAppMessages/me/bob"));
    }

    @Test
    public void textGoesToBothSidesWithSentTimeAndANotification() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup().get();
        ((EditText) chat.findViewById(R.id.input_message)).setText("Need help");
        chat.findViewById(R.id.sendBtn).performClick();
        // The notification is written last-ish and asynchronously, so the test waits for it before
        // reading the messages.
        idleUntil(() -> read("EAPPChatNotifications/bob") != null);

        Map<?, ?> notes = (Map<?, ?>) read("EAPPChatNotifications/bob");
        // The notification's key is the message key: both copies store it as msgkey.
        String key = (String) notes.keySet().iterator().next();
        Map<?, ?> note = (Map<?, ?>) notes.get(key);
        assertEquals("me", note.get("from"));
        assertEquals("normal", note.get("type"));
        assertEquals("text", note.get("msgType"));
        assertEquals("Asha", note.get("msgTitle"));
        assertEquals("Need help", note.get("msgBody"));
        // The sender's and receiver's copies must carry the same fields.
        for (String side : new String[]{"me/bob", "bob/me"}) {
            Map<?, ?> m = (Map<?, ?>) read("SafetyAppMessages/" + side + "/" + key);
            assertEquals("Need help", m.get("message"));
            assertEquals("text", m.get("type"));
            assertEquals("me", m.get("from"));
            assertEquals("bob", m.get("touid"));
            assertEquals(key, m.get("msgkey"));
            // sentTime appears on each side once the send completes, and may lag behind the
            // message itself.
            idleUntil(() -> read("SafetyAppMessages/" + side + "/sentTime") != null);
        }
        // A successful send clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.private_messages_list_of_users);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Need help", text(list, 0, R.id.sender_message_text));
    }
    private ChatActivity startRecording() {
        return startRecording(Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")));
    }

    /**
     * Permissions are granted before setup so tapping the audio button opens the start dialog and
     * not a permission request. The returned screen is mid-recording, with its stop bar shown.
     */
    private ChatActivity startRecording(ActivityController<ChatActivity> screen) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatActivity chat = screen.setup().get();
        chat.findViewById(R.id.audioappBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.startBtn).performClick();
        assertTrue(chat.findViewById(R.id.stopAudioLayout).isShown());
        return chat;
    }

    /** The one message the conversation holds once its chat notification is written: {key, message}. */
    private static Object[] sentMessage(String msgType) throws InterruptedException {
        // The first element is the notification's msgBody, such as "Audio Recording". The second
        // is the me/bob copy of the message, which must equal the bob/me copy. Exactly one
        // notification must exist.
        idleUntil(() -> read("EAPPChatNotifications/bob") != null);
        Map<?, ?> notes = (Map<?, ?>) read("EAPPChatNotifications/bob");
        assertEquals(1, notes.size());
        String key = (String) notes.keySet().iterator().next();
        assertEquals(msgType, ((Map<?, ?>) notes.get(key)).get("msgType"));
        Map<?, ?> m = (Map<?, ?>) read("SafetyAppMessages/me/bob/" + key);
        assertEquals(m, read("SafetyAppMessages/bob/me/" + key));
        return new Object[]{((Map<?, ?>) notes.get(key)).get("msgBody"), m};
    }

    /**
     * The message field is a Uri string. Its path must contain "/storage/<folder>/me", and the
     * file there must hold the recorded bytes.
     */
    private static void assertStored(Map<?, ?> m, String type, String folder) throws Exception {
        assertEquals(type, m.get("type"));
        File stored = new File(Uri.parse((String) m.get("message")).getPath());
        assertTrue(stored.getPath(), stored.getPath().contains("/storage/" + folder + "/me"));
        assertEquals(new String(Mic.CAPTURED), new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void recordedVoiceNoteBecomesAnAudioMessageWithItsStorageUrl() throws Exception {
        ChatActivity chat = startRecording();
        // Tapping send while recording stops the recorder and uploads. idleFor(3 s) lets delayed
        // tasks on the looper run.
        chat.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Object[] sent = sentMessage("audio");
        assertEquals("Audio Recording", sent[0]);
        assertStored((Map<?, ?>) sent[1], "audio", "Safety App Message Audio");
    }

    @Test
    public void aRecordingCutShortByRotationFreesTheMicAndTheNewScreenRecordsAndSendsAfresh() throws Exception {
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob"));
        // The recorder is read by reflection from the first screen before recreate() destroys it.
        MediaRecorder first = ReflectionHelpers.getField(startRecording(screen), "mediaRecorder");
        // recreate() stands for a rotation. The old recorder must be released, and the new screen
        // must start back in text-input mode.
        ChatActivity chat = screen.recreate().get();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(first)).getState());
        assertTrue(chat.findViewById(R.id.input_message).isShown());
        assertFalse(chat.findViewById(R.id.stopAudioLayout).isShown());

        // On the recreated screen one tap starts recording, with no dialog step as in
        // startRecording.
        chat.findViewById(R.id.audioappBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.findViewById(R.id.stopAudioLayout).isShown());
        chat.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStored((Map<?, ?>) sentMessage("audio")[1], "audio", "Safety App Message Audio");
    }

    @Test
    public void cancelledRecordingIsNotSentAndSendSendsTheText() throws Exception {
        ChatActivity chat = startRecording();
        // Cancelling discards the recording. sentMessage's single-notification check proves that
        // only the text was sent.
        chat.findViewById(R.id.cancelAudioBtn).performClick();
        ((EditText) chat.findViewById(R.id.input_message)).setText("Call me");
        chat.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Call me", sentMessage("text")[0]);
    }
    @Test
    public void capturedPhotoBecomesAnImageMessageThatOpensFullScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity that answers ACTION_IMAGE_CAPTURE, so the chat has an app to start for
        // the photo.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The media store authority is served by MediaStoreHost, so the output Uri the chat
        // creates maps to a file the test can write.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup().get();
        chat.findViewById(R.id.cameraBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.startBtn).performClick();

        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Writing the bytes to the file behind the output Uri does what the camera app would.
        Files.write(MediaStoreHost.file(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), Mic.CAPTURED);
        // RESULT_OK with no data. The chat must read the photo from the output Uri it supplied.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Object[] sent = sentMessage("image");
        assertEquals("Photo", sent[0]);
        Map<?, ?> m = (Map<?, ?>) sent[1];
        assertStored(m, "image", "Safety App Message Images");

        RecyclerView list = chat.findViewById(R.id.private_messages_list_of_users);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Clears earlier starts so the next started activity comes from the image tap.
        shadowOf(app).clearNextStartedActivities();
        row(list, 0).findViewById(R.id.sender_message_image).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewMessage.class.getName(), full.getComponent().getClassName());
        // The full-screen viewer receives the stored URL under "ImageURL".
        assertEquals(m.get("message"), full.getStringExtra("ImageURL"));
        ImageView photo = Robolectric.buildActivity(ImageViewMessage.class, full).setup().get().findViewById(R.id.messagePhoto);
        idleUntil(() -> { // Picasso hands decoded photos over in batches, 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() != null && ((ImageView) row(list, 0).findViewById(R.id.sender_message_image)).getDrawable() != null;
        });
    }
    @Test
    public void videoRecordedByTheRecorderScreenBecomesAVideoMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera and a low-quality profile let the recorder screen open the camera and
        // configure MediaRecorder: 176x144 at 15 fps, H264 at 192000 bps, AAC mono at 8000 Hz.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 192000, 15, 176, 144, MediaRecorder.AudioEncoder.AAC, 12200, 8000, 1));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup().get();
        chat.findViewById(R.id.videoBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.startBtn).performClick();

        Intent record = shadowOf(app).getNextStartedActivity();
        VideoActivityChatActivity recorder = Robolectric.buildActivity(VideoActivityChatActivity.class, record).setup().get();
        // The test calls surfaceCreated itself to hand the recorder screen its preview holder.
        recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.videoview)).getHolder());
        // The first tap starts recording, and the second stops it and returns to the chat.
        recorder.findViewById(R.id.mybutton).performClick();
        recorder.findViewById(R.id.mybutton).performClick();

        Intent back2chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), back2chat.getComponent().getClassName());
        assertEquals("bob", back2chat.getStringExtra("visit_user_id"));
        // The chat started this way uploads the recorded video and sends it.
        Robolectric.buildActivity(ChatActivity.class, back2chat).setup();
        Object[] sent = sentMessage("video");
        assertEquals("Video", sent[0]);
        assertStored((Map<?, ?>) sent[1], "video", "Safety App Message Videos");
    }

    @Test
    public void recordedVideoIsSentOnceWhenTheChatScreenIsRecreated() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "safetyapp_clip.mp4");
        Files.write(clip.toPath(), Mic.CAPTURED);
        app.getSharedPreferences("My_numbers", 0).edit().putString("videoPathString", clip.getPath()).commit();
        // A preset video path plus the "uploadVideoIntent" extra make the chat upload on start.
        // recreate() then runs that start a second time.
        Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob").putExtra("uploadVideoIntent", "true")).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStored((Map<?, ?>) sentMessage("video")[1], "video", "Safety App Message Videos");
        // Extra time lets a second upload from the recreated screen finish, so a duplicate would
        // show in the count below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((Map<?, ?>) read("EAPPChatNotifications/bob")).size());
    }

    @Test
    public void aLaterChangeToTheBlockReportsDoesNotReopenTheRecorder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With "intimateVideo" set, the video button goes straight to the recorder screen.
        app.getSharedPreferences("My_numbers", 0).edit().putString("intimateVideo", "true").commit();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("bob", "Bob")).setup().get();
        shadowOf(app).clearNextStartedActivities();
        chat.findViewById(R.id.videoBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoActivityChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A new report about someone else under bob's reports must not start the recorder again.
        write("EAPPBlockReports/bob/carl", "spam");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
