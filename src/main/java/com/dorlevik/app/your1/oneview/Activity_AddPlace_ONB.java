/*
 * Lets the user pick a home place at the end of onboarding. Typed text filters PlaceSearchAdapter,
 * which reports the chosen row to onPlaceSelected. A place with coordinates is saved as it is. Any
 * other row falls back to the newest last-known fix, and when there is none the user stays on this
 * screen with a message. saveHome writes all five preferences in one edit and replaces this screen
 * with the hub.
 */
package com.dorlevik.app.your1.oneview;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.app.your1.R;
import com.dorlevik.app.your1.places.PlaceSearchAdapter;
import com.google.android.libraries.places.api.model.Place;

/**
 * Onboarding's last step: the user's home place. A search over PlaceSearchAdapter; the chosen place
 * (or, from the "Set location on map" row, the last known location) goes to My_numbers home_area,
 * home_address, home_lat, home_lng, onboarding is marked done (ONBDone) and the hub opens.
 */
public class Activity_AddPlace_ONB extends AppCompatActivity implements PlaceSearchAdapter.PlaceSelectionListener {

    PlaceSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place_onb);
        adapter = new PlaceSearchAdapter(this);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.placesRV);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        EditText search = findViewById(R.id.searchET);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not filtered, so clearing the field leaves the last results on
                // screen.
                if (s.length() > 0) adapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onPlaceSelected(Place place, String area, String address) {
        // A null place, or a place without coordinates, takes the location fallback below.
        if (place != null && place.getLatLng() != null) {
            saveHome(area, address, place.getLatLng().latitude, place.getLatLng().longitude);
            return;
        }
        Location location = lastKnownLocation();
        if (location == null) {
            Toast.makeText(this, "Your location is not known yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The address becomes the coordinates as text, e.g. latitude 32.1 and longitude 34.8 give
        // "32.1, 34.8".
        String coordinates = location.getLatitude() + ", " + location.getLongitude();
        saveHome("Current location", coordinates, location.getLatitude(), location.getLongitude());
    }

    /** The newest fix any enabled provider has, or null (none yet, or no location permission). */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and comparing fix times keeps the newest fix
            // across all of them.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private void saveHome(String area, String address, double lat, double lng) {
        // The coordinates are stored as strings. The onboarding flag goes in the same edit as the
        // place, so the flag is never saved without a home place.
        getSharedPreferences("My_numbers", MODE_PRIVATE).edit()
                .putString("home_area", area)
                .putString("home_address", address)
                .putString("home_lat", String.valueOf(lat))
                .putString("home_lng", String.valueOf(lng))
                .putString("ONBDone", "true")
                .apply();
        // The hub replaces this screen, so Back does not return to onboarding.
        startActivity(new Intent(this, Activity_OneView_BlackBg.class));
        finish();
    }
}
