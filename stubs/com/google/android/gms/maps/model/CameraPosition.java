/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
