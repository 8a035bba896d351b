/*
 * Stand-in for the map SDK's marker image (the SDK needs native code and the vendor's servers).
 * Does: names the drawable resource a marker shows. Does not: load or draw the image.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
