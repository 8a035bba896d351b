/*
 * Screen that guides the user to enable auto-start for this app and checks whether that setup has
 * already worked. onCreate loads a brand-specific guide page into a WebView and wires the buttons.
 * The Set button reports to the server on a worker thread, stores its flags in multi-process
 * SharedPreferences, and then calls jumpStartInterface, which opens general settings only if the
 * maker-specific screen fails to launch. Each onResume reads confirmation flags that this file
 * only reads or acknowledges, to decide whether a one-time success message is due. quit() and the
 * Back key use the in-memory kz_zqd_flag to decide whether to ask before closing.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class zzb_set1_permission_Activity extends Activity {

    private Button btnSet, btnCancel;

    /**
     * Kept only in memory and starts at 0 for each new activity instance, so quit() warns again
     * after recreation even though the stored preference stays 1.
     */
    int kz_zqd_flag = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zzb_set1_permission_activity);
        // Records this screen's name in a shared static field that any later screen overwrites.
        config.err_program = "zzb_set1_permission_activity";

        // Pads the root content view by the system bar sizes so the layout is not drawn under the
        // status or navigation bars, and returns the insets unconsumed so children still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button btnLeft = (Button) findViewById(R.id.title_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //点左侧按钮
                finish();
            }
        });
        Button btnCenter = (Button) findViewById(R.id.title_center);
        btnCenter.setText("自启动");
        // The btnLeft variable is reused to hide the right-hand title button; the left button's
        // listener stays attached.
        btnLeft = (Button) findViewById(R.id.title_right);
        btnLeft.setVisibility(View.GONE);
        setTitle("轨迹必须设置：允许自启动");

        // Build.BRAND is appended unencoded as the BRAND query parameter of the guide page.
        String BRAND = Build.BRAND;
        ((WebView) findViewById(R.id.webview)).loadUrl("http://www.app-server.example/m/phone_zqd_set.jsp?BRAND=" + BRAND);

        btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The report runs on a worker thread because Android forbids network calls on the
                // main thread, and any failure is swallowed so it cannot block the settings jump
                // below.
                new Thread() {//上报服务器
                    @Override
                    public void run() {
                        String msg_server = "";
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                        //获取msession
                        String Msession = settings.getString("Msession", "");
                        // This screen sends flag=5, while the power-saving screen sends flag=6 to
                        // the same endpoint.
                        String task = "&CZ=APP_RUN_ERR&flag=5";
                        String params = "";
                        String url = config.http_https + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp?Msession=" + Msession + task;
                        try {
                            msg_server = config.httpPOST(url, params);
                            if (msg_server == null) msg_server = "";
                            if (msg_server.startsWith("ok:")) msg_server = msg_server.substring(3);
                        } catch (Exception ee) {
                        }
                    }
                }.start();

                // Set before the jump so that, on return, quit() finishes without the confirmation
                // dialog.
                kz_zqd_flag = 1;
                SharedPreferences settings = getApplicationContext().getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                // kz_zqd_flag is stored in the "kz_sd_flag" preference file, the same file the
                // power-saving screen writes; commit() writes synchronously, so the value is on
                // disk before another activity starts.
                getApplicationContext().getSharedPreferences("kz_sd_flag", Context.MODE_MULTI_PROCESS).edit()
                        .putInt("kz_zqd_flag", 1).commit();
                getApplicationContext().getSharedPreferences("zqd_flag", Context.MODE_MULTI_PROCESS).edit()
                        .putInt("zqd_flag", 1).commit();
                config.dingwei_msg("55555 kz_zqd_flag置为1");

                //跳转到设置界面
                if (jumpStartInterface(zzb_set1_permission_Activity.this) > 0) {
                    // Reached only when jumpStartInterface returned 1, meaning the maker-specific
                    // screen threw; general system settings are the fallback.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
        });


        Button btnKF = (Button) findViewById(R.id.btnKF);
        btnKF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse(config.http_https + config.ZDT_SERVER + "/m/kefu.jsp");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quit();
            }
        });
    }

    //跳转到自启动设置界面
    //返回值： 0-已跳转  1-出错
    public int jumpStartInterface(Context context) {
        // Picks a target from Build.MANUFACTURER, either an explicit component or an action, or
        // for unmatched makers this app's details page. The intent is then started from the given
        // context. FLAG_ACTIVITY_NEW_TASK lets the start work even from a non-activity context. If
        // the target is not installed, startActivity throws ActivityNotFoundException, which is
        // caught and turned into the return value 1.
        try {
            // The lookup uses MANUFACTURER, while the guide page in onCreate uses BRAND, and the
            // two values can differ on some devices.
            String BRAND = Build.MANUFACTURER;
            config.dingwei_msg("jumpStartInterface当前机型：" + BRAND);
            ComponentName componentName = null;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every branch uses case-sensitive equals, so a value with different casing falls
            // through to the app-details page.
            if (BRAND.equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (BRAND.equals("Letv")) {
                // Only an action is set in this branch; componentName stays null, so the system
                // resolves the target from the action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (BRAND.equals("samsung")) {

                // unflattenFromString accepts "package/.Class", where a leading dot is expanded
                // with the package name.
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (BRAND.equals("HUAWEI")) {

                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (BRAND.equals("vivo")) {

                // On API 26 and above a different package and activity are targeted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配android 8.0的vivo进入自启动的界面

                    componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {

                    componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                }
            } else if (BRAND.equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                Intent intent2 = new Intent();
                intent2.setClassName("com.meizu.safe/.permission", "SmartBGActivity");
                // resolveActivity returns null when no installed activity matches the probe
                // intent, and then the second screen is used.
                if (context.getPackageManager().resolveActivity(intent2, 0) == null) {
                    componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
                }
            } else if (BRAND.equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
                Intent intent2 = new Intent();
                intent2.setClassName("com.oppo.safe/.permission.startup", "StartupAppListActivity");
                // Same probe-then-fallback pattern as the branch above: if the first component
                // does not resolve, a component from another package is used instead.
                if (context.getPackageManager().resolveActivity(intent2, 0) == null) {
                    // 在找不到的情况下，放一个其他的备胎上去
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity");
                }
            } else if (BRAND.equals("ulong")) {
                componentName = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
            } else {
                // 其他机型跳到应用详情页
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a "package:<this app's package>" URI so that the details page opens for
                // this app.
                Uri uri_ds = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri_ds);
            }

            // A non-null component makes the intent explicit; null leaves the action and data to
            // select the target.
            intent.setComponent(componentName);
            context.startActivity(intent);

            if (BRAND.equals("Xiaomi")) // 小米
            {
            } else if (BRAND.equals("samsung")) // 三星
            {
            }
        } catch (Exception e) {
            config.dingwei_msg("jumpStartInterface当前机型：err2222:" + e);
            // Tells the caller to fall back to general settings.
            return 1;
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, including coming back from the settings pages opened
        // above.
        showAlert_zqqr();//显示是否设置好的提示框
    }

    private void showAlert_zqqr() { //显示 设置完成后的提示
        android.content.SharedPreferences settings = getApplicationContext().getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        android.content.SharedPreferences settings_wxts = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        // Defaults to 0 when the key has never been written.
        int loc_zc_qr_flag = settings_wxts.getInt("loc_zc_qr_flag", 0);//定位自启成功标记
        settings_wxts = getApplicationContext().getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
        int zq_qr_flag = settings_wxts.getInt("zq_qr_flag", 0);

        //显示定位测试是否成功了
        String loc_time_str_new = "";
        settings_wxts = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        // Stored as epoch milliseconds; 0 means no timestamp, and the message text is then left
        // without a time.
        long loc_time_str = settings_wxts.getLong("loc_zc_qr_time", 0);
        if (loc_time_str > 0) {
            // Formats the timestamp in the device's default time zone as month.day
            // hour:minute:second.
            SimpleDateFormat formatter_wxts = new SimpleDateFormat("MM.dd HH:mm:ss");
            loc_time_str_new = formatter_wxts.format(new Date(loc_time_str));
        }

        config.dingwei_msg("----------loc_zc_qr_flag=" + loc_zc_qr_flag + ",zq_qr_flag=" + zq_qr_flag);
        // The message is due only when the success flag is 1 and not yet acknowledged; either
        // dialog button sets zq_qr_flag to 1, which makes this false on later resumes.
        if (loc_zc_qr_flag == 1 && zq_qr_flag == 0) {
            //自启动后台运行就绪了，成功测试，一次性提示
            NotificationManager notificationManager_push = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the notification with id 1005, whichever component posted it.
            notificationManager_push.cancel(1005);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String info_i_wx = "系统发现，" + loc_time_str_new + "手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences sc_qr_shared = getApplicationContext().getSharedPreferences("sc_qr_flag", Context.MODE_MULTI_PROCESS);
            int sc_qr_sharedInt = sc_qr_shared.getInt("sc_qr_flag", 0);
            // On the first time, the longer guidance text is used and sc_qr_flag is committed as
            // 1; after that, the shorter text with the timestamp is used.
            if (sc_qr_sharedInt <= 0) {
                sc_qr_shared.edit().putInt("sc_qr_flag", 1).commit();
                info_i_wx = "系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            // Not cancelable, so only the two buttons dismiss it, and both record the same
            // acknowledgement.
            builder.setMessage(info_i_wx)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences settings_wxts = getApplicationContext().getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                            settings_wxts.edit().putInt("zq_qr_flag", 1).commit();//加标记，说明用户已经 确定过了
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences settings_wxts = getApplicationContext().getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                            settings_wxts.edit().putInt("zq_qr_flag", 1).commit();//加标记，说明用户已经 确定过了
                        }
                    });
            AlertDialog alert = builder.create();
        }
    }

    //点击后退键，退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a Back press (repeat count 0) calls quit(); held-key
        // repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
        }
        // Returns false for every key, so the event is reported as unhandled.
        return false;
    }


    public void quit() {

        // A value of 0 means Set was not pressed on this instance, so the user confirms before
        // leaving; otherwise the screen closes at once.
        if (kz_zqd_flag <= 0) {
            new AlertDialog.Builder(zzb_set1_permission_Activity.this).setTitle("请选择").setMessage("您尚未点击左下角 《开始设置》，要真的退出吗？注意，未完成退出后，问题仍未解决。")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setProgressBarIndeterminateVisibility(true);

                            // finish() is invoked from a new thread after the spinner request.
                            new Thread() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }.start();
                        }
                    }).setNegativeButton("不退出", new DialogInterface.OnClickListener() {
                // Leaves the screen open; the dialog dismisses itself.
                public void onClick(DialogInterface dialog, int whichButton) {
                }

            }).create().show();

        } else {

            finish();
        }
    }
}
