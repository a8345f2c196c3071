/* Stand-in for Google Maps' Marker: carries the caller's tag. */
package com.google.android.gms.maps.model;

public class Marker {
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
