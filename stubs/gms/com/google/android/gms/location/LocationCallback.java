// Stand-in for Google Play services' LocationCallback: receives the LocationResults of requested updates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
