// Stand-in for WebRTC's VideoFrame (camera device): the type of a captured frame; the capturer stand-in captures
// none.
package org.webrtc;

public class VideoFrame {
}
