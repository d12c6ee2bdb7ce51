// Stand-in for the Google Maps SDK class BitmapDescriptor, for running under Robolectric.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image, made by BitmapDescriptorFactory. It keeps where the image came from so a test
 * can tell icons apart.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final boolean defaultMarker;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, boolean defaultMarker, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.defaultMarker = defaultMarker;
        this.hue = hue;
    }

    /** The drawable id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** True for defaultMarker() and defaultMarker(hue). */
    public boolean isDefaultMarker() {
        return defaultMarker;
    }

    /** The hue of a default marker (HUE_RED for defaultMarker()); NaN for other icons. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        if (defaultMarker) return "BitmapDescriptor{defaultMarker hue=" + hue + "}";
        if (bitmap != null) return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
    }
}
