/*
 * Collects a caption for a picked video, uploads the video file to Firebase Storage and, once its
 * download address is known, writes the database entries in one multi-path update before returning
 * to the home screen. One client-generated key names both the storage file and every database
 * entry, so they can be matched later. Control runs upload, then putFile, then getDownloadUrl,
 * then saveVideo. A failure at any of these steps shows the failure text and re-enables the upload
 * button so the user can retry.
 */
package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlevik.app.your1.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Last step of adding a video (after STV_AddVideo_PlaySelectedVideo): a caption, then the upload.
 * The re-encoded file goes to storage under Z_STV_Videos/<key>.mp4; the video's record goes to
 * Z_STV_Main/<key> with the fields the player, the feed and the grids read, its address to
 * Z_STV_MainView/<key>/videourl, and the key to the uploader's list Z_STV_MyVideos/<uid>/<key>.
 * Extras: videoUriString, durationString ("mm:ss"), coverUriString ("default": a frame of the video).
 */
public class STV_AddVideo_AddDescription extends AppCompatActivity {

    /**
     * Copied from the intent extras in onCreate; upload and cover both read videoUriString later.
     */
    String videoUriString, durationString, coverUriString;
    SharedPreferences prefs;
    EditText captionText;
    Button uploadButton;
    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_v__add_video__add_description);
        Bundle extras = getIntent().getExtras();
        videoUriString = extras.getString("videoUriString");
        durationString = extras.getString("durationString");
        // Without a coverUriString extra the value is "default", which makes cover take a frame
        // from the video itself.
        coverUriString = extras.getString("coverUriString", "default");
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);

        captionText = findViewById(R.id.captionEdtTxt);
        uploadButton = findViewById(R.id.uploadBtn);
        statusText = findViewById(R.id.uploadStatusTxt);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a caption of only spaces counts as empty and is refused.
                String caption = captionText.getText().toString().trim();
                if (caption.equals("")) {
                    statusText.setText(R.string.stv_caption_needed);
                    return;
                }
                upload(caption);
            }
        });
    }

    void upload(final String caption) {
        // Disabled for the whole upload so a second tap cannot start a second upload under a new
        // key; each of the three failure listeners turns it back on.
        uploadButton.setEnabled(false);
        statusText.setText(R.string.stv_uploading);
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // push() only generates a unique key on the client here; nothing is written to the
        // database until saveVideo.
        final String key = root.child("Z_STV_Main").push().getKey();
        final StorageReference file = FirebaseStorage.getInstance().getReference().child("Z_STV_Videos").child(key + ".mp4");
        // One listener serves both the file upload and the address lookup, since both failures are
        // handled the same way.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                statusText.setText(R.string.stv_upload_failed);
                uploadButton.setEnabled(true);
            }
        };
        file.putFile(Uri.parse(videoUriString)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                file.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri url) {
                        saveVideo(root, key, url.toString(), caption);
                    }
                }).addOnFailureListener(failed);
            }
        }).addOnFailureListener(failed);
    }

    void saveVideo(DatabaseReference root, String key, String videoUrl, String caption) {
        String uid = prefs.getString("currentUserID", "");
        String username = prefs.getString("yourUserName", "");
        // Epoch milliseconds as a string; the same value goes into the video record and into the
        // uploader's list entry.
        String sentTime = String.valueOf(System.currentTimeMillis());

        Map<String, Object> video = new HashMap<>();
        video.put("videoid", key);
        video.put("uid", uid);
        video.put("name", prefs.getString("yourName", ""));
        video.put("username", username);
        video.put("userimage", prefs.getString("profileImage", "default"));
        video.put("channel", username);
        // The caption is stored under three field names with the same value.
        video.put("titletext", caption);
        video.put("videodesc", caption);
        video.put("captiontext", caption);
        video.put("durationString", durationString);
        // cover can return null; the record then carries no bitmap value, and the home grid shows
        // its placeholder image.
        video.put("bitmap", cover());
        video.put("videourl", videoUrl);
        // Counters start as the string "0"; the home grid parses views with Double.valueOf.
        video.put("views", "0");
        video.put("likes", "0");
        video.put("reports", "0");
        video.put("cmtcount", "0");
        video.put("cmtstatus", "enabled");
        video.put("sentTime", sentTime);

        Map<String, Object> mine = new HashMap<>();
        mine.put("videoid", key);
        mine.put("sentTime", sentTime);

        Map<String, Object> paths = new HashMap<>();
        paths.put("Z_STV_Main/" + key, video);
        paths.put("Z_STV_MainView/" + key + "/videourl", videoUrl);
        paths.put("Z_STV_MyVideos/" + uid + "/" + key, mine);
        // All three paths go in one updateChildren call, so the record, the address entry and the
        // list entry are written together or not at all.
        root.updateChildren(paths).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                statusText.setText(R.string.stv_uploaded);
                startActivity(new Intent(STV_AddVideo_AddDescription.this, STV_Home_Activity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The already uploaded file is deleted when the records could not be written, so
                // storage does not keep a video that no record points to.
                FirebaseStorage.getInstance().getReference().child("Z_STV_Videos").child(key + ".mp4").delete();
                statusText.setText(R.string.stv_upload_failed);
                uploadButton.setEnabled(true);
            }
        });
    }

    /**
     * The cover the grids show: the picture at coverUriString, or ("default") the video's frame
     * at one second, 144 px wide, as URL-safe Base64 JPEG; null when there is none.
     */
    String cover() {
        Bitmap frame = null;
        try {
            if (coverUriString == null || coverUriString.equals("default")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.parse(videoUriString));
                // The time is in microseconds, so 1,000,000 is one second into the video.
                frame = retriever.getFrameAtTime(1_000_000);
                retriever.release();
            } else {
                InputStream in = getContentResolver().openInputStream(Uri.parse(coverUriString));
                frame = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // A failure to read the video or the picture yields no cover instead of stopping the
            // upload.
            frame = null;
        }
        if (frame == null) {
            return null;
        }
        // Keeps the aspect ratio at 144 px wide: a 1280×720 frame gives 720 × 144 / 1280 = 81 px
        // high. The inner Math.max keeps a zero width from dividing by zero, the outer one keeps a
        // very wide frame from rounding down to a height of 0.
        int height = Math.max(1, frame.getHeight() * 144 / Math.max(1, frame.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(frame, 144, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 70, out);
        // URL_SAFE matches the flag the home grid decodes with; NO_WRAP keeps the result on one
        // line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
