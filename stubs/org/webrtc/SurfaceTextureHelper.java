// Stand-in for WebRTC's SurfaceTextureHelper (camera device): the capture thread and texture a capturer is
// initialized with; none is made here, so dispose() has nothing to stop.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    /** A helper on a new thread of that name, sharing the given EGL context (null for none). */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
