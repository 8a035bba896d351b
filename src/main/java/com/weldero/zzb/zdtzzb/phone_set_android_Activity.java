/*
 * Presents a phone-settings screen that walks the user through the system permissions and power
 * settings that keep the app running in the background, and records which settings were visited.
 * onCreate wires the buttons, stamps shared preference flags and starts a background status POST.
 * onResume may build a one-time confirmation dialog from stored flags. The five-step guide chains
 * showAlert1 through showAlert5: each positive button builds the next dialog before it opens the
 * matching system settings screen. quit() decides whether to ask for confirmation, based on the
 * exact-alarm permission and on preference and field flags.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity behind the phone_set_android layout. Its state is split between a few instance fields
 * and several multi-process SharedPreferences files that other screens also read.
 */
public class phone_set_android_Activity extends Activity {
    /**
     * Parallel to sp_value: the entry at index i in sp_arr pairs with the label at the same index,
     * and both arrays hold six entries.
     */
    private static String[] sp_arr = {"0", "1", "2", "3", "4", "9"};
    private static String[] sp_value = {"（1）级强力唤醒", "（2）级强力唤醒", "（3）级强力唤醒",
            "（4）级强力唤醒", "（5）级强力唤醒(默认)", "关闭强力唤醒"};

    /**
     * name is resolved in onCreate, first from the launching intent and then from preferences. It
     * is appended unencoded to help-page query strings.
     */
    private String name,pwd,title_str;
    /**
     * Passed to setCancelable and setCanceledOnTouchOutside in showAlert and showAlert_jqlz. While
     * it stays false, those dialogs close only through their buttons.
     */
    boolean dlg_flag=false;

    private Button btn2;

    private Button btn3;

    private Button btn4,btn5, btn9,btn20,btnCancel;
    private EditText edit_title, edit_msg;
    private RatingBar ratingBar;
    private Button setVIEW,setOk,qx6;
    private Spinner sp,sp_fsfw;


    /**
     * These fields shadow the values that quit() reads from preferences into locals of the same
     * names.
     */
    int kz_zqd_flag=0,kz_sd_flag=0,kz_js_flag=0;
    /**
     * Set to 1 once the general-settings button has been pressed. quit() uses it to choose between
     * finishing at once and showing a closing hint.
     */
    int quit_flag=0;
    /**
     * Prefix for the operation-log entry written by the qx20 button. onCreate sets it to
     * phone_set, so the logged text becomes phone_set-常规设置.
     */
    String send_str="";
    /**
     * Color string in the #RRGGBB form that Color.parseColor accepts.
     */
    String color_str="#FFD9EC";

    private TextView beizhu_TextView,txt_shuoming1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This must run before setContentView, because the platform rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        setContentView(R.layout.phone_set_android);

        // MODE_MULTI_PROCESS makes the file reload values written by other processes of the app,
        // so each read here sees their latest commits.
        SharedPreferences appInstalled = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String ZHZT =appInstalled.getString("ZHZT","");
        // The global display flag falls back to 1 when the key has never been written.
        config.dcxs_flag = appInstalled.getInt("dcxs_flag", 1);

        send_str="phone_set";

        // Pads the content root by the system bar insets so the layout is not drawn under the
        // status and navigation bars. The insets are returned unconsumed so child views can still
        // see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Records this screen's file name in shared config, presumably for error reports raised
        // elsewhere.
        config.err_program="phone_set_android_Activity.java";

