/*
 * Shows one order's customer as a marker with a name label on a Baidu map, with the order,
 * customer and salesperson in the text above it. 调度 POSTs the dispatch on a worker thread, which
 * reports to handler with a code. The code is 1 for a reply starting "ok:", 2 for any other reply,
 * which is kept in responseText, and 3 for no reply. handler then either finishes with the result
 * or shows an alert. text() turns every missing extra into "".
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 配送调度：一张订单的客户在地图上的位置。
 * Extras from ListView_psdd_dd_index_Activity: dd_code, kh_name, kh_name_s, ywy_name, ywy_name_s,
 * la, lo (latitude, longitude in millionths of a degree, as text), OBJ_LB, OBJ_JB (the customer's
 * class and level: its marker), position.
 * 调度 sends the dispatch of dd_code (CZ=PSDD_SUBMIT) and, on ok:, returns RESULT_OK with position:
 * the caller removes the order from its list.
 */
public class list_dd_psdd_Overlay extends Activity {

	MapView mMapView;
	BaiduMap map;
	Handler handler;
	/**
	 * Written by the worker thread before it sends code 2; read by handler to show the server's
	 * message.
	 */
	String responseText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baidu_mapview_kh_psdd);
		config.err_program = "list_dd_psdd_Overlay.java";

		String dd_code = text("dd_code");
		String kh_name_s = text("kh_name_s");
		String ywy_name_s = text("ywy_name_s");
		String OBJ_LB = text("OBJ_LB");
		String OBJ_JB = text("OBJ_JB");

		((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.title_center)).setText(kh_name_s);
		// Created in onCreate, so its messages run on the main thread, where toasts, dialogs and
		// finish() are allowed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "订单已调度", Toast.LENGTH_LONG).show();
					setResult(RESULT_OK, new Intent().putExtra("position", text("position")));
					finish();
				} else {
					config.showAlert(list_dd_psdd_Overlay.this, msg.what == 2 ? responseText : getString(R.string.net_err));
				}
			}
		};
		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						String msession = getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("Msession", "");
						responseText = config.httpPOST("http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp",
								"&Msession=" + msession + "&CZ=PSDD_SUBMIT&DD_CODE=" + dd_code);
						// Example: "ok:123" gives 1, "err:x" gives 2 (shown as it is), and null
						// gives 3 (the net_err string).
						handler.sendEmptyMessage(responseText == null ? 3 : responseText.startsWith("ok:") ? 1 : 2);
					}
				}.start();
			}
		});
		((TextView) findViewById(R.id.msg_text)).setText("订单：" + dd_code + "\n客户：" + kh_name_s
				+ "（" + text("kh_name") + "）\n业务员：" + ywy_name_s + "（" + text("ywy_name") + "）");

		mMapView = (MapView) findViewById(R.id.bmapView);
		map = mMapView.getMap();
		int la_i = 0, lo_i = 0;
		try {
			la_i = Integer.parseInt(text("la"));
			lo_i = Integer.parseInt(text("lo"));
		} catch (Exception e) {
		}
		// No la, or an la that is not a number, leaves both values at 0. The toast then shows and
		// no marker is drawn, but the 调度 button set above already works.
		if (la_i == 0 && lo_i == 0) {
			Toast.makeText(getApplicationContext(), "无位置数据。", Toast.LENGTH_LONG).show();
			return;
		}
		int jb = 1;
		try {
			jb = Integer.parseInt(OBJ_JB);
		} catch (Exception e) {
		}
		// Levels outside 0..9, or not numbers, become 1, so iconsA..iconsF[jb] stays in bounds:
		// "7" picks entry 7, while "12" or "" picks entry 1.
		if (jb < 0 || jb > 9) jb = 1;
		MarkerOptions marker = new MarkerOptions().icon(MarkerIcons.defaultIcon);
		// Only the first letter of OBJ_LB counts: "B2" uses iconsB, while "G" or "" keeps
		// defaultIcon.
		if (OBJ_LB.startsWith("A")) marker.icon(MarkerIcons.iconsA[jb]);
		else if (OBJ_LB.startsWith("B")) marker.icon(MarkerIcons.iconsB[jb]);
		else if (OBJ_LB.startsWith("C")) marker.icon(MarkerIcons.iconsC[jb]);
		else if (OBJ_LB.startsWith("D")) marker.icon(MarkerIcons.iconsD[jb]);
		else if (OBJ_LB.startsWith("E")) marker.icon(MarkerIcons.iconsE[jb]);
		else if (OBJ_LB.startsWith("F")) marker.icon(MarkerIcons.iconsF[jb]);
		// Example: la "31230416" and lo "121473701" become 31.230416 and 121.473701 degrees.
		LatLng point = new LatLng(la_i / 1e6, lo_i / 1e6);
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		map.addOverlay(marker.position(point).anchor(0.5f, 1f));
		map.addOverlay(new TextOptions().text(kh_name_s).position(point).bgColor(0xFFEEEEEE)
				.fontSize(24).fontColor(0xFF0000FF).align(4, 8));
	}

	String text(String extra) {
		String s = getIntent().getStringExtra(extra);
		return s == null ? "" : s;
	}

	@Override
	protected void onResume() {
		// mMapView is set before any early return in onCreate, so these forwards work even when no
		// position was shown.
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
