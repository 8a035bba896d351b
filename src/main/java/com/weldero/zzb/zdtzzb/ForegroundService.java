/*
 * Runs as a foreground service showing the notification "导航中", and answers each in-app broadcast
 * com.zdt.zzb.action.czing_ZZB_LOC through zzbService.reply. A fix from zzbService.newest_known
 * that is younger than a minute is answered at once. Otherwise updates are requested from each
 * provider that zzbService.providers lists, and the first fix from any of them is answered and
 * ends all requests. The asking flag is touched only on the main thread, by the receiver and the
 * listener. It keeps a second broadcast from registering again while a request is open.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * 导航期间的前台服务（activity/NaviMainActivity 启动、退出时停止）：keeps the app in the foreground
 * while navigating, and answers the navigation screen's location request
 * (com.zdt.zzb.action.czing_ZZB_LOC -> com.zdt.zzb.action.czing_ZZB_location, la, lo in millionths
 * of a degree) from Android's LocationManager, as zzbService does while on duty.
 */
public class ForegroundService extends Service {
    /**
     * Id of the ongoing notification given to go_foreground; stopForeground(true) in onDestroy
     * removes it.
     */
    static final int NOTIFY_ID = 1003;

    LocationManager locationManager;
    /**
     * True from the first successful requestLocationUpdates until answer or onDestroy removes the
     * updates.
     */
    boolean asking = false;

    final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            answer(fix);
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

    final BroadcastReceiver locReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location known = zzbService.newest_known(locationManager);
            // Example: a known fix 45000 ms old is answered directly, while one 90000 ms old, or
            // none at all, falls through to a fresh request.
            if (known != null && System.currentTimeMillis() - known.getTime() < 60000) {
                answer(known);
                return;
            }
            // Without permission nothing is requested and no reply is sent.
            if (asking || !zzbService.has_permission(ForegroundService.this)) return;
            for (String p : zzbService.providers(locationManager)) {
                try {
                    // Asks for a fix every second at any distance; a provider that throws is
                    // logged and skipped, and the others still register.
                    locationManager.requestLocationUpdates(p, 1000, 0, listener, Looper.getMainLooper());
                    asking = true;
                } catch (SecurityException e) {
                    config.dingwei_msg("ForegroundService " + p + " err:" + e);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        zzbService.go_foreground(this, NOTIFY_ID, "导航中");
        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, locReceiver, new IntentFilter("com.zdt.zzb.action.czing_ZZB_LOC"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(locReceiver);
        } catch (Exception e) {
        }
        locationManager.removeUpdates(listener);
        asking = false;
        stopForeground(true);
        super.onDestroy();
    }

    void answer(final Location fix) {
        locationManager.removeUpdates(listener);
        asking = false;
        final String wifi = zzbService.is_wifi_location(this, fix);
        // The reply, including zzbService.address, runs on a new thread so that the main looper,
        // which delivers fixes and broadcasts, is not held.
        new Thread() {
            @Override
            public void run() {
                zzbService.reply(ForegroundService.this, "com.zdt.zzb.action.czing_ZZB_location", fix, wifi,
                        zzbService.address(ForegroundService.this, fix));
            }
        }.start();
    }
}
