/*
 * Stand-in for the navigation SDK's map manager (the SDK needs native code and the vendor's
 * servers). See BaiduNaviManagerFactory for what the stand-in does.
 */
package com.baidu.navisdk.adapter;

import com.baidu.mapapi.map.MapView;

public interface IBNMapManager {

    MapView getMapView();

    void onResume();

    void onPause();
}
