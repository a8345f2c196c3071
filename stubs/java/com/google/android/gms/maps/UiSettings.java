package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings. The stand-in map draws no zoom or location buttons. */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
