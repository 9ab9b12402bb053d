/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** A marker with the options as they stand now; later changes to the options don't reach it. */
    public Marker toMarker(android.widget.ImageView view) {
        // A null position passes here, whereas the real addMarker rejects it.
        return new Marker(view, position, title, icon);
    }
}
