/*
 * Drives the login screen: creation restores the server addresses cached in ZDT_SERVER_sp into
 * config and publishes widget references in the companion, which the top-level functions below
 * read, so onCreate must run before any of them. getIP races two lookup threads and lets the first
 * accepted "ok:" reply set getIP_flag to 1 and the active address. submit posts the form from
 * makeEntity on a worker thread and passes the reply to login on the main thread. login branches
 * on the reply prefix, and loginx stores the returned settings, opens a screen chosen by user
 * category and may start background location work.
 */
package com.weldero.zzb.zdtzzb

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.text.SimpleDateFormat
import java.util.Date
import android.net.Uri
import android.app.AlertDialog
import android.provider.Settings
import android.widget.Toast
import androidx.work.OneTimeWorkRequest
import com.weldero.zzb.zdtzzb.MainActivity.Companion.dwqx
import com.weldero.zzb.zdtzzb.MainActivity.Companion.getIP_flag
import com.weldero.zzb.zdtzzb.MainActivity.Companion.instance
import com.weldero.zzb.zdtzzb.MainActivity.Companion.loginBtn
import com.weldero.zzb.zdtzzb.MainActivity.Companion.login_cb_savepwd_b
import com.weldero.zzb.zdtzzb.MainActivity.Companion.mainHandler
import com.weldero.zzb.zdtzzb.MainActivity.Companion.pb
import com.weldero.zzb.zdtzzb.MainActivity.Companion.pwdEditText
import com.weldero.zzb.zdtzzb.MainActivity.Companion.userEditText
import com.weldero.zzb.zdtzzb.MainActivity.Companion.work_zt
import com.weldero.zzb.zdtzzb.MainActivity.Companion.yinsi_checkBox

/**
 * Login screen activity; its companion holds the widgets, flags and Context that the top-level
 * helpers in this file share, so those helpers act on whichever instance last ran onCreate.
 */
@SuppressLint("ShowToast")
class MainActivity : ComponentActivity() {
    var zhuceBtn : Button? = null
        private set
    /**
     * Reassigned in onCreate, first to the get-password button and then to the registration
     * button, so after onCreate it refers to the registration button.
     */
    private var button: Button? = null
    private val handler = Handler(Looper.getMainLooper())
    companion object {
        // Set to this activity in onCreate; being lateinit, reading it before that throws, and
        // every top-level helper in this file uses it as its Context for preferences, dialogs,
        // toasts and starting screens.
        lateinit var instance : Context
            private set
        // Bound to the main looper so the worker threads in submit and getIP can post widget
        // updates, toasts and the call to login back onto the UI thread.
        val mainHandler = Handler(Looper.getMainLooper())
        var intent: Intent? = null
        // Bound in onCreate; its listener persists each change to yinsi_PREF, and zhuce and submit
        // read that stored flag rather than the box itself.
        var yinsi_checkBox: CheckBox?= null
        // Bound in onCreate; its listener writes the state both to login_cb_savepwd_PREF and to
        // login_cb_savepwd_b.
        var login_cb_savepwd : CheckBox?= null // 记住密码
        var loginBtn : Button? = null
        var pb: ProgressBar?= null
        var userEditText : EditText?= null   //输入用户名控件
        var pwdEditText : EditText?= null   // 输入密码控件
        var yinsi_b = false // false 说明未同意 用户协议和隐私
        // Loaded from login_cb_savepwd_PREF in onCreate and kept in step by the check box
        // listener; loginx reads it to decide whether the typed password is stored or replaced by
        // an empty string.
        var login_cb_savepwd_b = false // 记住密码按钮
        // Refreshed from config.checkLocationPermission in onResume and in loginx just before each
        // decision to start background work.
        var dwqx = false // 有无定位权限

        // Set false in onResume before all work is cancelled and true only when onResume enqueues
        // the job again; loginx starts work without changing it.
        var work_zt = false //后台执行情况

        // 0 while getIP waits for a reply and 1 once a lookup reply was applied; the starting
        // value 3 is above the "< 1" checks, so the buttons work before any lookup begins. A
        // lookup in which neither reply is accepted leaves it at 0, and the password and
        // registration buttons keep refusing until getIP runs again.
        var getIP_flag = 3

    }

