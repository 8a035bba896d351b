/*
 * Stand-in for the location SDK's client (the SDK needs native code and the vendor's servers).
 * Does: while started, listens to Android's LocationManager ("gps" when setOpenGps(true), and
 * "network"; each only if the device has it) on the main thread, and reports to the registered
 * listeners, on the main thread:
 *  - scan span >= 1000 ms: at start and every span the newest fix known (the newest fix received,
 *    or the providers' last known fix), or a failure report (type 62, latitude/longitude 0) when
 *    there is none; and at once each new fix Android delivers;
 *  - scan span < 1000 ms: one report, the last known fix at start or else the first fix delivered.
 * Fixes from a mock provider are dropped unless setEnableSimulateGps(true). Address and place
 * description come from Android's Geocoder (synchronously, on the main thread) when asked for.
 * Does not: convert coordinates (identity: the coordinate type asked for is only echoed back),
 * locate by Wi-Fi or cell itself, or contact any server. Without location permission, or with no
 * provider, only failure reports come.
 * In Robolectric, ShadowLocationManager drives it: setLastKnownLocation(provider, fix) before
 * start(), or simulateLocation(fix) after it, then idle the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> providers = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean listening;
    private Location newestFix;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            onFix(fix);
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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            Location fix = newestKnownFix();
            if (periodic()) {
                report(fix);
                if (started) handler.postDelayed(this, option.scanSpan);
            } else if (fix != null) {
                report(fix);
                stopListening();
            }
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option.copy();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        newestFix = null;
        startListening();
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        stopListening();
    }

    private boolean periodic() {
        return option.scanSpan >= 1000;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void startListening() {
        LocationManager lm = locationManager();
        providers.clear();
        if (lm == null) return;
        List<String> all = lm.getAllProviders();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        for (String p : providers) {
            try {
                lm.requestLocationUpdates(p, Math.max(0, option.scanSpan), 0f, androidListener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: this provider gives nothing
            }
        }
    }

    private void stopListening() {
        if (!listening) return;
        listening = false;
        try {
            locationManager().removeUpdates(androidListener);
        } catch (RuntimeException e) {
            // nothing registered
        }
    }

    private void onFix(Location fix) {
        if (!started || fix == null || (isMock(fix) && !option.enableSimulateGps)) return;
        newestFix = fix;
        report(fix);
        if (!started) return;
        handler.removeCallbacks(tick);
        if (periodic()) {
            handler.postDelayed(tick, option.scanSpan);
        } else {
            stopListening();
        }
    }

    private static boolean isMock(Location fix) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? fix.isMock() : fix.isFromMockProvider();
    }

    /** The newest fix received or last known by a provider; mock ones only if allowed (allowMock). */
    private Location newest(boolean allowMock) {
        Location best = newestFix != null && (allowMock || !isMock(newestFix)) ? newestFix : null;
        LocationManager lm = locationManager();
        if (lm == null) return best;
        for (String p : providers) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (allowMock || !isMock(l)) && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    private Location newestKnownFix() {
        return newest(option.enableSimulateGps);
    }

    private void report(Location fix) {
        BDLocation report = fix == null ? failure() : toReport(fix);
        if (fix != null && isMock(fix)) {
            report.mockGpsStrategy = 1;
            Location real = newest(false);
            if (real != null) {
                report.reallLocation = toReport(real);
                report.disToRealLocation = DistanceUtil.getDistance(
                        new LatLng(fix.getLatitude(), fix.getLongitude()),
                        new LatLng(real.getLatitude(), real.getLongitude()));
            }
        }
        for (BDAbstractLocationListener l : listeners) {
            l.onReceiveLocation(report);
        }
    }

    private BDLocation failure() {
        BDLocation r = new BDLocation();
        r.locType = BDLocation.TYPE_NO_FIX;
        r.coorType = option.coorType;
        r.time = System.currentTimeMillis();
        return r;
    }

    private BDLocation toReport(Location fix) {
        BDLocation r = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        r.locType = gps ? BDLocation.TYPE_GPS_FIX : BDLocation.TYPE_NETWORK_FIX;
        r.networkLocationType = gps ? null : (wifiConnected() ? "wf" : "cl");
        r.latitude = fix.getLatitude();
        r.longitude = fix.getLongitude();
        r.time = fix.getTime();
        r.radius = fix.hasAccuracy() ? fix.getAccuracy() : 0f;
        r.coorType = option.coorType;
        if (option.needAddress || option.needLocationDescribe) {
            Address a = geocode(fix);
            if (a != null) {
                if (option.needAddress) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        if (a.getAddressLine(i) != null) sb.append(a.getAddressLine(i));
                    }
                    r.addrStr = sb.toString();
                }
                if (option.needLocationDescribe) r.locationDescribe = a.getFeatureName();
            }
        }
        return r;
    }

    private Address geocode(Location fix) {
        try {
            if (!Geocoder.isPresent()) return null;
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean wifiConnected() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            return bssid != null && !"02:00:00:00:00:00".equals(bssid);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
