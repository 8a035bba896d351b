/*
 * Shows one employee's location track and check-ins for one day on a map page loaded into a
 * WebView, and diagnoses gaps and failures in that track. The data moves through a fixed chain of
 * steps. The page-finished callback calls get_marker_list, whose worker thread fetches the track
 * and posts it to zzb_Handler. marker_list parses the track into listItem and posts code 4, which
 * starts get_marker_list_qiandao; that reply drives marker_list_qiandao, which fills qiandao and
 * kh_qiandao, labels the status buttons and schedules show_dian to draw markers and set_zt to
 * paint a 144-cell time bar. Replies carry "&KEY=value" fields read with get_zd, and select_flag
 * records how far the second fetch got so the attendance buttons can turn away early taps.
 */
package com.weldero.zzb.zdtzzb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class list_gps_10f_Overlay extends Activity{


	ZZB_LOC_Receiver LOCReceiver = null;
	int msg_xh = 0;
	/**
	 * Filled by marker_list_qiandao with up to seven dates from the comma list in the zh_dw_rq
	 * field; slots with no date keep the "未打卡" placeholder, and index 7 always holds the
	 * custom-date label.
	 */
	String[] rq = new String[8];
	int cj_star = -1;
	
	private static       int Operation;
	  Button title_center;	
	  ImageView gjjl_ts;
	  ImageView im;
	  EditText sxtj_msg;
	  Button cj;
	  private RadioButton radio1;
	  private RadioButton radio2;
	  private RadioButton radio3;
	  private RadioButton radio4;
	  private RadioButton radio5;
	  private RadioButton radio6;
	  private RadioButton radio7;
	  private RadioButton radio8;

	  private Handler handler=new Handler();
	private Handler zzb_Handler;
	private String ZDKH = "0";
	private String add_flag = "0";
	String err_msg = "";
	/**
	 * Track reply from get_marker_list, beginning with "ok:" and holding one record per line; the
	 * handler assigns it on the main thread just before marker_list reads it.
	 */
	String result = "";
	/**
	 * Each get_marker_list call increments this counter and tags its message with the new value;
	 * the handler parses a reply only if its tag still equals fetch_no, so a slow reply for an
	 * earlier date cannot overwrite a newer one.
	 */
	int fetch_no = 0;
	/**
	 * Check-in reply, written by the get_marker_list_qiandao worker thread; it stays empty until
	 * that fetch finishes, and btnZd treats empty as "still loading".
	 */
	String result_kh = "";
	String YWY_GZ_ZT_S = "";
	String sxtj = "";
	String RQ="",YWY_NAME = "",wt_time="";
	/**
	 * Readable list of every track record, rebuilt by marker_list and shown by the btnList dialog;
	 * it keeps this placeholder until a track reply has been parsed.
	 */
	String dw_list="无自动定位记录";
	String loc_type="";
	String wdwz="";
	String la = "";
	String lo = "";
	String ywy_name_s="";
	String SP_FLAG="";
	/**
	 * Explanation shown when btnTel is tapped, chosen by the diagnosis at the end of
	 * marker_list_qiandao.
	 */
	String ts_xx = "";
	String Msession="";

	String khlb_jb = "";
	int BB=0;
	int dw_flag = 0;
	int hc_flag = 0;
	int wc_flag = 0;
	/**
	 * One line per check-in, built by marker_list_qiandao; btnQDList swaps in a placeholder when
	 * it is empty.
	 */
	String qd_list = "";
	String s_msg = "";
	/**
	 * Current minute of the day according to the server (0–1440, e.g. 8:00 is 480), used to close
	 * a still-open on-duty period when measuring gaps; it defaults to 1440 when the field cannot
	 * be parsed.
	 */
	int dq_fen = 0;
	int fen = 0;
	/**
	 * Expected minutes between automatic fixes (default 10). A gap is reported only when it
	 * exceeds yg_dwzq*gjds, and a value of zero or less turns off the checks in dwd_qs and dwd_sb.
	 */
	int yg_dwzq = 0;
	String zt_msg = "";
	  String loc_zd_list = "";
	  String QD_SB_FLAG = "";

	  /**
	   * Geofence centre and radius read from the track reply; the circle is drawn only when the
	   * radius is positive and the centre is not 0,0.
	   */
	  float   wl_lo = 0,wl_la = 0;
	  int wl_bj = 0,wl_qdkz = 0;

	  /**
	   * Number of track points whose address flags a possibly fake position; marker_list resets it
	   * on every run and counts again.
	   */
	  int xnwz_sl = 0;

		/**
		 * Attendance-review values copied from the check-in reply and forwarded to the review
		 * screens; onActivityResult can replace several of them after an approval.
		 */
		String KQROWID="";
		String SP_SX="";
		String KQBR_MYD="";
		String KQSH_DATE="";
		String KQSH_JIEGUO="";
		String KQSB_TIME="";
		String KQSF_FEN="";
		String KQSH_MSG="";
		String KQBF_TIME_LEN="";
		String KQ_JF = "";
		String KQSH_JIEGUO_STR="";

		/**
		 * 0 while the check-in fetch is pending, 1 when its reply did not start with "ok:", 2 when
		 * the request threw, and 3 once marker_list_qiandao has begun parsing; kq_shenhe and
		 * qd_shenhe proceed only at 3.
		 */
		int select_flag=0;

		int dwd_sl = 0;
		int time_start = 0;
		int time_end = 0;
		int TIME_LEN = 0;
		int qs_dwd_sc = 0;
		String dw_yc_time = "";	
		
		String user_name = "";
		/**
		 * Multiplier on yg_dwzq for gap detection, read from preferences with default 5; with
		 * yg_dwzq=10, a gap must exceed 50 minutes to be reported.
		 */
		int gjds = 5;
		  
	  int gjjl_cs=0;
	/**
	 * One map per track record in reply order, with keys fen, mlo, mla, zt ("" for a fix, "X" for
	 * a failure), QD_TYPE, DW_POINT, LOC_DZ and others. It is null until the first marker_list
	 * run, which is why several readers check for null.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * Plain check-ins (no customer name) and customer-visit check-ins; marker_list_qiandao
	 * rebuilds both, and show_dian and set_zt draw them.
	 */
	private ArrayList<HashMap<String, Object>> qiandao = null;
	private ArrayList<HashMap<String, Object>> kh_qiandao = null;
  Button btnTel;
  SharedPreferences settings;

	WebView mMapView;

  @Override 
  protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
	  // Window features must be requested before setContentView, otherwise the framework throws.
	  this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	  config.err_program="list_gps_10f_Overlay.java";
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.list_gps_10f_overlay);
		  // Pads the content view by the system-bar insets so the title buttons and the map are
		  // not drawn under the status or navigation bar.
		  ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		      return insets;
		  });
		// 设置返回监听器
	    Button titleLeftButton = (Button) findViewById(R.id.title_left);
	    titleLeftButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // 当返回按钮被点击时，关闭当前Activity
	        	list_gps_10f_Overlay.this.finish();
	        }
	    });
	    // 设置说明监听器
	    title_center=(Button)findViewById(R.id.title_center);
	    title_center.setText("打卡");  
	    Button titleRightButton = (Button) findViewById(R.id.title_right);
	    titleRightButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?CZ=DK_LOC";
	        	config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
	        }
	    });

	    YWY_NAME=getIntent().getStringExtra("YWY_NAME");
	    if (YWY_NAME==null) YWY_NAME="";
		// Spaces are stripped because the name is concatenated into request URLs and compared with
		// user_name to decide whether users are viewing their own track.
		YWY_NAME=YWY_NAME.trim().replace(" ", "");	
	    RQ=getIntent().getStringExtra("RQ");
	    if (RQ==null) RQ="";
	    // MODE_MULTI_PROCESS makes the framework reload the preference file on open, so values
	    // written by other processes of the app are seen here.
	    settings = config.context.getSharedPreferences(
				"SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
		Msession = settings.getString("Msession", "");
		khlb_jb = settings.getString("khlb_jb", "");
		BB = settings.getInt("BB", 0);
		SharedPreferences SETTING_gjjl_cs = config.context.getSharedPreferences(
				"SETTING_gjjl_cs", android.content.Context.MODE_MULTI_PROCESS);
		gjjl_cs =SETTING_gjjl_cs.getInt("gjjl_cs", 0);
		user_name = settings.getString("user_name", "");
		SharedPreferences gz_zt=config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_MULTI_PROCESS);
		SharedPreferences gjds_sp=config.context.getSharedPreferences("dw_gjds", android.content.Context.MODE_MULTI_PROCESS);
		gjds = gjds_sp.getInt("dw_gjds", 5);
		mMapView = (WebView) findViewById(R.id.bmapView);
	      WebSettings webSettings = mMapView.getSettings();
	      webSettings.setJavaScriptEnabled(true);
	      webSettings.setDomStorageEnabled(true);
	      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	      SharedPreferences ht_run_fs = config.context.getSharedPreferences("ht_run_fs", android.content.Context.MODE_MULTI_PROCESS);
			// A stored "2" (also the default) loads the first map page; any other value loads the
			// alternative page.
			String gps_server=ht_run_fs.getString("ht_run_fs", "2");
			if(gps_server.equals("2")){
			mMapView.loadUrl(config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/s2_tdt.html");
			}else{
			mMapView.loadUrl(config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/s2_bd.html");//百度坐标系
		}

	      // Fetching waits for onPageFinished because markers are drawn by calling functions that
	      // the loaded page defines. The 300 ms delay lets the map finish laying out, and
	      // checkResize runs only if the page has created map.
	      mMapView.setWebViewClient(new WebViewClient() {
	    	  @Override
	    	  public void onPageFinished(WebView view, String url) {
	    	  super.onPageFinished(view, url);
	    	  view.postDelayed(() -> {
	    	    view.evaluateJavascript(
	    	      "javascript:(function() {" +
	    	      "   if (typeof map !== 'undefined' && map) {" +
	    	      "     console.log('Android 触发 checkResize');" +
	    	      "     map.checkResize();" +
	    	      "   }" +
	    	      " })();",
	    	      null
	    	    );
	    	    get_marker_list();
	    	  }, 300);
	    	  }});

		// 设置日期选择监听器
	    Button btnrqxz = (Button) findViewById(R.id.btnrqxz);
	    btnrqxz.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	LayoutInflater mLayoutInflater =LayoutInflater.from(list_gps_10f_Overlay.this);
	    		final View textEntryView =(mLayoutInflater).inflate(R.layout.zzb_xzrq_dialog,null);
	    		AlertDialog.Builder ad1 = new AlertDialog.Builder(list_gps_10f_Overlay.this);
	    		ad1.setTitle("选择日期");
	    		ad1.setView(textEntryView);

	        	ad1.setPositiveButton("确定", new DialogInterface.OnClickListener()
	        	{
	        	@Override
	        	public void onClick(DialogInterface dialog, int whichButton)
	        	{
	        	//按下“确定”按钮
	        	DatePicker mDatePicker=(DatePicker)textEntryView.findViewById(R.id.mDatePicker);
	        	// DatePicker months are 0-based, so one is added; the result is an unpadded
	        	// "Y.M.D" string, e.g. year 2020, month index 0, day 5 gives "2020.1.5".
	        	String sRq=mDatePicker.getYear()+"."+(mDatePicker.getMonth() + 1)+"."+mDatePicker.getDayOfMonth();
	        	Toast.makeText(list_gps_10f_Overlay.this, sRq, Toast.LENGTH_LONG).show();
	        	// clearAll wipes the previous day's drawing. get_marker_list then advances
	        	// fetch_no, so a late reply for the old date is dropped.
	        	mMapView.evaluateJavascript("javascript:clearAll()", null);
	        	RQ=sRq;
	        	get_marker_list();
	        	}
	        	}
	        	);
	        	ad1.setNegativeButton("取消", new DialogInterface.OnClickListener()
	        	{
	        	public void onClick(DialogInterface dialog, int whichButton)
	        	{
	        	//按下取消按钮
	        	}
	        	});
	        	ad1.create();
	        	ad1.show();
	        }
	    });

	    RQ=getIntent().getStringExtra("RQ");
	    if (RQ==null) RQ="";	
	    ZDKH=getIntent().getStringExtra("ZDKH");
	    if (ZDKH==null) ZDKH="";
	    ywy_name_s=getIntent().getStringExtra("name_s");
	    if (ywy_name_s==null) ywy_name_s="";	
		SP_FLAG=getIntent().getStringExtra("SP_FLAG");
		// SP_FLAG "1" switches the screen to approval mode (button labels and the approval screen
		// in kq_shenhe); a missing value counts as "0".
		if (SP_FLAG==null) SP_FLAG="0";
	    title_center.setText(RQ);
	    err_msg = getString(R.string.net_err).toString();
		// Built on the main thread, so handleMessage runs there, and the worker threads hand their
		// results over through it.
		zzb_Handler = new Handler(new WeChatCallback());
		
		Button btnZd=(Button)findViewById(R.id.btnZd);
		btnZd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					zt_msg=get_zd(result_kh, "zt_msg");
					if (zt_msg==null) zt_msg="";
					// replaceAll already replaces every occurrence, so this loop runs once
					// whenever the text holds a <br>.
					while(zt_msg.indexOf("<br>")>=0){
						zt_msg=zt_msg.replaceAll("<br>", "\n");	
					}
					// Checks three states in order: no check-in reply yet, no track parsed yet,
					// and a parsed but empty track. The empty case shows a warning with the
					// private-message option and stops; otherwise the parameters are refreshed and
					// the diagnosis dialog opens.
					if(result_kh.length()<=0){
						showAlert("提示","正在获取数据，请稍候几秒。若时间太长，就退出，重新执行本功能。");
					}else{
						if(listItem==null){
							Toast.makeText(getApplicationContext(), "等数据获取", Toast.LENGTH_LONG).show();
						}else{
							if(listItem.size()<=0){

							try {
								showAlert2("当日未签到上班。签到上班：启动定位轨迹；签到下班：终止定位轨迹。其他签到不影响轨迹。不签到上班，就不会有自动定位轨迹。\n\n注意：若员工告诉已签到，但仍有此信息，请员工退出到登录界面，仔细检查登录的是不是自己的账号："+YWY_NAME+"\n\n解决此类问题的根本办法，就是完善制度，规定：不按时签到（打卡）者，依现行考勤制度处理。\n\n"+zt_msg);
							} catch (Exception e) {}
							return;
							}
							try {
								// Same fallbacks as get_marker_list_qiandao: a 10-minute interval
								// and minute 1440 when the fields are missing or not numeric.
								yg_dwzq=Integer.parseInt(get_zd(result_kh, "yg_dwzq"));
							} catch (Exception e) {
								yg_dwzq=10;
							}
							try {
								dq_fen=Integer.parseInt(get_zd(result_kh, "DQ_FEN"));//LONG（0-1440）当前时间的分钟数。如8：00=480
							} catch (Exception e) {
								dq_fen=1440;
							};	
							QD_SB_FLAG=get_zd(result_kh, "QD_SB_FLAG");if(QD_SB_FLAG==null) QD_SB_FLAG="";
							dw_msgAlert();
						}
					}
				
				}});	
	    
		Button btnCjwt=(Button)findViewById(R.id.btnCjwt);
		btnCjwt.setText("了解");
    	btnCjwt.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_guiji_zt.jsp";
				config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
			} catch (Exception e) {}
		}});

		Button btnCj=(Button)findViewById(R.id.btnCj);
		btnCj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				SharedPreferences sp = config.context.getSharedPreferences("g", android.content.Context.MODE_MULTI_PROCESS);
				String g = sp.getString("g", "");
				config.showAlert(list_gps_10f_Overlay.this, g);
				}});
		btnTel=(Button)findViewById(R.id.btnTel);
		btnTel.setText("");
		Button btnSPKQ=(Button)findViewById(R.id.btnSPKQ);
		// In view mode the label starts as "查考勤"; marker_list_qiandao relabels it once the review
		// status is known.
		if(SP_FLAG.equals("0"))btnSPKQ.setText("查考勤");
		btnSPKQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							kq_shenhe();								
			}});
		Button btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list_gps_10f_Overlay.this.finish();
			}});
				Button btnZf=(Button)findViewById(R.id.btnZf);
		if(SP_FLAG.equals("1"))btnZf.setText("现场审批");
		btnZf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only BB values 1, 4 and 5 may open the on-site record list; any other value
					// shows a notice and returns.
					if(BB != 1&&BB != 4&&BB != 5){
						try {
							showAlert("提示","现场记录为专业版功能，您所用版本，不具备此功能，请操作其他功能。");
						} catch (Exception e) {}
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(list_gps_10f_Overlay.this, ywy_zdbf_list_kh_Activity.class);
					intent.putExtra("form", "");
					intent.putExtra("YWY_NAME", YWY_NAME);
					intent.putExtra("name_s", "");
					intent.putExtra("RQ",RQ);
					intent.putExtra("SP_FLAG", SP_FLAG);
					startActivity(intent);
				
				}});
			Button btnList=(Button)findViewById(R.id.btnList);
			btnList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Counts visits to the record list, capped at 10. The in-memory gjjl_cs is not
					// advanced, so each visit to this screen adds at most one to the stored value.
					if(gjjl_cs<10){
						SharedPreferences.Editor spe = config.context.getSharedPreferences(
								"SETTING_gjjl_cs", Activity.MODE_MULTI_PROCESS).edit();
						spe.putInt("gjjl_cs", gjjl_cs+1);
						spe.commit();
					}
					// dwd_qs and dwd_sb return "" when there is nothing to report, so the
					// explanation is appended only to non-empty results; the wording depends on
					// whether users are viewing their own track.
					String dw_list_qs=dwd_qs();
					if(dw_list_qs==null) dw_list_qs="";
					if(dw_list_qs.length()>0){
						if(YWY_NAME.equals(user_name)){
							dw_list_qs="\n\n如下时间段没有定位记录："+"\n"+dw_list_qs+"\n这是因为这段时间手机中的app没有正常运行，请检查手机设置。点《手机设置》按钮看怎么设置手机";

						}else{
							dw_list_qs="\n\n如下时间段没有定位记录："+"\n"+dw_list_qs+"\n这是因为这段时间手机中的app没有正常运行，请员工检查手机设置。点《手机设置》按钮看怎么设置手机，员工在《账户管理－手机设置》功能中对照检查。";
						}
					}
					String dw_list_sb=dwd_sb();//定位失败
					if(dw_list_sb==null) dw_list_sb="";
					if(dw_list_sb.length()>0){
						if(YWY_NAME.equals(user_name)){
							dw_list_sb="\n\n如下时间段定位失败："+"\n"+dw_list_sb+"\n这是因为这段时间手机网络不行、或定位权限关闭，请检查手机设置。点《手机设置》按钮看怎么设置手机";

						}else{
							dw_list_sb="\n\n如下时间段定位失败："+"\n"+dw_list_sb+"\n这是因为这段时间手机网络不行、或定位权限关闭，请员工检查手机设置。点《手机设置》按钮看怎么设置手机，员工在《账户管理－手机设置》功能中对照检查。";
						}
					}

					SharedPreferences gz_zt=config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
					SharedPreferences timeSh = config.context.getSharedPreferences("DW_TIME", android.content.Context.MODE_MULTI_PROCESS);
					long DW_TIME1=timeSh.getLong("DW_TIME1",0);
					long DW_TIME2=timeSh.getLong("DW_TIME2",0);
					
						
					try {
						 showAlert("定位记录",dw_list+dw_list_qs+dw_list_sb);
					} catch (Exception e) {}
					}
		});
				
		Button btnQDList=(Button)findViewById(R.id.btnQDList);
		btnQDList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Replacing an empty list with the placeholder has no effect on qd_shenhe,
					// which opens its own screen.
					if(qd_list.length()<=0) qd_list="无签到记录";
					qd_shenhe();	
					return;
					}
		});

		LOCReceiver = new ZZB_LOC_Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zdt.zzb.action.czing_ZZB_location");
		start_dw();

  } 
  /**
   * getIdentifier returns 0 when the platform dimension is not found, so the method then returns 0
   * rather than a size.
   */
  private int getStateBar_height() {
	    int result = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height",
	            "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	public void kq_shenhe(){	
		// Blocks the review until the check-in reply has been parsed (select_flag 3). When SP_FLAG
		// is "1" it opens the approval screen with the trajectory statistics; otherwise it opens
		// the read-only view. Both start with request code 1 so onActivityResult can pick up an
		// approval.
		if(select_flag==0){
			showAlert("提示","尚未完成查询，请稍等");
			return;
		}else if(select_flag==1){
			showAlert("提示","查询结果失败，请退出本页面重新进入");
			return;
		}else if(select_flag==2){
			showAlert("提示","网络不通，导致查询失败，请检查网络、退出本页面重新进入");
			return;
		}
		if(SP_FLAG.equals("1")){
			Intent intent = new Intent();
			intent.putExtra("ROWID", KQROWID);
			intent.putExtra("NAME",YWY_NAME);
			intent.putExtra("name_s",ywy_name_s);
			intent.putExtra("RQ",RQ);
			intent.putExtra("KQ_JF",KQ_JF);
			intent.putExtra("SP_SX",SP_SX);
			intent.putExtra("SP_FLAG",SP_FLAG);
			intent.putExtra("view_GUIJI","1");

			intent.putExtra("SH_JIEGUO_STR",KQSH_JIEGUO_STR);
			intent.putExtra("SH_JIEGUO",KQSH_JIEGUO);
			intent.putExtra("BR_MYD",KQBR_MYD);
			intent.putExtra("SB_TIME",KQSB_TIME);
			intent.putExtra("SF_FEN",KQSF_FEN);
			intent.putExtra("SH_MSG", KQSH_MSG);
			intent.putExtra("BF_TIME_sm", "");
			intent.putExtra("BF_TIME_LEN", KQBF_TIME_LEN);
			intent.putExtra("dwd_sl", dwd_sl+"");
			intent.putExtra("time_start", time_start+"");
			intent.putExtra("time_end", time_end+"");
			intent.putExtra("TIME_LEN", TIME_LEN+"");
			intent.putExtra("qs_dwd_sc", qs_dwd_sc+"");
			intent.putExtra("dw_yc_time", dw_yc_time);
			
			intent.putExtra("position","0");
			intent.setClass(getApplicationContext(), kaoqing_shrkq_Activity.class);
			startActivityForResult(intent,1);
		}else{
			Intent intent = new Intent();
			intent.putExtra("ROWID", KQROWID);
			intent.putExtra("YWY_NAME",YWY_NAME);
			intent.putExtra("name_s",ywy_name_s);
			intent.putExtra("RQ",RQ);
			intent.putExtra("KQ_JF",KQ_JF);
			intent.putExtra("SP_SX",SP_SX);
			intent.putExtra("SP_FLAG",SP_FLAG);
			intent.putExtra("view_GUIJI","1");

			intent.putExtra("SH_JIEGUO_STR",KQSH_JIEGUO_STR);
			intent.putExtra("SH_JIEGUO",KQSH_JIEGUO);
			intent.putExtra("BR_MYD",KQBR_MYD);
			intent.putExtra("SB_TIME",KQSB_TIME);
			intent.putExtra("SF_FEN",KQSF_FEN);
			intent.putExtra("SH_MSG", KQSH_MSG);
			intent.putExtra("BF_TIME_sm", "");
			intent.putExtra("BF_TIME_LEN", KQBF_TIME_LEN);
			
			intent.putExtra("position","0");
			intent.putExtra("SH_DATE", KQSH_DATE);
			intent.setClass(getApplicationContext(), kaoqing_view_Activity.class);
			startActivityForResult(intent,1);
		}		
	}
	public void qd_shenhe(){
		
		// Uses the same select_flag gate as kq_shenhe, then opens the day's check-in list for
		// YWY_NAME and RQ.
		if(select_flag==0){
			showAlert("提示","尚未完成查询，请稍等");
			return;
		}else if(select_flag==1){
			showAlert("提示","查询结果失败，请退出本页面重新进入");
			return;
		}else if(select_flag==2){
			showAlert("提示","网络不通，导致查询失败，请检查网络、退出本页面重新进入");
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setClass(this, list_qiandao_rq_Activity.class);
			intent.putExtra("NAME", YWY_NAME);
			intent.putExtra("RQ",RQ);
			intent.putExtra("SP_SX",SP_SX);
			intent.putExtra("SP_FLAG",SP_FLAG);
			startActivity(intent);
		} catch (Exception e) {}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(intent==null)return;
		if ("".equals(intent))  return; 
		// Only a RESULT_OK return whose CZ is "KQSP" updates the cached review fields and relabels
		// the button, so the next kq_shenhe call forwards the approved values.
		if(resultCode==RESULT_OK)
		{
			try {
				String cz=intent.getStringExtra("CZ");if(cz==null)cz="";
				if(cz.equalsIgnoreCase("KQSP")){	
					KQSB_TIME=intent.getStringExtra("SB_TIME");
					KQBR_MYD=intent.getStringExtra("sp_jxf_msg");
					KQSH_JIEGUO=intent.getStringExtra("qd_type_msg");
					KQSH_JIEGUO_STR=intent.getStringExtra("SH_JIEGUO_STR");
					KQSF_FEN=intent.getStringExtra("sp_sf_fen");
					KQSH_MSG=intent.getStringExtra("qd_msg");
					Button btnSPKQ=(Button)findViewById(R.id.btnSPKQ);
					btnSPKQ.setText("已审");
				}
			} catch (Exception e) {
				showAlert("提示","代码：0：刷新屏幕出错，但已经正确保存:"+e+"。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
			}
		}
	}

		private void showAlert_permission(String message){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int id)
				{
					// Request code 5001 is handled in onRequestPermissionsResult, which calls
					// start_dw when every permission was granted.
					ActivityCompat.requestPermissions(list_gps_10f_Overlay.this, config.LOCATION_mpermission, 5001);
				}
				});	
				AlertDialog alert =b.create();
				alert.setCancelable(true);
				alert.setCanceledOnTouchOutside(true);
				alert.show();

		}
	
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// xh stops at the first denied permission, so reaching grantResults.length means all
			// were granted; an empty array also counts as granted. Code 5001 is the location
			// request and code 5 is the phone-call request from showAlert.
			int xh = 0;
			for(; xh < grantResults.length; xh++) {
				if (grantResults[xh]!= PackageManager.PERMISSION_GRANTED) {
					//如果有权限没有被允许
					break;
				}
			}
			if(xh >= grantResults.length){
				if(requestCode ==5001){
					start_dw();
				}else if(requestCode ==5) {
					showAlert("提示", "已授权，再次点号码，拨打电话");
				}
			}else{
				if(requestCode ==5001){
					showAlert("提示","您已拒绝权限:将导致本app无法正常运行。您可以在设置app中修改权限，注意：权限必须是《始终允许》定位，确保本软件后台运行时，仍可定位。");
				}else if(requestCode ==5) {
					showAlert("提示", "拒绝权限:无法通过本app直接拨打电话。");
				}
			}
		}

		protected void get_marker_list(){
		setProgressBarIndeterminateVisibility(true);
		// Captured before the thread starts, so the message carries the number that was current
		// when the request was made.
		final int no=++fetch_no;
		new Thread() {
		@Override
		public void run() {
		String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_daibanshiyi.jsp?Msession="+Msession+"&CZ=TEST_LIST_GPS_10F&RQ="+RQ+"&YWY_NAME="+YWY_NAME;
		
		Message msg=new Message();
		msg.arg1=no;
		try {
			// Reply codes for the handler: 1 for a reply starting "ok:", 2 for any other reply
			// (shown to the user), 3 when the request throws.
			String reply =config.httpPOST(url,"");
			msg.obj=reply;
			if(reply.startsWith("ok:")){
				msg.what = 1;	
				add_flag=get_zd(reply, "ADD_KH_GPS_FLAG");
			}
			else {
				msg.what = 2;	
			}
		} catch (Exception e) {
			msg.what = 3;
		}
		zzb_Handler.sendMessage(msg);
		}
		}.start();
		} 
		protected void marker_list(){
			String FEN_mar="1";//出错时提示的步骤号
			setTitle("正在绘制...");
			int imeiCount=0;
			xnwz_sl=0;
			// get_zd returns the first match in the whole reply. These parses sit outside the try,
			// so an empty or non-numeric field throws out of marker_list before listItem is
			// rebuilt and before code 4 is sent.
			wl_lo = Float.parseFloat(get_zd(result, "wl_lo"));
			wl_la = Float.parseFloat(get_zd(result, "wl_la"));
			wl_bj = Integer.parseInt(get_zd(result, "wl_bj"));
			// The centre is moved by fixed offsets before it is passed to circle and setCenter.
			wl_lo =(float) (wl_lo -0.0128);
			wl_la =(float) (wl_la -0.0066);
			// Stored for showAlert, which uses it as the label of the dialog's call button and as
			// the number to dial.
			phoneNum=get_zd(result, "YWY_PHONE");
			{
			listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;
			StringTokenizer st_n;
			try {
				// FEN_mar records progress; the outer catch toasts it, showing roughly where
				// parsing stopped.
				FEN_mar="0";
				if(result.startsWith("ok:")){
					
					if(wl_bj>0&&(wl_lo!=0||wl_la!=0)){
						// Delayed by 300 ms like the page-finished callback; the lambda reads
						// wl_lo, wl_la and wl_bj when it runs, not when it is posted.
						mMapView.postDelayed(() -> {
						mMapView.evaluateJavascript("javascript:circle("+wl_lo+","+wl_la+","+wl_bj+",'半径"+wl_bj+"m','')", null);
						mMapView.evaluateJavascript("javascript:setCenter("+wl_lo+","+wl_la+")", null);
						}, 300);
					}
					FEN_mar="1";
					st_n = new StringTokenizer(result, "\n");
					xnwz_sl=0;
					SharedPreferences gz_zt=config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS);
					// WZJK may be stored as a float or an int; getFloat on an int entry throws
					// ClassCastException, so the catch reads it as an int. Either way it is scaled
					// by 10 and floored at 10, e.g. a stored 1.5 gives 15.
					int WZJK=10;
					try {
					float WZJK_tmp = gz_zt.getFloat("WZJK", 1);
					WZJK=(int)(WZJK_tmp*10);
					} catch (Exception e) {
					WZJK = gz_zt.getInt("WZJK", 1);
					WZJK=WZJK*10;
					} 
					if(WZJK<10) WZJK=10;
					dw_list="注：×-失败记录；○关闭状态；地址（0-前台:5-强力关)\n\n";	
					FEN_mar="2";
					// jz counts fixes with both coordinates, loc_off counts failures that are not
					// power or restart events, and dw_cg counts fixes not flagged as moving.
					// lastFen and lastQD_type hold the previous record for the gap separator.
					int jz=0,loc_off=0,dw_cg=0,lastFen=0;
					String lastQD_type="",imeiList="";
					while(st_n.hasMoreTokens()) {
							FEN_mar="20";
							String s_msg = st_n.nextToken();
							FEN_mar="21*";
							if(s_msg.isEmpty()) continue;
							FEN_mar="22*";
							if(s_msg.length()<=0) continue;
							FEN_mar="23*";
							// Only lines that carry "&NAME=" are records; header lines and blank
							// lines are skipped.
							if(s_msg.indexOf("&NAME=")<0) continue;
							FEN_mar="22";
							String KH_CODE =get_zd(s_msg, "NAME");
							String KH_JIANCHENG =get_zd(s_msg, "KH_JIANCHENG"); if(KH_JIANCHENG==null) KH_JIANCHENG="";
							// Names shorter than three characters are labelled with the literal
							// text "null".
							if(KH_JIANCHENG.length()<3) {
								KH_JIANCHENG="null";
							}
							FEN_mar="23";
							//QD_TYPE：A-上班B-下班C-外出D-走访签到E-出差F-返回G-办公H-会议I-到达J-加班90-走访网点L-离开99-联系kj-开机gj-关机
							String QD_type = get_zd(s_msg, "QD_TYPE");
							if(QD_type==null) QD_type="";
							FEN_mar="3";
							String type_msg="";
							if(QD_type.equals("A")) type_msg="上班";
							else if(QD_type.equals("B")) type_msg="下班";
							else if(QD_type.equals("C")) type_msg="外出";
							else if(QD_type.equals("D")) type_msg="走访签到";
							else if(QD_type.equals("E")) type_msg="出差";
							else if(QD_type.equals("F")) type_msg="返回";
							else if(QD_type.equals("G")) type_msg="办公";
							else if(QD_type.equals("H")) type_msg="会议";
							else if(QD_type.equals("I")) type_msg="到达";
							else if(QD_type.equals("L")) type_msg="离开";
							else if(QD_type.equals("J")) type_msg="加班";
							else if(QD_type.equals("90")) type_msg="走访网点"; 
							else if(QD_type.equals("99"))  type_msg="联系";
							else if(QD_type.equals("kj"))  type_msg="开机";
							else if(QD_type.equals("gj"))  type_msg="关机";
							else if(QD_type.equals("gw"))  type_msg="关闭网络";

							int fen=0;
							try {
							fen=Integer.parseInt(get_zd(s_msg, "FEN"));
							} catch (Exception e) {}
							FEN_mar="40";
							// A separator line marks a jump of more than WZJK*5 minutes after a
							// clock-in or an automatic point; with WZJK 10, a record at 480
							// followed by one at 540 (60 > 50) gets one.
							if(lastFen>0){
								int fen_c=fen-lastFen;
								if(fen_c>WZJK*5&&(lastQD_type.equals("A")||lastQD_type.length()<=0)){
									dw_list=dw_list+"▶▶▶▶▶▶▶▶▶▶▶▶▶\n\n";
								}
							}
							String Mock =get_zd(s_msg, "Mock");
							dw_list=dw_list+KH_JIANCHENG+"-"+type_msg+"-";
							get_zd(s_msg, "OBJ_LB");	
							String mjibie =get_zd(s_msg, "OBJ_JB");
							double lo=0.0;
							try {
							// LO and LA are integers in millionths of a degree, e.g. 116397000
							// becomes 116.397; a parse failure leaves 0, which the code below
							// treats as a failed fix.
							lo=Integer.parseInt(get_zd(s_msg, "LO"))*1.0/1000000;
							} catch (Exception e) {}
							double la=0.0;
							try {
							la=Integer.parseInt(get_zd(s_msg, "LA"))*1.0/1000000;
							} catch (Exception e) {}
							String juli =get_zd(s_msg, "JULI");
							int juli_i_dw=0;
							try {
							juli_i_dw=Integer.parseInt(get_zd(s_msg, "JULI"));
							} catch (Exception e) {};
							String MOVE_FLAG=get_zd(s_msg, "MOVE_FLAG");if(MOVE_FLAG==null) MOVE_FLAG="";
							// The moving flag is kept only when JULI is 300 or less.
							if(juli_i_dw>300) MOVE_FLAG="";
							FEN_mar="41";
							// The marker class is set in increasing priority: "JZ" by default, "x"
							// when moving, then the GPS field (G, W or 9), and finally XNWZ for a
							// flagged address. addItem maps each class to an icon and pixel size.
							String loc_type_s="JZ";//基站定位
							if("1".equals(MOVE_FLAG)) loc_type_s="x";
							
							String GPS_mar =get_zd(s_msg, "GPS"); if(GPS_mar==null) GPS_mar="";
							FEN_mar="5";
							String loc_type_s_dur;
							if(GPS_mar.equals("G")) {loc_type_s="GPS";loc_type_s_dur="GPS-";}
							else if(GPS_mar.equals("W")) {loc_type_s="WIFI";loc_type_s_dur="WIFI-";}
							else if(GPS_mar.equals("9")) {loc_type_s="N";loc_type_s_dur="N-";}
							else {loc_type_s_dur=""; }
						    String GPS_ON=get_zd(s_msg, "GPS_ON");
						    FEN_mar="6";
						    if(GPS_ON==null) GPS_ON="";
						    // A value of "-1" hides the indicator, "1" shows a filled dot, and
						    // anything else shows a hollow dot; the same applies to NET_ON.
						    if(GPS_ON.equals("-1")){
						    	GPS_ON="";
						    }else if(GPS_ON.equals("1")){
						    	GPS_ON="●gps";
						    }else{
						    	GPS_ON="○gps";
						    }
						    String NET_ON=get_zd(s_msg, "NET_ON");if(NET_ON==null) NET_ON="";
						    if(NET_ON.equals("-1")){
						    	NET_ON="";
						    }else if(NET_ON.equals("1")){
							    NET_ON="●网络";
							}else{
								NET_ON="○网络";
							}	
							String LOC_DZ=get_zd(s_msg, "LOC_DZ");if(LOC_DZ==null) LOC_DZ="";	
							if(LOC_DZ.indexOf("位置可能虚假")>0) {
								loc_type_s="XNWZ";xnwz_sl++;
							}
							FEN_mar="7";
							String zt;
							// A zero in either coordinate marks the record as failed: it gets "-×"
							// in the text and zt "X".
							if(la!=0&&lo!=0){
								jz++;
								if(!MOVE_FLAG.equals("1"))  {
									dw_cg++;
								}
								zt="";
							}else{
								dw_list=dw_list+"-×";
								// The flag is set for power-on and power-off records and for
								// addresses that mention a restart, a kill or a status; such
								// failures are still listed but not counted in loc_off. dwd_qs and
								// marker_list_qiandao use the same test.
								int alert_flag = 0;	
								alert_flag|=QD_type.indexOf("kj")>=0?1:0;	
								alert_flag|=QD_type.indexOf("gj")>=0?1:0;	
								alert_flag|=LOC_DZ.indexOf("重启")>=0?1:0;	
								alert_flag|=LOC_DZ.indexOf("被杀")>=0?1:0;								
								alert_flag|=LOC_DZ.indexOf("状态:")>=0?1:0;								
								if(alert_flag==0){
									loc_off++;
								}
								zt="X";
							}
							FEN_mar="8";
							// The default "|" has its separator at index 0, so show_dian skips the
							// point.
							String DW_POINT=get_zd(s_msg, "DW_POINT"); if(DW_POINT==null) DW_POINT="|"; 
							map = new HashMap<String, Object>();
							map.put("fen", fen);
							map.put("mlo", lo);
							map.put("mla",la);
							map.put("KH_CODE", KH_CODE);
							map.put("KH_JIANCHENG", KH_JIANCHENG);
							map.put("mleibie", loc_type_s);
							map.put("mjibie", mjibie);
							map.put("juli", juli);
							map.put("zt", zt);
							map.put("QD_TYPE", QD_type);
							map.put("DW_POINT", DW_POINT);
							map.put("Mock", Mock);
							map.put("LOC_DZ", LOC_DZ);
							listItem.add(map);		
							// Only automatic points (no check-in type) get the detail text; typed
							// records just end their line.
							if(type_msg.length()<=0){
								dw_list=dw_list+loc_type_s_dur+"  "+GPS_ON+" "+NET_ON+" Mock="+Mock+" "+juli+"m -"+LOC_DZ+"\n\n";
							}else{
								dw_list=dw_list+"\n\n";
							}
							String IMEI =get_zd(s_msg, "IMEI"); if(IMEI==null) IMEI="";
							// Counts distinct device ids longer than five characters. The list
							// stores each id followed by a comma, so one id is not mistaken for
							// the start of a longer one.
							if(IMEI.length()>5){
								if(imeiList.indexOf(IMEI+",")<0){
									imeiList=imeiList+IMEI+",";
									imeiCount++;
								}
							}
							lastQD_type=QD_type;
							lastFen=fen;
					}
					setTitle(RQ+"-（成"+jz+"败"+loc_off+"）");
					title_center.setTextSize(11);
					String ywy_msg=YWY_NAME;
					if(ywy_msg==null) ywy_msg=""; 
					if(ywy_msg.length()>8){
						ywy_msg=ywy_msg.substring(ywy_msg.length()-8);
					}						
					// substring(5) drops the first five characters, so "2020.1.5" shows as "1.5".
					// A RQ shorter than five characters throws, and the outer catch toasts
					// FEN_mar. Names are cut to their last eight characters.
					title_center.setText(RQ.substring(5)+"(成"+jz+"败"+loc_off+")-"+ywy_msg);
					
					if(jz<=0){
						wdk_show();
					}
					try {
						// At most one notice is shown: fake positions take precedence, then
						// several devices, then failures with no successful fix.
						if(xnwz_sl>0){//有虚拟定位
							showAlert("有虚拟定位","有 "+xnwz_sl+" 个虚拟定位点。老版本的手机，有虚假定位的漏洞，这些点就是有人利于这个漏洞的虚假定位，在地图上是深灰色圆点。");
						}else if(imeiCount>1){
							showAlert("提示","当日该账号有多个手机登录。当一个账号被多个手机登录，或一个手机登录多个账号时，可能导致轨迹混乱。\n\n要绑定手机和账号，只允许指定手机登录，请系统管理员登录电脑，设置“考勤管理->参数设置->登录认证”参数。设置后，次日起生效。\n\n发现轨迹异常，请点击上方的“轨迹诊断”按钮，查看系统诊断结果。"+imeiList
						+"。苹果app卸载重装后，会被当成不同的手机；不卸载原有app，直接更新app，则仍然被看作同一部手机。");
						}else if(jz<=0&&loc_off>0){
							showAlert("提示","无成功定位轨迹点，但有失败点。\n\n发现轨迹异常，请点击上方的“轨迹诊断”按钮，查看系统诊断结果。");
						}
					} catch (Exception e) {}
					try {
						StringTokenizer st_s1 = new StringTokenizer(result, "\n");
						if(dw_cg>0){
							while(st_s1.hasMoreTokens()) {
								String s_msg2=st_s1.nextToken();
								if(s_msg2.indexOf("&NAME=")<0) continue;
								int juli_i=0;
								try {
									juli_i=Integer.parseInt(get_zd(s_msg2, "JULI"));
								} catch (Exception e) {}
								get_zd(s_msg2, "KH_JIANCHENG");
								try {
									Integer.parseInt(get_zd(s_msg2, "FEN"));
								} catch (Exception e) {}
								String MOVE_FLAG=get_zd(s_msg2, "MOVE_FLAG");
								if(juli_i>150) MOVE_FLAG="";
								if(MOVE_FLAG==null) MOVE_FLAG="";
								if(MOVE_FLAG.equals("1")) continue;
								try {
									Integer.parseInt(get_zd(s_msg2, "LA"));
								} catch (Exception e) {}
								try {
									Integer.parseInt(get_zd(s_msg2, "LO"));
								} catch (Exception e) {}
							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "10", Toast.LENGTH_LONG).show();
					}							
				}
				else{
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), FEN_mar, Toast.LENGTH_LONG).show();
				}//catch
			
		}
		// Sent even if parsing failed inside the try, so the check-in fetch still starts; listItem
		// has already been reassigned by then.
		Message msg=new Message();
		msg.what = 4;
		zzb_Handler.sendMessage(msg);
		}//marker_list

		protected void get_marker_list_qiandao(){
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
		@Override
		public void run() {
			// The session is read from preferences again into a local that shadows the field.
			SharedPreferences sp = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_MULTI_PROCESS);
			String Msession = sp.getString("Msession", "");
		String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_ml3.jsp?Msession="+Msession+"&CZ=LIST_QIANDAO&RQ="+RQ+"&YWY_NAME="+YWY_NAME;
		Message msg=new Message();
		try {
			result_kh =config.httpPOST(url,"");
			// Worker-side parsing: zt_msg, yg_dwzq, dq_fen, QD_SB_FLAG and YWY_GZ_ZT_S are set
			// here before code 5 reaches the main thread; a reply that is not ok sets select_flag
			// 1, and an exception sets 2.
			if(result_kh.startsWith("ok:")){
				zt_msg=get_zd(result_kh, "zt_msg");if(zt_msg==null) zt_msg="";
				while(zt_msg.indexOf("<br>")>=0){
					zt_msg=zt_msg.replaceAll("<br>", "\n");	
				}
				try {
					yg_dwzq=Integer.parseInt(get_zd(result_kh, "yg_dwzq"));
				} catch (Exception e) {
					yg_dwzq=10;
				}
				try {
					dq_fen=Integer.parseInt(get_zd(result_kh, "DQ_FEN"));//LONG（0-1440）当前时间的分钟数。如8：00=480
				} catch (Exception e) {
					dq_fen=1440;
				};
				QD_SB_FLAG=get_zd(result_kh, "QD_SB_FLAG");if(QD_SB_FLAG==null) QD_SB_FLAG="";
				YWY_GZ_ZT_S=get_zd(result_kh, "YWY_GZ_ZT_S");if(YWY_GZ_ZT_S==null) YWY_GZ_ZT_S="";
				msg.what = 5;
			}
			else {
				msg.what = 12;
				select_flag=1;
			}
		} catch (Exception e) {
			msg.what = 3;
			select_flag=2;
		}
		try {
			zzb_Handler.sendMessage(msg);	
		} catch (Exception e) {}
		
		}
		}.start();
		} 		
	 protected void marker_list_qiandao(){
		 setProgressBarIndeterminateVisibility(true);
		 // Rebuilds qd_list, qiandao and kh_qiandao from result_kh, copies the review fields,
		 // labels btnSPKQ, classifies the track for btnTel and finally schedules show_dian.
		 qd_list="";
		  {
			   qiandao = new ArrayList<HashMap<String, Object>>();
			   kh_qiandao = new ArrayList<HashMap<String, Object>>();
			   String s_msg="",KH_CODE="";
			   StringTokenizer st_n;
			   String step ="111";
			   try {
			   zt_msg=get_zd("", "zt_msg");
			   String zh_dw_rq= get_zd(result_kh, "zh_dw_rq");
			   for(int i=0;i<7;i++){
				   rq[i]="未打卡";
			   }
			   step ="222";
			   rq[7]="自选日期查询";
			    // At most seven dates are stored; the non-short-circuit & evaluates both sides,
			    // and neither side has a side effect.
			    st_n = new StringTokenizer(zh_dw_rq, ",");
				int mi=0;
				 while(st_n.hasMoreTokens()&mi<7) {
					 String rq_i= st_n.nextToken();
					 rq[mi]= rq_i;
					 mi++; 
				 }
				step ="333";
				if(result_kh==null) result_kh="";
				st_n = new StringTokenizer(result_kh, "\n");
			   KQROWID=get_zd(result_kh, "KQROWID");
			   SP_SX=get_zd(result_kh, "SP_SX");
			   KQBR_MYD=get_zd(result_kh, "BR_MYD");
			   KQSH_DATE=get_zd(result_kh, "SH_DATE");
			   KQSH_JIEGUO_STR=get_zd(result_kh, "SH_JIEGUO_STR");
			   KQSH_JIEGUO=get_zd(result_kh, "SH_JIEGUO");
			   KQSB_TIME=get_zd(result_kh, "SB_TIME");
			   KQSF_FEN=get_zd(result_kh, "SF_FEN");
			   KQSH_MSG=get_zd(result_kh, "SH_MSG");
			   KQBF_TIME_LEN=get_zd(result_kh, "BF_TIME_LEN");
			   KQ_JF=get_zd(result_kh, "KQ_JF");
			   step ="444";
			   dwd_sl = 0;
			   try {
				   dwd_sl=Integer.parseInt(get_zd(result_kh, "dwd_sl"));
			   } catch (Exception e) {}
			   time_start = 0;
			   try {
				   time_start=Integer.parseInt(get_zd(result_kh, "time_start"));
			   } catch (Exception e) {}
			   time_end = 0;
			   try {
				   time_end=Integer.parseInt(get_zd(result_kh, "time_end"));
			   } catch (Exception e) {}
			   TIME_LEN = 0;
			   try {
				   TIME_LEN=Integer.parseInt(get_zd(result_kh, "TIME_LEN"));
			   } catch (Exception e) {}
			   qs_dwd_sc = 0;
			   try {
				   qs_dwd_sc=Integer.parseInt(get_zd(result_kh, "qs_dwd_sc"));
			   } catch (Exception e) {}
			   get_zd(result_kh, "SH_REN");
			   dw_yc_time=get_zd(result_kh, "dw_yc_time");
				Button btnSPKQ=(Button)findViewById(R.id.btnSPKQ);
				// Label table keyed on whether a review result exists and whether SP_SX is "1" or
				// "0"; any other SP_SX leaves the label unchanged.
				if(SP_FLAG.equals("0")){
					if(KQSH_JIEGUO_STR.length()<=0 & SP_SX.equals("1")){
						btnSPKQ.setText("未审");
					}else if (KQSH_JIEGUO_STR.length()<=0 & SP_SX.equals("0")){
						btnSPKQ.setText("过期");
					}
					else if (KQSH_JIEGUO_STR.length()>0 & SP_SX.equals("0")){
						btnSPKQ.setText("看考勤");
					}
					else if (KQSH_JIEGUO_STR.length()>0 & SP_SX.equals("1"))
					{
						btnSPKQ.setText("看考勤");
					}
				}else{
					if(KQSH_JIEGUO_STR.length()<=0 & SP_SX.equals("1")){
						btnSPKQ.setText("审批");
					}else if (KQSH_JIEGUO_STR.length()<=0 & SP_SX.equals("0")){
						btnSPKQ.setText("过期");
					}else if (KQSH_JIEGUO_STR.length()>0 & SP_SX.equals("0")){
						btnSPKQ.setText("查考勤");
					}else if (KQSH_JIEGUO_STR.length()>0 & SP_SX.equals("1")){
						btnSPKQ.setText("考勤");
					}
				}
				
			    String TYPE="";
			    String QD_D="",DZ="",KH_LO="",KH_LA="",KH_NAME_S="",mleibie="",mjibie="",BEIZHU="",SH_DATE="",SH_JIEGUO="",SH_MSG="",SH_REN="";
			    // Set before the record loop, so the review buttons work even if a record below
			    // throws.
			    select_flag=3;
			    //无法解析经纬度时沿用上一条记录的值
			    double la=0.0,lo=0.0;
			    step ="555";
			   while(st_n.hasMoreTokens()) {
					s_msg=st_n.nextToken();
					// A record needs "&NAME=" and a QD_D longer than two characters.
					int is_qd_d_flag=s_msg.indexOf("&NAME=");
					TYPE=get_zd(s_msg, "TYPE");
					QD_D=get_zd(s_msg, "QD_D");
					if(QD_D==null) QD_D="";
					if(is_qd_d_flag<0){
						continue;
					}else{
						if(QD_D.length()<=2) continue;
						KH_CODE =get_zd(s_msg, "NAME");
						String KH_JIANCHENG =get_zd(s_msg, "KH_JIANCHENG");
						mleibie =get_zd(s_msg, "OBJ_LB");	
						mjibie =get_zd(s_msg, "OBJ_JB");

						// khlb_jb holds entries like "^B2,5^": for mleibie "B2" the level becomes
						// "5" (text up to the next "^") and the category becomes "B". The length
						// test ensures mleibie is non-empty before substring(0, 1).
						int mb=khlb_jb.indexOf("^"+mleibie+",");
						if(mb>=0 & ("^"+mleibie+",").length()>2){
							mjibie=khlb_jb.substring(mb+("^"+mleibie+",").length());
							mleibie=mleibie.substring(0, 1);
							int mba=mjibie.indexOf("^");
							if(mba>0)
								mjibie=mjibie.substring(0, mba);
						}
						
						try {
						lo=Integer.parseInt(get_zd(s_msg, "LO"))/1000000.0;
						} catch (Exception e) {}
						String lo_s="";
						step ="666";
						// Coordinates are stored as six-decimal strings, e.g. 116.397 becomes
						// "116.397000".
						lo_s=String.format("%.6f", Double.valueOf(lo));
						try {
						la=Integer.parseInt(get_zd(s_msg, "LA"))/1000000.0;
						} catch (Exception e) {}
						String la_s="";
						la_s=String.format("%.6f", Double.valueOf(la));
						String QD_ROWID=get_zd(s_msg, "XROWID");
						String PIC_NAME=get_zd(s_msg, "PIC_NAME"); 
						BEIZHU=get_zd(s_msg, "BEIZHU");
						if(BEIZHU==null) BEIZHU="";
						DZ=get_zd(s_msg, "DZ");
						if(DZ==null) DZ="";
						SH_REN=get_zd(s_msg, "SH_REN");
						if(SH_REN==null) SH_REN="";
						SH_DATE=get_zd(s_msg, "SH_DATE");
						TYPE=get_zd(s_msg, "TYPE");
						SH_JIEGUO=get_zd(s_msg, "SH_JIEGUO");
						SH_MSG=get_zd(s_msg, "SH_MSG");
						step ="777";
						String KH_NAME =get_zd(s_msg, "KH_NAME");
						KH_NAME_S=get_zd(s_msg, "KH_NAME_S");
						KH_LO=get_zd(s_msg, "KH_LO");if(KH_LO==null) KH_LO="0";
						KH_LA=get_zd(s_msg, "KH_LA");if(KH_LA==null) KH_LA="0";
						// Customer coordinates are also in millionths of a degree and become 0
						// when missing or unparsable.
						double kh_la=0;try {
							kh_la=Integer.parseInt(KH_LA)*1.0/1000000;
						} catch (Exception e) {	}
						double kh_lo=0;try {
							kh_lo=Integer.parseInt(KH_LO)*1.0/1000000;
						} catch (Exception e) {}
						int fen2 = 0;
						step ="888"+QD_D;	
						
						if(QD_D==null) continue;
						// A QD_D of "08:30" gives 8*60+30 = 510. A value without ":" makes
						// substring throw, ending the loop in the outer catch, which reports the
						// step.
						int ix=QD_D.indexOf(":");
						String htime=QD_D.substring(0,ix);
						step ="8881";
						String mtime=QD_D.substring(ix+1);
						step ="8882";
						fen2=0;
						try {
							fen2=Integer.parseInt(htime)*60+Integer.parseInt(mtime);
						} catch (Exception e) {}
						
								
							// A non-empty customer name puts the record in kh_qiandao with a
							// "●走访-" line; otherwise it goes to qiandao.
							if(KH_NAME.length()>0){
								qd_list=qd_list+"●走访-"+KH_NAME_S+"\r\n";
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("XROWID", QD_ROWID);
								map.put("qd_d", QD_D);
								map.put("fen", fen2);
								map.put("kh_code", KH_CODE);
								map.put("kh_name", KH_NAME);
								map.put("kh_name_s", KH_NAME_S);
								map.put("KH_JIANCHENG", KH_JIANCHENG);
								map.put("qd_d", QD_D);
								map.put("QD_ROWID", QD_ROWID);
								map.put("DZ", DZ);
								map.put("mlo", lo_s);
								map.put("mla", la_s);
								map.put("kh_lo", kh_lo);
								map.put("kh_la", kh_la);
								map.put("mleibie", mleibie);
								map.put("mjibie", mjibie);
								map.put("BEIZHU", BEIZHU);
								map.put("SH_REN", SH_REN);
								map.put("SH_DATE", SH_DATE);
								map.put("TYPE", TYPE);
								map.put("SH_JIEGUO", SH_JIEGUO);
								map.put("SH_MSG", SH_MSG);
								map.put("PIC_NAME", PIC_NAME);
								kh_qiandao.add(map);
								
							}else{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("kh_code", KH_CODE);
								map.put("kh_name", KH_NAME);
								map.put("KH_JIANCHENG", KH_JIANCHENG);
								map.put("XROWID", QD_ROWID);
								map.put("QD_ROWID", QD_ROWID);
								map.put("TYPE", TYPE);
								map.put("qd_d", QD_D);
								map.put("fen", fen2);
								map.put("DZ", DZ);
								map.put("mlo", lo_s);
								map.put("mla", la_s);
								map.put("kh_lo", kh_lo);
								map.put("kh_la", kh_la);
								map.put("mleibie", mleibie);
								map.put("mjibie", mjibie);
								map.put("BEIZHU", BEIZHU);
								map.put("SH_DATE", SH_DATE);
								map.put("TYPE", TYPE);
								map.put("SH_JIEGUO", SH_JIEGUO);
								map.put("SH_MSG", SH_MSG);
								map.put("PIC_NAME", PIC_NAME);
								qiandao.add(map);
								qd_list=qd_list+"●"+KH_JIANCHENG+"\r\n";
							}
							step ="999";
							}//else
						}//while
			   }//try
			   catch (Exception e) {
				   // The error title carries step, and the code below still runs on whatever lists
				   // were built before the failure.
				   showAlert("错误"+step,"***----"+e+"----***");
			   }
		  }
			  wc_flag++;
			  int hasA=0,wcc=0,wcx=0;
			  // listItem is non-null here because code 5 only follows code 4, which marker_list
			  // sends after assigning listItem. Power and restart events are skipped; wcx counts
			  // failures, wcc fixes, and hasA notes any clock-in.
			  for(int i=0;i<listItem.size();i++){
				  String zt= listItem.get(i).get("zt").toString();
				  String LOC_DZ_17=listItem.get(i).get("LOC_DZ").toString();
				  String QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
				  if(LOC_DZ_17==null) LOC_DZ_17="";
				  if(QD_TYPE==null) QD_TYPE="";
				  int A=(QD_TYPE.indexOf("kj")>=0?1:0)|(QD_TYPE.indexOf("gj")>=0?1:0)|(LOC_DZ_17.indexOf("重启")>=0?1:0)|(LOC_DZ_17.indexOf("被杀")>=0?1:0)|(LOC_DZ_17.indexOf("状态:")>=0?1:0);
				  if(A<=0){
					  if(zt.equals("X")){
						  wcx++;
					  }else{
						  wcc++;
					  }
				  }
				  if(QD_TYPE.equals("A")){
					  hasA=1;
				  }
			  }
			  // Diagnosis order: no clock-in, then no countable points, then gaps from dwd_qs,
			  // then failure runs from dwd_sb. The first match sets btnTel and ts_xx, and "正常"
			  // remains otherwise.
			  btnTel.setText("正常");
			  ts_xx="上班期间，定位记录齐全。这里说的上班期间，是指员工打卡上班期间，并非您公司规定的上班期间。";
			  if(hasA==0){//当日没有上班打卡记录
				  try {
					  btnTel.setText("未打卡");
					  if(YWY_GZ_ZT_S.length()<=0){
						  showAlert("从未打卡上班",ts_xx="账号："+YWY_NAME+"一直未打过上班卡。本系统打卡上班启动定位，打卡下班解除定位。不打卡上班，就不会有轨迹，上班后不下班，则一直形成轨迹，即使到第二天也不停止。打卡菜单：主菜单-签到打卡 或 主菜单-考勤管理-签到打卡。");
					  }else if(YWY_NAME.equals(user_name)){
						  ts_xx="未打上班卡\n\n本系统打卡上班启动定位，打卡下班结束定位。不打卡上班，就不会有定位，上班后不下班，则一直定位，即使到第二天也不停止。如当日未打卡上班，但仍有定位，则说明他上次上班后，一直未打下班卡。\n\n不按时打卡，就是“态度问题”，按考勤制度处理。\n\n员工打卡菜单：考勤管理－签到打卡";
					  }else{
						  ts_xx="此员工当日未打上班卡\n\n本系统打卡上班启动定位，打卡下班解除定位。不打卡上班，就不会有定位，上班后不下班，则一直定位，即使到第二天也不停止。如当日未打卡上班，但仍有定位，则说明他上次上班后，一直未打下班卡。\n\n不按时打卡，就是“态度问题”。\n\n解决办法：严格考勤制度，不按时打卡（签到）者，以现行考勤制度论处。";
					  }
				  } catch (Exception e) {}
			  }else if(wcc>0||wcx<=0){
				  if(wcc<=0){
					  btnTel.setText("未打卡");
					  if(YWY_GZ_ZT_S.length()<=0){
						  showAlert("从未打卡上班",ts_xx="账号："+YWY_NAME+"一直未打过上班卡。本系统打卡上班启动定位，打卡下班解除定位。不上班，就不会有定位点，上班后不下班，则一直定位，即使到第二天也不停止。打卡菜单：主菜单-签到打卡 或 主菜单-考勤管理-签到打卡。");
					  }else{
						  if(YWY_NAME.equals(user_name)){
							  ts_xx="未打上班卡\n\n（若与地图显示冲突，以地图显示为准）\n\n本系统打卡上班启动定位，打卡下班解除定位。不上班，就不会有定位点，上班后不下班，则一直定位，即使到第二天也不停止。如当日未打卡上班，但仍有定位，则说明他上次上班后，一直未打下班卡。\n\n不按时打卡，就是“态度问题”，按考勤制度处理。主菜单－考勤管理－签到打卡";
						  }else{
							  ts_xx="此员工当日未打上班卡2\n\n（若与地图显示冲突，以地图显示为准）\n\n本系统打卡上班启动定位，打卡下班解除定位。不上班，就不会有定位点，上班后不下班，则一直定位，即使到第二天也不停止。如当日未打卡上班，但仍有定位，则说明他上次上班后，一直未打下班卡。\n\n不按时打卡，就是“态度问题”。\n\n解决办法：严格考勤制度，不按时打卡者严格以考勤制度论处。";
						  }
					  }
				  }else if(dwd_qs().length()>0){
					  try {
						  btnTel.setText("有隐身");
						  String duixiang;
						  if(YWY_NAME.equals(user_name)){
							  duixiang="责任在您自己";
							  ts_xx="（"+dwd_qs()+"）期间没有定位，无法证明在岗。原因与解决办法：点如下按钮《解决办法》";
						  }else{
							  duixiang="责任在员工";
							  ts_xx="账号："+YWY_NAME+"在（"+dwd_qs()+"）期间没有定位，无法证明在岗。\n\n原因与解决办法：点如下按钮《解决办法》";	
						  }
						  // Users whose user_lb is "M" get no popup; the same text is still
						  // available from btnTel.
						  if(!settings.getString("user_lb", "").equals("M")){
							  showAlert("轨迹不达标（"+duixiang+"）",ts_xx);
						  }
					  } catch (Exception e) {}
				  }else if(dwd_sb().length()>0){
					  try {
						  btnTel.setText("有隐身");
						  String duixiang;
						  if(YWY_NAME.equals(user_name)){
							  duixiang="责任在您自己";
							  ts_xx="（"+dwd_sb()+"）期间定位失败，无法证明在岗。原因与解决办法：点如下按钮《解决办法》";
						  }else{
							  duixiang="责任在员工";
							  ts_xx="账号："+YWY_NAME+"在（"+dwd_sb()+"）期间定位失败，无法证明在岗。让此人检查手机设置（员工app：主菜单-账户管理-手机设置），如有困难让他加客服微信（客服要协助他检查手机设置，因此，若本人不配合、或由别人<没拿员工手机>联系客服是无法解决的）。";
							  ts_xx="账号："+YWY_NAME+"在（"+dwd_sb()+"）期间定位失败，无法证明在岗。\n\n原因与解决办法：点如下按钮《解决办法》";
						  }
						  if(!settings.getString("user_lb", "").equals("M")){
							  showAlert("轨迹不达标（"+duixiang+"）",ts_xx);
						  }									
					  } catch (Exception e) {}	
				  }
			  }

		  btnTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlert("提示",ts_xx);
				}
			});
		  setProgressBarIndeterminateVisibility(false);
		  // Drawn 300 ms later on the WebView's thread, after the calls posted by marker_list.
		  mMapView.postDelayed(() -> show_dian(), 300);
	 
	} 
	protected void show_dian(){
		for(int i=0;i<kh_qiandao.size();i++){
		}
		int first=0;//最后一个有定位坐标的点
		for(int i=0;i< listItem.size();i++){
			// Any entry whose DW_POINT is longer than seven characters qualifies, and later
			// entries overwrite earlier ones.
			if( listItem.get(i).get("DW_POINT").toString().length()>7){
				first=i;
			}
		}
		String lastdwd="";
		for(int i=0;i< listItem.size();i++){
			String KH_JIANCHENG =listItem.get(i).get("KH_JIANCHENG").toString();
			String DW_POINT=listItem.get(i).get("DW_POINT").toString();
			String qd_type=listItem.get(i).get("QD_TYPE").toString();
			String mleibie=listItem.get(i).get("mleibie").toString();
			String mjibie=listItem.get(i).get("mjibie").toString();
			String juli=listItem.get(i).get("juli").toString();
			int juli_i=0;
			try {
				juli_i=Integer.parseInt(juli);
			} catch (Exception e) {};
			DW_POINT=listItem.get(i).get("DW_POINT").toString();
			int indexl=DW_POINT.indexOf("|");
			// Skips records whose DW_POINT does not hold "lo|la" with the separator at index 5 or
			// later, including the "|" default.
			if(indexl<5){continue;}
			String ZT_s="1";
			//第一个点和最后一个点都显示
			if(juli_i<100&&qd_type.length()<=0){
				KH_JIANCHENG="";
				ZT_s="0";
			}
			if(lastdwd.length()<=0) ZT_s="1";
			if(first==i) ZT_s="1";
			String DW_POINT_LO=DW_POINT.substring(0,indexl);
			String DW_POINT_LA=DW_POINT.substring(indexl+1);	
			// Only automatic points become markers here, but typed records with a valid point
			// still update lastdwd, so the map centres on the last valid point of any kind.
			if(qd_type.length()<=0){
					addItem("",KH_JIANCHENG,DW_POINT_LO,DW_POINT_LA,mleibie,mjibie,"0",juli,ZT_s);

			}
			lastdwd=DW_POINT;
		}
		if(lastdwd.length()>0){
			int indexl=lastdwd.indexOf("|");
			String lo=lastdwd.substring(0,indexl);
			String la=lastdwd.substring(indexl+1);
			try {
				// js_num validates both parts; if either is not numeric the centring is skipped
				// instead of sending a broken script.
				mMapView.evaluateJavascript("javascript:setCenter("+js_num(lo)+","+js_num(la)+")", null);
			} catch (NumberFormatException e) {}
		}


		// add_line is called after every point has been added.
		mMapView.evaluateJavascript("javascript:add_line()", null);
		for(int j=0;j<qiandao.size();j++){
			String XROWID =qiandao.get(j).get("XROWID").toString();
			String QD_D =qiandao.get(j).get("qd_d").toString();
			String lo=qiandao.get(j).get("mlo").toString();
			String la=qiandao.get(j).get("mla").toString();
			String TYPE=qiandao.get(j).get("TYPE").toString();
				// Class "R" with the check-in TYPE as the level picks the check-in icon in
				// addItem.
				addItem(XROWID,QD_D,lo,la,"R",TYPE,"0","0","0");
		}
		for(int i=0;i<kh_qiandao.size();i++){
			String XROWID =kh_qiandao.get(i).get("XROWID").toString();
			kh_qiandao.get(i).get("qd_d").toString();
			kh_qiandao.get(i).get("mlo").toString();
			kh_qiandao.get(i).get("mla").toString();
			String kh_lo=kh_qiandao.get(i).get("kh_lo").toString();
			String kh_la=kh_qiandao.get(i).get("kh_la").toString();
			String kh_name_s=kh_qiandao.get(i).get("kh_name_s").toString();
			String mleibie=kh_qiandao.get(i).get("mleibie").toString();
			String mjibie=kh_qiandao.get(i).get("mjibie").toString();
			kh_qiandao.get(i).get("TYPE").toString();

				addItem(XROWID,kh_name_s,kh_la,kh_lo,mleibie,mjibie,"0","0","0");
		}
		// set_zt runs last, after the lists it paints are complete.
		set_zt();
	}//show_dian

	public void set_zt(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int zt_width=wm.getDefaultDisplay().getWidth();
		int zt_height=wm.getDefaultDisplay().getHeight();
		// Each of the 144 cells gets an equal integer width, e.g. a 1080-pixel screen gives
		// (1080-80)/144 = 6 pixels.
		int zt_w=(zt_width-80)/144;
		String FEN_mar="1";
		try {
			int w1=zt_w*144+328;
			int w2=zt_width-w1;			
			LinearLayout iv_img=(LinearLayout)findViewById(R.id.dwgj_zt);
			iv_img.removeAllViews();
			iv_img.getBackground().setAlpha(0);
			TextView iv_w3= new TextView(getApplicationContext());
			iv_w3.setBackgroundColor(Color.YELLOW);
			iv_w3.getBackground().setAlpha(0);
			LayoutParams layParams = new LayoutParams((w2/2), LayoutParams.FILL_PARENT);
			iv_w3.setLayoutParams(layParams);
			iv_img.addView(iv_w3);
			
			//144格，每格10分钟
			for(int i=0;i<144;i++){
				TextView zt= new TextView(getApplicationContext());
				zt.setBackgroundColor(Color.parseColor("#cccccc"));
				LayoutParams layParams2 = new LayoutParams(zt_w, LayoutParams.FILL_PARENT);
				zt.setLayoutParams(layParams2);
				// The id 10000+i lets the loops below find the cell for minute fen as
				// fen/10+10000; fen must lie between 0 and 1439 for a cell to exist.
				zt.setId(10000+i);
				boolean c=false;
				// A 10-pixel red divider goes before cells 48, 72, 84 and 108, which start at
				// minutes 480, 720, 840 and 1080, i.e. 8:00, 12:00, 14:00 and 18:00.
				c=c|i==48;
				c=c|i==72;
				c=c|i==84;
				c=c|i==108;
				if(c){
					layParams2 = new LayoutParams(10, LayoutParams.FILL_PARENT);
					TextView iv_w4= new TextView(getApplicationContext());
					iv_w4.setBackgroundColor(Color.RED);
					iv_w4.setLayoutParams(layParams2);
					iv_img.addView(iv_w4);
				}
				iv_img.addView(zt);	
			}
			iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						guiji_zt_msgAlert();
					} catch (Exception e) {}

				}
			});
			for(int i=0;i<144;i++){
				TextView zt=(TextView) findViewById(10000+i);
				zt.setBackgroundColor(Color.parseColor("#cccccc"));
			}
			// Painting order is track records, then visits, then check-ins, so later colours
			// overwrite earlier ones in a shared cell.
			for(int i=0;i<listItem.size();i++){
				FEN_mar ="2";
				int fen=0;
				try {
				fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {fen =0;}
				FEN_mar ="3";
				String zt=listItem.get(i).get("zt").toString();
				if(zt==null) zt="";
				if(zt.length()<=0){
					TextView ztMar=(TextView) findViewById(fen/10+10000);
					ztMar.setBackgroundColor(Color.parseColor("#33bb33"));
				}else{
					TextView ztMar=(TextView) findViewById(fen/10+10000);
					ztMar.setText(zt);
					ztMar.setBackgroundColor(Color.parseColor("#888888"));
				}
			}
			for(int i=0;i<kh_qiandao.size();i++){
				int fen=0;
				try {
				fen=Integer.parseInt(kh_qiandao.get(i).get("fen").toString());
				} catch (Exception e) {}
				TextView zt=(TextView) findViewById(fen/10+10000);
				zt.setBackgroundColor(Color.parseColor("#000088"));
			}
			for(int i=0;i<qiandao.size();i++){
				int fen=0;
				try {
				fen=Integer.parseInt(qiandao.get(i).get("fen").toString());
				} catch (Exception e) {}
				TextView zt=(TextView) findViewById(fen/10+10000);
				zt.setBackgroundColor(Color.parseColor("#0000ff"));
			}
		} catch (Exception e) {
			Toast.makeText(this, FEN_mar+"-"+222+e, Toast.LENGTH_LONG).show();

		}	
	}
	public String get_zd(String s,String zd){
      // Returns the text between "&zd=" and the next "&", or to the end of s trimmed, and "" if
      // the key is absent; for "ok:&NAME=a&FEN=480\n", key FEN gives "480". Only the first
      // occurrence counts, and the leading "&" stops "&NAME=" from matching inside "&KH_NAME=".
      String zd1="&"+zd+"=";
      int ix=s.indexOf(zd1);
      if(ix<0){return "";}
      String s1=s.substring(ix+zd.length()+2);
      int ix2=s1.indexOf("&");
      if(ix2>=0) s1=s1.substring(0,ix2);
      else s1=s1.trim();
      return s1;
	}
	private void dw_cjwtAlert(){
		// Shows a fixed help layout in a dialog that cannot be cancelled and has only an exit
		// button.
		LayoutInflater mLayoutInflater =LayoutInflater.from(this);
		final View textEntryView =(mLayoutInflater).inflate(R.layout.zzb_dialog_loc_cjwt,null);
		AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
		ad2.setTitle("常见问题");
		ad2.setView(textEntryView);

		ad2.setPositiveButton("退出", new    DialogInterface.OnClickListener() {            @Override
			public    void onClick(DialogInterface dialog, int which) {            }        });

		AlertDialog alert = ad2.create();
		alert.setCancelable(false);
		alert.show();
	}
	private void dw_sjszAlert(){
		LayoutInflater mLayoutInflater =LayoutInflater.from(this);
		final View textEntryView =(mLayoutInflater).inflate(R.layout.zzb_dialog_loc_sjsz,null);
		AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
		ad2.setTitle("手机设置案例");
		ad2.setView(textEntryView);
		
		ad2.setPositiveButton("退出", new    DialogInterface.OnClickListener() {            @Override
			public    void onClick(DialogInterface dialog, int which) {            }        });
		
		AlertDialog alert = ad2.create();
		alert.setCancelable(false);
		alert.show();
	}

		private String dwd_qs(){
			// Lists gaps longer than yg_dwzq*gjds minutes during on-duty periods as "h:m-h:m"
			// pairs, with minutes unpadded (545 becomes 9:5). It returns "" when there is nothing
			// to report, when listItem is null, or when yg_dwzq is 0 or less.
			if(listItem==null){Toast.makeText(getApplicationContext(), "等数据获取", Toast.LENGTH_LONG).show(); return "";}
			if(yg_dwzq<=0) return "";
			int lastFen=0;String qd_type_msg="";
			String LOC_DZ="",QD_TYPE="";
			String dw_spc = "";

			for(int i=0;i<listItem.size();i++){
				// Phase one finds the first automatic point or clock-in, where tracking starts; a
				// clock-out found first moves on to phase two.
				for(;i<listItem.size();i++){	
					fen=0;
					try {
						fen=Integer.parseInt(listItem.get(i).get("fen").toString());
					} catch (Exception e) {	}
					QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
					listItem.get(i).get("zt").toString();
					if(QD_TYPE.length()<=0|QD_TYPE.equals("A")) {lastFen=fen;qd_type_msg="A";break;} 
					if(QD_TYPE.equals("B")) {qd_type_msg="B";break;}
				}
				// Phase two skips forward until a clock-in restarts tracking.
				for(;i<listItem.size()&qd_type_msg.equals("B");i++){
					fen=0;
					try {
						fen=Integer.parseInt(listItem.get(i).get("fen").toString());
					} catch (Exception e) {	}
					QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
					listItem.get(i).get("zt").toString();
					if(QD_TYPE.equals("A")) {lastFen=fen;qd_type_msg="A";break;} 
				}
				nextA:
				for(;i<listItem.size()&(qd_type_msg.equals("A"));i++){
					fen=0;
					try {
						fen=Integer.parseInt(listItem.get(i).get("fen").toString());
					} catch (Exception e) {	}
					QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
					listItem.get(i).get("zt").toString();
					LOC_DZ=listItem.get(i).get("LOC_DZ").toString();
					if(LOC_DZ==null) LOC_DZ="";
					if(QD_TYPE==null) QD_TYPE="";
					boolean A=(QD_TYPE.indexOf("kj")>=0?true:false)|(QD_TYPE.indexOf("gj")>=0?true:false)|(LOC_DZ.indexOf("重启")>=0?true:false)|(LOC_DZ.indexOf("被杀")>=0?true:false)|(LOC_DZ.indexOf("状态:")>=0?true:false);
						if(!A){
						int fen_now=fen;
						// With yg_dwzq 10 and gjds 5, points at 480 and 545 (a gap of 65, more
						// than 50) add "8:0-9:5".
						if(fen_now-lastFen>yg_dwzq*gjds) {
							dw_spc=dw_spc+((int)Math.floor(lastFen/60))+":"+(lastFen%60)+"-"+((int)Math.floor(fen_now/60))+":"+(fen_now%60)+"  ";
						}
							// After a clock-out the inner loop searches for the next clock-in.
							// continue nextA then increments i, so scanning resumes after that
							// clock-in with lastFen set to its minute.
							if(QD_TYPE.equals("B")) {
								//下班后，找下一个上班记录
								for(;i<listItem.size();i++){
									fen=0;
									try {
										fen=Integer.parseInt(listItem.get(i).get("fen").toString());
									} catch (Exception e) {	}
									String qd_type_b=listItem.get(i).get("QD_TYPE").toString();
									listItem.get(i).get("zt").toString();
									if(qd_type_b.equals("A")) {lastFen=fen;qd_type_msg="A";continue nextA;} 
								}
								qd_type_msg="B";
							}
						lastFen=fen_now;
						}
				}
				}
		// A period still open at the end is measured up to dq_fen, e.g. lastFen 540 and dq_fen 600
		// add "9:0-10:0".
		if(qd_type_msg.equals("A")){
			if(dq_fen-lastFen>yg_dwzq*gjds){
				dw_spc=dw_spc+((int)Math.floor(lastFen/60))+":"+(lastFen%60)+"-"+((int)Math.floor(dq_fen/60))+":"+(dq_fen%60);
			}
		}
		
		return dw_spc;
	}

			private String dwd_sb(){
				if(listItem==null){Toast.makeText(getApplicationContext(), "等数据获取", Toast.LENGTH_LONG).show(); return "";}
				if(yg_dwzq<=0) return "";
				int lastFen=0;String qd_type_msg="";
				String zt="";String QD_TYPE="";
				String dw_spc = "";
				int ds=0;

				// Finds runs of failed automatic points. ds counts them, and the start minute is
				// taken while ds is 1. A run of more than three that lasts more than 20 minutes
				// before the next fix is reported, e.g. failures at 600, 610, 620 and 630 followed
				// by a fix at 640 give "10:0-10:40".
				for(int i=0;i<listItem.size();i++){
					fen = 0;
					try {
						fen=Integer.parseInt(listItem.get(i).get("fen").toString());
					} catch (Exception e) {	}
					QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
					zt=listItem.get(i).get("zt").toString();
					if(zt.equals("X")){
						if(QD_TYPE.length()<=0) {ds++;}
						if(ds==1) {lastFen=fen;qd_type_msg=((int)Math.floor(lastFen/60))+":"+(lastFen%60);}
						continue;
					}else{
						if(ds>3) {
							if(fen-lastFen>20){
								dw_spc=dw_spc+"\n"+qd_type_msg+"-"+((int)Math.floor(fen/60))+":"+(fen%60)+"  ";
							}
						}
						ds=0;
						continue;
					}
				}
				// A run still open at the end of the list is reported as "start之后".
				if(ds>3) dw_spc=dw_spc+"\n"+qd_type_msg+"之后";
			return dw_spc;
		}
	private void guiji_zt_msgAlert(){
		LayoutInflater mLayoutInflater =LayoutInflater.from(this);
		final View textEntryView =(mLayoutInflater).inflate(R.layout.zzb_guiji_zt,null);
		AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
		ad2.setTitle("轨迹条解释");
		ad2.setView(textEntryView);
		ad2.setNegativeButton("取消",new  DialogInterface.OnClickListener() {            
			@Override           
			public    void onClick(DialogInterface dialog, int which) {            
	
		
			}        });
		// The neutral button opens the web page explaining the time bar; the positive button shows
		// a text alert about phone settings.
		ad2.setNeutralButton("查看详情",new  DialogInterface.OnClickListener() {            @Override            
			public    void onClick(DialogInterface dialog, int which) {
				try {
					String url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_guiji_zt.jsp";
					config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
				} catch (Exception e) {}
				}        });
		ad2.setPositiveButton("设置手机",new  DialogInterface.OnClickListener() {            
			@Override           
			public    void onClick(DialogInterface dialog, int which) {
				 showAlert("提示","账号："+YWY_NAME+"的手机，如轨迹不正常，"
				 +"要在app中选择《主菜单－账户管理－手机设置》完成相应设置（谁拿着手机，谁才能做）"
				 +"。注意：机主可以随时改变这些设置，所以，确保轨迹正常，只能是机主的责任，操作确实有困难者，机主要主动联系客服寻求帮助"
				 +"，不正常、又不主动联系客服者，就是态度问题，严格按考勤制度处理"
				 +"。手机app主菜单的操作帮助中，有客服微信。");
			}        });

		AlertDialog alert2 = ad2.create();
		alert2.setCancelable(false);
		alert2.show();
	}
	private void dw_msgAlert(){
		LayoutInflater mLayoutInflater =LayoutInflater.from(this);
		final View textEntryView =(mLayoutInflater).inflate(R.layout.zzb_dialog_loc_zd,null);
		
		TextView qs_dwd_timeo=(TextView)textEntryView.findViewById(R.id.qs_dwd_time);
		TextView sb_dwd_timeo=(TextView)textEntryView.findViewById(R.id.sb_dwd_time);
		TextView loc_zd_list_dlg=(TextView)textEntryView.findViewById(R.id.loc_zd_list);

		// The dialog shows zt_msg, and loc_zd_list is only null-checked.
		if(loc_zd_list==null) loc_zd_list="";
		loc_zd_list_dlg.setVisibility(View.VISIBLE); 
		loc_zd_list_dlg.setText(zt_msg);
		String qs_dwd_time="";
		if(listItem==null){Toast.makeText(getApplicationContext(), "等数据获取", Toast.LENGTH_LONG).show(); return;}
		int lastFen=0;String qd_type_msg="";
		String QD_TYPE="";
		
		for(int i=0;i<listItem.size();i++){
			for(;i<listItem.size();i++){	
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {	}
				QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
				listItem.get(i).get("zt").toString();
				if(QD_TYPE.length()<=0|QD_TYPE.equals("A")) {lastFen=fen;qd_type_msg="A";break;} 
				if(QD_TYPE.equals("B")) {qd_type_msg="B";break;}
			}
			for(;i<listItem.size()&qd_type_msg.equals("B");i++){
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {	}
				QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
				listItem.get(i).get("zt").toString();
				if(QD_TYPE.equals("A")) {lastFen=fen;qd_type_msg="A";break;} 
			}
			nextA:
			for(;i<listItem.size()&(qd_type_msg.equals("A"));i++){
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {	}
				QD_TYPE=listItem.get(i).get("QD_TYPE").toString();
				listItem.get(i).get("zt").toString();
				int fen_now=fen;
					// Same gap walk as dwd_qs, except that power and restart events are not
					// excluded here and entries end with "；".
					if(fen_now-lastFen>gjds*yg_dwzq) {
						qs_dwd_time=qs_dwd_time+((int)Math.floor(lastFen/60))+":"+(lastFen%60)+"-"+((int)Math.floor(fen_now/60))+":"+(fen_now%60)+"；";
					}
					if(QD_TYPE.equals("B")) {
						//下班后，找下一个上班记录
						for(;i<listItem.size();i++){
							fen=0;
							try {
								fen=Integer.parseInt(listItem.get(i).get("fen").toString());
							} catch (Exception e) {	}
							String qd_type_b=listItem.get(i).get("QD_TYPE").toString();
							listItem.get(i).get("zt").toString();
							if(qd_type_b.equals("A")) {lastFen=fen;qd_type_msg="A";continue nextA;} 
						}
						qd_type_msg="B";
					}
					lastFen=fen_now;
			}
		}
		if(qd_type_msg.equals("A")){
			if(dq_fen-lastFen>yg_dwzq*gjds){
				qs_dwd_time=qs_dwd_time+((int)Math.floor(lastFen/60))+":"+(lastFen%60)+"-"+((int)Math.floor(dq_fen/60))+":"+(dq_fen%60);
			}
		}
		
		{//start
			wt_time="";
			// wt_time collects the problems found and is the text that "发送私信" sends.
			if(qs_dwd_time.length()>2)wt_time=qs_dwd_time+"这些时间段无定位（隐身），";
			String sb_dwd_time="正常";
			if(qs_dwd_time.length()<=0) qs_dwd_time="正常";
			// QD_SB_FLAG "0" adds the not-clocked-in note to both the dialog and the message.
			if(QD_SB_FLAG.equals("0")) {
				qs_dwd_time=qs_dwd_time +" - "+"当日未签到上班";
				wt_time=wt_time+"请按时打卡(不按时打卡者，以考勤制度论处)。";
			}
			qs_dwd_timeo.setText(qs_dwd_time);
			String dwd_sb_r="";
			String sb_dwd_list="";
			String sb_start="";
			int ds=0;
			// Same failure-run rule as dwd_sb: more than three consecutive failures spanning more
			// than 20 minutes.
			for(int i=0;i<listItem.size();i++){
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {		}
				String qd_type=listItem.get(i).get("QD_TYPE").toString();
				if(listItem.get(i).get("zt").toString().equals("X")){
					if(qd_type.length()<=0) {ds++;}
					if(ds==1) {lastFen=fen;sb_start=((int)Math.floor(lastFen/60))+":"+(lastFen%60);}
					continue;
				}else{
					if(ds>3) {
						if(fen-lastFen>20){
							sb_dwd_list=sb_dwd_list+sb_start+"-"+((int)Math.floor(fen/60))+":"+(fen%60)+"；";
						}
					}
					ds=0;
					continue;
				}
			}
			if(ds>3) sb_dwd_list=sb_dwd_list+sb_start+"之后";
			if(sb_dwd_list.length()>0) sb_dwd_time=sb_dwd_list;
			sb_dwd_timeo.setText(sb_dwd_time);
			if(sb_dwd_time.length()>2) wt_time=wt_time+sb_dwd_time+"这些时间段定位失败（隐身）。";
			wt_time=wt_time+"上班期间的隐身（没有定位），就不知道您去哪里了，将按考勤制度论处。如上班打卡正常，但还有隐身，请按《账户管理－手机设置》解决隐身问题。如有困难，主动联系业务掌中宝客服寻求帮助，主菜单－操作帮助中，有客服电话、微信。";

			//定位点长时间不变的时间段
			String sb_dwd_time_t="";
			String last_point="";
			int same_sl=0;
			for(int i=0;i<listItem.size();i++){
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {	}
				String zt=listItem.get(i).get("zt").toString();
				boolean A=last_point.equals(listItem.get(i).get("DW_POINT").toString());
				if(zt.length()<=0&A){
					same_sl++;
				}else{ 
					if(same_sl>5&i>0){
						String start_s=((int)Math.floor(lastFen/60))+":"+(lastFen%60);
						sb_dwd_time_t=sb_dwd_time_t+start_s+"-"+((int)Math.floor(fen/60))+":"+(fen%60)+"；";
					}
					lastFen=fen;
					last_point=listItem.get(i).get("DW_POINT").toString();
					same_sl=0;
				}
			}
			sb_dwd_time_t.length();
			
			//间隔不超过3分钟的连续定位时间段
			int lx_sl=0;
			int fen_last=0;
			int fen_sb=0;
			for(int i=0;i<listItem.size();i++){
				fen=0;
				try {
					fen=Integer.parseInt(listItem.get(i).get("fen").toString());
				} catch (Exception e) {	}
				if(fen-fen_last<=3&i>0){
					lx_sl++;
					fen_last=fen;
				}else{
					if(lx_sl>10&i>0){
						String start_s=((int)Math.floor(fen_sb/60))+":"+(fen_sb%60);
						dwd_sb_r=dwd_sb_r+start_s+"-"+((int)Math.floor(fen/60))+":"+(fen%60)+"；";
					}
					fen_last=fen;
					fen_sb=fen_last;
					lx_sl=0;
				}
			}
			dwd_sb_r.length();
		
		}
		
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
		ad.setTitle(YWY_NAME+" - 诊断");
		ad.setView(textEntryView);
		ad.setNegativeButton("确定",new  DialogInterface.OnClickListener() {            
			@Override           
			public    void onClick(DialogInterface dialog, int which) {            
	
		
			}        });
		ad.setPositiveButton("发送私信",new  DialogInterface.OnClickListener() {            
			@Override           
			public    void onClick(DialogInterface dialog, int which) {  
				Intent intent = new Intent();
				intent.setClass(list_gps_10f_Overlay.this, zdt_xxfk_Activity.class);
				intent.putExtra("form", "私信");
				intent.putExtra("RQ",RQ);
				intent.putExtra("YWY_NAME", YWY_NAME);
				intent.putExtra("kf_mag", wt_time);
				startActivity(intent);
			}        });

		ad.setNeutralButton("客服帮我",new  DialogInterface.OnClickListener() {            
			@Override           
			public    void onClick(DialogInterface dialog, int which) {  
				Intent intent = new Intent();
				intent.setClass(list_gps_10f_Overlay.this, zdt_xxfk_Activity.class);
				intent.putExtra("form", "客服");
				intent.putExtra("RQ",RQ);
				intent.putExtra("YWY_NAME", YWY_NAME);
				intent.putExtra("kf_mag", "问题说明：");
				startActivity(intent);
				}        });

		AlertDialog aler = ad.create();
		aler.setCancelable(false);
		aler.show();
	}

