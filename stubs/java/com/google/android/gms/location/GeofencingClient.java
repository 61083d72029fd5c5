package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * registers geofences; registering always succeeds and the registered ones are kept, one per request id.
 */
public class GeofencingClient {
    private final List<Geofence> geofences = new ArrayList<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            // a fence registered again under its request id replaces the one before
            geofences.removeIf(kept -> kept.getRequestId().equals(geofence.getRequestId()));
            geofences.add(geofence);
        }
        return new Task<>(null);
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }
}
