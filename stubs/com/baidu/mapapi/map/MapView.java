// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): a plain View that draws
// its BaiduMap's overlays and hands touches to the map's listeners (a tap on a marker's icon reaches
// OnMarkerClickListener).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Accepted; this map has no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    // 生命周期：没有原生地图引擎，无需处理
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF5F3F0);
        for (Overlay overlay : map.overlays) {
            overlay.draw(canvas, map);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            Marker marker = markerAt((int) event.getX(), (int) event.getY());
            if (marker != null) {
                map.markerClickListener.onMarkerClick(marker);
            }
        }
        return true;
    }

    /** The topmost marker whose icon (widened by the touch slop) holds the point. */
    private Marker markerAt(int x, int y) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker) {
                Rect r = ((Marker) overlay).bounds(map);
                r.inset(-slop, -slop);
                if (r.contains(x, y)) {
                    return (Marker) overlay;
                }
            }
        }
        return null;
    }
}
