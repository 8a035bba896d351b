/*
 * Runs the promoter's main menu: a grid of feature tiles with digit badges, duty-state and wake-up
 * buttons in the title bar, and a set of checks that send the user to location and phone settings.
 * Lifecycle methods start background threads that call the server over HTTP and post message codes
 * to zzb_Handler, which redraws the grid or shows alerts on the UI thread. onStart fills the kh_
 * fields with the bound outlet's data, while ZZB_LOC_Receiver and start_dw fill lo and la;
 * ItemClickListener combines the two into a distance before opening the sign-in or data-report
 * screens. Most settings live in multi-process SharedPreferences reached through config.context
 * and are reread on each resume or click, so edits made elsewhere show up without restarting this
 * screen.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class menu_cxy_Grid_Activity extends Activity {

    private DBHelper dbhelper;

    private int menu_cs = 0;

    /**
     * Stays 0 in this class, so every tile that uses it as its badge gets the z0 drawable. The
     * count fields below index the same ten-entry numberDrawables array, which is why each of them
     * is kept between 0 and 9 before show_menu reads it.
     */
    private int zeroBadgeIndex = 0;
    /**
     * Badge counts for the notice, to-do and pending-photo tiles. The onResume thread sets them
     * from the server reply, and onResume sets the photo count from the local table. They are
     * written off the UI thread and read by show_menu after message 1.
     */
    private int gstzCount = 0;
    private int dbsyCount = 0;
    private int photoCount = 0;
    private int feedbackCount = 0;
    private int gd_sl = 0;

    /**
     * Device position as strings of degrees times 1,000,000, for example "31230000" for 31.23
     * degrees. ZZB_LOC_Receiver and the LocationManager callback in start_dw write them, and the
     * distance code in ItemClickListener parses them.
     */
    private String lo = null;
    private String la = null;

    private String WDMC = "";
    /**
     * Bound outlet data that the onStart thread copies from its server reply. kh_lo staying null
     * is how the rest of the class tells that no outlet is bound: the thread then sends message 5,
     * and the sign-in and data-report tiles show the same "not bound" alert.
     */
    private String kh_lo = null;
    private String kh_la = null;
    private String kh_code = null;
    private String kh_name = null;
    private String kh_obj_lb = null;
    private String kh_obj_jb = null;
    String err_msg = "";
    ImageView photo;
    ImageView m_zzb_cz_ts_1;

    /**
     * Read from SETTING_PREF. Each value from 0 to 5 picks a title prefix in onResume, and
     * show_menu also reads it to decide whether codes longer than five characters get the data
     * tiles.
     */
    int BB = 0;
    ZZB_LOC_Receiver LOCReceiver = null;

    /**
     * Polling thread that onCreate creates and starts and onDestroy interrupts; its loop calls
     * start_dw on the UI thread every 20 seconds.
     */
    Thread new_Thread = null;

    int BFJL = 0;

    /**
     * While it is 0, the next onResume queries the badge counts even inside the current ten-minute
     * window. Any tile click sets it to 1. The notice, to-do and feedback branches set it back to
     * 0, so coming back from those screens always refreshes the counts.
     */
    int zx_select = 0;
    /**
     * Loaded once in onCreate together with new_VERNAME and used only by the upgrade gate in
     * ItemClickListener. A later change to these preferences takes effect only after the activity
     * is created again.
     */
    int VER_RQ = 0;
    int VER_SJ_RQ = 0;

    String new_VERNAME = "";

    /**
     * Latch that lets show_menu send message 10, the edition-mismatch alert, once per activity
     * instance even though show_menu runs on every resume and every badge refresh.
     */
    int bb_zh_err = 0;
    String cz_menu_str = "";
    /**
     * Set to 1 while the showAlert_qx dialog is open and cleared by either of its buttons, so a
     * second call does not stack another dialog.
     */
    int qx_flag = 0;
    /**
     * Prefix for the event names that the alert methods pass to config.set_cz_list. onCreate sets
     * it, and each use is skipped while it is empty.
     */
    String send_str = "";

    @Override
    public void onRestart() {
        super.onRestart();
        // onResume always runs right after onRestart and replaces this title whenever BB is from 0
        // to 5, so this text stays only for other BB values.
        setTitle("终端通-促销员版");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Today's date as yyyyMMdd. It is compared with the date stored under save_date, so a duty
        // state saved on an earlier day counts as not signed in.
        String all7 = new SimpleDateFormat("yyyyMMdd").format(new Date());

        // The gz_zt_str preference holds the duty state: "A" and "B" select the two status titles
        // and control broadcasts below, and any other value means not signed in.
        SharedPreferences settings = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
        String gz_zt_str = settings.getString("gz_zt_str", "");

        SharedPreferences settings8 = config.context.getSharedPreferences("save_date", Activity.MODE_MULTI_PROCESS);
        String date7 = settings8.getString("date", "");

        SharedPreferences settings2 = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
        String _user_name = settings2.getString("user_name", "");

        SharedPreferences settings4 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String Msession = settings4.getString("Msession", "");
        // WDMC is the outlet word inserted into the "not bound" alerts in the handler and in
        // ItemClickListener. It is reread on every resume.
        WDMC = settings4.getString("WDMC", "");

        BB = settings4.getInt("BB", 0);
        BFJL = settings4.getInt("BFJL", 100);

        String qd_date = settings2.getString("qd_date", "");
        config.set_cz_list("主菜单");

        if (gz_zt_str == null) gz_zt_str = "";

        // If the saved date is not today, the title says not signed in whatever gz_zt_str holds,
        // and no CTL_ACTION broadcast is sent.
        if (!date7.equals(all7)) {
            if (BB == 1) {
                setTitle("专业版-促销员:未签到");
            } else if (BB == 2) {
                setTitle("定位版-促销员:未签到");
            } else if (BB == 0) {
                setTitle("普及版-促销员:未签到");
            } else if (BB == 3) {
                setTitle("工单版-促销员:未签到");
            }else if (BB == 4) {
                setTitle("外巡版-促销员:未签到");
            }else if (BB == 5) {
                setTitle("综合版-促销员:未签到");
            }

        } else
        {
            if (gz_zt_str.equals("A")) {
                if (BB == 1) {
                    setTitle("专业版-促销员:上班状态");
                } else if (BB == 2) {
                    setTitle("定位版-促销员:上班状态");
                } else if (BB == 0) {
                    setTitle("普及版-促销员:上班状态");
                } else if (BB == 3) {
                    setTitle("工单版-促销员:上班状态");
                }else if (BB == 4) {
                    setTitle("外巡版-促销员:上班状态");
                }else if (BB == 5) {
                    setTitle("综合版-促销员:上班状态");
                }

                // Broadcast limited to this app's package by setPackage. On every resume while on
                // duty it hands the CTL_ACTION handler control 2, state A, the user name and the
                // session.
                Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
                intent.putExtra("control", 2);
                intent.putExtra("qd_type", "A");  //A上班
                intent.setPackage(getPackageName());
                intent.putExtra("user_name", _user_name);
                intent.putExtra("Msession", Msession);
                sendBroadcast(intent);

            } else if (gz_zt_str.equals("B")) {
                if (BB == 1) {
                    setTitle("专业版-促销员:下班状态");
                } else if (BB == 2) {
                    setTitle("定位版-促销员:下班状态");
                } else if (BB == 0) {
                    setTitle("普及版-促销员:下班状态");
                } else if (BB == 3) {
                    setTitle("工单版-促销员:下班状态");
                }else if (BB == 4) {
                    setTitle("外巡版-促销员:下班状态");
                }else if (BB == 5) {
                    setTitle("综合版-促销员:下班状态");
                }

                // Same broadcast for the off-duty state B, so the handler receives the current
                // state on each resume.
                Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
                intent.putExtra("control", 2);
                intent.putExtra("qd_type", "B");
                intent.setPackage(getPackageName());
                intent.putExtra("user_name", _user_name);
                intent.putExtra("Msession", Msession);
                sendBroadcast(intent);

            } else {
                if (BB == 1) {
                    setTitle("专业版-促销员:未签到");
                } else if (BB == 2) {
                    setTitle("定位版-促销员:未签到");
                } else if (BB == 0) {
                    setTitle("普及版-促销员:未签到");
                } else if (BB == 3) {
                    setTitle("工单版-促销员:未签到");
                }else if (BB == 4) {
                    setTitle("外巡版-促销员:未签到");
                }else if (BB == 5) {
                    setTitle("综合版-促销员:未签到");
                }
            }
        }
        ImageButton qlhx = (ImageButton) this.findViewById(R.id.qlhx);
        ImageButton sbzt = (ImageButton) this.findViewById(R.id.sbzt);

        // The duty button shows x0 by default, xs while on duty and xx while off duty. The icon is
        // set again on every resume, so it follows changes to gz_zt_str.
        Drawable d = getResources().getDrawable(R.drawable.x0);
        if (gz_zt_str.equals("A")) {
            d = getResources().getDrawable(R.drawable.xs);

            Binder.clearCallingIdentity();
            // While on duty, a missing "draw over other apps" permission brings up this blocking
            // alert on every resume until the permission is granted.
            if (!Settings.canDrawOverlays(config.context)) {
                String errMsg = "手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。";
                showAlert(errMsg);
            }
        } else if (gz_zt_str.equals("B")) {
            d = getResources().getDrawable(R.drawable.xx);
        }
        sbzt.setBackground(d);

        // The listener is replaced on each resume. ZHZT and user_lb are read when the button is
        // clicked, so the page URL reflects the preferences at that moment.
        sbzt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.set_cz_list("上班状态_cxy");
                SharedPreferences settings4 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String ZHZT = settings4.getString("ZHZT", "");
                String user_lb = settings4.getString("user_lb", "");

                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_zcd.jsp?id=menu_cxy&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, url);
            }
        });

        SharedPreferences settings3 = config.context.getSharedPreferences("qlhx", Activity.MODE_MULTI_PROCESS);
        // A missing qlhx preference reads as 9, which lands in the inactive branch below.
        int qlhx_td = settings3.getInt("qlhx", 9);

        // Values below 5 enable the wake-up page. The else branch installs an empty listener so
        // that a listener set on an earlier resume, when the value was still below 5, no longer
        // fires.
        if (qlhx_td < 5) {
            Drawable qlhx_d = getResources().getDrawable(R.drawable.qlhx);
            qlhx.setBackground(qlhx_d);

            qlhx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    config.set_cz_list("强力唤醒_cxy");
                    SharedPreferences settings4 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                    String ZHZT = settings4.getString("ZHZT", "");
                    String user_lb = settings4.getString("user_lb", "");

                    String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_qlhx.jsp?id=menu_cxy&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                    config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, url);
                }
            });
        } else {
            Drawable qlhx_d = getResources().getDrawable(R.drawable.kun20x20);
            qlhx.setBackground(qlhx_d);
            qlhx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
        Button titleBtn = (Button) this.findViewById(R.id.title_center);

        try {
            dbhelper = new DBHelper(this);
            // Counts the rows of zzb_pic_table for the pending-photo badge. The count is capped at
            // 9 because it indexes numberDrawables. If the query throws, photoCount keeps its
            // earlier value and the menu is still drawn.
            Cursor cursor = dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");
            int xc = cursor.getCount();
            if (xc > 9) {
                photoCount = 9;
            } else {
                photoCount = xc;
            }
            try {
                cursor.close();
            } catch (Exception e) {

            }
            dbhelper.close();

        } catch (Exception e) {
        }
        // Draws the grid at once with the counts from the last query. The thread below redraws it
        // through message 1 once the server has answered.
        show_menu();

        SharedPreferences settings_time = config.context.getSharedPreferences("SELECT_TIME", Activity.MODE_MULTI_PROCESS);
        String zd_date = settings_time.getString("MENU_TIME", "");
        String now_time = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        // 同一个十分钟内、且已进入过菜单项时，不再向服务器查询消息数量
        if (!zd_date.equals(now_time.length() >= 12 ? now_time.substring(0, now_time.length() - 1) : now_time) || zx_select == 0) {

            // The progress indicator shown here is hidden by zzb_Handler, which hides it for every
            // message it receives.
            setProgressBarIndeterminateVisibility(true);
            new Thread() {

                @Override
                public void run() {

                    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                    String Msession = settings.getString("Msession", "");
                    menu_cs = menu_cs + 1;

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");// 24小时制设置日期格式。
                    String dt_time = df.format(new Date());

                    String IMEI = config.getIMEI(getApplicationContext());
                    String user_name = settings.getString("user_name", "");

                    String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_check_msg.jsp?user_name=" + user_name + "&CZ=GET_GSTZ_COUNT&imei=" + IMEI + "&DateTime=" + dt_time;
                    try {
                        String t_str = config.httpPOST(url, "");
                        // After "ok:" the reply is a run of "&KEY=value" fields read by get_zd.
                        // Each count is clamped to 0..9: "&DBSY=12" gives 9 and "&GSTZ=-1" gives
                        // 0. A non-numeric value makes parseInt throw; the catch then skips the
                        // remaining keys, and counts parsed before it keep their new values.
                        if (t_str.startsWith("ok:")) {
                            t_str = t_str.substring(3);
                            String xx = get_zd(t_str, "GSTZ");
                            if (xx != null) gstzCount = Math.max(0, Math.min(9, Integer.parseInt(xx)));

                            String xx2 = get_zd(t_str, "DBSY");
                            if (xx2 != null) dbsyCount = Math.max(0, Math.min(9, Integer.parseInt(xx2)));

                            String xx3 = get_zd(t_str, "FKXX");
                            if (xx3 != null) feedbackCount = Math.max(0, Math.min(9, Integer.parseInt(xx3)));

                            String xx_gd_sl = get_zd(t_str, "GDSL");
                            if (xx_gd_sl != null) gd_sl = Math.max(0, Math.min(9, Integer.parseInt(xx_gd_sl)));
                        }
                        if (gstzCount > 9) gstzCount = 9;
                        if (dbsyCount > 9) dbsyCount = 9;
                        if (photoCount > 9) photoCount = 9;
                        if (feedbackCount > 9) feedbackCount = 9;
                        if (gd_sl > 9) gd_sl = 9;
                    } catch (Exception e) {

                    }

                    // Message 1 is sent whether or not the request succeeded, so the handler
                    // always hides the progress indicator and redraws with whatever counts are
                    // current.
                    Message m = new Message();
                    m.what = 1;
                    zzb_Handler.sendMessage(m);

                    SharedPreferences settings2 = config.context.getSharedPreferences("SELECT_TIME", Activity.MODE_MULTI_PROCESS);
                    SimpleDateFormat time7 = new SimpleDateFormat("yyyyMMddHHmm");
                    String zd_date;
                    String s_zd_date = time7.format(new Date());
                    // Stores the ten-minute window key in the same form that onResume compares
                    // against. It is written after the query, so a slow request leaves the old key
                    // in place until the request finishes.
                    zd_date = (s_zd_date.length() >= 12 ? s_zd_date.substring(0, s_zd_date.length() - 1) : s_zd_date);
                    settings2.edit().putString("MENU_TIME", zd_date).commit();

                }
            }.start();
        }

        // gj_time changes once per clock hour. It is saved before any check runs, so the checks
        // below happen at most once an hour whether or not they end in an alarm.
        String gj_time = now_time = new SimpleDateFormat("yyyy-MM-dd-kk").format(new Date());
        boolean b_gj = false;
        settings = config.context.getSharedPreferences("gj_time", Activity.MODE_MULTI_PROCESS);
        String last_gj_time = settings.getString("gj_time", "");
        if (!last_gj_time.equals(gj_time)) {
            // 每小时最多检查一次轨迹告警
            settings.edit().putString("gj_time", gj_time).commit();
            if (config.dcxs_flag == 1)
                Settings.canDrawOverlays(this);

            SharedPreferences setts_zqd_flag = config.context.getSharedPreferences("zqd_flag", Activity.MODE_MULTI_PROCESS);
            // zqd_flag and sd_flag read as 1 when missing, which counts as passing. ign is 1 only
            // when PowerManager reports the app as exempt from battery optimization.
            int zqd_flag = setts_zqd_flag.getInt("zqd_flag", 1);
            int sd_flag = setts_zqd_flag.getInt("sd_flag", 1);

            int ign = isIgnoringBatteryOptimizations() ? 1 : 0;

            SharedPreferences setts_ygj_flag = config.context.getSharedPreferences("ygj_flag", Activity.MODE_MULTI_PROCESS);
            int ygj_flag = setts_ygj_flag.getInt("ygj_flag", 1);

            // All three conditions must hold: ygj_flag at 0 or below, at least one failing phone
            // check, and the on-duty state A. For example, ygj 0, zqd 1, sd 1, ign 0 and state A
            // raises the alarm. ygj_flag is set back to 1 at once, so another alarm waits until it
            // drops to 0 or below again.
            if (ygj_flag <= 0 && (zqd_flag == 0 || sd_flag == 0 || ign <= 0) && gz_zt_str.equals("A")) {
                b_gj = true;
                setts_ygj_flag.edit().putInt("ygj_flag", 1).commit();

                String csm = "发现轨迹不达标";
                SharedPreferences setts_GPZC_qr_flag = config.context.getSharedPreferences("loc_zc_qr_flag", Activity.MODE_MULTI_PROCESS);
                long locTime = setts_GPZC_qr_flag.getLong("loc_zc_qr_time", 0);
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm"); // 设置日期格式
                if (locTime > 0) {
                    String recordedDateTime = dateFormat.format(locTime);
                }
                int dw_gjcs = 0;
                SharedPreferences setts_gjcs = config.context.getSharedPreferences("dw_gjcs", Activity.MODE_MULTI_PROCESS);
                dw_gjcs = setts_gjcs.getInt("dw_gjcs", 0);
                // The counter grows only while it is at most 100, so it stops at 101 and the text
                // passed to set_cz_list stays bounded.
                if(dw_gjcs <= 100)
                {
                    dw_gjcs++;
                    setts_gjcs.edit().putInt("dw_gjcs",dw_gjcs).commit();
                }

                // gj_date_time comes from the gz_zt_str preferences that settings2 points to, and
                // it starts the alarm text.
                String gj_date_time = settings2.getString("gj_date_time", "");
                SharedPreferences settings7 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String user_lb = settings7.getString("user_lb", "");
                // Users whose user_lb is "M" get no alarm dialog, but the ygj_flag reset and the
                // counter increment above still happen for them.
                if (!user_lb.equals("M"))
                {
                    // showAlert_set returns at once while an earlier alarm dialog is still open,
                    // so hourly checks cannot stack dialogs.
                    showAlert_set(gj_date_time + csm + "\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。Z" + zqd_flag + "D" + sd_flag + "I" + ign);
                    config.set_cz_list("定位不正常告警cs=" + dw_gjcs);
                }
            }
        }

        settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String user_name = settings.getString("user_name", "");
        if(!b_gj) {
            if (user_name.startsWith("10199")) {
                user_name.length();
            }
        }
    }

    /**
     * Works only when loc_zc_qr_flag is 1 and zq_qr_flag is 0. It cancels notification 1005 and
     * picks the message. Both buttons store zq_qr_flag 1, so once either is pressed, later calls
     * return at the first check.
     */
    private void showAlert_zqqr() {
        SharedPreferences settings3 = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);

        SharedPreferences setts_GPZC_qr_flag = config.context.getSharedPreferences("loc_zc_qr_flag", Activity.MODE_MULTI_PROCESS);
        int loc_zc_qr_flag = setts_GPZC_qr_flag.getInt("loc_zc_qr_flag", 0);

        SharedPreferences setts_ZQ_qr_flag = config.context.getSharedPreferences("zq_qr_flag", Activity.MODE_MULTI_PROCESS);
        int zq_qr_flag = setts_ZQ_qr_flag.getInt("zq_qr_flag", 0);

        long locTime = setts_GPZC_qr_flag.getLong("loc_zc_qr_time", 0);

        // loc_zc_qr_time holds milliseconds since the epoch and is formatted as month.day and
        // time. A value of 0 leaves the time text empty.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm:ss"); // 设置日期格式
        String recordedDateTime = "";
        if (locTime > 0) {
            recordedDateTime = dateFormat.format(locTime);
        }
        config.dingwei_msg("----------loc_zc_qr_flag=" + loc_zc_qr_flag + ",zq_qr_flag=" + zq_qr_flag);

        if (loc_zc_qr_flag == 1 && zq_qr_flag == 0) {
            NotificationManager nc = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nc.cancel(1005);
        } else {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = "系统发现，" + recordedDateTime + "手机设置大概正确了，请保持设置，不要轻易改变。";
        SharedPreferences setts_qr_flag = config.context.getSharedPreferences("sc_qr_flag", Activity.MODE_MULTI_PROCESS);
        int sc_qr_flag = setts_qr_flag.getInt("sc_qr_flag", 0);
        // Only the first time through, sc_qr_flag is set to 1 and the longer message with the
        // going-outside instructions replaces the short one.
        if (sc_qr_flag <= 0) {
            setts_qr_flag.edit().putInt("sc_qr_flag", 1).commit();
            msg = "系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本手机有网络可用。";
        }

        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Context context = config.context;
                        SharedPreferences setts_ZQ_qr_flag = context.getSharedPreferences("zq_qr_flag", Activity.MODE_MULTI_PROCESS);
                        setts_ZQ_qr_flag.edit().putInt("zq_qr_flag", 1).commit();
                        return;
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Context context = config.context;
                        SharedPreferences setts_ZQ_qr_flag = context.getSharedPreferences("zq_qr_flag", Activity.MODE_MULTI_PROCESS);
                        setts_ZQ_qr_flag.edit().putInt("zq_qr_flag", 1).commit();
                        return;
                    }
                });
        AlertDialog alert = builder.create();
        return;
    }

    /**
     * Asks PowerManager whether this package is exempt from battery optimization. The onResume
     * alarm check and both settings-routing dialogs use the result to decide whether the phone
     * setup is complete.
     */
    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        // 默认应用未加入白名单
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Fetches the bound outlet on every start, whether first launch or return from another screen,
     * so kh_ values refresh whenever the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setProgressBarIndeterminateVisibility(true);
        new Thread() {

            @Override
            public void run() {

                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF",
                        Activity.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=SELECT_CXY_DM";

                Message m = new Message();
                try {
                    String t_str = config.httpPOST(url, "");
                    // The kh_ fields change only on an "ok:" reply; otherwise they keep the values
                    // from an earlier start. The message code is 8 on success, 5 whenever kh_lo is
                    // still null (this overrides 8 when the reply has no LA field), 3 on any
                    // exception, and 0 when the reply is not ok but kh_lo was already set.
                    if (t_str.startsWith("ok:")) {
                        t_str = t_str.substring(3);
                        kh_lo = get_zd(t_str, "LA");
                        kh_la = get_zd(t_str, "LO");
                        kh_code = get_zd(t_str, "NAME");
                        kh_name = get_zd(t_str, "KH_JIANCHENG");

                        kh_obj_lb = get_zd(t_str, "OBJ_LB");
                        kh_obj_jb = get_zd(t_str, "OBJ_JB");

                        m.what = 8;
                    }

                    if (kh_lo == null) m.what = 5;

                } catch (Exception e) {
                    m.what = 3;
                }

                zzb_Handler.sendMessage(m);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press opens the quit dialog, so holding the key does
        // not stack dialogs. The method returns false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quit();
        }

        return false;
    }

    /**
     * Asks for confirmation. "Yes" sends the QUIT request with the saved session on a background
     * thread, ignores any failure, then sends message 9 so that finish runs on the UI thread.
     */
    public void quit() {
        new AlertDialog.Builder(this).setTitle("请选择").setMessage(
                R.string.quit_msg).setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        setProgressBarIndeterminateVisibility(true);
                        new Thread() {
                            @Override
                            public void run() {

                                SharedPreferences settings = config.context
                                        .getSharedPreferences("SETTING_PREF",
                                                Activity.MODE_MULTI_PROCESS);
                                String Msession = settings.getString(
                                        "Msession", "");

                                String url;
                                url = config.http_https
                                        + config.get_ZDT_SERVER(getApplicationContext())
                                        + "/zdt/mphone_ywy_login.jsp?CZ=QUIT&Msession="
                                        + Msession;

                                try {
                                    config.httpPOST(url, "");
                                } catch (Exception e) {
                                }

                                Message m = new Message();
                                m.what = 9;
                                zzb_Handler.sendMessage(m);
                            }
                        }.start();

                    }
                }).setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }).create().show();
    }  //quit

    /**
     * Created in onCreate. The threads started in onStart and onResume run only after onCreate,
     * and receiver callbacks arrive on the main thread after onCreate returns, so each post finds
     * it set.
     */
    private Handler zzb_Handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which would otherwise throw.
        // The indeterminate progress feature backs the setProgressBarIndeterminateVisibility
        // calls.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_cxy_grid_activity);
        setTitle("test");
        config.err_program = "menu_cxy_Grid_Activity.java";
        SharedPreferences setts = config.context
                .getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String zhzt = setts.getString("ZHZT", "");

        send_str = "menu_cxy";
        // 处理系统栏和刘海
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The receiver is registered as not exported, so other apps cannot deliver ZZB_location to
        // it. Its onReceive runs on the main thread, which is why it can touch views and post to
        // zzb_Handler directly.
        LOCReceiver = new ZZB_LOC_Receiver();
        IntentFilter filterLOC = new IntentFilter();
        filterLOC.addAction("com.zdt.zzb.action.ZZB_location");
        ContextCompat.registerReceiver(this, LOCReceiver, filterLOC, ContextCompat.RECEIVER_NOT_EXPORTED); // was built, never registered: 签到打卡/数据提报 waited for a fix forever

        SharedPreferences ssj_settings = config.context.getSharedPreferences("sjsetts", Activity.MODE_MULTI_PROCESS);

        // set_msg defaults to true, so the hint button shows until the user picks "不再显示", which
        // stores false. "本次消失" only hides the button for this activity instance, and it shows
        // again the next time the activity is created.
        Boolean phone_set = ssj_settings.getBoolean("set_msg", true);

        if (phone_set) {

            Button setmsg = (Button) this.findViewById(R.id.dingwei_set_msg);
            setmsg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String kkk = "通常，手机设置只做一次（有些手机使用中会偶尔自己变，那样就要重新检查设置。只要卸载app，设置参数就丢了，再次安装就要重新设置）。手机设置是本app操作中最难的点（让手机不要干扰这个app的运行，难度取决于手机），也是必须完成的。若怕难不完成，上班期间就缺少、甚至没有定位，影响您的考勤。以后不再显示这个信息，还是只是本次消失显示？";
                    new AlertDialog.Builder(menu_cxy_Grid_Activity.this)
                            .setTitle("请选择")
                            .setMessage(
                                    kkk)
                            .setNegativeButton("不再显示",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            setmsg.setVisibility(View.GONE);
                                            ssj_settings.edit().putBoolean("set_msg", false).commit();
                                        }
                                    })
                            .setNeutralButton("本次消失",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            setmsg.setVisibility(View.GONE);
                                        }
                                    })
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            return;
                                        }
                                    }).create().show();
                }
            });
        } else {
            Button setmsg = (Button) this.findViewById(R.id.dingwei_set_msg);
            setmsg.setVisibility(View.GONE);
        }

        // Calls start_dw every 20 s until onDestroy interrupts it. Each call may raise the
        // permission dialog again while permission is missing.
        new_Thread = new Thread() {

            @Override
            public void run() {
                while (true) {
                    runOnUiThread(() -> start_dw()); // start_dw may show the permission dialog: UI thread

                    try {
                        // An interrupt during the sleep throws and ends the loop. An interrupt
                        // that arrives between sleeps leaves the flag set, so the next sleep
                        // throws at once and the loop still ends.
                        Thread.sleep(20 * 1000);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        new_Thread.start(); // was built, never started

        // err_msg holds the network-error text from resources.
        err_msg = getString(R.string.net_err).toString();

        // The Handler is built on the main thread, so every callback runs there. Each message
        // hides the progress indicator. Code 1 redraws the grid, 5 shows the "not bound" alert, 10
        // shows the edition-mismatch alert and 9 finishes the activity; other codes only hide the
        // indicator.
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //共通的代码
                setProgressBarIndeterminateVisibility(false);

                if (msg.what == 1) {
                    show_menu();
                }

                if (msg.what == 5) {

                    try {
                        showAlert("您还没绑定" + WDMC + "，或者原来绑定的" + WDMC + "已经被删除，无法完成。请您的经理登录电脑，选择：" + WDMC + "管理－" + WDMC + "资料管理－重新绑定" + WDMC + "，重新为您绑定后再操作。");
                    } catch (Exception e) {
                    }
                } else if (msg.what == 10) {

                    showAlert("您的账号角色为“促销员”，但这个角色属于专业版或综合版，您现在的企业版本不支持该功能，所以，您账户的“数据提报”功能无法使用。请系统管理员修改员工类别，或变更企业版本。");
                }

                if (msg.what == 9) {
                    finish();
                }

                return true;
            }
        });

        // The help page URL is built when the button is clicked, from the current ZHZT and
        // user_lb, with id=menu_cxy.
        Button rightbtn = (Button) this.findViewById(R.id.title_right);
        rightbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String ZHZT1 = settings.getString("ZHZT", "");
                String zh_user_lb = settings.getString("user_lb", "");
                String url = "";

                url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=menu_cxy" + "&os=android&qiye_zt=" + ZHZT1 + "&user_lb=" + zh_user_lb;

                config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, url);
            }
        });
        Button leftbtn1 = (Button) this.findViewById(R.id.title_left);
        leftbtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new AlertDialog.Builder(menu_cxy_Grid_Activity.this).setTitle("请选择")
                        .setMessage(
                                R.string.quit_msg).setPositiveButton(
                        "退出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                setProgressBarIndeterminateVisibility(true);

                                new Thread() {
                                    @Override
                                    public void run() {

                                        config.httpPOST(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/mphone_ywy_login.jsp?CZ=QUIT&Msession=" + config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS).getString("Msession", ""), ""); // quit() here is the confirm dialog itself: send its QUIT

                                        finish();
                                    }
                                }.start();

                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }).create().show();
            }
        });

        // The version fields are read once here and then used by the upgrade gate in
        // ItemClickListener.
        SharedPreferences se = config.context.getSharedPreferences("SETTING_PREF",
                Context.MODE_MULTI_PROCESS);
        VER_RQ = se.getInt("VER_RQ", 0);
        VER_SJ_RQ = se.getInt("VER_SJ_RQ", 0);

        new_VERNAME = se.getString("new_VERNAME", "");

        String cVER = config.getVerName(getApplicationContext());
        try {
            float t_old = Float.parseFloat(cVER);
        } catch (Exception e) {
        }

        float t_new = 0;
        try {
            t_new = Float.parseFloat(new_VERNAME);
        } catch (Exception e) {
        }

        String xBB = se.getString("XBB", "");

    }

    /**
     * Only when config.dcxs_flag is 1 and the overlay permission is missing does this show the
     * non-cancelable settings prompt.
     */
    void show_top() {
        if (config.dcxs_flag == 1 && !Settings.canDrawOverlays(this)) {
            String msg = "允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关";
            showAlert_top(msg);
        }
    }

    private void showAlert_top(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("允许设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        context.startActivity(intent);
                    }
                }).setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Opens the system overlay-permission page for this package, but only when the permission is
     * not yet granted. A failure to start the page is printed and ignored.
     */
    public void requestACTION_MANAGE_OVERLAY_PERMISSION() {
        if (!Settings.canDrawOverlays(this)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

            Uri uri = Uri.parse("package:" + getPackageName());

            intent.setData(uri);

            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties lstImageItem from the end, notifying the current adapter after each removal.
     * Afterwards show_menu builds a new list and a new adapter anyway.
     */
    private void deleteItem() {
        int count = lstImageItem.size();
        while (count > 0) {
            lstImageItem.remove(count - 1);
            saImageItems.notifyDataSetChanged();
            count = lstImageItem.size();
        }
    }

    SimpleAdapter saImageItems;
    ArrayList<HashMap<String, Object>> lstImageItem;

    /**
     * Rebuilds the whole grid on each call. It runs from onResume and from message 1, so tiles,
     * badges and colours always follow the current preferences and counts.
     */
    public void show_menu() {
        if (lstImageItem != null) deleteItem();

        // Digit badge drawables for 0 to 9. Every count used as an index must stay within 0..9.
        int[] numberDrawables = {R.drawable.z0, R.drawable.z1, R.drawable.z2, R.drawable.z3, R.drawable.z4,

                R.drawable.z5, R.drawable.z6, R.drawable.z7, R.drawable.z8, R.drawable.z9};
        // Twelve tile background colours. Colour indexes past the data tiles are taken mod 12, so
        // they wrap back to the first colours.
        int[] cn = {R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4, R.drawable.color_5,

                R.drawable.color_6, R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10,

                R.drawable.color_11, R.drawable.color_12};

        // Icon positions 0 to 14 line up with the tiles built below; resources[14] belongs to the
        // logout entry.
        int[] resources = {R.drawable.x_menu_98, R.drawable.x_menu_35, R.drawable.x_menu_4, R.drawable.x_menu_67, R.drawable.x_menu_97,
                R.drawable.x_menu_40, R.drawable.x_menu_11, R.drawable.x_menu_7, R.drawable.x_menu_26, R.drawable.chenlie_pic, R.drawable.x_menu_77,
                R.drawable.menu_help, R.drawable.x_menu_11, R.drawable.x_menu_26,
                R.drawable.f_menu_48};

        GridView gridview = (GridView) findViewById(R.id.GridView01);
        gridview.setNumColumns(4);
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImageN", cn[0]);
        map.put("ItemImage", resources[0]);//添加图像资源的ID
        map.put("ItemText", "上级通知");
        map.put("shuzi_flag", numberDrawables[gstzCount]);
        lstImageItem.add(map);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("ItemImageN", cn[1]);
        map2.put("ItemImage", resources[1]);
        map2.put("ItemText", "待办消息");
        map2.put("shuzi_flag", numberDrawables[dbsyCount]);
        lstImageItem.add(map2);
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("ItemImageN", cn[2]);
        map3.put("ItemImage", resources[2]);
        map3.put("ItemText", "工作日报");
        map3.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        lstImageItem.add(map3);
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("ItemImageN", cn[3]);
        map4.put("ItemImage", resources[3]);
        map4.put("ItemText", "签到打卡");
        map4.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        lstImageItem.add(map4);
        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("ItemImageN", cn[4]);
        map6.put("ItemImage", resources[4]);
        map6.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        map6.put("ItemText", "我的轨迹");
        lstImageItem.add(map6);
        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("ItemImageN", cn[5]);
        map7.put("ItemImage", resources[5]);
        map7.put("ItemText", "考勤记录");
        map7.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        lstImageItem.add(map7);
        SharedPreferences setts_user_lb = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String user_lb_str = setts_user_lb.getString("user_lb", ""); //员工类别
        String zt_str = setts_user_lb.getString("zt", ""); //员工状态
        String code = setts_user_lb.getString("code", "");
        String FKFY = setts_user_lb.getString("code", "");
        BB = setts_user_lb.getInt("BB", 0);
        if (code == null) code = "";
        // mx is the next colour index. It is 6 after the six fixed tiles and becomes 9 when the
        // three data tiles are added.
        int mx = 6;
        // 编码长度不少于5位时，只有专业版、综合版才显示数据提报等菜单
        if (!(code.length() < 5 || (code.length() > 5 && (BB == 1 || BB == 5))))
        {
            if (bb_zh_err == 0) {
                bb_zh_err = 1;
                Message m = new Message();
                m.what = 10;
                zzb_Handler.sendMessage(m);
            }
        } else {

            HashMap<String, Object> map8 = new HashMap<String, Object>();
            map8.put("ItemImageN", cn[6]);
            map8.put("ItemImage", resources[6]);
            map8.put("ItemText", "数据提报");
            map8.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);

            lstImageItem.add(map8);

            HashMap<String, Object> map9 = new HashMap<String, Object>();
            map9.put("ItemImageN", cn[7]);
            map9.put("ItemImage", resources[7]);
            map9.put("ItemText", "查询统计");
            map9.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
            lstImageItem.add(map9);
            HashMap<String, Object> map10 = new HashMap<String, Object>();
            map10.put("ItemImageN", cn[8]);
            map10.put("ItemImage", resources[8]);
            map10.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
            map10.put("ItemText", "订单管理");
            lstImageItem.add(map10);
            mx = 9;
        }
        HashMap<String, Object> map11 = new HashMap<String, Object>();
        // With the data tiles present (mx 9), this tile gets colour 9, account gets 10, help 11,
        // required reading (12 mod 12) 0, and the optional anti-cheat tile 1.
        map11.put("ItemImageN", cn[mx % 12]);
        map11.put("ItemImage", resources[9]);
        map11.put("ItemText", "待传照片");
        map11.put("shuzi_flag", numberDrawables[photoCount]);

        lstImageItem.add(map11);
        HashMap<String, Object> map12 = new HashMap<String, Object>();
        map12.put("ItemImageN", cn[(mx + 1) % 12]);
        map12.put("ItemImage", resources[10]);
        map12.put("ItemText", "账户管理");
        map12.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        lstImageItem.add(map12);

        SharedPreferences setts5 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String zhzt = setts5.getString("ZHZT", "");
        HashMap<String, Object> map43 = new HashMap<String, Object>();
        map43.put("ItemImageN", cn[(mx + 2) % 12]);
        map43.put("ItemImage", resources[11]);
        map43.put("ItemText", "操作帮助");
        SharedPreferences setts_help_flag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", Activity.MODE_MULTI_PROCESS);
        // Until help_read_flag is set, the help tile shows the duihaom badge. Clicking the help
        // tile stores 1, so the next redraw shows the plain z0 badge.
        if (setts_help_flag.getInt("help_read_flag", 0) <= 0) {
            map43.put("shuzi_flag", R.drawable.duihaom);
        } else {
            map43.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
        }
        lstImageItem.add(map43);

        HashMap<String, Object> map52 = new HashMap<String, Object>();
        map52.put("ItemImageN", cn[(mx + 3) % 12]);
        map52.put("ItemImage", resources[12]);
        map52.put("ItemText", "用户必读");
        lstImageItem.add(map52);

        SharedPreferences setts = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String _FZB_XS_FLAG = setts.getString("FZB_XS_FLAG", "1");

        // FZB_XS_FLAG is "1" when missing, so the anti-cheat tile appears only when the flag is
        // explicitly "0". Either branch advances mx past the tiles actually placed.
        if (_FZB_XS_FLAG.equals("0")) {
            HashMap<String, Object> map53 = new HashMap<String, Object>();
            map53.put("ItemImageN", cn[(mx + 4) % 12]);
            map53.put("ItemImage", resources[13]);
            map53.put("ItemText", "防 作 弊");
            lstImageItem.add(map53);
            mx = mx + 5;

        } else {

            mx = mx + 4;
        }

        // The version-intro tile appears only when ZHZT is "0". It takes the next colour, and mx
        // moves past it.
        if (zhzt.equals("0")) {
            HashMap<String, Object> map13 = new HashMap<String, Object>();
            map13.put("ItemImageN", cn[(mx) % 12]);
            map13.put("ItemImage", R.drawable.icon_45);
            map13.put("shuzi_flag", numberDrawables[zeroBadgeIndex]);
            map13.put("ItemText", "版本简介");
            lstImageItem.add(map13);
            mx = mx + 1;
        }
        // 退出登录项只构建，不加入菜单
        HashMap<String, Object> map14 = new HashMap<String, Object>();
        map14.put("ItemImageN", cn[(mx) % 12]);
        map14.put("ItemImage", resources[14]);
        map14.put("ItemText", "退出登录");

        // SimpleAdapter copies each map's values into the night_item views by key order: icon,
        // badge, label and background colour.
        saImageItems = new SimpleAdapter(this, //context
                lstImageItem, R.layout.night_item,//lstImageItem
                new String[]{"ItemImage", "shuzi_flag", "ItemText", "ItemImageN"}, new int[]{R.id.ItemImage,

                R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN});

        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new ItemClickListener());

        int wb_flag = 0;
        SharedPreferences setts_qyhd = config.context.getSharedPreferences("set_phone_flag", Activity.MODE_MULTI_PROCESS);
        wb_flag = setts_qyhd.getInt("set_phone_flag", 0);
    }

    /**
     * Non-cancelable prompt whose "设置" button asks the system to exempt the app from battery
     * optimization. "取消" just closes the dialog.
     */
    private void showAlert_htyx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestIgnoreBatteryOptimizations();
                    }
                }).setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Opens the system request to exempt this package from battery optimization. If no activity
     * handles the intent, the exception is printed and nothing else happens.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Receives ZZB_location fixes as degree-times-1,000,000 strings. Missing extras become empty
     * strings, so the length checks never see null.
     */
    class ZZB_LOC_Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            la = intent.getStringExtra("la");
            lo = intent.getStringExtra("lo");
            if (lo == null) lo = "";
            if (la == null) la = "";

            // If both strings are shorter than 2 characters, there is no usable fix: it asks again
            // 3 s later through zzb_Handler, so the main thread is not held, and returns with the
            // receiver still registered.
            if (lo.length() < 2 & la.length() < 2) {
                try {
                    zzb_Handler.postDelayed(() -> { if (!isDestroyed()) start_dw(); }, 3000); //3秒后再定位
                    return;
                } catch (Exception e) {
                }
            }

            int last_la = 0;
            int last_lo = 0;
            try {
                last_la = Integer.parseInt(la);
            } catch (Exception e) {
            }
            try {
                last_lo = Integer.parseInt(lo);
            } catch (Exception e) {
            }

            // After the first usable fix the receiver unregisters itself, so later ZZB_location
            // broadcasts do not reach this instance and only the LocationManager callback in
            // start_dw updates lo and la. The later unregister in onDestroy then throws, and that
            // exception is caught.
            try {
                unregisterReceiver(LOCReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dispatches tile clicks by label text. Labels missing from this chain fall through to the
     * "not open" toast.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String menu_text_str = (String) item.get("ItemText");

            String NOW_VERNAME = config.getVerName(getApplicationContext());

            //强制升级：不是最新版本时，除账户管理外，主菜单的子项都不能用。
            if (VER_SJ_RQ == 1 && VER_RQ == 0 && !new_VERNAME.equals(NOW_VERNAME)) {

                if(menu_text_str.equals("账户管理")){

                } else {
                    String kkk = "必须升级软件，才能使用此功能。\n\n升级方法：\n\n选择  账户管理->软件升级";
                    showAlert(kkk);
                    return;
                }
            }

            String menu_text = (String) item.get("ItemText");
            // The title is set to the tile text before dispatch, and onResume replaces it when the
            // user returns.
            setTitle(menu_text);
            Intent intent = new Intent();

            zx_select = 1;
            // zx_select is set to 1 for every click. Only the branches that reset it to 0 force a
            // badge refresh on the next resume.
            config.set_cz_list(menu_text);

            if (menu_text.equals("上级通知")) {

                zx_select = 0;
                //启动上级通知窗口
                intent.setClass(menu_cxy_Grid_Activity.this,
                        ListView_GSTZ_Activity.class);
                intent.putExtra("form", menu_text);
                startActivity(intent);

            } else if (menu_text.equals("待办消息")) {

                zx_select = 0;
                intent.setClass(menu_cxy_Grid_Activity.this,
                        ListView_dbsy_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", menu_text);
                startActivity(intent);
            } else if (menu_text.equals("信息汇报")) {

                intent.setClass(menu_cxy_Grid_Activity.this,
                        zdt_xxhb_Activity.class);
                intent.putExtra("form", menu_text);
                startActivity(intent);
            } else if (menu_text.equals("查看反馈")) {
                zx_select = 0;
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("工作日报")) {

                intent.setClass(menu_cxy_Grid_Activity.this,
                        sub_menu_rbgl_Grid_Activity.class);
                intent.putExtra("form", menu_text);
                startActivity(intent);

            } else if (menu_text.equals("签到打卡")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();

                // A null kh_lo means the onStart query has not returned outlet data, so sign-in
                // stops with the "not bound" alert.
                if (kh_lo == null) {

                    try {
                        showAlert("您还没绑定" + WDMC + "，或者原来绑定的" + WDMC + "已经被删除，无法完成。请您的经理登录电脑，选择：" + WDMC + "管理－" + WDMC + "资料管理－重新绑定" + WDMC + "，重新为您绑定后再操作。");

                    } catch (Exception e) {
                    }
                    return;
                }

                if (lo == null) {
                    try {
                        showAlert("还未完成定位，请稍等。");
                    } catch (Exception e) {
                    }

                } else {

                    // Haversine distance with an Earth radius of 6,378,100 m. The stored values
                    // are degrees times 1,000,000, hence the division. For two points 0.001
                    // degrees of latitude apart, a is about 1.745e-5 rad and s comes to about
                    // 111.3 m, so jl_kh is 111.
                    double r = 6378100;

                    // yc_x holds the device latitude and yc_y the device longitude. y2 and x2 hold
                    // the outlet's latitude and longitude.
                    double yc_x = (Double.parseDouble(la) / 1000000);
                    double yc_y = (Double.parseDouble(lo) / 1000000);

                    double y2 = Double.parseDouble(kh_la) / 1000000;
                    double x2 = Double.parseDouble(kh_lo) / 1000000;
                    double rlat1 = (y2 * Math.PI / 180.0);
                    double rlat2 = (yc_x * Math.PI / 180.0);

                    double a = rlat1 - rlat2;
                    double b = (x2 * Math.PI / 180.0 - yc_y * Math.PI / 180.0);

                    // 球面距离（米）
                    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                            + Math.cos(rlat1) * Math.cos(rlat2) * Math.pow(Math.sin(b / 2), 2)));
                    s = s * r;

                    // The distance is rounded to whole metres and passed as a string, together
                    // with both coordinate pairs and the outlet fields, to the sign-in overlay
                    // under request code 1.
                    long jl_kh = Math.round(s);
                    Intent intent_dw = new Intent();
                    intent_dw.setClass(menu_cxy_Grid_Activity.this, qiandao_ywy_Overlay.class);
                    intent_dw.putExtra("from", "cxy_qd");
                    intent_dw.putExtra("kh_code", kh_code);
                    intent_dw.putExtra("kh_name", kh_name);

                    intent_dw.putExtra("lo", lo);
                    intent_dw.putExtra("la", la);
                    intent_dw.putExtra("kh_lo", kh_lo);
                    intent_dw.putExtra("kh_la", kh_la);
                    intent_dw.putExtra("jl_kh", jl_kh + "");
                    intent_dw.putExtra("kh_obj_lb", kh_obj_lb);
                    intent_dw.putExtra("kh_obj_jb", kh_obj_jb);
                    startActivityForResult(intent_dw, 1);

                }

            } else if (menu_text.equals("我的轨迹")) {
                SharedPreferences settings2 = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String user_name = settings2.getString("user_name", "");

                intent.setClass(menu_cxy_Grid_Activity.this, select_rq_wo_ywgj_Activity.class);
                intent.putExtra("title", menu_text);
                intent.putExtra("YWY_NAME", user_name);
                startActivity(intent);


            } else if (menu_text.equals("考勤记录")) {

                intent.setClass(menu_cxy_Grid_Activity.this,
                        select_rq_listwo_kq_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", menu_text);
                intent.putExtra("_lb", "1");
                startActivity(intent);
            } else if (menu_text.equals("价格稽核")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("商品管理")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("业务数据")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("数据提报")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
                // Data reporting needs the same outlet binding and device fix as sign-in, and
                // computes the same distance before opening its screen.
                if (kh_lo == null) {
                    try {
                        showAlert("您还没绑定" + WDMC + "，或者原来绑定的" + WDMC + "已经被删除，无法完成。请您的经理登录电脑，选择：" + WDMC + "管理－" + WDMC + "资料管理－重新绑定" + WDMC + "，重新为您绑定后再操作。");
                    } catch (Exception e) {
                    }
                    return;
                }

                if (lo == null) {
                    try {
                        showAlert("尚未完成定位，请稍等再试。");
                    } catch (Exception e) {
                    }

                } else {
                    double r = 6378100;

                    double yc_x = (Double.parseDouble(la) / 1000000);
                    double yc_y = (Double.parseDouble(lo) / 1000000);

                    double y2 = Double.parseDouble(kh_la) / 1000000;
                    double x2 = Double.parseDouble(kh_lo) / 1000000;
                    double rlat1 = (y2 * Math.PI / 180.0);
                    double rlat2 = (yc_x * Math.PI / 180.0);

                    double a = rlat1 - rlat2;
                    double b = (x2 * Math.PI / 180.0 - yc_y * Math.PI / 180.0);

                    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                            + Math.cos(rlat1) * Math.cos(rlat2) * Math.pow(Math.sin(b / 2), 2)));
                    s = s * r;

                    long jl_kh = Math.round(s);

                    Intent intent_dw = new Intent();
                    intent_dw.setClass(menu_cxy_Grid_Activity.this, sub3_menu_zdsjtb_Grid_Activity.class);
                    intent_dw.putExtra("from", "数据提报");
                    intent_dw.putExtra("kh_code", kh_code);
                    intent_dw.putExtra("kh_name", kh_name);

                    intent_dw.putExtra("lo", lo);
                    intent_dw.putExtra("la", la);
                    intent_dw.putExtra("kh_lo", kh_lo);
                    intent_dw.putExtra("kh_la", kh_la);
                    intent_dw.putExtra("jl_kh", jl_kh + "");
                    startActivityForResult(intent_dw, 1);
                }
            } else if (menu_text.equals("订单管理")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("查询统计")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("待传照片")) {
                // The pending-photo screen is started for a result under request code 1. Returning
                // resumes this activity, and onResume then recounts the photo table.
                intent.setClass(menu_cxy_Grid_Activity.this,
                        upload_zc_pic_Activity.class);
                intent.putExtra("form", menu_text);
                startActivityForResult(intent, 1);

            } else if (menu_text.equals("销售清单")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("陈列拍照")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("话术管理")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("培训资料")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("考试")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("光荣榜")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("培训考试")) {

                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("学习园地")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("账户管理")) {

                intent.setClass(menu_cxy_Grid_Activity.this,
                        sub_menu_zhgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", menu_text);
                startActivity(intent);
            } else if (menu_text.equals("版本简介")) {

                intent.setClass(menu_cxy_Grid_Activity.this,
                        yindao2_Activity.class);

                startActivity(intent);
            } else if (menu_text.equals("其他功能")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("更新记录")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("了解终端通")) {
                Toast.makeText(getApplicationContext(),
                        menu_text + "被注释", Toast.LENGTH_LONG).show();
            } else if (menu_text.equals("关注微信")) {
                intent.setClass(menu_cxy_Grid_Activity.this,
                        join_weixin_Activity.class);
                startActivity(intent);

            } else if (menu_text.equals("操作帮助")) {

                // The help page URL carries the user name, user_lb, BB and a delay derived from
                // WZJK.
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
                String user_name = settings.getString("user_name", "");
                String user_lb = settings.getString("user_lb", "");
                int bb = settings.getInt("BB", 0);

                SharedPreferences setts = config.context
                        .getSharedPreferences("SETTING_PREF_" + "help_read_flag",
                                Activity.MODE_MULTI_PROCESS);
                // Marks help as read, so the next show_menu swaps the help tile's duihaom badge
                // for z0.
                if (setts.getInt("help_read_flag", 0) != 1)
                    setts.edit().putInt("help_read_flag", 1).commit();

                SharedPreferences settings_gzlx = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
                Float cws;
                // getFloat throws ClassCastException when WZJK was stored as an int, and the catch
                // then reads it as an int. A missing value counts as 1 either way.
                try{  // WZJK 可能以 float 或 int 保存
                    cws = settings_gzlx.getFloat("WZJK", 1);
                } catch (Exception e) {
                    cws = (float) settings_gzlx.getInt("WZJK", 1);
                }
                // The delay is tenths, truncated: a WZJK of 1.5 gives 15, and the default 1 gives
                // 10.
                int wzjk= (int) (cws*10);

                try {
                    config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_cz10bz.jsp?name=" + user_name + "&lb=" + user_lb + "&bb=" + bb + "&delay=" + wzjk);
                } catch (Exception e) {

                }
            } else if (menu_text.equals("用户必读")) {

                SharedPreferences settings_gzlx = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
                Float cws;
                try{  // WZJK 可能以 float 或 int 保存
                    cws = settings_gzlx.getFloat("WZJK", 1);
                } catch (Exception e) {
                    cws = (float) settings_gzlx.getInt("WZJK", 1);
                }
                // The required-reading page receives the same delay value that the help branch
                // computes.
                int wzjk= (int) (cws*10);

                try {
                    config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_guiji_video.jsp?os=android&delay=" + wzjk);
                } catch (Exception e) {
                }
            } else if (menu_text.equals("防 作 弊")) {
                SharedPreferences se = config.context
                        .getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);

                String FZB_XS_FLAG = se.getString("FZB_XS_FLAG", "0");
                String zhzt = se.getString("ZHZT", "");

                // When the flag is "0" and ZHZT is "0", an explanation dialog comes first and its
                // OK button opens the page; otherwise the page opens directly.
                if (FZB_XS_FLAG.equals("0") && zhzt.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(menu_cxy_Grid_Activity.this);
                    builder.setMessage("系统管理员登录电脑（http://www.service.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭或开启app的《防作弊》。").setCancelable(
                            false).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                    builder.create().show();
                } else {
                    try {
                        config.zzb_open_url_activity(menu_cxy_Grid_Activity.this, "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp");
                    } catch (Exception e) {
                    }
                }

            } else if (menu_text.equals("退出登录")) {

                new AlertDialog.Builder(menu_cxy_Grid_Activity.this).setTitle("请选择")
                        .setMessage(
                                "退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）").setPositiveButton(
                        "退出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                setProgressBarIndeterminateVisibility(true);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        config.set_cz_list("退出主菜单");
                                        quit();
                                        finish();
                                    }
                                }.start();

                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }).create().show();

            } else {

                Toast.makeText(getApplicationContext(),
                        menu_text + ":本功能暂不开放！", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Finds "&KEY=" in t_str and returns the text after it up to the next '&', or the trimmed rest
     * of the string when there is none. It returns null when the key is absent, and a key at the
     * very start without a leading '&' is not found.
     */
    public String get_zd(String t_str, String key) {
        String tt_input = t_str;
        int tt_index = tt_input.indexOf("&" + key + "=");
        String result = "";
        if (tt_index < 0) {
            return null;
        }

        // Skips the '&', the key and the '=', hence key.length() + 2. For "&GSTZ=3&DBSY=12" and
        // key GSTZ this starts at index 6 and gives "3&DBSY=12".
        tt_input = tt_input.substring(tt_index + key.length() + 2);

        tt_index = tt_input.indexOf("&");
        // Continuing the example, the next '&' is at index 1, so the result is "3". For DBSY there
        // is no later '&', so the trimmed remainder "12" is returned.
        if (tt_index >= 0) result = tt_input.substring(0, tt_index);
        else result = tt_input.trim();

        return result;
    }

    /**
     * Interrupting the polling thread ends its loop at the next sleep. Unregistering may throw
     * when the receiver already removed itself after a fix, and that exception is ignored.
     */
    @Override
    public void onDestroy() {
        try {
            new_Thread.interrupt();
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(LOCReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Non-cancelable explanation shown before the location permission request. Request code 5001
     * is the one onRequestPermissionsResult checks before calling start_dw again.
     */
    private void showAlert_permission(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(menu_cxy_Grid_Activity.this, config.LOCATION_mpermission, 5001);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Finds the first permission that was not granted. If there is none and the code is 5001,
     * location starts at once. An empty result array, which the platform delivers when the request
     * is interrupted, passes the loop as granted, and start_dw then checks the permissions itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        for (; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }

        if (i >= grantResults.length) {
            //定位
            if (requestCode == 5001) {
                start_dw();
            }

            return;
        }

        String kkk = "您已拒绝权限:将导致本app无法正常运行。您可以在设置app中修改权限，注意：权限必须是《始终允许》定位，确保本软件后台运行时，仍可定位。";
        showAlert(kkk);
    }

    /**
     * Runs on the UI thread, from the polling thread, the receiver's delayed retry and the
     * permission result. With permission missing it shows the explanation dialog and stops;
     * otherwise it asks for a fix two ways.
     */
    protected void start_dw() {
        String kkk = "";

        // 缺少定位权限时，提示并申请权限
        {

            int i = 0;
            i = ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[0]);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is nonzero as soon as
            // either permission is missing: 0 | -1 gives -1.
            i |= ContextCompat.checkSelfPermission(this, config.LOCATION_mpermission[1]);

            if (i != PackageManager.PERMISSION_GRANTED) {
                kkk = "必须《始终允许》定位，否则，锁屏后轨迹中断，会影响您的考勤。\n\n一旦选择《仅使用期间》，锁屏、或app进入后台，就无法定位了，因为，安卓的使用期间，就是app显示在屏幕上可以看见。点击《确定》开始设置。";

                showAlert_permission(kkk);
                return;
            }
        }

        // Asks the location service for a GPS fix with control 4 and hc_flag 0. Any answer arrives
        // as ZZB_location at ZZB_LOC_Receiver.
        Intent intent_za = new Intent("com.zdt.zzb.action.ZZB_LOC");
        intent_za.putExtra("control", 4);
        intent_za.putExtra("GPS", 1);
        intent_za.putExtra("hc_flag", 0);
        sendBroadcast(intent_za);

        // zzbService answers ZZB_LOC only on duty: off duty the fix comes from LocationManager once,
        // in the same units as the ZZB_location broadcast (degrees times 1,000,000)
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String p : zzbService.providers(lm))
            lm.requestSingleUpdate(p, fix -> { la = "" + (int) (fix.getLatitude() * 1e6); lo = "" + (int) (fix.getLongitude() * 1e6); }, null);
    }

    /**
     * showAlert_set_flag allows only one alarm dialog at a time; either button of that dialog
     * clears it. The method cancels notification 1003 and opens the alarm page built from the
     * current ZHZT and user_lb.
     */
    private void showAlert_set(String msg) {

        if (showAlert_set_flag > 0) return;
        showAlert_set_flag = 1;


        if (send_str.length() > 0) config.set_cz_list(send_str + "-定位告警");

        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(1003);

        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String ZHZT1 = settings.getString("ZHZT", "");
        String zh_user_lb = settings.getString("user_lb", "");
        String url = "";

        url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?os=android&qiye_zt=" + ZHZT1 + "&user_lb=" + zh_user_lb;
        zzb_open_gj_url_activity(url);
        return;
    }

    /**
     * Shows the URL in a WebView inside a non-cancelable dialog. JavaScript is enabled, and
     * WebChromeClient handles the page's browser-UI calls, such as its own alerts.
     */
    private void zzb_open_gj_url_activity(String url) {

        LayoutInflater factory = LayoutInflater
                .from(menu_cxy_Grid_Activity.this);

        AlertDialog ad;
        AlertDialog.Builder builder;

        View open_url_layout = factory.inflate(
                R.layout.zzb_open_url_activity, null);
        WebView webview = (WebView) open_url_layout
                .findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        webview.loadUrl(url);

        builder = new AlertDialog.Builder(menu_cxy_Grid_Activity.this);
        builder.setView(open_url_layout)
                .setCancelable(false)
                .setPositiveButton("了解详情",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                if (send_str.length() > 0)
                                    config.set_cz_list(send_str + "-了解详情");

                                // Clearing the flag lets a later hourly check show the alarm
                                // again.
                                showAlert_set_flag = 0;

                                // Any failing check sends the user to phone_set_android_Activity,
                                // and only a fully passing phone goes to ts_set_phone_Activity.
                                // The checks are notifications enabled, location permission
                                // granted and location turned on, battery-optimization exemption,
                                // and overlay permission when dcxs_flag is 1.
                                int not_err = 0;
                                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(menu_cxy_Grid_Activity.this);
                                if (!notificationManager.areNotificationsEnabled()) {
                                    not_err = 1;
                                }

                                int not_per_err = 0;
                                boolean loc_qx = config.loc_qx(menu_cxy_Grid_Activity.this);
                                boolean isLocationEnabled = config.isLocationEnabled(menu_cxy_Grid_Activity.this);
                                if (!loc_qx || !isLocationEnabled) {
                                    not_per_err = 1;
                                }

                                int ignoringBatteryOptimizations = 1;
                                ignoringBatteryOptimizations = isIgnoringBatteryOptimizations() ? 1 : 0;
                                int overlay_flag = 1;

                                if (config.dcxs_flag == 1) { //需要屏幕顶部显示
                                    if (!Settings.canDrawOverlays(menu_cxy_Grid_Activity.this)) {
                                        overlay_flag = 0;
                                    }
                                }

                                if (not_err > 0 || not_per_err > 0 || ignoringBatteryOptimizations <= 0 || overlay_flag <= 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(menu_cxy_Grid_Activity.this,
                                            phone_set_android_Activity.class);
                                    startActivity(intent);

                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(menu_cxy_Grid_Activity.this,
                                            ts_set_phone_Activity.class);
                                    startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton("忽略",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {

                                if (send_str.length() > 0)
                                    config.set_cz_list(send_str + "-忽略告警");
                                // "忽略" only clears the flag, so the next hourly check that
                                // qualifies can alarm again.
                                showAlert_set_flag = 0;
                            }
                        });

        ad = builder.create();
        ad.show();
    }

    int showAlert_set_flag = 0;

    /**
     * Returns 1 after showing the phone-settings warning and 0 when it is skipped. It is skipped
     * while a warning is already open, when not on duty, when config.qx_phone_set reports no
     * problem, or when the current time window has already warned.
     */
    private int showAlert_qx() {
        SharedPreferences settings_gzlx = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);


        // yyyy.MM.dd.kk.mm is 16 characters long. The throttling below cuts characters off its end
        // to build window keys of different lengths.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.kk.mm");// 24小时制设置日期格式。
        String nowDateTime = df.format(new Date());


        if (qx_flag > 0) {
            Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
            return 0;
        }

        String _gz_zt_str = settings_gzlx.getString("gz_zt_str", "");
        if (!_gz_zt_str.equals("A")) return 0;

        int isi = config.qx_phone_set(this);
        if (isi <= 0) return 0;


        int gjcs = 0;
        SharedPreferences ssgjcs = config.context.getSharedPreferences("show_qx_cs", Activity.MODE_MULTI_PROCESS);
        gjcs = ssgjcs.getInt("show_qx_cs", 0);

        // 告警次数越多，同一时间段内再次告警的间隔越长
        String sss = "";
        // More warnings mean longer windows. At 13:47 the key ends in "13.47" (one minute), "13.4"
        // (ten minutes), "13." (one hour) or "1" (hours 10 to 19 share it), depending on where
        // show_qx_cs lies against config.gjcs.
        if (gjcs < config.gjcs[0])
            sss = nowDateTime.substring(0, nowDateTime.length());
        else if (gjcs >= config.gjcs[0] && gjcs < config.gjcs[1])
            sss = nowDateTime.substring(0, nowDateTime.length() - 1);
        else if (gjcs >= config.gjcs[1] && gjcs < config.gjcs[2])
            sss = nowDateTime.substring(0, nowDateTime.length() - 2);
        else
            sss = nowDateTime.substring(0, nowDateTime.length() - 4);

        SharedPreferences settings3 = config.context.getSharedPreferences("phone_HH", Activity.MODE_MULTI_PROCESS);
        String phone_HH = settings3.getString("phone_HH", "");
        // phone_HH stores the last window key, so a second call inside the same window returns 0.
        if (phone_HH.equals(sss)) return 0;

        // The warning count stops at 9999 and appears in the dialog title.
        if (gjcs < 9999) {
            gjcs++;
            ssgjcs.edit().putInt("show_qx_cs", gjcs).commit();
        }
        settings3.edit().putString("phone_HH", sss).commit();

        if (send_str.length() > 0) config.set_cz_list(send_str + "-qx告警" + isi);

        qx_flag = 1;
        LayoutInflater factory = LayoutInflater.from(menu_cxy_Grid_Activity.this);
        View open_url_layout = factory.inflate(R.layout.zzb_open_url_activity, null);

        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS);
        String ZHZT = settings.getString("ZHZT", "");
        String user_lb = settings.getString("user_lb", "");

        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;

        WebView webview = (WebView) open_url_layout
                .findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        webview.loadUrl(url);

        AlertDialog ad;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(menu_cxy_Grid_Activity.this);
        builder.setTitle("2-手机设置问题-" + gjcs).setView(open_url_layout)
                .setCancelable(false)
                .setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {

                        qx_flag = 0;
                        if (send_str.length() > 0) config.set_cz_list(send_str + "-qx忽略");

                        return;
                    }
                })

                .setNegativeButton("检查设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {

                                qx_flag = 0;
                                if (send_str.length() > 0)
                                    config.set_cz_list(send_str + "-qx设置");

                                boolean not_err = false;
                                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(menu_cxy_Grid_Activity.this);
                                if (!notificationManager.areNotificationsEnabled()) {
                                    not_err = true;
                                }

                                boolean not_per_err = false;
                                boolean loc_qx = config.loc_qx(menu_cxy_Grid_Activity.this);
                                boolean isLocationEnabled = config.isLocationEnabled(menu_cxy_Grid_Activity.this);
                                if (!loc_qx || !isLocationEnabled) {
                                    not_per_err = true;
                                }

                                int ignoringBatteryOptimizations = 1;
                                ignoringBatteryOptimizations = isIgnoringBatteryOptimizations() ? 1 : 0;
                                int overlay_flag = 1;

                                if (config.dcxs_flag == 1) { //需要屏幕顶部显示
                                    if (!Settings.canDrawOverlays(menu_cxy_Grid_Activity.this)) {
                                        overlay_flag = 0;
                                    }
                                }

                                if (not_err || not_per_err || ignoringBatteryOptimizations <= 0 || overlay_flag <= 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(menu_cxy_Grid_Activity.this,
                                            phone_set_android_Activity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(menu_cxy_Grid_Activity.this,
                                            ts_set_phone_Activity.class);
                                    startActivity(intent);
                                }

                                return;
                            }
                        });

        ad = builder.create();

        // With the overlay permission granted, the dialog window uses TYPE_APPLICATION_OVERLAY so
        // it can draw above other apps. A failure to change the type is ignored and the dialog is
        // shown normally.
        if (Settings.canDrawOverlays(menu_cxy_Grid_Activity.this)) {
            try {
                Window window = ad.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            } catch (Exception e) {

            }
        }
        ad.show();
        return 1;
    }

    /**
     * Non-cancelable message dialog: the back key and outside touches do not close it, and its
     * single button only closes it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create().show();
    }
}
