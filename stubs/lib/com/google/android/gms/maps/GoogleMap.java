/*
 * Stand-in for the Google Maps SDK's GoogleMap: keeps the camera, markers, polylines and listeners
 * of one MapView. Camera updates take effect at once (animateCamera too) and call the
 * camera-move listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        Marker marker = new Marker(this, options, icon);
        icon.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The listener's return value is ignored here. In the Maps SDK, returning false
                // lets the default behaviour follow: the camera moves to the marker and its info
                // window opens.
                markerClickListener.onMarkerClick(marker);
            }
        });
        view.markerLayer.addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.markerLayer.removeAllViews();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        relayout();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** There is no traffic data here: the flag changes nothing. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** Shows the my-location button (view id 2), which moves the camera to the last known location. */
    public void setMyLocationEnabled(boolean enabled) {
        // Only the button's visibility changes here: no location dot is drawn and no permission is
        // checked. The Maps SDK draws the my-location layer and throws SecurityException when no
        // location permission has been granted.
        view.myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    void relayout() {
        for (Marker marker : markers) {
            marker.setPosition(marker.getPosition());
        }
        view.invalidate();
    }

    void click(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    void panBy(float dx, float dy) {
        LatLng target = getProjection().fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
        moveCamera(new CameraUpdate(new CameraPosition.Builder().target(target).zoom(camera.zoom).build()));
    }

    void moveToMyLocation() {
        LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        animateCamera(new CameraUpdate(new CameraPosition.Builder()
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(camera.zoom).build()));
                    }
                });
    }
}
