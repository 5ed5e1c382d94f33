// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): something drawn on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    int zIndex;
    MapView mapView; // set when added; redraws after a change

    abstract void draw(Canvas canvas, BaiduMap map);
}
