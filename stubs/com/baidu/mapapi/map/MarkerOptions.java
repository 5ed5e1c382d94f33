// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): describes a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private float anchorX = 0.5f; // SDK default: the icon's bottom centre sits on the point
    private float anchorY = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    /** Accepted: this map never rotates or tilts, so a flat marker looks the same. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        Marker marker = new Marker(position, icon, anchorX, anchorY);
        marker.zIndex = zIndex;
        return marker;
    }
}
