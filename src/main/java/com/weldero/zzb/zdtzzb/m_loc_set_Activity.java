/*
 * Shows a checklist screen for the phone settings that location tracking depends on: the location
 * switch, the app's location permission, notifications and a track-generation mode. Each check
 * runs once in onCreate, and any failing item's button is tinted pink. A tap on a button opens the
 * matching system settings page, or for btn04 a mode-choice dialog. A mode change is written to
 * the "ht_run_fs" preferences, logged to the server on a worker thread and followed by a restart
 * of the WorkManager job. onResume reads confirmation flags from shared preferences, and quit()
 * checks notifications, permission and the switch, in that order, before letting the screen close.
 * Static helpers read notification status through AppOpsManager reflection and open the
 * notification settings page.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity owns its button fields and the cached mode string. All click handlers run on the
 * main thread and read or write these fields directly; only the mode-change threads run off it.
 */
public class m_loc_set_Activity extends Activity {

    /**
     * These are the exact member names looked up by reflection on AppOpsManager. A typo here makes
     * getMethod or getDeclaredField throw, and the notification checks then return false.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private Handler zzb_Handler;
    String err_msg = "";
    String result = "";
    String result_kh = "";
    String guanjia_name = "", guanjia_msg = "";
    private Button btn01,btn02,btn03,btn04,btn05,btn06;
    String dwd_qs_str = "";
    String YWY_NAME = "";

    /**
     * Holds the current track-generation mode as "1", "2" or "3". It is loaded in onCreate and
     * replaced by the dialog handlers before they start their threads, so each thread reads the
     * new value.
     */
    String ht_run_fs = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求窗口特征
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException. Both requests therefore come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 定制layout
        setContentView(R.layout.sys_loc_setting_activity);
        String err_program="m_loc_set_Activity.java";
        // Writes this screen's source file name into the static config.err_program, replacing
        // whatever value an earlier screen stored there.
        config.err_program = err_program;



