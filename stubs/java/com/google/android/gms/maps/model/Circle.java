package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * a circle on the map, with the values its options had when it was added.
 */
public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = new CircleOptions().center(options.getCenter()).radius(options.getRadius())
                .strokeWidth(options.getStrokeWidth()).strokeColor(options.getStrokeColor()).fillColor(options.getFillColor());
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }
}
