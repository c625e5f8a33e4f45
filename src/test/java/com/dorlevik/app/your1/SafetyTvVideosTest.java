/*
 * Robolectric tests that drive the video screens against the Firebase Realtime Database. Each test
 * seeds records with video(), builds an activity with Robolectric, clicks its views and drains the
 * main looper with idle(). It then checks stored values through read() and checks the intents the
 * app started. A @Before step stores a signed-in user "me" in the "My_numbers" preferences.
 * Several tests write to the database between a click and idle() to act as another user's change
 * landing first, and then expect the app's update to build on that newer value.
 */
package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.safetytv.STV_AddVideo_AddDescription;
import com.dorlevik.app.your1.safetytv.STV_AddVideo_PlaySelectedVideo;
import com.dorlevik.app.your1.safetytv.STV_Home_Activity;
import com.dorlevik.app.your1.safetytv.STV_MyLikedVideos_Activity;
import com.dorlevik.app.your1.safetytv.STV_MyVideos_Activity;
import com.dorlevik.app.your1.safetytv.STV_PlaySingleVideo_Activity;
import com.dorlevik.app.your1.safetytv.STV_PlaySingleVideo_Comments;
import com.dorlevik.app.your1.safetytv.STV_UserProfile_Activity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.squareup.picasso.PicassoProvider;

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
import java.util.HashMap;
import java.util.Map;

