/* Stand-in for Google Maps' UiSettings. The stand-in map draws no zoom or location buttons. */
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
