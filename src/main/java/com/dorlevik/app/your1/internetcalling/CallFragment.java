/*
 * Drives the in-call control screen for both video and audio-only calls, keeping it in step with a
 * Firebase Realtime Database node at InternetCalling/<currentUserId>. The host activity must
 * implement CallControls. onAttach casts it, and it receives camera, scaling, capture-format and
 * disconnect requests. onCreateView wires the buttons and loads saved contact details from
 * SharedPreferences, then onStart applies the launch arguments and attaches listenForCallState.
 * That listener reacts to the node: a Calling child plays the ringtone, a Connected child stops it
 * and starts the call timer, and an empty node tears the call down. The same teardown (stop
 * ringtone, signalDisconnect, reset timer, disconnect) runs from the disconnect button, the
 * empty-node case, onStop and onDestroyView.
 */
package com.dorlevik.app.your1.internetcalling;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlevik.app.your1.ContactStorage;
import com.dorlevik.app.your1.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.webrtc.ContextUtils;
import org.webrtc.RendererCommon.ScalingType;

/**
 * Fragment for call control.
 */
public class CallFragment extends Fragment {
    private TextView contactNameView;
    private boolean timerRunning;

    /**
     * Entries are strings of the form "<key>,<number>". Each audio-only state change reloads the
     * list from ContactStorage, so it only reflects the latest snapshot.
     */
    ArrayList<String> emergencyContacts = new ArrayList<>();

    /**
     * Static, so every instance of this fragment shares the last handle opened; each
     * loadPreferences call reassigns it.
     */
    static SharedPreferences sharedPreferences;
    DatabaseReference databaseRef;
    //preference values
    String currentUserId;
    /**
     * The six saved numbers pair with names and photos one index up: autoSaveNumber with
     * contactName1/photoUri1, autoSaveNumber1 with contactName2/photoUri2, and so on up to
     * autoSaveNumber5 with contactName6/photoUri6.
     */
    String autoSaveNumber;
    String autoSaveNumber1;
    String autoSaveNumber2;
    String autoSaveNumber3;
    String autoSaveNumber4;
    String autoSaveNumber5;
    String contactName1;
    String contactName2;
    String contactName3;
    String contactName4;
    String contactName5;
    String contactName6;
    String photoUri1;
    String photoUri2;
    String photoUri3;
    String photoUri4;
    String photoUri5;
    String photoUri6;

    CircleImageView userImage;
    TextView userNameView;
    TextView emergencyCallText;
    Chronometer callTimer;
    /**
     * Defaults to true and changes only in onStart, from the launch arguments, which run before
     * listenForCallState first reads it.
     */
    private boolean isVideoCall = true;


    private Button switchCameraButton;
    private ImageButton scalingModeButton;
    private Button toggleMicButton;
    private SeekBar captureFormatSlider;
    private TextView captureFormatText;
    private CallControls callControls;
    private ScalingType scalingType;
    private MediaPlayer ringPlayer;
    /**
     * Milliseconds that startTimer subtracts from the chronometer base; resetTimer sets it back to
     * 0.
     */
    private long elapsedOffset;
    /**
     * Kept so onStop can detach the exact listener registered in listenForCallState.
     */
    private ValueEventListener callStateListener;


