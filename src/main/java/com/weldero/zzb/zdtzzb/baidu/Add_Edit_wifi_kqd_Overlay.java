/*
 * Lets a user register or edit a wifi attendance point on a Baidu map for the wifi the phone is
 * currently connected to. On creation the activity locks the connected SSID and BSSID into
 * read-only fields and fetches the existing points on a worker thread. Its main-thread handler
 * then passes the reply to parseWifiList, which draws a marker per point, builds the wifiPoints
 * "lat,lng;" string and pre-fills the name fields when a point's BSSID matches. onResume triggers
 * startLocation; WifiLocationListener and LocationReceiver each turn a fix into currentLatLng and
 * microdegree text, recenter the map and stop the client. submitWifi validates the form, shifts
 * the fix away from points within 15 m and posts it.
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
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misaria.util.HttpUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.weldero.zzb.zdtzzb.R;
import com.weldero.zzb.zdtzzb.config;
import com.weldero.zzb.zdtzzb.MarkerIcons;
import com.weldero.zzb.zdtzzb.m_loc_set_Activity;
import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Single activity holding all map, location and form state; worker threads only write responseText
 * and post message codes to handler, and every view change happens on the main thread.
 */
public class Add_Edit_wifi_kqd_Overlay extends Activity {

	/**
	 * Static, so a newly created instance overwrites it; the lifecycle callbacks forward onPause,
	 * onResume and onDestroy to whatever view it currently holds.
	 */
	static MapView mapView;
	
    Circle    circle;
    /**
     * Last accepted fix in decimal degrees; null until the first fix, and submitWifi refuses to
     * run while it is null.
     */
    private LatLng    currentLatLng;
    /**
     * Accuracy radius of the last fix from the location SDK, truncated to an int.
     */
    int radius;
    /**
     * Location type code of the last fix; WifiLocationListener treats code 61 as GPS.
     */
    int locType;
    TextView messageText = null;
    /**
     * The Text fields hold the last fix as integer microdegree strings (e.g. "22543096"), or ""
     * after a failed fix; the Param fields are what buildFormEntity sends as "la" and "lo".
     */
    private String longitudeText ,longitudeParam;
    private String latitudeText ,latitudeParam;
    /**
     * Reference point in microdegrees, read only when userType is "C" and pageType is "cxy_qd" to
     * put a distance in the title.
     */
    String refLatText,refLngText;
    String distanceText ; // 本用户当前位置距离参照点的距离,单位 米.
    private Handler handler = new Handler();
	int locateStep;
	BaiduMap map;
	Marker locationMarker = null; // 定位图标;
	LocationReceiver locationReceiver = null;
	String userType = "";
	/**
	 * Maximum distance in metres from the BFJL preference; a value of 0 or less makes every marker
	 * tap fail the distance check.
	 */
	int distanceLimit = 0;
	String pageType = "";
	int appVersion = 0;
	/**
	 * Accumulates "lat,lng;" pairs in decimal degrees, one per parsed record; submitWifi scans it
	 * to avoid placing a new point on top of an existing one.
	 */
	String wifiPoints = "";
	/**
	 * Number of records drawn by the last parseWifiList; zero triggers the "not signed in today"
	 * toast.
	 */
	int signedCount = 0;
	int attendedCount = 0;
	String netErrorMsg = "";
    /**
     * Raw server reply shared between threads: written by the worker threads in loadWifiList and
     * submitWifi, then read on the main thread by handler cases 1 and 2.
     */
    String responseText = "";
    String addressText = "";
    boolean mockLocationOn = false;
	
