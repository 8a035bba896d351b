/*
 * Shows the main grid menu of the location build and sends each tile tap to another screen or to a
 * server page. onCreate wires the title buttons, the settings-hint button and zzb_Handler.
 * onResume reads several multi-process preference files, sets the title from BB and the day's
 * gz_zt_str state, and rebroadcasts that state to CTL_ACTION receivers in this package. It then
 * builds the grid with show_menu(1) and may start a background thread that fetches badge counts;
 * the thread posts to zzb_Handler, which rebuilds the grid with show_menu(0) and starts the popup
 * guide. popWind_show and popWind_close step through pop_xh one highlighted tile at a time, while
 * showAlert_set_flag and qx_flag stop warning dialogs from stacking.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class menu_dingwei_Grid_Activity extends Activity {
    /**
     * Created and closed inside onResume only, to count the rows of zzb_pic_table for the upload
     * badge.
     */
    private DBHelper dbhelper;
    /**
     * Rows bound to the grid through saImageItems. Each map uses the keys ItemImageN, ItemImage,
     * shuzi_flag and ItemText, which must match the from-array given to the SimpleAdapter in
     * show_menu.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;
    ImageView m_zzb_cz_ts_1;
    ImageView photo;
    /**
     * Guide steps built by show_menu. Each map holds pop_xh (a 1-based grid position stored as a
     * string), pop_type and tip_xx (the caption). popWind_show reads them in list order.
     */
    ArrayList<HashMap<String, Object>> pop_xh;
    SimpleAdapter saImageItems;
    /**
     * Created on the main thread in onCreate. The counter thread in onResume posts what=1 to it,
     * so the grid is rebuilt on the UI thread and not on the worker.
     */
    private Handler zzb_Handler;
    /**
     * Incremented from the refresh thread each time it runs; it is not read anywhere in this
     * class.
     */
    private int menu_cs = 0;
    /**
     * Only read in this class, so every tile that uses it gets pic_shuzi[0].
     */
    private int badge_index = 0;
    /**
     * Badge counts feed pic_shuzi[count] in show_menu. pic_shuzi has ten entries, so every counter
     * must stay within 0..9, and the code clamps them to that range before use.
     */
    private int gstz_count = 0;
    private int dbsy_count = 0;
    private int pic_table_count = 0;
    private int feedback_count = 0;
    int WZJK = 0;
    int gps_stat = 1;
    long juli = 0;
    long lic_hj = 0;
    int min_juli = 1000;
    int min_time = 20;
    String result = "";
    private Handler handler = new Handler();
    private String longitude = null;
    private String latitude = null;
    private String last_longitude = null;
    private String last_latitude = null;
    String err_msg = "";
    String WDMC = "";
    int BB = 0;
    /**
     * Set to 1 when most tiles are opened and back to 0 for a few. onResume skips the badge
     * refresh only when this is nonzero and the ten-minute key still matches.
     */
    int zx_select = 0;
    /**
     * Compared with a tile's text in ItemClickListener. onResume replaces it with WDMC + "进销存"
     * when WDMC has at most two characters.
     */
    String menu_str = "进销存数据";
    int VER_RQ = 0;
    int VER_SJ_RQ = 0;
    String new_VERNAME = "";
    String user_name = "";
    private LinearLayout rootlayout = null;
    PopupWindow popWnd = null;
    /**
     * Index of the next pop_xh entry that popWind_show will display. It only grows and is not
     * reset when show_menu rebuilds pop_xh, so each guide step appears at most once per activity
     * instance.
     */
    int dq_pop_xh = 0;
    /**
     * Time in milliseconds at which the latest guide popup was shown. It is written by
     * popWind_show.
     */
    long time_sc = 0;
    String zt_str = "";
    int show_menu_flag = 0;
    /**
     * When nonzero, popWind_close(0) clears it and does not advance the guide.
     */
    int zhgl_show_flag = 0;
    /**
     * Stays 1 while the dialog opened by showAlert_set is up, which blocks a second one. Either
     * dialog button resets it to 0.
     */
    int showAlert_set_flag = 0;
    String cz_menu_str = "";
    /**
     * Set to 1 while the no-argument showAlert_qx dialog is showing. Both of its buttons reset it,
     * and a call made meanwhile only shows a toast.
     */
    int qx_flag = 0;
    /**
     * Prefix for log entries passed to config.set_cz_list from the warning dialogs. onCreate sets
     * it to "menu_dingwei".
     */
    String send_str = "";
    /**
     * Requested under request code 5001 by showAlert_permission. onRequestPermissionsResult checks
     * that code before it uploads the IMEI.
     */
    String[] set_permission = {"android.permission.READ_PHONE_STATE"};

    /**
     * onResume runs after this and replaces the title whenever BB is between 0 and 5, so this text
     * stays only for other BB values.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        setTitle("终端通-定位版");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compared with the stored "save_date" date. When the two differ, the title shows "未签到"
        // whatever gz_zt_str holds, because that branch is tested first.
        String sRecordTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The file is reloaded from disk where another process may have written it.
        SharedPreferences getID3 = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
        String gz_zt_str = getID3.getString("gz_zt_str", "");
        String spNumber = config.context.getSharedPreferences("save_date", MODE_MULTI_PROCESS).getString("date", "");
        String qd_user_name = getID3.getString("user_name", "");
        SharedPreferences getPreferences2 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String Msession = getPreferences2.getString("Msession", "");
        this.WDMC = getPreferences2.getString("WDMC", "");
        // With a two-character WDMC, menu_str becomes WDMC + "进销存". An empty WDMC also passes the
        // test and gives just "进销存". Longer values keep the default.
        if (this.WDMC.length() <= 2) {
            this.menu_str = this.WDMC + "进销存";
        }
        this.BB = getPreferences2.getInt("BB", 0);
        getID3.getString("qd_date", "");
        config.set_cz_list("主菜单");
        if (gz_zt_str == null) {
            gz_zt_str = "";
        }
        // Order of the tests: first the stored date against today, then gz_zt_str "A", then "B",
        // then everything else. Only the "A" and "B" branches send the control broadcast.
        if (!spNumber.equals(sRecordTime)) {
            int bb = this.BB;
            if (bb == 1) {
                setTitle("专业版-纯定位:未签到");
            } else if (bb == 2) {
                setTitle("定位版-纯定位:未签到");
            } else if (bb == 0) {
                setTitle("普及版-纯定位:未签到");
            } else if (bb == 3) {
                setTitle("工单版-纯定位:未签到");
            } else if (bb == 4) {
                setTitle("外巡版-纯定位:未签到");
            } else if (bb == 5) {
                setTitle("综合版-纯定位:未签到");
            }
        } else if (gz_zt_str.equals("A")) {
            int bb = this.BB;
            if (bb == 1) {
                setTitle("专业版-纯定位:上班状态");
            } else if (bb == 2) {
                setTitle("定位版-纯定位:上班状态");
            } else if (bb == 0) {
                setTitle("普及版-纯定位:上班状态");
            } else if (bb == 3) {
                setTitle("工单版-纯定位:上班状态");
            } else if (bb == 4) {
                setTitle("外巡版-纯定位:上班状态");
            } else if (bb == 5) {
                setTitle("综合版-纯定位:上班状态");
            }
            // setPackage limits delivery to receivers in this app. The broadcast carries control
            // 2, the current qd_type, the sign-in user name and Msession, and it is sent on every
            // resume while the state is "A".
            Intent serviceIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");
            serviceIntent.putExtra("control", 2);
            serviceIntent.putExtra("qd_type", "A");
            serviceIntent.setPackage(getPackageName());
            serviceIntent.putExtra("user_name", qd_user_name);
            serviceIntent.putExtra("Msession", Msession);
            sendBroadcast(serviceIntent);
        } else if (gz_zt_str.equals("B")) {
            int bb = this.BB;
            if (bb == 1) {
                setTitle("专业版-纯定位:下班状态");
            } else if (bb == 2) {
                setTitle("定位版-纯定位:下班状态");
            } else if (bb == 0) {
                setTitle("普及版-纯定位:下班状态");
            } else if (bb == 3) {
                setTitle("工单版-纯定位:下班状态");
            } else if (bb == 4) {
                setTitle("外巡版-纯定位:下班状态");
            } else if (bb == 5) {
                setTitle("综合版-纯定位:下班状态");
            }
            Intent serviceIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");
            serviceIntent.putExtra("control", 2);
            serviceIntent.putExtra("qd_type", "B");
            serviceIntent.setPackage(getPackageName());
            serviceIntent.putExtra("user_name", qd_user_name);
            serviceIntent.putExtra("Msession", Msession);
            sendBroadcast(serviceIntent);
        } else {
            int bb = this.BB;
            if (bb == 1) {
                setTitle("专业版-纯定位:未签到");
            } else if (bb == 2) {
                setTitle("定位版-纯定位:未签到");
            } else if (bb == 0) {
                setTitle("普及版-纯定位:未签到");
            } else if (bb == 3) {
                setTitle("工单版-纯定位:未签到");
            } else if (bb == 4) {
                setTitle("外巡版-纯定位:未签到");
            } else if (bb == 5) {
                setTitle("综合版-纯定位:未签到");
            }
        }
        ImageButton imgb = (ImageButton) findViewById(R.id.qlhx);
        ImageButton imgb2 = (ImageButton) findViewById(R.id.sbzt);
        // x0 is the default icon. It is replaced only for state "A" (xs) or "B" (xx).
        Drawable d = getResources().getDrawable(R.drawable.x0);
        if (gz_zt_str.equals("A")) {
            d = getResources().getDrawable(R.drawable.xs);
            Binder.clearCallingIdentity();
            // In state "A" without overlay permission, this warning appears on every resume,
            // because nothing here records that it was already shown.
            if (!Settings.canDrawOverlays(this)) {
                showAlert("手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。");
            }
        } else if (gz_zt_str.equals("B")) {
            d = getResources().getDrawable(R.drawable.xx);
        }
        imgb2.setBackground(d);
        // Opens zzb_zcd.jsp on the configured server, passing the stored ZHZT and user_lb as
        // qiye_zt and user_lb.
        imgb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.set_cz_list("上班状态_dingwei");
                SharedPreferences getPreferences3 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String qiye_zt = getPreferences3.getString("ZHZT", "");
                String user_lb = getPreferences3.getString("user_lb", "");
                String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_zcd.jsp?id=menu_dingwei&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url);
            }
        });
        SharedPreferences getPreferences3 = config.context.getSharedPreferences("qlhx", MODE_MULTI_PROCESS);
        // The default of 9 means a missing key gives the inactive kun20x20 icon with an empty
        // click handler. Only stored values below 5 enable the zzb_qlhx.jsp page.
        if (getPreferences3.getInt("qlhx", 9) < 5) {
            imgb.setBackground(getResources().getDrawable(R.drawable.qlhx));
            imgb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.set_cz_list("强力唤醒_dingwei");
                    SharedPreferences getPreferences4 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String qiye_zt = getPreferences4.getString("ZHZT", "");
                    String user_lb = getPreferences4.getString("user_lb", "");
                    String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_qlhx.jsp?id=menu_dingwei&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
                    config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url);
                }
            });
        } else {
            imgb.setBackground(getResources().getDrawable(R.drawable.kun20x20));
            imgb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        Button titleCnt = (Button) findViewById(R.id.title_center);
        try {
            // Any exception here, such as a missing table, is swallowed and leaves pic_table_count
            // at its previous value. The cursor close has its own try, so dbhelper.close still
            // runs if closing the cursor throws.
            this.dbhelper = new DBHelper(this);
            Cursor cursor3 = this.dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");
            this.pic_table_count = cursor3.getCount();
            if (this.pic_table_count > 9) {
                this.pic_table_count = 9;
            }
            try {
                cursor3.close();
            } catch (Exception e) {
            }
            this.dbhelper.close();
        } catch (Exception e2) {
        }
        // Builds the grid at once from the current counters, without the guide popup. The refresh
        // thread below later calls show_menu(0) with fresh counts, and that call does start the
        // guide.
        show_menu(1);
        String mn_tm = config.context.getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS).getString("MENU_TIME", "");
        boolean is_refresh = true;
        // refresh the counters at most once per ten minutes unless a menu item was not opened
        String rq_now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        if (rq_now.length() >= 12) {
            rq_now = rq_now.substring(0, rq_now.length() - 1);
        }
        // Both conditions must hold to skip the refresh: the stored MENU_TIME equals the current
        // ten-minute key, and zx_select is nonzero.
        if (mn_tm.equals(rq_now) && this.zx_select != 0) {
            is_refresh = false;
        }
        if (is_refresh) {
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                @Override
                public void run() {
                    String rq;
                    SharedPreferences.Editor Ed8666;
                    SharedPreferences getMN = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    getMN.getString("lo", "");
                    // Runs on the worker thread. Everything it reads comes from the multi-process
                    // preference files, not from activity views.
                    menu_dingwei_Grid_Activity.this.menu_cs++;
                    String Msession = getMN.getString("Msession", "");
                    String iNow = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date());
                    String imei = config.getIMEI(menu_dingwei_Grid_Activity.this.getApplicationContext());
                    String id = getMN.getString("user_name", "");
                    // Builds the count query from config.ZDT_SERVER directly, while the other URLs
                    // in this class call config.get_ZDT_SERVER. The user name, IMEI and a
                    // minute-level timestamp go in the query string.
                    String postString = config.http_https + config.ZDT_SERVER + "/zdt/zzb_check_msg.jsp?user_name=" + id + "&CZ=GET_GSTZ_COUNT&imei=" + imei + "&DateTime=" + iNow;
                    try {
                        String tx_str = config.httpPOST(postString, "");
                        // The reply is "ok:" followed by &KEY=value pairs. For
                        // "ok:&GSTZ=3&DBSY=12", get_zd gives "3" and "12", so gstz_count becomes 3
                        // and dbsy_count is clamped to 9. A reply that lacks a key leaves that
                        // counter unchanged.
                        if (tx_str.startsWith("ok:")) {
                            String tx_str2 = tx_str.substring(3);
                            String gstz_str = menu_dingwei_Grid_Activity.this.get_zd(tx_str2, "GSTZ");
                            if (gstz_str != null) {
                                // A value that is not a number throws NumberFormatException. It is
                                // caught below, so the counters after it keep their old values,
                                // but the handler message is still sent.
                                menu_dingwei_Grid_Activity.this.gstz_count = Math.max(0, Math.min(9, Integer.parseInt(gstz_str)));
                            }
                            String dbsy_str = menu_dingwei_Grid_Activity.this.get_zd(tx_str2, "DBSY");
                            if (dbsy_str != null) {
                                menu_dingwei_Grid_Activity.this.dbsy_count = Math.max(0, Math.min(9, Integer.parseInt(dbsy_str)));
                            }
                            String fkxx_str = menu_dingwei_Grid_Activity.this.get_zd(tx_str2, "FKXX");
                            if (fkxx_str != null) {
                                menu_dingwei_Grid_Activity.this.feedback_count = Math.max(0, Math.min(9, Integer.parseInt(fkxx_str)));
                            }
                        }
                        // Re-clamps all four counters, including pic_table_count from onResume, so
                        // every index into pic_shuzi stays within 0..9 even when the server reply
                        // was not parsed.
                        if (menu_dingwei_Grid_Activity.this.gstz_count > 9) {
                            menu_dingwei_Grid_Activity.this.gstz_count = 9;
                        }
                        if (menu_dingwei_Grid_Activity.this.gstz_count < 0) {
                            menu_dingwei_Grid_Activity.this.gstz_count = 0;
                        }
                        if (menu_dingwei_Grid_Activity.this.dbsy_count > 9) {
                            menu_dingwei_Grid_Activity.this.dbsy_count = 9;
                        }
                        if (menu_dingwei_Grid_Activity.this.dbsy_count < 0) {
                            menu_dingwei_Grid_Activity.this.dbsy_count = 0;
                        }
                        if (menu_dingwei_Grid_Activity.this.pic_table_count > 9) {
                            menu_dingwei_Grid_Activity.this.pic_table_count = 9;
                        }
                        if (menu_dingwei_Grid_Activity.this.feedback_count > 9) {
                            menu_dingwei_Grid_Activity.this.feedback_count = 9;
                        }
                        if (menu_dingwei_Grid_Activity.this.feedback_count < 0) {
                            menu_dingwei_Grid_Activity.this.feedback_count = 0;
                        }
                    } catch (Exception e3) {
                    }
                    // Sent whatever the request did. The handler therefore always hides the
                    // spinner and rebuilds the grid.
                    Message m = new Message();
                    m.what = 1;
                    menu_dingwei_Grid_Activity.this.zzb_Handler.sendMessage(m);
                    // The ten-minute key is saved only after the request, so a resume while the
                    // thread is still running computes a fresh key and can start a second refresh.
                    SharedPreferences getMn_tm = config.context.getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS);
                    String rq2 = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                    if (rq2.length() >= 12) {
                        rq = rq2.substring(0, rq2.length() - 1);
                    } else {
                        rq = rq2;
                    }
                    Ed8666 = getMn_tm.edit();
                    Ed8666.putString("MENU_TIME", rq).commit();
                }
            }.start();
        }
        getPreferences2.getInt("read_xz", 0);
        String sRecordTime3 = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date());
        SharedPreferences getGj_Date_Time = config.context.getSharedPreferences("gj_time", MODE_MULTI_PROCESS);
        String oldGj_Date_Time = getGj_Date_Time.getString("gj_time", "");
        int show_gj_flag = 0;
        // Dropping the last character of "yyyy-MM-dd-HH:mm" gives a ten-minute key. The warning
        // check below runs at most once per window, because the key is stored before any test.
        String iNow2 = sRecordTime3.substring(0, sRecordTime3.length() - 1);
        if (!oldGj_Date_Time.equals(iNow2)) {
            getGj_Date_Time.edit().putString("gj_time", iNow2).commit();
            boolean canDraw = false;
            if (config.dcxs_flag == 1) {
                canDraw = Settings.canDrawOverlays(this);
            }
            SharedPreferences getSet_phone_cs = config.context.getSharedPreferences("zqd_flag", MODE_MULTI_PROCESS);
            // zqd_flag and sd_flag default to 1 (treated as fine). Battery_flag is 1 only while
            // the app is exempt from battery optimizations.
            int zqd_flag = getSet_phone_cs.getInt("zqd_flag", 1);
            int sd_flag = getSet_phone_cs.getInt("sd_flag", 1);
            int Battery_flag = isIgnoringBatteryOptimizations() ? 1 : 0;
            SharedPreferences getYgj_flag = config.context.getSharedPreferences("ygj_flag", MODE_MULTI_PROCESS);
            int ygj_flag = getYgj_flag.getInt("ygj_flag", 1);
            // The warning needs all of these: ygj_flag is at most 0, state "A", and at least one
            // of the three flags is 0. ygj_flag is then set to 1, so the warning does not come
            // back until something else stores 0 again.
            if (ygj_flag <= 0 && ((zqd_flag == 0 || sd_flag == 0 || Battery_flag <= 0) && gz_zt_str.equals("A"))) {
                getYgj_flag.edit().putInt("ygj_flag", 1).commit();
                show_gj_flag = 1;
                SharedPreferences getZc_qr_time = config.context.getSharedPreferences("loc_zc_qr_flag", MODE_MULTI_PROCESS);
                long loc_zc_qr_time = getZc_qr_time.getLong("loc_zc_qr_time", 0);
                SharedPreferences getdw_gjcs_flag = config.context.getSharedPreferences("dw_gjcs", MODE_MULTI_PROCESS);
                int dw_gjcs = getdw_gjcs_flag.getInt("dw_gjcs", 0);
                if (loc_zc_qr_time > 0) {
                    String zcqr_msg = "\n\n上次正常的时间：" + new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date(loc_zc_qr_time)) + "。安卓手机除常规权限外，还必须：\u25cf设置app后台运行；\u25cf防止app被省电、锁屏清理；\u25cf防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。";
                }
                // Counts how many times the warning path has run. It stops increasing once it
                // reaches 101, and the count is added to the log line.
                if (dw_gjcs <= 100) {
                    dw_gjcs++;
                    getdw_gjcs_flag.edit().putInt("dw_gjcs", dw_gjcs).commit();
                }
                String gj_date_time = getID3.getString("gj_date_time", "");
                String user_lb2 = getPreferences2.getString("user_lb", "");
                // Users whose user_lb is "M" get neither the dialog nor the log entry. ygj_flag
                // and the counter are still updated for them.
                if (!user_lb2.equals("M")) {
                    // The message ends with the three flags after the letters Z, D and I. For
                    // example, zqd_flag 1, sd_flag 0 and Battery_flag 1 give "Z1D0I1".
                    showAlert_set(gj_date_time + "发现轨迹不达标\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：\u25cf设置app后台运行；\u25cf防止app被省电、锁屏清理；\u25cf防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。Z" + zqd_flag + "D" + sd_flag + "I" + Battery_flag);
                    config.set_cz_list("定位不正常告警cs=" + dw_gjcs);
                }
            }
        }
        String user_name3 = getPreferences2.getString("user_name", "");
        // Leaves onResume when the warning was handled in this pass or when the stored user name
        // does not start with "10199".
        if (show_gj_flag > 0 || !user_name3.startsWith("10199")) {
            return;
        }
        user_name3.length();
    }

    /**
     * Acts only when loc_zc_qr_flag is 1 and zq_qr_flag is 0. It cancels notification 1005 and
     * builds a non-cancelable dialog. The first time, as tracked by sc_qr_flag, it uses the longer
     * message. Either button stores zq_qr_flag = 1, so the condition cannot hold again.
     */
    private void showAlert_zqqr() {
        SharedPreferences getGjTime = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
        SharedPreferences getFlag = config.context.getSharedPreferences("loc_zc_qr_flag", MODE_MULTI_PROCESS);
        int loc_zc_qr_flag = getFlag.getInt("loc_zc_qr_flag", 0);
        int zq_qr_flag = config.context.getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS).getInt("zq_qr_flag", 0);
        long loc_zc_qr_time = getFlag.getLong("loc_zc_qr_time", 0);
        String a_date = "";
        if (loc_zc_qr_time > 0) {
            a_date = new SimpleDateFormat("MM.dd HH:mm:ss").format(new Date(loc_zc_qr_time));
        }
        config.dingwei_msg("----------loc_zc_qr_flag=" + loc_zc_qr_flag + ",zq_qr_flag=" + zq_qr_flag);
        if (loc_zc_qr_flag == 1 && zq_qr_flag == 0) {
            ((NotificationManager) getSystemService("notification")).cancel(1005);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = "系统发现，" + a_date + "手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences getSc = config.context.getSharedPreferences("sc_qr_flag", MODE_MULTI_PROCESS);
            int sc_qr_flag = getSc.getInt("sc_qr_flag", 0);
            if (sc_qr_flag <= 0) {
                getSc.edit().putInt("sc_qr_flag", 1).commit();
                msg = "系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    config.context.getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS).edit().putInt("zq_qr_flag", 1).commit();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    config.context.getSharedPreferences("zq_qr_flag", MODE_MULTI_PROCESS).edit().putInt("zq_qr_flag", 1).commit();
                }
            });
            AlertDialog alert = builder.create();
        }
    }

    /**
     * Returns false when the power service is unavailable. Otherwise it reports whether this
     * package is exempt from battery optimizations.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService("power");
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 keeps a held key from opening further
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Exiting logs the action, calls quit, which posts the logout on its own thread, and
            // then finishes the activity from a worker thread.
            new AlertDialog.Builder(this).setTitle("请选择").setMessage(R.string.quit_msg).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    menu_dingwei_Grid_Activity.this.setProgressBarIndeterminateVisibility(true);
                    new Thread() {
                        @Override
                        public void run() {
                            config.set_cz_list("退出主菜单");
                            menu_dingwei_Grid_Activity.this.quit();
                            menu_dingwei_Grid_Activity.this.finish();
                        }
                    }.start();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
            return false;
        }
        return false;
    }

    /**
     * Sends a logout request with the stored Msession and does not wait for it. Network errors are
     * ignored, so the caller goes on at once.
     */
    public void quit() {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences saveCookies = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession = saveCookies.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/zdt/m_phone_login.jsp?CZ=QUIT&Msession=" + Msession;
                try {
                    config.httpPOST(url, "");
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be requested
        // before setContentView. The progress feature backs the
        // setProgressBarIndeterminateVisibility calls in this class.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_cxy_grid_activity);
        config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("ZHZT", "");
        this.send_str = "menu_dingwei";
        // Records this file's name in config.err_program for code elsewhere that reads it.
        config.err_program = "menu_dingwei_Grid_Activity.java";
        // pad the content so it is not drawn under the system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insetsCompat) -> {
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return insetsCompat;
        });
        // Reads the network-error text from resources and keeps it in err_msg.
        this.err_msg = getString(R.string.net_err).toString();
        setProgressBarIndeterminateVisibility(false);
        SharedPreferences sjsetts = config.context.getSharedPreferences("sjsetts", MODE_MULTI_PROCESS);
        // Defaults to true, so the hint button shows until "不再显示" stores false. "本次消失" hides it
        // only until the activity is recreated.
        if (sjsetts.getBoolean("set_msg", true)) {
            Button set_msg_btn = (Button) findViewById(R.id.dingwei_set_msg);
            set_msg_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(menu_dingwei_Grid_Activity.this).setTitle("请选择").setMessage("通常，手机设置只做一次（有些手机使用中会偶尔自己变，那样就要重新检查设置。只要卸载app，设置参数就丢了，再次安装就要重新设置）。手机设置是本app操作中最难的点（让手机不要干扰这个app的运行，难度取决于手机），也是必须完成的。若怕难不完成，上班期间就缺少、甚至没有定位，影响您的考勤。以后不再显示这个信息，还是只是本次消失显示？").setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            set_msg_btn.setVisibility(View.GONE);
                            sjsetts.edit().putBoolean("set_msg", false).commit();
                        }
                    }).setNeutralButton("本次消失", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            set_msg_btn.setVisibility(View.GONE);
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            });
        } else {
            ((Button) findViewById(R.id.dingwei_set_msg)).setVisibility(View.GONE);
        }
        // Any message marks show_menu_flag and hides the spinner. Only what == 1 rebuilds the
        // grid, through show_menu(0), which also starts the popup guide.
        this.zzb_Handler = new Handler(msg -> {
            show_menu_flag = 1;
            if (msg.what == 1) {
                show_menu(0);
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        });
        ((Button) findViewById(R.id.title_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs "help:menu", then opens zzb_help.jsp with id=menu_dingwei, the platform and
                // the stored ZHZT and user_lb.
                config.set_cz_list("help:menu");
                SharedPreferences getPreferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String qiye_zt = getPreferences.getString("ZHZT", "");
                String user_lb = getPreferences.getString("user_lb", "");
                String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_help.jsp?id=menu_dingwei&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url);
            }
        });
        ((Button) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit dialog as the back key: confirming logs the action, calls
                // quit and finishes the activity.
                new AlertDialog.Builder(menu_dingwei_Grid_Activity.this).setTitle("请选择").setMessage(R.string.quit_msg).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        menu_dingwei_Grid_Activity.this.setProgressBarIndeterminateVisibility(true);
                        new Thread() {
                            @Override
                            public void run() {
                                config.set_cz_list("退出主菜单");
                                menu_dingwei_Grid_Activity.this.quit();
                                menu_dingwei_Grid_Activity.this.finish();
                            }
                        }.start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });
        SharedPreferences getPreferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        // VER_RQ, VER_SJ_RQ and new_VERNAME are read once here. ItemClickListener uses them to
        // decide whether tiles are blocked until the app is updated.
        this.VER_RQ = getPreferences.getInt("VER_RQ", 0);
        this.VER_SJ_RQ = getPreferences.getInt("VER_SJ_RQ", 0);
        this.new_VERNAME = getPreferences.getString("new_VERNAME", "");
        String ver_now = config.getVerName(getApplicationContext());
        try {
            Float.parseFloat(ver_now);
        } catch (Exception e) {
        }
        try {
            Float.parseFloat(this.new_VERNAME);
        } catch (Exception e) {
        }
        getPreferences.getString("XBB", "");
    }

    void show_top() {
        // The prompt appears only when config.dcxs_flag is 1 and the overlay permission is
        // missing.
        if (config.dcxs_flag == 1 && !Settings.canDrawOverlays(this)) {
            showAlert_top("允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关");
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap. "允许设置" opens the overlay
     * settings screen and "取消" just closes the dialog.
     */
    private void showAlert_top(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("允许设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                menu_dingwei_Grid_Activity.this.requestACTION_MANAGE_OVERLAY_PERMISSION();
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Does nothing unless config.dcxs_flag is 1 and the permission is still missing. The settings
     * screen is opened for this package, and a failure to start it is only printed.
     */
    public void requestACTION_MANAGE_OVERLAY_PERMISSION() {
        if (config.dcxs_flag != 1) {
            return;
        }
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the list from the end and notifies saImageItems after each removal. The adapter is
     * bound to this same list, and show_menu always creates the two together, so the adapter
     * exists whenever the list does.
     */
    private void deleteItem() {
        int len = this.lstImageItem.size();
        while (len > 0) {
            this.lstImageItem.remove(len - 1);
            this.saImageItems.notifyDataSetChanged();
            len = this.lstImageItem.size();
        }
    }

    /**
     * Builds between 11 and 15 tiles: 11 fixed ones, one more when FZB_XS_FLAG is "0", and three
     * more when ZHZT is "0". It then attaches a new adapter and click listener and rebuilds the
     * guide steps. popup <= 0 also shows the first pending guide popup.
     */
    public void show_menu(int popup) {
        if (this.lstImageItem != null) {
            deleteItem();
        }
        // Ten badge images, indexed by counters kept within 0..9, so a count of 7 shows
        // pic_shuzi[7].
        int[] pic_shuzi = {R.drawable.z0, R.drawable.z1, R.drawable.z2, R.drawable.z3, R.drawable.z4, R.drawable.z5, R.drawable.z6, R.drawable.z7, R.drawable.z8, R.drawable.z9};
        // Twelve tile colours. Later tiles use color_index % 12, so the colours wrap instead of
        // indexing past the end.
        int[] pic_color = {R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4, R.drawable.color_5, R.drawable.color_6, R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12};
        GridView gridview = (GridView) findViewById(R.id.GridView01);
        // Four columns. popWind_show assumes four tiles per row when it finds the row and column
        // of a guide target.
        gridview.setNumColumns(4);
        SharedPreferences getMenu_Pre = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String user_lb = getMenu_Pre.getString("user_lb", "");
        String YG_SEE_WO = getMenu_Pre.getString("YG_SEE_WO_GJ", "0");
        this.user_name = getMenu_Pre.getString("user_name", "");
        this.lstImageItem = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("ItemImageN", Integer.valueOf(pic_color[0]));
        map.put("ItemImage", Integer.valueOf(R.drawable.x_menu_98));
        map.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.gstz_count]));
        map.put("ItemText", "上级通知");
        this.lstImageItem.add(map);
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("ItemImageN", Integer.valueOf(pic_color[1]));
        map2.put("ItemImage", Integer.valueOf(R.drawable.x_menu_35));
        map2.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.dbsy_count]));
        map2.put("ItemText", "待办消息");
        this.lstImageItem.add(map2);
        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("ItemImageN", Integer.valueOf(pic_color[2]));
        map3.put("ItemImage", Integer.valueOf(R.drawable.x_menu_67));
        map3.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        map3.put("ItemText", "签到打卡");
        this.lstImageItem.add(map3);
        HashMap<String, Object> map4 = new HashMap<>();
        map4.put("ItemImageN", Integer.valueOf(pic_color[3]));
        map4.put("ItemImage", Integer.valueOf(R.drawable.x_menu_97));
        map4.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        map4.put("ItemText", "我的轨迹");
        this.lstImageItem.add(map4);
        HashMap<String, Object> map5 = new HashMap<>();
        map5.put("ItemImageN", Integer.valueOf(pic_color[4]));
        map5.put("ItemImage", Integer.valueOf(R.drawable.x_menu_62));
        // The 请假 tile shows the same badge number as 上级通知, since both read gstz_count.
        map5.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.gstz_count]));
        map5.put("ItemText", "请假");
        this.lstImageItem.add(map5);
        HashMap<String, Object> map6 = new HashMap<>();
        map6.put("ItemImageN", Integer.valueOf(pic_color[5]));
        map6.put("ItemImage", Integer.valueOf(R.drawable.x_menu_72));
        map6.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        map6.put("ItemText", "我的请假表");
        this.lstImageItem.add(map6);
        HashMap<String, Object> map7 = new HashMap<>();
        map7.put("ItemImageN", Integer.valueOf(pic_color[6]));
        map7.put("ItemImage", Integer.valueOf(R.drawable.x_menu_40));
        map7.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        map7.put("ItemText", "我的考勤表");
        this.lstImageItem.add(map7);
        HashMap<String, Object> map8 = new HashMap<>();
        map8.put("ItemImageN", Integer.valueOf(pic_color[7]));
        map8.put("ItemImage", Integer.valueOf(R.drawable.x_menu_19));
        map8.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.pic_table_count]));
        map8.put("ItemText", "待传资料");
        this.lstImageItem.add(map8);
        HashMap<String, Object> map9 = new HashMap<>();
        map9.put("ItemImageN", Integer.valueOf(pic_color[8]));
        map9.put("ItemImage", Integer.valueOf(R.drawable.x_menu_77));
        map9.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        map9.put("ItemText", "账户管理");
        this.lstImageItem.add(map9);
        String zhzt = getMenu_Pre.getString("ZHZT", "");
        zhzt.equals("0");
        HashMap<String, Object> map10 = new HashMap<>();
        map10.put("ItemImageN", Integer.valueOf(pic_color[9]));
        map10.put("ItemImage", Integer.valueOf(R.drawable.menu_help));
        map10.put("ItemText", "操作帮助");
        // Until help_read_flag is at least 1, the help tile shows the duihaom marker instead of a
        // number. Opening 操作帮助 stores 1, and the next rebuild drops the marker.
        if (config.context.getSharedPreferences("SETTING_PREF_help_read_flag", MODE_MULTI_PROCESS).getInt("help_read_flag", 0) <= 0) {
            map10.put("shuzi_flag", Integer.valueOf(R.drawable.duihaom));
        } else {
            map10.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
        }
        this.lstImageItem.add(map10);
        HashMap<String, Object> map11 = new HashMap<>();
        map11.put("ItemImageN", Integer.valueOf(pic_color[10]));
        map11.put("ItemImage", Integer.valueOf(R.drawable.x_menu_11));
        map11.put("ItemText", "用户必读");
        this.lstImageItem.add(map11);
        // index of the next item colour
        int color_index = 11;
        // The default here is "1", so the extra tile appears only when "0" is stored.
        // ItemClickListener reads the same key with a default of "0".
        String zhzt2 = getMenu_Pre.getString("FZB_XS_FLAG", "1");
        if (zhzt2.equals("0")) {
            HashMap<String, Object> map12 = new HashMap<>();
            map12.put("ItemImageN", Integer.valueOf(pic_color[11]));
            map12.put("ItemImage", Integer.valueOf(R.drawable.x_menu_26));
            map12.put("ItemText", "防 作 弊");
            this.lstImageItem.add(map12);
            color_index = 12;
        }
        if (zhzt.equals("0")) {
            HashMap<String, Object> map13 = new HashMap<>();
            // Colours wrap at 12. With color_index = 11 the next three items use colours 11, 0 and 1; with
            // color_index = 12 they use 0, 1 and 2.
            map13.put("ItemImageN", Integer.valueOf(pic_color[color_index % 12]));
            map13.put("ItemImage", Integer.valueOf(R.drawable.x_menu_88));
            map13.put("ItemText", "试用须知");
            this.lstImageItem.add(map13);
            HashMap<String, Object> map14 = new HashMap<>();
            map14.put("ItemImageN", Integer.valueOf(pic_color[(color_index + 1) % 12]));
            map14.put("ItemImage", Integer.valueOf(R.drawable.x_menu_88));
            map14.put("ItemText", "关键提示");
            this.lstImageItem.add(map14);
            config.context.getSharedPreferences("SETTING_PREF_no_show_flag", MODE_MULTI_PROCESS).getString("no_show_flag", "");
            HashMap<String, Object> map15 = new HashMap<>();
            map15.put("ItemImageN", Integer.valueOf(pic_color[(color_index + 2) % 12]));
            map15.put("ItemImage", Integer.valueOf(R.drawable.icon_45));
            map15.put("shuzi_flag", Integer.valueOf(pic_shuzi[this.badge_index]));
            map15.put("ItemText", "版本简介");
            this.lstImageItem.add(map15);
            color_index += 3;
        }
        HashMap<String, Object> map16 = new HashMap<>();
        map16.put("ItemImageN", Integer.valueOf(pic_color[color_index % 12]));
        map16.put("ItemImage", Integer.valueOf(R.drawable.f_menu_48));
        map16.put("ItemText", "退出登录");
        // The from-keys line up one to one with the view ids in night_item. Tiles built without
        // shuzi_flag leave that view unbound.
        this.saImageItems = new SimpleAdapter(this, this.lstImageItem, R.layout.night_item, new String[]{"ItemImage", "shuzi_flag", "ItemText", "ItemImageN"}, new int[]{R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN});
        gridview.setAdapter(this.saImageItems);
        gridview.setOnItemClickListener(new ItemClickListener());
        String KHSL = getMenu_Pre.getString("KHSL", "0");
        String gz_zt_str = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS).getString("gz_zt_str", "");
        SharedPreferences getSet_phone_cs2 = config.context.getSharedPreferences("set_phone_flag", MODE_MULTI_PROCESS);
        int sl_rq = getSet_phone_cs2.getInt("set_phone_flag", 0);
        SharedPreferences getSet_phone_cs3 = config.context.getSharedPreferences("zqd_flag", MODE_MULTI_PROCESS);
        int zqd_flag = getSet_phone_cs3.getInt("zqd_flag", 1);
        int sd_flag = getSet_phone_cs3.getInt("sd_flag", 1);
        // Guide steps are added only while gz_zt_str is empty, meaning no work state has been
        // stored.
        this.pop_xh = new ArrayList<>();
        HashMap<String, Object> pop_xh_map = new HashMap<>();
        int menu_num = this.lstImageItem.size();
        int i = 0;
        while (i < menu_num) {
            String menu_text_str = this.lstImageItem.get(i).get("ItemText").toString();
            // 签到打卡 and 我的轨迹 are the third and fourth tiles, so their steps store positions "3" and
            // "4" and are shown in that order.
            if ("签到打卡".equals(menu_text_str) && gz_zt_str.length() <= 0) {
                pop_xh_map = new HashMap<>();
                pop_xh_map.put("pop_xh", (i + 1) + "");
                pop_xh_map.put("pop_type", "kqgl");
                pop_xh_map.put("tip_xx", "\n首先，签到打卡－上班");
                this.pop_xh.add(pop_xh_map);
            } else if ("我的轨迹".equals(menu_text_str) && gz_zt_str.length() <= 0) {
                pop_xh_map = new HashMap<>();
                pop_xh_map.put("pop_xh", (i + 1) + "");
                pop_xh_map.put("pop_type", "kqgl");
                pop_xh_map.put("tip_xx", "\n再看，我的轨迹");
                this.pop_xh.add(pop_xh_map);
            }
            i++;
        }
        if (popup <= 0) {
            popWind_show();
        }
    }

    /**
     * Shows nothing once dq_pop_xh reaches the size of pop_xh. Otherwise it takes the next step
     * and advances the index before it builds the view.
     */
    public void popWind_show() {
        long time_now = new Date().getTime();
        if (this.dq_pop_xh < this.pop_xh.size()) {
            this.time_sc = time_now;
            int pop_xh2 = Integer.parseInt(this.pop_xh.get(this.dq_pop_xh).get("pop_xh").toString());
            String tip_xx = this.pop_xh.get(this.dq_pop_xh).get("tip_xx").toString();
            this.dq_pop_xh++;
            // The full display metrics are read from the window service, so alertWidth and
            // row_height below are in raw pixels.
            WindowManager wm = (WindowManager) getSystemService("window");
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            // With four columns, a quarter of the screen width is one tile column. For a
            // 1080-pixel-wide screen that is 270.
            int alertWidth = metric.widthPixels / 4;
            int alertHeight = metric.heightPixels;
            float density = metric.density;
            int logicalDensity = metric.densityDpi;
            float realHeight = getResources().getDisplayMetrics().density;
            // row_height approximates one grid row in pixels: 108 dp scaled by density, plus 15.5, then
            // truncated. At density 3.0 that is (int)(324 + 15.5) = 339.
            int row_height = (int) ((108.0f * density) + 15.5f);
            if (this.popWnd != null && this.popWnd.isShowing()) {
                this.popWnd.dismiss();
            }
            try {
                this.rootlayout = (LinearLayout) findViewById(R.id.loginRoot);
                View view = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
                this.popWnd = new PopupWindow(this);
                this.popWnd.setContentView(view);
                LinearLayout pop = (LinearLayout) view.findViewById(R.id.pop);
                pop.removeAllViews();
                TextView lxL = new TextView(this);
                LinearLayout.LayoutParams lxLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // transparent spacer down to the row of the highlighted menu item
                lxLayout.height = getStateBar_height() + ((pop_xh2 - 1) / 4 * row_height) + 90;
                lxL.setLayoutParams(lxLayout);
                // Red is set, but alpha 0 makes the spacer fully transparent, so only its height
                // matters.
                lxL.setBackgroundColor(Color.RED);
                lxL.setAlpha(0.0f);
                pop.addView(lxL);
                pop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(menu_dingwei_Grid_Activity.this.getApplicationContext(), "点圆内", Toast.LENGTH_LONG).show();
                    }
                });
                LinearLayout lxr = new LinearLayout(this);
                lxr.setOrientation(LinearLayout.HORIZONTAL);
                TextView tyTxt = new TextView(this);
                LinearLayout.LayoutParams tyLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tyLayout.height = (alertWidth * 2) / 3;
                // (pop_xh2 - 1) % 4 is the zero-based column. Position 4 on a 1080-pixel screen
                // gives 3 * 270 - 10 = 800. Position 1 gives -10, which is clamped to 0 below.
                int w_yu = ((pop_xh2 - 1) % 4 * alertWidth) - 10;
                if (w_yu >= 0) {
                    tyLayout.width = w_yu;
                } else {
                    tyLayout.width = 0;
                }
                tyTxt.setLayoutParams(tyLayout);
                lxr.addView(tyTxt);
                ImageView yuandian = new ImageView(this);
                LinearLayout.LayoutParams yuandianLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The circle's side is one column width plus 20 pixels, for example 290 on a
                // 1080-pixel screen.
                yuandianLayout.height = alertWidth + 20;
                yuandianLayout.width = yuandianLayout.height;
                yuandian.setLayoutParams(yuandianLayout);
                yuandian.setImageResource(R.drawable.yuan_xx);
                yuandian.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping the circle calls popWind_close(0), which dismisses this popup and shows
                // the next step unless zhgl_show_flag holds it back.
                yuandian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu_dingwei_Grid_Activity.this.popWind_close(0);
                    }
                });
                lxr.addView(yuandian);
                pop.addView(lxr);
                TextView tyTxt2 = new TextView(this);
                LinearLayout.LayoutParams tyLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tyLayout2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tyTxt2.setLayoutParams(tyLayout2);
                tyTxt2.setGravity(Gravity.CENTER);
                tyTxt2.setTextColor(Color.WHITE);
                tyTxt2.setTextSize(24.0f);
                tyTxt2.setText(tip_xx);
                pop.addView(tyTxt2);
                this.popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                this.popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                this.popWnd.setBackgroundDrawable(new BitmapDrawable());
                // The full-screen popup is anchored at the top-left of the root
                // layout.
                this.popWnd.showAtLocation(this.rootlayout, Gravity.TOP, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The value returned is the current height of the R.id.title layout. View.getHeight gives 0
     * until that layout has been measured.
     */
    private int getStateBar_height() {
        int height = 0;
        int result = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (result > 0) {
            height = getResources().getDimensionPixelSize(result);
        }
        LinearLayout lxTitle = (LinearLayout) findViewById(R.id.title);
        return lxTitle.getHeight();
    }

    /**
     * With _set_btn > 0 it only dismisses the popup. With _set_btn <= 0 it also advances the
     * guide, unless zhgl_show_flag is set; in that case it clears the flag and stops.
     */
    public void popWind_close(int _set_btn) {
        if (this.popWnd != null && this.popWnd.isShowing()) {
            this.popWnd.dismiss();
        }
        if (_set_btn <= 0) {
            if (this.zhgl_show_flag == 0) {
                popWind_show();
            } else {
                this.zhgl_show_flag = 0;
            }
        }
    }

    @Override
    protected void onPause() {
        // Closes any guide popup without advancing, so the step is not repeated on return and the
        // window does not outlive the pause.
        super.onPause();
        popWind_close(1);
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap. "设置" asks the system to exempt
     * this app from battery optimizations.
     */
    private void showAlert_htyx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                menu_dingwei_Grid_Activity.this.requestIgnoreBatteryOptimizations();
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Type 0 adds a "不再显示" button that stores no_show_flag = "1". Any other type offers only "确定".
     * Both versions show config.gjts_msg.
     */
    private void showAlert_syts(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type == 0) {
            builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.context.getSharedPreferences("SETTING_PREF_no_show_flag", MODE_MULTI_PROCESS).edit().putString("no_show_flag", "1").commit();
                }
            });
        } else {
            builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Starts the system request for this package. If no activity handles the intent, the exception
     * is only printed.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with a single OK button. Back cannot dismiss it.
     */
    private void showAlert(String err_str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(err_str).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The flag returns early while a previous warning is still open. It logs the event, cancels
     * notification 1003 and shows zzb_dw_gj.jsp in a dialog.
     */
    private void showAlert_set(String sz_str) {
        if (this.showAlert_set_flag > 0) {
            return;
        }
        this.showAlert_set_flag = 1;
        if (this.send_str.length() > 0) {
            config.set_cz_list(this.send_str + "-定位告警");
        }
        ((NotificationManager) getSystemService("notification")).cancel(1003);
        SharedPreferences getPreferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String qiye_zt = getPreferences.getString("ZHZT", "");
        String user_lb = getPreferences.getString("user_lb", "");
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
        zzb_open_gj_url_activity(url);
    }

    /**
     * Loads the page in a WebView inside an AlertDialog with JavaScript turned on. Both buttons
     * log through send_str and reset showAlert_set_flag so a later warning can appear.
     */
    private void zzb_open_gj_url_activity(String url) {
        View localView_lr = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
        WebView webView = (WebView) localView_lr.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(localView_lr).setCancelable(false).setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (menu_dingwei_Grid_Activity.this.send_str.length() > 0) {
                    config.set_cz_list(menu_dingwei_Grid_Activity.this.send_str + "-了解详情");
                }
                menu_dingwei_Grid_Activity.this.showAlert_set_flag = 0;
                boolean noti_ok = true;
                // Notifications, location permission and location services must all be on;
                // config.loc_qx and config.isLocationEnabled supply the last two checks.
                boolean loc_qx = NotificationManagerCompat.from(menu_dingwei_Grid_Activity.this).areNotificationsEnabled() && config.loc_qx(menu_dingwei_Grid_Activity.this) && config.isLocationEnabled(menu_dingwei_Grid_Activity.this);
                int ign_flag = menu_dingwei_Grid_Activity.this.isIgnoringBatteryOptimizations() ? 1 : 0;
                // When config.dcxs_flag is not 1, the overlay check counts as passed.
                boolean canDraw = config.dcxs_flag != 1 || Settings.canDrawOverlays(menu_dingwei_Grid_Activity.this);
                if (!loc_qx || ign_flag <= 0 || !canDraw) {
                    noti_ok = false;
                }
                // When every check passes, the user goes to ts_set_phone_Activity; otherwise to
                // phone_set_android_Activity for further setup.
                if (noti_ok) {
                    Intent in22 = new Intent();
                    in22.setClass(menu_dingwei_Grid_Activity.this, ts_set_phone_Activity.class);
                    menu_dingwei_Grid_Activity.this.startActivity(in22);
                    return;
                }
                Intent in2 = new Intent();
                in2.setClass(menu_dingwei_Grid_Activity.this, phone_set_android_Activity.class);
                menu_dingwei_Grid_Activity.this.startActivity(in2);
            }
        }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (menu_dingwei_Grid_Activity.this.send_str.length() > 0) {
                    config.set_cz_list(menu_dingwei_Grid_Activity.this.send_str + "-忽略告警");
                }
                menu_dingwei_Grid_Activity.this.showAlert_set_flag = 0;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // returns the value of "&key=" in tx_str up to the next '&', or null if the key is absent
    public String get_zd(String tx_str, String key) {
        int ii = tx_str.indexOf("&" + key + "=");
        if (ii < 0) {
            return null;
        }
        // Adding 2 skips the '&' and the '='. For "&GSTZ=3&DBSY=5" with key GSTZ, the index is 0,
        // the substring from 6 is "3&DBSY=5", and cutting at '&' gives "3". Only the last value in
        // the string is trimmed.
        String tx_str2 = tx_str.substring(ii + key.length() + 2);
        int ii2 = tx_str2.indexOf("&");
        if (ii2 >= 0) {
            return tx_str2.substring(0, ii2);
        }
        return tx_str2.trim();
    }

    /**
     * Returns 1 when it shows the dialog and 0 otherwise. It checks in order: a dialog already
     * open, state not "A", config.qx_phone_set reporting no problem, and the time key already
     * used.
     */
    private int showAlert_qx() {
        SharedPreferences getGjTime = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
        // kk is the hour from 1 to 24. The string has sixteen characters, ending with the hour and
        // minute separated by dots.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.kk.mm");
        Date curDateTime = new Date();
        String phone_HH = simpleDateFormat.format(curDateTime);
        if (this.qx_flag > 0) {
            Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
            return 0;
        }
        String gz_zt_str = getGjTime.getString("gz_zt_str", "");
        if (!gz_zt_str.equals("A")) {
            return 0;
        }
        int set_phone_cs = config.qx_phone_set(this);
        if (set_phone_cs <= 0) {
            return 0;
        }
        SharedPreferences getSetPhone_qx_cs = config.context.getSharedPreferences("show_qx_cs", MODE_MULTI_PROCESS);
        int qx_cs = getSetPhone_qx_cs.getInt("show_qx_cs", 0);
        // the more often shown, the coarser the time key, so the alert repeats less often
        String phone_HH2 = qx_cs < config.gjcs[0] ? phone_HH.substring(0, phone_HH.length()) : (qx_cs < config.gjcs[0] || qx_cs >= config.gjcs[1]) ? (qx_cs < config.gjcs[1] || qx_cs >= config.gjcs[2]) ? phone_HH.substring(0, phone_HH.length() - 4) : phone_HH.substring(0, phone_HH.length() - 2) : phone_HH.substring(0, phone_HH.length() - 1);
        SharedPreferences getPhone_HH_w = config.context.getSharedPreferences("phone_HH", MODE_MULTI_PROCESS);
        if (getPhone_HH_w.getString("phone_HH", "").equals(phone_HH2)) {
            return 0;
        }
        int qx_cs2 = qx_cs;
        // The counter stops at 9999. The dialog title shows the value after the increase.
        if (qx_cs < 9999) {
            qx_cs2 = qx_cs + 1;
            getSetPhone_qx_cs.edit().putInt("show_qx_cs", qx_cs2).commit();
        }
        getPhone_HH_w.edit().putString("phone_HH", phone_HH2).commit();
        if (this.send_str.length() > 0) {
            config.set_cz_list(this.send_str + "-qx告警" + set_phone_cs);
        }
        // Blocks further calls until one of this dialog's buttons resets the flag.
        this.qx_flag = 1;
        View localView_lr = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
        SharedPreferences getPreferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String qiye_zt = getPreferences.getString("ZHZT", "");
        String user_lb = getPreferences.getString("user_lb", "");
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
        WebView webView = (WebView) localView_lr.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("4-手机设置问题-" + qx_cs2).setView(localView_lr).setCancelable(false).setNeutralButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                menu_dingwei_Grid_Activity.this.qx_flag = 0;
                if (menu_dingwei_Grid_Activity.this.send_str.length() > 0) {
                    config.set_cz_list(menu_dingwei_Grid_Activity.this.send_str + "-qx忽略");
                }
            }
        }).setNegativeButton("检查设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                menu_dingwei_Grid_Activity.this.qx_flag = 0;
                if (menu_dingwei_Grid_Activity.this.send_str.length() > 0) {
                    config.set_cz_list(menu_dingwei_Grid_Activity.this.send_str + "-qx设置");
                }
                boolean noti_ok = true;
                boolean loc_qx2 = NotificationManagerCompat.from(menu_dingwei_Grid_Activity.this).areNotificationsEnabled() && config.loc_qx(menu_dingwei_Grid_Activity.this) && config.isLocationEnabled(menu_dingwei_Grid_Activity.this);
                int ign_flag = menu_dingwei_Grid_Activity.this.isIgnoringBatteryOptimizations() ? 1 : 0;
                boolean canDraw = config.dcxs_flag != 1 || Settings.canDrawOverlays(menu_dingwei_Grid_Activity.this);
                if (!loc_qx2 || ign_flag <= 0 || !canDraw) {
                    noti_ok = false;
                }
                if (noti_ok) {
                    Intent in22 = new Intent();
                    in22.setClass(menu_dingwei_Grid_Activity.this, ts_set_phone_Activity.class);
                    menu_dingwei_Grid_Activity.this.startActivity(in22);
                    return;
                }
                Intent in2 = new Intent();
                in2.setClass(menu_dingwei_Grid_Activity.this, phone_set_android_Activity.class);
                menu_dingwei_Grid_Activity.this.startActivity(in2);
            }
        });
        AlertDialog alert = builder.create();
        // With overlay permission the dialog is raised to an application-overlay window. A failure
        // there is ignored, and the dialog is shown as a normal window.
        if (Settings.canDrawOverlays(this)) {
            try {
                Window window = alert.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            } catch (Exception e) {
            }
        }
        alert.show();
        return 1;
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap. Its only button requests
     * set_permission under code 5001.
     */
    private void showAlert_permission(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(menu_dingwei_Grid_Activity.this, menu_dingwei_Grid_Activity.this.set_permission, 5001);
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int granted = 0;
        // Counts leading results equal to PERMISSION_GRANTED, stopping at the first denial.
        while (granted < grantResults.length && grantResults[granted] == PackageManager.PERMISSION_GRANTED) {
            granted++;
        }
        if (granted >= grantResults.length) {
            if (requestCode == 5001) {
                new Thread() {
                    @Override
                    public void run() {
                        String Msession = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS).getString("Msession", "");
                        String imei = config.getIMEI(menu_dingwei_Grid_Activity.this);
                        // Sends the IMEI together with user_name, the field filled in by
                        // show_menu, and Msession. The reply and any error are ignored.
                        String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/zdt/zzb_ml4.jsp?Msession=" + Msession + "&CZ=UPDATE_IMEI&id=" + menu_dingwei_Grid_Activity.this.user_name + "&imei=" + imei;
                        try {
                            config.httpPOST(url, "");
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
            return;
        }
        // Calls the String overload, which opens the app details settings page, not the
        // no-argument warning above.
        showAlert_qx("您已拒绝权限：不能获取串号，无法实现手机与账号的绑定。要继续使用，请点《设置》打开设置页面自行修改（与电话相关的权限）。如果您不知道修改哪个权限，也可卸载重新安装。");
    }

    private void showAlert_qx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Uri packageURI = Uri.parse("package:" + menu_dingwei_Grid_Activity.this.getPackageName());
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            }
        }).setNegativeButton("不设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Chooses the action by comparing the tapped tile's ItemText with fixed labels. It also
     * compares against WDMC + "管理" and menu_str, which depend on stored settings.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String form_name = ((HashMap) parent.getItemAtPosition(position)).get("ItemText").toString();
            String ver_now = config.getVerName(menu_dingwei_Grid_Activity.this.getApplicationContext());
            // When the stored flags mark an update as required (VER_SJ_RQ 1, VER_RQ 0) and
            // new_VERNAME differs from the installed version name, every tile except 账户管理 shows
            // the update notice and stops here.
            if (menu_dingwei_Grid_Activity.this.VER_SJ_RQ == 1 && menu_dingwei_Grid_Activity.this.VER_RQ == 0 && !menu_dingwei_Grid_Activity.this.new_VERNAME.equals(ver_now) && !form_name.equals("账户管理")) {
                menu_dingwei_Grid_Activity.this.showAlert("必须更新软件，才能使用此功能。\n\n更新方法：\n\n选择  账户管理->软件更新");
                return;
            }
            menu_dingwei_Grid_Activity.this.setTitle(form_name);
            Intent intent = new Intent();
            // The default of 1 lets the next onResume skip the refresh within the same ten
            // minutes. Branches that set 0, such as 上级通知 or 请假, force a badge refresh on return.
            menu_dingwei_Grid_Activity.this.zx_select = 1;
            config.set_cz_list(form_name);
            String imei = config.getIMEI(menu_dingwei_Grid_Activity.this);
            if (form_name.equals("上级通知")) {
                menu_dingwei_Grid_Activity.this.zx_select = 0;
                intent.setClass(menu_dingwei_Grid_Activity.this, ListView_GSTZ_Activity.class);
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("待办消息")) {
                menu_dingwei_Grid_Activity.this.zx_select = 0;
                intent.setClass(menu_dingwei_Grid_Activity.this, ListView_dbsy_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("信息汇报")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, zdt_xxhb_Activity.class);
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("查看反馈")) {
                menu_dingwei_Grid_Activity.this.zx_select = 0;
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("日报管理")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, sub_menu_rbgl_Grid_Activity.class);
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("我的团队")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, sub_menu_tdgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("我的签到表")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("我的考勤表")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, select_rq_listwo_kq_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("_lb", "1");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("请假")) {
                menu_dingwei_Grid_Activity.this.zx_select = 0;
                intent.setClass(menu_dingwei_Grid_Activity.this, select_rq_qingjia_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("_lb", "1");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("我的请假表")) {
                SharedPreferences getPreferences = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name = getPreferences.getString("user_name", "");
                intent.setClass(menu_dingwei_Grid_Activity.this, select_rq_list_qingjia_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("_lb", "1");
                intent.putExtra("ywy_name", user_name);
                intent.putExtra("ywy_name_s", "我自己");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("考勤管理")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, sub_menu_kqgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals(menu_dingwei_Grid_Activity.this.WDMC + "管理")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, sub_menu_khgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("经销商管理")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("订单管理")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("价格稽核")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("商品管理")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("业务数据")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("数据提报")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals(menu_dingwei_Grid_Activity.this.menu_str)) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("待传资料")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, upload_zc_pic_Activity.class);
                intent.putExtra("form", form_name);
                // This is the only branch that starts its screen for a result, with request code
                // 1.
                menu_dingwei_Grid_Activity.this.startActivityForResult(intent, 1);
            } else if (form_name.equals("销售清单")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, ListView_dbsy_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("陈列拍照")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("话术管理")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("培训资料")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("考试")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("光荣榜")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("培训考试")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("学习园地")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("账户管理")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, sub_menu_zhgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("版本简介")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, yindao2_Activity.class);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("其他功能")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("更新记录")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, zzb_readme_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("签到打卡")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, qiandao_ywy_Overlay.class);
                intent.putExtra("form", form_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("了解终端通")) {
                config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, "http://www.terminal-app.example/m/");
            } else if (form_name.equals("关注微信")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, join_weixin_Activity.class);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("我的轨迹")) {
                intent.setClass(menu_dingwei_Grid_Activity.this, select_rq_wo_ywgj_Activity.class);
                intent.putExtra("title", form_name);
                intent.putExtra("YWY_NAME", menu_dingwei_Grid_Activity.this.user_name);
                menu_dingwei_Grid_Activity.this.startActivity(intent);
            } else if (form_name.equals("我要轨迹")) {
                Toast.makeText(config.context, form_name + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (form_name.equals("操作帮助")) {
                SharedPreferences getPreferences2 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String user_name2 = getPreferences2.getString("user_name", "");
                String user_lb2 = getPreferences2.getString("user_lb", "");
                int BB = getPreferences2.getInt("BB", 0);
                SharedPreferences saveFlag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", MODE_MULTI_PROCESS);
                int help_read_flag = saveFlag.getInt("help_read_flag", 0);
                // Stores 1 so the next show_menu drops the duihaom marker from the help tile.
                if (help_read_flag != 1) {
                    saveFlag.edit().putInt("help_read_flag", 1).commit();
                }
                SharedPreferences getGj_flag = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                // WZJK may be stored as a float or as an int
                float wzjk_f;
                try {
                    wzjk_f = getGj_flag.getFloat("WZJK", 1.0f);
                } catch (Exception e) {
                    wzjk_f = getGj_flag.getInt("WZJK", 1);
                }
                // The float is scaled by ten and truncated, so a stored 1.5 becomes 15, and the
                // default 1.0 becomes 10. If the value is stored as an int, getFloat throws
                // ClassCastException and the int is read instead.
                int wzjk = (int) (wzjk_f * 10.0f);
                try {
                    String url = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_cz10bz.jsp?name=" + user_name2 + "&lb=" + user_lb2 + "&bb=" + BB + "&delay=" + wzjk;
                    config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url);
                } catch (Exception e) {
                }
            } else if (form_name.equals("用户必读")) {
                SharedPreferences getGj_flag = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                float wzjk_f;
                try {
                    wzjk_f = getGj_flag.getFloat("WZJK", 1.0f);
                } catch (Exception e) {
                    wzjk_f = getGj_flag.getInt("WZJK", 1);
                }
                int wzjk2 = (int) (wzjk_f * 10.0f);
                try {
                    String url2 = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_guiji_video.jsp?os=android&delay=" + wzjk2;
                    config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url2);
                } catch (Exception e) {
                }
            } else if (form_name.equals("防 作 弊")) {
                SharedPreferences getPreferences3 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String FZB_XS_FLAG = getPreferences3.getString("FZB_XS_FLAG", "0");
                String zhzt = getPreferences3.getString("ZHZT", "");
                // Only when both the stored FZB_XS_FLAG (default "0" here) and ZHZT are "0" does
                // an info dialog come before the page. Otherwise the page opens directly.
                if (FZB_XS_FLAG.equals("0") && zhzt.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(menu_dingwei_Grid_Activity.this);
                    builder.setMessage("系统管理员登录电脑（http://www.terminal-app.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String url2 = "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp";
                                config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url2);
                            } catch (Exception e) {
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    try {
                        String url2 = "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp";
                        config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url2);
                    } catch (Exception e8) {
                    }
                }
            } else if (form_name.equals("关键提示")) {
                SharedPreferences getPreferences4 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String qiye_zt = getPreferences4.getString("ZHZT", "");
                String user_lb3 = getPreferences4.getString("user_lb", "");
                // Opens the help page with id=menu_gjts in place of menu_dingwei, passing the same
                // ZHZT and user_lb values.
                String url3 = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_help.jsp?id=menu_gjts&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb3;
                config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url3);
            } else if (form_name.equals("试用须知")) {
                SharedPreferences getGj_flag = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                float wzjk_f;
                try {
                    wzjk_f = getGj_flag.getFloat("WZJK", 1.0f);
                } catch (Exception e) {
                    wzjk_f = getGj_flag.getInt("WZJK", 1);
                }
                int wzjk3 = (int) (wzjk_f * 10.0f);
                try {
                    String url4 = config.http_https + config.get_ZDT_SERVER(menu_dingwei_Grid_Activity.this.getApplicationContext()) + "/m/zzb_syff.jsp?os=android&delay=" + wzjk3;
                    config.zzb_open_url_activity(menu_dingwei_Grid_Activity.this, url4);
                } catch (Exception e9) {
                }
            } else if (form_name.equals("退出登录")) {
                // Uses the same exit sequence as the back key: log, quit, then finish.
                new AlertDialog.Builder(menu_dingwei_Grid_Activity.this).setTitle("请选择").setMessage("退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        menu_dingwei_Grid_Activity.this.setProgressBarIndeterminateVisibility(true);
                        new Thread() {
                            @Override
                            public void run() {
                                config.set_cz_list("退出主菜单");
                                menu_dingwei_Grid_Activity.this.quit();
                                menu_dingwei_Grid_Activity.this.finish();
                            }
                        }.start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            } else {
                // Any text with no matching branch shows a toast saying the function is not open
                // yet.
                Toast.makeText(menu_dingwei_Grid_Activity.this.getApplicationContext(), form_name + ":本功能暂不开放！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
