/*
 * Robolectric tests that hand pushes to MyFirebaseMessagingService the way the messaging host
 * does, and check what it shows. deliver resolves the MESSAGING_EVENT intent to the service, runs
 * it, and waits for it to stop itself. push builds the data bundle, and assertShown checks the
 * single posted notification's layout, tap target and channel sound. Tests that post twice cancel
 * the first notification, since assertShown demands exactly one. The last test replays a new token
 * into the service and checks that a local token store received it.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.dorlevik.app.your1.voip.VOIP_Call_Ringing_Activity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.api.TokenStoreServer;

/** D7-D8: pushes handed to MyFirebaseMessagingService by the messaging host, and the new token it reports. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists what the service posted.
     */
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The host's part: it starts the app's MESSAGING_EVENT service with the message as extras and waits for it to finish. */
    void deliver(Bundle message) throws InterruptedException {
        // setPackage limits resolution to this app, so the assertion proves the manifest routes
        // the event to this service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(message);
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        // Polls up to 1000 times at 10 ms, about ten seconds, for stopSelf. If the service never
        // stops, the method goes on and the assertions decide.
        MyFirebaseMessagingService running = Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1).get();
        for (int i = 0; i < 1000 && !shadowOf(running).isStoppedBySelf(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A data message with the seven keys the service reads. */
    void push(String title, String channel, String msgType, String body, String msgBody) throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("android_channel_id", channel);
        data.putString("title", title);
        data.putString("body", body);
        data.putString("msgBody", msgBody);
        data.putString("msgType", msgType);
        data.putString("timeStr", "10:00");
        data.putString("dateStr", "01 Jan 2024");
        deliver(data);
    }

    /** The one posted notification: its title and text lines, tap target and the channel's sound. */
    void assertShown(String title, String text, Class<?> target, int sound) {
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The custom RemoteViews are inflated into a throwaway FrameLayout so their title and text
        // views can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(text, ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(target.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + sound), manager.getNotificationChannel(n.getChannelId()).getSound());
    }

    @Test
    public void voipCallOpensTheRingingScreenAndPostsNothing() throws Exception {
        // With no process importance set, the call starts the ringing screen directly, with
        // NEW_TASK because a service starts it.
        push("VOIP CALL", "call", "text", "Bob", "");
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(VOIP_Call_Ringing_Activity.class.getName(), ringing.getComponent().getClassName());
        assertTrue((ringing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void voipCallWhileTheAppIsInTheBackgroundRingsThroughAFullScreenCallNotification() throws Exception {
        // Marks the app's own process as service importance, so the call arrives as a
        // CATEGORY_CALL notification whose full-screen intent opens the ringing screen.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        push("VOIP CALL", "call", "text", "Bob", "");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(Notification.CATEGORY_CALL, n.category);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals(VOIP_Call_Ringing_Activity.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.USE_FULL_SCREEN_INTENT));
    }

    @Test
    public void emergencyMessageOpensTheInboxWithTheBeep() throws Exception {
        // A bell-sound reply is posted and cleared first, so the emergency notification must still
        // carry the beep on its own channel.
        push("WTU REPLY", "wtu", "text", "Team", "Tap Add");
        manager.cancelAll();
        push("EMERGENCY MESSAGE", "sos", "text", "Bob Roy", "I am in an emergency and need help.");
        assertShown("Bob Roy", "I am in an emergency and need help.", MyNotificationsActivity.class, R.raw.beep);
    }

    @Test
    public void normalMessageWithAPhotoOpensTheHub() throws Exception {
        // A photo message with an empty body shows a fixed title and text rather than the URL.
        push("NORMAL MESSAGE", "chat", "image", "", "https://photo");
        assertShown("Emergency Contact", "Shared a photo", Activity_OneView_BlackBg.class, R.raw.beep);
    }

    @Test
    public void writeToUsQueryAndReplyOpenTheirThreadsWithTheBell() throws Exception {
        push("WTU QUERY", "wtu", "text", "Ann", "How do I add a contact?");
        assertShown("WRITE TO US QUERY", "How do I add a contact?", ReplyToQueriesChatActivity.class, R.raw.bell);
        manager.cancelAll();
        push("WTU REPLY", "wtu", "text", "Team", "Tap Add");
        assertShown("Team Safety App", "has replied to your query", WriteToUs.class, R.raw.bell);
    }

    @Test
    public void safetyGroupMessagesShowTheBroadcastOrARequestLine() throws Exception {
        push("SGN Message", "broadcast", "text", "Street watch", "Road closed at 5");
        assertShown("Street watch", "Road closed at 5", MyNotificationsActivity.class, R.raw.bell);
        manager.cancelAll();
        // On the request channel the body is replaced by a fixed request line.
        push("SGN Message", "request", "text", "Street watch", "Join us");
        assertShown("Street watch", "You have a notification request", MyNotificationsActivity.class, R.raw.bell);
    }

    @Test
    public void groupRequestsPostNothingAndOtherTitlesOpenHome() throws Exception {
        // Group requests post nothing; an unrecognised title falls through to the generic
        // notification that opens home.
        push("Group Request", "group", "text", "Street watch", "");
        assertEquals(0, shadowOf(manager).size());
        push("Friend Request", "friends", "text", "Cal wants to add you", "");
        assertShown("Friend Request", "Cal wants to add you", Activity_OneViewHome.class, R.raw.bell);
    }

    @Test
    public void notificationPayloadIsShownWithItsOwnSound() throws Exception {
        // Only notification keys and no data keys, so the title and body come from the
        // notification payload, with R.raw.sound.
        Bundle payload = new Bundle();
        payload.putString("gcm.notification.title", "Safety App");
        payload.putString("gcm.notification.body", "Stay safe tonight");
        deliver(payload);
        assertShown("Safety App", "Stay safe tonight", Activity_OneViewHome.class, R.raw.sound);
    }

    @Test
    public void aNewTokenReachesTheTokenStore() throws Exception {
        // The server listens on the port of the configured token store URL; try-with-resources
        // closes it after the test.
        try (TokenStoreServer store = TokenStoreServer.start(Uri.parse(app.getString(R.string.token_store_url)).getPort())) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // Fetching the token queues a service start carrying gcm.new_token. Replaying its
            // extras through deliver makes the service report it, so the store holds exactly that
            // one token.
            Intent newToken = shadowOf(app).getNextStartedService();
            assertEquals(token, newToken.getStringExtra("gcm.new_token"));
            deliver(newToken.getExtras());
            assertEquals(java.util.Arrays.asList(token), store.tokens());
        }
    }
}
