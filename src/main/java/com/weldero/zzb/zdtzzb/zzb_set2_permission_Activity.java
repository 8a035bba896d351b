/*
 * Screen that guides the user to turn off power-saving restrictions, following the same flow as
 * the auto-start screen. onCreate loads a brand-specific guide page and wires the buttons. The Set
 * button reports flag=6 on a worker thread, commits kz_sd_flag and sd_flag, and opens general
 * system settings directly, with no maker-specific lookup. onResume runs the same one-time
 * confirmation check against the same shared preference files, so acknowledging it on either
 * screen suppresses it on both. quit() and the Back key use the in-memory kz_sd_flag to decide
 * whether to ask before closing.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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

public class zzb_set2_permission_Activity extends Activity {

    private Button btnCancel;

    /**
     * Kept only in memory and reset to 0 for each new activity instance, while the stored
     * preference written by Set persists.
     */
    int kz_sd_flag = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zzb_set2_permission_activity);
        // Overwrites the shared screen name that the auto-start screen also sets.
        config.err_program = "zzb_set2_permission_activity";

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        /*标题栏的初始化*/
        Button btnLeft = (Button) findViewById(R.id.title_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button btnCenter = (Button) findViewById(R.id.title_center);
        btnCenter.setText("关闭省电");
        // The btnLeft variable is reused to hide the right-hand title button.
        btnLeft = (Button) findViewById(R.id.title_right);
        btnLeft.setVisibility(View.GONE);
        setTitle("轨迹必须设置：关闭省电相关");

        String BRAND = Build.BRAND;
        WebView webView = (WebView) findViewById(R.id.webview);
        // The guide page host comes from config.get_ZDT_SERVER(context), while the report and help
        // URLs below read config.ZDT_SERVER directly.
        webView.loadUrl(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/phone_sd_set.jsp?BRAND=" + BRAND);


        /*设置按钮的初始化*/
        Button btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //安卓关闭省电
                new Thread() {//上报服务器
                    @Override
                    public void run() {
                        String msg_server = "";
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                        //获取msession
                        String Msession = settings.getString("Msession", "");
                        // flag=6 marks this screen; the auto-start screen sends flag=5.
                        String task = "&CZ=APP_RUN_ERR&flag=6";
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

                // Set before leaving so that quit() later finishes without asking.
                kz_sd_flag = 1;
                SharedPreferences kzgz_settings11 = getApplicationContext().getSharedPreferences("kz_sd_flag", Context.MODE_MULTI_PROCESS);
                // Both keys go in one editor and are committed together and synchronously, into
                // the same file where the auto-start screen stores kz_zqd_flag.
                kzgz_settings11.edit().putInt("kz_sd_flag", 1)
                        .putInt("sd_flag", 1).commit();
                config.dingwei_msg("55555 kz_sd_flag置为1");

                //跳到系统设置
                Intent intent = new Intent(Settings.ACTION_SETTINGS);//跳转到设置界面
                // Always opens general settings, unlike the auto-start screen, which tries a
                // maker-specific page first.
                startActivity(intent);
            }
        });

        Button btnKF = (Button) findViewById(R.id.btnKF);
        btnKF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Opens the help page in whatever app handles ACTION_VIEW; if none exists, the
                    // exception is swallowed.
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


    @Override
    public void onResume() {
        super.onResume();

        // Repeats the check each time the user comes back, for example from system settings.
        showAlert_zqqr();//显示是否设置好的提示框
    }

    private void showAlert_zqqr() { //显示 设置完成后的提示
        android.content.SharedPreferences settings = getApplicationContext().getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        android.content.SharedPreferences settings_wxts = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        // Defaults to 0 when the key is absent.
        int loc_zc_qr_flag = settings_wxts.getInt("loc_zc_qr_flag", 0);//定位自启成功标记
        settings_wxts = getApplicationContext().getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
        int zq_qr_flag = settings_wxts.getInt("zq_qr_flag", 0);

        //显示定位测试是否成功了
        String loc_time_str_new = "";
        settings_wxts = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        // Epoch milliseconds, or 0 when absent; only a positive value is formatted into the
        // message.
        long loc_time_str = settings_wxts.getLong("loc_zc_qr_time", 0);
        if (loc_time_str > 0) {
            SimpleDateFormat formatter_wxts = new SimpleDateFormat("MM.dd HH:mm:ss");
            loc_time_str_new = formatter_wxts.format(new Date(loc_time_str));
        }

        config.dingwei_msg("----------loc_zc_qr_flag=" + loc_zc_qr_flag + ",zq_qr_flag=" + zq_qr_flag);
        // Same condition and flags as the auto-start screen, so an acknowledgement made on either
        // screen prevents the message here.
        if (loc_zc_qr_flag == 1 && zq_qr_flag == 0) {
            //自启动后台运行就绪了，成功测试，一次性提示
            NotificationManager notificationManager_push = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Clears the notification with id 1005.
            notificationManager_push.cancel(1005);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String info_i_wx = "系统发现，" + loc_time_str_new + "手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences sc_qr_shared = getApplicationContext().getSharedPreferences("sc_qr_flag", Context.MODE_MULTI_PROCESS);
            int sc_qr_sharedInt = sc_qr_shared.getInt("sc_qr_flag", 0);
            // sc_qr_flag selects the longer first-time text once and is then committed as 1.
            if (sc_qr_sharedInt <= 0) {
                sc_qr_shared.edit().putInt("sc_qr_flag", 1).commit();
                info_i_wx = "系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            // Not cancelable, so both buttons must be used to dismiss it, and each writes
            // zq_qr_flag = 1.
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
        // Only the initial Back down event triggers quit(); repeats are ignored, and false is
        // returned for all keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
        }
        return false;
    }


    public void quit() {

        // Asks for confirmation only while Set has not been pressed on this instance.
        if (kz_sd_flag <= 0) {
            new AlertDialog.Builder(zzb_set2_permission_Activity.this).setTitle("请选择").setMessage("您尚未点击左下角 《开始设置》 ，要真的退出吗？注意，未完成退出后，问题仍未解决。")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setProgressBarIndeterminateVisibility(true);

                            new Thread() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }.start();
                        }
                    }).setNegativeButton("不退出", new DialogInterface.OnClickListener() {
                // Keeps the screen open; the dialog closes by itself.
                public void onClick(DialogInterface dialog, int whichButton) {
                }

            }).create().show();

        } else {
            finish();
        }
    }

}
