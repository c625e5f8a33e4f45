/*
 * Builds the Safety TV home grid from a live FirebaseUI adapter over the main video node, plus a
 * separate one-time read that decides whether the empty text shows. onStart builds and starts the
 * adapter, onStop stops it, and pull-to-refresh replaces it with a fresh one. Each cell shows a
 * decoded cover, a formatted view count and the duration, and opens the player with that cell's
 * database key. The class also holds the notification writers: PushNotificationSender stores a
 * notification under EAPPNotifications for both users, and writeChatNotification stores the
 * EAPPChatNotifications record from a background thread.
 */
package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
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
import java.util.Map;

/**
 * Safety TV home, the screen the other Safety TV screens return to: the feed of every video under
 * Z_STV_Main (the node the player reads), three to a row; a tap opens the player for that key. The
 * bottom row opens the user's subscriptions, own videos and liked videos, and adds a video through
 * the pick / length check / re-encode block of STV_MySubs_Activity (extra "addvideo"), or a profile photo through
 * its profile-photo block (extra "addvideo" "photo").
 */
public class STV_Home_Activity extends AppCompatActivity {

    /** "My_numbers": currentUserID, yourName. */
    static SharedPreferences prefs;

    /** Root reference; the message and notification senders write under it. */
    DatabaseReference database;
    /**
     * Both the existence check and the adapter query in loadFeed read this node.
     */
    DatabaseReference mainRef;
    /** The notification key PushNotificationSender takes and its listener reads back. */
    DatabaseReference pushRef;
    /**
     * Set by PushNotificationSender from pushRef; each run replaces the previous value.
     */
    String pushId;
    /**
     * An empty string when the preference has never been set.
     */
    String currentUid;

