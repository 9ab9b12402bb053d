/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Empty, whereas the real one readies Maps classes such as BitmapDescriptorFactory.
     */
    public static void initialize(Context context) {
    }
}
