// Stand-in for WebRTC's SurfaceViewRenderer (video renderer): a plain view in the call screen's layout that
// keeps the scaling type the call controls give it; no frames are drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View {

    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    /** Stops rendering; a released renderer is hidden. */
    public void release() {
        setVisibility(View.GONE);
    }
}
