/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    /**
     * These options are dropped and never reach UiSettings, unlike the library.
     */
    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }
}
