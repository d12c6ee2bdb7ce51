// Stand-in for the Google Maps SDK class UiSettings, for running under Robolectric.
package com.google.android.gms.maps;

/** The map's UI switches (only the ones the app sets). */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
