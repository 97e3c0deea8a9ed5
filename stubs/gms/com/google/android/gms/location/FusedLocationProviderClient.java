// Stand-in for Google Play services' FusedLocationProviderClient: hands on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS provider's last known location; null when it has none. */
    public Task<Location> getLastLocation() {
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /**
     * Registers for GPS updates with the request's interval, fastest interval and priority (the
     * priority values are Android's quality values). Each fix, or batch of fixes, reaches the
     * callback as one LocationResult on the looper given, or the calling thread's when null.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        android.location.LocationRequest androidRequest =
                new android.location.LocationRequest.Builder(request.getInterval())
                        .setMinUpdateIntervalMillis(request.getFastestInterval())
                        .setQuality(request.getPriority())
                        .build();
        Handler handler = new Handler(looper != null ? looper : Looper.myLooper());
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                callback.onLocationResult(LocationResult.create(locations));
            }
        };
        listeners.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, androidRequest, handler::post, listener);
    }

    /** A callback that is not registered, or was removed before, is left as it is. */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
