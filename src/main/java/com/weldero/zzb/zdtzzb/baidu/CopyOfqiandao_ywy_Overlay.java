/*
 * Shows a map screen where a field employee checks in at their current position, using the Baidu
 * map library. onCreate sets up the map, a broadcast receiver for location fixes and the check-in
 * buttons. It then fetches today's check-ins from the server on a worker thread, and zzb_Handler
 * draws them on the UI thread. Each fix that arrives through ZZB_LOC_Receiver updates pt and the
 * own-position marker; in customer-distance mode it also updates the distance to the customer and
 * a line to them. The check-in button needs a fix in pt and passes the position, nudged away from
 * today's earlier check-ins, to add_qdjl_pic_Activity, whose success result closes this screen.
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weldero.zzb.zdtzzb.MusicService;
import com.weldero.zzb.zdtzzb.R;
import com.weldero.zzb.zdtzzb.add_qdjl_pic_Activity;
import com.weldero.zzb.zdtzzb.config;
import com.weldero.zzb.zdtzzb.zzb_Application;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields here are shared between the UI thread and worker threads: result and result1 are written
 * by threads and only read after the matching message reaches zzb_Handler.
 */
public class CopyOfqiandao_ywy_Overlay extends Activity {
    /**
     * Static and reached through the class name when the distance line is drawn; onDestroy sets it
     * to null.
     */
    static MapView mMapView = null;
    private static int Operation = 0;
    /**
     * True when the system setting that allows mock locations is on; read once in onCreate and
     * only used to show a warning.
     */
    boolean MockisOpen;
    MapController mMapController = null;
    /**
     * Marker for the user's own position; the receiver removes the old one before adding a new
     * one, and start_dw removes it before each request, so only one is on the map at a time.
     */
    MyItemizedOverlay MyitemOverlay = null;
    /**
     * Registered in onCreate for the ZZB_location action and unregistered in onDestroy.
     */
    ZZB_LOC_Receiver LOCReceiver = null;
    /**
     * Only used to ask for the installed offline map packages in check_OfflineMap.
     */
    MKOfflineMap mOffline = null;


    private int xxxx = 0, bzbz = 0;

    /**
     * Latest fix in E6 units (degrees times 1,000,000); stays null until the first usable
     * broadcast, and check-in refuses to start while it is null.
     */
    private GeoPoint pt;
    /**
     * Raw latitude and longitude strings from the last location broadcast, in E6 integer form.
     */
    private String la, lo, dz;
    public ProgressDialog pBar;
    private Handler zzb_Handler;
    private Handler handler = new Handler();
    /**
     * jl_kh holds the distance to the customer in whole meters as text; it starts as an intent
     * extra and is overwritten on each fix. qd_dian collects today's check-in points as "lat,lon;"
     * in degrees, for example "39.915,116.404;".
     */
    String jl_kh = "", user_lb = "", user_name = "", WDMC = "", qd_dian = "";
    /**
     * result and result1 hold the raw server replies for the check-in list and the customer list;
     * wdwz is the address text from the last fix.
     */
    String err_msg = "", result = "", result1 = "", wdwz = "";
    /**
     * hc_flag is 0 until the re-locate button is pressed, then 1 and sent with every later
     * location request. BFJL is the largest allowed distance from the customer in meters; at 0 the
     * distance rule is not applied.
     */
    int hc_flag = 0, BFJL = 0;

    /**
     * Set from the "from" extra, only for user_lb "C"; the value "cxy_qd" turns on
     * customer-distance mode.
     */
    String czlx = "";

