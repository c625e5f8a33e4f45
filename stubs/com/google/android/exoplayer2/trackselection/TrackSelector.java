// Stand-in for ExoPlayer 2.7-2.9's TrackSelector (renderer library): handed to the player factory.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
