/*
 * Builds and drives the manager's main menu: a four-column grid whose items depend on the edition
 * code BB, on feature flags and on role codes read from shared preferences, each item carrying an
 * optional digit badge image. On every resume it sets the title from today's sign-in state and
 * counts local rows waiting for upload. It then fetches notice counts from the server on a worker
 * thread, unless the last fetch fell in the same ten-minute bucket and zx_select is 1. zzb_Handler
 * redraws the grid with those counts and starts a chain of overlay tip popups. Grid clicks
 * dispatch by label text to sub-activities, web pages or toasts, behind a forced-upgrade check.
 * Several dialogs warn about phone settings that stop background location, each guarded by a flag
 * or a time bucket so it is not stacked or repeated too often.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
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

import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class menu_guanli_Grid_Activity extends Activity {//继承Activity
    /**
     * Created on the main thread in onCreate. The worker thread in onResume posts what=1 to it, so
     * the grid is redrawn with the fetched counts on the UI thread and the tip popup chain starts.
     */
    private Handler zzb_Handler;
    /**
     * Counts the badge fetches started from onResume.
     */
    private int menu_cs = 0;
    /**
     * xx is only ever read in this class, so every badge that uses it shows pic_shuzi[0].
     */
    private int xx = 0;
    /**
     * Badge counts shown over grid items. show_menu uses them directly as indexes into the
     * ten-entry pic_shuzi array, so each must stay within 0..9 whenever show_menu runs.
     */
    private int sl1 = 0;    //上级通知数
    private int sl2 = 0;    //待办消息数
    private int sl3 = 0;    //待传资料数
    private int sl4 = 0;
    /**
     * gd_sl comes from the GDSL field. Like sl1 to sl4, it stays within 0..9 because it indexes
     * pic_shuzi.
     */
    private int gd_sl = 0;

    int WZJK = 0;
    int gps_stat = 1;
    long juli = 0, lic_hj = 0;
    int min_juli = 1000;
    int min_time = 20;
    String result = "";
    private Handler handler = new Handler();
    
    private String lo = null, la = null;    //经纬度
    private String lox = null, lax = null;    //经纬度

    String err_msg = "";
    String WDMC = "";
    int BB = 0;

    private DBHelper dbhelper;    //数据库

    private LinearLayout rootlayout;
    /**
     * A value of 0 forces the next onResume to fetch counts even inside the same ten-minute
     * bucket. It starts at 0, so the first resume always fetches. A grid click sets it to 1, and
     * the notice, pending-message, feedback and attendance branches put it back to 0.
     */
    int zx_select = 0;

    ImageView m_zzb_cz_ts_1;
    ImageView photo;
    String menu_str = "进销存数据";
    int VER_RQ = 0;
    int VER_SJ_RQ = 0;
    String new_VERNAME = "";

    /**
     * Each entry holds pop_xh (the 1-based grid position as a string), pop_type and tip_xx text.
     * show_menu rebuilds it and popWind_show consumes it in order.
     */
    ArrayList<HashMap<String, Object>> pop_xh;    //提示信息列表

    PopupWindow popWnd = null;  //PopupWindow
    /**
     * Index of the next entry in pop_xh to show. show_menu does not reset it, so after a rebuild
     * the chain continues from the index already reached, and earlier positions are not shown
     * again.
     */
    int dq_pop_xh = 0;
    long time_sc = 0;   //弹出时间

    String zt_str = "";
    int show_menu_flag = 0;
    /**
     * When non-zero, the next popWind_close(0) clears this flag instead of opening the following
     * tip.
     */
    int zhgl_show_flag = 0;
    String yuan_setTitle = "";

    ArrayList<HashMap<String, Object>> lstImageItem;   //菜单项列表
    SimpleAdapter saImageItems;
    /**
     * Non-zero while the location warning dialog from showAlert_set is open, so repeated resumes
     * do not stack a second copy. Either of that dialog's buttons clears it.
     */
    int showAlert_set_flag = 0;
    /**
     * Non-zero while the phone-setting dialog from showAlert_qx is open. Its two buttons clear it,
     * and while it is set a new call only shows a toast.
     */
    int qx_flag = 0;

    String cz_menu_str = "";
    /**
     * Prefix for the action-log entries written through config.set_cz_list by the warning dialogs.
     * onCreate sets it, and those entries are skipped while it is empty.
     */
    String send_str = "";
    int title_h = 0;

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Today's date as yyyyMMdd is compared with the stored save_date. A mismatch means the
        // user has not signed in today, whatever gz_zt_str holds.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date_str = sDateFormat.format(new java.util.Date());

        final SharedPreferences pref = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        String zt_str = pref.getString("gz_zt_str", "");

        SharedPreferences preferences = config.context.getSharedPreferences("save_date", Context.MODE_MULTI_PROCESS);
        String save_date = preferences.getString("date", "");
        String user_cs_name = pref.getString("user_name", "");
        final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String Msession = settings.getString("Msession", "");

        WDMC = settings.getString("WDMC", "");
        // Label for the goods item. When WDMC has at most two characters it is WDMC plus a suffix;
        // otherwise it keeps the field default or the value set by an earlier resume. Both
        // show_menu and the click dispatch compare against this same field.
        if(WDMC.length()<=2) menu_str= WDMC + "进销存";
        // BB picks the edition prefix of the title below and which optional items show_menu adds.
        // Any value outside 0..5 leaves the title empty.
        BB = settings.getInt("BB", 0);

        pref.getString("qd_date", "");
        if (zt_str == null) zt_str = "";

        yuan_setTitle = "";
        // Title states are: not signed in today; on duty (A); off duty (B); and any other stored
        // value, which is treated as not signed in. Example: BB=3 with today's save_date and state
        // B gives the off-duty title with the work-order edition prefix.
        if (!save_date.equals(date_str)) {
            if(BB ==1) yuan_setTitle = "专业版-管理:未签到";
            else if(BB ==2) yuan_setTitle = "定位版-管理:未签到";
            else if(BB ==0) yuan_setTitle = "普及版-管理:未签到";
            else if(BB ==3) yuan_setTitle = "工单版-管理:未签到";
            else if(BB ==4) yuan_setTitle = "外巡版-管理:未签到";
            else if(BB ==5) yuan_setTitle = "综合版-管理:未签到";
        } else if (zt_str.equals("A")) {
            if(BB ==1) yuan_setTitle = "专业版-管理:上班状态";
            else if(BB ==2) yuan_setTitle = "定位版-管理:上班状态";
            else if(BB ==0) yuan_setTitle = "普及版-管理:上班状态";
            else if(BB ==3) yuan_setTitle = "工单版-管理:上班状态";
            else if(BB ==4) yuan_setTitle = "外巡版-管理:上班状态";
            else if(BB ==5) yuan_setTitle = "综合版-管理:上班状态";
            // Being on duty is pushed to the app's own control receiver with control=2, qd_type A,
            // the user name and the session id. setPackage limits the broadcast to this package.
            // It is sent again on every resume while the state is A.
            Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
            intent.putExtra("control", 2);
            intent.putExtra("qd_type", "A");
            intent.setPackage(getPackageName());
            intent.putExtra("user_name", user_cs_name);
            intent.putExtra("Msession", Msession);
            sendBroadcast(intent);
            
            
        } else if (zt_str.equals("B")) {
            if(BB ==1) yuan_setTitle = "专业版-管理:下班状态";
            else if(BB ==2) yuan_setTitle = "定位版-管理:下班状态";
            else if(BB ==0) yuan_setTitle = "普及版-管理:下班状态";
            else if(BB ==3) yuan_setTitle = "工单版-管理:下班状态";
            else if(BB ==4) yuan_setTitle = "外巡版-管理:下班状态";
            else if(BB ==5) yuan_setTitle = "综合版-管理:下班状态";

            // Same broadcast as the on-duty branch, but with qd_type B.
            Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
            intent.putExtra("control", 2);
            intent.putExtra("qd_type", "B");
            intent.setPackage(getPackageName());
            intent.putExtra("user_name", user_cs_name);
            intent.putExtra("Msession", Msession);
            sendBroadcast(intent);
        } else {
            if(BB ==1) yuan_setTitle = "专业版-管理:未签到";
            else if(BB ==2) yuan_setTitle = "定位版-管理:未签到";
            else if(BB ==0) yuan_setTitle = "普及版-管理:未签到";
            else if(BB ==3) yuan_setTitle = "工单版-管理:未签到";
            else if(BB ==4) yuan_setTitle = "外巡版-管理:未签到";
            else if(BB ==5) yuan_setTitle = "综合版-管理:未签到";
        }
        setTitle(yuan_setTitle);

        final ImageButton qlhx = (ImageButton) findViewById(R.id.qlhx);
        final ImageButton sbzt = (ImageButton) findViewById(R.id.sbzt);
        // Duty button icon: x0 by default, xs while on duty, xx while off duty. Tapping the button
        // opens the same duty-state page in every state.
        Drawable zb_Drawable = getResources().getDrawable(R.drawable.x0);
        if (zt_str.equals("A")) {
            zb_Drawable = getResources().getDrawable(R.drawable.xs);
            Binder.clearCallingIdentity();
            // While on duty without draw-over-other-apps permission, this warning dialog appears
            // on every resume until the permission is granted.
            if (!Settings.canDrawOverlays(this)) {	
				   showAlert("手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。");
				}
        } else if (zt_str.equals("B")) zb_Drawable = getResources().getDrawable(R.drawable.xx);

        sbzt.setBackground(zb_Drawable);
        sbzt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.set_cz_list("上班状态_guanli");
                final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String ZHZT = settings.getString("ZHZT", "");
                String user_lb = settings.getString("user_lb", "");

                // Logs the tap, then opens the server's duty-state menu page, passing the account
                // state ZHZT and user category user_lb from SETTING_PREF.
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_zcd.jsp?id=menu_guanli&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_guanli_Grid_Activity.this, url);
            }
        });
        preferences = config.context.getSharedPreferences("qlhx", Context.MODE_MULTI_PROCESS);
        // qlhx defaults to 9 when never stored, and only values below 5 enable this button. The
        // else branch installs a placeholder image and a no-op listener, which replaces any
        // listener set on an earlier resume when the value has since risen.
        int qlhx_sc = preferences.getInt("qlhx", 9);
        if (qlhx_sc < 5) {
            qlhx.setBackground(getResources().getDrawable(R.drawable.qlhx));
            qlhx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences settings1 = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                    String ZHZT = settings1.getString("ZHZT", "");
                    String user_lb = settings1.getString("user_lb", "");

                    String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_qlhx.jsp?id=menu_guanli&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this, url);
                }
            });
        } else {
            qlhx.setBackground(getResources().getDrawable(R.drawable.kun20x20));
            qlhx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        Button titleCenterButton = (Button) findViewById(R.id.title_center);
        try {
            dbhelper = new DBHelper(menu_guanli_Grid_Activity.this);
            // Only the row count is used, as the 待传资料 badge, capped at 9 for pic_shuzi. If the
            // database call throws, sl3 keeps its previous value.
            String sql = "select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table";
            Cursor cursor = dbhelper.query(sql);
            sl3 = cursor.getCount();
            if(sl3>9) sl3 =9;
            try {
                cursor.close();
            } catch (Exception e) {

            }
            dbhelper.close();
        } catch (Exception e) {
        }
        // Draws the grid at once with the counts already held, which are zero or from the last
        // fetch. pop_cs=1 keeps the tip popups from starting yet; the fetch below redraws with
        // pop_cs=0.
        show_menu(1);
        final SharedPreferences preferences_select = config.context.getSharedPreferences("SELECT_TIME", Context.MODE_MULTI_PROCESS);
        // MENU_TIME holds the time as yyyyMMddHHmm without its last digit, which is a ten-minute
        // bucket: 14:30 through 14:39 all end in 143. A fetch runs when the bucket changed or when
        // zx_select is 0.
        String mn_time = preferences_select.getString("MENU_TIME", "");
        Date curDate_select = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat formatter_select = new SimpleDateFormat("yyyyMMddHHmm");
        final String timenow_select = formatter_select.format(curDate_select);
        String timenow_select1 = timenow_select;
        if (timenow_select1.length() >= 12)
            timenow_select1 = timenow_select1.substring(0, timenow_select1.length() - 1);
        if (!mn_time.equals(timenow_select1) || zx_select == 0) {
            // The spinner shown here is hidden by zzb_Handler when the worker posts its message.
            setProgressBarIndeterminateVisibility(true);
            new Thread() {
                @Override
                public void run() {
                    // Worker: posts GET_GSTZ_COUNT with the user name, device id and a
                    // minute-precision time, and parses the reply. It then always signals the
                    // handler and records the current bucket.
                    final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

                    String lo = settings.getString("lo", ""); //经度
                    menu_cs = menu_cs + 1;
                    String Msession = settings.getString("Msession", "");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                    String DateTime = formatter.format(new java.util.Date());
                    String imei = config.getIMEI(menu_guanli_Grid_Activity.this.getApplicationContext());
                    String user_cs_name = settings.getString("user_name", "");
                    String geturl = config.http_https + config.ZDT_SERVER + "/zdt/zzb_check_msg.jsp?user_name=" + user_cs_name + "&CZ=GET_GSTZ_COUNT&imei=" + imei + "&DateTime=" + DateTime;
                    String gstz;
                    String dbsy;
                    String fkxx;
                    try {
                        String result = config.httpPOST(geturl, "");
                        // A reply counts only when it starts with ok:. The rest is split by
                        // get_zd, which needs every field preceded by &. Example:
                        // ok:&GSTZ=3&DBSY=12 gives sl1=3 and sl2=9. Any absent field keeps its old
                        // count.
                        if (result.startsWith("ok:")) {
                            result = result.substring(3);
                            gstz = get_zd(result, "GSTZ");
                            if (gstz != null) {
                                // A non-numeric value throws here. The catch below then skips the
                                // remaining fields and the clamps, but counts already parsed stay
                                // set.
                                sl1 = Math.max(0, Math.min(9, Integer.parseInt(gstz)));
                            }
                            dbsy = get_zd(result, "DBSY");
                            if (dbsy != null) {
                                sl2 = Math.max(0, Math.min(9, Integer.parseInt(dbsy)));
                            }
                            fkxx = get_zd(result, "FKXX");
                            if (fkxx != null) {
                                sl4 = Math.max(0, Math.min(9, Integer.parseInt(fkxx)));
                            }
                            String gd_str = get_zd(result, "GDSL");
                            if (gd_str != null) {
                                gd_sl = Math.max(0, Math.min(9, Integer.parseInt(gd_str)));
                            }
                        }
                        // Every count is clamped to 0..9 because show_menu uses it directly as an
                        // index into pic_shuzi, which holds exactly ten badge images. A server
                        // value of 12 shows the 9 badge, and -1 shows 0.
                        if (sl1 > 9) sl1 = 9;
                        if (sl2 > 9) sl2 = 9;
                        if (sl3 > 9) sl3 = 9;
                        if (sl4 > 9) sl4 = 9;
                        if (gd_sl > 9) gd_sl = 9;
                        if (sl1 < 0) sl1 = 0;
                        if (sl2 < 0) sl2 = 0;
                        if (sl3 < 0) sl3 = 0;
                        if (sl4 < 0) sl4 = 0;
                        if (gd_sl < 0) gd_sl = 0;
                    } catch (Exception e) {

                    }

                    // Sent whether or not the request succeeded, so the grid is redrawn and the
                    // spinner cleared even after a network error.
                    Message m = new Message();
                    m.what = 1;
                    zzb_Handler.sendMessage(m);

                    SharedPreferences preferences_select = config.context.getSharedPreferences("SELECT_TIME", Context.MODE_MULTI_PROCESS);
                    Date curDate_select = new Date(System.currentTimeMillis());//获取当前时间
                    SimpleDateFormat formatter_select = new SimpleDateFormat("yyyyMMddHHmm");
                    String timenow_select = formatter_select.format(curDate_select);
                    if (timenow_select.length() >= 12)
                        timenow_select = timenow_select.substring(0, timenow_select.length() - 1);
                    // The bucket is written only after the request finishes. A resume that arrives
                    // while the request is running still sees the old bucket and starts another
                    // fetch.
                    preferences_select.edit().putString("MENU_TIME", timenow_select).commit();
                }
            }.start();
        }

        int read_xz = settings.getInt("read_xz", 0);

        int dcxs_flag = 0;
        // gj_time uses the same ten-minute bucket, from the yyyy-MM-dd-HH:mm format cut by one
        // character. The phone-setting check below therefore runs at most once per bucket.
        SimpleDateFormat formatter_http = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        String Msession_time_date = formatter_http.format(new java.util.Date());

        preferences = config.context.getSharedPreferences("gj_time", Context.MODE_MULTI_PROCESS);

        String gj_time = preferences.getString("gj_time", "");

        String gj_time_now = Msession_time_date.substring(0, Msession_time_date.length() - 1);
        if (!gj_time_now.equals(gj_time)) {	
            if(config.dcxs_flag==1){
                boolean dcxs_gz=Settings.canDrawOverlays(this);
            }
            preferences.edit().putString("gj_time", gj_time_now).commit();
            
            SharedPreferences setting_preferences = config.context.getSharedPreferences("zqd_flag", Context.MODE_MULTI_PROCESS);
            // zqd_flag and sd_flag default to 1, meaning set, when absent. ddw_flag is 1 only when
            // the app is exempt from battery optimization.
            int zqd_flag = setting_preferences.getInt("zqd_flag", 1);
            int sd_flag = setting_preferences.getInt("sd_flag", 1);
            int ddw_flag = 0;
            if (isIgnoringBatteryOptimizations()) {
                ddw_flag = 1;
            } else {
                ddw_flag = 0;
            }
            setting_preferences = config.context.getSharedPreferences("ygj_flag", Context.MODE_MULTI_PROCESS);
            int dcgj_flag = setting_preferences.getInt("ygj_flag", 1);
            //如果 电池优化没关（未获取信任），则认为手机也没做好
            if (dcgj_flag<=0 && (zqd_flag == 0 || sd_flag == 0 || ddw_flag <= 0)  && zt_str.equals("A") ){
                // Storing 1 here means this warning cannot repeat until something else stores a
                // value of 0 or less in ygj_flag.
                setting_preferences.edit().putInt("ygj_flag", 1).commit();
                SharedPreferences preferencesLoc = config.context.getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
                long  loc_zc_qr_time = preferencesLoc.getLong("loc_zc_qr_time", 0);
                SharedPreferences preferences_dw = config.context.getSharedPreferences("dw_gjcs", Context.MODE_MULTI_PROCESS);
                int gjcs=   preferences_dw.getInt("dw_gjcs", 0);
                if(loc_zc_qr_time>0){
                    new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                }
                
                // The alarm counter increments only while it is at most 100, so it stops at 101.
                if( gjcs<=100) {
                    gjcs=gjcs+1;
                    preferences_dw.edit().putInt("dw_gjcs", gjcs).commit();
                }
                
                String gj_date_time = pref.getString("gj_date_time", "");
                String qx_message = "";	
                String user_lb = settings.getString("user_lb", "");
                String mins ="发现轨迹不达标\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。";
                // Users whose user_lb is M get no dialog and no log entry. The counter and
                // ygj_flag are still updated for them, and dcxs_flag is still set.
                if (!user_lb.equals("M")){
                    qx_message = gj_date_time + mins
                            + "Z" + zqd_flag + "D" + sd_flag + "I" + ddw_flag;
                    showAlert_set(qx_message);
                    config.set_cz_list("定位不正常告警cs=" + gjcs);
                }
                dcxs_flag = 1;
            }
        }
        
        String user_name = settings.getString("user_name", "");
        if (dcxs_flag <= 0 && user_name.startsWith("10199")) {
            user_name.length();
        }
    }

    /**
     * Reads whether location was confirmed working (loc_zc_qr_flag) and whether that was
     * acknowledged (zq_qr_flag), and logs both. When confirmed but not acknowledged, it cancels
     * notification 1005 and builds a dialog whose buttons both store zq_qr_flag=1. sc_qr_flag
     * picks the longer first-time text once and is set as soon as that text is chosen.
     */
    private void showAlert_zqqr() {
        config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);

        SharedPreferences zc_qr_preferences = config.context.getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        int loc_zc_qr_flag = zc_qr_preferences.getInt("loc_zc_qr_flag", 0);
        int zq_qr_flag = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS).getInt("zq_qr_flag", 0);
        long loc_zc_qr_time = zc_qr_preferences.getLong("loc_zc_qr_time", 0);
        String loc_zc_qr_date = "";
        // The confirmation time is stored in epoch milliseconds. A value of 0 means none, which
        // leaves the date text in the message empty.
        if (loc_zc_qr_time > 0) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("MM.dd HH:mm:ss");
            loc_zc_qr_date = sDateFormat.format(new java.util.Date(loc_zc_qr_time));
        }
        config.dingwei_msg("----------loc_zc_qr_flag=" + loc_zc_qr_flag + ",zq_qr_flag=" + zq_qr_flag);

        if (loc_zc_qr_flag == 1 && zq_qr_flag == 0) {
            NotificationManager mNotification;
            mNotification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            mNotification.cancel(1005);

            AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
            String show_msg = "系统发现，" + loc_zc_qr_date + "手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences sc_zq_qr_preferences = config.context.getSharedPreferences("sc_qr_flag", Context.MODE_MULTI_PROCESS);
            int sc_qr_flag = sc_zq_qr_preferences.getInt("sc_qr_flag", 0);
            if (sc_qr_flag <= 0) {
                sc_zq_qr_preferences.edit().putInt("sc_qr_flag", 1).commit();
                show_msg = "系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            builder.setMessage(show_msg)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    SharedPreferences zc_qr_preferences = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                                    zc_qr_preferences.edit().putInt("zq_qr_flag", 1).commit();
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            SharedPreferences zc_qr_preferences = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                            zc_qr_preferences.edit().putInt("zq_qr_flag", 1).commit();
                        }
                    });

            AlertDialog alert = builder.create();
        }
    }

    /**
     * Returns false when the PowerManager service is unavailable, and callers treat that the same
     * as not exempt.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back opens the quit dialog; auto-repeated key events, with a
        // repeat count above 0, are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //显示对话框
            new AlertDialog.Builder(this)
                    .setTitle("请选择")
                    .setMessage(R.string.quit_msg)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    setProgressBarIndeterminateVisibility(true);

                                    // The quit work runs on a new thread. quit() starts yet
                                    // another thread for the logout request, so finish() follows
                                    // without waiting for the server.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            quit();
                                            finish();
                                        }
                                    }.start();
                                }
                            }
                    )
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                    )
                    .create()
                    .show();
        }
        return false;
    }


    /**
     * Sends the logout request with the stored session id; the reply and any failure are ignored.
     */
    public void quit() {
        new Thread() {
            @Override
            public void run() {
                final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);

                String Msession = settings.getString("Msession", "");
                String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/m_phone_login.jsp?CZ=QUIT&Msession=" + Msession;
                try {
                    String result = config.httpPOST(url, "");
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The progress feature is what
        // the setProgressBarIndeterminateVisibility calls elsewhere in this class toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 显示进度
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_cxy_grid_activity);
        setTitle("test");
        // Pads the content view by the system bar insets, so the title and grid are not drawn
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String ZHZT = settings.getString("ZHZT", "");
        final SharedPreferences preferences_no_show_flag = config.context.getSharedPreferences("SETTING_PREF_no_show_flag", Context.MODE_MULTI_PROCESS);
        String no_show_flag = preferences_no_show_flag.getString("no_show_flag", "");
        send_str = "menu_guanli";
        ZHZT.equals("0");
        config.err_program = "menu_guanli_Grid_Activity.java";
        err_msg = getString(R.string.net_err);
        setProgressBarIndeterminateVisibility(false);

        SharedPreferences settings1 = config.context.getSharedPreferences("sjsetts", Context.MODE_MULTI_PROCESS);
        // set_msg defaults to true, so the phone-setting tip button shows until the user picks
        // 不再显示, which hides it and stores false. 本次消失 only hides it until the next onCreate.
        Boolean set_msg = settings1.getBoolean("set_msg", true);
        if (set_msg) {
            final Button dingwei_set_msg = (Button) findViewById(R.id.dingwei_set_msg);
            dingwei_set_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(menu_guanli_Grid_Activity.this)
                            .setTitle("请选择")
                            .setMessage("通常，手机设置只做一次（有些手机使用中会偶尔自己变，那样就要重新检查设置。只要卸载app，设置参数就丢了，再次安装就要重新设置）。手机设置是本app操作中最难的点（让手机不要干扰这个app的运行，难度取决于手机），也是必须完成的。若怕难不完成，上班期间就缺少、甚至没有定位，影响您的考勤。以后不再显示这个信息，还是只是本次显示？")
                            .setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dingwei_set_msg.setVisibility(View.GONE);
                                            settings1.edit().putBoolean("set_msg", false).commit();
                                        }
                                    }
                            )
                            .setNeutralButton("本次消失", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dingwei_set_msg.setVisibility(View.GONE);
                                        }
                                    }
                            )
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }
                            )
                            .create()
                            .show();
                }
            });
        } else {
            final Button dingwei_set_msg = (Button) findViewById(R.id.dingwei_set_msg);
            dingwei_set_msg.setVisibility(View.GONE);
        }

        // Every message sets show_menu_flag and hides the spinner. Only what=1 redraws the grid,
        // with pop_cs=0, which also starts the tip popup chain.
        zzb_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                show_menu_flag = 1;
                if (msg.what == 1) {
                    show_menu(0);
                }
                setProgressBarIndeterminateVisibility(false);
                return true;
            }
        });

        final Button right_help = (Button) findViewById(R.id.title_right);
        right_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.set_cz_list("help:menu");
                final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String ZHZT = settings.getString("ZHZT", "");
                String user_lb = settings.getString("user_lb", "");

                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=menu_guanli&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_guanli_Grid_Activity.this, url);
            }
        });


        // The left title button offers the same quit dialog as Back and also logs the exit before
        // quitting.
        final Button title_left_bt = (Button) findViewById(R.id.title_left);
        title_left_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(menu_guanli_Grid_Activity.this)
                        .setTitle("请选择")
                        .setMessage(R.string.quit_msg)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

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
                                }
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        )
                        .create()
                        .show();

            }
        });

        VER_RQ = settings.getInt("VER_RQ", 0);
        VER_SJ_RQ = settings.getInt("VER_SJ_RQ", 0);
        new_VERNAME = settings.getString("new_VERNAME", "");
        ZHZT = settings.getString("ZHZT", "");
        String ver_name = config.getVerName(this.getApplicationContext());
        float f_ver_name = 0;
        // Version names are compared as floats. A name with two dots, such as 1.2.3, fails to
        // parse and stays 0.
        try {
            f_ver_name = Float.parseFloat(ver_name);
        } catch (Exception e) {
        }
        float f_new_VERNAME = 0;
        try {
            f_new_VERNAME = Float.parseFloat(new_VERNAME);
        } catch (Exception e) {
        }
        String XBB = settings.getString("XBB", "");
        // Upgrade notice. It needs VER_SJ_RQ=1, a positive day count VER_RQ, and both versions
        // parsed as positive. It appears when the newer version exceeds the installed one by more
        // than 0.1: 2.35 against 2.2 warns, 2.25 against 2.2 does not.
        if (VER_SJ_RQ == 1) {
            if (VER_RQ > 0 && f_ver_name > 0 && f_new_VERNAME > 0) {
                if (f_new_VERNAME - f_ver_name > 0.1) {
                    String meg = "有" + XBB + "（" + new_VERNAME + "），请在 " + VER_RQ + "日内 升级您的软件，过期未升级的，将限制操作。\n\n升级方法：\n\n选择  账户管理->软件升级\n\n如升级安装失败，请:\n（1）上传待传资料（若有）；\n（2）关注微信号 wxdemo01；\n（3）卸载本软件；\n（4）从微信下载安装新版软件。";
                    showAlert(meg);
                }
            }
        }
    }

    /**
     * Asks for draw-over-other-apps permission only when config.dcxs_flag is 1 and the permission
     * is missing.
     */
    void show_top() {
        if(config.dcxs_flag==1) {
            if (!Settings.canDrawOverlays(this)) {
                String msg = "允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关";
                showAlert_top(msg);
            }
        }
    }

    /**
     * Back and outside taps cannot close this dialog. Only 允许设置, which opens the system overlay
     * settings, or 取消 dismisses it.
     */
    private void showAlert_top(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "允许设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        requestACTION_MANAGE_OVERLAY_PERMISSION();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Opens the system page where the user grants this package overlay permission. If starting it
     * throws, the stack trace is printed and nothing else happens.
     */
    public void requestACTION_MANAGE_OVERLAY_PERMISSION() {
        if (!Settings.canDrawOverlays(this)) {
            try {
                //没有权限时去申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes entries one at a time from the end, notifying the adapter after each removal, until
     * the list is empty.
     */
    private void deleteItem() {
        int list_length = lstImageItem.size();
        while (list_length > 0) {
            lstImageItem.remove(list_length - 1);
            saImageItems.notifyDataSetChanged();
            list_length = lstImageItem.size();
        }
    }

    /**
     * Rebuilds the whole grid model in four steps. It clears the old list, adds the five fixed
     * items, adds the edition- and flag-dependent items, then adds the trailing help items. It
     * then binds a new SimpleAdapter and rebuilds the tip list; when pop_cs is 0 or less, the next
     * tip popup is also shown.
     */
    public void show_menu(int pop_cs) {
        if (lstImageItem !=null) {
            deleteItem();
        }
        // Badge images for the digits 0 to 9, so a count n shows pic_shuzi[n].
        int pic_shuzi[] = {R.drawable.z0, R.drawable.z1, R.drawable.z2, R.drawable.z3,
                R.drawable.z4, R.drawable.z5, R.drawable.z6, R.drawable.z7,
                R.drawable.z8, R.drawable.z9};
        // Twelve background colors. Items after the fifth take role_color[temp_xh % 12], so the
        // thirteenth item wraps back to color_1.
        int role_color[] = {R.drawable.color_1, R.drawable.color_2,

                R.drawable.color_3, R.drawable.color_4,
                R.drawable.color_5, R.drawable.color_6,
                R.drawable.color_7, R.drawable.color_8,
                R.drawable.color_9, R.drawable.color_10,
                R.drawable.color_11, R.drawable.color_12};
        GridView gView1 = (GridView) findViewById(R.id.GridView01);
        // Four columns. popWind_show relies on this to turn a 1-based position p into row (p-1)/4
        // and column (p-1)%4.
        gView1.setNumColumns(4);

        lstImageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;
        //标准
        map = new HashMap<String, Object>();
        map.put("ItemImageN", role_color[0]);
        map.put("ItemImage", R.drawable.x_menu_98);
        map.put("shuzi_flag", pic_shuzi[sl1]);
        map.put("ItemText", "上级通知");
        lstImageItem.add(map);
        //标准
        map = new HashMap<String, Object>();
        map.put("ItemImageN", role_color[1]);
        map.put("ItemImage", R.drawable.x_menu_35);
        map.put("shuzi_flag", pic_shuzi[sl2]);
        map.put("ItemText", "待办消息");
        lstImageItem.add(map);
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[2]);
        map.put("ItemImage", R.drawable.x_menu_12);
        map.put("shuzi_flag", pic_shuzi[xx]);
        map.put("ItemText", "考勤管理");
        lstImageItem.add(map);
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[3]);
        map.put("ItemImage", R.drawable.x_menu_4);
        map.put("shuzi_flag", pic_shuzi[xx]);
        map.put("ItemText", "工作日报");
        lstImageItem.add(map);
        
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[4]);
        map.put("ItemImage", R.drawable.x_menu_32);
        map.put("shuzi_flag", pic_shuzi[xx]);
        map.put("ItemText", "员工管理");
        lstImageItem.add(map);

        SharedPreferences settings1 = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String user_lb = settings1.getString("user_lb", "");
        String zt = settings1.getString("zt", "");
        String s_wdgly = settings1.getString("code", "");
        if (s_wdgly == null) s_wdgly = "";
        String zygn_set = "";
        String ZHZT = settings1.getString("ZHZT", "");
        zygn_set = settings1.getString("ZYB_GN_SET", "");
        String gn_set1, gn_set2, gn_set3, gn_set4, gn_set7;
        gn_set1 = "1"; //订单管理
        gn_set2 = "1"; //进销存
        gn_set3 = "0"; //工单管理
        gn_set4 = "0"; //巡检管理
        gn_set7 = "0"; //工时管理
        // ZYB_GN_SET is read by character position: 0 orders, 1 goods, 2 work orders, 3
        // inspection, 6 work hours, with '1' enabling each. Missing characters keep the defaults
        // 1,1,0,0,0. Example: "1011001" enables orders, work orders, inspection and work hours but
        // not goods.
        if (zygn_set.length() > 0) {
            gn_set1 = zygn_set.substring(0, 1);
            if (zygn_set.length() > 1) {
                gn_set2 = zygn_set.substring(1, 2);
                if (zygn_set.length() > 2) {
                    gn_set3 = zygn_set.substring(2, 3);
                    if (zygn_set.length() > 3) {
                        gn_set4 = zygn_set.substring(3, 4);
                        if (zygn_set.length() >= 7) gn_set7 = zygn_set.substring(6, 7);
                    }
                }
            }
        }
        // temp_xh counts the items placed so far, the five fixed ones having used colors 0 to 4,
        // and picks the color for the next item.
        int temp_xh = 5;
        // The outlet item and its edition extras appear when code is shorter than 5 characters, or
        // longer than 5 with BB equal to 1 or at least 3. A code of exactly 5 characters gets none
        // of them.
        if (s_wdgly.length() < 5 || (s_wdgly.length() > 5 && (BB==1||BB>=3))) {
            map = new HashMap<String, Object>();    //标准
            map.put("ItemImageN", role_color[5]);
            map.put("ItemImage", R.drawable.x_menu_33);
            map.put("shuzi_flag", pic_shuzi[xx]);
            map.put("ItemText", WDMC+"管理");
            lstImageItem.add(map);
            temp_xh = 6;
            // Edition 3 adds work orders with the gd_sl badge, the only optional item here that
            // shows a fetched count.
            if(BB==3){
            	 map = new HashMap<String, Object>();    //标准
                 map.put("ItemImageN", role_color[6]);
                 map.put("ItemImage", R.drawable.x_menu_24);
                 map.put("shuzi_flag", pic_shuzi[gd_sl]);
                 map.put("ItemText", "工单管理");
                 lstImageItem.add(map);
                 temp_xh = 7;
            }
            // Edition 5 adds orders, work orders, inspection and goods regardless of ZYB_GN_SET,
            // taking the next four colors.
            if(BB==5){
                map = new HashMap<String, Object>();    //标准
                map.put("ItemImageN", role_color[temp_xh % 12]);
                map.put("ItemImage", R.drawable.x_menu_26);
                map.put("shuzi_flag", pic_shuzi[xx]);
                map.put("ItemText", "订单管理");
                lstImageItem.add(map);

                map = new HashMap<String, Object>();    //标准
                map.put("ItemImageN", role_color[(temp_xh+1) % 12]);
                map.put("ItemImage", R.drawable.x_menu_24);
                map.put("shuzi_flag", pic_shuzi[xx]);
                map.put("ItemText", "工单管理");
                lstImageItem.add(map);
                
                map = new HashMap<String, Object>();    //标准
                map.put("ItemImageN", role_color[(temp_xh+2) % 12]);
                map.put("ItemImage", R.drawable.x_menu_43);
                map.put("shuzi_flag", pic_shuzi[xx]);
                map.put("ItemText", "巡检管理");
                lstImageItem.add(map);
                
                map = new HashMap<String, Object>();    //标准
                map.put("ItemImageN", role_color[(temp_xh+3) % 12]);
                map.put("ItemImage", R.drawable.x_menu_50);
                map.put("ItemText", menu_str);
                map.put("shuzi_flag", pic_shuzi[xx]);
                lstImageItem.add(map);
                temp_xh = temp_xh+4;
            }
            // Edition 1 adds each module only when its flag is '1', in the order orders, work
            // orders, inspection, goods, work hours. Each disabled module shifts the colors of the
            // later ones.
            if(BB==1) {
                if(gn_set1.equals("1")){
                    map = new HashMap<String, Object>();    //标准
                    map.put("ItemImageN", role_color[temp_xh % 12]);
                    map.put("ItemImage", R.drawable.x_menu_26);
                    map.put("shuzi_flag", pic_shuzi[xx]);
                    map.put("ItemText", "订单管理");
                    lstImageItem.add(map);
                    temp_xh++;
                }
                if(gn_set3.equals("1")){
                    map = new HashMap<String, Object>();    //标准
                    map.put("ItemImageN", role_color[temp_xh % 12]);
                    map.put("ItemImage", R.drawable.x_menu_24);
                    map.put("shuzi_flag", pic_shuzi[xx]);
                    map.put("ItemText", "工单管理");
                    lstImageItem.add(map);
                    temp_xh++;
                    
                }
                if(gn_set4.equals("1")){
                    map = new HashMap<String, Object>();    //标准
                    map.put("ItemImageN", role_color[temp_xh % 12]);
                    map.put("ItemImage", R.drawable.x_menu_43);
                    map.put("shuzi_flag", pic_shuzi[xx]);
                    map.put("ItemText", "巡检管理");
                    lstImageItem.add(map);
                    temp_xh++;
                    
                }
                if(gn_set2.equals("1")){
                    map = new HashMap<String, Object>();    //标准
                    map.put("ItemImageN", role_color[temp_xh % 12]);
                    map.put("ItemImage", R.drawable.x_menu_50);
                    map.put("ItemText", menu_str);
                    map.put("shuzi_flag", pic_shuzi[xx]);
                    lstImageItem.add(map);
                    temp_xh++;
                }
                if(gn_set7.equals("1")){
                    map = new HashMap<String, Object>();    //标准
                    map.put("ItemImageN", role_color[temp_xh % 12]);
                    map.put("ItemImage", R.drawable.x_menu_17);
                    map.put("shuzi_flag", pic_shuzi[xx]);
                    map.put("ItemText", "工时管理");
                    lstImageItem.add(map);
                    temp_xh++;

                }
            }

        }

        // A user_lb of A or P, together with a code starting with this prefix, adds the activity
        // item. An empty user_lb also matches, because indexOf of an empty string returns 0.
        if(("AP".indexOf(user_lb)>=0) && s_wdgly.startsWith("001000000090")){
            map = new HashMap<String, Object>();    //标准
            map.put("ItemImageN", role_color[temp_xh%12]);
            map.put("ItemImage", R.drawable.jiagebiaoqian);
            map.put("shuzi_flag", pic_shuzi[xx]);
            map.put("ItemText", "活动管理");
            lstImageItem.add(map);
            temp_xh++;
        }
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.x_menu_19);
        // The upload item shows the local row count sl3 taken from zzb_pic_table in onResume.
        map.put("shuzi_flag", pic_shuzi[sl3]);
        map.put("ItemText", "待传资料");
        lstImageItem.add(map);

        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[(temp_xh+1)%12]);
        map.put("ItemImage", R.drawable.x_menu_77);
        map.put("shuzi_flag", pic_shuzi[xx]);
        map.put("ItemText", "账户管理");
        lstImageItem.add(map);
        // Two items were added just above, so temp_xh advances by 2.
        temp_xh+=2;
        String user_cs_name= config.get_css("user_name","");
        // Uses the same code prefix. It excludes only user names that are exactly six characters
        // long and start with 10199.
        if(s_wdgly.startsWith("001000000090") && ( !user_cs_name.startsWith("10199") ||  user_cs_name.length()!=6)){
            map = new HashMap<String, Object>();    //标准
            map.put("ItemImageN", role_color[temp_xh%12]);
            map.put("ItemImage", R.drawable.icon_45);
            map.put("shuzi_flag", pic_shuzi[xx]);
            map.put("ItemText", "zdt专用");
            lstImageItem.add(map);
            temp_xh++;
        }
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.menu_help);
        map.put("ItemText", "操作帮助");
        // The help item shows a mark image instead of a digit until its first click stores
        // help_read_flag=1.
        int help_read_flag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", Context.MODE_MULTI_PROCESS).getInt("help_read_flag",0);
        if(help_read_flag<=0) {
            map.put("shuzi_flag", R.drawable.duihaom);
        }else{
            map.put("shuzi_flag", pic_shuzi[xx]);
        }
        lstImageItem.add(map);
        temp_xh++;

        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.x_menu_11);
        map.put("ItemText", "用户必读");
        lstImageItem.add(map);
        temp_xh++;

        // FZB_XS_FLAG defaults to 1 here, so the anti-cheat item appears only when the stored
        // value is exactly 0.
        String FZB_XS_FLAG = settings1.getString("FZB_XS_FLAG", "1");
        if(FZB_XS_FLAG.equals("0")){
            map = new HashMap<String, Object>();    //标准
            map.put("ItemImageN", role_color[temp_xh%12]);
            map.put("ItemImage", R.drawable.x_menu_26);
            map.put("ItemText", "防 作 弊");
            lstImageItem.add(map);
            temp_xh++;
        }
      
       
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.x_menu_88);
        map.put("ItemText", "试用须知");
        lstImageItem.add(map);
        temp_xh++;
        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.x_menu_88);
        map.put("ItemText", "关键提示");
        lstImageItem.add(map);
        temp_xh++;

        map = new HashMap<String, Object>();    //标准
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.icon_45);
        map.put("shuzi_flag", pic_shuzi[xx]);
        map.put("ItemText", "版本简介");
        lstImageItem.add(map);
        temp_xh++;
        //“退出登录”项只建不加入菜单
        map = new HashMap<String, Object>();
        map.put("ItemImageN", role_color[temp_xh%12]);
        map.put("ItemImage", R.drawable.f_menu_48);
        map.put("ItemText", "退出登录");
        // The adapter binds each map key to the night_item view with the same index in the two
        // arrays. A fresh adapter is created on every rebuild.
        saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.night_item,
                new String[]{"ItemImage", "shuzi_flag", "ItemText", "ItemImageN"},
                new int[]{R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN});
        //添加Item到网格中
        gView1.setAdapter(saImageItems);
        //添加点击
        gView1.setOnItemClickListener(new ItemClickListener());

        // KHSL equal to 0 (also its default) marks the outlet item for a tip. An empty gz_zt_str,
        // meaning no duty state, marks the attendance item.
        String khsl = settings1.getString("KHSL", "0");
        SharedPreferences prg_menu = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        String gj_date_time = prg_menu.getString("gz_zt_str", "");
        SharedPreferences setting_phone_flag1 = config.context.getSharedPreferences("set_phone_flag", Context.MODE_MULTI_PROCESS);
        int s_set_flag = setting_phone_flag1.getInt("set_phone_flag", 0);

        SharedPreferences setting_preferences = config.context.getSharedPreferences("zqd_flag", Context.MODE_MULTI_PROCESS);
        int zqd_flag = setting_preferences.getInt("zqd_flag", 1);
        int sd_flag = setting_preferences.getInt("sd_flag", 1);
        pop_xh = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        String tip_xx="";
        int list_size = lstImageItem.size();
        // Records each matching item's 1-based position. Example: attendance is always third,
        // giving "3" with type kqgl. When present, the outlet item is sixth, giving "6" with type
        // wdgl after it.
        for ( int i = 0; i < list_size; i++) {
            HashMap<String, Object> obj_str = lstImageItem.get(i);
            String str_value = obj_str.get("ItemText").toString();
            String pop_type="";
            if ((WDMC+"管理").equals(str_value) && khsl.equals("0")){
                map1 = new HashMap<String, Object>();
                map1.put("pop_xh", "" + (i + 1));
                pop_type="wdgl";
                tip_xx="\n增加"+WDMC+"\n再计划外走访";
                map1.put("pop_type", pop_type);
                map1.put("tip_xx", tip_xx);
                pop_xh.add(map1);
            }else if ("考勤管理".equals(str_value) && gj_date_time.length() <= 0){
                map1 = new HashMap<String, Object>();
                map1.put("pop_xh", "" + (i + 1));
                pop_type="kqgl";
                tip_xx="\n按《帮助》进行";
                map1.put("pop_type", pop_type);
                map1.put("tip_xx", tip_xx);
                pop_xh.add(map1);
            }
        }
        if(pop_cs<=0) popWind_show();
    }

    /**
     * Shows the next pending tip as a full-screen transparent popup. One spacer pushes a circle
     * image down to the tip's grid row, another pushes it across to its column, and the tip text
     * sits below. It does nothing once dq_pop_xh reaches the end of pop_xh.
     */
    public void popWind_show() {
        long dq_time_v = new Date().getTime();
        if (dq_pop_xh < pop_xh.size() ) {
            time_sc = dq_time_v;//记录当前时间
            int xh_pop = Integer.parseInt((String) pop_xh.get(dq_pop_xh).get("pop_xh"));
            String tip_xx = (String) pop_xh.get(dq_pop_xh).get("tip_xx");
            // Advanced before the popup is built, so if building fails that tip is skipped rather
            // than retried.
            dq_pop_xh = dq_pop_xh + 1;

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // One grid column is a quarter of the screen width; for example 1080 px gives 270.
            int menu_width = dm.widthPixels / 4;
            int menu_height = dm.heightPixels;
            float xdpi = dm.density;
            float ydpi = dm.densityDpi;
            float density2 = getResources().getDisplayMetrics().density;
            // Estimated row pitch: density times 108 plus 15.5, truncated. For example density 3.0
            // gives 339 px.
            int menu_height3 = (int) (xdpi * 108 + 15.5F);
            String menu_str = tip_xx;//pop菜单按钮

            // Any popup still showing is dismissed first, so only one tip is on screen at a time.
            if (popWnd != null) {
                if (popWnd.isShowing()) {
                    popWnd.dismiss();
                }
            }

            try {
                rootlayout = (LinearLayout) findViewById(R.id.loginRoot);
       
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View vPopupWindow = layoutInflater.inflate(R.layout.popuplayout, null, false);//引入弹窗布局
                popWnd = new PopupWindow(this);
                popWnd.setContentView(vPopupWindow);
                LinearLayout layout = (LinearLayout) vPopupWindow.findViewById(R.id.pop);
                layout.removeAllViews();
                TextView tft = new TextView(this);
                LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                // Vertical spacer: the number of full rows above the tip's item times the row
                // pitch, plus the value from getStateBar_height, plus 90. Position 6 at density 3
                // gives 339 plus that height plus 90.
                paramstv.height = (((xh_pop - 1) / 4) * menu_height3) + getStateBar_height() + 90;
                tft.setLayoutParams(paramstv);
                tft.setBackgroundColor(Color.RED);
                // Alpha 0 makes the spacer invisible while it still takes up its height.
                tft.setAlpha(0f);
                layout.addView(tft);


                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "点圆内", Toast.LENGTH_LONG).show();
                    }
                });
                LinearLayout MyLinearLayout = new LinearLayout(this);//建立LinearLayout
                MyLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView tf = new TextView(this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params1.height = (menu_width * 2) / 3;
                // Horizontal spacer: the column index times the column width, minus 10. Column 0
                // would give -10 and is clamped to 0. Position 6 with 270 px columns gives 260.
                int temp_width = ((xh_pop - 1) % 4) * menu_width - 10;
                if (temp_width < 0) {
                    params1.width = 0;
                } else {
                    params1.width = (xh_pop - 1) % 4 * menu_width - 10;
                }
                tf.setLayoutParams(params1);
                MyLinearLayout.addView(tf);
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The circle is a square 20 px larger than a column, for example 290 px.
                paramss.height = menu_width + 20;
                paramss.width = paramss.height;
                iv.setLayoutParams(paramss);
                iv.setImageResource(R.drawable.yuan_xx);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the circle closes this tip with close_cs 0, which opens the next
                        // one.
                        popWind_close(0);

                    }
                });
                MyLinearLayout.addView(iv);
                layout.addView(MyLinearLayout);
                TextView tf2 = new TextView(this);
                LinearLayout.LayoutParams paramstv2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                paramstv2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tf2.setLayoutParams(paramstv2);
                tf2.setGravity(Gravity.CENTER);
                tf2.setTextColor(Color.WHITE);
                tf2.setTextSize(24);
                tf2.setText(menu_str);
                layout.addView(tf2);

                popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                popWnd.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                popWnd.setBackgroundDrawable(new BitmapDrawable());//使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
                // Anchored at the top of the loginRoot layout. Any exception in building or
                // showing is swallowed, and since dq_pop_xh already advanced, that tip is not
                // shown again.
                popWnd.showAtLocation(rootlayout, Gravity.TOP, 0, 0);
            } catch (Exception ex) {
            }
        }
    }

    private int getStateBar_height() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // The value returned, and also stored in title_h, is the measured height of the title
        // layout, which is 0 before the first layout pass.
        LinearLayout title_Layout = (LinearLayout) findViewById(R.id.title);
        title_h = title_Layout.getHeight();
        return title_h;
    }

    /**
     * close_cs of 0 or less means the user dismissed the tip, so the next tip follows unless
     * zhgl_show_flag asks to skip once. Positive values, as from onPause, only dismiss.
     */
    public void popWind_close(int close_cs) {
        if (popWnd != null) {
            if (popWnd.isShowing()) {
                popWnd.dismiss();
            }
        }
        if (close_cs <= 0) {
            if (zhgl_show_flag == 0) {
                popWind_show();
            } else {
                zhgl_show_flag = 0;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses without chaining, so no tip opens while the activity is in the background.
        popWind_close(1);
    }

    /**
     * Back and outside taps cannot close this dialog. Its 设置 button asks the system to exempt this
     * app from battery optimization.
     */
    private void showAlert_htyx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        requestIgnoreBatteryOptimizations();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Opens the system request for this package's battery-optimization exemption. A failure to
     * start it is only printed.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            //申请忽略电池优化
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General message dialog. Because the builder is not cancelable, Back cannot close it and only
     * 确定 dismisses it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Extracts the value of one &KEY=value field. It finds "&KEY=", skips the key length plus 2
     * characters, and cuts at the next "&". Returns null when the field is absent, and only the
     * last field is trimmed. Example: on "&GSTZ=3&DBSY=12 ", GSTZ gives "3" and DBSY gives "12". A
     * field at the very start, with no leading &, is not found.
     */
    public String get_zd(String result, String str_zd) {
        String text = str_zd + "=";
        int start_sub = result.indexOf("&" + text);
        String a = "";
        if (start_sub >= 0) {
            a = result.substring(start_sub + str_zd.length() + 2);
            start_sub = a.indexOf("&");
            if (start_sub >= 0) {
                a = a.substring(0, start_sub);
            } else {
                return a.trim();
            }

        } else {
            a = null;
        }
        return a;
    }

    /**
     * Key-tips dialog that reuses a help layout with four of its views hidden. 更多信息 chains to
     * guiji_zt_msgAlert, and 试用方法 opens the trial page with a delay derived from WZJK.
     */
    private void guanli_msgAlert() {
        View view = LayoutInflater.from(this).inflate(R.layout.set_xtgly_ygjr_help_activity, null);
        TextView syqx = (TextView) view.findViewById(R.id.syqx);
        TextView sm2 = (TextView) view.findViewById(R.id.sm2);
        TextView sm3 = (TextView) view.findViewById(R.id.sm3);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        sm2.setVisibility(View.GONE);
        sm3.setVisibility(View.GONE);
        syqx.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);
        AlertDialog alert = new AlertDialog.Builder(menu_guanli_Grid_Activity.this)
                .setTitle("关键提示")
                .setView(view)
                .setNegativeButton("更多信息", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                guiji_zt_msgAlert();
                            }
                        }
                )
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .setNeutralButton("试用方法", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                float fwjk=10;
                                SharedPreferences preferences = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                                try {
                                    // WZJK may be stored as a float or an int. getFloat throws
                                    // ClassCastException on an int, so the int is read instead.
                                    // The delay sent is WZJK times 10, truncated: 1.5 gives 15,
                                    // and the default 1 gives 10.
                                    fwjk = preferences.getFloat("WZJK", 1);
                                } catch (Exception e) {
                                    fwjk = preferences.getInt("WZJK", 1);
                                }
                                fwjk=fwjk*10;
                                int fwjk_str=(int)fwjk;
                                try {
                                    String url = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/m/zzb_syff.jsp?user_lb=G&BB=" + BB + "&os=android&delay=" + fwjk_str;
                                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                                } catch (Exception e0) {
                                }
                            }
                        }
                )
                .create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Trajectory-explanation dialog with a cancel button, a button opening the detail page, and
     * 设置手机, which shows a further message about who must change the phone settings.
     */
    private void guiji_zt_msgAlert() {
        View view = LayoutInflater.from(this).inflate(R.layout.zzb_guiji_zt, null);
        AlertDialog alert = new AlertDialog.Builder(menu_guanli_Grid_Activity.this)
                .setTitle("有关轨迹的解释")
                .setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .setNeutralButton("查看详情", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    String url = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/m/zzb_guiji_zt.jsp";
                                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                                } catch (Exception e0) {
                                }
                            }
                        }
                )
                .setPositiveButton("设置手机", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showAlert("注意：谁的定位不对，就让谁设置，手机在他手中，只有他自己才能完成。要求他在app中选择《主菜单－账户管理－手机设置》完成相应设置，确保轨迹正常。注意：机主可以随时改变这些设置，所以，确保轨迹正常，只能是机主的责任，操作确实有困难者，机主要主动联系业务掌中宝客服寻求帮助，既不正常、又不主动联系客服者，就是态度问题，严格按考勤制度处理。手机app主菜单的《操作帮助》中，有客服微信。");
                            }
                        }
                )
                .create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows the location warning page, one dialog at a time: the flag blocks re-entry until one of
     * its buttons clears it. Before opening the page it logs the event and cancels notification
     * 1003.
     */
    private void showAlert_set(String msg) {
        if (showAlert_set_flag > 0) return;
        showAlert_set_flag = 1;
        if (send_str.length() > 0) {
            config.set_cz_list(send_str + "-定位告警");
        }
        NotificationManager mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification.cancel(1003);
        final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String ZHZT = settings.getString("ZHZT", "");
        String user_lb = settings.getString("user_lb", "");
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
        zzb_open_gj_url_activity(url);
    }

    /**
     * Loads the page into a JavaScript-enabled WebView inside a non-cancelable dialog. 了解详情 opens
     * ts_set_phone_Activity only when all checks pass: notifications, location permission,
     * location service, battery exemption and overlay permission. Otherwise it opens
     * phone_set_android_Activity.
     */
    private void zzb_open_gj_url_activity(String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        builder.setView(view).setCancelable(false).setPositiveButton(
                "了解详情",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (send_str.length() > 0) {
                            config.set_cz_list(send_str + "-了解详情");
                        }
                        showAlert_set_flag = 0;
                        int qx_ok = 0;
                        if (NotificationManagerCompat.from(menu_guanli_Grid_Activity.this).areNotificationsEnabled()
                                && config.loc_qx(menu_guanli_Grid_Activity.this)
                                && config.isLocationEnabled(menu_guanli_Grid_Activity.this)) {
                            qx_ok = 1;
                        }
                        int ddw_flag = isIgnoringBatteryOptimizations() ? 1 : 0;
                        // Overlay permission is required only when config.dcxs_flag is 1;
                        // otherwise it counts as satisfied.
                        int dcxs_ok = (config.dcxs_flag != 1 || Settings.canDrawOverlays(menu_guanli_Grid_Activity.this)) ? 1 : 0;
                        Intent intent = new Intent();
                        if (qx_ok > 0 && ddw_flag > 0 && dcxs_ok > 0) {
                            intent.setClass(menu_guanli_Grid_Activity.this, ts_set_phone_Activity.class);
                        } else {
                            intent.setClass(menu_guanli_Grid_Activity.this, phone_set_android_Activity.class);
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                if (send_str.length() > 0) {
                    config.set_cz_list(send_str + "-忽略告警");
                }
                showAlert_set_flag = 0;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows config.gjts_msg. show_type 0 adds 不再显示, which stores no_show_flag "1", the key
     * onCreate reads.
     */
    private void showAlert_syts(int show_type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        if (show_type == 0) {
            builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    }).setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    SharedPreferences preferences_no_show_flag = config.context.getSharedPreferences("SETTING_PREF_no_show_flag", Context.MODE_MULTI_PROCESS);
                    preferences_no_show_flag.edit().putString("no_show_flag", "1").commit();
                }
            });
        } else {
            builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Returns 1 when it shows the phone-setting warning, else 0. It returns 0 when a warning is
     * already open, the user is not on duty (A), config.qx_phone_set reports 0 or less, or the
     * current time bucket was already used. The bucket widens as show_qx_cs passes the thresholds
     * in config.gjcs.
     */
    private int showAlert_qx() {
        SharedPreferences pref = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd.kk.mm");
        String date_str = sDateFormat.format(new java.util.Date());
        if (qx_flag > 0) {
            Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
            return 0;
        }
        if (!pref.getString("gz_zt_str", "").equals("A")) return 0;
        int qx_phone_set = config.qx_phone_set(this);
        if (qx_phone_set <= 0) return 0;
        SharedPreferences preferences_cs = config.context.getSharedPreferences("show_qx_cs", Context.MODE_MULTI_PROCESS);
        int show_qx_cs = preferences_cs.getInt("show_qx_cs", 0);
        //提示次数越多，按越长的时间段只提示一次
        String phone_HH;
        // date_str is yyyy.MM.dd.kk.mm, 16 characters. Below gjcs[0] the whole string is the key,
        // one warning per minute. Dropping 1 character gives ten-minute buckets and dropping 2
        // gives hourly ones. Dropping 4 keeps only the first hour digit, so the buckets are hours
        // 00-09, 10-19 and 20-23.
        if (show_qx_cs < config.gjcs[0]) {
            phone_HH = date_str.substring(0, date_str.length());
        } else if (show_qx_cs >= config.gjcs[0] && show_qx_cs < config.gjcs[1]) {
            phone_HH = date_str.substring(0, date_str.length() - 1);
        } else if (show_qx_cs >= config.gjcs[1] && show_qx_cs < config.gjcs[2]) {
            phone_HH = date_str.substring(0, date_str.length() - 2);
        } else {
            phone_HH = date_str.substring(0, date_str.length() - 4);
        }
        SharedPreferences preferences_HH = config.context.getSharedPreferences("phone_HH", Context.MODE_MULTI_PROCESS);
        if (preferences_HH.getString("phone_HH", "").equals(phone_HH)) return 0;
        // The shown-count stops at 9999.
        if (show_qx_cs < 9999) {
            show_qx_cs++;
            preferences_cs.edit().putInt("show_qx_cs", show_qx_cs).commit();
        }
        // The bucket is stored before the dialog appears, so a warning that is later ignored still
        // uses up its bucket.
        preferences_HH.edit().putString("phone_HH", phone_HH).commit();
        if (send_str.length() > 0) {
            config.set_cz_list(send_str + "-qx告警" + qx_phone_set);
        }
        qx_flag = 1;
        View view = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
        final SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String ZHZT = settings.getString("ZHZT", "");
        String user_lb = settings.getString("user_lb", "");
        String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
        builder.setTitle("5-手机设置问题-" + show_qx_cs).setView(view).setCancelable(false).setNeutralButton(
                "忽略",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        qx_flag = 0;
                        if (send_str.length() > 0) {
                            config.set_cz_list(send_str + "-qx忽略");
                        }
                    }
                }).setNegativeButton("检查设置", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                qx_flag = 0;
                if (send_str.length() > 0) {
                    config.set_cz_list(send_str + "-qx设置");
                }
                int qx_ok = 0;
                if (NotificationManagerCompat.from(menu_guanli_Grid_Activity.this).areNotificationsEnabled()
                        && config.loc_qx(menu_guanli_Grid_Activity.this)
                        && config.isLocationEnabled(menu_guanli_Grid_Activity.this)) {
                    qx_ok = 1;
                }
                int ddw_flag = isIgnoringBatteryOptimizations() ? 1 : 0;
                int dcxs_ok = (config.dcxs_flag != 1 || Settings.canDrawOverlays(menu_guanli_Grid_Activity.this)) ? 1 : 0;
                Intent intent = new Intent();
                if (qx_ok > 0 && ddw_flag > 0 && dcxs_ok > 0) {
                    intent.setClass(menu_guanli_Grid_Activity.this, ts_set_phone_Activity.class);
                } else {
                    intent.setClass(menu_guanli_Grid_Activity.this, phone_set_android_Activity.class);
                }
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        // With overlay permission, the dialog window is typed as an application overlay so it can
        // appear above other apps.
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

	
	//点击监听器：
    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Dispatches on the clicked item's label text, so any label changed in show_menu needs the
         * matching branch changed here. Labels built from WDMC or menu_str are compared with those
         * fields' current values.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> adap, View v, int position,
                                long rowid) {

            HashMap<String, Object> item = (HashMap<String, Object>) adap.getItemAtPosition(position);

            final String function = (String) item.get("ItemText"); //文字

            String ver_name = config.getVerName(getApplicationContext());
            // Forced upgrade: VER_SJ_RQ 1 with VER_RQ 0, and an installed version name different
            // from new_VERNAME, blocks every item except 账户管理. The versions are compared here as
            // exact strings, not as floats.
            if (VER_SJ_RQ == 1 && VER_RQ == 0) {
                if (!new_VERNAME.equals(ver_name)) {
                    if (!function.equals("账户管理")) {
                        String meg = "必须升级软件，才能使用此功能。\n\n升级方法：\n\n选择  账户管理->软件升级";
                        showAlert(meg);
                        return;
                    }
                }
            }
            // The title becomes the item label and stays so until the next onResume sets the
            // duty-state title.
            setTitle(function);
            Intent intent = new Intent();
            // A value of 1 lets the next onResume skip the badge fetch within the same ten-minute
            // bucket. The notice, pending, feedback and attendance branches set it back to 0 so
            // returning from them fetches again.
            zx_select = 1;

            config.set_cz_list(function);

            if (function.equals("上级通知")) {//查看通知
                zx_select = 0;
                intent.setClass(menu_guanli_Grid_Activity.this, ListView_GSTZ_Activity.class);
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("待办消息")) {
                zx_select = 0;
                intent.setClass(menu_guanli_Grid_Activity.this, ListView_dbsy_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("信息汇报")) {
                intent.setClass(menu_guanli_Grid_Activity.this, zdt_xxhb_Activity.class);
                intent.putExtra("form", function);
                startActivity(intent);
            }
            else if (function.equals("查看反馈")) {
                zx_select = 0;
                intent.setClass(menu_guanli_Grid_Activity.this, ListView_rwjc_Activity.class);
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("工作日报")) {
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_rbgl_Grid_Activity.class);
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("员工管理")) {
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_tdgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("考勤管理")) {
                zx_select = 0;
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_kqgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals(WDMC + "管理")) {
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_khgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("巡检管理")) {
                Toast.makeText(config.context, "sub_menu_xjgl_Grid_Activity", Toast.LENGTH_LONG).show();
            } else if (function.equals("zdt专用")) {
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_zdt_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("经销商管理")) {
                Toast.makeText(config.context, "sub_menu_jxskhgl_Grid_Activity", Toast.LENGTH_LONG).show();
            } else if (function.equals("订单管理")) {
                Toast.makeText(config.context, "sub_menu_ddgl_Grid_Activity", Toast.LENGTH_LONG).show();
            } else if (function.equals("工单管理")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("价格稽核")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("商品管理")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("业务数据")) {

                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("数据提报")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();

            } else if (function.equals( menu_str)) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();

            } else if (function.equals("待传资料")) {
                intent.setClass(menu_guanli_Grid_Activity.this, upload_zc_pic_Activity.class);

                intent.putExtra("form", function);
                // Started for a result with request code 1.
                startActivityForResult(intent, 1);
            } else if (function.equals("销售清单")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("陈列拍照")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("话术管理")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("培训资料")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("考试")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("光荣榜")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("培训考试")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("学习园地")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("账户管理")) {
                intent.setClass(menu_guanli_Grid_Activity.this, sub_menu_zhgl_Grid_Activity.class);
                intent.putExtra("zhuyi", "说明");
                intent.putExtra("form", function);
                startActivity(intent);
            } else if (function.equals("版本简介")) {
                intent.setClass(menu_guanli_Grid_Activity.this, yindao2_Activity.class);
                startActivity(intent);
            } else if (function.equals("其他功能")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("更新记录")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("签到打卡")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("定位轨迹")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("审核考勤")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("工时管理")) {
                Toast.makeText(config.context, function + "被注释掉", Toast.LENGTH_LONG).show();
            } else if (function.equals("操作帮助")) {    //操作帮助
            	final SharedPreferences settings11 = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String user_cs_name = settings11.getString("user_name", "");
                String user_lb = settings11.getString("user_lb", "");
                int bb = settings11.getInt("BB", 0);
                SharedPreferences pref1 = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", Context.MODE_MULTI_PROCESS);
                int help_read_flag = pref1.getInt("help_read_flag",0);
                // Storing 1 here removes the mark badge from the help item on the next grid
                // rebuild.
                if(help_read_flag!=1){
                    pref1.edit().putInt("help_read_flag", 1).commit();
                }

                float fwjk=10;
                SharedPreferences preferences = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                try {
                    fwjk = preferences.getFloat("WZJK", 1);
                } catch (Exception e) {
                    fwjk = preferences.getInt("WZJK", 1);
                }
                fwjk=fwjk*10;
                int fwjk_str=(int)fwjk;
                try {
                    String url = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/m/zzb_cz10bz.jsp?name=" + user_cs_name + "&lb=" + user_lb + "&bb=" + bb + "&delay=" + fwjk_str;
                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                } catch (Exception e0) {
                }
            } else if (function.equals("了解终端通")) {
                config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  "http://www.vendor-site.example/m/");
            }else if (function.equals("关注微信")) {
                Intent i = new Intent(menu_guanli_Grid_Activity.this, join_weixin_Activity.class);
                startActivity(i);
                
            } else if (function.equals("用户必读")) {
            	
                float fwjk1=10;
                SharedPreferences preferences1 = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                
                  
                try {
                	fwjk1 = preferences1.getFloat("WZJK", 1);
                } catch (Exception e) {
                    fwjk1 = preferences1.getInt("WZJK", 1);
                }
                
                fwjk1=fwjk1*10;
                int fwjk_str1=(int)fwjk1;
                try {
                	
                    String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_guiji_video.jsp?os=android&delay=" + fwjk_str1;
                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                } catch (Exception e0) {
                }
            } else if (function.equals("防 作 弊")) {
                final SharedPreferences settings1 = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                // Here a missing FZB_XS_FLAG counts as 0. With 0 and ZHZT 0, an explanatory dialog
                // comes before the page; otherwise the page opens at once.
                String FZB_XS_FLAG=  settings1.getString("FZB_XS_FLAG", "0");
                String ZHZT = settings1.getString("ZHZT", "");
                if(FZB_XS_FLAG.equals("0")&& ZHZT.equals("0") ){
                    AlertDialog.Builder builder = new AlertDialog.Builder(menu_guanli_Grid_Activity.this);
                    String tip_msg="系统管理员登录电脑（http://www.vendor-site.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。";
                    builder.setMessage(tip_msg).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            try {
                                String url = "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp";
                                config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                            } catch (Exception e0) {
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    try {
                        String url = "http://" + config.ZDT_SERVER + "/m/zzb_fzb.jsp";
                        config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                    } catch (Exception e0) {
                    }
                }


            } else if (function.equals("关键提示")) {
                final SharedPreferences settings11 = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String ZHZT = settings11.getString("ZHZT", "");
                String user_lb = settings11.getString("user_lb", "");
                String url = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/m/zzb_help.jsp?id=menu_gjts&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
            } else if (function.equals("试用须知")) {
                float fwjk=10;
                SharedPreferences preferences = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                try {
                    fwjk = preferences.getFloat("WZJK", 1);
                } catch (Exception e) {
                    fwjk = preferences.getInt("WZJK", 1);
                }
                fwjk=fwjk*10;
                int fwjk_str=(int)fwjk;
                try {
                    String url = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/m/zzb_syff.jsp?os=android&delay=" + fwjk_str;
                    config.zzb_open_url_activity(menu_guanli_Grid_Activity.this,  url);
                } catch (Exception e0) {
                }
            } else if (function.equals("退出登录")) {
                // Same quit flow as the Back key, with a longer message about keeping the app
                // running in the background.
                new AlertDialog.Builder(menu_guanli_Grid_Activity.this)
                        .setTitle("请选择")
                        .setMessage("退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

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
                                }
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        )
                        .create()
                        .show();

            } else {    //暂不开放的功能
                // Any label with no branch above falls through to this toast.
                Toast.makeText(getApplicationContext(), function + ":本功能暂不开放！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
