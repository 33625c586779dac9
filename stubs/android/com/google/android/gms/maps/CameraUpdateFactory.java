// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers. Only the factories Transportation calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        // Zoom -1 means the zoom is kept, as the real newLatLng keeps it; GoogleMap leaves a
        // negative zoom out of its text.
        return new CameraUpdate(latLng, -1);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
