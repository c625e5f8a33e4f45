// Stand-in for ExoPlayer 2.7-2.9's ExoPlaybackException (renderer library): parameter type of onPlayerError.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
