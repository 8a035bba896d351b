/*
 * Builds a full-width popup showing the centre coordinates and zoom level of the given map view,
 * with a button that dismisses it. All the work happens in the constructor, which reads the map
 * status only once, so the text is a snapshot that does not follow later panning or zooming.
 */
package com.weldero.zzb.zdtzzb.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

/**
 * A panel over the navigation map (activity/DemoDrawRectActivity): shows the map's centre and
 * zoom; 《关闭》 closes it.
 */
public class MapPopupWindow extends PopupWindow {

    public MapPopupWindow(Activity activity, MapView mapView) {
        super(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        TextView info = new TextView(activity);
        info.setTextColor(Color.BLACK);
        // A null map view, a null status or a null target falls back to the plain label 地图 rather
        // than throwing.
        MapStatus status = mapView == null ? null : mapView.getMap().getMapStatus();
        info.setText(status == null || status.target == null ? "地图"
                : "中心：" + status.target.latitude + "," + status.target.longitude + "  缩放：" + status.zoom);
        panel.addView(info);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(close);
        setContentView(panel);
        // The panel spans the screen width, and its height wraps the text line plus the button.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable is what lets touches outside the popup dismiss it on
        // older platform versions, so it works together with setOutsideTouchable below.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
