/*
 * Stand-in for the map SDK's overlay base (the SDK needs native code and the vendor's servers).
 * Does: keeps the caller's extra-info Bundle and removes itself from the map it was added to.
 * Does not: draw anything (the stand-in's MapView is an empty view).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    BaiduMap map;
    private Bundle extraInfo;

    Overlay() {
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Takes this overlay off its map; does nothing when it is on none. */
    public void remove() {
        if (map != null) {
            BaiduMap m = map;
            map = null;
            m.removeOverlay(this);
        }
    }
}
