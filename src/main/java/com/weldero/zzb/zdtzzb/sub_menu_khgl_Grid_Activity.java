/*
 * Shows a four-column grid menu for customer management, whose entries depend on stored settings,
 * and walks a new user through tip bubbles that point at particular cells. On each resume the grid
 * is drawn at once from the counts already held. Then, if the ten-minute time bucket has changed
 * or the last tapped entry asks for it, a worker thread fetches three pending counts from the
 * server into fields and posts a message whose handler redraws the grid and starts the tips. The
 * tip order is kept in pop_xh and the index dq_pop_xh, which popWind_show, popWind_close and
 * onPause share. Taps are matched by label text and open other screens.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class sub_menu_khgl_Grid_Activity extends Activity {
    /**
     * Created in onCreate on the main thread; onResume's worker thread and its else branch both
     * post through it, so onCreate must have run first, which the activity lifecycle ensures.
     */
    private Handler zzb_Handler;

    private String la="";
    private String lo="";
    private String kh_code="";
    private String kh_name="";
    private String WDMC="";
    /**
     * Always 0 here, so every item built with shuzi_flag[xx] shows the zero-digit badge.
     */
    private int xx = 0;
    /**
     * Badge counts for the mark, planned-visit and inspection-result items. The worker thread
     * writes them, they are clamped to 0..9, and show_menu reads them on the main thread after the
     * handler message.
     */
    int sl1 = 0;
    int sl2 = 0;
    int sl3 = 0;
    SimpleAdapter saImageItems;
    String result = "";
    /**
     * Plan mode from settings: 0 and 2 give a weekly label and 1 and 3 a monthly one. In the click
     * handler, values above 1 enable the plan and approval screens.
     */
    int KH_ZFJH_FLAG = 0;
    String jh_yue_zhou = "";
    String user_name = "";
    /**
     * 0 makes the next onResume refetch counts. The click handler sets it to 1 on every tap and
     * back to 0 for the entries whose badges may change.
     */
    int zx_select = 0;
    /**
     * A value of 3 makes show_menu skip the whole plan, visit and supervision block.
     */
    int BB=0;
    /**
     * Any value other than "0" adds the contact-records item to the full menu.
     */
    String LXJL_FLAG="0";
    /**
     * Rows behind the grid adapter; each map holds the four keys that the SimpleAdapter in
     * show_menu binds to views.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;

    @Override
    public void onResume()
    {
        super.onResume();
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", MODE_MULTI_PROCESS);
        BB = settings.getInt("BB",0);
        // Draws with the counts already held and sx=1, so no tip bubble appears yet. This also
        // rebuilds pop_xh, which the else branch's popWind_show depends on.
        show_menu(1);//先闪烁
        final SharedPreferences localtime_sp = getApplicationContext().getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS); //初始化时间参数方案
        String old_t = localtime_sp.getString("MENU_KHGL_TIME",""); //记录时差

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());
        String nx = formatter.format(curDate);
        // Drops the last digit of yyyyMMddHHmm, leaving a ten-minute bucket: minutes 31 and 37 of
        // the same hour give the same string. A refetch therefore happens at most once per bucket
        // unless zx_select is 0.
        if(nx.length()>=12)
            nx = nx.substring(0,nx.length()-1);
        // zx_select starts at 0, so the first resume after creation always fetches.
        if(!old_t.equals(nx)||zx_select==0){  //更新菜单
            // Turns on the title-bar spinner, which only works because onCreate requested
            // FEATURE_INDETERMINATE_PROGRESS; the handler turns it off.
            setProgressBarIndeterminateVisibility(true); // 获取系统显示的读取旋转图标的控制权，并显示旋转图标。
            new Thread() {
                public void run() {
                    SharedPreferences zzb_settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                    String Msession = zzb_settings.getString("Msession", "");
                    String IP_PORT = config.http_https + config.get_ZDT_SERVER(getApplicationContext());

                    // The session is carried as a query parameter and the request is posted with
                    // an empty body.
                    String url = IP_PORT + "/zdt/zzb_ml.jsp" +
                            "?" + "Msession=" + Msession +
                            "&" + "CZ=" + "GET_KHGL_COUNT";

                    try {
                        // Counts are reset before the request, so a failed request leaves zero
                        // badges.
                        sl1=0;
                        sl2=0;
                        sl3=0;
                        result = config.httpPOST(url,"");
                        String temp_cs="";
                        // Only a reply starting with "ok:" is parsed. The text after that prefix
                        // must hold &key=value fields as get_zd expects.
                        if(result.startsWith("ok:")){
                            result=result.substring(3);
                            temp_cs = get_zd(result,"mark_sl");
                            // A null from get_zd means the key is absent and the count stays 0. A
                            // non-numeric value throws, the exception is swallowed below, and the
                            // later counts stay 0.
                            if(temp_cs!=null)
                                sl1 = Integer.parseInt(temp_cs);

                            temp_cs = get_zd(result,"dzf_sl");
                            if(temp_cs!=null)
                                sl2 = Integer.parseInt(temp_cs);

                            temp_cs = get_zd(result,"xc_sl");
                            if(temp_cs!=null)
                                sl3 = Integer.parseInt(temp_cs);
                        }
                        // Caps each count at 9 because the digit drawable array in show_menu has
                        // ten entries, indices 0 to 9. For example, a server count of 12 shows as
                        // 9.
                        if(sl1 > 9){sl1=9;}
                        if(sl2 > 9){sl2=9;}
                        if(sl3 > 9){sl3=9;}
                    }catch(Exception e){
                    }

                    // Sent even after a failure, so the spinner is always cleared and the grid
                    // redrawn with show_menu(0), which also starts the tips.
                    Message m = new Message();
                    m.what = 1;
                    zzb_Handler.sendMessage(m);

                    //记录时差
                    final SharedPreferences localtime_sp = getApplicationContext().getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS); //初始化时间参数方案
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                    Date curDate = new Date(System.currentTimeMillis());
                    String nx = formatter.format(curDate);
                    if(nx.length()>=12)
                        nx = nx.substring(0,nx.length()-1);
                    // Stored only after the fetch, so the next resume in the same bucket skips the
                    // network unless zx_select is 0.
                    localtime_sp.edit().putString("MENU_KHGL_TIME",nx).commit();
                };
            }.start();
        }else{
            // No fetch is needed, so this shows the next pending tip. Posting it defers the call
            // until onResume has returned.
            zzb_Handler.post(() -> popWind_show());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; this one backs the spinner
        // toggled in onResume and in the handler.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);//显示刷新状态
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sub_menu_kqgl_grid_activity);

        config.err_program = "sub_menu_khgl_Grid_Activity.java";

        View main_page = findViewById(android.R.id.content);
        // Pads the content view by the system-bar insets so the title and grid are not drawn under
        // the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(main_page, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        SharedPreferences zzb_setting = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", MODE_MULTI_PROCESS);
        String Msession = zzb_setting.getString("Msession", "");
        user_name = zzb_setting.getString("user_name", "");
        WDMC = zzb_setting.getString("WDMC", "");
        LXJL_FLAG = zzb_setting.getString("LXJL_FLAG", "0");
        String user_lb = zzb_setting.getString("user_lb", "");
        KH_ZFJH_FLAG = zzb_setting.getInt("KH_ZFJH_FLAG",0);

        // Values other than 0 to 3 leave jh_yue_zhou empty, so the plan labels then have no week
        // or month word.
        if(KH_ZFJH_FLAG==0)
            jh_yue_zhou = "周";
        else if(KH_ZFJH_FLAG==1)
            jh_yue_zhou = "月";
        else if(KH_ZFJH_FLAG==2)
            jh_yue_zhou = "周";
        else if(KH_ZFJH_FLAG==3)
            jh_yue_zhou = "月";

        Button tilte_center_btn = (Button) findViewById(R.id.title_center);
        // WDMC is a configurable noun reused in several item labels. The click handler rebuilds
        // the same strings to match taps, so both places must build identical text.
        tilte_center_btn.setText(WDMC+"管理");

        Intent intent = getIntent();
        la = intent.getStringExtra("la");
        lo = intent.getStringExtra("lo");
        // kh_code and kh_name are only forwarded to the contacts screen; getStringExtra gives null
        // when the caller did not supply them.
        kh_code = intent.getStringExtra("kh_code");
        kh_name = intent.getStringExtra("kh_name");

        Button title_left_btn = (Button) findViewById(R.id.title_left);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button title_right_btn = (Button) findViewById(R.id.title_right);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                config.set_cz_list("help:sub_kh");
                SharedPreferences zzb_setting = getApplicationContext().getSharedPreferences(
                        "SETTING_PREF", MODE_MULTI_PROCESS);
                String zh_zt = zzb_setting.getString("ZHZT", ""); //账户状态
                String user_lb = zzb_setting.getString("user_lb", "");
                String user_name = zzb_setting.getString("user_name", "");

                SharedPreferences settings = getApplicationContext().getSharedPreferences(
                        "user_lb_str", MODE_MULTI_PROCESS);
                // The help page gets the stored role by default. For the user name "123456", with
                // a non-empty stored role list, the list is sent instead.
                String uidiq = user_lb; //从记忆获取的角色判断 master
                String s = settings.getString("user_lb_str", ""); //获取记忆的角色列表
                if (s.length() > 0) { //当角色列表多于1
                    if (user_name.equals("123456")) {
                        uidiq = s;
                    }
                }

                String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=sub_menu_khgl&os=android" +
                        "&qiye_zt=" + zh_zt +
                        "&user_lb=" + uidiq;
                config.zzb_open_url_activity(sub_menu_khgl_Grid_Activity.this, url);
            }
        });
        // Runs on the main thread, whose looper was current when onCreate built it. Message 1 from
        // the worker hides the spinner and redraws with sx=0, which also starts the tip sequence.
        zzb_Handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    setProgressBarIndeterminateVisibility(false);
                    show_menu(0);
                }
                return true;
            }
        });

    }

    /**
     * 删除item
     */
    private void deleteItem(){
        // Removes rows from the end one at a time and notifies the old adapter after each removal.
        // show_menu then replaces both the list and the adapter.
        int max = lstImageItem.size();
        while (max > 0) {
            lstImageItem.remove(max - 1);
            saImageItems.notifyDataSetChanged();
            max = lstImageItem.size();
        }
    }

    /**
     * sx above 0 rebuilds without touching the tips; 0 or less also calls popWind_show at the end.
     */
    public void show_menu(int sx)
    {
        if(lstImageItem!=null)//先清理原来的内容
            deleteItem();

        //先得到配置文件中的信息
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", MODE_MULTI_PROCESS);
        String user_lb = settings.getString("user_lb", "");

        //图片数字资源数组
        int shuzi_flag[] = { R.drawable.z0, R.drawable.z1, R.drawable.z2,
                R.drawable.z3, R.drawable.z4, R.drawable.z5, R.drawable.z6,
                R.drawable.z7, R.drawable.z8, R.drawable.z9};
        // Twelve background drawables. Later items pick one with lttt%12, so colors cycle: index
        // 12 wraps back to flag_class[0].
        int flag_class[] = { R.drawable.color_1, R.drawable.color_2, R.drawable.color_3,
                R.drawable.color_4, R.drawable.color_5, R.drawable.color_6,
                R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10,
                R.drawable.color_11, R.drawable.color_12,};
        GridView gridview = (GridView) findViewById(R.id.GridView01);
        //numColumns设置列数，这里设置4列
        gridview.setNumColumns(4);
        //生成动态数组，并且转入数据
        //创建一个List对象
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // lttt holds the next background index, so the colors run on from the branch that builds
        // items into the navigation item and the extra block below.
        int lttt = 0;
        // Unless WD_GN is "1", only three items appear and lttt ends at 3; otherwise the full set
        // in the else branch is built.
        if(!settings.getString("WD_GN", "").equals("1")){  //微动管理控制
            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[0]);
            map.put("ItemImage", R.drawable.x_menu_15);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "增加"+WDMC);
            lstImageItem.add(map);
            lttt = lttt+1;
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[lttt%12]);
            map1.put("ItemImage", R.drawable.x_menu_34);
            map1.put("shuzi_flag", shuzi_flag[xx]);
            map1.put("ItemText", "计划外走访");
            lstImageItem.add(map1);
            lttt++;
            map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[lttt%12]);
            map1.put("ItemImage", R.drawable.x_menu_89);
            map1.put("shuzi_flag", shuzi_flag[xx]);
            map1.put("ItemText", "查我的记录");
            lstImageItem.add(map1);
            lttt++;
            //微动管理控制菜单完
        }else{
            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[0]);
            map.put("ItemImage", R.drawable.x_menu_15);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "增加"+WDMC);
            lstImageItem.add(map);
            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[1]);
            map.put("ItemImage", R.drawable.x_menu_16);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "修改"+WDMC);
            lstImageItem.add(map);
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[2]);
            map1.put("ItemImage", R.drawable.x_menu_48);
            map1.put("shuzi_flag", shuzi_flag[xx]);
            map1.put("ItemText", "校正位置");
            lstImageItem.add(map1);
            map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[3]);
            map1.put("ItemImage", R.drawable.x_menu_67);
            // The only item in this group that shows a live count, sl1.
            map1.put("shuzi_flag", shuzi_flag[sl1]);
            map1.put("ItemText", "标记"+WDMC);
            lstImageItem.add(map1);
            map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[4]);
            map1.put("ItemImage", R.drawable.x_menu_76);
            map1.put("shuzi_flag", shuzi_flag[xx]);
            map1.put("ItemText", "管理联系人");
            lstImageItem.add(map1);
            //xj版本没有下级计划
            if(BB!=3){
                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[5]);
                map1.put("ItemImage", R.drawable.x_menu_70);
                map1.put("shuzi_flag", shuzi_flag[xx]);
                map1.put("ItemText", "下"+jh_yue_zhou+"计划");
                lstImageItem.add(map1);
                // Set to 6 because indices 0 to 5 were used by the six items just added.
                lttt = 6;
                // indexOf matches whenever user_lb is a substring of "AGD": a single A, G or D,
                // and also an empty role, since indexOf of an empty string returns 0.
                if(("AGD").indexOf(user_lb)>=0){//A、G、D级才显示
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt]);
                    map1.put("ItemImage", R.drawable.x_menu_78);
                    map1.put("shuzi_flag", shuzi_flag[xx]);
                    map1.put("ItemText", "审批"+jh_yue_zhou+"计划");
                    lstImageItem.add(map1);
                    lttt++;
                }

                //业务经理/审批/执行都能显示
                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[lttt%12]);
                map1.put("ItemImage", R.drawable.x_menu_80);
                map1.put("shuzi_flag", shuzi_flag[xx]);
                map1.put("ItemText", "计划查询");
                lstImageItem.add(map1);
                lttt++;

                if(!LXJL_FLAG.equals("0")){
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt%12]);
                    map1.put("ItemImage", R.drawable.x_menu_13);
                    map1.put("shuzi_flag", shuzi_flag[xx]);
                    map1.put("ItemText", "联系记录");
                    lstImageItem.add(map1);
                    lttt++;
                }

                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[lttt%12]);
                map1.put("ItemImage", R.drawable.x_menu_21);
                // Planned visits show the server count sl2 as their badge.
                map1.put("shuzi_flag", shuzi_flag[sl2]);
                map1.put("ItemText", "计划内走访");
                lstImageItem.add(map1);
                lttt++;
                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[lttt%12]);
                map1.put("ItemImage", R.drawable.x_menu_34);
                map1.put("shuzi_flag", shuzi_flag[xx]);
                map1.put("ItemText", "计划外走访");
                lstImageItem.add(map1);
                lttt++;
                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[lttt%12]);
                map1.put("ItemImage", R.drawable.x_menu_91);
                map1.put("shuzi_flag", shuzi_flag[xx]);
                map1.put("ItemText", "统计走访率");
                lstImageItem.add(map1);
                lttt++;
                map1 = new HashMap<String, Object>();
                map1.put("ItemImageN", flag_class[lttt%12]);
                map1.put("ItemImage", R.drawable.x_menu_89);
                map1.put("shuzi_flag", shuzi_flag[xx]);
                map1.put("ItemText", "查我的记录");
                lstImageItem.add(map1);
                lttt++;
                //业务督导的权限
                if(("AGD").indexOf(user_lb)>=0){//A、G、D级才显示
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt%12]);
                    map1.put("ItemImage", R.drawable.x_menu_50);
                    map1.put("shuzi_flag", shuzi_flag[xx]);
                    map1.put("ItemText", "审下级记录");
                    lstImageItem.add(map1);
                    lttt++;
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt%12]);
                    map1.put("ItemImage", R.drawable.x_menu_43);
                    map1.put("shuzi_flag", shuzi_flag[xx]);
                    map1.put("ItemText", "上级巡查");
                    lstImageItem.add(map1);
                    lttt++;
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt%12]);
                    map1.put("ItemImage", R.drawable.x_menu_40);
                    // Inspection results show the server count sl3 as their badge.
                    map1.put("shuzi_flag", shuzi_flag[sl3]);
                    map1.put("ItemText", "巡查结果");
                    lstImageItem.add(map1);
                    lttt++;
                    map1 = new HashMap<String, Object>();
                    map1.put("ItemImageN", flag_class[lttt%12]);
                    map1.put("ItemImage", R.drawable.x_menu_73);
                    map1.put("shuzi_flag", shuzi_flag[xx]);
                    map1.put("ItemText", "下级"+WDMC);
                    lstImageItem.add(map1);
                    lttt++;
                }
            }else{
                lttt = 5;
            }
            map1 = new HashMap<String, Object>();
            map1.put("ItemImageN", flag_class[lttt%12]);
            map1.put("ItemImage", R.drawable.x_menu_86);
            map1.put("shuzi_flag", shuzi_flag[xx]);
            map1.put("ItemText", "导航去");
            lstImageItem.add(map1);
            lttt++;
        }

        //客户管理信息通用配置菜单
        String zzb_lte = settings.getString("code", "");
        if(zzb_lte==null){
            zzb_lte = "";
        }

        // When the stored code starts with this prefix, eleven more items are added. Their colors
        // are lttt through lttt+10 modulo 12, and lttt itself is not advanced.
        if(zzb_lte.startsWith("001000000090*")){
            //customer
            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[lttt%12]);
            map.put("ItemImage", R.drawable.menu_cxytj);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "查询统计");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+1)%12]);
            map.put("ItemImage", R.drawable.panku);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "查看照片");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+2)%12]);
            map.put("ItemImage", R.drawable.menu_star);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "星级设定");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+3)%12]);
            map.put("ItemImage", R.drawable.panku);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "10分定位");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+4)%12]);
            map.put("ItemImage", R.drawable.menu_ico04);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "列注册客户");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+5)%12]);
            map.put("ItemImage", R.drawable.menu_kh_09);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "使用客户");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+6)%12]);
            map.put("ItemImage", R.drawable.menu_add_kh_tm);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "注册企业");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+7)%12]);
            map.put("ItemImage", R.drawable.menu_add_kh_tm);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "查询客户");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+8)%12]);
            map.put("ItemImage", R.drawable.menu_add_kh_tm);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "pic_test");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+9)%12]);
            map.put("ItemImage", R.drawable.panku);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "照片测试");
            lstImageItem.add(map);

            map = new HashMap<String, Object>();
            map.put("ItemImageN", flag_class[(lttt+10)%12]);
            map.put("ItemImage", R.drawable.menu_kh_06);
            map.put("shuzi_flag", shuzi_flag[xx]);
            map.put("ItemText", "recv");
            lstImageItem.add(map);
        }

        //添加并且显示
        saImageItems = new SimpleAdapter(this, lstImageItem,// 数据源
                R.layout.night_item,//night_item的xml实现
                //动态数组与ImageItem对应的子项
                new String[] { "ItemImage","shuzi_flag","ItemText","ItemImageN" },
                //ImageItem的XML文件里面的四个ID
                new int[] { R.id.ItemImage,R.id.shuzi_flag,R.id.ItemText,R.id.ItemImageN });
        // A new adapter is built on every call and binds each row map by key to the four view IDs
        // in night_item.
        gridview.setAdapter(saImageItems);
        //添加消息处理
        gridview.setOnItemClickListener(new ItemClickListener());


        SharedPreferences zzb_settings = getApplicationContext().getSharedPreferences(
                "SETTING_PREF", MODE_MULTI_PROCESS);
        // KHSL equal to "0" enables the tips; any other value stops the loop at once, leaving
        // pop_xh empty so popWind_show does nothing.
        String khsl = zzb_settings.getString("KHSL", "0");
        // Rebuilt on every call, but dq_pop_xh is not reset here, so tips that were already passed
        // stay skipped.
        pop_xh = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        int i_max = lstImageItem.size();
        // Positions are 1-based grid cells. When WD_GN is not "1", the add item is cell 1 and the
        // unplanned-visit item is cell 2, so the tips point at cells 1 and then 2.
        for(int i=0;i<i_max&&khsl.equals("0");i++)
        {
            String ChartText = lstImageItem.get(i).get("ItemText").toString();
            if(("增加"+WDMC).equals(ChartText))
            {
                map2 = new HashMap<String,Object>();
                map2.put("pop_xh", (i+1) + "");
                map2.put("tip_xx", "\n\n首先，增加"+WDMC+"\n\n（增加一个后不再提示）");
                pop_xh.add(map2);
            }
            else if("计划外走访".equals(ChartText))
            {
                map2 = new HashMap<String,Object>();
                map2.put("pop_xh", (i+1) + "");
                map2.put("tip_xx", "\n之后，走访，提报现场资料");
                pop_xh.add(map2);
            }
        }

        // Redraws made only to show the menu at once (sx=1) do not start or advance the tips.
        if(sx<=0){//闪烁的不算
            popWind_show();
        }
    }


    //************************************读取提示泡泡及顺序 begin**********************************
    ArrayList<HashMap<String, Object>> pop_xh;
    public  void  popWind_show() {
        long ntime = new Date().getTime();
        // Shows the tip at index dq_pop_xh and advances the index. Once every tip has been used,
        // nothing happens.
        if (dq_pop_xh < pop_xh.size())  //大于就结束
        {
            time_sc = ntime;
            // iss is the 1-based cell number that was stored in show_menu.
            int iss = Integer.parseInt((String) pop_xh.get(dq_pop_xh).get("pop_xh"));
            String ChartText = (String) pop_xh.get(dq_pop_xh).get("tip_xx");
            dq_pop_xh++;

            WindowManager wm = ((WindowManager)this.getSystemService(android.content.Context.WINDOW_SERVICE));
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // A quarter of the screen width, matching the four grid columns.
            int cell_width = dm.widthPixels / 4;
            int mScreenHeight = dm.heightPixels;
            float density = dm.density;
            int density_dpi = dm.densityDpi;
            float res_density = this.getResources().getDisplayMetrics().density;
            // Estimated row height of 108 dp plus 15.5 px, truncated; at density 3 that is 339 px.
            int row_height = (int) ((density * 108 + 15.5f)); //单行高度

            // 关闭已显示的窗口
            if(popWnd!=null && popWnd.isShowing())
            {
                popWnd.dismiss();
            }

            try
            {
                rootlayout = (LinearLayout) findViewById(R.id.loginRoot);
                View view = LayoutInflater.from(sub_menu_khgl_Grid_Activity.this).inflate(R.layout.popuplayout, null);
                popWnd = new PopupWindow(sub_menu_khgl_Grid_Activity.this);
                popWnd.setContentView(view);

                LinearLayout popv = (LinearLayout) view.findViewById(R.id.pop);
                popv.removeAllViews();//先清楚原来的数据

                TextView tv_bb = new TextView(sub_menu_khgl_Grid_Activity.this);
                LinearLayout.LayoutParams params_111 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The transparent spacer pushes the circle down by the title height, one row
                // height for each full row before the cell, and 80 px. Cell 6 is in row (6-1)/4 =
                // 1, so one row height is added.
                params_111.height = getStateBar_height()+(((iss-1)/4)*row_height)+80;
                tv_bb.setLayoutParams(params_111);

                tv_bb.setBackgroundColor(Color.RED);
                tv_bb.setAlpha(0);
                popv.addView(tv_bb);

                popv.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Toast.makeText(getApplicationContext(), "点圆内", Toast.LENGTH_LONG).show();
                    }
                });

                LinearLayout p_ll = new LinearLayout(sub_menu_khgl_Grid_Activity.this);
                p_ll.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv = new TextView(sub_menu_khgl_Grid_Activity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.height = cell_width*2/3; //半圆
                // Column of the cell, 0 to 3. The spacer width is that many cell widths less 10
                // px, floored at 0. For cell 6: column 1, so on a 1080 px screen the width is
                // 270-10 = 260 px.
                int xx = (iss-1)%4;
                int tvw = xx*cell_width-10;
                if(tvw<0){
                    params.width = 0;
                }else{
                    params.width = tvw;
                }

                tv.setLayoutParams(params);
                p_ll.addView(tv);

                ImageView image=new ImageView(sub_menu_khgl_Grid_Activity.this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The circle is a square 20 px larger than a cell, for example 290 px on that
                // screen.
                params2.height = cell_width+20;
                params2.width = params2.height;
                image.setLayoutParams(params2);
                image.setImageResource(R.drawable.yuan_xx);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping the circle closes this tip and opens the next one through popWind_close.
                image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        popWind_close();
                    }
                });

                p_ll.addView(image);
                popv.addView(p_ll);

                TextView bttv = new TextView(sub_menu_khgl_Grid_Activity.this);//文字介绍性
                LinearLayout.LayoutParams params29 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params29.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                bttv.setLayoutParams(params29);
                bttv.setGravity(Gravity.CENTER);
                bttv.setTextColor(Color.WHITE);
                bttv.setTextSize(24);
                bttv.setText(ChartText);
                popv.addView(bttv);

                popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                popWnd.setBackgroundDrawable(new BitmapDrawable());
                // Full-screen window at the top of loginRoot; the spacers above it place the
                // circle over the target cell.
                popWnd.showAtLocation(rootlayout, Gravity.TOP, 0, 0);
            }catch(Exception e)
            {
            }
        }
    }
    private LinearLayout rootlayout;
    PopupWindow popWnd = null;
    /**
     * Index of the next tip in pop_xh. popWind_show advances it, and onPause steps it back when a
     * tip was on screen.
     */
    int dq_pop_xh = 0;
    /**
     * Time in milliseconds when the most recent tip was shown.
     */
    long time_sc = 0;
    String zt_str = "";
    /**
     * Returns the current height in pixels of the title layout, which popWind_show uses as the
     * base offset of its top spacer.
     */
    private int getStateBar_height()
    {
        int height = 0;
        int h = 0;
        int resid = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resid > 0)
        {
            h = getResources().getDimensionPixelSize(resid);
        }
        LinearLayout titleLy = (LinearLayout) findViewById(R.id.title);
        height = titleLy.getHeight();
        return height;
    }
    /**
     * Dismisses the current tip and shows the next one, so each tap on the circle steps through
     * pop_xh until it is used up.
     */
    public  void  popWind_close()
    {
        if(popWnd!=null && popWnd.isShowing())
            popWnd.dismiss();

        popWind_show();
    }

    protected void onPause(){
        super.onPause();
        // Dismisses the current tip; it is shown again on resume.
        if(popWnd!=null && popWnd.isShowing()){
            popWnd.dismiss();
            dq_pop_xh--;
        }
    }
    //************************************读取提示泡泡及顺序 end**********************************

    private void showAlert(String mess)
    {
        // Shows a message that cannot be cancelled, with one button that only closes it; any
        // exception while building or showing it is swallowed.
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mess).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception e)
        {
        }
    }

    public String get_zd(String old,String zd)
    {
        String temp_1 = old;
        String temp_cs = "";
        // The key must be preceded by "&". For "&mark_sl=3&dzf_sl=12" and key dzf_sl, the match is
        // at 10, the cut starts at 10+6+2 = 18, and the result is "12".
        int ss = temp_1.indexOf("&" + zd + "=");
        if(ss<0)
        {
            // Callers treat null as an absent field and keep their default count.
            temp_cs = null;
        }
        else
        {
            // Skips the ampersand, the key and the equals sign, hence key length plus 2.
            temp_1 = temp_1.substring(ss + zd.length()+2);
            int ss1 = temp_1.indexOf("&");
            if(ss1>=0)
                temp_cs = temp_1.substring(0,ss1);
            else
                temp_cs = temp_1.trim();
        }
        return temp_cs;

    }

    //*********************************************消息处理 begin*******
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                                View view,//The view within the AdapterView that was clicked
                                int position,//The position of the view in the adapter
                                long id//The row id of the item that was clicked
        )
        {

            //在本例中position=id
            HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
            // Matching is on the visible label, so each label built in show_menu reaches a branch
            // only if it matches that branch's text exactly. Labels with no branch fall through to
            // the toast at the end.
            String ChartText = (String) item.get("ItemText");

            Intent it = new Intent();
            config.set_cz_list(ChartText);
            // The default of 1 stops the next resume from refetching counts within the same time
            // bucket. The mark, planned-visit and inspection-result branches set it back to 0
            // because their badges may change.
            zx_select = 1;//纯粹处理菜单的情况跳转的

            // This branch and the star-rating one are empty, so tapping those items has no visible
            // effect.
            if(ChartText.equals("参数配置")){

            }else if(ChartText.equals("增加"+WDMC)){
                Intent it_list = new Intent();
                it_list.setClass(sub_menu_khgl_Grid_Activity.this, add_kh_Overlay.class);
                it_list.putExtra("title", ChartText);
                it_list.putExtra("ZDKH", "1");
                startActivity(it_list);
            }else if(ChartText.equals("标记"+WDMC)){
                zx_select = 0;
                Intent it_list = new Intent();
                it_list.setClass(sub_menu_khgl_Grid_Activity.this, ListView_kh_maker_Activity.class);
                it_list.putExtra("title", ChartText);
                it_list.putExtra("ZDKH", "1");
                startActivity(it_list);
            }else if(ChartText.equals("修改"+WDMC)){
                // Shows a toast naming a screen but opens nothing; the position-correction item
                // below behaves the same way.
                Toast.makeText(config.context, ".baidu.list_kh_Overlay", Toast.LENGTH_LONG).show();
            }else if(ChartText.equals("星级设定")){

            }else if(ChartText.equals("校正位置")){
                Toast.makeText(config.context, ".baidu.move_khwz_Overlay", Toast.LENGTH_LONG).show();
            }else if(ChartText.equals("计划内走访")){
                zx_select = 0;
                it.setClass(sub_menu_khgl_Grid_Activity.this, list_kh_ywsj_Overlay.class);
                it.putExtra("form", ChartText);
                it.putExtra("ZDKH", "1");
                // JHN "1" marks the planned list; the unplanned branch passes "0" to the same
                // screen.
                it.putExtra("JHN", "1");
                startActivityForResult(it,1);
            }else if(ChartText.equals("计划外走访")){
                it.setClass(sub_menu_khgl_Grid_Activity.this, list_kh_ywsj_Overlay.class);
                it.putExtra("form", ChartText);
                it.putExtra("ZDKH", "1");
                it.putExtra("JHN", "0");
                startActivityForResult(it,1);
            }else if(ChartText.equals("统计走访率")){
                //查查日期
                it.setClass(sub_menu_khgl_Grid_Activity.this, select_rq_tj_kh_zfl_Activity.class);
                it.putExtra("form", ChartText);
                it.putExtra("ZDKH", "1");
                it.putExtra("JHN", "0");
                startActivityForResult(it,1);
            }else if(ChartText.equals("查我的记录")){
                it.setClass(sub_menu_khgl_Grid_Activity.this, select_rq_zd_bf_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("审下级记录")){
                it.setClass(sub_menu_khgl_Grid_Activity.this, select_rq_zd_bf_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("上级巡查")){
                it.setClass(sub_menu_khgl_Grid_Activity.this, ListView_wdxj_list_kh_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("下级"+WDMC)){
                //下级维动状态查看
                it.setClass(sub_menu_khgl_Grid_Activity.this, ListView_wdxj_list_kh_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("巡查结果")){
                zx_select = 0;
                //查查日期
                it.setClass(sub_menu_khgl_Grid_Activity.this, select_rq_view_sjxc_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("下"+jh_yue_zhou+"计划")){
                // Only plan modes 2 and 3 open the plan list; modes 0 and 1 show a notice instead.
                if(KH_ZFJH_FLAG>1){
                    it.setClass(sub_menu_khgl_Grid_Activity.this, list_ywy_zf_jh_Activity.class);
                    it.putExtra("jh_yue_zhou", jh_yue_zhou);
                    it.putExtra("ywy_name", user_name);
                    startActivity(it);
                }else{
                    Toast.makeText(getApplicationContext(), "系统设定由经理计划，业务执行。", Toast.LENGTH_LONG).show();
                }
            }else if(ChartText.equals("审批"+jh_yue_zhou+"计划")){
                // Same mode test as the plan entry; in modes 0 and 1 approval is not needed, so
                // only a notice is shown.
                if(KH_ZFJH_FLAG>1){
                    Toast.makeText(getApplicationContext(), "审批"+jh_yue_zhou+"计划", Toast.LENGTH_LONG).show();
                    it.setClass(sub_menu_khgl_Grid_Activity.this, ListView_wdxj_zfjh_sp_Activity.class);
                    it.putExtra("title", ChartText);
                    it.putExtra("jh_yue_zhou", jh_yue_zhou);
                    startActivityForResult(it,1);
                }else{
                    Toast.makeText(getApplicationContext(), "系统设定由经理计划，无需审批。", Toast.LENGTH_LONG).show();
                }
            }else if(ChartText.equals("计划查询")){
                it.setClass(sub_menu_khgl_Grid_Activity.this, select_rq_view_zfjh_Activity.class);
                it.putExtra("title", ChartText);
                startActivityForResult(it,1);
            }else if(ChartText.equals("管理联系人")){
                // The contacts of the customer this menu was opened for (kh_code, kh_name extras).
                it.setClass(sub_menu_khgl_Grid_Activity.this, ListView_kh_lxr_Activity.class);
                it.putExtra("form", ChartText);
                // Passes on the customer extras received in onCreate, which may be null.
                it.putExtra("kh_code", kh_code);
                it.putExtra("kh_name", kh_name);
                startActivity(it);
            } else{
                // Catch-all for labels without a branch, such as navigation, contact records and
                // most items of the code-prefixed block.
                Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
            }
        }
    }
    //*********************************************消息处理 end**********
}
