/*
 * Stand-in for the map SDK's map controller (the SDK needs native code and the vendor's servers).
 * Does: keeps the centre and zoom level set through setMapStatus, keeps the overlays added (in
 * order, until removed) and answers a tap on the MapView near a marker by calling the
 * OnMarkerClickListener with the topmost such marker. Does not: draw tiles or overlays, fetch map
 * data, animate.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    /** How far (dp) from a marker's position a tap still hits it. */
    static final float TAP_RADIUS_DP = 24f;

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12f;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = Math.max(0f, Math.min(22f, update.zoom));
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.invalidate();
    }

    /** The overlays now on the map, oldest first (a copy). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) o.map = null;
        overlays.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** A tap at pixel (x, y) of the MapView: the nearest marker within the tap radius, topmost first. */
    boolean onTap(float x, float y) {
        if (onMarkerClickListener == null || view.getWidth() == 0 || view.getHeight() == 0) return false;
        float radius = TAP_RADIUS_DP * view.getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        Marker hit = null;
        double best = radius * radius;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) continue;
            Marker m = (Marker) overlays.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (d <= best && (hit == null || d < best)) {
                hit = m;
                best = d;
            }
        }
        return hit != null && onMarkerClickListener.onMarkerClick(hit);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
