/*
 * Lists the signed-in user's uploaded videos in a three-column grid and keeps running totals of
 * their views and likes. onStart calls loadVideos, which resets the totals and the two seen-sets,
 * checks Z_STV_MyVideos/<me> once so the spinner can be hidden for an empty list, and swaps in a
 * fresh MyVideosAdapter ordered by sentTime; onStop stops that adapter listening.
 * VideoClickListener reaches back into the activity through the adapter's activity field to
 * vibrate and open the player. SendMessageTask and PushNotificationSender write under the database
 * root and chain completion listeners for their follow-up step; PushNotificationSender hands its
 * push key to that step through the activity's notificationKey field.
 */
package com.dorlevik.app.your1.safetytv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user's own videos: the index Z_STV_MyVideos/<me> (one child per uploaded video id, written
 * by STV_AddVideo_AddDescription) shown as a grid by MyVideosAdapter, which reads each video from
 * Z_STV_Main; totals of views and likes over the videos; a tap plays a video, a long-press offers
 * to delete it.
 */
public class STV_MyVideos_Activity extends AppCompatActivity {

    /** "My_numbers" (yourName) and the per-video cache "safetytv_prefs". */
    static SharedPreferences prefs;
    /**
     * Both preference fields are static and set in onCreate, which lets the static SendMessageTask
     * read prefs without going through its activity; they stay null until an instance has run
     * onCreate.
     */
    static SharedPreferences safetyTvPrefs;

    /** Root reference (messages and notifications). */
    DatabaseReference contactsDbRef;
    /** Z_STV_MyVideos: <uid>/<videoId>. */
    DatabaseReference alertsDbRef;
    /** Z_STV_Main. */
    DatabaseReference mainRef;
    /** The notification key PushNotificationSender takes and its listener reads back. */
    DatabaseReference emergencyDbRef;
    /**
     * Set by PushNotificationSender.run to the key of the new push() child under the recipient;
     * each run overwrites it, so it holds the key of the most recent run.
     */
    String notificationKey;
    /**
     * Read from My_numbers in onCreate; it is the child key for the videos index query and for the
     * sender's copy of each notification.
     */
    String currentUserId;

    /** Running totals of likes and views over the listed videos, each video counted once. */
    Double likesTotal = 0.0;
    /**
     * Reset to zero in loadVideos together with likesTotal and both seen-sets, so each reload
     * starts its totals from scratch.
     */
    long viewsTotal;
    /**
     * Ids of videos already added to the totals; loadVideos clears both sets before building the
     * new adapter.
     */
    final Set<String> likesCounted = new HashSet<>();
    final Set<String> viewsCounted = new HashSet<>();
    /** Views total, likes total. */
    TextView viewsTotalText, likesTotalText;

    AVLoadingIndicatorView loadingIndicator;
    RecyclerView videosList;
    SwipeRefreshLayout refreshLayout;
    MyVideosAdapter adapter;

