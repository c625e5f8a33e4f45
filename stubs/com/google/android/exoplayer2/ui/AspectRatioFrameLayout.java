// Stand-in for ExoPlayer 2.7-2.9's AspectRatioFrameLayout (renderer library): the resize-mode constant the app sets.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_ZOOM = 4;
}
