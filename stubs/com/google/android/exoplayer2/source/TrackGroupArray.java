// Stand-in for ExoPlayer 2.7-2.9's TrackGroupArray (renderer library): parameter type of onTracksChanged.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
