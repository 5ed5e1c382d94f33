// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): an icon at a point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position; // MainListAct moves it from its playback thread too
    private final BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;
    private Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.postInvalidate();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Where the icon is drawn: placed by its anchor on the point's screen location. */
    Rect bounds(BaiduMap map) {
        Bitmap bitmap = icon.getBitmap(mapView.getContext());
        Point p = map.toScreenLocation(position);
        int left = p.x - Math.round(anchorX * bitmap.getWidth());
        int top = p.y - Math.round(anchorY * bitmap.getHeight());
        return new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        canvas.drawBitmap(icon.getBitmap(mapView.getContext()), null, bounds(map), null);
    }
}
