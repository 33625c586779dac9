// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers: a camera move is just its target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
