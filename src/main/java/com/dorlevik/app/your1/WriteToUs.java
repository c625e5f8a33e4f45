/*
 * Shows and sends the user's support thread. onCreate sends a user with no stored id to the hub,
 * wires the send, video and back buttons, and may start a video upload. onStart attaches one child
 * listener to the user's side of the thread and onStop detaches it, so the list is live only while
 * the screen is visible. send writes a sentTime marker to both sides, then writes the message to
 * both paths in one update, and leaves the team's notification only after that update succeeds.
 * uploadVideo puts the recorded file in Storage and sends its download link through send.
 * recordVideo opens the recorder only after four permissions are granted.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's side of the "Write to us" thread, the counterpart of ReplyToQueriesChatActivity: the
 * signed-in user ("currentUserID") writes to the support team ("emergencyapp"). Messages are kept
 * under EAPPWriteToUs/<me>/emergencyapp and EAPPWriteToUs/emergencyapp/<me> with one key, and each
 * sent message leaves EAPPChatNotifications/emergencyapp/<key> of type "wtuquery" (the team's
 * replies leave "wtureply" ones for the user). Opened by the "WTU REPLY" notification, and by
 * VideoActivityWriteToUs with uploadVideoIntent="true", which sends the video it recorded (pref
 * videoPathString) as a video message.
 */
public class WriteToUs extends AppCompatActivity {

    /**
     * The support team's id, used as the other side in both thread paths and as the owner of the
     * notification node.
     */
    static final String TEAM = "emergencyapp";

