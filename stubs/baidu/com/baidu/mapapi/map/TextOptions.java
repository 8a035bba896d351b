/*
 * Stand-in for the map SDK's text-label description (the SDK needs native code and the vendor's
 * servers). Does: collects text and position for BaiduMap.addOverlay; colours, font size and
 * alignment are accepted and ignored, as nothing is drawn. A label needs a position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {

    private String text;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions bgColor(int color) {
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (position == null) throw new IllegalStateException("text without a position");
        return new Text(text, position);
    }
}
