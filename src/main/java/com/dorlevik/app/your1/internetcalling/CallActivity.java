package com.dorlevik.app.your1.internetcalling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dorlevik.app.your1.R;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.ContextUtils;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-call screen VOIP_Call_Ringing_Activity starts: its data is the room server URL and its extras the
 * org.appspot.apprtc.* call settings. It hosts CallFragment, handing it those extras as arguments (room id, video
 * call, capture-quality slider), and carries out the fragment's controls over the camera capturer, the video
 * renderer and the microphone. It joins the room on the room server when it starts (POST <url>/join/<room>);
 * disconnect leaves the room (POST <url>/leave/<room>/<client id>) and the call and closes the screen.
 */
public class CallActivity extends Activity implements CallFragment.CallControls {
    private static final String TAG = "CallActivity";

    private SurfaceViewRenderer fullscreenRenderer;
    private CameraVideoCapturer videoCapturer;
    /** The capture thread the capturer is initialized with; made and disposed with it. */
    private SurfaceTextureHelper surfaceTextureHelper;
    private AudioManager audioManager;
    private boolean micEnabled = true;
    /** Sends the room server's requests in turn, so the leave follows the join. */
    private final ExecutorService roomServer = Executors.newSingleThreadExecutor();
    /** This side's id in the room, from the join's answer; used on roomServer's thread only. */
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CallFragment reads the contact list through ContextUtils.getApplicationContext().
        ContextUtils.initialize(getApplicationContext());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call);
        fullscreenRenderer = findViewById(R.id.fullscreen_video_view);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Intent intent = getIntent();
        roomServer.execute(this::joinRoom);
        if (intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true)) {
            startCamera(intent);
        }

        if (savedInstanceState == null) {
            CallFragment callFragment = new CallFragment();
            callFragment.setArguments(intent.getExtras());
            getFragmentManager().beginTransaction().add(R.id.call_fragment_container, callFragment).commit();
        }
    }

    /** Joins the intent's room on its room server, which makes the first to join the initiator. */
    private void joinRoom() {
        String roomId = getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        try {
            JSONObject params = new JSONObject(post("/join/" + roomId)).getJSONObject("params");
            clientId = params.getString("client_id");
            Log.d(TAG, "Joined room " + roomId + (params.getBoolean("is_initiator") ? " as initiator" : ""));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Room " + roomId + " at " + getIntent().getData() + " not joined", e);
        }
    }

    private void leaveRoom() {
        if (clientId == null) return;
        try {
            post("/leave/" + getIntent().getStringExtra("org.appspot.apprtc.ROOMID") + "/" + clientId);
        } catch (IOException e) {
            Log.e(TAG, "Room not left", e);
        }
    }

    /** POSTs to the path on the room server and returns the answer. */
    private String post(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getIntent().getDataString() + path).openConnection();
        conn.setRequestMethod("POST");
        try (InputStream in = conn.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            conn.disconnect();
        }
    }

    /** Captures from the front camera if there is one, else the first, in the size and rate the extras give. */
    private void startCamera(Intent intent) {
        Camera1Enumerator enumerator =
                new Camera1Enumerator(intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false));
        String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames.length == 0) return;
        String deviceName = deviceNames[0];
        for (String name : deviceNames) {
            if (enumerator.isFrontFacing(name)) {
                deviceName = name;
                break;
            }
        }
        videoCapturer = enumerator.createCapturer(deviceName, null);
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", null);
        // No peer connection takes the frames here, so the observer lets them go.
        videoCapturer.initialize(surfaceTextureHelper, getApplicationContext(), new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
            }
        });
        videoCapturer.startCapture(intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0),
                intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0),
                intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0));
    }

    @Override
    public void switchCamera() {
        if (videoCapturer != null) videoCapturer.switchCamera(null);
    }

    /** Turns the microphone off if it is on and on if it is off; returns whether it is now on. */
    @Override
    public boolean isMicEnabled() {
        micEnabled = !micEnabled;
        audioManager.setMicrophoneMute(!micEnabled);
        return micEnabled;
    }

    @Override
    public void setScalingType(ScalingType scalingType) {
        fullscreenRenderer.setScalingType(scalingType);
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) videoCapturer.changeCaptureFormat(width, height, framerate);
    }

    /**
     * Leaves the room, stops the camera, gives the microphone back and closes the screen; later calls only repeat
     * the close.
     */
    @Override
    public void disconnect() {
        if (!roomServer.isShutdown()) {
            roomServer.execute(this::leaveRoom);
            roomServer.shutdown();
        }
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturer.dispose();
            videoCapturer = null;
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        fullscreenRenderer.release();
        if (!micEnabled) {
            audioManager.setMicrophoneMute(false);
            micEnabled = true;
        }
        finish();
    }
}
