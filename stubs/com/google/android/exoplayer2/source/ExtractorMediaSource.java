// Stand-in for ExoPlayer 2.7-2.9's ExtractorMediaSource (renderer library): holds the media Uri; loads nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import java.io.IOException;

public class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        default void onLoadError(IOException error) {}
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /** The media this source plays. */
    public Uri getUri() {
        return uri;
    }
}
