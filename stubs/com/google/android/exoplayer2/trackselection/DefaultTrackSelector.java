// Stand-in for ExoPlayer 2.7-2.9's DefaultTrackSelector (renderer library). The app builds parameters from it but
// never applies them; ParametersBuilder's e(int)/f(int) are the decompiled names of two int setters, kept as written.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private final Parameters parameters = new Parameters();

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static final class Parameters {
        public ParametersBuilder buildUpon() {
            return new ParametersBuilder();
        }
    }

    public static final class ParametersBuilder {
        public ParametersBuilder e(int value) {
            return this;
        }

        public ParametersBuilder f(int value) {
            return this;
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
