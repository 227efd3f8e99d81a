package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (the support-library Maps is not served).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
