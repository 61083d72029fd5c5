/*
 * Turns each geofencing broadcast into one long toast for each fence that triggered it, naming the
 * fence by its request id. An exit transition reads "You have left", and any other transition
 * reads "You have reached".
 */
package com.ixrano.mStoHRM.fragments.leave.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the office fence transitions that MyAttendanceLogin registers and tells the user that
 * the office was reached or left.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An intent that yields no event, or an event that reports an error, produces no toast.
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            return;
        }
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            String message = geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT
                    ? "You have left " : "You have reached ";
            Toast.makeText(context, message + geofence.getRequestId(), Toast.LENGTH_LONG).show();
        }
    }
}