	/**
	 * Set from the extras of the last tapped point marker.
	 */
	String kqCode = "";
	String shortName = "";
	String companyName = "";
	float zoomLevel = 18 ;
	/**
	 * 1 until the first failed fix has shown its alert; it is then set to 0 so later failures stay
	 * silent.
	 */
	int firstFixPending =1 ; // 是 1 否 0
    // 百度定位
    public LocationClient locationClient = null;
	/**
	 * One listener instance, registered again on each new LocationClient that startLocation
	 * creates.
	 */
	private WifiLocationListener locationListener = new WifiLocationListener();
	/**
	 * Seconds since the epoch at the last startLocation; the listener ignores all-zero fixes
	 * during the 10 seconds after it.
	 */
	long startTime = 0; // 开始时距1970年秒数
	String addrDescription = "";
	/**
	 * Counts relocate taps; the check runs before the increment, so taps one to three are silent
	 * and the weak-signal alert appears from the fourth tap on.
	 */
	int retryCount = 0 ;
	/**
	 * Millisecond timestamp that nowTime is compared with; fixes that are neither GPS nor wifi are
	 * ignored while they arrive within 3000 ms of it.
	 */
	long lastFixTime = 0 ;
	long nowTime = 0 ;
	
	
	/**
	 * Reacts only to a returned intent whose "Operation" extra equals "签到": it shows a success
	 * toast and closes this page. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent intent) {

		if(intent == null) return;
		
		String Operation= intent.getStringExtra("Operation");
		
		if (Operation == null) {
			// Sentinel so the comparison below cannot throw on a missing extra.
			Operation = "^^^" ;
		}
		
		try{
			
		if(Operation.equalsIgnoreCase("签到")){
			Toast.makeText(getApplicationContext(), "成功签到", Toast.LENGTH_LONG).show();
			
			// 返回上级界面
			finish();
		}
		
		}catch(Exception ee){
			
			 Toast.makeText(getApplicationContext(), "操作出错", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/**
	 * Builds the map, the receiver, the preference values, the result handler, the buttons and the
	 * wifi fields, then starts loading the point list; location itself starts later, from
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		
		setContentView(R.layout.baidu_edit_wifi_kqd_mapview_qiandao);
		config.err_program = "qiandao_ywy_Overlay.java";
		
		setTitle("增加或修改考勤wifi");
		mapView = (MapView) findViewById(R.id.bmapView);
		
		map = mapView.getMap();
        // 初始中心点
		LatLng target = new LatLng(39.915, 116.4040);
		UiSettings uiSettings = map.getUiSettings();
		
		// Overlook and rotate gestures are disabled, so the map stays flat and north-up.
		uiSettings.setOverlookingGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		
		// Fixed initial centre, held until the first fix recenters the map; the zoom is applied as
		// a separate status update.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(target);
		
		map.setMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		map.setMapStatus(u);
		
		 // 设置广播接收器接收定位结果的信息，主要是感知 定位结果
		locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zdt.zzb.action.czing_ZZB_location");
        registerReceiver(locationReceiver, intentFilter);
       
        SharedPreferences pre= config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS|Activity.MODE_MULTI_PROCESS);
		String Msession=pre.getString("Msession", "");	
		if(Msession== null){
			Msession="";
		}
		// A stored session of 8 characters or fewer is treated as absent and replaced from
		// config.get_css.
		if(Msession.length()<=8){
			Msession = config.get_css("Msession", Msession)	;
		}
 
		companyName = pre.getString("WDMC","");
		distanceLimit = pre.getInt("BFJL", 0);	
		appVersion  = pre.getInt("BB", 0);	
		String khlb_jb   = pre.getString("khlb_jb", "");	
		String sxb_qd_flag = pre.getString("sxb_qd_flag", "");
		
		netErrorMsg = getString(R.string.net_err).toString();	
			
		 // Created on the main thread, so handleMessage runs there. Codes: 1 parses the point
		 // list, 2 shows the server reply, 3 shows the network error, 11 toasts success and
		 // finishes. Any other code, such as the 4 sent when the form cannot be encoded, only
		 // clears the spinner.
		 handler = new Handler(){
	        	 @Override
	                public void handleMessage(Message msg_th) {	                   
	                	
	                	switch(msg_th.what){
	                		case 1:
	                			parseWifiList();	                			
	                			break;
	                		
	                		case 2:
	                			
	                			showAlert(responseText);
	                			break;
	                		case 3:
	                			showAlert(netErrorMsg);
	                			break;
	                			
	                		case 11: //修改OK		                			
	                			Toast.makeText(getApplicationContext(), "成功操作", Toast.LENGTH_LONG).show();	 
	                			finish();
	                			break;
	                	}
	                	
	                	 // Runs for every message code, so each background request ends with the
	                	 // spinner hidden.
	                	 Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);	                	 
	                }
	        };
	
	// 信息
		messageText = (TextView ) findViewById(R.id.msg_text);	

		 Button button_start_dw  = (Button ) findViewById(R.id.btn_start_dw);
		 button_start_dw.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {                  					
	                	
	                	// Restarts location with a fresh client; startLocation discards any
	                	// running one first.
	                	locateStep = 1 ; 
	                	startLocation();// 开始定位;
	                	if(retryCount>=3){
	                	showAlert("若点击多次仍不准，说明您所在位置信号较弱。请移动一下位置，确保wifi连接良好。");
	                	}
	                	retryCount = retryCount + 1 ;
	                	
	                }
	            });
		 
		 Button help_for_wifi = (Button ) findViewById(R.id.btn_start_dw_help);
		 help_for_wifi.setText(" 帮 助 ");
		 help_for_wifi.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {                  					
	                	showAlert("（1）将手机连接到办公wifi；\n（2）核对定位点基本准确；\n（3）填写简称（如：深圳办事处）和全称；\n（4）点击确定按钮。\n\n注：定位稍有误差，也属正常。\n如果一个位置，有多个wifi需要添加，请逐个连接操作。" ) ;
	                }
	            });
		
		String user_name=pre.getString("user_name", "");
	
		 Button button_return_last_Page  = (Button ) findViewById(R.id.butt1);
    	 button_return_last_Page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {  
                	finish();	
                }
            });
    	 
    	 Button button_check_Power   = (Button ) findViewById(R.id.butt4);
    	 button_check_Power.setText("定位权限");
    	 button_check_Power.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {  
     			
                	Intent it = new Intent();
                	it.setClass(Add_Edit_wifi_kqd_Overlay.this, m_loc_set_Activity.class);
        			startActivity(it);
                }
            });
    	 
		 Button button_dk_xxx_Page   = (Button ) findViewById(R.id.butt2);   		
		 
         button_dk_xxx_Page.setText("确定"); 		
         button_dk_xxx_Page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {  
                	
                	submitWifi();
                	
                }
            });
    				
         Button button_findway_Page   = (Button ) findViewById(R.id.butt3);   		
         button_findway_Page.setVisibility(View.GONE); 
         
         // Re-reads the connected network so the user can switch wifi and refresh the locked
         // fields without leaving the page.
         Button btn_sx_wifi   = (Button ) findViewById(R.id.btn_sx_wifi);          		
         btn_sx_wifi.setOnClickListener(new OnClickListener() {    
               
			@Override
                public void onClick(View v) {
				
				// 带入wifi信息
				WifiManager wifiMgr_02 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				
				// Returns before touching the fields, so the old SSID and BSSID stay in place
				// while wifi is off.
				if(!wifiMgr_02.isWifiEnabled()){
					showAlert("wifi是关闭的，执行本功能必须打开wifi，确保手机已经正常连接到您的工作wifi。");
					return ;	
				}				
				
				WifiInfo wifiInfo_02= wifiMgr_02.getConnectionInfo();
				
				String wifiSSID_02 = wifiInfo_02.getSSID();
				
				if(wifiSSID_02==null) wifiSSID_02="";
				// Android reports a UTF-8 SSID wrapped in double quotes; they are stripped before
				// display and submission.
				wifiSSID_02 = wifiSSID_02.replace("\"", "");
				String wifiBSSID_02 = wifiInfo_02.getBSSID();
				
				if(wifiBSSID_02==null) wifiBSSID_02="";
				// A BSSID without an SSID is discarded, so both fields go blank together.
				if(wifiSSID_02.length()<=0) wifiBSSID_02="";
				
				EditText wifi_ssid = (EditText) findViewById(R.id.wifi_ssid);
				wifi_ssid.setText(wifiSSID_02); // 显示到编辑框
				// The fields are disabled so that only this refresh or onCreate can set them,
				// never the keyboard.
				wifi_ssid.setEnabled(false);
				
				EditText wifi_bssid = (EditText) findViewById(R.id.wifi_bssid);
				wifi_bssid.setText(wifiBSSID_02); // 显示到编辑框
				wifi_bssid.setEnabled(false);
				
				// A BSSID of 5 characters or fewer is treated as no valid connection; the fields
				// are still filled and submitWifi rejects the value later.
				if(wifiBSSID_02.length()<=5) showAlert("无法连接到有效wifi。"); 
				
                }
           
            });
         
         userType = pre.getString("user_lb", "");	
         if(userType== null) userType = "";
         
 		// The mock-location secure setting is read only on API 22 and below; on newer systems
 		// mockLocationOn stays false.
 		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
 			
 			try{
 				int mockLangInt_v2 = Settings.Secure.getInt(getContentResolver(), "mock_location", 0);
 				
 				if(mockLangInt_v2==0){
 					mockLocationOn = false;
 				}else{
 					mockLocationOn = true;
 				}
 				
 			}catch(Exception ee){
 				
 			}
 		}
 		
 		if(mockLocationOn){
 			messageText.setText("要获取GPS定位，请：\n●关闭允许模拟位置；●开启GPS；●重新定位");
 		}
		
		// 初始化wifi信息
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Unlike the refresh button, setup only warns here and goes on to fill the fields with
		// whatever connection info is returned.
		if(!wifiMgr.isWifiEnabled()){
			showAlert("wifi是关闭的，执行本功能必须打开wifi。");
		}		
		
		WifiInfo wifiInfo= wifiMgr.getConnectionInfo();
		
		String wifiSSID = wifiInfo.getSSID();
		
		if(wifiSSID==null) wifiSSID="";
		wifiSSID = wifiSSID.replace("\"", "");
		String wifiBSSID = wifiInfo.getBSSID();
		
		if(wifiBSSID==null) wifiBSSID="";
		if(wifiSSID.length()<=0) wifiBSSID="";
		
		EditText edit_ssid = (EditText) findViewById(R.id.wifi_ssid);
		edit_ssid.setText(wifiSSID); // 显示到编辑框
		edit_ssid.setEnabled(false);
		
		EditText wifi_bssid = (EditText) findViewById(R.id.wifi_bssid);
		wifi_bssid.setText(wifiBSSID); // 显示到编辑框
		wifi_bssid.setEnabled(false);
		
		// 点击标记回调
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker mz) {
            	
                kqCode =   mz.getExtraInfo().getString("KH_CODE");
                shortName =   mz.getExtraInfo().getString("KH_JIANCHENG");
                
                if(kqCode==null){
                	Toast.makeText(getApplicationContext(), "请点" + companyName, Toast.LENGTH_SHORT).show();
                	return false;                	
                } 
                LatLng objPosition = mz.getPosition();
                
                // A null text field means no broadcast or listener fix has arrived yet.
                if((longitudeText==null )|(latitudeText==null)){
                	try{
                	showAlert("尚未定位成功，请稍等，或点击本页面顶部的“重新定位”按钮");
                	}catch(Exception ee){}
                	return false;
                }
                
                // After a failed fix both fields are set to "", which this check catches.
                if((longitudeText.length()<2) & (latitudeText.length()<2)){
                	try{
                    	showAlert("尚未定位成功，请稍等，或点击本页面顶部的“重新定位”按钮");
                    	}catch(Exception ee){}
                    	return false;
                }
                
                // Distance in metres between the tapped point and the current fix, truncated to
                // long; e.g. with distanceLimit 200, a result of 350 takes the too-far branch.
                long distance_obj = (long) config.get_juli(objPosition.longitude, objPosition.latitude, currentLatLng.longitude, currentLatLng.latitude);
                
                if((distanceLimit<=0)||(distance_obj>distanceLimit)){  // 距离不符;
                	  
                	try{
                		showAlert("您距离 《" + shortName + "》 太远了，必须在" + distanceLimit + "m范围内。");
                		}catch(Exception ee){}
                	return false;
                	
                }else{// 允许打卡
                	
                	// Work status comes from a separate preference file: "A" and "B" each open a
                	// confirmation dialog, anything else just toasts the point name. Every branch
                	// returns true to consume the tap.
                	String gz_zt_str   = config.context.getSharedPreferences("gz_zt_str", Activity.MODE_MULTI_PROCESS).getString("gz_zt_str", "");	
    				if(gz_zt_str == null) gz_zt_str = "";
                	
    				 if(gz_zt_str.equals("A")){
    					 
    					    new AlertDialog.Builder(Add_Edit_wifi_kqd_Overlay.this)
    				           	.setTitle("重新上班？")//标题
    				            .setMessage("您目前处于上班状态，要重新签到上班吗？连续上班，以最后一次为准。")//内容
    				            .setPositiveButton("是", new DialogInterface.OnClickListener() {//按钮
    				                public void onClick(DialogInterface dialog, int which) {
    				                	Toast.makeText(getApplicationContext(), shortName, Toast.LENGTH_LONG).show();
    				                }
    				            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
    				                public void onClick(DialogInterface dialog, int which) {
    				                }
    				            }).create().show();
    				
    				        return true;
    					 
    				 }else if(gz_zt_str.equals("B")){
    					 
    					    new AlertDialog.Builder(Add_Edit_wifi_kqd_Overlay.this)
    				           	.setTitle("重新下班？")//标题
    				            .setMessage("您目前处于下班状态，重新签下班吗？连续下班，以第一次为准")//内容
    				            .setPositiveButton("是", new DialogInterface.OnClickListener() {//按钮
    				                public void onClick(DialogInterface dialog, int which) {
    				                	Toast.makeText(getApplicationContext(),   shortName, Toast.LENGTH_LONG).show();
    				                }
    				            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
    				                public void onClick(DialogInterface dialog, int which) {
    				                }
    				            }).create().show();
    				
    				        return true;
    					 
    				 }else{
    					 Toast.makeText(getApplicationContext(), shortName, Toast.LENGTH_LONG).show();                    	
                		 return true;
    				 }
                } 
            }
        });
		
		// 初始化列表
		loadWifiList();
		
	}
	
	
	/**
	 * Broadcasts a stop action for any other location source, then releases the receiver, the
	 * client and the map view.
	 */
	@Override
    protected void onDestroy() {
		
		Intent it_08 = new Intent();		
		
		it_08.setAction("com.zdt.zzb.action.Stop_LOC");
		
		sendBroadcast(it_08);		
		
		try{
			// Wrapped because unregistering a receiver that is not registered throws.
			unregisterReceiver( locationReceiver );
			}catch(Exception ee){};
		
		if(locationClient!=null) locationClient.stop(); // 离开时停止定位
		
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		
		mapView.onDestroy();
		
		super.onDestroy();
   }
	
	
	/**
	 * The first back press closes the page. The method returns true for every key, so all other
	 * keys are consumed as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   //捕捉返回键
	 {
	  if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	     {
	  
		  finish();
	       
	    }
	  
	  return true;
	 }
	
	
	@Override
    protected void onPause() {
            // 在activity执行onPause时必须调用mMapView. onPause ()
            mapView.onPause();
            super.onPause();
    }
	
	
	 /**
	  * Any non-granted entry shows the settings advice. If nothing is denied and the code is 5001
	  * (the code used by showPermissionDialog), location starts. An empty result array counts as
	  * not denied, and startLocation checks the permissions again anyway.
	  */
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				
		          boolean bDenied = false;
		        
