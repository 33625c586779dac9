// Stand-in for Google Play services Maps (play-services-maps), which needs Google Play services and
// Google's map servers. The text-only stand-in map draws no icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
