/*
 * Drives the main menu grid for a delivery-staff account and keeps its title, status icons and
 * badge counts in step with shared preferences and the server. onResume reads the stored duty
 * state and edition, sets the title, broadcasts a check-in or check-out command, wires the status
 * buttons and redraws the grid. A background thread then counts queued photos, fetches server
 * counts and posts message 0x01, so zzb_Handler calls show_menu on the UI thread. Grid taps go to
 * ItemClickListener, which dispatches on the item text, and several alert dialogs load a WebView
 * page and route to phone-setup screens when setting checks fail.
 */
package com.weldero.zzb.zdtzzb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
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
 * The onResume worker thread writes the five badge counts and show_menu reads them; each count
 * must stay within 0..9 because it indexes the ten-entry recIds array.
 */
public class menu_shy_Grid_Activity extends Activity {
	private DBHelper dbhelper;
	private int menu_cs = 0;
	/**
	 * Index into recIds for grid items that have no count of their own.
	 */
	private int badgeIndex = 0;
	// 徽标数：上级通知、待办消息、待传资料、反馈信息、工单数量
	private int noticeCount = 0, todoCount = 0, pendingFileCount = 0, feedbackCount = 0, workOrderCount = 0;

    /**
     * Created in onCreate; onResume's worker thread and show_menu post to it, so it must exist
     * before either of them runs.
     */
    private Handler zzb_Handler;
    /**
     * Adapter and its backing list for the grid; show_menu builds both again on each call.
     */
    SimpleAdapter saImageItems;
    ArrayList<HashMap<String, Object>> lstImageItem;
    ImageView photo ,m_zzb_cz_ts_1;
    int WZJK = 0, gps_stat = 1;
	long juli = 0, lic_hj = 0;
	int min_juli = 1000,min_time = 20;
	String result = "";
    Thread new_Thread = null;
    private Handler handler = new Handler();
	public void onRestart() {
		super.onRestart();
	}

