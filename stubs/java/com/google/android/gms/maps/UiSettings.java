/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps;

public final class UiSettings {
    /** Nothing is drawn here, so there is no compass to show or hide. */
    public void setCompassEnabled(boolean enabled) {
    }
}
