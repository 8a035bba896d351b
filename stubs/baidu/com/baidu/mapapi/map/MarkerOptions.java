/*
 * Stand-in for the map SDK's marker description (the SDK needs native code and the vendor's
 * servers). Does: collects position and image for BaiduMap.addOverlay; anchor and y offset are
 * accepted and ignored, as nothing is drawn. A marker needs a position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        return this;
    }

    public MarkerOptions yOffset(int offset) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (position == null) throw new IllegalStateException("marker without a position");
        return new Marker(position, icon);
    }
}
