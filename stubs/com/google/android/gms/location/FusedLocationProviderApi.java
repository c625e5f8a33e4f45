// Stand-in for play-services-location FusedLocationProviderApi: location updates from LocationManager's
// GPS and network providers, with the request's interval and smallest displacement.
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Fixes arrive on the calling thread's looper (the main looper if it has none). */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = LocationServices.manager(client.getContext());
        long[] last = {Long.MIN_VALUE / 2};
        // Two providers feed one listener: fixes closer together than the fastest interval are dropped.
        android.location.LocationListener relay = location -> {
            long now = SystemClock.elapsedRealtime();
            if (now - last[0] >= request.fastestInterval) {
                last[0] = now;
                listener.onLocationChanged(location);
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        for (String provider : LocationServices.providers(lm)) {
            lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, relay, looper);
        }
        relays.put(listener, relay);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            LocationServices.manager(client.getContext()).removeUpdates(relay);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
