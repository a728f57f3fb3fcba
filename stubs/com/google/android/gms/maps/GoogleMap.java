/*
 * Stand-in for the Google Maps API (a renderer, not served by any registry): plain objects that
 * keep what the app gives them.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private int mapType;
    private int markerCount;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(View view, int mapType) {
        this.view = view;
        this.mapType = mapType;
        // As on a phone, the camera listener hears of the first position once the map is drawn,
        // and of each later move after it is drawn.
        view.post(this::cameraChanged);
    }

    private void cameraChanged() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * Markers and polylines are only listed. Nothing is drawn on the view.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 1920;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            double spanX = Math.max(1e-9, (ne.longitude - sw.longitude) / 360);
            double spanY = Math.max(1e-9, Math.abs(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(ne.latitude) / 2))
                    - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(sw.latitude) / 2))) / (2 * Math.PI));
            double zoom = Math.min(Math.log((update.width - 2 * update.padding) / (256 * spanX)),
                    Math.log((update.height - 2 * update.padding) / (256 * spanY))) / Math.log(2);
            camera = new CameraPosition(update.bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)));
        } else {
            camera = new CameraPosition(update.target, update.zoom);
        }
        view.post(this::cameraChanged);
    }

    /**
     * This jumps at once as moveCamera does, where the real map animates over a duration.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, width(), height());
    }

    /**
     * The marker click, map click and marker drag listeners are kept but never called, since this
     * view handles no touches.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The map has nothing to load: the callback comes on the next main-thread turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }
}
