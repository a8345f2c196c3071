/*
 * Stand-in for Google Maps' SupportMapFragment, a platform Fragment here. No map is drawn: its
 * view shows the camera as text and one clickable view per marker (see GoogleMap).
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(view);
        return view;
    }

    /** Calls back on the main thread after the caller returns, as a real map does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Null if no view exists yet; the real fragment waits.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
