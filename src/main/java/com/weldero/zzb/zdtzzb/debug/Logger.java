package com.weldero.zzb.zdtzzb.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The navigation debug log (ONApplication_activity): a small window drawn over other apps
 * (needs the "draw over other apps" permission) that shows the latest log lines and the values
 * logged with logValue; every line also goes to android.util.Log (tag "zzb_navi").
 */
public class Logger {
    private static Logger instance;
    private static final int MAX_LINES = 12;

    /** true while the window is on the screen */
    public boolean windowShown = false;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> lines = new ArrayList<String>();
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private WindowManager windowManager;
    private TextView window;

    public static synchronized Logger getInstance() {
        if (instance == null) instance = new Logger();
        return instance;
    }

    /** Puts the window over the screen (top of it, not touchable). */
    public void showWindow(Context context) {
        if (windowShown) return;
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        window = new TextView(app);
        window.setTextColor(Color.WHITE);
        window.setBackgroundColor(0xAA000000);
        window.setTextSize(10);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        try {
            windowManager.addView(window, lp);
            windowShown = true;
            refresh();
        } catch (Exception e) {
            Log.w("zzb_navi", "log window: " + e);
            window = null;
        }
    }

    public void hideWindow() {
        if (!windowShown) return;
        try {
            windowManager.removeView(window);
        } catch (Exception e) {
        }
        window = null;
        windowShown = false;
    }

    public void log(String msg) {
        Log.d("zzb_navi", msg);
        synchronized (lines) {
            lines.add(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + msg);
            while (lines.size() > MAX_LINES) lines.remove(0);
        }
        refresh();
    }

    /** A value kept at the top of the window (one line per key, the newest value). */
    public void logValue(String key, String value) {
        Log.d("zzb_navi", key + value);
        synchronized (lines) {
            values.put(key, value);
        }
        refresh();
    }

    private void refresh() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (window == null) return;
                StringBuilder b = new StringBuilder();
                synchronized (lines) {
                    for (Map.Entry<String, String> e : values.entrySet()) b.append(e.getKey()).append(e.getValue()).append('\n');
                    for (String l : lines) b.append(l).append('\n');
                }
                window.setText(b.toString().trim());
            }
        });
    }
}
