/*
 * Receives the alarm broadcast and hands the work to WorkManager by enqueuing a one-time request
 * for myWorker. xonReceive holds a separate path that checks the action, reads the task id and
 * starts zzbService.
 */
package com.weldero.zzb.zdtzzb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class AlarmReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_ALARM = "com.example.alarmdemo.ACTION_ALARM_TRIGGER"
        const val EXTRA_TASK_ID = "task_id"
        const val TAG = "AlarmReceiver"
    }

    /**
     * Holds the Context of the latest onReceive on this receiver instance.
     */
    var globalCtx: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        globalCtx = context
        // Runs for every broadcast delivered here, whatever its action or extras. The task id is
        // not passed on to the work request.
        val workRequest = OneTimeWorkRequest.Builder(myWorker::class.java).build()
        WorkManager.getInstance(globalCtx!!.applicationContext).enqueue(workRequest)
    }

    fun xonReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        when (intent.action) {
            ACTION_ALARM -> {
                // Defaults to -1 when the broadcast carries no task id.
                val taskId = intent.getIntExtra(EXTRA_TASK_ID, -1)
                Log.d(TAG, "闹钟触发，任务ID：$taskId")
                // 启动前台服务，传入任务ID
                val serviceIntent = Intent(context, zzbService::class.java).apply {
                    putExtra(EXTRA_TASK_ID, taskId)
                }
                // From API 26 a service is started with startForegroundService, and the service
                // must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            }
        }
    }
}