	private String lo = null, la = null;
	private String lox = null, lax = null;
	String err_msg = "";
	/**
	 * Runs on each return to the foreground, in this order: title and check-in broadcast, then the
	 * buttons, then the grid and the background badge refresh, then the ten-minute phone-settings
	 * check.
	 */
	public void onResume() {
		super.onResume();

		// Today's date as yyyyMMdd, compared with the stored save date; when they differ, the
		// title shows not signed in whatever the duty state says.
		String nowDate = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		String gz_zt_str="",save_date="";
		SharedPreferences settings2 = config.context.getSharedPreferences("gz_zt_str",  android.content.Context.MODE_PRIVATE    | android.content.Context.MODE_MULTI_PROCESS);
		gz_zt_str = settings2.getString("gz_zt_str", "");
		settings2 = config.context.getSharedPreferences("save_date", android.content.Context.MODE_PRIVATE    | android.content.Context.MODE_MULTI_PROCESS);
		save_date = settings2.getString("date", "");

		String user_name="";
		// settings2 now points at the gz_zt_str file, so the later reads of qd_date and
		// gj_date_time come from that file and not from save_date.
		settings2 = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE    | android.content.Context.MODE_MULTI_PROCESS);
		user_name = settings2.getString("user_name", "");
		String            Msession="",user_name_mem="";
		SharedPreferences settings3 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE    | android.content.Context.MODE_MULTI_PROCESS);
		Msession = settings3.getString("Msession", "");
		// edition picks the title prefix below; values outside 0..5 leave the title unchanged.
		edition = settings3.getInt("BB", 0);
		String qd_date= "";
		qd_date = settings2.getString("qd_date", "");

    	// Logs the main-menu visit on each resume.
    	config.set_cz_list("主菜单");	
		
		if(gz_zt_str==null)
			gz_zt_str="";
		if (!save_date.equals(nowDate)) {
			if(edition ==1) setTitle("专业版-送货员:未签到");
			else if(edition ==2) setTitle("定位版-送货员:未签到");
			else if(edition ==0) setTitle("普及版-送货员:未签到");
			else if(edition ==3) setTitle("工单版-送货员:未签到");
			else if(edition ==4) setTitle("外巡版-送货员:未签到");
			else if(edition ==5) setTitle("综合版-送货员:未签到");
		} else {
			// Duty state A gives the on-duty title and B the off-duty title; any other value,
			// including empty, falls to the not-signed-in title.
			if (gz_zt_str.equals("A")) {
				if(edition ==1) setTitle("专业版-送货员:上班状态");
				else if(edition ==2) setTitle("定位版-送货员:上班状态");
				else if(edition ==0) setTitle("普及版-送货员:上班状态");
				else if(edition ==3) setTitle("工单版-送货员:上班状态");
				else if(edition ==4) setTitle("外巡版-送货员:上班状态");
				else if(edition ==5) setTitle("综合版-送货员:上班状态");

				// 发送签到指令
    	    	Intent servIntent = null;
    	    	// Broadcast limited to this app's own package by setPackage, with control 2,
    	    	// qd_type A, the user name and the session; it goes out on every resume while the
    	    	// stored state is A for today.
    	    	servIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");// 得到Intent对象
    			servIntent.putExtra("control", 2);
    			servIntent.putExtra("qd_type", "A");
    			servIntent.setPackage(getPackageName());
    			servIntent.putExtra("user_name", user_name);
    			servIntent.putExtra("Msession", Msession);
    			sendBroadcast(servIntent);
			} else if (gz_zt_str.equals("B")) {
				if(edition ==1) setTitle("专业版-送货员:下班状态");
				else if(edition ==2) setTitle("定位版-送货员:下班状态");
				else if(edition ==0) setTitle("普及版-送货员:下班状态");
				else if(edition ==3) setTitle("工单版-送货员:下班状态");
				else if(edition ==4) setTitle("外巡版-送货员:下班状态");
				else if(edition ==5) setTitle("综合版-送货员:下班状态");
		    	// 发送签退 指令
		    	Intent servIntent = null;
				// Same broadcast as the A branch, but with qd_type B.
				servIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");// 得到Intent对象
				servIntent.putExtra("control", 2);
				servIntent.putExtra("qd_type", "B");
				servIntent.setPackage(getPackageName());
				servIntent.putExtra("user_name", user_name);
				servIntent.putExtra("Msession", Msession);
				sendBroadcast(servIntent);
			} else {
				if(edition ==1) setTitle("专业版-送货员:未签到");
				else if(edition ==2) setTitle("定位版-送货员:未签到");
				else if(edition ==0) setTitle("普及版-送货员:未签到");
				else if(edition ==3) setTitle("工单版-送货员:未签到");
				else if(edition ==4) setTitle("外巡版-送货员:未签到");
				else if(edition ==5) setTitle("综合版-送货员:未签到");
			}
		}
		
		// qlhx is the wake button and sbzt the status button; x0 is the default status icon,
		// replaced by xs when on duty or by xx when off duty.
		ImageButton imageButton = (ImageButton) findViewById(R.id.qlhx);		
		ImageButton imageButton1=(ImageButton)findViewById(R.id.sbzt);
		Drawable ivi = getResources().getDrawable(R.drawable.x0);
		if (gz_zt_str.equals("A")) {
			ivi = getResources().getDrawable(R.drawable.xs);
			// Resets config.context to the application context before the overlay-permission
			// check.
			config.context=this.getApplicationContext();
			// Resets the calling identity on this thread; the returned token is discarded.
			Binder.clearCallingIdentity();
			// Without the draw-over-other-apps permission, this warning appears on each resume
			// while on duty.
			if (!Settings.canDrawOverlays(config.context))
			{
				showAlert("手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。请按此操作，哪里有问题再截图发哪里，仅截此图，客服不知道你有什么问题，难道看不明白这句话？若不需要自动定位轨迹，就不用设置了。");
			}
		}
		else if (gz_zt_str.equals("B"))
			ivi = getResources().getDrawable(R.drawable.xx);
		imageButton1.setBackground(ivi);
		// Opens the duty status page; ZHZT and user_lb are read at tap time, so the URL reflects
		// the preferences as they are when tapped.
		imageButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	config.set_cz_list("上班状态_shy");  
		    	SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");

				// 打开上班状态页面
				String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_zcd.jsp?id=menu_shy&os=android&qiye_zt="+qiye_zt+"&user_lb="+user_lb;
	    		config.zzb_open_url_activity(menu_shy_Grid_Activity.this, url);
			}
		});

		SharedPreferences qlhx_flag = config.context.getSharedPreferences("qlhx", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
    	// Default 9 means a missing key leaves the button inactive; only values below 5 enable it,
    	// e.g. 4 gives the active wake button and 5 the placeholder icon.
    	int qlhx_cs = qlhx_flag.getInt("qlhx", 9);
    	if(qlhx_cs<5){
			ivi = getResources().getDrawable(R.drawable.qlhx);
			imageButton.setBackground(ivi);
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			    	config.set_cz_list("强力唤醒_shy");  
			    	SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
					String qiye_zt = settings.getString("ZHZT", "");
					String user_lb = settings.getString("user_lb", "");
					
					// 打开强力唤醒页面
					String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_qlhx.jsp?id=menu_shy&os=android&qiye_zt="+qiye_zt+"&user_lb="+user_lb;
		    		// Opens the wake page with the same query parameters as the status page.
		    		config.zzb_open_url_activity(menu_shy_Grid_Activity.this, url);
				}
			});	 
    		
    	}else{
			// Placeholder icon plus an empty listener, replacing any listener that an earlier
			// resume set on this button.
			ivi = getResources().getDrawable(R.drawable.kun20x20);
			imageButton.setBackground(ivi);
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});	  
    	}
		
		Button empty = (Button) findViewById(R.id.title_center);		
		// Draws the grid at once with the counts from the previous refresh; the thread below posts
		// 0x01 to redraw with new counts, and the handler then hides the progress indicator.
		show_menu();
		setProgressBarIndeterminateVisibility(true);	
		
				// Runs off the UI thread because it opens the database and makes a network call.
				new Thread() { // 建立局部线程
					public void run() {
						
						SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
						String lo = settings.getString("lo","");
						// menu_cs counts refresh runs.
						menu_cs++;
						if(lo==null) lo="";
						
						if (lo.length() < 3) {
						}
						
						// 获取待上传图片张数
						dbhelper = new DBHelper(menu_shy_Grid_Activity.this);

						String sql = "select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table";
						try { // the table exists only once a photo waits; without it the count stays and the badges still refresh
						Cursor cursor = dbhelper.query(sql);
						// Every row of zzb_pic_table counts as pending; e.g. 14 rows show as 9.
						pendingFileCount =  badgeCount(cursor.getCount());
						
						try {
							cursor.close();
						} catch (Exception e) {
						}
						} catch (Exception e) {
						}
				        
						try {
							dbhelper.close();
						} catch (Exception e) {
						}
						
						
				        String  Msession = settings.getString("Msession","");
						
				        String sDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
				        String IMEI=config.getIMEI(getApplicationContext());
				        
						String            user_name="";
						SharedPreferences settings2 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
						user_name = settings2.getString("user_name", "");
				        
				        // Asks the server for the four remaining badge counts, sending the user
				        // name, the value from config.getIMEI and a timestamp to the minute.
				        String urls = "http://"+config.ZDT_SERVER+"/zdt/zzb_check_msg.jsp?user_name="+user_name+"&CZ=GET_GSTZ_COUNT&imei="+IMEI+"&DateTime="+sDate;
				        try {
					         String result = config.httpPOST(urls,"");
					         String s;
					         // Only replies starting with ok: are parsed; the three-character
					         // prefix is stripped and each count is read with get_zd.
					         if(result.startsWith("ok:")){
					         	s = result.substring(3);
					         	String tag_zd="";
					         	
					         	tag_zd = get_zd(s,"GSTZ");
					         	if(tag_zd!=null){
						         	// A non-numeric value makes parseInt throw; the catch below
						         	// then skips the remaining keys, leaving their counts as they
						         	// were.
						         	noticeCount = badgeCount(Integer.parseInt(tag_zd));
					         	}
					         	
					         	tag_zd = get_zd(s,"DBSY");
					         	if(tag_zd!=null){
						         	todoCount = badgeCount(Integer.parseInt(tag_zd));
					         	}
					         	
					         	tag_zd = get_zd(s,"FKXX");
					         	if(tag_zd!=null){
						         	feedbackCount = badgeCount(Integer.parseInt(tag_zd));
					         	}
					         	
					         	tag_zd = get_zd(s,"GDSL");
					         	if(tag_zd!=null){
						         	workOrderCount = badgeCount(Integer.parseInt(tag_zd));
					         	}

					         }
					            
				        } catch (Exception e) {
				        }

				        // Clamps all five counts once more so show_menu can index recIds with
				        // them; a key missing from the reply keeps its old value.
				        noticeCount = badgeCount(noticeCount);
				        todoCount = badgeCount(todoCount);
				        pendingFileCount = badgeCount(pendingFileCount);
				        feedbackCount = badgeCount(feedbackCount);
				        workOrderCount = badgeCount(workOrderCount);

						Message mes = new Message(); // 刷新菜单
						mes.what = 0x01;
						// Hands off to the UI thread, where zzb_Handler calls show_menu for what
						// 0x01.
						zzb_Handler.sendMessage(mes);
					}
				}.start();
			
				String sDate0 = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
				SharedPreferences refer2 = config.context.getSharedPreferences("gj_time", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				String gj_time = refer2.getString("gj_time", "");
				// Drops the last minute digit, e.g. …-09:47 becomes …-09:4, so the block below
				// runs once per ten-minute slot; the new slot key is stored before any check is
				// made.
				String gj_time1=sDate0.substring(0, sDate0.length()-1);
				
				if(!gj_time.equals(gj_time1)){// 时间（精确到十分钟）变了才检查
					refer2.edit().putString("gj_time", gj_time1).commit();
					if(config.dcxs_flag ==1) 
						Settings.canDrawOverlays(this);
					
					SharedPreferences settings_zqd_flag = config.context.getSharedPreferences("zqd_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
					// Both flags default to 1 when absent, which counts as a passing setting in
					// the test below.
					int zqd_flag = settings_zqd_flag.getInt("zqd_flag", 1);
					int sd_flag = settings_zqd_flag.getInt("sd_flag", 1);
					
					int hexz_flag = 0;
				    boolean inWhiteList = isIgnoringBatteryOptimizations();
					// hexz_flag is 1 only when the app is exempt from battery optimization.
					if(inWhiteList) hexz_flag=1;

					SharedPreferences settings_ygj_flag = config.context.getSharedPreferences("ygj_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
					int ygj_flag = settings_ygj_flag.getInt("ygj_flag", 1);
					// Alerts only when ygj_flag is 0 or below, at least one of the three flags
					// shows a failing setting, and the user is on duty; ygj_flag is written back
					// to 1, so this branch runs again only after the stored value drops once more.
					if((ygj_flag<=0)&&((zqd_flag==0)||(sd_flag==0)||(hexz_flag<=0))&&gz_zt_str.equals("A")){
						settings_ygj_flag.edit().putInt("ygj_flag",1).commit();
		    			{
		    				SharedPreferences settings_=config.context.getSharedPreferences("loc_zc_qr_flag", android.content.Context.MODE_PRIVATE  | android.content.Context.MODE_MULTI_PROCESS);
		    				final long loc_zc_qr_time = settings_.getLong("loc_zc_qr_time",0);
		    				
		    				String loc_zc_qr_str="";
	    					if(loc_zc_qr_time>0){
	    						SimpleDateFormat format_str = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
								loc_zc_qr_str = format_str.format(loc_zc_qr_time);
	    					}

	    					SharedPreferences settings_dw_gjcs = config.context.getSharedPreferences("dw_gjcs", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
							int dw_gjcs = settings_dw_gjcs.getInt("dw_gjcs",0);
	    					// Counts alerts but stops at 101: 100 becomes 101, after which the
	    					// value no longer changes.
	    					if(dw_gjcs<=100){
								dw_gjcs++;
		    					settings_dw_gjcs.edit().putInt("dw_gjcs",dw_gjcs).commit();
	    					}
	    					
	    					String gj_date_time="";
	    					settings3 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
	    					user_name_mem = settings3.getString("user_lb", "");
	    					gj_date_time = settings2.getString("gj_date_time", "");
						    // Users whose user_lb is M get no alert, so nothing is logged for them
						    // either.
						    if(!user_name_mem.equals("M")) {
						    	 // The suffix records the three flags, e.g. Z0D1I1 for zqd_flag 0,
						    	 // sd_flag 1 and hexz_flag 1.
						    	 showAlert_set(gj_date_time+"发现轨迹不达标\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。安卓手机除常规权限外，还必须：●设置app后台运行；●防止app被省电、锁屏清理；●防止省流量影响app联网。\n\n按《app主菜单-账户管理-手机设置》检查设置，如有困难，员工要主动加客服微信（在《主菜单-操作帮助》中），既不正常，又不愿联系客服者，就是态度问题，严格按考勤制度处理。\n\n注意：手机在员工手中，他能随时开启或关闭设置，因此，员工对自己的轨迹负全责，无充分理由（见《主菜单-用户必读》）轨迹不达标，就要接受考勤结果。"+"Z"+zqd_flag+"D"+sd_flag+"I"+hexz_flag);
						    	 config.set_cz_list("定位不正常告警cs="+dw_gjcs);
						    }
		    			}
					}
				}
		
	}

	/**
	 * When the stored location result is 1 and not yet acknowledged (zq_qr_flag 0), cancels
	 * notification 1005 and builds a confirmation dialog; both of its buttons store zq_qr_flag 1,
	 * so the same state does not trigger it again.
	 */
	private void showAlert_zqqr() {
		SharedPreferences settings2 = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
		String qd_type = "B";
		qd_type = settings2.getString("gz_zt_str", "");
		
		SharedPreferences loc_zc_qr_flag_flag = config.context.getSharedPreferences("loc_zc_qr_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
		int loc_zc_qr_flag = loc_zc_qr_flag_flag.getInt("loc_zc_qr_flag", 0);
		SharedPreferences zq_qr_flag_flag = config.context.getSharedPreferences("zq_qr_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
		int zq_qr_flag = zq_qr_flag_flag.getInt("zq_qr_flag", 0);
		
		SimpleDateFormat format_str=null;
		// loc_zc_qr_time is in epoch milliseconds; 0 leaves the time text empty.
		final long loc_zc_qr_time = loc_zc_qr_flag_flag.getLong("loc_zc_qr_time",0);

		String loc_zc_qr_str="";
		if(loc_zc_qr_time>0){
			 format_str = new SimpleDateFormat("MM.dd HH:mm:ss");
			 loc_zc_qr_str = format_str.format(loc_zc_qr_time);
		}

		config.dingwei_msg("----------loc_zc_qr_flag="+loc_zc_qr_flag+",zq_qr_flag="+zq_qr_flag);
		
		if ((loc_zc_qr_flag == 1) && (zq_qr_flag == 0)) {// 正确但未确认
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);				
			notificationManager.cancel(1005);
				
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String alert_msg="系统发现，"+loc_zc_qr_str+"手机设置大概正确了，请保持设置，不要轻易改变。";
			
			// 首次确认时给出外出测试提示
			SharedPreferences hide_myFlag = config.context.getSharedPreferences("sc_qr_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
	    	int  sc_qr_flag = hide_myFlag.getInt("sc_qr_flag", 0);
			// First confirmation only: sc_qr_flag is set to 1 and the message is replaced by the
			// go-outside test hint.
			if(sc_qr_flag<=0){
				hide_myFlag.edit().putInt("sc_qr_flag", 1).commit(); 
				alert_msg="系统发现，手机设置大概正确了。现在让app后台运行，带手机出去跑跑，再看我的轨迹。注意：外出期间，必须开启移动数据，确保本app有网络可用。";
			}

			builder.setMessage(alert_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences zq_qr_flag_flag = config.context.getSharedPreferences("zq_qr_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
						zq_qr_flag_flag.edit().putInt("zq_qr_flag", 1).commit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						SharedPreferences zq_qr_flag_flag = config.context.getSharedPreferences("zq_qr_flag", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
						zq_qr_flag_flag.edit().putInt("zq_qr_flag", 1).commit();
					}
				});
			AlertDialog alert = builder.create();

		}
	}

	/**
	 * Clamps to 0..9 so the result can index the ten drawables in recIds: -3 gives 0, 7 gives 7,
	 * 42 gives 9.
	 */
	private static int badgeCount(int n) {
		if (n < 0) return 0;
		if (n > 9) return 9;
		return n;
	}

	/**
	 * False when the PowerManager service is unavailable; otherwise whether this package is exempt
	 * from battery optimization.
	 */
	@SuppressLint("BatteryLife")
	private boolean isIgnoringBatteryOptimizations() {
		boolean isIgnoring = false;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
		}
		return isIgnoring;
	
	}

	/**
	 * Only the first back press (repeat count 0) shows the quit dialog; the method returns false
	 * for every key and does not call super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setMessage(R.string.quit_msg)
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton("退出",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						setProgressBarIndeterminateVisibility(true);	
		
						// quit() starts its own thread for the server call, so finish() follows
						// without waiting for the reply.
						new Thread() { // 建立局部线程
							public void run() {
						    	config.set_cz_list("退出主菜单");  
								
								quit(); // 向服务器登记退出
								finish(); // 退出程序
								
							}
						}.start();
					}
					}).create().show();

		}
		return false;
	}

	/**
	 * Tells the server the session ended by posting CZ=QUIT with the stored Msession; the reply
	 * and any exception are ignored.
	 */
	public void quit(){
		new Thread() { // 建立局部线程
			public void run() {
				SharedPreferences settings3 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
				String Msession = settings3.getString("Msession", "");
				String ip_str = config.get_ZDT_SERVER(getApplicationContext());
				String urls =config.http_https + ip_str+ "/zdt/m_phone_login.jsp?CZ=QUIT&Msession="+ Msession;
				try{
					String result=config.httpPOST(urls,"");
				}catch (Exception e){}
			}
		}.start();	
		
	}	
	
	/**
	 * Sets up the window, the handler and the title-bar buttons, then compares the installed
	 * version name with the announced one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 显示进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示窗口标题栏
		setContentView(R.layout.menu_cxy_grid_activity);// 指定布局文件
        // 适配系统栏内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // System bar insets, applied as padding to the content root so the layout clears the
            // status and navigation bars.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

		SharedPreferences hide_myFlag = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
    	String  qiye_zt = hide_myFlag.getString("ZHZT", "");

		// send_str prefixes the action-log entries written by the alert dialogs; an empty value
		// turns that logging off.
		send_str="menu_shy";
		
		// 定义异常类编码
		config.err_program = "menu_shy_Grid_Activity.java";

		// 定义异常
		err_msg = getString(R.string.net_err).toString();

		setProgressBarIndeterminateVisibility(false);
		
		// 0x01 redraws the grid and 0x0A shows the unsupported-role alert; either way the progress
		// indicator is hidden afterwards.
		zzb_Handler = new Handler(message -> {
			if (message.what == 0x01) {
				show_menu();// 重新显示菜单
			}
			else if (message.what == 0x0A) {
                showAlert("您的账号角色为“送货员”，但这个角色属于专业版或综合版，您现在的企业版本不支持该功能，所以，您的送货员相关功能，是无法使用的。请系统管理员修改员工类别，或变更企业版本。");
			}
			setProgressBarIndeterminateVisibility(false);
			return true;
		});

		// 设置右上角按钮
		Button lr_button = (Button) findViewById(R.id.title_right);
		// Help button: opens the help page with the current ZHZT and user_lb as query parameters.
		lr_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		    	config.set_cz_list("help:menu");  
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");
				
				// 加载帮助文档
				String url=config.http_https+config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=menu_shy&os=android&qiye_zt="+qiye_zt+"&user_lb="+user_lb;
	    		config.zzb_open_url_activity(menu_shy_Grid_Activity.this, url);
			}
			
		});

		// 设置左上角按钮
		lr_button = (Button) findViewById(R.id.title_left);
		// Left button: the same quit flow as the back key, but here the positive button is the one
		// that quits.
		lr_button.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(menu_shy_Grid_Activity.this)
						.setTitle("请选择")
						.setMessage(R.string.quit_msg)
						.setPositiveButton("退出",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								setProgressBarIndeterminateVisibility(true);	
								
								new Thread() { // 建立局部线程
									public void run() {
								    	config.set_cz_list("退出主菜单");  
										
										quit(); // 向服务器登记退出
										finish(); // 退出程序
									}
								}.start();
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).create().show();
			}
		});
	
		// 版本检查
		SharedPreferences settings_phone = config.context.getSharedPreferences("SETTING_PREF",android.content.Context.MODE_PRIVATE| android.content.Context.MODE_MULTI_PROCESS);
		// VER_RQ and VER_SJ_RQ also gate ItemClickListener, where VER_SJ_RQ 1 with VER_RQ 0 locks
		// most items.
		VER_RQ = settings_phone.getInt("VER_RQ",0);
		VER_SJ_RQ = settings_phone.getInt("VER_SJ_RQ",0);
		new_VERNAME = settings_phone.getString("new_VERNAME", "");
		String now_VER = config.getVerName(getApplicationContext()).toString();
		float nowVER = 0, new_VER = 0;
		// A version name that fails to parse stays 0, which fails the > 0 tests below, so no
		// notice is shown.
		try {
			nowVER = Float.parseFloat(now_VER);
		} catch (Exception e) {
		}
		try {
			new_VER = Float.parseFloat(new_VERNAME);
		} catch (Exception e) {
		}
		
		String xbbName = settings_phone.getString("XBB", "");
		// Deadline notice when VER_SJ_RQ is 1 and VER_RQ days remain, e.g. installed 3.0 and
		// announced 3.5 give a gap of 0.5, above 0.1, so it shows; a gap of 0.05 shows nothing.
		if ((VER_SJ_RQ ==1)&&(VER_RQ > 0) && (nowVER > 0) && (new_VER > 0) && ((new_VER - nowVER) > 0.1)) {
			showAlert("有"+xbbName+"（"+new_VERNAME+"），请在 "+VER_RQ+"日内 升级您的软件，过期未升级的，将限制操作。"+ "\n\n"+ "升级方法：" +		"\n\n"+ "选择  账户管理->软件升级" +	 "\n\n"	+ "如升级安装失败，请:"+"\n（1）上传待传资料（若有）；"	+ "\n（2）关注微信号 wx_example；" +"\n（3）卸载本软件；" 	+ "\n（4）从微信下载安装新版软件。" );	
		} else {
			// Without a deadline, the same gap test gives a plain upgrade notice.
			if ((nowVER > 0) && (new_VER > 0) && ((new_VER - nowVER) > 0.1)) {
				showAlert("有"+xbbName+"（"+new_VERNAME+"），请升级，方法：" +		"\n\n"+ "选择  账户管理->软件升级" +	 "\n\n"	+ "如升级安装失败，请:"+"\n（1）上传待传资料（若有）；"	+ "\n（2）关注微信号 wx_example；" +"\n（3）卸载本软件；" 	+ "\n（4）从微信下载安装新版软件。" );	
			}
		}
	}

	/**
	 * Prompts only when config.dcxs_flag is 1 and the overlay permission is missing.
	 */
	void show_top(){
		if(config.dcxs_flag ==1) 
			if (!Settings.canDrawOverlays(this))
			{
	    		 showAlert_top("允许在屏幕顶层显示(打开在其他应用上层显示、悬浮窗)，以便系统显示紧急通知。点击允许设置，进去允许或打开开关");
			}
	}
	/**
	 * Non-cancelable dialog whose first button opens the system overlay-permission screen.
	 */
	private void showAlert_top(String message)
    { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("允许设置",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
									{
									   requestACTION_MANAGE_OVERLAY_PERMISSION();
									}
						})
				.setNeutralButton("取消",new DialogInterface.OnClickListener()
				{
							public void onClick(DialogInterface dialog,int id)
							{
								}
	                	});
		
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
    }

	/**
	 * Opens the system screen for this package's draw-over-other-apps permission only when it is
	 * not yet granted; a failed start is printed and otherwise ignored.
	 */
	public void requestACTION_MANAGE_OVERLAY_PERMISSION(){
		if (!Settings.canDrawOverlays(this))
		{
			try {
				Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
				intent.setData(Uri.parse("package:" + getPackageName()));

				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes items from the end one at a time, notifying the adapter after each removal, until
	 * the list is empty.
	 */
	private void deleteItem() {
	    int length = lstImageItem.size();
	    while (length > 0) {
	        // 删除集合的最后一条数据
	        lstImageItem.remove(length - 1);
	        saImageItems.notifyDataSetChanged();
	        length = lstImageItem.size();
	    }
	}
	/**
	 * Product edition from preference BB; both onResume and show_menu refresh it.
	 */
	int edition=0;
	/**
	 * Rebuilds the grid list and a new adapter from the current badge counts and preferences; it
	 * touches views, so it must run on the UI thread, and each count must be within 0..9 because
	 * it indexes recIds.
	 */
	public void show_menu() {
		if(lstImageItem!=null){
			// Empties the old list through the old adapter before a fresh list replaces it.
			deleteItem(); 
		}
		int[] recIds = { R.drawable.z0, R.drawable.z1, R.drawable.z2,
				R.drawable.z3, R.drawable.z4, R.drawable.z5, R.drawable.z6,
				R.drawable.z7, R.drawable.z8, R.drawable.z9, };

		int[] colors = { R.drawable.color_1, R.drawable.color_2,
				R.drawable.color_3, R.drawable.color_4, R.drawable.color_5,
				R.drawable.color_6, R.drawable.color_7, R.drawable.color_8,
				R.drawable.color_9, R.drawable.color_10, R.drawable.color_11,
				R.drawable.color_12 };

		GridView view = (GridView) findViewById(R.id.GridView01);
		view.setNumColumns(4);

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[0]);
		map.put("ItemImage", R.drawable.x_menu_98);
		// recIds[n] is the drawable for badge number n.
		map.put("shuzi_flag", recIds[noticeCount]); // 重置徽标数
		map.put("ItemText", "上级通知");
		 lstImageItem.add(map);
		 
		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[1]);
		map.put("ItemImage", R.drawable.x_menu_35);
		map.put("shuzi_flag", recIds[todoCount]); // 重置徽标数
		map.put("ItemText", "待办消息");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[2]);
		map.put("ItemImage", R.drawable.x_menu_4);
		map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
		map.put("ItemText", "工作日报");
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[3]);
		map.put("ItemImage", R.drawable.x_menu_12);
		map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
		map.put("ItemText", "考勤管理");
		lstImageItem.add(map);
		
        SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
        String user_lb = settings.getString("user_lb", "");
        String zt = settings.getString("zt", "");
        String code = settings.getString("code", "");
        String code001 = settings.getString("code", "");
        edition = settings.getInt("BB", 0);
        
        if(code==null) code="";
		// menu_id is the colour slot for the next optional item and goes up as optional items are
		// added.
		int menu_id=5;
		// Order management is hidden when code has 5 or more characters, unless it is longer than
		// 5 and edition is 1 or 5: 5 characters hide it; 12 characters with edition 1 show it; 12
		// with edition 0 hide it; 4 characters show it.
		if (code.length() >= 5 && !((code.length() > 5) && ((edition == 1) || (edition == 5)))) {
			// bb_zh_err limits the unsupported-role alert to the first hidden case in this
			// activity instance.
			if(bb_zh_err==0){
				bb_zh_err=1;
				
				Message mes = new Message(); // 提示版本不支持送货员功能
				mes.what = 0x0A;
				zzb_Handler.sendMessage(mes);
			}	
			// Order management does not take slot 4, so the next item gets colour 4.
			menu_id=4;
		}else{
			map = new HashMap<String, Object>();
			map.put("ItemImageN", colors[4]);
			map.put("ItemImage", R.drawable.x_menu_26);
			map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
			map.put("ItemText","订单管理");
			lstImageItem.add(map);
		}
		
			// String.indexOf returns 0 for an empty user_lb, so an empty category passes along
			// with A, P and AP; the code prefix must match as well.
			if (("AP".indexOf(user_lb) >= 0)&&code001.startsWith("001000000090")) {
				map = new HashMap<String, Object>();
				// % 12 keeps the colour index inside the twelve-entry colors array.
				map.put("ItemImageN", colors[menu_id % 12]);
				map.put("ItemImage", R.drawable.jiagebiaoqian);
				map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
				map.put("ItemText", "活动管理");
				lstImageItem.add(map);
				menu_id++;
			}
		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[menu_id % 12]);
		map.put("ItemImage",R.drawable.x_menu_19);
		map.put("shuzi_flag", recIds[pendingFileCount]); // 重置徽标数
		map.put("ItemText", "待传资料");
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[(menu_id + 1) % 12]);
		map.put("ItemImage",R.drawable.x_menu_77);
		map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
		map.put("ItemText", "账户管理");
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[(menu_id + 2) % 12]);
		map.put("ItemImage", R.drawable.menu_help);
		map.put("ItemText", "操作帮助");
        
        // 未读过帮助时显示提示标记
		{
			int zdt_help_read_flag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS).getInt("help_read_flag", 0);
			// A help-read flag of 0 or less shows the duihaom mark; tapping 操作帮助 sets the flag to
			// 1.
			if (zdt_help_read_flag <= 0) {
				map.put("shuzi_flag", R.drawable.duihaom);
			}else{
				map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
			}
		}
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[(menu_id + 3) % 12]);
		map.put("ItemImage", R.drawable.x_menu_11);
		map.put("ItemText", "用户必读");
		lstImageItem.add(map);
		 
        String hid_default =settings.getString("FZB_XS_FLAG", "1");
		// The default "1" leaves out the two extra items; only "0" adds them and moves the colour
		// slot on by 2.
		if(hid_default.equals("0")){
			map = new HashMap<String, Object>();
			map.put("ItemImageN", colors[(menu_id + 4) % 12]);
			map.put("ItemImage", R.drawable.x_menu_26);
			map.put("ItemText", "防 作 弊");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", colors[(menu_id + 5) % 12]);
			map.put("ItemImage", R.drawable.icon_45);
			map.put("shuzi_flag", recIds[badgeIndex]); // 重置徽标数
			map.put("ItemText", "版本简介");
			lstImageItem.add(map);
			menu_id += 2;
		}

		 // 退出登录项只建不加入菜单
		 map = new HashMap<String, Object>();
		 map.put("ItemImageN", colors[(menu_id + 4) % 12]);
		 map.put("ItemImage", R.drawable.f_menu_48);			
		 map.put("ItemText", "退出登录");
		 
		// Keys map to view ids by position: ItemImage, shuzi_flag, ItemText and ItemImageN.
		saImageItems = new SimpleAdapter(this, lstImageItem, // 数据源
				R.layout.night_item, // night_item的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage","shuzi_flag", "ItemText","ItemImageN" },
				// 子项视图ID
				new int[] { R.id.ItemImage,R.id.shuzi_flag,R.id.ItemText,R.id.ItemImageN});
		 
		
		// 添加并且显示
		view.setAdapter(saImageItems);
		// 添加消息处理
		view.setOnItemClickListener(new ItemClickListener());
		
		SharedPreferences qd_flag = config.context.getSharedPreferences("set_phone_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		int set_phone_flag = qd_flag.getInt("set_phone_flag", 0);

	}

	/**
	 * Dispatches on the tapped item's ItemText, so a renamed grid item needs its matching branch
	 * here renamed too.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);

			// 显示所选Item的ItemText
			String menu_id = (String) item.get("ItemText");

			
			String now_VER = config.getVerName(getApplicationContext()).toString();
			// VER_SJ_RQ 1 with VER_RQ 0 locks the grid: unless the installed version name equals
			// new_VERNAME, only 账户管理 stays usable.
			if ((VER_SJ_RQ == 1)&&(VER_RQ == 0)) {
				if(!new_VERNAME.equals(now_VER)){// 不是最新版就锁定
					if (!(menu_id.equals("账户管理"))) {
				    	{
				    		showAlert("必须升级软件，才能使用此功能。\n\n"+ "升级方法：" +	 "\n\n"	+"选择  账户管理->软件升级");		
					    	return;
				    	}
					}
				}
			}
			
			setTitle(menu_id);
			Intent intent = new Intent();
	    	// Logs the chosen item before dispatch.
	    	config.set_cz_list(menu_id);  

			if(menu_id.equals("上级通知")){    
		        intent.setClass(menu_shy_Grid_Activity.this,ListView_GSTZ_Activity.class);
		        intent.putExtra("form", menu_id);   
				startActivity(intent);							
		 	}

			else if(menu_id.equals("待办消息")){  
		        intent.setClass(menu_shy_Grid_Activity.this,ListView_dbsy_Activity.class);
		        intent.putExtra("zhuyi", "说明");
		        intent.putExtra("form", menu_id);    
				startActivity(intent);
		 	}
		 
			else if(menu_id.equals("信息汇报")){   
		        intent.setClass(menu_shy_Grid_Activity.this,zdt_xxhb_Activity.class);
		        intent.putExtra("form", menu_id);    
				startActivity(intent);
		 	}
			else if(menu_id.equals("查看反馈")){   	
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("工作日报")){   
				intent.setClass(menu_shy_Grid_Activity.this,sub_menu_rbgl_Grid_Activity.class);
		        intent.putExtra("form", menu_id);  
				startActivity(intent);
		 	}
			else if(menu_id.equals("日报管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("我的团队")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("考勤管理")){   
		        intent.setClass(menu_shy_Grid_Activity.this,sub_menu_kqgl_Grid_Activity.class);
		        intent.putExtra("zhuyi", "说明");
		        intent.putExtra("form", menu_id);    
				startActivity(intent);
		 	}
			else if(menu_id.equals("终端管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("经销商管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("订单管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("价格稽核")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("商品管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("业务数据")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("数据提报")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("查询统计")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("待传资料")){   
		        intent.setClass(menu_shy_Grid_Activity.this,upload_zc_pic_Activity.class);
		        intent.putExtra("form", menu_id);    
		        // Opened for a result with request code 1.
		        startActivityForResult(intent, 1);  
		 	}
			else if(menu_id.equals("账户管理")){   
		        intent.setClass(menu_shy_Grid_Activity.this,sub_menu_zhgl_Grid_Activity.class);
		        intent.putExtra("zhuyi", "说明");
		        intent.putExtra("form", menu_id);    
				startActivity(intent);
		 	}				
			else if(menu_id.equals("版本简介")){   
		        intent.setClass(menu_shy_Grid_Activity.this,yindao2_Activity.class);
				startActivity(intent);
		 	}
			
			else if(menu_id.equals("销售清单")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("陈列拍照")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("话术管理")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("培训资料")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("考试")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("光荣榜")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("培训考试")){   	    			
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("学习园地")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();
		 	}
			else if(menu_id.equals("其他功能")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();						 	
			}
			else if(menu_id.equals("更新记录")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();						 	
			}
			else if(menu_id.equals("系统公告")){   
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();						 	
			}
			else if (menu_id.equals("修改密码")) {
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();						 	
			} 
	 
	 		else if (menu_id.equals("软件升级")) {
		    	Toast.makeText(config.context,menu_id + "被注释", Toast.LENGTH_LONG).show();						 	
			} 
			else if (menu_id.equals("了解终端通")) {
				config.zzb_open_url_activity(menu_shy_Grid_Activity.this,"http://www.app.example/m/");
			}
	 		else if (menu_id.equals("关注微信")) {
		        intent.setClass(menu_shy_Grid_Activity.this,join_weixin_Activity.class);
				startActivity(intent);
			}
	        else if(menu_id.equals("操作帮助")){
	            SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE	  | android.content.Context.MODE_MULTI_PROCESS);
	            String user_name = settings.getString("user_name", "");
	            String user_lb = settings.getString("user_lb", "");
	            int    edition = settings.getInt("BB",0);
			
        		// Marks help as read, so the next redraw drops the unread mark from the help item.
        		SharedPreferences helpread_flag = config.context.getSharedPreferences("SETTING_PREF"+"_help_read_flag", android.content.Context.MODE_PRIVATE   | android.content.Context.MODE_MULTI_PROCESS);
        		int    zdt_help_read_flag = helpread_flag.getInt("help_read_flag",0);
        		if(zdt_help_read_flag!=1)
        			helpread_flag.edit().putInt("help_read_flag",1).commit();
	            
				SharedPreferences flag_qdjg = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE  | android.content.Context.MODE_MULTI_PROCESS);	
				float WZJK=0;
				// WZJK may be stored as a float or an int; getFloat on an int value throws
				// ClassCastException, so the catch falls back to getInt.
				try{
					WZJK=flag_qdjg.getFloat("WZJK", (float) 1.0);
				} catch (Exception ex) {
					WZJK = flag_qdjg.getInt("WZJK", 1);
				}
				// delay is ten times WZJK, truncated: 1.0 gives 10, 1.5 gives 15.
				int	   delay=(int)(WZJK*10);
				
				try {// 处理请求
					String dmsg_str = "name="+user_name+"&lb="+user_lb+"&bb="+edition+"&delay="+delay;

					String ip_str = config.get_ZDT_SERVER(getApplicationContext());
					config.zzb_open_url_activity(menu_shy_Grid_Activity.this, config.http_https+ip_str+"/m/zzb_cz10bz.jsp?"+dmsg_str);
				
				}
				catch (Exception e) {
				}
	        }
			else if(menu_id.equals("用户必读")){   

				SharedPreferences flag_qdjg = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE  | android.content.Context.MODE_MULTI_PROCESS);	
				float WZJK=0;
				try{
					WZJK=flag_qdjg.getFloat("WZJK", (float) 1.0);
				} catch (Exception ex) {
					WZJK = flag_qdjg.getInt("WZJK", 1);
				}
				int	   delay=(int)(WZJK*10);
				
				try {// 处理请求
				String ip_str = config.get_ZDT_SERVER(menu_shy_Grid_Activity.this.getApplicationContext());
				config.zzb_open_url_activity(menu_shy_Grid_Activity.this, config.http_https+ip_str+"/m/zzb_guiji_video.jsp?os=android&delay="+delay);
				
				}
				catch (Exception e) {
				}
        	
		 	}
			else if(menu_id.equals("防 作 弊")){ 
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE   | android.content.Context.MODE_MULTI_PROCESS);
			    String zhuyi = settings.getString("FZB_XS_FLAG", "0");
 				String qiye_zt = settings.getString("ZHZT", "");
			    // When FZB_XS_FLAG and ZHZT are both "0", the explanation dialog comes first and
			    // its OK button opens the page; otherwise the page opens directly.
			    if(zhuyi.equals("0") &&  qiye_zt.equals("0")){
			
			    	AlertDialog.Builder builder = new AlertDialog.Builder(menu_shy_Grid_Activity.this);
		        	builder.setMessage("系统管理员登录电脑（http://www.app.example），选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。")
		        	.setCancelable(false)
		        	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
		    				public void onClick(final DialogInterface dialog,final  int id){
		                    	try {
		            		        config.zzb_open_url_activity(menu_shy_Grid_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_fzb.jsp");

		                    	}catch (Exception e){}	
		                       }
		            			});
		                AlertDialog alert = builder.create();
		                alert.show();
				    }else{
				       	try {
				        	config.zzb_open_url_activity(menu_shy_Grid_Activity.this,"http://"+config.ZDT_SERVER+"/m/zzb_fzb.jsp");
				       	}catch (Exception e){}	
				    }
        	
		 	}
			else if(menu_id.equals("退出登录")){   
				// Same quit path as the back key, with a warning about keeping the app running in
				// the background.
				new AlertDialog.Builder(menu_shy_Grid_Activity.this)
				.setTitle("请选择")
				.setMessage("退出、重新登录？（上班期间，请按home隐藏app，让app在后台运行。不要将本app划出屏幕，这是杀掉app，会导致定位停止）")
				.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						setProgressBarIndeterminateVisibility(true);	
		
						new Thread() { // 建立局部线程
							public void run() {
						    	config.set_cz_list("退出主菜单");  
								
								quit(); // 向服务器登记退出
								finish(); // 退出程序
							}
						}.start();
					}
					})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
					}).create().show();
		 	}
		 	else{
				// Any item text without a branch shows a not-available toast.
				Toast.makeText(menu_shy_Grid_Activity.this.getApplicationContext(), menu_id+":本功能暂不开放！", Toast.LENGTH_LONG).show();
		 	}

		}
	}

    /**
     * Non-cancelable dialog whose first button asks for the battery-optimization exemption.
     */
    private void showAlert_htyx(String message)
    { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("设置",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
									{
									   requestIgnoreBatteryOptimizations();
									}
						})
				.setNeutralButton("取消",new DialogInterface.OnClickListener()
				{
							public void onClick(DialogInterface dialog,int id)
							{
								}
	                	});
		
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
    }
	
	/**
	 * Starts the system request to exempt this package from battery optimization; a failed start
	 * is printed and otherwise ignored.
	 */
	@SuppressLint("BatteryLife")
	public void requestIgnoreBatteryOptimizations() {
		try {
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 显示提示对话框
	private void showAlert(String Msgstr) {
		// Single-button dialog; the button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Msgstr)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final  int id) {
							}

						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Set to 1 while a track alert is open; showAlert_set returns early until a dialog button
	 * clears it.
	 */
	int showAlert_set_flag = 0;
	/**
	 * Shows at most one track alert at a time: logs it, cancels notification 1003 and opens the
	 * alert page in a WebView dialog.
	 */
	private void showAlert_set(String Msgstr) {

		if(showAlert_set_flag > 0) return;
		else showAlert_set_flag=1;
		
		if (send_str.length() > 0)
			config.set_cz_list(send_str + "-定位告警");

		NotificationManager notificationmanager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel(1003);
		
	    SharedPreferences SETTING_PREF = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
	    String zhzt = SETTING_PREF.getString("ZHZT", "");
	    String usr_lb = SETTING_PREF.getString("user_lb", "");
		
    	String url="";
		String ip_str = config.get_ZDT_SERVER(getApplicationContext());
		url=config.http_https + ip_str+ "/m/zzb_dw_gj.jsp?os=android&qiye_zt="+zhzt+"&user_lb="+usr_lb;
		zzb_open_gj_url_activity(url);
	}
	
	/**
	 * Loads url in a WebView with JavaScript enabled inside a non-cancelable dialog; both buttons
	 * reset showAlert_set_flag so a later alert can show.
	 */
	private void zzb_open_gj_url_activity(String url){
		    LayoutInflater inflater= LayoutInflater.from( this );
	    	View rootView = inflater.inflate( R.layout.zzb_open_url_activity, null );

			WebView m_webview=(WebView)rootView.findViewById(R.id.webview);
			WebSettings ws = m_webview.getSettings();
			ws.setJavaScriptEnabled(true);// 可用JS
			m_webview.setWebChromeClient(new WebChromeClient());
			m_webview.loadUrl(url);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(rootView).setCancelable(false)
			.setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
						public void onClick( final DialogInterface dialog, final int id) {
							if (send_str.length() > 0)
								config.set_cz_list(send_str + "-了解详情");
							
							showAlert_set_flag = 0;
							
							NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(menu_shy_Grid_Activity.this);
							boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
							// Each check depends on the one before: location permission counts
							// only when notifications are enabled, and the location service only
							// when permission is granted.
							boolean ok_loc = areNotificationsEnabled && config.loc_qx(menu_shy_Grid_Activity.this);
							boolean enable = ok_loc && config.isLocationEnabled(menu_shy_Grid_Activity.this);

							boolean inWhiteList = isIgnoringBatteryOptimizations();
							boolean inWhiteList_flag = true;
							
							// The overlay permission is required only when config.dcxs_flag is 1.
							if (config.dcxs_flag == 1 && !Settings.canDrawOverlays(menu_shy_Grid_Activity.this)) {
								inWhiteList_flag = false;
							}
							// When every check passes, ts_set_phone_Activity opens; any failure
							// opens phone_set_android_Activity instead.
							if ((areNotificationsEnabled) && (ok_loc) && (enable) && (inWhiteList) && (inWhiteList_flag)) {
								Intent intent = new Intent();
								intent.setClass(menu_shy_Grid_Activity.this,ts_set_phone_Activity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(menu_shy_Grid_Activity.this,phone_set_android_Activity.class);
								startActivity(intent);
							}
						}
					})
			.setNegativeButton("忽略", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							if (send_str.length() > 0)
								config.set_cz_list(send_str + "-忽略告警");
							showAlert_set_flag = 0;
						}
					});
			
			AlertDialog alert = builder.create();
			alert.show();
	}
	
    //获取指定字段名对应的词
    public String get_zd(String s,String s0){
    	// Finds "&"+s0+"=" in s and returns the text up to the next &, or null when the key is
    	// absent; a key at the very start without a leading & is not found. E.g. for s =
    	// "&GSTZ=3&DBSY=12", GSTZ gives "3" and DBSY gives "12", trimmed because it is the last
    	// field.
    	int ind;
    	String str="";
    	
		ind = s.indexOf("&"+s0+"=");
		if(ind>=0){
			// Skips the key plus its & and =, hence length + 2.
			str = s.substring(ind + s0.length() + 2);
		}
		else return null;
	
		ind = str.indexOf("&");
		if(ind>=0){
			str = str.substring(0,ind);
			return str;
		}
		else
			return str.trim();
    }

	String new_VERNAME = "";
	/**
	 * Version data read in onCreate; bb_zh_err becomes 1 after the first unsupported-role alert.
	 */
	int VER_RQ = 0,VER_SJ_RQ = 0,bb_zh_err=0;
	
	/**
	 * Returns 1 when it shows the phone-settings dialog and 0 when it skips: dialog already open
	 * (qx_flag), not on duty, no failing setting, or the current time slot already alerted.
	 */
	private int showAlert_qx() {
		SharedPreferences flag_qdjg = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE  | android.content.Context.MODE_MULTI_PROCESS);	
		
		// kk is the 1-24 hour field.
		SimpleDateFormat format_str = new SimpleDateFormat("yyyy.MM.dd.kk.mm");// yyyy.MM.dd.kk.mm.ss 年月日时分秒
		String nowDate0 = format_str.format(new java.util.Date());
		
		if(qx_flag>0){
			Toast.makeText(getApplicationContext(), "上次显示，仍在", Toast.LENGTH_LONG).show();
			return 0;
		}
		
		String gz_zt_str=flag_qdjg.getString("gz_zt_str", "");
		if(!gz_zt_str.equals("A")){//不上班，不提示
			return 0;
		}
		
		int not_cnt=config.qx_phone_set(this);
		if(not_cnt<=0) return 0;
		
		String nowDate="";
		SharedPreferences flag_old = config.context.getSharedPreferences("show_qx_cs", android.content.Context.MODE_PRIVATE  | android.content.Context.MODE_MULTI_PROCESS);	
		int show_qx_cs = flag_old.getInt("show_qx_cs", 0);

		// 告警次数越多，提示间隔越长
		if(show_qx_cs<config.gjcs[0]){
		 	// Fewer past alerts mean finer slots: below gjcs[0] the key keeps the whole minute;
		 	// then it drops 1 character (…09.4, a ten-minute slot), 2 characters (…09., an hour),
		 	// or 4, keeping only the first hour digit.
		 	nowDate = nowDate0.substring(0, nowDate0.length());
		}	
		else if(show_qx_cs>=config.gjcs[0] && show_qx_cs<config.gjcs[1]) {
		 	nowDate = nowDate0.substring(0, nowDate0.length()-1);
		}	
		else if(show_qx_cs>=config.gjcs[1] && show_qx_cs<config.gjcs[2]) {
		 	nowDate = nowDate0.substring(0, nowDate0.length()-2);
		}	
		else {
		 	nowDate = nowDate0.substring(0, nowDate0.length()-4);
		}	
		
		SharedPreferences hide_phoneHHcFlag = config.context.getSharedPreferences("phone_HH", android.content.Context.MODE_PRIVATE|android.content.Context.MODE_MULTI_PROCESS);
    	String  phone_HH = hide_phoneHHcFlag.getString("phone_HH", "");
    	
		// Same slot as the last alert, so nothing is shown.
		if(!phone_HH.equals(nowDate)) {

		}else {
			return 0;
		}
		
		// Counter capped at 9999; it also appears in the dialog title.
		if (show_qx_cs < 9999) {
			show_qx_cs++;
			flag_old.edit().putInt("show_qx_cs", show_qx_cs).commit();
		}
		
		hide_phoneHHcFlag.edit().putString("phone_HH",nowDate).commit();// 同一时段不再显示
		
		if (send_str.length() > 0)
			config.set_cz_list(send_str + "-qx告警"+not_cnt);

		// Blocks further dialogs until one of the buttons resets qx_flag.
		qx_flag = 1;

		// 展示页面
		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(R.layout.zzb_open_url_activity, null);

    	String url="";
	    SharedPreferences SETTING_PREF = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
	    String zhzt = SETTING_PREF.getString("ZHZT", "");
	    String usr_lb = SETTING_PREF.getString("user_lb", "");
		String ip_str = config.get_ZDT_SERVER(getApplicationContext());
		url=config.http_https + ip_str+ "/m/zzb_dw_gj.jsp?id=2&os=android&qiye_zt="+zhzt+"&user_lb="+usr_lb;

		WebView m_webview = (WebView) rootView.findViewById(R.id.webview);
		WebSettings ws = m_webview.getSettings();
		ws.setJavaScriptEnabled(true);// 可用JS
		m_webview.setWebChromeClient(new WebChromeClient());
		m_webview.loadUrl(url);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("7-手机设置问题-" + show_qx_cs)
				.setView(rootView).setCancelable(false)
				.setNegativeButton("检查设置",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								qx_flag = 0;
								if (send_str.length() > 0)
									config.set_cz_list(send_str + "-qx设置");

						        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(menu_shy_Grid_Activity.this);
						        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
						        boolean ok_loc = areNotificationsEnabled && config.loc_qx(menu_shy_Grid_Activity.this);
						        boolean enable = ok_loc && config.isLocationEnabled(menu_shy_Grid_Activity.this);
						        
						        boolean inWhiteList = isIgnoringBatteryOptimizations();
						        boolean inWhiteList_flag=true;
								if((config.dcxs_flag ==1) && (!Settings.canDrawOverlays(menu_shy_Grid_Activity.this)))
									inWhiteList_flag=false;
		    			        if((areNotificationsEnabled)&&(ok_loc)&&(enable)&&(inWhiteList)&&(inWhiteList_flag)) {
									Intent intent = new Intent();
									intent.setClass(menu_shy_Grid_Activity.this,ts_set_phone_Activity.class);
									startActivity(intent);
		    			        }
		    			        else{
		    			        	Intent intent = new Intent();
		    			        	intent.setClass(menu_shy_Grid_Activity.this,phone_set_android_Activity.class);
									startActivity(intent);
		    			        	}

							}
						})
				.setNeutralButton("忽略",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final  int id) {
								qx_flag = 0;
								if (send_str.length() > 0)
									config.set_cz_list(send_str + "-qx忽略");
							}

						});

		AlertDialog alert = builder.create();

		// With the overlay permission, the dialog window becomes TYPE_APPLICATION_OVERLAY so it
		// can appear over other apps; a failure leaves the normal window type.
		if (Settings.canDrawOverlays(this)) {
		try {
			Window alertDialogWindow = alert.getWindow();
			if (alertDialogWindow != null)
				alertDialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}catch (Exception e){}
		}

		alert.show();
		return 1;
	}
	
	/**
	 * Set to 1 while the phone-settings dialog is open; both of its buttons set it back to 0.
	 */
	int qx_flag = 0;
	/**
	 * Log prefix set in onCreate; the dialogs log nothing while it is empty.
	 */
	String send_str = "";
	
}
