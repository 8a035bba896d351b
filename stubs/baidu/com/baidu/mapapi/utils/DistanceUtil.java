/*
 * Stand-in for the map SDK's distance helper (the SDK needs native code and the vendor's servers).
 * Does: the great-circle (haversine) distance in metres between two points on a sphere of the
 * Earth's mean radius. Does not: take roads or the ellipsoid into account.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    private static final double EARTH_RADIUS_M = 6371008.8;

    /** Distance in metres between a and b, or -1 when either is null. */
    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return -1;
        double la1 = Math.toRadians(a.latitude);
        double la2 = Math.toRadians(b.latitude);
        double dLa = la2 - la1;
        double dLo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
