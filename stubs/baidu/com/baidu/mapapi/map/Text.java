/*
 * Stand-in for the map SDK's text label (the SDK needs native code and the vendor's servers).
 * Does: keeps its text and position. Does not: draw (colours, size and alignment are not kept).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {

    private final String text;
    private final LatLng position;

    Text(String text, LatLng position) {
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
