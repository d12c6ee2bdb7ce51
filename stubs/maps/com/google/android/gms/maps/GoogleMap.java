// Stand-in for the Google Maps SDK class GoogleMap, for running under Robolectric.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing but keeps what the app gives it (markers, polylines, map type,
 * traffic, UI settings, camera, listeners) so that tests can read it.
 *
 * <p>Test hooks, which stand for what a user does: {@link #clickMarker}, {@link #clickInfoWindow},
 * {@link #dragMarker}; what the screen drew: {@link #getMarkers}, {@link #getPolylines},
 * {@link #getInfoWindowMarker}, {@link #getInfoWindowView}. A user's pan or zoom is
 * {@link #moveCamera}.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed (no info window is shown then). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** getInfoWindow is asked first; when it returns null, getInfoContents is asked. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private LatLngBounds fittedBounds; // set by a bounds fit, cleared by any other move

    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    public GoogleMap() {
    }

    // ---- what the app calls ----

    /** Throws IllegalArgumentException when the options have no position. */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Applies the update at once, then calls the camera-move and camera-idle listeners. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fittedBounds = update.bounds;
            cameraTarget = update.bounds.getCenter();
            cameraZoom = zoomFor(update.bounds);
        } else {
            fittedBounds = null;
            if (update.target != null) {
                cameraTarget = update.target;
            }
            if (update.zoom != null) {
                cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
            }
        }
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget, cameraZoom);
    }

    /**
     * After a bounds fit the visible region is exactly those bounds. Otherwise it spans
     * 360 / 2^zoom degrees each way around the target, clamped to valid latitudes.
     */
    public Projection getProjection() {
        LatLngBounds region = fittedBounds;
        if (region == null) {
            double half = 180.0 / Math.pow(2.0, cameraZoom);
            double south = Math.max(-90.0, cameraTarget.latitude - half);
            double north = Math.min(90.0, cameraTarget.latitude + half);
            double west;
            double east;
            if (half >= 180.0) {
                west = -180.0;
                east = 180.0;
            } else {
                west = cameraTarget.longitude - half;
                east = cameraTarget.longitude + half;
            }
            region = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
        return new Projection(new VisibleRegion(region.southwest, region.northeast, region));
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** The map counts as loaded at once: the callback is posted to the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    // ---- used by Marker ----

    /** Marker.remove() comes here. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    /**
     * Marker.showInfoWindow() comes here. Closes any other info window, then asks the
     * InfoWindowAdapter for getInfoWindow and, if that gives null, getInfoContents.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            View view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
            infoWindowView = view;
        }
    }

    /** Marker.hideInfoWindow() comes here. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    // ---- test hooks ----

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines now on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the InfoWindowAdapter gave for the open info window (null for the default one). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * A user's tap on a marker: calls the marker-click listener; when there is none or it
     * returns false, opens the marker's info window. Returns whether the listener consumed it.
     */
    public boolean clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        return false;
    }

    /** A user's tap on a marker's info window: calls the info-window-click listener. */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A user's drag of a marker to a new position: drag start, move, drag, drag end. A marker
     * that is not draggable (or not on the map) does not move; then false is returned.
     */
    public boolean dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable() || !markers.contains(marker)) {
            return false;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }

    private static float zoomFor(LatLngBounds bounds) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double span = Math.max(latSpan, lngSpan);
        if (span <= 0) {
            return MAX_ZOOM;
        }
        double zoom = Math.log(360.0 / span) / Math.log(2.0);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
