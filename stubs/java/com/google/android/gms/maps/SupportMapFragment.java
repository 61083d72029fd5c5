/*
 * Hands out one GoogleMap kept for the fragment's life and draws it in the fragment's own view;
 * getMapAsync callbacks given before that view exists wait until onViewCreated.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app.
 * A fragment whose view is a plain drawing of its GoogleMap: the circles and markers (with their
 * titles) placed around the camera's centre at its zoom, and the device's position (see
 * FusedLocationProviderClient) as a blue dot when my-location is on. No tiles are fetched.
 * getMapAsync hands the map over once the fragment's view exists.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean ready;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapDrawing(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready = true;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    /** Draws the map with a Web Mercator projection centred on the camera. */
    static class MapDrawing extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapDrawing(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 236, 224));
            CameraPosition camera = map.getCameraPosition();
            float dp = getResources().getDisplayMetrics().density;
            double world = 256 * dp * Math.pow(2, camera.zoom);
            double left = x(camera.target.longitude, world) - getWidth() / 2.0;
            double top = y(camera.target.latitude, world) - getHeight() / 2.0;
            for (Circle circle : map.getCircles()) {
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / world;
                float cx = (float) (x(circle.getCenter().longitude, world) - left);
                float cy = (float) (y(circle.getCenter().latitude, world) - top);
                float r = (float) (circle.getRadius() / metresPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(cx, cy, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(cx, cy, r, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * dp);
            for (Marker marker : map.getMarkers()) {
                float mx = (float) (x(marker.getPosition().longitude, world) - left);
                float my = (float) (y(marker.getPosition().latitude, world) - top);
                // Each marker is a round dot in its hue here, whereas Google Maps draws a pin
                // icon.
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 1f, 0.9f}));
                canvas.drawCircle(mx, my - 10 * dp, 8 * dp, paint);
                // Titles show above every marker at all times in this stub, whereas Google Maps
                // shows a title only in the info window of a tapped marker.
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), mx, my - 22 * dp, paint);
                }
            }
            if (map.isMyLocationEnabled()) {
                Location here = FusedLocationProviderClient.currentLocation();
                paint.setColor(Color.rgb(30, 136, 229));
                canvas.drawCircle((float) (x(here.getLongitude(), world) - left), (float) (y(here.getLatitude(), world) - top), 6 * dp, paint);
            }
        }

        private static double x(double longitude, double world) {
            return (longitude + 180) / 360 * world;
        }

        private static double y(double latitude, double world) {
            double sin = Math.sin(Math.toRadians(latitude));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }
    }
}
