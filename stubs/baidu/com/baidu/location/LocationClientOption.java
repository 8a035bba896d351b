/*
 * Stand-in for the location SDK's request options (the SDK needs native code and the vendor's
 * servers). What LocationClient uses: the scan span (>= 1000 ms: a report every span; less: one
 * report), GPS on or off, whether simulated fixes are let through, whether an address and a place
 * description are wanted (then asked of Android's Geocoder), and the coordinate type, which is only
 * echoed back (no conversion). Location mode and Wi-Fi cache time-out are kept and not used.
 */
package com.baidu.location;

public final class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "wgs84";
    int scanSpan = 0;
    boolean openGps = false;
    boolean ignoreCacheException = true;
    int wifiCacheTimeOut = 0;
    boolean enableSimulateGps = false;
    boolean needAddress = false;
    boolean needLocationDescribe = false;

    public void setLocationMode(LocationMode mode) {
        if (mode != null) locationMode = mode;
    }

    public void setCoorType(String type) {
        if (type != null) coorType = type;
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }

    public void setWifiCacheTimeOut(int millis) {
        wifiCacheTimeOut = millis;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    LocationClientOption copy() {
        LocationClientOption o = new LocationClientOption();
        o.locationMode = locationMode;
        o.coorType = coorType;
        o.scanSpan = scanSpan;
        o.openGps = openGps;
        o.ignoreCacheException = ignoreCacheException;
        o.wifiCacheTimeOut = wifiCacheTimeOut;
        o.enableSimulateGps = enableSimulateGps;
        o.needAddress = needAddress;
        o.needLocationDescribe = needLocationDescribe;
        return o;
    }
}
