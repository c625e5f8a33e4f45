// Stand-in for ExoPlayer 2.7-2.9's DefaultHttpDataSourceFactory (renderer library): fetches nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
