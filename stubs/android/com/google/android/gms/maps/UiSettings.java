// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers: the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Both start false here; in the real UiSettings both start enabled.
     */
    private boolean rotate, myLocationButton;

    public boolean isRotateGesturesEnabled() { return rotate; }

    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
