/*
 * Stand-in for the map SDK's marker (the SDK needs native code and the vendor's servers).
 * Does: keeps its position and image; a tap on the MapView near its position reaches the map's
 * OnMarkerClickListener. Does not: draw.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
