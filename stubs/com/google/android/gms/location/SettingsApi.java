// Stand-in for play-services-location SettingsApi: the settings check asks LocationManager whether the GPS
// or network provider is enabled; if neither is, the resolution opens the system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        Status status;
        if (LocationServices.anyEnabled(LocationServices.manager(context))) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings);
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
