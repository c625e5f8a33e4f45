// Stand-in for WebRTC's RendererCommon (video renderer): the scaling types the call screen switches between.
package org.webrtc;

public final class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
