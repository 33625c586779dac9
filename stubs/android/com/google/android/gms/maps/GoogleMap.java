// Stand-in for Google Play services Maps (play-services-maps): the real map needs the Google Play
// services app and Google's map servers. This "map" is a text list of its markers and camera target.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView text;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocation;

    GoogleMap(TextView text) {
        this.text = text;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public boolean isMyLocationEnabled() { return myLocation; }

    /**
     * No location permission is needed here; the real GoogleMap throws SecurityException without
     * it.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::show);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private static String at(LatLng p) {
        return p == null ? "" : p.latitude + ", " + p.longitude;
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers) sb.append(m.getTitle()).append(" (").append(at(m.getPosition())).append(")\n");
        if (camera != null) sb.append("Camera: ").append(at(camera.target)).append(camera.zoom < 0 ? "" : " zoom " + camera.zoom);
        text.setText(sb);
    }
}
