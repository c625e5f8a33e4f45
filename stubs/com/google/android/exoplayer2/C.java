// Stand-in for ExoPlayer 2.7-2.9's constants holder (renderer library; the served 2.14/2.19 lack the API the app calls).
package com.google.android.exoplayer2;

public final class C {
    public static final int LENGTH_UNSET = -1;
}
