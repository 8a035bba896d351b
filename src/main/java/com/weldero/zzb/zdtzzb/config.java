package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.location.LocationManagerCompat;

import com.misaria.util.HttpUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The app-wide settings and helpers that every screen uses: the server in use, the POST to it,
 * the "&KEY=value" reader, the location log, the phone-setting checks and the photo folder.
 * zzb_Application fills the server fields from the saved settings at start-up; the login screen
 * refreshes them (getIP) and writes them back to "ZDT_SERVER_sp".
 */
public class config {

    // ---- the app and its server ----

    /** The app-wide Context: the Application at start-up, the login screen while it runs. */
    public static volatile Context context;
    /** The scheme put before every server host. */
    public static String http_https = "http://";
    /** The business server in use, host[:port] without a scheme; never null. */
    public static volatile String ZDT_SERVER = "";
    /** The picture server, host[:port]. */
    public static String PIC_SERVER = "";
    /** The server list of server_www.jsp: main (Zip), backup (Bip) and two more. */
    public static String Zip_server = "", Bip_server = "", zdt6_server = "", zdt8_server = "";
    /** HttpUtil's failover candidates, [0] preferred: the main and backup server of the setting. */
    public static String[] zdt_server = {"", ""};
    /** The file name of the current screen, kept for error reports. */
    public static String err_program = "";
    /** The date this client was revised (sent at login, shown by the update screen). */
    public static String Client_rq = "20261216";
    /** 1: the server asks for the "draw over other apps" permission (login key dcxs_flag). */
    public static int dcxs_flag = 1;
    /** Set to 1 to stop the repeating to-do alarm (ListView_dbsy_Activity). */
    public static volatile int Thread_flag = 0;
    /** Text of the "关键提示" (key tips) dialog of the main menus. */
    public static String gjts_msg = "请按“检查设置”的提示设置好手机（通知、定位、电池优化、顶层显示），保证定位和考勤正常。";
    /** Alert counter tiers (ascending): below [0] once a minute, then once per 10 min, per hour, per ~10 h. */
    public static int[] gjcs = {3, 10, 20};
    /** The page of the official account (its real address is not in the code: the help page stands for it). */
    public static String weixin_url = "http://www.service.example/m/zzb_help.jsp?id=weixin";
    /** The location permissions asked for together (request code 5001). */
    public static final String[] LOCATION_mpermission = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Map-page icons per customer class A..F and G, index = level 0..9. */
    public static String[] picA = pics("a"), picB = pics("b"), picC = pics("c"),
            picD = pics("d"), picE = pics("e"), picF = pics("f"), bdGREEN = pics("green");
    /** Cached records waiting to be sent. */
    public static List<Object> hcjl_list = new ArrayList<Object>();

    private static String[] pics(String name) {
        String[] p = new String[10];
        for (int i = 0; i < p.length; i++) p[i] = "./img/" + name + i + ".png";
        return p;
    }

    /** config.context, or the Application's when nothing has set it yet. */
    private static Context ctx() {
        if (context == null && zzb_Application.getInstance() != null)
            context = zzb_Application.getInstance().getApplicationContext();
        return context;
    }

    /** The failover list follows the setting: main server first, then the backup, else the one in use. */
    private static void set_zdt_server() {
        String s = ZDT_SERVER == null ? "" : ZDT_SERVER;
        zdt_server[0] = Zip_server != null && Zip_server.length() > 3 ? Zip_server : s;
        zdt_server[1] = Bip_server != null && Bip_server.length() > 3 ? Bip_server : s;
    }

