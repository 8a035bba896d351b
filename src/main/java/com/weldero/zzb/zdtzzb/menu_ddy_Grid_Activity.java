/*
 * Each resume reads the check-in state and edition from shared preferences and re-sends the
 * on-duty or off-duty command as a broadcast. It then sets the status and wake buttons and draws
 * the tile grid at once. A thread meanwhile counts pending photos and fetches badge counts from
 * zzb_check_msg.jsp, then sends 0x01 so the main-thread Handler redraws the grid with them.
 * show_menu picks the tiles from the edition, code and FZB_XS_FLAG, and ItemClickListener
 * dispatches on the tile text after the forced-upgrade check. When the stored ten-minute stamp
 * changes, resume also checks the tracking flags and may open the location warning dialog.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单员（订单调度员）主菜单，user_lb "D"（下面可有送货员）。
 * Started by the login (MainActivity), ywy_test_ts_Activity, ywy_yong_ts_Activity and
 * set_ywy_Grid_Activity for role D, with no extras. Written in the style of its sibling
 * menu_shy_Grid_Activity (送货员): the same shared tiles, badges, quit dialog, help pages and
 * forced-upgrade gate, plus the hubs whose items the code opens to "AGD"/"ADG" (员工管理: an 订单员
 * adds 送货员 under him, Add_ywy_Activity; 考勤管理; 工作日报; WDMC管理) and the order-desk
 * screens (订单审核, 配送调度, 订单查询, 指导价、库存, 出货价格), which the order features of
 * 专业版/综合版 carry, as menu_shy's 订单管理 tile is gated.
 */
public class menu_ddy_Grid_Activity extends Activity {
	private DBHelper dbhelper;
	/**
	 * Index into recIds for tiles without a count; nothing in this class changes it, so those
	 * tiles all get recIds[0].
	 */
	private int badgeIndex = 0;
	// 徽标数：上级通知、待办消息、待传资料、反馈信息、工单数量
	private int noticeCount = 0, todoCount = 0, pendingFileCount = 0, feedbackCount = 0, workOrderCount = 0;

	/**
	 * Created in onCreate, which runs before onResume, so it exists when the badge thread and
	 * show_menu send messages to it.
	 */
	private Handler zzb_Handler;
	SimpleAdapter saImageItems;
	ArrayList<HashMap<String, Object>> lstImageItem;
	String err_msg = "";
	int edition = 0;
	String new_VERNAME = "";
	/**
	 * VER_RQ and VER_SJ_RQ are loaded in onCreate and feed both the startup upgrade alert and the
	 * click lock; bb_zh_err makes the unsupported-edition alert appear once per activity instance.
	 */
	int VER_RQ = 0, VER_SJ_RQ = 0, bb_zh_err = 0;
	/**
	 * Prefix for the operation-log entries written by showAlert_set, set to "menu_ddy" in
	 * onCreate.
	 */
	String send_str = "";