/** H3, H5-H8: adding a video, the player, comments, a profile, the feed, my videos, liked videos. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTvVideosTest {

    /**
     * The Robolectric application shared by every activity built here; its preferences and its
     * queue of started activities are what the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Runs before each test so every screen finds a current user, and commit() writes
        // synchronously, so the values exist before any activity is built. The id "me" is the key
        // the assertions below expect under the liked-videos, my-videos and subscriptions paths.
        app.getSharedPreferences("My_numbers", 0).edit().putString("currentUserID", "me")
                .putString("yourName", "Me").putString("yourUserName", "meme").commit();
    }

    /**
     * The path may hold slashes, as in "Z_STV_Main/v1/likes", which child() resolves as nested
     * keys under the root.
     */
    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Runs every task already queued on the main looper, where Firebase delivers its callbacks, so
     * a write or a read is seen by the test only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at path, read the way the app reads it. */
    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand back its result; it stays null when
        // the path holds nothing, because getValue() of an empty snapshot is null.
        final Object[] out = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Drains the looper so onDataChange has run before out[0] is returned.
        idle();
        return out[0];
    }

    /**
     * Seeds one video as the screens read it: its metadata map under Z_STV_Main/<id> and its
     * playable file URI under Z_STV_MainView/<id>/videourl. Counts are stored as strings, such as
     * "4.0", which is also the form the assertions read back.
     */
    private static void video(String id, String uid, String username, String likes, String views) {
        Map<String, Object> v = new HashMap<>();
        // Fields that no assertion checks get their own key as value, so none of them is null when
        // a row binds.
        for (String k : new String[]{"name", "userimage", "titletext", "videodesc", "channel", "captiontext"}) v.put(k, k);
        v.put("uid", uid);
        v.put("username", username);
        v.put("cmtcount", "0");
        v.put("likes", likes);
        v.put("views", views);
        v.put("durationString", "00:12");
        // setValue replaces the whole node for this id, so seeding the same id twice leaves only
        // the second map.
        db("Z_STV_Main/" + id).setValue(v);
        db("Z_STV_MainView/" + id + "/videourl").setValue("file:///videos/" + id + ".mp4");
        idle();
    }

    private static RecyclerView grid(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Forces a measure and layout pass at a fixed 720x1280 size so the list creates and binds
        // its visible rows for getChildAt() to find; idle() then lets queued work run.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        idle();
        return list;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent passed to startActivity, so successive calls must
        // follow the order in which the screens were started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent playerIntent(String id) {
        // "videotitle" carries the video id, which the feed-click assertions below also expect.
        return new Intent(RuntimeEnvironment.getApplication(), STV_PlaySingleVideo_Activity.class)
                .putExtra("videotitle", id).putExtra("comingfrom", "stvhome");
    }

    @Test
    public void addedVideoIsPreviewedUploadedAndListedInTheFeed() throws Exception {
        // A real file of four bytes, because the test later checks that the path stored as
        // videourl exists on disk.
        File clip = new File(app.getFilesDir(), "safetyapp_stvp_clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Intent preview = new Intent(app, STV_AddVideo_PlaySelectedVideo.class)
                .putExtra("videoUriString", Uri.fromFile(clip).toString()).putExtra("durationString", "00:12");
        Activity player = Robolectric.buildActivity(STV_AddVideo_PlaySelectedVideo.class, preview).setup().get();
        player.findViewById(R.id.nextBtn).performClick();
        Intent describe = nextStarted();
        assertEquals(STV_AddVideo_AddDescription.class.getName(), describe.getComponent().getClassName());
        // With no cover picked, the preview passes the literal "default" as the cover URI.
        assertEquals("default", describe.getStringExtra("coverUriString"));

        Activity description = Robolectric.buildActivity(STV_AddVideo_AddDescription.class, describe).setup().get();
        description.findViewById(R.id.uploadBtn).performClick();
        idle();
        // An upload tapped with an empty caption must write nothing, so the whole Z_STV_Main node
        // is still absent.
        assertNull("no caption, no upload", read("Z_STV_Main"));
        ((EditText) description.findViewById(R.id.captionEdtTxt)).setText("Crossing safely");
        description.findViewById(R.id.uploadBtn).performClick();
        idle();

        // The app generates the new video's key, so the test finds it through the uploader's own
        // list, which holds just this one entry here.
        @SuppressWarnings("unchecked") Map<String, Object> mine = (Map<String, Object>) read("Z_STV_MyVideos/me");
        String key = mine.keySet().iterator().next();
        assertEquals("Crossing safely", read("Z_STV_Main/" + key + "/captiontext"));
        assertEquals("00:12", read("Z_STV_Main/" + key + "/durationString"));
        String url = (String) read("Z_STV_MainView/" + key + "/videourl");
        // The stored URL is a file URI whose path must point at a file that exists.
        assertTrue(new File(Uri.parse(url).getPath()).exists());
        // A finished upload opens the home feed.
        assertEquals(STV_Home_Activity.class.getName(), nextStarted().getComponent().getClassName());

        Activity home = Robolectric.buildActivity(STV_Home_Activity.class).setup().get();
        RecyclerView feed = grid(home, R.id.FindContactsRecyclerList);
        // The feed lists the one uploaded video; tapping its cover must open the player with that
        // key and "stvhome" as the origin.
        assertEquals(1, feed.getAdapter().getItemCount());
        feed.getChildAt(0).findViewById(R.id.coverImage).performClick();
        Intent play = nextStarted();
        assertEquals(key, play.getStringExtra("videotitle"));
        assertEquals("stvhome", play.getStringExtra("comingfrom"));
    }

    @Test
    public void playerCountsTheViewTogglesLikesFollowsByUidAndSharesALink() {
        video("v1", "up1", "amy", "4.0", "9.0");
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider that starts Picasso
        Activity player = Robolectric.buildActivity(STV_PlaySingleVideo_Activity.class, playerIntent("v1")).setup().get();
        idle();
        // Opening the player records one view, so 9.0 + 1 gives "10.0", and marks "me" under
        // viewedby.
        assertEquals("10.0", read("Z_STV_Main/v1/views"));
        assertEquals("viewed", read("Z_STV_Main/v1/viewedby/me"));

        // A first tap on like raises 4.0 to "5.0" and adds the video to the user's liked list; a
        // second tap undoes both.
        player.findViewById(R.id.stv_likeLay).performClick();
        idle();
        assertEquals("5.0", read("Z_STV_Main/v1/likes"));
        assertEquals("v1", read("Z_STV_LikedVideos/me/v1/videoid"));
        player.findViewById(R.id.stv_likeLay).performClick();
        idle();
        assertEquals("4.0", read("Z_STV_Main/v1/likes"));
        assertNull(read("Z_STV_LikedVideos/me/v1"));

        // Following is keyed by the uploader's uid up1, not the name amy, and both sides of the
        // subscription are written; a second tap removes it, leaving SubscribedTo empty, so it
        // reads as null.
        player.findViewById(R.id.stv_followBtn).performClick();
        idle();
        assertEquals("up1", read("Z_STV_Subscriptions/me/SubscribedTo/up1/uid"));
        assertEquals("username", read("Z_STV_Subscriptions/up1/SubscribedBy/me"));
        player.findViewById(R.id.stv_followBtn).performClick();
        idle();
        assertNull(read("Z_STV_Subscriptions/me/SubscribedTo"));

        player.findViewById(R.id.stv_shareLay).performClick();
        idle();
        Intent chooser = nextStarted();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("https://"));
        Uri deep = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).getResult().getLink();
        assertEquals("v1", deep.getQueryParameter("stvlink"));
    }

    @Test
    public void playerAddsToTheUploadersTotalsAndKeepsAnotherUsersLike() {
        video("t1", "up1", "amy", "4.0", "9.0");
        // Seeds the uploader's totals: opening the player adds one view to 20.0, giving "21.0",
        // and the like below raises stvLikes from 7.0 to "8.0".
        db("EAPPUserDatabase/up1/stvViews").setValue("20.0"); // from amy's other videos
        db("EAPPUserDatabase/up1/stvLikes").setValue("7.0");
        idle();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity player = Robolectric.buildActivity(STV_PlaySingleVideo_Activity.class, playerIntent("t1")).setup().get();
        idle();
        assertEquals("21.0", read("EAPPUserDatabase/up1/stvViews"));

        // The like's work is still queued when the other user's like is written, so the expected
        // "6.0" is 5.0 + 1, not the stale 4.0 + 1.
        player.findViewById(R.id.stv_likeLay).performClick();
        db("Z_STV_Main/t1/likedby/you").setValue("liked"); // another user's like lands meanwhile
        db("Z_STV_Main/t1/likes").setValue("5.0");
        idle();
        assertEquals("6.0", read("Z_STV_Main/t1/likes"));
        assertEquals("8.0", read("EAPPUserDatabase/up1/stvLikes"));
    }

    @Test
    public void playerIsBuiltAgainWhenItsScreenReturns() {
        video("t2", "up1", "amy", "0", "0");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<STV_PlaySingleVideo_Activity> screen = Robolectric.buildActivity(STV_PlaySingleVideo_Activity.class, playerIntent("t2")).setup();
        idle();
        // After stop and restart, the player view must hold a player again, prepared to
        // STATE_READY, and the comment button must still open the comments screen.
        screen.pause().stop(); // another screen covers it
        screen.restart().start().resume();
        idle();
        SimpleExoPlayerView view = screen.get().findViewById(R.id.videoView);
        assertEquals(Player.STATE_READY, view.getPlayer().getPlaybackState());
        screen.get().findViewById(R.id.stv_commentLay).performClick();
        assertEquals(STV_PlaySingleVideo_Comments.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playerLeftByItsBackButtonStopsListening() {
        // The uploader here is "me". After the back button and stop, the video node is deleted,
        // and it must still read as null after idle(), so nothing writes fields back under the
        // removed id.
        video("t3", "me", "meme", "0", "0");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<STV_PlaySingleVideo_Activity> screen = Robolectric.buildActivity(STV_PlaySingleVideo_Activity.class, playerIntent("t3")).setup();
        idle();
        screen.get().findViewById(R.id.backBtn).performClick(); // opens the feed over it
        screen.pause().stop();
        db("Z_STV_Main/t3").removeValue(); // its uploader deletes the video
        idle();
        assertNull(read("Z_STV_Main/t3"));
    }

    @Test
    public void commentIsStoredListedAndDeletedByItsAuthor() {
        video("v2", "up1", "amy", "0", "0");
        // The comments screen takes the video id, the origin and the uploader's uid as extras.
        Intent open = new Intent(app, STV_PlaySingleVideo_Comments.class)
                .putExtra("videoid", "v2").putExtra("comingfrom", "stvhome").putExtra("uid", "up1");
        Activity comments = Robolectric.buildActivity(STV_PlaySingleVideo_Comments.class, open).setup().get();
        ((EditText) comments.findViewById(R.id.cmtEdtTxt)).setText("Good advice");
        comments.findViewById(R.id.sendBtn).performClick();
        idle();
        // One comment turns the stored "0" into "1.0", the decimal form the app writes.
        assertEquals("1.0", read("Z_STV_Main/v2/cmtcount"));

        RecyclerView list = grid(comments, R.id.chats_list);
        View row = list.getChildAt(0);
        assertEquals("Good advice", ((TextView) row.findViewById(R.id.commentDescTxt)).getText().toString());
        // Rows show the author as "@" plus the user name stored in signedIn(), here "meme".
        assertEquals("@meme", ((TextView) row.findViewById(R.id.user_profile_name)).getText().toString());
        // A long press opens a confirm dialog whose primary button deletes. With the only comment
        // gone, the comments node reads as null and the count falls back to "0.0".
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        idle();
        assertNull(read("Z_STV_Main/v2/comments"));
        assertEquals("0.0", read("Z_STV_Main/v2/cmtcount"));
    }

    @Test
    public void commentCountsKeepAnotherUsersCommentAndLike() {
        video("c1", "up1", "amy", "0", "0");
        Intent open = new Intent(app, STV_PlaySingleVideo_Comments.class)
                .putExtra("videoid", "c1").putExtra("comingfrom", "stvhome").putExtra("uid", "up1");
        Activity comments = Robolectric.buildActivity(STV_PlaySingleVideo_Comments.class, open).setup().get();
        ((EditText) comments.findViewById(R.id.cmtEdtTxt)).setText("Good advice");
        // The send is still queued when another user's comment raises the count to 1.0, so the
        // expected result is 1.0 + 1 = "2.0".
        comments.findViewById(R.id.sendBtn).performClick();
        db("Z_STV_Main/c1/cmtcount").setValue("1.0"); // another user's comment is counted meanwhile
        idle();
        assertEquals("2.0", read("Z_STV_Main/c1/cmtcount"));

        // Only one comment exists, so the first key is the one just sent.
        @SuppressWarnings("unchecked") String key = ((Map<String, Object>) read("Z_STV_Main/c1/comments")).keySet().iterator().next();
        // The like on the comment has the same race as the send: the expected count is the other
        // user's 1.0 + 1, and "me" must be recorded next to "you".
        grid(comments, R.id.chats_list).getChildAt(0).findViewById(R.id.stv_like_commentLay).performClick();
        db("Z_STV_Main/c1/comments/" + key + "/cmtlikedby/you").setValue("liked"); // another user's like lands meanwhile
        db("Z_STV_Main/c1/comments/" + key + "/cmtlikecount").setValue("1.0");
        idle();
        assertEquals("2.0", read("Z_STV_Main/c1/comments/" + key + "/cmtlikecount"));
        assertEquals("liked", read("Z_STV_Main/c1/comments/" + key + "/cmtlikedby/me"));
    }

    @Test
    public void profileListsTheUsersVideosCountsEachOnceAndFollows() {
        // Three videos, two of them by up1. The profile must list only up1's two and sum their
        // likes, 3 + 4, shown as "7" with no decimal.
        video("p1", "up1", "amy", "3", "5");
        video("p2", "up1", "amy", "4", "1");
        video("p3", "up2", "bob", "50", "50");
        Intent open = new Intent(app, STV_UserProfile_Activity.class).putExtra("name", "Amy")
                .putExtra("username", "amy").putExtra("userimage", "default").putExtra("uid", "up1");
        Activity profile = Robolectric.buildActivity(STV_UserProfile_Activity.class, open).setup().get();
        RecyclerView videos = grid(profile, R.id.FindContactsRecyclerList);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Rebinding the same rows must not add their likes a second time, so the total still reads
        // "7" after the second layout pass.
        videos.getAdapter().notifyDataSetChanged();
        grid(profile, R.id.FindContactsRecyclerList);
        assertEquals("7", ((TextView) profile.findViewById(R.id.likesCountTxt)).getText().toString());

        // Following from the profile stores the name as "@amy" and shows one subscriber.
        profile.findViewById(R.id.followBtn).performClick();
        idle();
        assertEquals("@amy", read("Z_STV_Subscriptions/me/SubscribedTo/up1/name"));
        assertEquals("1", ((TextView) profile.findViewById(R.id.subscribersCountTxt)).getText().toString());
    }

    @Test
    public void myVideosDeleteOnConfirmAndLikedVideosDropVanishedOnes() {
        video("m1", "me", "meme", "2", "3");
        // The user's own upload list, which the My Videos screen reads to find m1.
        db("Z_STV_MyVideos/me/m1/videoid").setValue("m1");
        idle();
        Activity mine = Robolectric.buildActivity(STV_MyVideos_Activity.class).setup().get();
        RecyclerView grid = grid(mine, R.id.FindContactsRecyclerList);
        assertEquals(1, grid.getAdapter().getItemCount());
        // A long press on the cover asks for confirmation. Confirming removes the metadata, the
        // URL and the user's list entry, and since m1 was the only entry, Z_STV_MyVideos/me reads
        // as null.
        grid.getChildAt(0).findViewById(R.id.coverImage).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.primaryActionBtn).performClick();
        idle();
        assertNull(read("Z_STV_Main/m1"));
        assertNull(read("Z_STV_MainView/m1"));
        assertNull(read("Z_STV_MyVideos/me"));

        video("l1", "up1", "amy", "1", "1");
        db("Z_STV_LikedVideos/me/l1/videoid").setValue("l1");
        // An entry for a video with no Z_STV_Main record; opening Liked Videos must drop it and
        // keep l1.
        db("Z_STV_LikedVideos/me/gone/videoid").setValue("gone");
        idle();
        Activity liked = Robolectric.buildActivity(STV_MyLikedVideos_Activity.class).setup().get();
        RecyclerView likedGrid = grid(liked, R.id.FindContactsRecyclerList);
        // A second layout pass after the first one's queued work has run, before the checks below.
        grid(liked, R.id.FindContactsRecyclerList);
        assertNull(read("Z_STV_LikedVideos/me/gone"));
        assertNotNull(read("Z_STV_LikedVideos/me/l1"));
        likedGrid.getChildAt(0).findViewById(R.id.coverImage).performClick();
        Intent play = nextStarted();
        assertEquals("l1", play.getStringExtra("videotitle"));
        assertEquals("likedvideos", play.getStringExtra("comingfrom"));
        // A player opened from Liked Videos gets "likedvideos" as origin and no "uid" extra.
        assertFalse(play.hasExtra("uid"));
    }

    @Test
    public void feedShowsExactThousandsAndMillionsAsKAndM() {
        // 1000 views show as "1K Views" and 1000000 as "1M Views"; the check expects k1's row
        // first and k2's second.
        video("k1", "up1", "amy", "0", "1000");
        video("k2", "up1", "amy", "0", "1000000");
        Activity home = Robolectric.buildActivity(STV_Home_Activity.class).setup().get();
        RecyclerView feed = grid(home, R.id.FindContactsRecyclerList);
        assertEquals("1K Views", ((TextView) feed.getChildAt(0).findViewById(R.id.viewsCountTxt)).getText().toString());
        assertEquals("1M Views", ((TextView) feed.getChildAt(1).findViewById(R.id.viewsCountTxt)).getText().toString());
    }

    /** A left feed no longer follows the database; coming back lists it afresh. */
    @Test
    public void feedStopsListeningWhenLeftAndReloadsOnReturn() {
        ActivityController<STV_Home_Activity> screen = Robolectric.buildActivity(STV_Home_Activity.class).setup();
        RecyclerView.Adapter<?> left = grid(screen.get(), R.id.FindContactsRecyclerList).getAdapter();
        // The screen is stopped before the video is seeded, so the adapter it used must still
        // count zero.
        screen.pause().stop();
        video("s1", "up1", "amy", "0", "3");
        assertEquals(0, left.getItemCount());
        // Restarting and resuming reloads the list, so a fresh layout shows the one new video.
        screen.restart().resume();
        assertEquals(1, grid(screen.get(), R.id.FindContactsRecyclerList).getAdapter().getItemCount());
    }

    /** The placeholder art tells the button's states apart by colour. */
    private static int colour(Drawable shape) {
        // Both drawables compared here must be GradientDrawable shapes; getColor() gives a
        // ColorStateList, and its default colour is what gets compared.
        return ((GradientDrawable) shape).getColor().getDefaultColor();
    }

    /** Back on the preview after leaving it, the stopped video shows Play, and a tap plays it. */
    @Test
    public void previewShowsPlayAfterReturnAndATapPlays() {
        Intent preview = new Intent(app, STV_AddVideo_PlaySelectedVideo.class)
                .putExtra("videoUriString", "file:///videos/clip.mp4").putExtra("durationString", "00:12");
        ActivityController<STV_AddVideo_PlaySelectedVideo> screen = Robolectric.buildActivity(STV_AddVideo_PlaySelectedVideo.class, preview).setup();
        // The preview leaves and returns before any check. Its play button must then carry
        // stv_play's colour, and after a tap the VideoView plays and the button switches to
        // stv_pause's colour.
        screen.pause().stop().restart().resume();
        Button play = screen.get().findViewById(R.id.playBtn);
        assertEquals(colour(app.getDrawable(R.drawable.stv_play)), colour(play.getBackground()));
        play.performClick();
        assertTrue(((VideoView) screen.get().findViewById(R.id.videoView)).isPlaying());
        assertEquals(colour(app.getDrawable(R.drawable.stv_pause)), colour(play.getBackground()));
    }
}
