// Stand-in for WebRTC's CapturerObserver (camera device): where a capturer reports its start and stop and hands its
// frames; given to the capturer's initialize().
package org.webrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
