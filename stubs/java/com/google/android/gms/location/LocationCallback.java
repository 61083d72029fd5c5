package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * told each location update.
 */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
