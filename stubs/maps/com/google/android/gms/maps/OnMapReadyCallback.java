// Stand-in for the Google Maps SDK interface OnMapReadyCallback, for running under Robolectric.
package com.google.android.gms.maps;

/** Given to SupportMapFragment.getMapAsync; receives the map once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