    /**
     * Preferences and references are set up before any loading because currentUserId feeds every
     * query loadVideos makes; the first load happens in onStart, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_v__my_videos_);

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyTvPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");
        contactsDbRef = FirebaseDatabase.getInstance().getReference();
        alertsDbRef = contactsDbRef.child("Z_STV_MyVideos");
        mainRef = contactsDbRef.child("Z_STV_Main");

        viewsTotalText = findViewById(R.id.viewsCountTxt);
        likesTotalText = findViewById(R.id.likesCountTxt);
        loadingIndicator = findViewById(R.id.avi);
        videosList = findViewById(R.id.FindContactsRecyclerList);
        // Three columns, so seven videos fill rows of 3, 3 and 1.
        videosList.setLayoutManager(new GridLayoutManager(this, 3));
        refreshLayout = findViewById(R.id.pullToRefresh);
        // loadVideos runs synchronously and the swipe spinner is switched off at once; load
        // progress is shown by loadingIndicator instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
                refreshLayout.setRefreshing(false);
            }
        });
        // One listener shared by the back image and the back text; it starts STV_Home_Activity as
        // a new activity and does not call finish on this one.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                startActivity(new android.content.Intent(STV_MyVideos_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        findViewById(R.id.imgview_back).setOnClickListener(back);
        findViewById(R.id.txtview_back).setOnClickListener(back);
    }

    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so coming back from the player rebuilds the
        // adapter and recounts the totals.
        super.onStart();
        loadVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // adapter is null only before the first loadVideos; this pairs with startListening there.
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    void loadVideos() {
        // Totals and seen-sets are cleared before the new adapter binds rows; without this a
        // refresh would add each video's counts on top of the previous load.
        likesTotal = 0.0;
        viewsTotal = 0;
        likesCounted.clear();
        viewsCounted.clear();
        viewsTotalText.setText("0");
        likesTotalText.setText("0");
        loadingIndicator.show();
        // No row binds for a user without videos, so the spinner is hidden here.
        alertsDbRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    hideLoading();
                }
            }

            // A failed or denied read also hides the spinner, since no rows will bind to do it.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                hideLoading();
            }
        });
        // orderByChild on sentTime lists the index entries ascending by that child, so the oldest
        // uploads come first; each child is mapped to STV_Home_Model.
        FirebaseRecyclerOptions<STV_Home_Model> options = new FirebaseRecyclerOptions.Builder<STV_Home_Model>()
                .setQuery(alertsDbRef.child(currentUserId).orderByChild("sentTime"), STV_Home_Model.class)
                .build();
        // The previous adapter is stopped before being replaced so its listeners stop pushing
        // updates into a list it no longer backs.
        if (adapter != null) {
            adapter.stopListening();
        }
        adapter = new MyVideosAdapter(this, options);
        videosList.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Called from the existence check and its failure path in loadVideos.
     */
    public void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * The text is built on the calling thread at once and only setText is posted to the UI thread,
     * so callers on any thread can use it.
     */
    public void formatCount(Double count, TextView view, String suffix) {
        final String text = STV_Home_Activity.countText(count) + suffix;
        final TextView target = view;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.setText(text);
            }
        });
    }

    /** Two-button dialog; the same as STV_MySubs_Activity.showDoubleActionDialog. */
    public void showDoubleActionDialog(String title, String body, String primaryText, String primaryColor, String secondaryText, String secondaryColor, final TwoChoiceCallback callback) {
        // A new Dialog is built on each call; nothing is kept on the activity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_doubleactionbtn);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.titleTV)).setText(title);
        ((TextView) dialog.findViewById(R.id.bodyTV)).setText(body);
        Button primary = dialog.findViewById(R.id.primaryActionBtn);
        Button secondary = dialog.findViewById(R.id.secondaryActionBtn);
        primary.setText(primaryText);
        secondary.setText(secondaryText);
        // Any primaryColor other than "green" gets the red background; a null primaryColor throws
        // here.
        primary.setBackgroundResource(primaryColor.equals("green") ? R.drawable.roundrect_edge_green : R.drawable.roundrect_edge_red);
        // Only "default" restyles the secondary button in silver; any other value keeps the
        // layout's own styling.
        if (secondaryColor.equals("default")) {
            secondary.setTextColor(Color.parseColor("#c0c0c0"));
            secondary.setBackgroundResource(R.drawable.roundrect_outline_edge_silver);
        }
        // Each button dismisses before running its callback; a dismissal by back press or outside
        // tap, allowed by setCancelable(true), runs neither callback.
        primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        secondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateShort();
                dialog.dismiss();
                callback.onCancel();
            }
        });
        dialog.show();
    }

    /**
     * API 26 and later use a one-shot VibrationEffect at default amplitude, older versions the
     * millisecond overload; any exception, including a null vibrator service, is swallowed so
     * haptics cannot break a tap.
     */
    void vibrate(long ms) {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(ms);
            }
        } catch (Exception e) {
        }
    }

    public void vibrateShort() {
        vibrate(10);
    }

    public void vibrateLong() {
        vibrate(250);
    }

    /**
     * sendChatNotification and sendChatNotification2 differ only in the first argument passed to
     * writeChatNotification: "normal" versus "user".
     */
    public void sendChatNotification(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        STV_Home_Activity.writeChatNotification("normal", from, to, key, msgType, title, body, time, date);
    }

    public void sendChatNotification2(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        STV_Home_Activity.writeChatNotification("user", from, to, key, msgType, title, body, time, date);
    }

    /**
     * Looks up the cover, views count and duration views once per cell so binding does not search
     * the layout again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView viewsCountText;
        TextView durationText;

        public VideoViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.coverImage);
            viewsCountText = view.findViewById(R.id.viewsCountTxt);
            durationText = view.findViewById(R.id.videoDurText);
        }
    }

     /**
      * Built per bound row with the row's holder and video id; a tap vibrates, disables the cover
      * and opens STV_PlaySingleVideo_Activity with a fade transition.
      */
     static class VideoClickListener implements View.OnClickListener {
         final MyVideosAdapter adapter;
         final VideoViewHolder holder;
         final String videoTitle;

         VideoClickListener( final MyVideosAdapter adapter, final VideoViewHolder holder, final String videoTitle ) {
             this.adapter = adapter;
             this.holder = holder;
             this.videoTitle = videoTitle;
         }

         @Override
         public void onClick( final View view ) {
             this.adapter.activity.vibrateShort();
             // Disabled so further taps on this cover don't reach this listener; nothing here enables
             // it again.
             this.holder.coverImage.setEnabled( false );
             final Intent intent = new Intent( this.adapter.activity,
                     STV_PlaySingleVideo_Activity.class );
             // The adapter passes the video id as videoTitle, so this extra carries the id.
             intent.putExtra( "videotitle", this.videoTitle );
             intent.putExtra( "comingfrom", "myvideos" );
             this.adapter.activity.startActivity( intent );
             this.adapter.activity.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
         }
     }

    /**
     * Writes a text message into both users' SafetyAppMessages threads, then calls
     * sendChatNotification through MessageSentListener after the paired write.
     */
    static class SendMessageTask implements Runnable {
        final STV_MyVideos_Activity activity;
        final String message;
        final String toUid;
        final String fromUid;

        /**
         * Argument order is fromUid then toUid, the reverse of the field order and unlike
         * ChatMessageSender, which takes toUid first.
         */
        SendMessageTask(final STV_MyVideos_Activity activity,
                        final String message,
                        final String fromUid, final String toUid) {
            this.activity = activity;
            this.message = message;
            this.toUid = toUid;
            this.fromUid = fromUid;
        }

        @Override
        public void run() {
            // One Calendar reading feeds every date and time string, so they all describe the same
            // moment.
            final Calendar calendar = Calendar.getInstance();

            final String chatDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());

            // 12-hour time, two spaces, then "dd MMM yyyy", e.g. "03:07 PM  " before the day. Text
            // follows the default locale.
            final String timestamp = new SimpleDateFormat("hh:mm a")
                    .format(calendar.getTime()) + "  " + chatDate;
            final String date = new SimpleDateFormat("dd MMM yyyy")
                    .format(calendar.getTime());

            // 24-hour time for the time field, unlike the 12-hour clock with AM/PM in timestamp.
            final String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());

            // A null or empty message sends nothing; whitespace-only text is still sent.
            if (!TextUtils.isEmpty(this.message)) {
                // Milliseconds since the epoch as text; the same value is stored as the thread's
                // sentTime marker and as the message's senttime.
                final String sentTime = String.valueOf(System.currentTimeMillis());

                final HashMap sentTimeMap = new HashMap();

                sentTimeMap.put("sentTime", sentTime);

                new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());

                // sentTimeMap goes under fromUid/toUid first, and MessageWriteListener then copies it
                // under toUid/fromUid.
                this.activity.contactsDbRef
                        .child("SafetyAppMessages")
                        .child(this.fromUid)
                        .child(this.toUid)
                        .updateChildren(sentTimeMap)
                        .addOnCompleteListener(new MessageWriteListener(this,
                                sentTimeMap));

                // Root-relative paths, used as keys in one multi-path update on contactsDbRef.
                final String fromPath = "SafetyAppMessages/" + this.fromUid + "/" + this.toUid;

                final String toPath = "SafetyAppMessages/" + this.toUid + "/" + this.fromUid;

                // One key is used for both copies, so the message has the same key in each thread.
                final String msgKey = this.activity
                        .contactsDbRef
                        .child("SafetyAppMessages")
                        .child(this.fromUid)
                        .child(this.toUid)
                        .push()
                        .getKey();

                // Every value is a String; from and touid let either thread copy tell sender and
                // recipient apart.
                final HashMap<String, String> msgMap = new HashMap<>();

                msgMap.put("message", this.message);
                msgMap.put("msgkey", msgKey);
                msgMap.put("type", "text");

                msgMap.put("from", this.fromUid);
                msgMap.put("timestamp", timestamp);

                msgMap.put("time", time);
                msgMap.put("date", date);
                msgMap.put("senttime", sentTime);
                msgMap.put("touid", this.toUid);


                final HashMap<String, Object> sentMap = new HashMap<>();

                // Both paths share one map instance and go out in a single updateChildren call on the root
                // reference.
                sentMap.put(fromPath + "/" + msgKey, msgMap);
                sentMap.put(toPath + "/" + msgKey, msgMap);

                // Read through the static prefs, so onCreate must have run; the value becomes the
                // notification title in MessageSentListener.
                final String yourName = STV_MyVideos_Activity.prefs.getString("yourName", "");


                // Send notification after message has been saved.
                this.activity.contactsDbRef
                        .updateChildren(sentMap)
                        .addOnCompleteListener(new MessageSentListener(this
                                , msgKey
                                , yourName
                                , time
                                , date));
            }
        }
    }

    /**
     * Completion step of SendMessageTask's paired message write; it carries the key, time and date
     * computed in run so the notification matches the stored message.
     */
    static class MessageSentListener implements OnCompleteListener {

        final SendMessageTask task;

        final String msgKey;
        final String time;
        final String date;
        final String yourName;

        /**
         * yourName comes before time in the arguments; keep this in step with SendMessageTask's call.
         */
        MessageSentListener(SendMessageTask task,
                            String msgKey,
                            String yourName,
                            String time,
                            String date) {
            this.task = task;
            this.msgKey = msgKey;
            this.time = time;
            this.date = date;
            this.yourName = yourName;
        }

        @Override
        public void onComplete(Task result) {
            // Notifies only when isSuccessful() returns true. Type is always "text" and the body is the raw
            // message.
            if (result.isSuccessful()) {
                this.task.activity.sendChatNotification(this.task.fromUid
                        , this.task.toUid
                        , this.msgKey
                        , "text"
                        , this.yourName
                        , this.task.message
                        , this.time
                        , this.date
                );
            }
        }
    }

    /**
     * Records one notification under both the recipient and the current user, keyed by one shared key.
     */
    static class PushNotificationSender implements Runnable {
        final STV_MyVideos_Activity activity;
        final String body;
        final String toId;
        final String title;
        final String type;

        PushNotificationSender(STV_MyVideos_Activity activity, String body, String toId, String title, String type) {
            this.activity = activity;
            this.body = body;
            this.toId = toId;
            this.title = title;
            this.type = type;
        }

        @Override
        public void run() {
            // As in SendMessageTask, one Calendar reading gives both the dd MMM yyyy date and the
            // 24-hour time.
            Calendar calendar = Calendar.getInstance();
            String date = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
            String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
            // A null or empty body writes nothing and triggers no follow-up.
            if (!TextUtils.isEmpty(this.body)) {
                // push() creates a new unique key under the recipient's EAPPNotifications; that
                // reference is also kept on the activity in emergencyDbRef.
                this.activity.emergencyDbRef =this.activity.contactsDbRef.child("EAPPNotifications").child(this.toId).push();
                // Kept on the activity, not locally; PushSendCompleteListener takes it from there when
                // it is created.
                this.activity.notificationKey =this.activity.emergencyDbRef.getKey();
                String sentTime = String.valueOf(System.currentTimeMillis());
                // The same sentTime marker is written under the recipient and under the current
                // user with one shared key, so both lists hold the same entry; their completion
                // listeners do nothing.
                final Map sentTimeMap = new HashMap();
                sentTimeMap.put("sentTime", sentTime);
                this.activity.contactsDbRef.child("EAPPNotifications").child(this.toId).child(this.activity.notificationKey).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                    }
                });
                this.activity.contactsDbRef.child("EAPPNotifications").child(this.activity.currentUserId).child(this.activity.notificationKey).updateChildren(sentTimeMap).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                    }
                });
                // One map serves both Details copies; msgtype is fixed to "text" while type comes
                // from the caller.
                Map notificationMap = new HashMap();
                notificationMap.put("title", this.title);
                notificationMap.put("body", this.body);
                notificationMap.put("from", this.activity.currentUserId);
                notificationMap.put("to", this.toId);
                notificationMap.put("time", time);
                notificationMap.put("date", date);
                // Matches the sentTime value written under both keys above.
                notificationMap.put("senttime", sentTime);
                notificationMap.put("pushid", this.activity.notificationKey);
                notificationMap.put("msgtype", "text");
                notificationMap.put("type", this.type);
                // The sender's copy has no listener; only the recipient's write below can trigger the
                // follow-up.
                this.activity.contactsDbRef.child("EAPPNotifications").child(this.activity.currentUserId).child(this.activity.notificationKey).child("Details").updateChildren(notificationMap);
                // Only this write gets a completion listener, constructed with this task and the
                // same time and date stored in Details.
                this.activity.contactsDbRef.child("EAPPNotifications").child(this.toId).child(this.activity.notificationKey).child("Details").updateChildren(notificationMap).addOnCompleteListener(new PushSendCompleteListener(this, time, date));
            }
        }
    }
}
