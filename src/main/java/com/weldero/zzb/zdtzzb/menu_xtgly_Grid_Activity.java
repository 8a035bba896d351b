/*
 * Runs an administrator main-menu screen: a four-column icon grid whose tiles carry a count badge,
 * with taps routed to other screens, dialogs or server web pages. onResume reads shared
 * preferences for the edition, sign-in date and work status, sets the title and status icons,
 * rebroadcasts the work status, counts local pending photos and draws the grid at once. In a
 * background thread it then fetches server counts for notices, to-dos, feedback and work orders,
 * unless it already fetched in the current ten-minute slot and zx_select is 1. That thread posts
 * to zzb_Handler, which redraws the grid on the main thread and starts the tip overlays. show_menu
 * fills pop_xh with tips for tiles that need attention; popWind_show and popWind_close step
 * through them one at a time, using dq_pop_xh as the cursor. Every badge counter is clamped to
 * 0..9 because it indexes a ten-entry badge image array.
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

/**
 * Activity for the administrator menu; all state lives in fields shared by the lifecycle
 * callbacks, the fetch thread and the dialog listeners.
 */
public class menu_xtgly_Grid_Activity extends Activity
{
	ImageView m_zzb_cz_ts_1;
	ImageView photo;
	private DBHelper dbhelper;
	private LinearLayout rootlayout;
	/**
	 * Incremented once by each count-fetch thread.
	 */
	private int menuCount=0;
	/**
	 * Not assigned anywhere in this class, so every tile whose badge uses it gets the first badge
	 * image, z0.
	 */
	private int iconIndex=0;
	/**
	 * Notice count from the server, kept in 0..9 because show_menu uses it as an index into the
	 * ten badge images.
	 */
	private int noticeCount=0;
	/**
	 * To-do count from the server, clamped to 0..9 for the same badge-index reason.
	 */
	private int todoCount=0;
	/**
	 * Number of rows in the local zzb_pic_table, capped at 9, shown as the badge of the
	 * pending-upload tile.
	 */
	private int materialCount=0;
	/**
	 * Feedback count from the server, clamped to 0..9; it is fetched here but no tile in show_menu
	 * uses it as its badge.
	 */
	private int feedbackCount=0;
	/**
	 * Work-order count from the server, clamped to 0..9; used as the badge of the work-order tile.
	 */
	private int workOrderCount=0;
	int WZJK=0,gps_stat=1;
	long juli=0,lic_hj=0;
	int min_juli=1000,min_time=20;
	String result="";
	private Handler handler = new Handler();
	private String lo=null,la=null,lox=null,lax=null;
	String err_msg="";
	String WDMC="";
	int bbVersion=0;
	/**
	 * Set to 1 when a tile opens a screen and reset to 0 by the notice, to-do, feedback and
	 * attendance tiles; while it is 0, onResume refetches counts even inside the same ten-minute
	 * slot.
	 */
	int zx_select=0;
	/**
	 * Label of the inventory tile; onResume replaces it with WDMC plus a suffix when WDMC is at
	 * most two characters. The click listener compares against this field, so both places always
	 * see the same label.
	 */
	String menu_str="进销存数据";
	/**
	 * Upgrade settings from SETTING_PREF: VER_SJ_RQ==1 turns on upgrade gating, and VER_RQ is the
	 * day limit shown in the deadline alert. VER_RQ==0 means the upgrade is mandatory now.
	 */
	int VER_RQ=0,VER_SJ_RQ=0;
	String new_VERNAME="";
	/**
	 * The tip overlay currently shown, if any; it is dismissed before a new one is built so that
	 * only one overlay exists at a time.
	 */
	PopupWindow popWnd = null;
	/**
	 * Cursor into pop_xh. It is advanced as soon as a tip is shown, so a tip dismissed by onPause
	 * is not shown again.
	 */
	int dq_pop_xh=0;
	long time_sc=0;
	String zt_str="";
	int show_menu_flag=0;
	/**
	 * When non-zero, the next popWind_close(0) skips the next tip once and then clears this flag.
	 */
	int zhgl_show_flag=0;
	String yuan_setTitle="";
	/**
	 * Re-entry guard for the track alert. It is set by showAlert_set and cleared only by the alert
	 * dialog's two buttons, so a second alert cannot stack on an open one.
	 */
	int showAlert_set_flag=0;
	String cz_menu_str="";
	/**
	 * Backing list of the grid. Each map holds the keys ItemImage, shuzi_flag, ItemText and
	 * ItemImageN, which the SimpleAdapter binds in show_menu.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem;
	SimpleAdapter saImageItems;
	/**
	 * Guard so that showAlert_qx opens at most one settings dialog; its two buttons reset it.
	 */
	int qx_flag=0;
	/**
	 * Prefix for operation-log entries written through config.set_cz_list; set in onCreate, and
	 * the log calls are skipped while it is empty.
	 */
	String send_str="";
	/**
	 * Last measured title-bar height, stored by getStateBar_height.
	 */
	int title_h=0;
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Today's date as yyyyMMdd; sign-in status counts only when the stored save_date equals
		// this value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today=sdf.format(new Date());
		
		SharedPreferences mSharedPreferences_gzzt = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
		String gz_zt_str = mSharedPreferences_gzzt.getString("gz_zt_str", "");
		
		SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("save_date",MODE_MULTI_PROCESS); 
		String save_date = mSharedPreferencesmsg.getString("date", "");
		
		String user_name = mSharedPreferences_gzzt.getString("user_name", "");
		
		SharedPreferences mSharedPreferences_set = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
		String Msession = mSharedPreferences_set.getString("Msession", "");
		
		// WDMC names the customer-type tiles. A value of at most two characters also renames the
		// inventory tile, for example "AB" gives the label "AB进销存".
		WDMC = mSharedPreferences_set.getString("WDMC","");
		if(WDMC.length()<=2){
			menu_str=WDMC+"进销存";
		}
		
		// Edition code. Values 0 to 5 each choose a title prefix, and any other value leaves the
		// title empty.
		bbVersion=mSharedPreferences_set.getInt("BB", 0);
		
		mSharedPreferences_gzzt.getString("qd_date", "");
		
		if(gz_zt_str==null) gz_zt_str="";
		yuan_setTitle =""; 
		
		// If the last sign-in was not today, the title shows "not signed in" whatever gz_zt_str
		// says, and no status broadcast is sent.
		if(!save_date.equals(today))
		{
			if(bbVersion==1)
				yuan_setTitle ="专业版-系统管理员:未签到。";
			else if(bbVersion==2)
				yuan_setTitle ="定位版-系统管理员:未签到";
			else if(bbVersion==0)
				yuan_setTitle ="普及版-系统管理员:未签到";
			else if(bbVersion==3)
				yuan_setTitle ="工单版-系统管理员:未签到";
			else if(bbVersion==4)
				yuan_setTitle ="外巡版-系统管理员:未签到";
			else if(bbVersion==5)
				yuan_setTitle ="综合版-系统管理员:未签到";
		}
		else
		{
			if(gz_zt_str.equals("A"))					//已上班
			{
				if(bbVersion==1)
					yuan_setTitle ="专业版-系统管理员:上班状态";
				else if(bbVersion==2)
					yuan_setTitle ="定位版-系统管理员:上班状态";
				else if(bbVersion==0)
					yuan_setTitle ="普及版-系统管理员:上班状态";
				else if(bbVersion==3)
					yuan_setTitle ="工单版-系统管理员:上班状态";
				else if(bbVersion==4)
					yuan_setTitle ="外巡版-系统管理员:上班状态";
				else if(bbVersion==5)
					yuan_setTitle ="综合版-系统管理员:上班状态";
				
				// Re-sends the on-duty state to the app's own receiver (setPackage limits delivery
				// to this package), together with the user and session that the receiver needs.
				Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
				intent.putExtra("control", 2);
				intent.putExtra("qd_type", "A");
				intent.setPackage(getPackageName());
				intent.putExtra("user_name", user_name);
				intent.putExtra("Msession", Msession);
				this.sendBroadcast(intent);
			}
			else if(gz_zt_str.equals("B"))
			{
				if(bbVersion==1)
					yuan_setTitle ="专业版-系统管理员:下班状态";
				else if(bbVersion==2)
					yuan_setTitle ="定位版-系统管理员:下班状态";
				else if(bbVersion==0)
					yuan_setTitle ="普及版-系统管理员:下班状态";
				else if(bbVersion==3)
					yuan_setTitle ="工单版-系统管理员:下班状态";
				else if(bbVersion==4)
					yuan_setTitle ="外巡版-系统管理员:下班状态";
				else if(bbVersion==5)
					yuan_setTitle ="综合版-系统管理员:下班状态";
			
				// Same broadcast as the on-duty branch but with qd_type "B", so the receiver
				// learns the off-duty state each time the menu resumes.
				Intent intent = new Intent("com.zdt.zzb.action.CTL_ACTION");
				intent.putExtra("control", 2);
				intent.putExtra("qd_type", "B");
				intent.setPackage(getPackageName());
				intent.putExtra("user_name", user_name);
				intent.putExtra("Msession", Msession);
				this.sendBroadcast(intent);
			}
			else
			{
				if(bbVersion==1)
					yuan_setTitle ="专业版-系统管理员:未签到";
				else if(bbVersion==2)
					yuan_setTitle ="定位版-系统管理员:未签到";
				else if(bbVersion==0)
					yuan_setTitle ="普及版-系统管理员:未签到";
				else if(bbVersion==3)
					yuan_setTitle ="工单版-系统管理员:未签到";
				else if(bbVersion==4)
					yuan_setTitle ="外巡版-系统管理员:未签到";
				else if(bbVersion==5)
					yuan_setTitle ="综合版-系统管理员:未签到";
			}
		}
		
		setTitle(yuan_setTitle);
		
		ImageButton iv_title = (ImageButton) findViewById(R.id.qlhx);
  		ImageButton sbzt_title = (ImageButton) findViewById(R.id.sbzt);

  		// x0 is the default status icon; it is replaced by xs when on duty and by xx when off
  		// duty.
  		Drawable sbzt=getResources().getDrawable(R.drawable.x0);
		 
