/*
 * Wraps LocationManager and asks it again on every getter call, without caching or subscribing to
 * updates.
 */
package com.calnorix.templateproject.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network; -1 when there is none.
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location location() {
        try {
            // GPS is preferred; the network fix is used only when GPS has none.
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public boolean canGetLocation() {
        // Tells only whether a provider is switched on; a fix may still be missing, so the getters
        // can still return -1.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        Location location = location();
        return location == null ? -1 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = location();
        return location == null ? -1 : location.getLongitude();
    }
}
