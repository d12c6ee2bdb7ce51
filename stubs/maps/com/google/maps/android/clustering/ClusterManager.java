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
 * icon); it never groups items into clusters. Like the real manager it keeps every item until
 * clearItems, and a re-cluster (camera idle) draws the markers of all items it holds again.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    /** Adds a marker for the item. */
    public boolean addItem(T item) {
        items.add(item);
        markers.add(show(item));
        return true;
    }

    /** Removes every item and its marker. */
    public void clearItems() {
        removeMarkers();
        items.clear();
    }

    /** Re-clusters: removes its markers, then draws one marker for every item it holds. */
    public void cluster() {
        removeMarkers();
        for (T item : items) {
            markers.add(show(item));
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    private Marker show(T item) {
        return map.addMarker(new MarkerOptions()
                .position(item.getPosition())
                .title(item.getTitle())
                .snippet(item.getSnippet()));
    }

    /** Does not consume the click, so the map opens the marker's info window. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
