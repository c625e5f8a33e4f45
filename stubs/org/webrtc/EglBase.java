// Stand-in for WebRTC's EglBase (video renderer): only the shared-context type that SurfaceTextureHelper.create
// takes; no EGL context is made.
package org.webrtc;

public interface EglBase {

    interface Context {
    }
}
