/*
 * Shows a ringing screen for an incoming internet call and keeps it in step with the Firebase
 * Realtime Database node InternetCalling/<currentUserId> until the call is answered, rejected or
 * withdrawn. onCreate loads the stored user id and saved contacts, starts a looping sound and
 * attaches a persistent listener. That listener names the caller from the emergency contact list
 * and closes the screen once the Ringing child disappears. Accepting checks five runtime
 * permissions, links both users as Connected, writes call-type and resolution preferences and
 * launches CallActivity with a room id and call settings read from preferences. Rejecting deletes
 * both users' call nodes.
 */
package com.dorlevik.app.your1.voip;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.internetcalling.CallActivity;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the database reference, the current user id and the preference keys as instance state.
 * Every Firebase helper and settings reader depends on loadSettingsAndViews having filled them in
 * first.
 */
public class VOIP_Call_Ringing_Activity extends AppCompatActivity {
	/**
	 * Created by startRingtone and set to null by stopRingtone or onDestroy. A null value means no
	 * sound is playing or the player has already been released.
	 */
	private MediaPlayer ringtonePlayer;
	/**
	 * Kept so that onDestroy can detach the same listener instance from the user's InternetCalling
	 * node.
	 */
	private ValueEventListener ringingListener;
	DatabaseReference database;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to
	 * requestCallPermissions.
	 */
	private static final int REQUEST_CODE_ASK_MULTI_PERMISSIONS = 149;
	/**
	 * Static, so the last assignment made in loadSettingsAndViews is shared by every instance of
	 * this activity.
	 */
	static SharedPreferences myNumbers;
	CircleImageView userImage;
	TextView nameText, callTypeText;
	Button rejectButton, acceptButton;
	Vibrator vibrator;
	// Shared Preferences to fetch user saved contacts
	String savedNumber, savedNumber1, savedNumber2, savedNumber3, savedNumber4, savedNumber5;
	/**
	 * The pairing is shifted by one: savedNumber goes with savedName1 and savedImage1,
	 * savedNumber1 with savedName2 and savedImage2, and so on up to savedNumber5 with savedName6
	 * and savedImage6. All default to "" when the key is absent.
	 */
	String savedName1, savedName2, savedName3, savedName4, savedName5, savedName6;
	String savedImage1, savedImage2, savedImage3, savedImage4, savedImage5, savedImage6;
	String currentUserId;
	/**
	 * Replaced on every ringing update with the list from ContactStorage. Each entry has the form
	 * "uid,number", split at the first comma.
	 */
	ArrayList<String> emergencyContacts = new ArrayList<String>();

	/**
	 * Default shared preferences set in initPreferences. connectToRoom and the accept handler read
	 * and write call settings here.
	 */
	private SharedPreferences preferences;
	/**
	 * Resource-derived key names; the value stored under each key is what the settings readers
	 * parse.
	 */
	private String resolutionKey;
	private String fpsKey;
	private String maxVideoBitrateKey;
	private String maxVideoBitrateValueKey;
	private String startAudioBitrateKey;
	private String startAudioBitrateValueKey;
	private String roomServerUrlKey;

	/**
	 * The action run by the single button of showPermissionDialog, chosen by
	 * onRequestPermissionsResult.
	 */
	interface PermissionCallback {
		void onAction();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are added before super.onCreate so the screen turns on and the activity
		// shows over the lock screen for an incoming call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		applyWindowStyle();
		setContentView(R.layout.activity_v_o_i_p__call__ringing_);
		// Must run before the listener below, because it assigns database and currentUserId, which
		// that listener uses.
		loadSettingsAndViews();
		startRingtone();
		// Called only for its check here; the boolean result is not used at this point.
		hasCallPermissions();

