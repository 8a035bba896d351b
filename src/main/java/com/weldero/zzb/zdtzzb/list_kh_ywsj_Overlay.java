/*
 * Shows the user's position and a server-supplied list of points on a map page hosted in a
 * WebView. The user may open a visit screen for a point only when standing within a configured
 * radius, and may add new points near the current fix. A location fix, from LocationManager single
 * updates or from the helper class, is stored in latitude and longitude, drawn through JavaScript
 * calls, and then triggers get_marker_list. That request runs on a background thread, leaves the
 * reply in result and posts a message to zzb_Handler, whose main-thread callback parses it in
 * marker_list and draws markers in show_kh. The page reports taps back through the
 * AndroidInterface bridge, whose methods check distance with juli and check how old the fix is.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

@SuppressLint("MissingPermissions")
public class list_kh_ywsj_Overlay extends Activity {
    /**
     * Request code attached to the runtime location-permission request made from onCreate.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Hosts the map page; every drawing step is a javascript: call evaluated on it, so those calls
     * only take effect once the page has loaded.
     */
    WebView bmapView;


    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts list requests that have completed on a background thread; the handler hides the
     * progress spinner once it is above zero.
     */
    int flag=0;
    /**
     * Overwritten from the ADD_KH_TZJL preference in onCreate; showToast compares juli against it
     * in metres when the map is tapped to add a point.
     */
    int ADD_KH_TZJL=50; // 新建无通知记录客户，默认通知记录的限制范围
    /**
     * Incremented in marker_list for each entry whose level parses to zero or fails to parse, and
     * not reset between reloads.
     */
    int wzf_khs=0;


    String km_str="";
    String jl_kh="",user_lb="",user_name="",WDMC="";
    /**
     * result holds the raw text of the latest list reply; the request thread writes it and
     * marker_list reads it after message 1 arrives. qd_dian gathers coordinate and name triples
     * for added points, and JHN defaults to "0".
     */
    String qd_dian="",form="",JHN="0",lxjl="",err_msg="",result="",result_kh="",result1="";
    String result_qd="";
    String czlx="";
    int BB=0,QD_sl=0;
    int err_xh=0;
    int num=0;
    boolean MockisOpen=false;
    int pic_sl=0;
    long time=0;

    private EditText beizhu_msg;

    private String qd_type, dz;
    private String ZDKH="0", YWY_NAME="";
    int kh_sl=0;
    String khlb_jb="";

    int w_la=0,w_lo=0;
    int show_kh_sl=0;


    int c_la=0,c_lo=0;
    String sxtj="";


        /**
         * la and lo hold the current fix as degrees times 1E6 truncated to a long, in text form;
         * for example latitude 30.1234567 becomes "30123456". They are forwarded to the visit
         * screen.
         */
        private String qr_la, qr_lo;
    private String la, lo;

    float map_zoom_l=18;
    String sxb_qd_flag="1";
    String USER_LB="";

    int click_cs=0;
    Point screen_point=null;
    float old_x=0;

    int Radius=0;
    int mLocT=0;

    /**
     * Filled only when user_lb is "C" and the intent's from extra is "cxy_qd"; kh_lo and kh_la are
     * later passed on to the visit screen by showToast2.
     */
    String kh_code,kh_name,kh_la,kh_lo,kh_obj_lb,kh_obj_jb;


    private Handler zzb_Handler;
    private LocationManager locationManager;
    /**
     * Latest fix in degrees. juli measures from here and get_marker_list sends it scaled to the
     * server; both stay 0 until a non-zero fix arrives.
     */
    double latitude=0;
    double longitude=0;
    /**
     * Set once the listener has handled a fix and cleared by the relocate button, so only the
     * first of the GPS and network callbacks redraws the map.
     */
    private Boolean location_flag=false;
    private NativeLocationHelper locationHelper;
    Runnable myTask;

    String wdwz="";

    /**
     * When "1", tapping the map may add a point no farther than ADD_KH_TZJL metres from the fix;
     * any other value makes showToast do nothing.
     */
    String ADD_KH_GPS_FLAG;

    // 客户
    ArrayList<HashMap<String, Object>> arrayList;

    int hc_flag=0;
    /**
     * Visit radius in metres, read from the BFJL preference with default 100. It is drawn as the
     * circle around the fix and enforced in showToast2 unless it is 0 or less.
     */
    int BFJL=0;
    int dw_sb_flag=1;

    /**
     * Counts presses of the relocate button; from the fourth press on, a toast suggests trying
     * WiFi and GPS.
     */
    int dw_cs=0;
    String pic_lb_str="上班";
    int qd_flag=0;
    /**
     * dw_time1 is stamped when a list request starts and dw_time2 when the user taps; a gap above
     * 120000 ms, which is two minutes, rejects the tap as a stale fix.
     */
    long dw_time1=0,dw_time2=0;
    int showAlert_set_flag=0;

    /**
     * True when either fine or coarse location is granted, so coarse alone is enough to allow the
     * single-update requests.
     */
    private boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }


    /**
     * Starts helper updates every 1000 ms with no minimum distance and stops them after the first
     * fix that is not exactly 0,0. That fix is stored the same way as on the LocationManager path.
     * Because web_B is reset to false here, the map drawing and list request are then scheduled
     * 300 ms later, and dw_B records that this has been scheduled.
     */
    private void startLocationUpdates() {
        web_B=false;
        locationHelper.startLocationUpdates(1000, 0, new NativeLocationHelper.OnLocationUpdateListener() {
            @Override
            public void onLocationUpdate(Location location) {
                // Mock detection uses Location.isMock on Android 12 (API 31) and later and
                // isFromMockProvider before that; a mock fix only raises a red warning and is
                // still used.
                String strGPStype=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (location.isMock() ? "1" : "0") : (location.isFromMockProvider() ? "1" : "0");
                if(strGPStype.equals("1")){
                    // post queues the text change on the view's UI thread, which keeps the update
                    // valid whichever thread delivers the callback.
                    msg_text.post(new Runnable() {
                        @Override
                        public void run() {
                            msg_text.setText("本次定位是虚拟，虚假位置");
                            msg_text.setTextColor(Color.RED);
                        }
                    });

                }
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // A reading of exactly 0,0 is treated as no fix and ignored, so updates keep
                    // running until a real position arrives.
                    if (longitude == 0 && latitude == 0){
                    }else{
                        la="" + (long) (latitude * 1E6);
                        lo="" + (long) (longitude * 1E6);
                        time=new Date().getTime()/1000;
                        config.js();
                        if(web_B==false) {
                            // The 300 ms delay gives the page time before the circle, the
                            // map-click hook, the own-position marker and the list request are
                            // issued, in that order.
                            bmapView.postDelayed(() -> {

                                            SharedPreferences sp=config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                                            int tzjl=sp.getInt("ADD_KH_TZJL", 50);// 点击添加新客户
                                            // circle receives longitude first, then latitude, then
                                            // the radius BFJL and a label; with BFJL 100 the label
                                            // reads 半径100m.
                                            bmapView.evaluateJavascript("javascript:circle("+longitude+","+latitude+","+BFJL+",'半径"+BFJL+"m','')",null);
                                            bmapView.evaluateJavascript("javascript:get_map_click2()",null);
                                            bmapView.evaluateJavascript("javascript:wo("+longitude+","+latitude+",'我的位置')",null);

                                get_marker_list();

                            }, 300);
                            dw_B=true;
                            }
                        locationHelper.stopLocationUpdates();
                        return;
                    }
                }
            }

            @Override
            public void onLocationError(String error) {
                // Helper errors are only shown as a short toast, and no retry is made here.
                Toast.makeText(list_kh_ywsj_Overlay.this, error, Toast.LENGTH_SHORT).show();

            }
        });
    }


    TextView msg_text;
    Boolean web_B=false;
    Boolean dw_B=false;
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; the indeterminate-progress
        // feature is what lets setProgressBarIndeterminateVisibility show the spinner later.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_kh);
        config.err_program="list_kh_ywsj_Overlay.java";
        Intent i=getIntent();
        // LXJL is forwarded unchanged to the visit screen; form and JHN get defaults so the later
        // string comparisons never see null.
        lxjl=i.getStringExtra("LXJL");
        form=i.getStringExtra("form"); // shown in the title after the list loads
        if(form==null){
            form="";
        }
        JHN=i.getStringExtra("JHN");
        if(JHN==null){
            JHN="0";
        }

        // Pads the content view by the system-bar insets so the title buttons and the map are not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);



        // Runs the same drawing sequence as the location callbacks; it reads latitude and
        // longitude when it runs, not when it is created.
        myTask = new Runnable() {
            @Override
            public void run() {

                bmapView.postDelayed(() -> {

                    SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);

                    int tzjl = sp.getInt("ADD_KH_TZJL", 50);// 点击添加新客户
                    bmapView.evaluateJavascript("javascript:circle(" + longitude + "," + latitude + "," + BFJL + ",'半径" + BFJL + "m','')", null);
                    bmapView.evaluateJavascript("javascript:get_map_click2()", null);
                    bmapView.evaluateJavascript("javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);

                    get_marker_list();
                }, 300);

            }
        };

        // The left title button closes the activity.
        Button b1 = findViewById(R.id.title_left);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button b3 = findViewById(R.id.title_center);
        b3.setText("拜访哪个点哪个");

        Button b7 = findViewById(R.id.title_right);
        b7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        // The helper is created before any location path uses it. Without either permission the
        // system dialog is requested; the map still loads, but the later location requests are
        // skipped until permission exists.
        locationHelper = new NativeLocationHelper(this);
        if (checkLocationPermission()) {
        } else {
            requestLocationPermission();
        }

        // Handler(Callback) binds to the looper of the thread that creates it, here the main
        // thread, so the parsing and drawing it triggers run on the UI thread even though requests
        // post from background threads. Codes: 0 closes, 1 parses a list, 2 shows the server
        // reply, 3 shows the network error, 5 draws markers, 11 shows sharing info, 100 reloads.
        zzb_Handler = new Handler(message -> {
            if(message.what == 0){
                finish();
            }else if(message.what == 1){
                marker_list();
            }else if(message.what == 11){

            try{
                // gx_kh_jc and gx_kh_code must be set before message 11 is sent; exceptions while
                // showing the dialog are ignored.
                showAlert("已共享："+gx_kh_jc+"("+gx_kh_code+")");
            }catch(Exception e){ }

            }else if(message.what == 2){
            try{
                showAlert(result);
            }catch(Exception e){ }
            }
            else if(message.what == 3){
                try{
                    // err_msg holds the net_err string loaded in onCreate.
                    showAlert(err_msg);
                }catch(Exception e){ }
            }else if(message.what == 5){
                show_kh();
            }else if(message.what == 100){
                get_marker_list();
            }

            // flag counts finished list requests. The spinner is hidden here once one or more
            // have finished; show_kh hides it on its own.
            if(flag>0){
                // 当线程全部完成后，设置为不确定状态，并隐藏进度条
                setProgressBarIndeterminateVisibility(false);
            }
            // Returning true stops the Handler from passing the message on to handleMessage.
            return true; // 消息已处理
        });


        IntentFilter itFilter2 = new IntentFilter();
        itFilter2.addAction("com.zdt.zzb.action.czing_ZZB_location");

        msg_text=findViewById(R.id.msg_text);

        Button btn_start_dw = findViewById(R.id.btn_start_dw);
        btn_start_dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PERMISSION_GRANTED is 0 and a denial is -1, so the sum stays 0 only when both
                // entries of config.LOCATION_mpermission are granted; a single denial gives -1 and
                // shows the toast.
                int permissionCheck = PackageManager.PERMISSION_GRANTED;
                permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(list_kh_ywsj_Overlay.this, config.LOCATION_mpermission[0]);
                permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(list_kh_ywsj_Overlay.this, config.LOCATION_mpermission[1]);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(list_kh_ywsj_Overlay.this,"检查定位权限",Toast.LENGTH_LONG).show();
                }else {
                    // Clears all overlays first so the redraw after the new fix does not pile up
                    // on old markers.
                    bmapView.evaluateJavascript("javascript:clearAll()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // 由于该回调接口在UI线程上，因此这里可以进行UI操作
                        }
                    });

                    dw_B=false;
                    // 启动获取定位信息
                    if (checkLocationPermission()) {
                        // Reset so that the next callback, from whichever provider answers first,
                        // is handled; asking both GPS and network gives a fix even when one
                        // provider is slow or switched off.
                        location_flag = false;
                        // A null looper means the callback is delivered on the calling thread's
                        // looper, which is the main thread here.
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                    }

                    hc_flag = 1;
                    // dw_cs is checked before it is incremented, so presses one to three stay
                    // silent and the fourth and later show the hint.
                    if (dw_cs < 3) {

                    } else {
                        Toast.makeText(list_kh_ywsj_Overlay.this, "WiFi，GPS，都试试", Toast.LENGTH_LONG).show();
                    }
                    dw_cs = dw_cs + 1;
                }
            }
        });

        Button btn_start_dw_help = findViewById(R.id.btn_start_dw_help);
        btn_start_dw_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help text explaining the accuracy order of GPS, WiFi and cellular positioning
                // and when to relocate.
                showAlert("       主动打卡点，必须确保位置准确（误差不超过100m，或以上级要求为准），若不准确，则直接判为不合格。确保准确的方法如下：\n（1）GPS最准、wifi次之、移动无线信号最差；\n（2）若当前位置准确，则直接点击“下一步”按钮；\n（3）若不准，则点击重新定位；\n（4）若多次重新定位仍不准，请依次开启wifi、GPS，再点“重新定位”；\n（5）GPS要到室外开阔处才有信号，待获得信号之后，再点“重新定位”；\n（6）系统自动按如下顺序选择定位方式：GPS、wifi、移动信号，也就是说，只要GPS开启并有信号，就会用GPS，否则看wifi，最后才用移动信号。\n\n如果发现地图不能正常显示，请关机重启一下。\n\n温情提示：自动定位的点，误差是员工无法控制，但主动打卡的点，是可以控制的，对误差较大者，一律以“不合格”论处，不听理由，堵住员工“专门选择不准确定位”打卡的任何理由。");


            }
        });


        bmapView = (WebView) findViewById(R.id.bmapView);
        WebSettings webSettings = bmapView.getSettings();
        // The map page needs JavaScript and DOM storage; LOAD_NO_CACHE makes every load fetch the
        // page from the server.
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setDomStorageEnabled(true);// 使用localStorage则必须打开
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        // 扩展js方法给html端调用，如:JavaScriptInterface是类名
        bmapView.addJavascriptInterface(new JavaScriptInterface(list_kh_ywsj_Overlay.this), "AndroidInterface");

        // ht_run_fs chooses the map page: "2", which is also the default, loads s2_tdt.html and
        // any other value loads s2_bd.html, both from the configured server.
        String ht_flag = config.context.getSharedPreferences("ht_run_fs", MODE_MULTI_PROCESS).getString("ht_run_fs", "2");

        if (ht_flag.equals("2")) {
            bmapView.loadUrl(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/s2_tdt.html");
        }else {
            bmapView.loadUrl(config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/s2_bd.html");
        }

// 处理 WebView 的尺寸变化
        bmapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 延迟触发地图容器的 resize 事件
                view.postDelayed(() -> {
                    // 强制触发地图的 resize 事件
                    view.evaluateJavascript(
                            "javascript:(function() {" +
                                    "   if (typeof map !== 'undefined' && map) {" +
                                    "     console.log('Android 触发 checkResize');" +
                                    "     map.checkResize();" +
                                    "   }" +
                                    " })();",
                            null
                    );

                    // location_flag is not reset here; on the first load it is still false from
                    // its initial value, so the first fix is handled.
                    if (checkLocationPermission()) {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                    }


                }, 300); // 延迟 300ms
            }
        });


        // The add-at-current-position button starts hidden; its click handler still applies the
        // two-minute freshness check before opening the add screen.
        Button t1 = findViewById(R.id.butt1);
        t1.setVisibility(View.GONE);



        TextView msg_text = findViewById(R.id.msg_text);
        msg_text.setText("拜访哪个"+WDMC+"就点哪个图标，到了才能点。");

        t1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dw_time2=new Date().getTime();
                // Example: the list was requested at time T and the tap comes at T+130000 ms;
                // 130000 is above 120000, so the user is asked to relocate.
                if(dw_time2-dw_time1>120000){
                    Toast.makeText(list_kh_ywsj_Overlay.this,"定位超时，重新定位。",Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(); // 跳转界面
                    intent.setClass(list_kh_ywsj_Overlay.this, kh_zd_addActivity.class);
                    intent.putExtra("form", "增加");
                    intent.putExtra("Operation", "增加");
                    intent.putExtra("title", "增加"+WDMC+"-您的位置");
                    intent.putExtra("la", "" + (int) (longitude * 1E6));
                    intent.putExtra("lo", "" + (int) (latitude * 1E6));
                    intent.putExtra("wdwz", wdwz);
                    startActivityForResult(intent, 1);
                }
            }});


        // MODE_MULTI_PROCESS is used for every preferences file in this class.
        SharedPreferences sp_login = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
        user_name = sp_login.getString("user_name", "");
        String Msession_gj = sp_login.getString("Msession", "");
        nq_flag = sp_login.getInt("nq_flag", 1);

        // WDMC is the display word used in titles and messages; BFJL falls back to 100 metres and
        // ADD_KH_TZJL to 50 metres when the preferences are absent.
        WDMC = sp_login.getString("WDMC", "");
        BFJL = sp_login.getInt("BFJL", 100);
        BB = sp_login.getInt("BB", 0);
        khlb_jb = sp_login.getString("khlb_jb", "");
        sxb_qd_flag = sp_login.getString("sxb_qd_flag", "");// 相互签到标识
        err_msg = getString(R.string.net_err).toString();

        ADD_KH_TZJL = sp_login.getInt("ADD_KH_TZJL", 50);
        ADD_KH_GPS_FLAG = sp_login.getString("ADD_KH_GPS_FLAG", "1");// 1下按点增加客户，不能跨太远
        user_lb = sp_login.getString("user_lb", "");
        if (user_lb == null) {
            user_lb = "";
        }

        MockisOpen=false;
        if (MockisOpen){
            msg_text.setText("要获取GPS定位，请：\n●关闭允许模拟位置；●开启GPS；●重新定位");
        }
        // A user of type "C" arriving from cxy_qd carries a preselected point and its distance,
        // shown in the title. Other users read ZDKH, which later selects the add screen and is
        // sent with the list request.
        if(user_lb.equals("C")){
            czlx = getIntent().getStringExtra("from");
            if (czlx == null) {
                czlx = "";
            }

            if (czlx.equals("cxy_qd")) {
                kh_code = getIntent().getStringExtra("kh_code");
                kh_name = getIntent().getStringExtra("kh_name");
                kh_la = getIntent().getStringExtra("kh_la");
                kh_lo = getIntent().getStringExtra("kh_lo");
                kh_obj_lb= getIntent().getStringExtra("kh_obj_lb");
                kh_obj_jb= getIntent().getStringExtra("kh_obj_jb");
                jl_kh= getIntent().getStringExtra("jl_kh");
                setTitle("距离签到点："+jl_kh+" 米");
            }
        }else{
            ZDKH = getIntent().getStringExtra("ZDKH");
            if (ZDKH == null) {
                ZDKH = "";
            }
            if (sxb_qd_flag.equals("1")) {
                if ("AGY".indexOf(user_lb) >= 0) {
                } else {
                }
            }
        }

    }

    String gx_kh_code,gx_kh_jc;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {
        // Results are handled only when there is a non-null Intent and RESULT_OK; cancelled
        // returns, or returns without data, leave the map unchanged.
        if (!"".equals(data1)) {
            if (data1 == null) {

            } else {
                if (resultCode == Activity.RESULT_OK) {
                    String aaa = "";
                    // step records how far processing got, so the error alert names the stage that
                    // threw; aaa carries the returned coordinates into that message.
                    int step = 0;
                    try {
                        String Operation = data1.getStringExtra("Operation");
                        if (Operation == null) {
                            Operation = "";
                        }
                        step = 1;
                        // An add screen returned a new point. Its la and lo extras are degrees
                        // times 1E6 as text, so dividing by 1E6 gives degrees; for example lo
                        // "120123456" becomes 120.123456. A non-numeric or absent value throws and
                        // ends in the alert below.
                        if (Operation.equalsIgnoreCase("增加")) {
                            step = 12;
                            String kh_name = data1.getStringExtra("company");

                            step = 13;
                            String lo = data1.getStringExtra("lo");
                            String la = data1.getStringExtra("la");
                            aaa = lo + "," + la;
                            Double mlo = 0.0;
                            Double mla = 0.0;
                            mlo = Double.parseDouble(lo) / 1E6;
                            mla = Double.parseDouble(la) / 1E6;

                                try{
                                    Thread.sleep(100);
                                }catch(Exception e){

                                }
                            step=14;

                                qd_dian += mlo + "," + mla + "," + kh_name + ";";
                                step=2;
                                kh_sl = kh_sl + 1;
                                HashMap<String, Object> mapx0 = new HashMap<String, Object>();
                                mapx0 = new HashMap<String, Object>();
                                // Locally added points share the placeholder code "1111" and are
                                // marked category G level 0; they go into arrayList without
                                // reloading from the server.
                                mapx0.put("KH_CODE", "1111");
                                mapx0.put("KH_JIANCHENG", kh_name);
                                mapx0.put("mlo", "" + mlo);
                                mapx0.put("mla", "" + mla);
                                mapx0.put("mleibie", "G");
                                mapx0.put("mjibie", "0");
                                mapx0.put("icon", null);
                                mapx0.put("title", null);
                                arrayList.add(mapx0);
                                step=3;
                            try{
                            int kh_sl_xx = arrayList.size();
                                // kh_name goes through js_str because it is placed inside a
                                // single-quoted JavaScript literal; the x0 icon marks the new
                                // point.
                                bmapView.evaluateJavascript("javascript:addDian("+mla+","+mlo+",'./img/x0.png',20,20,'"+js_str(kh_name)+"','',0)",null);
                            }catch (Exception e ){
                                showAlert("err:"+e);
                            }
                            step=4;
                            show_kh_sl++;
                            // Both counters grow by one, so the title keeps show_kh's format
                            // without redrawing every marker.
                            setTitle("增加" + WDMC + "（显示" + show_kh_sl + "个 / 已有" + kh_sl + "个）");

                        } else {
                            // Any other Operation reopens an add screen at the returned la and lo:
                            // kh_zd_addActivity when ZDKH is "1" and kh_addActivity otherwise,
                            // again with request code 1 so its result comes back here.
                            step=2;
                            String la = data1.getStringExtra("la");
                            String lo = data1.getStringExtra("lo");
                            step=21;

                            Intent intent = new Intent();
                            if (ZDKH.equals("1")) {
                                step=22;
                                intent.setClass(list_kh_ywsj_Overlay.this, kh_zd_addActivity.class);
                                intent.putExtra("form", "增加");
                                intent.putExtra("Operation", "增加");
                                intent.putExtra("title", "增加" + WDMC + "-您所在位置");
                                intent.putExtra("lo", lo);
                                intent.putExtra("la", la);
                                step=23;
                                startActivityForResult(intent, 1);

                            } else {
                                step=24;
                                intent.setClass(list_kh_ywsj_Overlay.this, kh_addActivity.class);
                                intent.putExtra("form", "增加");
                                intent.putExtra("Operation", "增加");
                                intent.putExtra("title", "增加经销商.直客-您所在位置");
                                intent.putExtra("lo", lo);
                                intent.putExtra("la", la);
                                step=25;
                                startActivityForResult(intent, 1);
                            }
                        }

                    } catch (Exception x) {
                        showAlert(aaa + "代码：" + step + "：刷新屏幕出错，但已经正确保存:" + x + "。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
                    }

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Unregistering the shared listener cancels pending single updates; nulling the manager
        // makes the listener's own removeUpdates guard skip its call after destroy.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        super.onDestroy();
    }

    /**
     * Every dialog here is non-cancelable and ignores outside touches, so it closes only through
     * its buttons.
     */
    private void showAlert(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);//设置点击屏幕其他地方，不退出对话框
        alert.show();

    }

    /**
     * The positive button starts m_loc_set_Activity and cancel only closes the dialog.
     */
    private void showAlert_qx(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("检查权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent intent = new Intent();
                        intent.setClass(list_kh_ywsj_Overlay.this, m_loc_set_Activity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);//设置点击屏幕其他地方，不退出对话框
        alert.show();

    }

    /**
     * Same action as showAlert_qx, but cancel sits on the neutral button.
     */
    private void showAlert_dwsb(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("检查权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent intent = new Intent();
                        intent.setClass(list_kh_ywsj_Overlay.this, m_loc_set_Activity.class);
                        startActivity(intent);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);//设置点击屏幕其他地方，不退出对话框
        alert.show();

    }

    /**
     * Both buttons only close the dialog.
     */
    private void showAlert_htyx(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);//设置点击屏幕其他地方，不退出对话框
        alert.show();

    }

    /**
     * Confirming writes 1 to kz_zqd_flag in the kz_sd_flag file and to zqd_flag in the zqd_flag
     * file using commit, which writes synchronously before the click returns.
     */
    private void showAlert_zqd(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        SharedPreferences gz_zt_str_fs = config.context.getSharedPreferences("gz_zt_str", MODE_MULTI_PROCESS);
                        SharedPreferences kz_sd_flag = config.context.getSharedPreferences("kz_sd_flag", MODE_MULTI_PROCESS);
                        kz_sd_flag.edit().putInt("kz_zqd_flag", 1).commit();
                        SharedPreferences zqd_flag_fs = config.context.getSharedPreferences("zqd_flag", MODE_MULTI_PROCESS);
                        zqd_flag_fs.edit().putInt("zqd_flag", 1).commit();

                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);//设置点击屏幕其他地方，不退出对话框
        alert.show();
    }



    /**
     * Bridge registered as AndroidInterface. The page passes plain strings, and these methods read
     * the activity's fields directly, so they depend on the fix and the list set up by earlier
     * callbacks.
     */
    public class JavaScriptInterface {
        private Context context;

        public JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String condition) {
            // condition is "x,y", split at the first comma; for "120.1,30.2" mlo is 120.1 and mla
            // is 30.2. A string with no comma makes indexOf return -1, and substring then throws
            // out of the bridge call.
            if (ADD_KH_GPS_FLAG.equals("1")){
                double mlo=Double.parseDouble(condition.substring(0,condition.indexOf(",")));
                double mla=Double.parseDouble(condition.substring(condition.indexOf(",")+1));
                // juli measures from the last fix; above ADD_KH_TZJL metres the tap is refused
                // with a toast asking for a tap inside the red circle.
                int jl_add=juli(mlo,mla);
                if(jl_add>ADD_KH_TZJL){
                 Toast.makeText(context, "点红圈内", Toast.LENGTH_SHORT).show();

                }else {
                    // 直接跳转到打开
                    Intent intent = new Intent(); // 跳转界面
                    intent.setClass(list_kh_ywsj_Overlay.this, kh_zd_addActivity.class);
                    intent.putExtra("form", "增加");
                    intent.putExtra("Operation", "增加");
                    intent.putExtra("title", "增加" + WDMC + "-您点击处");
                    intent.putExtra("la", "" + (int) (mlo * 1E6));
                    intent.putExtra("lo", "" + (int) (mla * 1E6));
                    intent.putExtra("wdwz", wdwz);
                    startActivityForResult(intent, 1);
                }
            }

        }

        @JavascriptInterface
        public void showToast2(String condition) {
            // Visit taps are accepted only within 120000 ms of the last list request; otherwise
            // the user must relocate first.
            dw_time2=new Date().getTime();
            if(dw_time2-dw_time1>120000){
                Toast.makeText(list_kh_ywsj_Overlay.this,"定位超时，重新定位！",Toast.LENGTH_LONG).show();
            }else{


            // "map:" marks a tap on empty map and gets a hint to tap an icon; "name:" is followed
            // by the KH_CODE that show_kh passed to addDian as the marker id.
            if (condition.startsWith("map:")) {
                Toast.makeText(list_kh_ywsj_Overlay.this,"点"+WDMC+"图标",Toast.LENGTH_LONG).show();

            } else if (condition.startsWith("name:")) {
                String kh_code_click=condition.substring(5);
                int i;
                // Linear search. When no entry matches, i ends equal to the size and nothing
                // happens; duplicate codes resolve to the first match.
                for (i = 0;i<arrayList.size();i++) {
                    String kh_code = (String) arrayList.get(i).get("KH_CODE");
                    if (kh_code_click.equals(kh_code)) {
                        break;
                    }
                }
                if(i<arrayList.size()){
                    // mla and mlo are stored as integer text scaled by 1E6 and are turned back
                    // into degrees for juli.
                    int mla=Integer.parseInt(arrayList.get(i).get("mla").toString());
                    int mlo=Integer.parseInt(arrayList.get(i).get("mlo").toString());
                    String string_flag=arrayList.get(i).get("KH_JH_MSG").toString();
                    String string_flag2=arrayList.get(i).get("KH_SP_MSG").toString();
                    String kh_jc=(String) arrayList.get(i).get("KH_JIANCHENG");
                    String kh_code=(String) arrayList.get(i).get("KH_CODE");

                    // Example: a point about 0.001 degrees of latitude away is roughly 111 m,
                    // which is above the default BFJL of 100 and produces the not-arrived alert.
                    int juli_int = juli(mla/ 1E6,mlo / 1E6);
                    // A BFJL of 0 or less turns the distance check off, so every matched tap opens
                    // the visit screen.
                    if (juli_int > BFJL && BFJL > 0) {
                        showAlert("您未到《" + kh_jc + "》。"
                                + "如因定位误差导致的，请重新定位，如因本" + WDMC + "位置不准，请先选择《矫正位置》功能，需要注意的是，位置矫正要向您领导申请，同意之后，才能矫正。（领导登录电脑后台，选择：" + WDMC + "管理-员工" + WDMC + "地图 或 员工" + WDMC + "列表，找到要授权的" + WDMC + "，点击，选择<授权业务员修改一次>修改）");
                    } else {
                        // The visit screen receives the point's code, name and plan message, the
                        // current fix as la and lo text, the preset kh_lo and kh_la, and the
                        // measured distance as text.
                        Intent intent = new Intent();
                        intent.setClass(list_kh_ywsj_Overlay.this, sub3_menu_zdsjtb_Grid_Activity.class);
                        intent.putExtra("from", WDMC + "数据提报");
                        intent.putExtra("kh_code", kh_code);
                        intent.putExtra("kh_name", kh_jc);
                        intent.putExtra("jh_msg", string_flag);
                        intent.putExtra("LXJL", lxjl);
                        intent.putExtra("lo", lo);
                        intent.putExtra("la", la);
                        intent.putExtra("kh_lo", kh_lo);
                        intent.putExtra("kh_la", kh_la);
                        intent.putExtra("jl_kh", "" + juli_int);
                        startActivityForResult(intent, 1);

                    }
                }


            }
            }

        }

    }
    private static String js_str(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (char ch : v.toCharArray()) {
            if (ch == '\\' || ch == '\'' || ch == '"') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Haversine great-circle distance in metres from the current fix to the given point, using
     * 6.3781E6 metres as the Earth radius and rounding to the nearest int. The first parameter is
     * used as longitude and the second as latitude. Example: a fix at 30.000,120.000 and a point
     * at 30.001,120.000 give c of about 1.745E-5 rad and about 111 m.
     */
    protected int juli(double mlo,double mla) {
        double lat1=latitude;
        double lng1=longitude;
        double lat2=mla;
        double lng2=mlo;

        double a = lat1 * Math.PI / 180.0;
        double b = lat2 * Math.PI / 180.0;
        double c = a - b;
        double d = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(c / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(d / 2), 2))) * 6.3781E6;
        return (int) Math.round(distance);
    }

    /**
     * dw_time1 is stamped before the connectivity check, so even an offline attempt restarts the
     * two-minute window that the tap handlers check.
     */
    protected void get_marker_list(){
// 获取客户列表
        dw_time1 = new Date().getTime();

        if(isConnect(list_kh_ywsj_Overlay.this)){



        // The spinner is shown on the UI thread before the request thread starts; the handler or
        // show_kh hides it again.
        setProgressBarIndeterminateVisibility(true);//显示不定时进度条
                    new Thread() {// 后台异步请求网络
                        public void run() {
                            // 各种请求
                            SharedPreferences sp_x= config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                            String Msession=sp_x.getString("Msession", "");
                            // The fix goes to the server as integer degrees times 1E6, so
                            // 30.1234567 becomes 30123456; the int cast truncates toward zero.
                            int wo_la=(int)(latitude*1000000);
                            int wo_lo= (int)(longitude*1000000);
                            String url1= config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_list_all_kh_zfcs1010.jsp?Msession="+Msession+"&ZDKH="+ZDKH+"&JHN="+JHN+"&wo_la="+wo_la+"&wo_lo="+wo_lo;

                            final Message msg = new Message();
                            try {
                                // httpPOST is called with an empty body, and every parameter
                                // travels in the query string. A null reply is treated as empty
                                // text, which then takes the message-2 path and is shown as an
                                // alert.
                                result = config.httpPOST(url1,"");

                                if (result == null) {
                                    result = "";
                                }
                                // Only replies starting with ok: go on to be parsed; any other
                                // text is shown as it is, and an exception maps to the generic
                                // network error.
                                if (result.startsWith("ok:")) {
                                    msg.what = 1;
                                } else {
                                    msg.what = 2;
                                }
                            } catch (Exception e) {
                                msg.what = 3;
                            }

                            // flag and result are written on this thread and read on the main
                            // thread once the message is delivered.
                            flag=flag+1;
                            zzb_Handler.sendMessage(msg);

                    }}.start();






        }else{
            // Offline, message 30 matches none of the handler's branches, so only its spinner
            // check runs and no request is made.
            final Message msg = new Message();
            msg.what = 30;
            zzb_Handler.sendMessage(msg);

        }

    }

    /**
     * True only when an active network exists and reports connected; no service, no active network
     * or any exception gives false.
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connMgr) {
                NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                if (null != activeNetInfo) {
                    if (activeNetInfo.isConnected() && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) { // 判断网络是否连接
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Same request pattern as get_marker_list, but against zzb_list_all_kh_2026.jsp, without JHN
     * and without stamping dw_time1; the reply reaches the handler the same way, where message 1
     * runs marker_list.
     */
    protected void get_marker_listx(){
// 获取客户列表
        setProgressBarIndeterminateVisibility(true);//显示不定时进度条


        new Thread() {// 后台异步请求网络
            public void run() {
                // 各种请求
                SharedPreferences sp_x= config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
                String Msession=sp_x.getString("Msession", "");
                int wo_la=(int)(latitude*1000000);
                int wo_lo= (int)(longitude*1000000);
                String url1= config.http_https + config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_list_all_kh_2026.jsp?Msession="+Msession+"&ZDKH="+ZDKH+"&wo_la="+wo_la+"&wo_lo="+wo_lo;


                final Message msg = new Message();
                try {
                    result = config.httpPOST(url1,"");

                    if (result == null) {
                        result = "";
                    }
                    if (result.startsWith("ok:")) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } catch (Exception e) {
                    msg.what = 3;
                }

                flag=flag+1;
                zzb_Handler.sendMessage(msg);

            }}.start();







    }
    ArrayList<HashMap<String, Object>> qiandao_dian = new ArrayList<HashMap<String, Object>>();


    /**
     * Read from the nq_flag preference in onCreate, with default 1.
     */
    int nq_flag=1;

    long old_My_Loc_time=0;
    int My_Loc_Listener_cs=0;
    String is_wifi_location="";
    int init_cs=0;
    String loc_addr_str="";

    /**
     * Parses result line by line. The first line supplies the plan and approval messages, and each
     * later line of ten or more characters that has NAME and KH_JIANCHENG fields becomes one
     * entry. arrayList is replaced rather than merged, so locally added points drop out of it.
     * err_flag tracks the stage reached, for the error alert.
     */
    protected void marker_list() {
        arrayList = new ArrayList<HashMap<String, Object>>();
        String err_flag="1111",str="",mleibie="",err_jb="";
        try {
                if(result.startsWith("ok:")) {
                    StringTokenizer excStrToken = new StringTokenizer(result, "\n");
                    kh_sl = 0;
                    err_flag="2222";
                     String jh_msg="",sp_msg="";
                    int mz=0;
                    while (excStrToken.hasMoreTokens()) {
                        str = excStrToken.nextToken();
                        // mz counts every line seen, including skipped ones, so mz==0 holds only
                        // for the first line.
                        if(str.length()>=10){
                            if(mz==0){
                                jh_msg = config.get_zd(this, str, "JH_MSG");
                                sp_msg = config.get_zd(this, str, "SP_MSG");
                            }

                            // config.get_zd reads a named field from the line; a null NAME or
                            // KH_JIANCHENG skips the line.
                            String kh_code = config.get_zd(this, str, "NAME");
                            if(kh_code==null){
                                mz=mz+1;
                                continue;
                            }
                            String kh_name = config.get_zd(this, str, "KH_JIANCHENG");
                            if(kh_name==null){
                                mz=mz+1;
                                continue;
                            }
                            err_flag="3333";
// LO and LA fall back to 0 when absent or non-numeric. The level from field C also falls back to 0
// and is capped at 9, so C=12 gives level 9.
int mlo=0;
                            try{
                                mlo= Integer.parseInt(config.get_zd(this, str, "LO"));
                            }catch (Exception e00 ){}
                            int mla=0;
                            try{
                                mla= Integer.parseInt(config.get_zd(this, str, "LA"));
                            }catch (Exception e00 ){}
                            mleibie = "R";
                            int mjibie= 0;
                            try{
                                err_flag="4444";
                                mjibie= Integer.parseInt(config.get_zd(this, str, "C"));
                            }catch (Exception e00 ){}
                            if(mjibie>9){
                                mjibie=9;
                            }
                            // Level 0 means category R, the red icon, and is counted in wzf_khs;
                            // any other level uses category G.
                            if(mjibie==0){
                                mleibie="R";
                                wzf_khs=wzf_khs+1;
                            }else{
                                mleibie = "G";
                            }

                            String kh_jh_msg = "";
                            String kh_sp_msg = "";

                            err_flag="5555";
                            kh_jh_msg = config.get_zd(this, str, "KH_JH_MSG");
                            if (kh_jh_msg == null) {
                                kh_jh_msg = "";
                            }
                            kh_sp_msg = config.get_zd(this, str, "KH_SP_MSG");
                            if (kh_sp_msg == null) {
                                kh_sp_msg = "";
                            }
                            // A non-empty plan or approval message puts an asterisk in front of
                            // the name, so Shop becomes *Shop.
                            if((kh_jh_msg+kh_sp_msg).length()>0){// 计划审批用*标识
                                kh_name="*"+kh_name;
                            }
                           err_flag="6666";
                            String ywy_name=config.get_zd(this, str, "YWY_NAME");
                            if (ywy_name == null) {
                                ywy_name = "";
                            }
                            // An entry owned by another user with level 0 gets category x; show_kh
                            // matches only uppercase letters, so it falls through to the default
                            // x0 icon.
                            if (ywy_name.length()>0){
                                if (!ywy_name.equals(user_name)){
                                    // 不是自己的
                                    if (mjibie==0){
                                        // 未知客户
                                        err_jb="0";
                                        mleibie = "x";
                                    }
                                }
                            }

                            err_flag="7777";
                            kh_sl = kh_sl + 1;
                            HashMap<String, Object> mapx0 = new HashMap<String, Object>();
                            mapx0 = new HashMap<String, Object>();
                            mapx0.put("KH_CODE", kh_code);
                            mapx0.put("KH_JIANCHENG", kh_name);
                            mapx0.put("mlo", "" + mlo);
                            mapx0.put("mla", "" + mla);
                            mapx0.put("mleibie", mleibie);
                            mapx0.put("mjibie", mjibie + "");

                            mapx0.put("KH_JH_MSG", kh_jh_msg);
                            mapx0.put("KH_SP_MSG", kh_sp_msg);
                            mapx0.put("icon", null);
                            mapx0.put("title", null);
                            arrayList.add(mapx0);

                        }

                        mz=mz+1;
                    }

                err_flag="8888";
                // The title shows the parsed count; markers are drawn at once only when that count
                // is above zero.
                setTitle(WDMC+"."+form+"（有" + kh_sl + "个）");
                if(kh_sl>0){
                    err_flag="8888-1";
                    show_kh();
                }else{
                    // With nothing parsed, the alert text depends only on JHN: "1" reports no plan
                    // for today, and anything else asks the user to add a point first.
                    try {
                    if(ZDKH.equals("1")){
                        if(JHN.equals("1")){
                            showAlert("今日无计划，请用电脑“考勤管理-》业务线路规划”功能做计划。");
                        }else{
                            showAlert("没有" + WDMC + "，请先增加");
                        }
                    }else{
                        if(JHN.equals("1")){
                            showAlert("今日无计划，请用电脑“考勤管理-》业务线路规划”功能做计划。");
                        }else{
                            showAlert("没有" + WDMC + "，请先增加");
                        }
                    }
                    } catch (Exception e) {
                    }

                }
                    // Runs after drawing or after the empty-list alert; its catch reports the same
                    // stage-tagged details as the outer catch.
                    try {
                        err_flag="9999";
                        if (jh_msg == null) {
                            jh_msg = "";
                        }
                        if (sp_msg == null) {
                            sp_msg = "";
                        }

                        // The jh_msg panel is made visible only when either message is present;
                        // otherwise its layout visibility is left as it is.
                        if ((jh_msg + sp_msg).length() > 0) {
                            TextView ColorAlert = (TextView) findViewById(R.id.jh_msg);
                            ColorAlert.setVisibility(View.VISIBLE);
                            ColorAlert.setText("计划：" + jh_msg + "\n审批：" + sp_msg);
                        } else {
                        }


                    } catch (Exception x) {
                        try {
                            showAlert("***err_no="+err_flag+x + "***lb="+mleibie+"---jb="+err_jb+"str="+str);
                        } catch (Exception e) {
                        }
                    }
                }else{
                    // A reply that does not start with ok: is shown as a long toast.
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_LONG).show();
                }


        } catch (Exception x) {
            try {
                showAlert("***err_no="+err_flag+x + "***lb="+mleibie+"---jb="+err_jb+"str="+str);
            } catch (Exception e) {
            }
        }

    }
    /**
     * Alternative parser for the reply of get_marker_listx. It keeps only lines containing &NAME=,
     * records the owner along with the server category OBJ_LB and level OBJ_JB, and maps the
     * category to a level through khlb_jb. It then posts message 5 so that show_kh runs from the
     * handler.
     */
    protected void marker_listx(){
        String err_flag="";
        kh_sl=0;
        arrayList = new ArrayList<HashMap<String, Object>>();
        int x=0;
        try{
            if(!result.startsWith("ok:")) {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();
                return;
            }


            StringTokenizer excStrToken ;
            String kh_code,ywy_name;

            excStrToken = new StringTokenizer(result, "\n");
            String str="";

            // 客户列表
            while (excStrToken.hasMoreTokens()) {
                err_flag="";
                str = excStrToken.nextToken();
                kh_code= "";
                // Lines without &NAME= are skipped before any field is read; x counts every line,
                // for the error alert.
                if (str.indexOf("&NAME=") < 0) {
                    x=x+1;
                    continue;
                }
                kh_code = config.get_zd(this, str, "NAME");
                if(kh_code==null){
                    x=x+1;
                    continue;
                }
                String kh_name = config.get_zd(this, str, "KH_JIANCHENG");
                if(kh_name==null){
                    x=x+1;
                    continue;
                }


                ywy_name=config.get_zd(this, str, "YWY_NAME");
                if (ywy_name == null) {
                    ywy_name = "";
                }

                String mleibie="";
                String mjibie="";
                err_flag="1";
                mleibie=config.get_zd(this, str, "OBJ_LB");
                mjibie=config.get_zd(this, str, "OBJ_JB");
                // For an entry owned by another user the category is forced to G with level 0;
                // entries with no owner keep the server values.
                if (ywy_name.length() > 0){
                    if (ywy_name.equals(user_name)){

                    }else{
                        mjibie="0";
                        mleibie="G";
                    }
                }else{

                }
                // khlb_jb holds ^-separated category,level pairs. Example: with khlb_jb
                // "^A1,3^B2,5^" and mleibie "A1", "^A1," is found at 0, the rest "3^B2,5^" is cut
                // at the next ^ to level "3", and the category is shortened to "A".
                int index1 = khlb_jb.indexOf("^" + mleibie + ",");
                if (index1 >= 0){
                    // The length test holds whenever mleibie is non-empty; an empty category skips
                    // both the lookup and the substring(0, 1) below.
                    if (("^" + mleibie + ",").length()>2){
                        mjibie=khlb_jb.substring(index1+("^" + mleibie + ",").length());
                        mleibie=mleibie.substring(0, 1);
                        int index2 = mjibie.indexOf("^");
                        if (index2 > 0) {
                            mjibie = mjibie.substring(0, index2);
                        }
                    }else{
                    }
                }

                int mlo=0;
                try{
                    mlo= Integer.parseInt(config.get_zd(this, str, "LO"));
                }catch (Exception e00 ){}
                int mla=0;
                try{
                    mla= Integer.parseInt(config.get_zd(this, str, "LA"));
                }catch (Exception e00 ){}

                err_flag="4";
                // qd_dian is appended to on every parse and is not cleared here.
                qd_dian += mla + "," + mlo + "," + kh_name + ";";

                err_flag="5";
                kh_sl = kh_sl + 1;
                HashMap<String, Object> mapx0 = new HashMap<String, Object>();
                mapx0 = new HashMap<String, Object>();
                mapx0.put("KH_CODE", kh_code);
                mapx0.put("KH_JIANCHENG", kh_name);
                mapx0.put("ywy_name", ywy_name);
                mapx0.put("mlo", "" + mlo);
                mapx0.put("mla", "" + mla);
                mapx0.put("mleibie", mleibie);
                mapx0.put("mjibie", mjibie+"");
                mapx0.put("icon", null);
                mapx0.put("title", null);
                arrayList.add(mapx0);
                err_flag="6";
                x=x+1;


            }
            // The title counts parsed entries only; show_kh later replaces it with the
            // shown-and-total form.
            setTitle("增加"+WDMC+"（已有" + kh_sl + "个）");
            err_flag="7";
            // Drawing is deferred through message 5 instead of being called directly, so show_kh
            // runs on a later handler turn.
            if(kh_sl>0){
                err_flag="8";
                Message msg_show = new Message();
                msg_show.what = 5;
                zzb_Handler.sendMessage(msg_show);
            }else{

                try {
                    showAlert("没有"+WDMC+"，三种方式增加：\n●点击地图：增加在点击处；\n●点击下方“添加”按钮：增加在当前位置；\n●标记已导入"+WDMC+"。\n       为保证位置准确，系统管理员可能关闭第一种方式。");
                } catch (Exception e) {
                }
            }
        }catch(Exception e){
            try {
                showAlert("出现错误：请重试。x="+x+"***xxxx="+err_flag+"e="+e);
            } catch (Exception e1) {
            }
        }

    }


    /**
     * Issues one addDian call for each entry whose name contains sxtj, or for all entries while
     * sxtj is empty, picking the icon from category and level. Categories A to F index config.picA
     * to picF by level, R uses red0.png and G indexes config.bdGREEN. Anything else, including
     * lowercase x and the null default X, uses x0.png. Afterwards it hides the spinner and resets
     * c_la and c_lo.
     */
    protected void show_kh(){

        // A null list means no reply has been parsed yet, so nothing is drawn.
        if (arrayList==null){
            // 客户列表为空
            return;
        }
        show_kh_sl=0;

        for(int j=0;j<arrayList.size();j++){
            // 地图归类
            String id=(String) arrayList.get(j).get("KH_CODE");
            String kh_name=(String) arrayList.get(j).get("KH_JIANCHENG");
            String ywy_name=(String) arrayList.get(j).get("ywy_name");

            int mla=Integer.parseInt(arrayList.get(j).get("mla").toString());
            int mlo=Integer.parseInt(arrayList.get(j).get("mlo").toString());
            String mleibie=(String) arrayList.get(j).get("mleibie");
            if(mleibie==null){
                mleibie="X";
            }
            String mjibie=(String) arrayList.get(j).get("mjibie");
            if(sxtj.length()<=0 || (sxtj.length()>0 && kh_name.indexOf(sxtj)>=0)){

            // An absent or non-numeric level becomes 0, which picks the first icon of the
            // category's array.
            int jibie = 0;
            try {
                jibie= Integer.parseInt(mjibie);
            } catch (Exception i) {
                jibie =0;
            }
            String main_gs=null;
                if(mleibie.equals("A")){
                    main_gs=config.picA[jibie];
                }else if(mleibie.equals("B")){
                    main_gs=config.picB[jibie];
                }else if(mleibie.equals("C")){
                    main_gs=config.picC[jibie];
                }else if(mleibie.equals("D")){
                    main_gs=config.picD[jibie];
                }else if(mleibie.equals("E")){
                    main_gs=config.picE[jibie];
                }else if(mleibie.equals("F")){
                    main_gs=config.picF[jibie];
                }else if(mleibie.equals("R")){
                    main_gs="./img/red0.png";
                }else if(mleibie.equals("G")){
                    main_gs=config.bdGREEN[jibie];
                }else{
                    main_gs="./img/x0.png";
                }



            // Coordinates are turned back from integers scaled by 1E6. Name and code pass through
            // js_str because they sit in single-quoted literals, and the page later returns this
            // code to showToast2 after name:.
            bmapView.evaluateJavascript("javascript:addDian("+mla/1E6+","+mlo/1E6+",'"+main_gs+"',20,20,'"+js_str(kh_name)+"','"+js_str(id)+"',0)",null);
            try{
                // A 1 ms pause on the UI thread between calls; for 500 markers this adds roughly
                // half a second.
                Thread.sleep(1);
            }catch(Exception x){
            }
            show_kh_sl++;
            // The counter is tested after drawing, so at most 501 markers are added before the
            // toast asks the user to zoom in and the loop stops.
            if(show_kh_sl>500){
                Toast.makeText(getApplicationContext(),WDMC+"太密集，不能全部显示，请局部放大",Toast.LENGTH_LONG).show();
                break;
            }
            }

        }

        // The shown count can be lower than kh_sl because of the sxtj filter or the 501-marker
        // limit.
        setTitle("增加"+WDMC+"（显示"+show_kh_sl+"个 / 已有" + kh_sl + "个）");

        setProgressBarIndeterminateVisibility(false);
        c_la=0;
        c_lo=0;
    }


    /**
     * 位置监听
     */
    private LocationListener locationListener = new LocationListener() {

        /**
         * 位置发生改变后调用
         */
        public void onLocationChanged(Location location) {

            // Registered for single GPS and network updates from onPageFinished and from the
            // relocate button; a 0,0 reading is ignored.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if (longitude == 0 && latitude == 0){
                }else {
                    // 已经定好位的话就不更新定位了，返回。
                    if (locationManager != null && locationListener != null) {
                        // removeUpdates cancels every outstanding request for this listener,
                        // including the other provider's single update, once a usable fix arrives.
                        locationManager.removeUpdates(locationListener);
                    }

                    String strGPStype=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (location.isMock() ? "1" : "0") : (location.isFromMockProvider() ? "1" : "0");
                    if(strGPStype.equals("1")){
                        msg_text.post(new Runnable() {
                            @Override
                            public void run() {
                                msg_text.setText("本次定位是虚拟，虚假位置");
                                msg_text.setTextColor(Color.RED);
                            }
                        });
                    }

                    // Only the first handled fix redraws the map. A second callback that was
                    // already queued still updates latitude and longitude above but triggers
                    // nothing more.
                    if(location_flag){
                    }else {
                        location_flag = true;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // 续发经纬度数据
                        if (longitude == 0 && latitude == 0) {

                        } else {
                            la = "" + (long) (latitude * 1E6);
                            lo = "" + (long) (longitude * 1E6);
                            time = new Date().getTime() / 1000;
                            config.js();
                            // After 100 ms the map is cleared, then the circle, the map-click hook
                            // and the own-position marker are drawn before the list request, whose
                            // reply adds the markers.
                            bmapView.postDelayed(() -> {
                                bmapView.evaluateJavascript("javascript:clearAll()", null);

                                SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);

                                int tzjl = sp.getInt("ADD_KH_TZJL", 50);// 点击添加新客户
                                bmapView.evaluateJavascript("javascript:circle(" + longitude + "," + latitude + "," + BFJL + ",'半径" + BFJL + "m','')", null);
                                bmapView.evaluateJavascript("javascript:get_map_click2()", null);
                                bmapView.evaluateJavascript("javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);

                                get_marker_list();

                            }, 100);
                        }
                    }
                }

            }
        }


    };

}
