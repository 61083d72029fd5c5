package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * a circular region (centre in degrees, radius in metres) and the transitions to report for it.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final Builder values;

    private Geofence(Builder values) {
        this.values = values;
    }

    public String getRequestId() {
        return values.requestId;
    }

    public double getLatitude() {
        return values.latitude;
    }

    public double getLongitude() {
        return values.longitude;
    }

    public float getRadius() {
        return values.radius;
    }

    public long getExpirationDuration() {
        return values.expirationDuration;
    }

    public int getLoiteringDelay() {
        return values.loiteringDelay;
    }

    public int getTransitionTypes() {
        return values.transitionTypes;
    }

    public static final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private long expirationDuration;
        private int loiteringDelay, transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            expirationDuration = millis;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            loiteringDelay = millis;
            return this;
        }

        public Builder setTransitionTypes(int types) {
            transitionTypes = types;
            return this;
        }

        public Geofence build() {
            Builder copy = new Builder().setRequestId(requestId).setCircularRegion(latitude, longitude, radius)
                    .setExpirationDuration(expirationDuration).setLoiteringDelay(loiteringDelay).setTransitionTypes(transitionTypes);
            return new Geofence(copy);
        }
    }
}
