// Stand-in for the Baidu map SDK (a renderer whose native SDK can't run here): what addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
