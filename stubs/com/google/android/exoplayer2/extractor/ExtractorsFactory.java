// Stand-in for ExoPlayer 2.7-2.9's ExtractorsFactory (renderer library): container parsers for a media source.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
