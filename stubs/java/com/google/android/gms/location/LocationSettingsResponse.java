package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * the answer of a location settings check that passed.
 */
public class LocationSettingsResponse {
}
