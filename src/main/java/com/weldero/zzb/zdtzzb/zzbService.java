package com.weldero.zzb.zdtzzb;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 定位服务（上班期间的轨迹）。
 * Runs in the foreground while the day's work state (prefs gz_zt_str/gz_zt_str) is "A" (上班):
 * takes positions from Android's LocationManager every WZJK*10 minutes (gz_zt_str/WZJK) and
 * uploads each one to the server (/zdt/zzb_ml4.jsp CZ=ZZB_LOC: la, lo in millionths of a degree,
 * GPS G/W/9, GPS_ON, NET_ON, Mock, c_time, imei, LOC_DZ, Msession). Started by MainActivity, the
 * clock-in screen (上班), the boot receiver, myWorker (extra command="location": one fix now) and
 * AlarmReceiver; stopped by the clock-out (下班). Started in any other state it stops at once.
 * It answers the screens' broadcasts:
 *   com.zdt.zzb.action.ZZB_LOC        -> com.zdt.zzb.action.ZZB_location   (la, lo, is_wifi_location, AddStr)
 *   com.zdt.zzb.action.czing_ZZB_LOC  -> com.zdt.zzb.action.czing_ZZB_location
 *   com.zdt.zzb.action.Stop_LOC       the screen that asked has closed: stop locating for screens
 *   com.zdt.zzb.action.CTL_ACTION, QD_CTL_ACTION  (control, qd_type, user_name, Msession): the
 *                                     day's state; qd_type "B" ends the service.
 * A reply goes out only with a fix (the screens ask again when a reply has no coordinates).
 */
public class zzbService extends Service {
    static final String CHANNEL_ID = "zzb_loc";
    static final int NOTIFY_ID = 1001;

    LocationManager locationManager;
    String qd_type = "";
    String user_name = "";
    String Msession = "";
    /** minutes between two track points */
    int interval_fen = 10;
    boolean tracking = false;
    /** a fix is wanted now: for the track (upload) and/or for the screens (reply) */
    boolean upload_next = false;
    boolean reply_ZZB = false;
    boolean reply_czing = false;
    boolean asking = false;

    final LocationListener trackListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            on_fix(fix, true);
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

    final LocationListener askListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            on_fix(fix, false);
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