		// A persistent listener on the user's call node. It fires once with the current data and
		// again on every change, so it both fills in the caller details and notices when the call
		// ends.
		ringingListener = database.child("InternetCalling").child(currentUserId).addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				if(dataSnapshot.hasChild("Ringing")) {
					// call_from holds the caller's uid, which is compared with the uid half of
					// each emergency contact entry.
					String from_id = dataSnapshot.child("Ringing").child("call_from").getValue().toString();
					final String call_type = dataSnapshot.child("Ringing").child("type").getValue().toString();
					if(call_type.equals("voice")){
						callTypeText.setText("Voice Call");
					}
					else if(call_type.equals("video")){
						callTypeText.setText("Video Call");
					}
					else{
						callTypeText.setText("");
					}

					ContactStorage contactStorage = new ContactStorage(VOIP_Call_Ringing_Activity.this);
					emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
					// Walks the entries in order. A non-matching uid sets "Unknown" and moves on.
					// A matching uid whose number equals a saved number sets that contact's name
					// and image and stops the loop. A matching uid with no saved number continues,
					// leaving the label as it was. Example: entries ["a,1", "b,2"] with a caller
					// uid of "b" and savedNumber1 equal to "2" first show Unknown, then
					// savedName2.
					for(int i = 0; i < emergencyContacts.size(); i++){
						String aString = emergencyContacts.get(i);
						// For "abc,0551234" the uid is "abc" and the number is "0551234". Any
						// further commas stay in the number part.
						String uid = aString.substring(0, aString.indexOf(","));
						String number = aString.substring(aString.indexOf(",") + 1, aString.length());
						if(uid.equals(from_id)){
							// check if any of savedNumbers exists in emergencyContacts
							if(number.equals(savedNumber)){
								nameText.setText(savedName1);
								loadUserImage(savedImage1, userImage);
							}
							else if(number.equals(savedNumber1)){
								nameText.setText(savedName2);
								loadUserImage(savedImage2, userImage);
							}
							else if(number.equals(savedNumber2)){
								nameText.setText(savedName3);
								loadUserImage(savedImage3, userImage);
							}
							else if(number.equals(savedNumber3)){
								nameText.setText(savedName4);
								loadUserImage(savedImage4, userImage);
							}
							else if(number.equals(savedNumber4)){
								nameText.setText(savedName5);
								loadUserImage(savedImage5, userImage);
							}
							else if(number.equals(savedNumber5)){
								nameText.setText(savedName6);
								loadUserImage(savedImage6, userImage);
							}
							else {
								continue;
							}
							// caller identified, stop searching
							break;
						}
						else {
							nameText.setText("Unknown");
							userImage.setImageResource(R.drawable.fakeuser_white);
						}
					}

				}
				else{// Upon call rejection or end call from caller
					stopRingtone();
					// When Ringing is already absent, clearRingingCall's own read finds nothing to
					// delete, so Connected entries written on acceptance survive this call.
					clearRingingCall();
					finish();
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		});


		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives haptic feedback before the permission check, so the tap is felt even if
				// the permission prompt follows.
				vibrateBriefly();
				if (hasCallPermissions()) {
					// Reads the node once more at tap time instead of trusting the earlier
					// snapshot, because the caller may have withdrawn in the meantime.
					database.child("InternetCalling").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onCancelled(DatabaseError databaseError) {
						}

						@Override
						public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
							// check if calling still exists
							if(dataSnapshot.hasChild("Ringing")) {
								final String room_id = dataSnapshot.child("Ringing").child("room_id").getValue().toString();
								final String call_type = dataSnapshot.child("Ringing").child("type").getValue().toString();
								// Issued before the call type is checked, so a type other than
								// voice or video still writes the Connected links and then returns
								// without starting a call.
								markCallConnected();
								if(call_type.equals("voice")){
									// The call type is stored as a boolean under
									// "videocall_preference" before connectToRoom reads its
									// settings from preferences.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("videocall_preference", false);
									editor.commit();
								}
								else if(call_type.equals("video")){
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("videocall_preference", true);
									editor.commit();
								}
								else{
									return;
								}
								// Forces a fixed resolution. connectToRoom splits "256 x 144" on
								// spaces and x's into ["256", "144"], which gives a width of 256
								// and a height of 144.
								SharedPreferences.Editor editor2 = preferences.edit();
								editor2.putString(resolutionKey, "256 x 144");
								editor2.commit();
								// Room id from the database, commandLineRun true, loopback false,
								// settings taken from preferences rather than the intent, and a
								// run time of 0.
								connectToRoom(room_id, true, false, false, 0);
							}
							else{// Upon call rejection or end call from caller
								clearRingingCall();
								stopRingtone();
								finish();
							}
						}
					});

				} else {
					// The answer arrives in onRequestPermissionsResult, which connects directly if
					// all permissions are granted.
					requestCallPermissions();
				}
			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrateBriefly();
				clearRingingCall();
				stopRingtone();
				finish();
			}
		});
	}


	/**
	 * True only when all five permissions are granted. It must list the same permissions as
	 * requestCallPermissions, because the result handler reads grantResults by position.
	 */
	public boolean hasCallPermissions(){
		int result0 = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.
				CAMERA);
		int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.
				WRITE_EXTERNAL_STORAGE);
		int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.
				READ_EXTERNAL_STORAGE);
		return result0 == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
				&& result2 == PackageManager.PERMISSION_GRANTED
				&& result3 == PackageManager.PERMISSION_GRANTED
				&& result4 == PackageManager.PERMISSION_GRANTED;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTI_PERMISSIONS:
				// Indices 0 to 4 follow the array order in requestCallPermissions: call phone,
				// record audio, camera, write storage, read storage.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED
						&& grantResults[3] == PackageManager.PERMISSION_GRANTED
						&& grantResults[4] == PackageManager.PERMISSION_GRANTED) {
					// This path connects with whatever video and resolution preferences are
					// already stored; it does not rewrite them as the accept button does.
					database.child("InternetCalling").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onCancelled(DatabaseError databaseError) {
						}

						@Override
						public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
							if (!dataSnapshot.hasChild("Ringing")) {
								return;
							}
							final String room_id = dataSnapshot.child("Ringing").child("room_id").getValue().toString();
							markCallConnected();
							connectToRoom(room_id, true, false, false, 0);
						}
					});

				} else {
					String dialogTitle = "Emergency Call Permissions";
					String dialogText = "Safety App needs your audio permission to make emergency calls\n\n" +
							"To continue, press ALLOW, go to \"Permissions\" and allow Audio permission";
					String actionText = "Allow Permission";
					PermissionCallback callback;
					// Rationale is offered only while the system would still show the prompt.
					// Otherwise the action opens this app's system settings page, where the user
					// must grant the permissions by hand.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
						dialogTitle = "Your Permission Needed";
						dialogText = "Safety App needs permissions to make emergency call";
						callback = new PermissionCallback() {
							@Override
							public void onAction() {
								requestCallPermissions();
							}
						};
					} else {
						callback = new PermissionCallback() {
							@Override
							public void onAction() {
								// Builds the package URI from a literal string, so it must match
								// the application id for the settings page to open.
								startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
										.parse("package:com.dorlevik.app.your1")));
							}
						};
					}
					showPermissionDialog(dialogTitle, dialogText, actionText, callback);
				}
				break;
			default:
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the sound only when the activity is really closing. A plain move to the background
		// keeps it ringing.
		if (isFinishing()) {
			stopRingtone();
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching here stops callbacks such as finish and clearRingingCall from running against
		// a destroyed activity.
		if (ringingListener != null) {
			database.child("InternetCalling").child(currentUserId).removeEventListener(ringingListener);
			ringingListener = null;
		}
		// Releases the player only if stopRingtone has not already released it and set it to null.
		if (ringtonePlayer != null) {
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the dialog from the dialog_singleactionbtn layout and fills in the title, body and
	 * button text. The button dismisses the dialog and then runs the callback.
	 */
	public void showPermissionDialog(String title, String body, String action, final PermissionCallback permissionCallback) {
		//show something for the user
		final Dialog dialog = new Dialog(VOIP_Call_Ringing_Activity.this);
		dialog.setContentView(R.layout.dialog_singleactionbtn);

		// Any failure to get the window only leaves the default dialog background.
		try {
			//Set background of the dialog
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		} catch (Exception e) {
		}
		dialog.setCancelable(true);

		//Popup the dialog
		dialog.show();

		//Set the dialog texts
		TextView titleView = dialog.findViewById(R.id.titleTV);
		TextView bodyView = dialog.findViewById(R.id.bodyTV);
		Button actionBtn = dialog.findViewById(R.id.actionBtn);
		titleView.setText(title);
		bodyView.setText(body);
		actionBtn.setText(action);

		//Dismiss the dialog on the back key
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				// Returning false lets the key event be handled normally, so the back key also
				// dismisses the cancelable dialog in the usual way.
				return false;
			}
		});

		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrateBriefly();
				dialog.dismiss();
				// Runs after dismiss, so a callback that opens another screen or the permission
				// prompt does not leave this dialog on top.
				permissionCallback.onAction();
			}
		});
	}

	/**
	 * Reads the user id and the six saved contacts from "My_numbers", creates the root database
	 * reference and binds the views. It also calls initPreferences, which the accept path needs.
	 */
	public void loadSettingsAndViews() {
		// Get Numbers Shared Preferences
		myNumbers = getSharedPreferences("My_numbers", MODE_PRIVATE);
		initPreferences();

		// Defaults to "" when no user id has been stored. Every database path in this activity is
		// built from this value.
		currentUserId = myNumbers.getString("currentUserID", "");

		savedNumber = myNumbers.getString("autoSave", "");
		savedNumber1 = myNumbers.getString("autoSave1", "");
		savedNumber2 = myNumbers.getString("autoSave2", "");
		savedNumber3 = myNumbers.getString("autoSave3", "");
		savedNumber4 = myNumbers.getString("autoSave4", "");
		savedNumber5 = myNumbers.getString("autoSave5", "");

		savedName1 = myNumbers.getString("autoName1", "");
		savedName2 = myNumbers.getString("autoName2", "");
		savedName3 = myNumbers.getString("autoName3", "");
		savedName4 = myNumbers.getString("autoName4", "");
		savedName5 = myNumbers.getString("autoName5", "");
		savedName6 = myNumbers.getString("autoName6", "");

		savedImage1 = myNumbers.getString("autoImage1", "");
		savedImage2 = myNumbers.getString("autoImage2", "");
		savedImage3 = myNumbers.getString("autoImage3", "");
		savedImage4 = myNumbers.getString("autoImage4", "");
		savedImage5 = myNumbers.getString("autoImage5", "");
		savedImage6 = myNumbers.getString("autoImage6", "");

		// Initialize Firebase database
		FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
		// Root reference. Every read and write here goes under its InternetCalling child.
		database = FirebaseDatabase.getInstance().getReference();
		userImage = (CircleImageView) findViewById(R.id.imgview_user);
		nameText = (TextView) findViewById(R.id.txtview_name);
		callTypeText = (TextView) findViewById(R.id.txtview_calltype);
		rejectButton = (Button) findViewById(R.id.btn_reject);
		acceptButton = (Button) findViewById(R.id.btn_accept);
	}

	/**
	 * The order of this array fixes the grantResults indices checked in
	 * onRequestPermissionsResult.
	 */
	public void requestCallPermissions(){
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_MULTI_PERMISSIONS);
	}

	public void initPreferences(){
		// Initialize app settings
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Get setting keys.
		resolutionKey = getString(R.string.pref_resolution_key);
		fpsKey = getString(R.string.pref_fps_key);
		maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
		maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
		startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
		startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
		roomServerUrlKey = getString(R.string.pref_room_server_url_key);
		getString(R.string.pref_room_key);
		getString(R.string.pref_room_list_key);
	}

	/**
	 * Gathers every call setting and, if the server URL passes isValidUrl, starts CallActivity
	 * with the room URL as data and each setting as an extra. With useValuesFromIntent false,
	 * every value comes from preferences or resource defaults.
	 */
	private void connectToRoom(String connectToRoomId, boolean commandLineRun, boolean loopback,
			boolean useValuesFromIntent, int runTimeMs) {
		String roomId = connectToRoomId;

		if (loopback) {
			// Loopback replaces the room id with a random number from 0 to 99999999.
			roomId = Integer.toString((new Random()).nextInt(100000000));
		}

		// Falls back to the resource default URL when no server URL is stored.
		String roomUrl = preferences.getString(roomServerUrlKey, getString(R.string.pref_room_server_url_default));

		// Video call enabled flag.
		boolean videoCallEnabled = getBooleanSetting(R.string.pref_videocall_key,
				"org.appspot.apprtc.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);

		// Use screencapture option.
		boolean useScreencapture = getBooleanSetting(R.string.pref_screencapture_key,
				"org.appspot.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default, useValuesFromIntent);

		// Use Camera2 option.
		boolean useCamera2 = getBooleanSetting(R.string.pref_camera2_key, "org.appspot.apprtc.CAMERA2",
				R.string.pref_camera2_default, useValuesFromIntent);

		// Get default codecs.
		String videoCodec = getStringSetting(R.string.pref_videocodec_key,
				"org.appspot.apprtc.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);
		String audioCodec = getStringSetting(R.string.pref_audiocodec_key,
				"org.appspot.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);

		// Check HW codec flag.
		boolean hwCodec = getBooleanSetting(R.string.pref_hwcodec_key,
				"org.appspot.apprtc.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);

		// Check Capture to texture.
		boolean captureToTexture = getBooleanSetting(R.string.pref_capturetotexture_key,
				"org.appspot.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default,
				useValuesFromIntent);

		// Check FlexFEC.
		boolean flexfecEnabled = getBooleanSetting(R.string.pref_flexfec_key,
				"org.appspot.apprtc.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);

		// Check Disable Audio Processing flag.
		boolean noAudioProcessing = getBooleanSetting(R.string.pref_noaudioprocessing_key,
				"org.appspot.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default,
				useValuesFromIntent);

		// Check AEC dump flag.
		boolean aecDump = getBooleanSetting(R.string.pref_aecdump_key, "org.appspot.apprtc.AECDUMP",
				R.string.pref_aecdump_default, useValuesFromIntent);

		// Check Enable SaveInputAudioToFile flag.
		boolean saveInputAudioToFile = getBooleanSetting(R.string.pref_enable_save_input_audio_to_file_key,
				"org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE",
				R.string.pref_enable_save_input_audio_to_file_default, useValuesFromIntent);

		// Check OpenSL ES enabled flag.
		boolean useOpenSLES = getBooleanSetting(R.string.pref_opensles_key, "org.appspot.apprtc.OPENSLES",
				R.string.pref_opensles_default, useValuesFromIntent);

		// Check Disable built-in AEC flag.
		boolean disableBuiltInAEC = getBooleanSetting(R.string.pref_disable_built_in_aec_key,
				"org.appspot.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default,
				useValuesFromIntent);

		// Check Disable built-in AGC flag.
		boolean disableBuiltInAGC = getBooleanSetting(R.string.pref_disable_built_in_agc_key,
				"org.appspot.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default,
				useValuesFromIntent);

		// Check Disable built-in NS flag.
		boolean disableBuiltInNS = getBooleanSetting(R.string.pref_disable_built_in_ns_key,
				"org.appspot.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default,
				useValuesFromIntent);

		// Check Disable gain control
		boolean disableWebRtcAGCAndHPF = getBooleanSetting(R.string.pref_disable_webrtc_agc_and_hpf_key,
				"org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_key,
				useValuesFromIntent);

		// Get video resolution from settings.
		int videoWidth = 0;
		int videoHeight = 0;
		if (useValuesFromIntent) {
			videoWidth = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0);
			videoHeight = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0);
		}
		// Preferences are consulted only when the intent supplied no size. A string that does not
		// split into exactly two parts leaves both dimensions at 0.
		if (videoWidth == 0 && videoHeight == 0) {
			String resolution = preferences.getString(resolutionKey, getString(R.string.pref_resolution_default));
			// The regex treats any run of spaces and x's as one separator. For example, "1280 x
			// 720" becomes ["1280", "720"].
			String[] dimensions = resolution.split("[ x]+");
			if (dimensions.length == 2) {
				try {
					videoWidth = Integer.parseInt(dimensions[0]);
					videoHeight = Integer.parseInt(dimensions[1]);
				} catch (NumberFormatException e) {
					// A non-numeric part resets both dimensions together, so a half-parsed size
					// such as width 1280 with height 0 is never passed on.
					videoWidth = 0;
					videoHeight = 0;
					Log.e("EmergencyCaller", "Wrong video resolution setting: " + resolution);
				}
			}
		}

		// Get camera fps from settings.
		int cameraFps = 0;
		if (useValuesFromIntent) {
			cameraFps = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0);
		}
		if (cameraFps == 0) {
			String fps = preferences.getString(fpsKey, getString(R.string.pref_fps_default));
			// Only the first part is used. A value such as "30 fps" splits into ["30", "fps"] and
			// gives 30, while a single-token value leaves the fps at 0.
			String[] fpsValues = fps.split("[ x]+");
			if (fpsValues.length == 2) {
				try {
					cameraFps = Integer.parseInt(fpsValues[0]);
				} catch (NumberFormatException e) {
					cameraFps = 0;
					Log.e("EmergencyCaller", "Wrong camera fps setting: " + fps);
				}
			}
		}

		// Check capture quality slider flag.
		boolean captureQualitySlider = getBooleanSetting(R.string.pref_capturequalityslider_key,
				"org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
				R.string.pref_capturequalityslider_default, useValuesFromIntent);

		// Get video and audio start bitrate.
		int videoStartBitrate = 0;
		if (useValuesFromIntent) {
			videoStartBitrate = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0);
		}
		if (videoStartBitrate == 0) {
			String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
			String bitrateType = preferences.getString(maxVideoBitrateKey, bitrateTypeDefault);
			// A value is parsed only when the bitrate type differs from its default type;
			// otherwise the start bitrate stays 0.
			if (!bitrateType.equals(bitrateTypeDefault)) {
				String bitrateValue = preferences.getString(maxVideoBitrateValueKey,
						getString(R.string.pref_maxvideobitratevalue_default));
				// The value is stored as a string in preferences and converted here.
				videoStartBitrate = Integer.parseInt(bitrateValue);
			}
		}

		int audioStartBitrate = 0;
		if (useValuesFromIntent) {
			audioStartBitrate = getIntent().getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0);
		}
		if (audioStartBitrate == 0) {
			String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
			String bitrateType = preferences.getString(startAudioBitrateKey, bitrateTypeDefault);
			// Same rule as for video: the default type leaves the audio start bitrate at 0.
			if (!bitrateType.equals(bitrateTypeDefault)) {
				String bitrateValue = preferences.getString(
						startAudioBitrateValueKey, getString(R.string.pref_startaudiobitratevalue_default));
				audioStartBitrate = Integer.parseInt(bitrateValue);
			}
		}

		// Check statistics display option.
		boolean displayHud = getBooleanSetting(R.string.pref_displayhud_key, "org.appspot.apprtc.DISPLAY_HUD",
				R.string.pref_displayhud_default, useValuesFromIntent);

		boolean tracing = getBooleanSetting(R.string.pref_tracing_key, "org.appspot.apprtc.TRACING",
				R.string.pref_tracing_default, useValuesFromIntent);

		// Check Enable RtcEventLog.
		boolean rtcEventLogEnabled = getBooleanSetting(R.string.pref_enable_rtceventlog_key,
				"org.appspot.apprtc.ENABLE_RTCEVENTLOG", R.string.pref_enable_rtceventlog_default,
				useValuesFromIntent);

		// Get datachannel options
		boolean dataChannelEnabled = getBooleanSetting(R.string.pref_enable_datachannel_key,
				"org.appspot.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default, useValuesFromIntent);
		boolean ordered = getBooleanSetting(
				R.string.pref_ordered_key, "org.appspot.apprtc.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);
		boolean negotiated = getBooleanSetting(
				R.string.pref_negotiated_key, "org.appspot.apprtc.NEGOTIATED", R.string.pref_negotiated_default,
				useValuesFromIntent);
		int maxRetrMs = getIntSetting(R.string.pref_max_retransmit_time_ms_key, "org.appspot.apprtc.MAX_RETRANSMITS_MS",
				R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);
		int maxRetr =
				getIntSetting(R.string.pref_max_retransmits_key, "org.appspot.apprtc.MAX_RETRANSMITS",
						R.string.pref_max_retransmits_default, useValuesFromIntent);
		int id = getIntSetting(
				R.string.pref_data_id_key, "org.appspot.apprtc.ID", R.string.pref_data_id_default, useValuesFromIntent);
		String protocol = getStringSetting(R.string.pref_data_protocol_key,
				"org.appspot.apprtc.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

		Log.d("EmergencyCaller", "Connecting to room " + roomId + " at URL " + roomUrl);
		// An invalid URL shows a dialog, and nothing is started; the ringing screen stays open.
		if (isValidUrl(roomUrl)) {
			Uri uri = Uri.parse(roomUrl);
			Intent intent = new Intent(this, CallActivity.class);
			intent.setData(uri);
			intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
			intent.putExtra("org.appspot.apprtc.LOOPBACK", loopback);
			intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
			intent.putExtra("org.appspot.apprtc.SCREENCAPTURE", useScreencapture);
			intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
			intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
			intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
			intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
			intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
			intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
			intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
			intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
			intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
			intent.putExtra("org.appspot.apprtc.FLEXFEC", flexfecEnabled);
			intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
			intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
			intent.putExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", saveInputAudioToFile);
			intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
			intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
			intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
			intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
			intent.putExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
			intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
			intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
			intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
			intent.putExtra("org.appspot.apprtc.TRACING", tracing);
			intent.putExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", rtcEventLogEnabled);
			intent.putExtra("org.appspot.apprtc.CMDLINE", commandLineRun);
			intent.putExtra("org.appspot.apprtc.RUNTIME", runTimeMs);

			intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);

			// The six data channel options are sent only when the channel is enabled, so
			// CallActivity sees no such extras otherwise.
			if (dataChannelEnabled) {
				intent.putExtra("org.appspot.apprtc.ORDERED", ordered);
				intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
				intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS", maxRetr);
				intent.putExtra("org.appspot.apprtc.PROTOCOL", protocol);
				intent.putExtra("org.appspot.apprtc.NEGOTIATED", negotiated);
				intent.putExtra("org.appspot.apprtc.ID", id);
			}

			// These file-related extras are copied from this activity's own intent only when it
			// exists and carries them. The accept paths pass false, so they are skipped there.
			if (useValuesFromIntent) {
				if (getIntent().hasExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA")) {
					String videoFileAsCamera =
							getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
					intent.putExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
				}

				if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE")) {
					String saveRemoteVideoToFile =
							getIntent().getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
					intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
				}

				if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
					int videoOutWidth =
							getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
					intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
				}

				if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
					int videoOutHeight =
							getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
					intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * Accepts only http and https URLs. Anything else, including an empty string, shows a dialog
	 * that can only be closed with its button and returns false.
	 */
	private boolean isValidUrl(String url) {
		if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
			return true;
		}

		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.invalid_url_title))
				.setMessage(getString(R.string.invalid_url_text, url))
				.setCancelable(false)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.create()
				.show();
		return false;
	}

	/**
	 * The default comes from a string resource parsed as a boolean, so any text other than "true"
	 * (case ignored) yields false.
	 */
	private boolean getBooleanSetting(
			int keyid, String intent_name, int defaultid, boolean useFromIntent) {
		boolean defaultValue = Boolean.parseBoolean(getString(defaultid));
		if (useFromIntent) {
			return getIntent().getBooleanExtra(intent_name, defaultValue);
		} else {
			String attributeName = getString(keyid);
			return preferences.getBoolean(attributeName, defaultValue);
		}
	}

	/**
	 * Int settings are stored as strings in preferences. An unparsable stored value is logged and
	 * replaced by the resource default, which must itself parse or this method throws.
	 */
	private int getIntSetting(int keyid, String intent_name, int defaultid, boolean useFromIntent) {
		int defaultValue = Integer.parseInt(getString(defaultid));
		if (useFromIntent) {
			return getIntent().getIntExtra(intent_name, defaultValue);
		} else {
			String attributeName = getString(keyid);
			String value = preferences.getString(attributeName, getString(defaultid));
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.e("EmergencyCaller", "Wrong setting for: " + attributeName + ":" + value);
				return defaultValue;
			}
		}
	}

	private String getStringSetting(int keyid, String intent_name, int defaultid, boolean useFromIntent) {
		String defaultValue = getString(defaultid);
		if (useFromIntent) {
			// A missing extra gives null and falls back to the resource default.
			String value = getIntent().getStringExtra(intent_name);
			if (value != null) {
				return value;
			} else {
				return defaultValue;
			}
		} else {
			String attributeName = getString(keyid);
			return preferences.getString(attributeName, defaultValue);
		}
	}


	/**
	 * Reads the node once and, while Ringing is present, deletes the whole InternetCalling entries
	 * of both the caller and this user. With Ringing absent it changes nothing.
	 */
	public void clearRingingCall(){
		database.child("InternetCalling").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError databaseError) {
			}

			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				// The caller's uid is known only from Ringing, which is why nothing can be removed
				// once it is gone.
				if(dataSnapshot.hasChild("Ringing")) {
					String fromUID = dataSnapshot.child("Ringing").child("call_from").getValue().toString();
					database.child("InternetCalling").child(fromUID).removeValue();
					database.child("InternetCalling").child(currentUserId).removeValue();
				}
			}
		});
	}

	/**
	 * Any exception, for example from a setter missing at the running API level, is swallowed and
	 * leaves the default styling.
	 */
	public void applyWindowStyle() {
		try {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(Color.parseColor("#ca0b00"));
			window.setNavigationBarColor(Color.parseColor("#400000"));
		} catch (Exception ignored) {
		}
	}

	/**
	 * A non-empty path is shown as a URI. A null or empty path, or a failure while loading it,
	 * shows the placeholder image. A null view is left untouched.
	 */
	public void loadUserImage(String imagePath, CircleImageView userImage) {
		try {
			if (imagePath != null && !imagePath.equals("")) {
				if (userImage != null) {
					userImage.setImageURI(Uri.parse(imagePath));
					return;
				} else {
					return;
				}
			}
			if (userImage != null) {
				userImage.setImageResource(R.drawable.fakeuser_white);
			}
		} catch (Exception ignored) {
			if (userImage != null) {
				userImage.setImageResource(R.drawable.fakeuser_white);
			}
		}
	}

	/**
	 * Forces the normal ringer mode and the media stream to its maximum volume before looping the
	 * raw sound. Any failure is swallowed and leaves the screen silent.
	 */
	public void startRingtone() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			ringtonePlayer = MediaPlayer.create(getBaseContext(), R.raw.threebeeps);
			ringtonePlayer.setLooping(true);
			ringtonePlayer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * After the first call ringtonePlayer is null, so repeated calls from onStop or the listeners
	 * throw inside the try and do nothing.
	 */
	public void stopRingtone() {
		try {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reads the node once and, while Ringing is present, links both users through their Connected
	 * children. It then removes the caller's Calling and this user's Ringing, which makes the
	 * persistent listener close this screen.
	 */
	public void markCallConnected() {
		database.child("InternetCalling").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError databaseError) {
			}

			@Override
			public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
				if(dataSnapshot.hasChild("Ringing")) {
					String from_id = dataSnapshot.child("Ringing").child("call_from").getValue().toString();
					// Each Connected value holds the other party's uid, so either side can find
					// who it is talking to.
					database.child("InternetCalling").child(from_id).child("Connected").setValue(currentUserId);
					database.child("InternetCalling").child(currentUserId).child("Connected").setValue(from_id);
					// Remove calling and ringing properties
					database.child("InternetCalling").child(from_id).child("Calling").removeValue();
					database.child("InternetCalling").child(currentUserId).child("Ringing").removeValue();
				}
			}
		});
	}

	/**
	 * A 10 ms pulse. The system service is fetched again on each call and stored in the vibrator
	 * field.
	 */
	public void vibrateBriefly() {
		try {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// this is the only type of the vibration which requires system version Oreo (API 26)
				if (vibrator != null) {
					vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
				}
			} else {
				//deprecated in API 26
				if (vibrator != null) {
					vibrator.vibrate(10);
				}
			}
		} catch (Exception ignored) {
		}
	}

}
