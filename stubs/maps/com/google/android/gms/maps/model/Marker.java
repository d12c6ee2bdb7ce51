// Stand-in for the Google Maps SDK class Marker, for running under Robolectric.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker. It keeps what it was given; equality is
 * identity.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;

    /** Used by GoogleMap.addMarker; app code gets markers from addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** The icon from MarkerOptions.icon or setIcon; null means the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Takes the marker off its map (and closes its info window). */
    public void remove() {
        if (map != null) {
            map.removeMarker(this);
        }
    }

    /** Opens this marker's info window (closing any other); does nothing once removed. */
    public void showInfoWindow() {
        if (map != null) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (map != null) {
            map.hideInfoWindow(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", snippet=" + snippet
                + ", icon=" + icon + ", draggable=" + draggable + "}";
    }
}
