// Stand-in for android-maps-utils' interface ClusterItem, for running under Robolectric.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** An item that a ClusterManager shows on the map. */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
