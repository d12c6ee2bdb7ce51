// Stand-in for android-maps-utils' class ClusterManager, for running under Robolectric.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each added item as its own marker on the map at once (position, title, snippet, default
 * icon); it never groups items into clusters.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    private final Context context;
    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    /** Adds a marker for the item. */
    public boolean addItem(T item) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(item.getPosition())
                .title(item.getTitle())
                .snippet(item.getSnippet()));
        markers.add(marker);
        return true;
    }

    /** Removes every item and its marker. */
    public void clearItems() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** Nothing to re-cluster: every item already has its marker. */
    @Override
    public void onCameraIdle() {
    }

    /** Does not consume the click, so the map opens the marker's info window. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
