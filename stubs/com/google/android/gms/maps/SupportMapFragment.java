// Stand-in for play-services-maps SupportMapFragment (the map renderer is not here): a Fragment whose view
// is an empty FrameLayout; getMapAsync hands over a GoogleMap that keeps what it is given.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back on the main looper while the fragment is attached. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (map == null) {
                map = new GoogleMap(context.getApplicationContext());
            }
            callback.onMapReady(map);
        });
    }
}
