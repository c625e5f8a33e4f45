package com.dorlevik.app.your1.safetytv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.dorlevik.app.your1.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles the results of the screens this activity launches: request codes 1 to 6 fill one of six
 * emergency contact slots, and the media codes handle a profile photo or a recorded or picked
 * video.
 */
public class STV_MySubs_Activity extends AppCompatActivity implements LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes must stay distinct from the contact codes 1 to 6, from 1000, and from each
     * other, because onActivityResult tells the results apart only by this value.
     */
    private static final int TAKE_PHOTO_REQUEST = 2404;
    private static final int TAKE_VIDEO_REQUEST = 1704;
    /**
     * Static, so every instance shares it. Each result branch reads or writes it, so it must be
     * assigned before any result arrives.
     */
    static SharedPreferences prefs;
    DatabaseReference databaseRef;
    String savedContact1;
    String savedContact2;
    String savedContact3;
    String savedContact4;
    String savedContact5;
    String savedContact6;
    String cachedText;
    String pendingText;
    String selectedText;
    String statusText;
    String extraText;
    LinearLayout contentLayout;
    Uri photoUri;
    DatabaseReference secondDatabaseRef;
    /**
     * Not final, unlike the other two request codes. It must stay different from
     * TAKE_VIDEO_REQUEST (1704), or picked videos would be handled as recorded ones.
     */
    int PICK_VIDEO_REQUEST = 1705;

    /**
     * Button action for showSingleActionDialog. The callbacks passed in this class have empty
     * bodies, so pressing the button runs no code of its own.
     */
    interface ActionCallback {
        void onAction();
    }

    /**
     * Works in two phases. Contact codes 1 to 6 are handled inside the inner try, and the media
     * codes after it. A NullPointerException in the first phase ends the whole method.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                // Code k fills slot k. The number goes to "autoSave" for k = 1 and to "autoSave" +
                // (k-1) otherwise, the name to "autoName" + k, the picture to "autoImage" + k, and
                // the last two keys are "invite" + a..f and "partner" + k. For example, code 3
                // uses "autoSave2", "autoName3", "autoImage3", "invitec" and "partner3".
                if (requestCode == 1) {

                    // A cancelled picker delivers null data, so this throws. The catch below then
                    // returns without a toast.
                    Uri uri = data.getData();

                    // If the query yields null, moveToFirst or the close in finally throws a
                    // NullPointerException, which also ends the method quietly.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {

                        // An empty cursor saves nothing and shows nothing.
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            // The two passes leave only '+' and digits. For example, "+1 (555)
                            // 123-4567" becomes "+15551234567" and "555.123.4567" becomes
                            // "5551234567". A '+' is kept wherever it appears.
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            if (isValidPhone(t)) {
                                // All six slots are re-read from prefs on every pick, so the
                                // duplicate test sees values saved by earlier picks. A key that
                                // was never set reads as "".
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");
                                Log.i("ADDContacts_10",t);
                                Log.i("ADDContacts_11",savedContact1);
                                Log.i("ADDContacts_12",savedContact2);
                                Log.i("ADDContacts_13",savedContact3);
                                Log.i("ADDContacts_14",savedContact4);
                                Log.i("ADDContacts_15",savedContact5);
                                Log.i("ADDContacts_16",savedContact6);

                                // Exact string match on the normalized number. "+15551234567" and
                                // "15551234567" count as different, so both can be stored.
                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));


                                } else {
                                    // Always writes slot 1, whichever slot the number already
                                    // occupies. A duplicate anywhere blocks the write.
                                    saveEmergencyContact("autoSave", t, "autoName1", nam, "autoImage1", picturePath, "invitea", "partner1");

                                }

                            }
                        }

                    }finally {
                        cursor.close();
                    }
                } else if (requestCode == 2) {

                    Uri uri = data.getData();

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {

                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            Log.i("OAR_ec20","n: "+t);
                            Log.i("OAR_ec21","nam: "+nam);
                            Log.i("OAR_ec21","nam: HERE");
                            // Same rules as code 1, applied to slot 2.
                            if (isValidPhone(t)) {
                                Log.i("OAR_ec21", "isValidMobile: yes");
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");
                                Log.i("ADDContacts_20",t);
                                Log.i("ADDContacts_21",savedContact1);
                                Log.i("ADDContacts_22",savedContact2);
                                Log.i("ADDContacts_23",savedContact3);
                                Log.i("ADDContacts_24",savedContact4);
                                Log.i("ADDContacts_25",savedContact5);
                                Log.i("ADDContacts_26",savedContact6);
                                Log.i("OAR_ec21","isValidMobile: yes");
                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {
                                    Log.i("ADDContacts_27","show toast");
                                    showToast(getResources().getString(R.string.ecalreadyadded));
                                    Log.i("OAR_ec21","show toast");

                                } else {
                                    Log.i("OAR_ec21","new number");
                                    saveEmergencyContact("autoSave1", t, "autoName2", nam, "autoImage2", picturePath, "inviteb", "partner2");

                                }

                            }
                        }

                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 3) {
                    Log.i("INNERCIRCLEHERE","here3");

                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            // Same rules as code 1, applied to slot 3.
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {
                                    String onDone = prefs.getString("onboardDone","false");

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave2", t, "autoName3", nam, "autoImage3", picturePath,"invitec", "partner3");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 4) {
                    Log.i("INNERCIRCLEHERE","here4");

                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            // Same rules as code 1, applied to slot 4.
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave3", t, "autoName4", nam, "autoImage4", picturePath, "invited", "partner4");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 5) {
                    Log.i("INNERCIRCLEHERE","here4");

                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            // Same rules as code 1, applied to slot 5.
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave4", t, "autoName5", nam, "autoImage5", picturePath, "invitee", "partner5");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                } else if (requestCode == 6) {
                    Log.i("INNERCIRCLEHERE","here4");

                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                             // column index
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int pictureIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                            String picturePath = cursor.getString(pictureIndex); // picture path
                            String number = cursor.getString(phoneIndex); // retrieve the phone number
                            String nam = cursor.getString(nameIndex); // retrieve the name
                            Log.i("INNERCIRCLEHERE",number);
                            String n = number.replaceAll("[()\\-\\s]","");
                            String t = n.replaceAll("[^+0-9]","");
                            // Same rules as code 1, applied to slot 6.
                            if (isValidPhone(t)) {
                                savedContact1 = prefs.getString("autoSave","");
                                savedContact2 = prefs.getString("autoSave1","");
                                savedContact3 = prefs.getString("autoSave2","");
                                savedContact4 = prefs.getString("autoSave3","");
                                savedContact5 = prefs.getString("autoSave4","");
                                savedContact6 = prefs.getString("autoSave5","");

                                if ((t.equals(savedContact1)) || (t.equals(savedContact2)) || (t.equals(savedContact3)) || (t.equals(savedContact4)) || (t.equals(savedContact5)) || (t.equals(savedContact6))) {

                                    showToast(getResources().getString(R.string.ecalreadyadded));

                                } else {
                                    saveEmergencyContact("autoSave5", t, "autoName6", nam, "autoImage6", picturePath, "invitef", "partner6");

                                }

                            }

                        }
                    }finally {
                        cursor.close();
                    }

                }

                }catch(NullPointerException e){
                    // Returns before the media handling below. That handling only matches codes
                    // other than 1 to 6, which cannot reach this catch.
                    return;
                }


                if (requestCode == 1000) {
                    if (resultCode == RESULT_OK) {
                        String result = data.getStringExtra("result");
                    }
                }else if (requestCode == TAKE_PHOTO_REQUEST) {
                    if (resultCode == RESULT_OK) {
                        // The photo flag and the URI are stored with two separate synchronous
                        // commits, both before the upload starts.
                        photoUri = data.getData();
                        prefs.edit().putString("ob2imgadded","true").commit();
                        prefs.edit().putString("profileImage",photoUri.toString()).commit();

                        uploadProfilePhoto(photoUri);
                    }
                } else if (requestCode == TAKE_VIDEO_REQUEST) {
                    // Handle the result for taking a video
                    if (resultCode == RESULT_OK) {
                        // The video was successfully recorded
                        String stvp = prefs.getString("videoSTVString","");
                        // Input comes from the path stored under "videoSTVString" before the
                        // recorder was launched. The result Intent's data is not read.
                        Uri sourceUri = Uri.fromFile(new File(stvp));

                        String picturePath = new File(stvp).getAbsolutePath();
                        // The timestamp has one-second resolution. Two encodes started within the
                        // same second get the same name, and "-y" lets the second overwrite the
                        // first.
                        String formattedTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String fName = "/sdcard/safetyapp_stvp_" + formattedTime + ".mp4";
                        String outputPath = new File(fName).getAbsolutePath();
                        // The output path is committed before the encode starts, so it is stored
                        // even if the encode fails.
                        prefs.edit().putString("outputFileAbsolutePath", outputPath).commit();

                        Log.i("SafetyTV_Home",sourceUri.toString());
                        Log.i("FFMPEG_selectedMediaUri",sourceUri.toString());
                        Log.i("FFMPEG_picturePath",picturePath);
                        Log.i("FFMPEG_outputPath",outputPath);
                        int height;
                        int width;
                        MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
                        timeRetriever.setDataSource(this, sourceUri);
                        String time_a = timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // If the duration metadata is missing, parseLong throws. That exception is
                        // not caught until the outer catch, which rethrows it.
                        long time_b = Long.parseLong(time_a);
                        Log.i("RETRIEVED_TIME", String.valueOf(time_b));
                        timeRetriever.release();

                        // Both bounds are exclusive and in milliseconds. A clip of exactly 5000 is
                        // "Too Short", and one of exactly 60000 is "Too Long".
                        if ((time_b > 5000) && (time_b < 60000)) {

                            MediaMetadataRetriever dimensionRetriever = new MediaMetadataRetriever();
                            dimensionRetriever.setDataSource(this, sourceUri);
                            // Orientation comes from the dimensions of a decoded frame. Each call
                            // decodes a frame again.
                            width = dimensionRetriever.getFrameAtTime().getWidth();
                            height = dimensionRetriever.getFrameAtTime().getHeight();

                            dimensionRetriever.release();

                            // Seconds are truncated, not rounded. 59999 ms gives "00:59" and 5500
                            // ms gives "00:05". Within the accepted range the minutes field is
                            // always 00.
                            int seconds = (int) (time_b / 1000);
                            String videoLength = String.format("%02d:%02d", seconds / 60, seconds % 60);
                            prefs.edit().putString("stvDurationStr",videoLength).commit();
                            // re-encode at a low resolution that keeps the video's orientation
                            try {

                                // The output keeps only the orientation class, not the exact
                                // aspect ratio. Portrait becomes 144x256, landscape 256x144, and
                                // square 144x144.
                                if (width < height) {
                                    // The dialog is shown before the command starts. Below, it is
                                    // hidden again only when starting the command throws.
                                    toggleProcessingDialog("show");

                                    Log.i("FFMPEG_videoFormat", "Potrait");
                                    // "-y" overwrites an existing output and "-r 24" sets the
                                    // frame rate. Video is HEVC at CRF 26, tagged hvc1 so Apple
                                    // players accept it. Audio is 48 kbit/s stereo at 44.1 kHz,
                                    // and faststart moves the index to the front so playback can
                                    // begin before the download finishes.
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x256", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else if (width > height) {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Landscape");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "256x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Square");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                }

                            } catch (Exception e) {
                                // Only exceptions thrown while starting the command reach here.
                                // Failures reported later by the command itself do not.
                                showToast("Error. Try Again");
                                toggleProcessingDialog("hide");
                            }

                        } else if (time_b <= 5000) {
                            // The callback is empty, so the user must record again to continue.
                            showSingleActionDialog("Video Too Short", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });

                        } else {
                            showSingleActionDialog("Video Too Long", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });
                        }
                    } else {
                        // The video recording was cancelled or failed
                        String message = (resultCode == RESULT_CANCELED) ? "Video recording cancelled" : "Failed to record video";
                        // RESULT_CANCELED gets its own message. Every other non-OK code is
                        // reported as a failure.
                        showToast(message);
                    }
                } else if (requestCode == PICK_VIDEO_REQUEST) {
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();

                        // Duration and dimensions are read through the content URI, but ffmpeg
                        // receives the file path resolved from it. Both must refer to the same
                        // video.
                        String picturePath = getRealPathFromUri(getApplicationContext(), uri);
                        String formattedTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // The "stv_" prefix separates picked videos from recorded ones, which use
                        // "stvp_". The same one-second name collision applies.
                        String fName = "/sdcard/safetyapp_stv_" + formattedTime + ".mp4";
                        String outputPath = new File(fName).getAbsolutePath();
                        prefs.edit().putString("outputFileAbsolutePath", outputPath).commit();

                        Log.i("SafetyTV_Home",uri.toString());
                        int height;
                        int width;
                        MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
                        timeRetriever.setDataSource(this, uri);
                        String time_a = timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long time_b = Long.parseLong(time_a);
                        Log.i("RETRIEVED_TIME", String.valueOf(time_b));
                        timeRetriever.release();

                        // Same limits and output sizes as the recorded-video branch above.
                        if ((time_b > 5000) && (time_b < 60000)) {

                            MediaMetadataRetriever dimensionRetriever = new MediaMetadataRetriever();
                            dimensionRetriever.setDataSource(this, uri);
                            width = dimensionRetriever.getFrameAtTime().getWidth();
                            height = dimensionRetriever.getFrameAtTime().getHeight();

                            dimensionRetriever.release();

                            int seconds = (int) (time_b / 1000);
                            String videoLength = String.format("%02d:%02d", seconds / 60, seconds % 60);
                            prefs.edit().putString("stvDurationStr",videoLength).commit();
                            // re-encode at a low resolution that keeps the video's orientation
                            try {

                                if (width < height) {
                                    toggleProcessingDialog("show");

                                    Log.i("FFMPEG_videoFormat", "Potrait");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x256", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else if (width > height) {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Landscape");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "256x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                } else {
                                    toggleProcessingDialog("show");
                                    Log.i("FFMPEG_videoFormat", "Square");
                                    runFfmpegCommand(new String[]{"-y", "-i", picturePath, "-s", "144x144", "-r", "24", "-vcodec", "libx265", "-crf", "26", "-tag:v", "hvc1", "-b:a", "48000", "-ac", "2", "-ar", "44100", "-movflags", "faststart", outputPath});
                                }

                            } catch (Exception e) {
                                showToast("Error. Try Again");
                                toggleProcessingDialog("hide");
                            }


                        } else if (time_b <= 5000) {
                            showSingleActionDialog("Video Too Short", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });

                        } else {
                            showSingleActionDialog("Video Too Long", "Your video must be between 5 seconds and 1 minute long.", "Got It", new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            });
                        }


                    }
                }
        } catch (Throwable th) {
            // MediaMetadataRetriever.release() declares a checked IOException
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Home is then started as a new activity with a fade
        // transition.
        super.onBackPressed();
        startActivity(new Intent(this,STV_Home_Activity.class));
        // The transition applies to the startActivity call just above it.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }



}
