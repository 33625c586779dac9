// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers. Only what Transportation calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    /**
     * Empty when no title is set; the real MarkerOptions gives null.
     */
    private String title = "";

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
