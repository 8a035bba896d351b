/*
 * Stand-in for the navigation SDK's route planner (the SDK needs native code and the vendor's
 * servers). See BaiduNaviManagerFactory for what the stand-in does.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {

    /** Message sent to the handler when no route can be planned. */
    int MSG_PLAN_FAILED = 1003;
    /** Message sent to the handler when the route is planned and guidance may start. */
    int MSG_PLAN_SUCCESS_TO_NAVI = 8000;

    boolean routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler);

    /** The stand-in's own: the points of the last route planned successfully (empty before), for the guidance screen. */
    List<BNRoutePlanNode> getRoutePlanNodes();
}
