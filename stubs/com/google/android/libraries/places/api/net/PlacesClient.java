// Stand-in for Places SDK PlacesClient (Google's place service is not here): predictions and place details
// come from android.location.Geocoder off the main thread; the Tasks complete on the main looper.
// A place id is the address's full text, which fetchPlace geocodes again.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PlacesClient is an interface in the SDK, but here it is a concrete class, so it can be
 * constructed directly.
 */
public class PlacesClient {

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // Predictions come from at most five Geocoder matches, and the country filter runs
        // afterwards, so fewer than five may remain. The SDK gets its predictions from the Places
        // service instead.
        return geocode(request.query, 5).continueWith(found -> {
            List<AutocompletePrediction> out = new ArrayList<>();
            for (Address a : found.getResult()) {
                if (request.country == null || request.country.equalsIgnoreCase(a.getCountryCode())) {
                    out.add(new AutocompletePrediction(fullText(a), name(a), fullText(a), request.query));
                }
            }
            return new FindAutocompletePredictionsResponse(out);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return geocode(request.placeId, 1).continueWith(found -> {
            if (found.getResult().isEmpty()) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.placeId));
            }
            Address a = found.getResult().get(0);
            List<Place.Field> f = request.fields;
            return new FetchPlaceResponse(new Place(
                    f.contains(Place.Field.ID) ? request.placeId : null,
                    f.contains(Place.Field.NAME) ? name(a) : null,
                    f.contains(Place.Field.ADDRESS) ? fullText(a) : null,
                    f.contains(Place.Field.LAT_LNG) ? new LatLng(a.getLatitude(), a.getLongitude()) : null));
        });
    }

    private static String fullText(Address a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            s.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
        }
        return s.length() > 0 ? s.toString() : name(a);
    }

    private static String name(Address a) {
        if (a.getFeatureName() != null) {
            return a.getFeatureName();
        }
        return a.getLocality() != null ? a.getLocality() : a.getLatitude() + "," + a.getLongitude();
    }

    /** Geocoder's matches, off the main thread (its listener form from API 33), handed over on the main looper. */
    private Task<List<Address>> geocode(String name, int max) {
        TaskCompletionSource<List<Address>> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    main.post(() -> source.setResult(addresses));
                }

                @Override
                public void onError(String message) {
                    main.post(() -> source.setException(networkError(message)));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(name, max);
                    main.post(() -> source.setResult(addresses));
                } catch (IOException e) {
                    main.post(() -> source.setException(networkError(e.toString())));
                }
            }, "places-geocoder").start();
        }
        return source.getTask();
    }

    private static ApiException networkError(String message) {
        return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, message));
    }
}
