/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

/** A marker, shown as an ImageView of its icon inside the MapView; a tap on it opens its info window. */
public final class Marker {
    private final ImageView view;
    private final LatLng position;
    private String title;
    private String snippet;

    Marker(ImageView view, LatLng position, String title, BitmapDescriptor icon) {
        this.view = view;
        this.position = position;
        this.title = title;
        view.setTag(this);
        view.setContentDescription(title);
        setIcon(icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        view.setContentDescription(title);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        // A null icon leaves the view without an image, whereas the real map shows its default
        // pin.
        if (icon != null) {
            view.setImageResource(icon.resourceId);
        }
    }

}
