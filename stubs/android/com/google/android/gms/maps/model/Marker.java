// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers. Moving a marker refreshes the stand-in map's list.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private LatLng position;
    private final Runnable changed;

    public Marker(MarkerOptions options, Runnable changed) {
        title = options.getTitle();
        position = options.getPosition();
        this.changed = changed;
    }

    public String getTitle() { return title; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) {
        position = latLng;
        changed.run();
    }

    /**
     * The icon is dropped, while the real Marker would draw it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }
}
