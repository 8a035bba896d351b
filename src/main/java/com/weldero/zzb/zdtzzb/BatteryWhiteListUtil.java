/*
 * Helps the user exempt the app from battery restrictions. checkAndShowGuideDialog reports the
 * system exemption state in a toast and always shows a dialog. Its confirm button calls
 * goManufacturerBatterySetting. That method maps the device to a key with getDeviceBrand and opens
 * the matching vendor power screen, or the standard exemption request for other brands. If
 * starting that screen throws, it falls back to goAppDetailSetting.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * 电池白名单工具类
 */
public class BatteryWhiteListUtil {
    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "BatteryWhiteListUtil";

    public static boolean isSystemIgnoringBatteryOpt(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // This reports only the platform battery-optimization exemption; it says nothing about
        // vendor power managers.
        return pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
    }

    /**
     * Checks run in order and the first match wins. A device with manufacturer "huawei" and brand
     * "honor" returns "huawei", and brand "redmi" returns "xiaomi". Realme and iQOO are matched by
     * brand only, so a realme device whose manufacturer contains "oppo" lands on "oppo", which
     * opens the same screen.
     */
    public static String getDeviceBrand() {
        String brand = Build.BRAND.toLowerCase();
        String manu = Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi") || manu.contains("xiaomi") || brand.contains("redmi")) return "xiaomi";
        if (brand.contains("huawei") || manu.contains("huawei")) return "huawei";
        if (brand.contains("honor") || manu.contains("honor")) return "honor";
        if (brand.contains("oppo") || manu.contains("oppo")) return "oppo";
        if (brand.contains("realme")) return "realme";
        if (brand.contains("vivo") || manu.contains("vivo")) return "vivo";
        if (brand.contains("iqoo")) return "iqoo";
        if (brand.contains("oneplus") || manu.contains("oneplus")) return "oneplus";
        return "other";
    }

    /**
     * 跳转厂商省电设置页，失败时降级到应用详情页
     */
    public static boolean goManufacturerBatterySetting(Context ctx) {
        String pkg = ctx.getPackageName();
        Intent intent = new Intent();
        // The package URI is set for every branch; the standard exemption action in the default
        // case reads it to know which app to exempt.
        intent.setData(Uri.parse("package:" + pkg));
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String brand = getDeviceBrand();

        try {
            switch (brand) {
                case "xiaomi":
                    intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                    break;
                case "huawei":
                    intent.setClassName("com.huawei.powergenie", "com.huawei.powergenie.ui.apppower.AppPowerSettingActivity");
                    break;
                case "honor":
                    intent.setClassName("com.honor.powergenie", "com.honor.powergenie.ui.apppower.AppPowerSettingActivity");
                    break;
                case "oneplus":
                    intent.setClassName("com.oneplus.power", "com.oneplus.power.ui.AppBatteryActivity");
                    break;
                case "oppo":
                case "realme":
                    intent.setClassName("com.coloros.oppopowerservice", "com.coloros.powerprotect.ui.AppPowerListActivity");
                    break;
                case "iqoo":
                case "vivo":
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.power.AppPowerManagerActivity");
                    break;
                default:
                    // 标准原生 Android 动作
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    break;
            }
            // If the vendor component is not installed, startActivity throws
            // ActivityNotFoundException, which sends control to the fallback.
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "厂商专属页面跳转失败，降级应用详情", e);
            // The result is the fallback's, so true means some settings screen opened.
            return goAppDetailSetting(ctx);
        }
    }

    /**
     * 兜底：跳转应用详情页
     */
    public static boolean goAppDetailSetting(Context ctx) {
        // Returns false only when even the app details screen cannot be started.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "跳转应用详情失败", e);
            return false;
        }
    }

    public static void checkAndShowGuideDialog(Activity activity) {

        // The toast differs by branch, but the dialog below is shown in both cases.
        if (isSystemIgnoringBatteryOpt(activity)) {
            Toast.makeText(activity,"忽略",Toast.LENGTH_SHORT).show();
            Log.i(TAG, "系统已忽略电池优化，仍需确认厂商省电策略");
        } else {
            Toast.makeText(activity,"优化",Toast.LENGTH_SHORT).show();
        }

        // Not cancelable, so back presses and outside touches leave it open until a button is
        // tapped. The boolean from goManufacturerBatterySetting is not used.
        new AlertDialog.Builder(activity)
                .setTitle("后台权限提醒")
                .setMessage("为保障后台定位、定时任务正常运行，请将本应用设置为【无限制】后台权限。\n点击【去设置】进行操作。")
                .setPositiveButton("去设置", (d, w) -> goManufacturerBatterySetting(activity))
                .setNegativeButton("稍后再说", null)
                .setCancelable(false)
                .show();
    }
}