    final BroadcastReceiver ctlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("com.zdt.zzb.action.ZZB_LOC")) {
                reply_ZZB = true;
                ask_fix();
            } else if (action.equals("com.zdt.zzb.action.czing_ZZB_LOC")) {
                reply_czing = true;
                ask_fix();
            } else if (action.equals("com.zdt.zzb.action.Stop_LOC")) {
                reply_ZZB = false;
                reply_czing = false;
                if (!upload_next) stop_asking();
            } else if (action.equals("com.zdt.zzb.action.CTL_ACTION") || action.equals("com.zdt.zzb.action.QD_CTL_ACTION")) {
                String t = intent.getStringExtra("user_name");
                if (t != null && t.length() > 0) user_name = t;
                t = intent.getStringExtra("Msession");
                if (t != null && t.length() > 0) Msession = t;
                t = intent.getStringExtra("qd_type");
                config.dingwei_msg("zzbService " + action.substring(action.lastIndexOf('.') + 1)
                        + " control=" + intent.getIntExtra("control", 0) + " qd_type=" + t);
                if (t != null && t.length() > 0) {
                    qd_type = t;
                    if (t.equals("B")) stopSelf();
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
        if (config.context == null) config.context = getApplicationContext();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        go_foreground(this, NOTIFY_ID, "上班中：正在记录定位轨迹");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zdt.zzb.action.ZZB_LOC");
        filter.addAction("com.zdt.zzb.action.czing_ZZB_LOC");
        filter.addAction("com.zdt.zzb.action.Stop_LOC");
        filter.addAction("com.zdt.zzb.action.CTL_ACTION");
        filter.addAction("com.zdt.zzb.action.QD_CTL_ACTION");
        ContextCompat.registerReceiver(this, ctlReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences gz_sp = getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        qd_type = gz_sp.getString("gz_zt_str", "");
        float wzjk = 0;
        try {
            wzjk = gz_sp.getFloat("WZJK", 0);
        } catch (Exception e) {
            wzjk = gz_sp.getInt("WZJK", 0);
        }
        SharedPreferences settings = getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        user_name = settings.getString("user_name", "");
        Msession = settings.getString("Msession", "");
        if (Msession == null || Msession.length() <= 8) Msession = config.get_css("Msession", Msession);
        if (!"A".equals(qd_type)) {
            // 不是上班状态：不定位
            config.dingwei_msg("zzbService: 工作状态=" + qd_type + "，不定位");
            stopSelf();
            return START_NOT_STICKY;
        }
        interval_fen = Math.max(1, Math.round(wzjk * 10));
        start_track();
        String command = intent == null ? null : intent.getStringExtra("command");
        long last = getSharedPreferences("list_program", Context.MODE_MULTI_PROCESS).getLong("sj_upload_time", 0);
        if ("location".equals(command) || System.currentTimeMillis() - last >= interval_fen * 60000L) {
            upload_next = true;
            ask_fix();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(ctlReceiver);
        } catch (Exception e) {
        }
        try {
            locationManager.removeUpdates(trackListener);
            locationManager.removeUpdates(askListener);
        } catch (Exception e) {
        }
        tracking = false;
        asking = false;
        super.onDestroy();
    }

    /** Periodic updates for the track, one each interval. */
    @SuppressLint("MissingPermission")
    void start_track() {
        if (tracking || !has_permission(this)) return;
        for (String p : providers(locationManager)) {
            try {
                locationManager.requestLocationUpdates(p, interval_fen * 60000L, 0, trackListener, Looper.getMainLooper());
                tracking = true;
            } catch (Exception e) {
                config.dingwei_msg("zzbService requestLocationUpdates " + p + " err:" + e);
            }
        }
    }

    /** Fast updates until the next fix (for the screens, or the track point asked for now). */
    @SuppressLint("MissingPermission")
    void ask_fix() {
        if (!has_permission(this)) return;
        if (!asking) {
            for (String p : providers(locationManager)) {
                try {
                    locationManager.requestLocationUpdates(p, 1000, 0, askListener, Looper.getMainLooper());
                    asking = true;
                } catch (Exception e) {
                    config.dingwei_msg("zzbService ask " + p + " err:" + e);
                }
            }
        }
        // a screen is answered at once from a fix of the last minute
        Location known = newest_known(locationManager);
        if ((reply_ZZB || reply_czing) && known != null && System.currentTimeMillis() - known.getTime() < 60000)
            on_fix(known, false);
    }

    void stop_asking() {
        try {
            locationManager.removeUpdates(askListener);
        } catch (Exception e) {
        }
        asking = false;
    }

    /** A fix: answers the screens that asked, and uploads it as a track point when one is due. */
    void on_fix(final Location fix, boolean periodic) {
        if (fix == null) return;
        // a periodic fix soon after the point just uploaded (the one asked for now) is not uploaded again
        long last = getSharedPreferences("list_program", Context.MODE_MULTI_PROCESS).getLong("sj_upload_time", 0);
        final boolean up = upload_next || periodic && System.currentTimeMillis() - last >= interval_fen * 30000L;
        final boolean answer_ZZB = reply_ZZB, answer_czing = reply_czing;
        upload_next = false;
        reply_ZZB = false;
        reply_czing = false;
        if (!periodic) stop_asking();
        if (up) getSharedPreferences("list_program", Context.MODE_MULTI_PROCESS).edit()
                .putLong("sj_upload_time", System.currentTimeMillis()).commit();
        final String wifi = is_wifi_location(this, fix);
        new Thread() {
            @Override
            public void run() {
                String addr = address(zzbService.this, fix);
                if (answer_ZZB) reply(zzbService.this, "com.zdt.zzb.action.ZZB_location", fix, wifi, addr);
                if (answer_czing) reply(zzbService.this, "com.zdt.zzb.action.czing_ZZB_location", fix, wifi, addr);
                if (up) upload(fix, wifi, addr);
            }
        }.start();
    }

    /** Uploads one track point (runs on a worker thread). */
    void upload(Location fix, String wifi, String addr) {
        String gps = wifi.equals("GPS") ? "G" : wifi.equals("wifi") ? "W" : "9";
        int gps_on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        int net_on = is_connected(this) ? 1 : 0;
        int mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && fix.isFromMockProvider() ? 1 : 0;
        String imei = getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("imei", "");
        String entity = "&CZ=ZZB_LOC&la=" + (int) (fix.getLatitude() * 1e6) + "&lo=" + (int) (fix.getLongitude() * 1e6)
                + "&GPS=" + gps + "&GPS_ON=" + gps_on + "&NET_ON=" + net_on + "&Mock=" + mock
                + "&c_time=" + fix.getTime() / 1000 + "&imei=" + imei + "&LOC_DZ=" + addr.replace("&", " ")
                + "&user_name=" + user_name + "&Msession=" + Msession;
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp";
        String result = config.httpPOST(url, entity);
        String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
        if (result != null && result.startsWith("ok:")) {
            getSharedPreferences("dingwei_msg", Context.MODE_MULTI_PROCESS).edit()
                    .putString("dingwei_loc", now + " " + fix.getLatitude() + "," + fix.getLongitude() + " " + addr).commit();
        } else {
            config.dingwei_msg(now + " 上传定位失败:" + result);
        }
    }

    // ---- shared with ForegroundService ----

    /** Shows the ongoing notification and enters the foreground (a location service on API 29+). */
    static void go_foreground(Service s, int id, String text) {
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "定位", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(s, CHANNEL_ID);
        } else {
            b = new Notification.Builder(s);
        }
        b.setSmallIcon(R.drawable.icon_tz1).setContentTitle(s.getString(R.string.app_name)).setContentText(text).setOngoing(true);
        Intent open = s.getPackageManager().getLaunchIntentForPackage(s.getPackageName());
        if (open != null) b.setContentIntent(PendingIntent.getActivity(s, 0, open, PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            s.startForeground(id, b.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        else
            s.startForeground(id, b.build());
    }

    static boolean has_permission(Context c) {
        return ContextCompat.checkSelfPermission(c, config.LOCATION_mpermission[0]) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(c, config.LOCATION_mpermission[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /** GPS and network, those the device has. */
    static String[] providers(LocationManager lm) {
        List<String> all = lm.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER) && all.contains(LocationManager.NETWORK_PROVIDER))
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        if (all.contains(LocationManager.GPS_PROVIDER)) return new String[]{LocationManager.GPS_PROVIDER};
        if (all.contains(LocationManager.NETWORK_PROVIDER)) return new String[]{LocationManager.NETWORK_PROVIDER};
        return new String[0];
    }

    /** The newest last-known fix of GPS and network, or null. */
    @SuppressLint("MissingPermission")
    static Location newest_known(LocationManager lm) {
        Location best = null;
        for (String p : providers(lm)) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (Exception e) {
            }
        }
        return best;
    }

    /** "GPS", "wifi" (a network fix while connected to a Wi-Fi) or "手机数据". */
    static String is_wifi_location(Context c, Location fix) {
        if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) return "GPS";
        try {
            WifiInfo info = ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            if (bssid != null && bssid.length() > 5 && !bssid.equals("02:00:00:00:00:00")) return "wifi";
        } catch (Exception e) {
        }
        return "手机数据";
    }

    /** The street address of a fix by Android's Geocoder, "" when none (worker thread). */
    static String address(Context c, Location fix) {
        try {
            if (!Geocoder.isPresent()) return "";
            List<Address> l = new Geocoder(c).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (l == null || l.isEmpty()) return "";
            Address a = l.get(0);
            StringBuilder s = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) s.append(a.getAddressLine(i));
            return s.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The answer to a screen: la, lo in millionths of a degree (text), is_wifi_location, AddStr. */
    static void reply(Context c, String action, Location fix, String wifi, String addr) {
        Intent it = new Intent(action);
        it.setPackage(c.getPackageName());
        it.putExtra("la", "" + (int) (fix.getLatitude() * 1e6));
        it.putExtra("lo", "" + (int) (fix.getLongitude() * 1e6));
        it.putExtra("is_wifi_location", wifi);
        it.putExtra("AddStr", addr);
        c.sendBroadcast(it);
    }

    static boolean is_connected(Context c) {
        try {
            NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return n != null && n.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
