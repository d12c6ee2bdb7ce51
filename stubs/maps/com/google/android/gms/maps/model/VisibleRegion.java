// Stand-in for the Google Maps SDK class VisibleRegion, for running under Robolectric.
package com.google.android.gms.maps.model;

/** The corners of what the camera shows, and their bounds. */
public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", farRight=" + farRight + "}";
    }
}
