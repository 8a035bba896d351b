/*
 * Builds the attendance grid menu from the saved user type and opens the screen that each tile
 * names. onCreate reads user_name and user_lb from SETTING_PREF once, wires the back and help
 * buttons in the title bar, then calls show_menu. show_menu fills lstImageItem through add_item
 * and binds it to the grid together with ItemClickListener. The listener reads the clicked tile's
 * label back from the same map and picks the target activity and its extras by that label, so the
 * label list in show_menu and the branches in the listener must be changed together.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.weldero.zzb.zdtzzb.baidu.Add_Edit_wifi_kqd_Overlay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考勤管理：由各角色主菜单的“考勤管理”项启动（zhuyi="说明", form="考勤管理"）。
 * 员工项：签到打卡、我的轨迹、请假、我的请假表、我的考勤表、我的绩效分、我的签到表；
 * 管理项（user_lb 属于 "AGD"，同 sub_menu_tdgl/sub_menu_rbgl 的门槛）：审日考勤、审核签到、审批请假、
 * 下级考勤、下级绩效分、下级请假、下级轨迹、定位轨迹、查岗、查岗记录；系统管理员另有考勤wifi。按显示文字分派。
 */
public class sub_menu_kqgl_Grid_Activity extends Activity {
	/**
	 * Binds lstImageItem to the grid; a new one is built on each show_menu call.
	 */
	SimpleAdapter saImageItems;
	/**
	 * One map per tile, in display order; the adapter reads the keys ItemImageN, ItemImage,
	 * shuzi_flag and ItemText, and the click listener also reads ItemText.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem; // 存放文字、图片信息
	/**
	 * Index into shuzi_image that add_item uses for the shuzi_flag of each tile.
	 */
	private int xx = 0;
	/**
	 * Filled from SETTING_PREF in onCreate; show_menu and the click handler use these copies, so a
	 * later change to the preferences shows only after the screen is created again.
	 */
	String user_name = "";
	String user_lb = "";
	/**
	 * The title shown; it comes from the starting intent, else it is 考勤管理.
	 */
	String form = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features must be requested before setContentView; Android throws if one is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_menu_kqgl_grid_activity);
		config.err_program = "sub_menu_kqgl_Grid_Activity.java";
		// Pads the content view by the system bar insets, so the grid and the title bar are not
		// drawn under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		user_name = settings.getString("user_name", "");
		user_lb = settings.getString("user_lb", "");
		form = getIntent().getStringExtra("form");
		if (form == null) {
			form = "考勤管理";
		}

		Button title_top_center = (Button) findViewById(R.id.title_center);
		title_top_center.setText(form);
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
				// Logs the help action, then re-reads ZHZT and user_lb, so the help page gets the
				// current preference values and not the copies held in the fields.
				config.set_cz_list("help:sub_kq");
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/m/zzb_help.jsp?id=sub_menu_kqgl&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
				config.zzb_open_url_activity(sub_menu_kqgl_Grid_Activity.this, url);
			}
		});
		show_menu();
	}

	/**
	 * 按显示文字分派；文字必须与 show_menu 放入 "ItemText" 的完全一致。
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because the adapter's rows are the maps that add_item put into
			// lstImageItem.
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String title_str = (String) item.get("ItemText");
			Intent intent = new Intent();
			// Every click is logged by its label, including one that falls through to the toast
			// branch.
			config.set_cz_list(title_str);
			if (title_str.equals("签到打卡")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, qiandao_ywy_Overlay.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("我的轨迹")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_wo_ywgj_Activity.class);
				intent.putExtra("title", title_str);
				intent.putExtra("YWY_NAME", user_name);
				startActivity(intent);
			} else if (title_str.equals("请假")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_qingjia_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("_lb", "1");
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("我的请假表")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_list_qingjia_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("_lb", "1");
				intent.putExtra("ywy_name", user_name);
				intent.putExtra("ywy_name_s", "我自己");
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("我的考勤表") | title_str.equals("我的绩效分")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_listwo_kq_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("_lb", "1");
				intent.putExtra("form", title_str);
				intent.putExtra("from", title_str);
				startActivity(intent);
			} else if (title_str.equals("我的签到表")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, ListView_kq_wdlb_Activity.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("审日考勤")) {
				// Same target as 下级轨迹; only the title extra differs, and YWY_NAME is the logged-in
				// user in both.
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_ywgj_Activity.class);
				intent.putExtra("title", title_str);
				intent.putExtra("YWY_NAME", user_name);
				startActivity(intent);
			} else if (title_str.equals("审核签到")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, ListView_kq_shxj_Activity.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("审批请假")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, list_qingjia_sp_Activity.class);
				intent.putExtra("_lb", "1");
				intent.putExtra("from", title_str);
				intent.putExtra("SPBZ", "1");
				startActivity(intent);
			} else if (title_str.equals("下级考勤") | title_str.equals("下级绩效分")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_listkq_Activity.class);
				intent.putExtra("from", title_str);
				startActivity(intent);
			} else if (title_str.equals("定位轨迹")) {
				// Shares its target screen with 下级考勤 and 下级绩效分; the extra dwgj_flag "1" is what
				// marks this case.
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_listkq_Activity.class);
				intent.putExtra("from", title_str);
				intent.putExtra("dwgj_flag", "1");
				startActivity(intent);
			} else if (title_str.equals("下级请假")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_listqj_Activity.class);
				intent.putExtra("from", title_str);
				startActivity(intent);
			} else if (title_str.equals("下级轨迹")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_ywgj_Activity.class);
				intent.putExtra("title", title_str);
				intent.putExtra("YWY_NAME", user_name);
				startActivity(intent);
			} else if (title_str.equals("查岗")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, add_cg_Activity.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("查岗记录")) {
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, select_rq_cg_Activity.class);
				intent.putExtra("_lb", "1");
				startActivity(intent);
			} else if (title_str.equals("考勤wifi")) {// 增加或修改考勤wifi（上下班须连接考勤wifi时）
				intent.setClass(sub_menu_kqgl_Grid_Activity.this, Add_Edit_wifi_kqd_Overlay.class);
				startActivity(intent);
			} else {// 排除非正式菜单
				// With the current show_menu list every label has its own branch, so this toast
				// appears only if a label is added or reworded there without a matching branch
				// here.
				Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void add_item(int icon_srl, int image, String text) {
		// The twelve colours cycle by icon_srl: the 13th tile (icon_srl 12) gets color_1 again.
		int[] coler_image = new int[] {// 颜色
				R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4,
				R.drawable.color_5, R.drawable.color_6, R.drawable.color_7, R.drawable.color_8,
				R.drawable.color_9, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12 };
		int[] shuzi_image = new int[] { R.drawable.z0, R.drawable.z1, R.drawable.z2, R.drawable.z3,
				R.drawable.z4, R.drawable.z5, R.drawable.z6, R.drawable.z7, R.drawable.z8, R.drawable.z9 };
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImageN", coler_image[icon_srl % 12]);
		map.put("ItemImage", image);
		map.put("shuzi_flag", shuzi_image[xx]);
		map.put("ItemText", text);
		lstImageItem.add(map);
	}

	public void show_menu() {
		GridView gridview = (GridView) findViewById(R.id.GridView01);
		gridview.setNumColumns(4);
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		int icon_srl = 0;
		// icon_srl counts the tiles added so far, so colours follow display order: 签到打卡 gets
		// color_1, 我的签到表 color_7, and 考勤wifi, the 18th tile when all are shown, gets color_6.
		add_item(icon_srl++, R.drawable.x_menu_67, "签到打卡");
		add_item(icon_srl++, R.drawable.x_menu_97, "我的轨迹");
		add_item(icon_srl++, R.drawable.x_menu_62, "请假");
		add_item(icon_srl++, R.drawable.x_menu_72, "我的请假表");
		add_item(icon_srl++, R.drawable.x_menu_40, "我的考勤表");
		add_item(icon_srl++, R.drawable.x_menu_50, "我的绩效分");
		add_item(icon_srl++, R.drawable.x_menu_43, "我的签到表");
		// 与 sub_menu_tdgl 相同：user_lb 是 "AGD" 的子串（含空串）时显示管理项
		if ("AGD".indexOf(user_lb) >= 0) {
			add_item(icon_srl++, R.drawable.x_menu_49, "审日考勤");
			add_item(icon_srl++, R.drawable.x_menu_39, "审核签到");
			add_item(icon_srl++, R.drawable.x_menu_15, "审批请假");
			add_item(icon_srl++, R.drawable.x_menu_26, "下级考勤");
			add_item(icon_srl++, R.drawable.x_menu_24, "下级绩效分");
			add_item(icon_srl++, R.drawable.x_menu_88, "下级请假");
			add_item(icon_srl++, R.drawable.x_menu_98, "下级轨迹");
			add_item(icon_srl++, R.drawable.x_menu_77, "定位轨迹");
			add_item(icon_srl++, R.drawable.x_menu_11, "查岗");
			add_item(icon_srl++, R.drawable.x_menu_35, "查岗记录");
		}
		// 与 sub_menu_tdgl 相同：系统管理员项
		if ("A".indexOf(user_lb) >= 0) {
			// Also reached when user_lb is empty, because "A".indexOf("") is 0, so with no saved
			// type all 18 tiles show; users of type G or D do not get this tile.
			add_item(icon_srl++, R.drawable.x_menu_19, "考勤wifi");
		}
		// Keys and view ids are matched by position: ItemImage goes to R.id.ItemImage, shuzi_flag
		// to R.id.shuzi_flag, ItemText to R.id.ItemText and ItemImageN to R.id.ItemImageN.
		saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.night_item,
				new String[] { "ItemImage", "shuzi_flag", "ItemText", "ItemImageN" },
				new int[] { R.id.ItemImage, R.id.shuzi_flag, R.id.ItemText, R.id.ItemImageN });
		gridview.setAdapter(saImageItems);
		// The listener reads each tile back from this adapter by its position, so the two must
		// describe the same list.
		gridview.setOnItemClickListener(new ItemClickListener());
	}
}
