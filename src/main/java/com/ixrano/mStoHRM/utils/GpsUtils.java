/*
 * Checks location state in two steps: the GPS provider first, then the Play services settings
 * client against a high-accuracy request built once in the constructor. Both success paths call
 * the listener with true. The failure path calls nothing and instead opens the system location
 * settings, so this class never reports false.
 */
package com.ixrano.mStoHRM.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Turns location on for the attendance screen. With GPS on, or location settings that already
 * satisfy a high accuracy request, the listener hears true at once. Otherwise the location
 * settings screen is opened with request code AppConstants.GPS_REQUEST; its result reaches the
 * fragments through MainActivity.onActivityResult.
 */
public class GpsUtils {

    /**
     * Receives only true from this class; a caller that needs the outcome of the settings screen
     * must handle the activity result instead.
     */
    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    private final Activity activity;
    private final LocationManager locationManager;
    private final SettingsClient settingsClient;
    private final LocationSettingsRequest locationSettingsRequest;

    /**
     * The settings request never changes, so it is built once here and reused by every turnGPSOn
     * call.
     */
    public GpsUtils(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(activity);
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
    }

    public void turnGPSOn(final onGpsListener listener) {
        // This fast path answers synchronously, before turnGPSOn returns; the settings-client
        // paths answer later on the main thread.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true);
            return;
        }
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        listener.gpsStatus(true);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any failure, not only settings that need changing, opens the settings
                        // screen, and the listener is not called on this path.
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.GPS_REQUEST);
                    }
                });
    }
}
