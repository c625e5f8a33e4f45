// Stand-in for play-services-maps Marker: a marker GoogleMap keeps, with the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final java.util.List<Marker> shownOn;

    public Marker(MarkerOptions options, java.util.List<Marker> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    /** Takes the marker off the map. */
    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
