package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (the support-library Maps is not served): the box
 * between two corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check; Google Maps throws when the south corner lies north of the north one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
