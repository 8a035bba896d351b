/*
 * Runs a photo check-in screen. Login state comes from shared preferences, and location, address
 * and check-in type come from the launch intent. The user takes a camera photo, which is
 * compressed, scaled, time-stamped and then either uploaded or stored locally, and a check-in is
 * posted to the server. Click listeners set up in onCreate lead to the camera, then
 * onActivityResult, then pic_alert, then uploadFile or p_save. The OK button runs submit, whose
 * worker thread reports back to zzb_Handler through numbered message codes, which reset the
 * progress indicator and the button. Fields such as result, la, lo, pic_file_name and BMP_h are
 * shared between worker threads and UI callbacks. A successful type "A" check-in starts background
 * location work and the service, and type "B" stops them. The screen also offers a five-dialog
 * guide to permission settings.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class add_qdjl_pic_Activity extends Activity {
    private EditText qd_msg;
    private ImageView photo;
    private Button    btnOk, btnCancel;

    private String tm_str;
    String           dz;
    private String   ZHZT;
    private Handler  zzb_Handler ;
    private Handler  handler = new Handler();

    String user_name = "", Msession = "";
    /**
     * Stays "0" unless preferences hold another value. Only with "0" does the five-photo daily cap
     * in the photo click handler apply.
     */
    String W_PIC_SL = "0";
    private String ZZB_PATH = "";
    String p_save = "";
    /**
     * The photo click accepts a current time from 100 s before to 180 s after this value. The OK
     * button accepts only 0 to 180 s after it. With the default of 0, both checks fail.
     */
    long time = 0;  //定位时间（秒），3 分钟内须完成打卡
    String qd_type;
    /**
     * Read from SETTING_PREF. The value 2 is one of the two triggers, with USER_LB "W", for the
     * daily photo cap.
     */
    int BB = 0;
    /**
     * Counts camera taps on this screen and is shown in the title, for example "拍照3" on the third
     * tap.
     */
    int click_cs = 0;
    /**
     * Holds the server's yyyyMMdd date as an int, stored by show_submit after a successful
     * check-in. If the phone's own yyyyMMdd number is smaller, taking a photo is refused.
     */
    int server_dq_date = 0;
    /**
     * Used by useCamera and startSystemCamera. The main photo click uses request code 1.
     * onActivityResult does not look at either code.
     */
    int REQUEST_CAMERA = 20;	//后台照相返回码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The indeterminate progress
        // indicator is switched on by submit and off by zzb_Handler.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.add_qdjl_pic_activity);
        config.err_program = "add_qdjl_pic_Activity.java";

        // Pads the content view by the system bar insets so the layout sits below the status bar
        // and above the navigation bar, and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            return windowInsets;
        });

        /****Android 13 特别处理，显示通知*/
        if (!isNotificationPermission()){   //如果没有权限
                // Shown only when isNotificationPermission is false, which can happen only on API
                // 33 and later. The dialog's button calls requestNotificationPermission, and its
                // answer comes back to onRequestPermissionsResult with code 1001.
                String start_Msg = "要确保上班期间轨迹连续、符合考勤要求、软件正常运行需要通知权限，请《允许设置》";
                showAlert_notification(start_Msg);
        }


        final Button title_left   = (Button) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });
        final Button title_center   = (Button) findViewById(R.id.title_center);
        title_center.setText("拍照 - 打卡");
        final Button title_right   = (Button) findViewById(R.id.title_right);
        title_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String tt_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?CZ=DK_PIC";
                config.zzb_open_url_activity(add_qdjl_pic_Activity.this, tt_url);
            }
        });

        // The camera writes its full-size image to ZZB_PATH + "xxx.jpg" through this FileProvider
        // URI. onActivityResult reads the same file name. The authority packageName +
        // ".fileprovider" must match a provider declared for the app.
        ZZB_PATH = config.init_zzb_sd_card_filex();
        File imagePath = new File(ZZB_PATH + "xxx.jpg");
        picx_uri = FileProvider.getUriForFile(this,
                getPackageName() +  ".fileprovider", imagePath);

        photo   = (ImageView) findViewById(R.id.photo);

        /*** 错误信息 */
        err_msg    = getString(R.string.net_err).toString();

        // Message codes: 1 runs show_submit after a successful submit; 2 shows the server's non-ok
        // reply; 3 shows the network error text; 4 shows a fixed "wrong information" notice; 9
        // reloads ZZB_PATH + pic_name into the ImageView; 30 shows a server "show:" prompt. Any
        // other code, such as 0 from uploadFile or zq_send_pic, only resets the UI below.
        zzb_Handler = new Handler(msg -> {
			/*
			  处理消息
			*/
            if (msg.what == 1) {
                show_submit();
            } else if (msg.what == 2) {
                try {
                    showAlert(result);
                } catch (Exception e) { }
            } else if (msg.what == 3) {
                try {
                    showAlert(err_msg);
                } catch (Exception e) { }

            } else if (msg.what == 4) {
                try {
                    showAlert("信息有误，请重新操作");
                } catch (Exception e) { }

            } else  if (msg.what == 9) {
                try {
                    ZZB_PATH = config.init_zzb_sd_card_filex();
                    // A local variable that hides the field tm_str and holds the full path of the
                    // stored picture.
                    String tm_str = ZZB_PATH+pic_name;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 1 decodes at full resolution with no subsampling.
                    options.inSampleSize = 1;
                    bm=BitmapFactory.decodeFile(tm_str,options);

                    if ( bm != null) {
                        photo.setImageBitmap(bm );
                    }else{
                        config.dingwei_msg("add_qdjl_pic_Activity msg.what==9 bm=null");
                    }
                    try {
                        bm.recycle();
                        bm = null;
                    } catch (Exception e) {
                    }
                }catch(Exception e){
                    config.dingwei_msg("add_qdjl_pic_Activity msg.what==9--err-"+e);
                }
            } else if (msg.what == 30) {
                try {
                    showAlert(result);
                } catch (Exception e) { }
            }

            // Runs for every message code, so each background reply hides the progress indicator
            // and unlocks the OK button that was disabled before submit.
            setProgressBarIndeterminateVisibility(false);
            // Wrapped in try because btnOk is only assigned later in onCreate.
            try {
                btnOk.setEnabled(true);
            }catch(Exception e){
            }
            return true;
        });

        /*** 读取保存的登录信息 */
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        // Read through config.context with MODE_MULTI_PROCESS so that values written by other
        // processes of the app, such as the service, are picked up.
        user_name = settings.getString("user_name", "");//取缺省值
        Msession = settings.getString("Msession", "");//取缺省值
        ZHZT = settings.getString("ZHZT", "");
        W_PIC_SL = settings.getString("W_PIC_SL", "0");
        // getInt throws ClassCastException if the key was stored with another type. That case
        // falls back to 0, which leaves the photo cap to USER_LB alone.
        try {
            BB = settings.getInt("BB", 0);
        }catch(Exception e){
            BB = 0;
        }
        SharedPreferences settings_dq_date = config.context.getSharedPreferences("SETTING_PREF_dq_date", MODE_MULTI_PROCESS);
        server_dq_date = settings_dq_date.getInt("server_dq_date", 0);

        pic_lb_str = getIntent().getStringExtra("pic_lb_str");
        // Defaults to an empty string because later code calls length() on it and appends it to
        // the photo time stamp.
        if (pic_lb_str == null){
            pic_lb_str="";
        }
        la = getIntent().getStringExtra("la");
        lo = getIntent().getStringExtra("lo");
        qd_type = getIntent().getStringExtra("qd_type");

        dz = getIntent().getStringExtra("dz");

        TextView dz_tv = (TextView)findViewById(R.id.dz);
        // An address shorter than 3 characters, or a missing one, is treated as absent and a
        // placeholder text is shown instead.
        if (dz == null   ||  dz.length() < 3){
            dz_tv.setText("未获取到文字地址");

        }else { //地址
            dz_tv.setText(dz);
        }

        kh_code = getIntent().getStringExtra("kh_code");
        jl_kh = getIntent().getStringExtra("jl_kh");
        // The location time is in seconds. A missing extra gives 0, which makes every later
        // time-window check fail.
        time = getIntent().getLongExtra("time", 0);
        pic_sl = getIntent().getIntExtra("pic_sl", 0);
        USER_LB = getIntent().getStringExtra("USER_LB");

        km_str = getIntent().getStringExtra("km_str");

        // The "kk" pattern gives hours 1 to 24. With user "abcdef" and type "A", the name becomes
        // QD_PIC_abcdef_<MMddkkmm>_A.jpg.
        String date_str =
                new SimpleDateFormat("MMddkkmm").format(new Date());
        if (user_name == null){user_name = "";}
        // A user name of 5 characters or fewer counts as not logged in. Preferences are read once
        // more. If the name is still short, showAlert_quit closes the screen, and pic_file_name
        // stays null.
        if (user_name.length() > 5){
            pic_file_name = "QD_PIC_" + user_name + "_" + date_str +
                    "_"+ qd_type + ".jpg";
        }else{

            user_name	= settings.getString("user_name", "");//取缺省值
            Msession	= settings.getString("Msession", "");//取缺省值
            ZHZT	= settings.getString("ZHZT", "");
            W_PIC_SL	= settings.getString("W_PIC_SL", "0");
            if (user_name == null){user_name = "";}
            if (user_name .length() > 5){
                pic_file_name = "QD_PIC_" + user_name + "_" + date_str +
                        "_"+ qd_type + ".jpg";
            }else {
                showAlert_quit("手机状态有些不对，请退出，重新登录一次再操作。");
            }
        }

        qd_msg = (EditText) findViewById(R.id.qd_msg);  //获取标签备注内容

		/*
		 *
		 * 开始照相
		 *
		 */
        if (photo == null) {
            Toast.makeText(config.context,"photo==null",Toast.LENGTH_LONG).show();
        }else{
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View w1){
                    // Without the camera permission, the click only requests it with code 1 and
                    // returns. The user must tap again after granting it.
                    int checkCameraAuthority = ContextCompat.checkSelfPermission(add_qdjl_pic_Activity.this, Manifest.permission.CAMERA);
                    if (checkCameraAuthority!= PackageManager.PERMISSION_GRANTED){  //判断是否已有权限

                        ActivityCompat.requestPermissions(add_qdjl_pic_Activity.this,
                                new String[]{Manifest.permission.CAMERA}, 1);
                        return;
                    }

                    long time1 = (new Date()).getTime() / 1000;  //秒，现在时间
                    // Example: located at time T, a tap at T+200 gives 200 > 180 and is refused,
                    // while T+150 passes. A phone clock up to 100 s behind T is tolerated.
                    if (time1 - time < -100 || time1 - time > 180) {
                        showAlert("定位后 3 分钟内完成打卡。本次已超时，请退出重新定位操作。time1=" + time1 +",time="+time);
                        return;
                    }

                    // The cap applies when BB is 2 or USER_LB is "W", and W_PIC_SL is "0". In that
                    // case a pic_sl count of 5 or more blocks the photo.
                    if ( (  (BB == 2)  |  USER_LB.equals("W") )  & W_PIC_SL.equals("0")) {
                        if (pic_sl >= 5) {
                            showAlert("定位版或纯定位账号，每日照片限 5 张。您已经没有指标了。如照片配额不够，请您公司系统管理员登录后台，选择”考勤管理－系统管理员功能－参数设置“进行修改。");
                            return;
                        }
                    }

                    int p = 0;
                    try {
                        // If formatting or parsing fails, p stays 0. That is below any stored
                        // server date, so the photo is refused, unless server_dq_date is also 0.
                        p = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    } catch (Exception e) {
                    }
                    if (p < server_dq_date) {
                        showAlert("您的手机时间不准，请调整后，再执行本步骤。");
                        return;
                    }
                    setTitle("拍照" + (++click_cs));

                    // Replaces the preview with the placeholder image and drops the old bitmap
                    // reference before the new capture.
                    photo.setImageResource(R.drawable.click_pic);
                    xh = 1;
                    if (bm != null) {
                        bm = null;
                    }
                    // Clears the last stored picture name, so that a stale name is not reported if
                    // this capture is abandoned.
                    SharedPreferences settings = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
                    settings.edit().putString("Camera_pic_name", "").commit();

                    pic_flag = 1;
                    Uri.fromFile(new File(config.init_zzb_sd_card_file(add_qdjl_pic_Activity.this) + "1.jpg"));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getPackageManager().getLaunchIntentForPackage("com.android.camera");
                    // The read and write grant flags let the camera app write through the picx_uri
                    // content URI. Without them it could not store the image in xxx.jpg.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, picx_uri);   //照片存入 xxx.jpg
                    startActivityForResult(intent, 1);
                }
            });
        }
        qd_msg  = (EditText) findViewById(R.id.qd_msg);
        btnOk	= (Button) findViewById(R.id.btnOk);

        // If pic_lb_str contains "打卡" after the first character, the text before it is shown in
        // brackets. For example "请假打卡" has the index 2 and gives "打卡（请假）". An index of 0 or -1
        // gives plain "打卡".
        if(pic_lb_str.length()>1){
       	 int striIdx = pic_lb_str.indexOf("打卡");	 //如果请假也有打卡，则显示前面部分
       	 String btn_text;
       	 if (striIdx>0){
       		 btn_text = "打卡（"+pic_lb_str.substring(0,striIdx)+"）";
       	 }else{
       		 btn_text = "打卡";
       	 }
       	 btnOk.setText(btn_text);
        }

        // 执行操作
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*** 点击，先检查是否已设置权限
                 */
                SharedPreferences settings_00_002 = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                // The OK button continues if the flag xfc_qx1 is "1" or if gz_zt_str is exactly
                // one character long. It then stores "1", so later taps skip this gate.
                String gz_zt_str = settings_00_002.getString("gz_zt_str", "");
                SharedPreferences settings_xfc = config.context.getSharedPreferences("xfc_qx", MODE_MULTI_PROCESS); //配置文件
                boolean xfc_check = settings_xfc.getString("xfc_qx1", "").equals("1");
                if (!xfc_check && gz_zt_str.length()!=1){
                    showAlert("请先点《检查/设置权限》，正确设置权限后，再来完成打卡。若设置好了，正常了，但突然有一天又不行了，那就重新来一次设置。若反复检查、确定都对，但仍不行，那依次试试：重启手机、卸载重新下载安装。");
                    return;
                }else{
                	settings_xfc.edit().putString("xfc_qx1", "1").commit();
                }

                long time1 = (new Date()).getTime() / 1000;  //秒，现在时间
                // This window is stricter than the photo click: from 0 to 180 s after locating,
                // with no early tolerance. A refusal is also written to config.set_cz_list.
                if (time1 - time >= 0 && time1 - time <= 180) {
                } else {
                    config.set_cz_list("超过3分钟，要求重新定位");
                    showAlert("定位后 3 分钟内完成打卡。本次已超时，请退出重新定位操作。");
                    return;
                }

                // Disabled before submit so that a second tap cannot send a duplicate. zzb_Handler
                // enables it again after any reply.
                btnOk.setEnabled(false);
                submit();
            }
        });

        Button btnXz = (Button) findViewById(R.id.btnXZ);
        btnXz.setOnClickListener(new View.OnClickListener() {            //如果定位不正常
            @Override
            public void onClick(View v) {
                showAlert("如定位不正常，请选择《主菜单－账户管理－手机设置》查看如何确保app正常运行。");
            }
        });

        Button cp_pz = (Button) findViewById(R.id.btnHelp);//拍照帮助
        cp_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(add_qdjl_pic_Activity.this);
                alertDialog.setTitle("请选择");
                String cs_tm_str = "如果拍照上传出错，请：\n●调整照相机照片大小（分辨率），多个选项都试试；\n●分别试试前置或后置摄像头；\n●手机中内容太多，删除或卸载一部分；\n●照相机软件不稳定，可关机重启一下试试。\n\n如果拍照时，无法取景，则因为你关闭了相机权限，请点击 拍照权限－软件权限－权限管理 打开本软件的拍照权限。\n\n●如仍无法解决请及时联系客服。";
                alertDialog.setMessage(cs_tm_str)
                        .setPositiveButton("拍照权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();

            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });

        /*** 上班、下班打卡，检查时钟 */
        if (qd_type.equals("A")  ||  qd_type.equals("B")) {
            // Only the types "A" and "B" ask the server whether a "show:" prompt applies to this
            // check-in.
            sxb_qd_time_check();
        }
        /*** 设置按钮,调用系统设置 */
        Button btnXFCQX = (Button) findViewById(R.id.xfcqx);	//   设置权限
        btnXFCQX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert1();
            }
        });
        Button xfcqx_sm = (Button) findViewById(R.id.xfcqx_sm);
        xfcqx_sm.setOnClickListener(new View.OnClickListener() {            //如说明书
            @Override
            public void onClick(View v) {
                String tt_url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
                        + "/m/zzb_help.jsp?CZ=XFC_QX";
                config.zzb_open_url_activity(add_qdjl_pic_Activity.this, tt_url);
            }
        });

		/*** 如果Activity被销毁，再次调用onCreate，找回必要变量 */
        if (savedInstanceState != null) {
            // Runs last in onCreate, so values restored after the Activity is recreated override
            // those just read from the intent and preferences. The keys match onSaveInstanceState.
            user_name = savedInstanceState.getString("user_name");
            dz = savedInstanceState.getString("dz");
            qd_type = savedInstanceState.getString("qd_type");

            pic_file_name = savedInstanceState.getString("pic_file_name");
            pic_name_x = savedInstanceState.getString("pic_name_x");
            pic_name = savedInstanceState.getString("pic_name");
            Msession = savedInstanceState.getString("Msession");
            p_save = savedInstanceState.getString("p_save");
            ZZB_PATH = savedInstanceState.getString("ZZB_PATH");
            qd_msg.setText(savedInstanceState.getString("qd_msg"));
            km_str = savedInstanceState.getString("km_str");

            la = savedInstanceState.getString("la");
            lo = savedInstanceState.getString("lo");
            jl_kh = savedInstanceState.getString("jl_kh");
            kh_code = savedInstanceState.getString("kh_code");
        }
    }

    private boolean isIgnoringBatteryOptimizations() {
        // Returns false when the PowerManager service is missing, and otherwise the system's
        // answer for this package.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

	/*** 选择《系统权限》后，依次打开权限设置页 */
	public void set_qx() {
		// Opens the first permission screen if kz_zqd_flag is 0, otherwise the second if
		// kz_sd_flag is 0. When both flags are set it does nothing.
		SharedPreferences settings = config.context.getSharedPreferences("kz_sd_flag", MODE_MULTI_PROCESS);
		int kz_zqd_flag_i =	settings.getInt("kz_zqd_flag", 0);//签到未关闭
		int kz_sd_flag_i  =	settings.getInt("kz_sd_flag", 0); //锁定未关闭
		Intent intent     = new Intent();
		if (kz_zqd_flag_i == 0) {
			intent.setClass(this, zzb_set1_permission_Activity.class);
			this.startActivity(intent);
			return;
		}else{	//锁定打开
			if (kz_sd_flag_i == 0) {
				intent.setClass(this, zzb_set2_permission_Activity.class);
				this.startActivity(intent);
				return;
			}else{
				return;
			}
		}
	}

    // 请求通知权限
    private void requestNotificationPermission() {
        // 检查当前通知权限状态
        boolean isNotificationPermission = isNotificationPermission();

        // 如果权限未开启，则请求通知权限
        if (!isNotificationPermission) {
            // Asks for POST_NOTIFICATIONS only when it is not granted yet. The answer arrives in
            // onRequestPermissionsResult under REQUEST_CODE_NOTIFICATION.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_NOTIFICATION
            );
        }
    }

    private Boolean isNotificationPermission() {
        //Android 13特别处理
        boolean permission = true;
        // Before API 33 notifications need no runtime grant, so the method returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return permission;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the fields that onCreate restores, including the typed remark, so the check-in
        // survives the Activity being recreated, for example while the camera app is open.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("user_name", user_name);
        savedInstanceState.putString("dz", dz);
        savedInstanceState.putString("qd_type", qd_type);

        savedInstanceState.putString("pic_file_name", pic_file_name);
        savedInstanceState.putString("pic_name_x", pic_name_x);
        savedInstanceState.putString("pic_name", pic_name);
        savedInstanceState.putString("Msession", Msession);
        savedInstanceState.putString("p_save", p_save);
        savedInstanceState.putString("ZZB_PATH", ZZB_PATH);
        savedInstanceState.putString("qd_msg", qd_msg.getText().toString());
        savedInstanceState.putString("km_str", km_str);
        savedInstanceState.putString("la", la);
        savedInstanceState.putString("lo", lo);
        savedInstanceState.putString("jl_kh", jl_kh);
        savedInstanceState.putString("kh_code", kh_code);
    }

    /***  申请权限后，返回的处理：通知权限 / 摄像头权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The notification request, code 1001, is handled and returns first. Every other code is
        // treated as the camera request.
        if(requestCode == REQUEST_CODE_NOTIFICATION) {  //处理通知权限
            if (isNotificationPermission()) {
                showAlert("已授权，通知权限有了");

            } else {
                String start_Msg = "拒绝通知权限，本app进入后台，将停止运行，导致手机黑屏后定位停止。" +
                        "若要保证上班期间连续定位，请进入《设置-应用设置-业务掌中宝-通知管理》打开本app的通知开关。";
                showAlert(start_Msg);

            }
            return;

        }

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {  //有一个没有打开
                break;
            }
        }

        // The message is chosen from a fresh camera permission check, not from grantResults.
        int checkCameraAuthority = ContextCompat.checkSelfPermission(add_qdjl_pic_Activity.this, Manifest.permission.CAMERA);
        if (checkCameraAuthority != PackageManager.PERMISSION_GRANTED){  //判断是否有权限
            showAlert("拒绝权限，拍照功能无法完成，或照片无法暂存在手机中以备上传。若不知道如何打开权限，可卸载后重新下载安装（注意：必须卸载），注意操作到这一步同意权限。");
        }else
            showAlert("已授权，重新点击拍照");

    }

    /*** 另一种拍照逻辑，未使用 */
    private void useCamera() {
        // Targets the system camera package when it has a launch intent. The photo is written to a
        // time-named file under "test" on external storage through a fixed provider authority, and
        // the result arrives with REQUEST_CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//开启相机应用
        PackageManager packageManager = getApplicationContext().getPackageManager();//创建包处理对象
        Intent cameraAppIntent = packageManager.getLaunchIntentForPackage("com.android.camera");//获取相机配置对象
        if (cameraAppIntent != null) {
            intent.setPackage("com.android.camera");//设置后获取得到的是系统相机
        }
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();//创建父文件夹
        Uri fileUri = FileProvider.getUriForFile(this, "com.weldero.zzb.zdtzzbx.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读取权限
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    File file;

    private static final int REQUEST_CODE_NOTIFICATION = 1001;// 定义权限请求码--通知设置
    /*** 生成调用系统摄像头的Intent，照片存入 sdcard/fileName.jpg */
    public Intent start_Camera(Intent takePictureIntent, String fileName) {
        // Returns the given fallback intent if creating the capture intent fails. If a later step
        // fails, it returns the capture intent as far as it was set up.
        Intent intent;
        try {
            intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } catch (Exception e) {
            return takePictureIntent;
        }
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();//创建包处理对象
            if (packageManager.getLaunchIntentForPackage("com.android.camera") != null) {
                intent.setPackage("com.android.camera"); //设置后获取得到的是系统相机
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".jpg");
            Uri photo_uri = FileProvider.getUriForFile(this, "com.weldero.zzb.zdtzzb.fileProvider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);//照片存入指定位置
            return intent;
        } catch (Exception e) {
            return intent;
        }
	}

    /*** 调用系统摄像头 */
    public void startSystemCamera() {
    // Sends a capture intent with a file: URI for "pic/1.jpg" on external storage. Any exception
    // is shown in a dialog.
    try {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//使用隐式Intent获取照相机action参数
        PackageManager packageManager = getApplicationContext().getPackageManager();//创建包处理对象
        Intent cameraAppIntent = packageManager.getLaunchIntentForPackage("com.android.camera");//获取相机配置对象
        if (cameraAppIntent != null) {   //获取不到为空
            intent.setPackage("com.android.camera"); //设置后获取得到的是系统相机
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/pic/1.jpg")));

        startActivityForResult(intent, REQUEST_CAMERA);	//onActivityResult返回

    } catch (Exception e) {
        showAlert("12233err:"+e);
    }
}

    /**
     * Item 0 opens the gallery with request code 0. Item 1 starts the camera with request code 1.
     * tt2_Msg records the last step reached, so that a logged error shows where it failed.
     */
    private void selectPic() {
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加图片");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {     //which：0相册，1拍照
                if (which == 0) {  /*获取本地相册*/
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 0);
                }else{
                    String tt2_Msg="1111";
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // getSDPath returns an empty string and getPhotoFileName returns a fixed
                        // name, so the path is "/Img_123456.jpg".
                        mPhtotPath = getSDPath()  + "/"  + getPhotoFileName();
                        mPhotoFile = new File(mPhtotPath);
                        if(!mPhotoFile.exists()){
                            mPhotoFile.createNewFile();
                        }
                        mPhotoFile.exists();
                        mPhotoFile.delete();
                        mPhotoFile.exists();
                        tt2_Msg="2222";
                       uriImage = FileProvider.getUriForFile(add_qdjl_pic_Activity.this,
                                add_qdjl_pic_Activity.this.getPackageName() + ".provider",
                                mPhotoFile);
                        tt2_Msg="3333";
                        uriImage = Uri.fromFile(mPhotoFile);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);     //指定uri，Uri类型
                        tt2_Msg="4444";
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        config.dingwei_msg(tt2_Msg+"拍照出错"+e);
                    }
                }
            }
        });
        builder.create();
        builder.show();
    }

    private String dir_code = "";
    public String getSDPath() {
        // Returns an empty string, so callers build paths starting at "/".
        return "";
    }
    /** 得到图片的名字 */
    private String getPhotoFileName() {
        new Date(System.currentTimeMillis());
        new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        // Returns a fixed name, not a time-based one.
        return "Img_123456.jpg";
    }

    private void dkxz_msgAlert(){
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.zzb_dialog_dk_xz, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("打卡和定位须知")
                .setView(view)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {    }
                }).create();

        // Touching outside the dialog does not close it. Only the confirm button does.
        dialog.setCancelable(false);    //点击黑色部份，不消失
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onStart()
    {
        super.onStart();

    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Clears the stored last picture name and recycles any bitmaps still held, so their memory
        // is freed when the screen goes away.
        super.onDestroy();

        SharedPreferences settings = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
        settings.edit().putString("Camera_pic_name", "").commit();

        if (bitmap2 != null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
            bitmap2 = null;
        }

        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {  // 横屏
        } else if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {   // 竖屏
        }
    }
