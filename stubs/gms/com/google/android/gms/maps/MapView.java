// Stand-in for Google Play services' MapView: a plain view that owns a GoogleMap keeping what is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Nothing is rendered: the map is the record of markers, polylines, camera and type that the
 * activity draws, read back through getMap(). The activity forwards its lifecycle here.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean resumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
    }

    /** The map reaches the callback later on the main thread, never during this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Pending deliveries are dropped and the map is let go. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        resumed = false;
        map = null;
    }

    public void onLowMemory() {
        // The stand-in keeps no tiles or images, so there is no cache to trim here.
    }

    public GoogleMap getMap() {
        return map;
    }

    public boolean isResumed() {
        return resumed;
    }
}
