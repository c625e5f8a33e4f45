// Stand-in for ExoPlayer 2.7-2.9's PlaybackParameters (renderer library): parameter type of onPlaybackParametersChanged.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
