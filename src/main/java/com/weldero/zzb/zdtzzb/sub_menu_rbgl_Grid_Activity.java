/*
 * Builds a four-column grid menu of daily-report and approval-form entries and sends each tap to
 * another activity. onCreate sets up the window, the title buttons and zzb_Handler; onResume draws
 * the menu at once and, when needed, starts a background thread that asks the server for two
 * counts into sl1 and sl2. That thread posts message 1 to zzb_Handler, which hides the progress
 * spinner and redraws the menu on the UI thread, now showing the counts as digit badges. A tap
 * sets zx_select, which together with a stored time stamp decides whether the next onResume
 * fetches again.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class sub_menu_rbgl_Grid_Activity extends Activity {
	private Handler zzb_Handler;
	int BB = 0;
	SimpleAdapter saImageItems;
	private String WDMC="";
	ArrayList<HashMap<String, Object>> lstImageItem; // 存放文字、图片信息
	private int xx=0;
	int sl1=0;
	int sl2=0;
	String result = "";
	private String la;

	private String lo;

	private String kh_code;

	private String kh_name;
	String user_name="";
	int zx_select=0;
	
	@Override
	public void onResume() {
		super.onResume();
		show_menu();
		
		SharedPreferences select_date_setting;
		// MODE_MULTI_PROCESS makes the preferences reload from disk, so a stamp written by the
		// background thread below is read here.
		select_date_setting = getApplicationContext().getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS);
		String select_time_old= select_date_setting.getString("MENU_RBGL_TIME", "");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");       
		java.util.Date curDate = new Date(System.currentTimeMillis())  ;
		String select_time_new= formatter.format(curDate);
		// The yyyyMMddHHmm format gives 12 characters, and dropping the last one leaves a stamp
		// that changes every ten minutes; minutes 40 to 49 of one hour all give the same stamp.
		if(select_time_new.length()>=12){
			select_time_new=select_time_new.substring(0, select_time_new.length()-1);
		} 
		// A fetch runs when the ten-minute stamp has moved on, or when zx_select is 0, which holds
		// on the first visit and after returning from a form screen.
		if(!select_time_old.equals(select_time_new)||zx_select==0){
			setProgressBarIndeterminateVisibility(true);
			new Thread() {
				public void run() {
					SharedPreferences settings = getApplicationContext()
							.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
					String Msession = settings.getString("Msession", "");
					String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_ml2.jsp?Msession="
							+ Msession + "&CZ=GET_RBGL_COUNT";
					try {
						// Both counts are reset before each request, so a failed or non-"ok:"
						// reply leaves the badges at zero.
						sl1=0;
						sl2=0;
						result = config.httpPOST(url, "");
						// The part after "ok:" is read by get_zd, so each value must be preceded
						// by '&'; for "ok:&tb_sl=3&ds_sl=12" this gives sl1 = 3 and sl2 = min(12,
						// 9) = 9.
						if (result.startsWith("ok:")) {
							result = result.substring(3);
							String tb_sl=get_zd(result, "tb_sl");
							if(tb_sl!=null){
								// Capping at 9 keeps the count a valid index into the ten digit
								// images z0 to z9 used in show_menu.
								sl1=Math.min(Integer.parseInt(tb_sl), 9);
							}
							String ds_sl=get_zd(result, "ds_sl");
							if(ds_sl!=null){
								sl2=Math.min(Integer.parseInt(ds_sl), 9);
							}

						}
						if(sl1>9){
							sl1=9;
						}
						if(sl2>9){
							sl2=9;
						}

					} catch (Exception e) {

					}
					// The message is sent even after an exception, so the spinner is always hidden
					// and the menu redrawn.
					Message message = new Message();
					message.what = 1;
					zzb_Handler.sendMessage(message);

					SharedPreferences select_date_setting = getApplicationContext().getSharedPreferences("SELECT_TIME", MODE_MULTI_PROCESS);
					
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");       
					java.util.Date curDate = new Date(System.currentTimeMillis())  ;
					String select_time= formatter.format(curDate);
					if(select_time.length()>=12){
						select_time=select_time.substring(0, select_time.length()-1);
					} 
					// The stamp is computed again after the request rather than reused from
					// onResume, and commit writes it before the thread ends.
					select_date_setting.edit().putString("MENU_RBGL_TIME", select_time).commit();

				}
			}.start();		
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain title_center, title_left, title_right and GridView01, which are
		// looked up by id below and in show_menu.
		setContentView(R.layout.sub_menu_kqgl_grid_activity);
		config.err_program="sub_menu_rbgl_Grid_Activity.java";
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
	        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
	        return insets;
	    });
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String Msession=settings.getString("Msession", "");
		user_name=settings.getString("user_name", "");
		 WDMC=settings.getString("WDMC", "");
		 String user_lb=settings.getString("user_lb", "");
		la=getIntent().getStringExtra("la");
		lo=getIntent().getStringExtra("lo");
		kh_code=getIntent().getStringExtra("kh_code");
		kh_name=getIntent().getStringExtra("kh_name");
		 // The Handler is created here on the main thread, before onResume starts the worker
		 // thread, so zzb_Handler is set when that thread posts to it and the callback runs on the
		 // UI thread.
		 zzb_Handler = new Handler(new Handler.Callback() {
	            public boolean handleMessage(Message msg) {
	            	if (msg.what == 1) {
						setProgressBarIndeterminateVisibility(false);
	            		show_menu();
	            	}
					return true;


	            }
	            
	        });		
		 Button title_top_center = (Button) findViewById(R.id.title_center);
		title_top_center.setText("工作日报");
		Button title_top_button1 = (Button) findViewById(R.id.title_left);
		title_top_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Button title_top_button2 = (Button) findViewById(R.id.title_right);
		title_top_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 config.set_cz_list("help:sub_rb");
				SharedPreferences settings = getApplicationContext()
						.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String qiye_zt=settings.getString("ZHZT", "");
				 String user_lb=settings.getString("user_lb", "");
				// The help page URL carries the ZHZT setting as qiye_zt and the user class as
				// user_lb.
				String url=config.http_https+ config.get_ZDT_SERVER(getApplicationContext())+"/m/zzb_help.jsp?id=sub_menu_rbgl&os=android&qiye_zt="+qiye_zt+"&user_lb="+user_lb;
				config.zzb_open_url_activity(sub_menu_rbgl_Grid_Activity.this,url);
			}
		});


		}

	/**
	 * Routes a tap by the exact text of the item, so the labels compared here must match those put
	 * under "ItemText" in show_menu.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// /强转成HashMap<String, Object>。因为我在适配器中定义就是保存了我的文字和图片 ，也可以只保存其中一个。
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String title_str = (String) item.get("ItemText");
			Intent intent = new Intent();

			config.set_cz_list(title_str);
			// Setting zx_select to 1 skips the fetch on return unless the ten-minute stamp has
			// changed; the form entries below set it back to 0, so their counts are always fetched
			// again.
			zx_select=1;
			if (title_str.equals("提交日报")) { // 日报录入
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, ywy_rb_Activity.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			}else
			// 日报查询
			if(title_str.equals("日报查询")|title_str.equals("我的日报")){
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, select_rq_rbd_Activity.class);
				intent.putExtra("title", title_str);
				startActivityForResult(intent, 1);
			}else
			if(title_str.equals("日报审批")){
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, select_rq_rbd_Activity.class);
				intent.putExtra("title", title_str);
				startActivityForResult(intent, 1);
			}else
			if(title_str.equals("关注热点")){
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, select_rq_gzrd_list_Activity.class);
				intent.putExtra("title", title_str);
				startActivityForResult(intent, 1);
			}else
			if(title_str.equals("新填审批单")) {//填单
				zx_select=0;
				intent.setClass(sub_menu_rbgl_Grid_Activity.this,
						ListView_sbsp_Activity.class);
				intent.putExtra("from", "新填审批单");
				intent.putExtra("bz", "0");
				intent.putExtra("cz", "add");
				startActivityForResult(intent, 1);
			}else
			if(title_str.equals("我的审批单")) {
				zx_select=0;
				intent.setClass(sub_menu_rbgl_Grid_Activity.this,
						ListView_sbsp_sb_Activity.class);
				intent.putExtra("from", title_str);
				intent.putExtra("bz", "0");
				startActivity(intent);
			}else
			if(title_str.equals("待审单据")) {
				zx_select=0;
				intent.setClass(sub_menu_rbgl_Grid_Activity.this,
						ListView_sbsp_g_Activity.class);
				intent.putExtra("from",  title_str);
				intent.putExtra("sp_flag", "1");
				startActivity(intent);
			}else
			if(title_str.equals("填单记录")){
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, select_rq_cx_sbsp_Activity.class);
				intent.putExtra("from", title_str);
				intent.putExtra("sb_flag", "1");
				intent.putExtra("sp_flag", "0");
				startActivity(intent);
			}else

			if(title_str.equals("审批记录")){
				intent.setClass(sub_menu_rbgl_Grid_Activity.this, select_rq_cx_sbsp_Activity.class);
				intent.putExtra("from", title_str);
				intent.putExtra("sb_flag", "0");
				intent.putExtra("sp_flag", "0");
				startActivity(intent);
			}else
				if(title_str.equals("信息汇报")){
					intent.setClass(sub_menu_rbgl_Grid_Activity.this, zdt_xxhb_Activity.class);
					intent.putExtra("form",title_str);
					startActivity(intent);
				}
				else{//排除非正式菜单
			// Any label not matched above shows a "coming soon" toast.
			Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
			}
		}

	}


	/**
	 * Rebuilds the whole item list and a new adapter on every call, both from onResume and from
	 * the Handler after a fetch.
	 */
	public void show_menu(){

		// lstImageItem and saImageItems are set together at the end of each call, so when the list
		// exists the adapter that deleteItem notifies exists too.
		if (lstImageItem != null) {
			deleteItem();
		}

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		String user_lb=settings.getString("user_lb", "");

		int[] coler_image = new int[] {//颜色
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
				R.drawable.color_12
		};

		int[] shuzi_image = new int[] {
				R.drawable.z0,
				R.drawable.z1,
				R.drawable.z2,
				R.drawable.z3,
				R.drawable.z4,
				R.drawable.z5,
				R.drawable.z6,
				R.drawable.z7,
				R.drawable.z8,
				R.drawable.z9
			};
		int icon_srl=0;
		//准备要添加的数据条目
		GridView gridview = (GridView) findViewById(R.id.GridView01);
		gridview.setNumColumns(4);
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		String code=settings.getString("zt", "");
	    code=settings.getString("code", "");
	    code=settings.getString("code", "");
	    BB=settings.getInt("BB", 0);

		icon_srl=0;
		map = new HashMap<String, Object>();
		// icon_srl counts the items added so far, and icon_srl % 12 cycles through the twelve colour tiles by
		// position.
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_55);
		// xx stays 0 in this class, so items other than the two form-count entries show the z0
		// image.
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "提交日报");
		lstImageItem.add(map);

		icon_srl++;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_54);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "我的日报");
		lstImageItem.add(map);

		// Passes for a user_lb of A, D or G, and for any other substring of "ADG" such as "AD".
		if("ADG".indexOf(user_lb)>=0){
		icon_srl++;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_49);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "日报审批");
		lstImageItem.add(map);
		}

		icon_srl++;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_67);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "关注热点");
		lstImageItem.add(map);


		icon_srl++;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_15);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "新填审批单");
		lstImageItem.add(map);

		icon_srl++;
		map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", R.drawable.x_menu_68);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "填单记录");
		lstImageItem.add(map);


		// icon_srl advances here even when the block below is skipped. "信息汇报" therefore takes colour 5
		// for other users and colour 9 for A/D/G users.
		icon_srl++;
		if("ADG".indexOf(user_lb)>=0){
			map = new HashMap<String, Object>();
			map.put("ItemImageN", coler_image[icon_srl % 12]);
			map.put("ItemImage", R.drawable.x_menu_49);
			// sl1 comes from the server's tb_sl value and sl2 from ds_sl; both are capped at 9, so
			// the index stays within shuzi_image.
			map.put("shuzi_flag", shuzi_image[sl1]);
			map.put("ItemText", "我的审批单");
			lstImageItem.add(map);

			icon_srl++;
			map = new HashMap<String, Object>();
			map.put("ItemImageN", coler_image[icon_srl % 12]);
			map.put("ItemImage", R.drawable.x_menu_43);
			map.put("shuzi_flag", shuzi_image[sl2]);
			map.put("ItemText", "待审单据");
			lstImageItem.add(map);

			icon_srl++;
			map = new HashMap<String, Object>();
			map.put("ItemImageN", coler_image[icon_srl % 12]);
			map.put("ItemImage", R.drawable.x_menu_39);
			map.put("shuzi_flag", shuzi_image[xx]);
			map.put("ItemText", "审批记录");
			lstImageItem.add(map);

			icon_srl++;
		}

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.x_menu_35);
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", "信息汇报");
		lstImageItem.add(map);

		// Keys and view ids are matched by position, so each map value is bound to the view at the
		// same index, and night_item must contain all four ids.
		saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.night_item,// night_item的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "shuzi_flag", "ItemText","ItemImageN" },

				// night_item的XML文件里面对应的控件ID
				new int[] { R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText,R.id.ItemImageN });
		// 添加并且显示
		gridview.setAdapter(saImageItems);
		// 添加消息处理
		gridview.setOnItemClickListener(new ItemClickListener());
	}
	/**
	 * Removes items from the end one at a time and notifies the adapter after each removal,
	 * leaving an empty list before show_menu builds the new one.
	 */
	private void deleteItem() {
		
		int i = lstImageItem.size();
		while( i >0){
			lstImageItem.remove(i-1);
			saImageItems.notifyDataSetChanged();	
			i = lstImageItem.size();
		}
		
	}
	/**
	 * Shows a dialog that cannot be dismissed by Back; its one button only closes it, and any
	 * exception while showing it is swallowed.
	 */
	private void showAlert(String str_msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str_msg).setCancelable(false).setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							return;
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception er) {
		}
	}

	/**
	 * Finds the value of key in an &-separated string, or returns null when "&key=" does not
	 * occur, so a key at the very start with no '&' is not found. For "&tb_sl=3&ds_sl=12" and key
	 * "ds_sl", the key is found at 8 and the value starts at 8 + 5 + 2 = 15; with no further '&',
	 * the result is "12".
	 */
	public String get_zd(String txt,String key){
		int i=0;
		String zd="";
		String zz="";
		i=txt.indexOf("&"+key+"=");
		if(i<0){
			zd=null;
		}else{
			zz=txt.substring(i+key.length()+2);
			i=zz.indexOf("&");
			if(i>=0){
				zd=zz.substring(0,i);
			}else{
				// Only the last value in the string is trimmed; values ended by '&' are returned
				// as they are.
				zd=zz.trim();
			}
		}
		return zd;
	}
}
