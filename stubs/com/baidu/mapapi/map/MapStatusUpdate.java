// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): a status change to apply.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
