// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): a line through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a straight segment between each pair of consecutive points at their screen locations;
 * fewer than two points draw nothing.
 */
public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Polyline(List<LatLng> points, int color, int width) {
        this.points = new ArrayList<>(points);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        for (int i = 0; i + 1 < points.size(); i++) {
            Point a = map.toScreenLocation(points.get(i));
            Point b = map.toScreenLocation(points.get(i + 1));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
