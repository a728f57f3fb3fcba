/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