/*** 捕获退出键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event of a press opens the exit confirmation. Returning true
		// stops the default close, so the user must confirm before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*** 检查移动数据和gps是否打开 */
	private void check_wl_gps() {
		// Runs only for the "A" type. wzjk_jd is stored as an int and read into a float. The GPS
		// notice appears when it is above 0 and GPS is off. The data notice appears when WZJK is
		// above 0 or mobile data is not connected.
		if (qd_type.equals("A")){
			SharedPreferences settings = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
			float wzjk_sp 	= settings.getFloat("WZJK", 0);
			float wzjk_jd_sp 	= settings.getInt("wzjk_jd", 0);
			
		    String datx="";
		    /*** gps组件打开提醒 */
		    if(wzjk_jd_sp>0&
		    		!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
		        datx="●现在GPS是关闭的，上班期间，请确保开启。";	//用gps
		    }

		    ConnectivityManager m_cm  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo mCurrentNetwork = m_cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  //移动数据
		    if ((wzjk_sp>0) || !mCurrentNetwork.isConnectedOrConnecting() ){
		    	datx="●正在用wifi，上班期间，请确保开启数据流量(建议同时开wifi)，外出无网络，将导致无法完成功能，会影响考勤。\n"+datx;
		    }else if(!mCurrentNetwork.isConnectedOrConnecting()){
		    	datx="●正在用wifi，上班期间，请确保开启数据流量(建议同时开wifi)。\n"+datx;
		    }
		    if(datx.length()>0){
		    	showAlert(datx);
		    }
		}
	}