/** 根据位置参数画各类图标
 * @param longitude 经度
 * @param latitude 纬度
 * @param msg 图标上显示的文字
 * mclass 图标类别，mjibie 图标级别
 */
		protected void addItem(String name,String msg,String longitude,String latitude,String mclass,String mjibie,String markerFlag,String msg_mag,String msg_all){
			// mjibie is parsed as an index into the config.pic arrays for classes A to F and falls
			// back to 1 when it is not numeric. Class R uses mjibie as a check-in letter instead,
			// and the location classes set icon size in pixels.
			int mleib_i=1;
			try {
			mleib_i=Integer.parseInt(mjibie);
			} catch (Exception e) {}
			int mIConLo=20,mIConLa=20;
			String mIConPup="./img/x0.png";
			if(mclass.equals("A")) {
				mIConPup=config.picA[mleib_i];
			}else if(mclass.equals("B")){
				mIConPup=config.picB[mleib_i];
			}else if(mclass.equals("C")){
				mIConPup=config.picC[mleib_i];
			}else if(mclass.equals("D")){
				mIConPup=config.picD[mleib_i];
			}else if(mclass.equals("E")){
				mIConPup=config.picE[mleib_i];
			}else if(mclass.equals("F")){
				mIConPup=config.picF[mleib_i];
			}else if(mclass.equals("G")){
				mIConLo=20;mIConLa=20;mIConPup= "./img/x0.png";
			}else if(mclass.equals("R")){
				if(mjibie.equals("A")) {
					mIConLo=20;mIConLa=20;mIConPup= "./img/xs.png";
				}else if(mjibie.equals("B")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xx.png";
				}else if(mjibie.equals("C")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xw.png";
				}else if(mjibie.equals("D")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xf.png";
				}else if(mjibie.equals("E")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xc.png";
				}else if(mjibie.equals("F")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xh.png";
				}else if(mjibie.equals("G")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xb.png";
				}else if(mjibie.equals("H")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xz.png";
				}else if(mjibie.equals("I")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xd.png";
				}else if(mjibie.equals("L")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xk.png";
				}else if(mjibie.equals("J")){
					mIConLo=20;mIConLa=20;mIConPup= "./img/xj.png";
				}
			}else if(mclass.equals("x")){
				mIConPup= "./img/red_dian_7.png";
				mIConLo=7;mIConLa=7;
			}else if(mclass.equals("JZ")){
				mIConPup= "./img/red_dian_15.png";
				mIConLo=15;mIConLa=15;
			}else if(mclass.equals("GPS")){
				mIConPup= "./img/gps_1.png";
				mIConLo=15;mIConLa=15;
			}else if(mclass.equals("WIFI")){
				mIConPup= "./img/wifi.png";
				mIConLo=15;mIConLa=15;
			}else if(mclass.equals("N")){
				mIConPup= "./img/wifi_n.png";
				mIConLo=8;mIConLa=8;
			}else if(mclass.equals("XNWZ")){
				mIConPup= "./img/mnwz.png";
				mIConLo=10;mIConLa=10;
			}else if(mclass.equals("WO")){
				mIConPup= "./img/wo.png";
				mIConLo=24;mIConLa=24;
			}
			//文字放进JS字符串前转义
			String msg_js=msg==null?null:msg.replace("\\", "\\\\").replace("'", "\\'");
			String lo_js,la_js,all_js;
			// Any coordinate or msg_all that is not numeric throws NumberFormatException, and the
			// marker is skipped.
			try {
				lo_js=js_num(longitude);
				la_js=js_num(latitude);
				all_js=js_num(msg_all);
			} catch (NumberFormatException e) {
				return;
			}
			mMapView.evaluateJavascript("javascript:addDian("+lo_js+","+la_js+",'"+mIConPup+"',"+mIConLo+","+mIConLa+",'"+msg_js+"',''," +all_js+")", null);
		}

		private static String js_num(String s) {
			// Returns only text produced by formatting a parsed double, so nothing else is spliced
			// into the script. Whole values under 1e15 print without ".0", e.g. "5" stays "5",
			// "116.397" stays "116.397", and "1e3" becomes "1000".
			if(s==null) throw new NumberFormatException("null");
			double d=Double.parseDouble(s.trim());
			if(d==Math.rint(d)&&!Double.isInfinite(d)&&Math.abs(d)<1e15) return String.valueOf((long)d);
			return String.valueOf(d);
		}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch absorbs it; the WebView is destroyed before super.onDestroy.
		sendBroadcast(new Intent("com.zdt.zzb.action.Stop_LOC"));
		try {
			unregisterReceiver(LOCReceiver);
		} catch (Exception e) {}
		if(mMapView!=null){mMapView.destroy();}
	    super.onDestroy();
	}
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if(mMapView!=null){mMapView.onPause();}
		// Dismissed on pause so the popup does not outlive the visible activity.
		if (popWnd != null) { 
    		popWnd.dismiss(); 
    	} 
		super.onPause();
	}
	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		if(mMapView!=null){mMapView.onResume();}
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	// Only the first press closes the screen, and held repeats are
	// ignored. Returning true consumes every other key as well.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {this.finish();}
	return true;
    }
	private void showAlert(String title,String msg1){
				// The positive button opens phone-setup screens when users view their own track,
				// and otherwise shows phoneNum and dials it.
				if(YWY_NAME.equals(user_name)){
		button_1="手机设置";
	}else{
		button_1=phoneNum;
	}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(msg1).setCancelable(false).setTitle(title)
        .setPositiveButton(button_1, new DialogInterface.OnClickListener()
    	{
    	public void onClick(DialogInterface dialog, int id)
    	{
		if(YWY_NAME.equals(user_name)){
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(list_gps_10f_Overlay.this);
				boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
				// Setup counts as complete only when notifications, location permission, location
				// service and battery-optimisation exemption are all in place, and the overlay
				// permission too when config.dcxs_flag is 1. A complete setup opens
				// ts_set_phone_Activity; otherwise phone_set_android_Activity opens.
				boolean LOC_qx = notificationsEnabled && config.loc_qx(list_gps_10f_Overlay.this) && config.isLocationEnabled(list_gps_10f_Overlay.this);
				boolean isIgnoring=isIgnoringBatteryOptimizations();
				boolean dcxs = config.dcxs_flag != 1 || Settings.canDrawOverlays(list_gps_10f_Overlay.this);
				if(LOC_qx&isIgnoring&dcxs){
					Intent mIntent = new Intent();
					mIntent.setClass(list_gps_10f_Overlay.this, ts_set_phone_Activity.class);
					startActivity(mIntent);
				}else{
					Intent mIntent = new Intent();
					mIntent.setClass(list_gps_10f_Overlay.this, phone_set_android_Activity.class);
					startActivity(mIntent);
				}
		}else{
			// Numbers shorter than eight characters are rejected. Without CALL_PHONE, a request is
			// made with code 5, and onRequestPermissionsResult tells the user to tap again.
			if(phoneNum==null|"".equals(phoneNum)|phoneNum.length()<8){
				Toast.makeText(list_gps_10f_Overlay.this, "没有电话号码!", Toast.LENGTH_SHORT).show();
			}else{
				int checkPermission = ContextCompat.checkSelfPermission(list_gps_10f_Overlay.this, mpermission[0]);
				if (checkPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(list_gps_10f_Overlay.this, mpermission, 5);}
				else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
					startActivity(intent);
				}
			}
		}
    	}});			
	b.setNeutralButton("解决办法", new DialogInterface.OnClickListener()
	{
	public void onClick(DialogInterface dialog, int id)
	{
		try {
			SharedPreferences gz_zt=config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_MULTI_PROCESS);
			// WZJK is read the same way as in marker_list; the help page receives it multiplied by
			// 10 as delay.
			float WZJK=10;
			try {
				float WZJK_tmp = gz_zt.getFloat("WZJK", 1);
			WZJK=(int)(WZJK_tmp*10);
			} catch (Exception e) {
				WZJK = gz_zt.getInt("WZJK", 1);
				WZJK=(int)(WZJK*10);
			} 
			String isWDK="0";
			// cz is "1" when "未打" appears after the first character, e.g. "此员工当日未打上班卡" finds it at
			// index 5.
			if(msg1.indexOf("未打")>0){isWDK="1";}
			String	url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_cjwd.jsp?id=58&YWY_NAME="+YWY_NAME+"&user_name="+user_name+"&os=android&delay="+(int)WZJK+"&cz="+isWDK;
			config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
	} catch (Exception e) { }
	}
	});	
    b.setNegativeButton("退出", new DialogInterface.OnClickListener()
	{
	public void onClick(DialogInterface dialog, int id)
	{
	}
	});	
    AlertDialog alert =b.create();
    alert.show();
	}
	class ZZB_LOC_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				la=intent.getStringExtra("la");
				lo=intent.getStringExtra("lo");
				if(lo==null) lo="";
				if(la==null) la="";
				int la_i=0;
				int lo_i=0;
				try {
					la_i=Integer.parseInt(la);
				} catch (Exception e) {	}
				try {
					lo_i=Integer.parseInt(lo);
				} catch (Exception e) {}

				if(lo_i==0&&la_i==0){
					return;
				}
		  wc_flag++;
   		}catch(Exception e){
   			config.dingwei_msg("0000list_gps_10f_Overlay2222err:"+e);
   			wc_flag++;
		}
   
		
		}
	}

	protected void start_dw(){
	
	

	}
	void wdk_show(){




	} 
	private void showAlert2(String msg1){
		// Alert without a title whose positive button opens the message screen with a fixed
		// reminder to clock in.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg1).setCancelable(false)
		.setPositiveButton("发送私信", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				wt_time="请按时打卡上班，本系统按打卡和轨迹考勤。不按时打卡将依据考勤制度论处。";
				Intent intent = new Intent();
				intent.setClass(list_gps_10f_Overlay.this, zdt_xxfk_Activity.class);
				intent.putExtra("form", "私信");
				intent.putExtra("RQ",RQ);
				intent.putExtra("YWY_NAME", YWY_NAME);
				intent.putExtra("kf_mag", wt_time);
				startActivity(intent);
			}
		});	
		b.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});	
		AlertDialog alert =b.create();
		alert.show();
	}
	private void showAlert_phone_set(){
		// Offers two help pages, one for auto-start and one for power-saving settings, through
		// config.zzb_open_url_activity.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("安卓手机设置帮助").setCancelable(false)
		.setPositiveButton("自启动", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				try {
					String	url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/phone_zqd_set.jsp";
					config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
			} catch (Exception e) {
			}
			}
		});	
		b.setNeutralButton("省电", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				try {
					String	url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/phone_sd_set.jsp";
					config.zzb_open_url_activity(list_gps_10f_Overlay.this, url);
			} catch (Exception e) {
			}
			}
		});	
		b.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});	
		AlertDialog alert =b.create();
		alert.show();
	}
	private boolean isIgnoringBatteryOptimizations() {

		boolean isIgnoring = false;

		// Returns false if the power service is unavailable.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {

		isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
		}
		return isIgnoring;
		}

	/**
	 * Label of showAlert's positive button, set on every call.
	 */
	String button_1 = "";
	String[] mpermission ={ Manifest.permission.CALL_PHONE};
	/**
	 * Set by marker_list from YWY_PHONE and dialled by showAlert.
	 */
	String phoneNum = "";
	PopupWindow popWnd = null;
	long dw_time1=0,dw_time2=0;
	int showAlert_set_flag = 0;
	/**
	 * Runs on the main thread and dispatches by what: 1 parses the track, 4 starts the check-in
	 * fetch, 5 parses it, 2, 12 and 3 show the reply or the network error, 8 opens the diagnosis,
	 * and 0 closes the screen.
	 */
	class WeChatCallback implements Handler.Callback {
	      @Override
	      public boolean handleMessage(Message msg) {
	    	  if(msg.what==0){
	    	  	finish();
	    	  }else if(msg.what==1){
	    		  // Replies whose arg1 is not the latest fetch_no are dropped unparsed.
	    		  if(msg.arg1==fetch_no){result=(String)msg.obj; marker_list();}
	    	  }else if(msg.what==4){
	    		  get_marker_list_qiandao();
	    	  }else if(msg.what==5){
	    		  marker_list_qiandao();
			  }else if(msg.what==2){
	    		  try {
				result=(String)msg.obj;
				showAlert("结果",result);
		       } catch (Exception e) { }

	    	  } else if(msg.what==12){
		    		  try {
						  showAlert("结果",result_kh);
				      } catch (Exception e) { }

		    	  }else if(msg.what==22){
		    		  try {
						  showAlert("提示","--22--"+result);
				      } catch (Exception e) { }

		    	  }else if(msg.what==3){
	    		  try {
					  showAlert("提示",err_msg);
		       } catch (Exception e) { }

	    	  }else if(msg.what==8){
	    		  dw_msgAlert();
	    	  }else if(msg.what==9){
	    		  try {
					  showAlert("提示", "您的申请已被发送给终端通客服，这个工作由人工处理，因此，需要一定时间，一般会在一个工作日内完成，请耐心等待。完成结果会发到您的待办消息中。");
		       } catch (Exception e) { }
	    	  }
	          return true;
	      }
	  }	
	int My_Loc_Listener_cs = 0;
	long old_My_Loc_time = 0;
	int Radius = 0;
	int mLocT = 0;
	String loc_addr_str="";
}
