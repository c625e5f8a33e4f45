package com.dorlevik.app.your1.safetytv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dorlevik.app.your1.Messenger_Model;
import com.dorlevik.app.your1.R;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The videos the user liked: Z_STV_LikedVideos/<me> (written by the player's like button) as a
 * grid by LikedVideosAdapter, each row read from Z_STV_Main; a liked video that no longer exists is
 * dropped from the list. A tap plays the video.
 */
public class STV_MyLikedVideos_Activity extends AppCompatActivity {

    /** "safetytv_prefs" (per-video cache) and "My_numbers" (yourName). */
    static SharedPreferences safetyPrefs;
    static SharedPreferences preferences;

    /** Z_STV_Main. */
    DatabaseReference contactsRef;
    /** Z_STV_LikedVideos: <uid>/<videoId>. */
    DatabaseReference alertRef;
    /** Root reference (messages and notifications). */
    DatabaseReference databaseRef;
    /** The notification key NotificationSendRunnable takes and its listener reads back. */
    DatabaseReference contactsRef2;
    String alertMessage;
    String userId;

    AVLoadingIndicatorView loadingIndicator;
    RecyclerView videosList;
    SwipeRefreshLayout refreshLayout;
    LikedVideosAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_v__my_liked_videos_);

        preferences = getSharedPreferences("My_numbers", MODE_PRIVATE);
        safetyPrefs = getSharedPreferences("safetytv_prefs", MODE_PRIVATE);
        userId = preferences.getString("currentUserID", "");
        databaseRef = FirebaseDatabase.getInstance().getReference();
        contactsRef = databaseRef.child("Z_STV_Main");
        alertRef = databaseRef.child("Z_STV_LikedVideos");

        loadingIndicator = findViewById(R.id.avi);
        videosList = findViewById(R.id.FindContactsRecyclerList);
        videosList.setLayoutManager(new GridLayoutManager(this, 3));
        refreshLayout = findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContactsList("***");
                refreshLayout.setRefreshing(false);
            }
        });
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateTap();
                startActivity(new Intent(STV_MyLikedVideos_Activity.this, STV_Home_Activity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        findViewById(R.id.imgview_back).setOnClickListener(back);
        findViewById(R.id.txtview_back).setOnClickListener(back);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadContactsList("***");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /** (Re)builds the list of liked videos; the argument is not used by its callers ("***"). */
    public void loadContactsList(String unused) {
        loadingIndicator.show();
        alertRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    hideLoading();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                hideLoading();
                Toast.makeText(STV_MyLikedVideos_Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        FirebaseRecyclerOptions<Messenger_Model> options = new FirebaseRecyclerOptions.Builder<Messenger_Model>()
                .setQuery(alertRef.child(userId).orderByChild("sentTime"), Messenger_Model.class)
                .build();
        if (adapter != null) {
            adapter.stopListening();
        }
        adapter = new LikedVideosAdapter(this, options);
        videosList.setAdapter(adapter);
        adapter.startListening();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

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

    public void vibrateTap() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(10);
            }
        } catch (Exception e) {
        }
    }

    public void sendNormalChatNotification(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        STV_Home_Activity.writeChatNotification("normal", from, to, key, msgType, title, body, time, date);
    }

    public void sendUserChatNotification(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        STV_Home_Activity.writeChatNotification("user", from, to, key, msgType, title, body, time, date);
    }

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
     * Opens the single-video player for this row's ID.
     */
    static class VideoClickListener implements View.OnClickListener {
        final LikedVideoSnapshotListener listener;

        VideoClickListener(LikedVideoSnapshotListener watcher) {
            this.listener = watcher;
        }

        @Override
        public void onClick(View v) {

            listener.adapter.activity.vibrateTap();

            // The cover is disabled before the activity starts, so further taps on it cannot launch a
            // second player.
            listener.holder.coverImage.setEnabled(false);

            Intent vidIntent = new Intent(listener.adapter.activity, STV_PlaySingleVideo_Activity.class);
            // The ID travels as "videotitle". The "comingfrom" extra marks the liked-videos screen as
            // the origin.
            vidIntent.putExtra("videotitle",listener.userId);
            vidIntent.putExtra("comingfrom","likedvideos");

            listener.adapter.activity.startActivity(vidIntent);
            listener.adapter.activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }
    }

    // Enviar mensaje de texto
    static class SendMessageTask implements Runnable {
        final STV_MyLikedVideos_Activity activity;
        final String message;
        final String senderId;
        final String receiverId;

        SendMessageTask(STV_MyLikedVideos_Activity activity, String message, String senderId, String receiverId) {
            this.activity = activity;
            this.message = message;
            this.senderId = senderId;
            this.receiverId = receiverId;
        }

        @Override
        public void run() {
            // Every string is formatted from this one Calendar, so time, date and timestamp agree.
            // SimpleDateFormat without a Locale uses the device default, so month names and AM/PM vary
            // by locale.
            Calendar calendar = Calendar.getInstance();
            String currentDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
            // Holds 12-hour time, two spaces, then the date. For 3:05 PM, this gives "03:05 PM" while
            // timeString gives "15:05".
            String timestamp = new SimpleDateFormat("hh:mm a").format(calendar.getTime()) + "  " + currentDate;
            String dateString = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
            String timeString = new SimpleDateFormat("HH:mm").format(calendar.getTime());

            // A null or empty message writes nothing and registers no listener.
            if (!TextUtils.isEmpty(message)) {
                // The same millisecond string goes into the metadata and the message body.
                String sentTimestamp = String.valueOf(System.currentTimeMillis());
                Map<String, Object> messageMetaData = new HashMap<>();
                messageMetaData.put("sentTime", sentTimestamp);
                new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());

                activity.databaseRef.child("SafetyAppMessages")
                        .child(senderId)
                        .child(receiverId)
                        .updateChildren(messageMetaData)
                        .addOnCompleteListener(new ForwardFirstWriteCompleteListener(this, messageMetaData));

                String senderPath = "SafetyAppMessages/" + senderId + "/" + receiverId;
                String receiverPath = "SafetyAppMessages/" + receiverId + "/" + senderId;
                String messageKey = activity.databaseRef
                        .child("SafetyAppMessages")
                        .child(senderId)
                        .child(receiverId)
                        .push()
                        .getKey();
                Map messageBody = new HashMap();

                messageBody.put("message", message);
                messageBody.put("msgkey", messageKey);
                messageBody.put("type", "text");
                messageBody.put("from", senderId);
                messageBody.put("timestamp", timestamp);
                messageBody.put("time", timeString);
                messageBody.put("date", dateString);
                messageBody.put("senttime", sentTimestamp);
                messageBody.put("touid", receiverId);

                // One body and one key go under mirrored paths, so each user sees the message under
                // their own id first.
                Map messageUpdates = new HashMap();
                messageUpdates.put(senderPath + "/" + messageKey, messageBody);
                messageUpdates.put(receiverPath + "/" + messageKey, messageBody);

                // Falls back to an empty name when none is stored.
                String senderName = STV_MyLikedVideos_Activity.preferences.getString("yourName", "");
                activity.databaseRef
                        .updateChildren(messageUpdates)
                        .addOnCompleteListener(new ForwardWriteCompleteListener(this, messageKey, senderName, timeString, dateString));
            }
        }
    }

    /**
     * Sends one chat message. First it writes a sentTime marker for both sides of the conversation.
     * Then it writes the message under both paths in one map, and sends a notification on success.
     */
    static class SendMessageRunnable implements Runnable {
        final STV_MyLikedVideos_Activity activity;
        final String senderId;
        final String receiverId;
        final String message;
        final String type;

        SendMessageRunnable(STV_MyLikedVideos_Activity activity, String senderId, String receiverId, String message, String type) {
            this.activity = activity;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.message = message;
            this.type = type;
        }

        @Override
        public void run() {

            // All formatted strings come from one Calendar instant, so timestamp, time and date agree.
            Calendar calendar = Calendar.getInstance();

            @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
            String saveCurrentDate = currentDate.format(calendar.getTime());

            // "hh:mm a" is the 12-hour clock, so 14:05 becomes "02:05 PM".
            @SuppressLint("SimpleDateFormat") SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
            String saveCurrentTime = currentTime.format(calendar.getTime());

            // Two spaces separate the time from the date in timestamp.
            String timestamp = saveCurrentTime + "  " + saveCurrentDate;

            @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDate1 = new SimpleDateFormat("dd MMM yyyy");
            String dateSaveString = currentDate1.format(calendar.getTime());

            // "HH:mm" is the 24-hour clock, so the same instant gives "14:05".
            @SuppressLint("SimpleDateFormat") SimpleDateFormat currentTime2 = new SimpleDateFormat("HH:mm");
            String timeSaveString = currentTime2.format(calendar.getTime());

            // Sent time as epoch milliseconds
            final String sentTime = String.valueOf(System.currentTimeMillis());

            //  This is the map used to create the sentTime child under SafetyAppMessages
            final Map<String,Object>saveSentTimeMap = new HashMap<>();
            saveSentTimeMap.put("sentTime",sentTime);

            @SuppressLint("SimpleDateFormat") SimpleDateFormat currentDateTime = new SimpleDateFormat("HH:mm MMM dd, yyyy");
            String currentDateTime2 = currentDateTime.format(calendar.getTime());

            // Write the sentTime child under the sender's node; the listener then mirrors it for the receiver
            activity.databaseRef.child("SafetyAppMessages").child(senderId).child(receiverId)
                    .updateChildren(saveSentTimeMap).addOnCompleteListener(new FirstWriteCompleteListener(this, saveSentTimeMap));

            // Message paths for both sides of the conversation
            String messageSenderRef = "SafetyAppMessages" + "/" + senderId + "/" + receiverId;
            String messageReceiverRef = "SafetyAppMessages" + "/" + receiverId + "/" + senderId;

            // The same messagePushId keys both copies and is also stored as "msgkey".
            final String messagePushId = activity.databaseRef
                    .child("SafetyAppMessages").child(senderId).child(receiverId).push().getKey();

            Map messageTextBody = new HashMap<>();
            messageTextBody.put("message", message);
            messageTextBody.put("msgkey", messagePushId);
            messageTextBody.put("type", type);
            messageTextBody.put("from", senderId);
            messageTextBody.put("timestamp", timestamp);
            messageTextBody.put("time", timeSaveString);
            messageTextBody.put("date", dateSaveString);
            messageTextBody.put("senttime",sentTime);
            messageTextBody.put("touid",receiverId);

            // Both entries share one messageTextBody map, so the sender and receiver copies carry
            // identical fields.
            Map messageBodyDetails = new HashMap<>();
            messageBodyDetails.put(messageSenderRef + "/" + messagePushId, messageTextBody);
            messageBodyDetails.put(messageReceiverRef + "/" + messagePushId, messageTextBody);

            // This is the sender's display name for the notification. It is "" if it was never saved.
            String friendsShipSender = STV_MyLikedVideos_Activity.preferences.getString("yourName","");

            // This is the actual sending of the message being created above
            activity.databaseRef.updateChildren(messageBodyDetails).addOnCompleteListener(
                    new MessageWriteCompleteListener(this, messageBodyDetails, messageTextBody,
                            messagePushId, friendsShipSender, timeSaveString, dateSaveString));
        }
    }
}
