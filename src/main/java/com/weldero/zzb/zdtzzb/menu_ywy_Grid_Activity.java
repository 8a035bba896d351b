/*
 * Main grid menu for the salesperson role. onCreate wires the title-bar buttons, the settings
 * banner and zzb_Handler. onResume, on every return to the screen, sets the window title from the
 * stored edition code BB and the duty state, broadcasts that state, runs throttled location-track
 * checks and redraws the grid through show_menu. Badge counts are kept in shared int fields: a
 * background thread fetches them from the server at most once per ten-minute bucket, then sends
 * message 1 to zzb_Handler, which rebuilds the grid on the main thread and steps through the tip
 * popups collected in pop_xh. Clicks reach ItemClickListener, which dispatches purely on each
 * item's label text, so labels written in show_menu and compared in the listener must stay
 * identical.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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

public class menu_ywy_Grid_Activity extends Activity {
	/**
	 * Created in onCreate on the main thread. The badge-fetch thread sends message 1 here so that
	 * show_menu(0) and the spinner change run on the UI thread.
	 */
	private Handler zzb_Handler;
	private int menu_cs = 0;
	/**
	 * Never changed in this class, so shuzi_gl[xx] always picks the zero-badge image for items
	 * that have no count of their own.
	 */
	private int xx = 0;
	/**
	 * sl1..sl4 and gd_sl index into the ten-entry shuzi_gl array, so each must stay within 0..9.
	 * The fetch thread clamps the server values and sl3 is capped after counting local rows.
	 */
	private int sl1 = 0;
	private int sl2 = 0;
	private int sl3 = 0;
	private int sl4 = 0;
	private int gd_sl = 0;
	int WZJK = 0;
	int gps_stat=1;
	long juli=0;
	long lic_hj=0;
	int min_juli=1000;
	int min_time=20;
	String result="";
	private Handler handler = new Handler();
	private String lo=null;
	private String la=null;
	private String lox=null;
	private String lax=null;
	
	
	 String err_msg="";
	  String WDMC="";
	  int BB=0;
	  /**
	   * Set to 1 when a grid item is clicked; several items put it back to 0. While it is 0 (also
	   * its initial value) onResume refetches the badge counts even inside the same ten-minute
	   * bucket.
	   */
	  int zx_select=0;
	  private LinearLayout rootlayout;
	  /**
	   * Grid data rebuilt by each show_menu call; every map carries ItemImageN, ItemImage,
	   * optionally shuzi_flag, and ItemText, which ItemClickListener reads to decide what to open.
	   */
	  ArrayList<HashMap<String, Object>> lstImageItem;
	  /**
	   * Tip popup queue rebuilt by show_menu: each entry holds a 1-based grid position (pop_xh), a
	   * type and the tip text. popWind_show consumes entries in order through dq_pop_xh.
	   */
	  ArrayList<HashMap<String, Object>> pop_xh;
	  SimpleAdapter saImageItems;
	  /**
	   * Label of the inventory item. onResume replaces it when WDMC has at most two characters,
	   * and ItemClickListener compares clicks against the current value, so both sides see the
	   * same text.
	   */
	  String menu_str="进销存数据";
	  
	  int VER_RQ=0;
		 int VER_SJ_RQ=0;
		 String new_VERNAME="";// 更新版本号
		 PopupWindow popWnd = null;
		 /**
		  * Index of the next tip in pop_xh. It is only ever incremented, so each tip position
		  * appears at most once per activity instance even though show_menu rebuilds the list.
		  */
		 int dq_pop_xh=0;
		 long time_sc=0;
		 String zt_str="";
		 int show_menu_flag=0;
		 /**
		  * When nonzero, the next user close of a tip skips showing the following tip once and
		  * clears the flag.
		  */
		 int zhgl_show_flag=0;//账户管理忽略气泡
		 /**
		  * Keeps more than one track-alarm dialog from opening; showAlert_set sets it and either
		  * button of that dialog clears it.
		  */
		 int showAlert_set_flag=0; 
		 String cz_menu_str="";
		 /**
		  * Same guard for the dialog opened by showAlert_qx; its buttons reset it to 0.
		  */
		 int qx_flag=0;
		 String send_str="";
		 /**
		  * SETTING_PREF opened in onCreate. onResume and show_menu read it without a null check,
		  * which holds because onCreate always runs before onResume.
		  */
		 SharedPreferences settings1;
		 ImageView m_zzb_cz_ts_1;
		 private DBHelper dbhelper;
		 ImageView photo;

	/**
	 * Resets the title on a restart; onResume, which always follows, sets it again whenever BB is
	 * 0 to 5.
	 */
	public void onRestart(){
		super.onRestart();
	setTitle("终端通-业务员版");
}
	@Override
	public void onResume() {
		super.onResume();
		
    	// Compared with the stored save_date: any date other than today counts as not signed in,
    	// whatever duty state is stored.
    	String today=new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		
		SharedPreferences gz_zt_str = this.getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String zx_gz_zt_str=gz_zt_str.getString("gz_zt_str", "");
		SharedPreferences save_date_settings = this.getApplicationContext().getSharedPreferences("save_date",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String save_date=save_date_settings.getString("date", "");
		SharedPreferences settings_gz_zt_str = this.getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String zt=settings_gz_zt_str.getString("user_name", "");
		
		String Msession=settings1.getString("Msession", "");
		if(Msession==null)Msession="";
		// A null, empty or short stored session (8 characters or fewer) is replaced by whatever
		// config.get_css returns for the key with that value as its argument.
		if(Msession.length()<=8)Msession=config.get_css("Msession", Msession);
		
		 WDMC=settings1.getString("WDMC", "");
		// For a one- or two-character WDMC the inventory label becomes WDMC plus the suffix;
		// longer names keep the default label.
		if(WDMC.length()<=2){
			menu_str=WDMC+"进销存";
		}
		BB=settings1. getInt("BB",0);
		if(zx_gz_zt_str==null)zx_gz_zt_str="";
		
		config.set_cz_list("主菜单");
		 SharedPreferences settings_qd_flag = this.getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String qd_date=settings_qd_flag.getString("qd_date", "");
		
	// The title comes from two inputs: BB picks the edition prefix for codes 0..5 (other codes
	// leave the title as it was), and the state picks the suffix. A stale save date or a state
	// other than "A"/"B" gives not signed in, "A" gives on duty and "B" gives off duty.
	if(!save_date.equals(today)){
		if(BB==1){
			  this.setTitle("专业版-业务:未签到");
		  }else if(BB==2){
			  this.setTitle("定位版-业务:未签到");
			}else if(BB==0){
			  this.setTitle("普及版-业务:未签到");
			}else if(BB==3){
			  this.setTitle("工单版-业务:未签到");
			}else if(BB==4){
			  this.setTitle("外巡版-业务:未签到");
			}else if(BB==5){
			this.setTitle("综合版-业务:未签到");
		    }
	
		
	}else {
		if(zx_gz_zt_str.equals("A")){
			if(BB==1){
				  this.setTitle("专业版-业务:上班状态");
			  }else if(BB==2){
				  this.setTitle("定位版-业务:上班状态");
				}else if(BB==0){
				  this.setTitle("普及版-业务:上班状态");
				}else if(BB==3){
				  this.setTitle("工单版-业务:上班状态");
				}else if(BB==4){
				  this.setTitle("外巡版-业务:上班状态");
				}else if(BB==5){
					this.setTitle("综合版-业务:上班状态");
					}
			
			
			Intent ctl_intent;
			// The action is limited to this package by setPackage, so only receivers inside this
			// app get control 2 with the sign-in type, user name and session. The same broadcast
			// is repeated on every resume while the state is "A" or "B".
			ctl_intent= new Intent("com.zdt.zzb.action.CTL_ACTION");
			ctl_intent.setPackage(getPackageName());
			
			ctl_intent.putExtra("control",2);
		    ctl_intent.putExtra("qd_type", "A");
			ctl_intent.putExtra("user_name",zt);
			ctl_intent.putExtra("Msession",Msession);
			
			this.sendBroadcast(ctl_intent);
	    }else{
	    	
			if(zx_gz_zt_str.equals("B")){
				if(BB==1){
					  this.setTitle("专业版-业务:下班状态");
				  }else if(BB==2){
					  this.setTitle("定位版-业务:下班状态");
					}else if(BB==0){
					  this.setTitle("普及版-业务:下班状态");
					}else if(BB==3){
					  this.setTitle("工单版-业务:下班状态");
					}else if(BB==4){
					  this.setTitle("外巡版-业务:下班状态");
					}else if(BB==5){
						this.setTitle("综合版-业务:下班状态");
						}
				Intent ctl_intent;
				ctl_intent= new Intent("com.zdt.zzb.action.CTL_ACTION");
				ctl_intent.setPackage(getPackageName());
				
				ctl_intent.putExtra("control", 2);
			    ctl_intent.putExtra("qd_type", "B");
				ctl_intent.putExtra("user_name", zt);
				ctl_intent.putExtra("Msession", Msession);
				
				this.sendBroadcast(ctl_intent);
			}else{
			if(BB==1){
				  this.setTitle("专业版-业务:未签到");
			  }else if(BB==2){
				  this.setTitle("定位版-业务:未签到");
				}else if(BB==0){
				  this.setTitle("普及版-业务:未签到");
				}else if(BB==3){
				  this.setTitle("工单版-业务:未签到");
				}else if(BB==4){
				  this.setTitle("外巡版-业务:未签到");
				}else if(BB==5){
				this.setTitle("综合版-业务:未签到");
				}
			}
    	
	     }	
	}
	
	

	ImageButton qlhx = (ImageButton) findViewById(R.id.qlhx);
	ImageButton sbzt = (ImageButton) findViewById(R.id.sbzt);
	
	// Duty button image: x0 by default, xs in state "A", xx in state "B".
	Drawable xxDrawable = getResources().getDrawable(R.drawable.x0);
	if(zx_gz_zt_str.equals("A")){
 		xxDrawable=getResources().getDrawable(R.drawable.xs);
       
 		  Binder.clearCallingIdentity();
 			// While on duty, every resume without overlay permission shows this alert again until
 			// the permission is granted in system settings.
 			if(!Settings.canDrawOverlays(this)) {
 	 			
 		           showAlert("手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。");
 		          
 		        }
	}else if(zx_gz_zt_str.equals("B")){
		xxDrawable=getResources().getDrawable(R.drawable.xx);
		
	}
	sbzt.setBackground(xxDrawable);
	// Opens the duty-status web page on the configured server, passing account state ZHZT and user
	// category user_lb as query parameters.
	sbzt.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			config.set_cz_list("上班状态_ywy");
	    	 SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	    	 String ZHZT=settings.getString("ZHZT", "");
	    	 String user_lb=settings.getString("user_lb", "");
	    		String zzb_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_zcd.jsp?id=menu_ywy&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
	    		config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,zzb_url);	
		}  
	});
	
	SharedPreferences settings_qlhx = this.getApplicationContext().getSharedPreferences("qlhx",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	// The stored qlhx value defaults to 9 when absent; only values below 5 make the wake-up button
	// active. Otherwise it shows a placeholder image with a click handler that does nothing.
	int leihe_flag=settings_qlhx.getInt("qlhx", 9);
	if(leihe_flag<5){
   	 qlhx.setBackground(getResources().getDrawable(R.drawable.qlhx));
   	 qlhx.setOnClickListener(new View.OnClickListener() {
   		public void onClick(View v) {
   			config.set_cz_list("强力唤醒_ywy");
	    	 SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	    	 String ZHZT=settings.getString("ZHZT", "");
	    	 String user_lb=settings.getString("user_lb", "");	     	
	    		String zzb_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_qlhx.jsp?id=menu_ywy&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
	    		config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,zzb_url);		
   		}  
	 });
   }else{
   	qlhx.setBackground(getResources().getDrawable(R.drawable.kun20x20));
   	 qlhx.setOnClickListener(new View.OnClickListener() {
   		public void onClick(View v) {
   		}  
	     });
   }
	
		
		Button Btn_center = (Button) findViewById(R.id.title_center);
		  try{
		  
		       // Counts the rows waiting in the local picture table to drive the 待传资料 badge,
		       // capped at 9. Any database error is swallowed and sl3 keeps its previous value.
		       dbhelper = new DBHelper(menu_ywy_Grid_Activity.this);
			   Cursor cursor = dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");
			   sl3=cursor.getCount();
			   if(sl3>9)sl3=9;
			   try {cursor.close(); } catch (Exception e2) {}
			  	dbhelper.close();
            }catch(Exception e){
		  } 
		
		  
		// Draws the grid at once with the counts already held, without tip popups; the refresh
		// thread below later calls show_menu(0), which also starts the tips.
		show_menu(1);
		 String time_date= getApplicationContext().getSharedPreferences("SELECT_TIME", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS).getString("MENU_TIME", "");
		  
			String today_time=new SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date());
			// Ten-minute bucket: "yyyyMMddHHmm" has 12 characters and dropping the last keeps 11,
			// so 14:30 and 14:39 give the same key while 14:40 gives a new one.
			if(today_time.length()>=12)today_time=today_time.substring(0,today_time.length()-1);
		 	
			// Refetch when the stored bucket differs from the current one, or when the last click
			// reset zx_select to 0.
			if((!time_date.equals(today_time))||(zx_select==0)){
				   setProgressBarIndeterminateVisibility(true);
				    new Thread()
			        {
			          public void run()
			          {
			        	 
			    		  String lo= settings1.getString("lo", "");
				    		
				    	  menu_cs++;
				    		String Msession=settings1.getString("Msession", "");
				    		 if(Msession==null)Msession="";
				    		if(Msession.length()<=8)Msession=config.get_css("Msession", Msession);
				    	
				    		String today=new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
				    		String gps_sbid=config.getIMEI(getApplicationContext());
				    		String user_name=settings1. getString("user_name","");
				    		// The reply is expected to start with "ok:" followed by "&KEY=value"
				    		// pairs that get_zd pulls apart; any other reply leaves all counts
				    		// unchanged.
				    		String url1="http://"+config.ZDT_SERVER+"/zdt/zzb_check_msg.jsp?user_name="+user_name+"&CZ=GET_GSTZ_COUNT"+"&imei="+gps_sbid+"&DateTime="+today;
				    		String result="";
							try {
								result = config.httpPOST(url1,"");
							      if(result.startsWith("ok:")){
							    	  result=result.substring(3);
							    	  String sl1_s=get_zd(result,"GSTZ");
							    	  // Example: "12" becomes 9 and "-3" becomes 0. A non-numeric
							    	  // value throws NumberFormatException, caught below, so this
							    	  // count and every later one in the reply keep their old
							    	  // values.
							    	  if(sl1_s!=null)sl1=Math.max(0, Math.min(9, Integer.parseInt(sl1_s)));
								    	
							    	  String sl2_s=get_zd(result,"DBSY");
							    	  if(sl2_s!=null)sl2=Math.max(0, Math.min(9, Integer.parseInt(sl2_s)));
							    		  
							    	  String sl4_s=get_zd(result,"FKXX");
							    	  if(sl4_s!=null)sl4=Math.max(0, Math.min(9, Integer.parseInt(sl4_s)));
							      
                                      String gd_sl_s=get_zd(result,"GDSL");
							    	  if(gd_sl_s!=null)gd_sl=Math.max(0, Math.min(9, Integer.parseInt(gd_sl_s)));
							      }
							    
							      if(sl1>9)sl1=9;
							      if(sl2>9)sl2=9;
							      if(sl3>9)sl3=9;
							      if(sl4>9)sl4=9;
							      if(gd_sl>9)gd_sl=9;
							     
							} catch (Exception e) {
								 
							}
				    		
				    		 // Sent whether or not the request succeeded, so the spinner always
				    		 // stops and the grid is redrawn with whatever counts are held.
				    		 Message msg=new Message();
			   	    		 msg.what=1;
			   	    		 zzb_Handler.sendMessage(msg);
			   	    		 // Stored after the request with the same ten-minute bucket format, so
			   	    		 // even a failed fetch suppresses refetching until the next bucket
			   	    		 // unless zx_select is 0.
			   	    		 String menu_time=new SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date());
			   	    		 if(menu_time.length()>=12)menu_time=menu_time.substring(0,menu_time.length()-1);
			   	    		 getApplicationContext().getSharedPreferences("SELECT_TIME", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS)
				    		  .edit()
				    	      .putString("MENU_TIME", menu_time)
				    	      .commit();
			   	        
			         }
			       }.start();

			}	
			
			int read_xz= settings1. getInt("read_xz",0);
    		
    		SharedPreferences help_readSettings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
    		int help_read_flag= help_readSettings. getInt("help_read_flag",0);
    		
    		
    		SharedPreferences dingweiTimeSettings = getApplicationContext().getSharedPreferences("gj_time",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
        	String dingwei_time=dingweiTimeSettings.getString("gj_time", "");
        	String dw_time_now=new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
			String dw_today=dw_time_now.substring(0,dw_time_now.length()-1);
			int gjcs=0;
			// 每10分钟最多检查一次定位轨迹是否达标，10199开头的6位账号不检查
			if((!dingwei_time.equals(dw_today))&&(!zt.startsWith("10199")||zt.length()!=6)){
				// The bucket is written before any check runs, so further resumes within the same
				// ten minutes skip the whole track check, whatever its outcome.
				dingweiTimeSettings.edit().putString("gj_time", dw_today).commit();
				if(config.dcxs_flag==1){
					Settings.canDrawOverlays(this);
				}
				SharedPreferences zqd_set =getApplicationContext().getSharedPreferences("zqd_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
				int zqd_flag=zqd_set.getInt("zqd_flag", 1);
				int sd_flag=zqd_set.getInt("sd_flag", 1);
				// 1 when the system already exempts this package from battery optimization, else
				// 0.
				int ignore_flag = isIgnoringBatteryOptimizations()?1:0;
				SharedPreferences ygj_get =getApplicationContext().getSharedPreferences("ygj_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
				// Alarm fires only when ygj_flag is 0 or lower, the user is on duty ("A"), and at
				// least one of zqd_flag, sd_flag or the battery exemption is missing.
				if(ygj_get.getInt("ygj_flag", 1)<=0
						&&((zqd_flag==0)||(sd_flag==0)||(ignore_flag<=0))&&zx_gz_zt_str.equals("A")){
					// Setting ygj_flag back to 1 makes this alarm fire once, until some other
					// writer stores a value of 0 or lower again.
					ygj_get.edit().putInt("ygj_flag",1).commit();
					long loc_zc_qr_time=getApplicationContext().getSharedPreferences("loc_zc_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS).getLong("loc_zc_qr_time", 0);
					SharedPreferences cs_sp=getApplicationContext().getSharedPreferences("dw_gjcs",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					int cs=cs_sp.getInt("dw_gjcs", 0);
					String err="";
					if(loc_zc_qr_time>0){
						err="\n\n上次正常的时间："+new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date(loc_zc_qr_time))+"。"
				        		+"安卓手机除常规权限外，还必须："
				        		+"●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。"
				        		+"\n\n"
				        		+"按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。"
				        		+"\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。"
				        		;
					}
					// Alarm counter: it increments on each alarm until it reaches 101, then stays
					// there; its value is written to the operation log below.
					if(cs<=100){
						cs++;
						cs_sp.edit().putInt("dw_gjcs",cs).commit();
					}
					String gj_date_time=gz_zt_str.getString("gj_date_time", "");
					if(!help_readSettings.getString("user_lb", "").equals("M")){
						showAlert_set(gj_date_time+"发现轨迹不达标"
				        		+"\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。"
				        		+"\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。"
				        		+"\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。"+"Z"+zqd_flag+"D"+sd_flag+"I"+ignore_flag
				        		);
						config.set_cz_list("定位不正常告警cs="+cs);
					}
					gjcs=1;
				}
			}
			String user_name=help_readSettings.getString("user_name", "");
			if(gjcs<=0&&user_name.startsWith("10199")){
				user_name.length();
			}
		  
	}
	
	  
	  /**
	   * Acts only when loc_zc_qr_flag is 1 and zq_qr_flag is still 0. It cancels notification 1005
	   * and builds a confirmation whose text includes the last normal time. The very first time
	   * sc_qr_flag is 0, a longer message is used and the flag is set to 1. Both buttons set
	   * zq_qr_flag to 1, so the prompt is one-time.
	   */
	  private void showAlert_zqqr() {//签到打卡，OK弹出提示
	      	
	    	SharedPreferences settings_qd_flag = this.getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
			
	       SharedPreferences loc_zc_qr_settings = this.getApplicationContext().getSharedPreferences("loc_zc_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	       int loc_zc_qr_flag=loc_zc_qr_settings.getInt("loc_zc_qr_flag",0);
	    	 
	       SharedPreferences zq_qr_settings = this.getApplicationContext().getSharedPreferences("zq_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		   int zq_qr_flag=zq_qr_settings.getInt("zq_qr_flag",0);
		  
		   long loc_zc_qr_time=loc_zc_qr_settings.getLong("loc_zc_qr_time",0);
		   String time_show="";
		     if(loc_zc_qr_time>0){
		     	time_show = new SimpleDateFormat("MM.dd HH:mm:ss").format(new Date(loc_zc_qr_time));
		     }
		   config.dingwei_msg("----------loc_zc_qr_flag="+loc_zc_qr_flag+",zq_qr_flag="+zq_qr_flag);
		  if(loc_zc_qr_flag==1&&zq_qr_flag==0){
		    	//清除通知栏
                NotificationManager nm =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(1005);
           		   
           		   final AlertDialog.Builder builder = new AlertDialog.Builder(this);
           		  String show_msg="系统发现，"+time_show+"手机设置大概正确了，请保持设置，不要轻易改变。";

           		   SharedPreferences show_time_flag = this.getApplicationContext().getSharedPreferences("sc_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
           		   int sc_qr_flag=show_time_flag.getInt("sc_qr_flag", 0);
           		   
           		    if(sc_qr_flag<=0){
           		    	show_time_flag.edit().putInt("sc_qr_flag",1).commit();
           		    	show_msg="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
           		    }
           		builder.setMessage(show_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {

						 getApplicationContext().getSharedPreferences("zq_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS)
			  		      .edit()
			  		      .putInt("zq_qr_flag",1)
			  		      .commit();
					 	
					 }})
					 
           		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    	  @Override
				    	  public void onClick(DialogInterface dialog, int which) {
				    		  getApplicationContext().getSharedPreferences("zq_qr_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS)
				    		  .edit()
				    	      .putInt("zq_qr_flag",1)
				    	      .commit();
				    	  }
				    	});
           		
				  final AlertDialog alert = builder.create();  
				  
		  }
	   	}
	
	  
	  /**
	   * Returns false when no PowerManager is available; otherwise it reports whether this package
	   * is on the system battery-optimization exemption list.
	   */
	  private boolean isIgnoringBatteryOptimizations() {
	        boolean isIgnoring = false;
	        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
	        if(powerManager!=null) {
	            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
	        }
	        return isIgnoring;
	    }
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Only the first back press counts, because held-key repeats have a nonzero repeat count.
		// It opens the quit confirmation; every key returns false from here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			new AlertDialog.Builder(menu_ywy_Grid_Activity.this).setTitle("请选择").setMessage(
					R.string.quit_msg).setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							 
							// Exit runs on a worker thread: log the exit, call quit(), finish.
							// quit starts yet another thread, so finish does not wait for the
							// logout request.
							setProgressBarIndeterminateVisibility(true);
							 new Thread(){
								 public void run() {
									 config.set_cz_list("退出主菜单");
									 quit();
							         finish();
								 }
								 }.start();
					 				
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();
			
		}
		return false;
	}
		
	/**
	 * Sends a QUIT request with the session to the server's login page; the reply and any
	 * exception are ignored.
	 */
	public void quit() {
		new Thread() {
			public void run() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String Msession= settings. getString("Msession","");
		if(Msession==null)Msession="";
		if(Msession.length()<=8)Msession=config.get_css("Msession", Msession);
		String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/m_phone_login.jsp?CZ=QUIT"+"&Msession="+Msession;
		
			try {
				 String value = config.httpPOST(url,"");
				   
			} catch (Exception e) {
				
			}

		}
	}.start();

	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, otherwise Android throws.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      setContentView(R.layout.menu_cxy_grid_activity);
      
      setTitle("test");
      config.err_program="menu_ywy_Grid_Activity.java";
      View layout = findViewById(android.R.id.content);

      // Pads the root content by the system bar insets so the grid and title are not drawn under
      // the status or navigation bars.
      ViewCompat.setOnApplyWindowInsetsListener(layout, (v, windowInsets) -> {
          Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
          v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
          return windowInsets;
      });
     
      // Assigned here and read in onResume, show_menu and the click listener.
      settings1 = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
    		String ZHZT=settings1.getString("ZHZT", "");
    		send_str="menu_ywy";
	   	
	   	 err_msg=getString(R.string.net_err).toString();
      setProgressBarIndeterminateVisibility(false);
      
  	  SharedPreferences sjsetts = getApplicationContext().getSharedPreferences("sjsetts",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	  	Boolean set_msg = sjsetts.getBoolean("set_msg", true); 
	  	// Settings banner: 不再显示 hides it and stores set_msg false so it never returns; 本次消失 only
	  	// hides the view, so it comes back when the activity is created again.
	  	if(set_msg){
	  	    final Button b=(Button)findViewById(R.id.dingwei_set_msg);
				b.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v1) {
		        new AlertDialog.Builder(menu_ywy_Grid_Activity.this).setTitle("请选择").setMessage("通常，手机设置只做一次（有些手机使用中会偶尔自己变，那样就要重新检查设置。只要卸载app，设置参数就丢了，再次安装就要重新设置）。手机设置是本app操作中最难的点（让手机不要干扰这个app的运行，难度取决于手机），也是必须完成的。若怕难不完成，上班期间就缺少、甚至没有定位，影响您的考勤。以后不再显示这个信息，还是只是本次消失显示？").setNegativeButton("不再显示",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        	b.setVisibility(View.GONE);
			        	sjsetts.edit().putBoolean("set_msg", false).commit();
	   					 		
			        }
			        }).setNeutralButton("本次消失",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	
				        	b.setVisibility(View.GONE);
		   					 		
				        }
				        }).setPositiveButton("取消",new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						
					        }
					        }).create().show();	        
		        }
		    });
	  	}else{
		  	Button b=(Button)findViewById(R.id.dingwei_set_msg);
	    	b.setVisibility(View.GONE);
	  	}
        		
	  	zzb_Handler = new Handler(new Handler.Callback() {
				
			@Override
			public boolean handleMessage(Message msg) {
						// Message 1 comes from the badge-fetch thread; redrawing with t=0 also
						// starts the tip popups. The spinner is cleared for any message.
						if(msg.what==1){
				        	show_menu(0);
						}
						 setProgressBarIndeterminateVisibility(false);			 
					
				return true;
			}
		});
	  	Button right = ((Button) findViewById(R.id.title_right));
	  	 
	  	// Help button opens the help web page for this menu with account state and user category.
	  	right.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				config.set_cz_list("help:menu");
		    	SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		    	String ZHZT=settings.getString("ZHZT", "");   
		    	String user_lb=settings.getString("user_lb", "");
		    	String zzb_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_ywy&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
		
			    config.zzb_open_url_activity(menu_ywy_Grid_Activity.this, zzb_url);
				 
			 }
	    	
	    }); 
	  	Button left = ((Button) findViewById(R.id.title_left));
	  	// Same quit confirmation as the back key, reached from the title bar.
	  	left.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
		     	
		     	new AlertDialog.Builder(menu_ywy_Grid_Activity.this).setTitle("请选择").setMessage(
						R.string.quit_msg).setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								 
								setProgressBarIndeterminateVisibility(true);
				  		    	new Thread()
				  		        {
				  		          public void run()
				  		          {
				  		        	config.set_cz_list("退出主菜单");
				  		        	quit();
			            			finish(); 
				  		         }
				  		         }.start(); 	
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create().show();
			 }
	  	});
	  	
  		// VER_RQ, VER_SJ_RQ and new_VERNAME feed the update gate in ItemClickListener, which
  		// blocks every item except 账户管理 when an update is required.
  		VER_RQ=settings1.getInt("VER_RQ", 0);
		 VER_SJ_RQ=settings1.getInt("VER_SJ_RQ", 0);
		 new_VERNAME=settings1.getString("new_VERNAME", "");//先用获取的new版本号
		 
		 String VERNAME=config.getVerName(getApplicationContext());
		  Float VERNAME_float=0.0f;
		  // Non-numeric version names leave the parsed value at 0.0 instead of throwing.
		  try{
		         VERNAME_float=Float.parseFloat(VERNAME);
		  }catch(Exception e){
			  
		  }
		  Float new_VERNAME_float=0.0f;
		  try{
			  new_VERNAME_float=Float.parseFloat(new_VERNAME);
		  }catch(Exception e){
			  
		  }
		
		SharedPreferences settings_XBB=getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String xbb=settings_XBB.getString("XBB", "");
      }  
  
  void show_top(){
	   // Asks for overlay permission only when config.dcxs_flag is 1 and the permission is still
	   // missing.
	   if(config.dcxs_flag==1){ 
		  if(!Settings.canDrawOverlays(this)) {
	           
	           showAlert_top("允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关");
	          
	        }
	   }
  }
 
  /**
   * Modal prompt that cannot be dismissed by back or outside touch; 允许设置 opens the system overlay
   * settings and 取消 just closes.
   */
  private void showAlert_top(String err) {
	   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
      builder.setMessage(err).setCancelable(false).setPositiveButton("允许设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              requestACTION_MANAGE_OVERLAY_PERMISSION();
        }

		});
      builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
      }

		});
      
      
		 AlertDialog alertDialog = builder.create();
		 alertDialog.setCancelable(false);
		 alertDialog.setCanceledOnTouchOutside(false);
		 alertDialog.show();
	  }
  //应用申请“要显示在其他应用之上”时必须执行的代码
  public void requestACTION_MANAGE_OVERLAY_PERMISSION() {
      // Does nothing when permission is already granted; otherwise it opens the system overlay
      // screen for this package and only prints a failure to start it.
      if (!Settings.canDrawOverlays(this)) {
          try {
              Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
              intent.setData(Uri.parse("package:"+getPackageName()));
              startActivity(intent);
          } catch (Exception e) {
              e.printStackTrace();
          }
     }
  }

  
  /**
	 * 删除项
	 */
	private void deleteItem() {
		// Empties the old list from the end, notifying the current adapter after each removal,
		// before show_menu installs a new list and adapter.
		int sizes = lstImageItem.size();
		while (sizes > 0) {
			lstImageItem.remove(sizes - 1);
			saImageItems.notifyDataSetChanged();
			sizes = lstImageItem.size();
		}
	}
	
	
  public void show_menu(int t) {
		
		if (lstImageItem != null) {
			deleteItem();// 清空gridview
		}
		// Ten digit images, 0 to 9: badge counts are used directly as indexes here, which is why
		// every count is capped at 9.
		int[] shuzi_gl = new int[] { 
				R.drawable.z0,
				R.drawable.z1,
				R.drawable.z2, 
				R.drawable.z3,
				R.drawable.z4,
				R.drawable.z5, 
				R.drawable.z6,
				R.drawable.z7,
				R.drawable.z8,
				R.drawable.z9 };

		// Twelve background colours; later items take WZ_gl[sl%12], so the 13th item reuses the
		// first colour.
		int[] WZ_gl = new int[] { 
				R.drawable.color_1,
				R.drawable.color_2, 
				R.drawable.color_3,
				R.drawable.color_4,
				R.drawable.color_5,
				R.drawable.color_6,
				R.drawable.color_7,
				R.drawable.color_8,
				R.drawable.color_9,
				R.drawable.color_10,
				R.drawable.color_11,
				R.drawable.color_12, };
		
		GridView menugrid = (GridView) findViewById(R.id.GridView01);
		menugrid.setNumColumns(4); // 每行4列
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		
		// The four fixed items use colours 0..3; sl starts at 4 below so later items continue the
		// cycle without repeating these.
		map1.put("ItemImageN", WZ_gl[0]);
		map1.put("ItemImage",R.drawable.x_menu_98);
		map1.put("shuzi_flag",shuzi_gl[sl1]);
		map1.put("ItemText", "上级通知");
		lstImageItem.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImageN", WZ_gl[1]);
		map2.put("ItemImage",R.drawable.x_menu_35);
		map2.put("shuzi_flag",shuzi_gl[sl2]);
		map2.put("ItemText", "待办消息");
		lstImageItem.add(map2);
				
		SharedPreferences userSettings = this.getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		String user_lb= settings1. getString("user_lb","");
		String user_name= userSettings. getString("user_name","");
		String zt= settings1. getString("zt","");
		String user_code=settings1. getString("code","");
		String code=user_code==null?"":user_code;
		
		HashMap<String, Object> map12 = new HashMap<String, Object>();
		map12.put("ItemImageN", WZ_gl[2]);
		map12.put("ItemImage",R.drawable.x_menu_12);
		map12.put("shuzi_flag",shuzi_gl[xx]);
		map12.put("ItemText", "考勤管理");
		lstImageItem.add(map12);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImageN", WZ_gl[3]);
		map4.put("ItemImage",R.drawable.x_menu_4);
		map4.put("shuzi_flag",shuzi_gl[xx]);
		map4.put("ItemText", "工作日报");
		lstImageItem.add(map4);
		
		String menu_cs_set= getApplicationContext().getSharedPreferences("SETTING_PREF", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS).getString("ZYB_GN_SET", "");
		String bgcs="1";
		String gdcs="1";
		String xjcs="0";
		String khcs="0";
		String gscs="0";
		// ZYB_GN_SET is a flag string read by position: chars 0, 1, 2, 3 and 6 enable 订单管理, the
		// inventory item, 工单管理, 巡检管理 and 工时管理. Example "1010001" enables 订单管理, 工单管理 and 工时管理; a
		// shorter string keeps the defaults 1,1,0,0,0 for missing positions.
		if(menu_cs_set.length()>0)bgcs=menu_cs_set.substring(0,1);
		if(menu_cs_set.length()>1)gdcs=menu_cs_set.substring(1,2);
		if(menu_cs_set.length()>2)xjcs=menu_cs_set.substring(2,3);
		if(menu_cs_set.length()>3)khcs=menu_cs_set.substring(3,4);
		if(menu_cs_set.length()>=7)gscs=menu_cs_set.substring(6,7);
	  	
		// 菜单序号，用于循环选取背景色
		int sl=4;
		
			   	 // The WDMC item and edition items appear when the code has under 5 characters,
			   	 // when it has over 5 with BB 1, or for BB 3 and above. A code of exactly 5
			   	 // characters shows them only for BB 3 and above.
			   	 if((code.length()<5)||((code.length()>5)&&(BB==1))||(BB>=3)){
			                        	  HashMap<String, Object> map5 = new HashMap<String, Object>();
			                          map5.put("ItemImageN", WZ_gl[sl%12]);
			                         	 	map5.put("ItemImage",R.drawable.x_menu_33);
												map5.put("shuzi_flag",shuzi_gl[xx]);
												map5.put("ItemText", WDMC+"管理");
											lstImageItem.add(map5);
				          sl++;
				 
				          // BB 3 adds 工单管理 with the gd_sl badge; BB 5 adds four fixed items; BB 1
				          // adds only those enabled by the flag string.
				          if(BB==3){
					          HashMap<String, Object> map6 = new HashMap<String, Object>();
					          map6.put("ItemImageN", WZ_gl[sl%12]);
						         map6.put("ItemImage",R.drawable.x_menu_24);
						         map6.put("shuzi_flag",shuzi_gl[gd_sl]);
						         map6.put("ItemText", "工单管理");
						         lstImageItem.add(map6);
						         sl++;
							}	
					          
					          if(BB==5){
						          HashMap<String, Object> map6 = new HashMap<String, Object>();
						          map6.put("ItemImageN", WZ_gl[sl%12]);
							         map6.put("ItemImage",R.drawable.x_menu_26);
							         map6.put("shuzi_flag",shuzi_gl[xx]);
							         map6.put("ItemText", "订单管理");
							         lstImageItem.add(map6);
							         sl++;
							           HashMap<String, Object> map65 = new HashMap<String, Object>();
							          map65.put("ItemImageN", WZ_gl[sl%12]);
								         map65.put("ItemImage",R.drawable.x_menu_24);
								         map65.put("shuzi_flag",shuzi_gl[xx]);
								         map65.put("ItemText", "工单管理");
								         lstImageItem.add(map65);
								         sl++;
								   	HashMap<String, Object> map7 = new HashMap<String, Object>();
							         map7.put("ItemImageN", WZ_gl[sl%12]);
									 map7.put("ItemImage",R.drawable.x_menu_43);
									 map7.put("shuzi_flag",shuzi_gl[xx]);
									 map7.put("ItemText", "巡检管理");
									        lstImageItem.add(map7);
									        sl++;
									        HashMap<String, Object> map8 = new HashMap<String, Object>();
								            map8.put("ItemImageN", WZ_gl[sl%12]);
											map8.put("ItemImage",R.drawable.x_menu_50);
											map8.put("ItemText",menu_str);
											map8.put("shuzi_flag",shuzi_gl[xx]);
									        lstImageItem.add(map8);
									        sl++;
									}	
					          
					         if(BB==1){
					        		if(bgcs.equals("1")){
					        	      HashMap<String, Object> map6 = new HashMap<String, Object>();
					        	      map6.put("ItemImageN", WZ_gl[sl%12]);
								         map6.put("ItemImage",R.drawable.x_menu_26);
								         map6.put("shuzi_flag",shuzi_gl[xx]);
								         map6.put("ItemText", "订单管理");
								         lstImageItem.add(map6);
								         sl++;
									        }
					        	 
									    	 if(xjcs.equals("1")){
							        	      HashMap<String, Object> map65 = new HashMap<String, Object>();
							        	      map65.put("ItemImageN", WZ_gl[sl%12]);
										         map65.put("ItemImage",R.drawable.x_menu_24);
										         map65.put("shuzi_flag",shuzi_gl[xx]);
										         map65.put("ItemText", "工单管理");
										         lstImageItem.add(map65);
										         sl++;
											        }
									      	 
									         if(khcs.equals("1")){
									        	  HashMap<String, Object> map7 = new HashMap<String, Object>();
									        	  map7.put("ItemImageN", WZ_gl[sl%12]);
										          map7.put("ItemImage",R.drawable.x_menu_43);
										          map7.put("shuzi_flag",shuzi_gl[xx]);
										          map7.put("ItemText", "巡检管理");
										          lstImageItem.add(map7);
										          sl++;
									         }
									         if(gdcs.equals("1")){
									        	  HashMap<String, Object> map8 = new HashMap<String, Object>();
									        	  map8.put("ItemImageN", WZ_gl[sl%12]);
										          map8.put("ItemImage",R.drawable.x_menu_50);
										          map8.put("ItemText",menu_str);
										          map8.put("shuzi_flag",shuzi_gl[xx]);
										          lstImageItem.add(map8);
										          sl++;
									         }
									        if(gscs.equals("1")){
									        	 HashMap<String, Object> map8 = new HashMap<String, Object>();
									        	 map8.put("ItemImageN", WZ_gl[sl%12]);
										         map8.put("ItemImage",R.drawable.x_menu_17);
										         map8.put("shuzi_flag",shuzi_gl[xx]);
										         map8.put("ItemText","工时管理");
										         lstImageItem.add(map8);
										         sl++;
									        }
							}	
			   	 }
									  
				                           // indexOf matches user_lb "A", "P" or "AP", and an
				                           // empty user_lb too, since indexOf("") returns 0; the
				                           // code must also start with the given prefix.
				                           if("AP".indexOf(user_lb)>=0&&user_code.startsWith("001000000090")){
				                   	         HashMap<String, Object> map8 = new HashMap<String, Object>();
											 map8.put("ItemImageN", WZ_gl[sl%12]);
											 map8.put("ItemImage",R.drawable.jiagebiaoqian);
											 map8.put("shuzi_flag",shuzi_gl[xx]);
									         map8.put("ItemText", "活动管理");
									         lstImageItem.add(map8);
									         sl++;
									         }
				                         
							            // Always present; its badge is sl3, the local count of
							            // pending uploads.
							            HashMap<String, Object> mapdcgd = new HashMap<String, Object>();
										mapdcgd.put("ItemImageN", WZ_gl[sl%12]);
										mapdcgd.put("ItemImage",R.drawable.x_menu_19);
										mapdcgd.put("shuzi_flag",shuzi_gl[sl3]);
										mapdcgd.put("ItemText", "待传资料");
										lstImageItem.add(mapdcgd);
										sl++;
										
										HashMap<String, Object> mapgv = new HashMap<String, Object>();
							            mapgv.put("ItemImageN", WZ_gl[sl%12]);
							            mapgv.put("ItemImage",R.drawable.x_menu_77);
												mapgv.put("shuzi_flag",shuzi_gl[xx]);
										     mapgv.put("ItemText", "账户管理");
										     lstImageItem.add(mapgv);
										     sl++;
										String ZHZT=userSettings.getString("ZHZT", "");
										String gj_user_name=config.get_css("user_name", "");
										// Shown for codes with this prefix, except for
										// six-character user names starting with 10199.
										if(code.startsWith("001000000090")&&(!gj_user_name.startsWith("10199")||gj_user_name.length()!=6)){
							            HashMap<String, Object> mapv = new HashMap<String, Object>();
							            mapv.put("ItemImageN", WZ_gl[sl%12]);
							            mapv.put("ItemImage",R.drawable.icon_45);
												mapv.put("shuzi_flag",shuzi_gl[xx]);
										     mapv.put("ItemText", "zdt专用");
										     lstImageItem.add(mapv);
										  sl++;
										}

										HashMap<String, Object> mapgvv = new HashMap<String, Object>();
										mapgvv.put("ItemImageN", WZ_gl[sl%12]);
										mapgvv.put("ItemImage",R.drawable.menu_help);
										     mapgvv.put("ItemText", "操作帮助");
										   // Shows a tick badge until help_read_flag is set, which
										   // happens when 操作帮助 is clicked.
										   if(getApplicationContext().getSharedPreferences("SETTING_PREF_help_read_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS).getInt("help_read_flag",0)<=0){
										       mapgvv.put("shuzi_flag", R.drawable.duihaom);
										   }else{
											   mapgvv.put("shuzi_flag",shuzi_gl[xx]);
										   }
										     lstImageItem.add(mapgvv);
										     sl++;
								
										HashMap<String, Object> mapgb = new HashMap<String, Object>();
										mapgb.put("ItemImageN", WZ_gl[sl%12]);
										mapgb.put("ItemImage",R.drawable.x_menu_11);
												mapgb.put("ItemText", "用户必读");
										     lstImageItem.add(mapgb);
										     sl++;
										     
												// Defaults to "1", so the 防 作 弊 item appears only
												// when the stored value is exactly "0".
												String FZB_XS_FLAG=userSettings.getString("FZB_XS_FLAG", "1");
												
										     if(FZB_XS_FLAG.equals("0")){
													
													HashMap<String, Object> mapgc = new HashMap<String, Object>();
													mapgc.put("ItemImageN", WZ_gl[sl%12]);
													mapgc.put("ItemImage",R.drawable.x_menu_26);
															mapgc.put("ItemText", "防 作 弊");
													     lstImageItem.add(mapgc);
													     sl++;
											}	
										// Account state "0" adds 试用须知, 关键提示 and 版本简介.
										if(ZHZT.equals("0")){
										        	   HashMap<String, Object> mapmp = new HashMap<String, Object>();
										        	   mapmp.put("ItemImageN", WZ_gl[sl%12]);
												      mapmp.put("ItemImage",R.drawable.x_menu_88);
												            mapmp.put("ItemText", "试用须知");
												       lstImageItem.add(mapmp);
												       sl++;
										         
										       HashMap<String, Object> mapgbv = new HashMap<String, Object>();
										       mapgbv.put("ItemImageN", WZ_gl[sl%12]);
												mapgbv.put("ItemImage",R.drawable.x_menu_88);
														mapgbv.put("ItemText", "关键提示");
												     lstImageItem.add(mapgbv);
												   sl++;
												     
													String zx_no_show_flag= getApplicationContext().getSharedPreferences("SETTING_PREF_no_show_flag", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS).getString("no_show_flag", "");
											
												    HashMap<String, Object> zzb_version = new HashMap<String, Object>();
												
										            zzb_version.put("ItemImageN", WZ_gl[sl%12]);
										         		zzb_version.put("ItemImage",R.drawable.icon_45);
															zzb_version.put("shuzi_flag",shuzi_gl[xx]);
										            zzb_version.put("ItemText", "版本简介");
											       lstImageItem.add(zzb_version);
											       sl++;
										         }
										         
										         HashMap<String, Object> mapd = new HashMap<String, Object>();
										         mapd.put("ItemImageN",  WZ_gl[sl%12]);
										         mapd.put("ItemImage",R.drawable.f_menu_48);
										         mapd.put("ItemText", "退出登录");

		// Maps the four keys onto the item views of night_item in the same order; items without
		// shuzi_flag get no badge value.
		saImageItems = new SimpleAdapter(this, lstImageItem,// 数据源
				R.layout.night_item,
				new String[] { "ItemImage","shuzi_flag","ItemText","ItemImageN" },
				new int[] { R.id.ItemImage,R.id.shuzi_flag,R.id.ItemText,R.id.ItemImageN });
			
		// 添加并且显示
		menugrid.setAdapter(saImageItems);
		// 添加消息处理
		menugrid.setOnItemClickListener(new ItemClickListener());
		
		 String KHSL=settings1.getString("KHSL", "0");
		
		 SharedPreferences gz_zt_set = getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
			String gz_zt_str=gz_zt_set.getString("gz_zt_str", "");
		 SharedPreferences set_phone_flag_set = getApplicationContext().getSharedPreferences("set_phone_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		 int set_phone_flag=set_phone_flag_set.getInt("set_phone_flag", 0);
		 
		 SharedPreferences zqd_settings = getApplicationContext().getSharedPreferences("zqd_flag", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
		 int zqd_set= zqd_settings.getInt("zqd_flag",1);
		 int sd_set= zqd_settings.getInt("sd_flag",1);
		 pop_xh= new ArrayList<HashMap<String, Object>>();
		 HashMap<String, Object> map87 = new HashMap<String, Object>();
		 int lstImageItem_cs=lstImageItem.size();
		 // Collects tip targets: the WDMC item when KHSL is "0", and 考勤管理 when no duty state is
		 // stored yet. The grid index i is stored as i+1, so the first cell is position 1.
		 for(int i=0;i<lstImageItem_cs;i++){
			 String cz_str=lstImageItem.get(i).get("ItemText").toString();
			 if(((WDMC+"管理").equals(cz_str))&&(KHSL.equals("0"))){
				 
				 map87 = new HashMap<String, Object>();
				 map87.put("pop_xh", ""+(i+1));
				 map87.put("pop_type","wdgl");
				 map87.put("tip_xx","\n增加"+WDMC+"\n再计划外走访");
				 pop_xh.add(map87);
			   }else if((("考勤管理".equals(cz_str))&&(gz_zt_str.length()<=0))
				        ){
				 map87 = new HashMap<String, Object>();
				 map87.put("pop_xh", ""+(i+1));
				 map87.put("pop_type","kqgl");
				 map87.put("tip_xx","\n按《帮助》进行");
				 pop_xh.add(map87);
			   }
		 }
		
		 // Only the redraw after a fetch (t=0) starts tips; the first draw from onResume passes 1.
		 if(t<=0)popWind_show();
	}
  
  /**
   * Shows the next queued tip as a full-screen transparent popup with a circle over that grid
   * cell. Tapping the circle calls popWind_close(0), which shows the following tip. The index
   * advances before building, so a tip that fails to show is skipped rather than retried.
   */
  public void popWind_show(){
		long time=new Date().getTime();
		if(dq_pop_xh<pop_xh.size()){
				time_sc=time;
				int pop_id=Integer.parseInt((String)pop_xh.get(dq_pop_xh).get("pop_xh"));
				String txt=(String)pop_xh.get(dq_pop_xh).get("tip_xx");
				  dq_pop_xh++;
					WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics(); 
					wm.getDefaultDisplay().getMetrics(dm); 
					// One grid column is a quarter of the screen width, e.g. 1080 px gives 270.
					int   screenWidth   =  dm.widthPixels/4;
					int   screenheight  =  dm.heightPixels;
					float density       =  dm.density;
					int   densityDpi    =  dm.densityDpi;
					float density1 = getResources().getDisplayMetrics().density; 
					// 每行菜单的像素高度
					int item_h=(int)(density*108.0f + 15.5f); 
					if(popWnd!=null&&popWnd.isShowing()){
						popWnd.dismiss();
					}
					LayoutInflater inflater;
					try {
						rootlayout = (LinearLayout) findViewById(R.id.loginRoot);
						inflater=LayoutInflater.from(this);   //获取布局填充器
				        View view=(View)inflater.inflate(R.layout.popuplayout, null);
				         
				        popWnd=new PopupWindow(this);
			            popWnd.setContentView(view);
	                     
				         LinearLayout layout = (LinearLayout)view.findViewById(R.id.pop);
				         layout.removeAllViews();
				       
								TextView tvdzscy = new TextView(this);
								LinearLayout.LayoutParams tvmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
							     // Transparent spacer that pushes the circle down to the target
							     // row: position 6 is row (6-1)/4 = 1, so height = 231 + title
							     // height + 90 at density 2.0.
							     tvmp.height=(pop_id-1)/4*item_h+getStateBar_height()+90; 
							     tvdzscy.setLayoutParams(tvmp);
							     tvdzscy.setBackgroundColor(Color.RED);
							     tvdzscy.setAlpha(0);
							     layout.addView(tvdzscy);
							  
							     layout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Toast.makeText(getApplicationContext(), "点圆内", Toast.LENGTH_LONG).show();
									}
								});
							     
					     LinearLayout down_lay = new LinearLayout(this);
					       down_lay.setOrientation(LinearLayout.HORIZONTAL);
					     TextView text = new TextView(this);
					     LinearLayout.LayoutParams y_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			             y_p.height=screenWidth*2/3;
			             
			             // Left spacer for the column: position 6 gives (5%4)*270-10 = 260 px.
			             // Positions in the first column give -10, which is clamped to 0 below.
			             int wwww=(pop_id-1)%4*screenWidth-10;
			             if(wwww<0){
			            	 y_p.width=0;
			             }else{
			            	 y_p.width=wwww;
			             }
					     
				             text.setLayoutParams(y_p);
				             down_lay.addView(text);
				             
				             ImageView gj_show_i = new ImageView(this);
					           	  
					       	  LinearLayout.LayoutParams t_pi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					       	  // Square circle image slightly larger than one column, e.g. 290 px
					       	  // for a 270 px column.
					       	  t_pi.height=screenWidth+20;
				       	  	t_pi.width=t_pi.height;
				          	gj_show_i.setLayoutParams(t_pi);
				       	 gj_show_i.setImageResource(R.drawable.yuan_xx);
				       	  gj_show_i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				       	  gj_show_i.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								     popWind_close(0);
								}
							});
			       	 down_lay.addView(gj_show_i);
			       	 layout.addView(down_lay);
							
						        TextView tvdzscy2 = new TextView(this);
								LinearLayout.LayoutParams tvmp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
								    tvmp2.height=LinearLayout.LayoutParams.WRAP_CONTENT;
							   
							     tvdzscy2.setLayoutParams(tvmp2);
							     tvdzscy2.setGravity(Gravity.CENTER);
							     tvdzscy2.setTextColor(Color.WHITE);
							     tvdzscy2.setTextSize(24);
							     tvdzscy2.setText(txt);
							     
							     layout.addView(tvdzscy2);
							     
				              popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);   
				              popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);   
				              popWnd.setBackgroundDrawable(new BitmapDrawable());
		                 // Anchored at the top of the root layout and sized to fill the window;
		                 // any exception while building or showing is swallowed.
		                 popWnd.showAtLocation(rootlayout, Gravity.TOP, 0, 0);
					} catch (Exception e) {
						
					}
		}
	}
  // 返回标题栏高度
  private int getStateBar_height() {   
      // Returns the measured height of the title layout, which is 0 if called before layout has
      // happened.
      int result = 0; 
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android"); 
      if (resourceId > 0) { 
              result = getResources().getDimensionPixelSize(resourceId); 
      } 
         LinearLayout view=(LinearLayout)findViewById(R.id.title);
         int shu=view.getHeight();
      return shu; 
  } 
  /**
   * Always dismisses the current tip. With t<=0 (a tap on the circle) it shows the next tip unless
   * zhgl_show_flag is set, in which case it clears the flag and stops. onPause passes 1 to dismiss
   * without advancing.
   */
  public   void popWind_close(int t){
				if(popWnd!=null){
					if(popWnd.isShowing()){
						popWnd.dismiss();
					}
				}
			   if(t<=0){
				   if(zhgl_show_flag==0){
					   popWind_show();
				   }else{
					   zhgl_show_flag=0;
				   }
			   }
		}
	
  @Override
	protected void onPause() {
		super.onPause();
		popWind_close(1);
		
	}
  
  /**
   * Modal prompt whose 设置 button asks the system to exempt this package from battery optimization;
   * 取消 only closes.
   */
  private void showAlert_htyx(String err) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(err).setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
             requestIgnoreBatteryOptimizations();
      }

		});
    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
    }

		});
    
		 AlertDialog alertDialog = builder.create();
		 alertDialog.setCancelable(false);
		 alertDialog.setCanceledOnTouchOutside(false);
		 alertDialog.show();
  }
	/**
	 * Opens the system request dialog for this package's battery exemption; a failure to start it
	 * is only printed.
	 */
	public void requestIgnoreBatteryOptimizations() {
		  try {
			  Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			     intent.setData(Uri.parse("package:" + getPackageName()));
			     startActivity(intent);
		  } catch (Exception e) {
		         e.printStackTrace();
		  }
		  }
	 /**
	  * Dispatches on the clicked item's label. Several labels deliberately do nothing, and labels
	  * matching no branch get a "not available" toast.
	  */
	 class ItemClickListener implements AdapterView.OnItemClickListener {
		 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);// 获取数据项
				String sq = (String) item.get("ItemText");
				
				 String vn=config.getVerName(getApplicationContext());
				 // Update gate: when VER_SJ_RQ is 1, VER_RQ is 0 and the installed version name
				 // differs from new_VERNAME, every item except 账户管理 shows the update notice and
				 // stops.
				 if((VER_SJ_RQ==1)&&(VER_RQ==0)&&!new_VERNAME.equals(vn)){
					if(!sq.equals("账户管理")){
						showAlert("必须更新软件，才能使用此功能。\n\n更新方法：\n\n选择  账户管理->软件更新");
						return;
					}
			   }
				
				setTitle(sq);
				Intent intent = new Intent();
				// Default after a click is 1, which lets onResume skip refetching within the same
				// bucket; branches that set 0 force a refresh on return.
				zx_select=1;
				config.set_cz_list(sq);
				if("上级通知".equals(sq)){
					zx_select=0;
					intent.setClass(menu_ywy_Grid_Activity.this,ListView_GSTZ_Activity.class);
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if("待办消息".equals(sq)){
					zx_select=0;
					intent.setClass(menu_ywy_Grid_Activity.this,ListView_dbsy_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if("信息汇报".equals(sq)){
					intent.setClass(menu_ywy_Grid_Activity.this,zdt_xxhb_Activity.class);
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if ("查看反馈".equals(sq)) {
					zx_select=0;
		         }else if ("工作日报".equals(sq)) {
					intent.setClass(menu_ywy_Grid_Activity.this,sub_menu_rbgl_Grid_Activity.class);
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if("我的团队".equals(sq)){
				}else if ("考勤管理".equals(sq)) {
					zx_select=0;
					   intent.setClass(menu_ywy_Grid_Activity.this,sub_menu_kqgl_Grid_Activity.class);
					   intent.putExtra("zhuyi", "说明");
					   intent.putExtra("form", sq);
					   startActivity(intent);
			   }else if((WDMC+"管理").equals(sq)) {
						intent.setClass(menu_ywy_Grid_Activity.this,sub_menu_khgl_Grid_Activity.class);
						intent.putExtra("zhuyi", "说明");
						intent.putExtra("form", sq);
						startActivity(intent);
				}else if ("巡检管理".equals(sq)||"业务数据".equals(sq)||"数据提报".equals(sq)||menu_str.equals(sq)) {
				}else if ("待传资料".equals(sq)) {
			                 intent.setClass(menu_ywy_Grid_Activity.this,upload_zc_pic_Activity.class);
							 intent.putExtra("form", sq);
							 // Request code 1, so a result from the upload screen comes back to
							 // this activity.
							 startActivityForResult(intent,1);
				}else if ("销售清单".equals(sq)||"陈列拍照".equals(sq)||"话术管理".equals(sq)||"培训资料".equals(sq)
						||"考试".equals(sq)||"光荣榜".equals(sq)||"培训考试".equals(sq)||"学习园地".equals(sq)) {
				}else if ("账户管理".equals(sq)) {
					intent.setClass(menu_ywy_Grid_Activity.this,sub_menu_zhgl_Grid_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if ("版本简介".equals(sq)) {
					intent.setClass(menu_ywy_Grid_Activity.this,yindao2_Activity.class);
					startActivity(intent);
				}else if ("其他功能".equals(sq)||"更新记录".equals(sq)) {
				}else if ("zdt专用".equals(sq)) {
					intent.setClass(menu_ywy_Grid_Activity.this,sub_menu_zdt_Grid_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form", sq);
					startActivity(intent);
				}else if ("工时管理".equals(sq)||"签到打卡".equals(sq)) {
				}else if ("了解终端通".equals(sq)) {
					config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,"http://www.vendor.example/m/");
				}else if ("关注微信".equals(sq)) {
					intent.setClass(menu_ywy_Grid_Activity.this,join_weixin_Activity.class);
					startActivity(intent);
				}else if ("操作帮助".equals(sq)) {
					String user_name=settings1.getString("user_name", "");
					String user_lb=settings1.getString("user_lb", "");
					int bb=settings1.getInt("BB", 0);
					SharedPreferences help_read_Settings = getApplicationContext().getSharedPreferences("SETTING_PREF_help_read_flag",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					// Marks help as read so the tick badge is gone on the next show_menu.
					if(help_read_Settings.getInt("help_read_flag",0)!=1){
						help_read_Settings.edit().putInt("help_read_flag",1).commit();
					}
					SharedPreferences wzjk_Settings = getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					float wzjk;
					// getFloat throws ClassCastException when WZJK was stored as an int, hence the
					// getInt fallback. The delay is WZJK×10 truncated, e.g. 1.5 gives 15.
					try{
						wzjk=wzjk_Settings.getFloat("WZJK", 1.0f);
					}catch(Exception e){
						wzjk=wzjk_Settings.getInt("WZJK", 1);
					}
					int delay=(int)(wzjk*10.0f);
					try{
						config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,config.http_https+config.get_ZDT_SERVER(getApplicationContext())
								+"/m/zzb_cz10bz.jsp?name="+user_name+"&lb="+user_lb+"&bb="+bb+"&delay="+delay);
					}catch(Exception e){
					}
				}else if ("用户必读".equals(sq)) {
					SharedPreferences wzjk_Settings = getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					float wzjk;
					try{
						wzjk=wzjk_Settings.getFloat("WZJK", 1.0f);
					}catch(Exception e){
						wzjk=wzjk_Settings.getInt("WZJK", 1);
					}
					int delay=(int)(wzjk*10.0f);
					try{
						config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,config.http_https+config.get_ZDT_SERVER(getApplicationContext())
								+"/m/zzb_guiji_video.jsp?os=android&delay="+delay);
					}catch(Exception e){
					}
				}else if ("防 作 弊".equals(sq)) {
					SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					String FZB_XS_FLAG=settings.getString("FZB_XS_FLAG", "0");
					String ZHZT=settings.getString("ZHZT", "");
					// When both the flag and the account state are "0", an explanation dialog
					// comes first and its button opens the page; otherwise the page opens
					// directly.
					if(FZB_XS_FLAG.equals("0")&&ZHZT.equals("0")){
						AlertDialog.Builder builder = new AlertDialog.Builder(menu_ywy_Grid_Activity.this);
						builder.setMessage("系统管理员登录电脑（http://www.vendor.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。")
						.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try{
									config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_fzb.jsp");
								}catch(Exception e){
								}
							}
						});
						builder.create().show();
					}else{
						try{
							config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_fzb.jsp");
						}catch(Exception e){
						}
					}
				}else if ("关键提示".equals(sq)) {
					SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
			    	String ZHZT=settings.getString("ZHZT", "");   
			    	String user_lb=settings.getString("user_lb", "");
			    	String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_gjts&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
			    	config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,url);
				}else if ("试用须知".equals(sq)) {
					SharedPreferences wzjk_Settings = getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
					float wzjk;
					try{
						wzjk=wzjk_Settings.getFloat("WZJK", 1.0f);
					}catch(Exception e){
						wzjk=wzjk_Settings.getInt("WZJK", 1);
					}
					int delay=(int)(wzjk*10.0f);
					try{
						config.zzb_open_url_activity(menu_ywy_Grid_Activity.this,config.http_https+config.get_ZDT_SERVER(getApplicationContext())
								+"/m/zzb_syff.jsp?os=android&delay="+delay);
					}catch(Exception e){
					}
				}else if ("退出登录".equals(sq)) {
					// Logout uses the same worker-thread sequence as the back key: log, quit(),
					// finish.
					new AlertDialog.Builder(menu_ywy_Grid_Activity.this).setTitle("请选择").setMessage(
							"退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）").setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									setProgressBarIndeterminateVisibility(true);
									new Thread(){
										public void run() {
											config.set_cz_list("退出主菜单");
											quit();
											finish();
										}
									}.start();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create().show();
			}else  {
					Toast.makeText(getApplicationContext(), sq+":本功能暂不开放！", Toast.LENGTH_LONG).show();
			}
			
			}

		}
 	
 	/**
 	 * One-button modal message that cannot be dismissed with back.
 	 */
 	private void showAlert(String pwd_msg) {
		
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		  
 		 	builder.setMessage(pwd_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
 		 							
 		 	public void onClick(DialogInterface dialog, int id) {
 		 	}
 								
 	   	});
 		builder.create().show();
        }
 	
 	private void showAlert_set(String pwd_msg) {
  		
 		// Re-entry guard: while a track-alarm dialog is open, further calls return at once; either
 		// button of that dialog clears the flag.
 		if(showAlert_set_flag>0)return;
 		showAlert_set_flag=1;
 		if(send_str.length()>0)config.set_cz_list(send_str+"-定位告警");
  		NotificationManager nm =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);// 取得通知管理器
        // Cancels notification 1003 before showing the in-app alarm dialog.
        nm.cancel(1003);
        
        	SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	    	String ZHZT=settings.getString("ZHZT", "");   
	    	String user_lb=settings.getString("user_lb", "");
	    	String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_dw_gj.jsp?os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
	    	
	    	zzb_open_gj_url_activity(url);
        }
 	/**
 	 * The argument is the URL loaded into a JavaScript-enabled WebView shown inside a modal
 	 * dialog.
 	 */
 	private void zzb_open_gj_url_activity(String err){
		
			 LayoutInflater layoutInflater = LayoutInflater.from(menu_ywy_Grid_Activity.this);
			 
			 View view = layoutInflater.inflate(R.layout.zzb_open_url_activity, null);
			 WebView webView = (WebView) view.findViewById(R.id.webview);
			 // 设置WebView属性，能够执行JavaScript脚本
			 webView.getSettings().setJavaScriptEnabled(true);
			 webView.setWebChromeClient(new WebChromeClient());
			 webView.loadUrl(err);
			 AlertDialog.Builder builder = new AlertDialog.Builder(menu_ywy_Grid_Activity.this);
	             
			 builder.setView(view).setCancelable(false)
			 .setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) { 
	        	 if(send_str.length()>0)config.set_cz_list(send_str+"-了解详情");
	        	 showAlert_set_flag=0;
	        
	        	 // loc_qx becomes 1 only when notifications are enabled, config.loc_qx passes and
	        	 // location is on. With that, a battery exemption and (when dcxs_flag is 1)
	        	 // overlay permission, the user goes to ts_set_phone_Activity; if any is missing,
	        	 // to phone_set_android_Activity.
	        	 int loc_qx=0;
	        	 boolean notificationEnable = NotificationManagerCompat.from(menu_ywy_Grid_Activity.this).areNotificationsEnabled();
	        	   if(notificationEnable){//有消息通知权限
	        	      if(config.loc_qx(menu_ywy_Grid_Activity.this)){
	        	    		 if(config.isLocationEnabled(menu_ywy_Grid_Activity.this)){
	        	    			 loc_qx=1;
	                   	   }
	        		   }
	        		 }
	        	 
	        	 int ignoringBatteryOptimizations = isIgnoringBatteryOptimizations()?1:0;
	        	 int top_flag=1;
	        	   if(config.dcxs_flag==1){
	        		   if(!Settings.canDrawOverlays(menu_ywy_Grid_Activity.this)) {
	        			   top_flag=0;
	        		   }
	        	   }
	        	   
	        	   if(loc_qx>0&&ignoringBatteryOptimizations>0&&top_flag>0){
	        		   Intent intent = new Intent();
	               	   intent.setClass(menu_ywy_Grid_Activity.this,ts_set_phone_Activity.class);
	               	   startActivity(intent);
	        	   }else{
				        Intent intent = new Intent();
		                intent.setClass(menu_ywy_Grid_Activity.this, phone_set_android_Activity.class);
	                    startActivity(intent);
	        	   }
	         }
	       });
			   
			 builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	 if(send_str.length()>0)config.set_cz_list(send_str+"-忽略告警");
	            	 showAlert_set_flag=0;
	            }
	        });
			 AlertDialog alert =builder.create();
			 alert.show();
		    }
 	
 	/**
 	 * With 0 the dialog also offers 不再显示, which stores no_show_flag "1"; any other value gives
 	 * only 确定. Both show config.gjts_msg and block back and outside taps.
 	 */
 	private void showAlert_syts(int alert_or_button) {//关键提示
  		
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		if(alert_or_button==0){
  		builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {
  		 							
  		 	public void onClick(DialogInterface dialog, int id) {
  		 	}
      	}).setNegativeButton("不再显示", new AlertDialog.OnClickListener(){
  		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getApplicationContext().getSharedPreferences("SETTING_PREF_no_show_flag", Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS)
			  		      .edit()
			  		      .putString("no_show_flag","1")
			  		      .commit();
			
		}});
           }else{
        	   builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {
    		 							
     		 	public void onClick(DialogInterface dialog, int id) {
     		 	}
            }); 
           }
  		AlertDialog alert = builder.create();
  		 
       	alert.setCancelable(false);
       	alert.setCanceledOnTouchOutside(false);
       	alert.show();
         }
 	
 	// 从 "&键=值&..." 格式的字符串中取出指定键的值，找不到返回null
 	public String get_zd(String result,String zd){
 		int start=0;
 		// Example: result "a=1&GSTZ=3&DBSY=2", zd "GSTZ". The key is found at 3, the text after it
 		// begins at 3+4+2=9, the next "&" is 1 further, so the value is "3". The last value runs
 		// to the end and is trimmed, and a key at the very start without a leading "&" is not
 		// found.
 		int end = result.indexOf("&"+zd+"=");;
 		String zd_v="";
 		String result_x=result;
 		if(end<0){
 			zd_v=null;
 		}else{
 			result = result.substring(end+zd.length()+2);
 			start=end+zd.length()+2;
 			end = result.indexOf("&");
 			if(end>=0){
 				zd_v = result_x.substring(start,start+end);
 			}else{
 				zd_v = result.trim();
 			}
 		}
 		return zd_v;
 	}
 /**
  * Returns 1 when it showed the settings-problem dialog and 0 otherwise. It returns 0 when a
  * previous one is still open, when the duty state is not "A", when config.qx_phone_set reports no
  * problem, or when the current throttle bucket was already used.
  */
 private int showAlert_qx() {//权限
	 
 		SharedPreferences settings = getApplicationContext().getSharedPreferences("gz_zt_str",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
 		   
	    Date now_t = new Date();
		  
	    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.kk.mm");
	    String tod = format.format(now_t);
	    
	    if(qx_flag>0){
	    	Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
	    	return 0;
	    }
	   	String zt=settings.getString("gz_zt_str", "");
	   	if(!zt.equals("A")){
	   		return 0;
	   	}
	   	int qx=config.qx_phone_set(menu_ywy_Grid_Activity.this);
	   	  if(qx<=0){
	   		return 0;
	   	  }
	 	SharedPreferences qx_time_Settings = this.getApplicationContext().getSharedPreferences("show_qx_cs",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	    
		String dq_rq;// 显示次数越多，提醒间隔越长
		int show_cs=qx_time_Settings.getInt("show_qx_cs", 0) ;
	 	// Bucket from "yyyy.MM.dd.kk.mm" (16 characters): below gjcs[0] shows the full minute key;
	 	// then dropping 1 character gives ten-minute buckets and dropping 2 gives hourly ones;
	 	// past gjcs[2], dropping 4 keeps only the first hour digit, roughly ten-hour windows.
	 	if(show_cs<config.gjcs[0]){
			dq_rq=tod.substring(0,tod.length());
		}else if(show_cs>=config.gjcs[0]&&show_cs<config.gjcs[1]){
			dq_rq=tod.substring(0,tod.length()-1);
		}else if(show_cs>=config.gjcs[1]&&show_cs<config.gjcs[2]){
			dq_rq=tod.substring(0,tod.length()-2);
		}else{
			dq_rq=tod.substring(0,tod.length()-4);
		}
		
	   	SharedPreferences phone_HH_Settings = this.getApplicationContext().getSharedPreferences("phone_HH",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
	    String phone_HH=phone_HH_Settings.getString("phone_HH", "") ;
	     
	    if(phone_HH.equals(dq_rq)){
	    	return 0;
	    }
				   
			   // Show counter stops increasing at 9999; it also appears in the dialog title.
			   if(show_cs<9999){
				   show_cs++;
				   qx_time_Settings.edit().putInt("show_qx_cs",show_cs).commit();  
			   }
			   
			   // Saving the bucket before showing means a second call within the same bucket
			   // returns 0 even if the user ignored the dialog.
			   phone_HH_Settings.edit()
		  		      .putString("phone_HH", dq_rq)
		  		      .commit();

	           if(send_str.length()>0)config.set_cz_list(send_str+"-qx告警"+qx);
				qx_flag=1;
			 	SharedPreferences phone_Settings = this.getApplicationContext().getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE+Activity.MODE_MULTI_PROCESS);
			    String ZHZT=phone_Settings.getString("ZHZT", "");
				String user_lb=phone_Settings.getString("user_lb", "");
				String zzb_url = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;
				LayoutInflater layoutInflater = LayoutInflater.from(menu_ywy_Grid_Activity.this);
				 
				 View view = layoutInflater.inflate(R.layout.zzb_open_url_activity, null);
				 WebView webView = (WebView) view.findViewById(R.id.webview);
				 // 设置WebView属性，能够执行JavaScript脚本
				 webView.getSettings().setJavaScriptEnabled(true);
				 webView.setWebChromeClient(new WebChromeClient());
				 webView.loadUrl(zzb_url);
				 AlertDialog.Builder builder = new AlertDialog.Builder(menu_ywy_Grid_Activity.this);
		             builder
		            	.setTitle("9-手机设置问题-"+show_cs)
		            	.setView(view)
		                	.setCancelable(false)
		                .setNeutralButton("忽略", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            	qx_flag=0;
		            	if(send_str.length()>0)config.set_cz_list(send_str+"-qx忽略");
		            }
		          });
		     
				 builder.setNegativeButton("检查设置", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            	// Same routing as the track alarm: all checks passing leads to
		            	// ts_set_phone_Activity, otherwise to phone_set_android_Activity.
		            	qx_flag=0;
		            	if(send_str.length()>0)config.set_cz_list(send_str+"-qx设置");
		            	int loc_qx=0;
	        	 boolean notificationEnable = NotificationManagerCompat.from(menu_ywy_Grid_Activity.this).areNotificationsEnabled();
	        	   if(notificationEnable){//有消息通知权限
	        	      if(config.loc_qx(menu_ywy_Grid_Activity.this)){
	        	    		 if(config.isLocationEnabled(menu_ywy_Grid_Activity.this)){
	        	    			 loc_qx=1;
	                   	   }
	        		   }
	        		 }
	        	 
	        	 int ignoringBatteryOptimizations = isIgnoringBatteryOptimizations()?1:0;
	        	 int top_flag=1;
	        	   if(config.dcxs_flag==1){
	        		   if(!Settings.canDrawOverlays(menu_ywy_Grid_Activity.this)) {
	        			   top_flag=0;
	        		   }
	        	   }
	        	   
	        	   if(loc_qx>0&&ignoringBatteryOptimizations>0&&top_flag>0){
	        		   Intent intent = new Intent();
	               	   intent.setClass(menu_ywy_Grid_Activity.this,ts_set_phone_Activity.class);
	               	   startActivity(intent);
	        	   }else{
				        Intent intent = new Intent();
		                intent.setClass(menu_ywy_Grid_Activity.this, phone_set_android_Activity.class);
	                    startActivity(intent);
	        	   }
		         }
		       });
				   
				 AlertDialog alert = builder.create();
				 // 有悬浮窗权限时以系统悬浮窗显示
				 if(Settings.canDrawOverlays(this)){
					 // The overlay window type needs the permission checked above; if setting it
					 // fails, the exception is swallowed and the dialog shows as a normal in-app
					 // dialog.
					 try{
						 Window window = alert.getWindow();
						 if(window!=null){
							 window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
						 }
					 }catch(Exception e){
					 }
				 }
	              alert.show();
	              return 1;
	 }
 }
