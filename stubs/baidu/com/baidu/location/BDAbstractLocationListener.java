/*
 * Stand-in for the location SDK's listener (the SDK needs native code and the vendor's servers).
 * LocationClient calls onReceiveLocation on the main thread with each report.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
