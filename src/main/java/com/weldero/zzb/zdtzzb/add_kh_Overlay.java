/*
 * Shows a web map on which the user adds new customer points, either at their own located position
 * or at a spot tapped on the map, and draws the points already stored on the server. Once the map
 * page finishes loading, one-shot GPS and network location requests feed locationListener. The
 * listener stores the fix in latitude/longitude, draws the radius circle, enables map taps and
 * marks the user's position, then calls get_marker_list. get_marker_list runs a background
 * request, keeps the reply in result and messages zzb_Handler. On the main thread the handler runs
 * marker_list to fill arrayList, then show_kh to draw the markers. Map taps come back through
 * AndroidInterface.showToast, and both add paths open kh_zd_addActivity, whose reply
 * onActivityResult draws locally.
 */
package com.weldero.zzb.zdtzzb;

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

import org.json.JSONObject;

public class add_kh_Overlay extends Activity {
	TextView msg_text;
    
    /**
     * The fields below are shared between the UI thread, the location callbacks, the list-loading
     * thread and the JavaScript bridge thread.
     */
    String is_wifi_location="";
    boolean MockisOpen=false;
	String sxb_qd_flag="1",USER_LB="";
	
	WebView bmapView = null;
	Runnable myTask;
    
	private String qd_type;
	
	private String YWY_NAME="";
	String kh_code;
	String kh_name;
	String kh_la;
	String kh_lo;
	String kh_obj_lb;
	String kh_obj_jb;
	String jl_kh="";
	private String ZDKH="0";
	String czlx="";
	String user_name="",user_lb="",gx_kh_code,gx_kh_jc,pic_lb_str="上班",ADD_KH_GPS_FLAG;
    float map_zoom_l=18;
    String WDMC="";
    
    String qd_dian="",err_msg="",result="",result_kh="",result1="",wdwz = "" ;
    String result_qd="";
    String khlb_jb="";
    String km_str="";

    long time=0;
    String loc_addr_str="";
    

	int init_cs=0;
	int kh_sl=0;
    int flag = 0;
    int hc_flag=0;

	int BB=0;
	int QD_sl=0;
	int err_xh=0;
	int num=0;
	
	int click_cs=0;


	int pic_sl=0;

	int show_kh_sl=0;
	int qd_flag=0;
	

	String sxtj="";
	
	int showAlert_set_flag=0;
	
	/**
	 * Last accepted fix in millionths of a degree, as decimal strings: a latitude of 30.123456
	 * becomes "30123456", with the fraction beyond six places cut off by the long cast.
	 */
	private String la,lo;
	private String qr_la,qr_lo;
    /**
     * Last fix in degrees, written by both location listeners. It stays 0.0 until a fix arrives,
     * and juli, get_marker_list, the add button and the map JavaScript calls all read it.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    
    int dw_sb_flag=1;
    /**
     * Counts presses of the relocate button, so the WiFi/GPS hint appears only from the fourth
     * press on.
     */
    int dw_cs=0;
    Boolean dw_B=false;
    Boolean web_B=false;
    
    private String dz;
    private EditText beizhu_msg;
    Point screen_point=null;
    /**
     * Allowed distance in metres between the user and a tapped map point, read from SETTING_PREF
     * in onCreate with 50 as the default.
     */
    int nq_flag=1,ADD_KH_TZJL=50;
    
    
    
    float old_x=0;
    
    /**
     * dw_time1 is stamped each time get_marker_list starts. Both add paths compare the current
     * time against it and refuse to proceed once more than 30000 ms have passed.
     */
    long dw_time1=0;
    long dw_time2=0;
    
    
    long old_My_Loc_time=0;
    int My_Loc_Listener_cs=0;
    int Radius=0;
    int mLocT=0;
    
    /**
     * Created in onCreate without a Looper, so it is bound to the main thread; messages sent from
     * the loader thread are therefore handled on the UI thread.
     */
    private Handler zzb_Handler;
    Handler handler = new Handler(Looper.getMainLooper());
    
    
    int w_la,w_lo;
    int c_la,c_lo;
    int BFJL;

    /**
     * Each entry holds KH_CODE, KH_JIANCHENG, ywy_name, the category mleibie, the level mjibie,
     * and mla/mlo as strings of integer millionths of a degree. marker_list rebuilds it,
     * onActivityResult appends to it, and show_kh and the JavaScript bridge read it.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * qd_dian is only ever appended to, with "a,b,name;" triples from marker_list and
     * onActivityResult.
     */
    ArrayList<HashMap<String, Object>> qiandao_dian = new ArrayList<HashMap<String, Object>>();
    
