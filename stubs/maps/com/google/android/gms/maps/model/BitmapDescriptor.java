// Stand-in for the Google Maps SDK class BitmapDescriptor, for running under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A marker image, made by BitmapDescriptorFactory. It keeps where the image came from so a test
 * can tell icons apart.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The hue given to defaultMarker; NaN for other icons. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + ", hue=" + hue + "}";
    }
}
