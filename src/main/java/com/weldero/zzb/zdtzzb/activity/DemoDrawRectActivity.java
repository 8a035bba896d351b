/*
 * Hosts the map view that comes from the navigation SDK's map manager, and forwards resume and
 * pause to that manager. One second after creation it opens a MapPopupWindow at the bottom of the
 * map.
 */
package com.weldero.zzb.zdtzzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.weldero.zzb.zdtzzb.popup.MapPopupWindow;

public class DemoDrawRectActivity extends Activity {

	/**
	 * This view is taken from the map manager rather than created here, so it may already be
	 * attached to another parent.
	 */
	MapView mapView;


	/**
	 * Waits 1000 ms, then shows the popup at the bottom of the map, unless the screen is closing.
	 */
	private void showPopupDelayed() {
		// The Handler is created in onCreate on the main thread, so it uses that thread's looper
		// and run executes on the UI thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The activity may have been closed during the one-second wait, so this check
				// skips showing a popup on a finishing screen.
				if (isFinishing()) return;
				new MapPopupWindow(DemoDrawRectActivity.this, mapView).showAtLocation(mapView, Gravity.BOTTOM, 0, 0);
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mapView = BaiduNaviManagerFactory.getMapManager().getMapView();
		// A view can have only one parent, so it is detached here before setContentView.
		// removeAllViews clears every child of the old parent, not only the map.
		if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeAllViews();
		}
		setContentView(mapView);

		showPopupDelayed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		BaiduNaviManagerFactory.getMapManager().onResume();
		refresh();
	}

    private void refresh() {

    }
    
	@Override
	protected void onPause() {
		super.onPause();
		BaiduNaviManagerFactory.getMapManager().onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
