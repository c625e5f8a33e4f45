// Stand-in for ExoPlayer 2.7-2.9's BandwidthMeter (renderer library): handed to the adaptive track selection.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
