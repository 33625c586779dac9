// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers. A plain position.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; the real LatLng clamps latitude to -90..90 and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
