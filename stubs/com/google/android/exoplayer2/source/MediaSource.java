// Stand-in for ExoPlayer 2.7-2.9's MediaSource (renderer library): what the player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
