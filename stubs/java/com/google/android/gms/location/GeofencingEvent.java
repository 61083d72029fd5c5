package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * the geofence transition a broadcast carries, read from the extras EXTRA_TRANSITION (one of
 * Geofence.GEOFENCE_TRANSITION_*) and EXTRA_REQUEST_IDS (the triggering fences' request ids). An
 * intent without a transition is an error.
 */
public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "gms.geofence.transition";
    public static final String EXTRA_REQUEST_IDS = "gms.geofence.request_ids";

    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition < 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
