/*
 * Stand-in for Google Maps' GoogleMap, without a renderer. The camera is shown as text, each
 * marker is a button that calls the marker click listener, and my location comes from
 * LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout view;
    private final TextView camera;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private final LocationListener locationListener = location -> {
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    };

    GoogleMap(LinearLayout view) {
        this.view = view;
        camera = new TextView(view.getContext());
        view.addView(camera);
        animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        camera.setText("Camera " + position.target.latitude + ", " + position.target.longitude
                + " zoom " + position.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        Button button = new Button(view.getContext());
        button.setText("Marker " + options.position.latitude + ", " + options.position.longitude);
        button.setOnClickListener(v -> {
            if (onMarkerClickListener != null) {
                // The listener's boolean result is ignored here, while in Google Maps a false
                // result lets the map centre on the marker and open its info window.
                onMarkerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(button);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager =
                (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            // Fixes come only from the GPS provider here, not from the map's own location source.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        } else {
            locationManager.removeUpdates(locationListener);
        }
    }
}
