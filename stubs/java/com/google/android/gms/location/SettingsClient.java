package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * checks the device's location settings. On this host they always satisfy the request, so the
 * check succeeds.
 */
public class SettingsClient {

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return new Task<>(new LocationSettingsResponse());
    }
}
