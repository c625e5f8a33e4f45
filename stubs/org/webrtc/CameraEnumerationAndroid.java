// Stand-in for WebRTC's CameraEnumerationAndroid (camera device): a capture format's size and frame-rate range
// (frame rates in thousandths of a frame per second, as the app's arithmetic expects).
package org.webrtc;

public final class CameraEnumerationAndroid {

    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }
        }
    }
}
