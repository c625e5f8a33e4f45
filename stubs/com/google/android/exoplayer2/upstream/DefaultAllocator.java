// Stand-in for ExoPlayer 2.7-2.9's DefaultAllocator (renderer library): buffer allocator for the load control.
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
