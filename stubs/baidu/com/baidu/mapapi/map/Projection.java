/*
 * Stand-in for the map SDK's screen projection (the SDK needs native code and the vendor's servers).
 * Does: maps a point to the MapView's pixels and back with a spherical Mercator projection whose
 * world is 256 dp wide at zoom 0 and doubles with each zoom level, the map's centre at the view's
 * centre. Does not: rotate or tilt.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private static final double MAX_LAT = 85.05112878;

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 256.0 * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.getMapStatus().zoom);
    }

    private static double x(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    private static double y(double lat, double world) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    /** The pixel of the MapView at which the point lies (it may be outside the view). */
    public Point toScreenLocation(LatLng p) {
        double w = worldSize();
        LatLng c = map.getMapStatus().target;
        double sx = map.view.getWidth() / 2.0 + x(p.longitude, w) - x(c.longitude, w);
        double sy = map.view.getHeight() / 2.0 + y(p.latitude, w) - y(c.latitude, w);
        return new Point((int) Math.round(sx), (int) Math.round(sy));
    }

    /** The point shown at a pixel of the MapView. */
    public LatLng fromScreenLocation(Point p) {
        double w = worldSize();
        LatLng c = map.getMapStatus().target;
        double wx = x(c.longitude, w) + p.x - map.view.getWidth() / 2.0;
        double wy = y(c.latitude, w) + p.y - map.view.getHeight() / 2.0;
        double lng = wx / w * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / w))));
        return new LatLng(lat, lng);
    }
}
