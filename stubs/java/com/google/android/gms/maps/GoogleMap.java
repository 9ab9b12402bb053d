/* Stand-in for the Google Maps Android API (play-services-maps), which can't be had here: called members only, no rendering. */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what it is given: markers (ImageViews in the MapView), camera target, map type and listeners.
 * A tap on a marker shows its info window in the MapView, a tap on the window runs the info window
 * listener, and a long press on the MapView hands the camera's target to the long-click listener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<View> markerViews = new ArrayList<View>();
    private View infoWindow;
    private ImageButton myLocationButton;
    private LatLng cameraTarget = new LatLng(0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMapLongClickListener mapLongClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        // Reports the camera target, not the pressed point as the real map does.
        mapView.setOnLongClickListener(v -> {
            if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(cameraTarget);
            }
            return true;
        });
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Jumps straight to the target and drops the zoom, whereas the real map animates.
     */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /**
     * No permission check here, whereas the real map throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationButton == null) {
            myLocationButton = new ImageButton(mapView.getContext());
            myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            myLocationButton.setContentDescription("My Location");
            myLocationButton.setOnClickListener(v -> {
                if (myLocationButtonClickListener != null) {
                    // Its result is ignored, whereas the real map recentres on the user when it
                    // returns false.
                    myLocationButtonClickListener.onMyLocationButtonClick();
                }
            });
            mapView.addView(myLocationButton);
        } else if (!enabled && myLocationButton != null) {
            mapView.removeView(myLocationButton);
            myLocationButton = null;
        }
    }

    /**
     * The marker's position is not used to place the view, so all markers overlap.
     */
    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        final Marker marker = options.toMarker(view);
        view.setOnClickListener(v -> showInfoWindow(marker));
        markerViews.add(view);
        mapView.addView(view);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        hideInfoWindow();
        for (View view : markerViews) {
            mapView.removeView(view);
        }
        markerViews.clear();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        hideInfoWindow();
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        // The window stays a live view here, whereas the real map draws it as an image, so its
        // child views get no taps.
        mapView.addView(window);
    }
}
