// Stand-in for play-services-maps Polyline: a polyline GoogleMap keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> shownOn;
    private final PolylineOptions options;

    public Polyline(List<Polyline> shownOn, PolylineOptions options) {
        this.shownOn = shownOn;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new java.util.ArrayList<>(options.points);
    }

    public void remove() {
        shownOn.remove(this);
    }
}