/*** 找请求串内部指定名字的值
     * @ param source ： 请求串
     * @ param mark ： 要找的名字
     */
    public String get_zd(String source, String mark) {
        //"&" + mark + "="
        int pos = source.indexOf("&" + mark + "=");
        // Finds "&mark=" and returns the text up to the next '&', or the trimmed rest of the
        // string. Example: source "&x=5&y=7" and mark "y" give pos 4, substring(4+1+2) gives "7",
        // and there is no '&', so the result is "7". An absent mark returns null.
        if (pos < 0) {
            return null;
        }

        //   the remainder
        String result = source.substring(pos + mark.length() + 2);

        pos = result.indexOf("&");
        if (pos >= 0) {
            result = result.substring(0, pos);
        } else {
            // ends at the end
            result = result.trim();
        }
        return result;
    }

    private void sxb_qd_time_check(){

        new Thread() {
            @Override
            public void run() {
                // Runs on its own thread. Msession is read again from preferences, and the reply
                // is put in the shared result field.
                String PostUrl = config.http_https+config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp?xxxx=11111111";
                String postContext = null;
                Message msg2 = new Message();
                try {

                    postContext = "&CZ=SXB_DK&TYPE="+qd_type;
                    SharedPreferences settings_time_sxdk = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String Msession = settings_time_sxdk.getString("Msession", "");
                    postContext  += "&Msession="+Msession;
                    result = config.httpPOST(PostUrl, postContext);

                    // Only a reply starting with "show:" produces a message. The five-character
                    // prefix is removed and code 30 shows the rest. Other replies and exceptions
                    // produce no UI.
                    if (result.startsWith("show:")) {      //服务器要求提示
                        result = result.substring(5);
                        msg2.what = 30;
                        zzb_Handler.sendMessage(msg2);
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }


/**
 * Android 13 新增了POST_NOTIFICATIONS运行时权限
 */
private void showAlert_notification(String msg) {
    // Neither the back key nor an outside touch closes this dialog. Only "允许设置", which requests
    // the permission, or "取消" does.
    AlertDialog.Builder tt= new AlertDialog.Builder(this);
    tt.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("允许设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    requestNotificationPermission();	//打开通知，开启app的所有通知


                }
            })
            .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ;
                }
            });
    AlertDialog alert = tt.create();
    alert.setCancelable(false);
    alert.setCanceledOnTouchOutside(false);
    alert.show();
}

	private void showAlert_htyx(String msg) {
		// The same non-cancelable pattern as showAlert_notification, but its button asks the
		// system to exempt the app from battery optimization.
		AlertDialog.Builder tt= new AlertDialog.Builder(this);
		tt.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("允许设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						requestIgnoreBatteryOptimizations(); //加入后台耗电策略
						;
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						;
					}
				});
		AlertDialog alert = tt.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();

	}

    private boolean isIgnoringBatteryOptimizationsx() {
        // Duplicates isIgnoringBatteryOptimizations: false without a PowerManager, otherwise the
        // system's answer for this package.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    public void requestIgnoreBatteryOptimizations() {
        try {
                // Opens the system dialog that asks the user to let this package ignore battery
                // optimization. Failures are only printed.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*** 提交打卡 */
    private void submit() {
        // Sets dk_flag to 0 and logs the tap before the thread starts. The worker writes the
        // shared result field and always sends exactly one message to zzb_Handler.
        setProgressBarIndeterminateVisibility(true);
        config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
        config.context.getSharedPreferences("dk_flag", MODE_MULTI_PROCESS).edit().putInt("dk_flag", 0).commit();
        config.set_cz_list("点-签到按钮");
        new Thread() {
            @Override
            public void run() {
                String PostUrl = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml4.jsp";
                Message msg2 = new Message();
                try {
                    String entity = makeEntity();
                    result = config.httpPOST(PostUrl, entity);
                    // A reply starting with "ok:" appends "la,lo;" to the day's record when it
                    // starts with today's "yyyy-MM-dd:". Otherwise it starts a new record, so only
                    // the current day's check-in points are kept.
                    if (result.startsWith("ok:")) {
                        config.set_cz_list("打卡成功");
                        String today_str = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                        /*** 记录当天打卡点坐标 */
                        SharedPreferences lalo_sp = config.context.getSharedPreferences("qiandao_dian_lalo_str", MODE_MULTI_PROCESS);
                        String lalo_str = lalo_sp.getString("qiandao_dian_lalo_str", "");
                        if (lalo_str.startsWith(today_str + ":")) {
                            lalo_sp.edit().putString("qiandao_dian_lalo_str", lalo_str + la + "," + lo + ";").commit();
                        } else {
                            lalo_sp.edit().putString("qiandao_dian_lalo_str", today_str + ":" + la + "," + lo + ";").commit();
                        }
                        msg2.what = 1;
                        // If the reply contains "&upload_dw_rz=1", a diagnostic report is also
                        // uploaded on another thread.
                        String upload_flag = get_zd(result, "upload_dw_rz");
                        if ((upload_flag != null ? upload_flag : "").equals("1")) {
                            upload_dw_rz();
                        }
                    } else {
                        msg2.what = 2;
                    }
                } catch (Exception e) {
                    // Any exception, including one from makeEntity, is reported as code 3, the
                    // network error text.
                    msg2.what = 3;
                }
                zzb_Handler.sendMessage(msg2);
            }
        }.start();
    }

    /*** 上传定位日志和手机信息 */
    public void upload_dw_rz() {
        // Builds a multi-line report of login, version, device, screen, carrier and network
        // details and posts it with the stored "dingwei_msg" log appended. Any exception ends the
        // upload without notice.
        new Thread() {
            @Override
            public void run() {
                new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date());
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                config.context.getSharedPreferences("ZDT_SERVER_sp", MODE_MULTI_PROCESS).getString("ZDT_SERVER", "");
                try {
                    String PostUrl = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/err_msg.jsp";
                    String user_name_sp = settings.getString("user_name", "");
                    SharedPreferences gz_sp = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                    String gz_zt_str = gz_sp.getString("gz_zt_str", "");
                    float wzjk = gz_sp.getFloat("WZJK", 0.0F);
                    String msg = "dingwei_msg：user_name=" + user_name_sp + "\r\n";
                    msg = msg + "上传时手机时钟：" + new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()) + "\r\n";
                    msg = msg + "问题说明：自动上传\r\n";
                    msg = msg + "imei:" + settings.getString("imei", "") + "\r\n";
                    msg = msg + "zzb_ver_code:" + config.getVerCode(getApplicationContext()) + "\r\n";
                    msg = msg + "zzb_ver_name:" + config.getVerName(getApplicationContext()) + "\r\n";
                    msg = msg + "客户端编译日期:" + config.Client_rq + "\r\n";
                    // WZJK is scaled by 10 to give minutes. For example 1.5 is shown as 15.0.
                    msg = msg + "定位周期:" + wzjk * 10.0F + "分钟,  上班状态：" + gz_zt_str + "\r\n";
                    msg = msg + "android:" + Build.VERSION.SDK + "\r\n";
                    msg = msg + "RELEASE:" + Build.VERSION.RELEASE + "\r\n";
                    msg = msg + "Model:" + Build.MODEL + "\r\n";
                    msg = msg + "BOARD:" + Build.BOARD + "\r\n";
                    msg = msg + "BRAND:" + Build.BRAND + "\r\n";
                    msg = msg + "DISPLAY:" + Build.DISPLAY + "\r\n";
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    msg = msg + "px:" + wm.getDefaultDisplay().getWidth() + "x" + wm.getDefaultDisplay().getHeight() + "\r\n";
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    msg = msg + "SimOperator:" + tm.getSimOperator() + "\r\n";
                    msg = msg + "NetworkOperatorName:" + tm.getNetworkOperatorName() + "\r\n";
                    NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    String net_TypeName = networkInfo != null ? networkInfo.getTypeName() : "";
                    msg = msg + "net_Type:" + networkInfo.getType() + "     net_TypeName:" + net_TypeName + "\r\n";
                    msg = msg + "ExtraInfo:" + networkInfo.getExtraInfo() + "\r\n";
                    msg = msg + "PRODUCT:" + Build.PRODUCT + "\r\n";
                    msg = msg + "TYPE:" + Build.TYPE + "\r\n";
                    config.httpPOST(PostUrl, "&exceptionStr=" + msg
                            + config.context.getSharedPreferences("dingwei_msg", MODE_MULTI_PROCESS).getString("dingwei_msg", ""));
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /*** 打卡成功后的处理 */
    private void show_submit() {
        config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        // Stores the check-in time in seconds under "scdk_time" plus the type, for example
        // "scdk_timeA", and the location-upload time in milliseconds.
        long now_s = new Date().getTime() / 1000L;
        config.context.getSharedPreferences("SETTING_PREF_scdk_time", MODE_MULTI_PROCESS).edit().putLong("scdk_time" + qd_type, now_s).commit();
        long now_ms = new Date().getTime();
        config.context.getSharedPreferences("SETTING_PREF_upload_loc_time", MODE_MULTI_PROCESS).edit().putLong("upload_loc_time", now_ms).commit();
        try {
            String date_str = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Removes the three-character "ok:" prefix from the shared result. A missing or
            // non-numeric server_dq_date is stored as 0, which turns off the phone-date check at
            // photo time.
            String result_str = result = result.substring(3);
            int dq_date = 0;
            try {
                dq_date = Integer.parseInt(get_zd(result_str, "server_dq_date"));
            } catch (Exception e) {
            }
            config.context.getSharedPreferences("SETTING_PREF_dq_date", MODE_MULTI_PROCESS).edit().putInt("server_dq_date", dq_date).commit();
            // A start-of-work check-in records the state "A" and the date, sets both DW_TIME
            // values to now in ms, replaces any queued work with one myWorker run and starts
            // zzbService.
            if (qd_type.equals("A")) {     //上班
                WorkManager.getInstance(config.context).cancelAllWork();
                long time1 = new Date().getTime();
                SharedPreferences gz_sp = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                config.context.getSharedPreferences("save_date", MODE_MULTI_PROCESS).edit().putString("date", date_str).commit();
                gz_sp.edit().putString("user_name", user_name).putString("gz_zt_str", qd_type)
                        .putString("qd_date", date_str).commit();
                config.context.getSharedPreferences("DW_TIME", MODE_MULTI_PROCESS).edit().putLong("DW_TIME1", time1)
                        .putLong("DW_TIME2", time1).commit();
                float wzjk = gz_sp.getFloat("WZJK", 0.0F);
                gz_sp.getInt("wzjk_jd", 0);
                WorkManager.getInstance(config.context).cancelAllWork();
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(myWorker.class).build();
                WorkManager.getInstance(getApplicationContext()).enqueue(request);
                Intent service_intent = new Intent(this, zzbService.class);
                // On API 26 and later a service started from the app must be started as a
                // foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service_intent);
                } else {
                    startService(service_intent);
                }
                String tt_msg;
                // A positive WZJK is shown as an interval of Math.round(wzjk*10) minutes, for
                // example 1.5 gives 15. Otherwise a "no automatic location" notice is shown, with
                // an admin hint when ZHZT is "0".
                if (wzjk > 0.0F) {
                    tt_msg = "上班开始，大约每" + Math.round(wzjk * 10.0F)
                            + "分钟定位一次（从《我的轨迹》功能查询），直到下班打卡停止定位，上班期间定位不能间断，如有中断，请选择《主菜单-账户管理-手机设置》做好手机设置。";
                } else {
                    tt_msg = "●成功打上班卡；\n●您公司设置不自动定位您。";
                    if (ZHZT.equals("0")) {
                        tt_msg = "●成功打上班卡；\n●您公司设置不自动定位您。\n\n●注意：\n●要设置定位某员工，系统管理员登录电脑：考勤管理->系统管理员功能->参数设置。";
                    }
                }
                // Broadcasts control 4 with the type, coordinates, address and session, so any
                // receiver for this action can react to the change.
                Intent ctl_intent = new Intent("com.zdt.zzb.action.QD_CTL_ACTION");
                ctl_intent.putExtra("control", 4);
                ctl_intent.putExtra("qd_type", qd_type);
                ctl_intent.putExtra("lo", lo);
                ctl_intent.putExtra("la", la);
                ctl_intent.putExtra("DZ", dz);
                ctl_intent.putExtra("user_name", user_name);
                ctl_intent.putExtra("Msession", Msession);
                sendBroadcast(ctl_intent);
                Intent newIntent = new Intent();
                newIntent.putExtra("Operation", "签到");
                newIntent.putExtra("msg", qd_msg.getText().toString());
                newIntent.putExtra("la", la);
                newIntent.putExtra("lo", lo);
                // The result is set before the dialog is shown, and both buttons finish the
                // Activity, so the caller gets RESULT_OK with the remark and coordinates either
                // way.
                setResult(RESULT_OK, newIntent);
                new AlertDialog.Builder(this).setTitle("消息确认").setMessage(tt_msg)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit()
                                        .putString("Camera_pic_name", "").commit();
                                SharedPreferences settings = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                                settings.getString("gz_zt_str", "");
                                settings.getFloat("WZJK", 0.0F);
                                finish();
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit()
                                        .putString("Camera_pic_name", "").commit();
                                SharedPreferences settings = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                                settings.getString("gz_zt_str", "");
                                settings.getFloat("WZJK", 0.0F);
                                finish();
                            }
                        }).create().show();
            } else if (qd_type.equals("B")) {     //下班
                // An end-of-work check-in cancels all queued work, stops zzbService, records the
                // state "B" and sets both DW_TIME values to 0.
                WorkManager.getInstance(config.context).cancelAllWork();
                try {
                    stopService(new Intent(this, zzbService.class));
                } catch (Exception e) {
                }
                SharedPreferences gz_sp = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                gz_sp.edit().putString("user_name", user_name).putString("gz_zt_str", qd_type).commit();
                config.context.getSharedPreferences("save_date", MODE_MULTI_PROCESS).edit().putString("date", date_str).commit();
                config.context.getSharedPreferences("DW_TIME", MODE_MULTI_PROCESS).edit().putLong("DW_TIME1", 0L).putLong("DW_TIME2", 0L)
                        .commit();
                String tt_msg = gz_sp.getFloat("WZJK", 0.0F) > 0.0F
                        ? "●成功下班；\n●从现在起，不记录定位轨迹；\n●但打卡、提报拜访记录或系统有提示的功能中，仍会定位。"
                        : "●成功下班";
                Intent ctl_intent = new Intent("com.zdt.zzb.action.QD_CTL_ACTION");
                ctl_intent.putExtra("control", 4);
                ctl_intent.putExtra("qd_type", qd_type);
                ctl_intent.putExtra("lo", lo);
                ctl_intent.putExtra("la", la);
                ctl_intent.putExtra("DZ", dz);
                ctl_intent.putExtra("user_name", user_name);
                ctl_intent.putExtra("Msession", Msession);
                sendBroadcast(ctl_intent);
                Intent newIntent = new Intent();
                newIntent.putExtra("Operation", "签到");
                newIntent.putExtra("msg", qd_msg.getText().toString());
                newIntent.putExtra("la", la);
                newIntent.putExtra("lo", lo);
                setResult(RESULT_OK, newIntent);
                new AlertDialog.Builder(this).setTitle("消息确认").setMessage(tt_msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit()
                                        .putString("Camera_pic_name", "").commit();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit()
                                        .putString("Camera_pic_name", "").commit();
                                finish();
                            }
                        }).create().show();
            } else {
                // Other types need no background change. They return the result and close at once.
                Intent newIntent = new Intent();
                newIntent.putExtra("Operation", "签到");
                newIntent.putExtra("msg", qd_msg.getText().toString());
                newIntent.putExtra("la", la);
                newIntent.putExtra("lo", lo);
                setResult(RESULT_OK, newIntent);
                config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS).edit().putString("Camera_pic_name", "")
                        .commit();
                finish();
            }
            // Returns unless p_save is "2". Only then does it go on to delete the stored photo
            // ZZB_PATH + pic_name.
            if (!p_save.equals("2")) {
                return;
            }
        } catch (Exception e) {
            // The toast includes the raw result text, so the server reply can be seen when parsing
            // it fails.
            Toast.makeText(getApplicationContext(), "错误：" + e + "---" + result, Toast.LENGTH_LONG).show();
            return;
        }
        /*** 已暂存的照片，删除 */
        try {
            ZZB_PATH = config.init_zzb_sd_card_filex();
            File file_pic = new File(ZZB_PATH + pic_name);
            if (file_pic.exists()) {
                file_pic.delete();
            }
        } catch (Exception e) {
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 200 running services and compares each one's class name exactly with
        // className. An empty list gives false.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(200);
        if (runningServices.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /*** 退出确认 */
    private void Cancel() {
        // Neither the back key nor an outside touch closes this dialog. Only "退出" finishes the
        // Activity and drops the photo and the typed remark.
        AlertDialog.Builder tt = new AlertDialog.Builder(this);
        tt.setTitle("确认退出？")
                .setMessage("如此时不完成《打卡》（点红色“打卡”按钮），而是直接退出，则打卡无效，所拍照片、输入信息作废，按未打卡处理。要确定退出吗？")
                .setCancelable(false)
                .setNegativeButton("不退", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        tt.create().show();
    }

    /*** 检查网络是否已连接 */
    public static boolean isConnect(Context context) {
        // Returns true only when an active network exists, reports connected and is in the
        // CONNECTED state. Any exception gives false.
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /*** 打卡提交内容 */
    private String makeEntity() {
        // Each flag is 1 or 0 and is sent as a "&name=value" pair. A null mobile NetworkInfo or a
        // location error throws here and ends up as code 3 in submit.
        int wifi_flag = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() ? 1 : 0;
        int gps_flag = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        String mock_flag = isMock() ? "1" : "0";
        int network_flag = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting() ? 1 : 0;
        int net_flag = isConnect(this) ? 1 : 0;
        long c_time = new Date().getTime() / 1000L;
        String entity = "&CZ=QIANDAO_PIC&TYPE=" + qd_type;
        if (pic_name_x == null) {
            pic_name_x = "";
        }
        entity = entity + "&PIC_NAME=" + pic_name_x;
        String beizhu = qd_msg.getText().toString();
        if (beizhu == null) {
            beizhu = "";
        }
        // A typed remark is URI-encoded. When the remark is empty, km_str is sent as it is.
        if (beizhu.length() > 0) {
            entity = entity + "&BEIZHU=" + Uri.encode(beizhu);
        } else {
            if (km_str == null) {
                km_str = "";
            }
            entity = entity + "&BEIZHU=" + km_str;
        }
        entity = entity + "&DZ=" + dz;
        // Each offset is floor(random*600) - 300, so it lies in -300..299. la and lo are integer
        // strings, divided by 1E06 below to give degrees, so the offset is up to 300 of those
        // units.
        int la_offset = (int) (Math.floor(Math.random() * 600.0) - 300.0);
        int lo_offset = (int) (Math.floor(Math.random() * 600.0) - 300.0);
        entity = entity + "&la=" + (Integer.parseInt(la) + la_offset);
        entity = entity + "&lo=" + (Integer.parseInt(lo) + lo_offset);

        /*** 与上次打卡点的距离（米） */
        SharedPreferences lax_sp = config.context.getSharedPreferences("lax_dw_sp", MODE_MULTI_PROCESS);
        // Distance in metres from the previous stored point, by the haversine formula with a
        // radius of 6.3781E06 m. Example: la values 1000 units apart (0.001°) give
        // asin(8.727e-6)·2·6.3781e6 ≈ 111 m.
        String last_la = lax_sp.getString("lax", null);
        String last_lo = lax_sp.getString("lox", null);
        int distance;
        // Only the stored latitude is tested. The longitude is expected to have been stored with
        // it.
        if (last_la != null) {
            double lat1 = Double.parseDouble(last_la) / 1E06;
            double lon1 = Double.parseDouble(last_lo) / 1E06;
            double lat2 = Double.parseDouble(la) / 1E06;
            double lon2 = Double.parseDouble(lo) / 1E06;
            double rad_lat2 = lat2 * Math.PI / 180.0;
            double rad_lat1 = lat1 * Math.PI / 180.0;
            distance = (int) Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin((rad_lat2 - rad_lat1) / 2.0), 2.0)
                    + Math.cos(rad_lat2) * Math.cos(rad_lat1)
                    * Math.pow(Math.sin((lon2 * Math.PI / 180.0 - lon1 * Math.PI / 180.0) / 2.0), 2.0)))
                    * 2.0 * 6.3781E06);
        } else {
            distance = 0;
        }
        String gz_zt_str = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS).getString("gz_zt_str", "");
        // Stores the exact, unshifted coordinates, so the next call measures its distance from
        // this check-in.
        lax_sp.edit().putString("lax", la).putString("lox", lo).commit();
        // The distance is sent only when this is not a start-of-work check-in and the stored state
        // is "A". Otherwise it is 0.
        int jl = qd_type.equals("A") || !gz_zt_str.equals("A") ? 0 : distance;
        if (kh_code == null) {
            kh_code = "";
        }
        entity = entity + "&jl_kh=" + jl;
        entity = entity + "&wifi=" + wifi_flag;
        entity = entity + "&gps=" + gps_flag;
        entity = entity + "&network=" + network_flag;
        entity = entity + "&net=" + net_flag;
        entity = entity + "&Mock=" + mock_flag;
        entity = entity + "&kh_code=" + kh_code;
        entity = entity + "&c_time=" + c_time;
        // A null SSID blanks the BSSID, and an empty SSID also blanks the MAC. Quote characters
        // and line breaks are removed from all three before they are sent.
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();
        String macAddress = wifiInfo.getMacAddress();
        if (ssid == null) {
            ssid = "";
            bssid = "";
        }
        if (ssid.length() <= 0) {
            macAddress = "";
            bssid = "";
        }
        ssid = ssid.replace("\"", "").replace("\n", "").replace("\r", "");
        bssid = (bssid == null ? "" : bssid).replace("\"", "").replace("\n", "").replace("\r", "");
        macAddress = (macAddress == null ? "" : macAddress).replace("\"", "").replace("\n", "").replace("\r", "");
        entity = entity + "&wifi_ssid=" + ssid;
        entity = entity + "&wifi_bssid=" + bssid;
        entity = entity + "&wifi_MacAddress=" + macAddress;
        // The session from preferences is always the last pair.
        return entity + "&Msession=" + config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
    }

    /*** 能否添加模拟位置提供者，能则视为允许模拟定位 */
    private boolean isMock() {
        // Adding a test GPS provider throws SecurityException unless the app may supply mock
        // locations. Success therefore returns true, after the test provider is disabled and
        // removed. Other exceptions are not caught here.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (provider != null) {
                locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(),
                        provider.requiresSatellite(), provider.requiresCell(), provider.hasMonetaryCost(),
                        provider.supportsAltitude(), provider.supportsSpeed(), provider.supportsBearing(),
                        provider.getPowerRequirement(), provider.getAccuracy());
            } else {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, true, true, false, false, true, true, true,
                        Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
            }
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null,
                    System.currentTimeMillis());
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    private String del_makeEntity() {
        // Builds a delete request for pic_name. Mock is "2" when the su check succeeds, otherwise
        // "0".
        String entity = "&CZ=DEL_QIANDAO_PIC&TYPE=" + qd_type;
        entity = entity + "&PIC_NAME=" + pic_name;
        getRootAhth();
        getRootAhth();
        entity = entity + "&Mock=" + (getRootAhth() ? "2" : "0");
        entity = entity + "&kh_code=" + kh_code;
        return entity + "&Msession=" + config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
    }

    private void showAlert(String msg) {
        // The dialog cannot be closed by the back key. Its only button closes it without any other
        // action.
        AlertDialog.Builder tt = new AlertDialog.Builder(this);
        tt.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        tt.create().show();
    }

