// Stand-in for the Google Maps SDK class CameraUpdate, for running under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera. */
public final class CameraUpdate {
    final LatLng target;       // new target, or null to keep the current one
    final Float zoom;          // new zoom, or null to keep the current one
    final LatLngBounds bounds; // bounds to fit, or null
    final int width;           // for a bounds fit with a given size, else 0
    final int height;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "CameraUpdate{bounds=" + bounds + ", padding=" + padding + "}";
        }
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + "}";
    }
}
