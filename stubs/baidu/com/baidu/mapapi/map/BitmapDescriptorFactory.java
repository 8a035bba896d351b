/*
 * Stand-in for the map SDK's marker-image factory (the SDK needs native code and the vendor's
 * servers). Does: wraps a drawable resource id (no Context is needed, so static fields may hold the
 * result). Does not: decode the image.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