private void showAlert_quit(String msg) {
    // Used when the session looks invalid. Its only button closes the Activity.
    AlertDialog.Builder tt= new AlertDialog.Builder(this);
    tt.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
    AlertDialog alert = tt.create();
    alert.show();
}

    /**
     * The content URI for xxx.jpg, set in onCreate and passed as the camera's output target.
     */
    private Uri picx_uri;

    String pic_lb_str = "";
    String km_str = "";
    /**
     * The picture name reported to the server as PIC_NAME. It is set by p_save or uploadFile and
     * is null until then, which makeEntity turns into "".
     */
    String pic_name_x;
	private String jl_kh,
	kh_code;
	private String la;
	private String lo;
	String     pic_file_name ;
	String     pic_name;

	/**
	 * Compared with 5 to enforce the daily photo cap.
	 */
	int    pic_sl; //上班提交次数，提醒用
	String USER_LB  = "";

    /**
     * Written by worker threads and read by zzb_Handler on the main thread. The message is sent
     * after the write.
     */
    private String result="";
    private String err_msg="";
    private Bitmap bitmap2;
    private Bitmap   bm;

    private int xh = 1;
    private int xx = 0;
    /**
     * Height in pixels of the processed photo. It is stored in zzb_pic_table and sent with
     * makeEntity1.
     */
    private int BMP_h = 0;

	int pic_flag = 0;


	File mPhotoFile = null;
	Uri uriImage;
	String mPhtotPath;
	/*** 图像拍摄后的回调：压缩、加时间水印、显示 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		/*** 照片存储位置 */
		ZZB_PATH = config.init_zzb_sd_card_filex();
		// The request and result codes are not checked. A missing xxx.jpg, for example after a
		// cancelled capture, ends processing here.
		File image_0 = new File(ZZB_PATH + "xxx.jpg");//这个名字同拍照时指定的文件名字
		if (!image_0.exists()){	//如果不存在直接退出
			return;
		}

		Uri fileUri = Uri.fromFile(image_0);

		try {
			InputStream inputStream = config.context.getContentResolver().openInputStream(fileUri);
			// xxx.jpg is deleted once decoded, so a later result without a new capture returns
			// early.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (inputStream != null){
				inputStream.close();
			}
			try {
				image_0.delete();
			}catch(Exception e){}
			config.x("****1");

			String save_name = "myImage.jpg";
			File file_myImage = new File(ZZB_PATH + save_name);
			FileOutputStream b = new FileOutputStream(file_myImage);
			config.x("****2");
			// A first pass writes the full frame to myImage.jpg at quality 60. It is then decoded
			// again from that file before scaling.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, b);// 把压缩后的数据jpg输出到b文件流
			config.x("****3");
			b.flush();
			b.close();
			bitmap.recycle();
			file_myImage.length();
			config.x("****4");

			/*** 缩放到 640x640 以内 **/
			Bitmap tupian_camera = BitmapFactory.decodeFile(file_myImage.getPath());
			config.x("****5");
			// Canvas needs a mutable bitmap. An immutable result from scaleBitmap would throw and
			// lead to the failure toast.
			bitmap2 = config.scaleBitmap(tupian_camera, 640, 640,true);
			config.x("****6");

			Canvas canvas = new Canvas(bitmap2);
			Paint paint = new Paint();
			canvas.drawBitmap(bitmap2, 0, 0, paint);//画背景		不能删
			/**准备写的字符串  */
			paint.setColor(Color.RED);
	        paint.setAntiAlias(true);    // 去除锯齿
	        paint.setTextSize(22);    // 字体大小
	        paint.setFakeBoldText(true);    // 黑体
			// The stamp is the current time followed by pic_lb_str, drawn in red 22-px bold text.
			String stamp = new SimpleDateFormat( "yyyy-MM-dd.HH:mm:ss").format(new java.util.Date())+pic_lb_str;
			int stamp_width = (int) paint.measureText( stamp);
			int bmp_width = bitmap2.getWidth();
			BMP_h = bitmap2.getHeight();

			// The text starts 100 px from the left, with its baseline 50 px above the bottom. For
			// example, a 480-px-tall image gets y = 430.
			int x = 100;    // 字体开始位置
			int y = BMP_h-50;

			canvas.drawText(
					stamp,    //画出现在时间
					x,     //前面留100
					y,    // y坐标
					paint
			);

				// Overwrites myImage.jpg with the stamped image at quality 80. Both uploadFile and
				// p_save then work from this file.
				FileOutputStream b2 = new FileOutputStream(file_myImage);
				config.x("****7");
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, b2);//这80是 质量
				config.x("****8");
				b2.flush();
				b2.close();
				tupian_camera.recycle();
				bitmap2.recycle();
				config.x("****9");

				/***  压缩后的图，分辨率640*640以内 */
				bitmap2 = BitmapFactory.decodeFile(file_myImage.getPath());
				photo.setImageBitmap(bitmap2); // 将图片显示在ImageView里面
				pic_alert(add_qdjl_pic_Activity.this, bitmap2);

		} catch (Exception e) {
			Toast.makeText(add_qdjl_pic_Activity.this, "照片处理失败，请重新拍照", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs su and writes "exit". An exit code of 0 means true. A missing su binary throws and
	 * gives false. synchronized makes concurrent calls run one at a time.
	 */
	public synchronized boolean getRootAhth() {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			int exitValue = process.waitFor();
			if (exitValue == 0) {
				return true; //   "设备已经成功ROOT!";
			} else {
				return false; //  "设备没有获取ROOT!";
			}
		} catch (Exception e) {
			return false; //  "这个设备没有ROOT!";
		} finally {
			// Closes the stream and ends the process. A null process, left when exec failed, is
			// absorbed by the empty catch.
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The three choices lead to uploadFile, to p_save, or to closing only, which leaves
	 * myImage.jpg on disk.
	 */
	private void pic_alert(Context context, Bitmap bitmap) {
		LayoutInflater li = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = li.inflate(R.layout.dialog, null);
		ImageView imageView = view.findViewById(R.id.img);
		imageView.setImageBitmap(bitmap);
		builder.setTitle("建议立即上传")
			   .setView(view)
			   .setPositiveButton("立即上传", (dialog, which) -> {
					uploadFile();
				   dialog.dismiss();
			   })
			   .setNeutralButton("暂存手机", (dialog, which) -> {
					p_save();
				   dialog.dismiss();
			   })
			   .setNegativeButton("作废", (dialog, which) -> {
				dialog.dismiss();
			});
		builder.show();

	}

	/*** SQL 字符串中的单引号转义 */
	private static String sql_esc(String s) {
		// Doubles single quotes for the quoted SQL literals below. For example "a'b" becomes
		// "a''b". Null becomes the text null, which ends up inside the quotes.
		return s == null ? "null" : s.replace("'", "''");
	}

	private String    p_save()
	{
		// Moves myImage.jpg to pic_file_name, replacing any file of that name on API 26 and later,
		// and with renameTo on older versions. An IOException is ignored.
		String f_name = pic_file_name;
			pic_name_x = f_name;
		/*改名字放到这里，为了BMP_h的值，可以一起存入zzb_pic_table表中*/
		final File file_myImage = new File(ZZB_PATH + "myImage.jpg");

		File file_pic = new File(ZZB_PATH+ f_name);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Files.move(file_myImage.toPath(), file_pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				file_myImage.renameTo(file_pic);
			}
		}catch(IOException e){}

		//改名后，取得其高度，用来存入数据库，供上传使用
		Bitmap img_file123 =      BitmapFactory.decodeFile(file_pic.getAbsolutePath());
		// The height is read from the moved file so that the row stores the real BMP_H.
		BMP_h = img_file123.getHeight();
		
		try {
			img_file123.recycle();
		}catch(Exception e){}

		String last_Path_str = "/";
		//查找f_name中/的位置
		int nPos = f_name.lastIndexOf(last_Path_str);
		// Keeps only the part after the last '/', so the table stores a bare file name.
		if( nPos >= 0 )
		{
		 	f_name = f_name.substring(nPos+1);
		}
		String tablename = "zzb_pic_table";			//记录表
		try {
			DBHelper dbh = new DBHelper(add_qdjl_pic_Activity.this);
			// Any existing row with the same file name is deleted first, so a retake replaces its
			// entry instead of adding a second one. The new row has zt '1'.
			Cursor c_result = dbh.query("select zt,dz,pic_sm from zzb_pic_table where file_name='"+sql_esc(f_name)+"'");
			if(c_result!=null && c_result.getCount() > 0){
				dbh.execSQL("delete from zzb_pic_table where file_name='"+sql_esc(f_name)+"'");
			}
			if (c_result != null) {
				c_result.close();
			}

			SimpleDateFormat formatx = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
			String date_tm = formatx.format(new Date());

			dbh.execSQL("Insert into zzb_pic_table"+"(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) " +
					"values('"+sql_esc(f_name)+"','"+sql_esc(user_name)+"','"+sql_esc(kh_code)+"'" +
							",'cxy_name','1','','"+sql_esc(lo)+"','"+sql_esc(la)+"'" +
							",'"+date_tm+"'" +
							",'"+BMP_h+"'" +
							",'"+sql_esc(dz)+"'" +
							",''"+
							")");
			dbh.close();
		}catch(Exception e){
			/*** 出错则表不存在时建表（保留已暂存的照片记录） */
			DBHelper dbh = new DBHelper(add_qdjl_pic_Activity.this);

			// Any error in the normal path, such as a missing table, creates the table if needed
			// and inserts the row. "if not exists" keeps rows already stored. Only this path shows
			// the "stored" toast.
			dbh.execSQL("create table if not exists "+tablename+" (_id integer primary key autoincrement," +
				 "ywy_name text,zd_name text,cxy_name text,file_name text" +
				 ",zt text" +
				 ",bz_msg text,lo text,la text,dz text,pic_sm text,rq text,BMP_H text)"		//zt:1表示暂存
			);

			SimpleDateFormat formatx = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
			String date_tm = formatx.format(new Date());

			dbh.execSQL("Insert into zzb_pic_table"+"(file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq,BMP_H,dz,pic_sm) " +
					"values('"+sql_esc(f_name)+"','"+sql_esc(user_name)+"','"+sql_esc(kh_code)+"'" +
							",'cxy_name','1','','"+sql_esc(lo)+"','"+sql_esc(la)+"'" +
							",'"+date_tm+"'" +
							",'"+BMP_h+"'" +
							",'"+sql_esc(dz)+"'" +
							",''"+
						")");
			dbh.close();
			Toast.makeText(getApplicationContext(),"本照片暂存",Toast.LENGTH_LONG).show();
		}

		SharedPreferences settings = config.context.getSharedPreferences("Camera_pic_name", MODE_MULTI_PROCESS);
		// Remembers the stored name and returns it to the caller with CZ "1" through RESULT_OK.
		settings.edit().putString("Camera_pic_name", f_name).commit();	//保存最后文件名

		Intent newIntent = new Intent( );
		newIntent.putExtra("PIC_FILE_NAME", f_name);
		newIntent.putExtra("CZ","1");
		setResult(RESULT_OK, newIntent);

		config.showAlertc(this,
				  "●照片是评估您工作的重要依据；\n"+
					"●本功能仅用于网络不通时暂存照片；\n"+
						"●暂存而未上传的照片，相当于未拍摄；\n"+
							"●照片缺失，可能导致本次提报无效；\n"+
								"●待网络恢复后，请及时点击“主菜单->待传资料”上传暂存照片！");
		return "ok:";
	}

	private    String     pic_save()
	{
		// Returns "ok" without doing anything else.
		return "ok";
	}


/***
 * 上传图片
 */
private String uploadFile() {
	// On a worker thread, sends one POST whose body is a text header followed by the raw bytes of
	// myImage.jpg.
	new Thread() {
		@Override
		public void run() {
			SharedPreferences info_sp = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			info_sp.getString("user_name", "");
			String code = info_sp.getString("code", "");//取缺省值
			info_sp.getString("Msession", "");
			
			dir_code = code;
			String f_name = pic_file_name;
			try {
				String last_Path_str = "/";

				//查找f_name中/的位置
				int nPos = f_name.lastIndexOf(last_Path_str);
				if( nPos >= 0 )
				{
				 	f_name = f_name.substring(nPos+1);
				}
				// pic_name_x becomes the bare file name when one exists, so a later submit reports
				// this picture.
				if (f_name!=null && f_name.length()>0){
					pic_name_x = f_name;
				}

				// 请求头：长度 + "and-code:picname"
				String head = "and-"+code+":"+f_name;
				// The header is "and-" + code + ":" + name.
				URL url = new URL(config.http_https + "upload.example/zdt/pic_upload.jsp");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// 允许输出流
				con.setDoOutput(true);
				// 允许输入流
				con.setDoInput(true);
				// 不使用缓存
				con.setUseCaches(false);
				con.setRequestMethod("POST"); // post

				int head_leg = head.length();
				con.connect();
				/*** 1)写请求头 */
				OutputStream os_post = new DataOutputStream(con.getOutputStream());
				
				StringBuilder sb = new StringBuilder();
				
				// The header's length is written before it and padded to three characters. For
				// example, a 19-character header gives "19 and-…" and a 5-character one gives "5
				// and-…". A header of 100 characters or more is not written.
				if (head_leg>0 & head_leg<10){  sb.append(head_leg+"  "+head); }
				else if (head_leg>9 & head_leg<100){  sb.append(head_leg+" "+head); }
				else{   }
				os_post.write(sb.toString().getBytes());
				/*** 2)写照片文件 */
				File file = new File(ZZB_PATH + "myImage.jpg");
				
				DataInputStream dis = new DataInputStream(new FileInputStream(file));
				int len;
				byte [ ] buffer = new byte[2048];
				try {
					// Copies the file in 2048-byte chunks. The input stream is closed even if a
					// write fails.
					while((len = dis.read(buffer))!=-1){
						os_post.write(buffer, 0, len);
					}
				} finally {
					dis.close();
				}
				os_post.flush();
				os_post.close();
	
				BufferedReader br = new BufferedReader(new InputStreamReader(
						con.getInputStream(), "UTF-8"));
				StringBuffer response = new StringBuffer();
				String line;
				try {
					while ((line = br.readLine()) != null) {
						response.append(line);
					}
				} finally {
					br.close();
					con.disconnect();
				}
				 Message msx = new Message();
				 // Only a body of exactly "ok:" counts as success. On the main thread, it then
				 // notifies the server through zq_send_pic.
				 if("ok:".equals(response.toString())) {
					 	handler.post(new Runnable() {
							 @Override
							 public void run() {
							 	zq_send_pic();
								Toast.makeText(add_qdjl_pic_Activity.this,"正确上传",Toast.LENGTH_LONG).show();
							 }
						 });
				 }else {
					 handler.post(new Runnable() {
						 @Override
						 public void run() {
							 Toast.makeText(add_qdjl_pic_Activity.this,"上传失败",Toast.LENGTH_LONG).show();
						 }
					 });
				 }

				 // This message has what 0, so zzb_Handler only resets the progress indicator and
				 // the button.
				 zzb_Handler.sendMessage(msx);

			}catch(Exception e){

				Message msx = new Message();
				// A connection or file error is reported as code 3, the network error text.
				msx.what = 3;
				zzb_Handler.sendMessage(msx);
			}
		}
	}.start();
	return "";
}

   void zq_send_pic() {
      new Thread() {
         @Override
         public void run() {

			 // Only the last path part of pic_file_name is sent, in the PIC_NAME query parameter.
			 java.io.File f = new java.io.File(pic_file_name);
			 String picName = f.getName();
			 // 通知服务器照片已上传
             String PostUrl = config.http_https+config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?PIC_NAME=" + picName;
             String entity = makeEntity1();
            
             Message msg2 = new Message();
            
             try {
               
               String result = config.httpPOST(PostUrl, entity);
               // "ok:" gives code 0, which only resets the UI. Other replies give 4, and
               // exceptions give 3. A null reply leaves what at 0.
               if (result != null) {
                  if (result.startsWith("ok:")) {
                        msg2.what = 0;
                  } else {
                         msg2.what = 4;
                  }
               }
           } catch (Exception e) {

			   msg2.what = 3;
            }
            zzb_Handler.sendMessage(msg2);
         }
      }.start();
   }

private String makeEntity1() {
	// Unlike makeEntity, the string does not start with '&'. It carries the address, customer
	// code, picture height and upload directory code.
	String history = "CZ=PHOTO_INSERT&TYPE=&SHUOMING=&dz="+ dz +
				"&kh_code="+kh_code+"&BMP_h="+BMP_h+
			"&dir_code="+dir_code+"&Msession="+Msession;
	return history;
}

	private String showAlert1() {  // 悬浮窗口设置方法
		// Stores xfc_qx1 as "1" as soon as the guide opens, which lets the OK button's permission
		// gate pass from then on.
		config.context.getSharedPreferences("xfc_qx", MODE_MULTI_PROCESS).edit().putString("xfc_qx1", "1").commit();

		String msg = "点《检查/设置》找到本app，点击进去，打开开关。\n\n帮助：主菜单《用户必读》最后有微信客服。截图说明第几步不会，以及你的手机。\n\n《取消》则取消后面所有设置。";
		AlertDialog.Builder tt= new AlertDialog.Builder(add_qdjl_pic_Activity.this);
		tt.setMessage(msg)
				.setTitle("(第1步/共5步)打开悬浮窗权限")
				.setCancelable(false)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						;
					}
				})
				.setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The next step's dialog is shown before the settings screen opens, so it
						// is waiting when the user comes back. The same pattern chains steps 2 to
						// 5.
						showAlert2(); //下一步

						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent,1);
					}
				});
		AlertDialog alert = tt.create();
		alert.show();

		return "";
	}

	private String showAlert2() {  //自启动、后台运行设置
		String msg = "点《检查/设置》，打开或关闭自启动/允许后台运行的开关：\n\n注意看，有些手机开关需要打开，而有些手机(如华为)开关需要关上。\n\n鸿蒙5.0以上则没有自启动（没有自然就没法完成这一项了）。\n\n《取消》则取消后面所有设置。";
		AlertDialog.Builder tt= new AlertDialog.Builder(add_qdjl_pic_Activity.this);
		tt.setMessage(msg)
				.setTitle("(2/5)自启动、允许后台运行")
				.setCancelable(false)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						;
					}
				})
				.setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Picks a vendor's auto-start screen by the lower-cased manufacturer
						// string. Unknown makers, and any error while setting this up, get this
						// app's system details page.
						String manufacturer = Build.MANUFACTURER.toLowerCase();
						/*** 按手机厂商打开各自的自启动管理页面 */
						Intent intent = new Intent();
						try {
							switch (manufacturer) {
								case "huawei":
									intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
									break;
								case "xiaomi":
									intent.setComponent(new ComponentName("com.miui.securitycenter",
											"com.miui.permcenter.autostart.AutoStartManagementActivity"));
									break;
								case "vivo":
									intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
									break;
								case "oppo":
									intent.setComponent(new ComponentName("com.coloros.safecenter",
											"com.coloros.safecenter.permission.startup.StartupAppListActivity"));
									break;
								case "samsung":
									intent.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"));
									break;
								case "oneplus":
									intent.setComponent(new ComponentName("com.oneplus.security",
											"com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
									break;
								default:
									intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.fromParts("package", getPackageName(), null));
									break;
							}

						} catch (Exception e) {
							intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", getPackageName(), null));
						}
						showAlert3();
						// If the chosen screen cannot be opened, it tries the general application
						// list, and any failure there is ignored.
						try {
							startActivity(intent);
						} catch (Exception e) {
							try {
								Intent manageAppsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
								manageAppsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(manageAppsIntent);
							} catch (Exception ee) {
							}
						}


					}
					});
		AlertDialog alert = tt.create();
		alert.show();
		return "";
	}

	private String showAlert3() {  //后台耗电策略设置
		String msg = "注意：选择“不限制”，不能选“智能、自动”等选项，智能/自动就是让手机自己做主，因此，会按它的理解限制app运行。\n\n帮助：主菜单《用户必读》最后有微信客服。截图说明第几步不会，以及你的手机。";
		AlertDialog.Builder tt= new AlertDialog.Builder(add_qdjl_pic_Activity.this);
		tt.setMessage(msg)
				.setTitle("(第3步/共5步)后台耗电策略")
				.setCancelable(false)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						;
					}
				})
				.setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showAlert4();

						/**
						 * 请求忽略电池优化
						 */
						PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
						// With a PowerManager available, opens the system request to exempt this
						// package from battery optimization. Otherwise it shows a short toast.
						if (powerManager != null) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
							intent.setData(Uri.parse("package:"+ getPackageName()));
							startActivity(intent);
						}else {
							Toast.makeText(add_qdjl_pic_Activity.this, "ok", Toast.LENGTH_LONG).show();
						}
					}
				});
		AlertDialog alert = tt.create();
		alert.show();
		return "";
	}

	private String showAlert4() {  //关闭省电设置
		String msg = "手机进入省电状态，会限制app的运行，所以，要确保app正常形成轨迹，就要关闭省电，上班期间，不让手机进入省电状态。\n\n手机的省电五花八门，情景、神隐、睡眠、锁屏省电等等，隐藏很深，只要你设置过都会影响，严格来说，前2步都是因为省电。";
		AlertDialog.Builder tt= new AlertDialog.Builder(add_qdjl_pic_Activity.this);
		tt.setMessage(msg)
				.setTitle("(第4步/共5步)关闭省电")
				.setCancelable(false)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						;
					}
				})
				.setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showAlert5();
						// Opens the top-level system settings after queuing the final step's
						// dialog.
						Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);

						startActivity(intent);

					}
				});
		AlertDialog alert = tt.create();
		alert.show();
		return "";
	}

	private String showAlert5() {  //加锁保护后台运行说明页
		String Model =  Build.MODEL;
		String BRAND =  Build.BRAND;


		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String userName = settings.getString("user_name", "") ;//取缺省值

		WebView webv; WebSettings wvs;
		// The user name, model and brand are passed as query parameters. The dialog loads the
		// second URL with JavaScript and DOM storage on and caching off.
		final String  mHomeUrl = config.http_https+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=4&name=" + userName + "&os=android&Model="+Model+"&BRAND="+BRAND;
		final String  mHomeUrl_suo = config.http_https+config.ZDT_SERVER+"/m/zzb_houtai_suo.jsp?name=" + userName +"&os=android&Model="+Model+"&BRAND="+BRAND;

		View xfc_msg = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);

		webv = (WebView) xfc_msg.findViewById(R.id.webview);
		wvs = webv.getSettings();
		wvs.setJavaScriptEnabled(true);
		wvs.setDomStorageEnabled(true);
		wvs.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webv.loadUrl(mHomeUrl_suo);
		AlertDialog ald = new AlertDialog.Builder(this).setTitle("(第5步/共5步)加锁保护后台运行")
				.setView(xfc_msg)
				.setPositiveButton("看文字！！！", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// The back key does not close this dialog. Only its buttons do, and both of them just
		// close it.
		ald.setCancelable(false);

		ald.show();
		return "";
	}


}