				if(gz_zt_str.equals("A"))
				{
					sbzt=getResources().getDrawable(R.drawable.xs);
					
					Binder.clearCallingIdentity();
					mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("gj_time",MODE_MULTI_PROCESS);   
					String show_time = mSharedPreferencesmsg.getString("show_time", "");

					// "kk" formats the hour as 1 to 24. The key changes once per hour, so
					// show_time is written at most once an hour.
					SimpleDateFormat sdf_sl = new SimpleDateFormat("yyyy-MM-dd-kk");
					String hour=sdf_sl.format(new Date());

					boolean flag=show_time.equals(hour);
					if(flag==false)
					{
						mSharedPreferencesmsg.edit().putString("show_time",hour).commit();			//保存之
					}
				}
				else if(gz_zt_str.equals("B"))
				{
					sbzt=getResources().getDrawable(R.drawable.xx);
				}
				
			    sbzt_title.setBackground(sbzt);
			
 				sbzt_title.setOnClickListener(new View.OnClickListener()		//下、上班
			    {
					public void onClick(View v)
					{
						 // Logs the tap, then opens the server status page with the account state
						 // and user class as query parameters.
						 config.set_cz_list("上班状态_guanli"); 

				    	 SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
				    	 String zhzt=mSharedPreferencesmsg.getString("ZHZT","");
				    	 String user_lb=mSharedPreferencesmsg.getString("user_lb","");
						 
						String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_zcd.jsp?id=menu_guanli&os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
						config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
					}
			   });
				
		 		SharedPreferences mSharedPreferencesmsg_xj = getApplicationContext().getSharedPreferences("qlhx",MODE_MULTI_PROCESS); 
				// A count below 5 (default 9) shows the clickable qlhx icon; otherwise a
				// placeholder icon with an empty click handler is shown.
				int m_cs = mSharedPreferencesmsg_xj.getInt("qlhx", 9);
				
 				if(m_cs<5)
 				{
 					Drawable qlhx=getResources().getDrawable(R.drawable.qlhx);
 					iv_title.setBackground(qlhx);
 					
 					iv_title.setOnClickListener(new View.OnClickListener()
 						{
 						public void onClick(View v)
 						{	
							 SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
					    	 String zhzt=mSharedPreferencesmsg.getString("ZHZT","");
					    	 String user_lb=mSharedPreferencesmsg.getString("user_lb","");
							 
							String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_qlhx.jsp?id=menu_guanli&os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
							config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
 						}
 						});
 				}
 				else
 				{
 					Drawable qlhx=getResources().getDrawable(R.drawable.kun20x20);
 					iv_title.setBackground(qlhx);
 					
 					iv_title.setOnClickListener(new View.OnClickListener()
 					{
 					public void onClick(View v)
 					{	
 					}
 					});
 				}
				
				Button iv_center_title = (Button) findViewById(R.id.title_center);
				   
				try
				{
					// Counts pending local photo rows for the upload badge. Any database error
					// leaves materialCount at its previous value because the exception is ignored.
					dbhelper = new DBHelper(this);
					Cursor cursor = dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");
					
					materialCount = cursor.getCount();
					
					// Capped at 9 so the value stays a valid index into the ten badge images.
					if(materialCount>9)
						materialCount = 9;

					try
					{
						cursor.close();
					}
					catch(Exception e){}
					dbhelper.close();
				}
				catch(Exception e){};
			
		// Draws the grid at once with the counts already known; passing 1 suppresses the tip
		// overlay until the fetched counts arrive.
		show_menu(1);
		
		String menu_time="";
		mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SELECT_TIME",MODE_MULTI_PROCESS); 
		menu_time = mSharedPreferencesmsg.getString("MENU_TIME", "");
		
		// Builds a ten-minute slot key: yyyyMMddHHmm without its last digit. For example, 14:30
		// through 14:39 all give a key ending in 143.
		SimpleDateFormat sdf_man = new SimpleDateFormat("yyyyMMddHHmm");
		String s=sdf_man.format(new Date());
		
		if(s.length()>=12)
		{
			s=s.subSequence(0, s.length()-1).toString();
		}
		
		// True when counts were already fetched in this ten-minute slot; the fetch below is
		// skipped only if this is true and zx_select is 1.
		boolean menu_time_flag=menu_time.equals(s);
		
		// 菜单角标数量每10分钟最多向服务器取一次
		if(menu_time_flag==false||zx_select==0)
		{
			// The spinner stays on until zzb_Handler receives the fetch thread's message.
			setProgressBarIndeterminateVisibility(true);
			new Thread()
			{
				public void run()
				{
					SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
					mSharedPreferencesmsg.getString("lo", "");
					menuCount++;
					mSharedPreferencesmsg.getString("Msession", "");
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
					String date=sdf.format(new Date());
					String IMEI = config.getIMEI(getApplicationContext());
					String user_name = mSharedPreferencesmsg.getString("user_name", "");
					
					// Count request identified by user name, device IMEI and the current minute.
					String URL = config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/zzb_check_msg.jsp?user_name="+user_name+"&CZ=GET_GSTZ_COUNT&imei="+IMEI+"&DateTime="+ date ;
					try{
						String Msg=config.httpPOST(URL,"");
						
						// A reply starting with "ok:" is followed by &KEY=value pairs. Each count
						// is parsed and capped at 9, for example "&GSTZ=12" sets noticeCount to 9.
						// A non-numeric value throws, which skips the remaining fields.
						if(Msg.startsWith("ok:"))
						{
							Msg=Msg.substring(3);
							String GSTZ=get_zd(Msg,"GSTZ");
							if(GSTZ!=null)
							{
								noticeCount=Math.min(Integer.parseInt(GSTZ),9);
							}
							
							String DBSY=get_zd(Msg,"DBSY");
							if(DBSY!=null)
							{
								todoCount=Math.min(Integer.parseInt(DBSY),9);
							}
							
							String FKXX=get_zd(Msg,"FKXX");
							if(FKXX!=null)
							{
								feedbackCount=Math.min(Integer.parseInt(FKXX),9);
							}
							
							String GDSL=get_zd(Msg,"GDSL");
							if(GDSL!=null)
							{
								workOrderCount=Math.min(Integer.parseInt(GDSL),9);
							}
						}
						
				    	// These clamps run whether or not the reply parsed, so all five badge
				    	// indexes stay at or below 9 before the redraw.
				    	if(noticeCount>9)
				    		noticeCount=9;
				    	
				    	if(todoCount>9)
				    		todoCount=9;
				    	
				    	if(materialCount>9)
				    		materialCount=9;
				    	
				    	if(feedbackCount>9)
				    		feedbackCount=9;
				    	
				    	if(workOrderCount>9)
				    		workOrderCount=9;
					}
					catch(Exception e){}
					
					// Always sent, even after a network or parse failure, so the handler clears
					// the spinner and redraws the grid with whatever counts are current.
					Message msg = new Message();
					msg.what=1;
					menu_xtgly_Grid_Activity.this.zzb_Handler.sendMessage(msg);
					
			    	SharedPreferences mSharedPreferencesmsg_menu = getApplicationContext().getSharedPreferences("SELECT_TIME",MODE_MULTI_PROCESS);
			    	
			    	SimpleDateFormat sdf_menu = new SimpleDateFormat("yyyyMMddHHmm");
					String s=sdf_menu.format(new Date());
					
					if(s.length()>=12)
					{
						s=s.subSequence(0, s.length()-1).toString();
					}			

					// Records the slot key only after the fetch, so a failed fetch still counts as
					// done for this slot.
					mSharedPreferencesmsg_menu.edit().putString("MENU_TIME", s).commit();		//保存之
				}
			}.start();
		}
		mSharedPreferences_set.getInt("read_xz", 0);
		
		SimpleDateFormat sdf_gj = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
		String date=sdf_gj.format(new Date());

		SharedPreferences shared_gj_time = getApplicationContext().getSharedPreferences("gj_time",MODE_MULTI_PROCESS); 
		String gj_time = shared_gj_time.getString("gj_time", "");
		
		// Drops the last minute digit of yyyy-MM-dd-HH:mm, giving a ten-minute slot key; the track
		// check below runs once per slot.
		date=date.substring(0,date.length()-1);
		
		int alert_flag=0;
		boolean flag = gj_time.equals(date);
		if(flag==false)			//每10分钟检查一次
		{
			if(config.dcxs_flag==1)
			{
				// The result of the overlay-permission query is not used here.
				Settings.canDrawOverlays(this); 
			}
			
			shared_gj_time.edit().putString("gj_time",date).commit();			//保存之
			
			SharedPreferences mSharedPreferences_flag = getApplicationContext().getSharedPreferences("zqd_flag",MODE_MULTI_PROCESS);  
			int zqd_flag = mSharedPreferences_flag.getInt("zqd_flag", 1);
			int sd_flag = mSharedPreferences_flag.getInt("sd_flag", 1);
			
			int ignoring_flag = isIgnoringBatteryOptimizations() ? 1 : 0;
			
			SharedPreferences mSharedPreferences_ygj_flag = getApplicationContext().getSharedPreferences("ygj_flag",MODE_MULTI_PROCESS);  
			int ygj_flag = mSharedPreferences_ygj_flag.getInt("ygj_flag", 1);

			// Alerts only while on duty, when ygj_flag was stored at or below 0 (its default is
			// 1), and when at least one of zqd_flag, sd_flag or battery-optimisation exemption is
			// off.
			if(ygj_flag<=0&&(zqd_flag==0||sd_flag==0||ignoring_flag<=0)&&gz_zt_str.equals("A"))
			{
				// Resets ygj_flag to 1, so this alert fires once per time the flag is lowered.
				mSharedPreferences_ygj_flag.edit().putInt("ygj_flag",1).commit();				//保存之
				
				SharedPreferences mSharedPreferencesmsg_zc_qr = getApplicationContext().getSharedPreferences("loc_zc_qr_flag",MODE_MULTI_PROCESS); 
				long loc_zc_qr_time = mSharedPreferencesmsg_zc_qr.getLong("loc_zc_qr_time", 0);
				
				SharedPreferences mSharedPreferences_cs = getApplicationContext().getSharedPreferences("dw_gjcs", MODE_MULTI_PROCESS);   
				int dw_gjcs = mSharedPreferences_cs.getInt("dw_gjcs", 0);
				
				if(loc_zc_qr_time>0)
				{
					SimpleDateFormat sdf_sl = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
				}
				
				// Counts track alerts but stops increasing at 101.
				if(dw_gjcs<=100)		//告警次数最多记到101
				{
					dw_gjcs++;
					mSharedPreferences_cs.edit().putInt("dw_gjcs",dw_gjcs).commit();				//保存之
				}
				
				String gj_date_time = mSharedPreferences_gzzt.getString("gj_date_time", "");
				
				// Users of class "M" get no dialog or log entry, but alert_flag is still set.
				if(mSharedPreferences_set.getString("user_lb","").equals("M")==false)
				{
					// The message ends with a code such as Z0D1I1, which records the three flag
					// values that triggered it.
					showAlert_set(gj_date_time+"发现轨迹不达标\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。Z"+zqd_flag+"D"+sd_flag+"I"+ignoring_flag);
					config.set_cz_list("定位不正常告警cs="+dw_gjcs);
				}
				alert_flag=1;
			}
		}
		
