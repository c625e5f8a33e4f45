// Stand-in for play-services-location GeofencingClient (geofences are watched by the Play services app, which
// is not here): LocationManager's fixes are checked against each fence's centre and radius, and every
// enter/exit is sent through the fence's PendingIntent with extras that GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {

    /** A watched fence: inside is null until the first fix after it was added. */
    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            long d = geofence.expirationDuration;
            expiresAt = d < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + d;
        }
    }

    private static final Map<String, Fence> FENCES = new LinkedHashMap<>();
    private static android.location.LocationListener watcher;
    /** The LocationManager the fences are watched on; another one (a new application) starts afresh. */
    private static LocationManager watched;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A fence with a request id already watched replaces it. Fails while location is off. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager lm = LocationServices.manager(context);
        if (!LocationServices.anyEnabled(lm)) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        if (watched != lm) {
            FENCES.clear();
            watcher = null;
            watched = lm;
        }
        for (Geofence g : request.geofences) {
            FENCES.put(g.requestId, new Fence(g, pendingIntent, request.initialTrigger));
        }
        if (watcher == null) {
            watcher = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    if (!LocationServices.anyEnabled(lm)) {
                        stop(lm);
                    }
                }
            };
            for (String provider : LocationServices.providers(lm)) {
                lm.requestLocationUpdates(provider, 0L, 0f, watcher, Looper.getMainLooper());
            }
        }
        Location last = LocationServices.lastLocation(lm);
        if (last != null) {
            check(last);
        }
        return Tasks.forResult(null);
    }

    private void check(Location location) {
        float[] distance = new float[1];
        for (Fence f : new ArrayList<>(FENCES.values())) {
            Geofence g = f.geofence;
            if (SystemClock.elapsedRealtime() > f.expiresAt) {
                FENCES.remove(g.requestId, f);
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
            boolean in = distance[0] <= g.radius;
            int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean fires = f.inside == null ? (f.initialTrigger & transition) != 0 : f.inside != in;
            f.inside = in;
            if (fires && (g.transitionTypes & transition) != 0) {
                send(f, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, new ArrayList<>(Collections.singletonList(g.requestId))));
            }
        }
    }

    /** Location was switched off: every fence is dropped and its intent told GEOFENCE_NOT_AVAILABLE. */
    private void stop(LocationManager lm) {
        lm.removeUpdates(watcher);
        watcher = null;
        for (Fence f : new ArrayList<>(FENCES.values())) {
            FENCES.remove(f.geofence.requestId);
            send(f, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void send(Fence f, Intent extras) {
        try {
            f.intent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            FENCES.remove(f.geofence.requestId, f);
        }
    }
}
