/*
 * Shows two searchable lists, first-aid topics and safety topics followed by the saved contact
 * names, and lets the user tap a contact to send it a text, a notice or a photo through Firebase.
 * Contact names and user ids come from the My_numbers slots 1 to 6 (autoName and randomID), and a
 * tap maps the row name back to its slot. For a photo, the recipient is kept in photoTo across the
 * picker and any recreation. The picked image is then uploaded to Firebase Storage and its
 * download URL is sent as an image message. The send tasks' listeners call back into
 * sendUserNotification and sendNormalNotification to write notification entries.
 */
package com.dorlevik.app.your1.oneview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.ManualAdapter;
import com.dorlevik.app.your1.ManualContent;
import com.dorlevik.app.your1.ManualContentAdapter;
import com.dorlevik.app.your1.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The safety manual (the hub's "firstaidmanual"): a search field over the first-aid topics
 * (ManualAdapter) and the safety topics with the user's emergency contacts by name
 * (ManualContentAdapter). A contact row offers a message, a photo or a notice to that contact,
 * sent by SendTextMessageTask, SendMediaMessageTask and SendChatNotificationTask respectively.
 */
public class Activity_SafetyManual extends AppCompatActivity {

    /**
     * Request code that ties the picker result in onActivityResult back to the photo action.
     */
    private static final int PICK_PHOTO = 2404;

    /**
     * Database root; the message listeners use it to mirror writes to the receiver's node.
     */
    DatabaseReference chatRef;
    DatabaseReference contactsRef;
    /**
     * DetailsSentListener reads this as the notification push key when it is created.
     */
    String pendingBody;
    /**
     * An empty string means the user has no id yet, and no dialog is shown.
     */
    String currentUserId;
    SharedPreferences prefs;

    ManualAdapter firstAidAdapter;
    ManualContentAdapter safetyAdapter;
    /**
     * Recipient of the photo being picked, held between launching the picker and its result.
     */
    private String photoTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, because the activity can be recreated while the picker is open.
        if (savedInstanceState != null) photoTo = savedInstanceState.getString("photoTo");
        setContentView(R.layout.activity_safety_manual);
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
        currentUserId = prefs.getString("currentUserID", "");
        chatRef = FirebaseDatabase.getInstance().getReference();

        firstAidAdapter = new ManualAdapter(this, topics(R.array.firstaid_topics));
        List<ManualContent> safety = topics(R.array.safety_topics);
        // Empty slots are skipped, so the list holds the topics plus up to six contact names.
        for (int slot = 1; slot <= 6; slot++) {
            String name = prefs.getString("autoName" + slot, "");
            if (!name.equals("")) safety.add(new ManualContent(name));
        }
        safetyAdapter = new ManualContentAdapter(this, safety);
        ((ListView) findViewById(R.id.firstAidLV)).setAdapter(firstAidAdapter);
        ListView safetyList = findViewById(R.id.safetyLV);
        safetyList.setAdapter(safetyAdapter);
        safetyList.setOnItemClickListener((parent, view, position, id) -> {
            String name = safetyAdapter.getItem(position).getName();
            for (int slot = 1; slot <= 6; slot++) {
                // The first slot with an equal name wins, so duplicate names open the lowest slot.
                // Rows matching no slot do nothing on tap.
                if (name.equals(prefs.getString("autoName" + slot, ""))) {
                    showMessageDialog(name, prefs.getString("randomID" + slot, ""));
                    return;
                }
            }
        });
        ((EditText) findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both lists are filtered with the same text on every edit.
                firstAidAdapter.filter(s.toString());
                safetyAdapter.filterByName(s.toString());
            }
        });
    }

    /**
     * Builds one ManualContent per title, in resource order.
     */
    private List<ManualContent> topics(int arrayId) {
        List<ManualContent> list = new ArrayList<>();
        for (String title : getResources().getStringArray(arrayId)) list.add(new ManualContent(title));
        return list;
    }

    /** Message, photo or notice to a contact whose user id (the slot's randomID) is known. */
    void showMessageDialog(String name, final String toUid) {
        // Re-read on each tap, so an id saved after onCreate is picked up.
        currentUserId = prefs.getString("currentUserID", "");
        // Both the sender and the recipient need an id; otherwise a toast is shown and nothing is
        // sent.
        if (currentUserId.equals("") || toUid.equals("")) {
            Toast.makeText(this, R.string.manual_not_joined, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText messageET = new EditText(this);
        messageET.setId(R.id.messageET);
        messageET.setHint(R.string.manual_message_hint);
        // Send posts a text message, Notice posts a notice carrying the user's saved name, and
        // Photo opens the image picker. The text is read when a button is clicked.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.manual_message_to, name))
                .setView(messageET)
                .setPositiveButton(R.string.manual_send, (d, w) -> AsyncTask.execute(
                        new SendTextMessageTask(this, messageET.getText().toString(), currentUserId, toUid)))
                .setNegativeButton(R.string.manual_notice, (d, w) -> AsyncTask.execute(
                        new SendChatNotificationTask(this, messageET.getText().toString(), toUid,
                                prefs.getString("yourName", ""), "appnotification")))
                .setNeutralButton(R.string.manual_photo, (d, w) -> {
                    // Kept in a field because the picked image arrives in a separate callback.
                    photoTo = toUid;
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoTo", photoTo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI sends nothing.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Captured before the async upload, so a later pick cannot change this upload's recipient.
        final String toUid = photoTo;
        // The name is the sender id, an underscore and the current epoch milliseconds, which keeps
        // one sender's uploads apart.
        final StorageReference photo = FirebaseStorage.getInstance().getReference().child("Safety App Message Images")
                .child(currentUserId + "_" + System.currentTimeMillis() + ".jpg");
        // Upload, then fetch the download URL, then send it as an image message. Only success
        // listeners are attached, so a failure at either step sends nothing.
        photo.putFile(data.getData()).addOnSuccessListener(snapshot -> photo.getDownloadUrl().addOnSuccessListener(
                (Uri url) -> AsyncTask.execute(
                        new SendMediaMessageTask(this, currentUserId, toUid, url.toString(), "image"))));
    }

    /** EAPPChatNotifications/<to>/<notifId>, type "user". */
    public void sendUserNotification(String from, String to, String notifId, String msgType, String title, String body, String time, String date) {
        writeChatNotification("user", from, to, notifId, msgType, title, body, time, date);
    }

    /** EAPPChatNotifications/<to>/<notifId>, type "normal". */
    public void sendNormalNotification(String from, String to, String notifId, String msgType, String title, String body, String time, String date) {
        writeChatNotification("normal", from, to, notifId, msgType, title, body, time, date);
    }

    /**
     * All values are strings in one map. setValue replaces any existing entry at
     * EAPPChatNotifications/to/notifId.
     */
    private void writeChatNotification(final String type, final String from, final String to, final String notifId, final String msgType,
                                       final String title, final String body, final String time, final String date) {
        // The write runs on a background thread through AsyncTask.execute.
        AsyncTask.execute(() -> {
            HashMap<String, String> notification = new HashMap<>();
            notification.put("from", from);
            notification.put("type", type);
            notification.put("msgType", msgType);
            notification.put("msgTitle", title);
            notification.put("msgBody", body);
            notification.put("timeStr", time);
            notification.put("dateStr", date);
            chatRef.child("EAPPChatNotifications").child(to).child(notifId).setValue(notification);
        });
    }
}
