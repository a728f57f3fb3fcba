/*
 * Stand-in for Google Play services' location API (not served by any registry).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
