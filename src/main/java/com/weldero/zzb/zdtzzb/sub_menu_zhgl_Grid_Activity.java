/*
 * Shows the account menu as a four-column grid and opens the screen that each tile names. onCreate
 * sets up the shared title bar and calls show_menu. show_menu reads user_lb from SETTING_PREF and
 * fills lstImageItem through add_item, and ItemClickListener reads the clicked tile's ItemText
 * back to choose the target. This menu reuses the attendance menu's layout, and unlike that menu
 * it keeps no copies of the preferences in fields: each click and each show_menu call reads them
 * again.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账户管理: the account sub-menu that every role menu starts (zhuyi, form="账户管理"). It is the one
 * item left open when an upgrade is forced ("选择 账户管理->软件升级"). The items are the ones the
 * code names for it: 软件升级, 修改密码, 修改我的资料, 修改企业资料 (A), 切换版本 (A), 购买充值,
 * 手机设置, 更新记录. Each tile click is routed by its ItemText label.
 */
public class sub_menu_zhgl_Grid_Activity extends Activity {
	/**
	 * Built from lstImageItem in show_menu.
	 */
	SimpleAdapter saImageItems;
	ArrayList<HashMap<String, Object>> lstImageItem; // 存放文字、图片信息
	String form = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the same layout as the attendance sub-menu, so the ids title_center, title_left,
		// title_right and GridView01 must stay in that layout.
		setContentView(R.layout.sub_menu_kqgl_grid_activity);
		config.err_program = "sub_menu_zhgl_Grid_Activity.java";
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		form = getIntent().getStringExtra("form");
		// The title shown when the starting intent has no form extra.
		if (form == null) form = "账户管理";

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
				// The help URL carries ZHZT and user_lb as they are at the moment of the click,
				// with sub_menu_zhgl as the page id.
				config.set_cz_list("help:sub_zhgl");
				SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
				String qiye_zt = settings.getString("ZHZT", "");
				String user_lb = settings.getString("user_lb", "");
				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext()) + "/m/zzb_help.jsp?id=sub_menu_zhgl&os=android&qiye_zt=" + qiye_zt + "&user_lb=" + user_lb;
				config.zzb_open_url_activity(sub_menu_zhgl_Grid_Activity.this, url);
			}
		});
		show_menu();
	}

	/**
	 * Dispatch is by the displayed text, so each title here must match the text that show_menu
	 * puts in "ItemText" exactly. Any other title only shows a toast.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String title_str = (String) item.get("ItemText");
			Intent intent = new Intent();
			config.set_cz_list(title_str);
			// Read on every click, but only the 购买充值 branch uses it.
			SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
			if (title_str.equals("软件升级")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, UpdateProgramActivity.class);
				startActivity(intent);
			} else if (title_str.equals("修改密码")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, update_kl_Activity.class);
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else if (title_str.equals("修改我的资料")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, Edit_wdzh_Activity.class);
				startActivity(intent);
			} else if (title_str.equals("修改企业资料")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, Edit_qyzh_Activity.class);
				startActivity(intent);
			} else if (title_str.equals("切换版本")) {
				// Without SYS_LB "1" the version screen keeps its cancel button and asks to log in
				// again after the change.
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, sys_A_XTBB_Activity.class);
				startActivity(intent);
			} else if (title_str.equals("购买充值")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, gmcz_zdt_Activity.class);
				// Everything the purchase screen gets comes from the preferences at click time; a
				// missing key is sent as an empty string, and the saved value under code is sent
				// as user_code.
				intent.putExtra("form", "LXFS");
				intent.putExtra("Msession", settings.getString("Msession", ""));
				intent.putExtra("user_lb", settings.getString("user_lb", ""));
				intent.putExtra("user_name", settings.getString("user_name", ""));
				intent.putExtra("user_code", settings.getString("code", ""));
				startActivity(intent);
			} else if (title_str.equals("手机设置")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, phone_set_android_Activity.class);
				startActivity(intent);
			} else if (title_str.equals("更新记录")) {
				intent.setClass(sub_menu_zhgl_Grid_Activity.this, zzb_readme_Activity.class);
				intent.putExtra("zhuyi", "说明");
				intent.putExtra("form", title_str);
				startActivity(intent);
			} else {//排除非正式菜单
				Toast.makeText(getApplicationContext(), "新增功能，近期开通！", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void show_menu() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTING_PREF", MODE_MULTI_PROCESS);
		// Read at each show_menu call. An empty value, the default when no key is saved, counts as
		// not A in the test below, whereas the attendance menu's indexOf test lets an empty value
		// pass.
		String user_lb = settings.getString("user_lb", "");

		int[] coler_image = new int[] {//颜色
				R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4,
				R.drawable.color_5, R.drawable.color_6, R.drawable.color_7, R.drawable.color_8,
				R.drawable.color_9, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12
		};
		GridView gridview = (GridView) findViewById(R.id.GridView01);
		gridview.setNumColumns(4);
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		add_item(coler_image, R.drawable.x_menu_93, "软件升级");
		add_item(coler_image, R.drawable.x_menu_39, "修改密码");
		add_item(coler_image, R.drawable.x_menu_18, "修改我的资料");
		// Company data and the version belong to the system administrator only.
		if (user_lb.equals("A")) {
			add_item(coler_image, R.drawable.x_menu_59, "修改企业资料");
			add_item(coler_image, R.drawable.x_menu_73, "切换版本");
		}
		// The colour depends on how many tiles come before it: with user_lb A, 购买充值 is the sixth
		// tile and gets color_6; otherwise it is the fourth and gets color_4.
		add_item(coler_image, R.drawable.x_menu_43, "购买充值");
		add_item(coler_image, R.drawable.x_menu_60, "手机设置");
		add_item(coler_image, R.drawable.x_menu_35, "更新记录");

		// Keys map to view ids by position; the adapter holds this same list, so the list must be
		// complete before setAdapter.
		saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.night_item,// night_item的XML实现
				new String[] { "ItemImage", "ItemText", "ItemImageN" },
				new int[] { R.id.ItemImage, R.id.ItemText, R.id.ItemImageN });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/** Adds one tile; its colour follows its position, cycling through the twelve colours. */
	private void add_item(int[] coler_image, int image, String text) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// size() before the add is this tile's zero-based position, so the first tile gets color_1
		// and the 13th wraps back to color_1.
		map.put("ItemImageN", coler_image[lstImageItem.size() % 12]);
		map.put("ItemImage", image);
		map.put("ItemText", text);
		lstImageItem.add(map);
	}
}
