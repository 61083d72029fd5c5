package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * registers geofences; registering always succeeds and the registered ones are kept.
 */
public class GeofencingClient {
    private final List<Geofence> geofences = new ArrayList<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        geofences.addAll(request.getGeofences());
        return new Task<>(null);
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }
}
