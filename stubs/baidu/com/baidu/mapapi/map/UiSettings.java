/*
 * Stand-in for the map SDK's gesture settings (the SDK needs native code and the vendor's servers).
 * Does: remembers the switches. Does not: change anything, since the stand-in's MapView has no
 * rotate or overlook gestures (it only reports taps on markers).
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean overlookingGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
