/*
 * Shows one position from the extras on a Baidu map, as a marker labelled with the title, centred
 * on it at zoom 17, under a title bar and a message text. Missing TITLE and MSG become empty text.
 * Missing or unreadable coordinates show a toast instead of a marker.
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.weldero.zzb.zdtzzb.MarkerIcons;
import com.weldero.zzb.zdtzzb.R;
import com.weldero.zzb.zdtzzb.config;

/**
 * 地图上的一个点：一次签到、或员工的最后位置。
 * Extras: TITLE (the title), MSG (the text under it), la, lo (latitude, longitude in millionths of
 * a degree, as text). Started by ListView_kq_wdlb_Activity, ListView_kq_shxj_Activity and
 * ListView_tdgl_Activity.
 */
public class map_qd_view_Overlay extends Activity {

	MapView mMapView;
	BaiduMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_qd_view_overlay);
		config.err_program = "map_qd_view_Overlay.java";

		String TITLE = getIntent().getStringExtra("TITLE");
		if (TITLE == null) TITLE = "";
		String MSG = getIntent().getStringExtra("MSG");
		if (MSG == null) MSG = "";
		String la = getIntent().getStringExtra("la");
		String lo = getIntent().getStringExtra("lo");

		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.title_center)).setText(TITLE);
		((TextView) findViewById(R.id.msg_text)).setText(MSG);

		mMapView = (MapView) findViewById(R.id.bmapView);
		map = mMapView.getMap();
		int la_i = 0, lo_i = 0;
		try {
			// Integer.parseInt throws on null or on text that is not a number. The catch then
			// leaves the values at 0, and a failure on la skips lo.
			la_i = Integer.parseInt(la);
			lo_i = Integer.parseInt(lo);
		} catch (Exception e) {
		}
		// When both are 0 there is no position, so the map is left at its default view.
		if (la_i == 0 && lo_i == 0) {
			Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
			return;
		}
		// Example: la "39908823" and lo "116397470" become 39.908823 and 116.397470 degrees.
		LatLng point = new LatLng(la_i / 1e6, lo_i / 1e6);
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		map.addOverlay(new MarkerOptions().position(point).icon(MarkerIcons.rIconA).anchor(0.5f, 1f));
		// The label repeats TITLE in opaque blue on light grey, at the same point as the marker.
		map.addOverlay(new TextOptions().text(TITLE).position(point).bgColor(0xFFEEEEEE)
				.fontSize(24).fontColor(0xFF0000FF).align(4, 8));
	}

	@Override
	protected void onResume() {
		// mMapView is assigned before the early return, so these lifecycle forwards work in every
		// case.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
