/*
 * Shows a four-column grid of menu tiles and opens other screens or dialogs when a tile is tapped.
 * Which tiles appear depends on the user name, the stored code and the user_lb flag read from
 * "SETTING_PREF". onCreate builds the grid once with every badge at zero. Each onResume fetches
 * badge counts on a worker thread and then posts message 1 to zzb_Handler, which on the main
 * thread sets show_menu_flag and rebuilds the grid through show_menu. ItemClickListener acts on
 * the tapped tile's label text, popWind_show and popWind_close step through a chain of tip
 * bubbles, and showAlert is the shared dialog whose second button empties the "dingwei_msg" log.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class sub_menu_zdt_Grid_Activity extends Activity
{
	/**
	 * Looked up in popWind_show and used as the anchor view for the tip popup.
	 */
	private LinearLayout rootlayout;
	
	/**
	 * Created in onCreate and released in onDestroy.
	 */
	MediaPlayer mPlayer;
	
	GridView gridview;
	/**
	 * One map per tile, with the keys ItemImageN, ItemImage, shuzi_flag and ItemText. show_menu
	 * builds a new list on each call, and the click listener reads the tapped map back through the
	 * adapter.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Replaced on every show_menu call; it binds the four map keys to the views of the night_item
	 * layout.
	 */
	SimpleAdapter saImageItems;
	
	private Button cancelBtn;
	private ImageView edit_tishi;
	private ImageView img;
	private TextView text_view;
	private Button tmBtn;
	private String tm_str;
	
	String user_name="";
	String user_lb="";
	
	/**
	 * Trace string: ",onR," is appended on each resume and ",menu," on each show_menu call.
	 */
	String zt_str="";
	private String kh_code,kh_name;
	private String la,lo;
	/**
	 * Stays 0 until the first count fetch has posted its message. While it is 0, popWind_show does
	 * nothing.
	 */
	int show_menu_flag=0;
	/**
	 * Badge counts, clamped to at most 9 so each one can index the ten-entry tp_yh array. In this
	 * file sl3 is only ever reset to 0.
	 */
	int sl1=0,sl2=0,sl3=0;
	/**
	 * Created in onCreate, so it exists before onResume's worker thread posts to it.
	 */
	private Handler zzb_Handler;
	
	private String WDMC="";
	/**
	 * Written by the worker thread in onResume; it holds the raw reply and is then reused for the
	 * sl2 value.
	 */
	String result="";
	
	/**
	 * The tip popup on screen now; it is dismissed before a new one is created.
	 */
	PopupWindow popWnd=null;
	// grid positions (1-based) at which the tip bubbles are shown, one after another
	int [] pop_xh={2,3,5,8,10,14};
	String [] tip_xx={"提示信息1","提示信息2","提示信息3","提示信息4","提示信息5","提示信息6"};
	/**
	 * Index of the next tip in pop_xh and tip_xx. It goes up by one for each bubble attempted and
	 * stops the chain at 6.
	 */
	int dq_pop_xh=0;
	/**
	 * Time in milliseconds of the last bubble shown; the next one needs at least 10 ms to have
	 * passed.
	 */
	long time_sc=0L;
	
	AssetManager am;
	@Override
	public void onResume()
	{
		super.onResume();
		zt_str=zt_str+",onR,";
		
		// When the active server differs from config.Zip_server, this only shows an informational
		// dialog; the fetch goes ahead either way.
		if (!config.ZDT_SERVER.equals(config.Zip_server))
		{
		showAlert("正在用："+config.ZDT_SERVER+"---主："+config.Zip_server
				+"。但本app并无主备概念，使用哪个，取决于登录页面哪个网址访问比较快。");
		}
		
		// Turned on here and turned off by the handler once message 1 arrives.
		setProgressBarIndeterminateVisibility(true);
	    // The HTTP call runs off the main thread. The thread only writes fields and posts a
	    // message; all view work happens in handleMessage.
	    new Thread()
	    {
	        public void run() {
	        	SharedPreferences read = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
	            String Msession= read.getString("Msession", "");
	            
	        // Built from the scheme, the current server, the page path, the session token and the
	        // operation CZ=GET_ZDT_COUNT.
	        String all_url=config.http_https
	        +config.get_ZDT_SERVER(getApplicationContext())
	        +"/zdt/zzb_ml2.jsp?Msession="+Msession+"&CZ=GET_ZDT_COUNT";

            try
            {
            	// Reset first, so a failed request leaves every badge at zero.
            	sl1=sl2=sl3=0;
            	result=config.httpPOST( all_url,"");
            	// Only a reply starting with "ok:" is parsed. The prefix is cut off and the rest
            	// is read as key=value fields through config.get_zd.
            	if (result.startsWith("ok:")) {
            		result=result.substring(3);
            		
            		String re1=config.get_zd(sub_menu_zdt_Grid_Activity.this, result, "sl1");
            		// Math.min caps the count, so a value of 15 becomes 9, the last index of
            		// tp_yh.
            		if (re1!=null)
						sl1=Math.min(Integer.parseInt(re1), 9);
            		
            		
            		// result is overwritten with the sl2 field, so the full reply is no longer
            		// held after this line.
            		result=config.get_zd(sub_menu_zdt_Grid_Activity.this, result, "sl2");
            		if (result!=null)
            			sl2=Math.min(Integer.parseInt(result), 9);
            		
            	}
            	
            	// A second cap applied on every path; it also covers sl3.
            	if (sl1>9) sl1=9;
            	if (sl2>9) sl2=9;
            	if (sl3>9) sl3=9;

            }
	        catch (Exception e) 
            { 
	        } 
	        
	        // Sent whether the fetch succeeded or failed, so the spinner always stops and the grid
	        // is always rebuilt.
	        Message message = new Message();
			message.what = 1;
			zzb_Handler.sendMessage(message);
	        }
	    }.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why these two calls
		// come first.
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// This layout has to provide GridView01, title, title_center, title_left, title_right and
		// loginRoot, which the other methods look up.
		setContentView(R.layout.sub_menu_kqgl_grid_activity);
		config.err_program="sub_menu_zdt_Grid_Activity.java";
		
		   // Pads the content view by the system bar insets, so the title bar and grid are not
		   // drawn under the status or navigation bars.
		   ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		     Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		     v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		     return insets;
		   });
		
		
		am = getAssets();
		mPlayer = new MediaPlayer();
		
		// user_lb and user_name are kept in fields because show_menu and the click handlers rely
		// on them.
		SharedPreferences preferences_user_id = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String Msession= preferences_user_id.getString("Msession", "");
		WDMC= preferences_user_id.getString("WDMC", "");
		user_lb= preferences_user_id.getString("user_lb", "");
		user_name= preferences_user_id.getString("user_name", "");
		String ZHZT= preferences_user_id.getString("zt", "");
		String code= preferences_user_id.getString("code", "");
		
		setTitle("终端通 - zdt专用功能");
		
		Intent intent=getIntent();
		// Location and customer extras from the caller; each is null when the caller did not
		// supply it.
		la=intent.getStringExtra("la");
		lo=intent.getStringExtra("lo");
		kh_code=intent.getStringExtra("kh_code");
		kh_name=intent.getStringExtra("kh_name");
		
	    // The first build runs with every sl count at 0, so each badge shows tp_yh[0] until the
	    // fetch finishes.
	    show_menu();

	    
	    // Created on the main thread, so handleMessage runs on the UI thread and can safely
	    // rebuild the grid.
	    zzb_Handler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					// Setting the flag here lets popWind_show run from now on.
					show_menu_flag=1;
					setProgressBarIndeterminateVisibility(false);
					show_menu();
					
				}

				return true;
			}
		});

	// Title bar: the left button closes this screen and the right button opens the help page.
	Button title_center = (Button)findViewById(R.id.title_center);
	title_center.setText("zdt专用功能");
	
	Button title_left_btn = (Button)findViewById(R.id.title_left);
	title_left_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
			finish();
		}
	});
	
	Button title_right_btn = (Button)findViewById(R.id.title_right);
	title_right_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
			// The help action is recorded through config.set_cz_list before the page opens.
			config.set_cz_list("help:sub_zdt");
			
			SharedPreferences read = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			// Reads the key "ZHZT" (onCreate reads "zt") and passes it and user_lb as the qiye_zt
			// and user_lb query parameters.
			String ZHZT= read.getString("ZHZT", "");
			String user_lb= read.getString("user_lb", "");
			

			String all_url=config.http_https
			+config.get_ZDT_SERVER(sub_menu_zdt_Grid_Activity.this.getApplicationContext())
			+"/m/zzb_help.jsp?id=sub_menu_zdt&os=android&qiye_zt="+ZHZT+"&user_lb="+user_lb;

			config.zzb_open_url_activity(sub_menu_zdt_Grid_Activity.this,all_url);
		}
	});
		
	}
	
	private void deleteItem() 
	{
		for (int i = lstImageItem.size(); i > 0;) 
		{
			lstImageItem.remove(lstImageItem.size() - 1);
			i = lstImageItem.size();
			saImageItems.notifyDataSetChanged();
		}
	}
	/**
	 * xx stays 0 in this file, so every tile badged with tp_yh[xx] shows the z0 image.
	 */
	private int xx=0;int xhi=0;
	public void show_menu()
	{
		zt_str=zt_str+",menu,";
		// Empties the old list so the current adapter sees no items before it is replaced.
		if (lstImageItem!=null) deleteItem();
		
		// Badge images indexed by a count from 0 to 9; the sl values are capped at 9 so the index
		// stays in range.
		int []tp_yh={R.drawable.z0,R.drawable.z1,R.drawable.z2,R.drawable.z3,R.drawable.z4,R.drawable.z5,R.drawable.z6,R.drawable.z7,R.drawable.z8,R.drawable.z9};
		
		// Twelve background colours. icon_srl % 12 cycles through them, so tile 1 and tile 13 both
		// get color_1.
		int [] v_color = 
			{ 	R.drawable.color_1, R.drawable.color_2, R.drawable.color_3 , R.drawable.color_4 , R.drawable.color_5 , R.drawable.color_6,
		R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10 , R.drawable.color_11 , R.drawable.color_12};
		
		gridview = (GridView)findViewById(R.id.GridView01);
		
		// popWind_show assumes these four columns when it divides the screen width by 4.
		gridview.setNumColumns( 4 );
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		SharedPreferences read = config.context.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			
		int icon_srl=0;
				
		String code= read.getString("code", "");
		if (code==null) code="";
		
		// Six tiles only for this one user name. Together with the next block and the two closing
		// tiles, this user gets 12 tiles when the code check below does not match.
		if (user_name.equals("123456"))
		{
	        map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "版本更新");
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "终端通通知");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "通知重装");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "推广SMS");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "华为push_demo");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "menu");
			lstImageItem.add(map);
			
			
		}
			
			
		// The non-short-circuit | evaluates all three equals calls, but the result is the same as
		// with ||. These users get four tiles; two of them carry the sl1 and sl2 badges.
		if (user_name.equals("123456")
		   |user_name.equals("13800000001")
		   |user_name.equals("13800000002")
		   )
		{
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[sl1]);
			map.put("ItemText", "客户回款");
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[sl2]);
			map.put("ItemText", "审批代理");
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "统计数据");
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.wsjl);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "解除绑定");
			lstImageItem.add(map);
			
		}
	
		// The remaining tiles need a code with this prefix. user_lb then picks one of two tile
		// sets, because the "Y" and non-"Y" checks below cover opposite cases.
		if (code.startsWith("001000000090"))
		{
			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[(icon_srl) % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.panku);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "帐号查轨迹");
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			map.put("ItemImageN", v_color[icon_srl % 12]);
			icon_srl++;
			map.put("ItemImage", R.drawable.menu_add_kh_tm);
			map.put("shuzi_flag", tp_yh[xx]);
			map.put("ItemText", "定位日志");
			lstImageItem.add(map);
			
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_200);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "电脑菜单");
				lstImageItem.add(map);
			}
			
			// user_lb "Y" set; the tile labelled "fff" carries the sl3 badge.
			if ( user_lb.equals("Y"))
			{
				// built but not added to the grid; only its colour slot is used up
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.panku);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "10分定位");
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_ico04);
				map.put("shuzi_flag", tp_yh[sl3]);

				map.put("ItemText", "fff");
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "注册企业");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_kh_09);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "试用客户");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "查询客户");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.wsjl);
				map.put("shuzi_flag", tp_yh[sl1]);
				map.put("ItemText", "客户回款");
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "我的客户");
				lstImageItem.add(map);
			}
			
			// Every user_lb value other than "Y" gets this set instead.
			if ( !user_lb.equals("Y"))
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_star);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "星级设定");
				lstImageItem.add(map);
				
				// built but not added to the grid; only its colour slot is used up
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.panku);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "10分定位");
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_ico04);
				map.put("shuzi_flag", tp_yh[sl3]);

				map.put("ItemText", "列注册客户");
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_kh_09);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "使用客户");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_kh_09);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "使用H客户");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "注册企业");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "查询客户");
				lstImageItem.add(map);
			
			{
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_add_kh_tm);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "我的客户");
				lstImageItem.add(map);
			}
				
				{
					map = new HashMap<String, Object>();
					map.put("ItemImageN", v_color[(icon_srl) % 12]);
					icon_srl++;
					map.put("ItemImage", R.drawable.menu_add_kh_tm);
					map.put("shuzi_flag", tp_yh[xx]);
					map.put("ItemText", "欠费客户");
					lstImageItem.add(map);
				}

				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.panku);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "照片测试");
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_kh_06);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "rfid");
				lstImageItem.add(map);
				
				map = new HashMap<String, Object>();
				map.put("ItemImageN", v_color[(icon_srl) % 12]);
				icon_srl++;
				map.put("ItemImage", R.drawable.menu_kh_06);
				map.put("shuzi_flag", tp_yh[xx]);
				map.put("ItemText", "Map_test");
				lstImageItem.add(map);
			}
		}
		

		// These last two tiles are added for every user, so the grid is never empty. Both maps
		// share this one icon resource.
		int icon = R.drawable.icon;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", v_color[(icon_srl) % 12]);
		icon_srl++;
		map.put("ItemImage", icon);
		map.put("shuzi_flag", tp_yh[xx]);
		map.put("ItemText", "强力唤醒");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImageN", v_color[(icon_srl) % 12]);
		icon_srl++;
		map.put("ItemImage", icon);
		map.put("shuzi_flag", tp_yh[xx]);
		map.put("ItemText", "某版用户");
		lstImageItem.add(map);
		
		// SimpleAdapter pairs each key with the view id at the same index in the second array, for
		// example "ItemText" with R.id.ItemText.
		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.night_item,
				new String[] { "ItemImage","shuzi_flag","ItemText", "ItemImageN" },
				new int[] { R.id.ItemImage,R.id.shuzi_flag,R.id.ItemText, R.id.ItemImageN });

		// A new adapter and a new click listener are attached on every rebuild.
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	// shows the next tip bubble, pointing at grid cell pop_xh[dq_pop_xh]
	public void popWind_show()
	{
		// Nothing happens until the first count fetch has finished.
		if (show_menu_flag>0)
		{
			long now=new Date().getTime();
			// The chain ends after the six entries of pop_xh. The check also needs at least 10 ms
			// since the previous bubble.
			if (dq_pop_xh<pop_xh.length && now-time_sc>=10L)
			{
				time_sc=now;
				int xh=pop_xh[dq_pop_xh];
				String tip=tip_xx[dq_pop_xh];
				dq_pop_xh++;
				
				WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm=new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				// One grid column is a quarter of the screen width; a 1080 px wide screen gives
				// 270.
				int cell_width=dm.widthPixels/4;
				int screen_height=dm.heightPixels;
				float density=dm.density;
				int density_dpi=dm.densityDpi;
				float res_density=getResources().getDisplayMetrics().density;
				// Row height in pixels, truncated to int. At density 3.0 it is 3 × 108 + 15.5 =
				// 339.5, which becomes 339.
				int row_height=(int)(density*108.0F+15.5F);
				
				if (popWnd!=null && popWnd.isShowing())
				{
					popWnd.dismiss();
				}
				
				try
				{
					rootlayout=(LinearLayout)findViewById(R.id.loginRoot);
					View contentView=LayoutInflater.from(this).inflate(R.layout.popuplayout,null);
					popWnd=new PopupWindow(this);
					popWnd.setContentView(contentView);
					
					LinearLayout pop_layout=(LinearLayout)contentView.findViewById(R.id.pop);
					pop_layout.removeAllViews();
					
					TextView top_space=new TextView(this);
					LinearLayout.LayoutParams top_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					// pos is the zero-based cell index: pos / 4 is the row and pos % 4 the column.
					// xh = 5 gives pos 4, which is row 1, column 0.
					int pos=xh-1;
					// Height of the top spacer: the rows above the target times the row height,
					// plus the title height, plus 80. With a row of 339 and xh = 5, that is 339 +
					// title + 80.
					top_params.height=pos/4*row_height+getStateBar_height()+80;
					top_space.setLayoutParams(top_params);
					// Opaque red, but alpha 0 makes the spacer invisible.
					top_space.setBackgroundColor(Color.RED);
					top_space.setAlpha(0.0F);
					pop_layout.addView(top_space);
					
					pop_layout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Toast.makeText(getApplicationContext(),"点圆内",Toast.LENGTH_LONG).show();
						}
					});
					
					LinearLayout row_layout=new LinearLayout(this);
					row_layout.setOrientation(LinearLayout.HORIZONTAL);
					
					TextView left_space=new TextView(this);
					LinearLayout.LayoutParams left_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					// The left spacer is two thirds of a cell high. Its width is the column offset
					// minus 10, held at 0 for column 0, where 0 − 10 would be −10. xh = 3 at 270
					// px gives 2 × 270 − 10 = 530.
					left_params.height=cell_width*2/3;
					int left_width=pos%4*cell_width-10;
					if (left_width<0)
						left_params.width=0;
					else
						left_params.width=left_width;
					left_space.setLayoutParams(left_params);
					row_layout.addView(left_space);
					
					ImageView circle=new ImageView(this);
					LinearLayout.LayoutParams circle_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					// The circle is a square 20 px wider than a cell, so 290 × 290 when the cell
					// is 270.
					cell_width+=20;
					circle_params.height=cell_width;
					circle_params.width=circle_params.height;
					circle.setLayoutParams(circle_params);
					circle.setImageResource(R.drawable.yuan_xx);
					circle.setScaleType(ImageView.ScaleType.FIT_CENTER);
					circle.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Tapping the circle closes this bubble and moves straight on to the
							// next one, which chains through pop_xh.
							popWind_close();
						}
					});
					row_layout.addView(circle);
					pop_layout.addView(row_layout);
					
					TextView tip_text=new TextView(this);
					LinearLayout.LayoutParams tip_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					tip_params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
					tip_text.setLayoutParams(tip_params);
					tip_text.setGravity(Gravity.CENTER);
					tip_text.setTextColor(Color.WHITE);
					tip_text.setTextSize(24.0F);
					// Shows the tip text and its 1-based cell number.
					tip_text.setText("\n\n"+tip+",xh="+xh);
					pop_layout.addView(tip_text);
					
					popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
					popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
					popWnd.setBackgroundDrawable(new BitmapDrawable());
					// The popup is full-screen and anchored at the top, so the
					// spacer heights alone place the circle.
					popWnd.showAtLocation(rootlayout,Gravity.TOP,0,0);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	private int getStateBar_height()
	{
		int resourceId=getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId>0)
		{
			getResources().getDimensionPixelSize(resourceId);
		}
		return ((LinearLayout)findViewById(R.id.title)).getHeight();
	}
	
	public void popWind_close()
	{
		if (popWnd!=null && popWnd.isShowing())
		{
			popWnd.dismiss();
		}
		popWind_show();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the player that onCreate created.
		if (mPlayer!=null) mPlayer.release();
		super.onDestroy();
	}
	
	String getStatusNfcDevice()
	{
		NfcAdapter nfcAdapter=NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter!=null && nfcAdapter.isEnabled())
		{
			return "enabled";
		}
		return "disabled";
	}
	
	// runs the command as root and returns its output, or null on failure
	public static String execByRuntime(String cmd)
	{
		config.dingwei_msg("execByRuntime...");
		config.dingwei_msg("execByRuntime...1");
		Process process=null;
		InputStreamReader isr=null;
		BufferedReader br=null;
		try
		{
			// The whole cmd is passed to su as the single argument after -c. Only standard output
			// is read.
			process=Runtime.getRuntime().exec(new String[]{"su","-c",cmd});
			isr=new InputStreamReader(process.getInputStream());
			br=new BufferedReader(isr);
			config.dingwei_msg("execByRuntime...2");
			char[] buf=new char[4096];
			StringBuilder sb=new StringBuilder();
			int read;
			// Reads in 4096-character chunks until read returns -1 at the end of the stream.
			while ((read=br.read(buf))>0)
			{
				sb.append(buf,0,read);
			}
			config.dingwei_msg("execByRuntime...3");
			return sb.toString();
		}
		catch (Exception e)
		{
			config.dingwei_msg("execByRuntime...4..."+e);
			e.printStackTrace();
			return null;
		}
		finally
		{
			config.dingwei_msg("execByRuntime...5");
			if (isr!=null)
			{
				try { isr.close(); } catch (Throwable t) {}
			}
			if (br!=null)
			{
				try { br.close(); } catch (Throwable t) {}
			}
			if (process!=null)
			{
				try { process.destroy(); } catch (Throwable t) {}
			}
		}
	}
	
	public String get_zd(String str, String key)
	{
		int start=str.indexOf("&"+key+"=");
		if (start<0) return null;
		String rest=str.substring(start+key.length()+2);
		int end=rest.indexOf("&");
		return end>=0 ? rest.substring(0,end) : rest;
	}
	
	private Bitmap getRoundRectBitmap(Bitmap bitmap)
	{
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		int side;
		if (width>height)
			side=height;
		else
			side=width;
		Bitmap output=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(output);
		Paint paint=new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		RectF rect=new RectF(0.0F,0.0F,side,side);
		float radius=side>>1;
		canvas.drawRoundRect(rect,radius,radius,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap,null,rect,paint);
		return output;
	}
	
	public static boolean isCharging(Context context)
	{
		return context.registerReceiver(null,new IntentFilter("android.intent.action.BATTERY_CHANGED"))
				.getIntExtra("plugged",-1)!=0;
	}
		
	class ItemClickListener implements AdapterView.OnItemClickListener 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			// The item is one of the maps from lstImageItem, so the cast and the "ItemText" lookup
			// match what show_menu stored.
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String itemText = (String) item.get("ItemText");

			Intent intent = new Intent();
			// Every tap is recorded before matching, including taps on labels that do nothing.
			config.set_cz_list(itemText);
			if (itemText.equals("参数配置"))
			{
				return;
			}

			if (itemText.equals("版本更新"))
			{
				return;
			}

			if (itemText.equals("终端通通知"))
			{
				intent= new Intent();
				intent.setClass(sub_menu_zdt_Grid_Activity.this, zdt_send_msg_Activity.class);
				startActivity(intent);
				return;
			}

			if (itemText.equals("推广SMS"))
			{
				return;
			}
			

			if (itemText.equals("通知重装"))
			{
				intent.setClass(sub_menu_zdt_Grid_Activity.this,zdt_TZ_A_sms_install_Activity.class);
				intent.putExtra("flag", "ZDT");
				startActivity(intent);
				return;
			}

			if (itemText.equals("客户回款"))
			{
				
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_list_fee_kh_qiye_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("审批代理"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,ListView_zcdls_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("统计数据"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,zdt_tjsj_Activity.class);
				startActivity(intent1);
				return;
			}

			if (itemText.equals("解除绑定"))
			{
				
				
				intent.setClass(sub_menu_zdt_Grid_Activity.this,select_yg_name_Activity.class);
				intent.putExtra("title",itemText);
				// Opened for a result with request code 1; the current user name is passed as
				// YWY_NAME.
				intent.putExtra("YWY_NAME",user_name);
				
				startActivityForResult(intent,1);
				
				return;
			}
			

			if (itemText.equals("消注册限制"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,zzb_qx_zhuce_xz_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}

			if (itemText.equals("列注册客户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_list_zckh_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			// Three labels share one target screen, and the label is passed as the title so that
			// screen can tell them apart.
			if (itemText.equals("使用客户")||itemText.equals("试用客户")||itemText.equals("我的客户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_list_zckh_zjsy_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("使用H客户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,ListView_zckh_zjsy_H_Activity.class);
				
				// Opens the list with empty date, company, agent and customer filters, and XTGLY
				// set to "0".
				intent1.putExtra("QSRQ","");
				intent1.putExtra("ZZRQ","");
				intent1.putExtra("QIYE_JC","");
				intent1.putExtra("ZDT_YWY_NAME","");
				intent1.putExtra("XTGLY","0");
				intent1.putExtra("KH_CODE","");
				
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("欠费客户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,ListView_qianfee_qiye_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("注册企业"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_list_zckh_qiye_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
				
			if (itemText.equals("查看照片"))
			{
				return;
			}
			
			// Opens the same screen as "列注册客户", but with this label as the title.
			if (itemText.equals("某版用户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_list_zckh_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			
			if (itemText.equals("照片测试"))
			{
				try{
					// Both values come from the "dingwei_msg" preferences file; a missing key
					// shows as an empty line.
					SharedPreferences preferences_dingwei_loc = config.context.getSharedPreferences("dingwei_msg", MODE_MULTI_PROCESS);
					String dingwei_loc = preferences_dingwei_loc.getString("dingwei_loc", "");
					CharSequence username = preferences_dingwei_loc.getString("USER_NAME_NULL", "");
					showAlert(username+"\n\n"+dingwei_loc);
				}
				catch (Exception e)
				{
					showAlert("操作出错。"+e);
				}
				return;
			}
			
			if (itemText.equals("查询客户"))
			{
				Intent intent1 = new Intent();
				intent1.setClass(sub_menu_zdt_Grid_Activity.this,select_list_kh_qiye_Activity.class);
				intent1.putExtra("title",itemText);
				startActivity(intent1);
				return;
			}
			
			if (itemText.equals("定位日志"))
			{
				try
				{
					SharedPreferences preferences_dingwei_msg = config.context.getSharedPreferences("dingwei_msg", MODE_MULTI_PROCESS);
					String dingwei_msg = preferences_dingwei_msg.getString("dingwei_msg", "");
					// long logs: keep the head and the last 8192 characters
					String show_msg = dingwei_msg.length()>8192
							? "leng="+dingwei_msg.length()+"\r\n"+dingwei_msg.substring(0,200)
							+"\r\n\r\n...\r\n\r\n"
							+dingwei_msg.substring(dingwei_msg.length()-8192,dingwei_msg.length())
							: dingwei_msg;
					// The charging state is read here; showAlert below displays only res_Setting
					// and show_msg.
					isCharging(config.context);
					String res_Setting = config.context.getSharedPreferences("res_Setting", MODE_MULTI_PROCESS)
							.getString("res_Setting", "");
					preferences_dingwei_msg.getString("USER_NAME_NULL", "");
					showAlert("备份恢复记录：\n"+res_Setting+"\n\n"+show_msg);
					// After the log is shown, the USER_NAME_NULL entry is set to an empty string.
					preferences_dingwei_msg.edit().putString("USER_NAME_NULL", "").commit();
				}
				catch (Exception e)
				{
					showAlert("操作出错。"+e);
				}
				return;
			}
			
			if (itemText.equals("电脑菜单"))
			{
				try
				{
					// Opens the server's menu page in whatever app handles ACTION_VIEW. If no app
					// can open it, the failure is ignored.
					Uri uri = Uri.parse(config.http_https+config.get_ZDT_SERVER(getApplicationContext())
							+"/zdt/zzb_menu.jsp?CZ=zdt6");
					Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent1);
				}
				catch (Exception e)
				{
				}
				return;
			}
			

			if (itemText.equals("rfid"))
			{

				try
                {
					// An explicit intent to the system UI recents component. If it cannot be
					// started, the exception text is shown in an alert.
					Intent intent1=new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
                    intent1.setClassName("com.android.systemui","com.android.systemui.recent.RecentsActivity");
                    intent1.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK |android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent1);
                } 
                catch (Exception e) 
                {
                	showAlert(""+e);
                }
				
				return;
			}
			
			if (itemText.equals("10分定位"))
			{
				// Opened for a result with request code 1; the current user name is passed as
				// YWY_NAME.
				intent.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_ywgj_Activity.class);
				intent.putExtra("title",itemText);
				intent.putExtra("YWY_NAME",user_name);
				startActivityForResult(intent,1);
				return;
			}
			
			if (itemText.equals("帐号查轨迹"))
			{
				// Opened for a result with request code 1; only the title is passed.
				intent.setClass(sub_menu_zdt_Grid_Activity.this,select_rq_guiji10f_Activity.class);
				intent.putExtra("title",itemText);
				startActivityForResult(intent,1);
				return;
			}
			
			if (itemText.equals("menu"))
			{
				return;
			}
			
			if (itemText.equals("Map_test"))
			{
				
		        // The dialog also displays play_xh, but saving writes back only user_lb_str.
		        SharedPreferences read = config.context.getSharedPreferences("user_lb_str", MODE_MULTI_PROCESS);
		        String user_lb_str = read.getString("user_lb_str", "");
		        
		        int play_xh = read.getInt("play_xh", 4);
		        
				LayoutInflater factory = LayoutInflater.from(sub_menu_zdt_Grid_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_dialog_userlb, null);
				
				EditText new_mm = (EditText)textEntryView.findViewById(R.id.new_mm);
				EditText edit_ylwj = (EditText)textEntryView.findViewById(R.id.ylwj);
				
				new_mm.setText(""+user_lb_str);
				edit_ylwj.setText(""+play_xh);

				new AlertDialog.Builder( sub_menu_zdt_Grid_Activity.this )
				.setTitle( "员工类别一个字母" )
				.setView( textEntryView )
				.setPositiveButton( "保存" , new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog , int whichButton )
					{
						EditText new_mm = (EditText)textEntryView.findViewById(R.id.new_mm);
						String new_user_lb_str = new_mm.getText().toString();
						
						SharedPreferences read = config.context.getSharedPreferences("user_lb_str", MODE_MULTI_PROCESS);
						SharedPreferences.Editor editer = read.edit();
						editer.putString("user_lb_str", ""+new_user_lb_str);
						editer.commit();
					}
				} )
				.setNegativeButton( "取消" , new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog , int whichButton )
					{
					}
				} )
				.create()
				.show();
				
				return;
			}
			
			if (itemText.equals("强力唤醒"))
			{
				SharedPreferences read = config.context.getSharedPreferences("qlhx_ms", MODE_MULTI_PROCESS);
				// Defaults of 500 and 4 are used when nothing has been saved yet.
				int qlhx_ms = read.getInt("qlhx_ms", 500);
				int play_xh = read.getInt("play_xh", 4);
				
				LayoutInflater factory = LayoutInflater.from(sub_menu_zdt_Grid_Activity.this);
				final View textEntryView = factory.inflate(R.layout.zzb_dialog_qlhx, null);
				
				EditText new_mm = (EditText)textEntryView.findViewById(R.id.new_mm);
				final EditText edit_ylwj = (EditText)textEntryView.findViewById(R.id.ylwj);
				
				new_mm.setText(""+qlhx_ms);
				edit_ylwj.setText(""+play_xh);
				
				new AlertDialog.Builder( sub_menu_zdt_Grid_Activity.this )
				.setTitle( "起始毫秒数" )
				.setView( textEntryView )
				.setPositiveButton( "保存" , new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog , int whichButton )
					{
						int new_qlhx_ms, new_play_xh;
						// Both fields must parse as integers. If either one fails, nothing is
						// written, so the earlier values stay.
						try
						{
							new_qlhx_ms = Integer.parseInt(((EditText)textEntryView.findViewById(R.id.new_mm)).getText().toString());
							new_play_xh = Integer.parseInt(edit_ylwj.getText().toString());
						}
						catch (NumberFormatException e)
						{
							return;
						}
						
						config.context.getSharedPreferences("qlhx_ms", MODE_MULTI_PROCESS).edit()
						.putInt("qlhx_ms", new_qlhx_ms).putInt("play_xh", new_play_xh).commit();
					}
				} )
				.setNegativeButton( "取消" , new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog , int whichButton )
					{
					}
				} )
				.create()
				.show();
				
				return;
			}
			
			if (itemText.equals("华为push_demo"))
			{
					// Builds one string of build and version fields, each after a numbered "--n--"
					// separator, and shows it in an alert.
					String p_info=""+Build.BOARD;
					p_info=p_info+"--1--"+Build.BOOTLOADER;
					p_info=p_info+"--2--"+Build.BRAND;
					p_info=p_info+"--3--"+Build.CPU_ABI;
					p_info=p_info+"--4--"+Build.CPU_ABI2;
					p_info=p_info+"--5--"+Build.DEVICE;
					p_info=p_info+"--6--"+Build.DISPLAY;
					p_info=p_info+"--7--"+Build.FINGERPRINT;
					p_info=p_info+"--8--"+Build.HARDWARE;
					p_info=p_info+"--9--"+Build.HOST;
					p_info=p_info+"--10--"+Build.ID;
					p_info=p_info+"--11--"+Build.MODEL;
					p_info=p_info+"--12--"+Build.MANUFACTURER;
					p_info=p_info+"--13--"+Build.PRODUCT;
					p_info=p_info+"--14--"+Build.RADIO;
					p_info=p_info+"--15--"+Build.TAGS;
					p_info=p_info+"--16--"+Build.TIME;
					p_info=p_info+"--17--"+Build.TYPE;
					p_info=p_info+"--18--"+Build.USER;
					p_info=p_info+"--19--"+Build.VERSION.RELEASE;
					p_info=p_info+"--20--"+Build.VERSION.CODENAME;
					p_info=p_info+"--21--"+Build.VERSION.INCREMENTAL;
					p_info=p_info+"--22--"+Build.VERSION.SDK;
					p_info=p_info+"--23--"+Build.VERSION.SDK_INT;
					showAlert(p_info);
					return;
			}
			
			// Reached by any label without a branch above, for example "fff", and by every label
			// added later that has no branch yet.
			Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows msg in a dialog that cannot be dismissed by back or by touching outside. Its "清除"
	 * button always empties the "dingwei_msg" log, whichever message is displayed. Any exception
	 * while building or showing the dialog is ignored.
	 */
	private void showAlert(String msg)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(sub_menu_zdt_Grid_Activity.this);
	
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					return;
				}
			})
			.setNegativeButton("清除", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					SharedPreferences preferences_dingwei_msg = config.context.getSharedPreferences("dingwei_msg", MODE_MULTI_PROCESS);
					// The log is emptied by storing an empty string under "dingwei_msg"; the key
					// is not removed.
					preferences_dingwei_msg.edit().putString("dingwei_msg", "" ).commit();
					return;
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e)
		{
			
		}
	}
}
