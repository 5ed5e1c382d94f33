// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): the map model that a
// MapView draws: its overlays, status (centre and zoom) and listeners.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    final List<Overlay> overlays = new ArrayList<>(); // in drawing order (zIndex, then order added)
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12); // SDK start: Beijing
    OnMapTouchListener mapTouchListener;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Accepted: this map draws one (plain) type only. */
    public void setMapType(int mapType) {
    }

    /** Accepted: there is no location here to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Applied at once (nothing to animate here). */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        mapView.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mapView = mapView;
        int i = overlays.size();
        while (i > 0 && overlays.get(i - 1).zIndex > overlay.zIndex) {
            i--;
        }
        overlays.add(i, overlay);
        mapView.invalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    /**
     * The point's place in the MapView (view coordinates): a linear projection around the status
     * target at the view's centre, 256 * 2^zoom pixels per 360 degrees. A view not laid out yet
     * counts as the size of the display.
     */
    public Point toScreenLocation(LatLng latLng) {
        DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
        int w = mapView.getWidth() > 0 ? mapView.getWidth() : dm.widthPixels;
        int h = mapView.getHeight() > 0 ? mapView.getHeight() : dm.heightPixels;
        double scale = 256 * Math.pow(2, mapStatus.zoom) / 360;
        double x = w / 2.0 + (latLng.longitude - mapStatus.target.longitude) * scale;
        double y = h / 2.0 - (latLng.latitude - mapStatus.target.latitude) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
