/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
