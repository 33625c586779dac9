// Stand-in for Google Play services Maps (play-services-maps): the real library needs the Google Play
// services app and Google's map servers, which are not available here. Only what Transportation calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