    	String set_user_name=mSharedPreferences_set.getString("user_name","");	
    	if(alert_flag<=0&&set_user_name.startsWith("10199"))
    	{
    		set_user_name.length();
    	}
	}
	
    /**
     * Handles confirmation that the phone settings now look correct. It acts only when
     * loc_zc_qr_flag is 1 and zq_qr_flag is still 0.
     */
    private void showAlert_zqqr() 
    {
    	getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
    	
    	SharedPreferences mSharedPreferencesmsg_zc_qr = getApplicationContext().getSharedPreferences("loc_zc_qr_flag",MODE_MULTI_PROCESS); 
		int loc_zc_qr_flag = mSharedPreferencesmsg_zc_qr.getInt("loc_zc_qr_flag", 0);
		
    	SharedPreferences mSharedPreferencesmsg_zq_qr = getApplicationContext().getSharedPreferences("zq_qr_flag",MODE_MULTI_PROCESS); 
		int zq_qr_flag = mSharedPreferencesmsg_zq_qr.getInt("zq_qr_flag", 0);
		
		long loc_zc_qr_time = mSharedPreferencesmsg_zc_qr.getLong("loc_zc_qr_time", 0);
		
		String time_str="";
		
		// Formats the time the settings were confirmed as MM.dd HH:mm:ss; the time stays empty
		// when none is stored.
		if(loc_zc_qr_time>0)
		{
			SimpleDateFormat sdf_sl = new SimpleDateFormat("MM.dd HH:mm:ss");
			time_str=sdf_sl.format(new Date(loc_zc_qr_time));
		}
    	
		config.dingwei_msg("----------loc_zc_qr_flag="+loc_zc_qr_flag+",zq_qr_flag="+zq_qr_flag);
		
    	if(loc_zc_qr_flag==1&&zq_qr_flag==0)
    	{
            NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Clears notification 1005 before the dialog is prepared.
            notificationManager.cancel(1005);
            
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	String str="系统发现，"+time_str+"手机设置大概正确了，请保持设置，不要轻易改变。";
        	
        	SharedPreferences sc_qr_flag = getApplicationContext().getSharedPreferences("sc_qr_flag",MODE_MULTI_PROCESS); 
    		int sc_qr_flag_int = sc_qr_flag.getInt("sc_qr_flag", 0);
    		
    		// The first confirmation stores sc_qr_flag=1 and uses a longer message with next
    		// steps; later confirmations use the timestamped one.
    		if(sc_qr_flag_int<=0)		//第一次确认
    		{
    			sc_qr_flag.edit().putInt("sc_qr_flag",1).commit();
    			str="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
    		}

    		// Both buttons store zq_qr_flag=1, so the confirmation is not prepared again until
    		// another component resets that flag.
    		builder.setMessage(str)
 		   .setCancelable(false)
    	          .setPositiveButton("确定", new DialogInterface.OnClickListener() 
    	          {
    	        	  public void onClick(DialogInterface dialog, int id) 
    	        	  {
    	         			SharedPreferences mSharedPreferences_msg_zq_qr = getApplicationContext().getSharedPreferences("zq_qr_flag",MODE_MULTI_PROCESS); 
    	        	     		mSharedPreferences_msg_zq_qr.edit().putInt("zq_qr_flag",1).commit();
    	        	  }
    	          }).setNegativeButton("取消", new DialogInterface.OnClickListener()
    	          {
             	           	public void onClick(DialogInterface dialog, int id) 
             	           	{
             	     			SharedPreferences mSharedPreferences_msg_zq_qr = getApplicationContext().getSharedPreferences("zq_qr_flag",MODE_MULTI_PROCESS); 
             	     				mSharedPreferences_msg_zq_qr.edit().putInt("zq_qr_flag",1).commit();
             	           	}
    	          });
        	builder.create();
    	}
    }
    
    // 从 "&名=值&..." 形式的串中取字段值
    public String get_zd(String Msg,String zd_bs)
    {
		// The key must be preceded by '&'. For example, with Msg "&GSTZ=3&DBSY=12" and key DBSY,
		// the match is at index 7 and the value starts at 7+4+2=13, giving "12". The result is
		// null when the key is missing and empty for "&DBSY=&".
		int idx=Msg.indexOf("&"+zd_bs+"=");
		if(idx<0)
			return null;
		
		Msg=Msg.substring(idx+zd_bs.length()+2);
		idx=Msg.indexOf("&");
		if(idx>=0)
			Msg=Msg.substring(0,idx);
		else
			Msg=Msg.trim();
		
		return Msg;
    }
    
	/**
	 * Handles only the first Back press (repeat count 0) with an exit confirmation, and does not
	 * call the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			new AlertDialog.Builder(menu_xtgly_Grid_Activity.this)
			.setTitle("请选择")
			.setMessage(R.string.quit_msg)
			.setPositiveButton("退出",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					setProgressBarIndeterminateVisibility(true);
					new Thread()
					{
						public void run()
						{
							// quit starts its own thread for the logout request, so finish follows
							// at once without waiting for the server.
							quit();
							finish();
						}
					}.start();	
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
				{
				}
					}).create().show();
		}
		return false;
	}
	
	/**
	 * Sends the QUIT request with the saved session id on a background thread; network errors are
	 * ignored.
	 */
	public void quit()
	{
		new Thread()
		{
			public void run()
			{
				SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
				String Msession= mSharedPreferencesmsg.getString("Msession", "");
				String URL=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/zdt/m_phone_login.jsp?CZ=QUIT&Msession="+Msession;			
				try
				{
					config.httpPOST(URL,"");
				}
				catch(Exception e){}
			}
		}.start();
	}
	    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView. The indeterminate-progress
		// feature lets the count fetch show a spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_cxy_grid_activity);
		setTitle("test");
		
		 SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);   
	     String sid = mSharedPreferences.getString("ZHZT", "");
	     
		mSharedPreferences = getApplicationContext().getSharedPreferences("SETTING_PREF_no_show_flag",MODE_MULTI_PROCESS);   
	     mSharedPreferences.getString("no_show_flag", "");
	       	
		send_str="menu_xtgly";
		sid.equals("0");
		
		// Records this screen's name in config.err_program.
		config.err_program="menu_xtgly_Grid_Activity.java";
		
  		// Pads the content view by the system-bar insets so the grid is not drawn under the status
  		// or navigation bars.
  		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            //获取系统栏内边距
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            //设置Padding距离系统栏边距
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
		
		// Adds a three-character prefix and strips it again, so err_msg ends up equal to the
		// net_err string.
		String len_str="err"+getString(R.string.net_err);
		err_msg=len_str.substring(3);
		
		setProgressBarIndeterminateVisibility(false);

		SharedPreferences sjsetts= getApplicationContext().getSharedPreferences("sjsetts",MODE_MULTI_PROCESS);
		// While set_msg is true (the default), the settings-hint button stays visible. "不再显示"
		// hides it and stores false; "本次消失" only hides it until the next onCreate.
		Boolean set_msg=sjsetts.getBoolean("set_msg", true);
		if(set_msg==true)
		{
			Button dbs_car_msg = (Button) findViewById(R.id.dingwei_set_msg);
			dbs_car_msg.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					new AlertDialog.Builder(menu_xtgly_Grid_Activity.this).setTitle("请选择").setMessage("通常，手机设置只做一次（有些手机使用中会偶尔自己变，那样就要重新检查设置。只要卸载app，设置参数就丢了，再次安装就要重新设置）。手机设置是本app操作中最难的点（让手机不要干扰这个app的运行，难度取决于手机），也是必须完成的。若怕难不完成，上班期间就缺少、甚至没有定位，影响您的考勤。以后不再显示这个信息，还是只是本次消失显示？")
					.setNegativeButton("不再显示",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
								dbs_car_msg.setVisibility(dbs_car_msg.GONE);
		 					 sjsetts.edit().putBoolean("set_msg", false).commit();	
						}
					})
					.setNeutralButton("本次消失",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
								dbs_car_msg.setVisibility(dbs_car_msg.GONE);
						}
					})
					.setPositiveButton("取消", new DialogInterface.OnClickListener()
							{
						public void onClick(DialogInterface dialog, int which)
						{
						}
							}).create().show();
				}
			});
		}
		else
		{
			Button dbs_car_msg = (Button) findViewById(R.id.dingwei_set_msg);
			dbs_car_msg.setVisibility(dbs_car_msg.GONE);
		}
		
		// Created here, before onResume starts any fetch thread, on the main looper. Its callback
		// therefore redraws the grid on the UI thread and passes 0 to show_menu so tips may
		// appear.
		zzb_Handler = new Handler(new Handler.Callback()		
   	 {
   			public boolean handleMessage(Message msg)
   	        {
   				show_menu_flag=1;
   				
   				if(msg.what==1)				//显示菜单
   				{
   					show_menu(0);
   				}
   				
   				setProgressBarIndeterminateVisibility(false);

   				return true;
 	       }
   	 });
		
		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 config.set_cz_list("help:menu"); 

		    	 SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
		    	 String zhzt=mSharedPreferencesmsg.getString("ZHZT","");
		    	 String user_lb=mSharedPreferencesmsg.getString("user_lb","");
				 
				String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_xtgly&os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
				config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
			}
		});
		
		// Left title button asks for confirmation, then logs, sends the logout request and
		// finishes.
		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new AlertDialog.Builder(menu_xtgly_Grid_Activity.this)
				.setTitle("请选择")
				.setMessage(R.string.quit_msg)
				.setPositiveButton("退出",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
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
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
					public void onClick(DialogInterface dialog, int which)
					{
					}
						}).create().show();
			}
		});
	    
		SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
		
		VER_RQ = mSharedPreferencesmsg.getInt("VER_RQ", 0); 
		VER_SJ_RQ= mSharedPreferencesmsg.getInt("VER_SJ_RQ", 0); 
		new_VERNAME = mSharedPreferencesmsg.getString("new_VERNAME", ""); 
		
		mSharedPreferencesmsg.getString("ZHZT","");
		
	 	String VERNAME= config.getVerName(getApplicationContext());
	 			
	 	float VERNAME_INT=0,new_VERNAME_INT=0;
	 	// A version name that does not parse stays 0, which blocks the deadline alert below.
	 	try{VERNAME_INT=Float.parseFloat(VERNAME);}catch(Exception e){}
		try {new_VERNAME_INT=Float.parseFloat(new_VERNAME);}catch(Exception e){}
		
		String XBB=mSharedPreferencesmsg.getString("XBB", "");
		
		// Shows a deadline alert when gating is on with a day limit. The server version must
		// exceed the installed one by more than 0.1, for example 3.4 against 3.2 (0.2) alerts, but
		// 3.3 against 3.25 does not.
		if(VER_SJ_RQ==1&&VER_RQ>0)		//限期升级
 		{
 			if(VERNAME_INT>0&&new_VERNAME_INT>0&&(new_VERNAME_INT-VERNAME_INT)>0.1)
 				showAlert("有"+XBB+"（"+new_VERNAME+"），请在 "+VER_RQ+"日内 升级您的软件，过期未升级的，将限制操作。\n\n升级方法：\n\n选择  账户管理->软件升级\n\n如升级安装失败，请:\n（1）上传待传资料（若有）；\n（2）关注微信号 wx_vendor；\n（3）卸载本软件；\n（4）从微信下载安装新版软件。");
 		}
	}
	
	/**
	 * Queue of tip overlays, rebuilt by show_menu. Each entry holds the 1-based grid position
	 * under "pop_xh" and the text under "tip_xx".
	 */
	ArrayList<HashMap<String, Object>> pop_xh;
	public void popWind_show()
	{
		int height=0,pop_xh_int=0;
		String tip_xx="";		
		long current_time = new Date().getTime();
		
		// Does nothing once the cursor has passed the last queued tip.
		if(dq_pop_xh>=pop_xh.size())
			return;
	    
		time_sc=current_time;
		
		// Reads the target tile position and tip text, then advances the cursor before building
		// anything, so a failure below does not repeat the same tip.
		pop_xh_int=Integer.parseInt((String) pop_xh.get(dq_pop_xh).get("pop_xh"));
		tip_xx=(String) pop_xh.get(dq_pop_xh).get("tip_xx");
		
		dq_pop_xh++;
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width_4 = outMetrics.widthPixels/4;
		int pix_height= outMetrics.heightPixels;
		float density = outMetrics.density;
		int dpi = outMetrics.densityDpi;
		float ScreenDensity=getResources().getDisplayMetrics().density;
		// Estimated grid row height in pixels: density*108 plus 15.5, truncated. At density 2 this
		// gives 231.
		height=(int) (density*108.0f+15.5f);		//菜单每行高度
		
		if(popWnd!=null&&popWnd.isShowing())
			popWnd.dismiss();
		
		try{
			rootlayout = (LinearLayout) findViewById(R.id.loginRoot);
			View mView=LayoutInflater.from(this).inflate(R.layout.popuplayout, null);		
			popWnd=new PopupWindow(menu_xtgly_Grid_Activity.this);
			popWnd.setContentView(mView);

			LinearLayout ll_pop = (LinearLayout)mView.findViewById(R.id.pop);
			ll_pop.removeAllViews();
			
			final TextView tv_map = new TextView(menu_xtgly_Grid_Activity.this);
			LinearLayout.LayoutParams params_rwmc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Converts the 1-based tile position into row and column. For position 5, (5-1)/4 is
			// row 1 and (5-1)%4 is column 0, so the spacer spans one row plus the title height
			// plus 90 pixels.
			int paddinghh=pop_xh_int-1;
			params_rwmc.height=paddinghh/4*height+getStateBar_height()+90;
			tv_map.setLayoutParams(params_rwmc);
			tv_map.setBackgroundColor(Color.RED);
			// The spacer is fully transparent, so the real grid shows through above the circle.
			tv_map.setAlpha(0.0f);				//全透明
			ll_pop.addView(tv_map);
			
 			ll_pop.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Toast.makeText(getApplicationContext(), "点圆内", Toast.LENGTH_LONG).show();
				}
 			});
			
 			LinearLayout ll_param_titile = new LinearLayout(this);
 			ll_param_titile.setOrientation(LinearLayout.HORIZONTAL);
 			
			final TextView tv_xj = new TextView(menu_xtgly_Grid_Activity.this);
			LinearLayout.LayoutParams params_xj= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params_xj.height=width_4*2/3;
					
			// The horizontal spacer pushes the circle to the tile's column. For column 0 this
			// gives -10, which is set to width 0; for column 3 it gives three quarter-widths minus
			// 10.
			int width_xj=(paddinghh%4)*width_4-10;
			
			if(width_xj<0)
				params_xj.width=0;
			else
				params_xj.width= width_xj;
			
			tv_xj.setLayoutParams(params_xj);
			
			ll_param_titile.addView(tv_xj);
			
			ImageView yuan_xx = new ImageView(this);
			LinearLayout.LayoutParams params_xx = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The circle is a square one quarter of the screen width plus 20 pixels, roughly one
			// tile.
			params_xx.height=(width_4+20);
			params_xx.width=params_xx.height;
			yuan_xx.setLayoutParams(params_xx);
			yuan_xx.setImageResource(R.drawable.yuan_xx);
			yuan_xx.setScaleType(ImageView.ScaleType.FIT_CENTER);
			yuan_xx.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Tapping the circle closes this tip and shows the next one in the queue.
					popWind_close(0);
				}
			});
			
			ll_param_titile.addView(yuan_xx);
			ll_pop.addView(ll_param_titile);
			
			//--------------------------告警文字--------------------------------
			TextView tip = new TextView(this);
			LinearLayout.LayoutParams trans_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			trans_param.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			tip.setLayoutParams(trans_param);
			tip.setGravity(Gravity.CENTER);
			tip.setTextColor(Color.WHITE);
			tip.setTextSize(24);			
			tip.setText(tip_xx);
			ll_pop.addView(tip);
 			
			popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
	        popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
	        
	        // A background drawable is set on the popup before it is shown; any failure while
	        // building or showing is ignored and no tip appears.
	        popWnd.setBackgroundDrawable(new BitmapDrawable());
	        popWnd.showAtLocation(rootlayout, Gravity.TOP, 0, 0);
		}
		catch(Exception e){}
	}
	
	/**
	 * Reads the status-bar dimension into a local variable, but returns the measured height of the
	 * title layout and stores it in title_h. The value is 0 if the title has not been laid out
	 * yet.
	 */
	private int getStateBar_height() 
	{
		int height=66,result;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);//状态栏高度
		}
		
		//---------------------------title栏高度-------------------------------
		LinearLayout title = (LinearLayout) findViewById(R.id.title);
		height = title.getHeight();//title栏高度
		title_h=height;
		
		return height;
	}
	
	/**
	 * Dismisses any visible tip. A positive tz_flag stops there; 0 advances to the next queued tip
	 * unless zhgl_show_flag asks to skip once.
	 */
	public void popWind_close(int tz_flag)
	{
		if(popWnd!=null&&popWnd.isShowing())
			popWnd.dismiss();
				
		if(tz_flag>0)
			return;
		
		if(zhgl_show_flag==0)
		{
			popWind_show();
		}
		else 
		{
			zhgl_show_flag=0;
		}
	}
	
	protected void onPause()  		//失去焦点触发
    {
        super.onPause();	
        
    	// Dismisses the tip without advancing, so no overlay outlives the screen's focus.
    	popWind_close(1);
    }
    
    /**
     * Not-cancelable dialog whose "设置" button sends the user to the battery-optimisation exemption
     * request.
     */
    private void showAlert_htyx(String msg) 
    {
    	{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(menu_xtgly_Grid_Activity.this);
	        
	    	builder.setMessage(msg).setCancelable(false)
	 		   .setPositiveButton("设置", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		        		 requestIgnoreBatteryOptimizations();
	 		        	  }
	 		           }).setNeutralButton("取消", new DialogInterface.OnClickListener()
	 		           {
	          	           	public void onClick(DialogInterface dialog, int id) 
	          	           	{
	          	           	}
	 		           });
	    
	    	AlertDialog alert = builder.create();   //创建对话框
	        alert.setCancelable(false);
	        //设置按键点击外部不能取消
	        alert.setCanceledOnTouchOutside(false);
	        alert.show();
    	}
	}
    
    /**
     * Opens the system request to exempt this package from battery optimisation; a missing
     * settings activity is printed, not raised.
     */
    public void requestIgnoreBatteryOptimizations() 
    {
        try 
        {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Plain message dialog with an OK button; the builder is not cancelable with Back.
     */
    private void showAlert(String msg) 
    {
    	{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(menu_xtgly_Grid_Activity.this);
	        
	    	builder.setMessage(msg).setCancelable(false)
	 		   .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		        	  }
	 		           });
	    
	    	AlertDialog alert = builder.create();   //创建对话框
	    	alert.show();                           //显示对话框
	    }
	}
    
	/**
	 * Builds the key-tips dialog by reusing a help layout with four of its views hidden, and adds
	 * three actions.
	 */
	private void menu_msgAlert() 
    {
    	View Copy_View = LayoutInflater.from(this).inflate(R.layout.set_xtgly_ygjr_help_activity, null);
    	
	   	 final TextView syqx = (TextView) Copy_View.findViewById(R.id.syqx);
	  	 TextView sm2 = (TextView) Copy_View.findViewById(R.id.sm2);
	  	 TextView sm3 = (TextView) Copy_View.findViewById(R.id.sm3);
	  	 Button btnOk = (Button) Copy_View.findViewById(R.id.btnOk);
	  	 
	  	 sm2.setVisibility(sm2.GONE);
	  	 sm3.setVisibility(sm3.GONE);
	  	syqx.setVisibility(syqx.GONE);
	  	btnOk.setVisibility(btnOk.GONE);
	  	
	 	AlertDialog.Builder Copy_builder = new AlertDialog.Builder(this).setTitle("关键提示")
	 	.setView(Copy_View)
 				.setNegativeButton("更多信息", new DialogInterface.OnClickListener()
	            {
    	        	  public void onClick(DialogInterface dialog, int id) 
    	        	  {
    	        		  guiji_zt_msgAlert();
    	        	  }
    	          }).setPositiveButton("取消", new DialogInterface.OnClickListener() 
	           {
    	 	           	public void onClick(DialogInterface dialog, int id) 
    	 	           	{
    	 	           	}
    	 	   }).setNeutralButton("试用方法", new DialogInterface.OnClickListener() 
    	 		           {
    	 		        	  public void onClick(DialogInterface dialog, int id) 
    	 		        	  {
    	 		 				SharedPreferences WZJK= getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
    	 		 				// WZJK may be stored as a float or as an int. getFloat throws on
    	 		 				// an int, so the fallback reads the int. The value times 10
    	 		 				// becomes the delay parameter, for example 1.5 gives 15 and 2
    	 		 				// gives 20.
    	 		 				float WZJK_float;
    	 		 				try{
    	 		 					WZJK_float= WZJK.getFloat("WZJK",(float)1.0);				//取通知缺省发出频率
    	 		 				}
    	 		 				catch(Exception e)
    	 		 				{
    	 		 					int km_int = WZJK.getInt("WZJK", 1);
    	 		 					WZJK_float=km_int;				//取通知缺省发出频率
    	 		 				}
    	 		 				
    	 		 				int dw_cs=(int) (WZJK_float*10);
    	 							try{
    	 							String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_syff.jsp?user_lb=G&BB="+bbVersion+"&os=android&delay="+dw_cs;
    	 							config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
    	 						}catch(Exception e){}
    	 		        	  }
    	 		           });
	 	AlertDialog Copy_builderDialog = Copy_builder.create();
	 	Copy_builderDialog.setCancelable(false);
	 	Copy_builderDialog.show();
    }
	
	/**
	 * Explains track status, with one button for the server detail page and one for the reminder
	 * that only the phone owner can fix its settings.
	 */
	private void guiji_zt_msgAlert() 
    {
    	View Copy_View = LayoutInflater.from(this).inflate(R.layout.zzb_guiji_zt, null);
    	
	 	AlertDialog.Builder Copy_builder = new AlertDialog.Builder(this).setTitle("有关轨迹的解释")
	 	.setView(Copy_View)
 				.setNegativeButton("取消", new DialogInterface.OnClickListener()
	            {
	 	        	  public void onClick(DialogInterface dialog, int id) 
	 	        	  {
	 	        	  }
	 	          }).setNeutralButton("查看详情", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		 					try{
	 		 						String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_guiji_zt.jsp";
	 								config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
	 		 					}catch(Exception e){}
	 		        	  }
	 		           }).setPositiveButton("设置手机", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		        		 showAlert("注意：谁的定位不对，就让谁设置，手机在他手中，只有他自己才能完成。要求他在app中选择《主菜单－账户管理－手机设置》完成相应设置，确保轨迹正常。注意：机主可以随时改变这些设置，所以，确保轨迹正常，只能是机主的责任，操作确实有困难者，机主要主动联系业务掌中宝客服寻求帮助，既不正常、又不主动联系客服者，就是态度问题，严格按考勤制度处理。手机app主菜单的《操作帮助》中，有客服微信。");
	 		        	  }
	 		           });
	 	AlertDialog Copy_builderDialog = Copy_builder.create();
	 	Copy_builderDialog.setCancelable(false);
	 	Copy_builderDialog.show();
    }
	
	/**
	 * Shows the track-quality alert once. The guard flag is cleared by the dialog's buttons, not
	 * here.
	 */
	private void showAlert_set(String msg) 
    {
		if(showAlert_set_flag>0)
			return;
		
		showAlert_set_flag=1;
		
		if(send_str.length()>0)
			 config.set_cz_list(send_str+"-定位告警"); 
		
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears notification 1003 before the alert opens.
		notificationManager.cancel(1003);
		
		SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);
		String zhzt=mSharedPreferencesmsg.getString("ZHZT","");
		String user_lb=mSharedPreferencesmsg.getString("user_lb","");
		String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_dw_gj.jsp?os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
		zzb_open_gj_url_activity(url);
  	} 
	
	/**
	 * Shows the alert page in a WebView with JavaScript inside a not-cancelable dialog, so the
	 * server decides the wording.
	 */
	private void zzb_open_gj_url_activity(String url_str)
	{
		View Copy_View = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
		
		WebView copy_webView=(WebView)Copy_View.findViewById(R.id.webview);
		copy_webView.getSettings().setJavaScriptEnabled(true);
		copy_webView.setWebChromeClient(new WebChromeClient());
		copy_webView.loadUrl(url_str);
		
	 	AlertDialog.Builder Copy_builder = new AlertDialog.Builder(this);
	 	Copy_builder.setView(Copy_View)
	 				.setCancelable(false)
	 				.setPositiveButton("了解详情", new DialogInterface.OnClickListener()
		            {
		 	        	  public void onClick(DialogInterface dialog, int id) 
		 	        	  {
		 	        		 if(send_str.length()>0)
		 	        			 config.set_cz_list(send_str+"-了解详情"); 
		 	        		 
		 	        		 showAlert_set_flag=0;
		 	        		 
		 	        		 // Notifications, location permission and location services must all
		 	        		 // be on. The overlay permission counts only when config.dcxs_flag is
		 	        		 // 1.
		 	        		 boolean bj_flag = NotificationManagerCompat.from(menu_xtgly_Grid_Activity.this).areNotificationsEnabled()
		 	        				 &&config.loc_qx(menu_xtgly_Grid_Activity.this)
		 	        				 &&config.isLocationEnabled(menu_xtgly_Grid_Activity.this);
		 	        		 boolean zt_flag = isIgnoringBatteryOptimizations();
		 	        		 boolean canDraw = config.dcxs_flag!=1||Settings.canDrawOverlays(menu_xtgly_Grid_Activity.this);
		 	        		 
		 	        		 //设置都正常，去检查页；否则去手机设置页
		 	        		 if(bj_flag&&zt_flag&&canDraw)
		 	        		 {
		 	        			 Intent intent = new Intent();
		 	        			 intent.setClass(menu_xtgly_Grid_Activity.this, ts_set_phone_Activity.class);
		 	        			 startActivity(intent);
		 	        			 return;
		 	        		 }
		 	        		 Intent intent = new Intent();
		 	        		 intent.setClass(menu_xtgly_Grid_Activity.this, phone_set_android_Activity.class);
		 	        		 startActivity(intent);
		 	        	  }
		 	          }).setNegativeButton("忽略", new DialogInterface.OnClickListener() 
		 		           {
		 		        	  public void onClick(DialogInterface dialog, int id) 
		 		        	  {
		 		        		 if(send_str.length()>0)
		 		        			 config.set_cz_list(send_str+"-忽略告警"); 
		 		        		 
		 		        		 showAlert_set_flag=0;
		 		        	  }
		 		           });
	 	Copy_builder.create().show();
	}
	
	/**
	 * show_type 0 adds a "不再显示" button that stores "1" in no_show_flag; any other value shows only
	 * OK. The text comes from config.gjts_msg.
	 */
	private void showAlert_syts(int show_type)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(show_type==0)
		{
			builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false)
			.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) 
				{
				}
			}).setNegativeButton("不再显示", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					getApplicationContext().getSharedPreferences("SETTING_PREF_no_show_flag",MODE_MULTI_PROCESS).edit().putString("no_show_flag", "1").commit();
				}
			});
		}
		else
		{
			builder.setTitle("关键提示").setMessage(config.gjts_msg).setCancelable(false)
			.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) 
				{
				}
			});
		}
		
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Routes a tap by the tile's label text, so each label here must match show_menu exactly,
	 * including WDMC+"管理", menu_str and the spaced "防 作 弊".
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String item_content = (String) item.get("ItemText");
			
			String verNameStr= config.getVerName(getApplicationContext());
			
			// Mandatory upgrade (gating on, zero days left, installed name different from the
			// server name) blocks every tile except account management.
			if(VER_SJ_RQ==1&&VER_RQ==0&&new_VERNAME.equals(verNameStr)==false&&item_content.equals("账户管理")==false)  		//必须升级，只允许进账户管理
	 		{
	 			showAlert("必须升级软件，才能使用此功能。\n\n升级方法：\n\n选择  账户管理->软件升级");
	 		}
			else
			{
				setTitle(item_content);

		 		Intent intent = new Intent();
		 		
		 		// Defaults to 1 so returning from most screens keeps the slot cache. The notice,
		 		// to-do, feedback and attendance branches reset it to 0 so their counts refresh on
		 		// return.
		 		zx_select=1;
		 		
			    config.set_cz_list(item_content); 
		 		
				if(item_content.equals("上级通知"))
				{
					zx_select=0;
		    		intent.setClass(menu_xtgly_Grid_Activity.this, ListView_GSTZ_Activity.class);
		    		intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("待办消息"))
				{
					zx_select=0;
					intent.setClass(menu_xtgly_Grid_Activity.this, ListView_dbsy_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("信息汇报"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, zdt_xxhb_Activity.class);
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("查看反馈"))
				{
					zx_select=0;
					intent.setClass(menu_xtgly_Grid_Activity.this, ListView_rwjc_Activity.class);
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("工作日报"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_rbgl_Grid_Activity.class);
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("员工管理"))
				{		
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_tdgl_Grid_Activity.class);
		    		intent.putExtra("zhuyi", "说明");
		    		intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("考勤管理"))
				{
					zx_select=0;
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_kqgl_Grid_Activity.class);
		    			intent.putExtra("zhuyi", "说明");
		    			intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals(WDMC+"管理"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_khgl_Grid_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("巡检管理"))
				{
					Toast.makeText(config.context, "sub_menu_xjgl_Grid_Activity", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("zdt专用"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_zdt_Grid_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("经销商管理"))
				{
					Toast.makeText(config.context, "sub_menu_jxskhgl_Grid_Activity", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("订单管理"))
				{
					Toast.makeText(config.context, "sub_menu_ddgl_Grid_Activity", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("工单管理"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("价格稽核"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("商品管理"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("业务数据"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("数据提报"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals(menu_str))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("待传资料"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, upload_zc_pic_Activity.class);
		    			intent.putExtra("form",item_content);
					// Opens the upload screen for a result with request code 1.
					startActivityForResult(intent, 1);
				}
				else if(item_content.equals("销售清单"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("陈列拍照"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("话术管理"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("培训资料"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("考试"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("光荣榜"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("培训考试"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("学习园地"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("账户管理"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, sub_menu_zhgl_Grid_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else if(item_content.equals("版本简介"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, yindao2_Activity.class);
					startActivity(intent);
				}
				else if(item_content.equals("其他功能"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("更新记录"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("签到打卡"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("定位轨迹"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("审核考勤"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("工时管理"))
				{
					Toast.makeText(config.context, item_content+"被注释掉", Toast.LENGTH_LONG).show();
				}
				else if(item_content.equals("操作帮助"))
				{
					SharedPreferences mSharedPreference = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);   
							String user_name=mSharedPreference.getString("user_name","");	
							String user_lb=mSharedPreference.getString("user_lb","");
							int BB=mSharedPreference.getInt("BB", 0);	
							
 							// Opening help stores help_read_flag=1, which replaces the unread
 							// marker on this tile with the normal badge at the next redraw.
 							SharedPreferences mSharedPreferences_flag = getApplicationContext().getSharedPreferences("SETTING_PREF_help_read_flag",MODE_MULTI_PROCESS);  
 						    int help_read_flag = mSharedPreferences_flag.getInt("help_read_flag", 0);    
 						    
 						    if(help_read_flag!=1)
 						    	mSharedPreferences_flag.edit().putInt("help_read_flag",1).commit();				//保存之， 1已打开过
	
 						   SharedPreferences mSharedPreferences_wzjk = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
			 				float wzjk;
			 				try{
			 					wzjk= mSharedPreferences_wzjk.getFloat("WZJK",(float)1.0);				//取通知缺省发出频率
			 				}
			 				catch(Exception e)
			 				{
			 					int km_int = mSharedPreferences_wzjk.getInt("WZJK", 1);
			 					wzjk=km_int;				//取通知缺省发出频率
			 				}
			 				
			 				int dw_cs=(int) (wzjk*10);
			 				
							try{
								String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_cz10bz.jsp?name="+user_name+"&lb="+user_lb+"&bb="+BB+"&delay="+dw_cs;
								config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
							}catch(Exception e){}
				}
				else if(item_content.equals("了解终端通"))
				{
					String url_str="http://www.vendor.example/m/";
	 				config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this, url_str);
				}
				else if(item_content.equals("关注微信"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, join_weixin_Activity.class);
					startActivity(intent);
				}
				else if(item_content.equals("用户必读"))
				{
					SharedPreferences mSharedPreferences_flag = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
	 				float wzjk;
	 				try{
	 					wzjk= mSharedPreferences_flag.getFloat("WZJK",(float)1.0);				//取通知缺省发出频率
	 				}
	 				catch(Exception e)
	 				{
	 					int km_int = mSharedPreferences_flag.getInt("WZJK", 1);
	 					wzjk=km_int;				//取通知缺省发出频率
	 				}
					
	 				int dw_cs=(int) (wzjk*10);
					
							try{
								String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_guiji_video.jsp?os=android&delay="+dw_cs;
									config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
							}catch(Exception e){}
				}
				else if(item_content.equals("防 作 弊"))
				{
					SharedPreferences mSharedPreferencesmsgs = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);   
		    	    	mSharedPreferencesmsgs.getString("FZB_XS_FLAG", "0");
		        		
				 		AlertDialog.Builder builder = new AlertDialog.Builder(menu_xtgly_Grid_Activity.this);
			        	builder.setMessage("系统管理员登录电脑（http://www.vendor.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。").setCancelable(false)
			        	.setPositiveButton("确定", new DialogInterface.OnClickListener()
			            {
			        	   public void onClick(DialogInterface dialog, int id) 
			        	   {
			        		   try{
			        			   	String url_htm=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_fzb.jsp";
			        				config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_htm);
								}catch(Exception e){}
			        		}
			            });
			        	builder.create().show();
 				}
				else if(item_content.equals("关键提示"))
				{
					SharedPreferences mSharedPreferencesmsgs = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);   
					String sid = mSharedPreferencesmsgs.getString("ZHZT", "");
					String user_lb=mSharedPreferencesmsgs.getString("user_lb","");
					
					String url_str="";
					
					url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_gjts&os=android&qiye_zt="+sid+"&user_lb="+user_lb;
						
					config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
				}
				else if(item_content.equals("试用须知"))
				{
					SharedPreferences mSharedPreferences_wzjk = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
	 				float wzjk;
	 				try{
	 					wzjk= mSharedPreferences_wzjk.getFloat("WZJK",(float)1.0);				//取通知缺省发出频率
	 				}
	 				catch(Exception e)
	 				{
	 					int km_int = mSharedPreferences_wzjk.getInt("WZJK", 1);
	 					wzjk=km_int;				//取通知缺省发出频率
	 				}
	 				
	 				int dw_cs=(int) (wzjk*10);
	 				
					try{
							String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_syff.jsp?os=android&delay="+dw_cs;
							config.zzb_open_url_activity(menu_xtgly_Grid_Activity.this,url_str);
						}catch(Exception e){}
				}
				else if(item_content.equals("退出登录"))
				{
					new AlertDialog.Builder(menu_xtgly_Grid_Activity.this)
					.setTitle("请选择")
					.setMessage("退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）")
					.setPositiveButton("退出",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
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
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
						public void onClick(DialogInterface dialog, int which)
						{
						}
							}).create().show();
				}
				else if(item_content.equals("账户自删"))
				{
					intent.setClass(menu_xtgly_Grid_Activity.this, del_zczh_Activity.class);
					intent.putExtra("zhuyi", "说明");
					intent.putExtra("form",item_content);
					startActivity(intent);
				}
				else
				{
					// Any label without a branch gets a "not available" toast.
					Toast.makeText(getApplicationContext(), item_content+":本功能暂不开放！", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
	}
	
	/**
	 * Assigned in onCreate; the fetch thread started in onResume relies on it being non-null.
	 */
	private Handler zzb_Handler;
	
	/**
	 * Rebuilds the whole grid. Tile order is fixed, and pop_xh records positions from that order,
	 * so adding or moving a tile shifts where tips appear.
	 */
	public void show_menu(int init_flag)
	{
		int id=0;
		// Ten badge images; index n shows the number n, which is why every count is clamped to
		// 0..9.
		int[] imageId={ R.drawable.z0, R.drawable.z1, R.drawable.z2,R.drawable.z3,R.drawable.z4,R.drawable.z5,R.drawable.z6,R.drawable.z7,  R.drawable.z8, R.drawable.z9,  };//数字角标  
		// Twelve tile backgrounds. Later tiles use id++ % 12, so the colours wrap after the
		// twelfth tile; the first four do not need the modulo.
		int[] daoxianId={ R.drawable.color_1, R.drawable.color_2, R.drawable.color_3,R.drawable.color_4,R.drawable.color_5,R.drawable.color_6,R.drawable.color_7,R.drawable.color_8,  R.drawable.color_9, R.drawable.color_10,  R.drawable.color_11, R.drawable.color_12  };//底色  
		
		if(lstImageItem!=null)
		{
			// Empties the old list through the old adapter before a new list and adapter replace
			// them.
			deleteItem();
		}
		
		GridView noticeGridView = (GridView) findViewById(R.id.GridView01);
		noticeGridView.setNumColumns(4);
		
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++]);
        map.put("ItemImage", R.drawable.x_menu_98);
        map.put("shuzi_flag", imageId[noticeCount]);
        map.put("ItemText", "上级通知");
        lstImageItem.add(map);
		
        map = new HashMap<String, Object>();
        map.put("ItemImageN", daoxianId[id++]);
	    map.put("ItemImage", R.drawable.x_menu_35);
	    map.put("shuzi_flag", imageId[todoCount]);
	    map.put("ItemText", "待办消息");
	    lstImageItem.add(map);
	    
	    map = new HashMap<String, Object>();
        map.put("ItemImageN", daoxianId[id++]);
	    map.put("ItemImage", R.drawable.x_menu_12);
	    map.put("shuzi_flag", imageId[iconIndex]);
	    map.put("ItemText", "考勤管理");
	    lstImageItem.add(map);
	    
	    // Edition 2 has no daily-report tile, which moves staff management from position 5 to 4.
	    if(bbVersion!=2)
	    {
	    	map = new HashMap<String, Object>();
	        map.put("ItemImageN", daoxianId[id++]);
		    map.put("ItemImage", R.drawable.x_menu_29);
		    map.put("shuzi_flag", imageId[iconIndex]);
		    map.put("ItemText", "工作日报");
		    lstImageItem.add(map);
	    }
	    
	    map = new HashMap<String, Object>();
        map.put("ItemImageN", daoxianId[id++ % 12]);
	    map.put("ItemImage", R.drawable.x_menu_77);
	    map.put("shuzi_flag", imageId[iconIndex]);
	    map.put("ItemText", "员工管理");
	    lstImageItem.add(map);
	    
		SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS);   
		String user_lb=mSharedPreferencesmsg.getString("user_lb","");
		mSharedPreferencesmsg.getString("zt","");
		String sid=mSharedPreferencesmsg.getString("ZHZT", "");
		String sjhm = mSharedPreferencesmsg.getString("code", "");
		mSharedPreferencesmsg.getString("code", "");
		bbVersion=mSharedPreferencesmsg.getInt("BB", 0);
		if(sjhm==null) sjhm="";
		
		// Customer and edition tiles appear only when the stored code is longer than five
		// characters.
		if(sjhm.length()>5)
    	{
			if((bbVersion==1)|(bbVersion==3)|(bbVersion==4)|(bbVersion==5))
			{
		    	map = new HashMap<String, Object>();
		    	map.put("ItemImageN", daoxianId[id++ % 12]);
			    map.put("ItemImage", R.drawable.x_menu_33);
			    map.put("shuzi_flag", imageId[iconIndex]);
			    map.put("ItemText", WDMC+"管理");
			    lstImageItem.add(map);
     		}
    	}
		
		String ZYB_GN_SET=mSharedPreferencesmsg.getString("ZYB_GN_SET", "");
		
		//各位为功能开关：0订单、1进销存、2工单、3巡检、6工时
		String kh_flag="1",dd_flag="1",gz_flag="0",xj_flag="0",gs_flag="0";
		
		// Each flag reads one character and keeps its default when the string is too short. For
		// example, "1101000" gives kh=1, dd=1, gz=0, xj=1, gs=0, while "10" keeps gz, xj and gs at
		// 0.
		if(ZYB_GN_SET.length()>0)
			kh_flag=ZYB_GN_SET.substring(0,1);
		
		if(ZYB_GN_SET.length()>1)
			dd_flag=ZYB_GN_SET.substring(1,2);
		
		if(ZYB_GN_SET.length()>2)
			gz_flag=ZYB_GN_SET.substring(2,3);
		
		if(ZYB_GN_SET.length()>3)
			xj_flag=ZYB_GN_SET.substring(3,4);
		
		if(ZYB_GN_SET.length()>=7)
			gs_flag=ZYB_GN_SET.substring(6,7);

		if(sjhm.length()>5&&bbVersion==1)			//专业版
    	{
			// kh_flag controls the order tile, and either kh_flag or dd_flag shows the goods tile.
			if(kh_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_26);
				map.put("shuzi_flag", imageId[iconIndex]);
				map.put("ItemText", "订单管理");
				lstImageItem.add(map);
			}
			
			if(kh_flag.equals("1")||dd_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
			 	map.put("ItemImageN", daoxianId[id++ % 12]);
			    map.put("ItemImage", R.drawable.x_menu_60);
			    map.put("shuzi_flag", imageId[iconIndex]);
			    map.put("ItemText", "商品管理");
			    lstImageItem.add(map);
			}
			
			if(dd_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_50);
				map.put("ItemText", menu_str);
				map.put("shuzi_flag", imageId[iconIndex]);
				lstImageItem.add(map);
			}
				
			if(gz_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_24);
				map.put("shuzi_flag", imageId[workOrderCount]);
				map.put("ItemText", "工单管理");
				lstImageItem.add(map);
			}
			
			if(xj_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
			    map.put("ItemImage", R.drawable.menu_kh_bf);
			    map.put("shuzi_flag", imageId[iconIndex]);
			    map.put("ItemText", "巡检管理");
			    lstImageItem.add(map);
			}
			
			if(gs_flag.equals("1"))
			{
				map = new HashMap<String, Object>();
		    		map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_17);
				map.put("shuzi_flag", imageId[iconIndex]);
				map.put("ItemText", "工时管理");
				lstImageItem.add(map);
			}
    	}
		else if(sjhm.length()>5&&bbVersion==3)			//工单版
    	{
			map = new HashMap<String, Object>();
			map.put("ItemImageN", daoxianId[id++ % 12]);
			map.put("ItemImage", R.drawable.x_menu_24);
			map.put("shuzi_flag", imageId[workOrderCount]);
			map.put("ItemText", "工单管理");
			lstImageItem.add(map);
    	}
		else if(sjhm.length()>5&&bbVersion==4)			//外巡版
    	{}
		else if(sjhm.length()>5&&bbVersion==5)			//综合版
    	{	
			map = new HashMap<String, Object>();
			map.put("ItemImageN", daoxianId[id++ % 12]);
			map.put("ItemImage", R.drawable.x_menu_24);
			map.put("shuzi_flag", imageId[workOrderCount]);
			map.put("ItemText", "工单管理");
			lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_26);
				map.put("shuzi_flag", imageId[iconIndex]);
				map.put("ItemText", "订单管理");
				lstImageItem.add(map);
			
				map = new HashMap<String, Object>();
			 	map.put("ItemImageN", daoxianId[id++ % 12]);
			    map.put("ItemImage", R.drawable.x_menu_60);
			    map.put("shuzi_flag", imageId[iconIndex]);
			    map.put("ItemText", "商品管理");
			    lstImageItem.add(map);
			
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
				map.put("ItemImage", R.drawable.x_menu_50);
				map.put("ItemText", menu_str);
				map.put("shuzi_flag", imageId[iconIndex]);
				lstImageItem.add(map);
			
				map = new HashMap<String, Object>();
				map.put("ItemImageN", daoxianId[id++ % 12]);
			    map.put("ItemImage", R.drawable.x_menu_43);
			    map.put("shuzi_flag", imageId[iconIndex]);
			    map.put("ItemText", "巡检管理");
			    lstImageItem.add(map);
    	}
		
		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.x_menu_19);
		map.put("shuzi_flag", imageId[materialCount]);
		map.put("ItemText", "待传资料");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
	    map.put("ItemImage", R.drawable.x_menu_52);
	    map.put("shuzi_flag", imageId[iconIndex]);
	    map.put("ItemText", "账户管理");
	    lstImageItem.add(map);
	    
	    String zdt_user_name=config.get_css("user_name","");
	    
	    // Internal tile shown only for codes beginning with the fixed prefix, except for user
	    // names of exactly six characters that start with the other fixed prefix.
	    if(sjhm.startsWith("001000000090")&&(zdt_user_name.startsWith("10199")==false||zdt_user_name.length()!=6))
    	{
    		map = new HashMap<String, Object>();
    		map.put("ItemImageN", daoxianId[id++ % 12]);
    		map.put("ItemImage", R.drawable.icon_45);
    		map.put("shuzi_flag", imageId[iconIndex]);
    		map.put("ItemText", "zdt专用");
    		lstImageItem.add(map);
    	}
	    
		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.menu_help);
		map.put("ItemText", "操作帮助");
		
		int help_read_flag=getApplicationContext().getSharedPreferences("SETTING_PREF_help_read_flag",MODE_MULTI_PROCESS).getInt("help_read_flag", 0);

 		// Until help has been opened, the help tile shows the duihaom marker instead of a number.
 		if(help_read_flag<=0)		//未看过帮助，加提示图标
 		{
 			map.put("shuzi_flag", R.drawable.duihaom);
 		}
 		else
 		{
 			map.put("shuzi_flag", imageId[iconIndex]);
 		}
 		
 		lstImageItem.add(map);
 		
 		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.x_menu_11);
		map.put("ItemText", "用户必读");
 		lstImageItem.add(map);
 		
 		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.x_menu_88);
		map.put("ItemText", "关键提示");
 		lstImageItem.add(map);
 		
 		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.x_menu_26);
		map.put("ItemText", "防 作 弊");
 		lstImageItem.add(map);
 		
 		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.x_menu_88);
		map.put("ItemText", "试用须知");
 		lstImageItem.add(map);
	    
 		map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
		map.put("ItemImage", R.drawable.icon_45);
		map.put("shuzi_flag", imageId[iconIndex]);
		map.put("ItemText", "版本简介");
 		lstImageItem.add(map);
 		
 		String YGSL=mSharedPreferencesmsg.getString("YGSL","0");		//员工数量
 		
    	// Self-delete tile only for user class "A" with account state "0"; it sets no background
    	// key.
    	if(user_lb.equals("A")&&sid.equals("0"))
    	{
    		map = new HashMap<String, Object>();
    		map.put("ItemImage", R.drawable.menu_wdxj);
    		map.put("ItemText", "账户自删");
    		map.put("shuzi_flag", imageId[iconIndex]);
    		lstImageItem.add(map);
    	}
    	
    	map = new HashMap<String, Object>();
		map.put("ItemImageN", daoxianId[id++ % 12]);
	    map.put("ItemImage", R.drawable.f_menu_48);
	    map.put("ItemText", "退出登录");
		
		// The four key names map in order onto the four view ids of night_item.
		noticeGridView.setAdapter(saImageItems = new SimpleAdapter(this, lstImageItem,
					R.layout.night_item,
						new String[] { "ItemImage","shuzi_flag","ItemText", "ItemImageN" },
						new int[] { R.id.ItemImage,R.id.shuzi_flag,R.id.ItemText, R.id.ItemImageN }
					));
		
		noticeGridView.setOnItemClickListener(new ItemClickListener());
		
		mSharedPreferencesmsg.getString("KHSL","0");
		
 		SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
		mSharedPreferences.getString("gz_zt_str", "");
		
		SharedPreferences mSharedPreferences_phone = getApplicationContext().getSharedPreferences("set_phone_flag",MODE_MULTI_PROCESS);   
	    mSharedPreferences_phone.getInt("set_phone_flag", 0);
	    
		mSharedPreferences.getFloat("WZJK",(float)1.0);
		
 		SharedPreferences mSharedPreferences_flag = getApplicationContext().getSharedPreferences("zqd_flag",MODE_MULTI_PROCESS);  
		mSharedPreferences_flag.getInt("zqd_flag", 1);
		mSharedPreferences_flag.getInt("sd_flag", 1);

		// Rebuilt on every redraw, so the queue reflects the current YGSL.
		pop_xh=new ArrayList<HashMap<String, Object>>();	
		
		HashMap<String, Object> map_pop;
		int count=lstImageItem.size();
		String tip_xx="";
		
		//没有员工时，在员工管理上弹出提示
		for(int i=0;i<count;i++)
		{
			// With no staff recorded (YGSL "0", also the default), queues a tip on the staff tile
			// at its 1-based position i+1.
			HashMap<String, Object> item = lstImageItem.get(i);
			String content=item.get("ItemText").toString();
			
			if("员工管理".equals(content)&&YGSL.equals("0"))
			{
				map_pop = new HashMap<String, Object>();
			    map_pop.put("pop_xh", (i+1)+"");
			    map_pop.put("pop_type", "yggl");
			    
			    tip_xx ="\n严格按：\n《员工管理》下4步骤使用";
				
			    map_pop.put("tip_xx", tip_xx);
							
				pop_xh.add(map_pop);
			}
		}			
		
		// Only the handler's redraw (0) shows the first tip; the immediate draw from onResume
		// passes 1.
		if(init_flag<=0)
		{
			popWind_show();
		}
	}
	
	/**
	 * Removes items from the end and notifies the adapter after each removal until the list is
	 * empty.
	 */
	private void deleteItem()
	{
		int i = lstImageItem.size();
		while(i>0)
		{
				lstImageItem.remove(i - 1);

				saImageItems.notifyDataSetChanged();
				i = lstImageItem.size();
		}
	}
	
/**
 * Not-cancelable prompt whose "允许设置" button opens the overlay permission screen.
 */
private void showAlert_top(String msg) 
    {
    	{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(menu_xtgly_Grid_Activity.this);
	        
	    	builder.setMessage(msg).setCancelable(false)
	 		   .setPositiveButton("允许设置", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		        		requestACTION_MANAGE_OVERLAY_PERMISSION();
	 		        	  }
	 		           }).setNeutralButton("取消", new DialogInterface.OnClickListener()
	 		           {
	          	           	public void onClick(DialogInterface dialog, int id) 
	          	           	{
	          	           	}
	 		           });
	    
	    	AlertDialog alert = builder.create();   //创建对话框
	        alert.setCancelable(false);
	        //设置按键点击外部不能取消
	        alert.setCanceledOnTouchOutside(false);
	        alert.show();
    	}
	}

/**
 * Asks for the overlay permission only when config.dcxs_flag is 1 and the permission is not yet
 * granted.
 */
void show_top()
{
	boolean canDraw = false; 
	if(config.dcxs_flag==1)
	{
		canDraw = Settings.canDrawOverlays(this); 
	}
	
	if(config.dcxs_flag==1&&canDraw==false)		//没有悬浮窗权限
	{
		showAlert_top("允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关");
	}
}

/**
 * Opens the system overlay-permission page for this package only if the permission is missing;
 * launch errors are printed.
 */
public void requestACTION_MANAGE_OVERLAY_PERMISSION() 
{
	 if (!Settings.canDrawOverlays(this)) {  
	        try {
	           Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
	           startActivity(intent);
	         } catch (Exception e) {
	             e.printStackTrace();
	        }  
	    }     
}

/**
 * Returns 1 when it opens the phone-settings dialog and 0 when a guard stops it: a dialog is
 * already open, the user is not on duty, or config.qx_phone_set reports no problems.
 */
private int showAlert_qx() 
{
	SharedPreferences mSharedPreferencesmsg = getApplicationContext().getSharedPreferences("gz_zt_str",MODE_MULTI_PROCESS); 
	
	// The 16-character key yyyy.MM.dd.kk.mm is cut shorter as the alert count grows, which widens
	// the throttle window.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.kk.mm");
	String date=sdf.format(new Date());
	
	if(qx_flag>0)
	{
		Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
		return (0);
	}
	
	if(mSharedPreferencesmsg.getString("gz_zt_str", "").equals("A")==false)		//未上班不检查
		return (0);
	
	int qxsl=config.qx_phone_set(this);
	if(qxsl<=0)
		return (0);

	SharedPreferences mSharedPreferences_cs = getApplicationContext().getSharedPreferences("show_qx_cs", MODE_MULTI_PROCESS);
	int show_qx_cs = mSharedPreferences_cs.getInt("show_qx_cs", 0);
	String show_HH="";
	
	//告警次数越多，间隔越长
	if(show_qx_cs<config.gjcs[0])
	{
		// Cutting 0 characters throttles per minute, 1 per ten minutes, 2 per hour and 4 per first
		// hour digit. For example, with 4 cut, hours 10 to 19 share one key, so at most one dialog
		// appears in that span.
		show_HH=date.substring(0,date.length());
	}
	else if(show_qx_cs>=config.gjcs[0]&&show_qx_cs<config.gjcs[1])			
	{
		show_HH=date.substring(0,date.length()-1);
	}
	else if(show_qx_cs>=config.gjcs[1]&&show_qx_cs<config.gjcs[2])
	{
		show_HH=date.substring(0,date.length()-2);
	}
	else						
	{
		show_HH=date.substring(0,date.length()-4);
	}
	
	SharedPreferences mSharedPreferencesmsg_HH = getApplicationContext().getSharedPreferences("phone_HH",MODE_MULTI_PROCESS); 
	
	String phone_HH = mSharedPreferencesmsg_HH.getString("phone_HH", "");
	
	// Same key as the last dialog means this window was already used.
	boolean flag = phone_HH.equals(show_HH);
	if(flag==true)
	{
		return (0);
	}
	
	// The count stops increasing at 9999, and the incremented value appears in the dialog title.
	if(show_qx_cs<9999)		//最多告警这么多次
		mSharedPreferences_cs.edit().putInt("show_qx_cs", ++show_qx_cs).commit();
	
	// Stores the window key before showing, so a dialog that fails still uses up its window.
	mSharedPreferencesmsg_HH.edit().putString("phone_HH",show_HH).commit();
	
	if(send_str.length()>0)
		config.set_cz_list(send_str+"-qx告警"+qxsl); 
	
	// Set before the dialog is built; only the two buttons clear it.
	qx_flag=1;
	
	View Copy_View = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);

	SharedPreferences mSharedPreferencesqx = getApplicationContext().getSharedPreferences("SETTING_PREF",MODE_MULTI_PROCESS); 
	String zhzt = mSharedPreferencesqx.getString("ZHZT", "");				//取用户状态
	String user_lb=mSharedPreferencesqx.getString("user_lb","");
 	
	String url_str=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt="+zhzt+"&user_lb="+user_lb;
 	
	WebView copy_webView;
	
	copy_webView=(WebView)Copy_View.findViewById(R.id.webview);
	copy_webView.getSettings().setJavaScriptEnabled(true);
	copy_webView.setWebChromeClient(new WebChromeClient());
	copy_webView.loadUrl(url_str);
	
 	AlertDialog.Builder Copy_builder = new AlertDialog.Builder(menu_xtgly_Grid_Activity.this);
 	Copy_builder.setTitle("5-"+"手机设置问题"+"-"+(show_qx_cs))
 				.setView(Copy_View)
 				.setCancelable(false)
 				.setNeutralButton("忽略", new DialogInterface.OnClickListener()
	            {
	 	        	  public void onClick(DialogInterface dialog, int id) 
	 	        	  {
	 	    	        		qx_flag=0;
	 	    				
	 	    				 if(send_str.length()>0)
	 	    					 config.set_cz_list(send_str+"-qx忽略"); 
	 	        	  }
	 	          }).setNegativeButton("检查设置", new DialogInterface.OnClickListener() 
	 		           {
	 		        	  public void onClick(DialogInterface dialog, int id) 
	 		        	  {
	 		        		 qx_flag=0;
	 		        			
	 		        		 if(send_str.length()>0)
	 		        			 config.set_cz_list(send_str+"-qx设置"); 

	 		        		 boolean canDraw=true,bj_flag,zt_flag;
							
	 		        		 bj_flag = NotificationManagerCompat.from(menu_xtgly_Grid_Activity.this).areNotificationsEnabled()
	 		        				 &&config.loc_qx(menu_xtgly_Grid_Activity.this)
	 		        				 &&config.isLocationEnabled(menu_xtgly_Grid_Activity.this);
	 		        		 
	 		        		 zt_flag =isIgnoringBatteryOptimizations();
	 		        		 
	 		        		 if(config.dcxs_flag==1)
	 		        		 {
	 		        			 canDraw = Settings.canDrawOverlays(menu_xtgly_Grid_Activity.this); 
	 		        		 }
	 		        		 
	 		        		// With notifications, location and battery exemption in place (and
	 		        		// overlay when required), goes to the check screen; otherwise to the
	 		        		// phone-settings guide.
	 		        		if(bj_flag&&zt_flag&&canDraw)
	 		        		{
	 		        			Intent intent = new Intent();
	 		        			intent.setClass(menu_xtgly_Grid_Activity.this, ts_set_phone_Activity.class);
	 		        			startActivity(intent);
	 		        		}
	 		        		else
	 		        		{
	 		        			Intent intent = new Intent();
	 		        			intent.setClass(menu_xtgly_Grid_Activity.this, phone_set_android_Activity.class);
	 		        			startActivity(intent);
	 		        		}
	 		        	  }
	 		           });

 	AlertDialog dg = Copy_builder.create();
 	// With the overlay permission, the dialog window type lets it appear above other apps; failure
 	// to set the type is ignored and the dialog shows normally.
 	if(Settings.canDrawOverlays(this))
 	{
 		try{
 			Window window = dg.getWindow();
 			if (window != null)
 			{
 				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);			//显示在其他应用上层
 			}
 		}catch(Exception e){}
 	}

 	dg.show();
 	
	return (1);
}

/**
 * Returns false when the power service is unavailable, so callers treat that case as not exempt.
 */
private boolean isIgnoringBatteryOptimizations() //是否已忽略电池优化    
{    
		boolean isIgnoring = false;   
      
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);    
      
		if (null != powerManager) 
		{
			isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());  
		}    
      
		return isIgnoring;    
}
}
