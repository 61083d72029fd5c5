/*
 * Plain mutable holder for one fence: a key string, a centre given as latitude and longitude
 * doubles, and a float radius. Each field has a getter and a setter, and none of them checks its
 * value.
 */
package com.ixrano.mStoHRM.fragments.leave.Geofence;

/**
 * One office fence: its name, centre and radius in metres, as my_attendance sends them.
 */
public class GeofenceModel {

    /**
     * Until set, the key is null and the coordinates and radius are zero.
     */
    public String geofenceKey;
    public double geofenceLatitude;
    public double geofenceLongitude;
    public float geofenceRadius;

    public String getGeofenceKey() {
        return geofenceKey;
    }

    public void setGeofenceKey(String geofenceKey) {
        this.geofenceKey = geofenceKey;
    }

    public double getGeofenceLatitude() {
        return geofenceLatitude;
    }

    public void setGeofenceLatitude(double geofenceLatitude) {
        this.geofenceLatitude = geofenceLatitude;
    }

    public double getGeofenceLongitude() {
        return geofenceLongitude;
    }

    public void setGeofenceLongitude(double geofenceLongitude) {
        this.geofenceLongitude = geofenceLongitude;
    }

    public float getGeofenceRadius() {
        return geofenceRadius;
    }

    public void setGeofenceRadius(float geofenceRadius) {
        this.geofenceRadius = geofenceRadius;
    }
}
