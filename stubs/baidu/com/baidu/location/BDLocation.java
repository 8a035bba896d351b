/*
 * Stand-in for the location SDK's position report (the SDK needs native code and the vendor's
 * servers). Made by LocationClient from an Android fix (android.location.Location) or, when there
 * is none, as a failure report (latitude and longitude 0). Location types: 61 a GPS fix, 161 a
 * network fix, 62 no fix. The network type is "wf" for a network fix taken while a Wi-Fi is
 * connected, else "cl". Coordinates are Android's, unconverted; getCoorType echoes the type asked
 * for. Time is the fix's time in ms since 1970 (a long, as the project reads it). Mock fixes: see
 * LocationClient.
 */
package com.baidu.location;

public final class BDLocation {

    public static final int TYPE_GPS_FIX = 61;
    public static final int TYPE_NETWORK_FIX = 161;
    public static final int TYPE_NO_FIX = 62;

    int locType = TYPE_NO_FIX;
    double latitude;
    double longitude;
    long time;
    float radius;
    String coorType;
    String addrStr;
    String locationDescribe;
    String networkLocationType;
    int mockGpsStrategy;
    BDLocation reallLocation;
    double disToRealLocation;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    /** 1 when this fix came from a mock provider (reported only if simulated fixes are enabled), else 0. */
    public int getMockGpsStrategy() {
        return mockGpsStrategy;
    }

    /** For a mock fix: the newest non-mock fix Android knows, or null; for a real fix: null. */
    public BDLocation getReallLocation() {
        return reallLocation;
    }

    /** For a mock fix with a real one known: the distance between them in metres, else 0. */
    public double getDisToRealLocation() {
        return disToRealLocation;
    }
}
