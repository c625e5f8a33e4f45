// Stand-in for play-services-location LocationServices (fused location, settings and geofencing run in the
// Play services app, which is not here): the APIs below work over android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS and network providers this device has; LocationManager serves them while they are enabled. */
    static List<String> providers(LocationManager lm) {
        List<String> out = new ArrayList<>();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.getAllProviders().contains(p)) {
                out.add(p);
            }
        }
        return out;
    }

    static boolean anyEnabled(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The newest last known fix of the enabled providers, or null. */
    static Location lastLocation(LocationManager lm) {
        Location best = null;
        for (String p : providers(lm)) {
            Location l = lm.isProviderEnabled(p) ? lm.getLastKnownLocation(p) : null;
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
