// Stand-in for play-services-location GeofencingEvent: reads back the extras GeofencingClient puts in the
// intent it sends for a transition or an error.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_ERROR = "com.google.android.gms.location.GEOFENCE_ERROR";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    static final String EXTRA_IDS = "com.google.android.gms.location.GEOFENCE_IDS";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /** The triggering fences by request id, the only member a Geofence has here. */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> out = new ArrayList<>();
        List<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                out.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return out;
    }
}
