/*
 * Loads every marker image the map screens share into static BitmapDescriptor fields, each created
 * once, when the class is first used, through icon(). Screens pick a field and pass it to
 * MarkerOptions.icon. list_dd_psdd_Overlay indexes the class arrays by level, map_qd_view_Overlay
 * uses rIconA for its single point, and DemoGuideActivity marks the route's destination with
 * rIconI and its other nodes with otherLocationIcon.
 */
package com.weldero.zzb.zdtzzb;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * The marker images of the Baidu map screens (baidu/Add_Edit_wifi_kqd_Overlay), the same drawables
 * the map screens choose for each case: customers of class A..F by level 0..9 (a0..f9, as
 * config.picA..picF), check-ins by type (xs..xk), Wi-Fi points, fixes by source.
 */
public class MarkerIcons {
    /**
     * Wraps one drawable resource id; all fields below go through it, so they are built in
     * declaration order during class initialisation.
     */
    static BitmapDescriptor icon(int id) {
        return BitmapDescriptorFactory.fromResource(id);
    }

    /**
     * The fallback when a customer's class starts with none of A..F.
     */
    public static final BitmapDescriptor defaultIcon = icon(R.drawable.x0);
    /**
     * Each class array holds exactly ten entries, indexed by level 0..9. Callers must keep the
     * level in that range, as list_dd_psdd_Overlay does by resetting anything else to 1.
     */
    public static final BitmapDescriptor[] iconsA = {icon(R.drawable.a0), icon(R.drawable.a1), icon(R.drawable.a2), icon(R.drawable.a3), icon(R.drawable.a4), icon(R.drawable.a5), icon(R.drawable.a6), icon(R.drawable.a7), icon(R.drawable.a8), icon(R.drawable.a9)};
    public static final BitmapDescriptor[] iconsB = {icon(R.drawable.b0), icon(R.drawable.b1), icon(R.drawable.b2), icon(R.drawable.b3), icon(R.drawable.b4), icon(R.drawable.b5), icon(R.drawable.b6), icon(R.drawable.b7), icon(R.drawable.b8), icon(R.drawable.b9)};
    public static final BitmapDescriptor[] iconsC = {icon(R.drawable.c0), icon(R.drawable.c1), icon(R.drawable.c2), icon(R.drawable.c3), icon(R.drawable.c4), icon(R.drawable.c5), icon(R.drawable.c6), icon(R.drawable.c7), icon(R.drawable.c8), icon(R.drawable.c9)};
    public static final BitmapDescriptor[] iconsD = {icon(R.drawable.d0), icon(R.drawable.d1), icon(R.drawable.d2), icon(R.drawable.d3), icon(R.drawable.d4), icon(R.drawable.d5), icon(R.drawable.d6), icon(R.drawable.d7), icon(R.drawable.d8), icon(R.drawable.d9)};
    public static final BitmapDescriptor[] iconsE = {icon(R.drawable.e0), icon(R.drawable.e1), icon(R.drawable.e2), icon(R.drawable.e3), icon(R.drawable.e4), icon(R.drawable.e5), icon(R.drawable.e6), icon(R.drawable.e7), icon(R.drawable.e8), icon(R.drawable.e9)};
    public static final BitmapDescriptor[] iconsF = {icon(R.drawable.f0), icon(R.drawable.f1), icon(R.drawable.f2), icon(R.drawable.f3), icon(R.drawable.f4), icon(R.drawable.f5), icon(R.drawable.f6), icon(R.drawable.f7), icon(R.drawable.f8), icon(R.drawable.f9)};
    public static final BitmapDescriptor wifiPointIcon = icon(R.drawable.wifi);
    /**
     * rIconA (drawable xs) also serves map_qd_view_Overlay as the marker of any single check-in or
     * last position it shows.
     */
    public static final BitmapDescriptor rIconA = icon(R.drawable.xs);
    public static final BitmapDescriptor rIconB = icon(R.drawable.xx);
    public static final BitmapDescriptor rIconC = icon(R.drawable.xw);
    public static final BitmapDescriptor rIconD = icon(R.drawable.xf);
    public static final BitmapDescriptor rIconE = icon(R.drawable.xc);
    public static final BitmapDescriptor rIconF = icon(R.drawable.xh);
    public static final BitmapDescriptor rIconG = icon(R.drawable.xb);
    public static final BitmapDescriptor rIconH = icon(R.drawable.xz);
    /**
     * rIconI (drawable xd) is DemoGuideActivity's destination marker.
     */
    public static final BitmapDescriptor rIconI = icon(R.drawable.xd);
    public static final BitmapDescriptor rIconJ = icon(R.drawable.xj);
    public static final BitmapDescriptor rIconL = icon(R.drawable.xk);
    public static final BitmapDescriptor rIcon99 = icon(R.drawable.xl);
    public static final BitmapDescriptor jzIcon = icon(R.drawable.red_dian_15);
    public static final BitmapDescriptor gpsPointIcon = icon(R.drawable.gps_1);
    /**
     * otherLocationIcon marks every route node except the destination in DemoGuideActivity.
     */
    public static final BitmapDescriptor otherLocationIcon = icon(R.drawable.wo);
    public static final BitmapDescriptor gpsLocationIcon = icon(R.drawable.wo_gps);
    public static final BitmapDescriptor wifiLocationIcon = icon(R.drawable.wo_wifi);
}
