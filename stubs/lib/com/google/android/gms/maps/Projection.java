/*
 * Stand-in for the Google Maps SDK's Projection: a flat (linear) projection with the camera target
 * at the view's centre and 256 dp for 360 degrees at zoom 0, doubling with each zoom level.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final float centreX, centreY;

    Projection(CameraPosition camera, int width, int height, float density) {
        target = camera.target;
        pixelsPerDegree = 256 * density * Math.pow(2, camera.zoom) / 360;
        centreX = width / 2f;
        centreY = height / 2f;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centreY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(target.latitude - (y - centreY) / pixelsPerDegree,
                target.longitude + (x - centreX) / pixelsPerDegree);
    }
}
