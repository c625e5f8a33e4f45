// Stand-in for ExoPlayer 2.7-2.9's DefaultExtractorsFactory (renderer library): the stand-in parses nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
