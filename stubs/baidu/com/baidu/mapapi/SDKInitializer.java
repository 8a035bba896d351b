/*
 * Stand-in for the map SDK's initialiser (the SDK needs native code and the vendor's servers).
 * Does: remembers the application context (the navigation stand-in's shared MapView is made with it)
 * and the coordinate type asked for. Does not: load native code, check a key, or convert
 * coordinates (the stand-in treats every coordinate type as the same: identity).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void setCoordType(CoordType type) {
        if (type != null) {
            coordType = type;
        }
    }

    /** The application context given to {@link #initialize}, or null before it was called. */
    public static Context getContext() {
        return appContext;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
