/*
 * Schedules and cancels AlarmManager alarms that broadcast ACTION_ALARM with a task id to
 * AlarmReceiver. Each alarm's PendingIntent uses the task id as its request code. Scheduling the
 * same id again therefore replaces the earlier alarm, and cancelAlarm finds it by that id alone.
 * The helper keeps no state of its own: callers reach it through the shared instance and pass a
 * Context to each call.
 */
package com.weldero.zzb.zdtzzb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

class AlarmManagerHelper private constructor() {
    companion object {
        private const val TAG = "AlarmHelper"
        /**
         * Built on first access. The default mode of lazy synchronizes that first construction, so
         * every caller gets the same object.
         */
        val instance: AlarmManagerHelper by lazy { AlarmManagerHelper() }
    }

    private fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    // 方案1：setExact 原生精确一次性闹钟
    fun setExactOnceAlarm(context: Context, triggerTime: Long, taskId: Int) {
        val am = getAlarmManager(context)
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = AlarmReceiver.ACTION_ALARM
            putExtra(AlarmReceiver.EXTRA_TASK_ID, taskId)
        }

        // The request code taskId, together with the intent's action and component, identifies the
        // PendingIntent; extras do not. For an existing one, FLAG_UPDATE_CURRENT swaps in the new
        // extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Android 12+ 检查精确闹钟权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the permission the method returns before scheduling anything, so the only
            // trace is the error log.
            if (!am.canScheduleExactAlarms()) {
                Log.e(TAG, "无精确闹钟权限，无法设置Exact闹钟")
                return
            }
        }

        // 核心：精确 一次性 闹钟，setExactAndAllowWhileIdle穿透Doze打盹，低功耗依旧触发
        am.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerTime,
            pendingIntent
        )
        Log.d(TAG, "一次性闹钟已设置 taskId=$taskId")
    }

    // 方案2：重复系统闹钟（定时重复触发）
    fun setRepeatAlarm(context: Context, firstTriggerTime: Long, intervalMs: Long, taskId: Int) {
        // Unlike setExactOnceAlarm, this schedules without consulting canScheduleExactAlarms.
        // Since API 19 the system treats repeating alarms as inexact, so firings may drift from
        // firstTriggerTime + n * intervalMs.
        val am = getAlarmManager(context)
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = AlarmReceiver.ACTION_ALARM
            putExtra(AlarmReceiver.EXTRA_TASK_ID, taskId)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // 重复闹钟
        am.setRepeating(
            AlarmManager.RTC_WAKEUP,
            firstTriggerTime,
            intervalMs,
            pendingIntent
        )
        Log.d(TAG, "重复闹钟设置完成 taskId=$taskId 间隔${intervalMs} ms")
    }

    fun cancelAlarm(context: Context, taskId: Int) {
        val am = getAlarmManager(context)
        // The task id extra is left out because extras take no part in PendingIntent matching.
        // Only the action, the component and the request code taskId must equal those used when
        // scheduling.
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = AlarmReceiver.ACTION_ALARM
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        // FLAG_NO_CREATE yields null when no matching alarm exists. In that case nothing is
        // cancelled, though the log below still reports it.
        pendingIntent?.let { am.cancel(it) }
        Log.d(TAG, "已取消闹钟 taskId=$taskId")
    }

    fun resetAllAlarm(context: Context) {

    }
}
