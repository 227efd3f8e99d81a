package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (the support-library Maps is not served): it draws nothing
 * and keeps the markers and the camera it was given.
 */
public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    /**
     * Returns no Marker, unlike Google Maps.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * The last camera update, or null before any.
     */
    public CameraUpdate getCamera() {
        return camera;
    }
}
