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

@SuppressLint("ShowToast")
class MainActivity : ComponentActivity() {
    var zhuceBtn : Button? = null
        private set
    private var button: Button? = null
    private val handler = Handler(Looper.getMainLooper())
    companion object {
        lateinit var instance : Context
            private set
        val mainHandler = Handler(Looper.getMainLooper())
        var intent: Intent? = null
        var yinsi_checkBox: CheckBox?= null
        var login_cb_savepwd : CheckBox?= null // 记住密码
        var loginBtn : Button? = null
        var pb: ProgressBar?= null
        var userEditText : EditText?= null   //输入用户名控件
        var pwdEditText : EditText?= null   // 输入密码控件
        var yinsi_b = false // false 说明未同意 用户协议和隐私
        var login_cb_savepwd_b = false // 记住密码按钮
        var dwqx = false // 有无定位权限

        var work_zt = false //后台执行情况

        var getIP_flag = 3

    }

    // 定位权限
    private fun checkLocationPermission(): Boolean {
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

    override fun onResume() {
        super.onResume()

        // 服务器地址为空或日期变化后 重新获取IP地址
        val sharedPreferences = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
        val ip_para_s = sharedPreferences.getString("date", "")
        val date = SimpleDateFormat("yyyyMMdd").format(Date())
        if ((config.ZDT_SERVER.isEmpty()) || (date!=ip_para_s))
        {
            getIP()
        }

        //读取登录名和密码
        val sharedPreferences2 = applicationContext.getSharedPreferences("SETTING_PREF",
            Context.MODE_MULTI_PROCESS)
        val userName = sharedPreferences2.getString("user_name", "")
        val userPassword = sharedPreferences2.getString("user_password", "")
        userEditText?.setText(userName)
        pwdEditText?.setText(userPassword)


        work_zt = false
        //后台执行打卡
        val workReq = WorkManager.getInstance(instance)
        workReq.cancelAllWork()
        // 读取工作状态和 WZJK 设置
        val sharedPreferences3 = applicationContext.getSharedPreferences("gz_zt_str",
            Context.MODE_MULTI_PROCESS)
        val gz_zt_str = sharedPreferences3.getString("gz_zt_str", "")!!
        var wzjk = sharedPreferences3.getFloat("WZJK", 0f)
        wzjk = (10 * wzjk)
        val k = wzjk.toInt()
        dwqx = config.checkLocationPermission()

        if(dwqx && (k>0) && (gz_zt_str == "A") ) {
            // 启动前台后台
            val workReq = WorkManager.getInstance(instance)
            workReq.cancelAllWork()
            val myWorkRequest = OneTimeWorkRequestBuilder<myWorker>().build()
            WorkManager.getInstance(instance).enqueue(myWorkRequest)
            work_zt = true

            val serviceIntent  = Intent(config.context, zzbService::class.java)
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                instance.startForegroundService(serviceIntent)
            } else {
                instance.startService(serviceIntent)
            }


        }
    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.zdtlogin)
        instance = this
        config.context = instance
       val sharedPreferences = config.context.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS)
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
       val ip_para_s = sharedPreferences.getString("date", "")
       val date = SimpleDateFormat("yyyyMMdd").format(Date())
       if (date!=ip_para_s)
        {
            getIP()
        }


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

        loginBtn = findViewById(R.id.login_btn_login)
        pb = findViewById(R.id.pb)
        pb?.setVisibility(View.GONE)

        userEditText = findViewById(R.id.login_edit_account)  //输入用户名控件
        pwdEditText = findViewById(R.id.login_edit_pwd)       // 输入密码控件

         findViewById<TextView>(R.id.yonghuxy).setOnClickListener {
          config.zzb_open_url_activity(this,"http://${config.ZDT_SERVER}/m/yinsi_1.htm")
        }

        findViewById<TextView>(R.id.yinsixy).setOnClickListener {
            config.zzb_open_url_activity(this,"http://${config.ZDT_SERVER}/m/yinsi_2.htm")
        }



         button = findViewById(R.id.get_psw)
         button?.setOnClickListener {
             if(getIP_flag < 1)
             {
                 showAlert("app正从服务器获取网络配置，请稍等2秒！若多次仍不行，就检查您的网络。")
                 return@setOnClickListener
             }
             val url = "http://${config.ZDT_SERVER}/m/get_password.jsp?os=android"
             config.zzb_open_url_activity(this,url)
         }

         loginBtn?.setOnClickListener { submit() }

        button = findViewById<Button>(R.id.zhuce_btn_login)
        button?.setOnClickListener { zhuce() }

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
        yinsi_checkBox?.isChecked = iii   // 设网页显示的
        yinsi_checkBox!!.setOnCheckedChangeListener { _, isChecked ->
            yinsi_b = isChecked
            instance.getSharedPreferences("yinsi_PREF", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("yinsi_flag",isChecked).commit()
        }
        if (!yinsi_checkBox!!.isChecked) {
            CustomDialog(instance)
                .setTitle("用户协议 与 隐私政策")
                .set_cancel_button("不同意")
                .set_confirm_button("同意")
                .setText("请认真阅读、充分理解“用户协议” 和 “隐私政策”，包括但不限于为向您提供考勤服务，系统必须采集您的位置等个人信息。您可阅读《<a href='http://www.service.example/m/yinsi_1.htm'>用户协议</a>》和《<a href='http://www.service.example/m/yinsi_2.htm'>隐私政策</a>》了解详情。只有您点击“同意”才能开始使用本系统。")
                .show()

        }

        if(user_name!!.length<6) {
            val intent = Intent(instance, yindao2_Activity::class.java)
            instance.startActivity(intent)
        }
    }
}