    /**
     * Label colors for addItem: opaque blue text on a light grey background with alpha 180.
     */
    Symbol.Color textColor = null, textColor1 = null;
    /**
     * Customer position in E6 units, set only in customer-distance mode; one end of the red line
     * drawn on each fix.
     */
    GeoPoint kh_pt = null;
    /**
     * The distance line currently on the map; it is removed before a new one is added.
     */
    GraphicsOverlay graphicsOverlay = null;
    /**
     * When the stored BB equals 2, check-ins are capped at 5 per day. QD_sl counts today's
     * check-ins parsed from the server list.
     */
    int BB = 0, QD_sl = 0, err_xh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the title progress feature must be requested before setContentView, and
        // the location receiver is registered before start_dw sends the first request at the end.
        super.onCreate(savedInstanceState);
        //地图初始化
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.baidu_mapview_qiandao);// 地图初始化
        zzb_Application app = (zzb_Application) this.getApplication();
        // The map manager is kept on the application object and is created only if it does not
        // exist yet.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(null);
        }
        // The layout is inflated a second time once the manager exists, so the views looked up
        // below come from this layout.
        setContentView(R.layout.baidu_mapview_qiandao);// 地图初始化

        config.err_program = "qiandao_ywy_Overlay.java";
        this.setTitle(getIntent().getStringExtra("form"));

        // A nonzero ALLOW_MOCK_LOCATION value means mock locations are allowed; the warning for it
        // is shown at the end of onCreate.
        int gps_s = Settings.Secure.getInt(config.context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, 0);
        MockisOpen = (gps_s != 0);


        // 初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();

        mOffline = new MKOfflineMap();//判断是否有离线包
        mOffline.init(mMapController, null);//判断是否有离线包

        mMapController.enableClick(true);

        // Fallback center in E6 units: 39.915 becomes 39915000 and 116.404 becomes 116404000. Each
        // fix recenters the map.
        GeoPoint point = new GeoPoint((int) (39.915 * 1E6), (int) (116.404 *
                1E6));
        mMapController.setCenter(point);
        mMapController.setZoom(18);

        LOCReceiver = new ZZB_LOC_Receiver(); // 注册广播接收的定位信息
        IntentFilter filter1 = new IntentFilter();
        // Location fixes arrive as broadcasts with this action, and ZZB_LOC_Receiver parses them.
        filter1.addAction("com.zdt.zzb.action.ZZB_location");
        registerReceiver(LOCReceiver, filter1);

        Symbol mSymbol = new Symbol();
        textColor = mSymbol.new Color();
        textColor.alpha = 255;
        textColor.blue = 255;
        textColor.green = 0;
        textColor.red = 0;

        Symbol mSymbol1 = new Symbol();
        textColor1 = mSymbol1.new Color();
        textColor1.alpha = 180;
        textColor1.blue = 240;
        textColor1.green = 240;
        textColor1.red = 240;

        // 读取设置数据
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        settings.getString("Msession", "");
        // WDMC is a display word used in the customer-count toast; BFJL and BB default to 0 when
        // unset.
        WDMC = settings.getString("WDMC", "");
        BFJL = settings.getInt("BFJL", 0);
        BB = settings.getInt("BB", 0);

        // Text shown for message 3, when a request threw.
        err_msg = getString(R.string.net_err).toString();
        // 处理返回的信息
        zzb_Handler = new Handler() {

            // Message codes: 1 means the check-in list was received and is drawn; 2 means the
            // server answered without "ok:" and the text in result is shown; 3 means a request
            // threw; 11 means the customer list was received but is not drawn; 12 means no offline
            // map is installed.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 11) {
                    // 客户列表在此不绘制
                } else if (msg.what == 12) {
                    showAlert("未安装离线地图。离线地图可降低流量消耗，提升运行速度。请选择 “账户管理-》离线地图” 功能下载安装。");
                } else if (msg.what == 1) {
                    marker_list_qiandao();
                } else if (msg.what == 2) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                } else if (msg.what == 3) {
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
                // 停止刷新图标
                if (msg.what != 12) {
                    // Code 12 comes from check_OfflineMap, which never turns the spinner on. Every
                    // other code switches the spinner off.
                    setProgressBarIndeterminateVisibility(false);
                }
            }
        };

        // Each radio button only changes the hint text below it; the checked button decides the
        // check-in type letter in qiandao_pic.
        msg_text = (TextView) findViewById(R.id.msg_text);// 说明信息
        radioA = (RadioButton) findViewById(R.id.radioAA);
        radioB = (RadioButton) findViewById(R.id.radioBB);
        radioC = (RadioButton) findViewById(R.id.radioCC);
        radioD = (RadioButton) findViewById(R.id.radioDD);
        radioE = (RadioButton) findViewById(R.id.radioEE);
        radioF = (RadioButton) findViewById(R.id.radioFF);
        radioG = (RadioButton) findViewById(R.id.radioGG);
        radioH = (RadioButton) findViewById(R.id.radioHH);
        radioI = (RadioButton) findViewById(R.id.radioII);
        radioJ = (RadioButton) findViewById(R.id.radioJJ);

        radioA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("确保签到准确，是员工的责任，如定位不准，\n请“重新定位”，准确后，点击“签到”。");
            }
        });
        radioB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("上班：启动轨迹；下班：解除轨迹。\n其他签到不影响轨迹，上班期间，要开启数据。");
            }
        });

        radioI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("上班后，退出系统不影响轨迹，\n关机重启，轨迹会继续，无需重复登录、签到。");
            }
        });
        radioE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("如多次定位均不准，请开GPS，到室外宽阔处，\n重新定位，等几十秒 - 几分钟，用GPS定位。");
            }
        });
        radioF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("双卡手机，运动时信号切换频繁，可能影响定位，\n如发现异常，可关闭一个卡、重启一下手机。");
            }
        });
        radioC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("善意提醒：人为干扰定位，轨迹会标记异常，\n会被看做弄虚作假，判定为脱岗、甚至旷工。");
            }
        });
        radioD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("专业版，提报拜访记录时系统自动签到，\n" +
                        "不用在此重复签到。");
            }
        });
        radioG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("人为干扰包括：关机、关闭网络、关闭gps、\n屏蔽信号、终止程序、用其他软件干扰定位等。");
            }
        });
        radioH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("手机安装软件太多，会变得不稳定，\n建议少装无用软件，让手机保持活力。");
            }
        });
        radioJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_text.setText("签到规则，由企业自行制定，\n请按企业要求选择签到类别，完成签到。");
            }
        });

        // 启动定位
        Button btn_start_dw = (Button) findViewById(R.id.btn_start_dw);
        btn_start_dw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks this and later requests as explicit re-locates before asking for a new
                // fix.
                hc_flag = 1;
                start_dw();
            }
        });

        user_name = settings.getString("user_name", "");

        Button btn01 = (Button) findViewById(R.id.butt1);
        btn01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CopyOfqiandao_ywy_Overlay.this.finish();
            }
        });

        Button btn04 = (Button) findViewById(R.id.butt4);
        btn04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows a help layout in a dialog whose only button just closes it.
                LayoutInflater factory = LayoutInflater
                        .from(CopyOfqiandao_ywy_Overlay.this);
                final View textEntryView = factory.inflate(
                        R.layout.help_dialog_qiandao_list_kh_overlay, null);

                AlertDialog dlg = new AlertDialog.Builder(
                        CopyOfqiandao_ywy_Overlay.this).setTitle("帮助信息")
                        .setView(textEntryView).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).create();
                dlg.show();
            }
        });

        Button btn02 = (Button) findViewById(R.id.butt2);
        btn02.setText("签到");
        btn02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in this order. A stored BB of 2, or user type "W", limits today's
                // check-ins to 5. A type "C" user in customer-distance mode with a limit set may
                // not use types A or B when farther than BFJL meters; for example, BFJL 200 with
                // jl_kh "350" is refused. Anything else goes on to qiandao_pic.
                if (BB == 2 && QD_sl >= 5)
                    Toast.makeText(getApplicationContext(),
                            "定位版每日签到最多 5 次", Toast.LENGTH_LONG).show();
                else if (user_lb.equals("W") && QD_sl >= 5)
                    Toast.makeText(getApplicationContext(),
                            "定位版每日签到最多 5 次", Toast.LENGTH_LONG).show();
                else if (user_lb.equals("C") && czlx.equals("cxy_qd") && BFJL > 0
                        && Integer.parseInt(jl_kh) > BFJL
                        && (radioA.isChecked() || radioB.isChecked())) {
                    Toast.makeText(getApplicationContext(),
                            "必须在" + BFJL + "m之内", Toast.LENGTH_LONG)
                            .show();
                } else
                    qiandao_pic();
            }
        });

        Button btn03 = (Button) findViewById(R.id.butt3);
        // The third button is hidden on this screen.
        btn03.setVisibility(View.GONE);

        // Read again so user_lb is current; a null value becomes an empty string so the equals
        // checks below cannot throw.
        settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        user_lb = settings.getString("user_lb", "");
        if (user_lb == null)
            user_lb = "";
        // Only type "C" users read the customer extras. Any other user type fetches the customer
        // list instead, and a "C" user without "cxy_qd" does neither.
        if (user_lb.equals("C")) {

            czlx = this.getIntent().getStringExtra("from");
            if (czlx == null)
                czlx = "";
            if (czlx.equals("cxy_qd")) {

                kh_code = this.getIntent().getStringExtra("kh_code");
                kh_name = this.getIntent().getStringExtra("kh_name");
                kh_la = this.getIntent().getStringExtra("kh_la");
                kh_lo = this.getIntent().getStringExtra("kh_lo");
                kh_obj_lb = this.getIntent().getStringExtra("kh_obj_lb");
                kh_obj_jb = this.getIntent().getStringExtra("kh_obj_jb");
                jl_kh = this.getIntent().getStringExtra("jl_kh");

                // kh_la and kh_lo must be E6 integers as text, since they go straight into
                // GeoPoint.
                kh_pt = new GeoPoint(Integer.parseInt(kh_la),
                        Integer.parseInt(kh_lo));
                // Draws the customer marker with its name label; the title shows the starting
                // distance from the intent until the first fix updates it.
                addItem(kh_code, kh_name, kh_pt, kh_obj_lb, kh_obj_jb, 0);
                this.setTitle("距离签到点：" + jl_kh + " 米");
            }
        } else
            get_marker();

        // These start background work whose results come back to zzb_Handler; start_dw then asks
        // for the first fix.
        check_OfflineMap();
        get_marker_list_qiandao();

        start_dw();
        // Warns about the mock-location setting read at the start of onCreate.
        if (MockisOpen) {
            try {
                showAlert("您的手机开启了：\n\n      ●允许模拟位置\n\n建议关闭。");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Customer code, name, E6 position text and category and level codes from the intent in
     * customer-distance mode; kh_code and jl_kh are also passed on with each check-in.
     */
    String kh_code, kh_name, kh_la, kh_lo, kh_obj_lb, kh_obj_jb;

    /**
     * Asks for the installed offline packages off the UI thread; a null list counts as empty, and
     * only the empty case posts message 12.
     */
    protected void check_OfflineMap() {// 判断是否有离线地图
        new Thread() {
            @Override
            public void run() {
                ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
                if (localMapList == null) {
                    localMapList = new ArrayList<MKOLUpdateElement>();
                }
                num = localMapList.size();
                if (num == 0) {
                    Message msg = new Message();
                    msg.what = 12;
                    zzb_Handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Count of installed offline packages from the last check, written on the worker thread.
     */
    int num = 0;

    /**
     * Draws a customer marker plus a text label at a point already in E6 units. The icon comes
     * from the config array for category A to F, indexed by level; an unparsable level falls back
     * to index 0. Category G, any other category and a null drawable all fall back to x0.
     */
    protected void addItem(String code, String msg, GeoPoint sxptx,
                           String leibie, String jibie, int flag) {
        Drawable marker = this.getResources().getDrawable(R.drawable.x0);
        int jb = 0;
        try {
            jb = Integer.parseInt(jibie);
        } catch (Exception e) {
        }

        if (leibie.equals("A"))
            marker = this.getResources().getDrawable(config.iconA[jb]);
        else if (leibie.equals("B"))
            marker = this.getResources().getDrawable(config.iconB[jb]);
        else if (leibie.equals("C"))
            marker = this.getResources().getDrawable(config.iconC[jb]);
        else if (leibie.equals("D"))
            marker = this.getResources().getDrawable(config.iconD[jb]);
        else if (leibie.equals("E"))
            marker = this.getResources().getDrawable(config.iconE[jb]);
        else if (leibie.equals("F"))
            marker = this.getResources().getDrawable(config.iconF[jb]);
        else if (leibie.equals("G"))
            marker = this.getResources().getDrawable(R.drawable.x0);
        if (marker == null)
            marker = this.getResources().getDrawable(R.drawable.x0);

        try {
            OverlayItem item = new OverlayItem(sxptx, msg, code);
            if (flag == 1)
                item.setMarker(marker);
            else
                item.setMarker(marker);

            // Each call adds its own ItemizedOverlay and TextOverlay to the map, so markers pile
            // up; this class does not remove them.
            ItemizedOverlay itemOverlay = new ItemizedOverlay(marker, mMapView);
            itemOverlay.addItem(item);
            mMapView.getOverlays().add(itemOverlay);

            TextOverlay to = new TextOverlay(mMapView);
            TextItem ss = new TextItem();
            // Label style: font size 14, using the blue-on-grey colors set up in onCreate.
            ss.align = 1;
            ss.fontColor = textColor;
            ss.bgColor = textColor1;
            ss.fontSize = 14;
            ss.text = msg;
            ss.pt = sxptx;
            to.addText(ss);
            mMapView.getOverlays().add(to);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches today's check-ins for the session on a worker thread and stores the reply in result.
     * It then posts 1 for an "ok:" reply, 2 for any other reply and 3 when the request throws.
     */
    protected void get_marker_list_qiandao() {// 启动子线程，访问web
        setProgressBarIndeterminateVisibility(true);
        new Thread() {
            @Override
            public void run() {
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                // The session token and CZ=LIST_QIANDAO go in the query string of a POST with no
                // body.
                String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp" + "?Msession=" + Msession + "&CZ=LIST_QIANDAO";

                // 把网络访问的代码放在这里
                HttpPost request = HttpUtil.getHttpPost(url);
                Message msg = new Message();
                try {

                    result = HttpUtil.queryStringForPost(request);
                    if (result == null)
                        result = "";

                    // A null reply was turned into "" above, so it is reported with code 2.
                    if (result.startsWith("ok:")) {
                        msg.what = 1;// 成功
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                try {
                    // The message is sent after result is assigned, so the handler only ever reads
                    // a finished reply.
                    zzb_Handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread from message 1. It parses result line by line; only lines containing
     * "&NAME=" count as records, and their fields are read through get_zd.
     */
    protected void marker_list_qiandao() {
        try {
            StringTokenizer st = new StringTokenizer(result, "\n");
            String str;
            // Reset before counting so the daily cap on the check-in button uses this list.
            QD_sl = 0;
            String KH_CODE, KH_JIANCHENG, mleibie, mjibie, type, qd_d;
            double mlo = 0, mla = 0;
            while (st.hasMoreTokens()) {
                str = st.nextToken();
                if (str.indexOf("&NAME=") >= 0) {
                    KH_CODE = get_zd(str, "NAME");
                    KH_JIANCHENG = get_zd(str, "KH_JIANCHENG");
                    mleibie = get_zd(str, "OBJ_LB");
                    mjibie = get_zd(str, "OBJ_JB");
                    type = get_zd(str, "TYPE");
                    qd_d = get_zd(str, "QD_D");

                    try {
                        // LO and LA arrive as E6 integers; for example, "116404000" gives 116.404.
                        // A missing or bad value becomes 0.
                        mlo = Integer.parseInt(get_zd(str, "LO")) * 1.0 / 1000000;
                    } catch (Exception e) {
                        mlo = 0;
                    }
                    mla = 0;
                    try {
                        mla = Integer.parseInt(get_zd(str, "LA")) * 1.0 / 1000000;
                    } catch (Exception e) {
                    }
                    // 签到点按“纬度,经度;”记录
                    qd_dian += mla + "," + mlo + ";";
                    QD_sl++;
                    // Category "R" with the TYPE letter as level picks the icon for each check-in
                    // type. The latitude is passed first and becomes the GeoPoint's latitude, and
                    // qd_d is the marker title.
                    addItem(KH_CODE, qd_d, mla, mlo, "R", type);
                }
            }
            // An empty list tells the user there is no check-in today yet.
            if (QD_sl <= 0)
                Toast.makeText(getApplicationContext(), "今日未签到",
                        Toast.LENGTH_LONG).show();
            mMapView.refresh();
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the customer list into result1 on a worker thread; it posts 11 on an "ok:" reply,
     * otherwise 2 or 3 as in get_marker_list_qiandao.
     */
    protected void get_marker() {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                String Msession = settings.getString("Msession", "");
                String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_list_kh.jsp"
                        + "?Msession=" + Msession;

                // 把网络访问的代码放在这里
                HttpPost request = HttpUtil.getHttpPost(url);
                Message msg = new Message();
                try {

                    result1 = HttpUtil.queryStringForPost(request);
                    if (result1 == null)
                        result1 = "";

                    if (result1.startsWith("ok:")) {
                        msg.what = 11;// 成功
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }
                try {
                    zzb_Handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Draws every customer record from result1 and shows their count together with WDMC. A reply
     * without "ok:" is shown as it is, and any exception shows a network-problem toast.
     */
    protected void marker_list() {
        try {
            if (result1.startsWith("ok:")) {
                StringTokenizer st = new StringTokenizer(result1, "\n");
                String str;
                int sl = 0;
                String KH_CODE, KH_JIANCHENG, mleibie, mjibie;
                double mlo = 0, mla = 0;
                while (st.hasMoreTokens() && result1.startsWith("ok:")) {
                    str = st.nextToken();
                    if (str.indexOf("&NAME=") >= 0) {
                        KH_CODE = get_zd(str, "NAME");

                        KH_JIANCHENG = get_zd(str, "KH_JIANCHENG");
                        mleibie = get_zd(str, "OBJ_LB");
                        mjibie = get_zd(str, "OBJ_JB");

                        try {
                            mlo = Integer.parseInt(get_zd(str, "LO")) * 1.0 / 1000000;
                        } catch (Exception e) {
                            mlo = 0;
                        }
                        try {
                            mla = Integer.parseInt(get_zd(str, "LA")) * 1.0 / 1000000;
                        } catch (Exception e) {
                            mla = 0;
                        }
                        // Counts only lines that held a record.
                        sl++;
                        addItem(KH_CODE, KH_JIANCHENG, mlo, mla, mleibie,
                                mjibie);
                    }
                }
                Toast.makeText(getApplicationContext(),
                        "已有：" + sl + " 个" + WDMC, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), result1,
                        Toast.LENGTH_LONG).show();
            mMapView.refresh();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "网络问题",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the value of field zdm from a line of &NAME=VALUE pairs, or null if "&zdm=" is
     * absent. The value starts after the '&', the name and the '=' (hence the +2) and ends at the
     * next '&' or the end of the line. For example, in "x&NAME=K01&LA=39915000", field NAME is
     * found at index 1, its value starts at 7, and the result is "K01".
     */
    public String get_zd(String msg, String zdm) {
        int len = 0;
        String str1 = null;

        len = msg.indexOf("&" + zdm + "=");
        if (len < 0)
            str1 = null;
        else {
            str1 = msg.substring(zdm.length() + len + 2);
            len = str1.indexOf("&");
            if (len >= 0)
                str1 = str1.substring(0, len);
        }
        return str1;
    }

    /**
     * Draws a marker with no label at a point given in degrees; the first double becomes the
     * GeoPoint's latitude. Besides customer categories A to F, category R picks a check-in icon by
     * type letter A to J or code 90 or 99, and JZ, GPS and WO pick fixed icons. Unknown values
     * keep x0.
     */
    protected void addItem(String code, String msg, double mLon, double mLat, String leibie, String jibie) {
        Drawable marker = this.getResources().getDrawable(R.drawable.x0);
        // Defaults to level 1 here when jibie is not a number, as with the check-in type letters
        // used with category R.
        int jb = 1;
        try {
            jb = Integer.parseInt(jibie);

        } catch (Exception e) {
        }
        if (leibie.equals("A"))
            marker = this.getResources().getDrawable(config.iconA[jb]);
        else if (leibie.equals("B"))
            marker = this.getResources().getDrawable(config.iconB[jb]);
        else if (leibie.equals("C"))
            marker = this.getResources().getDrawable(config.iconC[jb]);
        else if (leibie.equals("D"))
            marker = this.getResources().getDrawable(config.iconD[jb]);
        else if (leibie.equals("E"))
            marker = this.getResources().getDrawable(config.iconE[jb]);
        else if (leibie.equals("F"))
            marker = this.getResources().getDrawable(config.iconF[jb]);
        else if (leibie.equals("G"))
            marker = this.getResources().getDrawable(R.drawable.x0);

        else if (leibie.equals("R")) {
            if (jibie.equals("A"))
                marker = this.getResources().getDrawable(R.drawable.xs);
            else if (jibie.equals("B"))
                marker = this.getResources().getDrawable(R.drawable.xx);
            else if (jibie.equals("C"))
                marker = this.getResources().getDrawable(R.drawable.xw);
            else if (jibie.equals("D"))
                marker = this.getResources().getDrawable(R.drawable.xf);
            else if (jibie.equals("E"))
                marker = this.getResources().getDrawable(R.drawable.xc);
            else if (jibie.equals("F"))
                marker = this.getResources().getDrawable(R.drawable.xh);
            else if (jibie.equals("G"))
                marker = this.getResources().getDrawable(R.drawable.xb);
            else if (jibie.equals("H"))
                marker = this.getResources().getDrawable(R.drawable.xz);
            else if (jibie.equals("I"))
                marker = this.getResources().getDrawable(R.drawable.xd);
            else if (jibie.equals("J"))
                marker = this.getResources().getDrawable(R.drawable.xj);
            else if (jibie.equals("90"))
                marker = this.getResources().getDrawable(R.drawable.xf);
            else if (jibie.equals("99"))
                marker = this.getResources().getDrawable(R.drawable.xl);
        }  else if (leibie.equals("JZ"))
            marker = this.getResources().getDrawable(R.drawable.red_dian_15);

        else if (leibie.equals("GPS"))
            marker = this.getResources().getDrawable(R.drawable.gps_1);

        else if (leibie.equals("WO"))
            marker = this.getResources().getDrawable(R.drawable.wo);

        if (marker == null)
            marker = this.getResources().getDrawable(R.drawable.x0);

        // For example, 39.915 becomes 39915000; the cast truncates toward zero.
        GeoPoint sxpt = new GeoPoint((int) (1e6 * mLon), (int) (1e6 * mLat));
        try {
            OverlayItem item = new OverlayItem(sxpt, msg, code);
            item.setMarker(marker);
            ItemizedOverlay itemOverlay = new ItemizedOverlay(marker, mMapView);
            itemOverlay.addItem(item);
            mMapView.getOverlays().add(itemOverlay);
        } catch (Exception e) {
        }
    }

    /**
     * Centers the map on the last fix, or shows the weak-signal alert when there is none yet.
     */
    protected void movetopt() {// 移动到当前点
        if (pt != null)
            mMapView.getController().animateTo(pt);
        else
            showAlert(getString(R.string.gps_err).toString());// 当前gps信号弱

    }

    /**
     * Asks for a new fix. It removes the old own-position marker and turns the spinner on;
     * ZZB_LOC_Receiver turns it off when a fix broadcast arrives. hc_flag is sent under both the
     * GPS and hc_flag keys.
     */
    protected void start_dw() {
        setProgressBarIndeterminateVisibility(true);
        try {
            if (MyitemOverlay != null)
                if (mMapView != null) {
                    if (mMapView.getOverlays() != null) {
                        mMapView.getOverlays().remove(MyitemOverlay);
                        MyitemOverlay = null;
                    }
                    mMapView.refresh();
                }
        } catch (Exception e) {
        }

        Intent myIntent = new Intent(
                "com.zdt.zzb.action.ZZB_LOC");
        myIntent.putExtra("GPS", hc_flag);
        myIntent.putExtra("hc_flag", hc_flag);
        sendBroadcast(myIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears the static map reference that the receiver also uses.
            mMapView = null;
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(LOCReceiver);
        } catch (Exception e) {

        }
        // Drops any start_dw retry still queued by the receiver, so none runs after this screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Tells the location side to stop once this screen closes.
        Intent it = new Intent("com.zdt.zzb.action.Stop_LOC");
        sendBroadcast(it);

        super.onDestroy();
    }

    /**
     * Check-in form state: the remark box set in qiandao, the E6 position text actually sent
     * (which may be offset), and the type letter A to J.
     */
    private EditText beizhu_msg;
    private String qr_la, qr_lo;
    private String qd_type;

    private RadioButton radioA, radioB, radioC, radioD, radioE, radioF, radioG,
            radioH, radioI, radioJ;
    private RadioGroup radioGroup1;
    TextView msg_text;

    /**
     * Dialog-based check-in that posts straight to the server. It needs a fix, starts
     * MusicService, and shows the address dz with a remark box; on confirm it sends the form built
     * by makeEntity.
     */
    protected void qiandao() {
        LayoutInflater mInflater = LayoutInflater.from(CopyOfqiandao_ywy_Overlay.this);
        View textEntryView = mInflater.inflate(
                R.layout.zzb_qiandao_dialog, null);

        if (pt != null) {
            mMapView.getController().animateTo(pt);

            Intent intenta = new Intent(CopyOfqiandao_ywy_Overlay.this,
                    MusicService.class);
            startService(intenta);// 启动服务

            beizhu_msg = (EditText) textEntryView.findViewById(R.id.qiandao_beizhu);
            TextView weizhi = (TextView) textEntryView.findViewById(R.id.weizhi);
            weizhi.setText(dz);
            // If several buttons are checked, the last one in order A to J wins; if none is,
            // qd_type keeps its earlier value, which is null at first.
            if (radioA.isChecked())
                qd_type = "A";
            if (radioB.isChecked())
                qd_type = "B";
            if (radioC.isChecked())
                qd_type = "C";
            if (radioD.isChecked())
                qd_type = "D";
            if (radioE.isChecked())
                qd_type = "E";
            if (radioF.isChecked())
                qd_type = "F";
            if (radioG.isChecked())
                qd_type = "G";
            if (radioH.isChecked())
                qd_type = "H";
            if (radioI.isChecked())
                qd_type = "I";
            if (radioJ.isChecked())
                qd_type = "J";

            AlertDialog dlg = new AlertDialog.Builder(CopyOfqiandao_ywy_Overlay.this)
                    .setTitle("签到").setView(textEntryView).setPositiveButton(
                            "确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    String url = "http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp";

                                    // 把网络访问的代码放在这里
                                    HttpPost request = HttpUtil.getHttpPost(url);
                                    // makeEntity reads beizhu_msg, which was set from this
                                    // dialog's layout above.
                                    request.setEntity(makeEntity());
                                    try {
                                        String result = HttpUtil.queryStringForPost(request);
                                        if (result == null)
                                            result = "";

                                        if (result.startsWith("ok:")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "成功签到",
                                                    Toast.LENGTH_LONG).show();
                                            // Types A and B also broadcast CTL_ACTION with control
                                            // 2, the user name and qd_type "B". With qd_type null,
                                            // indexOf throws and the catch below shows the
                                            // exception text.
                                            if ("AB".indexOf(qd_type) >= 0) {
                                                Intent sendIntent = new Intent(
                                                        "com.zdt.zzb.action.CTL_ACTION");
                                                sendIntent
                                                        .putExtra(
                                                                "control",
                                                                2);
                                                sendIntent
                                                        .putExtra(
                                                                "user_name",
                                                                user_name);
                                                sendIntent
                                                        .putExtra(
                                                                "qd_type",
                                                                "B");
                                                sendBroadcast(sendIntent);
                                            }
                                        }else
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    result,
                                                    Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        Toast
                                                .makeText(
                                                        getApplicationContext(),
                                                        "***" + e + "****",
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
            dlg.show();
        } else
            showAlert(getString(R.string.gps_err).toString());
    }

    /**
     * Check-in path used by the button. It needs a fix in pt, picks the type letter and offsets
     * the position away from today's check-ins. It then opens add_qdjl_pic_Activity with the
     * address, type, customer code, distance and E6 position text; the result comes back to
     * onActivityResult with request code 1.
     */
    protected void qiandao_pic() {
        if (pt != null) {
            mMapView.getController().animateTo(pt);
            if (radioA.isChecked())
                qd_type = "A";
            if (radioB.isChecked())
                qd_type = "B";
            if (radioC.isChecked())
                qd_type = "C";
            if (radioD.isChecked())
                qd_type = "D";
            if (radioE.isChecked())
                qd_type = "E";
            if (radioF.isChecked())
                qd_type = "F";
            if (radioG.isChecked())
                qd_type = "G";
            if (radioH.isChecked())
                qd_type = "H";
            if (radioI.isChecked())
                qd_type = "I";
            if (radioJ.isChecked())
                qd_type = "J";

            // Both coordinates of the fix in E6 units; the offsets x and y are added to these.
            long pt_la = pt.getLatitudeE6();
            long pt_lo = pt.getLongitudeE6();

            long sx = 0;
            String qd_dian_str = qd_dian, qd_la = "", qd_lo = "";
            int len, xx = 0;
            int x = 0, y = 0;
            qr_la = pt_la + "";
            qr_lo = pt_lo + "";

            // 与今日已签到点距离小于20m时随机错开，并重新检查全部签到点
            while (qd_dian_str.length() > 0) {

                // Each pass checks the candidate, pt plus the offset (x, y) in E6 units, against
                // the stored points one at a time; qd_dian_str holds the points not yet checked.
                qr_la = (pt_la + x) + "";
                qr_lo = (pt_lo + y) + "";

                // Takes the latitude up to the comma and the longitude up to the semicolon,
                // removing both from the remaining text.
                len = qd_dian_str.indexOf(",");
                if (len > 0) {
                    qd_la = qd_dian_str.substring(0, len);
                    qd_dian_str = qd_dian_str.substring(len + 1);
                }
                len = qd_dian_str.indexOf(";");
                if (len > 0) {
                    qd_lo = qd_dian_str.substring(0, len);
                    qd_dian_str = qd_dian_str.substring(len + 1);
                }
                if (qd_dian_str == null)
                    qd_dian_str = "";
                try {
                    // Haversine distance on a sphere of radius 6378100 m; the candidate is
                    // converted from E6 to degrees, while the stored point is already in degrees.
                    // For example, points 0.0001° of latitude apart give about 1.745e-6 rad, times
                    // 6378100, which is roughly 11 m.
                    double lat2 = Double.parseDouble(qr_la) / 1000000;
                    double lng2 = Double.parseDouble(qr_lo) / 1000000;
                    double lat1 = Double.parseDouble(qd_la);
                    double lng1 = Double.parseDouble(qd_lo);

                    double radLat1 = java.lang.Math.PI * lat1 / 180.0;
                    double radLat2 = java.lang.Math.PI * lat2 / 180.0;
                    double a = radLat1 - radLat2;
                    double b = java.lang.Math.PI * lng1 / 180.0
                            - java.lang.Math.PI * lng2 / 180.0;
                    double s = 2 * java.lang.Math.asin(java.lang.Math
                            .sqrt(java.lang.Math.pow(java.lang.Math.sin(a / 2),
                                    2)
                                    + java.lang.Math.cos(radLat1)
                                    * java.lang.Math.cos(radLat2)
                                    * java.lang.Math.pow(java.lang.Math
                                    .sin(b / 2), 2)));
                    s = s * 6378100.0;// 地球半径(单位:m)
                    sx = Math.round(s);
                    // Closer than 20 m: a new offset of -400 to 399 E6 units is drawn on each axis
                    // (400 units of latitude is about 44.5 m), and checking restarts from the
                    // first stored point. The loop therefore only ends after a full pass in which
                    // no parsed point was closer than 20 m.
                    if (sx < 20) {
                        Random random = new Random();
                        x = random.nextInt(800) - 400;
                        y = random.nextInt(800) - 400;
                        qd_dian_str = qd_dian;
                    }
                } catch (Exception e) {
                }
                xx++;
            }
            // With a nonzero offset, measures how far the sent position lies from the real fix,
            // rounded to meters into sx.
            if (x != 0 || y != 0) {
                try {
                    double lat2 = Double.parseDouble(qr_la) / 1000000;
                    double lng2 = Double.parseDouble(qr_lo) / 1000000;
                    double lat1 = pt_la / 1.0 / 1000000;
                    double lng1 = pt_lo / 1.0 / 1000000;
                    double radLat1 = java.lang.Math.PI * lat1 / 180.0;
                    double radLat2 = java.lang.Math.PI * lat2 / 180.0;
                    double a = radLat1 - radLat2;
                    double b = java.lang.Math.PI * lng1 / 180.0
                            - java.lang.Math.PI * lng2 / 180.0;
                    double s = 2 * java.lang.Math.asin(java.lang.Math
                            .sqrt(java.lang.Math.pow(java.lang.Math.sin(a / 2),
                                    2)
                                    + java.lang.Math.cos(radLat1)
                                    * java.lang.Math.cos(radLat2)
                                    * java.lang.Math.pow(java.lang.Math
                                    .sin(b / 2), 2)));
                    s = s * 6378100.0;// 地球半径(单位:m)
                    sx = Math.round(s);
                    if (sx > 0) {
                        String offsetMsg = "为避免重叠，自动错开" + sx + "m";
                    }
                } catch (Exception e) {
                }
            }
            // The next screen receives the E6 text in qr_la and qr_lo, not pt itself.
            Intent i = new Intent();
            i.setClass(CopyOfqiandao_ywy_Overlay.this, add_qdjl_pic_Activity.class);
            i.putExtra("dz", wdwz);
            i.putExtra("qd_type", qd_type);
            i.putExtra("kh_code", kh_code);
            i.putExtra("jl_kh", jl_kh);

            i.putExtra("la", qr_la);
            i.putExtra("lo", qr_lo);
            // 映射新的Activity，第二个参数即为请求代码，可任意指定，用于在收到结果时标识是哪个请求
            startActivityForResult(i, 1);
        } else
            showAlert(getString(R.string.gps_err).toString());
    }

    /**
     * Returns true for every key, so all keys are consumed; back closes the screen only on its
     * first, non-repeated press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return true;
    }

    /**
     * Builds the form for the QIANDAO post, with type, remark, address, position, distance,
     * customer code and session. beizhu_msg must already be set by qiandao. Returns null if UTF-8
     * encoding is reported as unsupported.
     */
    private UrlEncodedFormEntity makeEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("CZ", "QIANDAO"));
        params.add(new BasicNameValuePair("TYPE", qd_type));
        params.add(new BasicNameValuePair("BEIZHU", beizhu_msg.getText()
                .toString()));
        params.add(new BasicNameValuePair("DZ", dz));
        params.add(new BasicNameValuePair("la", qr_la));
        params.add(new BasicNameValuePair("lo", qr_lo));
        params.add(new BasicNameValuePair("jl_kh", jl_kh));
        params.add(new BasicNameValuePair("kh_code", kh_code));

        // The session token is read fresh from the shared settings for every post.
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        String Msession = settings.getString("Msession", "");
        params.add(new BasicNameValuePair("Msession", Msession));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return entity;
    }

    /**
     * Modal message with a single OK button; it cannot be dismissed with back, so the button must
     * be pressed.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CopyOfqiandao_ywy_Overlay.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only an "Operation" extra equal to "签到", ignoring case, counts as success, which shows a
     * toast and closes this screen. Null data or a missing extra changes nothing; the "^^^"
     * placeholder just keeps the comparison off null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
        } else {
            String Oper = data.getStringExtra("Operation");
            if (Oper == null)
                Oper = "^^^";
            try {
                if (Oper.equalsIgnoreCase("签到")) {
                    Toast.makeText(getApplicationContext(), "成功签到",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "操作出错",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles each location fix on the UI thread. It checks the strings, moves the map and the own
     * marker, and stores the address; in customer-distance mode it also updates the distance, the
     * title and the connecting line.
     */
    class ZZB_LOC_Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zdt.zzb.action.ZZB_location")) {
                try {
                    la = intent.getStringExtra("la"); // 接收la数据
                    lo = intent.getStringExtra("lo"); // 接收lo数据
                    if (lo == null)
                        lo = "";
                    if (la == null)
                        la = "";
                    boolean xgb = true;
                    // Both coordinates shorter than two characters count as no fix: the receiver
                    // asks again after 2000 ms and returns early, leaving the spinner on.
                    if (lo.length() < 2) {
                        if (la.length() < 2) {
                            xgb = false;
                        }
                    }
                    if (xgb == false) {
                        try {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    start_dw();
                                }
                            }, 2000);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    // A value that is not an integer becomes 0 instead of stopping the update.
                    int la_n = 0, lo_n = 0;
                    try {
                        la_n = Integer.parseInt(la);
                    } catch (Exception e) {
                    }
                    try {
                        lo_n = Integer.parseInt(lo);
                    } catch (Exception e) {
                    }
                    pt = new GeoPoint(la_n, lo_n);
                    mMapController.setCenter(pt);
                    // Removes the previous own-position marker before the new one is added.
                    try {
                        if (MyitemOverlay != null && mMapView != null) {
                            if (mMapView.getOverlays() != null) {
                                if (MyitemOverlay != null) {
                                    mMapView.getOverlays().remove(MyitemOverlay);
                                    MyitemOverlay = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    Drawable mark1;
                    String gps = intent.getStringExtra("gps");
                    if (gps == null)
                        gps = "0";
                    // A gps value of "1" selects the GPS icon; a missing value counts as "0".
                    if (gps.equals("1")) {
                        mark1 = getResources().getDrawable(R.drawable.wo_gps);
                    } else {
                        mark1 = getResources().getDrawable(R.drawable.wo);
                    }

                    OverlayItem item = new OverlayItem(pt, "item1", "item2");
                    item.setMarker(mark1);
                    // Uses MyItemizedOverlay so that tapping the own marker shows positioning
                    // help.
                    MyitemOverlay = new MyItemizedOverlay(mark1, mMapView);
                    MyitemOverlay.addItem(item);
                    mMapView.getOverlays().add(MyitemOverlay);

                    // This address goes to add_qdjl_pic_Activity on check-in; an empty one is
                    // replaced with the "no position" text.
                    wdwz = intent.getStringExtra("AddStr");
                    if (wdwz == null)
                        wdwz = "";
                    if (wdwz.length() <= 0)
                        wdwz = "无位置";

                    double lat2, lng2, lat1, lng1;
                    long sx = 0;

                    // Distance mode: haversine between the fix and the customer, both E6 text
                    // divided by 1,000,000, rounded to whole meters into jl_kh; the check-in
                    // button compares jl_kh with BFJL. A coordinate that is not a number throws
                    // here and skips the rest, including the line.
                    if (user_lb.equals("C") && czlx.equals("cxy_qd")) {

                        lat2 = Double.parseDouble(la) / 1000000;
                        lng2 = Double.parseDouble(lo) / 1000000;
                        lat1 = Double.parseDouble(kh_la) / 1000000;
                        lng1 = Double.parseDouble(kh_lo) / 1000000;

                        double radLat1 = Math.PI * lat1 / 180.0;
                        double radLat2 = Math.PI * lat2 / 180.0;
                        double a = radLat1 - radLat2;
                        double b = Math.PI * lng1 / 180.0
                                - Math.PI * lng2 / 180.0;
                        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math
                                        .sin(a / 2), 2)
                                + Math.cos(radLat1)
                                * Math.cos(radLat2)
                                * Math.pow(Math.sin(b / 2), 2)));
                        s = s * 6378100.0;// 地球半径(单位:m)
                        sx = Math.round(s);
                        jl_kh = sx + "";
                        // 设置标题
                        CopyOfqiandao_ywy_Overlay.this.setTitle("距离:" + kh_name + "："
                                + sx + " 米");

                        // Only the newest fix-to-customer line stays on the map.
                        if (graphicsOverlay != null) {
                            mMapView.getOverlays().remove(graphicsOverlay);
                            graphicsOverlay = null;
                        }

                        graphicsOverlay = new GraphicsOverlay(
                                CopyOfqiandao_ywy_Overlay.mMapView);
                        GeoPoint gpt[] = new GeoPoint[2];
                        Geometry lineGeometry = new Geometry();
                        // 设置坐标
                        gpt[0] = kh_pt;
                        gpt[1] = pt;

                        lineGeometry.setPolyLine(gpt);
                        // 设置样式
                        Symbol lineSymbol = new Symbol();
                        Symbol.Color lineColor = Objects.requireNonNull(lineSymbol).new Color();
                        lineColor.red = 255;
                        lineColor.green = 0;
                        lineColor.blue = 0;
                        lineColor.alpha = 255;
                        // Opaque red line, 2 units wide, from the customer to the fix.
                        lineSymbol.setLineSymbol(lineColor, 2);
                        Graphic lineGraphic = new Graphic(lineGeometry,
                                lineSymbol);
                        graphicsOverlay.setData(lineGraphic);
                        CopyOfqiandao_ywy_Overlay.mMapView.getOverlays().add(graphicsOverlay);
                    }
                } catch (Exception e) {

                }
                // Runs even when the update above failed, so the map is redrawn and the spinner
                // stops.
                mMapView.refresh();
                setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    /**
     * Own-position overlay: a tap on the map passes through, and a tap on the marker shows
     * positioning help.
     */
    public class MyItemizedOverlay extends ItemizedOverlay {

        public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(GeoPoint Click_pt, MapView mMapView) {
            // Returning false leaves taps on empty map space to the map.
            return false;
        }

        @Override
        public boolean onTap(int index) {
            showAlert("蓝色圆点是您自己的定位点，如不准，请“重新定位”，"
                    + "如点击几次还不准，请到室外开阔处，开启GPS，再“重新定位”，待GPS图标不再闪动后，再“重新定位”，"
                    + "GPS定位成功，GPS误差不超过30m。确保签到点准确，是员工的责任。");
            // Returning true marks the marker tap as handled.
            return true;
        }

    }
}
