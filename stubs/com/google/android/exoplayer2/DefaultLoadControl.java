// Stand-in for ExoPlayer 2.7-2.9's DefaultLoadControl and its Builder (renderer library): the stand-in player
// buffers nothing, so the builder's settings are accepted and not used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {

    public static final class Builder {
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int playbackMs, int rebufferMs) {
            return this;
        }

        public Builder setTargetBufferBytes(int bytes) {
            return this;
        }

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritize) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