	public void onResume() {
		super.onResume();

		// The duty state only counts when save_date equals today's yyyyMMdd string; otherwise the
		// title says 未签到 and no broadcast is sent.
		String nowDate = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		SharedPreferences settings2 = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		String gz_zt_str = settings2.getString("gz_zt_str", "");
		String user_name = settings2.getString("user_name", "");
		String save_date = config.context.getSharedPreferences("save_date", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS).getString("date", "");
		SharedPreferences settings3 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		String Msession = settings3.getString("Msession", "");
		edition = settings3.getInt("BB", 0);

		config.set_cz_list("主菜单");

		if (gz_zt_str == null)
			gz_zt_str = "";
		String zt_str = "未签到";
		if (save_date.equals(nowDate) && gz_zt_str.equals("A")) {
			zt_str = "上班状态";
			// 发送签到指令
			Intent servIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");
			servIntent.putExtra("control", 2);
			servIntent.putExtra("qd_type", "A");
			servIntent.setPackage(getPackageName());
			servIntent.putExtra("user_name", user_name);
			servIntent.putExtra("Msession", Msession);
			sendBroadcast(servIntent);
		} else if (save_date.equals(nowDate) && gz_zt_str.equals("B")) {
			zt_str = "下班状态";
			// 发送签退 指令
			Intent servIntent = new Intent("com.zdt.zzb.action.CTL_ACTION");
			servIntent.putExtra("control", 2);
			servIntent.putExtra("qd_type", "B");
			servIntent.setPackage(getPackageName());
			servIntent.putExtra("user_name", user_name);
			servIntent.putExtra("Msession", Msession);
			sendBroadcast(servIntent);
		}
		// Editions 0 to 5 each get their own prefix; any other BB value leaves the title as it
		// was.
		if (edition == 1) setTitle("专业版-订单员:" + zt_str);
		else if (edition == 2) setTitle("定位版-订单员:" + zt_str);
		else if (edition == 0) setTitle("普及版-订单员:" + zt_str);
		else if (edition == 3) setTitle("工单版-订单员:" + zt_str);
		else if (edition == 4) setTitle("外巡版-订单员:" + zt_str);
		else if (edition == 5) setTitle("综合版-订单员:" + zt_str);

		ImageButton imageButton = (ImageButton) findViewById(R.id.qlhx);
		ImageButton imageButton1 = (ImageButton) findViewById(R.id.sbzt);
		Drawable ivi = getResources().getDrawable(R.drawable.x0);
		if (gz_zt_str.equals("A")) {
			ivi = getResources().getDrawable(R.drawable.xs);
			config.context = this.getApplicationContext();
			Binder.clearCallingIdentity();
			// While on duty without the overlay permission, this alert appears on every resume
			// until the permission is granted.
			if (!Settings.canDrawOverlays(config.context)) {
				config.showAlert(menu_ddy_Grid_Activity.this, "手机尚未设置好，请在《签到打卡》功能的拍照页面点《检查/设置权限》完成手机设置，否则，手机一旦黑屏，定位就会中断，影响您的考勤。若不需要自动定位轨迹，就不用设置了。");
			}
		} else if (gz_zt_str.equals("B"))
			ivi = getResources().getDrawable(R.drawable.xx);
		imageButton1.setBackground(ivi);
		imageButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				config.set_cz_list("上班状态_ddy");
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");

				// 打开上班状态页面
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_zcd.jsp?id=menu_ddy&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
				config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, url);
			}
		});

		SharedPreferences qlhx_flag = config.context.getSharedPreferences("qlhx", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		// A missing qlhx value defaults to 9, which hides the wake link; only stored values below
		// 5 show it.
		int qlhx_cs = qlhx_flag.getInt("qlhx", 9);
		if (qlhx_cs < 5) {
			imageButton.setBackground(getResources().getDrawable(R.drawable.qlhx));
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					config.set_cz_list("强力唤醒_ddy");
					SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
					String qiye_zt = settings.getString("ZHZT", "");
					String user_lb = settings.getString("user_lb", "");

					// 打开强力唤醒页面
					String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_qlhx.jsp?id=menu_ddy&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
					config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, url);
				}
			});
		} else {
			imageButton.setBackground(getResources().getDrawable(R.drawable.kun20x20));
			// Clearing the listener matters because the same button may have received the link on
			// an earlier resume.
			imageButton.setOnClickListener(null);
		}

		// The grid is drawn at once with the counts held so far, then redrawn when the thread
		// below finishes.
		show_menu();
		setProgressBarIndeterminateVisibility(true);

		new Thread() { // 建立局部线程
			public void run() {
				// 获取待上传图片张数（表在有照片待传时才建立）
				try {
					// The table exists only while photos wait for upload, so a failing query
					// leaves pendingFileCount at its previous value instead of zero.
					dbhelper = new DBHelper(menu_ddy_Grid_Activity.this);
					Cursor cursor = dbhelper.query("select file_name,ywy_name,zd_name,cxy_name,zt,bz_msg,lo,la,rq from zzb_pic_table");
					pendingFileCount = badgeCount(cursor.getCount());
					try {
						cursor.close();
					} catch (Exception e) {
					}
					dbhelper.close();
				} catch (Exception e) {
				}

				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				String user_name = settings.getString("user_name", "");
				String sDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
				String IMEI = config.getIMEI(getApplicationContext());

				String urls = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/zdt/zzb_check_msg.jsp?user_name=" + user_name + "&CZ=GET_GSTZ_COUNT&imei=" + IMEI + "&DateTime=" + sDate;
				try {
					String result = config.httpPOST(urls, "");
					// The reply is used only when it starts with "ok:"; the text after those three
					// characters holds the GSTZ, DBSY, FKXX and GDSL counts.
					if (result.startsWith("ok:")) {
						String s = result.substring(3);
						String tag_zd = config.get_zd(menu_ddy_Grid_Activity.this, s, "GSTZ");
						// A non-numeric field makes parseInt throw, which skips the remaining
						// fields so they keep their previous counts.
						if (tag_zd != null) noticeCount = badgeCount(Integer.parseInt(tag_zd));
						tag_zd = config.get_zd(menu_ddy_Grid_Activity.this, s, "DBSY");
						if (tag_zd != null) todoCount = badgeCount(Integer.parseInt(tag_zd));
						tag_zd = config.get_zd(menu_ddy_Grid_Activity.this, s, "FKXX");
						if (tag_zd != null) feedbackCount = badgeCount(Integer.parseInt(tag_zd));
						tag_zd = config.get_zd(menu_ddy_Grid_Activity.this, s, "GDSL");
						if (tag_zd != null) workOrderCount = badgeCount(Integer.parseInt(tag_zd));
					}
				} catch (Exception e) {
				}

				// Clamped again because counts left untouched above still hold old values, and
				// show_menu uses each one as an index into the ten-entry recIds.
				noticeCount = badgeCount(noticeCount);
				todoCount = badgeCount(todoCount);
				pendingFileCount = badgeCount(pendingFileCount);
				feedbackCount = badgeCount(feedbackCount);
				workOrderCount = badgeCount(workOrderCount);

				Message mes = new Message(); // 刷新菜单
				// The counts were set on this worker thread; the handler redraws the grid on the
				// main thread.
				mes.what = 0x01;
				zzb_Handler.sendMessage(mes);
			}
		}.start();

		String sDate0 = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new java.util.Date());
		SharedPreferences refer2 = config.context.getSharedPreferences("gj_time", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		String gj_time = refer2.getString("gj_time", "");
		// Dropping the last minute digit gives ten-minute resolution, e.g. "…-09:47" becomes
		// "…-09:4", so resumes within the same ten-minute block skip the check.
		String gj_time1 = sDate0.substring(0, sDate0.length() - 1);

		if (!gj_time.equals(gj_time1)) {// 时间（精确到十分钟）变了才检查
			// Stored before the check itself, so the next resume in this block does nothing even
			// while a warning is showing.
			refer2.edit().putString("gj_time", gj_time1).commit();

			SharedPreferences settings_zqd_flag = config.context.getSharedPreferences("zqd_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
			int zqd_flag = settings_zqd_flag.getInt("zqd_flag", 1);
			int sd_flag = settings_zqd_flag.getInt("sd_flag", 1);
			int hexz_flag = isIgnoringBatteryOptimizations() ? 1 : 0;

			SharedPreferences settings_ygj_flag = config.context.getSharedPreferences("ygj_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
			int ygj_flag = settings_ygj_flag.getInt("ygj_flag", 1);
			// Warns only when ygj_flag is 0 or below, the user is on duty, and at least one of
			// zqd_flag, sd_flag or the battery-optimization exemption is missing. ygj_flag goes
			// back to 1 at once, so one warning is shown each time that flag is lowered.
			if ((ygj_flag <= 0) && ((zqd_flag == 0) || (sd_flag == 0) || (hexz_flag <= 0)) && gz_zt_str.equals("A")) {
				settings_ygj_flag.edit().putInt("ygj_flag", 1).commit();
				SharedPreferences settings_dw_gjcs = config.context.getSharedPreferences("dw_gjcs", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				int dw_gjcs = settings_dw_gjcs.getInt("dw_gjcs", 0);
				// Counts warnings up to 101, then stops, e.g. 100 is stored as 101 and 101 stays.
				if (dw_gjcs <= 100) {
					dw_gjcs++;
					settings_dw_gjcs.edit().putInt("dw_gjcs", dw_gjcs).commit();
				}
				String gj_date_time = settings2.getString("gj_date_time", "");
				showAlert_set(gj_date_time + "发现轨迹不达标\n\n上班期间轨迹不能中断，见《主菜单-用户必读》。如达不到，99%的原因是手机设置没做好，或设置被改变。\n\n按《app主菜单-账户管理-手机设置》检查设置。" + "Z" + zqd_flag + "D" + sd_flag + "I" + hexz_flag);
				config.set_cz_list("定位不正常告警cs=" + dw_gjcs);
			}
		}
	}

	/**
	 * recIds has ten entries, so counts are clamped to 0–9, e.g. 15 becomes 9 and -2 becomes 0.
	 */
	private static int badgeCount(int n) {
		if (n < 0) return 0;
		if (n > 9) return 9;
		return n;
	}

	@SuppressLint("BatteryLife")
	private boolean isIgnoringBatteryOptimizations() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A null PowerManager counts as not exempt.
		return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called and false is always returned; a first back press (repeat
		// count 0) opens the quit dialog and held repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showAlert_quit();
		}
		return false;
	}

	// 退出对话框（左上角按钮、返回键）
	private void showAlert_quit() {
		new AlertDialog.Builder(menu_ddy_Grid_Activity.this)
				.setTitle("请选择")
				.setMessage(R.string.quit_msg)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setProgressBarIndeterminateVisibility(true);

						new Thread() { // 建立局部线程
							public void run() {
								config.set_cz_list("退出主菜单");

								// quit() starts its own thread to log out on the server, so finish
								// runs without waiting for the reply.
								quit(); // 向服务器登记退出
								finish(); // 退出程序
							}
						}.start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	public void quit() {
		new Thread() { // 建立局部线程
			public void run() {
				SharedPreferences settings3 = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				String Msession = settings3.getString("Msession", "");
				String ip_str = config.get_ZDT_SERVER(getApplicationContext());
				// The session token goes in the query with CZ=QUIT; any failure of the request is
				// ignored.
				String urls = config.http_https + ip_str + "/zdt/m_phone_login.jsp?CZ=QUIT&Msession=" + Msession;
				try {
					config.httpPOST(urls, "");
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window features have to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 显示进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示窗口标题栏
		setContentView(R.layout.menu_cxy_grid_activity);// 指定布局文件
		// 适配系统栏内边距
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		// Other methods read preferences through config.context, so it is set here if still null.
		if (config.context == null) config.context = getApplicationContext();

		send_str = "menu_ddy";

		// 定义异常类编码
		config.err_program = "menu_ddy_Grid_Activity.java";

		// 定义异常
		err_msg = getString(R.string.net_err);

		setProgressBarIndeterminateVisibility(false);

		// 0x01 redraws the grid after the badge thread; 0x0A comes once from show_menu when the
		// edition lacks the order tiles; both end by hiding the spinner.
		zzb_Handler = new Handler(message -> {
			if (message.what == 0x01) {
				show_menu();// 重新显示菜单
			} else if (message.what == 0x0A) {
				config.showAlert(menu_ddy_Grid_Activity.this, "您的账号角色为“订单员”，但这个角色属于专业版或综合版，您现在的企业版本不支持该功能，所以，您的订单员相关功能，是无法使用的。请系统管理员修改员工类别，或变更企业版本。");
			}
			setProgressBarIndeterminateVisibility(false);
			return true;
		});

		// 设置右上角按钮
		Button lr_button = (Button) findViewById(R.id.title_right);
		lr_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				config.set_cz_list("help:menu");
				SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");

				// 加载帮助文档
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=menu_ddy&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
				config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, url);
			}
		});

		// 设置左上角按钮
		lr_button = (Button) findViewById(R.id.title_left);
		lr_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showAlert_quit();
			}
		});

		// 版本检查
		SharedPreferences settings_phone = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		VER_RQ = settings_phone.getInt("VER_RQ", 0);
		VER_SJ_RQ = settings_phone.getInt("VER_SJ_RQ", 0);
		new_VERNAME = settings_phone.getString("new_VERNAME", "");
		String now_VER = config.getVerName(getApplicationContext());
		float nowVER = 0, new_VER = 0;
		try {
			nowVER = Float.parseFloat(now_VER);
		} catch (Exception e) {
		}
		try {
			new_VER = Float.parseFloat(new_VERNAME);
		} catch (Exception e) {
		}

		String xbbName = settings_phone.getString("XBB", "");
		// Both alerts need the newer version to exceed the installed one by more than 0.1, e.g.
		// 3.5 against 3.2 shows one and 3.3 against 3.25 does not. An unparsable version stays 0
		// and suppresses both. With VER_SJ_RQ 1 and a positive VER_RQ the alert names the days
		// left.
		if ((VER_SJ_RQ == 1) && (VER_RQ > 0) && (nowVER > 0) && (new_VER > 0) && ((new_VER - nowVER) > 0.1)) {
			config.showAlert(menu_ddy_Grid_Activity.this, "有" + xbbName + "（" + new_VERNAME + "），请在 " + VER_RQ + "日内 升级您的软件，过期未升级的，将限制操作。" + "\n\n" + "升级方法：" + "\n\n" + "选择  账户管理->软件升级");
		} else if ((nowVER > 0) && (new_VER > 0) && ((new_VER - nowVER) > 0.1)) {
			config.showAlert(menu_ddy_Grid_Activity.this, "有" + xbbName + "（" + new_VERNAME + "），请升级，方法：" + "\n\n" + "选择  账户管理->软件升级");
		}
	}

	/**
	 * Empties the old list from the end, notifying the old adapter at each removal, before
	 * show_menu replaces both list and adapter.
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
	 * The map keys match the from array of the SimpleAdapter built in show_menu; badge is a
	 * drawable id from recIds or duihaom.
	 */
	private HashMap<String, Object> item(int color, int image, int badge, String text) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImageN", color);
		map.put("ItemImage", image);
		map.put("shuzi_flag", badge);
		map.put("ItemText", text);
		return map;
	}

	public void show_menu() {
		if (lstImageItem != null && saImageItems != null) {
			deleteItem();
		}
		int[] recIds = {R.drawable.z0, R.drawable.z1, R.drawable.z2,
				R.drawable.z3, R.drawable.z4, R.drawable.z5, R.drawable.z6,
				R.drawable.z7, R.drawable.z8, R.drawable.z9,};

		int[] colors = {R.drawable.color_1, R.drawable.color_2,
				R.drawable.color_3, R.drawable.color_4, R.drawable.color_5,
				R.drawable.color_6, R.drawable.color_7, R.drawable.color_8,
				R.drawable.color_9, R.drawable.color_10, R.drawable.color_11,
				R.drawable.color_12};

		GridView view = (GridView) findViewById(R.id.GridView01);
		// Four fixed columns; tile colours cycle through the twelve colors entries by menu_id
		// modulo 12.
		view.setNumColumns(4);

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		lstImageItem.add(item(colors[0], R.drawable.x_menu_98, recIds[noticeCount], "上级通知"));
		lstImageItem.add(item(colors[1], R.drawable.x_menu_35, recIds[todoCount], "待办消息"));
		lstImageItem.add(item(colors[2], R.drawable.x_menu_4, recIds[badgeIndex], "工作日报"));
		lstImageItem.add(item(colors[3], R.drawable.x_menu_12, recIds[badgeIndex], "考勤管理"));
		lstImageItem.add(item(colors[4], R.drawable.x_menu_32, recIds[badgeIndex], "员工管理"));

		SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		String user_lb = settings.getString("user_lb", "");
		String code = settings.getString("code", "");
		String WDMC = settings.getString("WDMC", "");
		edition = settings.getInt("BB", 0);
		if (code == null) code = "";

		int menu_id = 5;
		// 订单员属于专业版或综合版（同送货员，menu_shy_Grid_Activity）
		if (code.length() >= 5 && !((code.length() > 5) && ((edition == 1) || (edition == 5)))) {
			if (bb_zh_err == 0) {
				bb_zh_err = 1;

				Message mes = new Message(); // 提示版本不支持订单员功能
				mes.what = 0x0A;
				zzb_Handler.sendMessage(mes);
			}
		} else {
			// menu_id moves from 5 to 11 over these six tiles, so the tiles after them start at
			// colors[11].
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_33, recIds[badgeIndex], WDMC + "管理"));
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_26, recIds[badgeIndex], "订单审核"));
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_24, recIds[badgeIndex], "配送调度"));
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_43, recIds[badgeIndex], "订单查询"));
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_50, recIds[badgeIndex], "指导价、库存"));
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.x_menu_17, recIds[badgeIndex], "出货价格"));
		}

		// Added when user_lb occurs in "AP" and code starts with 001000000090; this tile moves the
		// colour of every later tile on by one.
		if (("AP".indexOf(user_lb) >= 0) && code.startsWith("001000000090")) {
			lstImageItem.add(item(colors[menu_id++ % 12], R.drawable.jiagebiaoqian, recIds[badgeIndex], "活动管理"));
		}
		// E.g. with the order tiles and no 活动管理, menu_id is 11, so 待传资料, 账户管理, 操作帮助 and 用户必读 take
		// colors[11], [0], [1] and [2]. Without the order tiles menu_id stays 5 and they take
		// colors[5] to [8].
		lstImageItem.add(item(colors[menu_id % 12], R.drawable.x_menu_19, recIds[pendingFileCount], "待传资料"));
		lstImageItem.add(item(colors[(menu_id + 1) % 12], R.drawable.x_menu_77, recIds[badgeIndex], "账户管理"));

		// 未读过帮助时显示提示标记（操作帮助把已读写在 SETTING_PREF_help_read_flag）
		int zdt_help_read_flag = config.context.getSharedPreferences("SETTING_PREF_help_read_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS).getInt("help_read_flag", 0);
		// Until the help page has been opened (ItemClickListener then writes 1), the help tile
		// shows duihaom instead of a count badge.
		lstImageItem.add(item(colors[(menu_id + 2) % 12], R.drawable.menu_help, zdt_help_read_flag <= 0 ? R.drawable.duihaom : recIds[badgeIndex], "操作帮助"));

		// Built without shuzi_flag, so this tile carries no badge value.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImageN", colors[(menu_id + 3) % 12]);
		map.put("ItemImage", R.drawable.x_menu_11);
		map.put("ItemText", "用户必读");
		lstImageItem.add(map);

		String hid_default = settings.getString("FZB_XS_FLAG", "1");
		// FZB_XS_FLAG defaults to "1", so the 防 作 弊 and 版本简介 tiles appear only when the stored
		// value is "0".
		if (hid_default.equals("0")) {
			map = new HashMap<String, Object>();
			map.put("ItemImageN", colors[(menu_id + 4) % 12]);
			map.put("ItemImage", R.drawable.x_menu_26);
			map.put("ItemText", "防 作 弊");
			lstImageItem.add(map);

			lstImageItem.add(item(colors[(menu_id + 5) % 12], R.drawable.icon_45, recIds[badgeIndex], "版本简介"));
		}

		// Each redraw creates a new adapter and sets it on the same GridView with a new click
		// listener.
		saImageItems = new SimpleAdapter(this, lstImageItem, // 数据源
				R.layout.night_item, // night_item的XML实现
				// 动态数组与ImageItem对应的子项
				new String[]{"ItemImage", "shuzi_flag", "ItemText", "ItemImageN"},
				// 子项视图ID
				new int[]{R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN});

		// 添加并且显示
		view.setAdapter(saImageItems);
		// 添加消息处理
		view.setOnItemClickListener(new ItemClickListener());
	}

	// 订单查询：选好起止日期后列出订单
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for requestCode 1 (待传资料) are not handled here; that badge is refreshed by
		// onResume.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent();
			intent.setClass(menu_ddy_Grid_Activity.this, ListView_ddcx_index_Activity.class);
			intent.putExtra("QSRQ", data.getStringExtra("QSRQ"));
			intent.putExtra("ZZRQ", data.getStringExtra("ZZRQ"));
			startActivity(intent);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

			// 显示所选Item的ItemText
			String menu_id = (String) item.get("ItemText");

			String now_VER = config.getVerName(getApplicationContext());
			// The lock applies when VER_SJ_RQ is 1, VER_RQ is 0 and the stored new_VERNAME text
			// differs from the installed version name; then every tile except 账户管理 only shows the
			// upgrade alert.
			if ((VER_SJ_RQ == 1) && (VER_RQ == 0)) {
				if (!new_VERNAME.equals(now_VER)) {// 不是最新版就锁定
					if (!(menu_id.equals("账户管理"))) {
						config.showAlert(menu_ddy_Grid_Activity.this, "必须升级软件，才能使用此功能。\n\n" + "升级方法：" + "\n\n" + "选择  账户管理->软件升级");
						return;
					}
				}
			}

			// Dispatch is by tile text, so a renamed tile in show_menu needs the same text here;
			// the WDMC tile is compared with the current WDMC value.
			setTitle(menu_id);
			Intent intent = new Intent();
			config.set_cz_list(menu_id);

			SharedPreferences settings = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
			String WDMC = settings.getString("WDMC", "");

			if (menu_id.equals("上级通知")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_GSTZ_Activity.class);
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("待办消息")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_dbsy_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("工作日报")) {
				intent.setClass(menu_ddy_Grid_Activity.this, sub_menu_rbgl_Grid_Activity.class);
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("考勤管理")) {
				intent.setClass(menu_ddy_Grid_Activity.this, sub_menu_kqgl_Grid_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("员工管理")) {
				intent.setClass(menu_ddy_Grid_Activity.this, sub_menu_tdgl_Grid_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals(WDMC + "管理")) {
				intent.setClass(menu_ddy_Grid_Activity.this, sub_menu_khgl_Grid_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("订单审核")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_ddy_dd_index_Activity.class);
				startActivity(intent);
			} else if (menu_id.equals("配送调度")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_psdd_dd_index_Activity.class);
				startActivity(intent);
			} else if (menu_id.equals("订单查询")) {
				intent.setClass(menu_ddy_Grid_Activity.this, select_rq_Activity.class);
				// Opens the date picker for a result; onActivityResult turns its QSRQ and ZZRQ
				// into the order list.
				startActivityForResult(intent, 2);
			} else if (menu_id.equals("指导价、库存")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_list_shangpin_dd_chjg_Activity.class);
				startActivity(intent);
			} else if (menu_id.equals("出货价格")) {
				intent.setClass(menu_ddy_Grid_Activity.this, ListView_list_shangpin_dd_xdd_Activity.class);
				startActivity(intent);
			} else if (menu_id.equals("待传资料")) {
				intent.setClass(menu_ddy_Grid_Activity.this, upload_zc_pic_Activity.class);
				intent.putExtra("form", menu_id);
				startActivityForResult(intent, 1);
			} else if (menu_id.equals("账户管理")) {
				intent.setClass(menu_ddy_Grid_Activity.this, sub_menu_zhgl_Grid_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", menu_id);
				startActivity(intent);
			} else if (menu_id.equals("版本简介")) {
				intent.setClass(menu_ddy_Grid_Activity.this, yindao2_Activity.class);
				startActivity(intent);
			} else if (menu_id.equals("操作帮助")) {
				String user_name = settings.getString("user_name", "");
				String user_lb = settings.getString("user_lb", "");
				int edition = settings.getInt("BB", 0);

				// Marks the help as read, so the next show_menu drops the duihaom badge.
				SharedPreferences helpread_flag = config.context.getSharedPreferences("SETTING_PREF" + "_help_read_flag", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				if (helpread_flag.getInt("help_read_flag", 0) != 1)
					helpread_flag.edit().putInt("help_read_flag", 1).commit();

				// The help URL carries the user name, user_lb, edition and delay(), which is ten
				// times the WZJK interval.
				config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_cz10bz.jsp?name=" + user_name + "&lb=" + user_lb + "&bb=" + edition + "&delay=" + delay());
			} else if (menu_id.equals("用户必读")) {
				config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_guiji_video.jsp?os=android&delay=" + delay());
			} else if (menu_id.equals("防 作 弊")) {
				String qiye_zt = settings.getString("ZHZT", "");
				// With ZHZT "0" the page opens only after the explanation dialog is confirmed; any
				// other value opens it directly.
				if (qiye_zt.equals("0")) {
					new AlertDialog.Builder(menu_ddy_Grid_Activity.this)
							.setMessage("系统管理员登录电脑，选择《功能区-考勤管理-系统管理员功能-参数设置》可以关闭 或 开启员工app的《防作弊》功能，控制员工能看或者不能看这些信息。")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_fzb.jsp");
								}
							}).create().show();
				} else {
					config.zzb_open_url_activity(menu_ddy_Grid_Activity.this, config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_fzb.jsp");
				}
			} else {
				// Any tile text without a branch above ends here with a toast.
				Toast.makeText(menu_ddy_Grid_Activity.this.getApplicationContext(), menu_id + ":本功能暂不开放！", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 网页的延时参数：定位间隔 WZJK 的 10 倍
	private int delay() {
		SharedPreferences flag_qdjg = config.context.getSharedPreferences("gz_zt_str", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		float WZJK;
		try {
			// getFloat throws ClassCastException when WZJK was stored as an int, so the int is
			// read instead. E.g. 1.5 gives 15, a stored int 3 gives 30, and a missing value gives
			// 10.
			WZJK = flag_qdjg.getFloat("WZJK", (float) 1.0);
		} catch (Exception ex) {
			WZJK = flag_qdjg.getInt("WZJK", 1);
		}
		return (int) (WZJK * 10);
	}

	// 显示提示对话框
	int showAlert_set_flag = 0;

	// 定位告警：说明页，再按手机状态去 ts_set_phone_Activity 或 phone_set_android_Activity
	private void showAlert_set(String Msgstr) {
		// Only one warning dialog at a time; both buttons reset the flag.
		if (showAlert_set_flag > 0) return;
		showAlert_set_flag = 1;
		config.set_cz_list(send_str + "-定位告警");

		NotificationManager notificationmanager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel(1003);

		SharedPreferences SETTING_PREF = config.context.getSharedPreferences("SETTING_PREF", android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
		String zhzt = SETTING_PREF.getString("ZHZT", "");
		String usr_lb = SETTING_PREF.getString("user_lb", "");
		String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_dw_gj.jsp?os=android&qiye_zt=" + zhzt + "&user_lb=" + usr_lb;

		// The dialog body is a WebView loading zzb_dw_gj.jsp with JavaScript on, inflated from the
		// zzb_open_url_activity layout.
		View rootView = LayoutInflater.from(this).inflate(R.layout.zzb_open_url_activity, null);
		WebView m_webview = (WebView) rootView.findViewById(R.id.webview);
		WebSettings ws = m_webview.getSettings();
		ws.setJavaScriptEnabled(true);// 可用JS
		m_webview.setWebChromeClient(new WebChromeClient());
		m_webview.loadUrl(url);

		new AlertDialog.Builder(this).setView(rootView).setCancelable(false)
				.setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						config.set_cz_list(send_str + "-了解详情");
						showAlert_set_flag = 0;

						boolean areNotificationsEnabled = NotificationManagerCompat.from(menu_ddy_Grid_Activity.this).areNotificationsEnabled();
						// Each check includes the one before, so enable is true only when
						// notifications, config.loc_qx and location services all pass. All five
						// checks passing opens ts_set_phone_Activity; any failure opens
						// phone_set_android_Activity.
						boolean ok_loc = areNotificationsEnabled && config.loc_qx(menu_ddy_Grid_Activity.this);
						boolean enable = ok_loc && config.isLocationEnabled(menu_ddy_Grid_Activity.this);
						boolean inWhiteList = isIgnoringBatteryOptimizations();
						// False only when config.dcxs_flag is 1 and the overlay permission is
						// missing.
						boolean inWhiteList_flag = !(config.dcxs_flag == 1 && !Settings.canDrawOverlays(menu_ddy_Grid_Activity.this));
						Intent intent = new Intent();
						if (areNotificationsEnabled && ok_loc && enable && inWhiteList && inWhiteList_flag)
							intent.setClass(menu_ddy_Grid_Activity.this, ts_set_phone_Activity.class);
						else
							intent.setClass(menu_ddy_Grid_Activity.this, phone_set_android_Activity.class);
						startActivity(intent);
					}
				})
				.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						config.set_cz_list(send_str + "-忽略告警");
						showAlert_set_flag = 0;
					}
				}).create().show();
	}

	//获取指定字段名对应的词
}