		          int i = 0 ;
		        
		          while(i<grantResults.length){
		        	  
		        	  if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
		        	    	
		        	    	bDenied = true;
		        	    	
		        	    	break;
		        	    }	
		        	  
		        	  i =  i+1 ;
		          }
		        	    
		        	    // 若权限被拒绝;		        	 
		        	    
		        	    if(bDenied){		        	   			   	
		   				
		   				showAlert("您已拒绝权限:将导致本app无法正常运行。您可以在设置app中修改权限，注意：权限必须是《始终允许》定位，确保本软件后台运行时，仍可定位。");
		   			}
		        	   // 给权限了;
		        	
		        	if(bDenied == false){
		        		
		        		 switch (requestCode) {
			    		    
			    		    case 5001:  // permission   
			    		    	
			    		    	Add_Edit_wifi_kqd_Overlay.this.startLocation();
			    		    	
			    		    	break;
			    		 }
		        	}
		   }
	
	/**
	 * Starting location on each resume means coming back from the permission settings page retries
	 * at once.
	 */
	@Override
    protected void onResume() {
            // 在activity执行onResume时必须调用mMapView. onResume ()
           
            mapView.onResume();
        
            super.onResume();
            
            startLocation();
    }
	
	
	/**
	 * Builds the WIFI_EDIT form from the locked SSID and BSSID fields, the two name fields, the
	 * shifted microdegree coordinates prepared by submitWifi and the stored session. It returns
	 * null when UTF-8 encoding is unavailable, and the caller maps that to message 4.
	 */
	private UrlEncodedFormEntity buildFormEntity() {
		
		String SX_WIFI_ID = "";
		String SX_WIFI_NAME = "" ;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("CZ", "WIFI_EDIT"));	 
		
		EditText wifi_ssid = (EditText) findViewById(R.id.wifi_ssid);
		EditText wifi_bssid = (EditText) findViewById(R.id.wifi_bssid);
		
		// Despite the local names, the first value is the SSID and the second is the BSSID.
		SX_WIFI_ID = wifi_ssid.getText().toString();
		SX_WIFI_NAME = wifi_bssid.getText().toString();
		
		EditText WZ_JIANCHENG = (EditText) findViewById(R.id.WZ_JIANCHENG);
		EditText DZ = (EditText) findViewById(R.id.DZ);
		
		nvps.add(new BasicNameValuePair("wifi_ssid", SX_WIFI_ID));	

		nvps.add(new BasicNameValuePair("wifi_bssid", SX_WIFI_NAME));	
		
		nvps.add(new BasicNameValuePair("wifi_wzjc", WZ_JIANCHENG.getText().toString()));	
		
		nvps.add(new BasicNameValuePair("wifi_dz", DZ.getText().toString()));	
		
		// latitudeParam and longitudeParam must be set by submitWifi before this runs; they are
		// integer microdegree strings.
		nvps.add(new BasicNameValuePair("la", latitudeParam ));	
		nvps.add(new BasicNameValuePair("lo", longitudeParam ));	
		
		 SharedPreferences pre_20= config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS|Activity.MODE_MULTI_PROCESS);
			
		 // Unlike loadWifiList, this reads the session directly, with no fallback for short
		 // values.
		 String Msession=pre_20.getString("Msession", "");	
			
		 nvps.add(new BasicNameValuePair("Msession", Msession ));	
		
		try {
			return new UrlEncodedFormEntity(nvps, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	
	/**
	 * Checks run in order and each failure shows an alert and stops: a fix must exist, the BSSID
	 * must have at least 10 characters, the short name 2 to 5, the full name at least 5. It then
	 * picks coordinates that do not collide with existing points and posts them on a worker
	 * thread.
	 */
	protected void submitWifi(){
		
		if(currentLatLng==null){
			
			showAlert("未成功定位，请确保定位权限打开，并连接上您工作的wifi");
			
			return;
		}
		
		// Recenters the map on the fix before validating, so the user sees which location is about
		// to be saved.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( currentLatLng);
		map.setMapStatus(u);
		
		String thisWifi_ssid = "";
		String thisWifi_bssid = "";
		
		EditText wifi_ssid_new = (EditText) findViewById(R.id.wifi_ssid);
		
		 thisWifi_ssid = wifi_ssid_new.getText().toString();
		
		EditText wifi_bssid_old = (EditText) findViewById(R.id.wifi_bssid);		
		
		thisWifi_bssid = wifi_bssid_old.getText().toString();
		
		 // The usual colon-separated BSSID has 17 characters, so blank or short values such as ""
		 // or "02:00" are rejected.
		 if(thisWifi_bssid.length()<10){
			 
			 showAlert("请刷新wifi，之后再操作本步骤。");
			return ;
		 }
		 
		 EditText WZ_JIANCHENG_new = (EditText) findViewById(R.id.WZ_JIANCHENG);
		 String WZ_JIANCHENG_check = WZ_JIANCHENG_new.getText().toString();
		 
		 // 位置简称;
		 if(WZ_JIANCHENG_check.length() < 2 | WZ_JIANCHENG_check.length() > 5){
			 showAlert("位置简称不能少于2个字，也不能多于5个字");			
				return ;
		 }
		 
		 EditText DZ_check = (EditText) findViewById(R.id.DZ);
		 String DZ_checkStr = DZ_check.getText().toString();
		 
		 // 位置全称;
		 if(DZ_checkStr.length() < 5 ){
			 showAlert("位置全称不能少于5个字");			
				return ;
		 }
		
		// Working copy that the loop consumes; wifiPoints itself stays intact so a scan can
		// restart from it.
		String p_c = wifiPoints;
		
		// latitudeE6 and longitudeE6 give the fix in integer microdegrees, the same unit the
		// server uses for la and lo.
		long Lat2 = (int)currentLatLng.latitudeE6;
		long Lng2 = (int)currentLatLng.longitudeE6;
		
		// 为避免与已有位置重叠而加的偏移
		long Lat1=0;
		long Lng1=0;
		
		String Lat="";
		String Lng="";
		
		// Defaults for the case of no existing points, when the loop below never runs and the fix
		// is sent unshifted.
		latitudeParam = Lat2 + "";
		longitudeParam = Lng2 + "";
		
		// 已有位置的格式: "纬度,经度;纬度,经度;"
		
		Random rg = new Random();
		
		// Each pass takes one "lat,lng;" entry and compares it with the fix plus the current
		// offset. A clash within 15 m picks a new random offset and restarts the scan from the
		// full list, so the loop ends only after a whole pass finds no point that close.
		while(p_c.length()>0){			
			
			// Recomputed at the start of each pass so a new offset applies to all comparisons that
			// follow.
			latitudeParam = (Lat1+Lat2) + "";
			longitudeParam = (Lng1+Lng2) + "";
			
			// parseWifiList always writes entries as "lat,lng;", so one pass removes exactly one
			// pair from the front of p_c.
			int i = p_c.indexOf(",");
			
			if(i>0){
				Lat = p_c.substring(0, i);
				p_c =p_c.substring(i+1);				
			}			
			
			i = p_c.indexOf(";");
			if(i>0){
				Lng = p_c.substring(0, i);
				p_c =p_c.substring(i+1);			
			}			  			 
			
			if(p_c==null) p_c = "";
			
			try{
				// The fix is in microdegrees and the list entries are in degrees, so only the fix
				// is divided by 1,000,000.
				double myLat = Double.parseDouble(latitudeParam)/1000000;
				double myLng = Double.parseDouble(longitudeParam)/1000000;
				
				double pointLat = Double.parseDouble(Lat);
				double pointLng = Double.parseDouble(Lng);
				 
				double er_de_double=0;
				// Haversine formula with an earth radius of 6378100 m, rounded to whole metres.
				double radlat1 = pointLat * Math.PI / 180.0;
		        double radlat2 = myLat * Math.PI / 180.0;
		        
		        double a_1 = radlat1 - radlat2;
		        double b_1 = pointLng * Math.PI / 180.0 - myLng * Math.PI / 180.0;
		        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a_1 / 2), 2) + Math.cos(radlat1) * Math.cos(radlat2)
		                * Math.pow(Math.sin(b_1 / 2), 2)));
		        s = s * 6378100.0;
		        er_de_double = Math.round(s);
		       
		        // Offsets are in microdegrees between -400 and 399 per axis; 400 microdegrees of
		        // latitude is about 44 m, enough to move well past the 15 m threshold.
		        if(er_de_double<15){
		        	
		        	// 距离太近,随机错开后重新检查全部位置;
		        	Lat1 = rg.nextInt(800)-400;
		        	Lng1 = rg.nextInt(800)-400;
		        	
		        	p_c = wifiPoints;
		        }
				
			}catch(Exception ee){}
		}
		
		// When an offset was applied, the same haversine distance between the unshifted fix and
		// the shifted coordinates is worked out; longitude stays in microdegrees until it is
		// divided inside b_1.
		if(Lat1 !=0 || Lng1 !=0){
			// 做了位移重叠修正
			
			try{
				double myLat = Double.parseDouble(latitudeParam)/1000000;
				double myLng = Double.parseDouble(longitudeParam);
				
				double radlat1 = Lat2 / 1000000.0 * Math.PI / 180.0;
		        double radlat2 = myLat * Math.PI / 180.0;
		        double b_1 = Lng2 / 1000000.0 * Math.PI / 180.0 - myLng / 1000000 * Math.PI / 180.0;
		        double a_1 = (radlat1 - radlat2) / 2.0;
		        
		        long er_de = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(a_1), 2.0) + Math.cos(radlat1) * Math.cos(radlat2)
		                * Math.pow(Math.sin(b_1 / 2.0), 2.0))) * 2.0 * 6378100.0);
		       
		        if(er_de>0){
		        	
		        	String shiftNote = "为避免重叠，自动错开" + er_de + "m";
		        }
			}catch(Exception ee){}
		}
		
		// The spinner stays on until the handler processes the message this thread sends.
		setProgressBarIndeterminateVisibility(true);
		
		new Thread() {
			
		   public void run() {
		
	    	   // Posts the form to the configured server. A reply starting "ok:" maps to 11
	    	   // (success and finish); any other reply maps to 2 and is shown verbatim; an
	    	   // exception maps to 3.
	    	   HttpPost httpPost = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp");
		     
			    	UrlEncodedFormEntity formEntity = buildFormEntity();
			    	Message msg = new Message();	
			    	
			    	if(formEntity == null)
			    	{
			    		msg.what=4;
			    		handler.sendMessage(msg);
			        
			    		return ;
				   
			    	}else{
	        		
			    		httpPost.setEntity(formEntity);  
			 		 
			    		try {
			    			
							responseText = HttpUtil.queryStringForPost(httpPost);
							 if(responseText == null) responseText = "";
							 
							 if(responseText.startsWith("ok:")){
				                	
				                	msg.what = 11;  //修改成功
				                }else{
				                	
				                	msg.what = 2; //操作失败
				                } 
							
						} catch (Exception e) {
							
							msg.what = 3; // 网络差时，可能走到这里;
						}
			    	}	
			    	
			       handler.sendMessage(msg);
			
			       return;
		   }	    	

	 }.start();
		
	return;
	}
	
	
	/**
	 * Runs on the main thread from handler case 1. Each newline-separated record with a short name
	 * becomes a map marker and a "lat,lng;" entry in wifiPoints. A record whose WIFI_BSSID equals
	 * the connected BSSID pre-fills both name fields, so the user edits that point instead of
	 * creating a new one. Any exception ends parsing silently.
	 */
	protected void parseWifiList(){
		
		try{
		
		StringTokenizer st = new StringTokenizer(responseText, "\n");
			
		  signedCount = 0;
		  attendedCount      =  0;
		  
		  // 获取本地wifi信息;
		  
		  WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		  WifiInfo wifiInfo= wifiMgr.getConnectionInfo();
			
		  String wifiSSID = wifiInfo.getSSID();
			
			if(wifiSSID==null) wifiSSID="";
			
			String wifiBSSID = wifiInfo.getBSSID();
			
			if(wifiBSSID==null) wifiBSSID="";
			
			// Clearing the BSSID when there is no SSID avoids matching a record through a stale
			// BSSID.
			if(wifiSSID.length()<=0) wifiBSSID=""; // 不取无效的ss
		 				
		while(st.hasMoreTokens()){					
			
					String details = st.nextToken();
					
					int i = details.indexOf("&KH_JIANCHENG=");
					
	            	// Lines without a short-name field, such as status lines, are skipped.
	            	if(i<0) // 只处理含有位置简称的记录
	            		continue; 
					
					String kh_name_str= extractParam(details, "NAME");
	                String shortName = extractParam(details, "KH_JIANCHENG");
	                String kh_lb_str= extractParam(details, "OBJ_LB");
	                String kh_jb_str= extractParam(details, "OBJ_JB");
	                String kh_fzr_str= extractParam(details, "TYPE");
	                String SFJF= extractParam(details, "QD_D");
	                
	                String WIFI_BSSID = extractParam(details, "WIFI_BSSID");	                
	                String WZQC_STR = extractParam(details, "WZQC");
	                
	                if(wifiBSSID.equals(WIFI_BSSID)){
	                	EditText WZ_JIANCHENG = (EditText) findViewById(R.id.WZ_JIANCHENG);	        		
		        		WZ_JIANCHENG.setText(shortName);     
		        		
		        		EditText DZ = (EditText) findViewById(R.id.DZ);	        		
		        		DZ.setText(WZQC_STR);     
	                }
	                
	                int jd_int=0;
				
					try{
						// A missing or non-numeric LO or LA leaves 0, which places that point at 0
						// degrees.
						jd_int = Integer.parseInt(extractParam(details, "LO"));
					}catch(Exception ee){
						
					};
					
					double jd=0;
					
					jd = jd_int * 1.0;
					// Server coordinates are integer microdegrees; e.g. LA=22543096 becomes
					// 22.543096 and is appended as "22.543096,<lng>;".
					jd= jd/1000000;
					
					int wd_int=0;
					
					try{
						wd_int=Integer.parseInt(extractParam(details, "LA"));
					}catch(Exception ee){};
					
					double wd=0;
	                wd = wd_int * 1.0;
					wd=wd/1000000;
					
					wifiPoints = wifiPoints + wd + "," + jd + ";";
	                signedCount = signedCount + 1 ;
	                
	                // Icon set "W" draws the wifi point icon; the TYPE value is passed as the
	                // flag, and a flag parsing to 0 falls back to the default icon.
	                addMarker(kh_name_str, shortName,wd,jd, "W",kh_fzr_str);
	                
				}  // while
					
				if(appVersion==2||userType.equals("W")||userType.equals("M")){
					
				int leftToSign = 5 - attendedCount;
				
				}
				
				// Counts records from this parse only, since signedCount was reset at the start.
				if(signedCount<=0){
					
					Toast.makeText(getApplicationContext(), "今日未签到", Toast.LENGTH_LONG).show();
				}
		            
			}catch(Exception ee){
				
			}
				
	}
	
	/**
	 * If either permission in config.LOCATION_mpermission is missing, it shows the explanation
	 * dialog and returns, and onRequestPermissionsResult restarts it once permission is granted.
	 * Otherwise it replaces any running LocationClient with a new one and starts it.
	 */
	protected void startLocation(){	
		
		// 定位权限检查
			 
			 boolean b_deny_fine_require = false;
			 boolean b_deny_coarse_require = false;
			 
			 int i_fine_require = androidx.core.content.ContextCompat.checkSelfPermission(Add_Edit_wifi_kqd_Overlay.this,config.LOCATION_mpermission[0]);

			 int  i_coarse_require = androidx.core.content.ContextCompat.checkSelfPermission(Add_Edit_wifi_kqd_Overlay.this,config.LOCATION_mpermission[1]);

			 if(i_fine_require != PackageManager.PERMISSION_GRANTED) b_deny_fine_require = true;
			 if(i_coarse_require!= PackageManager.PERMISSION_GRANTED)   b_deny_coarse_require = true;

			 if(b_deny_fine_require| b_deny_coarse_require){

				 showPermissionDialog("必须《始终允许》定位，否则，锁屏后轨迹中断，会影响您的考勤。\n\n一旦选择《仅使用期间》，锁屏、或app进入后台，就无法定位了，因为，安卓的使用期间，就是app显示在屏幕上可以看见。点击《确定》开始设置。");

				 return;
			 }
			
			 // 验证权限后,执行定位
		
		  if (locationClient != null) { // 一定要停止清空对象;
	            try {
					locationClient.stop();
					locationClient = null;
				} catch (Exception ee) {

				}
	        }

		locationClient = new LocationClient(getApplicationContext()); // 实例化LocationClient类
		
		// 配置定位方式;
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式为高精度
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型
		// A 1001 ms interval makes the client report repeatedly; the listener stops it once it
		// accepts a fix.
		option.setScanSpan(1001); // 设置发起定位请求的间隔时间为1001毫秒
		option.setOpenGps(true); // 打开GPS
		option.SetIgnoreCacheException(false); // 设置是否收集Crash信息
		option.setWifiCacheTimeOut(10000);//设置wifi缓存超时10秒
		option.setEnableSimulateGps(false); // 设置是否需要过滤gps仿真结果
		
		// Address and location description are requested because the listener reads getAddrStr and
		// getLocationDescribe.
		option.setIsNeedAddress(true); // 可以返回地址详细信息;
		option.setIsNeedLocationDescribe(true); // 附带更多描述信息;
		
		locationClient.setLocOption(option); // 将option设置到locationClient

		// 注册监听
		
		locationClient.registerLocationListener(locationListener);
		
		 // 记录开始时间
        startTime = (new Date().getTime()) / 1000; // 距1970年秒数
		
		locationClient.start(); // 启动定位

	}

	/**
	 * Fetches the point list on a worker thread using the stored session, with the same
	 * short-session fallback as onCreate. The reply lands in responseText and is reported to
	 * handler as 1 for an "ok:" reply, 2 for any other reply and 3 for an exception.
	 */
	protected void loadWifiList(){
		
		this.setProgressBarIndeterminateVisibility(true);
		
		new Thread() {
		   public void run() {
			
			   SharedPreferences pre= config.context.getSharedPreferences("SETTING_PREF", Activity.MODE_MULTI_PROCESS|Activity.MODE_MULTI_PROCESS);

			   String Msession=pre.getString("Msession", "");	
			   
			   if(Msession== null){
				   
				   Msession="";
				   
			   }
			   
			   if(Msession.length()<=8){
					Msession = config.get_css("Msession", Msession)	;
				}
			   
			   HttpPost httpPost =null;
			   // The operation and session are sent as query parameters on a POST with no body.
			   String param = "?Msession=" + Msession + "&CZ=LIST_WIFI_KQD";
			   httpPost = HttpUtil.getHttpPost("http://" + config.ZDT_SERVER + "/zdt/zzb_ml4.jsp" + param  );
			   
			    	Message msg = new Message();			    	
			 		 
			    		try {
			    			
							responseText = HttpUtil.queryStringForPost(httpPost);
							if(responseText == null) responseText = "";

							 if(responseText.startsWith("ok:")){
				                	
				                	msg.what = 1;  //成功获取了数据;
				                }else{
				                	
				                	msg.what = 2; //操作失败
				                } 
							
						} catch (Exception e) {
							
							msg.what = 3; // 网络差时，可能走到这里;
						}
		        	
			    	try{
			    		
				       handler.sendMessage(msg);
				      
			    	}catch(Exception ee){}
				       return;	

		   }

    }.start();
		
	}

	/**
	 * Returns the value after "&key=" up to the next "&" or the end of cmd, or "" when absent.
	 * E.g. cmd "&NAME=X&LA=22543096&LO=1" with key "LA": the match is at "&LA=", skipping key
	 * length plus 2 leaves "22543096&LO=1", and cutting at "&" returns "22543096". A key at the
	 * very start without a leading "&" is not found.
	 */
	public String extractParam(String cmd, String key){
		
		String param = "";
		
			// 查找 "&key=" 的位置
			int i = cmd.indexOf("&" + key + "=");
			if(i<0) return param;
          
			//截取等号后面的值字符串 
			param= cmd.substring(i+key.length()+2);
			//获取值后面的 "&" 的位置
			i = param.indexOf("&");
			//如果还有更多的参数，就截取它前面的那一段，作为取出来的值
			if(i>=0)
			param= param.substring(0, i);		
			
			return param;
	}
	
	/**
	 * Chooses an icon from iconName and flagType_B, adds the marker and a text label at the same
	 * point, and attaches KH_CODE and KH_JIANCHENG extras that the marker click listener reads.
	 * Map errors while adding are swallowed.
	 */
	protected void addMarker(String kh_id, String kh_name_short, double la, double lo, String iconName, String flagType_B){
		
		MarkerOptions ooB = null;
		
		Drawable d01 = this.getResources().getDrawable(R.drawable.x0);
		
		// Non-numeric flags such as "A" keep the default of 1, so they still enter the icon
		// selection below, where set "R" compares the flag as a string.
		int ms_qd_flag_int = 1;
		
		try{
			ms_qd_flag_int = Integer.parseInt(flagType_B);			
		}catch(Exception ee){
			
		}
		
		 LatLng llB = new LatLng(la, lo);
		 
		 // The default icon is kept when the flag parses to 0 or when iconName matches no branch;
		 // the (0.5, 1) anchor puts the icon's bottom centre on the point.
		 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.defaultIcon)
					.anchor(0.5f, 1f).yOffset(-2);
		 
		 // For sets "A" to "F" the numeric flag is used directly as an index into that set's icon
		 // array.
		 if(ms_qd_flag_int!=0){		
			
			 if(iconName.equals("A")){
				 
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsA[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("B")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsB[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("C")){
				 
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsC[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("D")){
				 
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsD[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("E")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsE[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("F")){
				 
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.iconsF[ms_qd_flag_int])
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("G")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.defaultIcon)
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("W")){         // wifi考勤点
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.wifiPointIcon)
							.anchor(0.5f, 1f).yOffset(-2);
					 
			 }else if(iconName.equals("R")){
				 
				 if(flagType_B.equals("A")){				 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconA)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("B")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconB)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("C")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconC)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("D")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconD)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("E")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconE)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("F")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconF)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("G")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconG)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("H")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconH)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("I")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconI)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("L")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconL)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("J")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconJ)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("90")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIconD)
								.anchor(0.5f, 1f).yOffset(-2);
				 }else if(flagType_B.equals("99")){
					 
					 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.rIcon99)
								.anchor(0.5f, 1f).yOffset(-2);
				 }
				 
			 }else if(iconName.equals("JZ")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.jzIcon)
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("GPS")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.gpsPointIcon)
							.anchor(0.5f, 1f).yOffset(-2);
			 }else if(iconName.equals("WO")){
				 ooB = new MarkerOptions().position(llB).icon(MarkerIcons.otherLocationIcon)
							.anchor(0.5f, 1f).yOffset(-2);
			 }
				
		 }
		
		try {
			// The result is cast to Marker so that taps on it reach the marker click listener with
			// these extras.
			Overlay overlay = (Marker) map.addOverlay(ooB);
				
				//然后设置Overlay的额外信息（Bundle）
				
				Bundle extraInfo = new Bundle();
				extraInfo.putString("KH_CODE", kh_id);   // 标识;
				extraInfo.putString("KH_JIANCHENG", kh_name_short);   // 简称				
				
				overlay.setExtraInfo(extraInfo);
			
				TextOptions ooText = new TextOptions().text(kh_name_short).position(llB)
						.bgColor(0xFFEEEEEE)
						.fontSize(24).fontColor(0xFF0000FF).align(4, 8);

				// The label gets the same extras, so both overlays identify the same point.
				overlay = map.addOverlay(ooText);
				overlay.setExtraInfo(extraInfo);
							
		}catch(Exception ee){}
		
	}
	

	/**
	 * The confirm button requests the location permissions with code 5001, which
	 * onRequestPermissionsResult checks. The dialog-level setCancelable(true) after create
	 * overrides the builder's false, so back or an outside tap dismisses it without a request, and
	 * location stays off until startLocation runs again.
	 */
	private void showPermissionDialog(String s) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(Add_Edit_wifi_kqd_Overlay.this, config.LOCATION_mpermission,5001);

					}
				});
		AlertDialog alertDialog = dlg.create();

		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	 /**
	  * One-button message dialog that back cannot dismiss; the button just closes it. All callers
	  * run on the main thread.
	  */
	 private void showAlert(String s){
	    	
	    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	    	dlg.setMessage(s)
	    	.setCancelable(false)
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener(){
	 			public void onClick(DialogInterface dialog, int id){
	 				
	 			}				
	     }); 
 	
	    	AlertDialog d=dlg.create();
	    	d.show();
	    	return;  			
	    }
	 

		/**
		 * Handles location broadcasts whose "la" and "lo" extras are microdegree strings, with
		 * "is_wifi_location" naming the source and "AddStr" carrying the address. It applies a fix
		 * the same way WifiLocationListener does.
		 */
		class  LocationReceiver extends BroadcastReceiver {
	    	
	    @Override
	        public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					
					int latInt=0;
					int lonInt=0;	
					
					try {
						
						latitudeText =  intent.getStringExtra("la");
						longitudeText= intent.getStringExtra("lo");						
						
						// Missing extras become "" so the parses below fail to 0 instead of
						// throwing.
						if(longitudeText==null) longitudeText="";
						if(latitudeText==null) latitudeText="";
							
					} catch (Exception e) {
						Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
						return;
					}  
										
						try{
							
							latInt = Integer.parseInt(latitudeText);
						}catch(Exception ww){};
						
						try{
							lonInt = Integer.parseInt(longitudeText);
						}catch(Exception ww){};
						
						// Both coordinates 0, whether parsed or from failed parses, mean a failed
						// fix.
						if((latInt==0)&(lonInt==0)){
							
							// 定位失败
							
							Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
							
							    // Alerts only for the first failure; a later loss of signal, such
							    // as after screen lock, clears the coordinates silently.
							    if(firstFixPending==1){
							    showAlert("定位失败，请重新定位。若多次定位都失败，请检查手机权限设置、或安全软件的权限设置，确保允许本软件获取位置信息。");
								}
								
								firstFixPending = 0 ;
								// 如果是已经定了位,但又因锁屏，失联了;就不再弹框了;
								latitudeText = "" ;
								longitudeText = "" ;
								
							return; 
						}
					
					try {
						
						// Microdegrees to degrees; e.g. 22543096 becomes 22.543096.
						currentLatLng = new LatLng(latInt /1e6, lonInt/1e6);
					
						 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( currentLatLng );// 新的地图地图位置
						 map.setMapStatus(u);
						 
						 // 删除定位点图标，显示新正确的定位点图标;
						   try {   					   
							  	  
						    	if (locationMarker !=null) {
						    		locationMarker.remove();   // 删除前次标记;
						    		locationMarker= null; 
						    	}  
							}catch (Exception ee){}
						 
						 try{
	   		    			   if(circle!=null)  circle.remove();  // 删除以前颜色   			    			   
	
	   		    		   }catch(Exception ee){}
						 
						 // Source tag "GPS" or "wifi" stops the client at once. Any other source
						 // is dropped while within 3000 ms of lastFixTime, and otherwise also
						 // stops the client.
						 String addressWasChecked = intent.getStringExtra("is_wifi_location");
					  	   
					  	    if(addressWasChecked==null) addressWasChecked="";
					  	   
    			   			nowTime = new Date().getTime();
    			   			
    			   			if(addressWasChecked.equals("GPS") | addressWasChecked.equals("wifi")){
    			   				
    			   				locationClient.stop();
    			   				locationClient.stop();
    			   							   				
    			   			}else{
    			   				
    			   				if(nowTime - lastFixTime < 3000 )  return ;
    			   				
    			   				locationClient.stop();
    			   				locationClient.stop();
    			   			}
    			   			
    			   			// 关闭进度;
    			   			Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
    			   				
    			   			MarkerOptions ooA = null;
        				   
        				   // The marker icon shows which source produced the fix; the centred
        				   // anchor puts the icon's middle on the fix.
        				   if(addressWasChecked.startsWith("GPS")){
        					   ooA = new MarkerOptions().position(currentLatLng).icon(MarkerIcons.gpsLocationIcon).anchor(0.5f, 0.5f);
    		       				
        				   }else if(addressWasChecked.startsWith("wifi")){
        					   ooA = new MarkerOptions().position(currentLatLng).icon(MarkerIcons.wifiLocationIcon).anchor(0.5f, 0.5f);
    		       				
        				   }else{	
    		       			 ooA =  new MarkerOptions().position(currentLatLng).icon(MarkerIcons.otherLocationIcon).anchor(0.5f, 0.5f);
        				   }
    		       
    					   // Kept so the next fix can remove it and only one location marker stays
    					   // on the map.
    					   locationMarker = (Marker) map.addOverlay(ooA); 
    					// 做个标记，采用Bundle对象
    	    			   
     		       			Bundle b_1 = new Bundle();
    		       			
    						// Carries no KH_CODE, so the click listener treats this marker as not
    						// being a point.
    						b_1.putString("no", "这是我的定位");
    						
    						 locationMarker.setExtraInfo(b_1); 
    	    			   
    	    	           addressText = intent.getStringExtra("AddStr");
    	    	           
    	    	           if(addressText==null) addressText="";
    	    	           
    	    	           // An empty address is replaced by the "no location" text.
    	    	           if(addressText.length()<=0) addressText = "无位置";  
    	    	           
    	    	           // Haversine distance to the reference point, radius 6378100 m, rounded
    	    	           // to metres and shown in the title.
    	    	           if(userType.equals("C")&&  pageType.equals("cxy_qd")){
    	    	        		   
    	    	        		double myLat = Double.parseDouble(latitudeText)/1e6;
    	    	        		double myLng = Double.parseDouble(longitudeText)/1e6;	    	        		
    	    	        		double refLat = Double.parseDouble(refLatText)/1e6;
    	    	        		double refLng = Double.parseDouble(refLngText)/1e6;
    	    	        		
    	    	        		double radlat1 = refLat * Math.PI / 180.0;
    	    			        double radlat2 = myLat * Math.PI / 180.0;
    	    			        
    	    			        double a = radlat1 - radlat2;
    	    			        double b = refLng * Math.PI / 180.0 - myLng * Math.PI / 180.0;
    	    			        long distance = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radlat1) * Math.cos(radlat2)
    	    			                * Math.pow(Math.sin(b / 2), 2))) * 2.0 * 6378100.0);
    	    			        
    	    			        distanceText="" + distance;
    	    			        
    							setTitle("距离:" + shortName + "：" + distance + " 米");
    	    	           }
    	    	           
					} catch (Exception e) {
					
					}
					
					Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
         		}

			  }  //  定位
	    
	    
	    // 百度的定位监听
	    
	    class WifiLocationListener extends BDAbstractLocationListener {

			/**
			 * Applies each fix from the Baidu client: it picks the real location when a mock is
			 * detected, ignores zero fixes for the first 10 seconds, classifies the source,
			 * recenters the map, replaces the location marker and stops the client once an
			 * acceptable fix arrives.
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				
				long nowTime_1 = new Date().getTime();
				// Converted to seconds to match startTime.
				nowTime_1 = nowTime_1 /1000;
				
				if(location==null){
					return ; // 空信息,直接返回（没有可用的位置，等下一次定位结果）;
				}
				
				// When the SDK reports a mock strategy and supplies a real location, that real
				// location is used; otherwise the reported location is used as is.
				BDLocation reallLocation = location.getReallLocation();
				
				if(location.getMockGpsStrategy()>0&&reallLocation!=null){
					
					double dis = location.getDisToRealLocation();

					int mockLocType=reallLocation.getLocType();
					long time=reallLocation.getTime();
					double latitude=reallLocation.getLatitude();
					double longitude=reallLocation.getLongitude();
					
					String coorType = reallLocation.getCoorType();
		             
				}else{
					// 使用真实位置
					reallLocation = location;
				}
				
				// Truncation to microdegrees; e.g. 22.5430961 becomes 22543096.
				int la_01q = (int)(reallLocation.getLatitude()*1e6);
    			int lo_01q = (int)(reallLocation.getLongitude()*1e6);
				
				// With the 1001 ms interval, an all-zero fix inside the first 10 seconds just
				// waits for the next callback; after that it falls through to the failure path.
				if((la_01q ==0)&&(lo_01q==0)){
					
					// 是否过去10秒;
					if((nowTime_1 - startTime) < 10)  return ;  //10 秒内返回;
				}
				
				 latitudeText =  (int)(reallLocation.getLatitude()*1e6) + "";

			     longitudeText =(int)(reallLocation.getLongitude()*1e6) + "";
				 
				 radius =  (int)reallLocation.getRadius();
				 
			     String coorType = reallLocation.getCoorType();
				 
			     // Read into a local, then copied into the field so the rest of the activity sees
			     // the last type.
			     int locType = reallLocation.getLocType();
				 
				 Add_Edit_wifi_kqd_Overlay.this.locType = locType;
			     
			      addrDescription = "";
			     
                  String addStr = reallLocation.getAddrStr(); // 获取详细地址信息;
                  addrDescription = addStr;
                  
    			  addressText = addStr;
                  if (addressText == null)
                	  addressText = "";
                  if(addrDescription==null ) addrDescription="";
                  
                  String dis_1 = reallLocation.getLocationDescribe();// 位置语义化信息
                  
                  if (dis_1 == null)	dis_1 = "";
                  addrDescription = addrDescription + dis_1;
                  String dis = reallLocation.getNetworkLocationType(); // 获取网络定位类型                  
                  
                  if(dis==null ) dis="";
                  
                  String addressWasChecked = "";
                  
                  // Source classification: type 61 is GPS, a network location type starting "wf"
                  // is wifi, anything else gets the mobile-data label. Only GPS and wifi stop the
                  // client without the timing check.
                  if (locType == 61) {
  					
                      addressWasChecked = "GPS";
                      
 				} else if (dis.startsWith("wf")) {
 					
 					// wifi定位;
 					addressWasChecked = "wifi";
 					
 				}else{
 				
 					addressWasChecked = "手机数据";
 				
 				}
                  
					// Set from raw degrees here, then replaced below by the value rebuilt from the
					// truncated microdegree text, so both coordinate forms describe the same
					// point.
					currentLatLng = new LatLng(reallLocation.getLatitude(), reallLocation.getLongitude());// 获取currentLatLng;
					
					try{
						
						 if (longitudeText == null)	longitudeText = "";
						 if (latitudeText == null)	 latitudeText ="";	 
					
					}catch(Exception ee){
						Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
						return;
					}
					
					int latint=0;
					int lngint=0;	

					try{
						
						latint = Integer.parseInt(latitudeText);
					}catch(Exception ww){};
					
					try{
						lngint = Integer.parseInt(longitudeText);
					}catch(Exception ww){};
					
					// Same failure handling as the receiver: one alert for the first failure, then
					// the coordinates are cleared to "".
					if((latint==0)&(lngint==0)){
							
						Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
						
						if(firstFixPending==1){
							
							 showAlert("定位失败，请重新定位。若多次定位都失败，请检查手机权限设置、或安全软件的权限设置，确保允许本软件获取位置信息。");
						}
							
						 firstFixPending = 0 ;
							// 如果是已经定了位,但又因锁屏，失联了;就不再弹框了;
					   latitudeText = "" ;
					   longitudeText = "" ;
					   return; 
					}
					
				try {
					
					currentLatLng = new LatLng(latint/1e6, lngint/1e6);// 获取currentLatLng;
				
					 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( currentLatLng );// 新的地图地图位置
					 map.setMapStatus(u);
					 
					 // 删除定位点图标，显示新正确的定位点图标;
					   try {   					   
						  	  
					    	if (locationMarker !=null) {
					    		locationMarker.remove();   // 删除前次标记;
					    		locationMarker= null; 
					    	}  
						}catch (Exception ee){}
					    
					 try{
   		    			   if(circle!=null)  circle.remove();  // 删除以前颜色   			    			   
  
   		    		   }catch(Exception ee){}
				
				 nowTime = new Date().getTime();
				 
				 // GPS and wifi fixes stop the client immediately. Other fixes are dropped while
				 // within 3000 ms of lastFixTime and otherwise stop it, which leaves the marker
				 // below on the first accepted fix.
				 if(addressWasChecked.equals("GPS") | addressWasChecked.equals("wifi")){
	 					
					 locationClient.stop();
						   							   				
				}else{
					
					if(nowTime - lastFixTime < 3000 )  return ;
					
					locationClient.stop();
				}
			
				Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
					
				MarkerOptions ooA = null;
				   
				   if(addressWasChecked.startsWith("GPS")){
					   ooA = new MarkerOptions().position(currentLatLng).icon(MarkerIcons.gpsLocationIcon).anchor(0.5f, 0.5f);
			       				
				   }else if(addressWasChecked.startsWith("wifi")){
					   ooA = new MarkerOptions().position(currentLatLng).icon(MarkerIcons.wifiLocationIcon).anchor(0.5f, 0.5f);
			       				
				   }else{	
					 ooA =  new MarkerOptions().position(currentLatLng).icon(MarkerIcons.otherLocationIcon).anchor(0.5f, 0.5f);
				   }
			       
				   // Stored so the next accepted fix can remove it.
				   locationMarker = (Marker) map.addOverlay(ooA); 
					// 做个标记，采用Bundle对象
	    			   
			       			Bundle b_1 = new Bundle();
			       			
							b_1.putString("no", "这是我的定位");
							
							 locationMarker.setExtraInfo(b_1); 
	    	           
	    	           // addressText was set from getAddrStr above; an empty address is replaced
	    	           // by the "no location" text.
	    	           if(addressText.length()<=0) addressText = "无位置";  
	    	           
	    	           // Same reference-distance title as the receiver uses, computed from the
	    	           // microdegree text fields.
	    	           if(userType.equals("C")&&  pageType.equals("cxy_qd")){
	    	        		   
	    	        		double myLat = Double.parseDouble(latitudeText)/1e6;
	    	        		double myLng = Double.parseDouble(longitudeText)/1e6;	    	        		
	    	        		double refLat = Double.parseDouble(refLatText)/1e6;
	    	        		double refLng = Double.parseDouble(refLngText)/1e6;
	    	        		
	    	        		double radlat1 = refLat * Math.PI / 180.0;
	    			        double radlat2 = myLat * Math.PI / 180.0;
	    			        
	    			        double a = radlat1 - radlat2;
	    			        double b = refLng * Math.PI / 180.0 - myLng * Math.PI / 180.0;
	    			        long distance = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radlat1) * Math.cos(radlat2)
	    			                * Math.pow(Math.sin(b / 2), 2))) * 2.0 * 6378100.0);
	    			        
	    			        distanceText="" + distance;
	    			        
	    							setTitle("距离:" + shortName + "：" + distance + " 米");
	    	           }
	    	           
				} catch (Exception e) {
					
				}
				
				Add_Edit_wifi_kqd_Overlay.this.setProgressBarIndeterminateVisibility(false);
				
			return ;
		}

	}
	    
}