    /**
     * Backs the adapter; listThread empties it and the listener refills it in the order the
     * children arrive.
     */
    private final List<Messages> messages = new ArrayList<>();
    private MessagesAdapter adapter;
    private RecyclerView list;
    private EditText input;
    private View noChat, videoProgress;
    private SharedPreferences prefs;
    private String me;
    private DatabaseReference root;
    /**
     * The only listener on thread(). It is kept so that onStop and listThread can detach it before
     * another is added; otherwise every existing message would arrive once per extra listener.
     */
    private ChildEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_to_queries_chat);
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        me = prefs.getString("currentUserID", "");
        // With no id the thread paths cannot be built, so the screen opens the hub and returns
        // before root is set. onStart then sees a null root and lists nothing.
        if (me.isEmpty()) {
            startActivity(new Intent(this, Activity_OneView_BlackBg.class));
            finish();
            return;
        }
        root = FirebaseDatabase.getInstance().getReference();
        input = findViewById(R.id.input_message);
        noChat = findViewById(R.id.noChatLay);
        videoProgress = findViewById(R.id.progressBarVideo);
        // This screen uses the reply screen's layout and hides the audio and camera controls it
        // does not use here.
        findViewById(R.id.audioappBtn).setVisibility(View.GONE);
        findViewById(R.id.cameraBtn).setVisibility(View.GONE);
        findViewById(R.id.waveLoadingView).setVisibility(View.INVISIBLE);
        adapter = new MessagesAdapter(messages);
        list = findViewById(R.id.private_messages_list_of_users);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        SwipeRefreshLayout refresh = findViewById(R.id.pullToRefresh);
        // A pull attaches a fresh listener that replays the whole thread; the spinner stops at
        // once and does not wait for the replay.
        refresh.setOnRefreshListener(() -> {
            listThread();
            refresh.setRefreshing(false);
        });
        findViewById(R.id.sendBtn).setOnClickListener(v -> {
            String text = input.getText().toString();
            // The field is cleared even when the text is empty. Only a zero-length text is
            // skipped, so text made of spaces is still sent.
            input.setText("");
            if (!TextUtils.isEmpty(text)) send("text", text);
        });
        findViewById(R.id.videoBtn).setOnClickListener(v -> recordVideo());
        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        // The upload runs only when the activity is first created, so a recreation such as a
        // rotation, which keeps the same intent, does not send the video a second time.
        if (savedInstanceState == null && "true".equals(getIntent().getStringExtra("uploadVideoIntent"))) uploadVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (root != null) listThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is detached while the screen is hidden. The next onStart lists the thread
        // again from its first child.
        if (listener != null) thread().removeEventListener(listener);
        listener = null;
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the hub, whichever screen opened this one.
        startActivity(new Intent(this, Activity_OneView_BlackBg.class));
        finish();
    }

    private DatabaseReference thread() {
        return root.child("EAPPWriteToUs").child(me).child(TEAM);
    }

    /** Lists the thread from the start; the empty view shows until a message arrives. */
    void listThread() {
        // The old listener is detached before the list is cleared. A new listener's onChildAdded
        // delivers every existing child again, so the list is rebuilt in full.
        if (listener != null) thread().removeEventListener(listener);
        messages.clear();
        adapter.notifyDataSetChanged();
        noChat.setVisibility(View.VISIBLE);
        listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                // The sentTime marker written by send is a plain value with no type child.
                // Skipping it keeps it out of the list and keeps the empty view up when the thread
                // has no real message.
                if (!snapshot.hasChild("type")) return; // the thread's sentTime entry
                noChat.setVisibility(View.INVISIBLE);
                messages.add(snapshot.getValue(Messages.class));
                adapter.notifyDataSetChanged();
                // The item was just added, so size minus one is the newest message and is always a
                // valid position.
                list.smoothScrollToPosition(messages.size() - 1);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        thread().addChildEventListener(listener);
    }

    /** Writes one message to both sides of the thread, as ReplyToQueriesChatActivity does, then notifies the team. */
    void send(String type, String body) {
        // One Date feeds every time field, so date, time, timestamp and senttime all describe the
        // same moment.
        Date now = new Date();
        String date = new SimpleDateFormat("dd MMM yyyy").format(now);
        String time = new SimpleDateFormat("HH:mm").format(now);
        // The time as epoch milliseconds in text; a send at 1700000000000 ms stores
        // "1700000000000".
        String sentTime = String.valueOf(now.getTime());
        Map<String, Object> sent = new HashMap<>();
        sent.put("sentTime", sentTime);
        // updateChildren changes only sentTime, so the messages stored beside it on each side are
        // left in place.
        thread().updateChildren(sent);
        root.child("EAPPWriteToUs").child(TEAM).child(me).updateChildren(sent);

        // The key is generated on the client. It is then used on both sides, as msgkey and as the
        // notification's key, so every copy carries one id.
        String key = thread().push().getKey();
        Map<String, Object> message = new HashMap<>();
        message.put("message", body);
        message.put("msgkey", key);
        message.put("type", type);
        message.put("from", me);
        message.put("timestamp", new SimpleDateFormat("hh:mm a").format(now) + "  " + date);
        message.put("time", time);
        message.put("date", date);
        message.put("senttime", sentTime);
        message.put("touid", TEAM);
        Map<String, Object> bothSides = new HashMap<>();
        // Both copies go in one multi-path update, so they are written together or not at all.
        bothSides.put("EAPPWriteToUs/" + me + "/" + TEAM + "/" + key, message);
        bothSides.put("EAPPWriteToUs/" + TEAM + "/" + me + "/" + key, message);
        root.updateChildren(bothSides).addOnCompleteListener(task -> {
            // If the write fails, no notification is left for the team.
            if (!task.isSuccessful()) return;
            Map<String, Object> note = new HashMap<>();
            note.put("from", me);
            note.put("type", "wtuquery");
            note.put("msgType", type);
            note.put("msgBody", body);
            note.put("timeStr", time);
            note.put("dateStr", date);
            root.child("EAPPChatNotifications").child(TEAM).child(key).setValue(note);
        });
    }

    /** Uploads the video VideoActivityWriteToUs recorded and sends its link as a video message. */
    void uploadVideo() {
        String path = prefs.getString("videoPathString", "");
        videoProgress.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), "Sending Video", Toast.LENGTH_LONG).show();
        // The object name joins the user id, the local path and ".mp4"; any slashes in the path
        // become extra folder levels under the upload folder.
        StorageReference file = FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Video").child(me + path + ".mp4");
        file.putFile(Uri.fromFile(new File(path))).addOnCompleteListener(upload -> {
            // A failed upload hides the progress view and tells the user, and nothing is sent.
            if (!upload.isSuccessful()) {
                videoProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "Video not sent", Toast.LENGTH_LONG).show();
                return;
            }
            file.getDownloadUrl().addOnSuccessListener(uri -> {
                videoProgress.setVisibility(View.INVISIBLE);
                // The download link becomes the body of a "video" message, sent the same way as
                // text.
                send("video", uri.toString());
            });
        });
    }

    /**
     * All four permissions are requested together, even if only one of them is missing.
     */
    private static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    void recordVideo() {
        for (String permission : VIDEO_PERMISSIONS) {
            // The first permission that is not granted triggers a request for the whole set and
            // stops here. The recorder opens only when each of the four is granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, 403);
                return;
            }
        }
        startActivity(new Intent(this, VideoActivityWriteToUs.class)
                .putExtra("messageSenderID", me).putExtra("messageReceiverID", TEAM));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for another request code, or fewer results than permissions asked for (for
        // example an empty array when the dialog is cancelled), are ignored.
        if (requestCode != 403 || grantResults.length < VIDEO_PERMISSIONS.length) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // recordVideo checks again, finds every permission granted, and opens the recorder.
        recordVideo();
    }
}
