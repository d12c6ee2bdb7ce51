// Stand-in for the Google Maps SDK class Polyline, for running under Robolectric.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line drawn by GoogleMap.addPolyline. It keeps a copy of its points. */
public final class Polyline {
    private final List<LatLng> points;

    /** Used by GoogleMap.addPolyline; app code gets polylines from addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points}";
    }
}
