// Stand-in for ExoPlayer 2.7-2.9's LoadControl (renderer library): buffering policy handed to the player factory.
package com.google.android.exoplayer2;

public interface LoadControl {
}
