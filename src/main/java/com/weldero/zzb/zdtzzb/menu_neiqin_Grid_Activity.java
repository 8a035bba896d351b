/*
 * An Android activity that shows the office-staff main menu as a four-column grid of tiles, with a
 * digit badge on some tiles. onResume reads the shared preferences files to set the title and the
 * two status buttons, and broadcasts the on- or off-duty state to this package. It then counts the
 * rows of the local zzb_pic_table and builds the grid through show_menu. At most once per
 * ten-minute bucket, a background thread fetches the notice, to-do and feedback counts from the
 * server and posts message 1 to zzb_Handler, which rebuilds the grid on the main thread.
 * ItemClickListener sends each tap to a screen or web page chosen by the tile's text, and two
 * dialog paths (showAlert_set and showAlert_qx) route the user to the phone-settings screens.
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
import android.graphics.drawable.Drawable;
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

public class menu_neiqin_Grid_Activity extends Activity {
    /**
     * Incremented once by each count-fetch thread started in onResume.
     */
    private int menu_refresh_count=0;
    /**
     * Index into ShuZi_ImageIds for tiles that carry no real count; it is never changed in this
     * class, so those tiles always get the z0 image.
     */
    private int icon_index=0;
    /**
     * Badge counts for the grid. Each is kept within 0..9 because show_menu uses it directly as an
     * index into the ten-entry ShuZi_ImageIds array.
     */
    private int gstz_count=0;
    private int dbsy_count=0;
    private int pic_table_count=0;
    private int feedback_count=0;
    int WZJK=0;
    int gps_stat=1;
    long juli=0,lic_hj=0;
    int min_juli=1000;
    int min_time=20;
    /**
     * Opened in onResume only to count zzb_pic_table rows, then closed straight away.
     */
    private DBHelper dbhelper;
    String result="";
    private Handler handler=new Handler();
    private String longitude=null;
    private String latitude=null;
    private String last_longitude=null;
    private String last_latitude=null;
    ImageView photo;
    String err_msg="";
    String WDMC="";
    ImageView m_zzb_cz_ts_1;
    /**
     * Edition number read from the "BB" preference. Values 0 to 5 pick the title prefix; any other
     * value leaves the title unchanged.
     */
    int bbVersion=0;
    /**
     * Set to 1 by most tile taps and back to 0 by the notice, to-do, feedback and leave tiles.
     * While it is 0, the next onResume refetches the counts even inside the same ten-minute
     * bucket.
     */
    int zx_select=0;
    /**
     * Label the click listener compares against. onResume replaces it with WDMC plus a fixed
     * suffix when WDMC is at most two characters long.
     */
    String menu_str="进销存数据";
    /**
     * Upgrade data loaded in onCreate. VER_RQ is the number of days shown in the upgrade notice,
     * VER_SJ_RQ == 1 selects the deadline wording, and together they gate tile taps in
     * ItemClickListener.
     */
    int VER_RQ=0;
    int VER_SJ_RQ=0;
    String new_VERNAME="";
    String cz_menu_str="";
    /**
     * Nonzero while the dialog from showAlert_qx is open, so a second call returns at once with a
     * toast instead of stacking another dialog.
     */
    int qx_flag=0;
    /**
     * Prefix for the entries this activity writes with config.set_cz_list; set to "menu_neiqin" in
     * onCreate.
     */
    String send_str="";
    /**
     * Restores the fixed title on return; onResume runs right after and replaces it with the
     * status title.
     */
    @Override
    public void  onRestart(){
        super.onRestart();
        setTitle("终端通-内勤版");
    }
    /**
     * Refreshes all status-dependent UI each time the activity comes forward. It works out today's
     * sign-in and duty state from preferences, sets the title, wires the buttons, recounts pending
     * uploads, rebuilds the grid, and may start the count fetch and the track-quality alert. Every
     * preference read uses the process-wide config.context in MODE_MULTI_PROCESS, so values
     * written by other components of the app are seen here.
     */
    @Override
    public void  onResume(){
        super.onResume();
        // Today as yyyyMMdd. It is compared with the stored sign-in day (save_date) and the
        // qd_date value to decide the title and whether the photo overlay shows.
        String softdata1 = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SharedPreferences GZZT=config.context.getSharedPreferences("gz_zt_str", config.context.MODE_MULTI_PROCESS);
        String GZZT_V=GZZT.getString("gz_zt_str", "");
        String save_date= "";
        SharedPreferences zqd = config.context.getSharedPreferences("save_date", config.context.MODE_MULTI_PROCESS);
        save_date= zqd.getString("date", "");
        String ygcddm= GZZT.getString("user_name", "");
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String Msession=settings.getString("Msession", "");
        WDMC= settings.getString("WDMC", "");
        // A short WDMC, two characters or fewer, becomes the prefix of menu_str, so the click
        // listener's menu_str branch matches that combined label.
        if(WDMC.length()<=2) menu_str=WDMC+"进销存";
        bbVersion= settings.getInt("BB", 0);
        photo=(ImageView)this.findViewById(R.id.photo);

        String qd_date= GZZT.getString("qd_date", "");
        config.set_cz_list("主菜单");
        if(qd_date==null) qd_date="";
        // The photo view shows only when qd_date holds a day other than today; an empty or
        // one-character value keeps it hidden. Tapping the photo hides it.
        if(!qd_date.equals(softdata1) && qd_date.length()>1) photo.setVisibility(View.VISIBLE);
        else photo.setVisibility(View.GONE);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo.setVisibility(View.GONE);
            }
        });
        if(GZZT_V==null) GZZT_V="";
        // Title selection: if the stored sign-in day is not today, the user counts as not signed
        // in whatever gz_zt_str says. Otherwise "A" means on duty and "B" means off duty, and both
        // of these also send the control broadcast. Any other value falls back to the
        // not-signed-in title.
        if (!save_date.equals(softdata1)) {
            //未签到
            if(bbVersion==1) setTitle("专业版-内勤:未签到");
            else if(bbVersion==2) setTitle("定位版-内勤:未签到");
            else if(bbVersion==0) setTitle("普及版-内勤:未签到");
            else if(bbVersion==3) setTitle("工单版-内勤:未签到");
            else if(bbVersion==4) setTitle("外巡版-内勤:未签到");
            else if(bbVersion==5) setTitle("综合版-内勤:未签到");
        }
        else if(GZZT_V.equals("A") ) {
            if(bbVersion==1) setTitle("专业版-内勤:上班状态");
            else if(bbVersion==2) setTitle("定位版-内勤:上班状态");
            else if(bbVersion==0) setTitle("普及版-内勤:上班状态");
            else if(bbVersion==3) setTitle("工单版-内勤:上班状态");
            else if(bbVersion==4) setTitle("外巡版-内勤:上班状态");
            else if(bbVersion==5) setTitle("综合版-内勤:上班状态");
            // Broadcast restricted to this package by setPackage, carrying control 2, the duty
            // state "A" and the user name and session read above, so a receiver in the app can act
            // on the on-duty state each time the menu resumes.
            Intent cmdIntent_zqd = new Intent("com.zdt.zzb.action.CTL_ACTION");
            cmdIntent_zqd.putExtra("control", 2);
            cmdIntent_zqd.putExtra("qd_type", "A");
            cmdIntent_zqd.setPackage(getPackageName());
            cmdIntent_zqd.putExtra("user_name", ygcddm);
            cmdIntent_zqd.putExtra("Msession", Msession);
            sendBroadcast(cmdIntent_zqd);
        }
        else if(GZZT_V.equals("B")) {
            if(bbVersion==1) setTitle("专业版-内勤:下班状态");
            else if(bbVersion==2) setTitle("定位版-内勤:下班状态");
            else if(bbVersion==0) setTitle("普及版-内勤:下班状态");
            else if(bbVersion==3) setTitle("工单版-内勤:下班状态");
            else if(bbVersion==4) setTitle("外巡版-内勤:下班状态");
            else if(bbVersion==5) setTitle("综合版-内勤:下班状态");

            // Same broadcast as the on-duty branch, but with qd_type "B" for the off-duty state.
            Intent cmdIntent_zqd = new Intent("com.zdt.zzb.action.CTL_ACTION");
            cmdIntent_zqd.putExtra("control", 2);
            cmdIntent_zqd.putExtra("qd_type", "B");
            cmdIntent_zqd.setPackage(getPackageName());
            cmdIntent_zqd.putExtra("user_name", ygcddm);
            cmdIntent_zqd.putExtra("Msession", Msession);
            sendBroadcast(cmdIntent_zqd);
        }
        else {
            if(bbVersion==1) setTitle("专业版-内勤:未签到");
            else if(bbVersion==2) setTitle("定位版-内勤:未签到");
            else if(bbVersion==0) setTitle("普及版-内勤:未签到");
            else if(bbVersion==3) setTitle("工单版-内勤:未签到");
            else if(bbVersion==4) setTitle("外巡版-内勤:未签到");
            else if(bbVersion==5) setTitle("综合版-内勤:未签到");
        }
        // qlhx and sbzt are the two image buttons in the title area. sbzt's icon shows the duty
        // state (x0 when neither state applies, xs when on duty, xx when off duty).
        final ImageButton qlhx = (ImageButton)this.findViewById(R.id.qlhx);
        final ImageButton sbzt = (ImageButton)this.findViewById(R.id.sbzt);
        Drawable dr= getResources().getDrawable(R.drawable.x0);
        if(GZZT_V.equals("A")){
            dr=getResources().getDrawable(R.drawable.xs);
            // config.context is switched to the application context before the overlay check,
            // which runs only while the user is on duty; a missing draw-over-other-apps permission
            // brings up the long explanatory alert.
            config.context=getApplicationContext();
            Binder.clearCallingIdentity();
            if( !Settings.canDrawOverlays(config.context) ){
                showAlert("手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。");
            }
        }
        else if(GZZT_V.equals("B")){
            dr=getResources().getDrawable(R.drawable.xx);
        }
        sbzt.setBackground(dr);
        // Opens the status web page. The query carries the account state ZHZT and the user
        // category user_lb read at click time, so changes made since onResume are picked up.
        sbzt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.set_cz_list("上班状态_neiqin");
                String url_temp="";
                SharedPreferences zqd0 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String ZHZT=zqd0.getString("ZHZT", "");
                String user_lb=zqd0.getString("user_lb", "");
                url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_zcd.jsp?id=menu_neiqin&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
                config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this,url_temp);
            }
        });
        SharedPreferences qlhx_s1 = config.context.getSharedPreferences("qlhx", config.context.MODE_MULTI_PROCESS);
        // The default of 9 means an absent "qlhx" preference counts as 5 or more, so the button
        // gets the inactive icon and an empty click handler; only a stored value below 5 enables
        // it.
        int zt=qlhx_s1.getInt("qlhx",9);

        if(zt<5) {
            qlhx.setBackground(getResources().getDrawable(R.drawable.qlhx));
            qlhx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.set_cz_list("强力唤醒_neiqin");
                    String url_temp = "";
                    SharedPreferences zqd0 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String ZHZT = zqd0.getString("ZHZT", "");
                    String user_lb = zqd0.getString("user_lb", "");
                    url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_qlhx.jsp?id=menu_neiqin&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                    config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, url_temp);
                }
            });
        }
        else {
            qlhx.setBackground(getResources().getDrawable(R.drawable.kun20x20));
            qlhx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        final Button title_btn = (Button)findViewById(R.id.title_center);
        try {
            // Counts pending pictures and clamps the count to 9 for the badge. Any database error
            // is swallowed, which leaves pic_table_count at its previous value.
            dbhelper = new DBHelper(this);
            Cursor cursor = dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");

            pic_table_count=cursor.getCount();
            if(pic_table_count>9) pic_table_count=9;
            try{
                cursor.close();
            }catch (Exception e11){}
            dbhelper.close();
        }catch (Exception e1){}
        show_menu();

        SharedPreferences settings_time = config.context.getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS);
        // The key is yyyyMMddHHmm with its last digit dropped, which makes ten-minute buckets: at
        // 10:31 and at 10:37 the key ends in "103", and at 10:40 it ends in "104". It is compared
        // with MENU_TIME, which the fetch thread stores after each fetch.
        SimpleDateFormat sb1 = new SimpleDateFormat("yyyyMMddHHmm");
        String diffence_time_1 = sb1.format(new Date() );
        if(diffence_time_1.length()>=12){
            diffence_time_1=diffence_time_1.substring(0,diffence_time_1.length()-1);
        }
        String diffence_time= settings_time.getString("MENU_TIME", "");
        // A fetch starts when the bucket has changed since the last stored fetch, or when
        // zx_select is 0 (the first resume, or after a tile that resets it). The title-bar spinner
        // turns on here and is turned off by zzb_Handler.
        if(!diffence_time.equals(diffence_time_1) || zx_select==0) {
            setProgressBarIndeterminateVisibility(true);
            // Network work runs on a plain thread. It writes the count fields and then hands the
            // grid rebuild to zzb_Handler, because views may only be touched on the main thread.
            new Thread() {
                public void run() {
                    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String phone_state = settings.getString("lo", "");
                    menu_refresh_count = menu_refresh_count + 1;
                    String M_session = settings.getString("Msession", "");
                    SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                    String softdata2 = sb.format(new Date()); ;
                    String phone_imei = config.getIMEI(getApplicationContext());
                    String User_Name = settings.getString("user_name", "");
                    // Request identifying the user, device and current minute, with
                    // CZ=GET_GSTZ_COUNT. The reply is read only when it starts with "ok:".
                    String url = config.http_https + config.ZDT_SERVER + "/zdt/zzb_check_msg.jsp?user_name=" + User_Name + "&CZ=GET_GSTZ_COUNT&imei=" + phone_imei + "&DateTime=" + softdata2;
                    String Str11 = "";
                    try {
                        Str11 = config.httpPOST(url, Str11  );

                        // The body after "ok:" is a list of &KEY=value pairs read by get_zd. For
                        // example, "ok:&GSTZ=3&DBSY=12" gives gstz_count 3 and dbsy_count 9, since
                        // 12 is clamped to the 0..9 badge range. A missing key leaves that count
                        // unchanged, and a non-numeric value throws into the empty catch, so the
                        // counts after it keep their old values.
                        if (Str11.startsWith("ok:")) {
                            Str11 = Str11.substring(3);
                            String temp = get_zd(Str11, "GSTZ");

                            if (temp != null) {
                                gstz_count = Math.max(0, Math.min(9, Integer.parseInt(temp)));
                            }

                            temp = get_zd(Str11, "DBSY");
                            if (temp != null) {
                                dbsy_count = Math.max(0, Math.min(9, Integer.parseInt(temp)));
                            }
                            temp = get_zd(Str11, "FKXX");
                            if (temp != null) {
                                feedback_count = Math.max(0, Math.min(9, Integer.parseInt(temp)));
                            }
                        }
                        if (gstz_count > 9) gstz_count = 9;
                        if (dbsy_count > 9) dbsy_count = 9;
                        if (pic_table_count > 9) pic_table_count = 9;
                        if (feedback_count > 9) feedback_count = 9;
                    } catch (Exception e1) {
                    }
                    // Message 1 is posted whether or not the request succeeded, so the spinner
                    // always stops and the grid is rebuilt with whatever counts are current.
                    Message m = new Message();
                    m.what = 1;
                    zzb_Handler.sendMessage(m);
                    // The bucket is recomputed after the request finishes and saved with a
                    // synchronous commit, so a resume within the same ten minutes skips the fetch
                    // unless zx_select is 0.
                    SharedPreferences settings_time = config.context.getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS);
                    SimpleDateFormat sb1 = new SimpleDateFormat("yyyyMMddHHmm");
                    String diffence_time_1 = sb1.format(new Date());
                    if (diffence_time_1.length() >= 12) {
                        diffence_time_1 = diffence_time_1.substring(0, diffence_time_1.length() - 1);
                    }
                    settings_time.edit().putString("MENU_TIME", diffence_time_1).commit();

                }
            }.start();
        }

        // The key here is "yyyy-MM-dd-HH:mm" (16 characters) minus its last character, which again
        // gives a ten-minute bucket, stored under gj_time. The track-quality check below runs at
        // most once per bucket, and the bucket is saved before the check so a failure inside it
        // does not make it repeat.
        SimpleDateFormat sb_s = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        String nyrhm_s = sb_s.format(new Date());;
        SharedPreferences gj_timex1 = config.context.getSharedPreferences("gj_time", MODE_MULTI_PROCESS);
        String zqd_gj_timex1= gj_timex1.getString("gj_time", "");
        if(nyrhm_s.length()>=11) nyrhm_s=nyrhm_s.substring(0,nyrhm_s.length()-1);
        boolean dwtc= false;
        if(!zqd_gj_timex1.equals(nyrhm_s)) {
            gj_timex1.edit().putString("gj_time",nyrhm_s).commit();

            if(config.dcxs_flag==1) Settings.canDrawOverlays(this);
            SharedPreferences zqd_z = config.context.getSharedPreferences("zqd_flag", Context.MODE_MULTI_PROCESS);
            // zqd_flag and sd_flag default to 1, and flag_dwtc_I is 1 only when the app is exempt
            // from battery optimisation; a zero in any of the three marks a settings problem.
            int flag_dwtc = zqd_z.getInt("zqd_flag", 1);
            int flag_dwtc_D = zqd_z.getInt("sd_flag", 1);
            boolean fq = isIgnoringBatteryOptimizations();
            int flag_dwtc_I = 0;
            if (fq) flag_dwtc_I = 1;

            SharedPreferences ygj = config.context.getSharedPreferences("ygj_flag", Context.MODE_MULTI_PROCESS);
            int ygj_v = ygj.getInt("ygj_flag", 1);
            // The alert fires only when ygj_flag is 0 or below, at least one of the three flags is
            // 0, and the user is on duty ("A").
            if (ygj_v <= 0 && (flag_dwtc == 0 || flag_dwtc_D == 0 || flag_dwtc_I <= 0) ) {
                if (GZZT_V.equals("A")) {

                    // Resetting ygj_flag to 1 means the alert does not fire again until ygj_flag
                    // is set back to 0 or below.
                    ygj.edit().putInt("ygj_flag", 1).commit();
                    SharedPreferences loc_zc_qr1 = config.context.getSharedPreferences("loc_zc_qr_flag", MODE_MULTI_PROCESS);
                    long loc_zc_qr_time = loc_zc_qr1.getLong("loc_zc_qr_time", 0);

                    SharedPreferences gj_sh = config.context.getSharedPreferences("dw_gjcs",
                            config.context.MODE_MULTI_PROCESS);
                    // dw_gjcs counts alerts and is logged with each one. Once it reaches 101 it
                    // stops growing: 100 becomes 101, and 101 is no longer incremented.
                    int cs_yc = gj_sh.getInt("dw_gjcs", 0);
                    String msg_s = "";
                    if (loc_zc_qr_time > 0) {
                        SimpleDateFormat sb2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                        msg_s = "\n" + "\n上次正常的时间：" + sb2.format(new Date(loc_zc_qr_time)) + "。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。" + "\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。";
                    }
                    if (cs_yc <= 100) { //大于100次后，不再处理
                        cs_yc = cs_yc + 1;
                        gj_sh.edit().putInt("dw_gjcs", cs_yc).commit();
                    }
                    String gj_date_time = GZZT.getString("gj_date_time","");
                    String phone_lb = settings.getString("user_lb","");
                    // Users whose user_lb is "M" never see the dialog. For the others, the flag
                    // values are appended to the message in a form such as "Z0D1I1", which records
                    // which check failed.
                    if (!phone_lb.equals("M")) {
                        showAlert_set(gj_date_time + "发现轨迹不达标" + "\n\n上班期间轨迹不能中断，见《主菜单-用户"
                                + "必读》" + "。如达不到，99%的原因是手机设置没做好，或设置被改变"
                                + "。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。" + "\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。" + "\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户"
                                + "必读》）轨迹不达标，就要接受考勤结果。" + "Z" + flag_dwtc + "D" + flag_dwtc_D + "I" + flag_dwtc_I);
                        config.set_cz_list("定位不正常告警cs=" + cs_yc);
                    }
                    dwtc = true;

                }

            }
        }
        String YWY_NAME=settings.getString("user_name","");
        if (!dwtc && YWY_NAME.startsWith("10199")) {
            YWY_NAME.length();
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * Only what == 1 rebuilds the grid, but every message turns the spinner off.
     */
    private Handler zzb_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                show_menu();
            }
            setProgressBarIndeterminateVisibility(false);
            return true;
        }
    });

    /**
     * Builds the confirmation dialog for correct phone settings when loc_zc_qr_flag is 1 and
     * zq_qr_flag is still 0. It first cancels notification 1005 and logs both flags. The first
     * time through, it sets sc_qr_flag to 1 and uses the longer first-time text, and both buttons
     * set zq_qr_flag to 1.
     */
    private void showAlert_zqqr( ) {
        SharedPreferences gzqx = config.context.getSharedPreferences("gz_zt_str", config.context.MODE_MULTI_PROCESS);
        SharedPreferences zqqr_z = config.context.getSharedPreferences("loc_zc_qr_flag", Context.MODE_MULTI_PROCESS);
        int zqqr = zqqr_z.getInt("loc_zc_qr_flag",0);
        SharedPreferences os = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
        int zqqr_os=os.getInt("zq_qr_flag",0);
        long loc_zc_qr_time= zqqr_z.getLong("loc_zc_qr_time",0);
        SimpleDateFormat sb1 = new SimpleDateFormat("MM.dd HH:mm:ss");
        String time_zt="";
        if(loc_zc_qr_time>0) time_zt=sb1.format(new Date(loc_zc_qr_time));
        config.dingwei_msg("----------loc_zc_qr_flag="+zqqr+",zq_qr_flag="+zqqr_os);
        if(zqqr==1 && zqqr_os==0){
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int apkCode = 1005;
            manager.cancel(apkCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String log_msg="系统发现，"+time_zt
                    +"手机设置大概正确了，请保持设置，不要轻易改变。";
            SharedPreferences os_s = config.context.getSharedPreferences("sc_qr_flag", Context.MODE_MULTI_PROCESS);
            int sc_qr= os_s.getInt("sc_qr_flag",0);
            if(sc_qr<=0) {
                os_s.edit().putInt("sc_qr_flag",1).commit();
                log_msg="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
            }
            builder.setMessage(log_msg).setCancelable(false).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences gzqx = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                            gzqx.edit().putInt("zq_qr_flag",1).commit();
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            SharedPreferences gzqx = config.context.getSharedPreferences("zq_qr_flag", Context.MODE_MULTI_PROCESS);
                            gzqx.edit().putInt("zq_qr_flag",1).commit();
                        }
                    });
            AlertDialog alert = builder.create();
        }
    }
    /**
     * Returns false when the PowerManager service is unavailable, so callers treat that case the
     * same as not exempt.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }
    /**
     * A first press of Back (repeat count 0) opens the exit confirmation. On exit, a thread logs
     * the action, calls quit(), which starts its own request thread, and finishes the activity.
     * Returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setTitle("请选择").setMessage(R.string.quit_msg)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setProgressBarIndeterminateVisibility(true);
                            new Thread() {
                                public void run() {
                                    config.set_cz_list("退出主菜单");
                                    quit();
                                    menu_neiqin_Grid_Activity.this.finish();
                                }
                            }.start();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
        }
        return false;
    }
    /**
     * Fire-and-forget logout: posts CZ=QUIT with the stored session on a separate thread, discards
     * the reply and ignores any failure. finish() does not wait for it.
     */
    public void quit() {
        new Thread() {
            public void run() {
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String M_session=settings.getString("Msession", "");
                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) +"/zdt/m_phone_login.jsp?CZ=QUIT&Msession=" + M_session;
                String Str = "";
                try {
                    Str = config.httpPOST(url, Str);
                } catch (Exception e) {
                }
            }
        }.start();
    }
    /**
     * requestWindowFeature has to come before setContentView; it enables the title-bar spinner
     * used during fetches and exits, and removes the default title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_cxy_grid_activity);

        SharedPreferences settings2 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String ZHZT = settings2.getString("ZHZT", "");
        send_str = "menu_neiqin";

        // Pads the content view by the system-bar insets so the layout is not drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        config.err_program = "menu_dingwei_Grid_Activity.java";
        err_msg = (getString(R.string.net_err)).toString();
        setProgressBarIndeterminateVisibility(false);
        // The right title button opens the help page for this menu, and the left one shows the
        // same exit confirmation as the Back key.
        final Button help_btn = (Button)findViewById(R.id.title_right);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url_temp="";
                config.set_cz_list("help:menu");
                SharedPreferences zqd0 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String ZHZT=zqd0.getString("ZHZT", "");
                String user_lb=zqd0.getString("user_lb", "");
                url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_neiqin&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
                config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this,url_temp);
            }
        });
        final Button quit_ = (Button)findViewById(R.id.title_left);
        quit_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(menu_neiqin_Grid_Activity.this).setTitle("请选择").setMessage(R.string.quit_msg)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setProgressBarIndeterminateVisibility(true);
                                new Thread() {
                                    public void run() {
                                        config.set_cz_list("退出主菜单");
                                        quit();
                                        menu_neiqin_Grid_Activity.this.finish();
                                    }
                                }.start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });


        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        VER_RQ=settings.getInt("VER_RQ", 0);
        VER_SJ_RQ=settings.getInt("VER_SJ_RQ", 0);
        new_VERNAME=settings.getString("new_VERNAME", "");
        // Installed and advertised version names are parsed as floats. A parse failure leaves 0,
        // which suppresses both upgrade notices. A notice shows only when the new version exceeds
        // the installed one by more than 0.1: 2.35 against 2.20 (difference 0.15) prompts, while
        // 2.25 against 2.20 (difference 0.05) does not. When VER_SJ_RQ is 1 and VER_RQ is
        // positive, the deadline wording with VER_RQ days is used.
        String str_ver= config.getVerName(getApplicationContext());
        float yuan_ver=0,new_ver=0;
        try{
            yuan_ver=Float.parseFloat(str_ver);
        }catch(Exception e){}
        try{
            new_ver=Float.parseFloat(new_VERNAME);
        }catch(Exception e){}
        String XBB=settings.getString("XBB", "");
        if(VER_SJ_RQ==1&& VER_RQ>0 && yuan_ver>0 && new_ver>0 && new_ver-yuan_ver>0.1){
            this.showAlert("有"+XBB+"（"+new_VERNAME+"），请在 "+VER_RQ+"日内 升级您的软件，过期未升级的，将限制操作。"
                  +"\n\n升级方法：\n\n选择  账户管理->软件升级"
                  +"\n\n如升级安装失败，请:\n（1）上传待传资料（若有）；\n（2）关注微信号 wx_demo_001；\n（3）卸载本软件；\n（4）从微信下载安装新版软件。");
        }
        else if(yuan_ver>0 && new_ver>0 && new_ver-yuan_ver>0.1){
            this.showAlert("有"+XBB+"（"+new_VERNAME+"），请升级，方法：\n\n选择  账户管理->软件升级"
                   +"\n\n如升级安装失败，请:\n（1）上传待传资料（若有）；\n（2）关注微信号 wx_demo_001；\n（3）卸载本软件；\n（4）从微信下载安装新版软件。");
        }
    }

    /**
     * Asks for the draw-over-other-apps permission only when config.dcxs_flag is 1 and the
     * permission is not yet granted.
     */
    void show_top(){
        if(config.dcxs_flag==1 && !Settings.canDrawOverlays(this))
             showAlert_top("允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关");
    }


    /**
     * The dialog cannot be dismissed by Back or by tapping outside, so the user must choose
     * between opening the settings page and cancelling.
     */
    private void showAlert_top(String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false)
              .setPositiveButton("允许设置",
                       new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                              menu_neiqin_Grid_Activity.this.requestACTION_MANAGE_OVERLAY_PERMISSION();
                          }
                       }).setNeutralButton("取消",
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {

                              }
                    });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);//点击back不取消
        alert.setCanceledOnTouchOutside(false);//点击其他位置不取消
        alert.show();
    }
    /**
     * Opens the system overlay-permission page for this package. An exception, for example when no
     * activity handles the intent, is only printed.
     */
    public  void requestACTION_MANAGE_OVERLAY_PERMISSION() {
        if(config.dcxs_flag==1){
            if( !Settings.canDrawOverlays(this) ){
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
    /**
     * Empties the grid's list from the end, notifying the adapter after each removal so the old
     * adapter never refers to removed rows.
     */
    private void deleteItem() {
        int num = lstImageItem.size();
        while( 0 < num ){
            lstImageItem.remove( num - 1 );
            saImageItems.notifyDataSetChanged();
            num = lstImageItem.size() ;
        }
    }
    /**
     * Backing list and adapter for the grid, both replaced on every show_menu call.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;
    SimpleAdapter saImageItems;

    /**
     * Rebuilds the whole grid from the current counts and preferences. Each tile is a map from the
     * adapter keys (ItemImageN background, ItemImage icon, shuzi_flag badge, ItemText label) to
     * values. ItemClickListener relies on ItemText being the exact labels it compares against.
     */
    public void show_menu() {

        if(lstImageItem!=null)
            deleteItem();
        // Ten digit images, z0 to z9; this is why every count used as an index here must stay
        // within 0..9.
        int ShuZi_ImageIds[] ={
                R.drawable.z0,R.drawable.z1,R.drawable.z2,R.drawable.z3,R.drawable.z4
                ,R.drawable.z5,R.drawable.z6,R.drawable.z7,R.drawable.z8,R.drawable.z9
        };

        // Twelve background colours, cycled with ith % 12 so a longer tile list wraps back to the
        // first colour.
        int ImageIds_Bg[] ={
                R.drawable.color_1,R.drawable.color_2,R.drawable.color_3,R.drawable.color_4,R.drawable.color_5
                ,R.drawable.color_6,R.drawable.color_7,R.drawable.color_8,R.drawable.color_9,R.drawable.color_10
                ,R.drawable.color_11,R.drawable.color_12
        };
        GridView gridView = (GridView) this.findViewById(R.id.GridView01);
        gridView.setNumColumns(4);
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String phone_lb=settings.getString("user_lb","");
        String YG_SEE_WO_GJ=settings.getString("YG_SEE_WO_GJ","0");
        // Stored in the field so the track tile can pass it on to its screen.
        user_name=settings.getString("user_name","");
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        //第1项
        HashMap<String, Object> map = new HashMap<String, Object>();
        int ith=0;
        map.put("ItemImageN", ImageIds_Bg[ith]);//添加图像资源的ID
        map.put("ItemImage", R.drawable.x_menu_98);//添加图像资源的ID
        map.put("shuzi_flag", ShuZi_ImageIds[gstz_count]);//添加图像资源的ID
        map.put("ItemText", "上级通知");
        lstImageItem.add(map);

        //第2项
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        ith=1;
        map1.put("ItemImageN", ImageIds_Bg[ith]);//添加图像资源的ID
        map1.put("ItemImage", R.drawable.x_menu_35);//添加图像资源的ID
        map1.put("shuzi_flag", ShuZi_ImageIds[dbsy_count]);//添加图像资源的ID
        map1.put("ItemText", "待办消息");
        lstImageItem.add(map1);

        //第3项
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        ith=2;
        map2.put("ItemImageN", ImageIds_Bg[ith]);//添加图像资源的ID
        map2.put("ItemImage", R.drawable.x_menu_67);//添加图像资源的ID
        map2.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
        map2.put("ItemText", "签到打卡");
        lstImageItem.add(map2);
        // The track tile is added when phone_lb occurs within "A" or YG_SEE_WO_GJ is "1". Either
        // way ith ends at 3 or 4, so the work-report tile gets colour index 4 when the track tile
        // is present and index 3 when it is not, and the later colours shift with it.
        if("A".indexOf(phone_lb)>=0 || YG_SEE_WO_GJ.equals("1") ){
            HashMap<String, Object> map3_a = new HashMap<String, Object>();
            ith=3;
            map3_a.put("ItemImageN", ImageIds_Bg[ith]);//添加图像资源的ID
            map3_a.put("ItemImage", R.drawable.x_menu_97);//添加图像资源的ID
            map3_a.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
            map3_a.put("ItemText", "我的轨迹");
            lstImageItem.add(map3_a);
            ith++;
        }
        else{
            ith=3;
        }

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        int ith_j=ith%12;
        map3.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map3.put("ItemImage", R.drawable.x_menu_4);//添加图像资源的ID
        map3.put("ItemText", "工作日报");
        map3.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
        lstImageItem.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map4.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map4.put("ItemImage", R.drawable.x_menu_62);//添加图像资源的ID
        map4.put("shuzi_flag", ShuZi_ImageIds[gstz_count]);//添加图像资源的ID
        map4.put("ItemText", "请假");
        lstImageItem.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map5.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map5.put("ItemImage", R.drawable.x_menu_72);//添加图像资源的ID
        map5.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
        map5.put("ItemText", "我的请假表");
        lstImageItem.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map6.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map6.put("ItemImage", R.drawable.x_menu_40);//添加图像资源的ID
        map6.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
        map6.put("ItemText", "我的考勤表");
        lstImageItem.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map7.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map7.put("ItemImage", R.drawable.x_menu_19);//添加图像资源的ID
        map7.put("shuzi_flag", ShuZi_ImageIds[pic_table_count]);//添加图像资源的ID
        map7.put("ItemText", "待传资料");
        lstImageItem.add(map7);

        HashMap<String, Object> map8 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map8.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map8.put("ItemImage", R.drawable.x_menu_77);//添加图像资源的ID
        map8.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
        map8.put("ItemText", "账户管理");
        lstImageItem.add(map8);

        SharedPreferences settings11 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String phone_out_zt=settings11.getString("ZHZT", "");
        boolean b_te=phone_out_zt.equals("0");

        {
            HashMap<String, Object> map11 = new HashMap<String, Object>();
            ith=ith+1;
            ith_j=ith%12;
            map11.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
            map11.put("ItemImage", R.drawable.menu_help);//添加图像资源的ID
            map11.put("ItemText", "操作帮助");
            // Until the help tile has been tapped (help_read_flag 0 or below), its badge is the
            // duihaom image instead of a digit; the help branch in ItemClickListener stores 1.
            int help_read_flag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", MODE_MULTI_PROCESS).getInt("help_read_flag", 0);
            if (help_read_flag <= 0)
                map11.put("shuzi_flag", R.drawable.duihaom);//添加图像资源的ID
            else
                map11.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
            lstImageItem.add(map11);

            // This tile and the anti-cheat tile carry no shuzi_flag entry, so the adapter gets no
            // badge value for them.
            HashMap<String, Object> map12 = new HashMap<String, Object>();
            ith = ith + 1;
            ith_j = ith % 12;
            map12.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
            map12.put("ItemImage", R.drawable.x_menu_11);//添加图像资源的ID
            map12.put("ItemText", "用户必读");
            lstImageItem.add(map12);
            String FZB_XS_FLAG = settings11.getString("FZB_XS_FLAG", "1");
            // The anti-cheat tile appears only when FZB_XS_FLAG is stored as "0"; when the key is
            // absent, the default "1" hides it.
            if (FZB_XS_FLAG.equals("0")) {
                HashMap<String, Object> map13 = new HashMap<String, Object>();
                ith = ith + 1;
                ith_j = ith % 12;
                map13.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
                map13.put("ItemImage", R.drawable.x_menu_26);//添加图像资源的ID
                map13.put("ItemText", "防 作 弊");
                lstImageItem.add(map13);
            }
            // Trial accounts (ZHZT "0") get three extra tiles: trial notes, key tips and the
            // version introduction.
            if (phone_out_zt.equals("0")) {
                HashMap<String, Object> map14 = new HashMap<String, Object>();
                ith = ith + 1;
                ith_j = ith % 12;
                map14.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
                map14.put("ItemImage", R.drawable.x_menu_88);//添加图像资源的ID
                map14.put("ItemText", "试用须知");
                lstImageItem.add(map14);

                HashMap<String, Object> map15 = new HashMap<String, Object>();
                ith = ith + 1;
                ith_j = ith % 12;
                map15.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
                map15.put("ItemImage", R.drawable.x_menu_88);//添加图像资源的ID
                map15.put("ItemText", "关键提示");
                lstImageItem.add(map15);

                SharedPreferences settings1 = config.context.getSharedPreferences("SETTING_PREF_no_show_flag", MODE_MULTI_PROCESS);
                String no_show_flag = settings1.getString("no_show_flag", "");
                HashMap<String, Object> map16 = new HashMap<String, Object>();
                ith = ith + 1;
                ith_j = ith % 12;
                map16.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
                map16.put("ItemImage", R.drawable.icon_45);//添加图像资源的ID
                map16.put("shuzi_flag", ShuZi_ImageIds[icon_index]);//添加图像资源的ID
                map16.put("ItemText", "版本简介");
                lstImageItem.add(map16);
            }
        }

        HashMap<String, Object> map19 = new HashMap<String, Object>();
        ith=ith+1;
        ith_j=ith%12;
        map19.put("ItemImageN", ImageIds_Bg[ith_j]);//添加图像资源的ID
        map19.put("ItemImage", R.drawable.f_menu_48);//添加图像资源的ID
        map19.put("ItemText", "退出登录");
        //生成适配器的Item和动态数组对应的元素
        saImageItems = new SimpleAdapter(
                this,
                lstImageItem,//数据来源
                R.layout.night_item,//night_item的XML实现
                new String[] { "ItemImage","shuzi_flag"  ,"ItemText","ItemImageN"},//动态数组与night_item对应的子项
                new int[] { R.id.ItemImage,R.id.shuzi_flag, R.id.ItemText,R.id.ItemImageN}
        );
        gridView.setAdapter( saImageItems );
        //添加点击事件
        gridView.setOnItemClickListener( new ItemClickListener());

        // The system help button shows a fixed description in a dialog inflated from
        // help_dialog_msg.
        final ImageButton system_help_button = (ImageButton) findViewById(R.id.system_help_button);
        system_help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(menu_neiqin_Grid_Activity.this);
                View a_view = inflater.inflate(R.layout.help_dialog_msg, null);
                TextView txt_msg=(TextView) a_view.findViewById(R.id.sys_help_msg1);
                txt_msg.setText("       终端通适合促销员、业务员、管理人员、订单调度员、送货员等，不同对象功能和权限不同。\n\n       ●上级通知、下级反馈、待办任务；\n       ●团队管理、任务量设置监控；\n       ●签到打卡、业务轨迹、查岗、考勤审核与统计等；\n       ●终端管理，销量库存陈列，巡店记录；\n       ●经销商拜访记录、线路计划、统计；\n       ●手机订单、流转、调度、配送；\n       ●商品资料管理，销售日报周报月报；\n       ●学习培训、系统管理等。");
                TextView txt_msg2=(TextView) a_view.findViewById(R.id.sys_help_msg2);
                txt_msg2.setText("");

                new AlertDialog.Builder(menu_neiqin_Grid_Activity.this).setTitle("帮助信息").setView(a_view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });
        SharedPreferences zqd100 = config.context.getSharedPreferences("set_phone_flag", MODE_MULTI_PROCESS);
        int onclick_flag_s=zqd100.getInt("set_phone_flag",0);
    }

    /**
     * Sends a tile tap to its target by comparing the tapped tile's ItemText with each label in
     * turn; the first match wins, and an unmatched label ends in the "not open" toast.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * A map entry without an ItemText key would make the toString call throw, so every tile
         * built in show_menu sets one.
         */
        public void onItemClick(AdapterView<?> adapterView, View parentView, int position, long id) {
                Object object = adapterView.getItemAtPosition(position);
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) object;
                String setTitle_str = item.get("ItemText").toString();
                String zt = config.getVerName(getApplicationContext());

                // Forced-upgrade gate: when VER_SJ_RQ is 1, VER_RQ is 0 and the installed version
                // name differs from new_VERNAME, every tile except account management shows the
                // upgrade notice and stops.
                if (VER_SJ_RQ == 1 && VER_RQ == 0) {
                    if (!new_VERNAME.equals(zt)) {
                        if (!setTitle_str.equals("账户管理")) {
                            menu_neiqin_Grid_Activity.this.showAlert("必须升级软件，才能使用此功能。\n\n升级方法：\n\n选择  账户管理->软件升级");
                            return;
                        }
                    }
                }
                menu_neiqin_Grid_Activity.this.setTitle(setTitle_str);

                Intent i = new Intent();
                // zx_select is 1 by default and reset to 0 by the branches whose counts may
                // change, so the next onResume refetches the badges at once.
                zx_select=1;
                config.set_cz_list(setTitle_str);
                if (setTitle_str.equals("上级通知")) {
                    zx_select=0;
                    i.setClass(menu_neiqin_Grid_Activity.this, ListView_GSTZ_Activity.class);
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("待办消息")) {
                    zx_select=0;
                    i.setClass(menu_neiqin_Grid_Activity.this, ListView_dbsy_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("信息汇报")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, zdt_xxhb_Activity.class);
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("查看反馈")) {
                    zx_select=0;
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if(setTitle_str.equals("工作日报")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, sub_menu_rbgl_Grid_Activity.class);
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("我的团队")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, sub_menu_tdgl_Grid_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("我的签到表")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("我的考勤表")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, select_rq_listwo_kq_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("_lb", "1");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("请假")) {
                    zx_select=0;
                    i.setClass(menu_neiqin_Grid_Activity.this, select_rq_qingjia_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("_lb", "1");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("我的请假表")) {
                    SharedPreferences zqd = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String ywy_name = zqd.getString("user_name", "");
                    i.setClass(menu_neiqin_Grid_Activity.this, select_rq_list_qingjia_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("_lb", "1");
                    i.putExtra("ywy_name", ywy_name);
                    i.putExtra("ywy_name_s", "我自己");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("考勤管理")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, sub_menu_kqgl_Grid_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                 }
                 else if (setTitle_str.equals(WDMC+"管理")) {
                     i.setClass(menu_neiqin_Grid_Activity.this, sub_menu_khgl_Grid_Activity.class);
                     i.putExtra("zhuyi", "说明");
                     i.putExtra("form", setTitle_str);
                     menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("经销商管理")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("订单管理")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("价格稽核")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("商品管理")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("业务数据")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("数据提报")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals(menu_str)) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("待传资料")) {
                    // Started for a result with request code 1; on return, onResume recounts
                    // zzb_pic_table, so the pending-upload badge reflects any uploads made there.
                    i.setClass(menu_neiqin_Grid_Activity.this, upload_zc_pic_Activity.class);
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivityForResult(i, 1);
                }
                else if (setTitle_str.equals("销售清单")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, ListView_dbsy_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("陈列拍照")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("话术管理")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("培训资料")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("考试")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("光荣榜")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("培训考试")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("学习园地")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("账户管理")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, sub_menu_zhgl_Grid_Activity.class);
                    i.putExtra("zhuyi", "说明");
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("版本简介")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, yindao2_Activity.class);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("其他功能")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("更新记录")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("系统公告")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("修改密码")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }
                else if (setTitle_str.equals("软件升级")) {
                    Toast.makeText(config.context, setTitle_str + "被注释", Toast.LENGTH_LONG).show();
                }

                else if (setTitle_str.equals("签到打卡")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, qiandao_ywy_Overlay.class);
                    i.putExtra("form", setTitle_str);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("了解终端通")) {
                    config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, "http://www.vendor.example/m/");
                }
                else if (setTitle_str.equals("关注微信")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, join_weixin_Activity.class);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                }
                else if (setTitle_str.equals("我的轨迹")) {
                    i.setClass(menu_neiqin_Grid_Activity.this, select_rq_wo_ywgj_Activity.class);
                    i.putExtra("title", setTitle_str);
                    i.putExtra("YWY_NAME", user_name);
                    menu_neiqin_Grid_Activity.this.startActivity(i);
                } else if (setTitle_str.equals("操作帮助")) {
                    SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String User_Name = settings.getString("user_name", "");
                    String user_lb = settings.getString("user_lb", "");
                    int BB=settings.getInt("BB",0);
                    SharedPreferences zqd12 = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", MODE_MULTI_PROCESS);
                    int help_read_flag = zqd12.getInt("help_read_flag", 0);
                    if (help_read_flag != 1) zqd12.edit().putInt("help_read_flag", 1).commit();
                    SharedPreferences GZZT = config.context.getSharedPreferences("gz_zt_str",
                            config.context.MODE_MULTI_PROCESS);
                    // WZJK is read as a float and multiplied by 10, so 1.5 gives 15 and the
                    // default 1 gives 10. If the value was stored as an int, getFloat throws
                    // ClassCastException and the fallback reads it as an int, so 2 gives 20.
                    int delay = 1;
                    try {
                        float f1 = 0;
                        f1 = GZZT.getFloat("WZJK", 1);
                        delay = (int) (f1 * 10);
                    } catch (Exception e) {
                        int f1 = 10;
                        f1 = GZZT.getInt("WZJK", 1);
                        delay = f1 * 10;
                    }
                    try {
                        config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(menu_neiqin_Grid_Activity.this.getApplicationContext()) + "/m/zzb_cz10bz.jsp?name=" + User_Name + "&lb=" + user_lb + "&bb=" + BB + "&delay=" + delay);
                    } catch (Exception e2) {
                    }
                } else if (setTitle_str.equals("用户必读")) {
                    SharedPreferences GZZT = config.context.getSharedPreferences("gz_zt_str",
                            config.context.MODE_MULTI_PROCESS);
                    int delay = 1;
                    try {
                        float f1 = 0;
                        f1 = GZZT.getFloat("WZJK", 1);
                        delay = (int) (f1 * 10);
                    } catch (Exception e) {
                        int f1 = 10;
                        f1 = GZZT.getInt("WZJK", 1);
                        delay = f1 * 10;
                    }
                    try {
                        config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(menu_neiqin_Grid_Activity.this.getApplicationContext()) + "/m/zzb_guiji_video.jsp?os=android&delay=" + delay);
                    } catch (Exception e2) {
                    }
                } else if (setTitle_str.equals("防 作 弊")) {
                    SharedPreferences zqd = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String FZB_XS_FLAG = zqd.getString("FZB_XS_FLAG", "0");
                    String ZHZT = zqd.getString("ZHZT", "");
                    // For trial accounts with the anti-cheat tile shown, an explanation dialog
                    // comes first and the page opens from its button; otherwise the page opens
                    // directly.
                    if (FZB_XS_FLAG.equals("0") && ZHZT.equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(menu_neiqin_Grid_Activity.this);
                        builder.setMessage("系统管理员登录电脑（http://www.vendor.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。").setCancelable(false).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, config.http_https + config.ZDT_SERVER + "/m/zzb_fzb.jsp");
                                        } catch (Exception e2) {
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        try {
                            config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, config.http_https + config.ZDT_SERVER + "/m/zzb_fzb.jsp");
                        } catch (Exception e2) {
                        }
                    }
                } else if (setTitle_str.equals("关键提示")) {
                    SharedPreferences zqd = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String ZHZT = zqd.getString("ZHZT", "");
                    String user_lb = zqd.getString("user_lb", "");
                    String url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=menu_gjts&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;
                    config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, url_temp);
                } else if (setTitle_str.equals("试用须知")) {
                    SharedPreferences GZZT = config.context.getSharedPreferences("gz_zt_str",
                            config.context.MODE_MULTI_PROCESS);
                    int delay = 1;
                    try {
                        float f1 = 0;
                        f1 = GZZT.getFloat("WZJK", 1);
                        delay = (int) (f1 * 10);
                    } catch (Exception e) {
                        int f1 = 10;
                        f1 = GZZT.getInt("WZJK", 1);
                        delay = f1 * 10;
                    }
                    try {
                        config.zzb_open_url_activity(menu_neiqin_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(menu_neiqin_Grid_Activity.this.getApplicationContext()) + "/m/zzb_syff.jsp?os=android&delay=" + delay);
                    } catch (Exception e2) {
                    }
                } else if (setTitle_str.equals("退出登录")) {
                    // Logout uses the same thread sequence as the Back key: log, quit(), then
                    // finish().
                    new AlertDialog.Builder(menu_neiqin_Grid_Activity.this).setTitle("请选择").setMessage("退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setProgressBarIndeterminateVisibility(true);
                                    new Thread() {
                                        public void run() {
                                            config.set_cz_list("退出主菜单");
                                            quit();
                                            menu_neiqin_Grid_Activity.this.finish();
                                        }
                                    }.start();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create().show();
                } else {
                    Toast.makeText(menu_neiqin_Grid_Activity.this.getApplicationContext(), setTitle_str + ":本功能暂不开放！", Toast.LENGTH_LONG).show();
                }
            }
    }