    // 原生支持
    private NativeLocationHelper locationHelper;
    /**
     * Request code passed to requestPermissions; the same code would identify the reply in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    private android.location.LocationManager locationManager;

    // 本轮定位结果是否已处理
    private Boolean location_flag = false;

    // 单次定位监听：取得位置后画圈、标出当前位置并加载列表
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Both GPS and network single updates share this listener. The first fix with non-zero
            // coordinates therefore cancels the other pending request through removeUpdates.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // A reading of exactly 0,0 is treated as "no fix" and ignored, leaving the
                // requests active.
                if(longitude != 0 || latitude != 0) {
                    if (locationManager != null && locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                    }

                    // 检测模拟位置
                    String mock_str="1";
                    // Android 12 (API 31) and later report mock fixes through isMock; older
                    // releases use isFromMockProvider. A mock fix is still used, and only the
                    // warning text in msg_text turns red.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (location.isMock()) {
                            mock_str="1";
                        }else {
                            mock_str="0";
                        }
                    } else {
                        if (location.isFromMockProvider()) {
                            mock_str="1";
                        }else {
                            mock_str="0";
                        }
                    }

                    if(mock_str.equals("1")) {
                        // Posted to msg_text so the text change runs on the UI thread whatever
                        // thread delivers the callback.
                        msg_text.post(new Runnable() {
                            @Override
                            public void run() {
                                msg_text.setText("本次定位是虚拟，虚假位置");
                                msg_text.setTextColor(Color.RED);
                            }
                        });
                    }

                    // Only the first fix of a round is drawn. The relocate button resets
                    // location_flag to false, and the initial false value covers the fix requested
                    // in onPageFinished.
                    if (!location_flag) {
                        location_flag = true;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        if(longitude != 0 || latitude != 0) {
                            // Example: latitude 30.1234567 gives 30123456.7, which the long cast
                            // truncates to "30123456".
                            la=(long)( latitude*1E6)+ "";
                            lo=( long )(longitude*1E6)+ "";
                            time=new Date().getTime()/1000;

                            config.js();

                            // The 100 ms delay runs the map calls after this callback returns, on
                            // the WebView's thread through postDelayed.
                            bmapView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bmapView.evaluateJavascript("javascript:clearAll()", null);

                                    // The radius comes from SETTING_PREF key ADD_KH_TZJL with 50
                                    // as the default. Any value below 20 is replaced by 50, so a
                                    // stored 10 draws a 50 m circle, while a stored 30 stays 30.
                                    SharedPreferences ht_run_fs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
                                    int tmp_zqd_flag=ht_run_fs.getInt("ADD_KH_TZJL", 50);
                                    if(tmp_zqd_flag<20)tmp_zqd_flag=50;

                                    bmapView.evaluateJavascript("javascript:circle("+longitude+","+latitude+","+tmp_zqd_flag+",'半径"+tmp_zqd_flag+"m','')",null);
                                    // Per the name, get_map_click appears to enable map tapping,
                                    // which reports back through AndroidInterface.showToast. wo
                                    // then marks the user's own position.
                                    bmapView.evaluateJavascript("javascript:get_map_click()", null);
                                    bmapView.evaluateJavascript("javascript:wo("+longitude+","+latitude+",'我的位置')", null);
                                    // Loading the list here also resets dw_time1, which starts the
                                    // 30-second window for adding points.
                                    get_marker_list();
                                }
                            }, 100);
                        }
                    }
                }
            }
        }
    };

    // 权限检查方法
    private boolean checkLocationPermission() {
        // Returns true when either fine or coarse location is granted. Coarse alone is enough for
        // requests to be attempted.
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) 
                == PackageManager.PERMISSION_GRANTED ||
               ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) 
                == PackageManager.PERMISSION_GRANTED;
    }

    // 请求权限方法
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            },
            LOCATION_PERMISSION_REQUEST_CODE
        );
    }

    // 启动位置检测
    private void startLocationUpdates() {
        // Clearing web_B lets the first fix draw the map overlays. The helper is stopped after
        // that fix, so each call yields one drawing at most.
        web_B = false;
        // Uses NativeLocationHelper with the arguments 1000 and 0 instead of the LocationManager
        // single-update path that the buttons use.
        locationHelper.startLocationUpdates(1000, 0, new NativeLocationHelper.OnLocationUpdateListener() {
            @Override
            public void onLocationUpdate(Location location) {
            
            
            	// 检测模拟位置
				String mock_str="1";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				    if (location.isMock()) {
				        mock_str="1";
				    }else {
				    	mock_str="0";
	    			}
				} else {
				    // 老设备：兼容hack，此API在Android 12+已废弃
				    if (location.isFromMockProvider()) {
				        mock_str="1";
				    }else {
				    	mock_str="0";
	    			}
				}
   	
	    		
	    		if(mock_str.equals("1")) {
	    			msg_text.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	msg_text.setText("本次定位是虚拟，虚假位置");
		                    msg_text.setTextColor(Color.RED);
	                    }
	                });
	    		}

	            // For a non-zero fix, the circle and list are drawn 300 ms later, and updates stop
	            // right away. A fix at 0,0 keeps the helper running.
	            if (location != null) {
	                latitude = location.getLatitude();
	                longitude = location.getLongitude();
	                
	                if(longitude != 0 || latitude != 0) {
		                la=(long)( latitude*1E6)+ "";
		                lo=( long )(longitude*1E6)+ "";
		                time=new Date().getTime()/1000;
		                
		                config.js();
		                
		                if(!web_B) {
		                	bmapView.postDelayed(new Runnable() {
		                		@Override
		                		public void run() {
		                			SharedPreferences ht_run_fs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
		                			int tmp_zqd_flag=ht_run_fs.getInt("ADD_KH_TZJL", 50);
		                			if(tmp_zqd_flag<20)tmp_zqd_flag=50;

		                			bmapView.evaluateJavascript("javascript:circle("+longitude+","+latitude+","+tmp_zqd_flag+",'半径"+tmp_zqd_flag+"m','')",null);
		                			bmapView.evaluateJavascript("javascript:get_map_click()", null);
		                			bmapView.evaluateJavascript("javascript:wo("+longitude+","+latitude+",'我的位置')", null);
		                			get_marker_list();
		                		}
		                	}, 300);
		                	dw_B=true;
		                }
		             // 停止定位更新
	                	locationHelper.stopLocationUpdates();
		              	
	                	return ;
	                	}
	                }
	            }
            
            @Override
            public void onLocationError(String message) {
                // Error messages from the helper are only shown as a short toast; no retry is
                // started here.
                Toast.makeText(add_kh_Overlay.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    // 添加JavaScript接口类
    public class JavaScriptInterface {
        private Context context;
        
        public JavaScriptInterface(Context context) {
            this.context = context;
        }
        
        @JavascriptInterface
        public void showToast(String latlng) {
		   	// latlng is expected as "lng,lat" in degrees. When dw_time1 is still 0 because no list
		   	// has loaded, the difference is far above 30000 ms and the tap is refused.
		   	dw_time2=(new Date()).getTime();
		   	if(dw_time2-dw_time1>30000){
		   		Toast.makeText(add_kh_Overlay.this, "定位超时，重新定位",Toast.LENGTH_LONG).show();
		   		return;
		   	}
		   	
		   	
		   	
		   	// When ADD_KH_GPS_FLAG is anything other than "1", map taps only show a toast, and
		   	// points can be added only with the bottom button.
		   	if(ADD_KH_GPS_FLAG.equals("1")) {	
            
            // Splits on the first comma. Text without a comma, or with parts that are not numbers,
            // makes substring or parseDouble throw out of this bridge call.
            int juliMeters = latlng.indexOf(",");
            
            double zoom_lng=Double.parseDouble((latlng.substring(0, juliMeters)));
            double zoom_lat=Double.parseDouble((latlng.substring(latlng.indexOf(",")+1)));
            
            
            // juli measures from the last fix to the tapped point. A tap farther than ADD_KH_TZJL
            // metres is rejected with a "tap inside the red circle" toast.
            if(juli(zoom_lng,zoom_lat)   >  ADD_KH_TZJL) {
            	Toast.makeText(context, "点红圈内", Toast.LENGTH_SHORT).show();
            	return ;
            }
            
            int mla;
            int mlo;
            
            String MKH_JIANCHENG="";
            // Holds the activity lock that marker_list also holds, so this loop does not read
            // arrayList while marker_list is replacing and refilling it.
            synchronized (add_kh_Overlay.this) {
            for(int i=0;i<arrayList.size();i++) {
            	mla = Integer.parseInt(arrayList.get(i).get("mla").toString());
                mlo = Integer.parseInt(arrayList.get(i).get("mlo").toString());
               	
                double distance = config.get_juli(zoom_lng,zoom_lat,mla/1000000.0, mlo/1000000.0);
                // A tap within 5 m of any listed point is refused, and the toast names the first
                // such point found.
                if(distance < 5) {
                	MKH_JIANCHENG=(String) arrayList.get(i).get("KH_JIANCHENG");
                	break ;
                }
            }
            }
            
            if(MKH_JIANCHENG.isEmpty()) {
   				Intent intent=new Intent();
   				intent.setClass(add_kh_Overlay.this, kh_zd_addActivity.class);
   				intent.putExtra("form","增加");
            			                		
            	intent.putExtra("Operation", "增加");
            	intent.putExtra("title", "增加"+WDMC+"-您点击处");
            	// The extra named la carries the tapped longitude and lo the latitude, each in
            	// millionths of a degree. The bottom button uses the same pairing.
            	intent.putExtra("la", (int)(zoom_lng*1E6)+"");
            	intent.putExtra("lo", (int)(zoom_lat*1E6)+"");
            	
            	intent.putExtra("wdwz", wdwz);
            	startActivityForResult(intent, 1);
            }else {
            	Toast.makeText(add_kh_Overlay.this, "离《"+MKH_JIANCHENG+"》太近了", Toast.LENGTH_LONG).show();
            }
		   	}else {
		   		Toast.makeText(add_kh_Overlay.this, "只能点最下边按钮增加", Toast.LENGTH_LONG).show();
		   	}
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView. The indeterminate progress
    	// indicator is what get_marker_list and the handler switch on and off.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS );
    	
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_kh);

		config.err_program="add_kh_Overlay.java";

		// 按系统栏留出内边距
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			// Pads the content view by the system bar insets so the title buttons and map are not
			// drawn under the status or navigation bars.
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
        
        locationManager = (android.location.LocationManager) getSystemService(android.content.Context.LOCATION_SERVICE);
        
        
    	   // When run, this Runnable waits 300 ms and then repeats the circle, map-click,
    	   // own-position and list-load sequence using the current latitude/longitude.
    	   myTask = new Runnable() {
               @Override
               public void run() {
               	bmapView.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                   	// 调用JavaScript函数
                   	SharedPreferences ht_run_fs = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
   					
   					int tmp_zqd_flag=1;
   						
   					tmp_zqd_flag=ht_run_fs.getInt("ADD_KH_TZJL", 50);
   					if(tmp_zqd_flag<20)tmp_zqd_flag=50;

	               	bmapView.evaluateJavascript("javascript:circle("+longitude+","+latitude+","+tmp_zqd_flag+",'半径"+tmp_zqd_flag+"m','')",null);
	               	bmapView.evaluateJavascript("javascript:get_map_click()", null);
                   bmapView.evaluateJavascript("javascript:wo("+longitude+","+latitude+",'我的位置')", null);
                   get_marker_list();  // 加载已有点的列表
                   
                   }
               }, 300);
               }
           };
         
        
        // 返回按钮
        Button goto_back = (Button) findViewById(R.id.title_left);
        goto_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {    
                finish();
            }
        });
        
        // 标题
        Button title_center = (Button) findViewById(R.id.title_center);
        title_center.setText("点哪儿放哪儿");
        
        
        // 跳转到使用帮助页面
        Button btn_help = (Button) findViewById(R.id.title_right);
        btn_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {    
       			// The help page address is built from config.ZDT_SERVER with the fixed query
       			// CZ=DK_LOC and opened in the app's own URL activity.
       			String url="http://" + config.ZDT_SERVER+ "/m/zzb_help.jsp?CZ=DK_LOC";
       			
       			config.zzb_open_url_activity(add_kh_Overlay.this,url);
            }
        });
        
        locationHelper = new NativeLocationHelper(this);

        // Permission is only requested here and its result is not waited for. The location
        // requests made later re-check permission and are skipped without it.
        if (!checkLocationPermission()) {
             requestLocationPermission();
        }
        
        
	        
	        
	        zzb_Handler = new Handler(new Handler.Callback() {
	    		@Override
	    		public boolean handleMessage(Message msg) {
	    			// Message codes: 0 closes the screen, 1 parses the list reply, 2 shows the
	    			// server's non-ok reply, 3 shows the network error text, 5 draws markers, 11
	    			// reports a share, and 100 reloads the list.
	    			if (msg.what == 0) {
	    				finish();
	    			} else if (msg.what == 1) {
	    				marker_list();
	    			} else if (msg.what == 11) {
	    				try{
	    				String show_msg="已共享："+gx_kh_jc+"("+gx_kh_code+")";
	    				showAlert(show_msg);
	    				}catch(Exception err){}
	    			}else if(msg.what==2){
	    				try{
	    				showAlert(result);
	    				}catch(Exception err){}
	    			} else if(msg.what==3){
	    				try{
	    				showAlert(err_msg);
	    				}catch(Exception err){}
	    			} else if(msg.what==5){
	    				show_kh();
	    			}else if (msg.what == 100) {
	    				get_marker_list();
	    			}
	    			// flag is only increased by the loader thread, so after the first load has
	    			// finished, every later message also hides the progress indicator.
	    			if (flag > 0)
	    				setProgressBarIndeterminateVisibility(false);
	    			return true;
	    		}
	    	});
	        
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.zdt.zzb.action.czing_ZZB_location");
			
			msg_text = (TextView) findViewById(R.id.msg_text);
			
			
	
		Button btn = (Button) findViewById(R.id.btn_start_dw);
		btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both entries of config.LOCATION_mpermission must be granted. The
					// non-short-circuit | evaluates both checks, and either one failing shows the
					// permission toast.
					if (ContextCompat.checkSelfPermission(add_kh_Overlay.this, config.LOCATION_mpermission[0]) != PackageManager.PERMISSION_GRANTED|ContextCompat.checkSelfPermission(add_kh_Overlay.this,config.LOCATION_mpermission[1]) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(add_kh_Overlay.this, "检查定位权限" ,Toast.LENGTH_LONG).show();
					} else {
						bmapView.evaluateJavascript("javascript:clearAll()", new ValueCallback<String>() {
							@Override
								public void onReceiveValue(String value) {
									}
								});
						
						dw_B=false;
						if (checkLocationPermission()) {
				            // Resetting location_flag lets the next fix redraw. Both GPS and
				            // network are asked, and the first non-zero fix wins as described in
				            // locationListener.
				            location_flag = false;
				            
				            
				            // 注册定位监听
				            locationManager.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER, locationListener, null);
				            locationManager.requestSingleUpdate(android.location.LocationManager.NETWORK_PROVIDER, locationListener, null);
				        }
				           
				        // Example: on presses one to three dw_cs is 0 to 2 and no hint appears; on
				        // the fourth press dw_cs is 3 before the increment, so the hint is shown.
				        hc_flag=1;
					    
				        if(dw_cs>=3) {
				        	Toast.makeText(add_kh_Overlay.this, "WiFi，GPS，都试试",Toast.LENGTH_LONG).show();
				        }
					    dw_cs++;
					}
				}
			});
			
			btn = (Button) findViewById(R.id.btn_start_dw_help);
			btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String oh="       主动打卡点，必须确保位置准确（误差不超过100m，或以上级要求为准），若不准确，则直接判为不合格。确保准确的方法如下：\n（1）GPS最准、wifi次之、移动无线信号最差；\n（2）若当前位置准确，则直接点击“下一步”按钮；\n（3）若不准，则点击重新定位；\n（4）若多次重新定位仍不准，请依次开启wifi、GPS，再点“重新定位”；\n（5）GPS要到室外开阔处才有信号，待获得信号之后，再点“重新定位”；\n（6）系统自动按如下顺序选择定位方式：GPS、wifi、移动信号，也就是说，只要GPS开启并有信号，就会用GPS，否则看wifi，最后才用移动信号。\n\n如果发现地图不能正常显示，请关机重启一下。\n\n温情提示：自动定位的点，误差是员工无法控制，但主动打卡的点，是可以控制的，对误差较大者，一律以“不合格”论处，不听理由，堵住员工“专门选择不准确定位”打卡的任何理由。";
				showAlert(oh);
					}
				});
		
		
		
        bmapView = (WebView) findViewById(R.id.bmapView);
        WebSettings webSettings = bmapView.getSettings();
        
        //设置开启JavaScript  
        webSettings.setJavaScriptEnabled(true); 
        
        // DOM storage is enabled and caching is disabled, so the map page is fetched again on
        // every load.
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        
        // Registers the bridge under the name AndroidInterface, the name the page scripts use for
        // showToast.
        bmapView.addJavascriptInterface(new JavaScriptInterface(this), "AndroidInterface");

        
        // ht_run_fs 为 "2" 时用天地图页面，否则用百度页面
		String http_body = "";
        SharedPreferences ht_run_fs = config.context.getSharedPreferences("ht_run_fs", Context.MODE_MULTI_PROCESS);
		String ht_run_fs_str = ht_run_fs.getString("ht_run_fs","2");
				
		if(ht_run_fs_str.equals("2")) {
			http_body = config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/s2_tdt.html";
		} else {
			http_body = config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/s2_bd.html";
		}

		
		
		// config.http_https supplies the scheme prefix that precedes the server address and page
		// path.
		bmapView.loadUrl(config.http_https + http_body);
		
        // 确保WebView在页面加载完成后正确调整大小
        bmapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 延迟执行以确保DOM完全加载
                view.postDelayed(() -> {
                    // 调用地图的resize方法
                    String js = "javascript:(function() { " +
                              "  if (typeof map !== 'undefined' && map) { " +
                              "    console.log('Android 触发 checkResize'); " +
                              "    map.checkResize(); " +
                              "  } " +
                              "})();";
                    view.evaluateJavascript(js, null);
                    
                    // 开始定位
                    if (checkLocationPermission()) {
                        locationManager.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER, locationListener, null);
                        locationManager.requestSingleUpdate(android.location.LocationManager.NETWORK_PROVIDER, locationListener, null);
                    }
                }, 300);
            }
        }); 
        
        // 在当前位置增加
        btn = (Button) findViewById(R.id.butt1);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
			   	// Uses the same 30-second window as map taps, measured from the last list load and
			   	// not from the fix itself.
			   	dw_time2=(new Date()).getTime();
			   	if(dw_time2-dw_time1>30000){
			   		Toast.makeText(add_kh_Overlay.this, "定位超时，重新定位",Toast.LENGTH_LONG).show();
			   		return;
			   	}
			   	
				Intent intent=new Intent();
				intent.setClass(add_kh_Overlay.this, kh_zd_addActivity.class);
				intent.putExtra("form","增加");
		        			                		
		        intent.putExtra("Operation", "增加");
		        intent.putExtra("title", "增加"+WDMC+"-您的位置");
		        // The extra la gets longitude and lo gets latitude in millionths of a degree, the
		        // same pairing as showToast.
		        intent.putExtra("la", (int)(longitude*1E6)+"");
		        intent.putExtra("lo", (int)(latitude*1E6)+"");
		        intent.putExtra("wdwz", wdwz);
		        startActivityForResult(intent, 1);
         
			}
		});
		
		
		
		
		// These settings are read after the UI is wired, so a list load that finished very quickly
		// could run before user_name, khlb_jb or WDMC are set.
		SharedPreferences app_SharedPreferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				
		user_name = app_SharedPreferences.getString("user_name", "");
		String Msession = app_SharedPreferences.getString("Msession", "");
		
		nq_flag=app_SharedPreferences.getInt("nq_flag", 1);
		WDMC=app_SharedPreferences.getString("WDMC", "");
		
		BFJL=app_SharedPreferences.getInt("BFJL", 100);
		BB=app_SharedPreferences.getInt("BB", 0);

		
		khlb_jb=app_SharedPreferences.getString("khlb_jb", "");
		sxb_qd_flag=app_SharedPreferences.getString("sxb_qd_flag", "");

		err_msg = getString(R.string.net_err).toString() ;
		
		// This is the raw stored value. The below-20 replacement is applied only where the circle
		// is drawn.
		ADD_KH_TZJL =app_SharedPreferences.getInt("ADD_KH_TZJL", 50);
       	
       	ADD_KH_GPS_FLAG =app_SharedPreferences.getString("ADD_KH_GPS_FLAG", "1");

		user_lb=app_SharedPreferences.getString("user_lb", "");
		if(user_lb==null)user_lb="";

		
		
       	MockisOpen=false;
       	if (  MockisOpen ) {
       		msg_text.setText("要获取GPS定位，请：\n●关闭允许模拟位置；●开启GPS；●重新定位");
       	}
		
       	// Users of type "C" take the launching intent's from/kh_* extras and return early. ZDKH
       	// then keeps its initial "0", so in onActivityResult they are sent to kh_addActivity.
       	if(user_lb.equals("C")) {
       		czlx=getIntent().getStringExtra("from");
       		if(czlx==null)czlx="";
       		
       		
       		if(czlx.equals("cxy_qd")){
	       		kh_code=getIntent().getStringExtra("kh_code");
	       		kh_name=getIntent().getStringExtra("kh_name");
	       		kh_la=getIntent().getStringExtra("kh_la");
	       		kh_lo=getIntent().getStringExtra("kh_lo");
	       		kh_obj_lb=getIntent().getStringExtra("kh_obj_lb");
	       		kh_obj_jb=getIntent().getStringExtra("kh_obj_jb");
	       		
	       		jl_kh=getIntent().getStringExtra("jl_kh");
	       		setTitle("距离签到点："+jl_kh+" 米");
       		}
       		
       		return;
       	}
       	
       	// ZDKH is sent to the server in get_marker_list and chooses the add screen in
       	// onActivityResult, so a missing extra becomes "" rather than null.
       	ZDKH=getIntent().getStringExtra("ZDKH");
		if(ZDKH==null)ZDKH="";

       	sxb_qd_flag.equals("1");
       	
     	"AGY".indexOf(user_lb);
	}
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
		String web_msg="",KH_JIANCHENG="";
		int step=0;
		try {
		// Only results with RESULT_OK and a non-null intent are handled; cancelled returns change
		// nothing.
		if(intent!=null && "".equals(intent) == false &&intent!=null && resultCode == RESULT_OK) {
			String Operation=intent.getStringExtra("Operation");
			if (Operation==null)Operation="";
			
			// step records how far processing got, so the error dialog shows where it stopped; for
			// example, a non-numeric lo extra fails in parseDouble with step 13.
			step=1;

			 String img;
			 
			 // Operation "增加" (add) means a point was saved. It is drawn locally instead of
			 // reloading the whole list from the server.
			 if(Operation.equalsIgnoreCase("增加")) {
            	 KH_JIANCHENG=intent.getStringExtra("company");
            	 step=12;
            	 
            	 String ttt_lo=intent.getStringExtra("lo");
            	 String ttt_la=intent.getStringExtra("la");
            	 step=13;
            	 web_msg=ttt_lo+","+ttt_la;
            	 
            	 
            	 // The returned values are integer millionths of a degree, so "116397128" becomes
            	 // 116.397128.
            	 double tmp_lng=Double.parseDouble(ttt_lo)/1E6;
            	 double tmp_lat=Double.parseDouble(ttt_la)/1E6;

            	 
            	 try {Thread.sleep(100);}catch(Exception err){}
            	 qd_dian=qd_dian + tmp_lng + "," + tmp_lat + "," + KH_JIANCHENG + ";";

            	 
            	 img="./img/x0.png";
            	 
            	 step=14;
            	 kh_sl++;
            	 
            	 HashMap<String, Object> map1 = new HashMap<String, Object>();
            	 HashMap<String, Object> map = new HashMap<String, Object>();
            	 // The locally added entry gets the placeholder code "1111" and category G with
            	 // level 0, which show_kh would draw with the default icon.
            	 map.put("KH_CODE", "1111");
            	
           	     map.put("KH_JIANCHENG", KH_JIANCHENG);
           	     // 列表中坐标统一以百万分之一度的整数保存
           	     map.put("mlo", ""+(int)Math.round(tmp_lng*1E6));
     			 map.put("mla", ""+(int)Math.round(tmp_lat*1E6));
     			 
     			 map.put("mleibie", "G");
     			 map.put("mjibie", "0");
     			 map.put("icon", null);
     			 map.put("title", null);
     			 
               	 arrayList.add(map);
	            	
               	 step=3;
              	 int x=arrayList.size();

              
              	 try {
              	// JSONObject.quote wraps the name in quotes and escapes it, so quotes or
              	// backslashes in a name cannot break the JavaScript call.
              	bmapView.evaluateJavascript("javascript:addDian(" + tmp_lat +","+tmp_lng + ",'" + img + "',20,20," + JSONObject.quote(KH_JIANCHENG) + ",'',0)", null);
              	 }catch(Exception err_1){
              		showAlert("err:"+err_1);
              	 }
              	 step=4;
            	 	

              	 show_kh_sl++;
            	 // show_kh_sl and kh_sl both go up by one here, keeping the title's shown/total
            	 // counts in step with the new marker.
            	 setTitle("增加"+WDMC+"（显示"+show_kh_sl+"个 / 已有"+kh_sl+"个）");
 
			 }else{	
            	 // Any other Operation reopens an add screen at the returned la/lo:
            	 // kh_zd_addActivity when ZDKH is "1", otherwise kh_addActivity. Each uses request
            	 // code 1, so its result comes back here.
            	 String LA=intent.getStringExtra("la");
            	 String LO=intent.getStringExtra("lo");
            	 step=21;
            	 
            	 
        		 Intent addIntent=new Intent();
		    	 
        			 if(ZDKH.equals("1")) { 
        				 step=22;
        	        	 addIntent.setClass(add_kh_Overlay.this, kh_zd_addActivity.class);
        	        	 addIntent.putExtra("form","增加");
        	                 			                		
        	             addIntent.putExtra("Operation", "增加");
        	             addIntent.putExtra("title", "增加"+WDMC+"-您所在位置");
        	             addIntent.putExtra("lo", LO);
        	             addIntent.putExtra("la", LA);
        	        	 step=23;
        	             startActivityForResult(addIntent, 1);  
        			 }else {
        				 step=24;
        				 addIntent.setClass(add_kh_Overlay.this, kh_addActivity.class);
	        	         addIntent.putExtra("form","增加");
	        	                 			                		
	        	         addIntent.putExtra("Operation", "增加");
	        	         addIntent.putExtra("title", "增加经销商.直客-您所在位置");
	        	         addIntent.putExtra("lo", LO);
	        	         addIntent.putExtra("la", LA);
	        	         step=25;
	        	         startActivityForResult(addIntent, 1);  
        			 }
		    	 
            	 
             }
		}
		}catch(Exception e) {
			// Every exception here is reduced to a dialog containing web_msg, step and the
			// exception text.
			showAlert(web_msg+"代码："+step+"："+"刷新屏幕出错，但已经正确保存:"+ e +"。您的手机不稳定可能导致这个问题。该问题只影响本列表的显示（可能看起来没变化），重新进入本功能，可以看到列表已经改变。");
		}

		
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
		
		if (locationManager != null) {
	        // Removing the listener drops any single-update request still pending; nulling
	        // locationManager keeps the cleanup from running twice.
	        locationManager.removeUpdates(locationListener);
	        locationManager = null;
	    }
	    super.onDestroy();
	}

	
    /**
     * Shows a modal message with only an OK button. Back presses and outside touches are disabled,
     * so OK is the only way to dismiss it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(add_kh_Overlay.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false); 
        alert.show();
    }
    
    /**
     * Offers to open m_loc_set_Activity through "check permissions", with a negative cancel
     * button.
     */
    private void showAlert_qx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(add_kh_Overlay.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "检查权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	Intent intent=new Intent();
                		 intent.setClass(add_kh_Overlay.this, m_loc_set_Activity.class);
                		 startActivity(intent);
                    }
                }) 
                .setNegativeButton("取消", 
                    		new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false); 
        alert.show();
    }
    
    /**
     * Same choice as showAlert_qx, but cancel is placed as the neutral button.
     */
    private void showAlert_dwsb(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(add_kh_Overlay.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "检查权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	Intent intent=new Intent();
                		 intent.setClass(add_kh_Overlay.this, m_loc_set_Activity.class);
                		 startActivity(intent);
                    }
                }) 
                .setNeutralButton("取消", 
                    		new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false); 
        alert.show();
    }

    /**
     * Both buttons only dismiss the dialog.
     */
    private void showAlert_htyx(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(add_kh_Overlay.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                     }
                }) 
                .setNeutralButton("取消", 
                    		new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false); 
        alert.show();
    }
    
    /**
     * Choosing "设置" writes kz_zqd_flag=1 into the kz_sd_flag preferences and zqd_flag=1 into the
     * zqd_flag preferences, using commit so both are on disk before the click returns.
     */
    private void showAlert_zqd(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(add_kh_Overlay.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(
                "设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {     
                    	
                    	SharedPreferences ht_run_fs = config.context.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS);
                    
                    	ht_run_fs = config.context.getSharedPreferences("kz_sd_flag", Context.MODE_MULTI_PROCESS );
        		    	int kz_zqd_flag=0;
        		        
        		        ht_run_fs.edit().putInt("kz_zqd_flag", 1).commit();
                        	
        		        kz_zqd_flag=1;
        		        
                    	
                    	SharedPreferences app_SharedPreferences = config.context.getSharedPreferences("zqd_flag", Context.MODE_MULTI_PROCESS);
        				SharedPreferences.Editor app_Edit = app_SharedPreferences.edit();
        				app_Edit.putInt("zqd_flag",kz_zqd_flag);
        				app_Edit.commit();
                    }
                }) 
                .setNeutralButton("取消", 
                    		new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false); 
        alert.show();
    }
    
    
    
    // 当前位置到给定经纬度的球面距离（米）
    protected int juli(double mlo,double mla)
	{
		// Uses the haversine formula on a sphere of radius 6378100 m. Example: a difference of
		// 0.001° in latitude alone gives 6378100 × 0.0000174533 ≈ 111.3, returned as 111.
		double EARTH_RADIUS = 6378100;
		double a = latitude*Math.PI/180 - mla*Math.PI/180;
		double b = longitude*Math.PI/180 - mlo*Math.PI/180;

		// Argument order is (longitude, latitude); the other end of the distance is always the
		// current fix held in latitude/longitude.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +   Math.cos(latitude*Math.PI/180)*Math.cos(mla*Math.PI/180)*Math.pow(Math.sin(b/2),2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s );
		
		return (int)s;
	}
    
    
    
    protected void get_marker_list(){
    	// Stamping dw_time1 here starts the 30-second window checked by both add paths.
    	dw_time1=(new Date()).getTime();
    
    	setProgressBarIndeterminateVisibility(true);
		
		new Thread() {
			public void run() {
				SharedPreferences app_SharedPreferences = config.context.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String Msession = app_SharedPreferences.getString("Msession",
						"");
               	
				// The current position is sent as integer millionths of a degree, for example
				// 30.1234567 becomes 30123456, so the server can relate points to the user.
				int wo_la=(int)(latitude*1E6);
				int wo_lo=(int)(longitude*1E6);
				
				
				
				String http_body="";

				http_body = config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+ "/zdt/zzb_list_all_kh_2026.jsp?Msession="+Msession	+ "&ZDKH="+ZDKH; 
				
				http_body +="&wo_la="+wo_la;
				http_body +="&wo_lo="+wo_lo;

				
				Message msg =new Message();
				try {
					// The reply is left in the shared field result for the handler. A reply
					// starting with "ok:" goes to marker_list (what=1); any other text is shown as
					// it is (what=2); an exception shows err_msg (what=3).
					result=config.httpPOST(http_body, "");

					if(result==null)result="";
					if (result.startsWith("ok:")) { 
						msg.what=1;
					} else {
						msg.what=2;
					}
				} catch (Exception e) {
					msg.what=3;
				}
				
				
				// flag is increased before sending, so the handler hides the progress indicator
				// for this message.
				flag++;// 加载线程完成
				zzb_Handler.sendMessage(msg);
			}
		}.start();
		
		return ;
	    	}
    
	/**
	 * Runs on the UI thread from the handler. synchronized shares the activity lock with the loop
	 * in showToast, so the bridge never reads arrayList half-filled.
	 */
	protected synchronized void marker_list(){
    	    	
    	String KH_CODE,KH_JIANCHENG;
		String SERVER_RESULT,tmpresult;
		String mleibie="C",mjibie="0";
		int od,od1;
	
		int step=0;
		int x=0;
		
		String ywy_name="";
        String tmp_str;
        
		kh_sl=0;
	    // The list is replaced, not cleared, and the count reset, so each load shows only what the
	    // latest reply contains.
	    arrayList = new ArrayList<HashMap<String, Object>>();
	    
		
		try {
	        
			tmpresult=result;
				
			// A reply without the "ok:" prefix is shown as a toast and leaves arrayList empty.
			if (tmpresult.startsWith("ok:") == false ) {
				Toast.makeText(getApplicationContext(), tmpresult, Toast.LENGTH_LONG).show();
			    return;		
			}
				
			tmpresult=result;
			
			// Each line of the reply is one record; the "ok:" header line has no "&NAME=" and is
			// skipped like any other line without it.
			StringTokenizer st = new StringTokenizer(tmpresult, "\n");

			tmpresult = null;

			step=1;
			x=0;
			while (st.hasMoreTokens()) {
		        SERVER_RESULT=st.nextToken();
		        
		        int tmp_index=SERVER_RESULT.indexOf("&NAME=");
				   // x counts every line examined, including skipped ones, and appears in the
				   // error dialog.
				   if(tmp_index<0){x++;continue;}
				  
				KH_CODE=config.get_zd(this, SERVER_RESULT, "NAME");    
			    if(KH_CODE==null){x++;continue;}
					
			    KH_JIANCHENG=config.get_zd(this, SERVER_RESULT, "KH_JIANCHENG");
				if(KH_JIANCHENG==null){x++;continue;}
				
				ywy_name=config.get_zd(this, SERVER_RESULT, "YWY_NAME");
				if(ywy_name==null) ywy_name="";
				
					mleibie=config.get_zd(this, SERVER_RESULT, "OBJ_LB");
					mjibie=config.get_zd(this, SERVER_RESULT, "OBJ_JB");
					
					
					//只显示类别和级别，可以不是自己的，为了以后维护
					
					if(ywy_name.length()>0) { // 不是共享
						if(ywy_name.equals(user_name)) {
							
						}else {
							mleibie="G";
							mjibie="0";
						}
					}
					
					// khlb_jb maps categories to levels as "^cat,level" pairs. Example: with
					// "^A,2^B,3", category A finds "^A,", takes "2^B,3" and cuts it at "^" to give
					// "2", while B gives "3".
					int kh_jb_pos=khlb_jb.indexOf("^"+mleibie+",");
					if(kh_jb_pos>=0 && ("^"+mleibie+",").length()>2){
						
						tmp_str=khlb_jb.substring((kh_jb_pos+("^"+mleibie+",").length()));
						// Only the first character of the category is kept after a match.
						mleibie=mleibie.substring(0,1);
						mjibie=tmp_str;
						kh_jb_pos=tmp_str.indexOf("^");
						if(kh_jb_pos>0)mjibie=tmp_str.substring(0,kh_jb_pos);
					}
					step=2;
					od = 0;
					try {
						// A missing or non-numeric LO or LA becomes 0, so such a point is still
						// listed.
						od = Integer.parseInt(config.get_zd(this, SERVER_RESULT, "LO") );
					} catch (Exception err) {
						od = 0;
					}
					step=3;
					od1 = 0;
					try {
						od1 = Integer.parseInt( config.get_zd(this, SERVER_RESULT, "LA") );
					} catch (Exception err) {
						od1 = 0;
					}
																											
					step=4;
					// Appended as LA value, then LO value, then name, which is the opposite order
					// from the mlo/mla map keys.
					qd_dian=qd_dian+od1+","+od+","+KH_JIANCHENG+";";

					kh_sl++;
					step=5;
					
					HashMap<String, Object> map1 = new HashMap<String, Object>();
	            	HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("KH_CODE", KH_CODE);
					map.put("KH_JIANCHENG", KH_JIANCHENG);
		            map.put("ywy_name", ywy_name);
					map.put("mlo", ""+od);
					map.put("mla", ""+od1);
					map.put("mleibie", mleibie);
					map.put("mjibie", mjibie);
					map.put("icon", null);
					map.put("title", null);
					                       		
				   arrayList.add(map);
				   
				   step=6;
			       x++;
				   
				
				}
			
			step=7;
			setTitle("增加"+WDMC+"（已有"+kh_sl+"个）");
		
			
			// Markers are drawn by a separate message (what=5) instead of directly. When nothing
			// is listed, a dialog explains the three ways to add a point.
			if(kh_sl>0) { 
				 step=8;
   		   	   	 Message msg =new Message();
				 msg.what=5;
				 zzb_Handler.sendMessage(msg);
			}else {
				showAlert("没有"+WDMC+"，三种方式增加：\n●点击地图：增加在点击处；\n●点击下方“添加”按钮：增加在当前位置；\n●标记已导入"+WDMC+"。\n       为保证位置准确，系统管理员可能关闭第一种方式。");
			}
			
		} catch (Exception e) {
			// Any failure mid-parse keeps the entries already added to arrayList and reports x and
			// step.
			showAlert("出现错误：请重试。x="+x+"***xxxx="+step+"e="+e);
		}

		

	}
	
	

	    	    
	protected void show_kh(){
		String KH_CODE,KH_JIANCHENG;
		String mlo,mla,mleibie="C",mjibie="1";
		
		String ywy_name="";
				
		boolean XS;
    	
    	if(arrayList==null)return;
		
		
		show_kh_sl=0;
		String title;
						
		
		String mx="./img/x0.png";
		int int_mjibie=0;
		for( int i=0; i< arrayList.size(); i++){
			KH_CODE=(String) arrayList.get(i).get("KH_CODE");
         	KH_JIANCHENG= (String) arrayList.get(i).get("KH_JIANCHENG");
         	ywy_name=(String) arrayList.get(i).get("ywy_name");
         	mla= arrayList.get(i).get("mla").toString();
         	mlo= arrayList.get(i).get("mlo").toString();
         	
         	mleibie=(String) arrayList.get(i).get("mleibie");
         	mjibie=(String) arrayList.get(i).get("mjibie");
         	
         	XS=true;
         	// When sxtj is non-empty, only points whose name contains it are drawn; an empty sxtj
         	// draws every point.
         	if(sxtj.length()>0){
         		if(sxtj.length()>0 && KH_JIANCHENG.indexOf(sxtj)<0) {
         			XS=false;
         		}
         	}
         	if(XS) { 

             	int_mjibie=0;
             	
             	try {
             		// A non-numeric level falls back to 0. The level indexes config.picA to picF
             		// directly, so it must fit the length of those arrays.
             		int_mjibie=Integer.parseInt(mjibie);
             	}catch(Exception err){}

             	if(mleibie.equals("A")) {
             		mx=config.picA[int_mjibie];
             	}else if(mleibie.equals("B")) {
             		mx=config.picB[int_mjibie];
             	}else if(mleibie.equals("C")) {
             		mx=config.picC[int_mjibie];
             	}else if(mleibie.equals("D")) {
             		mx=config.picD[int_mjibie];
             	}else if(mleibie.equals("E")) {
             		mx=config.picE[int_mjibie];
             	}else if(mleibie.equals("F")) {
             		mx=config.picF[int_mjibie];
             	}else {
             		mx="./img/x0.png";
             	}
             	
           
				// The marker is placed with mla/1E6 as the first argument and mlo/1E6 as the
				// second, the same order onActivityResult uses for addDian.
				bmapView.evaluateJavascript("javascript:addDian(" + Integer.parseInt(mla)/1E6 +","+Integer.parseInt(mlo)/1E6 + ",'" + mx + "',20,20," + JSONObject.quote(KH_JIANCHENG) + ",'',0)", null);
         	    
             	try {Thread.sleep(1);}catch(Exception err){}
             	show_kh_sl++;
             	
             	
             	
             	// The check follows the increment, so drawing stops after the 501st marker and the
             	// toast asks the user to zoom in.
             	if(show_kh_sl>500){
             		Toast.makeText(getApplicationContext(), WDMC+"太密集，不能全部显示，请局部放大", Toast.LENGTH_LONG).show();
             		break;
             	}
			}
		}
		
		// The title reports the markers drawn against the total loaded, for example "显示501个 /
		// 已有800个" when capped.
		title="增加"+WDMC+"（显示"+show_kh_sl+"个 / 已有"+kh_sl+"个）";
		
		setTitle(title);
		
		
		setProgressBarIndeterminateVisibility(false);
		c_la=0;
		c_lo=0;
		}
    
}
