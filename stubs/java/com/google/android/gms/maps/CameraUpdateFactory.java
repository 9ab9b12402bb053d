/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Only the target is kept and zoom, tilt and bearing are dropped, whereas the Maps API
        // update moves the camera to the whole position.
        return new CameraUpdate(position.target);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target);
    }
}
