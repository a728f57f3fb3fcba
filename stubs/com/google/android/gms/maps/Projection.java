/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator between the map's view and the earth, around the camera's target.
 */
public final class Projection {

    private final LatLng target;
    private final double worldSize;
    private final int width, height;

    /**
     * No bearing or tilt enters the math, unlike the library's projection. Points go through Web
     * Mercator scaled to worldSize pixels.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.worldSize = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round((x(point.longitude) - x(target.longitude)) * worldSize + width / 2.0),
                (int) Math.round((y(point.latitude) - y(target.latitude)) * worldSize + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(target.longitude) + (point.x - width / 2.0) / worldSize;
        double y = y(target.latitude) + (point.y - height / 2.0) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
