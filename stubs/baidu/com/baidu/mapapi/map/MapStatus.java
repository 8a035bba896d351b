/*
 * Stand-in for the map SDK's map state (the SDK needs native code and the vendor's servers).
 * Does: holds the centre and zoom level that BaiduMap.setMapStatus set.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
