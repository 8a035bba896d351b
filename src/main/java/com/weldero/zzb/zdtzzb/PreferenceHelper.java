package com.weldero.zzb.zdtzzb;

import android.content.Context;

/** The navigation settings switches (ONApplication_activity), kept in the prefs "navi_settings". */
public class PreferenceHelper {
    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("navi_settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
