// Stand-in for ExoPlayer 2.7-2.9's DefaultBandwidthMeter (renderer library): the stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
