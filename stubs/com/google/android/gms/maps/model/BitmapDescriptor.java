/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
