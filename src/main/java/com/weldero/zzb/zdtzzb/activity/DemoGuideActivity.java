/*
 * Builds a plain vertical layout in code: the destination text, the 《结束导航》 button and, below them,
 * the navigation SDK's map view filling the rest. It reads the nodes of the route the route plan
 * manager holds, puts one marker per node on that map and centres the map on the last node. The
 * map's lifecycle is forwarded through the SDK's map manager rather than through the view itself.
 */
package com.weldero.zzb.zdtzzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.weldero.zzb.zdtzzb.MarkerIcons;

import java.util.List;

/**
 * 导航（算路成功后，由 NaviMainActivity 启动，无 extras）: the guidance screen of the route just
 * planned. Shows the navigation SDK's map with the start and the destination of that route and
 * the destination's name; 《结束导航》 closes it.
 */
public class DemoGuideActivity extends Activity {

    MapView mapView;
    TextView destView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        destView = new TextView(this);
        root.addView(destView);
        Button stop = new Button(this);
        stop.setText("结束导航");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(stop);
        mapView = BaiduNaviManagerFactory.getMapManager().getMapView();
        if (mapView != null) {
            // the SDK's map view is shared: take it from a screen that still holds it
            if (mapView.getParent() != null) ((ViewGroup) mapView.getParent()).removeView(mapView);
            // A height of 0 with weight 1 gives the map all the height that the text and button
            // leave.
            root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);

        List<BNRoutePlanNode> nodes = BaiduNaviManagerFactory.getRoutePlanManager().getRoutePlanNodes();
        // With fewer than two nodes there is no start and destination, so only this message is
        // shown, without markers.
        if (nodes.size() < 2) {
            destView.setText("没有规划好的路线");
            return;
        }
        // The last node is taken as the destination: for nodes [start, end], start gets
        // otherLocationIcon and end gets rIconI.
        BNRoutePlanNode end = nodes.get(nodes.size() - 1);
        destView.setText("导航去：" + end.getName());
        if (mapView != null) {
            // Clears overlays the shared map still carries from an earlier screen before this
            // route's markers are added.
            mapView.getMap().clear();
            for (BNRoutePlanNode n : nodes) {
                LatLng p = new LatLng(n.getLatitude(), n.getLongitude());
                mapView.getMap().addOverlay(new MarkerOptions().position(p)
                        .icon(n == end ? MarkerIcons.rIconI : MarkerIcons.otherLocationIcon).anchor(0.5f, 1f));
            }
            mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(end.getLatitude(), end.getLongitude())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getMapManager().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduNaviManagerFactory.getMapManager().onPause();
    }
}
