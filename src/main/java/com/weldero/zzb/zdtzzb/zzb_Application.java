package com.weldero.zzb.zdtzzb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Configuration;

/**
 * Sets up config at start-up from the saved settings, so that every entry point (the login
 * screen, a restored screen, the service, the worker, the boot receiver) has config.context and
 * the server address before it runs. WorkManager (login screen, check-in) starts on demand with
 * its default configuration, so it works from every entry point too.
 */
public class zzb_Application extends Application implements Configuration.Provider {

    private static zzb_Application instance;

    public static zzb_Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config.context = getApplicationContext();

        // the server list that login and getIP saved (MainActivity reads the same keys)
        SharedPreferences sp = getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS);
        String s = sp.getString("Zip_server", "");
        if (s.length() > 3) config.Zip_server = s;
        s = sp.getString("Bip_server", "");
        if (s.length() > 3) config.Bip_server = s;
        s = sp.getString("zdt6_server", "");
        if (s.length() > 3) config.zdt6_server = s;
        s = sp.getString("zdt8_server", "");
        if (s.length() > 3) config.zdt8_server = s;
        s = sp.getString("PIC_SERVER", "");
        if (s.length() > 3) config.PIC_SERVER = s;
        config.get_ZDT_SERVER(this);

        config.dcxs_flag = getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getInt("dcxs_flag", 1);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
