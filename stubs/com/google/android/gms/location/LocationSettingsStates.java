// Stand-in for play-services-location LocationSettingsStates: the app reads none of its members.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
