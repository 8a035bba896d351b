/*
 * Handles boot-completed and shutdown broadcasts, but only when the stored value in gz_zt_str
 * equals "A"; any other value returns at once. In that case it first starts zzbService. It then
 * appends a tab-separated line (user name, timestamp, event, fixed tag) to the BOOT_MSG log in the
 * BOOT preferences. Each event type is limited to one entry per 60 seconds by its own stored time.
 * Every logged event also zeroes three upload-time keys in list_program.
 */
package com.weldero.zzb.zdtzzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BOOT_SHUTDOWN_BroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used for the service start and all preference access.
        Context theContext = context.getApplicationContext();

        String gz_zt_str_s="";

        SharedPreferences settings= theContext.getSharedPreferences("gz_zt_str",
                Context.MODE_MULTI_PROCESS
        );
        gz_zt_str_s=settings.getString("gz_zt_str", "");
        // Guards against a null stored value so the equals call below cannot fail.
        if (gz_zt_str_s==null) {gz_zt_str_s="";}

        if (gz_zt_str_s.equals("A")) {
            try {
                // 初始化zzb
                Intent zzbIntent = new Intent(theContext, zzbService.class);
                // From API 26 the service has to be started as a foreground service. A failed
                // start is swallowed, and the logging below still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    theContext.startForegroundService(zzbIntent);
                } else {
                    theContext.startService(zzbIntent);
                }
            } catch (Exception ignored) {
            }
        } else {
            // Any value other than "A" skips both the service start and the logging.
            return;
        }
        SharedPreferences sha = theContext.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String user_c = sha.getString("user_name", "");

        SharedPreferences share = theContext.getSharedPreferences("BOOT", Context.MODE_MULTI_PROCESS);

        // The millisecond time drives the 60-second check, and the formatted text goes into the
        // log line.
        long cur_dateL=new Date().getTime();
        String cur_date = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
        String BOOT_MSG="";

        // Any exception here, including a null action on the intent, silently ends the logging.
        try {
            BOOT_MSG = share.getString("BOOT_MSG", "");
            // Keeps only the newest 190000 characters before appending. A 190500-character log
            // loses its first 500, so the stored text can exceed the limit by one new line.
            if (BOOT_MSG.length()>190000) {
                BOOT_MSG=BOOT_MSG.substring(BOOT_MSG.length()-190000);
            }
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                long boot_timeL = share.getLong("boot_time", 0);
                // boot_time defaults to 0, so the first boot always logs. A second boot broadcast
                // 30000 ms after a logged one is skipped.
                if (cur_dateL-boot_timeL>=60000) {
                    share.edit().putLong("boot_time",cur_dateL).commit();
                    BOOT_MSG = BOOT_MSG
                            + "\n" + user_c
                            + "\t" + cur_date
                            + "\tBOOT"
                            + "\timei";
                    share.edit().putString("BOOT_MSG", BOOT_MSG).commit();

                    SharedPreferences share2 = theContext.getSharedPreferences("list_program", Context.MODE_MULTI_PROCESS);
                    // Each event resets these three times to 0; the boot branch and the shutdown
                    // branch write the same values.
                    share2.edit().putLong("sj_upload_time", 0).commit();
                    share2.edit().putLong("addr_upload_time", 0).commit();
                    share2.edit().putLong("boot_upload_time", 0).commit();


                }
            }

            else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                // The shutdown time is tracked separately, so a boot and a shutdown close together
                // are both logged.
                long shutdown_timeL = share.getLong("shutdown_time",0);
                if (cur_dateL-shutdown_timeL>=60000) {
                    share.edit().putLong("shutdown_time",cur_dateL).commit();
                    BOOT_MSG = BOOT_MSG
                            + "\n" + user_c
                            + "\t" + cur_date
                            + "\tSHUTDOWN"
                            + "\timei";
                    share.edit().putString("BOOT_MSG", BOOT_MSG).commit();

                    SharedPreferences share2 = theContext.getSharedPreferences("list_program", Context.MODE_MULTI_PROCESS);
                    share2.edit().putLong("sj_upload_time", 0).commit();
                    share2.edit().putLong("addr_upload_time", 0).commit();
                    share2.edit().putLong("boot_upload_time", 0).commit();




                }
            }
        } catch (Exception e) {

        }
    }
}
