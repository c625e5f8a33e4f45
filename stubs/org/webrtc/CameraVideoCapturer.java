// Stand-in for WebRTC's CameraVideoCapturer (camera device): the capturer the call screen starts, switches
// between cameras and stops. See Camera1Enumerator for the cameras it switches between. initialize() (VideoCapturer's
// in the library) must come before startCapture().
package org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }
}
