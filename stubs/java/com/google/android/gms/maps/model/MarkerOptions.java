package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions. */
public class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
