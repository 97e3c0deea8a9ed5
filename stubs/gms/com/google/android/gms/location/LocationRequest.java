// Stand-in for Google Play services' LocationRequest: how often and how precisely updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    /** Same value as android.location.LocationRequest.QUALITY_HIGH_ACCURACY. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Until set: one update an hour, at most one every ten minutes, balanced power and accuracy
    // (102, as android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY).
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
