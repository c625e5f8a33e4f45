// Stand-in for ExoPlayer 2.7-2.9's AdaptiveTrackSelection (renderer library): only its Factory is built by the app.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
