// Stand-in for ExoPlayer 2.7-2.9's Timeline (renderer library): parameter type of onTimelineChanged.
package com.google.android.exoplayer2;

public class Timeline {
}
