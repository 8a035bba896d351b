/*
 * Stand-in for the map SDK's map view (the SDK needs native code and the vendor's servers).
 * Does: is a real, empty android View (a FrameLayout, so a layout can hold it and an Activity can
 * show it) owning one BaiduMap, which keeps the map's centre, zoom and overlays. A tap (finger down
 * and up without moving past the touch slop) goes to the map, which calls its
 * OnMarkerClickListener with the marker nearest the finger (within 24 dp, placed by BaiduMap's
 * Projection); taps count only while resumed (onPause stops them, onResume restarts them) and not
 * after onDestroy, which also drops the overlays. Does not: draw tiles or overlays, pan, zoom or
 * rotate by gestures.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private boolean resumed = true;
    private boolean destroyed;
    private float downX, downY;
    private boolean tapPending;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Drops the overlays and the listener; the view answers no more taps. */
    public void onDestroy() {
        destroyed = true;
        resumed = false;
        map.clear();
        map.setOnMarkerClickListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed || !resumed) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapPending = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) tapPending = false;
                return true;
            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    tapPending = false;
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapPending = false;
                return true;
            default:
                return true;
        }
    }
}
