/*
 * Stand-in for Google Play services' location client (not served by any registry): it hands on
 * to Android's LocationManager, so fixes come from the device's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> requests =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /**
     * Connecting always succeeds on the next main-thread turn, and the failure listener passed in
     * is never called, unlike Play services.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    /** Removes the requests this client made. */
    public void disconnect() {
        for (android.location.LocationListener request : requests.values()) {
            locationManager.removeUpdates(request);
        }
        requests.clear();
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener request = requests.remove(listener);
        if (request != null) {
            locationManager.removeUpdates(request);
        }
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        requests.put(listener, forward);
        // Only the interval reaches LocationManager. Priority and fastest interval are dropped,
        // and fixes come from GPS alone on the main looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward,
                Looper.getMainLooper());
    }
}