/**
 * Non-cancellable prompt whose "设置" button asks the system to exempt the app from battery
 * optimisation.
 */
private void showAlert_htyx( String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg).setCancelable(false)
            .setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            menu_neiqin_Grid_Activity.this.requestIgnoreBatteryOptimizations();
                        }
                    }).setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

    AlertDialog alert = builder.create();
    alert.setCancelable(false);//点击back不取消
    alert.setCanceledOnTouchOutside(false);//点击其他位置不取消
    alert.show();
}

    /**
     * Opens the system request to ignore battery optimisations for this package; an exception, for
     * example when no activity handles the intent, is only printed.
     */
    public void  requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Generic one-button dialog; the argument is the message shown.
     */
    private void showAlert(String areaCode) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(areaCode).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }
    /**
     * Set by show_menu from the "user_name" preference and passed to the track screen as YWY_NAME.
     */
    String user_name="";
    /**
     * 1 while the track alert from showAlert_set is open; both of its buttons set it back to 0.
     */
    int showAlert_set_flag=0;
    /**
     * Shows the track-quality alert at most once at a time. It logs the event, cancels
     * notification 1003 and loads the server's track page, with ZHZT and user_lb in the query,
     * into a WebView dialog.
     */
    private void showAlert_set(String msg ) {
        if (showAlert_set_flag>0)  return;
         showAlert_set_flag=1;
        String ss="";
        if (send_str.length()>0) ss=send_str;
        if (ss.length()>0) {
            config.set_cz_list(ss+"-定位告警");
        }

        String url_temp="";
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int apkCode = 1003;
        manager.cancel(apkCode);
        SharedPreferences zqd0 = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String ZHZT=zqd0.getString("ZHZT", "");
        String user_lb=zqd0.getString("user_lb", "");
        url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_dw_gj.jsp?os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
        zzb_open_gj_url_activity(url_temp);
    }

    /**
     * The page is shown inside a dialog. "了解详情" checks notifications, location permission and
     * location services (b_1), the battery exemption (b_2) and, when config.dcxs_flag is 1, the
     * overlay permission. If all pass it opens ts_set_phone_Activity, otherwise
     * phone_set_android_Activity, so the user lands where a setting still needs work.
     */
    private void zzb_open_gj_url_activity(String url) {
        LayoutInflater inflater = LayoutInflater.from(menu_neiqin_Grid_Activity.this);
        View a_view = inflater.inflate(R.layout.zzb_open_url_activity, null);
        WebView webView = (WebView) a_view.findViewById(R.id.webview);
        // JavaScript and a WebChromeClient are enabled so the loaded page can run scripts and show
        // its own alert dialogs.
        webView.getSettings().setJavaScriptEnabled(true);//设置支持js
        webView.setWebChromeClient(new WebChromeClient());//辅助WebView处理js的对话框
        webView.loadUrl(url);


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(a_view).setCancelable(false).setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (send_str.length()>0) {
                    config.set_cz_list(send_str+"-了解详情");
                }
                showAlert_set_flag=0;
                boolean b_1 = false;
                boolean b_2 = false;

                if(NotificationManagerCompat.from(menu_neiqin_Grid_Activity.this).areNotificationsEnabled()){
                    if(config.loc_qx(menu_neiqin_Grid_Activity.this )) {
                        if( config.isLocationEnabled(menu_neiqin_Grid_Activity.this)) b_1=true;
                    }
                }
                if(isIgnoringBatteryOptimizations() ) b_2=true;
                boolean b_top_v=true;
                if(config.dcxs_flag==1){
                    if( !Settings.canDrawOverlays(menu_neiqin_Grid_Activity.this) ){
                        b_top_v =false;
                    }
                }

                if ( b_1 && b_2 && b_top_v) {
                    Intent intent = new Intent();
                    intent.setClass(menu_neiqin_Grid_Activity.this, ts_set_phone_Activity.class);
                    menu_neiqin_Grid_Activity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(menu_neiqin_Grid_Activity.this, phone_set_android_Activity.class);
                    menu_neiqin_Grid_Activity.this.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("忽略",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (send_str.length()>0) {
                            config.set_cz_list(send_str+"-忽略告警");
                        }
                        showAlert_set_flag=0;
                    }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shows config.gjts_msg. With flag1 == 0 it adds a "不再显示" button that stores no_show_flag "1";
     * any other value shows only the OK button. The dialog cannot be dismissed by Back or by
     * tapping outside.
     */
    private void showAlert_syts(int flag1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (flag1 == 0) builder.setTitle("关键提示").setMessage(config.gjts_msg)
                .setCancelable(false)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF_no_show_flag", MODE_MULTI_PROCESS);
                                settings.edit().putString("no_show_flag", "1").commit();
                            }
                        });


        else builder.setTitle("关键提示").setMessage(config.gjts_msg)
                .setCancelable(false)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);//点击back不取消
        alert.setCanceledOnTouchOutside(false);//点击其他位置不取消
        alert.show();
    }

    /**
     * Returns the value of zdm_msg in a string of &KEY=value pairs, or null when "&KEY=" is
     * absent. The key must be preceded by "&", so a pair at the very start without one is not
     * found. In "&GSTZ=3&DBSY=12", DBSY is found at index 7, the value starts at 7+4+2=13 and is
     * "12". For GSTZ, the value runs up to the next "&" and is "3". Only the last value in the
     * string is trimmed.
     */
    public String get_zd(String str, String zdm_msg) {
        int start = str.indexOf("&" + zdm_msg + "=");
        if (start < 0) return null;
        String v = str.substring(start + zdm_msg.length() + 2);
        int end = v.indexOf("&");
        if (end >= 0) return v.substring(0, end);
        return v.trim();
    }

    /**
     * Returns 1 when it shows the phone-settings dialog and 0 when it does not: the dialog is
     * already open, the user is not on duty, config.qx_phone_set reports nothing (0 or below), or
     * the current time bucket was already used.
     */
    private int showAlert_qx() {
        SharedPreferences gzqx = config.context.getSharedPreferences("gz_zt_str", config.context.MODE_MULTI_PROCESS);
        // The "yyyy.MM.dd.kk.mm" key is 16 characters, with kk running from 1 to 24. How many
        // characters are cut depends on the count of past showings compared with the config.gjcs
        // thresholds: none gives one dialog per minute, one gives ten-minute buckets, two give
        // hourly buckets, and four keep only the first hour digit, grouping hours 01–09, 10–19 and
        // 20–24. So the dialog comes less often the more it has been shown.
        SimpleDateFormat sb = new SimpleDateFormat("yyyy.MM.dd.kk.mm");
        String nyrhm_YWYPWD = sb.format(new Date());;
        if (qx_flag > 0) {
            Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
            return 0;
        }
        String GZZT= gzqx.getString("gz_zt_str","");
        if (!GZZT.equals("A")) return 0;
        int qx_phone_set = config.qx_phone_set(this);
        if (qx_phone_set <=0) return 0;

        String url_temp = "";
        SharedPreferences zqd0c = config.context.getSharedPreferences("show_qx_cs", MODE_MULTI_PROCESS);
        int QX_CS = zqd0c.getInt("show_qx_cs", 0);
        String hm = nyrhm_YWYPWD.substring(0, nyrhm_YWYPWD.length());
        if (QX_CS < config.gjcs[0]) {
            hm = nyrhm_YWYPWD.substring(0, nyrhm_YWYPWD.length());
        } else if (QX_CS >= config.gjcs[0] && QX_CS < config.gjcs[1]) {
            hm = nyrhm_YWYPWD.substring(0, nyrhm_YWYPWD.length() - 1);
        } else if (QX_CS >= config.gjcs[1] && QX_CS < config.gjcs[2]) {
            hm = nyrhm_YWYPWD.substring(0, nyrhm_YWYPWD.length() - 2);
        } else {
            hm = nyrhm_YWYPWD.substring(0, nyrhm_YWYPWD.length() - 4);
        }
        SharedPreferences zqd0 = config.context.getSharedPreferences("phone_HH", MODE_MULTI_PROCESS);
        String phone_HH = zqd0.getString("phone_HH", "");
        if (phone_HH.equals(hm)) return 0;

        // The showing count stops at 9999. The bucket is stored in phone_HH before the dialog
        // appears, so another call in the same bucket returns 0.
        if (QX_CS < 9999) zqd0c.edit().putInt("show_qx_cs", ++QX_CS).commit();
        zqd0.edit().putString("phone_HH", hm).commit();

        String ss = "";
        if (send_str.length() > 0) ss = send_str;
        if (ss.length() > 0) config.set_cz_list(ss + "-qx告警" + qx_phone_set);
        qx_flag = 1;
        LayoutInflater inflater = LayoutInflater.from(menu_neiqin_Grid_Activity.this);
        View a_view = inflater.inflate(R.layout.zzb_open_url_activity, null);
        SharedPreferences zqd = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        String ZHZT = zqd.getString("ZHZT", "");
        String user_lb = zqd.getString("user_lb", "");
        url_temp = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt=" + ZHZT + "&user_lb=" + user_lb;

        WebView webView = (WebView) a_view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);//设置支持js
        webView.setWebChromeClient(new WebChromeClient());//辅助WebView处理js的对话框
        webView.loadUrl(url_temp);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title includes the updated showing count. The "检查设置" button makes the same settings
        // checks and screen choice as the track alert.
        builder.setTitle("6-" + "手机设置问题"+"-"+QX_CS)

                        .setView(a_view).setCancelable(false)
                        .setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                qx_flag = 0;
                                if (send_str.length() > 0)
                                    config.set_cz_list(send_str + "-qx忽略");
                            }
                        }).setNegativeButton("检查设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        qx_flag = 0;
                        if (send_str.length() > 0)
                            config.set_cz_list(send_str + "-qx设置");
                        boolean b_1 = false;
                        boolean b_2 = false;

                        if (NotificationManagerCompat.from(menu_neiqin_Grid_Activity.this).areNotificationsEnabled()) {
                            if (config.loc_qx(menu_neiqin_Grid_Activity.this)) {
                                if (config.isLocationEnabled(menu_neiqin_Grid_Activity.this))
                                    b_1 = true;
                            }
                        }
                        if (isIgnoringBatteryOptimizations()) b_2 = true;
                        boolean b_top_v = true;
                        if (config.dcxs_flag == 1) {
                            if (!Settings.canDrawOverlays(menu_neiqin_Grid_Activity.this)) {
                                b_top_v = false;
                            }
                        }

                        if (b_1 && b_2 && b_top_v) {
                            Intent intent = new Intent();
                            intent.setClass(menu_neiqin_Grid_Activity.this, ts_set_phone_Activity.class);
                            menu_neiqin_Grid_Activity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(menu_neiqin_Grid_Activity.this, phone_set_android_Activity.class);
                            menu_neiqin_Grid_Activity.this.startActivity(intent);
                        }
                    }
                });
        AlertDialog alert = builder.create();

        // When config.dcxs_flag is 1 and the overlay permission is granted, the dialog window type
        // is set to TYPE_APPLICATION_OVERLAY so it can appear above other apps; any failure leaves
        // it a normal activity dialog.
        if (config.dcxs_flag==1 && Settings.canDrawOverlays(this)){
            try {
                Window w = alert.getWindow();
                if (w != null) w.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }catch(Exception e){
            }
        }

        alert.show();
        return 1;
    }
}
