// Stand-in for WebRTC's Camera1Enumerator (camera device): device names and facing from android.hardware.Camera's
// camera list; its capturer keeps the device it is on and the format it captures in (no frames are captured).
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

/**
 * Unlike WebRTC, this stub ignores captureToTexture and never calls the camera events handler. Its
 * device names leave out the orientation part that the library puts in them. isFrontFacing() reads
 * only the name's ending and does not query the camera, so any name ending in "front" counts as
 * front-facing.
 */
public class Camera1Enumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    /** A capturer on the named camera, or null when no camera has that name. */
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) return new Capturer(names, i);
        }
        return null;
    }

    private final class Capturer implements CameraVideoCapturer {
        private final String[] names;
        private int device;
        private boolean capturing;
        private int width, height, framerate;
        private Context applicationContext;
        private CapturerObserver capturerObserver;

        Capturer(String[] names, int device) {
            this.names = names;
            this.device = device;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                CapturerObserver capturerObserver) {
            this.applicationContext = applicationContext;
            this.capturerObserver = capturerObserver;
        }

        /** Throws, as the library's capturer does, when initialize() has not come first. */
        @Override
        public void startCapture(int width, int height, int framerate) {
            if (applicationContext == null) {
                throw new RuntimeException("CameraCapturer must be initialized before calling startCapture.");
            }
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturing = true;
            capturerObserver.onCapturerStarted(true);
        }

        @Override
        public void stopCapture() {
            if (capturing) capturerObserver.onCapturerStopped();
            capturing = false;
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public void dispose() {
            capturing = false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            if (names.length < 2) {
                if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
                return;
            }
            device = (device + 1) % names.length;
            if (handler != null) handler.onCameraSwitchDone(isFrontFacing(names[device]));
        }
    }
}
