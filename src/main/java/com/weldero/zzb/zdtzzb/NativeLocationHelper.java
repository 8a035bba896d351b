/*
 * Wraps the phone's LocationManager for one caller at a time. startLocationUpdates registers a
 * single LocationListener with whichever of the GPS and network providers are enabled. Each fix is
 * forwarded to the caller's OnLocationUpdateListener while the running flag is set. Failures (no
 * location service, no enabled provider, permission refused) come back synchronously through
 * onLocationError instead of fixes.
 */
package com.weldero.zzb.zdtzzb;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * 手机自带定位（Android LocationManager，非百度）：GPS、网络同时请求，结果在主线程回调。
 * 调用者：qiandao_ywy_Overlay、add_kh_Overlay、list_kh_ywsj_Overlay，取得首个有效位置后调用 stopLocationUpdates()。
 */
public class NativeLocationHelper {

	public interface OnLocationUpdateListener {
		void onLocationUpdate(Location location);

		void onLocationError(String msg);
	}

	private final LocationManager locationManager;
	private OnLocationUpdateListener listener;
	/**
	 * The gate for forwarding: once false, fixes that still arrive after stopLocationUpdates do
	 * not reach the caller.
	 */
	private boolean running = false;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (running && listener != null && location != null) {
				listener.onLocationUpdate(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public NativeLocationHelper(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** 开始定位：minTimeMs 毫秒、minDistanceM 米；GPS 和网络都可用时都请求 */
	public void startLocationUpdates(long minTimeMs, float minDistanceM, OnLocationUpdateListener listener) {
		this.listener = listener;
		if (locationManager == null) {
			listener.onLocationError("无法使用定位服务");
			return;
		}
		// Removes any earlier registration so that a repeated start does not add the listener
		// twice; this clears running, so running is set again below.
		stopLocationUpdates();
		this.listener = listener;
		try {
			List<String> providers = locationManager.getProviders(true);
			int n = 0;
			String[] wanted = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
			running = true;
			for (String provider : wanted) {
				if (providers.contains(provider)) {
					locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, locationListener, Looper.getMainLooper());
					n++;
				}
			}
			// Example: GPS off and network on gives n = 1 and only network fixes; both off gives n
			// = 0 and the error.
			if (n == 0) {
				running = false;
				listener.onLocationError("定位开关是关闭的，请打开GPS或网络定位");
			}
		} catch (SecurityException e) {
			running = false;
			listener.onLocationError("定位权限是关闭的：" + e.getMessage());
		}
	}

	/** 停止定位 */
	public void stopLocationUpdates() {
		running = false;
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (Exception e) {
			}
		}
	}
}
