// Stand-in for ExoPlayer 2.7-2.9's DefaultTrackSelector (renderer library): it holds the parameters the app sets;
// nothing here selects tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        public ParametersBuilder buildUpon() {
            return new ParametersBuilder();
        }
    }

    public static final class ParametersBuilder {
        /**
         * The limit is ignored and build returns blank Parameters, unlike the real builder, which
         * keeps it for track selection.
         */
        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            return this;
        }

        public ParametersBuilder setMaxVideoFrameRate(int maxVideoFrameRate) {
            return this;
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
