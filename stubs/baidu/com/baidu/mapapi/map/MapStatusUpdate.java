/*
 * Stand-in for the map SDK's map-state change (the SDK needs native code and the vendor's servers).
 * Does: carries a new centre or a new zoom level (null = unchanged) to BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
