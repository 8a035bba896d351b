/*
 * Fetches a list of pending items from a server on a background thread, parses the reply into one
 * map per row, and shows the rows in a ListView. onCreate reads the intent extras and builds the
 * Handler before get_dbsy_list starts the worker. The worker stores the reply in the shared field
 * result and posts a status code to the Handler, which calls show_dbsy_list or shows an alert on
 * the UI thread. Tapping a row opens a detail screen, and a RESULT_OK reply removes that row from
 * the list.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The bz, KH_CODE and result fields are shared between onCreate, the worker thread and the Handler
 * callback.
 */
public class ListView_sbsp_g_Activity extends Activity {
	private ListView list;
	private SimpleAdapter listItemAdapter;
	private Handler zzb_Handler;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private ProgressBar pb;
	private String daibanshiyi_fkjg = "";

	private String selected_xh;

	private String CZ = "";

	String err_net_msg = "";
	String result = "";
	int position = 0;
	String bz = "";
	String kh_name = "";
	String KH_CODE = "";
	String sp_flag="";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview_rwjc);
		config.err_program="ListView_sbsp_g_Activity.java";
		
		// 适配边到边显示布局
		final View mainView = findViewById(android.R.id.content);
		androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> {
			androidx.core.graphics.Insets insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
			// 以系统栏内边距作为视图内边距
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});

		// Title左按钮
		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {// 创建监听
					public void onClick(View v) {
						finish();
					}
				});
		
		Button title_cx = (Button) findViewById(R.id.title_center);
		title_cx.setText("待审单据");

		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);

		setTitle(getIntent().getStringExtra("from"));
		sp_flag=getIntent().getStringExtra("sp_flag");

		bz = getIntent().getStringExtra("bz");
		// Defaulting to "" lets the later bz.equals("1") checks run without a null check.
		if (bz == null) bz = "";
		// bz=1=============================================================@
		if (bz.equals("1")) {
			KH_CODE = getIntent().getStringExtra("KH_CODE");
			kh_name = getIntent().getStringExtra("kh_name");
			setTitle(kh_name + " - " + getIntent().getStringExtra("form"));
		}

		err_net_msg = getString(R.string.net_err).toString();
		pb = (ProgressBar) ListView_sbsp_g_Activity.this
				.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		// 進度條截止=========================================================@

		// 获得待办事宜
		zzb_Handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				ListView_sbsp_g_Activity.this
						.setProgressBarIndeterminateVisibility(false);
				// Code 1 means the reply began with "ok:". Code 2 means the server sent other
				// text, which is shown as-is. Code 3 means the request threw, and the network
				// error string is shown.
				switch (msg.what) {
				case 1:
					// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝取得数据完成该执行的动作＝＝＝＝＝＝＝＝＝@
					show_dbsy_list();
					break;
				case 2:
					try {
						showAlert(result);
					} catch (Exception e) {
					}
					break;

				case 3:
					try {
						showAlert(err_net_msg);
					} catch (Exception e) {
					}
					break;
				}

				return true;
			}
		});

		// ====================@
		// 界面打开后，执行异步方法=============================================@
		get_dbsy_list();
	}

	/**
	 * Removes rows from the end one at a time and refreshes the adapter after each removal, until
	 * listItem is empty.
	 */
	private void deleteItem() {
		int i = listItem.size();
		while (i > 0) {
			listItem.remove(i - 1);
			listItemAdapter.notifyDataSetChanged();
			i = listItem.size();

		}
	}

	// 获得待办事宜
	protected void get_dbsy_list() {
		ListView_sbsp_g_Activity.this
				.setProgressBarIndeterminateVisibility(true);
		// 调用待办事宜=====================================@
		new Thread() {
			public void run() {
				String CXID = "";
				SharedPreferences myPreference_nb = getApplicationContext()
						.getSharedPreferences("SETTING_PREF",
								Activity.MODE_MULTI_PROCESS);
				CXID = myPreference_nb.getString("Msession", "");

				String url =(config.http_https)+ config.get_ZDT_SERVER(getApplicationContext())
						+ "/zdt/zzb_ml2.jsp" + "?Msession=" + CXID
						+ "&CZ=LIST_SBSP_DSXM" + "&BZ=" + bz;
				// bz=1====================@
				if (bz.equals("1")) {
					url += "&KH_CODE=" + KH_CODE;
				}

				Message m = new Message();
				try {
					result = config.httpPOST(url, "");
					// A null reply is treated as "" and so becomes code 2 with an empty message.
					if (result == null)
						result = "";
					if (result.startsWith("ok:")) {
						m.what = 1;
					} else {
						m.what = 2;
					}

				} catch (Exception e) {
					m.what = 3;
				}
				zzb_Handler.sendMessage(m);

			};
		}.start();
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝取得数据完成该执行的动作＝＝＝＝＝＝＝＝＝@
	protected void show_dbsy_list() {
		if (listItem != null) {
			deleteItem();
		}

		try {
			if (result == null)
				result = "";
			if (!result.startsWith("ok:")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
				return;
			}

			String line;

			StringTokenizer tokenizerlines = new StringTokenizer(result, "\n");
			list = (ListView) findViewById(R.id.ListView01);// 获得列表
			listItem = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> map = null;

			String KT_CODE = "";
			String TITLE = "";
			String RQ = "";
			String YWY_NAME = "";
			String NAME_S = "";
			String KH_NAME = "";
			String KH_NAME_S = "";
			String ItemText = "";

			String YWY_MSG = "";
			String SP_MSG="";
			String XSP_MSG="";
			String SP_FLAG="";
			int i = 0;

			while (tokenizerlines.hasMoreTokens()) {
				line = tokenizerlines.nextToken();
				// Lines under 20 characters are skipped. If result is "ok:" followed by a newline,
				// that bare status token is dropped here.
				if (line.length() < 20)
					continue;

				KT_CODE = get_zd(line, "KT_CODE");
				TITLE = get_zd(line, "TITLE");
				RQ = get_zd(line, "RQ");
				YWY_NAME = get_zd(line, "YWY_NAME");

				NAME_S = get_zd(line, "NAME_S");
				KH_NAME = get_zd(line, "KH_NAME");
				KH_NAME_S = get_zd(line, "KH_NAME_S");

				ItemText = RQ + " - " + get_zd(line, "NAME_S");
				YWY_MSG = get_zd(line, "YWY_MSG");
				SP_MSG = get_zd(line, "SP_MSG");
				XSP_MSG = get_zd(line, "XSP_MSG");
				
				SP_FLAG = get_zd(line, "SP_FLAG");
				// A missing or empty SP_FLAG becomes "0". Other missing fields stay null, because
				// get_zd returns null when the key is absent.
				if(SP_FLAG==null)SP_FLAG="0";
				if(SP_FLAG.length()<=0)SP_FLAG="0";

				String ROWID = get_zd(line, "XROWID");
				String sp_fs = get_zd(line, "SP_FS");
				
				
				
				map = new HashMap<String, Object>();

				map.put("ItemImage", R.drawable.red_dian_7);// 图像资源的ID
				i++;
				// The visible title is numbered from 1 in reply order, for example "1 - " followed
				// by the first row's TITLE.
				map.put("ItemTitle", i + " - " + TITLE);
				map.put("TITLE", TITLE);
				map.put("RQ", RQ);
				map.put("YWY_NAME", YWY_NAME);
				map.put("NAME_S", NAME_S);
				map.put("KH_NAME", KH_NAME);
				map.put("KH_NAME_S", KH_NAME_S);
				map.put("KT_CODE", KT_CODE);

				map.put("ItemText", ItemText);
				map.put("YWY_MSG", YWY_MSG);
				map.put("SP_MSG", SP_MSG );
				
				map.put("XSP_MSG", XSP_MSG);
				map.put("SP_FLAG", SP_FLAG);
				
				map.put("ItemText_fkxx", SP_MSG);// 文字
				map.put("ItemXh", "222");// 序号
				map.put("SP_FS", sp_fs);
				map.put("ROWID", ROWID);

				listItem.add(map);
			}

			// The count i covers only the lines that were parsed, not the skipped short lines.
			setTitle(getIntent().getStringExtra("from") + "（共：" + i + " 项）");
			if (i <= 0) {
				try {
					showAlert("当日未填写任何一项。员工在《app主菜单-工作日报-提交日报》功能中填写。\n\n系统管理员登录电脑，可在“工作日报->系统管理员功能->自定义工作日报”中修改、调整日报内容。");
				} catch (Exception e) {
				}
			}

			// Each key in the String array binds to the view id at the same index. For example,
			// KH_NAME_S fills ItemText2 and SP_MSG, stored as ItemText_fkxx, fills ItemText_fkxx.
			listItemAdapter = new SimpleAdapter(this, listItem, // 数据源
					R.layout.list_item_4,// ListItem的XML布局实现
					// 动态数组与ItemImage对应的子项
					new String[] { "ItemImage", "ItemTitle", "ItemText",
							"ItemXh", "KH_NAME_S","ItemText_fkxx" },
					// ListItem布局中对应的控件ID
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.ItemXH, R.id.ItemText2,R.id.ItemText_fkxx });

			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					HashMap<String, Object> map2 = (HashMap<String, Object>) parent
							.getItemAtPosition(position);// 获取点击项的值

					Intent intent = new Intent();
					// 设置intent的Class属性
					intent.setClass(ListView_sbsp_g_Activity.this,
							ywy_zdy_rb_view_Activity.class);

					intent.putExtra("KT_CODE", (String) map2.get("KT_CODE"));
					intent.putExtra("TITLE", (String) map2.get("TITLE"));

					intent.putExtra("YWY_MSG", (String) map2.get("YWY_MSG"));

					intent.putExtra("KH_NAME", (String) map2.get("KH_NAME"));
					intent.putExtra("kh_name",
							(String) map2.get("KH_NAME_S"));
					intent.putExtra("SP_MSG", (String) map2.get("SP_MSG"));
					intent.putExtra("XSP_MSG", (String) map2.get("XSP_MSG"));
					intent.putExtra("YWY_NAME", (String) map2.get("YWY_NAME"));
					intent.putExtra("name_s", (String) map2.get("NAME_S"));
					intent.putExtra("RQ", (String) map2.get("RQ"));
					// The sp_flag passed into this activity is forwarded, not the row's own
					// SP_FLAG value.
					intent.putExtra("SP_FLAG", sp_flag);
					intent.putExtra("ROWID", (String) map2.get("ROWID"));
					intent.putExtra("SP_FS", (String) map2.get("SP_FS"));
					// The row index is sent as a string, and the detail screen must return it
					// under "position" so onActivityResult can remove the same row.
					intent.putExtra("position", "" + position);

					startActivityForResult(intent, 1);

				}

			});

		} catch (Exception e) {
			// Any exception while parsing or binding is shown in an alert with a fixed prefix plus
			// the exception text.
			try {
				showAlert("网络异常:" + e);
			} catch (Exception e2) {
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only RESULT_OK is handled. It parses the returned position and removes that row, so the
		// index must still match listItem.
		switch (resultCode) {
		case RESULT_OK:
			String position = data.getStringExtra("position");
			String SP_MSG = data.getStringExtra("SP_MSG");
			int pos = Integer.parseInt(position);
			listItem.remove(pos);
			listItemAdapter.notifyDataSetChanged();

			break;
		}
	}

	/**
	 * Returns the value of the field zdm from an "&KEY=value" line, or null when "&zdm=" is
	 * absent. The leading "&" keeps a search for NAME_S from matching inside KH_NAME_S. For
	 * example, with line "x&TITLE=abc&RQ=d" and zdm "TITLE", start is 1 and the substring begins
	 * at 1+5+2=8, giving "abc&RQ=d". Cutting at the next "&" then leaves "abc".
	 */
	public String get_zd(String line, String zdm) {
		String zd_nr = "";

		int start = line.indexOf("&" + zdm + "=");
		if (start < 0)
			return null;
		zd_nr = line.substring(start + zdm.length() + 2);
		// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝@
		int end = zd_nr.indexOf("&");

		if (end >= 0) {
			zd_nr = zd_nr.substring(0, end);
		} else {
			// The last field on a line has no following "&", so it is trimmed instead, which drops
			// trailing whitespace such as a carriage return.
			zd_nr = zd_nr.trim();
		}
		return zd_nr;

	}

	/**
	 * Builds a dialog that cannot be cancelled by back or an outside tap, with one button that
	 * only dismisses it.
	 */
	private void showAlert(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();

		alert.show();

	}

}
