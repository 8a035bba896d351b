/*
 * Stand-in for the navigation SDK's entry point (the SDK needs native code, map data and the
 * vendor's servers). One manager of each kind per process.
 * Does:
 *  - init(context, root, folder, listener): on the main thread calls initStart(), then makes the
 *    folder root/folder; when it exists the engine counts as initialised and initSuccess() is
 *    called, else initFailed(1). No key is checked (there is no vendor service), so onAuthResult is
 *    never called. getCUID() is a random id kept in the app's preferences ("navi_stand_in").
 *  - routePlanToNavi(nodes, preference, extras, handler): when the engine is initialised and there
 *    are at least two points, each a valid latitude (-90..90) and longitude (-180..180) and not
 *    0/0, it keeps the points (getRoutePlanNodes()), speaks one sentence through the player given to
 *    initTTS (destination and straight-line distance) and sends message 8000 to the handler;
 *    otherwise message 1003. It plans no road route; the preference and extras are not used.
 *  - getMapManager().getMapView(): one shared stand-in MapView, made with the context given to
 *    init (or to SDKInitializer.initialize), made anew when that context changes; null before
 *    either. onResume/onPause go to that view.
 * The managers are process-wide (static): under Robolectric their state (initialised, the route,
 * the TTS player) stays from one test to the next in the same JVM until init is called again.
 *  - enableOutLog(true): the stand-in logs its steps with android.util.Log (tag "NaviStandIn").
 * Does not: guide turn by turn, draw a map, or contact any server.
 */
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class BaiduNaviManagerFactory {

    private static final Engine ENGINE = new Engine();

    private BaiduNaviManagerFactory() {
    }

    public static IBaiduNaviManager getBaiduNaviManager() {
        return ENGINE;
    }

    public static IBNTTSManager getTTSManager() {
        return ENGINE.tts;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ENGINE.routes;
    }

    public static IBNMapManager getMapManager() {
        return ENGINE.maps;
    }

    private static final class Engine implements IBaiduNaviManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private Context context;
        private volatile boolean inited;
        private boolean outLog;
        private IBNTTSManager.IBNOuterTTSPlayerCallback player;
        private List<BNRoutePlanNode> planned = Collections.emptyList();
        private MapView mapView;

        final IBNTTSManager tts = new IBNTTSManager() {
            @Override
            public void initTTS(IBNOuterTTSPlayerCallback callback) {
                player = callback;
                log("initTTS");
            }
        };

        final IBNRoutePlanManager routes = new IBNRoutePlanManager() {
            @Override
            public boolean routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
                return plan(nodes, handler);
            }

            @Override
            public List<BNRoutePlanNode> getRoutePlanNodes() {
                return planned;
            }
        };

        final IBNMapManager maps = new IBNMapManager() {
            @Override
            public MapView getMapView() {
                Context c = context != null ? context : SDKInitializer.getContext();
                if (c == null) return null;
                if (mapView == null || mapView.getContext() != c) mapView = new MapView(c);
                return mapView;
            }

            @Override
            public void onResume() {
                if (mapView != null) mapView.onResume();
            }

            @Override
            public void onPause() {
                if (mapView != null) mapView.onPause();
            }
        };

        private void log(String msg) {
            if (outLog) Log.d("NaviStandIn", msg);
        }

        @Override
        public boolean isInited() {
            return inited;
        }

        @Override
        public void enableOutLog(boolean enable) {
            outLog = enable;
        }

        @Override
        public void init(Context ctx, final String sdcardRootPath, final String appFolderName,
                         final INaviInitListener listener) {
            if (ctx != null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.initStart();
                    File dir = sdcardRootPath == null ? null
                            : appFolderName == null ? new File(sdcardRootPath) : new File(sdcardRootPath, appFolderName);
                    boolean ok = dir != null && (dir.isDirectory() || dir.mkdirs());
                    log("init " + dir + (ok ? " ok" : " failed"));
                    inited = ok;
                    if (ok) {
                        if (listener != null) listener.initSuccess();
                    } else if (listener != null) {
                        listener.initFailed(1);
                    }
                }
            });
        }

        @Override
        public String getCUID() {
            if (context == null) return null;
            SharedPreferences sp = context.getSharedPreferences("navi_stand_in", Context.MODE_PRIVATE);
            String id = sp.getString("cuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                sp.edit().putString("cuid", id).apply();
            }
            return id;
        }

        private static boolean valid(BNRoutePlanNode n) {
            if (n == null) return false;
            double la = n.getLatitude(), lo = n.getLongitude();
            return la >= -90 && la <= 90 && lo >= -180 && lo <= 180 && !(la == 0 && lo == 0);
        }

        private boolean plan(List<BNRoutePlanNode> nodes, Handler handler) {
            boolean ok = inited && nodes != null && nodes.size() >= 2;
            if (ok) {
                for (BNRoutePlanNode n : nodes) ok &= valid(n);
            }
            log("routePlanToNavi " + (ok ? "ok" : "failed"));
            if (!ok) {
                if (handler != null) handler.sendEmptyMessage(IBNRoutePlanManager.MSG_PLAN_FAILED);
                return false;
            }
            planned = Collections.unmodifiableList(new ArrayList<>(nodes));
            double metres = 0;
            for (int i = 1; i < nodes.size(); i++) {
                metres += DistanceUtil.getDistance(
                        new LatLng(nodes.get(i - 1).getLatitude(), nodes.get(i - 1).getLongitude()),
                        new LatLng(nodes.get(i).getLatitude(), nodes.get(i).getLongitude()));
            }
            BNRoutePlanNode end = nodes.get(nodes.size() - 1);
            if (player != null) {
                player.playTTSText("目的地" + (end.getName() == null ? "" : end.getName())
                        + "，直线距离约" + String.format(Locale.ROOT, "%.1f", metres / 1000) + "公里", "route", 0, "");
            }
            if (handler != null) handler.sendEmptyMessage(IBNRoutePlanManager.MSG_PLAN_SUCCESS_TO_NAVI);
            return true;
        }
    }
}
