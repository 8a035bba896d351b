/*
 * Acts as a scheduled job: when the stored work state is "A" and the stored interval is positive,
 * it asks zzbService for a location and arms an AlarmManager broadcast to AlarmReceiver one
 * interval later, so each run chains to the next. Every run also writes the run mode and the
 * current time to the "ht_run_fs" preferences, whatever the state. The run mode picks how the
 * alarm is armed: "1" uses an exact alarm when the device allows it, "3" uses a windowed alarm,
 * and any other value uses an inexact allow-while-idle alarm.
 */
package com.weldero.zzb.zdtzzb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定时Worker。
 * 工作状态为A时启动定位服务，并用AlarmManager按考勤间隔安排下一次触发，
 * 工作模式1且允许精确闹钟时使用 setExactAndAllowWhileIdle() 精准唤醒。
 */
public class myWorker extends Worker {
  /**
   * Holds the wall-clock time, as HH:mm:ss, at which this worker instance was built.
   */
  String start_time = "";

  Context context;
  public myWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
    this.context=context;
    SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis()) ;
    start_time  = sdf.format(curDate);
  }
  @Override
  public Result doWork() {

    SharedPreferences gz_zt_str = context.getSharedPreferences("gz_zt_str",Context.MODE_MULTI_PROCESS );
    String gz_zt=gz_zt_str.getString("gz_zt_str","");
    SharedPreferences sp = context.getSharedPreferences("SETTING_PREF",Context.MODE_MULTI_PROCESS);
    String user_name = sp.getString("user_name", "");

    //考勤间隔
    int WZJK_fen = (int)(10*gz_zt_str.getFloat("WZJK",0));
    //考勤频次
    SharedPreferences ht_run_fs_sp = context.getSharedPreferences("ht_run_fs",Context.MODE_MULTI_PROCESS);
    // The default "2" is written back on the next line, so after the first run the key always
    // exists.
    String run_fs=ht_run_fs_sp.getString("ht_run_fs","2");//默认为2
    //记录远程请求时间
    long now1 = new Date().getTime();
    // commit() writes synchronously, so the run time is saved before any service or alarm work
    // starts.
    ht_run_fs_sp.edit().putString("ht_run_fs",run_fs).putLong("time1",now1).commit();

    if(WZJK_fen>0 && gz_zt.equals("A")) {
        Intent intent = new Intent(this.context, zzbService.class);
        intent.putExtra("command", "location");
        for(int i=0;i<config.hcjl_list.size();i++){
        }
        try {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
          } else {
            context.startService(intent);
          }
        } catch (IllegalStateException e) {
          // 后台不允许启动服务时跳过本次定位，仍安排下次触发
        }
        // 重新设定下次定位时间（链式调度保持连续性）
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        // Request code 0 and the same intent give the same PendingIntent each run, so arming it
        // again replaces the previous alarm rather than adding one; FLAG_IMMUTABLE is required
        // from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The stored float is tenths of a minute scaled up: a stored 0.5 gives WZJK_fen 5, so 5 ×
        // 60000 = 300000 ms.
        long trigger_iteral =(WZJK_fen*60000);// 周期，毫秒
        Long window = 0L;//1、2或3分钟的窗口
        // Tracing 300000 ms: it is not under 300000 but is under 600000, so the window is 120000
        // ms.
        if(trigger_iteral < 300000) window = 60000L;
        else if(trigger_iteral< 600000) window = 120000L;
        else window = 180000L;

        long trigger_time = System.currentTimeMillis() + trigger_iteral;
        // canScheduleExactAlarms() exists only from API 31, so the version check must come before
        // it in this chain.
        if (run_fs.equals("1") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && alarmMgr.canScheduleExactAlarms()) {
          // 方式1：精确任务指令（Exact, allow-while-idle）
          alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger_time, pendingIntent);
        } else {
          // 方式3：智能唤醒 (Approximate)
          // 方式2：智能唤醒 (inExact),允许唤醒时延
          if (run_fs.equals("1") || run_fs.equals("2")) {
            // Mode "1" arrives here when exact alarms are unavailable or not permitted, falling
            // back to the inexact alarm.
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger_time, pendingIntent);
          }else if (run_fs.equals("3")) {
            alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, trigger_time, window, pendingIntent);
          } else {
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger_time, pendingIntent);
          }
        }

    }

    // Success is reported even when the service could not be started or nothing was scheduled.
    return Result.success();
  }
  private void requestFreshLocation() { }
  private void noOp() { }
  private void handleLocation(Location location) {
    location.getLatitude();
    location.getLongitude();
    location.getTime();
  }

}
