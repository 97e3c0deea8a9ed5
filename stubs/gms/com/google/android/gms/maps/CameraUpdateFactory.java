// Stand-in for Google Play services' CameraUpdateFactory: builds the CameraUpdates the activities apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null);
    }

    /** Nothing is drawn, so the view size and padding that would pick the zoom are not kept. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds);
    }
}
