package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * a region to watch, known by its request id. Nothing on this host watches regions, so the region,
 * expiry, loitering delay and transitions given to the builder are not kept.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;

    private Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            return this;
        }

        public Builder setTransitionTypes(int types) {
            return this;
        }

        public Geofence build() {
            return new Geofence(requestId);
        }
    }
}
