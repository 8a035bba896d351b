/*
 * Runs a check-in screen: it finds the device's position, marks it on a map web page, and then
 * passes the coordinates and the chosen check-in type on to a photo check-in activity. Two fix
 * paths write the shared latitude, longitude, la and lo fields. One is a one-shot LocationManager
 * listener, started when the map page finishes loading and again on each relocate press. The other
 * is a NativeLocationHelper callback that also reverse-geocodes the fix into an address. The "next
 * step" button reads these fields along with preferences loaded in onCreate, applies the
 * attendance rules, and calls qiandao_pic. qiandao_pic starts add_qdjl_pic_Activity, and
 * onActivityResult closes this screen when that activity reports a successful check-in.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class qiandao_ywy_Overlay extends Activity {
    /**
     * Map WebView. Java drives the loaded page only through its JavaScript functions clearAll()
     * and wo(lon, lat, label), so whichever map page is loaded must define both.
     */
    WebView bmapView;
    ArrayList<HashMap<String, Object>> arrayList;
    Handler handler=new Handler(Looper.getMainLooper());
    TextView msg_text;
    /**
     * Distance to the check-in point, as a string taken from the intent extra jl_kh. The next-step
     * handler parses it as an integer and compares it with BFJL, so it must hold digits whenever
     * that comparison runs.
     */
    String jl_kh="";
    String user_lb="";
    String user_name="";
    String WDMC="";//网点名称
    String qd_dian="";
    Runnable myTask;
    String err_msg ="";
    String result="";
    String result_kh ="";
    String result1 ="";
    String wdwz ="";
    String result_qd ="";
    int hc_flag=0;
    /**
     * Allowed radius in metres for start and end-of-work check-in on the cxy_qd path. It is read
     * from preferences with a default of 100, and a value of 0 or less switches the distance check
     * off.
     */
    int BFJL=0;
    String czlx="";
    /**
     * Read from preferences with a default of 0. A value of 1, together with sxb_qd_flag "1",
     * makes start and end-of-work check-in go through the map icon. A value of 2 marks the user as
     * "W" for the photo activity.
     */
    int BB=0;
    int QD_sl=0;
    int err_xh =0;
    int num=0;
    boolean MockisOpen =false;
    int pic_sl=0;
    long time=0L;
    private String ZDKH="0";
    private String YWY_NAME="";
    int kh_sl=0;
    String khlb_jb="";
    int w_la=0;
    int w_lo=0;
    int show_kh_sl=0;
    int c_la=0;
    int c_lo=0;
    String sxtj="";
    float map_zoom_l =18;
    String is_wifi_location="";//是否wifi定位
    /**
     * onCreate overwrites this with the stored preference, whose default is "", so the map-icon
     * rule is active only when "1" has actually been saved.
     */
    String sxb_qd_flag ="1";//是否使用签到表，1=使用
    String USER_LB="";//范围型外勤标志
    String km_str="";
    int dw_sb_flag=1;
    /**
     * Incremented on each relocate press. The hint toast appears only once it has reached 3, which
     * happens from the fourth press on.
     */
    int dw_cs=0;//定位次数
    String pic_lb_str="上班";//打卡类型，中文名，主要是为了传递到上传拍照后的结果对话框上
    /**
     * qiandao_pic reads this value. When it is 2 or 0, or when user_lb is "N", start and
     * end-of-work check-in require a WiFi connection with a usable BSSID.
     */
    int nq_flag=1;//是否使用wifi考勤,2=不使用,0=隐性不使用，1=使用
    /**
     * Set to 1 after the first next-step press, so the sign-in point preference is read at most
     * once for each instance of the activity.
     */
    int qd_flag=0;//是否已读取签到点表
    int click_cs=0;//按钮点击次数
    int init_cs=0;
    Point screen_point =null;//屏幕宽、高
    float old_x=0;//记录上一个点
    long dw_time1=0L;//开始定位时间
    long dw_time2 = 0L;//结束定位时间.
    int showAlert_set_flag=0;
    int My_Loc_Listener_cs=0;
    long old_My_Loc_time=0;//记录上次定位时间
    int Radius=0;
    int mLocT = 0;//定位方式
    String loc_addr_str ="";
    /**
     * web_B is cleared at the start of startLocationUpdates, and while it is false the helper's
     * fix is drawn on the map. dw_B becomes true once a helper fix has been drawn and is reset by
     * the relocate button.
     */
    Boolean web_B = false;
    Boolean dw_B = false;
    private LocationManager locationManager;
    private NativeLocationHelper locationHelper;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Last fix in degrees, written by both location paths and read by myTask and by the wo()
     * calls. It stays at 0,0 until the first usable fix arrives.
     */
    double latitude=0,longitude=0;
    /**
     * Coordinates as strings of micro-degrees (degrees × 1E6, truncated). They stay null until a
     * fix with non-zero coordinates arrives, and both the next-step handler and qiandao_pic refuse
     * to proceed while they are null.
     */
    private String lo;
    private String la;
    private RadioGroup radioGroup1;
    private RadioButton radioA, radioB, radioC, radioD, radioE, radioF, radioG, radioH,  radioL, radioI, radioJ;
    private String qd_type;//打卡类型，上、下等
    private EditText beizhu_msg;
    private String qr_la;
    private String qr_lo;
    private String dz;
    /**
     * Created in onCreate without a looper argument, so it is bound to the main thread. The
     * location helper callback sends it messages 10 (address found) and 11 (lookup failed) to show
     * err_msg as a toast.
     */
    private Handler zzb_Handler;
    String kh_code;//客户编码
    String kh_name;//客户名称
    String kh_la;//客户的lat
    String kh_lo;//客户的lon
    String kh_obj_jb;//客户标识
    String kh_obj_lb;//客户对象级别
    /**
     * Makes only the first fix after a reset draw on the map. Both GPS and network single updates
     * are requested, so a second fix may still arrive after the first.
     */
    private Boolean location_flag = false;
    // 单次定位监听：取得首个有效位置后，在地图上标出“我的位置”
    private LocationListener locationListener = new LocationListener() {
        // Handles fixes from the single-update requests made on page load and on relocate. A fix
        // at exactly 0,0 is ignored as a failure, and the listener then waits for the other
        // provider.
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if(longitude!=0 || latitude!=0) {
                    if (locationManager != null && locationListener != null) {
                        // Removing the listener cancels the GPS and network requests together,
                        // since both were registered with this same listener. The first usable fix
                        // therefore ends the round.
                        locationManager.removeUpdates(locationListener);
                    }
                    String is_mock = "0";
                    // Android 12 (API 31, S) and later report a simulated location through
                    // isMock(). Older releases use isFromMockProvider(). Either way, only the
                    // warning text changes, and the fix is still used.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                        if(location.isMock()){is_mock = "1";}
                    }
                    else{
                        if(location.isFromMockProvider()){is_mock = "1";}
                    }
                    if (is_mock.equals("1")) {
                        msg_text.post(new Runnable() {
                            @Override
                            public void run() {
                                msg_text.setText("本次定位是虚拟，虚假位置");
                                msg_text.setTextColor(Color.RED);
                            }
                        });
                    }
                    // The flag is checked and set only here, and the relocate button clears it.
                    // Any later fix in the same round leaves the map and the la/lo strings
                    // untouched.
                    if (!location_flag) {
                        location_flag = true;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        if(longitude!=0 || latitude!=0) {
                            // A latitude of 39.915123 becomes the string "39915123", and a
                            // longitude of 116.404 becomes "116404000". time holds the fix moment
                            // in whole Unix seconds.
                            la = Long.toString((long) (latitude * 1E6));
                            lo = Long.toString((long) (longitude * 1E6));
                            time = (new Date().getTime()) / 1000;
                            config.js();
                            // The short delay lets the WebView settle. clearAll removes earlier
                            // markers before wo draws the new "my position" marker.
                            bmapView.postDelayed(() -> {
                                bmapView.evaluateJavascript("javascript:clearAll()", null);
                                bmapView.evaluateJavascript("javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);
                            }, 100);
                        }
                    }
                }
            }
        }
    };
    /**
     * Cleared on each first next-step press before the sign-in point preference is walked. The
     * shown code adds no entries to it.
     */
    ArrayList<HashMap<String, Object>> qiandao_dian = new ArrayList<>();
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is acted on, so holding the key does not stack up several
        // exit dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Cancel();
        }
        // Returns true for every key, so no key event (including back) reaches the default
        // Activity handling. Leaving the screen goes through the Cancel dialog.
        return true;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean checkLocationPermission() {
        // Returns true when either fine or coarse location is granted, so a coarse-only grant is
        // enough here.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestLocationPermission() {
        // Asks for both location permissions at once. No onRequestPermissionsResult override is
        // shown, so the answer is picked up later, when the buttons check permission again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }
    private void startLocationUpdates() {
        // Cleared so that the fix from this round of helper updates will be drawn as "my
        // position".
        this.web_B = false;
        // Registers the helper callback. Each usable fix runs a blocking reverse-geocode request,
        // stores the result, and then stops the helper after that first fix.
        locationHelper.startLocationUpdates(1000, 0, new NativeLocationHelper.OnLocationUpdateListener() {
            @Override
            public void onLocationUpdate(Location location) {
                // 检查是否为模拟位置
                String is_mock = "0";
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                    if(location.isMock()){is_mock = "1";}
                }
                else{
                    if(location.isFromMockProvider()){is_mock = "1";}
                }
                if (is_mock.equals("1")) {
                    msg_text.post(new Runnable() {
                        @Override
                        public void run() {
                            msg_text.setText("本次定位是虚拟，虚假位置");
                            msg_text.setTextColor(Color.RED);
                        }
                    }); // 更新主线程的UI
                }
                // 拿到经纬度后，直接做逆地址解析
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // A fix at 0,0 is treated as a failed fix. Nothing is stored or drawn, and the
                    // helper keeps running until a usable fix arrives.
                    if(longitude!=0 || latitude!=0)//经纬度=0,0，则判定为失败
                    {
                        Message message = new Message();
                        // dz is set to a step marker before each stage. If an exception interrupts
                        // the lookup, the marker of the last stage reached ends up in err_msg and
                        // in wdwz.
                        String dz ="";
                        try{
                            dz="111";
                            // 构造逆地址解析请求的URL
                            String urlPathpoi = String.format("http://api.tianditu.gov.cn/geocoder?postStr={'lon':%s,'lat':", longitude);
                            String urlPathpoi2 = String.format("%s,'ver':1}", latitude);
                            urlPathpoi = urlPathpoi + urlPathpoi2;
                            urlPathpoi = urlPathpoi + "&type=geocode&tk=YOUR_TIANDITU_TK";
                            dz="222";
                            // 创建URL对象
                            URL url = new URL(urlPathpoi);
                            // 打开连接
                            URLConnection conn = url.openConnection();
                            dz="333";
                            conn.setDoOutput(true); // 设置为POST请求
                            conn.setDoInput(true); // 设置接收来自服务器的响应
                            conn.setConnectTimeout(5000); // 设置连接超时时间5秒
                            conn.setReadTimeout(5000); // 设置读取超时时间5秒
                            dz="444";
                            // 构造写入输出流
                            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
                            dz="555";
                            out.flush();
                            // 获取输入流
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                            dz="666";
                            // Only the first line of the response is read, so the whole JSON reply
                            // is expected on a single line.
                            String line = reader.readLine();
                            // 关闭输入输出流
                            try {
                                out.close();
                                reader.close();
                            } catch (IOException e) {
                                // 忽略异常
                            }
                            // 解析JSON数据
                            dz="777";
                            String result2 = line;
                            // The offset of 11 skips the matched token _address":" itself. Given
                            // ..."formatted_address":"Road 1","location"..., result2 then starts
                            // at Road 1.
                            int m = result2.indexOf("_address\":\"") + 11;
                            result2 = result2.substring(m, result2.length());
                            // The address ends at the next "," separator. If the token or the
                            // separator is missing, substring throws, and the catch branch reports
                            // failure with message 11.
                            m = result2.indexOf("\",\"");
                            result2 = result2.substring(0, m);

                            dz= "T:" + result2;
                            // Long addresses keep their tail. A 40-character "T:..." string
                            // becomes "T:" plus its last 30 characters, which is 32 characters in
                            // total.
                            if (dz.length() > 32) {
                                dz = "T:" + dz.substring(dz.length() - 30);
                            }

                            message.what=10;
                            err_msg = "ok:"+dz;
                            // Message 10 shows err_msg ("ok:" plus the address) as a toast on the
                            // main thread.
                            zzb_Handler.sendMessage(message);
                        }
                        catch (Exception ex){
                            message.what=11;
                            // err_msg is the step marker, "err:", and the exception text. For
                            // example, a timeout while reading gives "666err:" followed by the
                            // exception.
                            err_msg = dz+"err:"+ex;
                            zzb_Handler.sendMessage(message);
                        }

                        // wdwz is later sent to the photo activity as the address extra dz. After
                        // a failed lookup it holds the step marker, not an address.
                        wdwz= dz;
                        Toast.makeText(qiandao_ywy_Overlay.this.getApplicationContext(), wdwz, Toast.LENGTH_LONG).show();
                        // 经纬度乘以1E6取整后保存
                        la = Long.toString((long) (latitude * 1E6));
                        lo = Long.toString((long) (longitude * 1E6));
                        time = (new Date().getTime()) / 1000;
                        config.js();
                        // The marker is drawn after 300 ms, without clearAll, so earlier markers
                        // stay on the page.
                        if (!web_B){
                            WebView webView = (WebView) findViewById(R.id.bmapView);
                            webView.postDelayed(() -> {bmapView.evaluateJavascript("javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);},300);
                            dw_B = true;
                        }
                        // Stops the helper after the first usable fix, so each call of
                        // startLocationUpdates yields at most one geocoded position.
                        locationHelper.stopLocationUpdates();
                    }
                }
            }
            @Override
            public void onLocationError(String msg) {
                // Provider problems from the helper are only shown as a short toast. No retry is
                // started.
                Toast.makeText(qiandao_ywy_Overlay.this,msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws. The
        // indeterminate progress feature lets zzb_Handler hide the title-bar spinner with
        // setProgressBarIndeterminateVisibility.
        super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Redraws "my position" from the current latitude and longitude fields 300 ms after it
        // runs, without clearing the map first.
        myTask = new Runnable() {
            @Override
            public void run() {
                WebView webView = (WebView) findViewById(R.id.bmapView);
                webView.postDelayed(() -> {bmapView.evaluateJavascript("javascript:wo(" + longitude + "," + latitude + ",'我的位置')", null);},300);
            };
        }; // 刷新地图定位点函数
        setContentView(R.layout.baidu_mapview_qiandao);
        config.err_program ="qiandao_ywy_Overlay.java";
        View contentView = findViewById(android.R.id.content);
        // Pads the content view by the system bar insets, so the title buttons and the map are not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Button titile_butt=(Button) findViewById(R.id.title_left);
        titile_butt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Cancel();
            }});
        titile_butt=(Button) findViewById(R.id.title_center);
        titile_butt.setText("核对定位");
        // The condition is always true, so the right-hand title button always opens the location
        // help page on the configured server.
        if(1==1){
            titile_butt=(Button) findViewById(R.id.title_right);
            titile_butt.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {//
                    String urlpath = "http://"+ config.ZDT_SERVER+"/m/zzb_help.jsp?CZ=DK_LOC";
                    config.zzb_open_url_activity(qiandao_ywy_Overlay.this, urlpath);
                }});
        }
        // 初始化位置管理器和辅助类
        locationHelper = new NativeLocationHelper(this);
        // 请求定位权限
        if (!checkLocationPermission()) {
            requestLocationPermission();
        }
        // Toasts err_msg only for messages 10 and 11. Every message except 12 also hides the
        // title-bar progress indicator.
        zzb_Handler= new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what==11){Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();    }
                else if(msg.what==12){}
                else if(msg.what==1){}
                else if(msg.what==2){}
                else if(msg.what==3){}
                else if(msg.what==10){Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();}
                else{}
                if(msg.what!=12){setProgressBarIndeterminateVisibility(false);}

                return true;}});
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.zdt.zzb.action.czing_ZZB_location");
        msg_text=(TextView) findViewById(R.id.msg_text);
        // The hint area uses a 10sp size so that the two-line tips set by the radio buttons fit.
        msg_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        radioA = findViewById(R.id.radioAA);
        radioB = findViewById(R.id.radioBB);
        radioC = findViewById(R.id.radioCC);
        radioD = findViewById(R.id.radioDD);
        radioL = findViewById(R.id.radioLL);
        radioE = findViewById(R.id.radioEE);
        radioF = findViewById(R.id.radioFF);
        radioG = findViewById(R.id.radioGG);
        radioH = findViewById(R.id.radioHH);
        radioI = findViewById(R.id.radioII);
        radioJ = findViewById(R.id.radioJJ);
        // Each check-in type radio button only changes the hint text. The chosen type itself is
        // read from isChecked() when the next-step button is pressed.
        radioA.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("确保定位准确，如定位不准，\n请重新定位，准确后，点击“下一步”");
            }
        });
        radioB.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("上班打卡启动轨迹；下班打卡解除轨迹\n其他不影响轨迹，确保网络");
            }
        });
        radioI.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("上班后，退出系统轨迹继续，\n关机重启、清理加速可能杀程序。");
            }
        });
        radioL.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("设置好手机，才能确保轨迹正常，\n《主菜单》看提示");
            }
        });
        radioE.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("如多次定位不准，到室外开阔处开GPS，\n等几十秒 - 几分钟，用GPS定位。");
            }
        });
        radioF.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("双卡手机，运动时信号切换频繁，影响定位\n可关闭一个卡、重启一下手机。");
            }
        });
        radioC.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("善意提醒：人为干扰定位，轨迹会标记异常，\n会被看做弄虚作假，判定为脱岗、甚至旷工。");
            }
        });
        radioD.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("专业版，提报拜访记录时系统自动签到，\n不用在此重复签到。");
            }
        });
        radioG.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("人为干扰包括：关机、关闭网络、设置权限、\n屏蔽信号、终止程序、虚拟定位等等。");
            }
        });
        radioH.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("手机安装软件太多，会变得不稳定，\n建议少装无用软件，让手机保持活力。");
            }
        });
        radioJ.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                msg_text.setText("打卡规则，由企业自行制定，\n请按企业要求选择打卡类别，完成打卡。");
            }
        });
        Button start_dw=(Button) findViewById(R.id.btn_start_dw);
        start_dw.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // The value is true when either entry of config.LOCATION_mpermission is not
                // granted. In that case only a toast appears and no location request is made.
                Boolean requiredPermissionsGranted = (ContextCompat.checkSelfPermission(qiandao_ywy_Overlay.this, config.LOCATION_mpermission[0]) != PackageManager.PERMISSION_GRANTED) | (ContextCompat.checkSelfPermission(qiandao_ywy_Overlay.this, config.LOCATION_mpermission[1]) != PackageManager.PERMISSION_GRANTED);
                if (requiredPermissionsGranted){
                    Toast.makeText(qiandao_ywy_Overlay.this, "检查定位权限", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clears every marker before the new round, so the map stays empty until a fresh
                // fix arrives.
                bmapView.evaluateJavascript("javascript:clearAll()", new ValueCallback<String>() { @Override public void onReceiveValue(String s) {}});
                dw_B = false;
                if (checkLocationPermission()) {
                    // Clearing location_flag lets the next GPS or network fix redraw the map.
                    // Whichever provider answers first with non-zero coordinates cancels the
                    // other.
                    location_flag= false;
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                }
                hc_flag = 1;
                // The count is checked before it is incremented. Presses 1 to 3 see 0, 1 and 2 and
                // show nothing, and press 4 sees 3 and shows the hint.
                if(dw_cs>=3){ Toast.makeText(qiandao_ywy_Overlay.this, "WiFi，GPS，都试试", Toast.LENGTH_LONG).show();}
                dw_cs=dw_cs+1;
            }
        });
        Button start_dw_help=(Button) findViewById(R.id.btn_start_dw_help);
        start_dw_help.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                String s="       主动打卡点，必须确保位置准确（误差不超过100m，或以上级要求为准），若不准确，则直接判为不合格。确保准确的方法如下：\n"+
                        "（1）GPS最准、wifi次之、移动无线信号最差；\n"+ "（2）若当前位置准确，则直接点击“下一步”按钮；\n"+ "（3）若不准，则点击重新定位；\n"+
                        "（4）若多次重新定位仍不准，请依次开启wifi、GPS，再点“重新定位”；\n"+ "（5）GPS要到室外开阔处才有信号，待获得信号之后，再点“重新定位”；\n"+
                        "（6）系统自动按如下顺序选择定位方式：GPS、wifi、移动信号，也就是说，只要GPS开启并有信号，就会用GPS，否则看wifi，最后才用移动信号。\n\n如果发现地图不能正常显示，请关机重启一下。\n\n温情提示："+
                        "自动定位的点，误差是员工无法控制，但主动打卡的点，是可以控制的，对误差较大者，一律以“不合格”论处，不听理由，堵住员工“专门选择不准确定位”打卡的任何理由。";
                // Shows the accuracy rules in a dialog that can only be closed with its OK button.
                showAlert(s);
            }
        });
        bmapView = (WebView) findViewById(R.id.bmapView);
        WebSettings webSettings = bmapView.getSettings();
        // JavaScript must be enabled for evaluateJavascript to reach the page's clearAll, wo and
        // map objects.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); // 启用本地存储
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁用缓存
        // The page can call AndroidInterface.showToast(text) to show a short Android toast.
        bmapView.addJavascriptInterface(new JavaScriptInterface(this), "AndroidInterface");
        // 按后台运行方式选择地图页面
        String def_ht_fs_id = "2";
        SharedPreferences mPerference  = config.context.getSharedPreferences("ht_run_fs", Context.MODE_MULTI_PROCESS);
        // The stored background-run mode picks the map page. "2", which is also the default when
        // nothing is stored, loads s2_tdt.html, and any other value loads s2_bd.html.
        def_ht_fs_id = mPerference.getString("ht_run_fs", "2");
        if (def_ht_fs_id.equals("2")){ // tdt
            bmapView.loadUrl(config.http_https  +  config.get_ZDT_SERVER(getApplicationContext())+  "/zdt/s2_tdt.html");
        }else{
            bmapView.loadUrl(config.http_https  +  config.get_ZDT_SERVER(getApplicationContext())+  "/zdt/s2_bd.html");
        }
        bmapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a 300 ms delay the page's map object is resized if it exists. Only then
                // are the first fixes requested, so clearAll and wo are defined when the listener
                // calls them.
                view.postDelayed(() -> {
                    String jsCode = "javascript:(function() { " +
                            "  if (typeof map !== 'undefined' && map) { " +
                            "    console.log('Android 触发 checkResize'); " +
                            "    map.checkResize(); " +
                            "  } " +
                            "})();";
                    view.evaluateJavascript(jsCode, null);
                    if (checkLocationPermission()) {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                    }
                }, 300);
            }
        });
        //UI初始化comm_button_layout
        Button butt=(Button) findViewById(R.id.butt1);
        butt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Cancel();
            }});
        butt=(Button) findViewById(R.id.butt4);
        // This button opens the same location settings screen as the "check permissions" dialogs.
        butt.setText("定位权限");
        butt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(qiandao_ywy_Overlay.this, m_loc_set_Activity.class);
                startActivity(intent);
            }});
        butt=(Button) findViewById(R.id.butt3);
        // The third bottom button is hidden. The weight of 1 on the next-step button lets it take
        // up the freed space.
        butt.setVisibility(View.GONE);
        butt=(Button) findViewById(R.id.butt2);
        butt.setText("下一步");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        butt.setLayoutParams(params);
        butt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // The preference holds the sign-in point list prefixed with its date. It is read
                // only on the first press, and only if that date is today.
                if(qd_flag<=0) {//取出当日签到点的经纬度表
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    SharedPreferences mPerference = null;
                    mPerference = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                    mPerference = config.context.getSharedPreferences("qiandao_dian_lalo_str", Context.MODE_MULTI_PROCESS);
                    final String qd_lalo = mPerference.getString("qiandao_dian_lalo_str", "");
                    String dataq = new String("");

                    // A stored value of "2024-05-01:a;b;" read on that same day gives "a;b;". A
                    // value from any other day leaves dataq empty, and the loop is skipped.
                    if (qd_lalo.startsWith(date + ":")) {
                        dataq = qd_lalo.substring(date.length() + 1);
                    }
                    qiandao_dian.clear();
                    int x = 0;
                    // Walks the semicolon-separated entries one by one. The walk stops when no ';'
                    // is left, or when the remaining text starts with ';'.
                    while (dataq.length() > 0) {
                        x = dataq.indexOf(";");
                        if (x > 0) {
                            String lalo = dataq.substring(0, x);
                            dataq = dataq.substring(x + 1);
                        } else {
                            break;
                        }
                    }
                    qd_flag = 1;
                }
                // When the map-icon rule is on (sxb_qd_flag "1" and BB 1), start and end-of-work
                // check-in are refused here and the user is told to tap the site icon on the map.
                // Other types go on to the location checks.
                if(sxb_qd_flag.equals("1")&BB==1&(radioA.isChecked() | radioB.isChecked())){
                    try{
                        showAlert("要求在“"+WDMC+"”处，才能上下班打卡（其他打卡不受约束），请缩放、移动地图，找到您所在的“"+WDMC +"”，点击“"+WDMC +"”图标打卡。\n\n"+
                                "      注意：一日内，连续多次上班打卡，以最后一次时间为准；连续多次下班打卡，以第一次时间为准。\n\n系统管理员后台“" +WDMC +"管理->设置上下班签到位置”改变此控制参数。");
                    }
                    catch (Exception ex){
                    }
                }
                else if(lo==null| la==null ){
                    // No fix yet. The dialog text lists any permission or location switch that is
                    // off, and offers a shortcut to the permission screen.
                    String err_search ="尚未定位成功，请稍等或点击“重新定位”。若多次定位都失败，请检查定位权限。\n\n点击《检查权限》。如权限都对，则：\n（1）重新关开一次；\n（2）关机重启一次。";
                    String err_dwmsg="";
                    if(!config.loc_qx(qiandao_ywy_Overlay.this)){err_dwmsg=err_dwmsg+"\n定位权限是关闭的；";}
                    if(!config.isLocationEnabled(qiandao_ywy_Overlay.this)){err_dwmsg=err_dwmsg+"\n定位开关是关闭的；";}
                    if(err_dwmsg.length() >0){err_search="检查权限："+err_dwmsg+"\n\n点击《检查权限》仔细检查更正后，重新操作本功能。";}
                    try{
                        showAlert_qx(err_search);}
                    catch (Exception ex){ }
                }
                else if(lo.length()<5&la.length()<5){
                    // Coordinates with fewer than five digits in both la and lo (for example
                    // "1234") are treated as no usable fix and get the same dialog.
                    String err_search ="尚未定位成功，请稍等或点击“重新定位”。若多次定位都失败，请检查定位权限。\n\n点击《检查权限》。如权限都对，则：\n（1）重新关开一次；\n（2）关机重启一次。";
                    String err_dwmsg="";
                    if(!config.loc_qx(qiandao_ywy_Overlay.this)){err_dwmsg=err_dwmsg+"\n定位权限是关闭的；";}
                    if(!config.isLocationEnabled(qiandao_ywy_Overlay.this)){err_dwmsg=err_dwmsg+"\n定位开关是关闭的；";}
                    if(err_dwmsg.length() >0){err_search="检查权限："+err_dwmsg+"\n\n点击《检查权限》仔细检查更正后，重新操作本功能。";}
                    try{
                        showAlert_qx(err_search);}
                    catch (Exception ex){ }
                }
                else{
                    // USER_LB is recomputed on every press and passed on to the photo activity. It
                    // is "W" when BB is 2 or when the stored user type is "W", and "" otherwise.
                    USER_LB="";
                    if(BB==2){USER_LB="W";}//为了传递到qd_camera
                    if(user_lb.equals("W")){USER_LB="W";}//为了传递到qd_camera

                    if(user_lb.equals("C")&!USER_LB.equals("W")&!USER_LB.equals("M")){
                        // The distance is parsed only on the cxy_qd path with a positive BFJL.
                        // With BFJL 100 and jl_kh "250", start or end-of-work check-in is refused,
                        // because 250 > 100.
                        if(czlx.equals("cxy_qd")&&BFJL>0&&Integer.parseInt(jl_kh)>BFJL&!USER_LB.equals("W")&!USER_LB.equals("M")&(radioA.isChecked() | radioB.isChecked()))//上下班打卡时，检查是否在规定距离范围内
                        {showAlert("要求到达“" + WDMC + "”" + BFJL + "m范围内，才能上下班打卡。");	return;}
                    }
                    else{
                        // Outside the type-C path no customer is attached, so the extras sent
                        // later carry a null kh_code.
                        kh_name=null;
                        kh_code=null;//清空客户代码
                    }
                    // Maps the checked radio button to a one-letter type code and a label. If
                    // several were checked, the last matching line would win.
                    if(radioA.isChecked()){qd_type="A"; pic_lb_str="上班";}
                    if(radioB.isChecked()){qd_type="B"; pic_lb_str="下班";}
                    if(radioC.isChecked()){qd_type="C"; pic_lb_str="外出";}
                    if(radioD.isChecked()){qd_type="D"; pic_lb_str="走访";}
                    if(radioE.isChecked()){qd_type="E"; pic_lb_str="出差";}
                    if(radioF.isChecked()){qd_type="F"; pic_lb_str="返回";}
                    if(radioG.isChecked()){qd_type="G"; pic_lb_str="办公";}
                    if(radioH.isChecked()){qd_type="H"; pic_lb_str="会议";}
                    if(radioI.isChecked()){qd_type="I";pic_lb_str="到达";}
                    if(radioL.isChecked()){qd_type="L"; pic_lb_str="离开";}
                    if(radioJ.isChecked()){qd_type="J";pic_lb_str="加班";}
                    SharedPreferences mPerference  = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                    long scdk_time = (new Date().getTime())/1000;
                    SharedPreferences mPerference_time  = config.context.getSharedPreferences("SETTING_PREF_scdk_time", Context.MODE_MULTI_PROCESS);
                    // At most one check-in per type per minute. If the stored time for
                    // "scdk_timeA" is 1000 and it is now 1045, then 45 < 60 and the press is
                    // refused. A type with no stored time reads 0 and always passes.
                    long old_scdk_time=mPerference_time.getLong("scdk_time"+qd_type, 0); //读取上次打卡的时间
                    if((scdk_time-old_scdk_time)<60){
                        showAlert("抱歉，1分钟内，只能打一次 "+pic_lb_str+"卡，请稍等再打，或者选择其他打卡类别。");
                        return;
                    }
                    else{
                        SharedPreferences m_zqd_Perference = config.context.getSharedPreferences("gz_zt_str",Context.MODE_MULTI_PROCESS);
                        String key_zzt = m_zqd_Perference.getString("gz_zt_str", "");
                        if(key_zzt==null){key_zzt="";}
                        String key_jc_dkrq = new SimpleDateFormat("yyyyMMdd").format(new Date());
                        String old_DKRQ = m_zqd_Perference.getString("qd_date", "");

                        // A repeated start-of-work check-in asks for confirmation only if the
                        // stored state is "A" and the stored date equals today in yyyyMMdd form.
                        // Confirming calls qiandao_pic again.
                        if(key_zzt.equals("A") && radioA.isChecked() && old_DKRQ.equals(key_jc_dkrq)){
                            new AlertDialog.Builder(qiandao_ywy_Overlay.this)
                                    .setTitle("重新上班？")
                                    .setMessage("您目前处于上班状态，要重新打卡上班吗？\n\n同一日内，连续上班，以最后一次为准。")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            qiandao_ywy_Overlay.this.qiandao_pic();
                                        }
                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }
                        else if(key_zzt.equals("B") && radioB.isChecked()){
                            // A repeated end-of-work check-in needs confirmation whenever the
                            // stored state is "B", whatever date is stored.
                            new AlertDialog.Builder(qiandao_ywy_Overlay.this)
                                    .setTitle("重新下班？")
                                    .setMessage("您目前处于下班状态，重新签下班吗？连续下班，以第一次为准")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            qiandao_ywy_Overlay.this.qiandao_pic();
                                        }
                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();}
                        else {
                            // Any other combination goes straight on to the WiFi checks and the
                            // photo activity.
                            qiandao_pic();
                        }
                    }
                }
            }});
        // Preferences are loaded after the click listeners are set. The listeners read the fields
        // only when clicked, so they see these values.
        SharedPreferences sharedPreferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        user_name = sharedPreferences.getString("user_name", "");
        sharedPreferences.getString("Msession", "");
        nq_flag = sharedPreferences.getInt("nq_flag", 1);
        WDMC = sharedPreferences.getString("WDMC", "");
        BFJL = sharedPreferences.getInt("BFJL", 100);
        BB = sharedPreferences.getInt("BB", 0);
        khlb_jb = sharedPreferences.getString("khlb_jb", "");
        // The stored value replaces the field's initial "1". A missing preference gives "", which
        // switches the map-icon rule off.
        sxb_qd_flag = sharedPreferences.getString("sxb_qd_flag", "");
        err_msg = getString(R.string.net_err).toString();
        user_lb = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS).getString("user_lb", "");
        if(user_lb==null){user_lb="";}
        // The field is set to false just before the test, so the GPS advice text is not shown
        // here.
        MockisOpen = false;
        if(MockisOpen){
            msg_text.setText("要获取GPS定位，请：\n●关闭允许模拟位置；●开启GPS；●重新定位");
        }
        // For type-C users, the customer and distance extras are copied only when the caller
        // passes from=cxy_qd. The early return skips reading ZDKH.
        if(user_lb.equals("C")){
            czlx = getIntent().getStringExtra("from");
            if(czlx==null){czlx="";}
            if(czlx.equals("cxy_qd")){
                kh_code = getIntent().getStringExtra("kh_code");
                kh_name = getIntent().getStringExtra("kh_name");
                kh_la = getIntent().getStringExtra("kh_la");
                kh_lo = getIntent().getStringExtra("kh_lo");
                kh_obj_lb = getIntent().getStringExtra("kh_obj_lb");
                kh_obj_jb = getIntent().getStringExtra("kh_obj_jb");
                jl_kh = getIntent().getStringExtra("jl_kh");
                setTitle("距离签到点：" + jl_kh + " 米");
            }
            return;
        }
        // A missing ZDKH extra becomes "", so later string use does not meet null.
        ZDKH = getIntent().getStringExtra("ZDKH");
        if(ZDKH==null){ZDKH="";}
        sxb_qd_flag.equals("1");
        "AGY".indexOf(user_lb);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Handles the result of add_qdjl_pic_Activity. A result without data is ignored, and the
        // screen stays open.
        if(data!=null){
            String operation = data.getStringExtra("Operation");
            // A missing Operation extra is replaced by a placeholder that never matches, so the
            // comparison below cannot fail on null.
            if (operation==null){ operation="^^^"; }
            try{if (operation.equalsIgnoreCase("签到")){
                Toast.makeText(this.getApplicationContext(), "成功签到" , Toast.LENGTH_LONG).show();
                this.finish();
            }}
            catch (Exception ex){ Toast.makeText(this.getApplicationContext(), "操作出错" , Toast.LENGTH_LONG).show(); }
            return;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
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
        // Removes the single-update listener, so a late GPS or network fix does not reach a
        // destroyed activity. The field is nulled afterwards.
        if (locationManager != null) {locationManager.removeUpdates(locationListener);locationManager = null;}
        super.onDestroy();
    }
    //////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showAlert(String msg) {
        // Builds a message dialog with one OK button. Back presses and outside taps are both
        // disabled, so the button is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }});
        AlertDialog alertdialog = builder.create();
        alertdialog.setCancelable(false); // 或false
        alertdialog.setCanceledOnTouchOutside(false); // 或true
        alertdialog.show();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showAlert_qx(String msg) {
        // Like showAlert, but the positive button opens m_loc_set_Activity for permission checks,
        // and the negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("检查权限", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent();
            intent.setClass(qiandao_ywy_Overlay.this, m_loc_set_Activity.class);
            startActivity(intent);
        }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {        }});
        AlertDialog alertdialog = builder.create();
        alertdialog.setCancelable(false); // 或false
        alertdialog.setCanceledOnTouchOutside(false); // 或true
        alertdialog.show();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showAlert_dwsb(String msg) {
        // Same as showAlert_qx, except that the dismiss button is placed in the neutral position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("检查权限", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent();
            intent.setClass(qiandao_ywy_Overlay.this, m_loc_set_Activity.class);
            startActivity(intent);
        }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {        }});
        AlertDialog alertdialog = builder.create();
        alertdialog.setCancelable(false); // 或false
        alertdialog.setCanceledOnTouchOutside(false); // 或true
        alertdialog.show();
    }
    //////////
    private void showAlert_htyx(String msg) {
        // Same layout as the other non-cancelable dialogs. Neither button here starts anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
        }}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {        }});
        AlertDialog alertdialog = builder.create();
        alertdialog.setCancelable(false); // 或false
        alertdialog.setCanceledOnTouchOutside(false); // 或true
        alertdialog.show();
    }
    //////////
    private void showAlert_zqd(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            // The "set" button writes kz_zqd_flag = 1 and zqd_flag = 1, each into its own
            // preference file. commit() writes synchronously before the dialog closes.
            SharedPreferences prefs2 = config.context.getSharedPreferences("gz_zt_str",Context.MODE_MULTI_PROCESS);

            SharedPreferences prefs3 = config.context.getSharedPreferences("kz_sd_flag",Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor_zqd_flag = prefs3.edit();
            editor_zqd_flag.putInt("kz_zqd_flag", 1);
            editor_zqd_flag.commit();

            prefs3 = config.context.getSharedPreferences("zqd_flag",Context.MODE_MULTI_PROCESS);
            editor_zqd_flag = prefs3.edit();
            editor_zqd_flag.putInt("zqd_flag", 1);
            editor_zqd_flag.commit();
        }}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {        }});
        AlertDialog alertdialog = builder.create();
        alertdialog.setCancelable(false); // 或false
        alertdialog.setCanceledOnTouchOutside(false); // 或true
        alertdialog.show();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class JavaScriptInterface {
        private Context context;
        public JavaScriptInterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void qiandao_pic() {
        // Entry point for the actual check-in. It needs a fix (la and lo set) and, on Android 10
        // and later, the "always" location permission, and it applies the WiFi rules to start and
        // end-of-work check-in.
        if(lo==null| la==null ){
            String s=getString(R.string.gps_err).toString();
            showAlert(s);
        }
        else{
            //****判断权限是否都OK
            if (!hasBackgroundLocationPermission()) {
                // Without background location permission the flow stops. The dialog's button opens
                // this app's system details page, where the permission can be changed to "always".
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("定位权限不是始终，请点《开始设置》按钮，进去将定位权限修改成“始终”，之后再继续。提醒：有些手机偶尔可能误判，若有这种情况，请到定位权限动一下，比如先动成使用期间，再修改成始终。然后再来操作。").setTitle("修改定位权限")
                        .setCancelable(false)
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { }})
                        .setPositiveButton("开始设置", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
            // The BSSID of the current WiFi connection is used as the network identity. An empty
            // SSID clears it, so the length tests below treat that case as not connected.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiss=wifiInfo.getSSID();
            String wifiname=wifiInfo.getBSSID();
            if(wifiname==null){wifiname="";}
            if(wifiname==null){wifiname="";}
            // A connected BSSID is normally 17 characters ("xx:xx:xx:xx:xx:xx"), so the "<= 5"
            // test below treats blanks and very short values as no WiFi.
            if(wifiss.length()<=0){wifiname="";}

            if (radioA.isChecked()){qd_type="A";pic_lb_str="上班";
                // Under these settings, a start-of-work check-in without a WiFi BSSID is refused
                // with a dialog. The same rule follows for end-of-work check-in.
                if(nq_flag==2|nq_flag==0|user_lb.equals("N")){//不使用wifi；隐性不使用wifi
                    if(wifiname.length()<=5){//未连接wifi
                        String s="您必须连接上考勤wifi，才能完成上班、下班打卡";showAlert(s);return;
                    }
                }
            }
            if (radioB.isChecked()){qd_type="B";pic_lb_str="下班";
                if(nq_flag==2|nq_flag==0|user_lb.equals("N")){//不使用wifi;隐性不使用wifi
                    if(wifiname.length()<=5){//未连接wifi
                        String s="您必须连接上考勤wifi，才能完成上班、下班打卡";showAlert(s);return;
                    }
                }
            }
            if (radioC.isChecked()){qd_type="C"; pic_lb_str="外出";}
            if (radioD.isChecked()){qd_type="D"; pic_lb_str="走访";}
            if (radioE.isChecked()){qd_type="E"; pic_lb_str="出差";}
            if (radioF.isChecked()){qd_type="F"; pic_lb_str="返回";}
            if (radioG.isChecked()){qd_type="G"; pic_lb_str="办公";}
            if (radioH.isChecked()){qd_type="H"; pic_lb_str="会议";}
            if (radioI.isChecked()){qd_type="I";pic_lb_str="到达";}
            if (radioL.isChecked()){qd_type="L"; pic_lb_str="离开";}
            if (radioJ.isChecked()){qd_type="J";pic_lb_str="加班";}
            // Integer.parseInt covers the micro-degree range: 180 degrees is 180000000, which is
            // below the int limit of 2147483647, and negative values parse too.
            int la1=Integer.parseInt(la);
            long la2=la1;
            int lo1=Integer.parseInt(lo);
            long lo2=lo1;
            qr_la=""+la2;qr_lo=""+lo2;
            // The values passed on are the original la and lo strings, replacing the converted
            // copies from the line above.
            qr_la= la;qr_lo=lo;
            Intent intent = new Intent();
            // Everything the photo activity needs goes in as extras, including the coordinates as
            // micro-degree strings and time in Unix seconds.
            intent.setClass(this, add_qdjl_pic_Activity.class);
            intent.putExtra("dz",wdwz);//地址
            intent.putExtra("qd_type",qd_type);
            intent.putExtra("pic_lb_str",pic_lb_str+"打卡");
            intent.putExtra("kh_code",kh_code);
            intent.putExtra("jl_kh",jl_kh);
            intent.putExtra("time",time);
            intent.putExtra("la", qr_la);
            intent.putExtra("lo", qr_lo);
            intent.putExtra("pic_sl",pic_sl);
            intent.putExtra("USER_LB",USER_LB);
            intent.putExtra("km_str",km_str);
            // Request code 1. onActivityResult closes this screen when the returned Operation is
            // "签到" (check in).
            startActivityForResult(intent, 1);
        }
    }
    /**
     * Background location became a separate permission in Android 10 (API 29, Q). Older releases
     * have no such permission, so they are treated as granted.
     */
    private boolean hasBackgroundLocationPermission() {//P=28;Q=29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            // 检查后台定位权限
            int backgroundLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            return backgroundLocationPermission == PackageManager.PERMISSION_GRANTED;
        }
        // Android 10 以下版本默认返回 true
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void Cancel(){
        // The exit confirmation used by the back key and both cancel buttons. Only the "退出" (exit)
        // button finishes the activity, and "不退" (stay) keeps the screen open.
        new AlertDialog.Builder(this)
                .setTitle("确认不打卡？")
                .setMessage("如此时不点《下一步》，而是直接退出，则打卡无效。要确定退出吗？")
                .setCancelable(false).setNegativeButton("不退", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        qiandao_ywy_Overlay.this.finish();
                    }}).create().show();
    }
}
