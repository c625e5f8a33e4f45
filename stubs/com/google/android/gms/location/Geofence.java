// Stand-in for play-services-location Geofence: a circular region that GeofencingClient watches.
package com.google.android.gms.location;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    Geofence(Builder b) {
        requestId = b.requestId;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        expirationDuration = b.expirationDuration;
        transitionTypes = b.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Nothing is checked here, unlike Play services, whose build throws when the request id,
         * region or transition types are unset.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
