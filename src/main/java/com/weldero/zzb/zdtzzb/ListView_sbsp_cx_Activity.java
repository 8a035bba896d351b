/*
 * Shows a server-side list of approval records for the date range and flag passed in the launching
 * Intent. onCreate reads those extras, builds a main-thread Handler and calls get_dbsy_list, which
 * posts the request on a background thread and stores the reply in the shared field result. It
 * then sends code 1 (reply starts with "ok:"), 2 (other reply) or 3 (exception). On code 1,
 * show_dbsy_list parses the reply into maps for a SimpleAdapter. Tapping a row opens a detail
 * screen, and an OK result removes that row.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ListView_sbsp_cx_Activity extends Activity {
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private ListView list;
	private String daibanshiyi_fkjg = "";
	private Handler zzb_Handler;
	private String CZ = "";
	String err_net_msg = "";
	String result = "";
	String QSRQ = "";
	String ZZRQ = "";
	private String selected_xh;
	int position = 0;
	String bzX = "";
	String kh_name = "";
	String KH_CODE = "";
	private ProgressBar pb;
	String sb_flag = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 显示标题栏进度条。
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 显示标题栏进度条
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 指定布局文件
		setContentView(R.layout.listview_rwjc);

		// Records this screen's file name in the shared config field before any request is made.
		config.err_program = "ListView_sbsp_cx_Activity.java";

		// Apply the system bar insets as padding of the content view
		final View contentView = findViewById(android.R.id.content);
		// Pads the content view by the system bar insets so the custom title buttons are not drawn
		// under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});

		Button l_bt = (Button) findViewById(R.id.title_left);
		l_bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button c_bt = (Button) findViewById(R.id.title_center);
		c_bt.setText(this.getIntent().getStringExtra("from"));
		Button r_bt = (Button) findViewById(R.id.title_right);
		r_bt.setVisibility(View.GONE);

		setTitle(this.getIntent().getStringExtra("from"));

		QSRQ = this.getIntent().getStringExtra("QSRQ");
		ZZRQ = this.getIntent().getStringExtra("ZZRQ");
		sb_flag = this.getIntent().getStringExtra("sb_flag");

		err_net_msg = getString(R.string.net_err).toString();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		// Created in onCreate, so it runs on the main thread; the worker thread only sends a
		// message and never touches views.
		zzb_Handler = new Handler(msg -> {
			// Every outcome code turns off the title-bar spinner, and the ProgressBar is hidden
			// after the branch.
			setProgressBarIndeterminateVisibility(false);

			if (msg.what == 1) {
				show_dbsy_list();
			} else if (msg.what == 2) {
				try {
					showAlert(result);
				} catch (Exception e) {
				}
			} else if (msg.what == 3) {
				try {
					showAlert(err_net_msg);
				} catch (Exception e) {
				}
			}
			// 使进度条隐藏
			pb.setVisibility(View.GONE);
			return true;
		});

		// 网络读取列表
		get_dbsy_list();
	}

	private void deleteItem() {
		int c = listItem.size();
		// Re-reads the size after each removal and always removes the last element, so the loop
		// ends when the list is empty.
		for (int i = c; i > 0; i = listItem.size()) {
			listItem.remove(i - 1);
			listItemAdapter.notifyDataSetChanged();
		}
	}

	protected void get_dbsy_list()
	{
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			@Override
			public void run()
			{
				// The session token comes from the shared "SETTING_PREF" store; when the token is
				// absent, an empty string is sent.
				SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
				String msession = preferences.getString("Msession", "");

				String url = config.http_https + config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml2.jsp?Msession=" + msession + "&CZ=LIST_SBSP_CX&sb_flag="
						+ sb_flag + "&QSRQ=" + QSRQ + "&ZZRQ=" + ZZRQ;

				Message msg = new Message();
				try {
					// The reply is written to the field result, and the main thread reads it after
					// receiving the message.
					result = config.httpPOST(
							url,
							"");

					// A reply starting with "ok:" is a success; any other reply is shown whole in
					// a dialog through code 2, and a thrown exception shows the net_err text
					// through code 3.
					if (result.startsWith("ok:")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}

				} catch (Exception e) {
					msg.what = 3;
				}
				zzb_Handler.sendMessage(msg);

			}
		}.start();
	}

	protected void show_dbsy_list() {
		if (listItem != null)
			deleteItem();

		try {
			// From the handler, result already starts with "ok:", so this null guard and the toast
			// only matter for other callers.
			if (result == null)
				result = "";
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				return;
			}
			StringTokenizer fenxi = new StringTokenizer(result, "\n");
			// 将全部行一次性放入listitem中

			list = (ListView) findViewById(R.id.ListView01);
			listItem = new ArrayList<>();

			int i = 0;
			while (fenxi.hasMoreTokens()) {
				String sub_str = fenxi.nextToken();
				// Lines under 20 characters are skipped and do not advance the row counter i.
				if (sub_str.length() < 20)
					continue;
				String KT_CODE = get_zd(sub_str, "KT_CODE");
				String TITLE = get_zd(sub_str, "TITLE");
				String RQ = get_zd(sub_str, "RQ");
				String YWY_NAME = get_zd(sub_str, "YWY_NAME");
				String NAME_S = get_zd(sub_str, "NAME_S");
				String KH_NAME = get_zd(sub_str, "KH_NAME");
				String KH_NAME_S = get_zd(sub_str, "KH_NAME_S");
				String ItemText = RQ + " - " + get_zd(sub_str, "NAME_S");
				String YWY_MSG = get_zd(sub_str, "YWY_MSG");
				String SP_MSG = get_zd(sub_str, "SP_MSG");
				String SP_FLAG = get_zd(sub_str, "SP_FLAG");
				// get_zd returns null when the key is missing, and an empty value is also treated
				// as "0", so both display as not submitted.
				if (SP_FLAG == null) {
					SP_FLAG = "0";
				}
				// SP_FLAG = 0 未提交, SP_FLAG = 1 退回, SP_FLAG = 2 待审批, SP_FLAG = 3 批准
				// SP_FLAG = 4 不准
				if (SP_FLAG.length() <= 0) {
					SP_FLAG = "0";
				}
				String SP_FLAG_DISP = "";
				if (SP_FLAG.equals("0")) {
					SP_FLAG_DISP = "未提交";
				} else if (SP_FLAG.equals("1")) {
					SP_FLAG_DISP = "退回";
				} else if (SP_FLAG.equals("2")) {
					SP_FLAG_DISP = "待审批";
				} else if (SP_FLAG.equals("3")) {
					SP_FLAG_DISP = "批准";
				} else if (SP_FLAG.equals("4")) {
					SP_FLAG_DISP = "不准";
				} else {
					// Any flag outside 0 to 4 is still listed, with the raw value after an error
					// prefix.
					SP_FLAG_DISP = "错误 - " + SP_FLAG;
				}

				HashMap<String, Object> map = new HashMap<>();
				map.put("ItemImage", R.drawable.red_dian_7);// 加入图片
				// i counts kept rows only, so the numbering is 1-based and has no gaps from
				// skipped lines.
				map.put("ItemTitle", (i + 1) + " - " + TITLE);// 加入标题信息
				map.put("TITLE", TITLE);
				map.put("RQ", RQ);
				map.put("YWY_NAME", YWY_NAME);
				map.put("NAME_S", NAME_S);
				map.put("KH_NAME", KH_NAME);
				map.put("KH_NAME_S", KH_NAME_S);
				map.put("KT_CODE", KT_CODE);
				map.put("ItemText", ItemText);
				map.put("YWY_MSG", YWY_MSG);
				map.put("SP_MSG", SP_MSG);
				map.put("SP_FLAG", SP_FLAG);
				map.put("zt", "状态：" + SP_FLAG_DISP);
				map.put("ItemText_fkxx", SP_MSG);
				// Every row shows the same constant in the ItemXH view.
				map.put("ItemXh", "222");
				listItem.add(map);
				i++;
			}

			// With no rows, a dialog is shown, but the empty adapter and the title count of 0 are
			// still set below.
			if (i <= 0) {
				try {
					showAlert("未填写任何一项。员工在《app主菜单-工作日报-新填审批单》功能中填写。\n\n系统管理员登录电脑，可在“功能区->工作日报->系统管理员功能->自定义审批单”中修改、调整审批单格式。");
				} catch (Exception e) {
				}
			}

			this.setTitle(this.getIntent().getStringExtra("from") + "（共：" + i + " 项）");
			// 生成适配器的Item和动态数组对应的元素
			listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
					R.layout.list_item_5,// ListItem的XML布局实现
					new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemXh", "KH_NAME_S", "ItemText_fkxx",
							"zt"},// 将动态数组与imdexitem对应的子项
					new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemXH, R.id.ItemText2,
							R.id.ItemText_fkxx,
							// 将实现动态数组与ImageItem对应的子项
							R.id.zt});
			// 添加并且显示
			list.setAdapter(listItemAdapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					@SuppressWarnings("unchecked") HashMap<String, Object> map = (HashMap<String, Object>) parent
							.getItemAtPosition(position);

					Intent intent = new Intent();
					// 指定intent要启动的类
					intent.setClass(ListView_sbsp_cx_Activity.this, ywy_zdy_rb_view_Activity.class);

					// The detail screen receives KH_NAME_S under "kh_name" and NAME_S under
					// "name_s", and it always receives the literal "0" for SP_FLAG.
					intent.putExtra("KT_CODE", (String) map.get("KT_CODE"));
					intent.putExtra("TITLE", (String) map.get("TITLE"));
					intent.putExtra("YWY_MSG", (String) map.get("YWY_MSG"));
					intent.putExtra("KH_NAME", (String) map.get("KH_NAME"));
					intent.putExtra("kh_name", (String) map.get("KH_NAME_S"));
					intent.putExtra("SP_MSG", (String) map.get("SP_MSG"));
					intent.putExtra("YWY_NAME", (String) map.get("YWY_NAME"));
					intent.putExtra("name_s", (String) map.get("NAME_S"));
					intent.putExtra("RQ", (String) map.get("RQ"));
					intent.putExtra("SP_FLAG", "0");
					// The row index travels as a string and comes back in onActivityResult to
					// remove this row.
					intent.putExtra("position", "" + position);
					ListView_sbsp_cx_Activity.this.startActivityForResult(intent, 1);

				}
			});
		} catch (Exception e) {
			try {
				showAlert("网络异常:" + e);
			} catch (Exception e1) {
			}
		}

	}

	// 子窗口传回 点击列表操作的情况
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed detail screens leave the list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		String position = data.getStringExtra("position");
		data.getStringExtra("SP_MSG");
		// The returned "position" must be a decimal index within listItem; otherwise parseInt or
		// remove throws. The list must not have been reloaded since the row was tapped.
		int position_i = Integer.parseInt(position);
		listItem.remove(position_i);
		listItemAdapter.notifyDataSetChanged();

	}

	/**
	 * Searches for "&key=" and returns the text up to the next '&', or the trimmed rest of the
	 * line. For example, with "&TITLE=abc&RQ=x" and key TITLE, the match is at index 0, the
	 * substring starts at 0+5+2=7 giving "abc&RQ=x", and the cut at '&' yields "abc". The leading
	 * '&' keeps "NAME_S" from matching inside "&KH_NAME_S=".
	 */
	public String get_zd(String from_msg, String key) {
		int from_msg_i = from_msg.indexOf("&" + key + "=");
		if (from_msg_i < 0)
			return null;
		String chu_zhi = from_msg.substring(from_msg_i + key.length() + 2);
		int and = chu_zhi.indexOf("&");
		if (and >= 0) {
			chu_zhi = chu_zhi.substring(0, and);
		} else {
			// Only the last field is trimmed, which drops trailing whitespace such as a carriage
			// return at the line end.
			chu_zhi = chu_zhi.trim();
		}
		return chu_zhi;
	}

	private void showAlert(String info) {
		// The dialog cannot be dismissed by back or an outside tap; its single button only closes
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
