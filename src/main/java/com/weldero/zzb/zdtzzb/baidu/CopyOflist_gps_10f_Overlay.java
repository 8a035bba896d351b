/*
 * Shows one person's location track and check-ins for a day on a Baidu map. onCreate prepares the
 * map, reads preferences and intent extras, wires the buttons, registers ZZB_LOC_Receiver,
 * broadcasts a location request and then calls get_marker_list. Data then moves in a fixed chain
 * through zzb_Handler on the main thread: get_marker_list fetches the track into result on a
 * worker thread and sends message 1, marker_list draws it and always sends 4,
 * get_marker_list_qiandao fetches check-ins into result_kh and sends 5, and marker_list_qiandao
 * draws them. The two drawing passes share lastPoint and dw_flag to decide where the map is
 * centered, and MyOverlay turns two map taps into a distance measurement.
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weldero.zzb.zdtzzb.R;
import com.weldero.zzb.zdtzzb.config;
import com.weldero.zzb.zdtzzb.ywy_zdbf_list_kh_Activity;
import com.weldero.zzb.zdtzzb.zzb_Application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;

public class CopyOflist_gps_10f_Overlay extends Activity {

    /**
     * MapView 是地图主控件
     */
    static MapView mMapView = null;
    /**
     * Obtained from mMapView in onCreate and used to center and pan the map once points are drawn.
     */
    MapController mMapController = null;
    ItemizedOverlay MyitemOverlay = null;
    /**
     * Registered in onCreate for the location action and unregistered in onDestroy; each broadcast
     * it receives redraws the user's own position.
     */
    ZZB_LOC_Receiver LOCReceiver = null;
    Button measureButton;
    private Handler zzb_Handler;
    private static int Operation = 0;
    /**
     * Tap state for MyOverlay: old_pt is the last tapped point and is used to ignore a repeated
     * tap, while cj_pt1 and cj_pt2 are the two ends of a distance measurement.
     */
    private GeoPoint old_pt, cj_pt1, cj_pt2;
    /**
     * Measurement state read by MyOverlay.onTap: -1 is idle, 0 means the measure button was
     * pressed and the start point is awaited, and 1 means the end point is awaited.
     */
    int cj_star = -1;
    private Handler handler = new Handler();
    private GeoPoint currentPoint;
    private String ZDKH = "0";
    /**
     * Set on the worker thread to the text after the "ok:" prefix of the second request in
     * get_marker_list, e.g. "ok:1" gives "1".
     */
    private String add_flag = "0";
    String err_msg="";
	/**
	 * Raw reply of the track request. The worker thread writes it before message 1 is sent, and
	 * marker_list then parses it twice on the main thread.
	 */
	String result="";
    /**
     * Raw reply of the check-in request, written in get_marker_list_qiandao and parsed by
     * marker_list_qiandao.
     */
    String result_kh="";
    String sxtj="";
	String RQ="";
    String YWY_NAME="";
    /**
     * Last point placed by either drawing pass. It centers the map and closes the track polyline,
     * and it stays null until a record with non-zero coordinates is drawn.
     */
    GeoPoint lastPoint;
    /**
     * Label colors for TextOverlay items, filled in onCreate: opaque blue text on a translucent
     * light grey background (alpha 180, RGB 240).
     */
    Symbol.Color textColor=null, textColor1=null;
    /**
     * graphicsOverlay holds the newest polyline added by marker_list or addItem2 and is replaced
     * on each addition. graphicsOverlay2 is the single measurement line, which MyOverlay and the
     * measure button remove.
     */
    GraphicsOverlay graphicsOverlay = null, graphicsOverlay2=null;
    /**
     * Text shown by the list button; marker_list replaces this placeholder with one line per track
     * record.
     */
    String dw_list="无自动定位记录";
    String loc_type="";
    String wdwz="";
    String latitude="";
    String longitude="";
    String ywy_name_s="";
    String SP_FLAG="";
    String Msession ="";
    String khlb_jb = "";
    int proVersion=0;
    /**
     * Set to 1 once marker_list has panned to a track point, so marker_list_qiandao does not pan
     * again.
     */
    int dw_flag=0;
    /**
     * Sent with the location request under both the GPS and hc_flag extras.
     */
    int hc_flag=0;
    int wc_flag=0;
    /**
     * Check-in list shown by the check-in button and rebuilt by marker_list_qiandao.
     */
    String qd_list="";
    EditText sxtj_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView. It enables the title-bar spinner, which the fetches and
        // the location request turn on and zzb_Handler or ZZB_LOC_Receiver turn off.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);

        // 注意：请在试用setContentView前初始化BMapManager对象，否则会报错
        zzb_Application app = (zzb_Application)this.getApplication();
        // The map manager lives on the application object, so it is created and started only the
        // first time and reused whenever this screen opens again.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init(null);
            app.mBMapManager.start();

        }
        setContentView(R.layout.map_qd_view_overlay);
        config.err_program = "list_gps_10f_Overlay.java";
        SharedPreferences settings;
        // Mode 4 is Context.MODE_MULTI_PROCESS. Msession goes into every request URL, khlb_jb
        // remaps check-in categories in marker_list_qiandao, and BB decides whether the visit
        // button opens its screen.
        settings = config.context.getSharedPreferences("SETTING_PREF",4);
        Msession = settings.getString("Msession","");
        khlb_jb = settings.getString("khlb_jb","");
        proVersion=settings.getInt("BB", 0);
        mMapView = (MapView)findViewById(R.id.bmapView);
        mMapView.setBuiltInZoomControls(true);
        //设置启用内置的缩放控件
        mMapController = mMapView.getController();
        // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
        GeoPoint point =new GeoPoint((int)(39.915 * 1E6), (int)(116.404 * 1E6));
        //用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
        mMapController.setCenter(point);
        //设置地图中心点
        mMapController.setZoom(16);

        // Missing extras become empty strings, so URL building and string comparisons below never
        // see null; SP_FLAG defaults to "0" rather than the approval value "1".
        RQ = getIntent().getStringExtra("RQ");
        if (RQ == null) RQ ="";
	    YWY_NAME = getIntent().getStringExtra("YWY_NAME");
	    if (YWY_NAME == null) YWY_NAME ="";
        ZDKH = getIntent().getStringExtra("ZDKH");
        if (ZDKH == null) ZDKH ="";
        ywy_name_s = getIntent().getStringExtra("name_s");
        if (ywy_name_s ==null) ywy_name_s=""; // 将此处的业務員姓名，给程序顶部的标题栏
        SP_FLAG = getIntent().getStringExtra("SP_FLAG"); // 是审批 还是查询
        if (SP_FLAG==null) SP_FLAG="0";
        setTitle("业务轨迹-" + ywy_name_s);

        err_msg=getString(R.string.net_err).toString();
        // Created on the main thread, so worker threads post here and all drawing and dialogs run
        // on the UI thread. Each message first hides the spinner. Then 1 draws the track, 4 starts
        // the check-in fetch, 5 draws check-ins and refreshes the map, 2 shows the text in result,
        // 3 shows err_msg and 0 closes the screen.
        zzb_Handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg)
		    {
                setProgressBarIndeterminateVisibility(false);
                if (msg.what == 0) { // fail
				    finish();
				}else if (msg.what == 1) {
				    marker_list();
                }else if (msg.what == 4) {
                    get_marker_list_qiandao();
                } else if (msg.what == 5) { // 业务员某天签到
				        marker_list_qiandao();
                    if (mMapView!=null) mMapView.refresh();
			    } else if (msg.what == 2) { // result
				    try { showAlert(result);}catch (Exception err){}
			    } else if (msg.what == 3) { // err_msg
				    try { showAlert(err_msg);} catch (Exception err){}
			    }
		    }
        };

	    Button ok = ((Button)findViewById(R.id.btnOk));
	    ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Arms measuring: cj_star 0 makes MyOverlay take the next tap as the start point. Any
        // earlier measurement line is removed and the button label is reset.
        measureButton = (Button)findViewById(R.id.btnCj);
        measureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cj_star = 0;
                Toast.makeText(getApplicationContext(), "请点起点、终点", 3000).show();
                if (graphicsOverlay2!=null) {
                    mMapView.getOverlays().remove(graphicsOverlay2);
                    mMapView.refresh();
                    graphicsOverlay2 = null;
                }
                measureButton.setText("测距");
            }
        });

        Button zf = ((Button)findViewById(R.id.btnZf));
        // SP_FLAG "1" only relabels the button here; the flag itself is forwarded to the visit
        // list screen.
        if (SP_FLAG.equals("1")) zf.setText("走访审批");
        zf.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // Only proVersion 1, read from the BB preference, opens the visit list for this
		        // person and date; any other value shows a notice.
		        if (proVersion==1){
                    Intent i = new Intent();
                    i.setClass(CopyOflist_gps_10f_Overlay.this, ywy_zdbf_list_kh_Activity.class);
                    i.putExtra("form","");
                    i.putExtra("YWY_NAME",YWY_NAME);
                    i.putExtra("name_s","");
                    i.putExtra("RQ",RQ);
                    i.putExtra("SP_FLAG",SP_FLAG); // 1-審核
                    startActivity(i);
                } else Toast.makeText(getApplicationContext(), "走访记录为专业版功能", 3000).show();
		    }
	    });

        Button btnList = ((Button)findViewById(R.id.btnList));
	    btnList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    showAlert(dw_list);
                } catch (Exception err) {}
            }
        });

        Button btnQDList = ((Button) findViewById(R.id.btnQDList));
        btnQDList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty list is replaced by a placeholder before it is shown, and the
                // placeholder stays in qd_list until marker_list_qiandao rebuilds it.
                if (qd_list.length()<=0) qd_list ="无签到记录";
                try {
                    showAlert(qd_list);
                } catch (Exception err) {}
            }
        });

	    ImageButton mImageView01 = (ImageButton)findViewById(R.id.system_back_button);
		mImageView01.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
				      finish();
			}
	    });

	    // Registered before start_dw sends its request, so the location broadcast that follows can
	    // be received.
	    LOCReceiver = new ZZB_LOC_Receiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.zdt.zzb.action.ZZB_location");
        registerReceiver(LOCReceiver, filter1);
	    start_dw();

	    ImageButton mImageButton = (ImageButton)findViewById(R.id.system_wo_button);
	    mImageButton.setBackgroundResource(R.drawable.sys_wdwz_butt_x);
	    mImageButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
		    // currentPoint is set only by ZZB_LOC_Receiver, so before the first location broadcast
		    // this shows a notice instead.
		    if (currentPoint !=null) mMapController.setCenter(currentPoint);
		    else Toast.makeText(getApplicationContext(), "尚未完成定位", 3000).show();
	    }
	    });

        ImageButton shaixuan = (ImageButton)findViewById(R.id.system_xzrq_button);
        shaixuan.setBackgroundResource(R.drawable.sys_sx_butt_x);
        shaixuan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "本功能暂未开放", 3000).show();
            }
        });

        ImageButton mImageButton_help = (ImageButton)findViewById(R.id.system_help_button);
	    mImageButton_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(CopyOflist_gps_10f_Overlay.this);
                final View textEntryView = factory.inflate(R.layout.help_dialog_msg, null);
                TextView msg1 = (TextView)textEntryView.findViewById(R.id.sys_help_msg1);
                msg1.setText(
                                "       轨迹阅读方法：\n"+
                                "       ●从地图看：该去的地方，都有点；\n"+
                                "       ●从地图看：没有点严重偏离工作区域；\n"+
                                "       ●列表看：无连续多个时间断档；\n"+
                                "       ●列表看：无连续多个失败点。"+
                        "");
                TextView msg2 = (TextView)textEntryView.findViewById(R.id.sys_help_msg2);
                msg2.setText(
                        "       提示：每个点代表10分钟（如设置每10分钟定位一次），点密集的位置，表示有停留，点稀疏之处，表示路过。基站定位98%误差小于300m，2%误差超过300m，偶尔误差会很大，这是目前的技术水准。"+
                                "\n\nGPS获取方法："+
                                "\n       ●确保到室外开阔处；"+
                                "\n       ●开启GPS（设置-》位置和安全）；"+
                                "\n       ●点击“如不准，重新定位”按钮；"+
                                "\n       ●手机GPS图标闪动，等几秒到几分钟；"+
                                "\n       ●待GPS不再闪动，常亮后，再次点”重新定位“按钮，这时定位结果就是GPS结果。"+
                        "");
                AlertDialog dlg = new AlertDialog.Builder(CopyOflist_gps_10f_Overlay.this)
                        .setTitle("帮助信息")
                        .setView(textEntryView)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();
                dlg.show();
            }
        });

        // Label colors used by addItem and addItem2 for every TextOverlay item.
        Symbol tSymbol = new Symbol();
        textColor =tSymbol.new Color();
        textColor.alpha =255;
        textColor.red =0;
        textColor.blue =255;
        textColor.green =0;
        Symbol tSymbol1 = new Symbol();
        textColor1 =tSymbol1.new Color();
        textColor1.alpha =180;
        textColor1.red =240;
        textColor1.blue =240;
        textColor1.green =240;

         // Starts the fetch chain; drawing happens later through zzb_Handler once the worker
         // thread replies.
         get_marker_list();

     }
    /**
     * Requests one location fix. The previous own-position overlay is removed first, because
     * ZZB_LOC_Receiver adds a new one for every broadcast; errors while removing are ignored. The
     * request is then sent as a broadcast.
     */
    protected void start_dw() {
        setProgressBarIndeterminateVisibility(true);
        try{
             if (MyitemOverlay != null){
                if (mMapView != null) {
                    if (mMapView.getOverlays()!= null)
                        mMapView.getOverlays().remove(MyitemOverlay);
                    mMapView.refresh();
                }
             }
        }catch(Exception err){}
	    // 启动一次定位
	    Intent intent = new Intent("com.zdt.zzb.action.ZZB_LOC");
	    intent.putExtra("GPS", hc_flag); // 是否强制Wifi/Gps定位
	    intent.putExtra("hc_flag",hc_flag);
	    sendBroadcast(intent);
    }
    /**
     * Runs two requests on a worker thread. The track request stores its reply in result and sends
     * 1 when the reply starts with "ok:", 2 otherwise and 3 when the request throws, so the
     * handler runs only after result is written. A second request afterwards fills add_flag, and
     * its failures are ignored.
     */
    protected void get_marker_list(){
	    setProgressBarIndeterminateVisibility(true);
	    Thread thread = new Thread() {
            public void run() {
			// RQ and YWY_NAME are percent-encoded by urlParam, while Msession is inserted as read
			// from preferences.
			String url =  "http://"+config.ZDT_SERVER+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=TEST_LIST_GPS_10F&RQ="+urlParam(RQ)+"&YWY_NAME="+urlParam(YWY_NAME);
			Message msg = new Message();

			try {
				  HttpPost request1 = HttpUtil.getHttpPost(url);
				  result = HttpUtil.queryStringForPost(request1);
				  if (result==null)  result="";
				  if (result.startsWith("ok:")){
						msg.what=1;
				  } else msg.what=2;
			} catch (Exception err) {
                msg.what=3;
            }
			zzb_Handler.sendMessage(msg);
			try {
                HttpPost request1 = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession=" + Msession + "&CZ=ADD_KH_GPS_FLAG_SELECT");
                String re = HttpUtil.queryStringForPost(request1);
                if (re == null) re = "";
                if (re.startsWith("ok:")) {
                    add_flag = re.substring(3);
                }
            } catch (Exception err){}
		}

	      };
	      thread.start();
   }

    /**
     * Draws the track from result in two passes. The first pass adds a marker for each record with
     * coordinates, builds dw_list, counts successes, failures and total distance, and checks for
     * more than one IMEI. The second pass collects the non-moving points into a polyline. Any
     * exception aborts drawing with an alert.
     */
    protected void marker_list(){
    	setTitle("正在绘制...");
    	String MOVE_FLAG,leibie,GPS;
        String imei="";
        boolean imei_n=false;
    	int juli_n, juli_hj=0;
        int latitude,longitude;
    	int sl=0, // 成功的点数量
            sb=0; // 失败的点
        List<Integer > listM = new ArrayList();

        try{
    	  latitude=0;longitude=0;
    	  juli_n=0;
          // A reply without the "ok:" prefix is shown as a toast and nothing is drawn.
          if (!result.startsWith("ok:")){
              Toast.makeText(getApplicationContext(), result, 5000).show();
		  } else {
              StringTokenizer st = new StringTokenizer(result, "\n");
              sl = 0; // 有效的名字数
              int line_sl = 0;
              dw_list = "注：×-失败记录；○关闭状态\r\n";
              while (st.hasMoreTokens()) {
                  String str = st.nextToken();
                  // Only lines containing "&NAME=" are treated as records; other lines are
                  // skipped.
                  if (str.indexOf("&NAME=") >= 0) {
                      String name_s = get_zd(str, "NAME");
                      String KH_JIANCHENG = get_zd(str, "KH_JIANCHENG");
                      String qd_type = get_zd(str, "QD_TYPE");
                      // Check-in codes become labels. An unknown code becomes empty, which makes
                      // the list line below show the GPS and network state instead.
                      if (qd_type.equals("A")) qd_type = "上班";
                      else if (qd_type.equals("B")) qd_type = "下班";
                      else if (qd_type.equals("C")) qd_type = "外出";
                      else if (qd_type.equals("D")) qd_type = "走访签到";
                      else if (qd_type.equals("E")) qd_type = "出差";
                      else if (qd_type.equals("F")) qd_type = "返回";
                      else if (qd_type.equals("G")) qd_type = "办公";
                      else if (qd_type.equals("H")) qd_type = "会议";
                      else if (qd_type.equals("I")) qd_type = "到达";
                      else if (qd_type.equals("J")) qd_type = "加班";
                      else if (qd_type.equals("90")) qd_type = "走访网点";
                      else if (qd_type.equals("99")) qd_type = "联系";
                      else if (qd_type.equals("kj")) qd_type = "开机";
                      else if (qd_type.equals("gj")) qd_type = "关机";
                      else if (qd_type.equals("gw")) qd_type = "关闭网络";
                      else qd_type = "";
                      dw_list = dw_list + KH_JIANCHENG + "-" + qd_type + "-";
                      String leibie0 = get_zd(str, "OBJ_LB");
                      String jibie0 = get_zd(str, "OBJ_JB");
                      double mlo0,mla0;
                      // LO and LA are micro-degrees, e.g. 116404000 becomes 116.404; a missing or
                      // non-numeric value counts as 0.
                      try{ mlo0=Integer.parseInt(get_zd(str, "LO"))*1.0/1000000;} catch (Exception err){mlo0=0;}
                      try{ mla0=Integer.parseInt(get_zd(str, "LA"))*1.0/1000000;} catch (Exception err){mla0=0;}
                      String juli0 = get_zd(str, "JULI");
                      String MOVE_FLAG0 = "0";
                      juli_n = 0;
                      try {
                          // JULI adds to the day's total shown in the title; a non-numeric value
                          // leaves juli_n at 0 and adds nothing.
                          juli_n = Integer.parseInt(get_zd(str, "JULI"));
                          juli_hj = juli_hj + juli_n;
                      } catch (Exception err) {
                      }
                      MOVE_FLAG0 = get_zd(str, "MOVE_FLAG");
                      // Clearing the flag makes a point more than 300 m away count as non-moving.
                      // It then gets the red_dian_15 marker unless a GPS source overrides it,
                      // joins the polyline and gets a text label in addItem; e.g. MOVE_FLAG "1"
                      // with JULI 450 is treated like "0".
                      if (juli_n > 300) MOVE_FLAG0 = ""; // 当距离大于300，不识别静止点。
                      if (MOVE_FLAG0.equals("1")) leibie = "x";
                      else leibie = "JZ"; // leibie=0的red_dian
                      GPS = get_zd(str, "GPS");
                      if (GPS == null) GPS = "";
                      // A G or W source replaces the dot icon with the GPS or WIFI one and adds a
                      // source prefix to the list line; other values add nothing.
                      if (GPS.equals("G")) {
                          leibie = "GPS";
                          GPS = "GPS-";
                      } else if (GPS.equals("W")) {
                          leibie = "WIFI";
                          GPS = "WIFI-";
                      } else GPS = "";
                      String gps_on = get_zd(str, "GPS_ON");
                      if (gps_on == null) gps_on = "";
                      // -1 hides the switch state, 1 shows a filled dot, and anything else,
                      // including a missing field, shows a hollow one.
                      if (gps_on.equals("-1")) gps_on = "";
                      else if (gps_on.equals("1")) gps_on = "●gps";
                      else gps_on = "○gps";
                      String net_on = get_zd(str, "NET_ON");
                      if (net_on == null) net_on = "";
                      if (net_on.equals("-1")) net_on = "";
                      else if (net_on.equals("1")) net_on = "●网络";
                      else net_on = "○网络";
                      // A record counts as successful when either coordinate is non-zero; GeoPoint
                      // takes the raw micro-degree integers, latitude first. Non-moving points are
                      // also counted in line_sl, which sizes the polyline array.
                      if (mlo0 != 0 | mla0 != 0) {
                          sl++;
                          lastPoint = new GeoPoint(Integer.parseInt(get_zd(str, "LA")), Integer.parseInt(get_zd(str, "LO")));//简单的转换
                          addItem(name_s, KH_JIANCHENG, lastPoint, leibie, jibie0, MOVE_FLAG0, juli0);
                          if (!MOVE_FLAG0.equals("1")) {
                              line_sl++;
                          }
                      } else {
                          // A record without coordinates is marked with a cross in the list and
                          // counted as a failure.
                          dw_list = dw_list + "-×";
                          sb++;
                      }
                      if (qd_type.length() <= 0) dw_list = dw_list + GPS + "  " + gps_on + " " + net_on + "\r\n";
                      else dw_list = dw_list + "\r\n";
                      // The first non-empty IMEI is kept; any later record with a different one
                      // sets imei_n, which triggers the multiple-phone alert.
                      if (get_zd(str, "IMEI").length() > 0) {
                          if (imei.length() > 0) {
                              if (!imei.equals(get_zd(str, "IMEI"))) imei_n = true;
                          } else
                              imei = get_zd(str, "IMEI");
                      }
                  }
              }
              // E.g. 12 successful points, 2 failures and 3400 m of JULI give the title suffix
              // （成功12点，失败2。3400m）.
              setTitle(ywy_name_s + "（成功" + sl + "点，失败" + sb + "。" + juli_hj + "m）");
              if (sl <= 0 && sb > 0)
                  try { showAlert("无成功定位轨迹点，但有失败点。可能因无信号、关闭网络等原因导致。"); } catch (Exception err) {}
              else if (sl <= 0 && sb <= 0)
                  try { showAlert("无轨迹点。可能因如下原因：\n（1）未签到上班；\n（2）手机关机；\n（3）当日一直无网络信号；\n（4）手机安全设置禁止定位；\n（5）内存太小，程序被清除。"); } catch (Exception err) {}
              // dw_flag records that the map is already centered on the track, so the check-in
              // pass leaves the view alone.
              if (lastPoint != null) {
                  dw_flag = 1;
                  mMapController.animateTo(lastPoint);//地图的中心点
              }
              if (imei_n)
                  try { showAlert("该账号有多个手机登录。当一个账号被多个手机登陆，或一个手机登陆多个账号时，可能导致轨迹混乱。"); } catch (Exception err) {}

              // Second pass over the same reply. It applies the same JULI, MOVE_FLAG and
              // coordinate rules as the first pass, so it stores exactly line_sl points.
              st = new StringTokenizer(result, "\n");
              if (line_sl > 0) {
                  graphicsOverlay = new GraphicsOverlay(mMapView);
                  // One slot more than the collected points, kept for lastPoint.
                  GeoPoint[] linePoints = new GeoPoint[line_sl + 1];
                  Geometry lineGeometry = new Geometry();
                  int x = 0;
                  while (st.hasMoreTokens()) {
                      String str = st.nextToken();
                      if (str.indexOf("&NAME=") >= 0) {
                          juli_n = 0;
                          try {
                              juli_n = Integer.parseInt(get_zd(str, "JULI"));
                          } catch (Exception err) {
                          }
                          MOVE_FLAG = get_zd(str, "MOVE_FLAG");
                          if (juli_n > 300) MOVE_FLAG = ""; // 当距离大于300，不识别静止点。
                          if (MOVE_FLAG.equals("1")) continue;
                          latitude = 0;
                          try {
                              latitude = Integer.parseInt(get_zd(str, "LA"));
                          } catch (Exception err) {
                          }
                          longitude = 0;
                          try {
                              longitude = Integer.parseInt(get_zd(str, "LO"));
                          } catch (Exception err) {
                          }
                          if (longitude != 0 | latitude != 0) {
                              linePoints[x] = new GeoPoint(latitude, longitude);
                              x++;
                          }
                      }
                  }
                  // The final slot repeats lastPoint, the last successful record of the first
                  // pass, so the line ends where the track ends even when that record was a moving
                  // one.
                  linePoints[x] = lastPoint;
                  lineGeometry.setPolyLine(linePoints);
                  Symbol tSymbol = new Symbol();
                  Symbol.Color lineColor = tSymbol.new Color();
                  lineColor.red = 255; // 红
                  lineColor.green = 0;
                  lineColor.blue = 0;
                  lineColor.alpha = 255;
                  tSymbol.setLineSymbol(lineColor, 2);   // 2(number):Overlay上线的宽度,以像素为单位
                  Graphic lineGraphic = new Graphic(lineGeometry, tSymbol);
                  graphicsOverlay.setData(lineGraphic);
                  mMapView.getOverlays().add(graphicsOverlay);
              }
          }
    	}catch (Exception err){try { showAlert("***111-"+err+"***");} catch (Exception err1){}}

        // Sent even after an error or an empty track, so the check-in fetch always runs after this
        // pass.
        Message msg = new Message();
        msg.what=4;
        zzb_Handler.sendMessage(msg);

    }
    /**
     * Fetches the check-in list on a worker thread into result_kh. It sends 5 on an "ok:" reply, 2
     * otherwise and 3 when the request throws. Msession is read again from preferences into a
     * local variable that hides the field.
     */
    protected void get_marker_list_qiandao(){
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread() {
            public void run() {
                SharedPreferences settings;
                settings = config.context.getSharedPreferences("SETTING_PREF",4);
                String Msession = settings.getString("Msession","");
                String url =  "http://"+config.ZDT_SERVER+"/zdt/zzb_ml.jsp?Msession="+Msession+"&CZ=LIST_QIANDAO&RQ="+urlParam(RQ)+"&YWY_NAME="+urlParam(YWY_NAME);
                HttpPost request1 = HttpUtil.getHttpPost(url);
                Message msg = new Message();
                try {
                    result_kh = HttpUtil.queryStringForPost(request1);
                    if (result_kh ==null)  result_kh ="";
                    if (result_kh.startsWith("ok:"))
                        msg.what=5;
                    else msg.what=2;

                } catch (Exception err) {
                    msg.what=3;
                }
                try {
                    zzb_Handler.sendMessage(msg);
                } catch (Exception err){}
            }

        };
        thread.start();
    }
    /**
     * Draws check-ins from result_kh. Each record is handled in its own try, so a bad record is
     * skipped without stopping the rest. Visits with a customer name get a line to the customer
     * and are listed as visits, while other check-ins get a type icon and a label through addItem.
     */
    protected void marker_list_qiandao(){
        qd_list="";
        try {
            StringTokenizer st = new StringTokenizer(result_kh, "\n");
            GeoPoint sxpt2;
            while (st.hasMoreTokens()) {
                String str = st.nextToken();
                try {
                if (str.indexOf("&NAME=") >= 0) {
                    String KH_CODE = get_zd(str, "NAME");
                    String KH_JIANCHENG = get_zd(str, "KH_JIANCHENG");
                    String mleibie = get_zd(str, "OBJ_LB");
                    String mjibie = get_zd(str, "OBJ_JB");
                    // Looks up the category in khlb_jb, a ^-separated text. E.g. with khlb_jb
                    // "^A1,3^B2,1" and OBJ_LB "A1", the match is at 0 and the text after "^A1," is
                    // "3^B2,1". Cut at "^", that gives level "3", and the category shrinks to "A".
                    int l = khlb_jb.indexOf("^"+mleibie+",");
                    // The length test skips the lookup when OBJ_LB is empty.
                    if (l>=0 && ("^"+mleibie+",").length()>2){
                        mjibie = khlb_jb.substring(("^"+mleibie+",").length()+l);
                        mleibie = mleibie.substring(0,1);
                        l = mjibie.indexOf("^");
                        if (l>0) mjibie = mjibie.substring(0,l);
                    }
                    String type = get_zd(str, "TYPE");
                    String qd_d = get_zd(str, "QD_D");
                    double mlo,mla;
                    try{ mlo=Integer.parseInt(get_zd(str, "LO"))*1.0/1000000;} catch (Exception err){mlo=0;}
                    try{ mla=Integer.parseInt(get_zd(str, "LA"))*1.0/1000000;} catch (Exception err){mla=0;}
                    String kh_name = get_zd(str, "KH_NAME");
                    String kh_name_s = get_zd(str, "KH_NAME_S");
                    String kh_lo = get_zd(str, "KH_LO");
                    String kh_la = get_zd(str, "KH_LA");
                    // A non-empty KH_NAME marks a visit; addItem2 links the check-in spot to the
                    // position built from KH_LO and KH_LA.
                    if (kh_name.length()>0){
                        lastPoint = new GeoPoint(Integer.parseInt(get_zd(str, "LA")),Integer.parseInt(get_zd(str, "LO")));
                        sxpt2 = new GeoPoint(Integer.parseInt(kh_lo),Integer.parseInt(kh_la));
                        addItem2(lastPoint,sxpt2,kh_name,kh_name_s,mleibie,mjibie,type);
                        qd_list = qd_list + "●走访-"+kh_name_s+"\r\n";
                    } else {
                        if (mlo!=0 | mla!=0) {
                            lastPoint = new GeoPoint(Integer.parseInt(get_zd(str, "LA")), Integer.parseInt(get_zd(str, "LO")));
                            // Plain check-ins use leibie "R", so addItem picks the icon from the
                            // TYPE letter and labels the point with the part of QD_D after its
                            // first "-".
                            addItem(KH_CODE, qd_d, lastPoint, "R", type, "0", "0");
                        }
                        qd_list = qd_list + "●"+KH_JIANCHENG+"\r\n";
                    }

                }
                } catch (Exception err) {}
            }
            // Pans only when marker_list drew no track point, so a view already centered on the
            // track is kept.
            if (lastPoint!=null & dw_flag==0) {
                dw_flag = 1;
                mMapController.animateTo(lastPoint);
            }
        }catch(Exception err){}
        wc_flag++;
    }
    /**
     * Draws one visit: a thin blue line from the check-in spot to the customer, a check-in icon
     * (xl for type "99", xf otherwise), a customer icon chosen as in addItem and a label with the
     * customer short name. Each call creates new overlays and points graphicsOverlay at the newest
     * line; errors while adding are ignored.
     */
    protected void addItem2(GeoPoint sxpt1, GeoPoint sxpt2, String kh_name, String kh_name_s, String leibie, String jibie, String type) {
        Drawable marker1=getResources().getDrawable(R.drawable.xf);
        if (type.equals("99")) marker1=getResources().getDrawable(R.drawable.xl);
        Drawable marker2=getResources().getDrawable(R.drawable.x0);
        int jb;
        // A non-numeric level falls back to 1 as the index into the config icon arrays.
        try {jb=Integer.parseInt(jibie); }   catch (Exception err){ jb = 1; }
        if (leibie.equals("A")) marker2=getResources().getDrawable(config.iconA[jb]);
        else if (leibie.equals("B")) marker2=getResources().getDrawable(config.iconB[jb]);
        else if (leibie.equals("C")) marker2=getResources().getDrawable(config.iconC[jb]);
        else if (leibie.equals("D")) marker2=getResources().getDrawable(config.iconD[jb]);
        else if (leibie.equals("E")) marker2=getResources().getDrawable(config.iconE[jb]);
        else if (leibie.equals("F")) marker2=getResources().getDrawable(config.iconF[jb]);
        else if (leibie.equals("G")) marker2=getResources().getDrawable(R.drawable.marker_ba);
        if (marker2==null) marker2=getResources().getDrawable(R.drawable.x0);
        try {
            graphicsOverlay = new GraphicsOverlay(mMapView);
            GeoPoint[] linePoints =new GeoPoint[2];
            Geometry lineGeometry = new Geometry();
            linePoints[0] =sxpt1;
            linePoints[1] =sxpt2;
            lineGeometry.setPolyLine(linePoints);
            Symbol lineSymbol = new Symbol();
            Symbol.Color lineColor = lineSymbol.new Color();
            lineColor.red =0;
            lineColor.green =0;
            lineColor.blue =255;
            lineColor.alpha =255;
            lineSymbol.setLineSymbol(lineColor, 1);
            Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
            graphicsOverlay.setData(lineGraphic);
            mMapView.getOverlays().add(graphicsOverlay);

            OverlayItem item1 = new OverlayItem(sxpt1, "o", "o");
            item1.setMarker(marker1);
            ItemizedOverlay itemOverlay1 = new ItemizedOverlay(marker1, mMapView);
            itemOverlay1.addItem(item1);
            mMapView.getOverlays().add(itemOverlay1);

            OverlayItem item2 = new OverlayItem(sxpt2, kh_name, kh_name_s);
            item2.setMarker(marker2);
            ItemizedOverlay itemOverlay2 = new ItemizedOverlay(marker2, mMapView);
            itemOverlay2.addItem(item2);
            mMapView.getOverlays().add(itemOverlay2);

            TextOverlay to = new TextOverlay(mMapView);
            TextItem ss=new TextItem();
            ss.align = 1;
            ss.fontColor=textColor;
            ss.bgColor=textColor1;
            ss.fontSize=16;
            ss.text=kh_name_s;
            ss.pt=sxpt2;
            to.addText(ss);
            mMapView.getOverlays().add(to);
        } catch (Exception err){}
    }
    /**
     * Percent-encodes a query value as UTF-8, e.g. "a b&c" becomes "a+b%26c"; if UTF-8 were
     * unsupported, the raw value would be returned.
     */
    private static String urlParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException err) {
            return value;
        }
    }

    // 从 "&字段名=值&..." 格式的记录中取出字段值，无此字段时返回 null
    public String get_zd(String msg,String zdm){

		// The search includes the leading "&" and the trailing "=", so NAME does not match inside
		// &KH_NAME= and KH_NAME does not match &KH_NAME_S=. When a key appears twice, the first
		// occurrence wins.
		int l;
		l=msg.indexOf("&"+zdm+"=");
		if (l<0) return null;

		// Skips the key and its two delimiters. E.g. with msg "&NAME=abc&LA=39915000" and zdm
		// "LA", "&LA=" is at 9, so the value starts at 9+2+2=13 and, with no later "&", is
		// "39915000". An empty value such as "&LA=&" gives "".
		msg=msg.substring(zdm.length()+l+2);
		l=msg.indexOf("&");
		if (l>=0) msg=msg.substring(0,l);

		return msg;

	}

    
    /**
     * Adds one marker at sxptx in its own ItemizedOverlay, with msg as the title and code as the
     * snippet. leibie A–F index the config icon arrays by the numeric level (default 1), and R
     * picks the icon by the check-in letter in jibie. JZ, x, GPS, WIFI and WO pick fixed icons,
     * and any other value keeps x0. JULI defaults to 0 when it is not numeric.
     */
    protected void addItem(String code, String msg, GeoPoint sxptx, String leibie, String jibie, String MOVE_FLAG, String JULI) {
        Drawable marker=getResources().getDrawable(R.drawable.x0);
        int jb;
        int juli=0;
        try {jb=Integer.parseInt(jibie); }   catch (Exception err){ jb = 1; }
        try{ juli=Integer.parseInt(JULI);} catch (Exception err){juli=0;}
        if (leibie.equals("A")) marker=getResources().getDrawable(config.iconA[jb]);
        else if (leibie.equals("B")) marker=getResources().getDrawable(config.iconB[jb]);
        else if (leibie.equals("C")) marker=getResources().getDrawable(config.iconC[jb]);
        else if (leibie.equals("D")) marker=getResources().getDrawable(config.iconD[jb]);
        else if (leibie.equals("E")) marker=getResources().getDrawable(config.iconE[jb]);
        else if (leibie.equals("F")) marker=getResources().getDrawable(config.iconF[jb]);
        else if (leibie.equals("G")) marker=getResources().getDrawable(R.drawable.marker_ba);
        else if (leibie.equals("R")) {
            if (jibie.equals("A")) marker=getResources().getDrawable(R.drawable.xs);
            else if (jibie.equals("B"))  marker=getResources().getDrawable(R.drawable.xx);
            else if (jibie.equals("C"))  marker=getResources().getDrawable(R.drawable.xw);
            else if (jibie.equals("D"))  marker=getResources().getDrawable(R.drawable.xf);
            else if (jibie.equals("E"))  marker=getResources().getDrawable(R.drawable.xc);
            else if (jibie.equals("F"))  marker=getResources().getDrawable(R.drawable.xh);
            else if (jibie.equals("G"))  marker=getResources().getDrawable(R.drawable.xb);
            else if (jibie.equals("H"))  marker=getResources().getDrawable(R.drawable.xz);
            else if (jibie.equals("I"))  marker=getResources().getDrawable(R.drawable.xd);
            else if (jibie.equals("J"))  marker=getResources().getDrawable(R.drawable.xj);
        } else if (leibie.equals("JZ")) marker=getResources().getDrawable(R.drawable.red_dian_15);
        else if (leibie.equals("x")) marker=getResources().getDrawable(R.drawable.red_dian_7);
        else if (leibie.equals("GPS")) marker=getResources().getDrawable(R.drawable.gps_1);
        else if (leibie.equals("WIFI")) marker=getResources().getDrawable(R.drawable.wifi);
        else if (leibie.equals("WO")) marker=getResources().getDrawable(R.drawable.wo);

        //create OverlayItem with GeoPoint,title,snippet
        if (marker==null)
            marker=getResources().getDrawable(R.drawable.x0);
        try {
            OverlayItem item = new OverlayItem(sxptx, msg, code);
            item.setMarker(marker);
            ItemizedOverlay itemOverlay = new ItemizedOverlay(marker, mMapView);
            //将Item添加到itemOverlay中,注意:同一个EditOverlay中的item要求有相同的图标
            itemOverlay.addItem(item);
            // 将itemOverlay添加到MapView中
            mMapView.getOverlays().add(itemOverlay);
        } catch (Exception err){}

         // Labels check-ins and non-moving points more than 300 m away. The label is the text
         // after the first "-" when that dash is not at the start, e.g. "x-y-z" shows "y-z".
         if (leibie.equals("R") || (!MOVE_FLAG.equals("1") && juli>300)) {
            TextOverlay to = new TextOverlay(mMapView);
            TextItem ss=new TextItem();
            ss.align = 1;
            ss.fontColor=textColor;
            ss.bgColor=textColor1;
            ss.fontSize=16;
            if (msg.indexOf("-")>0) ss.text=msg.substring(msg.indexOf("-")+1);
            else ss.text=msg;
            ss.pt=sxptx;

            to.addText(ss);
            mMapView.getOverlays().add(to);
         }

    }

    /**
     * Item overlay for the user's own position. Only ZZB_LOC_Receiver creates it, so the tap
     * handling below exists only after a location broadcast has been handled.
     */
    public class MyOverlay extends ItemizedOverlay  {

        public MyOverlay (Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        @Override
        public boolean onTap(int i) {
            // Reads the tapped item but uses none of its fields; returning true reports the tap as
            // handled.
            OverlayItem item = getItem(i);
            item.getPoint();
            item.getTitle();
            item.getSnippet();

            return true;
        }
        /**
         * Map-tap handler that drives the measurement through cj_star, ignoring the same point
         * tapped twice in a row. In state 0 the tap becomes the start point. In state 1 it becomes
         * the end point, and when the rounded distance is above 0 m the result is drawn and the
         * state returns to -1. In state -1, a tap that is not 0 m from the last end point clears
         * the measurement line.
         */
        public boolean onTap(GeoPoint pt, MapView mMapView) {

            if (pt.equals(old_pt)) return false;
            old_pt=pt;
            if (cj_star==0) {
                cj_star=1;
                cj_pt1=pt;
                if (graphicsOverlay2!=null) {
                    mMapView.getOverlays().remove(graphicsOverlay2);
                    mMapView.refresh();
                    graphicsOverlay2 = null;
                }
                measureButton.setText("测距");
            }else if (cj_star==1) {
                cj_pt2=pt;
                try {
                    double lat2=(double)cj_pt1.getLatitudeE6()/1000000;
                    double lng2=(double)cj_pt1.getLongitudeE6()/1000000;
                    double lat1=(double)cj_pt2.getLatitudeE6()/1000000;
                    double lng1=(double)cj_pt2.getLongitudeE6()/1000000;
                    double EARTH_RADIUS=6378100;
                    double radLat1 = (lat1 * Math.PI / 180.0);
                    double radLat2 = (lat2 * Math.PI / 180.0);
                    double a = radLat1 - radLat2;
                    double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);
                    // Haversine great-circle distance with a 6378100 m radius. Two points 0.001°
                    // apart in latitude give a = 1.745e-5 rad and s ≈ a, which times the radius is
                    // about 111 m.
                    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                            Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
                    s = s * EARTH_RADIUS;

                    long meters = Math.round(s);
                    // A distance rounding to 0 m keeps cj_star at 1, so the next tap is tried as
                    // the end point again.
                    if (meters>0) {
                        cj_star = -1;
                        measureButton.setText(meters+"m");
                        graphicsOverlay2 = new GraphicsOverlay(mMapView);
                        GeoPoint[] linePoints = new GeoPoint[2];
                        Geometry lineGeometry = new Geometry();
                        linePoints[0] = cj_pt1;
                        linePoints[1] = cj_pt2;
                        lineGeometry.setPolyLine(linePoints);
                        Symbol tSymbol = new Symbol();
                        Symbol.Color lineColor = tSymbol.new Color();
                        lineColor.red = 0;
                        lineColor.green = 0;
                        lineColor.blue = 255;
                        lineColor.alpha = 255;
                        tSymbol.setLineSymbol(lineColor, 5);
                        Graphic lineGraphic = new Graphic(lineGeometry, tSymbol);
                        graphicsOverlay2.setData(lineGraphic);
                        mMapView.getOverlays().add(graphicsOverlay2);
                        mMapView.refresh();
                        Toast.makeText(getApplicationContext(), "距离：" + meters + " 米", 3000).show();
                    }
                } catch (Exception err){Toast.makeText(getApplicationContext(), "err："+err, 3000).show();}

            } else{
                try {
                    double lat2 = (double) pt.getLatitudeE6() / 1000000;
                    double lng2 = (double) pt.getLongitudeE6() / 1000000;
                    double lat1 = (double) cj_pt2.getLatitudeE6() / 1000000;
                    double lng1 = (double) cj_pt2.getLongitudeE6() / 1000000;
                    double EARTH_RADIUS = 6378100;
                    double radLat1 = (lat1 * Math.PI / 180.0);
                    double radLat2 = (lat2 * Math.PI / 180.0);
                    double a = radLat1 - radLat2;
                    double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);
                    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                            Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
                    s = s * EARTH_RADIUS;
                    s = Math.round(s);
                    // A tap that rounds to 0 m from the last end point returns early and leaves
                    // the measurement line in place.
                    if (s <= 0) return false;
                } catch (Exception err){}
                if (graphicsOverlay2!=null) {
                    mMapView.getOverlays().remove(graphicsOverlay2);
                    mMapView.refresh();
                    graphicsOverlay2 = null;
                }
                measureButton.setText("测距");
            }

            return false;
        }
    }

    /**
     * Handles location broadcasts. It parses the la and lo micro-degree strings, using 0 when they
     * are missing or non-numeric, stores the fix in currentPoint and adds a marker whose icon
     * follows the is_wifi_location prefix. The address extra goes into wdwz, with a placeholder
     * when empty, and the spinner is hidden; exceptions are swallowed.
     */
    class ZZB_LOC_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                latitude=intent.getStringExtra("la");
                longitude=intent.getStringExtra("lo");
                if (longitude==null) longitude="";
                if (latitude==null) latitude="";
                int la_n=0, lo_n=0;
                try{ la_n = Integer.parseInt(latitude);}   catch (Exception err){}
                try{ lo_n = Integer.parseInt(longitude);}   catch (Exception err){}
                currentPoint =new GeoPoint(la_n, lo_n);

                Drawable mark =getResources().getDrawable(R.drawable.wo);
                String is_wifi_location = intent.getStringExtra("is_wifi_location");
                if (is_wifi_location==null) is_wifi_location="";
                if (is_wifi_location.startsWith("GPS")) mark =getResources().getDrawable(R.drawable.wo_gps);
                else if (is_wifi_location.startsWith("wifi")) mark =getResources().getDrawable(R.drawable.wo_wifi);
                else mark =getResources().getDrawable(R.drawable.wo);

                GeoPoint point1 = currentPoint;
                OverlayItem item1 = new OverlayItem(point1, "item1", "item2");
                item1.setMarker(mark);
                // A new overlay is added for each broadcast; start_dw removes the one referenced
                // here before the next request.
                MyitemOverlay = new MyOverlay(mark, mMapView);
                //将Item添加到itemOverlay中,注意:同一个EditOverlay中的item要求有相同的图标
                MyitemOverlay.addItem(item1);
                // 将itemOverlay添加到MapView中
                mMapView.getOverlays().add(MyitemOverlay);
                mMapView.refresh();

                wdwz=intent.getStringExtra("AddStr");
                if (wdwz==null) wdwz="";
                if (wdwz.length()<=0) wdwz="无位置";
                loc_type = intent.getStringExtra("loc_type");

                setProgressBarIndeterminateVisibility(false);
            }catch (Exception err){}

            wc_flag++;

        }
    }
    @Override
    protected void onDestroy() {
        // Tells the location component to stop, then unregisters the receiver and destroys the
        // map. mMapView is static, so it is set to null and code that checks it for null skips the
        // destroyed view.
        Intent intent = new Intent("com.zdt.zzb.action.Stop_LOC");
        sendBroadcast(intent);

        //退出时销毁定位
        try{ unregisterReceiver(LOCReceiver);
        } catch (Exception err){}
        try{
            if (mMapView != null){
                mMapView.destroy();
            }
            mMapView = null;
        } catch (Exception err){}
        super.onDestroy();

    }

    @Override
    protected void onPause() {
  	  // Map lifecycle calls are forwarded only while the view exists.
  	  if (mMapView != null)
  		mMapView.onPause();
          super.onPause();
    }

    @Override
    protected void onResume() {
  	  if (mMapView != null)
  		mMapView.onResume();
          super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back finishes the screen once per press and ignores key repeats; returning true for
          // every key consumes all key presses, not only back.
          if (keyCode == KeyEvent.KEYCODE_BACK &&
                  event.getRepeatCount() == 0) {
                this.finish();
          }

          return true;
    }
   /**
    * Modal alert that back or an outside touch cannot dismiss; its single button only closes it.
    * It must run on the UI thread, as every caller here does.
    */
   private void showAlert(String msg) {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setMessage(msg)
                  .setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        }
        });
        AlertDialog alert = builder.create();
        alert.show();

  }
   
}
