package com.weldero.zzb.zdtzzb;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the one-pixel keep-alive window (OnePixelActivity) without holding it alive, so that it
 * can be found and closed later.
 */
public class ActivityHelper {
    static WeakReference<Activity> onePixel;

    public void init(Activity activity) {
        onePixel = new WeakReference<Activity>(activity);
    }
}