    RecyclerView videosList;
    SwipeRefreshLayout refreshLayout;
    AVLoadingIndicatorView loadingIndicator;
    TextView emptyText;
    /**
     * Replaced on every loadFeed; the previous one is stopped first so that only one adapter keeps
     * listening.
     */
    FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_v__home_);

        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUid = prefs.getString("currentUserID", "");
        database = FirebaseDatabase.getInstance().getReference();
        mainRef = database.child("Z_STV_Main");

        loadingIndicator = findViewById(R.id.avi);
        emptyText = findViewById(R.id.emptyTxt);
        videosList = findViewById(R.id.FindContactsRecyclerList);
        // Three columns per row.
        videosList.setLayoutManager(new GridLayoutManager(this, 3));
        refreshLayout = findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
                // The refresh spinner is turned off at once rather than when data arrives; the
                // loading indicator covers the wait.
                refreshLayout.setRefreshing(false);
            }
        });

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the OneView screen on its tools tab; this activity is not finished
                // here.
                Intent intent = new Intent(STV_Home_Activity.this, Activity_OneView_BlackBg.class);
                intent.putExtra("tabTo", "tools");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        findViewById(R.id.imgview_back).setOnClickListener(back);
        findViewById(R.id.txtview_back).setOnClickListener(back);

        opens(R.id.subsBtn, STV_MySubs_Activity.class, null);
        opens(R.id.myVideosBtn, STV_MyVideos_Activity.class, null);
        opens(R.id.likedVideosBtn, STV_MyLikedVideos_Activity.class, null);
        // These three buttons open the same screen; only the addvideo extra ("pick", "record" or
        // "photo") differs between them.
        opens(R.id.addVideoBtn, STV_MySubs_Activity.class, "pick");
        opens(R.id.recordVideoBtn, STV_MySubs_Activity.class, "record");
        opens(R.id.profilePhotoBtn, STV_MySubs_Activity.class, "photo");
    }

    /**
     * A null addVideo adds no extra at all, which is how the first three buttons open their
     * screens.
     */
    void opens(int id, final Class<?> screen, final String addVideo) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(STV_Home_Activity.this, screen);
                if (addVideo != null) {
                    intent.putExtra("addvideo", addVideo);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so the feed is rebuilt whenever the screen becomes visible again.
        loadFeed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            // Stops the live listener while the screen is hidden; onStart then builds a new
            // adapter rather than restarting this one.
            adapter.stopListening();
        }
    }

    void loadFeed() {
        loadingIndicator.show();
        // An empty feed binds no row, so the spinner is hidden here instead.
        mainRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // exists() is false when the node has no data, so an empty feed shows the empty
                // text.
                emptyText.setVisibility(snapshot.exists() ? View.GONE : View.VISIBLE);
                if (!snapshot.exists()) {
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read, such as a denied permission, hides the spinner and shows the
                // empty text as if there were no videos.
                loadingIndicator.hide();
                emptyText.setVisibility(View.VISIBLE);
            }
        });
        FirebaseRecyclerOptions<STV_Home_Model> options = new FirebaseRecyclerOptions.Builder<STV_Home_Model>()
                .setQuery(mainRef, STV_Home_Model.class)
                .build();
        // Called again on refresh and on each onStart, so the old adapter must stop listening
        // before it is replaced.
        if (adapter != null) {
            adapter.stopListening();
        }
        adapter = new FirebaseRecyclerAdapter<STV_Home_Model, VideoViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final VideoViewHolder holder, int position, @NonNull STV_Home_Model model) {
                // The row's database key, not a title, is what the player receives under
                // "videotitle".
                final String videoId = getRef(position).getKey();
                // For a non-empty feed this first bind is what removes the spinner.
                loadingIndicator.hide();
                // A missing or empty bitmap, or bytes that BitmapFactory cannot decode, fall back
                // to the built-in placeholder.
                if (model.getBitmap() == null || model.getBitmap().equals("")) {
                    holder.coverImage.setImageResource(R.drawable.congoshield);
                } else {
                    // Decoded with URL_SAFE, the same flag the add-video screen encodes with.
                    byte[] bytes = Base64.decode(model.getBitmap(), Base64.URL_SAFE);
                    Bitmap cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (cover != null) {
                        holder.coverImage.setImageBitmap(cover);
                    } else {
                        holder.coverImage.setImageResource(R.drawable.congoshield);
                    }
                }
                // views is stored as a string; a missing value counts as 0.
                double views = model.getViews() == null ? 0 : Double.valueOf(model.getViews());
                // Fewer than two gives the singular, so 0 and 1 show " View", while 1500 shows
                // "1.50K Views".
                formatCount(views, holder.viewsCountText, views < 2 ? " View" : " Views");
                // INVISIBLE rather than GONE keeps the cell layout the same whether or not a
                // duration is known.
                if (model.getDurationString() == null) {
                    holder.durationText.setVisibility(View.INVISIBLE);
                } else {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(model.getDurationString());
                }
                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(STV_Home_Activity.this, STV_PlaySingleVideo_Activity.class);
                        intent.putExtra("videotitle", videoId);
                        intent.putExtra("comingfrom", "stvhome");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }

            @NonNull
            @Override
            public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_display_layout_stv_3grid, parent, false));
            }
        };
        videosList.setAdapter(adapter);
        // Attaches the query; rows then arrive and bind asynchronously.
        adapter.startListening();
    }

    /** The count as the Safety TV screens show it: 1.50K, 2M, 3.25B. */
    static String countText(double count) {
        // Units are checked from largest to smallest so the first match is the biggest that fits:
        // 2,500,000 is below a billion but not below a million, giving "2.50M".
        String[] units = {"B", "M", "K"};
        double[] sizes = {1_000_000_000d, 1_000_000d, 1_000d};
        for (int i = 0; i < sizes.length; i++) {
            if (count >= sizes[i]) {
                // An exact multiple prints with no decimals, so 3000 gives "3K"; otherwise two
                // decimals in the default locale, so 1500 gives "1.50K".
                return count % sizes[i] == 0 ? (int) (count / sizes[i]) + units[i]
                        : String.format("%.2f", count / sizes[i]) + units[i];
            }
        }
        // Below 1000 the int cast drops any fraction: 999.7 gives "999".
        return String.valueOf((int) count);
    }

    public void formatCount(final Double count, final TextView view, final String suffix) {
        // Posts the text to the UI thread; when already on it, as in onBindViewHolder, the
        // runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(countText(count) + suffix);
            }
        });
    }

    /**
     * The chat-notification record of the Safety TV screens (STV_MySubs_Activity's
     * sendChatNotification / sendUserNotification): EAPPChatNotifications/<to>/<key>, "type"
     * "normal" for a chat message, "user" for a user notification.
     */
    static void writeChatNotification(final String type, final String from, final String to, final String key, final String msgType, final String title, final String body, final String time, final String date) {
        // The write is made from AsyncTask's background executor instead of the calling thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> m = new HashMap<>();
                m.put("from", from);
                m.put("type", type);
                m.put("msgType", msgType);
                m.put("msgTitle", title);
                m.put("msgBody", body);
                m.put("timeStr", time);
                m.put("dateStr", date);
                // setValue replaces whatever was already stored under that key with exactly these
                // seven fields.
                FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications").child(to).child(key).setValue(m);
            }
        });
    }

    /**
     * Writes the record with type "user"; the caller supplies the key.
     */
    public void sendPush(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        writeChatNotification("user", from, to, key, msgType, title, body, time, date);
    }

    /**
     * Writes the same record with type "normal"; it touches only the EAPPChatNotifications entry.
     */
    public void storeMessage(String from, String to, String key, String msgType, String title, String body, String time, String date) {
        writeChatNotification("normal", from, to, key, msgType, title, body, time, date);
    }

    /**
     * Holds the three views that one grid cell binds.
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
     * Writes one notification under a fresh pushId for both the recipient and currentUid, then hands
     * off to sendPush.
     */
    static class PushNotificationSender implements Runnable {
        final STV_Home_Activity activity;
        final String message, toId, title, type;

        PushNotificationSender(STV_Home_Activity activity, String message, String toId, String title, String type) {
            this.activity = activity;
            this.message = message;
            this.toId = toId;
            this.title = title;
            this.type = type;
        }

        @Override
        public void run() {
            // One Calendar reading feeds both date and time, so they describe the same moment; HH
            // is a 24-hour clock, so 9:05 pm gives "21:05".
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
            // Month names follow the device's default locale.
            String date = currentDate.format(calendar.getTime());

            SimpleDateFormat msgTime = new SimpleDateFormat("HH:mm");
            String time = msgTime.format(calendar.getTime());

            // A null or empty message writes nothing and never reaches sendPush.
            if (!TextUtils.isEmpty(message)) {
                // push() only generates a client-side key here; the entry itself is created by the
                // writes below.
                activity.pushRef = activity.database
                        .child("EAPPNotifications")
                        .child(toId)
                        .push();

                // pushRef and pushId live on the activity. PushNotificationCompleteListener takes
                // pushId when it is created below.
                activity.pushId = activity.pushRef.getKey();
                // Epoch milliseconds as a string, written as sentTime beside Details and as
                // senttime inside it.
                String sentTime = String.valueOf(System.currentTimeMillis());
                Map<String, Object> timeMap = new HashMap<>();
                timeMap.put("sentTime", sentTime);

                // sentTime sits at the notification's top level, next to Details rather than
                // inside it.
                activity.database
                        .child("EAPPNotifications")
                        .child(toId)
                        .child(activity.pushId)
                        .updateChildren(timeMap)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {

                            }
                        });

                // The same timeMap also goes under currentUid, so both users list this pushId.
                activity.database
                        .child("EAPPNotifications")
                        .child(activity.currentUid)
                        .child(activity.pushId)
                        .updateChildren(timeMap)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {

                            }
                        });

                // Both users get this same map, so the two Details copies carry identical fields,
                // including pushid, which repeats the key.
                Map msgMap = new HashMap();
                msgMap.put("title", title);
                msgMap.put("body", message);
                msgMap.put("from", activity.currentUid);
                msgMap.put("to", toId);
                msgMap.put("time", time);
                msgMap.put("date", date);
                msgMap.put("senttime", sentTime);
                msgMap.put("pushid", activity.pushId);
                // msgtype is always "text", while type is whatever the caller passed in.
                msgMap.put("msgtype", "text");
                msgMap.put("type", type);

                activity.database
                        .child("EAPPNotifications")
                        .child(activity.currentUid)
                        .child(activity.pushId)
                        .child("Details")
                        .updateChildren(msgMap);

                // Only the recipient's Details chain carries the listener that leads to sendPush.
                activity.database
                        .child("EAPPNotifications")
                        .child(toId)
                        .child(activity.pushId)
                        .child("Details")
                        .updateChildren(msgMap)
                        .addOnCompleteListener(new PushNotificationCompleteListener(PushNotificationSender.this, time, date));
            }
        }
    }
}