    /** The server in use; when it is empty it is read back from the saved setting. */
    public static String get_ZDT_SERVER(Context c) {
        if (context == null && c != null) context = c.getApplicationContext();
        if (ZDT_SERVER == null) ZDT_SERVER = "";
        if (ZDT_SERVER.length() <= 0 && c != null) {
            String s = c.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).getString("ZDT_SERVER", "");
            if (s == null || s.length() <= 3)
                s = c.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("ZDT_SERVER", "");
            if (s == null || s.length() <= 3)
                s = c.getSharedPreferences("Server_ip", Context.MODE_MULTI_PROCESS).getString("Server_ip_1", "");
            if (s != null && s.length() > 3) ZDT_SERVER = s;
            set_zdt_server();
        }
        return ZDT_SERVER;
    }

    /**
     * POSTs the form text body (sent as it is, UTF-8) to url through HttpUtil and returns the
     * reply with its line breaks, or null (HTTP status not 200) or HttpUtil's network-error text.
     * On the UI thread the request runs on a worker thread that this one waits for.
     */
    public static String httpPOST(final String url, final String body) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final String[] r = new String[1];
            Thread t = new Thread() {
                public void run() {
                    r[0] = httpPOST(url, body);
                }
            };
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return r[0];
        }
        try {
            set_zdt_server();
            HttpPost request = HttpUtil.getHttpPost(url);
            request.setEntity(new StringEntity(body == null ? "" : body,
                    ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
            return HttpUtil.queryStringForPost(request);
        } catch (Exception e) {
            x("httpPOST " + url + " " + e);
            return null;
        }
    }

    /** Shows the page url in a WebView dialog inside the app. */
    public static void zzb_open_url_activity(Context a, String url) {
        View open_url_layout = LayoutInflater.from(a).inflate(R.layout.zzb_open_url_activity, null);
        WebView webview = (WebView) open_url_layout.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(url);
        new AlertDialog.Builder(a).setView(open_url_layout).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
    }

    /** Appends a user action to the action trail kept for error reports (newest 8192 characters). */
    public static synchronized void set_cz_list(String s) {
        try {
            SharedPreferences sp = ctx().getSharedPreferences("cz_list", Context.MODE_MULTI_PROCESS);
            String list = sp.getString("cz_list", "") + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()) + " " + s + "\n";
            if (list.length() > 8192) list = list.substring(list.length() - 8192);
            sp.edit().putString("cz_list", list).commit();
        } catch (Exception e) {
            x("set_cz_list " + e);
        }
    }

    /** The value of "&key=" in text, up to the next "&" (the last one trimmed); null when absent. */
    public static String get_zd(Context c, String text, String key) {
        int index = text.indexOf("&" + key + "=");
        if (index < 0) {
            return null;
        }
        String t = text.substring(index + key.length() + 2);
        int endIndex = t.indexOf("&");
        if (endIndex >= 0) {
            return t.substring(0, endIndex);
        } else {
            return t.trim();
        }
    }

    // 只保留 allowed 中的字符，例如数字栏只留数字、"."和"-"
    public static String onlyChars(String text, String allowed) {
        StringBuilder kept = new StringBuilder();
        for (int k = 0; k < text.length(); k++)
            if (allowed.indexOf(text.charAt(k)) >= 0) kept.append(text.charAt(k));
        return kept.toString();
    }

    /** A debug checkpoint. */
    public static void x(String s) {
        Log.d("zzb", "" + s);
    }

    /** Appends a time-stamped line to the location log (prefs "dingwei_msg"). */
    public static void dingwei_msg(String s) {
        dingwei_msg(s, "\r\n");
    }

    /** Appends a time-stamped entry ended by end to the location log, keeping its newest 190000 characters. */
    public static synchronized void dingwei_msg(String s, String end) {
        try {
            SharedPreferences sp = ctx().getSharedPreferences("dingwei_msg", Context.MODE_MULTI_PROCESS);
            String msg = sp.getString("dingwei_msg", "") + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + s + end;
            if (msg.length() > 190000) msg = msg.substring(msg.length() - 190000);
            sp.edit().putString("dingwei_msg", msg).commit();
        } catch (Exception e) {
            x("dingwei_msg " + e);
        }
    }

    /** The app's photo folder (shared through the FileProvider of res/xml/file_paths), ending with "/". */
    public static String init_zzb_sd_card_filex() {
        File dir = null;
        try {
            dir = ctx().getExternalFilesDir(null);
            if (dir == null) dir = ctx().getFilesDir();
            dir = new File(dir, "zzb");
            dir.mkdirs();
        } catch (Exception e) {
            x("init_zzb_sd_card_filex " + e);
        }
        return dir == null ? "" : dir.getAbsolutePath() + "/";
    }

    /** The working folder for photos (the same folder, used with file:// URIs), ending with "/". */
    public static String init_zzb_sd_card_file() {
        return init_zzb_sd_card_filex();
    }

    public static String init_zzb_sd_card_file(Context c) {
        if (context == null && c != null) context = c.getApplicationContext();
        return init_zzb_sd_card_filex();
    }

    /** The app's versionName. */
    public static String getVerName() {
        return getVerName(ctx());
    }

    public static String getVerName(Context c) {
        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's versionCode. */
    public static int getVerCode(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the app holds a location permission (fine or coarse). */
    public static boolean loc_qx(Context c) {
        return ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the phone's location switch is on. */
    public static boolean isLocationEnabled(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * A stable id of this phone, sent as imei at login and registration: ANDROID_ID (a real IMEI
     * cannot be read since Android 10), else one random id kept in the settings; its last 15 characters.
     */
    public static String getIMEI(Context c) {
        String id = null;
        try {
            id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (id == null || id.length() < 5) {
            SharedPreferences sp = c.getSharedPreferences("zzb_css", Context.MODE_MULTI_PROCESS);
            id = sp.getString("phone_id", "");
            if (id.length() < 5) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("phone_id", id).commit();
            }
        }
        if (id.length() > 15) id = id.substring(id.length() - 15);
        return id;
    }

    /** A login value kept apart from SETTING_PREF (Msession, user_name), or dflt. */
    public static String get_css(String key, String dflt) {
        try {
            return ctx().getSharedPreferences("zzb_css", Context.MODE_MULTI_PROCESS).getString(key, dflt);
        } catch (Exception e) {
            return dflt;
        }
    }

    public static void set_css(String key, String value) {
        ctx().getSharedPreferences("zzb_css", Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }

    /** A modal message with an OK button. */
    public static void showAlertc(Context c, String msg) {
        showAlert(c, msg);
    }

    public static void showAlert(Context c, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * The number of phone settings that stop location reporting: notifications off, no location
     * permission, location switch off, battery optimisation on, and (when dcxs_flag is 1) no
     * permission to draw over other apps.
     */
    public static int qx_phone_set(Context c) {
        int n = 0;
        if (!NotificationManagerCompat.from(c).areNotificationsEnabled()) n++;
        if (!loc_qx(c)) n++;
        if (!isLocationEnabled(c)) n++;
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isIgnoringBatteryOptimizations(c.getPackageName())) n++;
        if (dcxs_flag == 1 && !Settings.canDrawOverlays(c)) n++;
        return n;
    }

    /** A new, mutable copy of b scaled to fit within w x h, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap b, int w, int h, boolean filter) {
        float s = Math.min(1f, Math.min((float) w / b.getWidth(), (float) h / b.getHeight()));
        int nw = Math.max(1, Math.round(b.getWidth() * s));
        int nh = Math.max(1, Math.round(b.getHeight() * s));
        Bitmap r = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setFilterBitmap(filter);
        new Canvas(r).drawBitmap(b, null, new Rect(0, 0, nw, nh), p);
        return r;
    }

    /** The content:// URI (FileProvider "<package>.fileprovider") of fileName in the photo folder. */
    public static Uri get_pic_Urix(String fileName) {
        File f = new File(init_zzb_sd_card_filex() + fileName);
        return FileProvider.getUriForFile(ctx(), ctx().getPackageName() + ".fileprovider", f);
    }

    /** True when the app may locate: fine or coarse, or background on Android 10+. */
    public static boolean checkLocationPermission() {
        Context c = ctx();
        boolean granted = ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            granted = ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return granted;
    }

    /** Called after each location fix; the code gives it no result and no further job. */
    public static void js() {
    }

    /** The distance in metres between (lng1, lat1) and (lng2, lat2). */
    public static double get_juli(double lng1, double lat1, double lng2, double lat2) {
        double EARTH_RADIUS = 6378100;
        double a = lat1 * Math.PI / 180 - lat2 * Math.PI / 180;
        double b = lng1 * Math.PI / 180 - lng2 * Math.PI / 180;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
