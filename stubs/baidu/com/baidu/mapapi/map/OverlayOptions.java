/*
 * Stand-in for the map SDK's overlay description (the SDK needs native code and the vendor's
 * servers). Does: makes the overlay that BaiduMap.addOverlay puts on the map. Does not: draw.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay newOverlay();
}
