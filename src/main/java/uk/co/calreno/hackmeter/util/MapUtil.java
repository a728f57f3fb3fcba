/*
 * Static helpers for a route-tracking map: summing a path's length in kilometres, drawing markers
 * and solid or dashed polylines on a GoogleMap, fitting the camera to a set of points, animating a
 * moving marker while tracing its path, geocoding an address, and opening location settings. The
 * two distance methods keep their intermediates in shared static fields, and animateMarker keeps
 * the last traced point in temLat and temLng between calls, so consecutive animations join into
 * one continuous line. The drawing methods only add overlays and none removes earlier ones, so
 * repeated calls accumulate on the map.
 */
package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MapUtil {

    /**
     * Both distance sums come out in kilometres because they multiply by this value.
     */
    public static int R = 6371; // Radius of the earth in km
    /**
     * Scratch values shared by the two distance methods; c is reset at the start of each call and
     * ends holding the total it returned.
     */
    public static double a, c, lat1, lat2, lon1, lon2, dLat, dLon, x, y;
    private static PolylineOptions polylineOptions;
    public NestedFragment context;
    /**
     * Previous animated point, with -1,-1 meaning none yet; it survives across animateMarker
     * calls, so a new animation draws its first segment from wherever the last one stopped.
     */
    public static double temLat = -1, temLng = -1;

    /**
     * Sums great-circle distances between consecutive points; zero or one point gives 0. Example:
     * two points one degree of latitude apart on one meridian give a = sin²(0.5°), so 2·asin(√a) =
     * 0.01745 rad and the distance is 6371 × 0.01745 ≈ 111.2 km.
     */
    public static double distancehaversine(List<LatLng> lngList){
        c = 0.0;
        for (int i = 0; i < lngList.size() - 1; i++){
            lat1 = lngList.get(i).latitude;
            lon1 = lngList.get(i).longitude;
            lat2 = lngList.get(i + 1).latitude;
            lon2 = lngList.get(i + 1).longitude;

            dLat = Math.toRadians(lat2 - lat1);
            dLon = Math.toRadians(lon2 - lon1);
            a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            c = c + (R * 2 * Math.asin(Math.sqrt(a)));
        }
        return c;
    }

    /**
     * Flat approximation: scales the longitude difference by the cosine of the mean latitude, then
     * applies Pythagoras; over short steps such as consecutive GPS fixes it stays close to the
     * haversine result.
     */
    public static double distanceEquirectangular(List<LatLng> lngList) {
        c = 0.0;
        for (int i = 0; i < lngList.size() - 1; i++){
            lat1 = lngList.get(i).latitude;
            lat2 = lngList.get(i + 1).latitude;
            lon1 = lngList.get(i).longitude;
            lon2 = lngList.get(i + 1).longitude;

            x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
            y = Math.toRadians(lat2 - lat1);
            double temp = Math.sqrt(x * x + y * y) * R;
            c = c + temp;
        }
        return c;
    }

    /**
     * Puts a pin at the first point, a draggable marker on every point (the shadow pin icon unless
     * App.isDebug, the default marker otherwise), then dashed segments between neighbours; returns
     * false and draws nothing for a null or empty list.
     */
    public static boolean drawPolylineDashed(GoogleMap mMap, List<LatLng> arrayPoints, int color){
        boolean status = false;
        if (arrayPoints != null && arrayPoints.size() != 0){
            MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_icon))
                    .position(arrayPoints.get(0));
            mMap.addMarker(options);

            for (int i = 0; i < arrayPoints.size(); i++){

                if (!App.isDebug){
                    options = new MarkerOptions().draggable(true).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_from_shadow))
                            .position(arrayPoints.get(i));
                } else{
                    options = new MarkerOptions().draggable(true).position(arrayPoints.get(i));
                }

                mMap.addMarker(options);
            }

            // n points give n-1 segments, each dashed by createDashedLine according to the current
            // zoom.
            for (int i = 0; i < arrayPoints.size() - 1; i++){
                createDashedLine(mMap, arrayPoints.get(i), arrayPoints.get(i + 1), color);
            }
            status = true;
        }
        return status;
    }

    /**
     * Marks the start with a blue dot and a pin, the end with a red dot, and draws one solid
     * width-8 line through all points; the list must hold at least one point, and a single point
     * puts all three markers in one place.
     */
    public static void drawerPolyline(GoogleMap mMap, List<LatLng> arrayPoints, int color){
        if (arrayPoints != null){
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_blue_24))
                    .position(arrayPoints.get(0));
            mMap.addMarker(options);

            options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_icon))
                    .position(arrayPoints.get(0));
            mMap.addMarker(options);

            options = new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_red_24))
                    .position(arrayPoints.get(arrayPoints.size() - 1));
            mMap.addMarker(options);


            PolylineOptions polylineOptions = new PolylineOptions();
            ArrayList<LatLng> plottingPoints = new ArrayList<LatLng>();
            double startLat, startLong;
            LatLng position = null;
            for (int i = 0; i < arrayPoints.size(); i++){
                startLat = arrayPoints.get(i).latitude;
                startLong = arrayPoints.get(i).longitude;
                position = new LatLng(startLat, startLong);
                plottingPoints.add(position);
            }
            polylineOptions.addAll(plottingPoints);
            polylineOptions.color(color);
            polylineOptions.width(8);
            mMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Draws the whole list as one solid line with no markers; null draws nothing.
     */
    public static void drawerListTrackingPolyline(GoogleMap mMap, List<LatLng> arrayPoints, int color){
        if (arrayPoints != null){
            Log.i("uk.co.calreno.hackmeter.util.MapUtil", "drawerListTrackingPolyline (line 117): ----------> :111");
            mMap.addPolyline(new PolylineOptions().addAll(arrayPoints).color(color).width(8));
        }
    }

    /**
     * Draws only the newest segment, between the last two points, so calling it after each
     * appended fix extends the track one step; with one point nothing is drawn.
     */
    public static void drawerTrackingLine(GoogleMap mMap, List<LatLng> arrayPoints, int color){
        if (arrayPoints != null && arrayPoints.size() > 0){
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(uk.co.calreno.hackmeter.R.drawable.pin_from_shadow))
                    .position(arrayPoints.get(0));

            if (arrayPoints.size() > 1){

                mMap.addPolyline((new PolylineOptions()
                        .add(arrayPoints.get(arrayPoints.size() - 2), arrayPoints.get(arrayPoints.size() - 1))
                        .color(color)
                        .width(8)));
            }
        }
    }

    /**
     * Adds a hidden marker per point, which stays on the map, builds bounds from their positions
     * and animates the camera so all of them fit a width by height area with 120 px padding.
     */
    public static void zoomToCoverAllMarkers(ArrayList<LatLng> latLngList, GoogleMap googleMap, int height, int width){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Marker mark;
        List<Marker> markers = new ArrayList<Marker>();
        for (int i = 0; i < latLngList.size(); i++){
            mark = googleMap.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(i).latitude,
                    latLngList.get(i).longitude)));
            mark.setVisible(false);
            markers.add(mark);
        }
        if (latLngList.size() > 0){
            for (Marker marker : markers){
                builder.include(marker.getPosition());
            }
        }
        int padding = 120;

        // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
        // the camera where it is.
        if (latLngList.size() > 0){
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Moves the marker from its current position to toPosition over 400 ms in frames about 16 ms
     * apart, interpolating latitude and longitude linearly; each frame centres the camera on the
     * point at zoom 14.4 and draws a line from the previous frame's point. Frames continue only
     * while mLocation reports a speed above zero; at speed 0 the first frame does nothing and the
     * animation ends.
     */
    public static void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker, final GoogleMap mMap,
                                     final int color, final Location mLocation){
        final Handler animate_handler = new Handler();

        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // Going through screen coordinates snaps the start to a whole pixel before converting back
        // to a LatLng.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 400;
        final Interpolator interpolator = new LinearInterpolator();
        if (!App.stopFlag){
            animate_handler.removeCallbacksAndMessages(null);
        }
        animate_handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: at 200 ms elapsed t is 0.5, putting the point midway between start and
                // target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;

                float speed = mLocation.getSpeed();
                // Converts m/s to km/h, e.g. 5 m/s gives 18 km/h; only whether it is above zero
                // matters, and mLocation is the same object on every frame.
                double kmh = (speed * 3600) / 1000;
                if (kmh > 0){
                    // On the very first animated frame the stored point is seeded with the current
                    // one, so the first segment drawn has zero length.
                    if (temLng == -1 && temLat == -1){
                        temLat = lat;
                        temLng = lng;
                    }
                    float[] distance = new float[1];
                    Location.distanceBetween(temLat, temLng, lat, lng, distance);
                    marker.setPosition(new LatLng(lat, lng));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14.4f));
                    mMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(temLat, temLng), new LatLng(lat, lng))
                            .color(color)
                            .width(8));

                    temLat = lat;
                    temLng = lng;

                    // Reposts itself until t reaches 1, then sets the final visibility from
                    // hideMarker.
                    if (t < 1.0){
                        animate_handler.postDelayed(this, 16);
                    } else if (hideMarker){
                        marker.setVisible(false);
                    } else{
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Geocodes the text to its first match through Geocoder; returns 0,0 when there is no match or
     * the lookup throws, so callers cannot tell a failed lookup from a real 0,0 result. The lookup
     * runs synchronously on the calling thread.
     */
    public static LatLng convertPostCode(Context mContext, String address){
        List<Address> addresses;
        Address addressMap = null;

        double latitude = 00.000, longtitude = 00.000;
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try{
            addresses = geocoder.getFromLocationName(address, 1);
            if (addresses.size() > 0){
                addressMap = addresses.get(0);
                latitude = addressMap.getLatitude();
                longtitude = addressMap.getLongitude();
            }
        } catch (Exception e){

        }
        return new LatLng(latitude, longtitude);
    }

    /**
     * Splits the segment into ceil(zoom/5) equal steps, so the last one ends at the destination.
     * Every dash after the first starts 25% into its step, which leaves a gap. At zoom 12 or 15
     * that is 3 steps, each a third of the segment.
     */
    public static void createDashedLine(GoogleMap map, LatLng latLngOrig, LatLng latLngDest, int color){
        double difLat = latLngDest.latitude - latLngOrig.latitude;
        double difLng = latLngDest.longitude - latLngOrig.longitude;

        double zoom = map.getCameraPosition().zoom;
        double divLat = difLat / Math.ceil(zoom / 5);
        double divLng = difLng / Math.ceil(zoom / 5);


        LatLng tmpLatOri = latLngOrig;
        LatLng loopLatLng;
        // The loop also runs ceil(zoom/5) times, because i < zoom/5 admits the last fractional
        // step: zoom 12 gives 12/5 = 2.4, so i takes 0, 1 and 2.
        for (int i = 0; i < (zoom / 5); i++){

            loopLatLng = tmpLatOri;
            if (i > 0){
                loopLatLng = new LatLng(tmpLatOri.latitude + (divLat * 0.25), tmpLatOri.longitude + (divLng * 0.25));
            }

            map.addPolyline(new PolylineOptions()
                    .add(loopLatLng)
                    .add(new LatLng(tmpLatOri.latitude + divLat, tmpLatOri.longitude + divLng))
                    .color(color)
                    .geodesic(true)
                    .width(10));

            // The end of this step becomes the start of the next, so the last step ends at
            // latLngDest.
            tmpLatOri = new LatLng(tmpLatOri.latitude + divLat, tmpLatOri.longitude + divLng);

        }
    }

    /**
     * Opens the system location-source settings screen; nothing here waits for or checks what the
     * user chooses.
     */
    public static void allowAccessLocation(Context mContext){
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mContext.startActivity(gpsOptionsIntent);
    }

    /**
     * Adds one thin width-5 segment from the last stored point to the new fix; lngs must be
     * non-empty, and the new location is not added to lngs here.
     */
    public static void onDrawPolyline(GoogleMap mMap, Location location, List<LatLng> lngs, int color){
        double pre_lat = lngs.get(lngs.size() - 1).latitude;
        double pre_lng = lngs.get(lngs.size() - 1).longitude;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        PolylineOptions options = new PolylineOptions();

        options.add(new LatLng(pre_lat, pre_lng));
        options.add(new LatLng(latitude, longitude));
        options.width(5);

        options.color(color);
        mMap.addPolyline(options);
    }

}
