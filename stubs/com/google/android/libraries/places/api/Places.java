// Stand-in for the Places SDK entry point (the served 6.x lacks Place.Field.NAME/ADDRESS/LAT_LNG and
// setCountry): the client answers from android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