        ((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_set_android_Activity.this.finish();
            }
        });
        ((Button) findViewById(R.id.title_center)).setText("手机设置");
        ((Button) findViewById(R.id.title_right)).setVisibility(View.GONE);

        // getStringExtra returns null when the extra is absent. The null check turns that into an
        // empty string, so the length test below cannot throw.
        name=getIntent().getStringExtra("name");
        if(name==null)name="";
        // An empty name falls back to the stored user_name, which may itself be empty.
        if(name.length()<=0) {
            name = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("user_name", "");
        }

        // Epoch milliseconds, for example 1700000000000. Both DW_TIME keys below receive this same
        // value.
        Date datexx = new Date();
        long time= datexx.getTime();

        SharedPreferences gz_zt_str = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);

        SharedPreferences localCache_auto=getApplicationContext().getSharedPreferences("DW_TIME", MODE_MULTI_PROCESS);
        SharedPreferences.Editor prefEditor_auto = localCache_auto.edit();
        // commit() writes synchronously, so other processes that reload the file after this line
        // see the new timestamps.
        prefEditor_auto.putLong("DW_TIME1",time).putLong("DW_TIME2",time).commit();

        SharedPreferences set_phone_flag_preferences = getApplicationContext().getSharedPreferences("set_phone_flag", MODE_MULTI_PROCESS);
        SharedPreferences.Editor set_phone_flag_Editor = set_phone_flag_preferences.edit();
        // Flags that this settings screen has been opened at least once. The value is always 1 and
        // is never reset here.
        set_phone_flag_Editor.putInt("set_phone_flag",1).commit();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        //false 被禁止
        //true 允许
        notificationManagerCompat.areNotificationsEnabled();

        // step marks how far the try block got ("111", then "666", then "777"). If a lookup or
        // cast throws, the alert shows the last mark together with the exception text.
        String step="111";
        try {
            btn20 = (Button) findViewById(R.id.qx20);
            btn20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send_str is non-empty after onCreate, so every press appends one entry to
                    // the operation log.
                    if(send_str.length()>0){
                        config.set_cz_list(send_str+"-常规设置");
                    }

                    // Remembered so that quit() shows the verification hint instead of finishing
                    // silently.
                    quit_flag=1;
                    // Greys the button to show that it has been visited. The color is reset only
                    // when the activity is recreated.
                    btn20.setBackgroundColor(Color.parseColor("#eeeeee"));

                    Intent intent = new Intent();
                    intent.setClass(phone_set_android_Activity.this, m_loc_set_Activity.class);

                    startActivity(intent);

                }
            });

            ((Button) findViewById(R.id.qtqx)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the five-step guide. Each later step appears only when the previous
                    // step's positive button is pressed.
                    showAlert1();
                }
            });

            ((Button) findViewById(R.id.qtqx2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
        // Static explanation text, shown in the shared config alert.
        String s="要符合考勤要求，必须持续定位，因此，必须确保本app一直在后台运行。"
                +"其他权限有5步，任何步错误，都导致轨迹中断。"
                +"主菜单-用户必读-（8）容易错的设置，这里列出易错设置，去看看。";
            config.showAlertc(phone_set_android_Activity.this,s);
                }
            });

            // The buttons below open server help pages through config.zzb_open_url_activity.
            step="666";
            ((Button) findViewById(R.id.btn1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Device model and brand go into the query string so the server can return
                    // device-specific instructions. Values containing spaces or other reserved
                    // characters are appended as they are.
                    String  Model = android.os.Build.MODEL;
                    String   BRAND= android.os.Build.BRAND;

                    SharedPreferences  settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String s= settings.getString("user_name", "");
                    // Uses the name field resolved above, not the locally read user_name.
                    config.zzb_open_url_activity(phone_set_android_Activity.this, "http://"+config.ZDT_SERVER+"/m/zzb_phone_set.jsp?id=1&name="+name+"&os=android&Model="+Model+"&BRAND="+BRAND);

                }
            });
            step="777";
            setVIEW = (Button) findViewById(R.id.setVIEW);
            setVIEW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String  Model = android.os.Build.MODEL;
                    String  BRAND= android.os.Build.BRAND;
                    SharedPreferences  settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String s= settings.getString("user_name", "");
                    // Same query parameters as the btn1 page, but sent to the trajectory-help
                    // page.
                    config.zzb_open_url_activity(phone_set_android_Activity.this, "http://"+config.ZDT_SERVER+"/m/zzb_guiji_help.jsp?name="+name+"&os=android&Model="+Model+"&BRAND="+BRAND);

                }
            });


            ((Button) findViewById(R.id.sdsetjl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.zzb_open_url_activity(phone_set_android_Activity.this, "http://"+config.ZDT_SERVER+"/m/zzb_cjwd.jsp?id=104");

                }
            });


            // Lets the user decide whether the main menu keeps showing the setup reminder. The
            // reminder is stored as read_xz in its own preferences file.
            setOk = (Button) findViewById(R.id.setOK);
            setOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(phone_set_android_Activity.this);
                    builder.setMessage("取消提示吗？一旦取消，主菜单中将不再显示提示。如以后想重新设置手机，请选择 账户管理－手机设置。点击 继续提示 将在主菜单继续显示提示")
                            .setCancelable(false)
                            .setPositiveButton("取消提示", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which){
                                            // read_xz=1 turns the reminder off. The screen stays
                                            // open, and only the 继续提示 branch finishes it.
                                            getApplicationContext().getSharedPreferences("SETTING_PREF_read_xz",MODE_MULTI_PROCESS).edit().putInt("read_xz",1).commit();
                                        }
                    })
                            .setNeutralButton("继续提示", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    // read_xz=0 keeps the reminder, then closes this screen. The
                                    // negative button leaves everything unchanged.
                                    getApplicationContext().getSharedPreferences("SETTING_PREF_read_xz",MODE_MULTI_PROCESS).edit().putInt("read_xz",0).commit();
                                    finish();
                                }
                            })
                            .setNegativeButton("不变", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            ((Button) findViewById(R.id.setTC)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }catch (Exception e){
            // Reached when any findViewById cast or listener setup above throws. For example, a
            // missing setOK view after step "777" shows 请更新一下本app777 followed by the exception
            // text.
            showAlert("请更新一下本app"+step+e);
        }

        ImageView  spjc = (ImageView) findViewById(R.id.spjc);
        spjc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String brand = android.os.Build.BRAND;
                    // The brand selects the vendor instructions page. Any exception thrown while
                    // opening it is swallowed, so a failed tap does nothing.
                    config.zzb_open_url_activity(phone_set_android_Activity.this, "http://www.app-vendor.example/m/phone_szsm.jsp?BRAND="+brand);
                } catch (Exception e) {
                }
            }
        });


        ImageView kefu = (ImageView) findViewById(R.id.kefu);
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike the plain HTTP help links above, this one takes its scheme prefix
                    // from config.http_https.
                    config.zzb_open_url_activity(phone_set_android_Activity.this,config.http_https+config.ZDT_SERVER+"/m/zzb_cjwd.jsp?id=52");
                } catch (Exception e) {
                }
            }
        });

        // Reports flag=3 to the server when the screen is created. onDestroy sends the matching
        // flag=4. This runs on a worker thread because a network call on the main thread would
        // throw.
        new Thread() {
            public void run() {
                SharedPreferences SETTING_PREF=getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
                String rtn_str="";
                String encodedParams="";

                String Msession_str=SETTING_PREF.getString("Msession","");
                // The session token is appended to the query string, and the body stays empty. If
                // Msession was never stored, the request is sent with an empty token.
                String post_url= config.http_https+config.ZDT_SERVER+"/zdt/zzb_ml4.jsp"+
                        "?Msession="+Msession_str
                        +"&CZ="+"APP_RUN_ERR"
                        +"&flag="+"3"
                        ;

                try {

                    rtn_str= config.httpPOST(post_url, encodedParams);
                    // Normalises a null reply so that startsWith cannot throw.
                    if(rtn_str==null) rtn_str="";

                    // A reply such as ok:12 loses its three-character prefix and becomes 12. Any
                    // other reply, and any exception, is ignored.
                    if (rtn_str.startsWith("ok:")) {	//上传成功了

                        rtn_str=rtn_str.substring(3);

                    }
                } catch (Exception e) {
                }
            }
        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the system settings screens opened by the
        // guide, so newly stored flags are re-checked.
        showAlert_zqqr();
    }

    /**
     * Builds the correct-settings confirmation only when loc_zc_qr_flag is 1 and zq_qr_flag is
     * still 0. Both of its buttons set zq_qr_flag to 1, so the condition cannot hold again after
     * either button is pressed.
     */
    private void showAlert_zqqr() {

        SharedPreferences gz_zt_str = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);

        SharedPreferences loc_zc_qr_flag_preferences = getApplicationContext().getSharedPreferences("loc_zc_qr_flag", MODE_MULTI_PROCESS);
        // Both flags default to 0 when they have never been written.
        int loc_zc_qr_flag = loc_zc_qr_flag_preferences.getInt("loc_zc_qr_flag", 0);

        SharedPreferences zq_qr_flag_preferences = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
        int zq_qr_flag = zq_qr_flag_preferences.getInt("zq_qr_flag", 0);

        long loc_zc_qr_time = loc_zc_qr_flag_preferences.getLong("loc_zc_qr_time", 0);

                                    String month_day="";
        // A time of 0 means it was never recorded. month_day then stays empty, and the message
        // simply omits the date.
        if(loc_zc_qr_time>0) {
            Date time=new Date(loc_zc_qr_time);
            // For example, 1700000000000 formats as a month.day hour:minute:second string such as
            // 11.14 22:13:20, in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd HH:mm:ss");
            month_day = simpleDateFormat.format(time);
        }


        config.dingwei_msg("----------loc_zc_qr_flag="+loc_zc_qr_flag+",zq_qr_flag="+zq_qr_flag);

        // Only the case where some other component has set loc_zc_qr_flag to 1 and the user has
        // not yet acknowledged it.
        if(loc_zc_qr_flag==1&&zq_qr_flag==0) {
            NotificationManager notificationManager1;
            notificationManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the notification posted under id 1005, if one is showing.
            notificationManager1.cancel(1005);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String str="系统发现，"+ month_day +"手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences sc_qr_flag_qd = getApplicationContext().getSharedPreferences("sc_qr_flag", MODE_MULTI_PROCESS);
            int cc_times= sc_qr_flag_qd.getInt("sc_qr_flag", 0);
            // sc_qr_flag starts at 0, so the first time through it is set to 1 and the longer
            // first-time message replaces the default text.
            if(cc_times<=0) {   //首次提示
                sc_qr_flag_qd.edit().putInt("sc_qr_flag", 1).commit();
                str="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            builder.setMessage(str)
                    .setCancelable(false)

                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            // Both buttons store the same acknowledgement, so choosing 取消 also
                            // stops the prompt from returning.
                            SharedPreferences qr_preferences = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
                            SharedPreferences.Editor qr_prefEditor = qr_preferences.edit();
                            qr_prefEditor.putInt("zq_qr_flag",1).commit();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            SharedPreferences qr_preferences = getApplicationContext().getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS);
                            SharedPreferences.Editor qr_prefEditor = qr_preferences.edit();
                            qr_prefEditor.putInt("zq_qr_flag",1).commit();

                        }
                    });
            AlertDialog alert = builder.create();
        }

    }


    @Override
    public void onDestroy() {

        // Sends the flag=4 counterpart of the onCreate report on a worker thread. Only the
        // application context is used, so the thread does not depend on the destroyed activity.
        new Thread() {
            public void run() {
                SharedPreferences SETTING_PREF=getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
                String rtn_str="";
                String encodedParams="";

                String Msession_str=SETTING_PREF.getString("Msession","");
                String post_url= config.http_https+config.ZDT_SERVER+"/zdt/zzb_ml4.jsp"+
                        "?Msession="+Msession_str
                        +"&CZ="+"APP_RUN_ERR"
                        +"&flag="+"4"
                        ;

                try {

                    rtn_str = config.httpPOST(post_url, encodedParams);
                    if (rtn_str == null) rtn_str = "";

                    if (rtn_str.startsWith("ok:")) {	//上传成功了

                        rtn_str = rtn_str.substring(3);


                    }
                } catch (Exception e) {
                }
            }
        }.start();

        // The superclass call comes after the thread is started, and the thread does not wait for
        // the request to finish.
        super.onDestroy();
    }
    /**
     * Builds an intent for this app's system details page. FLAG_ACTIVITY_NEW_TASK lets it be
     * started from a non-activity context.
     */
    private Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        return intent;
    }


    /**
     * Opens a manufacturer-specific auto-start management screen. It returns 0 when startActivity
     * succeeds and 1 when anything throws, such as an unresolvable component. zqd_set_msgAlert
     * then falls back to general settings on 1.
     */
    public int jumpStartInterface(Context context) {

        try{
            String manufacturer = android.os.Build.MANUFACTURER;   // 例如：vivo
            config.dingwei_msg("jumpStartInterface当前机型：" + manufacturer);
            Intent intent = new Intent();
            ComponentName componentName = null;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The comparisons use exact case, so a manufacturer string that differs only in case
            // falls through to the app-details branch at the end.
            if (manufacturer.equals("Xiaomi")) { // 小米
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (manufacturer.equals("Letv")) { // 乐视
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (manufacturer.equals("samsung")) { // 三星
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (manufacturer.equals("HUAWEI")) { // 华为
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (manufacturer.equals("vivo")) { // VIVO
                // Android 8.0 (API 26) and later use one package, and older releases use another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    componentName = new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {
                    componentName = new ComponentName("com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                }
            } else if (manufacturer.equals("Meizu")) { // 魅族
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                // Probes whether the alternative screen resolves. If it does not, the component
                // falls back to the permission main screen.
                Intent intent1 = new Intent();
                intent1.setClassName("com.meizu.safe/.permission", "SmartBGActivity");
                if (context.getPackageManager().resolveActivity(intent1, 0) == null) {
                    componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
                }
            } else if (manufacturer.equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
                Intent intent1 = new Intent();
                intent1.setClassName("com.oppo.safe/.permission.startup", "StartupAppListActivity");
                if (context.getPackageManager().resolveActivity(intent1, 0) == null) {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity");
                }
            } else if (manufacturer.equals("ulong")) { // 酷派

                componentName = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
            } else { // 其他手机
// 跳转到应用详情
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }
            // For branches that only set an action, componentName is still null, and
            // setComponent(null) leaves the intent to be resolved by its action and data.
            intent.setComponent(componentName);

            context.startActivity(intent);

            // Returns 0 as soon as startActivity returns, whether or not the opened screen is the
            // intended one.
            return 0;
        }catch (Exception e){
            config.dingwei_msg("jumpStartInterface当前机型：err2222:"+e);
            return 1;
        }
    }


    /**
     * Generic one-button message dialog. Its cancellability follows dlg_flag, which is applied
     * after create() and overrides the builder's setCancelable(false).
     */
    private void showAlert(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(dlg_flag);
        alert.setCanceledOnTouchOutside(dlg_flag);
        alert.show();
    }

    /**
     * Exact-alarm status dialog. The 再打开 button sends the user to the system exact-alarm screen
     * again.
     */
    private void showAlert_jqlz(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }})
                .setNeutralButton("再打开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists from Android 12 (API 31).
                        startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));

                    }});
        AlertDialog alert = builder.create();
        alert.setCancelable(dlg_flag);
        alert.setCanceledOnTouchOutside(dlg_flag);
        alert.show();
    }




    /**
     * Asks before opening the battery-optimization exemption request. Pressing 取消 just closes the
     * dialog.
     */
    private void showAlert_htyx(String str) {  //后台运行权限
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("允许设置", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        // The system dialog opened here runs outside this activity, so its outcome
                        // is not returned to this code.
                        requestIgnoreBatteryOptimizations();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }


    /**
     * Returns false when the PowerManager service is unavailable, as well as when the app is not
     * exempt from battery optimization.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }


    /**
     * The system request screen for battery-optimization exemption. If no activity can handle the
     * intent, the exception is printed and the call does nothing.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 12 and later without exact-alarm permission, explains why it is needed. Otherwise
     * it reports the item as already set.
     */
    void show_alarm() {
        Binder.clearCallingIdentity();

        Context context_tmp = getApplicationContext();
        AlarmManager myAlarmManager = (AlarmManager) context_tmp.getSystemService(ALARM_SERVICE);

        // The SDK check short-circuits first, so canScheduleExactAlarms, which only exists on API
        // 31 and later, is never called on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !myAlarmManager.canScheduleExactAlarms()) {    //android12以上且没有精确闹钟权限
            String msg_str="精确闹钟权限，会让app的每次定位时间更准确，不开这个权限，轨迹可能缺失，导致考勤不合格。点击《允许设置》-找到业务掌中宝-打开相关开关。";
            showAlert_alarm(msg_str);
        }else{
            showAlert_jqlz("（4）精确闹钟-此项已设置好");

        }
    }
    /**
     * 允许设置 opens the system exact-alarm screen for the user to grant the permission.
     */
    private void showAlert_alarm(String str) {  //精确闹钟
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("允许设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                    }})
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Shows an explanation when overlay permission is missing, and a confirmation otherwise. It
     * also stores the application context in config.context, which quit() and showAlert1 later
     * read.
     */
    void show_top() {

        config.context = getApplicationContext();
        Binder.clearCallingIdentity();
        // canDrawOverlays requires API 23 or later.
        if (!Settings.canDrawOverlays(config.context)) {//如果没有悬浮窗权限
            String msg_str="屏幕顶层显示权限，有助于提升定位可靠性。点击《允许设置》后，在接下来显示的界面中允许（或打开开关）。";
            showAlert_top(msg_str);

        }else{
            showAlert("（4）顶层显示-此项已设置好");
        }
    }

    /**
     * The positive button goes through requestACTION_MANAGE_OVERLAY_PERMISSION, which re-checks
     * the permission before opening the settings screen.
     */
    private void showAlert_top(String str) {  //去顶部显示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("允许设置", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        requestACTION_MANAGE_OVERLAY_PERMISSION();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    // android 6.0或以上做权限判断
    public void requestACTION_MANAGE_OVERLAY_PERMISSION() {
        // Opens the overlay settings only while the permission is still missing. Launch failures
        // are printed and otherwise ignored.
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the brand-specific power-saving instructions in an embedded WebView inside a dialog.
     * 设置 then opens the system battery usage screen.
     */
    private void sd_set_msgAlert()	{

        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.zqd_set_alert, null);

        String brand = android.os.Build.BRAND;

        WebView webView = (WebView)textEntryView.findViewById(R.id.webview);
        // The brand is appended without encoding. JavaScript stays at the WebView default here,
        // unlike showAlert5.
        webView.loadUrl( "http://www.app-vendor.example/m/phone_sd_set.jsp?BRAND="+brand);
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("关闭省电模式（耗电保护）")
                .setView(textEntryView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)			{	}
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) 	{
                        SharedPreferences checkpxswdpreferences = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        // resolveActivity returns null when no activity handles
                        // ACTION_POWER_USAGE_SUMMARY. In that case nothing is started, which
                        // avoids an ActivityNotFoundException.
                        if (getPackageManager().resolveActivity(intent, 0) != null){ // 系统中存在这个activity才跳转
                            startActivity(intent);
                        }
                    }
                })
                .create();
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Opens the same brand instructions page as the spjc image, and swallows any failure.
     */
    private void szsm_set_msgAlert()	{
        try {
            String brand = android.os.Build.BRAND;
            config.zzb_open_url_activity(phone_set_android_Activity.this, "http://www.app-vendor.example/m/phone_szsm.jsp?BRAND="+brand);
        } catch (Exception e) {
        }
    }



    /**
     * Same WebView dialog pattern as sd_set_msgAlert, but for auto-start instructions. 设置
     * delegates to jumpStartInterface.
     */
    private void zqd_set_msgAlert()	{

        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.zqd_set_alert, null);

        String brand = android.os.Build.BRAND;

        WebView webView = (WebView)textEntryView.findViewById(R.id.webview);
        webView.loadUrl( "http://www.app-vendor.example/m/phone_zqd_set.jsp?BRAND="+brand);
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("完成自启动设置")
                .setView(textEntryView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)			{	}
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) 	{
                        SharedPreferences checkpxswdpreferences = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);

                        config.dingwei_msg("44444 kz_zqd_flag置为1");


                        // A return value of 1 means the vendor screen could not be launched, so
                        // general system settings are opened instead.
                        int ii=jumpStartInterface(phone_set_android_Activity.this);
                        if(ii>0){
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    }
                })
                .create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Routes the first back-key press through quit() so the exit checks run. Repeat events from a
     * held key are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                quit();
            }
        }
        // Returns false for every key, including the back key, so the event is reported as not
        // consumed.
        return false;
    }


    /**
     * Asks for confirmation when exact-alarm permission is missing on Android 12 and later.
     * Otherwise it finishes directly or shows a verification hint, depending on quit_flag and
     * gz_zt_str.
     */
    public void quit() {
        String gz_zt_str;
        SharedPreferences checkpxswdpreferences = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);

        SharedPreferences kz_zqd_flag_preferences = getApplicationContext().getSharedPreferences("kz_sd_flag", MODE_MULTI_PROCESS);
        // Both values are read from the preferences file named kz_sd_flag and default to 1 here,
        // while the exit thread below defaults them to 0.
        int kz_zqd_flag=kz_zqd_flag_preferences.getInt("kz_zqd_flag",1);
        int kz_sd_flag=kz_zqd_flag_preferences.getInt("kz_sd_flag",1);

        SharedPreferences kz_js_flag_preferences = getApplicationContext().getSharedPreferences("kz_js_flag", MODE_MULTI_PROCESS);
        int kz_js_flag=kz_js_flag_preferences.getInt("kz_js_flag",1);

        // An empty gz_zt_str, the default, does not equal A, so the second hint is used.
        gz_zt_str=checkpxswdpreferences.getString("gz_zt_str","");

            String s="";
        // Relies on config.context having been set earlier, for example by show_top.
        AlarmManager myAlarmManager = (AlarmManager) config.context.getSystemService(ALARM_SERVICE);
                            // Starts true, which covers devices below Android 12, where exact
                            // alarms need no separate grant.
                            boolean kz_yx_flag = true;   //true有权限，false关闭
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {    //判断是android12的
                if(!myAlarmManager.canScheduleExactAlarms()) {//没有精确闹钟权限
                    kz_yx_flag=false;
                }
            }

            // s is filled only when the exact-alarm permission is missing. It stays empty in every
            // other case.
            if(!kz_yx_flag) {
                s = "设置全部完成？确认退出吗？1-5项必须确保正确，任何遗漏都会导致锁屏后轨迹中断，逐项完成后，按7验证。";

            }

            // Any non-empty message here is far longer than five characters, so this test is
            // equivalent to the permission being missing.
            if(s.length()>5) {
                new AlertDialog.Builder(this)
                        .setTitle("请选择")
                        .setMessage(s)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) 	{
                                setProgressBarIndeterminateVisibility(true);
                                // Builds the exit log line on a worker thread, then calls
                                // finish(), which the platform accepts from any thread.
                                new Thread() {
                                    public void run() {

                                        SharedPreferences checkpxswdpreferences = getApplicationContext().getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);

                                    SharedPreferences kz_zqd_flag_preferences = getApplicationContext().getSharedPreferences("kz_sd_flag", MODE_MULTI_PROCESS);
                                    int kz_zqd_flag=kz_zqd_flag_preferences.getInt("kz_zqd_flag",0);
                                    int kz_sd_flag=kz_zqd_flag_preferences.getInt("kz_sd_flag",0);
                                    SharedPreferences kz_js_flag_preferences = getApplicationContext().getSharedPreferences("kz_js_flag", MODE_MULTI_PROCESS);
                                    int kz_js_flag=kz_js_flag_preferences.getInt("kz_js_flag",0);


                                        // Compact status line. For example, zqd=1, not exempt from
                                        // battery optimization, overlay granted, sd=0 and js=1
                                        // give 退出设置：Z=1I=0顶=1电=0锁=1.
                                        String exit_msg="退出设置：Z="+kz_zqd_flag+"I="+(isIgnoringBatteryOptimizations()?1:0)+"顶="+(Settings.canDrawOverlays(phone_set_android_Activity.this)?1:0)+"电="+kz_sd_flag+"锁="+(kz_js_flag);
                                                    config.set_cz_list(exit_msg);
                                            phone_set_android_Activity.this.finish();
                                    }
                                }.start();

                            }
                        })
                        .setNegativeButton("不退出", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) 	{
                            }
                        })
                        .create()
                        .show();


            }else{
                // If the general-settings button was never pressed, the screen simply closes.
                if(quit_flag==0){
                finish();
                }else {

                // Both hints close the screen whichever button is pressed. Only the message
                // differs, depending on whether gz_zt_str is A.
                if ( gz_zt_str.equals("A")) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("每次修改设置，都按第（7）个按钮的方法验证设置是否正确。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    phone_set_android_Activity.this.finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    phone_set_android_Activity.this.finish();
                                }
                            })
                            .create()
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("现在，请打卡上班，按第（7）个按钮的方法验证设置是否正确。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    phone_set_android_Activity.this.finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    phone_set_android_Activity.this.finish();
                                }
                            })
                            .create()
                            .show();
                }
            }

        }


    }

    /**
     * Reads the post-notification app-op through reflection on AppOpsManager. It returns true only
     * when checkOpNoThrow reports MODE_ALLOWED for this app's uid and package.
     */
    public static boolean isNotificationEnabled(Context context) {
        final String CHECK_OP_NO_THROW = "checkOpNoThrow";
        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null; /* Context.APP_OPS_MANAGER */
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            // The op code is a hidden static field, looked up by name because it is not part of
            // the public API.
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // For a static field the argument to get is ignored, so any object works there.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Arguments are the op code, the uid and the package name, in the order of
            // checkOpNoThrow's signature.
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

        // Reached when any of the five caught reflection exceptions is thrown, so a failed lookup
        // reads as notifications disabled.
        return false;
    }


    /**
     * Step 1 of the five-step guide: overlay permission. It first records xfc_qx1=1 through
     * config.context, which must already be set. It always returns an empty string.
     */
    private String showAlert1() {
        String tmp_s="";
        config.context.getSharedPreferences("xfc_qx", MODE_MULTI_PROCESS).edit().putString("xfc_qx1", "1").commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(phone_set_android_Activity.this);
        // 1. 添加对话框内容
        builder.setMessage("点《检查/设置》找到本app，点击进去，打开开关。\n\n帮助：主菜单《用户必读》最后有微信客服。截图说明第几步不会，以及你的手机。\n\n《取消》则取消后面所有设置。")
                .setTitle("(第1步/共5步)打开悬浮窗权限")
                .setCancelable(false)
                // 2. 添加按钮事件
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The next step's dialog is shown before the settings screen opens, so it
                        // is waiting when the user comes back. 取消 ends the chain because the later
                        // dialogs are never built.
                        showAlert2();

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


        return tmp_s;
    }

    /**
     * Step 2: opens the manufacturer's auto-start or background-run screen. When no mapping
     * exists, it opens this app's details page instead.
     */
    private String showAlert2() { //后台自启动什么的
        String tmp_s="";
        AlertDialog.Builder builder = new AlertDialog.Builder(phone_set_android_Activity.this);
        // 1. 添加对话框内容
        builder.setMessage("点《检查/设置》，打开或关闭自启动/允许后台运行的开关：\n\n注意看，有些手机开关需要打开，而有些手机(如华为)开关需要关上。\n\n鸿蒙5.0以上则没有自启动（没有自然就没法完成这一项了）。\n\n《取消》则取消后面所有设置。")
                .setTitle("(2/5)自启动、允许后台运行")
                .setCancelable(false)
                // 2. 添加按钮事件
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The manufacturer is lower-cased so that the case labels match regardless
                        // of how the device reports its capitalisation.
                        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(); //手机品牌
                        Intent intent = new Intent();
                        try {
                            switch (manufacturer) { //打开app的自启动设置界面
                                case "huawei":
                                    intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                                    break;
                                case "samsung":
                                    intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                                            "com.samsung.android.sm.ui.ram.AutoRunActivity"));
                                    break;
                                case "xiaomi":
                                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                    break;
                                case "oppo":
                                    intent.setComponent(new ComponentName("com.coloros.safecenter",
                                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                                    break;
                                case "oneplus":
                                    intent.setComponent(new ComponentName("com.oneplus.security",
                                            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
                                    break;
                                case "vivo":
                                    intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                    break;
                                // Unmapped manufacturers get this app's system details page.
                                default:
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    break;
                            }
                        } catch (Exception e) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                        }
                        // Step 3 is queued before the launch below, keeping the same order as the
                        // other steps.
                        showAlert3();

                        try {
                            // A mapped component that is missing on the device makes startActivity
                            // throw. The fallback then opens the system application list, and a
                            // second failure is ignored.
                            startActivity(intent);
                        } catch (Exception e) {   //都抛出异常 则跳转至设置界面
                            try {
                                Intent intent1 = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            }catch (Exception e2) {
                            }
                        }

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


        return tmp_s;
    }

    /**
     * Step 3: asks for battery-optimization exemption, after queuing step 4.
     */
    private String showAlert3() { //电池优化什么的
        String tmp_s="";
        AlertDialog.Builder builder = new AlertDialog.Builder(phone_set_android_Activity.this);
        // 1. 添加对话框内容
        builder.setMessage("注意：选择“不限制”，不能选“智能、自动”等选项，智能/自动就是让手机自己做主，因此，会按它的理解限制app运行。")
                .setTitle("(第3步/共5步)后台耗电策略")
                .setCancelable(false)
                // 2. 添加按钮事件
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        showAlert4();

                            PowerManager power_tmp = (PowerManager) getSystemService(POWER_SERVICE);
                            // A toast is shown only when the PowerManager service is unavailable.
                            // Otherwise the exemption request screen opens without checking
                            // whether the app is already exempt.
                            if ((power_tmp!=null)) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }else{
                                Toast.makeText(phone_set_android_Activity.this, "ok",
                                        Toast.LENGTH_LONG).show();
                            }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


        return tmp_s;
    }
    /**
     * Step 4: explains power-saving modes, queues step 5, then opens the top-level system
     * settings, because no single power-saving screen is targeted.
     */
    private String showAlert4() { //关闭省电
        String tmp_s="";
        AlertDialog.Builder builder = new AlertDialog.Builder(phone_set_android_Activity.this);
        // 1. 添加对话框内容
        builder.setMessage("手机进入省电状态，会限制app的运行，所以，要确保app正常形成轨迹，就要关闭省电，上班期间，不让手机进入省电状态。\n\n手机的省电五花八门，情景、神隐、睡眠、锁屏省电等等，隐藏很深，只要你设置过都会影响，严格来说，前2步都是因为省电。")
                .setTitle("(第4步/共5步)关闭省电")
                .setCancelable(false)
                // 2. 添加按钮事件
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("检查/设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Step 5 is the last dialog and queues nothing further.
                        showAlert5();

                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


        return tmp_s;
    }

    /**
     * Step 5: shows a server page with lock-to-keep-running instructions in a WebView dialog. Both
     * buttons only close it. It returns an empty string.
     */
    private String showAlert5() { //加锁保护后台运行

            String s = "";

            String Model = android.os.Build.MODEL;
            String BRAND = android.os.Build.BRAND;
            SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
            String user_name = settings.getString("user_name", "");

            // Uses the stored user_name rather than the name field, with the model and brand
            // appended unencoded.
            String str_url = "http://" + config.ZDT_SERVER + "/m/zzb_phone_set.jsp?id=4&name=" + user_name + "&os=android&Model=" + Model + "&BRAND=" + BRAND;

        // Sends the same query parameters to the background-lock help page, over plain HTTP on
        // config.ZDT_SERVER.
        str_url= "http://"+config.ZDT_SERVER+"/m/zzb_houtai_suo.jsp?name="+user_name+"&os=android&Model="+Model+"&BRAND="+BRAND;

            LayoutInflater inflater = LayoutInflater.from(phone_set_android_Activity.this);
            final View textEntryView = inflater.inflate(R.layout.zzb_open_url_activity, null);

            //设置webView
            WebView webView = (WebView) textEntryView.findViewById(R.id.webview);
            // DOM storage is enabled and caching is turned off, so each opening fetches the page
            // fresh.
            WebSettings webSettings = webView.getSettings();
            // 默认是false，不许可页面加载JavaScript，
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //不要缓存

            webView.loadUrl(str_url);

            // 看文字！！！ and 取消 both just dismiss the dialog, and neither stores anything.
            AlertDialog alert = new AlertDialog.Builder(phone_set_android_Activity.this)
                    .setTitle("(第5步/共5步)加锁保护后台运行")
                    .setView(textEntryView)
                    .setPositiveButton("看文字！！！", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) 	{
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) 	{
                        }
                    })
                    .create();
        // Back and outside taps are blocked, so one of the two buttons must be used to close the
        // dialog.
        alert.setCancelable(false);

        alert.show();

        return s;
    }


}
