/*
 * Stand-in for the Google Maps SDK's Marker: shown as an ImageView on the MapView (its icon, the
 * title as content description, GONE while hidden), placed so that its anchor lies on its position.
 */
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    private final ImageView view;
    private final String title;
    private final float anchorU, anchorV;
    private LatLng position;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options, ImageView view) {
        this.map = map;
        this.view = view;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        position = options.position;
        view.setContentDescription(title);
        setIcon(options.icon != null ? options.icon
                : BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_myplaces));
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.applyTo(view);
        setPosition(position);
    }

    public LatLng getPosition() {
        return position;
    }

    /** Also re-places the view; GoogleMap calls it with the same position when the camera moves. */
    public void setPosition(LatLng position) {
        this.position = position;
        Point point = map.getProjection().toScreenLocation(position);
        Drawable icon = view.getDrawable();
        view.setTranslationX(point.x - anchorU * (icon == null ? 0 : icon.getIntrinsicWidth()));
        view.setTranslationY(point.y - anchorV * (icon == null ? 0 : icon.getIntrinsicHeight()));
    }
}
