// Stand-in for play-services-location LocationSettingsResult: the status of a SettingsApi check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * An empty object, unlike Play services' per-setting states.
     */
    public LocationSettingsStates getLocationSettingsStates() {
        return new LocationSettingsStates();
    }
}
