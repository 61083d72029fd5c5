package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app.
 * The device's position comes from the system properties gms.location.lat and gms.location.lng
 * (decimal degrees; default 12.9716, 77.5946), read at each update. requestLocationUpdates posts
 * the first update to the given looper at once and one more every interval of the request after it,
 * until removeLocationUpdates is called with the same callback.
 */
public class FusedLocationProviderClient {
    public static final String LAT_PROPERTY = "gms.location.lat";
    public static final String LNG_PROPERTY = "gms.location.lng";

    private final Map<LocationCallback, Handler> updates = new HashMap<>();

    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        updates.put(callback, handler);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(currentLocation())));
                handler.postDelayed(this, request.getInterval());
            }
        });
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Handler handler = updates.remove(callback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return new Task<>(null);
    }

    /** The device's position, from the system properties. */
    public static Location currentLocation() {
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(System.getProperty(LAT_PROPERTY, "12.9716")));
        location.setLongitude(Double.parseDouble(System.getProperty(LNG_PROPERTY, "77.5946")));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