        // Pads the content root by the system bar insets so the layout does not sit under the
        // status or navigation bar. The insets are returned unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        Button title_left = findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the exit button and the Back key, this title button finishes at once and
                // skips quit()'s three checks.
                finish();
            }
        });
        Button title_center= findViewById(R.id.title_center);
        title_center.setText("必须开常规权限");
        Button title_right= findViewById(R.id.title_right);
        title_right.setVisibility(View.GONE);

        final PackageManager pm = getPackageManager();
        int l_permission = pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.weldero.zzb.zdtzzb");
        if (l_permission != PackageManager.PERMISSION_GRANTED) {
            pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", "com.weldero.zzb.zdtzzb");
        }
        pm.checkPermission("android.permission.INTERNET", "com.weldero.zzb.zdtzzb");
        setTitle("手机权限设置");


        Button tuichu = (Button) findViewById(R.id.tuichu);

        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        btn01 = (Button) findViewById(R.id.btn01);
        // The highlight is worked out only here in onCreate. A setting that is fixed after a
        // return from the settings page does not change the tint until the activity is created
        // again.
        boolean gz_running = config.isLocationEnabled(m_loc_set_Activity.this);
        if (!gz_running) {
            btn01.setBackgroundColor(Color.parseColor(color_str));
        }
        btn01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置定位开关
                btn01.setBackgroundColor(Color.parseColor("#eeeeee"));
                // Opens the system location-source page, where the user turns the device location
                // switch on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        btn02 = (Button) findViewById(R.id.btn02);
        // A false result from config.loc_qx paints btn02 pink. quit() calls the same check before
        // it lets the screen close.
        boolean loc_qx = config.loc_qx(this);
        if (!loc_qx) {
            btn02.setBackgroundColor(Color.parseColor(color_str));
        }

        btn02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // On Android 10 and above this needs background location to be granted. Below
                // that, hasBackgroundLocationPermission returns true and only the info dialog is
                // shown.
                boolean hasPermission = hasBackgroundLocationPermission();
                if(!hasPermission) {
                    //定位权限
                    btn02.setBackgroundColor(Color.parseColor("#eeeeee"));
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }else{
                    // Reached once background location is granted: nothing is launched, and the
                    // dialog lists restart, re-set the permission and reinstall as next steps.
                    showAlertx("定位权限:已是始终!\n\n若定位仍不正常，就依次尝试：重启手机、进入手机的《设置》重新关闭-设置一次定位权限、卸载-重新下载安装app。");

                }
            }
        });

        // areNotificationsEnabled reflects the user's notification switch for this app. A false
        // result gets the same pink tint as the other failing items.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
        btn03 = (Button) findViewById(R.id.btn03);
        if (!isOpened) {
            btn03.setBackgroundColor(Color.parseColor(color_str));
        }
        btn03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is turned grey before the settings page opens. It stays grey on
                // return whether or not the user enabled notifications.
                btn03.setBackgroundColor(Color.parseColor("#eeeeee"));
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            }
        });



        SharedPreferences ht_run=getApplicationContext().getSharedPreferences ("ht_run_fs", MODE_MULTI_PROCESS);
        // With no saved value the mode defaults to "2", so a fresh install labels the button
        // "轨迹生成方式2".
        ht_run_fs = ht_run.getString ("ht_run_fs","2");

        btn04 = (Button) findViewById(R.id.btn04);
        btn04.setText("轨迹生成方式" + ht_run_fs);
        btn04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three dialog buttons map to the modes: negative is 方式1, neutral is 方式2 and
                // positive is 方式3. setCancelable(false) means the dialog can only be closed by
                // picking one of them.
                AlertDialog.Builder builder = new AlertDialog.Builder(m_loc_set_Activity.this);
                builder.setMessage("当前是方式"+ht_run_fs+"，如要改变，请点如下按钮。改变后，立即生效。若不变，就点《方式"+ht_run_fs+"》按钮。方式2是天地图，其他是百度")
                                            .setCancelable(false)
                                            .setNegativeButton("方式1", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Picking the mode already in use does nothing. For
                                                    // example, choosing 方式1 while ht_run_fs is "1" skips
                                                    // the write, the POST and the worker restart.
                                                    if (!ht_run_fs.equals("1")) {
                                                        // commit() writes to disk synchronously before the
                                                        // label and field change. Another process that opens
                                                        // "ht_run_fs" can then read the new value.
                                                        ht_run.edit().putString("ht_run_fs", "1").commit();
                                                        btn04.setText("轨迹生成方式" + "1");
                                                        ht_run_fs = "1";
                                                        // The HTTP POST runs on its own thread because
                                                        // Android forbids network calls on the main thread.
                                                        // Switching from 2 to 1 posts
                                                        // "CZ=--doWork()--设置方式=1".
                                                        new Thread() {
                                                            public void run() {
                                                                String http_POST = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt" + "/zzb_update_20s_rz.jsp";
                                                                String params = "CZ=--doWork()--设置方式=" + ht_run_fs;
                                                                config.httpPOST(http_POST, params);
                                                                WorkManager wm = WorkManager.getInstance(getApplicationContext());
                                                                // cancelAllWork cancels every WorkManager request of
                                                                // this app, not only earlier myWorker runs. Only
                                                                // then is one fresh myWorker request enqueued.
                                                                wm.cancelAllWork();
                                                                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(myWorker.class).build();
                                                                wm.enqueue(request);
                                                            }
                                                        }.start();
                                                    }
                                                }
                                            }).setNeutralButton("方式2", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Same flow as 方式1 with the value "2": write and
                                                    // commit the preference, relabel the button, set the
                                                    // field, then post and restart the worker on a
                                                    // thread.
                                                    if (!ht_run_fs.equals("2")) {
                                                        ht_run.edit().putString("ht_run_fs", "2").commit();
                                                        btn04.setText("轨迹生成方式" + "2");
                                                        ht_run_fs = "2";
                                                        new Thread(){
                                                            public void run() {
                                                                String http_POST=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt"+ "/zzb_update_20s_rz.jsp";
                                                                String params="CZ=--doWork()--设置方式="+ht_run_fs;
                                                                config.httpPOST(http_POST,params);
                                                                WorkManager wm = WorkManager.getInstance(getApplicationContext());
                                                                wm.cancelAllWork();
                                                                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(myWorker.class).build();
                                                                wm.enqueue(request);
                                                            }
                                                        }.start();
                                                    }
                                                }
                                            })
                                            .setPositiveButton("方式3", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Same flow with the value "3". A switch from "2" to
                                                    // "3" leaves ht_run_fs as "3" and the button reading
                                                    // "轨迹生成方式3".
                                                    if (!ht_run_fs.equals("3")) {
                                                        ht_run.edit().putString("ht_run_fs", "3").commit();
                                                        btn04.setText("轨迹生成方式" + "3");
                                                        ht_run_fs = "3";
                                                        new Thread() {
                                                            public void run() {
                                                                String http_POST = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt" + "/zzb_update_20s_rz.jsp";
                                                                String params = "CZ=--doWork()--设置方式=" + ht_run_fs;
                                                                config.httpPOST(http_POST, params);
                                                                WorkManager wm = WorkManager.getInstance(getApplicationContext());
                                                                wm.cancelAllWork();
                                                                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(myWorker.class).build();
                                                                wm.enqueue(request);
                                                            }
                                                        }.start();
                                                    }
                                                }
                                            })
                                            ;
                                    AlertDialog alert = builder.create();
                                    alert.show();
            }
        });

        
        
        // Buttons btn11 to btn14 differ only in the id query parameter (11 to 14). Each reads the
        // user name again from SETTING_PREF at click time, defaulting to empty.
        Button  btn11 = (Button) findViewById(R.id.btn11);
        btn11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String Model=Build.MODEL;
                String BRAND=Build.BRAND;
                SharedPreferences zzb_User_name_PREF = getApplicationContext().getSharedPreferences ("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = zzb_User_name_PREF.getString ("user_name","");
                // The URL is built by plain concatenation of config.ZDT_SERVER, the user name,
                // Build.MODEL and Build.BRAND. It is opened through config.zzb_open_url_activity
                // with this activity as the context.
                config.zzb_open_url_activity(m_loc_set_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=11&name="+user_name+"&os=android&Model="+Model+"&BRAND="+BRAND);

            }
        });
        
        Button  btn12 = (Button) findViewById(R.id.btn12);
        btn12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String Model=Build.MODEL;
                String BRAND=Build.BRAND;
                SharedPreferences zzb_User_name_PREF = getApplicationContext().getSharedPreferences ("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = zzb_User_name_PREF.getString ("user_name","");
                config.zzb_open_url_activity(m_loc_set_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=12&name="+user_name+"&os=android&Model="+Model+"&BRAND="+BRAND);

            }
        });
        
        Button  btn13 = (Button) findViewById(R.id.btn13);
        btn13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String Model=Build.MODEL;
                String BRAND=Build.BRAND;
                SharedPreferences zzb_User_name_PREF = getApplicationContext().getSharedPreferences ("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = zzb_User_name_PREF.getString ("user_name","");
                config.zzb_open_url_activity(m_loc_set_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=13&name="+user_name+"&os=android&Model="+Model+"&BRAND="+BRAND);

            }
        });
        
        Button  btn14 = (Button) findViewById(R.id.btn14);
        btn14.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String Model=Build.MODEL;
                String BRAND=Build.BRAND;
                SharedPreferences zzb_User_name_PREF = getApplicationContext().getSharedPreferences ("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = zzb_User_name_PREF.getString ("user_name","");
                config.zzb_open_url_activity(m_loc_set_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=14&name="+user_name+"&os=android&Model="+Model+"&BRAND="+BRAND);

            }
        });
    
    }

    /**
     * Background location only became a separate permission in Android 10 (Q). Earlier versions
     * therefore report it as held.
     */
    private boolean hasBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permission = ContextCompat.checkSelfPermission(m_loc_set_Activity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            return permission == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including each return from a settings page opened by the
        // buttons, so the confirmation flags are re-read each time.
        showAlert_zqqr();
    }
    
    private void showAlert_zqqr() {
        getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
        SharedPreferences zc_qr_flag_PREF = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", MODE_MULTI_PROCESS);
        // Both flags default to 0 when the key has never been written.
        int zc_qr_flag = zc_qr_flag_PREF.getInt("loc_zc_qr_flag", 0);

        SharedPreferences zq_qr_flag_PREF = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
        int zq_qr_flag = zq_qr_flag_PREF.getInt("zq_qr_flag", 0);

        long loc_zc_qr_time = zc_qr_flag_PREF.getLong("loc_zc_qr_time", 0);
        String ztms = "";
        // A stored time of 0 leaves ztms empty, so the message then has nothing between "系统发现，"
        // and the rest. A non-zero time is shown as month.day hour:minute:second.
        if (loc_zc_qr_time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm:ss");
            ztms = sdf.format(new Date(loc_zc_qr_time));
        }

        AlertDialog.Builder builder;
        // Only the pair zc_qr_flag == 1 and zq_qr_flag == 0 enters this block. Any other pair,
        // such as 1 and 1 once either button was pressed, skips it.
        if (zc_qr_flag == 1 && zq_qr_flag == 0) {
            //取消通知
            NotificationManager manager = ((NotificationManager) (getSystemService(NOTIFICATION_SERVICE)));
            // Cancels the notification with id 1005 posted by this app, if any. Cancelling an id
            // that is not showing has no effect.
            manager.cancel(1005);
            //显示描述1
            builder = new AlertDialog.Builder(this);

            String msg_str="系统发现，" + ztms + "手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences sc_qr_flag_PREF = getApplicationContext().getSharedPreferences("sc_qr_flag", MODE_MULTI_PROCESS);
            int sc_qr_flag = sc_qr_flag_PREF.getInt("sc_qr_flag", 0);
            // sc_qr_flag marks whether the longer first-time guidance was chosen. It is set to 1
            // at once, so later visits pick the shorter message that includes the time.
            if (sc_qr_flag <= 0) {
                //首次提示
                sc_qr_flag_PREF.edit ().putInt("sc_qr_flag", 1).commit();
                msg_str="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            builder.setMessage(msg_str).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both the confirm and the cancel button store zq_qr_flag = 1. After
                            // either one, the condition above is false on every later resume.
                            SharedPreferences zq_qr_flag_PREF = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
                            zq_qr_flag_PREF.edit().putInt("zq_qr_flag", 1).commit();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences zq_qr_flag_PREF = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
                            zq_qr_flag_PREF.edit().putInt("zq_qr_flag", 1).commit();
                        }
                    });
            // the dialog is built but not shown
            AlertDialog alert = builder.create();
        }

    }

        /**
         * This instance field is declared below the methods but initialised before the constructor
         * finishes. It already holds the pink tint when onCreate paints failing buttons.
         */
        String color_str = "#FFD9EC";


    /**
     * Builds a one-button, non-cancelable dialog with the given text. Its confirm button only
     * closes it.
     */
    private void showAlertx(String msgx) {
        AlertDialog.Builder builder;
        //显示描述
        builder = new AlertDialog.Builder(this);
        builder.setMessage(msgx).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled; held-key repeats have a repeat count above 0 and
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
        }
        // Returns false for every key, reporting the event as not consumed.
        return false;
    }

    /**
     * The checks run in a fixed order: notifications, then location permission, then the location
     * switch. Only the first failing item gets a dialog, so notifications off together with
     * permission missing shows only the "(3)" message.
     */
    public void quit() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();

        // In each warning dialog, "退出" finishes the activity and "不退出" just closes the dialog and
        // keeps the screen open.
        if (!isOpened) {
            new AlertDialog.Builder(this)
                    .setTitle("请选择")// 设置标题
                    .setMessage("(3)通知权限没有打开，要确实退出吗？") // 设置内容
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 设置按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("不退出", new DialogInterface.OnClickListener() {// 设置按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();// 显示
        }else{
            // Reached only when notifications are enabled. It uses the same config.loc_qx check
            // that tints btn02.
            if(!config.loc_qx(this)){
                new AlertDialog.Builder(this)
                        .setTitle("请选择")// 设置标题
                        .setMessage("(2)app定位权限没打开，要确实退出吗？") // 设置内容
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 设置按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("不退出", new DialogInterface.OnClickListener() {// 设置按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();// 显示
            }else {
                // Reached only when notifications and permission both pass. It uses the same check
                // that tints btn01.
                if (!config.isLocationEnabled(this)) {
                    new AlertDialog.Builder(this)
                            .setTitle("请选择")// 设置标题
                            .setMessage("(1)定位开关没有打开，要确实退出吗？") // 设置内容
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 设置按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("不退出", new DialogInterface.OnClickListener() {// 设置按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();// 显示
                } else {
                    // All three checks passed, so the screen closes without a prompt.
                    finish();
                }
            }
        }



    }

    /**
     * Reads the post-notification app-op by reflection: it looks up the hidden checkOpNoThrow(int,
     * int, String) method and the OP_POST_NOTIFICATION constant on AppOpsManager. These are called
     * with this app's uid and package name.
     */
    public static boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // The parameter types must match exactly (int, int, String). Any other signature makes
            // getMethod throw NoSuchMethodException.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // For a static field, Field.get ignores its argument, so passing Integer.class just
            // reads the constant's int value.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // The result is true only for AppOpsManager.MODE_ALLOWED; other modes such as ignored
            // or default give false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when a listed reflection exception was caught and printed, so any lookup or
        // invoke failure reads as notifications off.
        return false;
    }

    /**
     * Works like isNotificationEnabled but first checks the app's overall notification importance.
     * It catches every Exception, not only the reflection ones.
     */
    boolean isNotificationEnabledx(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8.0 (O) and above, IMPORTANCE_NONE means notifications are fully blocked
            // for the app, so the method returns false without touching app ops.
            if (mNotificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an intent for the app's notification settings page and starts it from the given
     * context.
     */
    public static void requestNotify(Context context) {
        Intent localIntent = new Intent();
        // From Android 8.0, the settings page takes the package through
        // Settings.EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // The intent is started directly from the caller's context, so the caller owns the task
        // the settings page opens in.
        context.startActivity(localIntent);
    }

}
