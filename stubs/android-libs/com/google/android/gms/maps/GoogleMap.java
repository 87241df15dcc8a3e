// Stand-in of Google Maps (play-services-maps) for this project: keeps the markers, the camera and the
// click listener that SupportMapFragment's view draws and calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera here holds only a target and zoom, without the bearing and tilt that the Maps SDK
 * keeps.
 */
public final class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom;
    OnMapClickListener clickListener;
    View view;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    private void changed() {
        if (view != null) {
            view.invalidate();
        }
    }
}