    /**
     * Must run before listenForCallState or signalDisconnect, since both build database paths from
     * currentUserId and databaseRef. Every key falls back to an empty string, so a missing entry
     * never leaves a field null.
     */
    public void loadPreferences(){

        sharedPreferences = getContext().getSharedPreferences("My_numbers", Context.MODE_PRIVATE);
        currentUserId = sharedPreferences.getString("currentUserID", "");
        autoSaveNumber = sharedPreferences.getString("autoSave", "");
        autoSaveNumber1 = sharedPreferences.getString("autoSave1", "");
        autoSaveNumber2 = sharedPreferences.getString("autoSave2", "");
        autoSaveNumber3 = sharedPreferences.getString("autoSave3", "");
        autoSaveNumber4 = sharedPreferences.getString("autoSave4", "");
        autoSaveNumber5 = sharedPreferences.getString("autoSave5", "");
        contactName1 = sharedPreferences.getString("autoName1","");
        contactName2 = sharedPreferences.getString("autoName2","");
        contactName3 = sharedPreferences.getString("autoName3","");
        contactName4 = sharedPreferences.getString("autoName4","");
        contactName5 = sharedPreferences.getString("autoName5","");
        contactName6 = sharedPreferences.getString("autoName6","");
        photoUri1 = sharedPreferences.getString("autoImage1","");
        photoUri2 = sharedPreferences.getString("autoImage2","");
        photoUri3 = sharedPreferences.getString("autoImage3","");
        photoUri4 = sharedPreferences.getString("autoImage4","");
        photoUri5 = sharedPreferences.getString("autoImage5","");
        photoUri6 = sharedPreferences.getString("autoImage6","");
        FirebaseDatabase.getInstance().getReference().child("EAPPUserDatabase");
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }
    /**
     * Forces the music stream to maximum volume with speakerphone off, then plays the bundled
     * ringing sound in a loop. Any exception, including a null player from MediaPlayer.create, is
     * swallowed, so the call screen carries on without sound.
     */
    public void startRingtone(){//for emergency calls
        try{
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            audioManager.setSpeakerphoneOn(false);
            // Each Calling snapshot calls this again, so the old player is first detached from the
            // field, then stopped and released; that way two loops never overlap.
            if(ringPlayer != null){
                MediaPlayer oldPlayer = ringPlayer;
                ringPlayer = null;
                try{
                    oldPlayer.stop();
                } catch (Exception e) { }
                oldPlayer.release();
            }
            ringPlayer = MediaPlayer.create(getContext(), R.raw.phoneringing);
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (Exception e) { }
    }

    /**
     * Reads this user's node once to find the other party: the Connected value when a call is up,
     * otherwise Calling/call_to for an outgoing ring. Both users' nodes are then removed. If
     * neither child exists the method writes nothing, so a repeat call after the nodes are gone
     * has no effect.
     */
    public void signalDisconnect(){
        databaseRef.child("InternetCalling").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String partnerId;
                if(dataSnapshot.hasChild("Connected")){
                    partnerId = dataSnapshot.child("Connected").getValue().toString();
                } else if(dataSnapshot.hasChild("Calling")){
                    partnerId = dataSnapshot.child("Calling").child("call_to").getValue().toString();
                } else {
                    return;
                }
                // Removing this user's own node also fires listenForCallState, if it is still
                // attached, with an empty snapshot.
                databaseRef.child("InternetCalling").child(partnerId).removeValue();
                databaseRef.child("InternetCalling").child(currentUserId).removeValue();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Moves the base to now so the display reads zero, and clears elapsedOffset so the next
     * startTimer counts from zero.
     */
    public void resetTimer(){
        callTimer.setBase(SystemClock.elapsedRealtime());
        elapsedOffset = 0;
    }

    /**
     * Shows the placeholder drawable for a null or empty URI, and also when setImageURI throws on
     * a URI it cannot open. A null view is ignored.
     */
    public void loadImage(String photoUri, CircleImageView userImage){
        if(userImage == null){
            return;
        }
        // set user image
        if(photoUri == null || photoUri.equals("")){
            userImage.setImageResource(R.drawable.fakeuser_white);
        } else {
            try{
                userImage.setImageURI(Uri.parse(photoUri));
            }
            catch (Exception e){
                userImage.setImageResource(R.drawable.fakeuser_white);
            }
        }
    }


    /**
     * Attaches a persistent listener to this user's call node. Each change is handled by which
     * child is present, with Connected checked before Calling.
     */
    public void listenForCallState(){
        callStateListener = databaseRef.child("InternetCalling").child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String connectedWith;
                String callTo;
                // Connected means the call is up. For audio-only calls the timer is shown and the
                // partner's name and photo are looked up. For video calls the timer stays hidden
                // but still runs.
                if(dataSnapshot.hasChild("Connected")){
                    if(!isVideoCall){
                        callTimer.setVisibility(View.VISIBLE);

                        //Update info
                        connectedWith = dataSnapshot.child("Connected").getValue().toString();
                        //first get the contact's name from numberStorage
                        ContactStorage contactStorage = new ContactStorage(ContextUtils.getApplicationContext());
                        emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        //person not in contacts unless found below
                        userNameView.setText("Unknown");
                        // The unknown defaults are set first so a previous contact's details never
                        // linger when no entry matches.
                        userImage.setImageResource(R.drawable.fakeuser_white);
                        //Loop through myEmergencyContacts list
                        for(int i = 0; i<emergencyContacts.size(); i++) {
                            String stringInStorage = emergencyContacts.get(i);
                            // Each entry must contain a comma, or indexOf returns -1 and substring
                            // throws. Example: "uidA,0501" gives key "uidA" and connectedNumber
                            // "0501".
                            String key = stringInStorage.substring(0, stringInStorage.indexOf(","));
                            String connectedNumber = stringInStorage.substring(stringInStorage.indexOf(",") + 1, stringInStorage.length());

                            //check to see if connectedWith is in my emergency contact list
                            //then simply get connectedNumber to match up with preferences photoURI and name attributes
                            //tedious process but check all possible phone numbers
                            if(key.equals(connectedWith)) {
                                // Within one entry the first of the six saved numbers to match
                                // decides the name and photo. A later entry with the same key and
                                // a matching number overwrites them.
                                if(connectedNumber.equals(autoSaveNumber)){
                                    userNameView.setText(contactName1);
                                    loadImage(photoUri1, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber1)){
                                    userNameView.setText(contactName2);
                                    loadImage(photoUri2, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber2)){
                                    userNameView.setText(contactName3);
                                    loadImage(photoUri3, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber3)){
                                    userNameView.setText(contactName4);
                                    loadImage(photoUri4, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber4)){
                                    userNameView.setText(contactName5);
                                    loadImage(photoUri5, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber5)){
                                    userNameView.setText(contactName6);
                                    loadImage(photoUri6, userImage);
                                }
                            }
                        }
                    }else {
                        callTimer.setVisibility(View.INVISIBLE);
                    }
                    // timerRunning guards startTimer, so repeated Connected snapshots do not
                    // restart the count.
                    startTimer();
                    stopRingtone();
                    return;

                } else if(dataSnapshot.hasChild("Calling")){
                    // Calling means an outgoing call is ringing. The partner comes from
                    // Calling/call_to, and the timer stays hidden until Connected arrives.
                    startRingtone();//This is the sending side. So always call the start ring tone
                    if(!isVideoCall){//for video calls we generally don't load caller's info
                        callTimer.setVisibility(View.INVISIBLE);
                        //Update info
                        //use name and photoURI of the contact to update info on this interface
                        callTo = dataSnapshot.child("Calling").child("call_to").getValue().toString();
                        ContactStorage contactStorage = new ContactStorage(ContextUtils.getApplicationContext());
                        emergencyContacts = contactStorage.getStringList("myEmergencyContacts");
                        //person not in contacts unless found below
                        userNameView.setText("Unknown");
                        userImage.setImageResource(R.drawable.fakeuser_white);
                        //Loop through myEmergencyContacts list
                        for(int i = 0; i<emergencyContacts.size(); i++){
                            String stringInStorage = emergencyContacts.get(i);
                            // Same "<key>,<number>" parsing and comma requirement as in the
                            // Connected branch.
                            String key = stringInStorage.substring(0, stringInStorage.indexOf(","));
                            String connectedNumber = stringInStorage.substring(stringInStorage.indexOf(",") + 1, stringInStorage.length());
                            //check to see if callTo is in my emergency contact list
                            //then simply get connectedNumber to match up with preferences photoURI and name attributes
                            //tedious process but check all possible phone numbers
                            if(key.equals(callTo)) {
                                if(connectedNumber.equals(autoSaveNumber)){
                                    userNameView.setText(contactName1);
                                    loadImage(photoUri1, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber1)){
                                    userNameView.setText(contactName2);
                                    loadImage(photoUri2, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber2)){
                                    userNameView.setText(contactName3);
                                    loadImage(photoUri3, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber3)){
                                    userNameView.setText(contactName4);
                                    loadImage(photoUri4, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber4)){
                                    userNameView.setText(contactName5);
                                    loadImage(photoUri5, userImage);
                                }else if(connectedNumber.equals(autoSaveNumber5)){
                                    userNameView.setText(contactName6);
                                    loadImage(photoUri6, userImage);
                                }
                            }
                        }
                    } else {
                        callTimer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Neither child is present: the node was removed or does not exist yet, which
                    // includes the first snapshot if onStart attaches before any call data is
                    // written. The signalDisconnect here then finds no children and returns
                    // without writing.
                    stopRingtone();
                    signalDisconnect();
                    resetTimer();
                    callControls.disconnect();
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void startTimer(){
        if(!timerRunning){
            // The base is backdated by elapsedOffset so the display continues from that offset
            // instead of zero.
            callTimer.setBase(SystemClock.elapsedRealtime() - elapsedOffset);
            callTimer.start();
            timerRunning = true;
        }
    }
    /**
     * Called from every teardown path even when nothing is ringing. A null ringPlayer makes stop()
     * throw, and the catch turns that into a no-op.
     */
    public void stopRingtone(){
        try{
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;

        }catch (Exception e){
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements CallControls. Every button
        // and every teardown path calls through this reference.
        callControls = (CallControls) activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controlView = inflater.inflate(R.layout.fragment_call, container, false);

        // Find control views.
        contactNameView = (TextView) controlView.findViewById(R.id.contact_name_call);
        Button disconnectButton =
                (Button) controlView.findViewById(R.id.button_call_disconnect);
        switchCameraButton =
                (Button) controlView.findViewById(R.id.button_call_switch_camera);
        scalingModeButton =
                (ImageButton) controlView.findViewById(R.id.button_call_scaling_mode);
        toggleMicButton =
                (Button) controlView.findViewById(R.id.button_call_toggle_mic);
        captureFormatText =
                (TextView) controlView.findViewById(R.id.capture_format_text_call);
        captureFormatSlider =
                (SeekBar) controlView.findViewById(R.id.capture_format_slider_call);

        // Add buttons click events.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same four-step teardown as the listener's empty-node case, onStop and
                // onDestroyView.
                stopRingtone();
                signalDisconnect();
                resetTimer();
                callControls.disconnect();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                callControls.switchCamera();
            }
        });

        scalingModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Flips between SCALE_ASPECT_FILL and SCALE_ASPECT_FIT, swaps the button icon to
                // match and passes the new mode to the activity.
                if(scalingType==ScalingType.SCALE_ASPECT_FILL){
                    scalingModeButton.setBackgroundResource(R.drawable.ic_action_full_screen);
                    scalingType = ScalingType.SCALE_ASPECT_FIT;
                } else {
                    scalingModeButton.setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
                    scalingType = ScalingType.SCALE_ASPECT_FILL;
                }
                callControls.setScalingType(scalingType);
            }
        });
        // The starting mode, so the first click switches to SCALE_ASPECT_FIT.
        scalingType = ScalingType.SCALE_ASPECT_FILL;

        toggleMicButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Only reads the activity's mic state. The button is drawn at 0.3 alpha when the
                // mic is reported disabled and at full opacity when enabled.
                boolean enabled = callControls.isMicEnabled();
                toggleMicButton.setAlpha(enabled ? 1.0f : 0.3f);
            }
        });

        //just initialise these attributes
        loadPreferences();
        userImage = (CircleImageView) controlView.findViewById(R.id.imgview_user);
        userNameView = (TextView) controlView.findViewById(R.id.txtview_name);
        emergencyCallText = (TextView) controlView.findViewById(R.id.emergencycalltxt);
        callTimer = (Chronometer)  controlView.findViewById(R.id.chronometer);
        // A plain "%s" shows just the elapsed time. Setting the base to now makes it read zero
        // before any call connects.
        callTimer.setFormat("%s");
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
            }
        });
        return controlView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Repeats the teardown that onStop performs.
        stopRingtone();
        signalDisconnect();
        resetTimer();
        callControls.disconnect();

    }
    @Override
    public void onStart() {
        super.onStart();

        boolean captureSliderEnabled = false;
        Bundle args = getArguments();
        if (args != null) {
            // The room id argument is what gets shown as the contact name.
            String contactName = args.getString("org.appspot.apprtc.ROOMID");
            contactNameView.setText(contactName);
            isVideoCall = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // The quality slider needs both a video call and the slider flag, so audio-only calls
            // never get it.
            captureSliderEnabled = isVideoCall
                    && args.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);

        }



        // Audio-only calls hide the camera and mic buttons and show the caller's photo, name and
        // emergency text. Video calls do the reverse.
        if(!isVideoCall){
            //populate views
            switchCameraButton.setVisibility(View.INVISIBLE);//video stuff you don't need anymore
            toggleMicButton.setVisibility(View.INVISIBLE);//video stuff you don't need anymore

            userImage.setVisibility(View.VISIBLE);// user image is the face of the caller
            emergencyCallText.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);


        }else{
            switchCameraButton.setVisibility(View.VISIBLE);
            toggleMicButton.setVisibility(View.VISIBLE);

            userImage.setVisibility(View.INVISIBLE);
            emergencyCallText.setVisibility(View.INVISIBLE);
            userNameView.setVisibility(View.INVISIBLE);
        }

        // The first snapshot reads isVideoCall and these views, so they must be configured first.
        // The listener is attached on every start and detached in onStop.
        listenForCallState();//after setting states and buttons its best to initiate this listener
        if (captureSliderEnabled) {
            // CaptureQualityListener reports the chosen format to the activity through the same
            // CallControls reference.
            captureFormatSlider.setOnSeekBarChangeListener(
                    new CaptureQualityListener(captureFormatText, callControls));
        } else {
            // Hide capture format slider.
            captureFormatText.setVisibility(View.GONE);
            captureFormatSlider.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The listener is detached before signalDisconnect below removes this node. Otherwise the
        // removal would fire its empty-node branch and run the teardown a second time.
        if(callStateListener != null){
            databaseRef.child("InternetCalling").child(currentUserId).removeEventListener(callStateListener);
            callStateListener = null;
        }

        stopRingtone();
        signalDisconnect();
        resetTimer();
        callControls.disconnect();

    }

    /**
     * Call control interface for container activity.
     */
    public interface CallControls {
        void switchCamera();

        boolean isMicEnabled();

        void setScalingType(ScalingType scalingType);

        /**
         * Receives 0, 0, 0 when the quality slider is released at position zero.
         */
        void changeCaptureFormat(int width, int height, int framerate);

        void disconnect();

    }
}
