package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app.
 * Entry to the location clients. The device's position is set by the system properties
 * gms.location.lat and gms.location.lng (see FusedLocationProviderClient); the location settings
 * are always satisfied.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
