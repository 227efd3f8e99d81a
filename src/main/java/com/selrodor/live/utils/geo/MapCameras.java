package com.selrodor.live.utils.geo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapCameras {

    private static final double EARTH_RADIUS_METERS = 6371009;

    private static final int PADDING_DP = 16;

    /**
     * A camera that shows the circle of the given radius around the center. The map's size is
     * taken as a square of the screen's width, so the update works before the map is laid out.
     */
    @NonNull
    public static CameraUpdate cameraForRadius(@NonNull Context context, @NonNull LatLng center, int radiusMeters) {
        // Arc length over radius gives the angle: 1000 m is about 0.009 degrees of latitude.
        final double latDelta = Math.toDegrees(radiusMeters / EARTH_RADIUS_METERS);
        // A degree of longitude shrinks with the cosine of the latitude.
        final double lngDelta = latDelta / Math.cos(Math.toRadians(center.latitude));

        // At 60° latitude the cosine is 0.5, so the longitude span is twice the latitude span;
        // near the poles it grows without bound.
        final LatLngBounds bounds = new LatLngBounds(
                new LatLng(center.latitude - latDelta, center.longitude - lngDelta),
                new LatLng(center.latitude + latDelta, center.longitude + lngDelta));

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int size = metrics.widthPixels;
        // 16 dp, for example 48 px at density 3.
        final int padding = (int) (PADDING_DP * metrics.density);
        return CameraUpdateFactory.newLatLngBounds(bounds, size, size, padding);
    }
}
