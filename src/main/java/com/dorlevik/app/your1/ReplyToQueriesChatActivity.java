/*
 * Runs a one-to-one chat screen in which the fixed sender id "emergencyapp" exchanges text, photo,
 * audio, video and file messages with the user passed in the "visit_user_id" extra. Text goes
 * straight to two mirrored EAPPWriteToUs paths in one multi-path update. Media is first uploaded
 * to a Firebase Storage folder, and its download URL is then handed to a send*Message method that
 * queues a message task in the background. refreshMessageList rebuilds the list on start, resume
 * and pull-to-refresh by swapping a single ChildEventListener that appends each child to the list
 * the adapter shows. Recording state lives both in isRecording and in the "audRecON" boolean
 * preference, and the handlers reload the preference before acting. Several catch blocks write the
 * exception text under SAPP_Exceptions, keyed by the current user id when one is stored.
 */
package com.dorlevik.app.your1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlevik.app.your1.oneview.Activity_OneViewHome;
import com.dorlevik.app.your1.oneview.Activity_OneView_BlackBg;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * All screen state is kept in fields: view references bound in initViews, database and storage
 * references, the recorder, and the listener that refreshMessageList swaps and onStop detaches.
 */
public class ReplyToQueriesChatActivity extends AppCompatActivity {

	/**
	 * Path of the current recording. initViews sets it to a fixed recording.mp3 path, and
	 * toggleAudioRecording replaces it with a timestamped path on each start. The upload step
	 * reads it after the recorder stops, three seconds later.
	 */
	private String audioFilePath;
	private RecyclerView messagesList;
	private EditText messageInput;
	/**
	 * Replaced with a fresh recorder at each recording start. The stop paths release it and set it
	 * to null, so a second stop call throws and ends in their catch blocks.
	 */
	private MediaRecorder recorder;
	/**
	 * Mirror of the "audRecON" preference. The send, audio and toggle handlers reload it from the
	 * preference before deciding, so the preference value is the one that counts.
	 */
	public boolean isRecording = false;
	/**
	 * The adapter's backing list. Only onChildAdded fills it; refreshMessageList and onStop clear
	 * it.
	 */
	private final List<Messages> messages = new ArrayList<>();
	private LinearLayoutManager layoutManager;
	private MessageAdapter messageAdapter;
	private StorageReference imageStorageRef;
	private StorageReference audioStorageRef;
	private StorageReference fileStorageRef;
	/**
	 * Set only to "emergencyapp" in onCreate. It is the first segment of the chat path that is
	 * read and the "from" value of every message sent from here.
	 */
	String senderId;
	String visitUserId;
	/**
	 * Reloaded from the "currentUserID" preference by many methods right before use. An empty
	 * value makes the media and video sends do nothing.
	 */
	String currentUserId;
	com.google.firebase.database.DatabaseReference rootDbRef;
	private com.google.firebase.database.DatabaseReference userDbRef;
	private com.google.firebase.database.DatabaseReference chatNotificationsRef;
	com.google.firebase.database.DatabaseReference writeToUsRef;
	private StorageReference videoStorageRef;
	ProgressBar audioProgress, videoProgress, photoProgress;
	Button audioBtn,cameraBtn,videoBtn;
	Button backBtn,sendBtn,cancelAudioBtn;
	LinearLayout chatLayout, dimBackground,noChatLayout;
	CardView loadingLayout;
	WaveLoadingView waveLoadingView;
	private Chronometer chronometer;
	/**
	 * Offset that startChronometer subtracts from the current time. This class only ever assigns
	 * it 0, so each start counts from 00:00.
	 */
	private long recordElapsedBase;
	/**
	 * Guards startChronometer so that a second call does not move the base of a chronometer that
	 * is already ticking.
	 */
	private boolean chronometerRunning;
	LinearLayout stopAudioLayout;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Name of the last photo file. It is also saved to the "imageFileName" preference, because
	 * onActivityResult reads the name from there and the preference outlives the activity if it is
	 * recreated while the camera is open.
	 */
	String imageFileName;
	SharedPreferences prefs;
    ValueEventListener valueListener;
    /**
     * The one live listener on the chat path. refreshMessageList detaches the previous one before
     * adding a new one, so existing messages are not appended twice.
     */
    com.google.firebase.database.ChildEventListener childListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so that the layout inflates with strings for the saved
		// language.
		loadLanguage();
		setStatusBarTheme();//my method to change status bars colour
		setContentView(R.layout.activity_reply_to_queries_chat);
        // The "My_numbers" preferences hold the current user id, the one-time dialog flags and the
        // saved photo name and video path.
        prefs  = getSharedPreferences("My_numbers", MODE_PRIVATE);
        initViews();

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// Keeps the screen on, and lets this activity show over the lock screen and wake the
		// display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		try{
			// A missing extras bundle or a missing key makes this line throw. In that case the
			// home screen is started instead and this activity finishes.
			visitUserId = getIntent().getExtras().get("visit_user_id").toString();
		}catch (Exception e){
			startActivity(new Intent(ReplyToQueriesChatActivity.this, Activity_OneView_BlackBg.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			return;
		}
        // Every message this screen sends, and the chat path it reads, is built from this fixed
        // id, so replies always go out as "emergencyapp".
        senderId = "emergencyapp";
        Log.i("MESSAGESPAGE_0",visitUserId);
        Log.i("MESSAGESPAGE_1",senderId);

		// References shared by the rest of the class: the root for multi-path writes, the chat
		// node, the user node and the notification node.
		rootDbRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
		writeToUsRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPWriteToUs");
		userDbRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        chatNotificationsRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("EAPPChatNotifications");


		// Being offline only shows a notice with a shortcut to wireless settings. Setup continues,
		// and later database writes are still issued.
		if (!isNetworkAvailable()) {
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
					getResources().getString(R.string.nointernetconn),
					Snackbar.LENGTH_LONG);

			snackbar.setAction("TURN ON", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
			snackbar.show();
		}

        // On first creation only, a non-empty uploadVideoIntent extra triggers an immediate upload.
        // The upload takes its file from the "videoPathString" preference, not from this extra.
        try {
            String uploadVideoIntent = getIntent().getStringExtra("uploadVideoIntent");
            if(savedInstanceState == null && uploadVideoIntent!=null&&!uploadVideoIntent.equals("")){
                uploadVideoToDatabase();
            }
        }catch (Exception e){

        }


		// A pull stamps the open time and rebuilds the list. The spinner is stopped at once
		// because the rebuild is asynchronous and nothing waits for it.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateMsgOpenTime();
				refreshMessageList();
				swipeRefresh.setRefreshing(false);
			}
		});

		// Records this chat as opened as soon as the screen is created.
		updateMsgOpenTime();

		// Opens the home screen with a fade but does not finish this activity, unlike
		// onBackPressed, which calls super first.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				updateMsgOpenTime();
				startActivity(new Intent(ReplyToQueriesChatActivity.this, Activity_OneView_BlackBg.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Tapping the dim overlay only hides it; a dialog that is showing stays open.
		dimBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimBackground.setVisibility(View.INVISIBLE);
			}
		});
		// Discards the recording. Unlike stopAndSendAudio, nothing is uploaded and the file at
		// audioFilePath stays on disk. The preference is cleared first so that the send button
		// goes back to sending text.
		cancelAudioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);
				messageInput.setEnabled(true);
				cameraBtn.setEnabled(true);
				videoBtn.setEnabled(true);
				stopAudioLayout.setVisibility(View.INVISIBLE);
				cancelAudioBtn.setVisibility(View.INVISIBLE);
				resetChronometer();
				try {
					recorder.stop();
					recorder.release();
					recorder = null;
					audioBtn.setBackgroundResource(R.drawable.zaudio);
				}catch (Exception e){
					audioProgress.setVisibility(View.INVISIBLE);
				}
			}
		});
		stopAudioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				stopAndSendAudio();
			}
		});

		// The stored preference decides what is sent: while a recording is flagged on, the send
		// button finishes and uploads it instead of sending the typed text.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				isRecording = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "audRecON", false);
				if (isRecording){
					stopAndSendAudio();
				}else {
					sendTextMessage();
				}
			}
		});
		// The first press shows an explanation dialog. Its start button sets "intimateVideo" to
		// "true", and from then on presses go straight to vcapture.
		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getString("intimateVideo", "false").equals("false")){
					showInitmatationVideo(v);
				}else {
					vcapture(v);
				}
			}
		});

		// The photo button has no first-use dialog. capture checks permissions and opens the
		// camera.
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capture(v);
			}
		});
		// The preference outlives this screen, so a recording that is still flagged on shows the
		// audio icon in its "on" state.
		isRecording = Activity_OneViewHome.getBooleanPref(getApplicationContext(), "audRecON", false);
		if (isRecording){
				audioBtn.setBackgroundResource(R.drawable.zaudioon);
		}

		// On API 23 and later the runtime permissions are checked first, and a request continues
		// in case 404 of onRequestPermissionsResult, which makes the same dialog-or-toggle choice.
		// Below API 23 the permissions are granted at install, so the choice is made at once.
		audioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!hasAudioPermissions()) {
						requestAudioPermissions();
					}else {
						if (prefs.getString("intimateAudio", "false").equals("false")){
							showIntimateAudioDialog();
						}else {
							toggleAudioRecording();
						}
					}
				} else {
					if (prefs.getString("intimateAudio", "false").equals("false")){
						showIntimateAudioDialog();
					}else {
						toggleAudioRecording();
					}
				}
			}
		});
	}

	/**
	 * True only when microphone, write-storage and read-storage are all granted. If any one is
	 * missing, requestAudioPermissions asks for all three again.
	 */
	private boolean hasAudioPermissions() {
		int res1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
		int res3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int res4 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		return res1 == PackageManager.PERMISSION_GRANTED &&
				res3 == PackageManager.PERMISSION_GRANTED &&
				res4 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True only when camera and both storage permissions are granted. This gate is used before
	 * capturePhoto.
	 */
	private boolean hasCameraPermissions() {
		int res1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
		int res3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int res4 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		return res1 == PackageManager.PERMISSION_GRANTED &&
				res3 == PackageManager.PERMISSION_GRANTED &&
				res4 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks the four permissions that video recording needs. The same set is requested, in the
	 * same order, under code 403.
	 */
	private boolean hasCameraAudioPermissions() {
		int res1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int res2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		int res3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int res4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		return res1 == PackageManager.PERMISSION_GRANTED &&
				res2 == PackageManager.PERMISSION_GRANTED &&
				res3 == PackageManager.PERMISSION_GRANTED &&
				res4 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Builds a name of the form EP_yyyyMMdd_HHmmss_photo.jpg in the external storage root, so two
	 * photos taken in the same second get the same name. The name is committed synchronously so
	 * that it is stored before the camera app starts. Only a File object is returned; nothing is
	 * created on disk here.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		imageFileName = "EP_" + timeStamp + "_"
				+ "photo" +
				".jpg";
		prefs.edit().putString("imageFileName",imageFileName).commit();
		String extra = new File(getStorageDir().getPath() +
				File.separator +  imageFileName).getAbsolutePath();
		String mCurrentPhotoPath = "file:" + extra;
		return new File(getStorageDir().getPath() +
				File.separator +  imageFileName);
	}

	/**
	 * Root of external storage. The photo file lives here, and onActivityResult rebuilds the photo
	 * path from this same root.
	 */
	private File getStorageDir() {
        return Environment.getExternalStorageDirectory();
	}

	/**
	 * The request code selects the branch in onRequestPermissionsResult. The order of the array
	 * fixes which grantResults index belongs to which permission.
	 */
	private void requestAudioPermissions() {
		String[] permissions = new String[]{
				android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions(this, permissions, 404);
	}

	/**
	 * The code 401 result continues straight to capturePhoto when all three permissions are
	 * granted.
	 */
	private void requestCameraPermissions() {
		String[] permissions = new String[]{
				android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions(this, permissions, 401);
	}

	/**
	 * Camera comes first and microphone second, matching the four indices that case 403 checks.
	 */
	private void requestCameraAudioPermissions() {
		String[] permissions = new String[]{
				android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions(this, permissions, 403);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// A denial re-requests the same permission set with the same code only while the system
		// would still show its dialog for a denied permission, so a don't-ask-again denial ends it.
		switch (requestCode) {
			// Indices 0 to 2 follow the order of requestAudioPermissions. The length check covers
			// an interrupted request, which the platform reports with empty arrays.
			case 404:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED &&
						grantResults[2] == PackageManager.PERMISSION_GRANTED){
                    if (prefs.getString("intimateAudio", "false").equals("false")){
                        showIntimateAudioDialog();
                    }else {
                        toggleAudioRecording();
                    }
				}else if (ChatActivity.canAskAgain(this, permissions, grantResults)) {
					String[] permissions1 = new String[]{
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					ActivityCompat.requestPermissions(this, permissions1, 404);
				}
				break;
			// A full grant goes straight to capturePhoto, skipping the check in capture because
			// the result has just shown that every permission is held.
			case 401:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					capturePhoto();
				}else if (ChatActivity.canAskAgain(this, permissions, grantResults)) {
					String[] permissions1 = new String[]{
							android.Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					ActivityCompat.requestPermissions(this, permissions1, 401);
				}
				break;
			// A grant under this code leads to no further step; a denial that can still be asked
			// re-requests the microphone and storage set.
			case 402:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				}else if (ChatActivity.canAskAgain(this, permissions, grantResults)) {
					String[] permissions1 = new String[]{
							android.Manifest.permission.RECORD_AUDIO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					ActivityCompat.requestPermissions(this, permissions1, 402);
				}
				break;
			// All four results must be granted, in the camera, microphone, write, read order of
			// requestCameraAudioPermissions, before the video screen opens.
			case 403:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED
						&& grantResults[3] == PackageManager.PERMISSION_GRANTED) {
					openVideoRecorder();
				}else if (ChatActivity.canAskAgain(this, permissions, grantResults)) {
					String[] permissions1 = new String[]{
							Manifest.permission.CAMERA,
							android.Manifest.permission.RECORD_AUDIO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					ActivityCompat.requestPermissions(this, permissions1, 403);
				}
				break;
		}
	}

	/**
	 * Handles the result of request 2287 by uploading the returned content Uri to the file folder.
	 * On success the storage download URL, not the local Uri, goes into the doc message.
	 */
	private void uploadSelectedFile(Intent data) {
		Uri uri = data.getData();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
		String saveCurrentDateString = currentDate.format(calendar.getTime());
		SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
		String saveCurrentTimeString = currentTime.format(calendar.getTime());
		// Gives a name such as emergencyapp_<MMMddyyyy>_<hhmma>_<epoch millis>. The epoch
		// millis keep two files sent in the same minute apart in storage. The month
		// text follows the default locale set by setAppLanguage.
		String fileId = senderId+"_"+saveCurrentDateString+"_"+saveCurrentTimeString+"_"+System.currentTimeMillis();
		// Declared final so the completion callback can ask this same reference for its download
		// URL.
		final StorageReference reference = fileStorageRef.child(fileId);

		reference.putFile(uri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onComplete(Task<UploadTask.TaskSnapshot> task) {
				if (task.isSuccessful()){
					reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
						@Override
						public void onSuccess(Uri uri) {
							String imageUrl = uri.toString();
                            sendDocMessage(senderId, visitUserId, imageUrl);
						}
					});
				}else {
					String error = task.getException().toString();
				}
			}
		});
	}

	/*
	 * Send Text Message Method
	 * */
	private void sendTextMessage() {
		// The media buttons and input row are hidden behind a loading card on the UI thread before
		// the background work is queued. The runnable restores them right after reading the input,
		// whatever happens to the write.
		try {
			videoBtn.setVisibility(View.INVISIBLE);
			cameraBtn.setVisibility(View.INVISIBLE);
			audioBtn.setVisibility(View.INVISIBLE);
			chatLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			// AsyncTask.execute uses the serial background executor, so the runnables queued by
			// this class run one at a time in the order they were submitted.
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat currentDate = new SimpleDateFormat("dd MMM yyyy");
					String saveCurrentDateString = currentDate.format(calendar.getTime());

					SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
					String saveCurrentTimeString = currentTime.format(calendar.getTime());
					// The timestamp joins the 12-hour time and the date with two spaces, in the
					// form "hh:mm a  dd MMM yyyy". The separate time and date fields hold the
					// 24-hour HH:mm and the dd MMM yyyy forms.
					saveCurrentTimeString = saveCurrentTimeString + "  " + saveCurrentDateString; //joining 2 strings with identifier

					final String dateString = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());

					SimpleDateFormat currentTimec = new SimpleDateFormat("HH:mm");
					final String timeString = currentTimec.format(calendar.getTime());

					// The text is read before runOnUiThread posts the clearing of the input, so it
					// is captured before the field is emptied.
					final String messageText = messageInput.getText().toString();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageInput.setText("");
							loadingLayout.setVisibility(View.INVISIBLE);
							videoBtn.setVisibility(View.VISIBLE);
							cameraBtn.setVisibility(View.VISIBLE);
							audioBtn.setVisibility(View.VISIBLE);
							chatLayout.setVisibility(View.VISIBLE);
						}
					});



					// With empty input the UI is still restored, but nothing is written and no
					// notification goes out.
					if (!TextUtils.isEmpty(messageText)) {
						// Epoch milliseconds as a string. The same value goes into sentTime on the
						// conversation node and into the message's senttime field.
						String senttime = String.valueOf(System.currentTimeMillis());
						final Map sentmap = new HashMap();
						sentmap .put("sentTime", senttime);

						writeToUsRef.child(senderId).child(visitUserId).updateChildren(sentmap);

						String shortDate =
								new SimpleDateFormat("HH:mm MMM dd, yyyy").format(calendar.getTime());
						// The receiver-side sentTime is written only after the sender-side write
						// completes. onComplete fires on both success and failure.
						rootDbRef.child("EAPPWriteToUs").child(senderId).child(visitUserId).updateChildren(sentmap).addOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(Task task) {
								rootDbRef.child("EAPPWriteToUs").child(visitUserId).child(senderId).updateChildren(sentmap).addOnCompleteListener(new OnCompleteListener() {
									@Override
									public void onComplete(Task task) {
									}
								});
							}
						});



						// Both directions are stored, so each side reads the conversation under
						// its own id first, and both copies share one push key.
						String message_sender_ref = "EAPPWriteToUs/" + senderId + "/" + visitUserId;
						String message_receiver_ref = "EAPPWriteToUs/" + visitUserId + "/" + senderId;

						// push() creates a unique key on the client without writing anything. The
						// key becomes the child name in both paths and the msgkey field.
						com.google.firebase.database.DatabaseReference user_message_key = rootDbRef.child("EAPPWriteToUs").child(senderId).child(visitUserId).push();
						String message_push_id = user_message_key.getKey();

						final Map messageTextBody = new HashMap();
						messageTextBody.put("message", messageText);
						messageTextBody.put("msgkey",message_push_id);
						messageTextBody.put("type", "text");
						messageTextBody.put("from", senderId);
						messageTextBody.put("timestamp", saveCurrentTimeString);
						messageTextBody.put("time", timeString);
						messageTextBody.put("date", dateString);
						messageTextBody.put("senttime", senttime);
						messageTextBody.put("touid", visitUserId);

						// Both copies go into one updateChildren call. Firebase applies a
						// multi-location update atomically, so one copy is never written without
						// the other.
						Map messageToTodbRef = new HashMap();
						messageToTodbRef.put(message_sender_ref + "/" + message_push_id, messageTextBody);
						messageToTodbRef.put(message_receiver_ref + "/" + message_push_id, messageTextBody);


						// The notification is written only after both copies are stored, and it
						// carries the same push key.
						rootDbRef.updateChildren(messageToTodbRef).addOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(Task task) {
								if (task.isSuccessful()) {
									clearMap(messageToTodbRef);
									clearMap(messageTextBody);
									sendNotificationsWTU(senderId,visitUserId,message_push_id,"text",messageText,timeString,dateString);
								}
							}
						});

					}
				}
			});
		}catch (Exception e){
			// Only an exception thrown on the UI thread before the runnable is queued lands here.
			// Failures inside the background runnable are outside this try block.
			try {
			currentUserId = prefs.getString("currentUserID","");
			com.google.firebase.database.DatabaseReference report;
			if (currentUserId!=null&&!currentUserId.equals("")) {
				report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-SendMessage");
			}else {
				report = rootDbRef.child("SAPP_Exceptions").child("replywtu-SendMessage");
			}
			report.setValue(e.toString());
			}catch (Exception e1){

			}
		}
	}


    public void capturePhoto() {
		try {


			// Without an app that can handle the capture intent, nothing happens and no message is
			// shown.
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
					Log.i("ContentValues", "IOException");
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The camera app writes the full-size image to this file Uri. onActivityResult
					// later rebuilds the same path from the stored file name.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					// Must match the requestCode 23 check in onActivityResult, which starts the
					// photo upload.
					int CAMERA_PIC_REQUEST = 23;
					startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST);

				}
			}
		}catch (Exception e){
			try {
				currentUserId = prefs.getString("currentUserID","");
				com.google.firebase.database.DatabaseReference report;
				if (currentUserId!=null&&!currentUserId.equals("")) {
					report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("WriteToUs-capturePhoto");
				}else {
					report = rootDbRef.child("SAPP_Exceptions").child("WriteToUs-capturePhoto");
				}
				report.setValue(e.toString());
			}catch (Exception e1){

			}
		}
	}

	/**
	 * Does nothing unless a current user id is stored. Otherwise it opens the video screen with
	 * the fixed sender id and the chat partner.
	 */
	public void openVideoRecorder(){
        currentUserId = prefs.getString("currentUserID","");
		if (currentUserId!=null&&!currentUserId.equals("")) {
			Intent intent = new Intent(ReplyToQueriesChatActivity.this, VideoActivityWriteToUs.class);
			intent.putExtra("messageSenderID", senderId);
			intent.putExtra("messageReceiverID", visitUserId);
            startActivity(intent);
        }
    }



	/*
	 * check internet connection before performing any online task
	 * */
	public boolean isNetworkAvailable() {
		// Starts false, so a failed service lookup or a state check that throws still reports no
		// network.
		boolean available = false;
		try {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

			// Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. A type
			// without info counts as not connected; any exception leaves the result false.
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
			if ((mobileInfo != null && mobileInfo.getState() ==
					NetworkInfo.State.CONNECTED) ||
					(wifiInfo != null && wifiInfo.getState() ==
							NetworkInfo.State.CONNECTED)) {
				available = true;
			}
		}catch (Exception e){
		}

		return available;
	}

	/*
	 * Method to clear a map
	 * */
	public void clearMap(Map map) {
		map.clear();
	}

	/*
	 * Method to Show ToastMessage
	 * */
	public void showToast(String message, int duration){
		Toast.makeText(this.getApplicationContext(),message,Toast.LENGTH_LONG).show();
	}

	/*
	 * Method to load the saved application language
	 */
	public void loadLanguage() {
		//Changing Language
		SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Falls back to "en" when no language is saved. setAppLanguage then writes the value back,
		// so it is stored after the first launch.
		String language = prefs.getString("My_Lang", "en");
		setAppLanguage(language);
	}

	public void toggleAudioRecording() {
		// Which branch runs is decided by the stored preference, not by the current value of the
		// field.
		isRecording = Activity_OneViewHome.getBooleanPref(getApplicationContext(),"audRecON",false);
		if (!isRecording) {
			// Start audio recording
			isRecording = true;
			// The preference is set before the recorder is built, and the catch block below clears
			// it again if setup fails.
			Activity_OneViewHome.setBooleanPref(getApplicationContext(),"audRecON",true);
			try {
				String fileName = String.valueOf(System.currentTimeMillis());
				// Gives each recording its own file, recording_<epoch millis>.mp3, in the external
				// storage root. The recorder writes AAC in a 3GP container to this path.
				audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording" + "_" + fileName + ".mp3";
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setOutputFile(audioFilePath);
				// MediaRecorder requires prepare after the source, format, encoder and output are
				// set, and before start.
				recorder.prepare();
				recorder.start();
				audioBtn.setBackgroundResource(R.drawable.zaudioon);

				messageInput.setEnabled(false);
				cameraBtn.setEnabled(false);
				videoBtn.setEnabled(false);
				stopAudioLayout.setVisibility(View.VISIBLE);
				cancelAudioBtn.setVisibility(View.VISIBLE);
				chronometer.setFormat("%s");
				chronometer.setBase(SystemClock.elapsedRealtime());
				startChronometer();
				// When 10000 ms have passed the base is reset to now, so the display counts 00:00
				// to 00:09 and then wraps. The recording itself keeps running.
				chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer c) {
						if (SystemClock.elapsedRealtime() - c.getBase() >= 10000) {
							c.setBase(SystemClock.elapsedRealtime());
						}
					}
				});

			} catch (IllegalStateException | IOException | NullPointerException e) {
				isRecording = false;
				stopAudioLayout.setVisibility(View.INVISIBLE);
				cancelAudioBtn.setVisibility(View.INVISIBLE);
				resetChronometer();
				messageInput.setEnabled(true);
				cameraBtn.setEnabled(true);
				videoBtn.setEnabled(true);
				Activity_OneViewHome.setBooleanPref(getApplicationContext(),"audRecON",false);
				startActivity(new Intent(ReplyToQueriesChatActivity.this,ReplyToQueriesChatActivity.class).putExtra("visit_user_id", visitUserId));

			}
		} else {
			// Stop audio recording
			isRecording = false;
            Activity_OneViewHome.setBooleanPref(getApplicationContext(),"audRecON",false);
			try {
				recorder.stop();
				recorder.release();
				recorder = null;
				stopAudioLayout.setVisibility(View.INVISIBLE);
				cancelAudioBtn.setVisibility(View.INVISIBLE);
				resetChronometer();
				messageInput.setEnabled(true);
				cameraBtn.setEnabled(true);
				videoBtn.setEnabled(true);
				audioBtn.setBackgroundResource(R.drawable.zaudio);
			} catch (Exception e) {
				stopAudioLayout.setVisibility(View.INVISIBLE);
				cancelAudioBtn.setVisibility(View.INVISIBLE);
				resetChronometer();
				messageInput.setEnabled(true);
				cameraBtn.setEnabled(true);
				videoBtn.setEnabled(true);
				audioProgress.setVisibility(View.INVISIBLE);
			}
				messageInput.setEnabled(true);
				cameraBtn.setEnabled(true);
				videoBtn.setEnabled(true);

				audioProgress.setVisibility(View.VISIBLE);
				showToast("Sending Audio", 1000);
				// A 3000 ms timer with empty ticks. onFinish runs on the main thread three seconds
				// after the stop, and only then is the upload queued.
				new CountDownTimer(3 * 1000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						currentUserId = prefs.getString("currentUserID", "");
						if (currentUserId != null && !currentUserId.equals("")) {
							try {
								AsyncTask.execute(new Runnable() {
									@Override
									public void run() {

                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
										String audiopathString = audioFilePath;
										Uri audiopath = Uri.fromFile(new File(audiopathString));
										Calendar calendar = Calendar.getInstance();
										SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
										String saveCurrentDateString = currentDate.format(calendar.getTime());
										SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
										String saveCurrentTimeString = currentTime.format(calendar.getTime());
										// A name of the form
										// emergencyapp_MMMddyyyy_hhmma_<millis>; the millis keep
										// two recordings made in the same minute apart. ".mp3" is
										// added as the storage suffix.
										String fileId = senderId+"_"+saveCurrentDateString+"_"+saveCurrentTimeString+"_"+System.currentTimeMillis();
										final StorageReference reference = audioStorageRef.child(fileId + ".mp3");
										StorageTask storageR = reference.putFile(audiopath);
										storageR.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
											@Override
											public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
												// The percentage is only printed. For example, 50000
												// of 200000 bytes prints 25.0.
												double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
												System.out.println("Upload is " + progress + "% done");
											}
										});
										storageR.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
											@Override
											public void onComplete(Task<UploadTask.TaskSnapshot> task) {
												if (task.isSuccessful()) {
													reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
														@Override
														public void onSuccess(Uri uri) {
															String imageUrl = uri.toString();
															// The download URL is passed on as the message body.
															// sendAudioMessage reloads the user id and queues
															// the database write.
															sendAudioMessage(senderId, visitUserId, imageUrl);
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	audioProgress.setVisibility(View.INVISIBLE);
																	showToast("Audio Sent", 1000);
																}
															});

														}
													});
												} else {
													String error = task.getException().toString();
												}
											}
										});
									}
								});
							} catch (Exception e) {
								// Reports under the "restclass-removeAlarmManager" label, the same
								// one that stopAndSendAudio uses.
								try {
									currentUserId = prefs.getString("currentUserID", "");
									com.google.firebase.database.DatabaseReference report;
									if (currentUserId != null && !currentUserId.equals("")) {
										report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager");
									} else {
										report = rootDbRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager");
									}
									report.setValue(e.toString());
								} catch (Exception e1) {

								}
							}
						}
					}
				}.start();

		}
	}


	public void capture(View v) {
		// A value greater than LOLLIPOP_MR1 means API 23 or later, where runtime permissions
		// exist. After a request, the flow continues from case 401.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!hasCameraPermissions()) {
				requestCameraPermissions();
				return;
			}
		}
		capturePhoto();
	}

	/**
	 * Only moves the base to now, so the display reads 00:00. It does not stop the ticking.
	 */
	public void resetChronometer() {
		chronometer.setBase(SystemClock.elapsedRealtime());
		recordElapsedBase = 0; //clear any recording bases that we set previously.
	}

	/**
	 * The database write is done by AudioMessageTask on a
	 * background thread, and only when a current user id is stored. The doc, image and video
	 * variants below follow the same gate.
	 */
	public void sendAudioMessage(String messageSenderID, String messageReceiverID, String filePath) {
		try {
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new AudioMessageTask(this, messageSenderID, messageReceiverID, filePath));
            }
		} catch (Exception e) {
			try {
				currentUserId = prefs.getString("currentUserID", "");
				com.google.firebase.database.DatabaseReference report;
				if (currentUserId != null && !currentUserId.equals("")) {
					report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("WriteToUs-sendAudioChatMessage");
				} else {
					report = rootDbRef.child("SAPP_Exceptions").child("WriteToUs-sendAudioChatMessage");
				}
				report.setValue(e.toString());
			}catch (Exception e1){

			}
		}
	}

    /**
     * Writes one record under EAPPChatNotifications/<to>/<msgKey>. setValue replaces anything
     * already at that key, and type is always "wtureply".
     */
    public void sendNotificationsWTU(final String from, final String to, final String msgKey, String msgType,String msgBody,String timeStr, String dateStr){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap hashMap = new HashMap();
                hashMap.put("from",from);
                hashMap.put("type","wtureply");
                hashMap.put("msgType",msgType);
                hashMap.put("msgBody",msgBody);
                hashMap.put("timeStr",timeStr);
                hashMap.put("dateStr",dateStr);
                chatNotificationsRef.child(to).child(msgKey).setValue(hashMap);
            }
        });
    }

	/**
	 * Same gate as sendAudioMessage. The file's download URL is handed to FileMessageTask, and a
	 * synchronous failure is reported under its own label.
	 */
	public void sendDocMessage(String messageSenderID, String messageReceiverID, String filePath) {
		try {
			currentUserId = prefs.getString("currentUserID", "");
			if (currentUserId != null && !currentUserId.equals("")) {
				AsyncTask.execute(new FileMessageTask(this, messageSenderID, messageReceiverID, filePath));
			}
		} catch (Exception e) {
			try {
				currentUserId = prefs.getString("currentUserID", "");
				com.google.firebase.database.DatabaseReference report;
				if (currentUserId != null && !currentUserId.equals("")) {
					report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-sendDocChatMessage");
				} else {
					report = rootDbRef.child("SAPP_Exceptions").child("replywtu-sendDocChatMessage");
				}
				report.setValue(e.toString());
			} catch (Exception e1) {

			}
		}
	}

	/**
	 * Called from the photo upload's success callback with the image download URL, which
	 * ImageMessageTask receives unchanged.
	 */
	public void sendImageMessage(String messageSenderID, String messageReceiverID, String filePath) {
		try {
			currentUserId = prefs.getString("currentUserID", "");
			if (currentUserId != null && !currentUserId.equals("")) {
				AsyncTask.execute(new ImageMessageTask(this, messageSenderID, messageReceiverID, filePath));
			}
		} catch (Exception e) {
			try {
				currentUserId = prefs.getString("currentUserID", "");
				com.google.firebase.database.DatabaseReference report;
				if (currentUserId != null && !currentUserId.equals("")) {
					report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-sendImageChatMessage");
				} else {
					report = rootDbRef.child("SAPP_Exceptions").child("replywtu-sendImageChatMessage");
				}
				report.setValue(e.toString());
			} catch (Exception e1) {

			}
		}
	}

    /**
     * Called from uploadVideoToDatabase once the video's download URL is known.
     */
    public void sendVideoMessage(String messageSenderID, String messageReceiverID, String filePath) {
        try {
            currentUserId = prefs.getString("currentUserID", "");
            if (currentUserId != null && !currentUserId.equals("")) {
                AsyncTask.execute(new VideoMessageTask(this, messageSenderID, messageReceiverID, filePath));
            }
        } catch (Exception e) {
            try {
                currentUserId = prefs.getString("currentUserID", "");
                com.google.firebase.database.DatabaseReference report;
                if (currentUserId != null && !currentUserId.equals("")) {
                    report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-sendImageChatMessage");
                } else {
                    report = rootDbRef.child("SAPP_Exceptions").child("replywtu-sendImageChatMessage");
                }
                report.setValue(e.toString());
            } catch (Exception e1) {

            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // A camera result with request code 23 starts the photo upload three seconds later. A
        // cancelled capture, which is not RESULT_OK, uploads nothing.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            try {
					photoProgress.setVisibility(View.VISIBLE);
					showToast("Sending Photo", 1000);
					new CountDownTimer(3 * 1000, 1000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							currentUserId = prefs.getString("currentUserID", "");
							if (currentUserId != null && !currentUserId.equals("")) {
								try {
									AsyncTask.execute(new Runnable() {
										@Override
										public void run() {
											final Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("image/*");
                                            // The name comes from the preference rather than the
                                            // field, so the upload still finds the file if the
                                            // activity was recreated while the camera was open.
                                            imageFileName = prefs.getString("imageFileName", "");
                                            Log.i("imageFileName", imageFileName);
                                        final String path = Environment.getExternalStorageDirectory() + "/" + imageFileName;
                                        Log.i("imageFileName1", path);
                                        final Uri imagepath = Uri.fromFile(new File(path));
                                        Log.i("imageFileName2", imagepath.toString());
											try {
												Calendar calendar = Calendar.getInstance();
												SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
												String saveCurrentDateString = currentDate.format(calendar.getTime());
												SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
												String saveCurrentTimeString = currentTime.format(calendar.getTime());
												// Uses the same naming as
												// uploadSelectedFile, so two photos in one minute
												// still get distinct storage names.
												final String fileId = senderId + "_" + saveCurrentDateString + "_" + saveCurrentTimeString + "_" + System.currentTimeMillis();
												// The ".jpg" suffix is added only to the storage
												// name. The local path keeps the EP_..._photo.jpg
												// name from createImageFile.
												final StorageReference reference = imageStorageRef.child(fileId + ".jpg");
												StorageTask storageR = reference.putFile(imagepath);
												storageR.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
													@Override
													public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
														double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
														System.out.println("Upload is " + progress + "% done");
													}
												});
												storageR.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
													@Override
													public void onComplete(Task<UploadTask.TaskSnapshot> task) {
														if (task.isSuccessful()) {
															reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
																@Override
																public void onSuccess(Uri uri) {
																	String imageUrl = uri.toString();
                                                                    sendImageMessage(senderId, visitUserId, imageUrl);
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			photoProgress.setVisibility(View.INVISIBLE);
																			showToast("Photo sent", 1000);
																		}
																	});

																}
															});
														} else {
															String error = task.getException().toString();
														}
													}
												});
											}catch (Exception e){
                                                // Only a failure while setting up the upload lands
                                                // here. The progress bar is hidden on the UI thread
                                                // because this code runs on the background executor.
                                                Log.i("imageFileName1", e.toString());
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
                                                        photoProgress.setVisibility(View.INVISIBLE);
													}
												});
											}

                                        }

                                    });
							}catch (Exception e){
								try {
									currentUserId = prefs.getString("currentUserID", "");
									com.google.firebase.database.DatabaseReference report;
									if (currentUserId != null && !currentUserId.equals("")) {
										report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-cam");
									} else {
										report = rootDbRef.child("SAPP_Exceptions").child("replywtu-cam");
									}
									report.setValue(e.toString());
								} catch (Exception e1) {

								}
							}
						}
					}
				}.start();

			} catch (Exception e) {
				e.printStackTrace();
                Log.i("imageFileName2", e.toString());
				photoProgress.setVisibility(View.INVISIBLE);
			}


		}else if (requestCode == 9867 && resultCode == Activity.RESULT_OK) {
            try {
                new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("image/*");
                        Uri imageUri = data.getData();
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(sendIntent);
                    }
                }.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");

            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 2287) {
			uploadSelectedFile(data);
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first. The open time is stamped after that, and the home
		// screen then opens with a fade.
		super.onBackPressed();
		updateMsgOpenTime();
		startActivity(new Intent(ReplyToQueriesChatActivity.this,Activity_OneView_BlackBg.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}



	/**
	 * Writes under EAPPUserDatabase/<currentUserId>/MsgOpenTime_WTU/<visitUserId>. It is called on
	 * create, on refresh, on back and in onStop, so the stamp tracks the last time the screen was
	 * used.
	 */
	public void updateMsgOpenTime(){
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				// The date is in MM/dd/yy form here, unlike the dd MMM yyyy form used in messages.
				SimpleDateFormat currentDate = new SimpleDateFormat("MM/dd/yy");
				String dateString = currentDate.format(calendar.getTime());
				SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
				String timeString = currentTime.format(calendar.getTime());

				String timemillis = String.valueOf(System.currentTimeMillis());
				String senttime = timemillis;

				Map msgOpenTimeMap = new HashMap();
				msgOpenTimeMap.put("timemillis", timemillis);
				msgOpenTimeMap.put("time", timeString);
				msgOpenTimeMap.put("date", dateString);
				msgOpenTimeMap.put("senttime", senttime);
				msgOpenTimeMap.put("touid", visitUserId);

				currentUserId = prefs.getString("currentUserID","");
				Log.i("MSG__0",currentUserId);
				Log.i("MSG__1",visitUserId);

				// updateChildren merges only these five keys and leaves any other data under the
				// node alone.
				Task task = rootDbRef.child("EAPPUserDatabase").child(currentUserId).child("MsgOpenTime_WTU").child(visitUserId).updateChildren(msgOpenTimeMap);
				task.addOnCompleteListener(new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						task.isSuccessful();
					}
				});

			}
		});
	}

	public void setStatusBarTheme(){
		// The status and navigation bar colours are set on API 21 and later; any failure is
		// ignored and the default colours stay.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			try {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#121212"));
				window.setNavigationBarColor(Color.parseColor("#000000"));
			}catch (Exception e){

			}
		}
	}

	/**
	 * Shows the one-time explanation before the first recording. The dim overlay stays until the
	 * dialog closes, and confirming stores "intimateAudio" so the dialog is not shown again.
	 */
	public void showIntimateAudioDialog() {
		dimBackground.setVisibility(View.VISIBLE);
		// custom dialog
		final Dialog dialog = new Dialog(ReplyToQueriesChatActivity.this);
		try {
			// NOT_TOUCH_MODAL lets touches outside the dialog reach the activity, and
			// WATCH_OUTSIDE_TOUCH reports those touches to the dialog.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		} catch (Exception e) {
		}
		dialog.setContentView(R.layout.dialogbroadcastaudio);
		try {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		} catch (Exception e) {
		}
		// Not cancelable, so the back key would not close it by itself. The key listener below
		// dismisses it and hides the overlay instead.
		dialog.setCancelable(false);
		dialog.show();

		Button dismissBtn = (Button) dialog.findViewById(R.id.dismissBtn);
		Button startBtn = (Button) dialog.findViewById(R.id.startBtn);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					dialog.dismiss();
					dimBackground.setVisibility(View.INVISIBLE);
				}
				// Returning false leaves the key event unconsumed after the dialog has been
				// dismissed.
				return false;
			}
		});

		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
				// commit writes the flag synchronously before recording starts, so a crash during
				// setup still skips the dialog next time.
				prefs.edit().putString("intimateAudio", "true").commit();
				toggleAudioRecording();
			}
		});
	}



	/**
	 * Same dialog pattern for video. Confirming stores "intimateVideo" and goes on to vcapture's
	 * permission check.
	 */
	public void showInitmatationVideo(View v){
		dimBackground.setVisibility(View.VISIBLE);
		// custom dialog
		final Dialog dialog = new Dialog(ReplyToQueriesChatActivity.this);
		try{
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}catch(Exception e){}
		dialog.setContentView(R.layout.dialogbroadcastvideo);
		try{
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}catch(Exception e){}
		dialog.setCancelable(false);
		dialog.show();

		final Button dismissBtn = (Button) dialog.findViewById(R.id.dismissBtn);
		final Button startBtn = (Button) dialog.findViewById(R.id.startBtn);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
					dialog.dismiss();
					dimBackground.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
				prefs.edit().putString("intimateVideo", "true").commit();
				vcapture(v);
			}
		});
	}

	/**
	 * Same dialog pattern for photos. Confirming stores "intimatePhoto" and goes on to capture.
	 */
	public void showInitmatationPhoto(View v){
		dimBackground.setVisibility(View.VISIBLE);
		// custom dialog
		final Dialog dialog = new Dialog(ReplyToQueriesChatActivity.this);
		try{
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}catch(Exception e){}
		dialog.setContentView(R.layout.dialogbroadcastphoto);
		try{
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}catch(Exception e){}
		dialog.setCancelable(false);
		dialog.show();

		final Button dismissBtn = (Button) dialog.findViewById(R.id.dismissBtn);
		final Button startBtn = (Button) dialog.findViewById(R.id.startBtn);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
					dialog.dismiss();
					dimBackground.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				dialog.dismiss();
				dimBackground.setVisibility(View.INVISIBLE);
				prefs.edit().putString("intimatePhoto", "true").commit();
				capture(v);
			}
		});
	}

	/**
	 * Runs only when a current user id is stored. It uploads the file whose path is saved in
	 * "videoPathString", and shows the video progress bar until the upload ends.
	 */
	public void uploadVideoToDatabase() {
        currentUserId = prefs.getString("currentUserID", "");
		if (currentUserId != null && !currentUserId.equals("")) {
			videoProgress.setVisibility(View.VISIBLE);
			showToast("Sending Video", 1000);
			try {
				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
                        String path = prefs.getString("videoPathString", "");
						final Uri contentUri = Uri.fromFile(new File(path));
						// The user id and the full local path form the storage name, and slashes
						// become nested folders. For example, id "abc" with path
						// "/sdcard/clip.mp4" gives abc/sdcard/clip.mp4.mp4 under the video folder.
						final StorageReference reference = videoStorageRef.child(currentUserId+path + ".mp4");
						StorageTask storageR = reference.putFile(contentUri);
						storageR.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
							@Override
							public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
								double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
								System.out.println("Upload is " + progress + "% done");
							}
						});
						storageR.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
							@Override
							public void onComplete(Task<UploadTask.TaskSnapshot> task) {
								if (task.isSuccessful()) {
									reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
										@Override
										public void onSuccess(Uri uri) {
											String videoUrl = uri.toString();
                                            sendVideoMessage(senderId, visitUserId, videoUrl);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														videoProgress.setVisibility(View.INVISIBLE);
													} catch (Exception e) {
													}
												}
											});
										}
									});
								} else {
									// A failed upload hides the progress bar and shows "Video not
									// sent". No message is written.
									String error = task.getException().toString();
									videoProgress.setVisibility(View.INVISIBLE);
									showToast("Video not sent", 1000);
								}
							}
						});
					}
				});
			}catch (Exception e){
				try {
                    // The progress bar is hidden on the UI thread, since the failure may come from
                    // any step of queuing the upload.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                videoProgress.setVisibility(View.INVISIBLE);
                            }catch (Exception e){}

                        }
                    });
                    currentUserId = prefs.getString("currentUserID", "");
                    com.google.firebase.database.DatabaseReference report;
                    if (currentUserId != null && !currentUserId.equals("")) {
                        report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-uploadVideoToDatabase");
                    } else {
                        report = rootDbRef.child("SAPP_Exceptions").child("replywtu-uploadVideoToDatabase");
                    }
					report.setValue(e.toString());
				}catch (Exception e1){

				}
			}
		}
	}

	/*
	 * set app language module
	 * */
	public void setAppLanguage(String CurrentLang){
		// Also sets Locale.setDefault, so every SimpleDateFormat in this class that is built
		// without a locale formats month names in this language.
		Locale locale = new Locale(CurrentLang);

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// Writes the language back. When called from loadLanguage this stores the same value that
		// was just read.
		SharedPreferences.Editor editor =
				getSharedPreferences("Settings",Context.MODE_PRIVATE).edit();
		editor.putString("My_Lang",CurrentLang);
		editor.apply();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onResume both rebuild the list. On a cold start the second call detaches the
		// first listener and clears the list before listening again.
		refreshMessageList();
	}

	public void vibrate() {
		// Gives a 10 ms pulse, using VibrationEffect on API 26 and later and the older call below
		// that. Errors are ignored.
		try{
			Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (v1 != null) {
					v1.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
				}
			} else {
				if (v1 != null) {
					v1.vibrate(10);
				}
			}
		}catch (Exception e){

		}
	}

	public void refreshMessageList(){
		// Does nothing until both ids are set. onCreate assigns them only when the partner extra
		// is present.
		if(senderId !=null&&visitUserId!=null){
			try {
				// The list is cleared before the new listener is attached. Firebase replays every
				// existing child through onChildAdded, so the list is refilled in stored order.
				messages.clear();
                try {
                    if(childListener!=null) {
                        rootDbRef.child("EAPPWriteToUs").child(senderId).child(visitUserId).removeEventListener(childListener);
                    }
                }catch (Exception e){}
				// To decide whether the empty-chat placeholder shows, this reads the whole
				// EAPPWriteToUs node once and checks for senderId and then visitUserId under it.
				rootDbRef.child("EAPPWriteToUs").addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
						if (dataSnapshot.hasChild(senderId) &&
								dataSnapshot.child(senderId).hasChild(visitUserId)) {
							noChatLayout.setVisibility(View.INVISIBLE);
						} else {
							noChatLayout.setVisibility(View.VISIBLE);
						}
						}

					@Override
					public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

					}
				});
				Query childRef = rootDbRef.child("EAPPWriteToUs").child(senderId).child(visitUserId);
                com.google.firebase.database.ChildEventListener newChildListener = new com.google.firebase.database.ChildEventListener() {
                    @Override
                    public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot.exists()) {
                            noChatLayout.setVisibility(View.INVISIBLE);
                            try {
                                Log.i("HELLO", "here");
                                // Maps the child to Messages. A child that fails to map or add is
                                // skipped silently, and the list keeps its earlier entries.
                                Messages message = dataSnapshot.getValue(Messages.class);
                                messages.add(message);
                                messageAdapter.notifyDataSetChanged();
                                // Scrolls toward the newest entry after each addition, using the
                                // adapter's current count.
                                messagesList.smoothScrollToPosition(messagesList.getAdapter().getItemCount());
                            } catch (Exception e) {
                            }
                        } else {
                            noChatLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                };
                // The listener is added first and then stored, so the next refresh or onStop can
                // detach exactly this instance.
                childRef.addChildEventListener(newChildListener);
                childListener = newChildListener;
			} catch (Exception e) {
				try{
					currentUserId = prefs.getString("currentUserID","");
					com.google.firebase.database.DatabaseReference report;
					if (currentUserId!=null&&!currentUserId.equals("")) {
						report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("replywtu-updateList");
					}else {
						report = rootDbRef.child("SAPP_Exceptions").child("replywtu-updateList");
					}
					report.setValue(e.toString());
				}catch (Exception e1){

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMessageList();
	}


	/**
	 * Stops and sends the recording without reading the preference. It clears the flag, stops the
	 * recorder and schedules the same delayed upload that the stop branch of toggleAudioRecording
	 * uses.
	 */
	public void stopAndSendAudio(){
		stopAudioLayout.setVisibility(View.INVISIBLE);
		cancelAudioBtn.setVisibility(View.INVISIBLE);
		resetChronometer();
		isRecording=false;
		Activity_OneViewHome.setBooleanPref(getApplicationContext(),"audRecON",false);
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
			stopAudioLayout.setVisibility(View.INVISIBLE);
			cancelAudioBtn.setVisibility(View.INVISIBLE);
			resetChronometer();
			audioBtn.setBackgroundResource(R.drawable.zaudio);
		} catch (Exception e) {
			stopAudioLayout.setVisibility(View.INVISIBLE);
			cancelAudioBtn.setVisibility(View.INVISIBLE);
			resetChronometer();
			audioProgress.setVisibility(View.INVISIBLE);
		}
		messageInput.setEnabled(true);
		cameraBtn.setEnabled(true);
		videoBtn.setEnabled(true);

		// The upload is scheduled even when stopping threw, for example because the recorder was
		// already null.
		audioProgress.setVisibility(View.VISIBLE);
		showToast("Sending audio", 1000);
		new CountDownTimer(3 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				currentUserId = prefs.getString("currentUserID", "");
				if (currentUserId != null && !currentUserId.equals("")) {
					try {
						AsyncTask.execute(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
								String audiopathString = audioFilePath;
								Uri audiopath = Uri.fromFile(new File(audiopathString));
								Calendar calendar = Calendar.getInstance();
								SimpleDateFormat currentDate = new SimpleDateFormat("MMMddyyyy");
								String saveCurrentDateString = currentDate.format(calendar.getTime());
								SimpleDateFormat currentTime = new SimpleDateFormat("hhmma");
								String saveCurrentTimeString = currentTime.format(calendar.getTime());
								String fileId = senderId+"_"+saveCurrentDateString+"_"+saveCurrentTimeString+"_"+System.currentTimeMillis();
								final StorageReference reference = audioStorageRef.child(fileId + ".mp3");
								StorageTask storageR = reference.putFile(audiopath);
								storageR.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
										double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
										System.out.println("Upload is " + progress + "% done");
									}
								});
								storageR.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onComplete(Task<UploadTask.TaskSnapshot> task) {
										if (task.isSuccessful()) {
											reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
												@Override
												public void onSuccess(Uri uri) {
													String imageUrl = uri.toString();
													sendAudioMessage(senderId, visitUserId, imageUrl);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															audioProgress.setVisibility(View.INVISIBLE);
															showToast("Audio Sent", 1000);
														}
													});

												}
											});
										} else {
											String error = task.getException().toString();
										}
									}
								});
							}
						});
					} catch (Exception e) {
						try {
							currentUserId = prefs.getString("currentUserID", "");
							com.google.firebase.database.DatabaseReference report;
							if (currentUserId != null && !currentUserId.equals("")) {
								report = rootDbRef.child("SAPP_Exceptions").child(currentUserId).child("restclass-removeAlarmManager");
							} else {
								report = rootDbRef.child("SAPP_Exceptions").child("restclass-removeAlarmManager");
							}
							report.setValue(e.toString());
						}catch (Exception e1){

						}
					}
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stamps the open time and clears the list. It then detaches the listeners so no callbacks
		// reach a hidden screen.
		updateMsgOpenTime();
		messages.clear();
        if(userDbRef!=null&&valueListener!=null) {
            userDbRef.removeEventListener(valueListener);
        }
        try {
            if(childListener!=null) {
                // The path is rebuilt from the same ids as in refreshMessageList, so
                // removeEventListener finds the registered listener. Any failure building the path
                // is ignored.
                rootDbRef.child("EAPPWriteToUs").child(senderId).child(visitUserId).removeEventListener(childListener);
            }
        }catch (Exception e){}
	}

	/**
	 * Releases the recorder, which also ends a recording still running when the screen goes, so
	 * the microphone is not left on, and clears "audRecON", so a recreated screen does not take
	 * the dropped recording for a running one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRecording)
			Activity_OneViewHome.setBooleanPref(getApplicationContext(), "audRecON", false);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public void startChronometer() {
		if (!chronometerRunning) {
			// With recordElapsedBase at 0, the base becomes now and the display starts from 00:00.
			chronometer.setBase(SystemClock.elapsedRealtime() - recordElapsedBase);
			chronometer.start();
			chronometerRunning = true;
		}
	}

	/**
	 * Binds every view and storage reference that the rest of the class uses. onCreate calls it
	 * right after setContentView, before any handler is attached.
	 */
	public void initViews(){
		sendBtn = (Button) findViewById(R.id.sendBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		swipeRefresh = findViewById(R.id.pullToRefresh);
        noChatLayout = findViewById(R.id.noChatLay);
		swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#121212"));
		swipeRefresh.setColorSchemeColors(Color.parseColor("#f1f1f1"),Color.parseColor("#e70127"),Color.parseColor("#fcb70b"));
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);
		currentUserId = prefs.getString("currentUserID","");
		loadingLayout = (CardView) findViewById(R.id.loadingLayoutmsg);
		chatLayout = (LinearLayout) findViewById(R.id.chat_linear_layout);
		stopAudioLayout = (LinearLayout) findViewById(R.id.stopAudioLayout);
		cancelAudioBtn = (Button) findViewById(R.id.cancelAudioBtn);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		audioProgress = (ProgressBar) findViewById(R.id.progressBarAudio);
		photoProgress = (ProgressBar) findViewById(R.id.progressBarPhoto);
		videoProgress = (ProgressBar) findViewById(R.id.progressBarVideo);
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		dimBackground = (LinearLayout) findViewById(R.id.dimBackground);
		TextView uploadingTxt = (TextView) findViewById(R.id.uploadTxt);
		waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
		waveLoadingView.setVisibility(View.INVISIBLE);
		messageInput = (EditText) findViewById(R.id.input_message);
		// Each media type gets its own top-level storage folder, and the upload methods add file
		// names under it.
		imageStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Images");
		videoStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Video");
		audioStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US Audio");
		fileStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("EAPP WRITE TO US File");
        prefs = getSharedPreferences("My_numbers", MODE_PRIVATE);

		// Sets up a recorder with the fixed recording.mp3 path but does not prepare it.
		// toggleAudioRecording replaces both the recorder and the path before a recording starts,
		// and any runtime failure here is ignored.
		try {
			audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "recording.mp3";
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(audioFilePath);
		}catch (RuntimeException stoppedException) {

		}

		audioBtn = (Button) findViewById(R.id.audioappBtn);
		cameraBtn = (Button) findViewById(R.id.cameraBtn);
		videoBtn = (Button) findViewById(R.id.videoBtn);

		// The adapter is given the same list instance that the listener fills in place, so
		// notifyDataSetChanged reflects each addition.
		messageAdapter = new MessageAdapter(messages);
		messagesList = (RecyclerView) findViewById(R.id.private_messages_list_of_users);
		layoutManager = new LinearLayoutManager(this);
		messagesList.setLayoutManager(layoutManager);
		messagesList.setAdapter(messageAdapter);
		// Only afterTextChanged acts: media buttons are shown for empty input and hidden while
		// there is text.
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Show the media buttons only while the input is empty
				if(arg0.length() == 0){
					audioBtn.setVisibility(View.VISIBLE);
					cameraBtn.setVisibility(View.VISIBLE);
					videoBtn.setVisibility(View.VISIBLE);
				}else {
					audioBtn.setVisibility(View.INVISIBLE);
					cameraBtn.setVisibility(View.INVISIBLE);
					videoBtn.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	public void vcapture(View v) {
		// On API 23 and later the camera, microphone and both storage permissions must all be
		// held. After a request, the flow continues from case 403.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!hasCameraAudioPermissions()) {
				requestCameraAudioPermissions();
				return;
			}
		}
		openVideoRecorder();
	}
}
