// Stand-in for Google Play services' CameraUpdate: where a camera move points (a target and zoom, or bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** Null for an update that fits bounds. */
    public LatLng getTarget() {
        return target;
    }

    /** NaN for an update that fits bounds: the zoom then depends on the view size. */
    public float getZoom() {
        return zoom;
    }

    /** Null for an update to a target and zoom. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