    // 定位权限
    private fun checkLocationPermission(): Boolean {
        // ACCESS_BACKGROUND_LOCATION is a separate runtime permission only from Android 10 (Q), so
        // older versions check just fine and coarse.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 检查Android 10或更高版本的权限
            return ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(config.context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            // 检查Android 9或更低版本的权限
            return ContextCompat.checkSelfPermission(config.context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(config.context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Runs after onCreate and on every return to the screen: it refreshes the addresses when
     * needed, refills the credential fields, and cancels the app's background work, restarting it
     * only when the settings stored at the last login allow.
     */
    override fun onResume() {
        super.onResume()

        // 服务器地址为空或日期变化后 重新获取IP地址
        val sharedPreferences = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
        // getIP stores the lookup date under "date" as yyyyMMdd; a missing key or any other day's
        // string differs from today's and triggers a new lookup, as does an empty ZDT_SERVER.
        val ip_para_s = sharedPreferences.getString("date", "")
        val date = SimpleDateFormat("yyyyMMdd").format(Date())
        if ((config.ZDT_SERVER.isEmpty()) || (date!=ip_para_s))
        {
            getIP()
        }

        //读取登录名和密码
        val sharedPreferences2 = applicationContext.getSharedPreferences("SETTING_PREF",
            Context.MODE_MULTI_PROCESS)
        // These keys are written by loginx; the password is empty unless remembering was on at
        // that login. Because onResume runs after onCreate, these values replace the ones onCreate
        // read from login_cb_savepwd_PREF.
        val userName = sharedPreferences2.getString("user_name", "")
        val userPassword = sharedPreferences2.getString("user_password", "")
        userEditText?.setText(userName)
        pwdEditText?.setText(userPassword)


        // Cleared before cancelling so it only ends true when the job is re-enqueued below.
        work_zt = false
        //后台执行打卡
        val workReq = WorkManager.getInstance(instance)
        // Cancels every request the app enqueued, so the background job stops each time this
        // screen resumes unless the condition below enqueues it again.
        workReq.cancelAllWork()
        // 读取工作状态和 WZJK 设置
        val sharedPreferences3 = applicationContext.getSharedPreferences("gz_zt_str",
            Context.MODE_MULTI_PROCESS)
        val gz_zt_str = sharedPreferences3.getString("gz_zt_str", "")!!
        // loginx stores WZJK as a float; here it is scaled by 10 and truncated, so 0.05 gives 0
        // and no restart while 0.1 gives 1. Values under 0.1 therefore count as off here, although
        // loginx starts work for any value above 0.
        var wzjk = sharedPreferences3.getFloat("WZJK", 0f)
        wzjk = (10 * wzjk)
        val k = wzjk.toInt()
        dwqx = config.checkLocationPermission()

        // Work restarts only with location permission, a positive scaled WZJK and the work type
        // "A" that loginx saved from the reply's QD_TYPE.
        if(dwqx && (k>0) && (gz_zt_str == "A") ) {
            // 启动前台后台
            val workReq = WorkManager.getInstance(instance)
            workReq.cancelAllWork()
            // A one-time request runs once per enqueue, so this screen and loginx each enqueue it
            // afresh.
            val myWorkRequest = OneTimeWorkRequestBuilder<myWorker>().build()
            WorkManager.getInstance(instance).enqueue(myWorkRequest)
            work_zt = true

            val serviceIntent  = Intent(config.context, zzbService::class.java)
            // From Android 8 (O) a service started while the app may be in the background needs
            // startForegroundService, and the service then has to call startForeground promptly;
            // older versions use startService.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                instance.startForegroundService(serviceIntent)
            } else {
                instance.startService(serviceIntent)
            }


        }
    }

   /**
    * Sets up the screen and restores state; the order matters because instance and config.context
    * must be set before any preference is read through them below.
    */
   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, which makes a later call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.zdtlogin)
        instance = this
        config.context = instance
       val sharedPreferences = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
       // Each cached address replaces config's current value only when longer than 3 characters,
       // so an empty or missing entry keeps whatever config already holds.
       val Zip_server_s = sharedPreferences.getString("Zip_server", "")
       if ((Zip_server_s?.length)!! > 3) config.Zip_server = Zip_server_s!!
       val Bip_server_s = sharedPreferences.getString("Bip_server", "")
       if ((Bip_server_s?.length)!! > 3) config.Bip_server = Bip_server_s!!
       val zdt6_server_s = sharedPreferences.getString("zdt6_server", "")
       if ((zdt6_server_s?.length)!! > 3) config.zdt6_server = zdt6_server_s
       val zdt8_server_s = sharedPreferences.getString("zdt8_server", "")
       if ((zdt8_server_s?.length)!! > 3) config.zdt8_server = zdt8_server_s!!
       val ZDT_SERVER_s = sharedPreferences.getString("ZDT_SERVER", "")
       if ((ZDT_SERVER_s?.length)!! > 3) config.ZDT_SERVER = ZDT_SERVER_s!!
       val PIC_SERVER_s = sharedPreferences.getString("PIC_SERVER", "")
       if ((PIC_SERVER_s?.length)!! > 3) config.PIC_SERVER = PIC_SERVER_s!!
       // Unlike onResume this looks only at the date, not at an empty ZDT_SERVER.
       val ip_para_s = sharedPreferences.getString("date", "")
       val date = SimpleDateFormat("yyyyMMdd").format(Date())
       if (date!=ip_para_s)
        {
            getIP()
        }


        // The option button reruns the address lookup on demand.
        val helpBtn: ImageButton = findViewById(R.id.login_option)
       helpBtn.setOnClickListener {
           getIP()
       }


        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        val sharedPreferences2 = instance.getSharedPreferences(
            "SETTING_PREF", Context.MODE_MULTI_PROCESS
        )

         val code_P = sharedPreferences2.getString("code", "")

        // These widgets go into companion fields so submit, loginx, makeEntity and the other
        // helpers can read them without an activity reference.
        loginBtn = findViewById(R.id.login_btn_login)
        pb = findViewById(R.id.pb)
        pb?.setVisibility(View.GONE)

        userEditText = findViewById(R.id.login_edit_account)  //输入用户名控件
        pwdEditText = findViewById(R.id.login_edit_pwd)       // 输入密码控件

         // The agreement pages open on whatever ZDT_SERVER holds now, which is the cached address
         // while a lookup is still running.
         findViewById<TextView>(R.id.yonghuxy).setOnClickListener {
          config.zzb_open_url_activity(this,"http://${config.ZDT_SERVER}/m/yinsi_1.htm")
        }

        findViewById<TextView>(R.id.yinsixy).setOnClickListener {
            config.zzb_open_url_activity(this,"http://${config.ZDT_SERVER}/m/yinsi_2.htm")
        }



         button = findViewById(R.id.get_psw)
         button?.setOnClickListener {
             // Refuses only while a lookup is pending or after one in which no reply was accepted
             // (flag 0); the initial value 3 passes.
             if(getIP_flag < 1)
             {
                 showAlert("app正从服务器获取网络配置，请稍等2秒！若多次仍不行，就检查您的网络。")
                 return@setOnClickListener
             }
             val url = "http://${config.ZDT_SERVER}/m/get_password.jsp?os=android"
             config.zzb_open_url_activity(this,url)
         }

         // submit runs on the UI thread and moves the network call to a worker thread itself.
         loginBtn?.setOnClickListener { submit() }

        button = findViewById<Button>(R.id.zhuce_btn_login)
        button?.setOnClickListener { zhuce() }

       // Restores the remember-password state and the last user name from login_cb_savepwd_PREF,
       // which loginx rewrites on each successful login; the password is filled only when
       // remembering is on.
       login_cb_savepwd = findViewById(R.id.login_cb_savepwd)
        val sharedPreferences_4 = instance.getSharedPreferences("login_cb_savepwd_PREF", Context.MODE_MULTI_PROCESS)
        login_cb_savepwd_b = sharedPreferences_4.getBoolean("login_cb_savepwd_flag",false)  // 记住密码
       login_cb_savepwd?.setChecked(login_cb_savepwd_b)
        val user_name = sharedPreferences_4.getString("user_name","")  //记住用户名
       userEditText?.setText(user_name)
       if(login_cb_savepwd_b){
           val user_password = sharedPreferences_4.getString("user_password","")  //记住用户密码
           pwdEditText?.setText(user_password)
       }
        // commit() writes synchronously, so the flag is on disk before loginx reads it back from
        // the same file.
        login_cb_savepwd!!.setOnCheckedChangeListener { _, isChecked ->
            login_cb_savepwd_b = isChecked;
            instance.getSharedPreferences("login_cb_savepwd_PREF",
                Context.MODE_MULTI_PROCESS).edit().putBoolean("login_cb_savepwd_flag",isChecked)
                .commit()
        }

        // 最初支持登录
        yinsi_checkBox = findViewById(R.id.yinsi_check)
        val sharedPreferences_1 = instance.getSharedPreferences(   // 隐私协议是否同意
            "yinsi_PREF", Context.MODE_MULTI_PROCESS)
        val iii = sharedPreferences_1.getBoolean("yinsi_flag",false)
        // The box is set before the listener is attached, so restoring it neither rewrites
        // yinsi_PREF nor sets yinsi_b, which stays false until the user toggles the box.
        yinsi_checkBox?.isChecked = iii   // 设网页显示的
        yinsi_checkBox!!.setOnCheckedChangeListener { _, isChecked ->
            yinsi_b = isChecked
            instance.getSharedPreferences("yinsi_PREF", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("yinsi_flag",isChecked).commit()
        }
        // Without stored consent the agreement dialog appears on every start.
        if (!yinsi_checkBox!!.isChecked) {
            CustomDialog(instance)
                .setTitle("用户协议 与 隐私政策")
                .set_cancel_button("不同意")
                .set_confirm_button("同意")
                .setText("请认真阅读、充分理解“用户协议” 和 “隐私政策”，包括但不限于为向您提供考勤服务，系统必须采集您的位置等个人信息。您可阅读《<a href='http://www.service.example/m/yinsi_1.htm'>用户协议</a>》和《<a href='http://www.service.example/m/yinsi_2.htm'>隐私政策</a>》了解详情。只有您点击“同意”才能开始使用本系统。")
                .show()

        }

        // user_name comes from login_cb_savepwd_PREF; an empty value on first run, or any name
        // shorter than 6 characters, opens yindao2_Activity on top of this screen.
        if(user_name!!.length<6) {
            val intent = Intent(instance, yindao2_Activity::class.java)
            instance.startActivity(intent)
        }
    }
}

fun zzb_yinsi_show() {
    val builder = AlertDialog.Builder(instance)
    builder.setMessage("这是一个纯文本对话框")
        .setCancelable(false)
        .setPositiveButton("确认") { dialog, which ->
            // 处理确认按钮点击事件
            dialog.dismiss()
        }
        .setNegativeButton("取消") { dialog, which ->
            // 处理取消按钮点击事件
            dialog.dismiss()
        }
}
/**
 * Opens registration only when no lookup is pending or failed and consent has been stored.
 */
fun zhuce() {
    if (getIP_flag<1) {
        showAlert("app正从服务器获取网络配置，请稍等2秒！若多次仍不行，就检查您的网络。")
        return
    }

    // Reads the persisted consent flag written by the check box listener, not the box itself.
    val speSettings = instance.getSharedPreferences("yinsi_PREF", Context.MODE_MULTI_PROCESS)
    val yinsi_flag = speSettings.getBoolean("yinsi_flag", false)
    if (!yinsi_flag) {
        Toast.makeText(instance, "阅读并同意隐私政策才能注册", Toast.LENGTH_LONG).show()
        return
    }

    val intent = Intent(instance, com.weldero.zzb.zdtzzb.zhuce_xtgly_Activity::class.java)
    instance.startActivity(intent)
}

/**
 * Handles an "ok:" login reply on the main thread: saves the credentials, reads each setting from
 * the reply with config.get_zd, opens the next screen by user category, persists the settings to
 * SETTING_PREF and a SETTING_PREF_bak copy, starts background work when allowed and stores the
 * field titles. Its widget reads need onCreate to have run.
 */
fun loginx(result:String) {
    val user_name = userEditText!!.text.toString()
    val speSettings2 = instance.getSharedPreferences("login_cb_savepwd_PREF", Context.MODE_MULTI_PROCESS)
    val login_cb_savepwd_flag = speSettings2.getBoolean("login_cb_savepwd_flag", false)
    // The user name is always remembered for the next start; the password only when the stored
    // remember flag is set, otherwise it is blanked.
    if(login_cb_savepwd_flag){
        speSettings2.edit().putString("user_name", user_name)
            .putString("user_password",pwdEditText!!.text.toString()).commit()
    }else{
        speSettings2.edit().putString("user_name", user_name).putString("user_password","").commit()
    }

    //返回的参数>>>>>>>>>>>>>>
    val user_lb = config.get_zd(instance, result, "user_lb")

    // Numeric settings fall back to a default when get_zd or toInt throws, for example on a
    // missing or non-numeric field.
    var server_dq_date = 0
    try {
        server_dq_date = config.get_zd(instance, result, "server_dq_date").toInt()
    } catch (e: Exception) {
    }


    var dcxs_flag = 1
    try {
        dcxs_flag = config.get_zd(instance, result, "dcxs_flag").toInt()
    } catch (e: Exception) {
    }
    // Also kept in memory on config, not only in the preferences written below.
    config.dcxs_flag = dcxs_flag

    val code = config.get_zd(instance, result, "code")

    // The key is stored in bapi_key only when the reply carries a non-empty one that differs from
    // the stored value, so a reply without it keeps the earlier key.
    var a_api_key = config.get_zd(instance, result, "a_api_key")
    if (a_api_key == null) {
        a_api_key = ""
    }
    if (a_api_key.length > 0) {
        val sp = instance.getSharedPreferences("bapi_key", Context.MODE_MULTI_PROCESS)
        val ss_a_api_key = sp.getString("a_api_key", "")!!
        if (a_api_key != ss_a_api_key) {
            sp.edit().putString("a_api_key", a_api_key).commit()
        }
    }
    val speSettings0 = instance.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
    // Read before SETTING_PREF is rewritten so a short KHLB_D in the reply can fall back to it.
    val old_KHLB_D = speSettings0.getString("KHLB_D", "") ?: ""
    val ZYB_GN_SET = config.get_zd(instance, result, "ZYB_GN_SET") ?: ""
    val zhyue_flag = config.get_zd(instance, result, "zhyue_flag")
    val user_zt = config.get_zd(instance, result, "zt")
    val SJTB_FS = config.get_zd(instance, result, "SJTB_FS")
    val zc_ts = config.get_zd(instance, result, "ZC_TS")
    val YGSL = config.get_zd(instance, result, "YGSL")
    val KHSL = config.get_zd(instance, result, "KHSL")
    val ZHZT = config.get_zd(instance, result, "ZHZT")
    val TEL = config.get_zd(instance, result, "TEL")

    val ADD_KH_PIC = config.get_zd(instance, result, "ADD_KH_PIC")
    val KHZL = config.get_zd(instance, result, "KHZL")
    val WDMC = config.get_zd(instance, result, "WDMC")
    val LXJL_FLAG = config.get_zd(instance, result, "LXJL_FLAG")
    val XDD_FS_FLAG = config.get_zd(instance, result, "XDD_FS_FLAG")
    val SPD_MENU_MC = config.get_zd(instance, result, "SPD_MENU_MC")
    val KH_GX_FLAG = config.get_zd(instance, result, "KH_GX_FLAG")
    val XJDMC = config.get_zd(instance, result, "XJDMC")
    val KQJG = config.get_zd(instance, result, "KQJG")
    val XJXMC = config.get_zd(instance, result, "XJXMC")
    val login_cs = config.get_zd(instance, result, "login_cs")
    var ywy_qd_msg = config.get_zd(instance, result, "ywy_qd_msg")
    if (ywy_qd_msg == null) {
        ywy_qd_msg = "0"
    }
    val VERNAME = config.get_zd(instance, result, "VERNAME")
    var YG_SEE_WO_GJ = config.get_zd(instance, result, "YG_SEE_WO_GJ")
    if (YG_SEE_WO_GJ == null) {
        YG_SEE_WO_GJ = "0"
    }

    var KH_ZFJH_FLAG = 0
    try {
        KH_ZFJH_FLAG = config.get_zd(instance, result, "KH_ZFJH_FLAG").toInt()
    } catch (e: Exception) {
        KH_ZFJH_FLAG = 0
    }
    val SHY_FLAG = config.get_zd(instance, result, "SHY_FLAG")
    val SP_SX = config.get_zd(instance, result, "SP_SX")
    // A KHLB_D of 3 characters or fewer keeps the stored one; a KHLB_NEW of 5 or fewer replaces
    // both with the stored KHLB_D and KHLB_S; an empty list then clears KHLB_D. Example: reply
    // KHLB_NEW "ab" with stored KHLB_S "" gives KHLB_NEW "" and KHLB_D "".
    var KHLB_D = config.get_zd(instance, result, "KHLB_D")
    if(KHLB_D==null){
        KHLB_D =""
    }
    if (KHLB_D.length <= 3) {
        KHLB_D = old_KHLB_D
    }
    val XJDLB_NEW = config.get_zd(instance, result, "XJDLB_NEW") ?: ""
    val XJXLB_NEW = config.get_zd(instance, result, "XJXLB_NEW") ?: ""
    var KHLB_NEW = config.get_zd(instance, result, "KHLB_NEW")
    if (KHLB_NEW == null) {
        KHLB_NEW = ""
    }
    if (KHLB_NEW.length <= 5) {
        var speSettings = instance.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
        KHLB_D = speSettings.getString("KHLB_D", "")
        KHLB_NEW = "" + speSettings.getString("KHLB_S", "")
    }
    if (KHLB_NEW.length <= 0) {
        KHLB_D = ""
    }
    var ver_rq = 0
    try {
        ver_rq = config.get_zd(instance, result, "VER_RQ").toInt()
    } catch (e: Exception) {
        ver_rq = 0
    }

    var VER_SJ_RQ = 0
    try {
        VER_SJ_RQ = config.get_zd(instance, result, "VER_SJ_RQ").toInt()
    } catch (e: Exception) {
        VER_SJ_RQ = 0
    }

    var bb = 0
    try {
        bb = config.get_zd(instance, result, "BB").toInt()
    } catch (e: Exception) {
        bb = 0
    }
    // XBB is kept as text; only an exception from get_zd resets it to "".
    var xbb = ""
    try {
        xbb = config.get_zd(instance, result, "XBB")
    } catch (e: Exception) {
        xbb = ""
    }
    var ddy = 0
    try {
        ddy = config.get_zd(instance, result, "DDY").toInt()
    } catch (e: Exception) {
        ddy = 0
    }

    // Defaults differ per field: 100 here, 500 for DG_DZWL and XJ_DZWL, 1 for nq_flag and 50 for
    // ADD_KH_TZJL; the others fall back to 0.
    var bfjl = 100
    try {
        bfjl = config.get_zd(instance, result, "BFJL").toInt()
    } catch (e: Exception) {
        bfjl = 100
    }

    var DG_DZWL = 500
    try {
        DG_DZWL = config.get_zd(instance, result, "DG_DZWL").toInt()
    } catch (e: Exception) {
        DG_DZWL = 500
    }

    var XJ_DZWL = 500
    try {
        XJ_DZWL = config.get_zd(instance, result, "XJ_DZWL").toInt()
    } catch (e: Exception) {
        XJ_DZWL = 500
    }

    var FEE_FS = 0
    try {
        FEE_FS = config.get_zd(instance, result, "FEE_FS").toInt()
    } catch (e: Exception) {
        FEE_FS = 0
    }

    // Falls back to "1" only when get_zd throws; any value it returns is kept as it is.
    var ADD_KH_GPS_FLAG: String
    try {
        ADD_KH_GPS_FLAG = config.get_zd(instance, result, "ADD_KH_GPS_FLAG")
    } catch (e: Exception) {
        ADD_KH_GPS_FLAG = "1"
    }

    var nq_flag = 1
    try {
        nq_flag = config.get_zd(instance, result, "nq_flag").toInt()
    } catch (e: Exception) {
        nq_flag = 1
    }

    var ADD_KH_TZJL = 50
    try {
        ADD_KH_TZJL = config.get_zd(instance, result, "ADD_KH_TZJL").toInt()
    } catch (e: Exception) {
        ADD_KH_TZJL = 50
    }

    var kh_icon = config.get_zd(instance, result, "kh_icon")
    if (kh_icon == null) {
        kh_icon = ""
    }
    val app_name = config.get_zd(instance, result, "app_name") ?: ""

    var KeyguardLock = config.get_zd(instance, result, "KeyguardLock")
    if (KeyguardLock == null) {
        KeyguardLock = ""
    }
    config.get_zd(instance, result, "upload_dw_rz")
    var max_Location_cs = 0
    try {
        max_Location_cs = config.get_zd(instance, result, "max_Location_cs").toInt()
    } catch (e: Exception) {
        max_Location_cs = 0
    }


    var speSettings = instance.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
    // A count of 0 from the reply, including a failed parse, takes the stored one when positive:
    // stored "12" gives 12, while stored "abc" or "0" leaves 0.
    if (max_Location_cs == 0) {
        val ss_max_Location_cs = speSettings.getString("max_Location_cs", "0")!!
        try {
            if (ss_max_Location_cs.toInt() > 0) {
                max_Location_cs = ss_max_Location_cs.toInt()
            }
        } catch (e: Exception) {
            max_Location_cs = 0
        }
    }


    // A reply of "0" does not override a stored non-"0" value: stored "1" with reply "0" keeps
    // "1", while any other reply value, or a stored "0", takes the reply.
    val ss_KeyguardLock = speSettings.getString("KeyguardLock", "0")!!
    if ((KeyguardLock == "0") and (ss_KeyguardLock != "0")) {
        KeyguardLock = ss_KeyguardLock
    }

    // A missing ZHZT becomes "*", which never equals "0", so the trial and paid-period screens
    // below are skipped for such accounts.
    var ZHZTx = ZHZT
    if (ZHZTx == null) {
        ZHZTx = "*"
    }
    // The category must be a single character; a missing or longer value becomes "", which matches
    // none of the branches below and starts no screen.
    var user_lbx = user_lb
    if (user_lbx == null) {
        user_lbx = ""
    }
    if (user_lbx.length > 1) {
        user_lbx = ""
    }

    val codex = code ?: ""
    val user_ztx = user_zt ?: ""
    val Msession = config.get_zd(instance, result, "Msession")
    var sxb_qd_flag = config.get_zd(instance, result, "sxb_qd_flag")
    if (sxb_qd_flag == null) {
        sxb_qd_flag = ""
    }

    var FZB_XS_FLAG = config.get_zd(instance, result, "FZB_XS_FLAG")
    if (FZB_XS_FLAG == null) {
        FZB_XS_FLAG = "0"
    }
    val W_PIC_SL = config.get_zd(instance, result, "W_PIC_SL")
    val DW_YC_C_GJ = config.get_zd(instance, result, "DW_YC_C_GJ")

    // Each branch below fills this one intent and starts it. startActivity only queues the launch,
    // and loginx runs on the main thread, so the new screen is created after loginx returns and
    // sees every preference committed below.
    val nextScreenIntent = Intent()

    // "W", or any other category when BB is 2 ("A", "G", "Y" and "" excepted), opens the positioning menu
    if (user_lbx != "W" && ("AGY".indexOf(user_lbx) >= 0 || bb != 2)) {
        // Category "M", and any letter that none of the branches names, starts no screen here.
        if (user_lbx != "M") {
            // N, Y, D and F share one pattern: a code longer than 5 characters with ZC_TS at most
            // 5 and ZHZT "0" opens the trial notice, a longer code otherwise opens the category
            // menu, and a shorter code opens set_ywy_Grid_Activity with ZC_TS. ZC_TS must parse as
            // an integer, since these toInt calls are outside any try and loginx would throw
            // before saving anything.
            if (user_lbx == "N") {
                if (codex.length > 5) {
                    if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_neiqin_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "Y") {
                if (codex.length > 5) {
                    if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_ywy_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "A") {
                // With a long code: FEE_FS 0, ZC_TS 3 and ZHZT "0" open the trial notice; FEE_FS
                // 1, ZC_TS 7 and ZHZT "0" open ywy_yong_ts_Activity; ZC_TS 8, or ZHZT not "0",
                // open the menu. A short code opens set_zc_err_Activity.
                if (codex.length > 5) {
                    if (FEE_FS <= 0 && zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else if (ZHZTx == "0" && FEE_FS > 0 && zc_ts.toInt() <= 7) {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_yong_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_xtgly_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_zc_err_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "C") {
                // Category C needs only more than 4 code characters and has no trial or
                // paid-period screen.
                if (codex.length > 4) {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.menu_cxy_Grid_Activity::class.java
                    )
                    instance.startActivity(nextScreenIntent)
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_cxy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "G") {//管理人员
                // The same checks as category A in the other order, which gives the same screen
                // for every long code; a short code opens set_ywy_Grid_Activity instead of
                // set_zc_err_Activity.
                if (codex.length > 5) {
                    if (ZHZTx == "0" && FEE_FS > 0 && zc_ts.toInt() <= 7) {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_yong_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_guanli_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "D") {
                if (codex.length > 5) {
                    if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_ddy_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "F") {
                if (codex.length > 5) {
                    if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
                        )
                        nextScreenIntent.putExtra("TEST_TS", zc_ts)
                        nextScreenIntent.putExtra("user_lb", user_lbx)
                        instance.startActivity(nextScreenIntent)
                    } else {
                        nextScreenIntent.setClass(
                            instance,
                            com.weldero.zzb.zdtzzb.menu_shy_Grid_Activity::class.java
                        )
                        instance.startActivity(nextScreenIntent)
                    }
                } else {
                    nextScreenIntent.setClass(
                        instance,
                        com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
                    )
                    nextScreenIntent.putExtra("ZC_TS", zc_ts)
                    instance.startActivity(nextScreenIntent)
                }
            } else if (user_lbx == "X") {
                nextScreenIntent.setClass(
                    instance,
                    com.weldero.zzb.zdtzzb.set_xtgly_wwc_help_Activity::class.java
                )
                if (zc_ts.toInt() <= 5) {
                    nextScreenIntent.putExtra("TEST_TS", zc_ts)
                }
                instance.startActivity(nextScreenIntent)
            }
        }
    } else if (codex.length > 5) {
        if (zc_ts.toInt() <= 5 && ZHZTx == "0") {
            nextScreenIntent.setClass(
                instance,
                com.weldero.zzb.zdtzzb.ywy_test_ts_Activity::class.java
            )
            nextScreenIntent.putExtra("TEST_TS", zc_ts)
            nextScreenIntent.putExtra("user_lb", user_lbx)
            instance.startActivity(nextScreenIntent)
        } else {
            nextScreenIntent.setClass(
                instance,
                com.weldero.zzb.zdtzzb.menu_dingwei_Grid_Activity::class.java
            )
            instance.startActivity(nextScreenIntent)
        }
    } else {
        nextScreenIntent.setClass(
            instance,
            com.weldero.zzb.zdtzzb.set_ywy_Grid_Activity::class.java
        )
        nextScreenIntent.putExtra("ZC_TS", zc_ts)
        instance.startActivity(nextScreenIntent)
    }

    // Each list is "^"-separated entries of comma-separated fields; the rebuilt form keeps the
    // first field and everything after the second comma. Example: "01,Red,5^02,Blue,6" becomes
    // "^01,5^02,6". "01,Red" keeps only "^01"; an entry without a comma, or whose first field is
    // under 2 characters, is left out; empty entries from doubled "^" are skipped.
    var khlb_jb = "";
    var khlb_z = KHLB_NEW
    var khlb_j : String
    var s: String
    var afterSecondComma: String
    while (khlb_z.length>0){
        var x = khlb_z.indexOf("^")
        if (x>0){
            s=khlb_z.substring(0,x)
            khlb_j =khlb_z.substring(x+1)
            khlb_z =s
        }else if(x==0){
            khlb_z =khlb_z.substring(x+1)
            continue
        }else{
            khlb_j=""
        }
        x = khlb_z.indexOf(",")
        if (x>0&&x>1){
            s=khlb_z.substring(0,x)
            khlb_jb = khlb_jb+"^"+s
            s = khlb_z.substring(x+1)
            x = s.indexOf(",")
            if (x>0){
                afterSecondComma = s.substring(x+1)
                khlb_jb = khlb_jb+",$afterSecondComma"
            }
        }
        khlb_z=khlb_j
    }

    // Same rebuild as the category list, applied to XJDLB_NEW.
    var xjdlb_jb = "";
    var xjdlb_z = XJDLB_NEW
    var xjdlb_j : String
    while (xjdlb_z.length>0){
        var x = xjdlb_z.indexOf("^")
        if (x>0){
            s=xjdlb_z.substring(0,x)
            xjdlb_j =xjdlb_z.substring(x+1)
            xjdlb_z =s
        }else if(x==0){
            xjdlb_z =xjdlb_z.substring(x+1)
            continue
        }else{
            xjdlb_j=""
        }
        x = xjdlb_z.indexOf(",")
        if (x>0&&x>1){
            s=xjdlb_z.substring(0,x)
            xjdlb_jb = xjdlb_jb+"^"+s
            s = xjdlb_z.substring(x+1)
            x = s.indexOf(",")
            if (x>0){
                afterSecondComma = s.substring(x+1)
                xjdlb_jb = xjdlb_jb+",$afterSecondComma"
            }
        }
        xjdlb_z=xjdlb_j
    }

    // Same rebuild again, applied to XJXLB_NEW.
    var xjxlb_jb = "";
    var xjxlb_z = XJXLB_NEW
    var xjxlb_j : String

    while (xjxlb_z.length>0){
        var x = xjxlb_z.indexOf("^")
        if (x>0){
            s=xjxlb_z.substring(0,x)
            xjxlb_j =xjxlb_z.substring(x+1)
            xjxlb_z =s
        }else if(x==0){
            xjxlb_z =xjxlb_z.substring(x+1)
            continue
        }else{
            xjxlb_j=""
        }
        x = xjxlb_z.indexOf(",")
        if (x>0&&x>1){
            s=xjxlb_z.substring(0,x)
            xjxlb_jb = xjxlb_jb+"^"+s
            s = xjxlb_z.substring(x+1)
            x = s.indexOf(",")
            if (x>0){
                afterSecondComma = s.substring(x+1)
                xjxlb_jb = xjxlb_jb+",$afterSecondComma"
            }
        }
        xjxlb_z=xjxlb_j
    }


    // A further copy of the login under the bf_ keys of the "user" preferences; the password is
    // kept only when remembering is on.
    val speSettings1 = instance.getSharedPreferences("user", Context.MODE_MULTI_PROCESS)
    val user_name_save = speSettings1.getString("bf_user_name", "")!!
    val user_password_save = speSettings1.getString("bf_pwd", "")!!
    val user_password_str = if (login_cb_savepwd_b) pwdEditText!!.text.toString() else ""
    val b_checkBox = login_cb_savepwd_b
    speSettings1.edit().putString("bf_user_name", user_name).putString("bf_pwd",user_password_str).putBoolean("checkBox",b_checkBox).commit()
    // Read before the rewrite below, so it still holds the previous login's user name.
    val old_user_name = speSettings.getString("user_name", "")!!
    val old_user_nameLength = old_user_name.length
    // All persistence runs inside this try; an exception shows its text in an alert, after the
    // next screen's launch was already requested above.
    try {
        //按check记录用户密码
        if (login_cb_savepwd_b) {
            instance.getSharedPreferences("sp_bt_offline", Context.MODE_MULTI_PROCESS).edit().putString("bt_offline", "").commit()
            instance.getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS).edit().putInt("server_dq_date", server_dq_date).commit()

            // Writes every parsed setting plus fixed resets such as phone, imei, la and wdwz; this
            // branch and the unchecked one differ only in user_password and checkBox.
            speSettings.edit().putString("user_name", user_name)
                .putString("user_password", pwdEditText!!.text.toString())
                .putString("bt_offline", "")
                .putBoolean("checkBox", true)
                .putBoolean("yinsi_checkBox", true)
                .putString("kh_icon", kh_icon)
                .putString("app_name", app_name)
                .putString("SJTB_FS", SJTB_FS)
                .putString("TEL", TEL)
                .putString("start_run", "start_run")
                .putString("Msession", Msession).putString("sxb_qd_flag", sxb_qd_flag).putString("user_lb", user_lbx)
                .putInt("nq_flag", nq_flag)
                .putString("ZYB_GN_SET", ZYB_GN_SET)
                .putString("code", codex).putString("ADD_KH_PIC", ADD_KH_PIC)
                .putString(
                    "KHZL",
                    KHZL
                ).putString("KHSL", KHSL).putString("YGSL", YGSL).putString("YG_SEE_WO_GJ", YG_SEE_WO_GJ)
                .putString("phone", "")
                .putString("imei", "")
                .putString("zt", user_ztx)
                .putString("ZHZT", ZHZTx).putString("login_cs", login_cs)
                .putString("ywy_qd_msg", ywy_qd_msg).putString("new_VERNAME", VERNAME)
                .putInt("VER_RQ", ver_rq).putInt("VER_SJ_RQ", VER_SJ_RQ)
                .putInt("BB", bb).putString("XBB", xbb).putInt("DDY", ddy)
                .putInt("BFJL", bfjl).putInt("DG_DZWL", DG_DZWL).putInt("XJ_DZWL", XJ_DZWL)
                .putInt("KH_ZFJH_FLAG", KH_ZFJH_FLAG).putString("ADD_KH_GPS_FLAG", ADD_KH_GPS_FLAG)
                .putInt("ADD_KH_TZJL", ADD_KH_TZJL).putString("WDMC", WDMC).putString("LXJL_FLAG", LXJL_FLAG)
                .putString("XDD_FS_FLAG", XDD_FS_FLAG).putString("SPD_MENU_MC", SPD_MENU_MC).putString("KH_GX_FLAG", KH_GX_FLAG)
                .putString("XJDMC", XJDMC).putString("XJXMC", XJXMC).putString("KHLB_D", KHLB_D)
                .putString("KHLB_S", KHLB_NEW).putString("khlb_jb", khlb_jb)
                .putString("xjdlb_jb", xjdlb_jb).putString("xjxlb_jb", xjxlb_jb)
                .putString("XJXLB_S", XJXLB_NEW).putString("SHY_FLAG", SHY_FLAG)
                .putString("SP_SX", SP_SX)
                .putString("la", "")
                .putString("lo", "0")
                .putString("wdwz", "")
                .putString("KeyguardLock", KeyguardLock)
                .putString("zhyue_flag", zhyue_flag)
                .putInt("login", 1)
                .putInt("dcxs_flag", dcxs_flag)
                .putString("W_PIC_SL", W_PIC_SL)
                .putString("DW_YC_C_GJ", DW_YC_C_GJ)
                .putString("max_Location_cs", "" + max_Location_cs)
                .putString("FZB_XS_FLAG", FZB_XS_FLAG)
                .commit()

            // Saving the active address lets onCreate restore it on the next start even if that
            // day's lookup fails.
            instance.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit().putString("ZDT_SERVER", config.ZDT_SERVER).commit()
        } else {

            instance.getSharedPreferences("sp_bt_offline", Context.MODE_MULTI_PROCESS).edit().putString("bt_offline", "").commit()
            instance.getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS).edit().putInt("server_dq_date", server_dq_date).commit()
            speSettings.edit().putString("user_name", user_name)
                .putString("user_password", "")
                .putString("bt_offline", "")
                .putBoolean("checkBox", false)
                .putBoolean("yinsi_checkBox", true)
                .putString("kh_icon", kh_icon)
                .putString("app_name", app_name)
                .putString("SJTB_FS", SJTB_FS)
                .putString("TEL", TEL)
                .putString("start_run", "start_run")
                .putString("Msession", Msession).putString("sxb_qd_flag", sxb_qd_flag).putString("user_lb", user_lbx)
                .putInt("nq_flag", nq_flag)
                .putString("ZYB_GN_SET", ZYB_GN_SET)
                .putString("code", codex).putString("ADD_KH_PIC", ADD_KH_PIC)
                .putString(
                    "KHZL",
                    KHZL
                ).putString("KHSL", KHSL).putString("YGSL", YGSL).putString("YG_SEE_WO_GJ", YG_SEE_WO_GJ)
                .putString("phone", "")
                .putString("imei", "")
                .putString("zt", user_ztx)
                .putString("ZHZT", ZHZTx).putString("login_cs", login_cs)
                .putString("ywy_qd_msg", ywy_qd_msg).putString("new_VERNAME", VERNAME)
                .putInt("VER_RQ", ver_rq).putInt("VER_SJ_RQ", VER_SJ_RQ)
                .putInt("BB", bb).putInt("DDY", ddy)
                .putString("XBB", xbb) // ListView_x_bb_Activity and UpdateProgramActivity read it whichever box is ticked
                .putInt("BFJL", bfjl).putInt("DG_DZWL", DG_DZWL).putInt("XJ_DZWL", XJ_DZWL)
                .putInt("KH_ZFJH_FLAG", KH_ZFJH_FLAG).putString("ADD_KH_GPS_FLAG", ADD_KH_GPS_FLAG)
                .putInt("ADD_KH_TZJL", ADD_KH_TZJL).putString("WDMC", WDMC).putString("LXJL_FLAG", LXJL_FLAG)
                .putString("XDD_FS_FLAG", XDD_FS_FLAG).putString("SPD_MENU_MC", SPD_MENU_MC).putString("KH_GX_FLAG", KH_GX_FLAG)
                .putString("XJDMC", XJDMC).putString("XJXMC", XJXMC)
                .putString("KHLB_D", KHLB_D).putString("KHLB_S", KHLB_NEW)
                .putString("khlb_jb", khlb_jb)
                .putString("xjdlb_jb", xjdlb_jb).putString("xjxlb_jb", xjxlb_jb)
                .putString("XJXLB_S", XJXLB_NEW).putString("SHY_FLAG", SHY_FLAG)
                .putString("SP_SX", SP_SX)
                .putString("la", "")
                .putString("lo", "0")
                .putString("wdwz", "")
                .putString("KeyguardLock", KeyguardLock)
                .putString("zhyue_flag", zhyue_flag)
                .putString("W_PIC_SL", W_PIC_SL)
                .putString("DW_YC_C_GJ", DW_YC_C_GJ)
                .putString("max_Location_cs", "" + max_Location_cs)
                .putInt("login", 1)
                .putInt("dcxs_flag", dcxs_flag)
                .putString("FZB_XS_FLAG", FZB_XS_FLAG)
                .commit()

            instance.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit().putString("ZDT_SERVER", config.ZDT_SERVER).commit()
        }
        // The SETTING_PREF_bak copy repeats the same write without XBB; in its unchecked branch la
        // is "0" and wdwz is "wdwz" rather than the values written to SETTING_PREF.
        var speSettings_bk = instance.getSharedPreferences("SETTING_PREF_bak", Context.MODE_MULTI_PROCESS)

        if (login_cb_savepwd_b) {
            instance.getSharedPreferences("sp_bt_offline", Context.MODE_MULTI_PROCESS).edit().putString("bt_offline", "").commit()
            instance.getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS).edit().putInt("server_dq_date", server_dq_date).commit()
            speSettings_bk.edit().putString("user_name", user_name)
                .putString("user_password", pwdEditText!!.text.toString())
                .putString("bt_offline", "")
                .putBoolean("checkBox", true)
                .putBoolean("yinsi_checkBox", true)
                .putString("kh_icon", kh_icon)
                .putString("app_name", app_name)
                .putString("SJTB_FS", SJTB_FS)
                .putString("TEL", TEL)
                .putString("start_run", "start_run")
                .putString("Msession", Msession).putString("sxb_qd_flag", sxb_qd_flag).putString("user_lb", user_lbx)
                .putInt("nq_flag", nq_flag)
                .putString("ZYB_GN_SET", ZYB_GN_SET)
                .putString("code", codex).putString("ADD_KH_PIC", ADD_KH_PIC)
                .putString(
                    "KHZL",
                    KHZL
                ).putString("KHSL", KHSL).putString("YGSL", YGSL).putString("YG_SEE_WO_GJ", YG_SEE_WO_GJ)
                .putString("phone", "")
                .putString("imei", "")
                .putString("zt", user_ztx)
                .putString("ZHZT", ZHZTx).putString("login_cs", login_cs)
                .putString("ywy_qd_msg", ywy_qd_msg).putString("new_VERNAME", VERNAME)
                .putInt("VER_RQ", ver_rq).putInt("VER_SJ_RQ", VER_SJ_RQ)
                .putInt("BB", bb).putInt("DDY", ddy)
                .putInt("BFJL", bfjl).putInt("DG_DZWL", DG_DZWL).putInt("XJ_DZWL", XJ_DZWL)
                .putInt("KH_ZFJH_FLAG", KH_ZFJH_FLAG).putString("ADD_KH_GPS_FLAG", ADD_KH_GPS_FLAG)
                .putInt("ADD_KH_TZJL", ADD_KH_TZJL).putString("WDMC", WDMC).putString("LXJL_FLAG", LXJL_FLAG)
                .putString("XDD_FS_FLAG", XDD_FS_FLAG).putString("SPD_MENU_MC", SPD_MENU_MC).putString("KH_GX_FLAG", KH_GX_FLAG)
                .putString("XJDMC", XJDMC).putString("XJXMC", XJXMC)
                .putString("KHLB_D", KHLB_D).putString("KHLB_S", KHLB_NEW)
                .putString("khlb_jb", khlb_jb)
                .putString("xjdlb_jb", xjdlb_jb).putString("xjxlb_jb", xjxlb_jb)
                .putString("XJXLB_S", XJXLB_NEW).putString("SHY_FLAG", SHY_FLAG)
                .putString("SP_SX", SP_SX)
                .putString("la", "")
                .putString("lo", "0")
                .putString("wdwz", "")
                .putString("KeyguardLock", KeyguardLock)
                .putString("zhyue_flag", zhyue_flag)
                .putString("W_PIC_SL", W_PIC_SL)
                .putString("DW_YC_C_GJ", DW_YC_C_GJ)
                .putString("max_Location_cs", "" + max_Location_cs)
                .putInt("login", 1)
                .putInt("dcxs_flag", dcxs_flag)
                .putString("FZB_XS_FLAG", FZB_XS_FLAG)
                .commit()

            config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit().putString("ZDT_SERVER", config.ZDT_SERVER).commit()
        } else {

            config.context.getSharedPreferences("sp_bt_offline", Context.MODE_MULTI_PROCESS).edit().putString("bt_offline", "").commit()
            instance.getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS).edit().putInt("server_dq_date", server_dq_date).commit()
            speSettings_bk.edit().putString("user_name", user_name)
                .putString("user_password", "")
                .putString("bt_offline", "")
                .putBoolean("checkBox", false)
                .putBoolean("yinsi_checkBox", true)
                .putString("kh_icon", kh_icon)
                .putString("app_name", app_name)
                .putString("SJTB_FS", SJTB_FS)
                .putString("TEL", TEL)
                .putString("start_run", "start_run")
                .putString("Msession", Msession).putString("sxb_qd_flag", sxb_qd_flag).putString("user_lb", user_lbx)
                .putInt("nq_flag", nq_flag)
                .putString("ZYB_GN_SET", ZYB_GN_SET)
                .putString("code", codex).putString("ADD_KH_PIC", ADD_KH_PIC)
                .putString(
                    "KHZL",
                    KHZL
                ).putString("KHSL", KHSL).putString("YGSL", YGSL).putString("YG_SEE_WO_GJ", YG_SEE_WO_GJ)
                .putString("phone", "")
                .putString("imei", "")
                .putString("zt", user_ztx)
                .putString("ZHZT", ZHZTx).putString("login_cs", login_cs)
                .putString("ywy_qd_msg", ywy_qd_msg).putString("new_VERNAME", VERNAME)
                .putInt("VER_RQ", ver_rq).putInt("VER_SJ_RQ", VER_SJ_RQ)
                .putInt("BB", bb).putInt("DDY", ddy)
                .putInt("BFJL", bfjl).putInt("DG_DZWL", DG_DZWL).putInt("XJ_DZWL", XJ_DZWL)
                .putInt("KH_ZFJH_FLAG", KH_ZFJH_FLAG).putString("ADD_KH_GPS_FLAG", ADD_KH_GPS_FLAG)
                .putInt("ADD_KH_TZJL", ADD_KH_TZJL).putString("WDMC", WDMC).putString("LXJL_FLAG", LXJL_FLAG)
                .putString("XDD_FS_FLAG", XDD_FS_FLAG).putString("SPD_MENU_MC", SPD_MENU_MC).putString("KH_GX_FLAG", KH_GX_FLAG)
                .putString("XJDMC", XJDMC).putString("XJXMC", XJXMC)
                .putString("KHLB_D", KHLB_D).putString("KHLB_S", KHLB_NEW)
                .putString("khlb_jb", khlb_jb)
                .putString("xjdlb_jb", xjdlb_jb).putString("xjxlb_jb", xjxlb_jb)
                .putString("XJXLB_S", XJXLB_NEW).putString("SHY_FLAG", SHY_FLAG)
                .putString("SP_SX", SP_SX)
                .putString("la", "0")
                .putString("lo", "0")
                .putString("wdwz", "wdwz")
                .putString("KeyguardLock", KeyguardLock)
                .putString("zhyue_flag", zhyue_flag)
                .putString("W_PIC_SL", W_PIC_SL)
                .putString("DW_YC_C_GJ", DW_YC_C_GJ)
                .putString("max_Location_cs", "" + max_Location_cs)
                .putInt("login", 1)
                .putInt("dcxs_flag", dcxs_flag)
                .putString("FZB_XS_FLAG", FZB_XS_FLAG)
                .commit()

            instance.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit().putString("ZDT_SERVER", config.ZDT_SERVER).commit()
        }
        // XJDLB_NEW and KQJG go to their own xjd_lb file rather than SETTING_PREF.
        instance.getSharedPreferences("xjd_lb", Context.MODE_MULTI_PROCESS).edit().putString("XJDLB_S", XJDLB_NEW).putString("KQJG", KQJG).commit()

        val old_Msession = speSettings_bk.getString("Msession", "")!!
        if(Msession != old_Msession){
            speSettings_bk.edit().putString("Msession", Msession).commit()
            config.dingwei_msg("putString(Msession=$Msession,old_Msession=$old_Msession")
        }
        config.set_css("Msession",Msession)
        config.set_css("user_name",user_name)

        // This file holds the work type and WZJK that onResume reads to decide whether to restart
        // background work.
        val sp3 = config.context.getSharedPreferences("gz_zt_str",Context.MODE_MULTI_PROCESS)
        val date1 = SimpleDateFormat("yyyyMMdd").format(Date())
        val gz_zt = config.get_zd(instance,result,"QD_TYPE")?:""
        var wzjk:Float
        try {
            // A missing WZJK makes the safe call yield null, !! throws, and the catch turns it
            // into 0, as it does for non-numeric text.
            wzjk = config.get_zd(instance,result,"WZJK")?.toFloat()!!
        }catch (e:java.lang.Exception){
            wzjk = 0f
        }
        // Starts from no queued work, so logging in again does not leave an earlier job enqueued
        // next to the new one.
        WorkManager.getInstance(instance).cancelAllWork()
        var workRequest: OneTimeWorkRequest
        dwqx = config.checkLocationPermission()
        // Same rule as onResume, except any WZJK above 0 counts here: 0.05 starts work at login,
        // while onResume truncates 10 × 0.05 to 0 and leaves it stopped.
        if(dwqx && wzjk > 0 && gz_zt == "A"){
            workRequest = OneTimeWorkRequest.Builder(myWorker::class.java).build()
            WorkManager.getInstance(instance).enqueue(workRequest)
            val intent = Intent(config.context, zzbService::class.java)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//如果SDK版本>=26
                //适配8.0服务
                instance.startForegroundService(intent)
            } else {
                instance.startService(intent)
            }

        }
        var wzjk_jd = 0
        try {
            wzjk_jd = config.get_zd(instance,result,"WZJK_JD")?.toInt()?: 0
        }catch (e: Exception){
            wzjk_jd = 0
        }
        try {
            // Writing system settings needs the WRITE_SETTINGS grant; any exception, such as the
            // SecurityException thrown without it, is ignored and the values then live only in the
            // preferences.
            Settings.System.putString(config.context.contentResolver,"WZJK",""+wzjk)
            Settings.System.putString(config.context.contentResolver,"WZJK_JD",""+wzjk_jd)
            Settings.System.putString(config.context.contentResolver,"QD_TYPE",gz_zt)
        }catch (e:java.lang.Exception){
        }

        var dw_gjds = 5
        try {
            dw_gjds = config.get_zd(instance,result,"dw_gjds")?.toInt()?: 5
        }catch (e: Exception){
            dw_gjds = 5
        }
        var getAddrStr = 0
        try {
            getAddrStr = config.get_zd(instance,result,"GET_ADDR_STR")?.toInt()?: 0
        }catch (e: Exception){
            getAddrStr = 0
        }
        var test_flag = 0
        try {
            test_flag = config.get_zd(instance,result,"TEST_FLAG")?.toInt()?: 0
        }catch (e: Exception){
            test_flag = 0
        }
        // gz_zt_str and WZJK written here are what onResume reads later; the work type is stored
        // together with the user name and the login date.
        sp3.edit().putString("gz_zt_str_user_name", user_name).putString("gz_zt_str",gz_zt).putString("gz_zt_str_date",date1).putFloat("WZJK",wzjk).putInt("wzjk_jd",wzjk_jd).commit()
        config.context.getSharedPreferences("dw_gjds",Context.MODE_MULTI_PROCESS).edit().putInt("dw_gjds",dw_gjds).commit()
        config.context.getSharedPreferences("GET_ADDR_STR",Context.MODE_MULTI_PROCESS).edit().putInt("GET_ADDR_STR",getAddrStr).commit()
        config.context.getSharedPreferences("save_date",Context.MODE_MULTI_PROCESS).edit().putInt("test_flag",test_flag).commit()
        config.dingwei_msg("Login_"+user_name+"-gz_zt="+gz_zt,"\r\n")

//取字段设置********************************************************************************
        var field_config = config.get_zd(instance, result, "field_config")
        if(field_config==null){
            field_config = ""
        }
        var s_field:String?= ""
        var field_name:String?
        var field_title:String?
        var x:Int
        // Cleared on every login, so a field the reply no longer lists loses its stored title.
        var sp_field = config.context.getSharedPreferences("field_title", Context.MODE_MULTI_PROCESS)
        sp_field.edit().clear().commit()
        // entries are "name=title", each ended by a tab
        while (field_config.length>0){
            x = field_config.indexOf("\t")
            if (x < 0) { field_config = field_config + "\t"; continue } // get_zd trims the tab that ends the last entry
            if (x == 0) { field_config = field_config.substring(1); continue } // an empty entry: step over its tab
            if (x>0){
                s_field = field_config.substring(0,x)
                field_config = field_config.substring(x+1)
                x = s_field.indexOf("=")
                // Split at the first "=": "a=Name\tb=Phone" stores a→Name, then, once a tab is
                // appended to the last entry, b→Phone. An entry with no "=", or starting with one,
                // is skipped, and a title may itself contain "=".
                if (x>0){
                    field_name = s_field.substring(0,x)
                    field_title = s_field.substring(x+1)
                    sp_field.edit().putString(field_name, field_title).commit()
                }
            }
        }

        } catch (e: Exception) {
        try {
            showAlert("***" + e + "****")
        } catch (e1: Exception) {
        }
    }
    val intent = Intent("com.zdt.zzb.action.QD_CTL_ACTION")
    if(old_user_name != user_name){
        val zzb_Service_Loc_reStart_intent = Intent("com.zdt.zzb.action.ZZB_Service_Loc_reStart")
    }

}

/**
 * Runs on the main thread with the server reply or exception text: "ok:" logs in through loginx,
 * "GQ:" opens qiye_zh_gqtz_Activity and "YE:" opens qiye_zh_yebz_Activity with the session fields,
 * and any other text is shown as it is.
 */
fun login(result:String) {
    if (result.startsWith("ok:")) {
        val speSettings = instance.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
        val imei = speSettings.getString("imei", "")!!

        val ls_imei = speSettings.getString("ls_imei", "")!!

        // A stored imei longer than 10 characters is remembered as ls_imei, in both SETTING_PREF
        // and SETTING_PREF_ls_imei, when it differs from the last one; makeEntity sends ls_imei
        // with the next login.
        if (imei.length > 10) {//获取到imei
            if (ls_imei != imei) {//当前IMEI不是最后登录过的IMEI
                speSettings.edit().putString("ls_imei", imei).commit()
                config.context.getSharedPreferences("SETTING_PREF_ls_imei", Context.MODE_MULTI_PROCESS).edit().putString("ls_imei", imei).commit()
            }
        }
        val newName = userEditText!!.text.toString()
        val name = speSettings.getString("user_name", "")!!

        // A non-empty previous user name that differs from the typed one means the last login on
        // this device used another account, so the notice comes before loginx; with no stored name
        // it goes straight on.
        if ((name != newName) and (name.length>0)) {
            try {
                // Only this branch catches an exception from loginx and shows its text.
                config.showAlertc(instance, "本次登录，已将上次登录账号 $name 踢下线。\n\n登录后的使用中，若突然出现“请重新登录系统...”，可能有人用您的账号密码登录，您被踢下线，被踢下线后，该账号定位终止。\n\n账号、手机绑定：系统管理员登录电脑，选择“考勤管理->参数设置->登录认证”，绑定后，员工只能用绑定的手机登录。")
                loginx(result)
            } catch (e: Exception) {
                config.showAlertc(instance, "" + e)
            }

        } else {
            loginx(result)
        }
    } else if (result.startsWith("GQ:")) {
        val Msession = config.get_zd(instance, result, "Msession")
        val user_lb = config.get_zd(instance, result, "user_lb")
        val intent = Intent(config.context, qiye_zh_gqtz_Activity::class.java)
        intent.putExtra("Msession", Msession)
        intent.putExtra("user_lb", user_lb)
        intent.putExtra("user_name", config.get_zd(instance, result, "user_name"))
        intent.putExtra("user_code", config.get_zd(instance, result, "code"))
        config.context.startActivity(intent)
    } else if (result.startsWith("YE:")) {
        val Msession = config.get_zd(instance, result, "Msession")
        val user_lb = config.get_zd(instance, result, "user_lb")
        val user_name = config.get_zd(instance, result, "user_name")
        val user_code = config.get_zd(instance, result, "code")
        val intent = Intent(config.context, qiye_zh_yebz_Activity::class.java)
        intent.putExtra("Msession", Msession)
        intent.putExtra("user_lb", user_lb)
        intent.putExtra("user_name", user_name)
        intent.putExtra("user_code", user_code)
        // Everything after the 3-character prefix, the session fields included, goes to the screen
        // as sy_msg.
        val sy_msg = result.substring(3)
        intent.putExtra("sy_msg", sy_msg)
        config.context.startActivity(intent)
    } else {
        config.showAlertc(instance, result)
    }
}


/**
 * Appends a marker to rz_str in SETTING_PREF; submit calls it with "1" to "6" as each step is
 * reached, so one attempt that reaches the worker thread adds "123456". Nothing here clears it.
 */
fun rz_set(s:String){
    val my_spf = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
    val rz_str = my_spf.getString("rz_str","")
    my_spf.edit().putString("rz_str",rz_str+s).commit()
}
/**
 * Validates and sends the login; the reply returns through login on the main thread, and until
 * then the button stays disabled and the progress bar visible.
 */
fun submit() {
    // Blocks only when getIP_flag is 0 or below and ZDT_SERVER is empty; a cached address lets the
    // login go ahead while a lookup is pending.
    if (getIP_flag<=0&&config.ZDT_SERVER.length==0){
        showAlert("尚未获取网络配置，请稍等1-2秒！")
        return
    }
    rz_set("1")
    // Consent is read from yinsi_PREF, as stored by the check box listener.
    val speSettings = config.context.getSharedPreferences("yinsi_PREF", Context.MODE_MULTI_PROCESS)
    val yinsi_flag = speSettings.getBoolean("yinsi_flag", false)
    if (!yinsi_flag) {
        Toast.makeText(instance, "阅读并同意隐私政策才能继续", Toast.LENGTH_LONG).show()
        return
    }
    rz_set("2")
    // With a null widget, toString() on the null gives "null", 4 characters, which fails the
    // length check below.
    val user_name = userEditText?.text.toString()
    val user_password = pwdEditText?.text.toString()

    // Both name and password need at least 6 characters.
    if (user_name.length > 5 && user_password.length > 5) {
        // The button stays disabled until the reply is handled, so a second tap cannot start
        // another request.
        rz_set("3")
        //控制按钮可用性
        loginBtn?.isEnabled = false
        //显示进度
        rz_set("4")
        pb?.visibility = View.VISIBLE
        //执行提交
        rz_set("5")
        // The POST has to leave the main thread, where Android throws NetworkOnMainThreadException
        // for network calls.
        Thread {

            rz_set("6")
            val url2: String = "http://"+config.ZDT_SERVER+"/zdt/m_phone_login.jsp"

            //执行请求
            var result = ""
            config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)

            val entity = makeEntity()

            // A failed request becomes its exception text, which login then shows through its last
            // branch because it starts with none of the known prefixes.
            try {
                result = config.httpPOST(url2, entity)
            } catch (e: Exception) {
                result = "" + e
            }

            // Widget changes and login have to run on the UI thread, so they are posted back
            // through mainHandler.
            mainHandler.post {

                pb?.visibility = View.GONE
                //控制按钮可用性
                loginBtn?.isEnabled = true
                //处理结果
                login(result)
            }
        }.start()
    } else {
        var msg =
            "请输入正确的账号和密码（注意大小写），若您是员工，没有账号，那谁让你用app，就找谁要账号。若您代表企业使用app，没有账号，那就点注册按钮。"
        CustomDialog(instance).setTitle("输入账号、密码").set_cancel_button("退出app").set_confirm_button("确定")
            .setText(msg)
            .show()
    }
}

/**
 * Builds the form body as "&key=value" pairs, so it starts with "&"; only user name and password
 * go through Uri.encode, so a password "a&b=c" is sent as "a%26b%3Dc", while the other values are
 * appended as they are.
 */
private fun makeEntity(): String {
    val user_name = userEditText?.text.toString()
    val user_password = pwdEditText?.text.toString()
    val imeix = config.getIMEI(instance)
    val speSettings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
    val old_user_name = speSettings.getString("user_name", "")!!
    val ls_imei = speSettings.getString("ls_imei", "")!!

    var entity = ""
    // The previous user name is sent only when it is set and differs from the typed one.
    if ((old_user_name!= user_name) and (old_user_name.isNotEmpty())) {//old_user_name与user_name不相等且old_user_name有值
        entity = entity + "&old_user_name=" + "$old_user_name"
    }
    entity = entity + "&user_name=" + Uri.encode(user_name)
    entity =entity+"&user_password="+Uri.encode(user_password)
    entity =entity+"&lo="+""
    entity =entity+"&la="+""
    entity =entity+"&ls_imei="+ls_imei
    entity =entity+"&imei="+imeix
    entity =entity+"&imsi="+""
    entity =entity+"&manyou="+""
    entity =entity+"&zc_phone="+""
    entity =entity+"&wdwz="+""
    entity =entity+"&QD_ZSBTS=1"
    entity =entity+"&KHLB_D="+""
    entity =entity+"&VER="+config.getVerName()
    entity =entity+"&Mock=0"
    entity =entity+"&wifi_ssid="+""
    entity =entity+"&wifi_bssid="+""
    entity =entity+"&isRoot=0"
    // Device build values are sent unencoded, as android.os.Build returns them.
    val RELEASE = android.os.Build.VERSION.RELEASE
    val Model = android.os.Build.MODEL
    val BRAND = android.os.Build.BRAND
    entity =entity+"&NetworkOperatorName="
    entity =entity+"&BRAND="+BRAND
    entity =entity+"&Model="+Model
    entity =entity+"&RELEASE="+RELEASE
    entity =entity+"&Client_rq="+config.Client_rq
    entity =entity+"&QUDAO=*"
    entity =entity+"&getui_clientid="
    return entity
}

/**
 * Reads the consent box itself instead of yinsi_PREF, and !! throws if onCreate has not bound it;
 * both POSTs then run on one worker thread, the second sending the first reply as its name value.
 */
fun submit_bak() {

    val yinsiCheckBox = yinsi_checkBox!!
    if (!yinsiCheckBox.isChecked) {
        Toast.makeText(instance, "同意隐私才能注册", Toast.LENGTH_LONG).show()
        return
    }


    Thread {
        val result = config.httpPOST("http://www.server-a.example/zdt/zzb_ml.jsp?page=1", "name=张三1&age=19")


        val result_post = config.httpPOST(
            "http://www.server-a.example/zdt/zzb_ml.jsp?page=1",
            "name=" + result + "&age=20"
        )
    }.start()


}

/**
 * Looks up server addresses from two lookup hosts in parallel; the first "ok:" reply seen while
 * getIP_flag is 0 sets it to 1 and applies its addresses, so the other reply is ignored. Each
 * failing thread posts its own error toast, so one lookup can show two.
 */
fun getIP(){
    Toast.makeText(instance, "配置网络，请稍等", Toast.LENGTH_SHORT).show()
    // Reset before the threads start so at most one reply can be accepted below.
    getIP_flag = 0
    Thread{
        try {
            var url = "http://www.server-a.example/zdt/server_www.jsp"
            var postentity = ""
            // A null reply makes !! throw, which the catch reports as a network error.
            var result_str = config.httpPOST(url, postentity)!!
            // Both threads lock the companion object, so checking and setting getIP_flag happen as
            // one step and cannot both pass.
            synchronized(MainActivity.Companion) { if(result_str.startsWith("ok:")&&getIP_flag == 0) {
                val sp = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
                val User_Name = sp.getString("user_name", "")!!
                val code = sp.getString("code", "")!!
                val server_ip = config.context.getSharedPreferences("Server_ip", Context.MODE_MULTI_PROCESS)
                val sdf = SimpleDateFormat("yyyyMMdd")

                getIP_flag = 1
                config.Zip_server = config.get_zd(instance,result_str,"Zip")
                config.Bip_server = config.get_zd(instance,result_str,"Bip")
                config.zdt6_server = config.get_zd(instance,result_str,"zdt6")
                config.zdt8_server = config.get_zd(instance,result_str,"zdt8")
                // A reply from this host makes Zip the active address; the other host's reply uses
                // Bip.
                config.ZDT_SERVER = config.Zip_server
                config.PIC_SERVER = config.get_zd(instance,result_str,"ip_pic")
                val sp4 = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
                var date_6 = sdf.format(Date())

                // Stored with today's date, so onCreate and onResume skip the lookup until the
                // date changes.
                sp4.edit().putString("date", date_6).putString("Zip_server", config.Zip_server).putString("Bip_server", config.Bip_server).putString("zdt6_server", config.zdt6_server).putString("zdt8_server", config.zdt8_server).putString("ZDT_SERVER", config.ZDT_SERVER).putString("PIC_SERVER", config.PIC_SERVER).commit()

                // Toasts have to be shown from the main thread.
                mainHandler.post {
                    Toast.makeText(instance, "6-网络ok", Toast.LENGTH_SHORT).show()
                }

            } }
        }catch (e:Exception){
            mainHandler.post {
                Toast.makeText(instance, "err-请检查网络", Toast.LENGTH_LONG).show()
            }
        }

        }.start()
    Thread{
        try {
            var url = "http://www.server-b.example/zdt/server_www.jsp"
            var postentity = ""
            var result_str = config.httpPOST(url, postentity)
            synchronized(MainActivity.Companion) { if(getIP_flag == 0) {
                // Same handling as the first thread with the checks in the other order; a reply
                // without "ok:" leaves the flag at 0 and shows nothing.
                if(result_str!!.startsWith("ok:")) {
                    val sp = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS)
                    val User_Name = sp.getString("user_name", "")!!
                    val code = sp.getString("code", "")!!
                    val server_ip = config.context.getSharedPreferences("Server_ip", Context.MODE_MULTI_PROCESS)
                    val sdf = SimpleDateFormat("yyyyMMdd")

                    getIP_flag = 1
                    config.Zip_server = config.get_zd(instance,result_str,"Zip")
                    config.Bip_server = config.get_zd(instance,result_str,"Bip")
                    config.zdt6_server = config.get_zd(instance,result_str,"zdt6")
                    config.zdt8_server = config.get_zd(instance,result_str,"zdt8")
                    // Bip is the active address when this host wins.
                    config.ZDT_SERVER =  config.Bip_server
                    config.PIC_SERVER = config.get_zd(instance,result_str,"ip_pic")
                    val sp4 = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
                    var date = sdf.format(Date())

                    sp4.edit().putString("date", date).putString("Zip_server", config.Zip_server).putString("Bip_server", config.Bip_server).putString("zdt6_server", config.zdt6_server).putString("zdt8_server", config.zdt8_server).putString("ZDT_SERVER", config.ZDT_SERVER).putString("PIC_SERVER", config.PIC_SERVER).commit()


                    mainHandler.post {
                        Toast.makeText(instance, "8-网络ok", Toast.LENGTH_SHORT).show()
                    }

                }
            } }
        }catch (e:Exception){
            mainHandler.post {
                Toast.makeText(instance, "err-请检查网络", Toast.LENGTH_LONG).show()
            }
        }

    }.start()
}

/**
 * Shows msg in a dialog the user must close with a button; both handlers are empty because
 * AlertDialog buttons dismiss the dialog themselves, and setCancelable(false) blocks back and
 * outside taps. It must be called on the main thread.
 */
fun showAlert(msg: String) {
    val builder = AlertDialog.Builder(instance)
    builder.setMessage(msg).setCancelable(false).setPositiveButton(
        "确定"
    )
    { dialog, _ ->
    }.setNegativeButton(
        "取消"
    )
    { dialog, _ ->
    }
    val alert = builder.create()
    alert.show()
}
